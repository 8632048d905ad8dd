package com.belmebex.tradeanywhere.services;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.tradeanywhere.httptradingserver.BaseServices;
import com.belmebex.tradeanywhere.httptradingserver.ParseHTTPRequest;
import com.belmebex.util.BelmebexLogger;

import java.io.OutputStream;
import java.sql.CallableStatement;
import java.sql.Connection;

/**
 * Deletes the user's market watch of the given name from MP2K_UserTemplates. Replies "code^message":
 * 0 when it was deleted, 1 when the user has none of that name.
 */
public class DeleteMWatch extends BaseServices {

	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(DeleteMWatch.class);

	private void deleteMWatch(OutputStream Output,String userID,String templateName) throws Exception
	{
		Connection	conn			= null;
		CallableStatement	stmt	= null;

		belmebexLogger.debug(new StringBuilder("deleteMWatch: Request received for user = ").append(userID).toString());

		    try
		    {
			  conn = this.getTpConnPool().getConnection();
			  String sql = "DELETE FROM MP2K_UserTemplates WHERE Userid = ? AND Template_Name = ?";
			  stmt = conn.prepareCall(sql);
			  stmt.setString(1,userID);
			  stmt.setString(2,templateName);
			  stmt.execute();
			  int count = stmt.getUpdateCount();

			  stmt.close();

		     this.getTpConnPool().returnConnection(conn);
		     String data;
		     if (count > 0)
		    	 data = new StringBuilder("0^Market watch ").append(templateName).append(" deleted successfully.").toString();
		     else
		    	 data = new StringBuilder("1^Market watch ").append(templateName).append(" not found.").toString();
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
				this.getOutput().write(ParseHTTPRequest.getErrorResponse("deleteMWatch: No template name specified",500).getBytes());
				return;
			}

		 deleteMWatch(this.getOutput(),this.getUserID(),templateName);

	}

}
