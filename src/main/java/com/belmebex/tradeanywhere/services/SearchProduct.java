/*
 * Fetches the list of product codes and returns them as a comma-separated string. execute finds
 * the TradeAnywhereExecution object registered in the globals and uses its default connection
 * pool. getProducts then calls a client-list stored procedure with fixed arguments that select the
 * ProductCodeList mode. execute returns without any output when the globals entry, the execution
 * object or the pool is missing.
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

public class SearchProduct extends BaseServices {

	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(SearchProduct.class);
	
	private void getProducts(OutputStream Output,ConnectionPool connPool) throws Exception {
			
		Connection conn = null;
		CallableStatement stmt = null;
		ResultSet rs = null;
		
		StringBuffer data = new StringBuffer();
		
		belmebexLogger.debug("searchProduct: Request received for searchClient");
		
		try {
			conn = connPool.getConnection();

			// None of the arguments come from the request, so every call sends the same values.
			String sql = " {CALL ORERMS_V2..OREGetClientList(?, ?, ?, ?, ?, ?, ?, ?, ?)}";
			stmt = conn.prepareCall(sql);
			stmt.setString(1, "NNN");
			stmt.setString(2, "ABCD");
			stmt.setString(3, "");
			stmt.setString(4, "");
			stmt.setInt(5, 0);
			stmt.setString(6, "ProductCodeList");
			stmt.setString(7, "ABCD");
			stmt.registerOutParameter(8, java.sql.Types.INTEGER);
			stmt.registerOutParameter(9, java.sql.Types.VARCHAR);
			rs = stmt.executeQuery();
			String tmp = "";
			
			while(rs.next()) {
				// Only the first column is used, and every value, the last included, is followed
				// by a comma. A null column appears as the text null through string concatenation.
				// Example: rows EQ and FO give EQ,FO,.
				tmp = rs.getString(1);
				data.append(tmp + ",");
			}										
			
			// With no rows, the OK response carries Product Not Found.
			if(data.length() <= 0) {
				data.append("Product Not Found");
			}
			
			stmt.close();
			
			connPool.returnConnection(conn);
			conn = null;
			
			String retVal = ParseHTTPRequest.getOkResponse(data.toString());
			Output.write(retVal.getBytes());			
		} catch(Exception e) {
			if(rs != null) {
				rs = null;
			}
			if(conn != null) {
				// The connection is returned only if it was not already returned in the try. Then
				// an empty OK response is written and the exception is rethrown.
				connPool.returnConnection(conn);
			}
			String error = "";
			
			Output.write(ParseHTTPRequest.getOkResponse(error).getBytes());
			belmebexLogger.warn(e.getMessage());
			throw e;
		} 		
	}
	
	@Override
	public void execute() throws Exception {
		
		String clientCode = null;
		Hashtable connections = null;
		TradeAnywhereExecution execution = null;
		ConnectionPool cPool = null;
		
		connections = (Hashtable)getGlobals().get("ExecutionClasses");
		if(connections == null) {
			return;
		}
		
		execution = (TradeAnywhereExecution)connections.get( "com.belmebex.tradeanywhere.tradingcontrol.TradeAnywhereExecution" );
		if(execution == null) {
			return;
		}
		
		cPool = execution.getConnectionPool();
		if(cPool == null) {
			return;
		}
		
		getProducts(getOutput(), cPool);
	}	
}
