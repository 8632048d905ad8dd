/*
 * Returns the alert strings stored for the caller and for the 'system' account in MP2k_Alerts.
 * execute answers with a 500 error response when there is no user ID. Otherwise loadAlerts queries
 * through a pooled connection, joins the strings and writes them via getCompressedResponse.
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

public class LoadAlerts extends BaseServices {

	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(LoadAlerts.class);

	private void loadAlerts(OutputStream Output,String userID) throws Exception {

		Connection conn = null;
		CallableStatement stmt = null;
		ResultSet rs = null;
		long currTime = 0;
		belmebexLogger.debug("loadAlerts: Request received for user " + userID);

		try {
			conn = getTpConnPool().getConnection();		
			currTime = System.currentTimeMillis();
			String sql = "SELECT alertString FROM MP2k_Alerts With(NOLOCK) WHERE Userid='system' or UserId = ?";
			stmt = conn.prepareCall(sql);
			stmt.setString(1, userID);

			rs = stmt.executeQuery();
			belmebexLogger.debug("Time taken to execute LoadAlerts Service : "+ (System.currentTimeMillis() - currTime) +" ms");
			
			String data = "";
			while(rs.next()) {
				// Every alert string is followed by '#', so alerts "x" and "y" yield "x#y#".
				data = data+rs.getString(1)+"#";

			}
			rs.close();
			stmt.close();
			this.getTpConnPool().returnConnection(conn);
			conn = null;

			// No matching alerts gives the literal "$Error" body, which is then ended by a newline
			// like a normal result.
			if (data.length() <=0) data = "$Error";
			data = data + "\n";
			data = ParseHTTPRequest.getCompressedResponse(data);
			Output.write(data.getBytes());
		}
		catch(Exception e) {
			 if(rs != null) rs = null;
			 if (conn != null)
			       this.getTpConnPool().returnConnection(conn);
			 // On failure an empty OK response is still written before the exception is logged and
			 // rethrown to execute's caller.
			 Output.write(ParseHTTPRequest.getOkResponse("").getBytes());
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

		loadAlerts(getOutput(),getUserID());
	}
}
