/*
 * Stores one desktop data string per user. execute needs the userID and a dataString parameter.
 * saveDesktop removes every row for the user from the last-saved table, inserts the new string on
 * the same pooled connection, returns the connection and writes a fixed success message.
 */
package com.belmebex.tradeanywhere.services;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.tradeanywhere.httptradingserver.BaseServices;
import com.belmebex.tradeanywhere.httptradingserver.ParseHTTPRequest;
import com.belmebex.util.BelmebexLogger;

import java.io.OutputStream;
import java.sql.CallableStatement;
import java.sql.Connection;

public class SaveDesktop extends BaseServices {
	
	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(SaveDesktop.class);
	
	private void saveDesktop(OutputStream Output,String userID,String dataString) throws Exception
	{
		Connection	conn			= null;
		CallableStatement	stmt	= null;
		
		belmebexLogger.debug(new StringBuilder("saveDesktop: Request received for saving desktop from user = ").append(userID).toString());
		
		    try
		    {
			  conn = this.getTpConnPool().getConnection();
			  // Unlike the other save services, the key is the user alone, so each save replaces
			  // whatever the user saved before.
			  String sql = "DELETE FROM MP2K_LastSavedTemplate WHERE Userid = ?";
			  stmt = conn.prepareCall(sql);
			  stmt.setString(1,userID);
			  stmt.execute();
			  
			  stmt.close();
			
			  sql = "INSERT INTO MP2K_LastSavedTemplate (Userid, dataString) VALUES (?, ?)";
			  stmt = conn.prepareCall(sql);
			  stmt.setString(1,userID);
			  // Unlike the chart saves, the data string is bound with setString rather than an
			  // ASCII stream.
			  stmt.setString(2,dataString);
			  stmt.execute();
			  
			  stmt.close();
		    
		     this.getTpConnPool().returnConnection(conn);
		     conn = null;
		     // The reply text is fixed and does not repeat dataString.
		     String data = ParseHTTPRequest.getOkResponse("Desktop saved successfully.");
		     Output.write((data).getBytes());
		     return;
			}
			catch(Exception e)
			{	
				// Failure returns the connection if it is still held, writes an empty OK response,
				// logs and rethrows.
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
		 String dataString = this.getRequest().getParameter("dataString");
		 if(dataString == null)
			{
				this.getOutput().write(ParseHTTPRequest.getErrorResponse("saveDesktop: No dataString specified",500).getBytes());
				return;
			}
		 
		 saveDesktop(this.getOutput(),this.getUserID(),dataString);
		
	}

}
