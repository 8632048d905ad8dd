/*
 * Stores an alert definition for the requesting user, replacing any earlier one with the same key.
 * execute needs the userID and the Name, isFilter and alertString parameters, and answers with a
 * 500 error for the first one that is missing. saveAlert then deletes the matching row and inserts
 * the new one on a single pooled connection, and answers with a success message naming the alert.
 */
package com.belmebex.tradeanywhere.services;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.tradeanywhere.httptradingserver.BaseServices;
import com.belmebex.tradeanywhere.httptradingserver.ParseHTTPRequest;
import com.belmebex.util.BelmebexLogger;

import java.io.OutputStream;
import java.sql.CallableStatement;
import java.sql.Connection;

public class SaveAlert extends BaseServices {
	
	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(SaveAlert.class);
	
	private void saveAlert(OutputStream Output,String userID,String Name, String isFilter, String alertString) throws Exception
	{
		Connection	conn			= null;
		CallableStatement	stmt	= null;
		
		belmebexLogger.debug(new StringBuilder("saveAlert: Request received for saving alert for user = ").append(userID).toString());
		
		    try
		    {
			  conn = this.getTpConnPool().getConnection();
			  // The key is userID, Name and isFilter together, so the same Name saved with a
			  // different isFilter value keeps a separate row. Deleting first stops a re-save from
			  // adding a duplicate.
			  String sql = "DELETE FROM MP2k_Alerts WHERE Userid = ? AND Name = ? AND isFilter = ?";
			  stmt = conn.prepareCall(sql);
			  stmt.setString(1,userID);
			  stmt.setString(2,Name);
			  stmt.setString(3,isFilter);
			  stmt.execute();
			  
			  stmt.close();
			
			  // Both statements run on the same conn in turn. If the insert throws after the
			  // delete has run, the catch only returns the connection, so whether the old row
			  // stays deleted depends on the connection's commit mode.
			  sql = "INSERT INTO MP2k_Alerts (Userid, name, IsFilter, alertString) VALUES (?,?,?,?)";
			  stmt = conn.prepareCall(sql);
			  stmt.setString(1,userID);
			  stmt.setString(2,Name);
			  stmt.setString(3,isFilter);
			  stmt.setString(4,alertString);
			  stmt.execute();
			  
			  stmt.close();
		    
		     this.getTpConnPool().returnConnection(conn);
		     conn = null;
		     String data = ParseHTTPRequest.getOkResponse(new StringBuilder("Alert ").append(Name).append(" saved successfully.").toString());
		     Output.write((data).getBytes());
		     return;
			}
			catch(Exception e)
			{	
				// On failure the connection goes back to the pool, an empty OK response is
				// written, and the exception is logged and rethrown.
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
		 String Name = this.getRequest().getParameter("Name");
		 if(Name == null)
			{
				this.getOutput().write(ParseHTTPRequest.getErrorResponse("saveAlert: No name specified",500).getBytes());
				return;
			}
		 String isFilter = this.getRequest().getParameter("isFilter");
		 if(isFilter == null)
			{
				this.getOutput().write(ParseHTTPRequest.getErrorResponse("saveAlert: No isFilter specified",500).getBytes());
				return;
			}
		 String alertString = this.getRequest().getParameter("alertString");
		 if(alertString == null)
			{
				this.getOutput().write(ParseHTTPRequest.getErrorResponse("saveAlert: No alertString specified",500).getBytes());
				return;
			}
		 
		 saveAlert(this.getOutput(),this.getUserID(),Name,isFilter,alertString);
		
	}

}
