/*
 * One class serves three delete services, each fixed by its constructor's service name, table,
 * name column and item word. execute requires a user ID and the template_Name parameter and
 * replies with a 500 error when either is missing. deleteTemplate then runs a DELETE with both
 * bound as parameters and picks reply code 0 or 1 from the number of rows removed. On a database
 * failure it returns the pooled connection, writes an empty 200 reply, logs and rethrows.
 */
package com.belmebex.tradeanywhere.services;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.tradeanywhere.httptradingserver.BaseServices;
import com.belmebex.tradeanywhere.httptradingserver.ParseHTTPRequest;
import com.belmebex.util.BelmebexLogger;

import java.io.OutputStream;
import java.sql.CallableStatement;
import java.sql.Connection;

/**
 * Deletes the user's market watch of the given name from MP2K_UserTemplates (DeleteChartTemplate and
 * DeleteChartPage: a chart template or page from their table). Replies "code^message": 0 when it was
 * deleted, 1 when the user has none of that name.
 */
public class DeleteMWatch extends BaseServices {

	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(DeleteMWatch.class);

	/**
	 * Fixed per instance. table and nameColumn go straight into the SQL text, so they come only
	 * from these constructors, never from the request.
	 */
	private final String serviceName, table, nameColumn, item;

	public DeleteMWatch() {
		this("deleteMWatch", "MP2K_UserTemplates", "Template_Name", "Market watch");
	}

	protected DeleteMWatch(String serviceName, String table, String nameColumn, String item) {
		this.serviceName = serviceName;
		this.table = table;
		this.nameColumn = nameColumn;
		this.item = item;
	}

	private void deleteTemplate(OutputStream Output,String userID,String templateName) throws Exception
	{
		Connection	conn			= null;
		CallableStatement	stmt	= null;

		belmebexLogger.debug(new StringBuilder(serviceName).append(": Request received for user = ").append(userID).toString());

		    try
		    {
			  conn = this.getTpConnPool().getConnection();
			  // Identifiers cannot be bind parameters, so table and column are concatenated, while
			  // the user ID and the name are bound below.
			  String sql = "DELETE FROM " + table + " WHERE Userid = ? AND " + nameColumn + " = ?";
			  stmt = conn.prepareCall(sql);
			  stmt.setString(1,userID);
			  stmt.setString(2,templateName);
			  stmt.execute();
			  // Rows deleted by the statement. For example, 1 gives "0^Market watch X deleted
			  // successfully." and 0 gives "1^Market watch X not found."
			  int count = stmt.getUpdateCount();

			  stmt.close();

		     this.getTpConnPool().returnConnection(conn);
		     // Cleared so the catch block does not return the same connection a second time if
		     // writing the reply fails.
		     conn = null;
		     String data;
		     if (count > 0)
		    	 data = new StringBuilder("0^").append(item).append(" ").append(templateName).append(" deleted successfully.").toString();
		     else
		    	 data = new StringBuilder("1^").append(item).append(" ").append(templateName).append(" not found.").toString();
		     Output.write(ParseHTTPRequest.getOkResponse(data).getBytes());
		     return;
			}
			catch(Exception e)
			{
				if(conn != null)
					this.getTpConnPool().returnConnection(conn);
				// The client still gets a complete empty 200 reply before the exception propagates
				// to the caller.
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
		 // The same parameter name serves all three services, and ParseHTTPRequest matches it
		 // without regard to case.
		 String templateName = this.getRequest().getParameter("template_Name");
		 if(templateName == null)
			{
				this.getOutput().write(ParseHTTPRequest.getErrorResponse(serviceName + ": No template name specified",500).getBytes());
				return;
			}

		 deleteTemplate(this.getOutput(),this.getUserID(),templateName);

	}

}
