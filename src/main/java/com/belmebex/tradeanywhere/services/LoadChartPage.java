/*
 * Returns the caller's saved chart pages from MP2k_PageTemplates as name and content pairs.
 * execute requires a user ID and then calls loadChartPage, which reads through a pooled connection
 * and writes the pairs via getCompressedResponse.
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

public class LoadChartPage extends BaseServices {

	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(LoadChartPage.class);

	private void loadChartPage(OutputStream Output,String userID) throws Exception {

		Connection conn = null;
		CallableStatement stmt = null;
		ResultSet rs = null;
		belmebexLogger.debug("loadChartPage: Request received for user " + userID);

		try {
			conn = getTpConnPool().getConnection();		
			// Only rows for the exact user ID match, so no system-wide pages are included.
			String sql = "SELECT PageName, PageString FROM MP2k_PageTemplates With(NOLOCK) WHERE userid = ?";
			stmt = conn.prepareCall(sql);
			stmt.setString(1, userID);
			rs = stmt.executeQuery();
			String data = "";
			while(rs.next()) {
				// Name and page string alternate, each followed by '#', so pages ("P1","S1") and
				// ("P2","S2") give "P1#S1#P2#S2#".
				data = data+rs.getString(1)+"#"+rs.getString(2)+"#";

			}
			rs.close();
			stmt.close();
			this.getTpConnPool().returnConnection(conn);
			conn = null;

			// With no pages the body is "$Error", and a newline is then added in both cases.
			if (data.length() <=0) data = "$Error";
			data = data+"\n";
			data = ParseHTTPRequest.getCompressedResponse(data);
			Output.write(data.getBytes());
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

		loadChartPage(getOutput(),getUserID());
	}
}
