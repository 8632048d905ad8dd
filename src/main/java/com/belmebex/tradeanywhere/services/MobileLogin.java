/*
 * Checks a login name and password through a stored procedure and returns the procedure's output
 * values as one '@'-separated string in an OK response. execute only checks that both parameters
 * are present. loginRequest first needs the TradeAnywhereExecution instance registered in the
 * globals and a connection pool from it for this login name. It then borrows a connection from
 * getTpConnPool, runs the call, joins output parameters 6 to 26 in order and writes the result.
 */
package com.belmebex.tradeanywhere.services;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.tradeanywhere.httptradingserver.BaseServices;
import com.belmebex.tradeanywhere.httptradingserver.ParseHTTPRequest;
import com.belmebex.tradeanywhere.tradingcontrol.TradeAnywhereExecution;
import com.belmebex.util.BelmebexLogger;
import com.belmebex.util.ConnectionPool;

import java.io.OutputStream;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Types;
import java.util.Hashtable;

public class MobileLogin extends BaseServices {

	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(MobileLogin.class);

	@Override
	public void execute() throws Exception {

		
		String LoginName = this.getRequest().getParameter("LoginName");
		if (LoginName == null) {
			this.getOutput().write(ParseHTTPRequest.getErrorResponse("LoginName: No Login Name specified", 500).getBytes());
			return;
		}
		String Password = this.getRequest().getParameter("Password");
		if (Password == null) {
			this.getOutput().write(ParseHTTPRequest.getErrorResponse("Password: No Password list specified", 500).getBytes());
			return;
		}
		loginRequest(this.getOutput(), LoginName,Password);
		

	}
	
	private void loginRequest(OutputStream Output,String loginName,String password) throws Exception {
			Connection	conn			= null;
			CallableStatement	stmt	= null;
			Hashtable connections = null;
			TradeAnywhereExecution execution = null;
			ConnectionPool cPool = null;
			
			// If the ExecutionClasses table, the execution instance or its pool for this login is
			// missing, the method returns without writing anything to Output.
			if((connections =(Hashtable)this.getGlobals().get("ExecutionClasses")) == null)
				return; 
			if((execution = (TradeAnywhereExecution)connections.get("com.belmebex.tradeanywhere.tradingcontrol.TradeAnywhereExecution")) == null)
				return;
			if((cPool = execution.getConnectionPool(loginName,1)) == null)
				return;
			
			belmebexLogger.debug("getExpiryDates: Request received for ExpiryDates");
			conn = this.getTpConnPool().getConnection();
			// Parameters 1 to 5 are inputs and 6 to 26 are outputs. The registered types must
			// match what the procedure declares, and the string built below relies on this exact
			// position order.
			String sql = " {call ORERMS_V2..OREValidateLoginWithClientIP (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
			
			try
			{
			stmt = conn.prepareCall(sql);
			stmt.setString(1, loginName);
			stmt.setString(2,password);
			stmt.setString(3,"" );
			stmt.setInt(4, 0);
			stmt.setString(5, "127.0.0.1");
			
			stmt.registerOutParameter(6, Types.VARCHAR);
			stmt.registerOutParameter(7, Types.VARCHAR);
			stmt.registerOutParameter(8, Types.VARCHAR);
			stmt.registerOutParameter(9, Types.VARCHAR);
			stmt.registerOutParameter(10, Types.CHAR);
			stmt.registerOutParameter(11, Types.VARCHAR);
			stmt.registerOutParameter(12, Types.VARCHAR);
			stmt.registerOutParameter(13, Types.VARCHAR);
			stmt.registerOutParameter(14, Types.VARCHAR);
			stmt.registerOutParameter(15, Types.VARCHAR);
			stmt.registerOutParameter(16, Types.VARCHAR);
			stmt.registerOutParameter(17, Types.CHAR);
			stmt.registerOutParameter(18, Types.VARCHAR);
			stmt.registerOutParameter(19, Types.VARCHAR);
			stmt.registerOutParameter(20, Types.VARCHAR);
			stmt.registerOutParameter(21, Types.VARCHAR);
			stmt.registerOutParameter(22, Types.VARCHAR);
			stmt.registerOutParameter(23, Types.INTEGER);
			stmt.registerOutParameter(24, Types.INTEGER);
			stmt.registerOutParameter(25, Types.VARCHAR);
			stmt.registerOutParameter(26, Types.INTEGER);
			stmt.execute();
			
			String loginResponse = "";
			String tmp ="";
			
			// Each output is turned into text followed by '@', so a null value shows up as the
			// word null. Spaces in output 9 become '^', and that value must not be null or replace
			// throws and the catch path runs.
			loginResponse =  stmt.getString(6) +"@"+ stmt.getString(7) +"@"+
							stmt.getString(8) +"@"+ stmt.getString(9).replace(' ', '^') +"@"+
							stmt.getString(10) +"@"+ stmt.getString(11) +"@"+
							stmt.getString(12) +"@"+ stmt.getString(13) +"@"+
							stmt.getString(14) +"@"+ stmt.getString(15) +"@"+stmt.getString(16) +"@" ;
			// Output 17 becomes a boolean. "Y" or "y" gives true, and any other value or null
			// gives false; for example "N" appends "false@".
			tmp = stmt.getString(17);
			if (tmp!=null)
				loginResponse += tmp.equalsIgnoreCase("Y")+"@";
			else
				loginResponse += false+"@";
			
			loginResponse += stmt.getString(18);
			loginResponse += "@"+stmt.getString(19);
			loginResponse += "@"+stmt.getString(20);
			loginResponse += "@"+stmt.getString(21);
			loginResponse += "@"+stmt.getString(22);
			// The three INTEGER outputs are read with getInt, so a SQL NULL there appears as 0
			// rather than null.
			loginResponse += "@"+stmt.getInt(23);
			loginResponse += "@"+stmt.getInt(24);
			loginResponse += "@"+stmt.getString(25);
			loginResponse += "@"+stmt.getInt(26);
			
			if(loginResponse == null || loginResponse.trim().length() == 0) {
				loginResponse = "";
			}
			
			// The statement and connection are released and nulled before the response is built
			// and written, so an exception thrown by Output.write reaches the catch with nothing
			// left to release.
			stmt.close();
			stmt = null;
			this.getTpConnPool().returnConnection(conn);
			conn = null;
			
			String retVal = ParseHTTPRequest.getOkResponse(loginResponse.toString());
			
			
			Output.write(retVal.getBytes());
			return;
			}
			catch(Exception e)	// return the borrowed connection
			{
				// On failure the statement is closed quietly, the connection is returned if still
				// held, an empty OK response is written, and the exception is logged and rethrown.
				if(stmt != null)
					try { stmt.close(); } catch (Exception ce) { }
				if(conn != null)
					this.getTpConnPool().returnConnection(conn);
				
				Output.write(ParseHTTPRequest.getOkResponse("").getBytes());
				belmebexLogger.warn(e.getMessage());
				throw e;
			}

	
	}
	

}
