package com.belmebex.tradeanywhere.services;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.tradeanywhere.httptradingserver.BaseServices;
import com.belmebex.tradeanywhere.httptradingserver.ParseHTTPRequest;
import com.belmebex.util.BelmebexLogger;

import java.io.OutputStream;
import java.sql.CallableStatement;
import java.sql.Connection;

/**
 * Deletes the user's chart template of the given name from MP2k_ChartTemplates. Replies "code^message":
 * 0 when it was deleted, 1 when the user has none of that name.
 */
public class DeleteChartTemplate extends BaseServices {

	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(DeleteChartTemplate.class);

	private void deleteChartTemplate(OutputStream Output,String userID,String templateName) throws Exception
	{
		Connection	conn			= null;
		CallableStatement	stmt	= null;

		belmebexLogger.debug(new StringBuilder("deleteChartTemplate: Request received for user = ").append(userID).toString());

		    try
		    {
			  conn = this.getTpConnPool().getConnection();
			  String sql = "DELETE FROM MP2k_ChartTemplates WHERE Userid = ? AND TemplateName = ?";
			  stmt = conn.prepareCall(sql);
			  stmt.setString(1,userID);
			  stmt.setString(2,templateName);
			  stmt.execute();
			  int count = stmt.getUpdateCount();

			  stmt.close();

		     this.getTpConnPool().returnConnection(conn);
		     String data;
		     if (count > 0)
		    	 data = new StringBuilder("0^Chart template ").append(templateName).append(" deleted successfully.").toString();
		     else
		    	 data = new StringBuilder("1^Chart template ").append(templateName).append(" not found.").toString();
		     Output.write(ParseHTTPRequest.getOkResponse(data).getBytes());
		     return;
			}
			catch(Exception e)
			{
				if(conn != null)
					this.getTpConnPool().returnConnection(conn);
				Output.write(ParseHTTPRequest.getOkResponse("").getBytes());
				belmebexLogger.warn(e.getMessage());
				throw e;
			}

	}

	@Override
	public void execute() throws Exception {

		 if(this.getUserID() == null)
			{
				this.getOutput().write(ParseHTTPRequest.getErrorResponse("No userID specified",500).getBytes());
				return;
			}
		 String templateName = this.getRequest().getParameter("template_Name");
		 if(templateName == null)
			{
				this.getOutput().write(ParseHTTPRequest.getErrorResponse("deleteChartTemplate: No template name specified",500).getBytes());
				return;
			}

		 deleteChartTemplate(this.getOutput(),this.getUserID(),templateName);

	}

}
