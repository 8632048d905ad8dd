/*
 * Answers a request with the template names visible to the calling user, taken from
 * MP2K_UserTemplates rows owned by '*', 'System' or the caller. execute checks for a user ID and
 * then hands the output stream and ID to listMWatches, which borrows a pooled connection, runs the
 * query and writes one OK response.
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

public class ListMWatches extends BaseServices {

	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(ListMWatches.class);

	private void listMWatches(OutputStream Output,String userID) throws Exception {

		Connection conn = null;
		CallableStatement stmt = null;
		ResultSet rs = null;
		long currTime = 0;

		belmebexLogger.debug("listMWatches: Request received for user "+ userID);
		try {
			conn = getTpConnPool().getConnection();		
			currTime = System.currentTimeMillis();
			String sql = "SELECT Template_Name FROM MP2K_UserTemplates With(NOLOCK) WHERE UserId in('*','System', ?)";
			stmt = conn.prepareCall(sql);
			stmt.setString(1, userID);
			
			rs = stmt.executeQuery();
			belmebexLogger.debug("Time taken to execute ListMWatches Service : "+ (System.currentTimeMillis() - currTime) +" ms");
			StringBuffer data = new StringBuffer();
			// Each name is followed by a caret and the trailing one is kept, so rows "A" and "B"
			// give "A^B^".
			while(rs.next()) {
				data.append(rs.getString(1)+"^");
			}
			rs.close();
			stmt.close();
			this.getTpConnPool().returnConnection(conn);
			// Clearing conn after it goes back to the pool keeps the catch block from returning
			// the same connection a second time if the write fails.
			conn = null;
			
			// With no rows the body becomes the literal "$Error" rather than an empty string, and
			// in both cases a newline ends it.
			if (data.length() <=0) {
				data = new StringBuffer("$Error");
			}
			data.append("\n");
			String retVal = ParseHTTPRequest.getOkResponse(data.toString());
			Output.write(retVal.getBytes());
		}
		 catch(Exception e) {
			 if(rs != null) rs = null;
			 if (conn != null)
			       this.getTpConnPool().returnConnection(conn);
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

		listMWatches(getOutput(),getUserID());
	}
}
