package com.belmebex.mpdotnet.tradingcontrol;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.tradeanywhere.httptradingserver.BufferInterface;
import com.belmebex.tradeanywhere.messaging.MSMQMessageRelayer;
import com.belmebex.tradeanywhere.messaging.UDPMessageRelayer;
import com.belmebex.tradeanywhere.statistics.Statistics;
import com.belmebex.tradeanywhere.tradingapi.FinalExecution;
import com.belmebex.tradeanywhere.tradingapi.Report;
import com.belmebex.tradeanywhere.tradingapi.Response;
import com.belmebex.tradeanywhere.tradingmessage.TradeAnywhereTradingMessage;
import com.belmebex.util.BelmebexLogger;
import com.belmebex.util.ConnectionPool;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Executes trading and report requests against stored procedures and converts the results into
 * Response objects. It also selects a per-server connection pool from an authentication key and
 * parses caret-delimited request strings.
 */
public class TradeAnywhereExecution extends FinalExecution{
	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(TradeAnywhereExecution.class);
	private ConnectionPool DBConnections = null;
	private HashMap connectionPoolManager; // for storing KeyValue in connection pool.
	private HashMap userServerMap; // for storing KeyValue as ServerName.
	private String ID_LOGIN = "1000";
	private String ID_ORDER = "1010";
	private String ID_SpreadOrder = "1040";
	private String ID_REPORT = "1020";
	String isQueue = "true";
 
	
	    /**
	     * Runs OREClientSPANMIS with nine parameters, 1 to 7 in and 8 to 9 out. The result is
	     * split into one Report page per temp list entry, and the last page is flagged as download
	     * complete. Any exception becomes errorResponse(e).
	     */
	    public Response getSpanDetails(TradeAnywhereReport report,Connection conn,Object buffer) {
	            ResultSet rs = null;
	            CallableStatement callStoredProc = null;
	            Connection DB_Connection=null;
	            String sqlSpanDetails ="{call OREClientSPANMIS(?,?,?,?,?,?,?,?,?)}" ;
	            Response response = null;
	            long tm = System.currentTimeMillis();
	            try {
	                    belmebexLogger.info("getSpanDetails: User "+report.requestedBy+" requested for report.");
	                    DB_Connection = conn;
	                    callStoredProc = DB_Connection.prepareCall(sqlSpanDetails);
	                    callStoredProc.setString(1,report.sessionNo);
	                    // Parameter 2 is the requester for source 7 and the client code for source
	                    // 6. Any other source leaves parameter 2 unbound.
	                    if(report.source==7)
	                    		callStoredProc.setString(2,report.requestedBy);
	                    else if(report.source==6)
	                    		callStoredProc.setString(2,report.clientCode);
	                    callStoredProc.setString(3,report.tradingAccount);
	                    callStoredProc.setString(4,report.scrip);
	                    callStoredProc.setString(5,report.orderBY);
	                    callStoredProc.setString(6,report.requestedBy);                    
	                    callStoredProc.setInt(7,report.source);
	                    callStoredProc.registerOutParameter(8, java.sql.Types.INTEGER);
	                    callStoredProc.registerOutParameter(9, java.sql.Types.VARCHAR);
	                    rs = callStoredProc.executeQuery();
	                    if(rs!=null){
	                            // The error code and message are read from the OUT parameters only
	                            // when processResultSet returns true. Otherwise the report keeps
	                            // whatever error code and message it already held.
	                            if(report.processResultSet(rs)){
	                                    report.setErrorCode(callStoredProc.getInt(8));
	                                    report.setMessage(callStoredProc.getString(9));
	                            }
	                    }
	                    if(report.getErrorCode()!=0)
	                            belmebexLogger.info("getSpanDetails: User "+report.requestedBy+"'s request for report failed with message "+report.getMessage()+ " in "+(System.currentTimeMillis()-tm)+"ms.");
	                    else
	                            belmebexLogger.info("getSpanDetails: User "+report.requestedBy+"'s request for report was successful in "+(System.currentTimeMillis()-tm)+"ms.");
	                    callStoredProc.close();
	                    callStoredProc = null;
	                    if(rs!=null)
	                            rs = null;
	                    // The caller's buffer is cleared only after the query has finished and the
	                    // statement is closed, just before the response pages are built.
	                    if(buffer!=null)
	                    ((BufferInterface)buffer).clearBuffer();	                    
	                    // There is one Report per list in the temp list. If that list is empty,
	                    // the indexing of reports.length-1 below throws, and the catch block turns
	                    // it into an error response.
	                    Report[] reports = new Report[report.getTempList().size()];
	                    int size = reports.length;
	                    for(int i=0;i<reports.length;i++){
	                            Report rpt = new TradeAnywhereReport();
	                            rpt.setReportName(report.getReportName());
	                            rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
	                            // Each page's last-record value is the total divided by the number
	                            // of pages still left, counting this one. For 250 records over 3
	                            // pages this gives 250/3=83, then 250/2=125, then 250/1=250. The
	                            // last page therefore always reports the full total.
	                            rpt.setLastRecord((report.getTotalNoOfRecords()/size--));
	                            rpt.setResultList((List)report.getTempList().get(i));
	                            rpt.setColumnList(report.getColumnList());
	                            reports[i] = rpt;
	                    }
	                    if(reports.length>1) {
	                            reports[reports.length-1].setDownloadComplete();
	                            response = new Response(report.getErrorCode(),report.getReportName()+": "+report.getMessage(),reports);
	                            return response;
	                    }else {
	                            reports[reports.length-1].setDownloadComplete();
	                            // With a single page, the loop has already set lastRecord to
	                            // total/1. This line sets it to the total again, read from the
	                            // page itself.
	                            reports[reports.length-1].setLastRecord(reports[reports.length-1].getTotalNoOfRecords());
	                            response = new Response(report.getErrorCode(),report.getReportName()+": "+report.getMessage(),reports);
	                            return response;
	                    }
	            } catch (Exception e) {
	                    belmebexLogger.warn("TradeAnywhereExecution.OREClientSPANMIS: Exception occurred "+e.getLocalizedMessage());
	                    return errorResponse(e);
	            }
	}


	/**
	 * Runs ORETradeHistoryMIS with fourteen IN parameters, followed by an error code (15) and a
	 * message (16) as OUT parameters. Paging works the same way as in getSpanDetails.
	 */
	public Response getHistoryTrades(TradeAnywhereReport report,Connection conn,Object buffer) {
	        ResultSet rs = null;
	        CallableStatement callStoredProc = null;
	        Connection DB_Connection=null;
	        String sqlM2MBPLMIS ="{call ORETradeHistoryMIS(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}" ;
	        Response response = null;            
	        long tm = System.currentTimeMillis();
	        try {
	                belmebexLogger.info("OREGetHistoryTrades: User "+report.requestedBy+" requested for report.");
	                DB_Connection = conn;
	                callStoredProc = DB_Connection.prepareCall(sqlM2MBPLMIS);
	                callStoredProc.setString(1,report.sessionNo);
	                // Parameter 2 depends on the source in the same way as in getSpanDetails. For
	                // sources other than 6 and 7 it stays unbound.
	                if(report.source==7)
                		callStoredProc.setString(2,report.requestedBy);
	                else if(report.source==6)
                		callStoredProc.setString(2,report.clientCode);
	                callStoredProc.setString(3,report.tradingAccount);
	                callStoredProc.setString(4,report.exchange);
	                callStoredProc.setString(5,report.group);
	                callStoredProc.setString(6,report.scrip);
	                callStoredProc.setString(7,report.period);
	                callStoredProc.setString(8,report.orderBY);
	                callStoredProc.setString(9,report.requestedBy);
	                callStoredProc.setInt(10,report.source);
	                callStoredProc.setInt(11,report.getReportType());
	                callStoredProc.setString(12,report.fromDate);
	                callStoredProc.setString(13,report.toDate);  
	                callStoredProc.setString(14,report.orderID);
	                callStoredProc.registerOutParameter(15, java.sql.Types.INTEGER);
	                callStoredProc.registerOutParameter(16, java.sql.Types.VARCHAR);
	                rs = callStoredProc.executeQuery();
	                if(rs!=null){
	                        // OUT parameters 15 and 16 are read after the result set has been
	                        // consumed, and only if processResultSet returns true.
	                        if(report.processResultSet(rs)){
	                                report.setErrorCode(callStoredProc.getInt(15));
	                                report.setMessage(callStoredProc.getString(16));
	                        }
	                }
	                if(report.getErrorCode()!=0)
	                        belmebexLogger.info("OREGetHistoryTrades: User "+report.requestedBy+"'s request for report failed with message "+report.getMessage()+ " in "+(System.currentTimeMillis()-tm)+"ms.");
	                else
	                        belmebexLogger.info("OREGetHistoryTrades: User "+report.requestedBy+"'s request for report was successful in "+(System.currentTimeMillis()-tm)+"ms.");
	                callStoredProc.close();
	                callStoredProc = null;
	                if(rs!=null)
	                        rs = null;
	                if(buffer!=null)
	                	((BufferInterface)buffer).clearBuffer();	                
	                Report[] reports = new Report[report.getTempList().size()];
	                int size = reports.length;
	                for(int i=0;i<reports.length;i++){
	                        TradeAnywhereReport rpt = new TradeAnywhereReport();
	                        rpt.setReportName(report.getReportName());
	                        rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
	                        // Same paging arithmetic as in getSpanDetails: total divided by the
	                        // pages remaining, so the final page carries the full total.
	                        rpt.setLastRecord((report.getTotalNoOfRecords()/size--));
	                        rpt.setResultList((List)report.getTempList().get(i));
	                        rpt.setColumnList(report.getColumnList());
	                        // Only this report copies clientCode onto every page.
	                        rpt.clientCode=report.clientCode;
	                        reports[i] = rpt;
	                }
	                if(reports.length>1) {
	                        reports[reports.length-1].setDownloadComplete();
	                        response = new Response(report.getErrorCode(),report.getReportName()+": "+report.getMessage(),reports);
	                        return response;
	                }else {
	                        reports[reports.length-1].setDownloadComplete();
	                        reports[reports.length-1].setLastRecord(reports[reports.length-1].getTotalNoOfRecords());
	                        response = new Response(report.getErrorCode(),report.getReportName()+": "+report.getMessage(),reports);
	                        return response;
	                }
	        } catch (Exception e) {
	                belmebexLogger.warn("TradeAnywhereExecution.OREGetHistoryTrades: Exception occurred "+e.getLocalizedMessage());
	                return errorResponse(e);
	        } 
	}
	

	/**
	 * Converts the product of a net position through OreConvertProductFromNetPosition. The
	 * response code is 0 in both branches, so a failure is visible only in the order's own error
	 * code and message.
	 */
	public Response getConvertProduct(TradeAnywhereOrder order, Connection conn) {
			CallableStatement callStoredProc = null;
			Connection DB_Connection=null;
			Response response = null;
			String sqlConvertToDelivery = "{call OreConvertProductFromNetPosition(?,?,?,?,?,?,?,?,?,?,?,?,?)}" ;
			long tm = System.currentTimeMillis();
			try {
					belmebexLogger.info("getConvertProduct: User "+order.getClientCode()+" requested for report.");
					DB_Connection = conn;
					//sessionNo,ClientCode,scrip,source,exchange,buySellType,quantity,mailText,errorCode,message,deliveryFlag,modifiedProduct,tradingAccount
					callStoredProc = DB_Connection.prepareCall(sqlConvertToDelivery);
					callStoredProc.setString(1,order.getSessionNo());
					callStoredProc.setString(2,order.getClientCode());
					callStoredProc.setString(3,order.getScrip());
					callStoredProc.setInt(4,order.getSource());
					callStoredProc.setString(5,order.getExchange());
					callStoredProc.setString(6,order.getBuySellType());
					callStoredProc.setInt(7,order.getQuantity());
					// The mail text parameter is always sent as an empty string.
					callStoredProc.setString(8,"");
					callStoredProc.registerOutParameter(9,java.sql.Types.INTEGER);
					callStoredProc.registerOutParameter(10,java.sql.Types.VARCHAR);
					callStoredProc.setString(11,order.deliveryFlag);
					callStoredProc.setString(12,order.oldModifiedProduct);
					callStoredProc.setString(13,order.getTradingAccount());
					// execute() returns true only when the first result is a result set. Each
					// non-blank string in column 1 is relayed as a message.
					if(callStoredProc.execute()){
						ResultSet rs=callStoredProc.getResultSet();
						if(rs!=null)
						   while(rs.next()){
						    String revMsg=rs.getString(1);
						    // relay each returned message through the configured message channel
						    if(revMsg!=null && !revMsg.trim().equalsIgnoreCase("")){
						    		// isQueue set to "true", compared case-insensitively, relays
						    		// through MSMQ. Any other value relays the message as bytes
						    		// through UDP. Both paths use tradeMessage[0].
						    		if(isQueue!=null && isQueue.equalsIgnoreCase("true"))
									((MSMQMessageRelayer) serverObj.tradeMessage[0]).addToBuffer(revMsg);
						    		else	
						    			((UDPMessageRelayer)serverObj.tradeMessage[0]).addToBuffer(revMsg.getBytes());
						    }
						}
					}
					// The OUT parameters are read after any returned rows have been relayed.
					order.setErrorCode(callStoredProc.getInt(9));
					order.setMessage(callStoredProc.getString(10));
					if(order.getErrorCode()!=0){
						belmebexLogger.info("getConvertProduct: User "+order.getClientCode()+"'s request for report failed with message "+order.getMessage()+ " in "+(System.currentTimeMillis()-tm)+"ms.");
	                    response = new Response(0,"Product Conversion  Processing..... ",order);				
					}
	                else
	                {
	                	String tmp=order.getMessage();
	                		// On success, a hint to refresh the net position is appended to the
	                		// message from the procedure.
	                		order.setMessage(tmp+" .Kindly refresh the Net Position Report");
	                        belmebexLogger.info("getConvertProduct: User "+order.getClientCode()+"'s request for report was successful in "+(System.currentTimeMillis()-tm)+"ms.");
	                        response = new Response(0,"Product Conversion  Processing..... ",order);			                        	
	                }
					callStoredProc.close();
					callStoredProc = null;
	                return response;
			} catch (Exception e) {
					belmebexLogger.warn("TradeAnywhereExecution.getConvertProduct: Exception occurred "+e.getLocalizedMessage());
					return errorResponse(e);
			}
	}

	
	/**
	 * Runs GetBhavCopyInfo for report.exchange only. Parameters 2 and 3 are the error code and
	 * message OUT parameters. Paging works the same way as in the other reports.
	 */
	public Response getBhavCopyReport(TradeAnywhereReport report,Connection conn,Object buffer){
		ResultSet rs = null;
        CallableStatement callStoredProc = null;
        Connection DB_Connection=null;
        //exchange,errorcode,message
        String sqlBhavCopy ="{call GetBhavCopyInfo(?,?,?)}" ;
        Response response = null;
        long tm = System.currentTimeMillis();
        try {
                belmebexLogger.info("getBhavCopyReport: User "+report.requestedBy+" requested for report.");
                DB_Connection = conn;
                callStoredProc = DB_Connection.prepareCall(sqlBhavCopy);
                callStoredProc.setString(1, report.exchange);
                callStoredProc.registerOutParameter(2, java.sql.Types.INTEGER);
                callStoredProc.registerOutParameter(3, java.sql.Types.VARCHAR);
                rs = callStoredProc.executeQuery();
                if(rs!=null){
                        // The OUT parameters are read only after processResultSet succeeds.
                        // Otherwise the report's existing error code is what gets logged and
                        // returned.
                        if(report.processResultSet(rs)){
                                report.setErrorCode(callStoredProc.getInt(2));
                                report.setMessage(callStoredProc.getString(3));
                        }
                }
                if(report.getErrorCode()!=0)
                        belmebexLogger.info("getBhavCopyReport: User "+report.requestedBy+"'s request for report failed with message "+report.getMessage()+ " in "+(System.currentTimeMillis()-tm)+"ms.");
                else
                        belmebexLogger.info("getBhavCopyReport: User "+report.requestedBy+"'s request for report was successful in "+(System.currentTimeMillis()-tm)+"ms.");
                callStoredProc.close();
                callStoredProc = null;
                if(rs!=null)
                        rs = null;
                if(buffer!=null)
                	((BufferInterface)buffer).clearBuffer();
                Report[] reports = new Report[report.getTempList().size()];
                int size = reports.length;
                for(int i=0;i<reports.length;i++){
                        Report rpt = new TradeAnywhereReport();
                        rpt.setReportName(report.getReportName());
                        rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
                        // Same arithmetic again: for 100 records over 2 pages, the pages get 50
                        // and then 100.
                        rpt.setLastRecord((report.getTotalNoOfRecords()/size--));
                        rpt.setResultList((List)report.getTempList().get(i));
                        rpt.setColumnList(report.getColumnList());
                        reports[i] = rpt;
                }
                if(reports.length>1) {
                        reports[reports.length-1].setDownloadComplete();
                        response = new Response(report.getErrorCode(),report.getReportName()+": "+report.getMessage(),reports);
                        return response;
                }else {
                        reports[reports.length-1].setDownloadComplete();
                        reports[reports.length-1].setLastRecord(reports[reports.length-1].getTotalNoOfRecords());
                        response = new Response(report.getErrorCode(),report.getReportName()+": "+report.getMessage(),reports);
                        return response;
                }
        } catch (Exception e) {
                belmebexLogger.warn("TradeAnywhereExecution.getBhavCopyReport: Exception occurred "+e.getLocalizedMessage());
                return errorResponse(e);
        }
	}
	
	@Override
	public void captureStatistics(){
        // Only constructs a Statistics object over the default pool; no result is kept here.
        new Statistics(DBConnections);
	}

	/**
	 * @return returns ConnectionPool DBConnections 
	 */
	public ConnectionPool getConnectionPool() {
	        return DBConnections;
	}
	
	/**
	 * Looks up the server id mapped to the authentication key.
	 * If no server id is mapped, it is retrieved from the database,
	 * and the connection pool of that server is returned.
	 * @param authenticationKey key to be used to authenticate the user
	 * @param authenticationType type of the authentication
	 * @return ConnectionPool the connection
	 * @throws Exception
	 */
	public ConnectionPool getConnectionPool(String authenticationKey,int authenticationType) throws Exception {
	        int oreServerID = 0;
	        String serverID = null;
	        ConnectionPool userConnectionPool = null;
	        Connection defaultConnection = null;
	        
	        // A null or blank key always gets the default pool.
	        if (authenticationKey == null || authenticationKey.trim().equals("")) {
	                return DBConnections;
	        }
	
	        // Keys are looked up in upper case, so the map must be keyed in upper case. A
	        // non-numeric mapped value makes parseInt throw.
	        serverID = (String)userServerMap.get(authenticationKey.toUpperCase());
	        if (serverID != null) {
	                oreServerID = Integer.parseInt(serverID);	               
	        }
	
	        // ServerID is not mapped...Take it from DB.
	        if (oreServerID == 0) {
	                // A connection is borrowed from the default pool just for the lookup and
	                // returned right after.
	                defaultConnection = DBConnections.getConnection();
	                belmebexLogger.info("AuthType is:"+authenticationType);
	                belmebexLogger.info("AuthKey is:"+authenticationKey);
	                oreServerID = getServerNameFromDB(authenticationType, authenticationKey, defaultConnection);
	                belmebexLogger.info("Server is:"+oreServerID);
	                DBConnections.returnConnection(defaultConnection);
	        }
	
	        // The int is autoboxed to Integer, so the pool map must be keyed by Integer values.
	        userConnectionPool = (ConnectionPool)connectionPoolManager.get(oreServerID);
	        if (userConnectionPool != null) {
	                return userConnectionPool;
	        } else {
	                // Thrown when no pool exists for the resolved ID, including 0.
	                throw new Exception("Server not configured properly. Could not find Database for "
	                                + authenticationKey);
	        }
}

	/**
	 * Serializes the response object with its own type's getString. Any other type, including
	 * null, gives an empty string.
	 */
	public String getString(Response response) {
	        Object obj = response.getObject();
	        if(obj instanceof TradeAnywhereLogin){
	                return ((TradeAnywhereLogin)obj).getString((TradeAnywhereLogin)obj);
	        } else if(obj instanceof TradeAnywhereOrder){
	                return ((TradeAnywhereOrder)obj).getString((TradeAnywhereOrder)obj);
	        } else if(obj instanceof TradeAnywhereReport){
	                return ((TradeAnywhereReport)obj).getString((TradeAnywhereReport)obj);
	        } else if(obj instanceof TradeAnywhereTradingMessage){
	                return ((TradeAnywhereTradingMessage)obj).getString((TradeAnywhereTradingMessage)obj);
	        }
	        return "";
	}

	/**
	 * Expects fields separated by "^", in the order message ID, error code, length and body. Input
	 * with one token or fewer gives null. The error code and length fields are read but not used.
	 */
	public Object parseAsciiStream1(String data) {

		Object obj=null;
		String messageId = "";
		String errorCode = "";
		String msgLen = "";
		String message = "";
		StringTokenizer token = new StringTokenizer(data, "^");
		if (token.countTokens() <= 1)
			return null;
		messageId = token.nextToken();
		errorCode = token.nextToken();
		msgLen = token.nextToken();
		message = token.nextToken();
		// The body must hold at least two "$"-separated fields, otherwise null is returned.
		StringTokenizer st = new StringTokenizer(message, "$");
		if (st.countTokens() <= 1)
			return null;
	
		// The ID is matched case-insensitively against the four known IDs. An unknown ID returns
		// null.
		if (messageId.equalsIgnoreCase(ID_LOGIN) ) {
			TradeAnywhereLogin login = new TradeAnywhereLogin();
			obj= login.makeObjectFromString(message);
		} else if (messageId.equalsIgnoreCase(ID_ORDER)) {
			TradeAnywhereOrder order = new TradeAnywhereOrder();
			obj =order.makeObjectFromString(message);
		}else if (messageId.equalsIgnoreCase(ID_SpreadOrder)) {
            TradeAnywhereSpreadOrder order = new TradeAnywhereSpreadOrder();
            obj =order.makeObjectFromString(message);
    	}else if (messageId.equalsIgnoreCase(ID_REPORT)) {
			TradeAnywhereReport report = new TradeAnywhereReport();
			obj =report.makeObjectFromString(message);
		}
		return obj;
	}




}
