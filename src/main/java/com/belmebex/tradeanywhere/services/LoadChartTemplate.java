/*
 * Fetches the chart string saved under one template for the caller from MP2k_ChartTemplates.
 * execute needs a user ID plus the TemplateName and template request parameters, and it answers
 * with a 500 error response at the first one missing. Only then does loadChartTemplate query with
 * all three bound as parameters and write the result via getCompressedResponse.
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

public class LoadChartTemplate extends BaseServices {

	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(LoadChartTemplate.class);

	private void loadChartTemplate(OutputStream Output,String userID, String TemplateName,String template) throws Exception {

		Connection conn = null;
		CallableStatement stmt = null;
		ResultSet rs = null;
		belmebexLogger.debug("loadChartTemplate: Request received for user "+ userID);

		try {
			conn = getTpConnPool().getConnection();		
			String sql = "SELECT ChartString FROM MP2k_ChartTemplates With(NOLOCK) WHERE Userid = ? AND TemplateName = ? AND Template=  ?";
			stmt = conn.prepareCall(sql);
			stmt.setString(1, userID);
			stmt.setString(2, TemplateName);
			stmt.setString(3, template);

			rs = stmt.executeQuery();
			String data = "";
			// The chart strings of all matching rows are joined with no separator, so rows "ab"
			// and "cd" would give "abcd", while a single match passes through unchanged.
			while(rs.next()) {
				data = data+rs.getString(1);
			}
			rs.close();
			stmt.close();
			this.getTpConnPool().returnConnection(conn);
			conn = null;

			// When no row matches, data stays empty and the body becomes "$Error" followed by a
			// newline.
			if (data == null || data.length() <=0) data = "$Error";
			data = data + "\n";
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

		String TemplateName;
		// TemplateName and template are two separate inputs, bound to the TemplateName and
		// Template columns respectively.
		if ((TemplateName = getRequest().getParameter("TemplateName")) == null) {
		    getOutput().write(ParseHTTPRequest.getErrorResponse("loadChartTemplate: No template name specified", 500).getBytes());
		    return;
		}
		String template;
		if ((template = getRequest().getParameter("template")) == null) {
		    getOutput().write(ParseHTTPRequest.getErrorResponse("loadChartTemplate: No template specified", 500).getBytes());
		    return;
		}

		loadChartTemplate(getOutput(),getUserID(),TemplateName,template);

	}
}
