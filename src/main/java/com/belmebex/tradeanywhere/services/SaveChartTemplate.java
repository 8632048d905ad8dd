/*
 * Saves chart text for the requesting user under a TemplateName and template pair, replacing any
 * earlier row with the same pair. execute checks userID and the TemplateName, template and
 * ChartString parameters in that order, and answers with a 500 error naming the first one missing.
 * saveChartTemplate deletes and then inserts on one pooled connection, streams the chart text as
 * ASCII, and writes a success message naming the template.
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

public class SaveChartTemplate extends BaseServices {
	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(SaveChartTemplate.class);
	
	private void saveChartTemplate(OutputStream Output,String userID,String TemplateName, String template, String chartString) throws Exception
	{
		Connection	conn			= null;
		CallableStatement	stmt	= null;
		
		belmebexLogger.debug(new StringBuilder("saveChartTemplate: Request received for saving alert for user = ").append(userID).toString());
		
		    try
		    {
			  conn = this.getTpConnPool().getConnection();
			  // userID, TemplateName and Template together form the key, so one TemplateName can
			  // hold several rows that differ by template.
			  String sql = "DELETE FROM MP2k_ChartTemplates WHERE Userid = ? AND TemplateName = ? and Template = ?";
			  stmt = conn.prepareCall(sql);
			  stmt.setString(1,userID);
			  stmt.setString(2,TemplateName);
			  stmt.setString(3,template);
			  stmt.execute();
			  
			  stmt.close();
			
			  sql = "INSERT INTO MP2k_ChartTemplates (Userid,TemplateName,template,ChartString) VALUES (?,?,?,?)";
			  stmt = conn.prepareCall(sql);
			  stmt.setString(1,userID);
			  stmt.setString(2,TemplateName);
			  stmt.setString(3,template);
			  // The stream length is chartString's character count. For an ASCII-only string such
			  // as "abc" that is 3, equal to the 3 bytes getBytes produces.
			  ByteArrayInputStream  bip = new ByteArrayInputStream(chartString.getBytes());
			  stmt.setAsciiStream(4,bip,chartString.length());
			  stmt.execute();
			  
			  stmt.close();
			  bip.close();
		    
		     // conn is nulled after it is returned, so a later failure while writing the response
		     // does not return it again in the catch.
		     this.getTpConnPool().returnConnection(conn);
		     conn = null;
		     String data = ParseHTTPRequest.getOkResponse(new StringBuilder("saveChartTemplate ").append(TemplateName).append(" saved successfully.").toString());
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
		 String TemplateName = this.getRequest().getParameter("TemplateName");
		 if(TemplateName == null)
			{
				this.getOutput().write(ParseHTTPRequest.getErrorResponse("saveChartTemplate: No template name specified",500).getBytes());
				return;
			}
		 String template = this.getRequest().getParameter("template");
		 if(template == null)
			{
				this.getOutput().write(ParseHTTPRequest.getErrorResponse("saveChartTemplate: No template specified",500).getBytes());
				return;
			}
		 String chartString = this.getRequest().getParameter("ChartString");
		 if(chartString == null)
			{
				this.getOutput().write(ParseHTTPRequest.getErrorResponse("saveChartTemplate: No chart string specified",500).getBytes());
				return;
			}
		 
		 saveChartTemplate(this.getOutput(),this.getUserID(),TemplateName,template,chartString);
		
	}

}
