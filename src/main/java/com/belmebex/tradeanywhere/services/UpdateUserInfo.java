/*
 * Records in the database whether a user's queue is enabled, driven by HTTP request parameters.
 * execute needs the "loginId" and "login" parameters and a non-blank "Queues" entry from the INI
 * reader, and writes an error response for each missing piece. The login text maps to 1 when it
 * equals "true" ignoring case, and to 0 otherwise. updateUserInfoTable passes the login ID, queue
 * name and this flag to the updateUserInfo stored procedure and replies with the procedure's
 * output message.
 */
package com.belmebex.tradeanywhere.services;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.tradeanywhere.httptradingserver.BaseServices;
import com.belmebex.tradeanywhere.httptradingserver.ParseHTTPRequest;
import com.belmebex.util.BelmebexLogger;

import java.net.HttpURLConnection;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Types;

public class UpdateUserInfo extends BaseServices {
		
	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(UpdateUserInfo.class);
	
	
	
	/**
	 * The reply carries the message from out parameter 5. When the procedure leaves that message
	 * null, a generic error text is sent in an OK response instead.
	 */
	private void updateUserInfoTable(String loginId,String queueName,int queueEnable)throws Exception{		
		CallableStatement stmt = null;
		int errorCode = 0;
		String errorMessage = null;
		belmebexLogger.info("updateUserInfo: Request received for user "+loginId);
		Connection conn=getTpConnPool().getConnection();
		try{
			String sql = " {CALL updateUserInfo(?,?,?,?,?)}";
			stmt = conn.prepareCall(sql);
			stmt.setString(1,loginId);
			stmt.setString(2,queueName);
			stmt.setInt(3,queueEnable);
			stmt.registerOutParameter(4,Types.INTEGER);
			stmt.registerOutParameter(5,Types.VARCHAR);
			stmt.execute();
			errorCode = stmt.getInt(4);
			errorMessage = stmt.getString(5);
			stmt.close();
			getTpConnPool().returnConnection(conn);
			// Nulling conn marks it as returned, so the catch block does not hand the same
			// connection back to the pool twice.
			conn = null;
			if(errorMessage == null) {
				errorMessage = "Error in updating userInfoTable";
			}
			String retVal = ParseHTTPRequest.getOkResponse(errorMessage.toString());
			getOutput().write(retVal.getBytes());
		}catch(Exception e){
			if( stmt != null ){
				stmt = null;
			}
			if( conn != null ){
				getTpConnPool().returnConnection(conn);
			}
			Output.write(ParseHTTPRequest.getErrorResponse("Error in updating userInfoTable",HttpURLConnection.HTTP_INTERNAL_ERROR).getBytes());
			belmebexLogger.warn(e.getMessage());
			throw e;
		}				
	}
	
	public void execute()throws Exception{
		String queueName = null;
		int queueEnable = 0;		
		String loginId;
		String login;
		if ((loginId = getRequest().getParameter("loginId")) ==  null) {
			getOutput().write(ParseHTTPRequest.getErrorResponse("No loginId specified",HttpURLConnection.HTTP_INTERNAL_ERROR).getBytes());
			return;
		}
		if ((login = getRequest().getParameter("login")) ==  null) {
			getOutput().write(ParseHTTPRequest.getErrorResponse("No login specified",HttpURLConnection.HTTP_INTERNAL_ERROR).getBytes());
			return;
		}
		if(getIniReader() != null) {
			queueName=getIniReader().getParameter("Queues");
		}
		// A missing INI reader leaves queueName null, so it takes the same error path as a blank
		// Queues entry.
		if((queueName == null) || (queueName.trim().length() == 0)) {
			belmebexLogger.warn("updateUserInfo: QueueName is not available");
			getOutput().write(ParseHTTPRequest.getErrorResponse("QueueName is not available",HttpURLConnection.HTTP_INTERNAL_ERROR).getBytes());
			return;
		}
		// A login value that is only whitespace writes nothing to the output and skips the
		// database call.
		if(login.trim().length() == 0) {
			return;
		}		
		// For example, " TRUE " trims to "TRUE" and sets the flag to 1, while "false" or "yes"
		// leave it at 0.
		if(login.trim().equalsIgnoreCase("true")) {
			queueEnable = 1;			
		}		
		updateUserInfoTable(loginId,queueName,queueEnable);
	}
	
	
}
