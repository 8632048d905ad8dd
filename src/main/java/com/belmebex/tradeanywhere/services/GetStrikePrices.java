/*
 * Returns the strike prices for an NSE or CDNSE option as newline-separated text. `execute`
 * requires four request parameters and passes them to `loadStrikePrices`. That method normalises
 * the ticker and month, calls the `getStrikePrice` stored procedure on a connection from
 * `getTpConnPool`, and wraps the first column of every returned row in an OK response.
 */
package com.belmebex.tradeanywhere.services;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.tradeanywhere.httptradingserver.BaseServices;
import com.belmebex.tradeanywhere.httptradingserver.ParseHTTPRequest;
import com.belmebex.util.BelmebexLogger;

import java.io.OutputStream;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;

public class GetStrikePrices extends BaseServices {

    private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(GetStrikePrices.class);

    /**
     * On any failure it returns the connection, writes an empty OK response and rethrows, so the
     * caller sees the exception after a response was already written.
     */
    private void loadStrikePrices(OutputStream Output, String Ticker, String exchange,
            String month, String optType) throws Exception {

        Connection conn = null;
        CallableStatement stmt = null;
        ResultSet rs = null;

        belmebexLogger.debug("getStrikePrices: Request received for  " +
                exchange + "." + Ticker);

        try {
            conn = getTpConnPool().getConnection();

            // Checked after a connection is taken; the exception reaches the catch block, which
            // returns that connection.
            if ((!exchange.equalsIgnoreCase("NSE")) && (!exchange.equalsIgnoreCase("CDNSE"))) {
                throw new Exception("Invalid exchange specified in getStrikePrices.");
            }
            // Two index names are replaced by their short tickers before the lookup; the
            // comparison ignores case.
            if (Ticker.equalsIgnoreCase("S&P CNX NIFTY")) {
                Ticker = "NIFTY";
            } else if (Ticker.equalsIgnoreCase("CNX IT")) {
                Ticker = "CNXIT";
            }

            // A trailing "EQ" in any case is cut off, so "ABCEQ" becomes "ABC".
            if (Ticker.toUpperCase().endsWith("EQ")) {
                Ticker = Ticker.substring(0, Ticker.length() - 2);
            }

            int i = 0;
            // Only the part before the first hyphen is used and must be an integer; "12-xyz" gives
            // 12, and a non-numeric value throws `NumberFormatException` through the catch path.
            if ((i = month.indexOf("-")) != -1) {
                month = month.substring(0, i);
            }
            String sql = " {call [getStrikePrice] (?, ?, ?, ?)}";
            stmt = conn.prepareCall(sql);
            stmt.setString(1, Ticker);
            stmt.setString(2, optType);
            stmt.setInt(3, Integer.parseInt(month));
            // The procedure receives "FONSE" for NSE and the exchange unchanged for CDNSE.
            stmt.setString(4, ((exchange != null) && (exchange.trim().equalsIgnoreCase("NSE")) ? "FONSE" : exchange));
            rs = stmt.executeQuery();

            String data = "";
            // Each row adds its first column followed by a newline; no rows yields the "No data
            // found" line instead.
            while (rs.next()) {
                data += rs.getString(1) + "\n";
            }
            rs.close();
            stmt.close();
            getTpConnPool().returnConnection(conn);
            // Cleared after returning the connection, so the catch block below cannot return it a
            // second time.
            conn = null;

            if (data.length() <= 0) {
                data = "No data found\n";
            }

            data = ParseHTTPRequest.getOkResponse(data);

            Output.write(data.getBytes());

        } catch (Exception e) {
            if (rs != null) {
                rs = null;
            }
            if (conn != null) {
                getTpConnPool().returnConnection(conn);
            }
            Output.write(ParseHTTPRequest.getOkResponse("").getBytes());
            throw e;
        }
    }

    @Override
    public void execute() throws Exception {

        String Ticker;
        // Each of Security, Exchange, Month and Type must be present; a missing one gets a 500
        // error response and stops the request.
        if ((Ticker = this.getRequest().getParameter("Security")) == null) {
            getOutput().write(ParseHTTPRequest.getErrorResponse("getStrikePrices: No ticker list specified", 500).getBytes());
            return;
        }

        String exchange;
        if ((exchange = this.getRequest().getParameter("Exchange")) == null) {
            getOutput().write(ParseHTTPRequest.getErrorResponse("getStrikePrices: No exchange specified", 500).getBytes());
            return;
        }
        String month;
        if ((month = this.getRequest().getParameter("Month")) == null) {
            getOutput().write(ParseHTTPRequest.getErrorResponse("getStrikePrices: No month specified", 500).getBytes());
            return;
        }
        String optType;
        if ((optType = this.getRequest().getParameter("Type")) == null) {
            getOutput().write(ParseHTTPRequest.getErrorResponse("getStrikePrices: No month specified", 500).getBytes());
            return;
        }

        loadStrikePrices(getOutput(), Ticker, exchange, month, optType);
    }
}
