package com.belmebex.tradeanywhere.services;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.tradeanywhere.httptradingserver.BaseServices;
import com.belmebex.tradeanywhere.httptradingserver.ParseHTTPRequest;
import com.belmebex.util.BelmebexLogger;

import java.io.OutputStream;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.text.NumberFormat;
import java.util.List;

public class ChartData extends BaseServices {
  private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(ChartData.class);

  /**
   * Intraday rows arrive already formatted and are written one per line using each element's
   * string form.
   */
  private void doIntradayCharts(OutputStream Output,String scrip,
                               String exchange,
                               String startDate,boolean unCompressed) throws Exception {    
	  
	 List data;
      
	 if (getHistoryQuotes() == null){
		Output.write(ParseHTTPRequest.getOkResponse("ChartData Logging is not enabled.").getBytes());
	    return;
	 }
	 
	 data = getHistoryQuotes().retrieveIntradayData(exchange.toUpperCase(),scrip.toUpperCase(),startDate,null); 
		
	// A null list is always sent as a plain OK response, even when compression was requested.
	if(data == null) {
        Output.write(ParseHTTPRequest.getOkResponse("No data available.").getBytes());  
        return;
	}
	    
	String retVal;
	long nRecords;
	int i;
    
    if(data.size() > 0) {
       StringBuffer tmp = new StringBuffer(!unCompressed?"$Success\n$StartData\n":"PriceDate,OpenPrice,HighPrice,LowPrice,CurrentPrice,TradedQty\n");
	   nRecords = data.size();

	   for(i=0;i<nRecords;i++) {
	      tmp.append(data.get(i)+"\n");
	   }
	   if(!unCompressed)
	      tmp.append("$EndData\n");
	   retVal = tmp.toString();
	}
	else retVal = "No data available.";
	if(unCompressed)
	   retVal = ParseHTTPRequest.getOkResponse(retVal);
	else
	   retVal = ParseHTTPRequest.getCompressedResponse(retVal); 
	Output.write(retVal.getBytes());	  
  }
  
  /**
   * Runs Price_GetPriceInformation on the tpConnPool connection pool and turns each result row
   * into comma-separated text, formatting floating-point columns through nf.
   */
  private void doEODCharts(OutputStream Output,String scrip,
                           String exchange, int maxPoints, 
                           String startDate,boolean unCompressed) throws Exception {    
		
		Connection conn = null;
		CallableStatement stmt = null;
		ResultSet rs = null;
		long nRecords = 0;
		int nCols;
		int types[];
		String sql;
		
		// Plain digits with at most two decimals, so 1234.5678 becomes "1234.57".
		NumberFormat nf = NumberFormat.getInstance();
		StringBuffer data = new StringBuffer();

		nf.setGroupingUsed(false);
        nf.setMaximumFractionDigits(2);

		belmebexLogger.debug("EODChartData: Request received for "+exchange+"."+scrip+" for "+maxPoints+" data points.");
		
		try {	    		
			conn= getTpConnPool().getConnection();
		
			// Several index display names are translated, ignoring case, into the codes passed to
			// the procedure; any other scrip is sent unchanged.
			if(scrip.equalsIgnoreCase("S&P CNX Nifty"))
				scrip="NSE Index";
			else if (scrip.equalsIgnoreCase("S&P CNX Defty"))
				scrip="CNX_DF";
			else if (scrip.equalsIgnoreCase("S&P CNX 500"))
				scrip="CNX500";
			else if (scrip.equalsIgnoreCase("CNX Midcap 200"))
				scrip="MID200";
			else if (scrip.equalsIgnoreCase("CNX IT"))
				scrip="CNXIT";
			else if (scrip.equalsIgnoreCase("CNX Nifty Junior"))
				scrip="NSEMID";
			
			// The fifth placeholder is declared only when a start date is given, so the
			// placeholder count matches the parameters set below.
			if(startDate != null) {
				sql = " {call Price_GetPriceInformation (?, ?, ?, ?, ?)}";
			}
			else {
     		    sql = " {call Price_GetPriceInformation (?, ?, ?, ?)}";
			}	
			

			stmt = conn.prepareCall( sql);	
			stmt.setString(1,exchange);
			stmt.setString(2,scrip);
			stmt.setInt(3,maxPoints);
			stmt.setInt(4,1);
            
            if(startDate != null)
				stmt.setString(5,startDate);
				
			rs = stmt.executeQuery();		
			// get the type and no. of columns
			nCols = rs.getMetaData().getColumnCount();
			// Sized nCols+1 so that types can be indexed by the 1-based JDBC column number.
			types = new int[nCols+1];
			for(int i=1;i<=nCols;i++) {
				types[i] = rs.getMetaData().getColumnType(i);
			}

			if(unCompressed) {
			   for(int i=1;i<=nCols;i++) {
			      data.append(rs.getMetaData().getColumnLabel(i));	
			      if (i<nCols)
					data.append(",");
			   }
			   data.append("\n");
			}
   			else data.append("$Success\n$StartData\n");

			while(rs.next()) {
			   for(int i=1;i<=nCols;i++) {

				  // 8 and 6 are the java.sql.Types codes for DOUBLE and FLOAT. Those columns go
				  // through nf, and every other column is written through getString.
				  if (types[i]==8)
					data.append(nf.format(rs.getDouble(i)));
				  else if(types[i]==6)
					data.append(nf.format(rs.getFloat(i)));
				   else
					data.append(rs.getString(i));	
				
				if (i<nCols)
					data.append(",");
			}
			data.append("\n");
			nRecords++;
		}

		rs.close();
		stmt.close();
		getTpConnPool().returnConnection(conn);
		// Cleared so the catch block does not return the connection a second time.
		conn = null;
		
			
		// With no rows, the header line or $Success framing is dropped and only "No data
		// available." is sent.
		if(nRecords == 0)
			data = new StringBuffer("No data available.");
   		else if (!unCompressed)
			data.append("$EndData\n");
			
		String retVal;
		if(unCompressed)
			retVal = ParseHTTPRequest.getOkResponse(data.toString());
		else
		    retVal = ParseHTTPRequest.getCompressedResponse(data.toString());
		Output.write(retVal.getBytes());
	}
	catch (Exception e) {
		if (rs != null) {
			rs = null;
		}
		// Returns the connection only when the try block had not already returned it.
		if (conn != null) {
			getTpConnPool().returnConnection(conn);
		}
		// On failure, the partial text built so far is still sent, shaped by the compression flag,
		// before the exception propagates.
		String retVal;
		if(unCompressed)
			retVal = ParseHTTPRequest.getOkResponse(data.toString());
		else
			retVal = ParseHTTPRequest.getCompressedResponse(data.toString());
		Output.write(retVal.getBytes());	  			
		throw e;
		}
  	}
   
  /**
   * Scrip, Exchange and ChartType are required, and each missing one gives a 500 error response.
   */
  public void execute() throws Exception {
	 String scrip;
	 String exchange;
	 String startDate;
	 String chartType;
	 String unCompressed;
	 int maxPoints = 1000;
	 
	 if ((scrip = getRequest().getParameter("Scrip")) == null)  {
		getOutput().write(ParseHTTPRequest.getErrorResponse("ChartData: No scrip code specified",500).getBytes());
		return;
	 }
	 if ((exchange = getRequest().getParameter("Exchange")) == null)  {
		getOutput().write(ParseHTTPRequest.getErrorResponse("ChartData: No exchange specified",500).getBytes());
		return;
	 }
	 // startDate first holds the numOfDataPoints text, which is parsed into maxPoints (default
	 // 1000); a non-numeric value throws NumberFormatException out of execute. The variable is
	 // then reused for StartDate.
	 startDate = getRequest().getParameter("numOfDataPoints");
	 if (startDate != null)
	  	maxPoints = Integer.parseInt(startDate);
	 startDate = getRequest().getParameter("StartDate");
	 // Only the value "true", in any case, turns compression off; an absent or different value
	 // gives a compressed reply.
	 unCompressed = getRequest().getParameter("unCompressed");	 
	 if ((chartType = getRequest().getParameter("ChartType")) == null)  {
		getOutput().write(ParseHTTPRequest.getErrorResponse("ChartData: No chart type specifed",500).getBytes());
		return;
	 }
	 if(chartType.equalsIgnoreCase("I"))
		doIntradayCharts(getOutput(),scrip,exchange,startDate,(unCompressed != null && unCompressed.equalsIgnoreCase("true")));
	 else if(chartType.equalsIgnoreCase("D"))
		doEODCharts(getOutput(),scrip,exchange,maxPoints,startDate,(unCompressed != null && unCompressed.equalsIgnoreCase("true")));  
	 else {
	  getOutput().write(ParseHTTPRequest.getErrorResponse("ChartData: Invalid chart type specifed",500).getBytes());
	  return;
	 } 
	}
}
