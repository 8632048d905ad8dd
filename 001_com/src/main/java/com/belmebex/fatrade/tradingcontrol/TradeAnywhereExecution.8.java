package com.belmebex.fatrade.tradingcontrol;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.fasttrade.tradingcontrol.TradeAnywhereCachedReport;
import com.belmebex.tradeanywhere.httptradingserver.BufferInterface;
import com.belmebex.tradeanywhere.tradingapi.FinalExecution;
import com.belmebex.tradeanywhere.tradingapi.Report;
import com.belmebex.tradeanywhere.tradingapi.Response;
import com.belmebex.util.BelmebexLogger;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

public class TradeAnywhereExecution extends FinalExecution{
  private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory
  .getBelmebexLogger(TradeAnywhereExecution.class);
  
  /**
   * getM2MBPLYesterdayReport
   * 
   * @param report TradeAnywhereReport
   * @param conn Connection
   * @param bI Object
   * @return Response
   */
  public Response getM2MBPLYesterdayReport(TradeAnywhereReport report, Connection conn, Object bI) 
  {
    ResultSet rs = null;
    CallableStatement callStoredProc = null;
    String sqlM2MBPLMIS = "{call OREClientM2MBPLMISPrevious__CTCL(?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
    long tm = System.currentTimeMillis();
    
    try
    {
      belmebexLogger.debug("getM2MBPLYesterdayReport: User " + report.requestedBy + " requested for report.");
      callStoredProc = conn.prepareCall(sqlM2MBPLMIS);
      
      callStoredProc.setString(1,  report.sessionNo);   
      callStoredProc.setString(2,  report.clientCode);   
      callStoredProc.setString(3,  report.tradingAccount);
      callStoredProc.setString(4,  report.exchange);
      callStoredProc.setString(5,  report.group);
      callStoredProc.setString(6,  report.scrip);
      callStoredProc.setString(7,  report.orderBY);
      callStoredProc.setString(8,  report.requestedBy);
      callStoredProc.setInt(9, report.source); 
      
      callStoredProc.setString(10, report.M2MBPLFor); 
      callStoredProc.setString(11, report.lastUpdationDate); 
      callStoredProc.setString(12, report.lastUpdationTime); 
      
      callStoredProc.registerOutParameter(13, Types.INTEGER);   // Error Code
      callStoredProc.registerOutParameter(14, Types.VARCHAR);   // Error Message
      
      rs = callStoredProc.executeQuery();
      
      if (rs != null) {
        // The out parameters are read only when processResultSet returns true, because many
        // drivers expose out values only after the result set has been consumed. When it returns
        // false the report keeps whatever error code and message it already held.
        if (report.processResultSet(rs)) {
          // Parameters 13 and 14 must match the registerOutParameter calls above; renumbering the
          // input list means shifting these reads too.
          report.setErrorCode(callStoredProc.getInt(13));
          report.setMessage(callStoredProc.getString(14));
        }
      }
      if(report.getErrorCode() != 0)
      {
        belmebexLogger.debug("getM2MBPLYesterdayReport: User " + report.requestedBy + "'s request for report failed " + 
          		"with message " + report.getMessage() + " in "+(System.currentTimeMillis()-tm)+"ms.");
      } else {
        belmebexLogger.info("getM2MBPLYesterdayReport: User " + report.requestedBy + "'s request for report was successful " + 
            "in "+(System.currentTimeMillis()-tm)+"ms.");
      }
      // The statement is closed only on the success path; any exception before this line leaves it
      // open.
      callStoredProc.close();
      callStoredProc = null;
      if (rs != null) {
        rs = null;
      }
      // bI is typed as Object so callers without a buffer can pass null; any non-null value must
      // be a BufferInterface, or the cast throws ClassCastException and the generic catch handles
      // it.
      if(bI != null)
      {
        ((BufferInterface)bI).clearBuffer();
      }
      
      // Each element of the temp list is one page of rows, and one Report is built per page so the
      // client receives the result in chunks.
      Report[] reports = new Report[report.getTempList().size()];
      int size = reports.length;
      TradeAnywhereReport rpt = null;
      for (int i = 0; i < reports.length; i++) {
        rpt = new TradeAnywhereReport();
        rpt.setReportName(report.getReportName());
        rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
        // The divisor shrinks by one per page: with 10 records and 3 pages the pages get 10/3=3,
        // 10/2=5 and 10/1=10, so the last page always carries the full total. Integer division
        // truncates, and size reaches 1 on the final pass, so it is never zero here.
        rpt.setLastRecord(report.getTotalNoOfRecords()/size--);
        rpt.setResultList((List) report.getTempList().get(i));
        rpt.setColumnList(report.getColumnList());
        rpt.clientCode = report.clientCode;
        reports[i] = rpt;
      }
      // An empty temp list leaves reports with length zero, and both branches then index
      // reports[-1], which throws ArrayIndexOutOfBoundsException; the generic catch turns that
      // into errorResponse.
      if (reports.length > 1) {
        reports[reports.length - 1].setDownloadComplete();
      } else {
        // With a single page the last-record value is set again to the total, which already equals
        // total/1 from the loop.
        reports[reports.length - 1].setDownloadComplete();
        reports[reports.length - 1].setLastRecord(reports[reports.length - 1]
            .getTotalNoOfRecords());
      }
      return  new Response(report.getErrorCode(),report.getReportName()+": "+report.getMessage(), reports);
    }
    catch (SQLException sqlEx)
    {
      belmebexLogger.warn("TradeAnywhereExecution.getM2MBPLYesterdayReport: Exception occurred "+sqlEx.getLocalizedMessage(),sqlEx);
      // checkSQLStatus decides between a database-failure response and a plain -1 "No Record
      // Found" response; any other SQLException therefore reaches the client as an empty result
      // with a null payload.
      if (checkSQLStatus(sqlEx, report.clientCode, report.requestedBy)) {
        return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(report));
      }
      return new Response(-1,"TradeAnywhereExecution.getM2MBPLYesterdayReport:  No Record Found...",null);
    }
    catch (Exception e)
    {
      belmebexLogger.warn("TradeAnywhereExecution.getM2MBPLYesterdayReport: Exception occurred "+e.getLocalizedMessage(),e);
      return errorResponse(e);
    }
  }

/**
 * getExerciseReport
 *
 * @param report TradeAnywhereReport
 * @param conn Connection
 * @param bI Object
 *
 * @return Response
 */
public Response getExerciseReport(TradeAnywhereReport report, Connection conn, Object bI) {
    ResultSet rs = null;
    CallableStatement callStoredProc = null;
    String sqlExericseReport = "{call OREExerciseOrderMIS_FT(?,?,?,?,?,?,?,?,?,?,?,?)}";
    long tm = System.currentTimeMillis();

    try {
        belmebexLogger.debug("getExerciseReport: User " + report.requestedBy + " requested for report.");
        callStoredProc = conn.prepareCall(sqlExericseReport);

        callStoredProc.setString(1, report.sessionNo);
        callStoredProc.setString(2, report.clientCode);
        callStoredProc.setString(3, report.tradingAccount);
        callStoredProc.setString(4, report.exchange);
        callStoredProc.setString(5, report.group);
        callStoredProc.setString(6, report.scrip);
        callStoredProc.setString(7, report.period);
        callStoredProc.setString(8, report.orderBY);
        callStoredProc.setInt(9, report.source);
        callStoredProc.setString(10, report.requestedBy);

        callStoredProc.registerOutParameter(11, Types.INTEGER);
        callStoredProc.registerOutParameter(12, Types.VARCHAR);
        rs = callStoredProc.executeQuery();

        TradeAnywhereCachedReport reports = null;
        reports = new TradeAnywhereCachedReport();

        if (rs != null) {
            // The out parameters are read only after the cached report has consumed the result
            // set; if processing returns false, report's own error code is left unchanged.
            if (reports.processResultSet(rs)) {
                report.setErrorCode(callStoredProc.getInt(11));
                report.setMessage(callStoredProc.getString(12));
            }
        }
        if (report.getErrorCode() != 0) {
            belmebexLogger.debug("getExericseReport: User " + report.requestedBy + "'s request for report failed " +
                    "with message " + report.getMessage() + " in " + (System.currentTimeMillis() - tm) + "ms.");
        } else {
            belmebexLogger.info("getExericseReport: User " + report.requestedBy + "'s request for report was successful " +
                    "in " + (System.currentTimeMillis() - tm) + "ms.");
        }

        callStoredProc.close();
        callStoredProc = null;
        if (rs != null) {
            rs = null;
        }
        if (bI != null) {
            ((BufferInterface) bI).clearBuffer();
        }
        reports.setErrorCode(report.getErrorCode());
        reports.setMessage(report.getMessage());
        reports.setReportName(report.getReportName());
        
        // The cached rows go out through getResponse only when there is at least one row and the
        // error code is zero. Otherwise the client still gets one page marked complete, so it can
        // stop waiting for data.
        if((reports.getRowSet().size() > 0) && (report.getErrorCode() == 0)){
            return getResponse(reports);
        }else{
        	// No rows or an error: send a single empty report carrying the message
        	Report[] reports1 = new Report[1];
            TradeAnywhereReport rpt = null;
            rpt = new TradeAnywhereReport();
            rpt.setReportName(report.getReportName());
            rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
            // Dividing by one keeps the same shape as the paged loop in getM2MBPLYesterdayReport;
            // the value is set again to the total two lines below.
            rpt.setLastRecord(report.getTotalNoOfRecords() / 1);
            rpt.setResultList(new ArrayList());
            rpt.setColumnList(report.getColumnList());
            rpt.clientCode = report.clientCode;
            reports1[0] = rpt;
            reports1[reports1.length - 1].setDownloadComplete();
            reports1[reports1.length - 1].setLastRecord(reports1[reports1.length - 1].getTotalNoOfRecords());
            reports1[reports1.length - 1].setMessage(report.getMessage());
            return new Response(report.getErrorCode(), report.getReportName() + ": " + report.getMessage(), reports1);
        }
       	
    } catch (SQLException sqlEx) {
        belmebexLogger.warn("TradeAnywhereExecution.getExericseReport: Exception occurred " + sqlEx.getLocalizedMessage(), sqlEx);
        if (checkSQLStatus(sqlEx, report.clientCode, report.requestedBy)) {
            return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(report));
        }
        return new Response(-1, "TradeAnywhereExecution.getExericseReport:  No Record Found...", null);
    } catch (Exception e) {
        belmebexLogger.warn("TradeAnywhereExecution.getExericseReport: Exception occurred " + e.getLocalizedMessage());
        return errorResponse(e);
    }
}

	/**
	 * get2L3LActivityLog
	 * 
	 * @param report TradeAnywhereReport
	 * @param conn Connection
	 * @param bI Object
	 * @return Response
	 */
	 public Response get2L3LActivityLog(TradeAnywhereReport report, Connection conn, Object bI) 
	  {
	    ResultSet rs = null;
	    CallableStatement callStoredProc = null;
	    String sql2L3LActivityLog = "{call OREClientActivity2L3LMIS(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
	    long tm = System.currentTimeMillis();
	    
	    try
	    {
	      belmebexLogger.debug("get2L3LActivityLog: User " + report.requestedBy + " requested for report.");
	      callStoredProc = conn.prepareCall(sql2L3LActivityLog);
	      
	      callStoredProc.setString(1,  report.sessionNo);   
	      callStoredProc.setString(2,  report.clientCode);   
	      callStoredProc.setString(3,  report.tradingAccount);
	      callStoredProc.setString(4,  report.exchange);
	      callStoredProc.setString(5,  report.group);
	      callStoredProc.setString(6,  report.scrip);
	      callStoredProc.setString(7,  report.reportDate);
	      callStoredProc.setString(8,  report.orderBY);	      
	      callStoredProc.setInt(9, report.source); 
	      callStoredProc.setString(10, report.requestedBy); 
	      // Report type is sent as an integer, while order type and category follow as strings,
	      // matching the procedure's positional parameter list.
	      callStoredProc.setInt(11, report.getReportType()); 
	      callStoredProc.setString(12,  report.orderType);
	      callStoredProc.setString(13, report.orderCategory); 
	      
	      callStoredProc.registerOutParameter(14, Types.INTEGER);   // Error Code
	      callStoredProc.registerOutParameter(15, Types.VARCHAR);   // Error Message
	      
	      rs = callStoredProc.executeQuery();
	      if (rs != null) {
	        if (report.processResultSet(rs)) {
	          report.setErrorCode(callStoredProc.getInt(14));
	          report.setMessage(callStoredProc.getString(15));
	        }
	      }
	      if(report.getErrorCode() != 0)
	      {
	        belmebexLogger.debug("get2L3LActivityLog: User " + report.requestedBy + "'s request for report failed " + 
	          		"with message " + report.getMessage() + " in "+(System.currentTimeMillis()-tm)+"ms.");
	      } else {
	        belmebexLogger.info("get2L3LActivityLog: User " + report.requestedBy + "'s request for report was successful " + 
	            "in "+(System.currentTimeMillis()-tm)+"ms.");
	      }
	      callStoredProc.close();
	      callStoredProc = null;
	      if (rs != null) {
	        rs = null;
	      }
	      if(bI != null)
	      {
	        ((BufferInterface)bI).clearBuffer();
	      }
	      return new Response(report.getErrorCode(),report.getReportName()+": "+report.getMessage(),report);
	    }
	    catch (SQLException sqlEx)
	    {
	      belmebexLogger.warn("TradeAnywhereExecution.get2L3LActivityLog: Exception occurred "+sqlEx.getLocalizedMessage(),sqlEx);
	      if (checkSQLStatus(sqlEx, report.clientCode, report.requestedBy)) {
	        return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(report));
	      }
	      return new Response(-1,"TradeAnywhereExecution.get2L3LActivityLog:  No Record Found...",null);
	    }
	    catch (Exception e)
	    {
	      belmebexLogger.warn("TradeAnywhereExecution.get2L3LActivityLog: Exception occurred "+e.getLocalizedMessage());
	      return errorResponse(e);
	    }
	  }
	/**
	 * getConvertToMargin
	 * 
	 * @param order TradeAnywhereOrder
	 * @param conn Connection
	 * @return Response
	 */
	 public Response getConvertToMargin(TradeAnywhereOrder order, Connection conn) 
	  {
	    ResultSet rs = null;
	    CallableStatement callStoredProc = null;
	    String sqlConvertToMargin = "{call OreConvertDeliveryTomarginFromNetPosition (?,?,?,?,?,?,?,?,?,?,?)}";
	    long tm = System.currentTimeMillis();
	    
	    try
	    {
	      belmebexLogger.debug("getConvertToMargin: User " + order.getClientCode() + " requested for report.");
	      callStoredProc = conn.prepareCall(sqlConvertToMargin);
	      
	      callStoredProc.setString(1,  order.getSessionNo());   
	      callStoredProc.setString(2,  order.getClientCode());   
	      callStoredProc.setString(3,  order.getScrip());
	      callStoredProc.setInt(4,  order.getSource());
	      callStoredProc.setString(5,  order.getExchange());
	      callStoredProc.setString(6,  order.getBuySellType());
	      callStoredProc.setInt(7,  order.getQuantity());
	      // Parameter 8 is always bound to an empty string, and the delivery flag goes in position
	      // 11, after the two out parameters.
	      callStoredProc.setString(8,  "");	      
	      callStoredProc.registerOutParameter(9, Types.INTEGER);   // Error Code
	      callStoredProc.registerOutParameter(10, Types.VARCHAR);   // Error Message
	      callStoredProc.setString(11,  order.deliveryFlag);
	      
	      callStoredProc.execute();
	      
          order.setErrorCode(callStoredProc.getInt(9));
          order.setMessage(callStoredProc.getString(10));
          
	      if(order.getErrorCode() != 0)
	      {
	        belmebexLogger.debug("getConvertToMargin: User " + order.getClientCode() + "'s request for report failed " + 
	          		"with message " + order.getMessage() + " in "+(System.currentTimeMillis()-tm)+"ms.");
	      } else {
	        belmebexLogger.info("getConvertToMargin: User " + order.getClientCode() + "'s request for report was successful " + 
	            "in "+(System.currentTimeMillis()-tm)+"ms.");
	      }
	      callStoredProc.close();
	      callStoredProc = null;
	      
	      // The procedure's error code is passed through, so a nonzero code reaches the client as
	      // the response code.
	      return new Response(order.getErrorCode(),"getConvertToMargin: "+order.getMessage(),order);
	    }
	    catch (SQLException sqlEx)
	    {
	      belmebexLogger.warn("TradeAnywhereExecution.getConvertToMargin: Exception occurred "+sqlEx.getLocalizedMessage(),sqlEx);
	      if (checkSQLStatus(sqlEx, order.getClientCode(), order.getOrderPlacedBy())) {
	        return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(order));
	      }
	      return new Response(-1,"TradeAnywhereExecution.getConvertToMargin: Exception occurred "+sqlEx.getLocalizedMessage(),null);
	    }
	    catch (Exception e)
	    {
	      belmebexLogger.warn("TradeAnywhereExecution.getConvertToMargin: Exception occurred "+e.getLocalizedMessage());
	      return errorResponse(e);
	    }
	  }
	/**
	 * getConvertToDelivery
	 * 
	 * @param order TradeAnywhereOrder
	 * @param conn Connection
	 * @return Response
	 */
	 public Response getConvertToDelivery(TradeAnywhereOrder order, Connection conn) 
	  {
	    ResultSet rs = null;
	    CallableStatement callStoredProc = null;
	    String sqlConvertToDelivery = "{call OreConvertMarginToDeliveryFromNetPosition(?,?,?,?,?,?,?,?,?,?,?)}";
	    long tm = System.currentTimeMillis();
	    
	    try
	    {
	      belmebexLogger.debug("getConvertToDelivery: User " + order.getClientCode() + " requested for report.");
	      callStoredProc = conn.prepareCall(sqlConvertToDelivery);
	      
	      callStoredProc.setString(1,  order.getSessionNo());   
	      callStoredProc.setString(2,  order.getClientCode());   
	      callStoredProc.setString(3,  order.getScrip());
	      callStoredProc.setInt(4,  order.getSource());
	      callStoredProc.setString(5,  order.getExchange());
	      callStoredProc.setString(6,  order.getBuySellType());
	      callStoredProc.setInt(7,  order.getQuantity());
	      callStoredProc.setString(8,  "");

	      callStoredProc.registerOutParameter(9, Types.INTEGER);   // Error Code
	      callStoredProc.registerOutParameter(10, Types.VARCHAR);   // Error Message
	      callStoredProc.setString(11,  order.deliveryFlag);

	      callStoredProc.execute();
	      
          order.setErrorCode(callStoredProc.getInt(9));
          order.setMessage(callStoredProc.getString(10));
          
	      if(order.getErrorCode() != 0)
	      {
	        belmebexLogger.debug("getConvertToDelivery: User " + order.getClientCode() + "'s request for report failed " + 
	          		"with message " + order.getMessage() + " in "+(System.currentTimeMillis()-tm)+"ms.");
	      } else {
	        belmebexLogger.info("getConvertToDelivery: User " + order.getClientCode() + "'s request for report was successful " + 
	            "in "+(System.currentTimeMillis()-tm)+"ms.");
	      }
	      callStoredProc.close();
	      callStoredProc = null;
	      // The response code is fixed at 0 whatever the procedure returned. A caller has to check
	      // the error code on the returned order to tell success from failure.
	      return new Response(0,"getConvertToDelivery : "+order.getMessage(),order);
	    }
	    catch (SQLException sqlEx)
	    {
	      belmebexLogger.warn("TradeAnywhereExecution.getConvertToDelivery: Exception occurred "+sqlEx.getLocalizedMessage(),sqlEx);
	      if (checkSQLStatus(sqlEx, order.getClientCode(), order.getOrderPlacedBy())) {
	        return new Response(DBFAILEDRESPONSECODE, DB_OP_FAILED_MSG, getResponseForDBError(order));
	      }
	      return new Response(-1,"TradeAnywhereExecution.getConvertToDelivery: Exception occurred "+sqlEx.getLocalizedMessage(),null);
	    }
	    catch (Exception e)
	    {
	      belmebexLogger.warn("TradeAnywhereExecution.getConvertToDelivery: Exception occurred "+e.getLocalizedMessage());
	      return errorResponse(e);
	    }
	  }

}
