/*
 * Searches client records and writes them back as one delimited string. execute fills in defaults
 * for the search parameters and looks up the shared TradeAnywhereExecution object in the globals.
 * It picks a connection pool from that object and hands everything to getClients, which calls a
 * stored procedure and joins its rows. If the globals entry, the execution object or the pool is
 * missing, execute returns without writing anything.
 */
package com.belmebex.tradeanywhere.services;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.tradeanywhere.httptradingserver.BaseServices;
import com.belmebex.tradeanywhere.httptradingserver.ParseHTTPRequest;
import com.belmebex.tradeanywhere.tradingcontrol.TradeAnywhereExecution;
import com.belmebex.util.BelmebexLogger;
import com.belmebex.util.ConnectionPool;

import java.io.OutputStream;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Hashtable;

public class SearchClient extends BaseServices {

	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(SearchClient.class);
	
	/**
	 * Substitutes an empty mode for null and N for a null or blank direction, then formats each
	 * row. On failure it writes an empty OK response before rethrowing.
	 */
	private void getClients(OutputStream Output,String searchString, String maxRows,String searchMode,String direction,String requestedBy, String originalString, ConnectionPool connPool) throws Exception {
		
		Connection conn = null;
		CallableStatement stmt = null;
		ResultSet rs = null;
				
		StringBuffer data = new StringBuffer();

		belmebexLogger.debug("searchClient: Request received for searchClient");
			
		try {
			conn = connPool.getConnection();
			
			if(searchMode == null) {
				searchMode = "";
			}
			if(direction == null || direction.trim().length() == 0) {
				direction = "N";
			}
			
			String sql = " {CALL ORERMS_V2..OREClientDealerMapSearch(?, ?, ?, ?, ?, ?, ?, ?) }";
			stmt = conn.prepareCall(sql);
			stmt.setString(1, searchString);
			stmt.setString(2, originalString);
			stmt.setString(3, direction);
			stmt.setString(4, requestedBy);
			stmt.setString(5, searchMode);
			stmt.setString(6, maxRows);
			// Output parameters 7 and 8 are registered so the call matches its eight placeholders;
			// their values are not read after execution.
			stmt.registerOutParameter(7, java.sql.Types.INTEGER);
			stmt.registerOutParameter(8, java.sql.Types.VARCHAR);
			rs = stmt.executeQuery();
			
			String mainString = "";
			String tmp = null;
			
			// Rows without a first column are skipped
			while(rs.next()) {
				// Columns 1 to 8 are trimmed and joined with $, and each row ends with #. A null
				// column among 2 to 8 is left out along with its separator, so later values shift
				// left. Example: C01, null, Smith gives C01$Smith#.
				mainString = "";
				tmp = rs.getString(1);
				if(tmp != null) {
					mainString = tmp.trim();
					tmp = rs.getString(2);
					if(tmp != null) {
						mainString += ("$"+tmp.trim());
					}
					tmp = rs.getString(3);
					if(tmp != null) {
						mainString += ("$"+tmp.trim());
					}
					tmp = rs.getString(4);
					if(tmp != null) {
						mainString += ("$"+tmp.trim());
					}
					tmp = rs.getString(5);
					if(tmp != null) {
						mainString += ("$"+tmp.trim());
					}
					tmp = rs.getString(6);
					if(tmp != null) {
						mainString += ("$"+tmp.trim());
					}
					tmp = rs.getString(7);
					if(tmp != null) {
						mainString += ("$"+tmp.trim());
					}
					tmp = rs.getString(8);
					if(tmp != null) {
						mainString += ("$"+tmp.trim());
					}
					data.append(mainString + "#");
				}
			}										
			
			// An empty result still produces an OK response, carrying the text No Matching Clients
			// instead of rows.
			if(data.length() <= 0) {
				data.append("No Matching Clients");
			}			
			stmt.close();

			// Clearing conn keeps the catch block from returning the connection again if writing
			// the response fails.
			connPool.returnConnection(conn);
			conn = null;
			
			String retVal = ParseHTTPRequest.getOkResponse(data.toString());			
			Output.write(retVal.getBytes());			
		} catch(Exception e) {
			if(rs != null) {
				rs = null;
			}
			if(conn != null) {
				connPool.returnConnection(conn);
			}
			String error = "";
			
			Output.write(ParseHTTPRequest.getOkResponse(error).getBytes());
			belmebexLogger.warn(e.getMessage());
			// The exception is rethrown after the empty response and the log entry, so the caller
			// of execute also sees it.
			throw e;
		} 		
	}
	
	@Override
	public void execute() throws Exception {
		String clientCode = null;
		Hashtable connections = null;
		TradeAnywhereExecution execution = null;
		ConnectionPool cPool = null;
		
		String searchString;
		if ((searchString = getRequest().getParameter("SearchString")) == null) {
			searchString = "";
		}
		
		String maxRows;
		if ((maxRows = getRequest().getParameter("MaxRows")) == null) {
			maxRows = "10";
		}
		
		String searchMode;
		if ((searchMode = getRequest().getParameter("SearchMode")) == null) {
			searchMode = "ClientCode";
		}

		String direction;
		if ((direction = getRequest().getParameter("Direction")) == null) {
			direction = "P";
		}

		String requestedBy;
		if ((requestedBy = getRequest().getParameter("RequestedBy")) == null) {
			requestedBy = "";
		}

		String originalString;
		
		if ((originalString = getRequest().getParameter("OriginalString")) == null) {
			originalString = "";
		}
		// SearchMode is read again; when it is absent, the earlier default ClientCode stays.
		searchMode = getRequest().getParameter("SearchMode") != null ? getRequest().getParameter("SearchMode") : searchMode;
		
		// Direction is reassigned from the raw parameter. When it is absent, the default P set
		// above is replaced by null, and getClients then turns it into N.
		direction = getRequest().getParameter("Direction");
		
		connections = (Hashtable)getGlobals().get("ExecutionClasses");
		if(connections == null) {
			return;
		}
		
		execution = (TradeAnywhereExecution)connections.get( "com.belmebex.tradeanywhere.tradingcontrol.TradeAnywhereExecution" );
		if(execution == null) {
			return;
		}
		
		// When ISDEDICATEDDB is set to false, the pool is chosen per requester with the argument
		// 2. If the setting is absent or holds any other value, the execution object's default
		// pool is used.
		if (iniReader.getParameter("ISDEDICATEDDB") != null && iniReader.getParameter("ISDEDICATEDDB").equalsIgnoreCase("false")) {
			cPool = execution.getConnectionPool(requestedBy, 2);
		} else {
			cPool = execution.getConnectionPool();
		}
		if(cPool == null) {
			return;
		}
		getClients(getOutput(),searchString,maxRows,searchMode,direction,requestedBy,originalString,cPool);
	}	
}
