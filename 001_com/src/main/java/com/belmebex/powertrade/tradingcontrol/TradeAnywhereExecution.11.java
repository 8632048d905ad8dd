package com.belmebex.powertrade.tradingcontrol;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.tradeanywhere.httptradingserver.BufferInterface;
import com.belmebex.tradeanywhere.tradingapi.DBFailoverHandler;
import com.belmebex.tradeanywhere.tradingapi.FinalExecution;
import com.belmebex.tradeanywhere.tradingapi.Report;
import com.belmebex.tradeanywhere.tradingapi.Response;
import com.belmebex.util.BelmebexLogger;
import com.belmebex.util.ConnectionPool;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

public class TradeAnywhereExecution extends FinalExecution {

   
    private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory
			.getBelmebexLogger(TradeAnywhereExecution.class);
    
    private ConnectionPool DBConnections = null;
    private HashMap<Integer,ConnectionPool> connectionPoolManager;
    
    private HashMap userServerMap;
    
	private boolean dedicated = true;
    
   
    /**
	 * Retrieving Bhav Copy Report
	 */
	public Response getBhavCopyReport(TradeAnywhereReport report, Connection conn, Object bufferInterface) {
		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		String sqlBhavCopy = "{call GetBhavCopyInfo(?,?,?)}";
		long tm = System.currentTimeMillis();
		try {
			belmebexLogger.debug("getBhavCopyReport: User " + report.getRequestedBy() + " requested for "
					+ report.getReportName() + " report.");

			callStoredProc = conn.prepareCall(sqlBhavCopy);

			callStoredProc.setString(1, report.getExchange());
			callStoredProc.registerOutParameter(2, java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(3, java.sql.Types.VARCHAR);

			rs = callStoredProc.executeQuery();
			// The output parameters are read only after processResultSet returns true. Otherwise
			// the report keeps whatever error code and message it already held.
			if (rs != null)
				if (report.processResultSet(rs, true)) {
					report.setErrorCode(callStoredProc.getInt(2));
					report.setMessage(callStoredProc.getString(3));
				}
			
			if(report.getErrorCode() != 0) {
				belmebexLogger.debug("getBhavCopyReport: User " + report.getRequestedBy() + "'s request for report "
						+ report.getReportName()	+ " failed with message " + report.getMessage() + " in " + (System.currentTimeMillis()-tm) + "ms.");
			} else {
				belmebexLogger.info("getBhavCopyReport: User " + report.getRequestedBy() + "'s request for report "
						+ report.getReportName() + " was successful in " + (System.currentTimeMillis()-tm) + "ms.");
			}
			// The result set is never closed directly here; it is only dropped by setting the
			// reference to null. On any exception the callable statement is left open, because no
			// finally block closes it.
			callStoredProc.close();
			callStoredProc = null;
			if (rs != null)
				rs = null;
			// An error code of Integer.MAX_VALUE is reported to the client as 1000 instead.
			if (report.getErrorCode() == Integer.MAX_VALUE)
				report.setErrorCode(1000);

			// The buffer is cleared before the reply pages are built, so the caller receives only
			// this response's content.
			if (bufferInterface != null)
				((BufferInterface) bufferInterface).clearBuffer();
			Report[] reports = new Report[report.getTempList().size()];

			int size = reports.length;
			for (int i = 0; i < reports.length; i++) {
				TradeAnywhereReport rpt = new TradeAnywhereReport();
				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());

				// Each page's last-record value is the total divided by the pages still left,
				// counting down. Example: 90 records over 3 pages gives 30, 45, then 90, so the
				// final page always carries the full total. Every page still holds the full total
				// record count as well.
				rpt.setLastRecord((report.getTotalNoOfRecords()) / size--);
				Object obj = report.getTempList().get(i);
				rpt.setObject(obj);
				rpt.setColumnList(report.getColumnList());
				rpt.setClientCode(report.getClientCode());
				reports[i] = rpt;
			}
			// Both branches mark the final page complete; a single page also has its last record
			// forced to the total. If the temp list is empty, the array has length zero and
			// indexing the final element throws, which the generic catch turns into a "No Records
			// Found" response.
			if (reports.length > 1) {
				reports[reports.length - 1].setDownloadComplete();
			}
			else {
				reports[reports.length - 1].setDownloadComplete();
				reports[reports.length-1].setLastRecord(reports[reports.length-1].getTotalNoOfRecords());
			}

			Response response = new Response(report.getErrorCode(), report.getReportName() + ": "
					+ report.getMessage(), reports);

			return response;
		} catch (SQLException sqlEx) {
			belmebexLogger.warn("TradeAnywhereExecution.getBhavCopyReport: Exception occurred "
					+ sqlEx.getLocalizedMessage());
			
			// A database failure returns the report itself, marked with the failed-DB code and
			// message. Any other SQL error returns -1 with no payload.
			if (checkSQLStatus(sqlEx, report.getClientCode(), report.getRequestedBy())) {
				 return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(report));
			}
			else
				return new Response(-1,"TradeAnywhereExecution.getBhavCopyReport: No Record Found...", null);
		} catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.getBhavCopyReport: Exception occurred "
					+ e.getLocalizedMessage());

			return new Response(-1, report.getReportName() + ": " + "No Records Found", null);
		}
		
	}
	
	/**
	 * Retrieving VaR Margin Report
	 */
	public Response getVarMarginReport(TradeAnywhereReport report, Connection conn, Object bufferInterface) {
		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		String sqlVarMargin = "{call OREGetVarMargin(?,?,?)}";
		long tm = System.currentTimeMillis();
		try {
			belmebexLogger.debug("getVarMarginReport: User " + report.getRequestedBy() + " requested for report.");

			callStoredProc = conn.prepareCall(sqlVarMargin);

			callStoredProc.setString(1, report.getExchange());
			callStoredProc.registerOutParameter(2, java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(3, java.sql.Types.VARCHAR);

			rs = callStoredProc.executeQuery();
			if (rs != null)
				if (report.processResultSet(rs, true)) {
					report.setErrorCode(callStoredProc.getInt(2));
					report.setMessage(callStoredProc.getString(3));
				}
			if(report.getErrorCode() != 0) {
				belmebexLogger.debug("getVarMarginReport: User " + report.getRequestedBy() + "'s request for report failed with message "
						+ report.getMessage() + " in " + (System.currentTimeMillis()-tm) + "ms.");
			} else {
				belmebexLogger.info("getVarMarginReport: User " + report.getRequestedBy() + "'s request for report was successful in " + (System.currentTimeMillis()-tm) + "ms.");
			}
			callStoredProc.close();
			callStoredProc = null;
			if (rs != null)
				rs = null;

			if (bufferInterface != null)
				((BufferInterface) bufferInterface).clearBuffer();
			Report[] reports = new Report[report.getTempList().size()];

			int size = reports.length;
			for (int i = 0; i < reports.length; i++) {
				Report rpt = new TradeAnywhereReport();
				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());

				// Each page receives its slice of rows as a result list, unlike the bhav copy and
				// initial margin reports, which attach the slice as a plain object. The same
				// countdown rule applies: 90 records over 3 pages gives 30, 45, then 90.
				rpt.setLastRecord((report.getTotalNoOfRecords()) / size--);
				rpt.setResultList((List) report.getTempList().get(i));
				rpt.setColumnList(report.getColumnList());
				reports[i] = rpt;
			}
			// As in the other reports, an empty temp list makes this index throw, and the caller
			// gets -1 with "No Records Found".
			if (reports.length > 1) {
				reports[reports.length - 1].setDownloadComplete();
			}
			else 
			{
				reports[reports.length - 1].setDownloadComplete();
				reports[reports.length-1].setLastRecord(reports[reports.length-1].getTotalNoOfRecords());
			}

			Response response = new Response(report.getErrorCode(), report.getReportName() + ": "
					+ report.getMessage(), reports);

			return response;
		} catch (SQLException sqlEx) {
			belmebexLogger.warn("TradeAnywhereExecution.getVarMarginReport: Exception occurred " + sqlEx.getLocalizedMessage());
			if (checkSQLStatus(sqlEx, report.getClientCode(), report.getRequestedBy())) {
				return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(report));
			}
			else 
				return new Response(-1, "radeAnywhereExecution.getVarMarginReport: No Record Found...", null);
		} catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.getVarMarginReport: Exception occurred " + e.getLocalizedMessage());

			return new Response(-1, report.getReportName() + ": " + "No Records Found", null);
		}
		
	}
	
	public Response getInitialMarginReport(TradeAnywhereReport report, Connection conn, Object bufferInterface) {
		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		String sqlInitialMargin = "{call OREInitialMarginMIS(?,?,?,?,?,?,?)}";
		long tm = System.currentTimeMillis();
		try {
			belmebexLogger.debug("getInitialMarginReport: User " + report.getRequestedBy() + " requested for report.");

			callStoredProc = conn.prepareCall(sqlInitialMargin);

			callStoredProc.setString(1, report.getExchange());
			callStoredProc.setString(2, report.getSessionNo());
			// The source is read directly from the public field rather than through an accessor.
			callStoredProc.setInt(3, report.source);
			callStoredProc.setString(4, report.getRequestedBy());
			callStoredProc.setString(5, report.getScrip());
			callStoredProc.registerOutParameter(6, java.sql.Types.INTEGER);
			callStoredProc.registerOutParameter(7, java.sql.Types.VARCHAR);

			rs = callStoredProc.executeQuery();
			if (rs != null)
				if (report.processResultSet(rs, true)) {
					report.setErrorCode(callStoredProc.getInt(6));
					report.setMessage(callStoredProc.getString(7));
				}

			if(report.getErrorCode() != 0) {
				belmebexLogger.debug("getInitialMarginReport: User " + report.getRequestedBy() + "'s request for report failed with message "
						+ report.getMessage() + " in " + (System.currentTimeMillis()-tm) + "ms.");
			} else {
				belmebexLogger.info("getInitialMarginReport: User " + report.getRequestedBy() + "'s request for report was successful in " + (System.currentTimeMillis()-tm) + "ms.");
			}
			callStoredProc.close();
			callStoredProc = null;
			if (rs != null)
				rs = null;
			if (bufferInterface != null)
				((BufferInterface) bufferInterface).clearBuffer();
			Report[] reports = new Report[report.getTempList().size()];

			int size = reports.length;
			for (int i = 0; i < reports.length; i++) {
				TradeAnywhereReport rpt = new TradeAnywhereReport();
				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());

				rpt.setLastRecord((report.getTotalNoOfRecords()) / size--);
				Object obj = report.getTempList().get(i);
				rpt.setObject(obj);
				rpt.setColumnList(report.getColumnList());
				reports[i] = rpt;
			}
			if (reports.length > 1) {
				reports[reports.length - 1].setDownloadComplete();
			} else 
			{
				reports[reports.length - 1].setDownloadComplete();
				reports[reports.length-1].setLastRecord(reports[reports.length-1].getTotalNoOfRecords());
			}

			Response response = new Response(report.getErrorCode(), report.getReportName() + ": "
					+ report.getMessage(), reports);

			return response;
		} catch (SQLException sqlEx) {
			belmebexLogger.warn("TradeAnywhereExecution.getInitialMarginReport: Exception occurred " + sqlEx.getLocalizedMessage(), sqlEx);
			if (checkSQLStatus(sqlEx, report.getClientCode(), report.getRequestedBy())) {
				 return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(report));
			}
			else
				return new Response(-1,"TradeAnywhereExecution.getInitialMarginReport: No Record Found...", null);
		} catch (Exception e) {
			belmebexLogger.warn("TradeAnywhereExecution.getInitialMarginReport: Exception occurred " + e.getLocalizedMessage());

			return new Response(-1, report.getReportName() + ": " + "No Records Found", null);
		}
		
	}
	
	
	
	
    public ConnectionPool getConnectionPool() {
        return DBConnections;
    }
    
	  /**
	   * A blank or null key always falls back to the default pool. A key is first looked up
	   * upper-cased in userServerMap. Only when that gives no server, or gives 0, is the master
	   * database asked. If no pool is registered for the resolved id, an exception is thrown
	   * rather than null returned.
	   */
	  public ConnectionPool getConnectionPool(String authenticationKey, int authenticationType) throws Exception{
	    	
	    	int oreServerID = 0;
	    	String serverID = null;
	    	ConnectionPool userConnectionPool = null;
	    	Connection defaultConnection = null;
	    	
	    	if(authenticationKey == null || authenticationKey.trim().equals("")){
	    		return DBConnections;
	    	}
	    		
	    	Object mappedServerID = userServerMap.get(authenticationKey.toUpperCase());
	    	serverID = mappedServerID == null ? null : String.valueOf(mappedServerID);
	    	
	    	if(serverID != null){
	    		// A mapped value that is not numeric makes parseInt throw NumberFormatException to
	    		// the caller.
	    		oreServerID = Integer.parseInt(serverID);
	    	}
	    	
	    	// unknown user: look the server up in the master database
	    	if(oreServerID == 0)
	    	{
	    		ConnectionPool pool = connectionPoolManager.get(masterDBId);
	    		
	    		// The borrowed master connection goes back to the pool only on the normal path. If
	    		// getServerNameFromDB throws, it is not returned.
	    		defaultConnection = pool.getConnection();
	    		
	    	
	    		belmebexLogger.debug("AuthType is:".concat(String.valueOf(authenticationType)));
	    		belmebexLogger.debug("AuthKey is:".concat(String.valueOf(authenticationKey)));
	    		
	    		oreServerID = getServerNameFromDB(authenticationType, authenticationKey, defaultConnection);
	    		
	    		belmebexLogger.debug("Server is:".concat(String.valueOf(oreServerID)));
	    		
	    		pool.returnConnection(defaultConnection);
	    	}
	    	
	    	userConnectionPool = connectionPoolManager.get(oreServerID);

			if (userConnectionPool != null)
				return userConnectionPool;
			else
				throw new Exception("Server not configured properly. Could not find Database for "+authenticationKey);
	    	
	    }
	  
		/**
		 * Marks the user's database as failed when the SQL state points to a lost connection
		 * (or carries no state); returns whether failover was triggered.
		 */
		private boolean checkSQLStatus(SQLException sqlEx, String clientCode, String requestedBy) {
			String key = null;
			int databaseId = 0;
			try {

				// Failover is triggered only when the SQL state is missing, 08S01 or S0001. Every
				// other state returns false without touching failover.
				if (sqlEx.getSQLState() == null
						|| (sqlEx.getSQLState().equalsIgnoreCase("08S01") || (sqlEx.getSQLState().equalsIgnoreCase("S0001"))
								))  {
						
					// The failover key is the client code when it is non-blank, not ALL, and
					// differs from the requester. Otherwise the requester is used. With no
					// requester at all, the client code is used even if it is null.
					if(requestedBy !=null && !"".equals(requestedBy)) {
						if (clientCode != null
								&& clientCode.trim().length() > 0
								&& !clientCode.trim().equalsIgnoreCase("ALL")
								&& !clientCode.trim().equalsIgnoreCase(
										requestedBy))
							key = clientCode;
						else
							key = requestedBy;
					}
					else
						key = clientCode;
					
					
					databaseId = masterDBId;

					// In dedicated mode the master database is always the one marked failed. Only
					// in shared mode is the user's mapped server used, and unlike
					// getConnectionPool this lookup does not upper-case the key.
					if (!dedicated) {
						Object tmp = userServerMap.get(key);
						
						if (tmp != null) {
							databaseId = Integer.parseInt(String.valueOf(tmp));
						}
					}
					return getDBFailOver(databaseId);
				} else {
					return false;
				}
			} catch (Exception ex) {
				belmebexLogger.error("Exception while checking the health status --> " + ex);
				return false;
			}

		}
	    	  	  
	    /**
	     * This always returns true once the id has been queued, so a caller cannot tell whether
	     * failover actually started.
	     */
	    private boolean getDBFailOver(int databaseId) 
	    {
			DBFailoverHandler.getInstance().addFailedDB(databaseId);
			DBFailoverHandler.getInstance().start();	    	
	    	return true;
	    }
	    
		/**
		 * Orders have their code and message set but still get null back. Only reports are
		 * returned as the response payload.
		 */
		private Object getResponseForDBError(Object requestObj) {
			if (requestObj instanceof TradeAnywhereOrder) {
				TradeAnywhereOrder order=(TradeAnywhereOrder) requestObj;
				order.setErrorCode(DBFAILEDRESPONSECODE);
				order.setMessage(DB_OP_FAILED_MSG);
			}
			
			if (requestObj instanceof TradeAnywhereReport) {
				TradeAnywhereReport report=(TradeAnywhereReport) requestObj;
				report.setErrorCode(DBFAILEDRESPONSECODE);
				report.setMessage(DB_OP_FAILED_MSG);
				return requestObj;
			}
			return null;
		}
		
	    private Response updateDealerClientMap(TradeAnywhereReport report, Connection conn, Object bufferInterface)     
	    {
			CallableStatement callStoredProc = null;
			String sqlUpdateDealerClientMap = "{call OREUpdateDynamicDealerActiveClientMap(?,?,?,?,?)}";
			try {
				belmebexLogger.debug("updateDealerClientMap: User " + report.getRequestedBy() + " requested for report.");

				callStoredProc = conn.prepareCall(sqlUpdateDealerClientMap);

				callStoredProc.setString(1, report.getRequestedBy());
				callStoredProc.setString(2, report.getClientCode());
				callStoredProc.setString(3, report.getExposureFor());
				callStoredProc.registerOutParameter(4, java.sql.Types.INTEGER);
				callStoredProc.registerOutParameter(5, java.sql.Types.VARCHAR);

				// Plain execute is used here because this procedure returns only output parameters
				// and no result set. The report itself is returned with its download marked
				// complete.
				callStoredProc.execute();
				
				int errorCode = callStoredProc.getInt(4);
				String message = callStoredProc.getString(5);
										
				report.setErrorCode(errorCode);
				report.setMessage(message);
				
				report.setDloadCompleted(true);
				return new Response(errorCode, message, report);
			} catch (SQLException sqlEx) {
				belmebexLogger.warn("TradeAnywhereExecution.updateDealerClientMap: Exception occurred " + sqlEx.getLocalizedMessage(), sqlEx);
				if (checkSQLStatus(sqlEx, report.getClientCode(), report.getRequestedBy())) {
					 return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(report));
				}
				else
					return new Response(-1,"TradeAnywhereExecution.updateDealerClientMap:  No Record Found...", null);
			} catch (Exception e) {
				belmebexLogger.warn("TradeAnywhereExecution.updateDealerClientMap: Exception occurred " + e.getLocalizedMessage());
				return new Response(-1, "No Records Found", null);
			}
			
		}
	    
		/**
		 * Retrieving Detailed Obligation report
		 */
		public Response getDetailObligationReport(TradeAnywhereReport report, Connection conn, Object bufferInterface) {
			ResultSet rs = null;
			Response response = null;
			CallableStatement callStoredProc = null;
			String sqlObligation = "{call OREDetailedOBLReport_CTCL(?,?,?,?,?,?,?)}";
			long tm = System.currentTimeMillis();
			
			try {
				belmebexLogger.debug("getDetailObligationReport: User " + report.getRequestedBy() + " requested for report.");
	
				callStoredProc = conn.prepareCall(sqlObligation);
				
				callStoredProc.setString(1, report.getRequestedBy());
				callStoredProc.setString(2, report.getClientCode());
				callStoredProc.setString(3, report.getExchange());
				callStoredProc.setString(4, report.getScrip());
				callStoredProc.setInt(5, report.source);
				// The status output is registered as SMALLINT here and read back with getInt,
				// whereas the other procedures use INTEGER.
				callStoredProc.registerOutParameter(6, java.sql.Types.SMALLINT);
				callStoredProc.registerOutParameter(7, java.sql.Types.VARCHAR);
				
				rs = callStoredProc.executeQuery();
				if (rs != null)
					if (report.processResultSet(rs)) {
						report.setErrorCode(callStoredProc.getInt(6));
						report.setMessage(callStoredProc.getString(7));
					}
	
				if(report.getErrorCode() != 0) {
					belmebexLogger.debug("getDetailObligationReport: User " + report.getRequestedBy() + "'s request for report failed with message "
							+ report.getMessage() + " in " + (System.currentTimeMillis()-tm) + "ms.");
				} else {
					belmebexLogger.info("getDetailObligationReport: User " + report.getRequestedBy() + "'s request for report was successful in " + (System.currentTimeMillis()-tm) + "ms.");
				}
				callStoredProc.close();
				callStoredProc = null;
				if (rs != null)
					rs = null;
				if (bufferInterface != null)
					((BufferInterface) bufferInterface).clearBuffer(); 
				
				// This report alone guards against a null temp list. With zero entries, however,
				// the final-page access below still throws, which the generic catch sends to
				// errorResponse.
				int cnt = report.getTempList()==null?0:report.getTempList().size();
				Report[] reports = new Report[cnt];
				int size = reports.length;
				for (int i = 0; i < reports.length; i++) {
					TradeAnywhereReport rpt = new TradeAnywhereReport();
					rpt.setReportName(report.getReportName());
					rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
	
					rpt.setLastRecord((report.getTotalNoOfRecords()) / size--);
					Object obj = report.getTempList().get(i);
					rpt.setObject(obj);
					rpt.setColumnList(report.getColumnList());
					rpt.setClientCode(report.getClientCode());
					reports[i] = rpt;
				}
				if (reports.length > 1) {
					reports[reports.length - 1].setDownloadComplete();
				}
				else {
					reports[reports.length - 1].setDownloadComplete();
					reports[reports.length-1].setLastRecord(reports[reports.length-1].getTotalNoOfRecords());
				}
	
				response = new Response(report.getErrorCode(), report.getReportName() + ": "+ report.getMessage(), reports);
				return response;
			} catch (SQLException sqlEx) {
				belmebexLogger.warn("TradeAnywhereExecution.getDetailObligationReport: Exception occurred " + sqlEx.getLocalizedMessage(), sqlEx);
				// The client code is passed twice here, so it is compared against itself. The
				// failover key therefore ends up as the client code, or as null when the client
				// code is empty.
				if (checkSQLStatus(sqlEx, report.getClientCode(), report.getClientCode())) {
					return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(report));
				}
				else
					return new Response(-1,"TradeAnywhereExecution.getDetailObligationReport:  No Record Found...", null);
			} catch (Exception e) {
				belmebexLogger.warn("TradeAnywhereExecution.getDetailObligationReport: Exception occurred " + e.getLocalizedMessage());
				return errorResponse(e);	
			}
			
		}
	
}
