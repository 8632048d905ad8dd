/*
 * Answers ticker searches for an exchange with a newline-separated list. execute requires
 * Exchange, defaults the search string and row limit, and passes the optional flags on to
 * getSecurities. In Indices mode getSecurities answers from configuration or a built-in list
 * without touching the database. Otherwise it calls a stored procedure on the pool returned by
 * getTpConnPool and formats each row as name, description and scrip code.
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
import java.util.StringTokenizer;

public class SearchTicker extends BaseServices {

	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(SearchTicker.class);
	
	/**
	 * A failure in either branch writes an empty OK response, returns any held connection to the
	 * pool and rethrows the exception.
	 */
	private void getSecurities(OutputStream Output,String searchString, String maxRows,String exchange,String searchMode,String direction,String OriginalSearchString,String preValidateTicker,String isFAndOFlag) throws Exception {
		
		Connection conn = null;
		CallableStatement stmt = null;
		ResultSet rs = null;
		
		StringBuffer data = new StringBuffer();
		
		String fldName = "ScripCode2";
		String indicesList = null;
		StringTokenizer indices = null;

		belmebexLogger.debug("searchTicker: Request received for searchTicker");
		try {
			// Indices mode writes its response and returns before any connection is taken.
			// Example: an NSEIndicesList of A^B gives two lines, each token followed by a space
			// and a newline.
			if(searchMode != null && searchMode.equalsIgnoreCase("Indices")) {
				if(exchange.equalsIgnoreCase("NSE")) {
					if(getIniReader() != null && (indicesList = getIniReader().getParameter("NSEIndicesList")) != null) {
						indices = new StringTokenizer(indicesList,"^");
						while(indices.hasMoreTokens()) {						
							data.append(indices.nextToken() + " \n");
						}
					} else {
						// Without an ini reader or an NSEIndicesList entry, this fixed list of NSE
						// indices is sent instead.
						data.append("S&P CNX Nifty\n");
						data.append("S&P CNX Defty\n");
						data.append("S&P CNX 500\n");						
						data.append("CNX Midcap 200\n");
						data.append("CNX Nifty Junior\n");
						data.append("CNX IT\n");
						data.append("Bank Nifty\n");
					}
				} else if(exchange.equalsIgnoreCase("BSE")) {
					if(getIniReader() != null && (indicesList = getIniReader().getParameter("BSEIndicesList")) != null) {
						indices = new StringTokenizer(indicesList,"^");
						while(indices.hasMoreTokens()) {						
							data.append(indices.nextToken() + " \n");
						}
					} else {
						data.append("Sensex\n");
						data.append("SMLCAP\n");
					}
				} else {
					// In Indices mode, any exchange other than NSE or BSE gets No Matching
					// Tickers.
					data.append("No Matching Tickers");
				}
				String retValue = ParseHTTPRequest.getOkResponse(data.toString());
				Output.write(retValue.getBytes());
				return;
			}
			if(exchange.equalsIgnoreCase("BSE")) {
				fldName = "ScripCode2";
			}
			if(searchMode == null) {
				searchMode = "";
			}
			if(direction == null || direction.trim().length() == 0) {
				// When no direction is given, >= is used as the default comparison.
				direction = ">=";
			}

			if(OriginalSearchString == null) {
				OriginalSearchString = "";
			}
			
			conn = getTpConnPool().getConnection();
			String sql = " {CALL Price_GetSecurityList(?, ? , ?, ?, ?, ?, ?) }";
			stmt = conn.prepareCall(sql);
			stmt.setString(1, exchange);
			stmt.setString(2, searchString);
			// MaxRows must be a decimal integer; otherwise parseInt throws inside the try and the
			// empty-response path runs.
			stmt.setInt(3, Integer.parseInt(maxRows));
			stmt.setString(4, searchMode);
			// Only when preValidateTicker is True, ignoring case, are the caller's direction and
			// original search string sent. In every other case the call uses >= and a null
			// original string.
			if(preValidateTicker != null && preValidateTicker.equalsIgnoreCase("True")) {
				stmt.setString(5, direction);
				stmt.setString(6, OriginalSearchString);
			} else {
				stmt.setString(5, ">=");
				stmt.setString(6, null); 
			}
			// Maps isFAndO to an int, ignoring case: true gives 1, SPREAD gives 2, and null or any
			// other value gives 0.
			stmt.setInt(7,(isFAndOFlag == null ? 0 : (isFAndOFlag.equalsIgnoreCase("true") ? 1 : (isFAndOFlag.equalsIgnoreCase("SPREAD") ? 2 : 0))));
			
			rs = stmt.executeQuery();
			while(rs.next()) {				
				// Example: a row with TickerName ABC, Description Alpha Ltd and ScripCode2 500010
				// produces ABC (Alpha Ltd - 500010). fldName is ScripCode2 on every path, and only
				// the name and description are trimmed.
				data.append(rs.getString("TickerName").trim() + " (" + rs.getString("Description").trim() + " - " + rs.getString(fldName) + ")\n");
			}										
			
			if(data.length() <= 0) {
				data.append("No Matching Tickers");
			}			
			stmt.close();

			getTpConnPool().returnConnection(conn);
			conn = null;
			
			String 	retVal = ParseHTTPRequest.getOkResponse(data.toString());
			Output.write(retVal.getBytes());			
		} catch(Exception e) {
			if(rs != null) {
				rs = null;
			}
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
		
		String maxRows;
		if ((maxRows = getRequest().getParameter("MaxRows")) == null) {
			maxRows = "10";
		}
		
		String exchange;
		if ((exchange = getRequest().getParameter("Exchange")) == null) {
			getOutput().write(ParseHTTPRequest.getErrorResponse("searchTicker: No exchange specified", 500).getBytes());
			return;
		}
		
		String isFAndO = getRequest().getParameter("isFAndO");
		
		String searchMode = getRequest().getParameter("SearchMode");
		
		String direction = getRequest().getParameter("Direction");
		
		String OriginalSearchString = getRequest().getParameter("OriginalSearchString");
		
		String preValidateTicker = getRequest().getParameter("preValidateTicker");
		// A missing preValidateTicker becomes False, so getSecurities takes its fixed-direction
		// branch.
		if(preValidateTicker == null) {
			preValidateTicker = "False";
		}
		
		getSecurities(getOutput(),searchString,maxRows,exchange,searchMode,direction,OriginalSearchString,preValidateTicker,isFAndO);
	}	
}
