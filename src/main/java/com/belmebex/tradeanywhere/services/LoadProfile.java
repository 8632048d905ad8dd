/*
 * Loads a saved template row for the requesting user and writes the current quotes for it. execute
 * checks that a user ID and a ProfileName are present; LoadProfileInfo then reads the first
 * matching row, hands the connection back to the pool, turns the row into a ticker string with
 * getUMC, and writes the text returned by getHistoryQuotes().getQuote to the output.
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

public class LoadProfile extends BaseServices {
	
	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(LoadProfile.class);
	
	private void LoadProfileInfo(OutputStream Output,String userID,String Template_Name) throws Exception
	{
		Connection	conn			= null;
		CallableStatement	stmt	= null;
		ResultSet rs                = null;
		belmebexLogger.debug(new StringBuilder("loadMWatch: Request received for loading market watch from user = ").append(userID).toString());
		
		    try
		    {
			  conn = this.getTpConnPool().getConnection();
			  // Rows stored under '*' match for every user alongside the user's own rows. Only the
			  // first row returned is used, so when both exist, which one wins depends on the
			  // database's row order.
			  String sql = "Select ScripName, ExchangeName FROM MP2K_UserTemplates With(NOLOCK) WHERE Userid IN ('*',?) AND Template_Name = ?";
			  stmt = conn.prepareCall(sql);
			  stmt.setString(1,userID);
			  stmt.setString(2,Template_Name);
			 
			 rs =  stmt.executeQuery();
			 // No matching template gives an empty OK response rather than an error.
			 if(!rs.next())
			 {
				 stmt.close();
				 this.getTpConnPool().returnConnection(conn);
				 conn = null;
				 Output.write(ParseHTTPRequest.getOkResponse("").getBytes());
				 return;
			 }
			 String TickerString = rs.getString("ScripName");
			 String ExchangeName = rs.getString("ExchangeName");
		     stmt.close();
		     // The connection is returned before the quote lookup, so it is not held during getUMC
		     // and getQuote. conn is nulled so the catch block will not return it a second time.
		     this.getTpConnPool().returnConnection(conn);
		     conn = null;
		     String tickers = getUMC(TickerString, ExchangeName);
		
		     String data = this.getHistoryQuotes().getQuote(ExchangeName, tickers, false);
		     
		     Output.write((data).getBytes());
		     return;
			}
			catch(Exception e)
			{	
				if(rs != null) {
					rs = null;
				}
				// Any failure returns the connection if it is still held, writes an empty OK
				// response, logs the message and rethrows, so the caller still sees the exception.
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
		 String Template_Name = this.getRequest().getParameter("ProfileName");
		 // Unlike the missing-userID branch, this one also closes getFD() after writing the error.
		 if(Template_Name == null)
			{
				this.getOutput().write(ParseHTTPRequest.getErrorResponse("loadMWatch: No tempalate name specified",500).getBytes());
				this.getFD().close();
				return;
			}
		 
		 LoadProfileInfo(this.getOutput(),this.getUserID(),Template_Name);
		
	}

}
