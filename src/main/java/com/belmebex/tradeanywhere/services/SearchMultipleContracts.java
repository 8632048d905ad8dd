/*
 * Looks up contract symbols for an exchange and writes them back one per line. execute requires
 * the Exchange parameter and defaults the search string and expiry to empty. getContracts then
 * calls a stored procedure on the pool returned by getTpConnPool and collects the Symbol column of
 * each row.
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

public class SearchMultipleContracts extends BaseServices {

	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(SearchMultipleContracts.class);
	
	private void getContracts(OutputStream Output,String searchString, String expiry,String exchange, String type) throws Exception {
		
		CallableStatement stmt = null;
		StringBuffer data = new StringBuffer();
		
		String fldName = "ScripCode2";	
		belmebexLogger.debug("searchTicker: Request received for searchTicker");
		if(exchange.equalsIgnoreCase("BSE")) {
			fldName = "ScripCode2";
		}
	
		// The connection is taken before the try, so if getConnection throws, no empty response is
		// written and the exception simply propagates.
		Connection conn = getTpConnPool().getConnection();
		String sql = " {CALL OREGetDetailedContractInfo(?, ? , ?, ?) }";
		try {
			stmt = conn.prepareCall(sql);
			stmt.setString(1, exchange);
			stmt.setString(2, searchString);
			// An empty expiry is sent as 0; any other text must parse as an int. A non-numeric
			// value throws inside the try, which leads to the empty response and a rethrow.
			stmt.setInt(3, expiry.length() == 0 ? 0 : Integer.parseInt(expiry));
			stmt.setString(4, type);
			
			ResultSet rs = stmt.executeQuery();
			while(rs.next()) {				
				// Each trimmed Symbol is followed by a newline; with no rows, the body becomes No
				// Matching Tickers.
				data.append(rs.getString("Symbol").trim() + "\n");
			}										
			
			if(data.length() <= 0) {
				data.append("No Matching Tickers");
			}			
			stmt.close();

			getTpConnPool().returnConnection(conn);
			conn = null;
			
			String retVal = ParseHTTPRequest.getOkResponse(data.toString());
			Output.write(retVal.getBytes());			
		} catch(Exception e) {
			if(conn != null) {
				getTpConnPool().returnConnection(conn);
			}
			String error = "";
			
			Output.write(ParseHTTPRequest.getOkResponse(error).getBytes());
			belmebexLogger.warn(e.getMessage());
			throw e;
		} 		
	}
	
	@Override
	public void execute() throws Exception {
				
		String searchString;
		if ((searchString = getRequest().getParameter("SearchString")) == null) {
			searchString = "";
		}
		
		String expiry;
		if ((expiry = getRequest().getParameter("Expiry")) == null) {
			expiry = "";
		}
		String exchange;
		if ((exchange = getRequest().getParameter("Exchange")) == null) {
			getOutput().write(ParseHTTPRequest.getErrorResponse("searchTicker: No exchange specified", 500).getBytes());
			return;
		}
		
		// Type is optional and is passed on as null when absent.
		String type = getRequest().getParameter("Type");
		
		getContracts(getOutput(),searchString,expiry,exchange,type);
	}	
}
