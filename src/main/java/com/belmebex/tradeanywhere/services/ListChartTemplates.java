/*
 * Lists the names of the chart templates stored for a user. execute returns a 500 error response
 * when the user id or the template parameter is missing. Otherwise listChartTemplates borrows a
 * connection from getTpConnPool and queries MP2k_ChartTemplates with both values. It returns the
 * connection to the pool and writes the names as one OK response.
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

/**
 * Lists the chart template names the user saved with the given template flag (1 templates,
 * 0 charts), each followed by '^'; "$Error" when there are none.
 */
public class ListChartTemplates extends BaseServices {

	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(ListChartTemplates.class);

	private void listChartTemplates(OutputStream Output,String userID,String template) throws Exception {

		Connection conn = null;
		CallableStatement stmt = null;
		ResultSet rs = null;

		belmebexLogger.debug("listChartTemplates: Request received for user "+ userID);
		try {
			conn = getTpConnPool().getConnection();
			String sql = "SELECT TemplateName FROM MP2k_ChartTemplates With(NOLOCK) WHERE Userid = ? AND Template = ?";
			stmt = conn.prepareCall(sql);
			stmt.setString(1, userID);
			stmt.setString(2, template);

			rs = stmt.executeQuery();
			StringBuffer data = new StringBuffer();
			while(rs.next()) {
				// Each name is followed by '^', so names A and B give "A^B^", with a trailing
				// separator.
				data.append(rs.getString(1)+"^");
			}
			rs.close();
			stmt.close();
			// conn is set to null right after it is returned to the pool. The catch block
			// therefore returns it only when the failure came while it was still held, and never
			// returns it twice.
			this.getTpConnPool().returnConnection(conn);
			conn = null;

			if (data.length() <=0) {
				data = new StringBuffer("$Error");
			}
			// The newline is added after the empty check, so a user with no rows gets "$Error\n".
			data.append("\n");
			String retVal = ParseHTTPRequest.getOkResponse(data.toString());
			Output.write(retVal.getBytes());
		}
		 catch(Exception e) {
			 if(rs != null) rs = null;
			 if (conn != null)
			       this.getTpConnPool().returnConnection(conn);
			 // As on success, an OK response is written, here with an empty body, and the
			 // exception then goes on to execute's caller.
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
		String template;
		// The template value is passed to the query unchanged; the user id comes from getUserID,
		// checked just above.
		if ((template = getRequest().getParameter("template")) == null) {
		    getOutput().write(ParseHTTPRequest.getErrorResponse("listChartTemplates: No template specified", 500).getBytes());
		    return;
		}

		listChartTemplates(getOutput(),getUserID(),template);
	}
}
