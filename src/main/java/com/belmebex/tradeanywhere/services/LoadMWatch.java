/*
 * Loads one named market watch for the caller through the LoadMWatch stored procedure and sends
 * its fields as a single pipe-delimited string. execute requires a user ID and a Template_Name
 * parameter. loadMWatch passes both as inputs, reads six VARCHAR outputs, adds getUMC's result for
 * the tickers and exchange, and writes the whole via getCompressedResponse. A responded flag
 * records whether the success write has been attempted, so the catch block sends an empty OK
 * response only when nothing was sent.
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

public class LoadMWatch extends BaseServices {

	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(LoadMWatch.class);
	
	private void loadMWatch(OutputStream Output,String userID, String Template_Name) throws Exception {

		Connection conn = null;
		CallableStatement stmt = null;
		ResultSet rs = null;
		String sql = "";
		long currTime = 0;
		boolean responded = false;

		belmebexLogger.debug("loadMWatch: Request received for loading market watch from user = "+ userID);

		try {
			conn = getTpConnPool().getConnection();
			currTime = System.currentTimeMillis();
			// Parameters 1 and 2 are inputs. Parameters 3 to 8 are registered as VARCHAR outputs
			// before execute so that they can be read back with getString afterwards.
			sql = "{call LoadMWatch(?,?,?,?,?,?,?,?)}";
			stmt = conn.prepareCall(sql);
			stmt.setString(1, userID);
			stmt.setString(2, Template_Name);
			stmt.registerOutParameter(3, java.sql.Types.VARCHAR);
			stmt.registerOutParameter(4, java.sql.Types.VARCHAR);
			stmt.registerOutParameter(5, java.sql.Types.VARCHAR);
			stmt.registerOutParameter(6, java.sql.Types.VARCHAR);
			stmt.registerOutParameter(7, java.sql.Types.VARCHAR);
			stmt.registerOutParameter(8, java.sql.Types.VARCHAR);
			
			stmt.execute();	
			
			belmebexLogger.debug("Time taken to execute LoadMWatch Service : "+ (System.currentTimeMillis() - currTime) +" ms");
			String TickerString = stmt.getString(3);
			String ExchangeName = stmt.getString(4);
			String Columns_List = stmt.getString(5);
			String Triggers_List = stmt.getString(6);
			String Alerts_Filters_List = stmt.getString(7);
			String Font1 = stmt.getString(8);
			
			// Tickers, exchange and columns are required. If any of them is null, the statement is
			// closed, the connection is returned and an empty OK response replaces the data.
			if (TickerString == null || ExchangeName == null || Columns_List == null) {
				stmt.close();
				if (conn != null)  
					this.getTpConnPool().returnConnection(conn);
					conn = null;
					Output.write(ParseHTTPRequest.getOkResponse("").getBytes());
					return;
			} else {			
             			
				// The remaining three outputs are optional and become empty strings, so no "null"
				// text reaches the response.
				if (Triggers_List == null)
					Triggers_List = "";
				if (Alerts_Filters_List == null)
					Alerts_Filters_List = "";
				
				if (Font1 == null)
					Font1 = "";
								
				stmt.close();
				this.getTpConnPool().returnConnection(conn);
				conn = null;
				// The field order is tickers, exchange, getUMC output, columns, triggers, alert
				// filters and font. With tickers "T", exchange "E", columns "C" and no optional
				// values, the body is "T|E|" + getUMC("T","E") + "|C|||".
				String data = TickerString+"|"+ExchangeName+"|";
				data = data + this.getUMC(TickerString,ExchangeName);
				data = data+"|"+Columns_List+"|"+Triggers_List+"|"+Alerts_Filters_List+"|"+Font1;
				data = ParseHTTPRequest.getCompressedResponse(data);
				// responded is set before the write, so a failure while writing does not make the
				// catch block append a second response.
				responded = true;
				Output.write(data.getBytes());
			}
	     } catch(Exception e) {
	    	    belmebexLogger.warn(e.getLocalizedMessage(),e);
	    	    if(rs != null) rs = null;
	    	    if (conn != null)  this.getTpConnPool().returnConnection(conn);
	    	    if (!responded) Output.write(ParseHTTPRequest.getOkResponse("").getBytes());
	    	    belmebexLogger.warn(e.getMessage());
	    	    throw e;
	     }
	}

	@Override
	public void execute() throws Exception {		

		if (getUserID() == null) {
			getOutput().write(ParseHTTPRequest.getErrorResponse("No userID specified", 500).getBytes());
			return;
		}
		String Template_Name;
		if ((Template_Name = getRequest().getParameter("Template_Name")) == null) {
			getOutput().write(ParseHTTPRequest.getErrorResponse("loadMWatch: No tempalate name specified", 500).getBytes());
			// This missing-name path also closes getFD() after writing the error, which the
			// missing-user path does not do.
			getFD().close();
			return;
		}				
		loadMWatch(getOutput(),getUserID(),Template_Name);

	}
}
