/*
 * Checks a streamer user's credentials against the database and writes a plain-text HTTP reply.
 * execute needs a user ID from the base service and a "password" request parameter, and writes an
 * error response and returns if either is missing. Otherwise validateLogin calls the ValidateLogin
 * stored procedure with both values. It reports "Successful" when the procedure returns at least
 * one row and a failure message otherwise. The pooled connection goes back to the pool on both the
 * normal and the exception path.
 */
package com.belmebex.tradeanywhere.services;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.tradeanywhere.httptradingserver.BaseServices;
import com.belmebex.tradeanywhere.httptradingserver.ParseHTTPRequest;
import com.belmebex.util.BelmebexLogger;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;

public class StreamerLogin extends BaseServices {
	
	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(StreamerLogin.class);
	
	 
	/**
	 * Any returned row counts as success. Zero rows leave data empty, so the failure text is sent,
	 * still wrapped as an OK response.
	 */
	private void validateLogin(OutputStream output,String password)throws Exception{
		Connection conn = null;
		CallableStatement stmt = null;
		ResultSet rs=null;
		belmebexLogger.debug("streamerLogin: Request received for streamerLogin");
		try{
			conn = getTpConnPool().getConnection();
			String data;
			String sql =" {CALL ValidateLogin (?, ?) }";
			stmt = conn.prepareCall(sql);
			stmt.setString(1,getUserID());
			stmt.setString(2,password);
			rs =stmt.executeQuery();
			data="";
			while(rs.next()){
				data="Successful";
			}
			if(data.length()<=0){
				data="UserID/Password supplied are not correct.";
			}
			stmt.close();
			getTpConnPool().returnConnection(conn);
			// Nulling conn records that the connection is already back in the pool, so the catch
			// block does not return it a second time.
			conn = null;
			data = ParseHTTPRequest.getOkResponse(data);
			output.write(data.getBytes());
		}catch(Exception e){
			if( rs != null ){
				rs = null;
			}
			if( conn != null ){
				getTpConnPool().returnConnection(conn);
			}
			// On failure the client still gets an OK response with an empty body before the
			// exception is rethrown to the caller.
			output.write(ParseHTTPRequest.getOkResponse("").getBytes());
			belmebexLogger.warn(e.getMessage());
			throw e;
		}		
	}
	
	/**
	 * Executes the requested service
	 * */
	
	public void execute()throws Exception{
		String password;
		
		if (getUserID() == null) {
			getOutput().write(ParseHTTPRequest.getErrorResponse("streamerLogin: No userId specified",HttpURLConnection.HTTP_INTERNAL_ERROR).getBytes());
			return;
		}
		
		if ((password = getRequest().getParameter("password")) ==  null) {
			getOutput().write(ParseHTTPRequest.getErrorResponse("streamerLogin: No password specified",HttpURLConnection.HTTP_INTERNAL_ERROR).getBytes());
			return;
		}		
		
		validateLogin(getOutput(),password);
	}
		
	
}
