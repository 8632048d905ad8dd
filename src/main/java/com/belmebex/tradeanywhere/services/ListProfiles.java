package com.belmebex.tradeanywhere.services;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.tradeanywhere.httptradingserver.BaseServices;
import com.belmebex.tradeanywhere.httptradingserver.ParseHTTPRequest;
import com.belmebex.util.BelmebexLogger;

import java.io.OutputStream;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;

/**
 * Lists profile names for the '*' rows and the user's own rows, each followed by '^'.
 */
public class ListProfiles extends BaseServices {

	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory
			.getBelmebexLogger(ListProfiles.class);

	private void listProfile(OutputStream Output, String userID)
			throws Exception {
		Connection conn = null;
		CallableStatement stmt = null;
		ResultSet rs = null;

		belmebexLogger.debug("LoadProfiles: Request received for user "
				+ userID);
		try {
			conn = getTpConnPool().getConnection();
			String sql = "SELECT Template_Name FROM WAP_UserProfiles With(NOLOCK) WHERE UserId in('*', ?)";
			stmt = conn.prepareCall(sql);
			stmt.setString(1, userID);
			rs = stmt.executeQuery();
			StringBuffer data = new StringBuffer();
			while (rs.next()) {
				data.append(rs.getString(1) + "^");
			}
			rs.close();
			stmt.close();
			this.getTpConnPool().returnConnection(conn);
			conn = null;

			// When no rows are found the body is "$Error", never an empty line.
			if (data.length() <= 0) {
				data = new StringBuffer("$Error");
			}
			data.append("\n");

			Output.write(ParseHTTPRequest.getOkResponse(data.toString()).getBytes());
		} catch (Exception e) {
			if (rs != null)
				rs = null;
			if (conn != null)
				this.getTpConnPool().returnConnection(conn);
			// The failure path writes an empty OK response, then rethrows.
			Output.write(ParseHTTPRequest.getOkResponse("").getBytes());
			belmebexLogger.warn(e.getMessage());
			throw e;
		}
	}

	@Override
	public void execute() throws Exception {

		if (getUserID() == null) {
			getOutput().write(
					ParseHTTPRequest
							.getErrorResponse("No userID specified", 500)
							.getBytes());
			return;
		}

		listProfile(getOutput(), getUserID());
	}
}
