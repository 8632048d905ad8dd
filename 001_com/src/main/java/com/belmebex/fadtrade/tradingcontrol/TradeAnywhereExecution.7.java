package com.belmebex.fadtrade.tradingcontrol;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.tradeanywhere.httptradingserver.BufferInterface;
import com.belmebex.tradeanywhere.tradingapi.FinalExecution;
import com.belmebex.tradeanywhere.tradingapi.Report;
import com.belmebex.tradeanywhere.tradingapi.Response;
import com.belmebex.util.BelmebexLogger;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * Runs the report stored procedures for a request. Each method binds the report's fields, lets the
 * report consume the result set, then splits its buffered rows into page Reports for one Response.
 */
public class TradeAnywhereExecution extends FinalExecution
{

	static private BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(TradeAnywhereExecution.class);
	
	/**
	 * Function to get Beneficiary/Obligation/DP Margin/DP Free Stock/Assets Report.
	 */
	public Response getAMSReport(TradeAnywhereReport report, Connection conn, Object buffer)
	{
		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		// There are ten parameters: eight inputs, with the OUT status at 7 and the OUT message at
		// 8.
		String sqlClientActivity = "{call OREClientDPPositionMIS(?,?,?,?,?,?,?,?,?,?)}";
		
		long tm = System.currentTimeMillis();
		try
		{
			belmebexLogger.debug(new StringBuilder("getAMSReport: User ")
								 .append(report.requestedBy)
								 .append(" requested for ")
								 .append(report.getReportName())
								 .append(" report.").toString());
			
			callStoredProc = conn.prepareCall(sqlClientActivity);
			
			//Setup parameters.
			callStoredProc.setString(1, report.sessionNo);		//Session No.
			callStoredProc.setString(2, report.clientCode);		//Client Code.
			callStoredProc.setInt(3, report.source);			//Source.
			callStoredProc.setString(4, report.requestedBy);	//Requested by.
			// The report name is matched without regard to case and turned into the type code for
			// parameter 5. Any other name leaves parameter 5 unbound before the call runs.
			if(report.getReportName().equalsIgnoreCase("Beneficiary"))
			{
				callStoredProc.setString(5, "BEN");				//Report Type.
			}
			else if(report.getReportName().equalsIgnoreCase("Obligation")) 
			{
				callStoredProc.setString(5, "OBL");
			}
			else if(report.getReportName().equalsIgnoreCase("DPMargin")) 
			{
				callStoredProc.setString(5, "DPH");
			}
			else if(report.getReportName().equalsIgnoreCase("DPFreeStock")) 
			{
				callStoredProc.setString(5, "DPF");
			}
			else if(report.getReportName().equalsIgnoreCase("Assets")) 
			{
				callStoredProc.setString(5, "ALL");
			}
			callStoredProc.setString(6, report.tradingAccount);		//TradingAccount.
			callStoredProc.registerOutParameter(7, java.sql.Types.INTEGER);		//OUT - Int_Status.
			callStoredProc.registerOutParameter(8, java.sql.Types.VARCHAR);		//OUT - vc_message.
			// The dTimestamp input is always sent as an empty string, and the caller's timestamp
			// goes in parameter 10.
			callStoredProc.setString(9, "");		//dTimestamp.
			callStoredProc.setString(10, report.timeStamp);		//TimeStamp.
			
			rs = callStoredProc.executeQuery();
			// The status and message OUT parameters are read only after processResultSet returns
			// true. Otherwise the report keeps whatever error code and message it already held,
			// and that value drives the log branch and the Response.
			if(rs != null)
				if(report.processResultSet(rs))
				{
					//Report Processed.
					report.setErrorCode(callStoredProc.getInt(7));
					report.setMessage(callStoredProc.getString(8));
				}
			
			// A non-zero status is logged at debug level only. The pages are still built and
			// returned with that status as the Response code.
			if (report.getErrorCode() != 0)				
			{
				belmebexLogger.debug(new StringBuilder("getAMSReport: User ")
									 .append(report.requestedBy)
									 .append("'s request for report ")
									 .append(report.getReportName())
									 .append(" failed with message ")
									 .append(report.getMessage())
									 .append(" in ")
									 .append((System.currentTimeMillis()-tm))
									 .append("ms.").toString());
			}
			else
			{
				belmebexLogger.info(new StringBuilder("getBeneficiaryReport: User ")
									.append(report.requestedBy)
									.append("'s request for report ")
									.append(report.getReportName())
									.append(" was successful in ")
									.append((System.currentTimeMillis()-tm))
									.append("ms.").toString());
			}

			// The statement is closed on the success path only. An exception thrown before this
			// line leaves it open.
			callStoredProc.close();callStoredProc = null;
			
			if (rs != null)
				rs = null;
			
			//Clear Opt Buffer.
			if(buffer != null)
				((BufferInterface)buffer).clearBuffer();
			
			//Format the Trading data in multiple pages
			if(report.getErrorCode() == Integer.MAX_VALUE)
				report.setErrorCode(1000);
			
			// One Report is built per page list that processResultSet left in the temp list. If
			// that list is empty, reports[reports.length-1] below throws, and the generic catch
			// turns this into the "No Record Found" response.
			Report[] reports = new Report[report.getTempList().size()];
			int size = reports.length;
			for (int i=0; i< reports.length;i++)
			{
				TradeAnywhereReport rpt = new TradeAnywhereReport();
				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
				// Each page's last-record value is the total divided by the count of pages still
				// left, so only the final page reaches the total. With 250 records in 3 pages this
				// gives 83, 125 and 250.
				rpt.setLastRecord((report.getTotalNoOfRecords()/(size--)));
				rpt.setResultList((List) report.getTempList().get(i));
				rpt.setColumnList(report.getColumnList());
				rpt.clientCode = report.clientCode;
				reports[i] = rpt;
			}
			
			// The last page is flagged with setDownloadComplete so the receiver knows no more
			// pages follow. Both branches return the same shape of Response.
			if (reports.length > 1)
			{	
				reports[reports.length-1].setDownloadComplete();
				return new Response(report.getErrorCode(),
						report.getReportName() + ": " + report.getMessage(),
						reports);
			}
			else
			{
				reports[reports.length-1].setDownloadComplete();
				// For a single page, the last record is set to the whole total.
				reports[reports.length-1].setLastRecord(reports[reports.length-1].getTotalNoOfRecords());
				return new Response(report.getErrorCode(),
						report.getReportName() + ": " + report.getMessage(),
						reports);
			}
		}
		catch(SQLException sqlEx)
		{
			belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.getAMSReport: Exception occurred ").append(sqlEx.getLocalizedMessage()).toString(),sqlEx);
			// When checkSQLStatus reports a database-level failure, the DB-failed code and message
			// are returned along with getResponseForDBError(report). Any other SQL error becomes a
			// -1 "No Record Found" response carrying the driver message.
			if(checkSQLStatus(sqlEx, report.clientCode, report.requestedBy))
				return new Response(DBFAILEDRESPONSECODE,DB_OP_FAILED_MSG,getResponseForDBError(report));
			
			return new Response(-1,new StringBuilder("1020^-1^TradeAnywhereExecution.getAMSReport:  No Record Found..").append(sqlEx.getLocalizedMessage()).toString(),null);
		}
		catch(Exception e)
		{
			// Any non-SQL failure, including an empty page list, comes back as -1 with no report
			// data.
			belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.getAMSReport: Exception occurred ")
								.append(e.getLocalizedMessage()).toString());
			
			return new Response(-1,"1020^-1^TradeAnywhereExecution.getAMSReport:  No Record Found...",null);
		}
	}
	
	/**
	 * Function to get Collateral Report.
	 */
	public Response getCollateralReport(TradeAnywhereReport report, Connection conn, Object buffer)
	{
		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		// There are nine parameters, with the OUT status at 8 and the OUT message at 9. The
		// binding order here differs from the other procedures: source comes before client code.
		String sqlCollateral = "{call OreFNOCollateralDetailsMIS(?,?,?,?,?,?,?,?,?)}";
		
		long tm = System.currentTimeMillis();
		try
		{
			belmebexLogger.debug(new StringBuilder("getCollateralReport: User ")
								 .append(report.requestedBy)
								 .append(" requested for report.").toString());
			
			callStoredProc = conn.prepareCall(sqlCollateral);
			
			//Setup parameters.
			callStoredProc.setString(1, report.sessionNo);		//Session No.
			callStoredProc.setInt(2, report.source);			//Source.
			callStoredProc.setString(3, report.requestedBy);	//Requested by.
			callStoredProc.setString(4, report.clientCode);		//Client Code.
			callStoredProc.setString(5, report.scrip);	    	//Scrip.
			callStoredProc.setString(6, report.markUnmark);		//MarkUnmark.
			callStoredProc.setString(7, report.timeStamp);		//TimeStamp.
			callStoredProc.registerOutParameter(8, java.sql.Types.INTEGER);	//OUT - Int_Status.
			callStoredProc.registerOutParameter(9, java.sql.Types.VARCHAR);	//OUT - vc_message.
			
			
			rs = callStoredProc.executeQuery();
			// The OUT values are read only after the result set has been processed successfully.
			if(rs != null)
				if(report.processResultSet(rs))
				{
					//Report Processed.
					report.setErrorCode(callStoredProc.getInt(8));
					report.setMessage(callStoredProc.getString(9));
				}
			
			if (report.getErrorCode() != 0)				
			{
				belmebexLogger.debug(new StringBuilder("getCollateralReport: User ")
									 .append(report.requestedBy)
									 .append("'s request for report failed with message ")
									 .append(report.getMessage())
									 .append(" in ")
									 .append((System.currentTimeMillis()-tm))
									 .append("ms.").toString());
			}
			else
			{
				belmebexLogger.info(new StringBuilder("getCollateralReport: User ")
									.append(report.requestedBy)
									.append("'s request for report was successful in ")
									.append((System.currentTimeMillis()-tm))
									.append("ms.").toString());
			}

			callStoredProc.close();callStoredProc = null;
			
			if (rs != null)
				rs = null;
			
			//Clear Opt Buffer.
			if(buffer != null)
				((BufferInterface)buffer).clearBuffer();
			
			//Format the Trading data in multiple pages
			Report[] reports = new Report[report.getTempList().size()];
			int size = reports.length;
			for (int i=0; i< reports.length;i++)
			{
				Report rpt = new TradeAnywhereReport();
				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
				// The same split as in getAMSReport is used here. These pages do not get the
				// client code copied onto them.
				rpt.setLastRecord((report.getTotalNoOfRecords()/(size--)));
				rpt.setResultList((List) report.getTempList().get(i));
				rpt.setColumnList(report.getColumnList());
				reports[i] = rpt;
			}
			
			if (reports.length > 1)
			{	
				reports[reports.length-1].setDownloadComplete();
				return new Response(report.getErrorCode(),
						report.getReportName() + ": " + report.getMessage(),
						reports);
			}
			else
			{
				reports[reports.length-1].setDownloadComplete();
				reports[reports.length-1].setLastRecord(reports[reports.length-1].getTotalNoOfRecords());
				return new Response(report.getErrorCode(),
						report.getReportName() + ": " + report.getMessage(),
						reports);
			}
		}
		catch(SQLException sqlEx)
		{
			belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.getCollateralReport: Exception occurred ").append(sqlEx.getLocalizedMessage()).toString(),sqlEx);
			// A database-level failure returns the DB-failed response. Otherwise -1 is returned
			// without the driver message.
			if(checkSQLStatus(sqlEx, report.clientCode, report.requestedBy))
				return new Response(DBFAILEDRESPONSECODE,DB_OP_FAILED_MSG,getResponseForDBError(report));
			
			return new Response(-1,"1020^-1^TradeAnywhereExecution.getCollateralReport:  No Record Found...",null);
		}
		catch(Exception e)
		{
			belmebexLogger.warn(new StringBuilder("1020^-1^TradeAnywhereExecution.getCollateralReport: Exception occurred ")
								.append(e.getLocalizedMessage()).toString());
			
			return new Response(-1,"1020^-1^TradeAnywhereExecution.getCollateralReport: No Record Found..",null);
		}
	}
	
	/**
	 * Function to get Client Margin Report.
	 */
	public Response getClientMarginReport(TradeAnywhereReport report, Connection conn, Object buffer)
	{
		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		// There are seven parameters. The output format is fixed to "CashCorpusOut", with OUT
		// status at 6 and OUT message at 7.
		String sqlClientExposure = "{call OREGenerateBPReport(?,?,?,?,?,?,?)}";
		
		long tm = System.currentTimeMillis();
		try
		{
			belmebexLogger.debug(new StringBuilder("getClientMarginReport: User ")
								 .append(report.requestedBy)
								 .append(" requested for report.").toString());
			
			callStoredProc = conn.prepareCall(sqlClientExposure);
			
			//Setup parameters.
			callStoredProc.setString(1, report.sessionNo);		//Session No.
			callStoredProc.setInt(2, report.source);			//Source.
			callStoredProc.setString(3, report.requestedBy);	//Requested by.
			callStoredProc.setString(4, report.clientCode);		//Client Code.
			callStoredProc.setString(5, "CashCorpusOut");	    //Output Format.
			
			callStoredProc.registerOutParameter(6, java.sql.Types.INTEGER);	//OUT - Int_Status.
			callStoredProc.registerOutParameter(7, java.sql.Types.VARCHAR);	//OUT - vc_message.
			
			
			rs = callStoredProc.executeQuery();
			if(rs != null)
				if(report.processResultSet(rs))
				{
					//Report Processed.
					report.setErrorCode(callStoredProc.getInt(6));
					report.setMessage(callStoredProc.getString(7));
				}
			
			if (report.getErrorCode() != 0)				
			{
				belmebexLogger.debug(new StringBuilder("getClientMarginReport: User ")
									 .append(report.requestedBy)
									 .append("'s request for report failed with message ")
									 .append(report.getMessage())
									 .append(" in ")
									 .append((System.currentTimeMillis()-tm))
									 .append("ms.").toString());
			}
			else
			{
				belmebexLogger.info(new StringBuilder("getClientMarginReport: User ")
									.append(report.requestedBy)
									.append("'s request for report was successful in ")
									.append((System.currentTimeMillis()-tm))
									.append("ms.").toString());
			}

			callStoredProc.close();callStoredProc = null;
			
			if (rs != null)
				rs = null;
			
			//Clear Opt Buffer.
			if(buffer != null)
				((BufferInterface)buffer).clearBuffer();
			
			//Format the Trading data in multiple pages
			Report[] reports = new Report[report.getTempList().size()];
			int size = reports.length;
			for (int i=0; i< reports.length;i++)
			{
				TradeAnywhereReport rpt = new TradeAnywhereReport();
				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
				// The same page split is used here: total divided by the pages remaining, with the
				// last page equal to the total.
				rpt.setLastRecord((report.getTotalNoOfRecords()/(size--)));
				rpt.setResultList((List) report.getTempList().get(i));
				rpt.setColumnList(report.getColumnList());
				rpt.clientCode = report.clientCode;
				reports[i] = rpt;
			}
			
			if (reports.length > 1)
			{	
				reports[reports.length-1].setDownloadComplete();
				return new Response(report.getErrorCode(),
						report.getReportName() + ": " + report.getMessage(),
						reports);
			}
			else
			{
				reports[reports.length-1].setDownloadComplete();
				reports[reports.length-1].setLastRecord(reports[reports.length-1].getTotalNoOfRecords());
				return new Response(report.getErrorCode(),
						report.getReportName() + ": " + report.getMessage(),
						reports);
			}
		}
		catch(SQLException sqlEx)
		{
			belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.getClientMarginReport: Exception occurred ").append(sqlEx.getLocalizedMessage()).toString(),sqlEx);
			if(checkSQLStatus(sqlEx, report.clientCode, report.requestedBy))
				return new Response(DBFAILEDRESPONSECODE,DB_OP_FAILED_MSG,getResponseForDBError(report));
			
			// Unlike the other reports, this message carries no "1020^-1^" prefix.
			return new Response(-1,"TradeAnywhereExecution.getClientMarginReport:  No Record Found...",null);
		}
		catch(Exception e)
		{
			belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.getClientMarginReport: Exception occurred ")
								.append(e.getLocalizedMessage()).toString());
			
			// A non-SQL failure is turned into a Response by errorResponse rather than by a fixed
			// message.
			return errorResponse(e);
		}
	}
	
	/**
	 * Function to get Client Activity Date Report.
	 * @param report Report request.
	 * @param conn DB Connection
	 * @param buffer Buffer
	 * @return Response.
	 */
	public Response getClientActivityDate(TradeAnywhereReport report, Connection conn, Object buffer)
	{
		ResultSet rs = null;
		CallableStatement callStoredProc = null;
		// There are eleven parameters. The report type is passed as an integer at 9, with OUT
		// status at 10 and OUT message at 11.
		String sqlClientActivityDate = "{call OREClientActivityDate(?,?,?,?,?,?,?,?,?,?,?)}";
		
		long tm = System.currentTimeMillis();
		try
		{
			belmebexLogger.debug(new StringBuilder("getClientActivityDate: User ")
								 .append(report.requestedBy)
								 .append(" requested for report.").toString());
			
			callStoredProc = conn.prepareCall(sqlClientActivityDate);
			
			//Setup parameters.
			callStoredProc.setString(1, report.sessionNo);		//Session No.
			callStoredProc.setString(2, report.clientCode);		//Client Code.
			callStoredProc.setString(3, report.tradingAccount);	//Trading Account.
			callStoredProc.setString(4, report.exchange);		//Exchange.
			callStoredProc.setString(5, report.group);		    //Group.
			callStoredProc.setString(6, report.scrip);		    //Scrip.
			callStoredProc.setInt(7, report.source);			//Source.
			callStoredProc.setString(8, report.requestedBy);	//RequestedBy.
			callStoredProc.setInt(9, report.getReportType());	//Report Type.
			
			callStoredProc.registerOutParameter(10, java.sql.Types.INTEGER);	//OUT - Int_Status.
			callStoredProc.registerOutParameter(11, java.sql.Types.VARCHAR);	//OUT - vc_message.
			
			
			rs = callStoredProc.executeQuery();
			if(rs != null)
				if(report.processResultSet(rs))
				{
					//Report Processed.
					report.setErrorCode(callStoredProc.getInt(10));
					report.setMessage(callStoredProc.getString(11));
				}
			
			if (report.getErrorCode() != 0)				
			{
				belmebexLogger.debug(new StringBuilder("getClientActivityDate: User ")
									 .append(report.requestedBy)
									 .append("'s request for report failed with message ")
									 .append(report.getMessage())
									 .append(" in ")
									 .append((System.currentTimeMillis()-tm))
									 .append("ms.").toString());
			}
			else
			{
				belmebexLogger.info(new StringBuilder("getClientActivityDate: User ")
									.append(report.requestedBy)
									.append("'s request for report was successful in ")
									.append((System.currentTimeMillis()-tm))
									.append("ms.").toString());
			}

			callStoredProc.close();callStoredProc = null;
			
			if (rs != null)
				rs = null;
			
			//Clear Opt Buffer.
			if(buffer != null)
				((BufferInterface)buffer).clearBuffer();
			
			//Format the Trading data in multiple pages
			Report[] reports = new Report[report.getTempList().size()];
			int size = reports.length;
			for (int i=0; i< reports.length;i++)
			{
				TradeAnywhereReport rpt = new TradeAnywhereReport();
				rpt.setReportName(report.getReportName());
				rpt.setTotalNoOfRecords(report.getTotalNoOfRecords());
				// The same page split is used here, and the client code is copied to each page.
				rpt.setLastRecord((report.getTotalNoOfRecords()/(size--)));
				rpt.setResultList((List) report.getTempList().get(i));
				rpt.setColumnList(report.getColumnList());
				rpt.clientCode = report.clientCode; 
				reports[i] = rpt;
			}
			
			if (reports.length > 1)
			{	
				reports[reports.length-1].setDownloadComplete();
				return new Response(report.getErrorCode(),
						report.getReportName() + ": " + report.getMessage(),
						reports);
			}
			else
			{
				reports[reports.length-1].setDownloadComplete();
				reports[reports.length-1].setLastRecord(reports[reports.length-1].getTotalNoOfRecords());
				return new Response(report.getErrorCode(),
						report.getReportName() + ": " + report.getMessage(),
						reports);
			}
		}
		catch(SQLException sqlEx)
		{
			belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.getClientActivityDate: Exception occurred ").append(sqlEx.getLocalizedMessage()).toString(),sqlEx);
			if(checkSQLStatus(sqlEx, report.clientCode, report.requestedBy))
				return new Response(DBFAILEDRESPONSECODE,DB_OP_FAILED_MSG,getResponseForDBError(report));
			
			// The driver message is appended to the "No Record Found" text, as in getAMSReport.
			return new Response(-1,new StringBuilder("1020^-1^TradeAnywhereExecution.getClientActivityDate:  No Record Found..").append(sqlEx.getLocalizedMessage()).toString(),null);
		}
		catch(Exception e)
		{
			belmebexLogger.warn(new StringBuilder("TradeAnywhereExecution.getClientActivityDate: Exception occurred ")
								.append(e.getLocalizedMessage()).toString());
			
			return new Response(-1,"1020^-1^TradeAnywhereExecution.getClientActivityDate:  No Record Found..",null);
		}
	}
}
