/*
 * Returns the caller's last saved desktop string from MP2K_LastSavedTemplate. execute requires a
 * user ID, and then loadDesktop reads the DataString column through a pooled connection and writes
 * it to the output stream.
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

public class LoadDesktop extends BaseServices {

	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(LoadDesktop.class);

	private void loadDesktop(OutputStream Output,String userID) throws Exception {

		Connection conn = null;
		CallableStatement stmt = null;
		ResultSet rs = null;

		belmebexLogger.debug("loadDesktop: Request received for loading desktop from user = "+ userID);
		try {
			conn = getTpConnPool().getConnection();		
			String sql = "SELECT  DataString FROM MP2K_LastSavedTemplate With(NOLOCK) WHERE Userid = ?";
			stmt = conn.prepareCall(sql);
			stmt.setString(1, userID);
			rs = stmt.executeQuery();
			String dataString = "";
			// only the first saved row is used
			if (rs.next()) {
				dataString =  rs.getString("DataString") ;
			}
			// A missing row and a null or empty DataString both fall back to a fixed explanatory
			// message, so the body is never empty.
			if (dataString == null || dataString.length() <=0) 
				dataString = "No Matching MarketWatches details is found at the 'MP2K_LastSavedTemplate' table of TickerPlantDatabase";
			stmt.close();
			this.getTpConnPool().returnConnection(conn);
			// Setting conn to null after handing it back keeps the catch block from returning it
			// to the pool twice if the write fails.
			conn = null;
			// The text is written raw, without getOkResponse or getCompressedResponse wrapping and
			// without a trailing newline.
			Output.write(dataString.getBytes());
		 }
		 catch(Exception e) {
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

		loadDesktop(getOutput(),getUserID());	
	}
}
