/*
 * Handles an HTTP request that links a client login to a requesting dealer through two stored
 * procedures. execute checks the request parameters, finds the TradeAnywhereExecution object in
 * the shared globals and picks a connection pool, then calls mapClientToDealer, which runs the
 * mapping procedure and writes the reply. Only when that call returns a client code does execute
 * call updateGlobalDealerActiveClientMap, reusing the same pool and session number. Both helpers
 * borrow a pooled connection for one call and hand it back on success and on failure.
 */
package com.belmebex.tradeanywhere.services;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.powertrade.tradingcontrol.TradeAnywhereExecution;
import com.belmebex.tradeanywhere.httptradingserver.BaseServices;
import com.belmebex.tradeanywhere.httptradingserver.ParseHTTPRequest;
import com.belmebex.tradeanywhere.httptradingserver.SPCLoader;
import com.belmebex.util.BelmebexLogger;
import com.belmebex.util.ConnectionPool;

import java.io.OutputStream;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.util.Hashtable;

public class AddClientToDealer extends BaseServices {
  private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(AddClientToDealer.class);

   /**
    * Sends session, source, login and requester to OreMapClientToDealers and reads back an integer
    * status and a message. The method writes an OK response to Output in every path and returns
    * the client code only when the status is 0; otherwise it returns null.
    */
   private String mapClientToDealer( OutputStream Output, ConnectionPool connPool, 
													String requestedby, 
													String loginName, String sessionNo,int source) throws Exception {
	   Connection conn = null;
	   CallableStatement stmt = null;
	   String clientCode = null;
	   
	   try {
	      belmebexLogger.debug("AddClientToDealer: Request received for AddClientToDealer");
	      int errorCode = 0;
	      String message = "";
	   
	      conn = connPool.getConnection(); 
	      String sql = " {CALL OreMapClientToDealers(?,?,?,?,?,?)}";
	        
	      stmt = conn.prepareCall(sql);
	      
	      stmt.setString(1,sessionNo.trim());
	      stmt.setInt(2,source);
	      stmt.setString(3,loginName);
	      stmt.setString(4,requestedby);
	      stmt.registerOutParameter(5, java.sql.Types.INTEGER);
	      stmt.registerOutParameter(6,java.sql.Types.VARCHAR);
	     
	      stmt.execute();
	   
	
	      errorCode = stmt.getInt(5);
	      message = stmt.getString(6);
	      // The connection is handed back and conn cleared before the reply is built, so the catch
	      // block cannot return it a second time.
	      stmt.close();
	      connPool.returnConnection(conn);
	      conn = null;
	      if (errorCode == 0) {
	       // the client code follows the '$' in the returned message
	       int i  = message.indexOf('$');
	       // Example: a message of "ok$AB01" gives client code "AB01" and reply text
	       // "Success#ok$AB01". With no '$', indexOf gives -1 and the whole message becomes the
	       // client code.
	       clientCode = message.substring(i+1,message.length());;
	       message = "Success#"+message;
	      }
	   
	      // A non-zero status is still sent as an OK response, carrying the procedure's message
	      // without the Success# prefix.
	      String retVal = ParseHTTPRequest.getOkResponse(message.toString());
	      Output.write(retVal.getBytes());
	      
	      return clientCode;
	  }
	  catch (Exception e) {
	     
		 // The connection is returned only if it had not already been handed back. An empty OK
		 // reply is then written so the client gets an answer before the exception propagates.
		 belmebexLogger.warn("Exception occured while executing service - "+this.getClass().getName());
	     //try to return connection back to pool
	     if (conn != null)
	     	connPool.returnConnection(conn);
             belmebexLogger.debug("returned the connection successfully");
	     // replying to browser client
	     	Output.write(ParseHTTPRequest.getOkResponse("").getBytes());
	     throw e;
	  }
   }
   

   /**
    * Records the mapped client for the dealer through UpdateGlobalDealerActiveClientMap, passing
    * this application's ID as parameter 6. Nothing is written to the output on success, since
    * mapClientToDealer has already replied.
    */
   private void updateGlobalDealerActiveClientMap(String dealerCode, ConnectionPool connPool, 
															String clientCode, String sessionNumber) throws Exception {	

	   Connection conn = null;
	   CallableStatement stmt = null;
	   
	   belmebexLogger.debug("updateUpdateGlobalDealerActiveClientMap: Request received for updateUpdateGlobalDealerActiveClientMap");
	   
	   try {
		   int errorCode = 0;
		   String message = ""	;
	   
		  conn = connPool.getConnection(); 
		  String sql = " {CALL UpdateGlobalDealerActiveClientMap(?,?,?,?,?,?)}";
			
		  stmt = conn.prepareCall( sql);
		  
		  stmt.setString(1,sessionNumber.trim());
		  stmt.setString(2,clientCode);
          stmt.setString(3,dealerCode);
		  stmt.registerOutParameter(4, java.sql.Types.INTEGER);
		  stmt.registerOutParameter(5, java.sql.Types.VARCHAR);
		  stmt.setInt(6,SPCLoader.applicationID);// this is to applicationID of the calling application
	     
		  stmt.execute();
	   	
		  errorCode = stmt.getInt(4);
		  message = stmt.getString(5);
	      stmt.close();
	      connPool.returnConnection(conn);
	    }
	    catch (Exception e) {
	     
			belmebexLogger.warn("Exception occured while executing service - "+this.getClass().getName());
		    //try to return connection back to pool
			if (conn != null)
			   	connPool.returnConnection(conn);
			   
			belmebexLogger.debug("returned the connection successfully");
			// replying to browser client
			getOutput().write(ParseHTTPRequest.getOkResponse("").getBytes());
			throw e;
	     }
   }

   
   /**
    * Each missing required parameter yields a 500 error response and an early return before any
    * database work.
    */
   public void execute() throws Exception { 
	   String  requestedby = null;
	   String	loginName = null;
	   String	sessionNo = null;
	   String	sourceString = null;
	   int		source=2;
	   Hashtable execClasses = null;
	   TradeAnywhereExecution excClass = null;
	   String activeClientCode;

	   ConnectionPool cPool = null;
		
		
	   if ((requestedby = getRequest().getParameter(("requestedby"))) == null){
	      getOutput().write(ParseHTTPRequest.getErrorResponse("AddClientToDealer: No requestedBy specified",500).getBytes());
	      return;
	   }
	   if ((loginName = getRequest().getParameter(("loginName"))) == null){
		  getOutput().write(ParseHTTPRequest.getErrorResponse("AddClientToDealer: No clientCode specified",500).getBytes());
		  return;
	   }
	   if ((sessionNo= getRequest().getParameter(("sessionNo"))) == null){
	      getOutput().write(ParseHTTPRequest.getErrorResponse("AddClientToDealer: No sessionNo specified",500).getBytes());
	      return;
	   }
	   if ((sourceString= getRequest().getParameter("source")) == null){
	   	  getOutput().write(ParseHTTPRequest.getErrorResponse("AddClientToDealer: No source specified",500).getBytes());
	   	  return;
	   }
	   
	   // A non-numeric source is only logged, and source keeps its default of 2; for example,
	   // "abc" is mapped with source 2.
	   try {
		 	source= Integer.parseInt(sourceString.trim());   
		 }
	   catch (Exception e){
	   	belmebexLogger.warn("AddClientToDealer: exception source or amount value :"+e.getLocalizedMessage());
	   }
		
	   // If the execution-class table or the TradeAnywhereExecution entry is missing from the
	   // globals, the method returns without writing any response.
	   if ((execClasses = (Hashtable)getGlobals().get("ExecutionClasses")) == null) 
	   		return;
	   		
	   if ((excClass = (TradeAnywhereExecution)execClasses.get("com.belmebex.powertrade.tradingcontrol.TradeAnywhereExecution")) == null) 
	   		return;
	   
	      
	   // Only ISDEDICATEDDB set to "false", in any case, selects the pool chosen by login name; a
	   // missing or different value uses the default pool.
	   if(iniReader.getParameter("ISDEDICATEDDB")!=null && iniReader.getParameter("ISDEDICATEDDB").equalsIgnoreCase("false"))
	      cPool = excClass.getConnectionPool(loginName, 1);
	   else
	      cPool = excClass.getConnectionPool();
			
	   if (cPool == null)
	   	 return;
	
	   // A failed mapping returns null, which skips the active-client update.
	   activeClientCode= mapClientToDealer(getOutput(), cPool , requestedby , loginName,sessionNo,source);
	   
	   if (activeClientCode !=null)
	      updateGlobalDealerActiveClientMap(requestedby,cPool,activeClientCode,sessionNo);
	   
	 }
   
  
 }
