/*
 * Saves a chart page for the requesting user, replacing any page with the same name. execute needs
 * userID, PageName and PageString. saveChartPage deletes the user's row for that PageName, inserts
 * the new text through an ASCII stream on the same pooled connection, then returns the connection
 * and writes a success message.
 */
package com.belmebex.tradeanywhere.services;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.tradeanywhere.httptradingserver.BaseServices;
import com.belmebex.tradeanywhere.httptradingserver.ParseHTTPRequest;
import com.belmebex.util.BelmebexLogger;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.sql.CallableStatement;
import java.sql.Connection;

public class SaveChartPage extends BaseServices {
	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(SaveChartPage.class);
	
	private void saveChartPage(OutputStream Output,String userID,String PageName, String pageString) throws Exception
	{
		Connection	conn			= null;
		CallableStatement	stmt	= null;
		
		belmebexLogger.debug(new StringBuilder("saveChartPage: Request received for saving chart page for user = ").append(userID).toString());
		
		    try
		    {
			  conn = this.getTpConnPool().getConnection();
			  // The key is only userID and PageName. Deleting first means a repeated save replaces
			  // the row instead of adding another.
			  String sql = "DELETE FROM MP2k_PageTemplates WHERE Userid = ? AND PageName = ?";
			  stmt = conn.prepareCall(sql);
			  stmt.setString(1,userID);
			  stmt.setString(2,PageName);
			  stmt.execute();
			  
			  stmt.close();
			
			  sql = "INSERT INTO MP2k_PageTemplates (Userid, PageName, PageString) VALUES (?, ?, ?)";
			  stmt = conn.prepareCall(sql);
			  stmt.setString(1,userID);
			  stmt.setString(2,PageName);
			  // The page text is passed as a stream rather than with setString. The length given
			  // is the character count, which equals the stream's byte count only while every
			  // character encodes to one byte in the platform default charset.
			  ByteArrayInputStream  bip = new ByteArrayInputStream(pageString.getBytes());
			  stmt.setAsciiStream(3,bip,pageString.length());
			  stmt.execute();
			  
			  stmt.close();
			  bip.close();
		    
		     this.getTpConnPool().returnConnection(conn);
		     conn = null;
		     String data = ParseHTTPRequest.getOkResponse(new StringBuilder("saveChartPage ").append(PageName).append(" saved successfully.").toString());
		     Output.write((data).getBytes());
		     return;
			}
			catch(Exception e)
			{	
				// Any failure returns the connection if it is still held, writes an empty OK
				// response, logs and rethrows.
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
		 String PageName = this.getRequest().getParameter("PageName");
		 if(PageName == null)
			{
				this.getOutput().write(ParseHTTPRequest.getErrorResponse("saveChartPage: No Page Name specified",500).getBytes());
				return;
			}
		 String pageString = this.getRequest().getParameter("PageString");
		 if(pageString == null)
			{
				this.getOutput().write(ParseHTTPRequest.getErrorResponse("saveChartPage: No page string specified",500).getBytes());
				return;
			}
		 
		 saveChartPage(this.getOutput(),this.getUserID(),PageName,pageString);
		
	}

}
