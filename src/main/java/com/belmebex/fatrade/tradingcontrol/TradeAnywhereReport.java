/*
 * Parses a report reply from the server into an error code, message, column names and rows, and
 * turns that parsed report back into a caret-headed reply string. It also builds the '&'-joined
 * parameter string for a report request and fills the public request fields from a '$'-separated
 * name=value string. setValues stores its results in the inherited column and result lists, and
 * getString reads those lists back, so getString only has rows to write once they are filled.
 */
package com.belmebex.fatrade.tradingcontrol;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.tradeanywhere.tradingapi.Report;
import com.belmebex.tradeanywhere.tradingapi.Response;
import com.belmebex.util.BelmebexLogger;
import com.belmebex.util.MyStringTokenizer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

public class TradeAnywhereReport extends Report {
	
	private StringBuffer paramString;
	public String sessionNo, clientCode, tradingAccount, exchange, group, scrip,
			period, orderBY, requestedBy, exposureFor, reportDate, M2MBPLFor,
			orderType, tranID, orderCategory;
	public String lastUpdationDate = null;
	public String lastUpdationTime = null;
	public String timeStamp = null;
	public String fromDate = null;
	public String toDate = null;
	public int source;
	/**
	 * Written, followed by '^', at the start of every string getString returns, in both its
	 * success and its error form.
	 */
	private String ID_REPORT = "1020";


	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory
	.getBelmebexLogger(TradeAnywhereReport.class);
	
	/**
	 * Needs at least five '#'-separated tokens: status, start marker, error code, message and
	 * column list. Fewer tokens make nextToken throw NoSuchElementException, and a non-numeric
	 * code makes parseInt throw; neither is caught here. StringTokenizer merges adjacent '#', so
	 * an empty message or an empty row is skipped and the later fields shift up by one.
	 */
	public Response setValues(String valuesList) {
		String rowDelimiter = "#", colDelimiter = "^", tmp;
		StringTokenizer st = new StringTokenizer(valuesList.trim(), rowDelimiter);
		//#$Success#$Start#<errorcode>#<msg>#<columns Colname1^Colname2^...>#<ColVal1^Colval2^....>#<ColVal1^Colval2^...>#...#$end
		
		// $Success
		tmp = st.nextToken(); 
		if(!tmp.equalsIgnoreCase("$Success"))
			return new Response(Integer.MAX_VALUE, "Bad response from server", null);

		//$Start
		tmp = st.nextToken();	
		if(!tmp.equalsIgnoreCase("$Start"))
			return new Response(Integer.MAX_VALUE, "Bad response from server", null);

		//Error code
		tmp = st.nextToken();	
		setErrorCode(Integer.parseInt(tmp));

		//msg
		tmp = st.nextToken();	
		setMessage(tmp);

		//column list
		tmp = st.nextToken();
		MyStringTokenizer tmpSt = new MyStringTokenizer(tmp, colDelimiter, true);
		while (tmpSt.hasMoreTokens()) {
			getColumnList().add(tmpSt.myNextToken(colDelimiter));
		}

		//data values
		while(st.hasMoreTokens()) { //till it contains more elements
			tmp = st.nextToken();
			if(tmp.equalsIgnoreCase("$end")) //contains $end, control should now get out of loop
				break;
			tmpSt = new MyStringTokenizer(tmp, colDelimiter, true);
			List row = new ArrayList();
			while (tmpSt.hasMoreTokens()) {
				row.add(tmpSt.myNextToken(colDelimiter));
			}
			getResultList().add(row);
		}
		
		// tmp still holds the last token read. A reply ending '#A^B#$end' with no data rows leaves
		// '$end' here and passes, while '#A^B' with no trailer leaves 'A^B' and is reported as
		// incomplete.
		if(!tmp.equalsIgnoreCase("$end")) //last token was not $end, so the response is incomplete
			return new Response(Integer.MAX_VALUE, "Incomplete response from server", null);
		
		// Only the framing is checked, so a well-framed reply still returns the server's own error
		// code, which may be non-zero.
		return new Response(getErrorCode(), getMessage(), this);
		 
	}
		

	//parameter string for Report Order
	public String getParamString() {
		belmebexLogger.debug("Control entered in method -> getParamString "
				+ this.getClass().getName());
		// Pairs are written as name=value and joined with '&'. A null field comes out as the text
		// 'null', except reportDate, which becomes empty: sessionNo "S1" with clientCode null
		// gives 'sessionNo=S1&clientCode=null&...'.
		this.paramString = new StringBuffer();
		paramString.append("sessionNo=" + this.sessionNo);
		paramString.append("&clientCode=" + this.clientCode);
		paramString.append("&tradingAccount=" + this.tradingAccount);
		paramString.append("&exchange=" + this.exchange);
		paramString.append("&group=" + this.group);
		paramString.append("&scrip=" + this.scrip);
		paramString.append("&period=" + this.period);
		paramString.append("&orderBY=" + this.orderBY);
		paramString.append("&requestedBy=" + this.requestedBy);
		paramString.append("&message=" + this.getMessage());
		paramString.append("&exposureFor=" + this.exposureFor);
		// reportDate goes out empty when it is not set.
		paramString.append("&reportDate=" + (this.reportDate == null ? "" : this.reportDate));
		paramString.append("&M2MBPLFor=" + this.M2MBPLFor);
		paramString.append("&reportName=" + this.getReportName());
		paramString.append("&orderCategory=" + this.orderCategory);
		belmebexLogger.debug("Control returning from method -> getParamString" + this.getClass().getName());
		return paramString.toString();
	}
	
	/**
	 * The success form is '1020^<code>^<length>^<payload>', and any non-zero code gives
	 * '1020^<code>^<message>' with no length. Report name, record count, download flag and code
	 * come from the argument, while columns and rows come from this object's own lists.
	 */
	public String getString(TradeAnywhereReport tradeReport){
		belmebexLogger.debug("Control entered in method -> getString"
				+ this.getClass().getName());
		StringBuffer columns = new StringBuffer();		
		StringBuffer data = new StringBuffer();
		StringBuffer replyData = new StringBuffer();
		StringBuffer finalData = new StringBuffer();

		List row;
		
		//If Error Code does not return with Success, send no data just message So, error code != 0 means error occurred
		if(tradeReport.getErrorCode() == 0) {
			//populating column names
			for (int i = 0; i < getColumnList().size(); i++)
				columns.append(getColumnList().get(i) + "^");

			
			// Every column name and every cell is followed by its separator, and each row ends
			// with '#': columns [A, B] with one row [1, 2] give 'A^B^' and '1~2~#', joined into
			// the payload with '$'.
			int rowCount = getResultList().size();
			for (int i = 0; i < rowCount; i++) {
				//populating data values
				row = (List) getResultList().get(i);
			
				for (int j = 0; j < row.size(); j++)
					data.append(row.get(j) + "~");
				data.append("#");
			}
			
			replyData.append("ReportName=" + tradeReport.getReportName());
			replyData.append("$NoOfRecords=" + tradeReport.getTotalNoOfRecords());
			replyData.append("$IsDownloadComplete=" + tradeReport.isDownloadComplete());
			replyData.append("$" + columns.toString());
			replyData.append("$" + data.toString());
			
			finalData.append(ID_REPORT + "^");	//ID
			finalData.append(tradeReport.getErrorCode() + "^");	//Error code
			// The length is the payload's character count, taken once the payload is complete.
			finalData.append(replyData.length() + "^");	//Length of data
			finalData.append(replyData.toString());	//Data
		} else {
			finalData.append(ID_REPORT + "^");	//ID
			finalData.append(tradeReport.getErrorCode() + "^");	//Error code
			finalData.append(tradeReport.getMessage());	//Error message
		}

		belmebexLogger.debug("Control returning from method -> getString "
				+ this.getClass().getName());
		return finalData.toString();
	}
	
	public Object makeObjectFromString(String data){
		belmebexLogger.debug("Control entered in method -> makeObjectFromString" 
				+ this.getClass().getName());
		
		HashMap variableMap = new HashMap();
		// Pairs are split on '$' and then on '='. Names are upper-cased, so keys match in any
		// case, and a repeated name keeps its last value. A value is cut at its first '=', so
		// 'Scrip=a=b' stores 'a'. A pair with no '=' or nothing after it makes the second
		// nextToken throw, and the method returns null.
		StringTokenizer st = new StringTokenizer(data, "$");
		try {			
			while (st.hasMoreTokens()) {
				String nameValue = st.nextToken();
				StringTokenizer token = new StringTokenizer(nameValue, "=");
				String name = token.nextToken().toUpperCase(); 
				String value = token.nextToken();
				variableMap.put(name, value);
			}
			//Report Name
			this.setReportName((String)variableMap.get("REPORTNAME"));
			//Session Number
			this.sessionNo = (String)variableMap.get("SESSIONNO");
			//Client Code
			this.clientCode = (String)variableMap.get("CLIENTCODE");
			//Exchange 
			this.exchange = (String)variableMap.get("EXCHANGE");
			//Group
			this.group = (String)variableMap.get("GROUP");
			//Scrip
			this.scrip = (String)variableMap.get("SCRIP");
			//Order by
			this.orderBY = (String)variableMap.get("ORDERBY");
			//Requested by
			this.requestedBy  = (String)variableMap.get("REQUESTEDBY");
			//Source
			this.source = Integer.parseInt(((String)variableMap.get("SOURCE")));
			//Trading Account
			this.tradingAccount = (String)variableMap.get("TRADINGACCOUNT");
			//Period
			this.period = (String)variableMap.get("PERIOD");
			//Report type
			this.setReportType(Integer.parseInt((String)variableMap.get("REPORTTYPE")));
			//Order Category
			this.orderCategory = (String)variableMap.get("ORDERCATEGORY");
			//M2MBPL
			this.M2MBPLFor = (String)variableMap.get("M2MBPLFOR");
			//Exposure for
			this.exposureFor  = (String)variableMap.get("EXPOSUREFOR");

			//Last updation date
			this.lastUpdationDate = (String)variableMap.get("LASTUPDATIONDATE");	
			//Last updation time
			this.lastUpdationTime = (String)variableMap.get("LASTUPDATIONTIME");	
			//Time Stamp
			this.timeStamp  = (String)variableMap.get("TIMESTAMP");	
			//From date
			this.fromDate = (String)variableMap.get("FROMDATE");	
			//To date
			this.toDate  = (String)variableMap.get("TODATE");	
			
			// Absent keys leave their fields null, except SOURCE and REPORTTYPE, which go through
			// Integer.parseInt and must be present and numeric. Either failure returns null, and
			// the fields assigned before it keep their new values on this object.
			belmebexLogger.debug("Control returning from method -> makeObjectFromString" 
			+ this.getClass().getName());
			return this;

		} catch (Exception e) {
			return null;
		}
	}
	
	public String getRequestedBy() {
		return requestedBy;
	}

	public void setRequestedBy(String requestedBy) {
		this.requestedBy = requestedBy;
	}
}
