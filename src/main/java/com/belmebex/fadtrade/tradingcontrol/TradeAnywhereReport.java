/*
 * Holds a report request's parameters and a report's tabular result, and converts between text
 * forms. setValues parses a '#'-framed server reply into error code, message, column names and
 * rows. getString renders such a result as a reply string prefixed with ID_REPORT.
 * makeObjectFromString fills the request fields from '$'-separated NAME=value pairs, and
 * getParamString joins them into an '&'-separated query. Error code, message, report name and the
 * column and row lists come from the Report parent.
 */
package com.belmebex.fadtrade.tradingcontrol;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.tradeanywhere.tradingapi.Report;
import com.belmebex.tradeanywhere.tradingapi.Response;
import com.belmebex.util.BelmebexLogger;
import com.belmebex.util.MyStringTokenizer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

public class TradeAnywhereReport extends Report 
{
	private StringBuffer paramString;
	
	public String sessionNo;
	public String clientCode;
	public String tradingAccount;
	public String exchange;
	public String group;
	public String scrip;
	public String period;
	public String orderBY;
	public String requestedBy;
	public String exposureFor;
	public String reportDate;
	public String M2MBPLFor;
	public String orderType;
	public String tranID;
	public String orderCategory;
	public String lastUpdationDate=null;
	public String lastUpdationTime=null;
	public String timeStamp=null;
	public String markUnmark=null;
	public int source;
	private String ID_REPORT="1020";
	private double faOrderID=0;
	
	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(TradeAnywhereReport.class);
	
	/**
	 * Split on '#', the reply must hold $Success, $Start, a numeric error code, a message, a
	 * '^'-separated header, any number of '^'-separated rows, then $end, with markers matched
	 * case-insensitively. StringTokenizer drops empty tokens, so '##' adds no empty row. Too few
	 * tokens throws NoSuchElementException and a non-numeric code throws NumberFormatException;
	 * neither is caught here.
	 */
	public Response setValues(String valuesList) {
		String rowDelimiter="#",colDelimiter="^";
		
		StringTokenizer st=new StringTokenizer(valuesList.trim(),rowDelimiter);
		String tmp=st.nextToken();

		// Framing failures return code Integer.MAX_VALUE with no report attached.
		if(!tmp.equalsIgnoreCase("$Success")) {
			return new Response(Integer.MAX_VALUE,"Bad response from server",null);
		}

		tmp=st.nextToken();

		if(!tmp.equalsIgnoreCase("$Start")) {
			return new Response(Integer.MAX_VALUE,"Bad response from server",null);
		}

		tmp=st.nextToken();
		this.setErrorCode(Integer.parseInt(tmp));
		tmp=st.nextToken();
		this.setMessage(tmp);

		tmp=st.nextToken();

		//set column names in column list
		MyStringTokenizer tmpSt=new MyStringTokenizer(tmp,colDelimiter,true);
		while(tmpSt.hasMoreTokens()) 	
			getColumnList().add(tmpSt.myNextToken(colDelimiter));

		while (st.hasMoreTokens()) {
			tmp=st.nextToken();
			if(tmp.equalsIgnoreCase("$end")) break;

			//this is a row. Form the array here, and store it in result set list.
			tmpSt=new MyStringTokenizer(tmp,colDelimiter,true);
			List row=new ArrayList();
			while(tmpSt.hasMoreTokens()) {
				row.add(tmpSt.myNextToken(colDelimiter));
			}

			getResultList().add(row);
		}

		// tmp is the last token read. If rows ran out before $end, tmp is a row or the header and
		// the reply counts as incomplete, though rows already read stay in the result list. For
		// example, '$Success#$Start#0#OK#A^B#1^2' ends on '1^2'.
		if(!tmp.equalsIgnoreCase("$end")) {
			return new Response(Integer.MAX_VALUE,"Incomplete response from server",null);
		}

		return new Response(this.getErrorCode(),this.getMessage(),this);
	}
	
	/**
	 * Concatenation writes an unset field as the text 'null', so sessionNo '12' with no clientCode
	 * starts 'sessionNo=12&clientCode=null'.
	 */
	public String getParamString()
	{
		belmebexLogger.debug("Control entered in method -> getParamString "+this.getClass().getName());
		
		paramString=new StringBuffer();
		paramString.append("sessionNo="+this.sessionNo);
		paramString.append("&clientCode="+this.clientCode);
		paramString.append("&tradingAccount="+this.tradingAccount);
		paramString.append("&exchange="+this.exchange);
		paramString.append("&group="+this.group);
		paramString.append("&scrip="+this.scrip);
		paramString.append("&period="+this.period);
		paramString.append("&orderBY="+this.orderBY);
		paramString.append("&requestedBy="+this.requestedBy);
		paramString.append("&message="+this.getMessage());
		paramString.append("&exposureFor="+this.exposureFor);
		// reportDate goes out empty when it is not set.
		paramString.append("&reportDate="+(this.reportDate == null ? "" : this.reportDate));
		paramString.append("&M2MBPLFor="+this.M2MBPLFor);
		paramString.append("&reportName="+this.getReportName());
		paramString.append("&orderCategory="+this.orderCategory);
		belmebexLogger.debug("Control returning from method -> getParamString"+this.getClass().getName());
		return paramString.toString();
	}
	
	/**
	 * Error code, report name, record count and download flag come from tradeReport, but columns
	 * and rows come from this object. Code 0 gives '1020^0^<length>^<body>', where length is the
	 * body's character count; other codes give '1020^<code>^<message>' with no length.
	 */
	public String getString(TradeAnywhereReport tradeReport)
	{
		belmebexLogger.debug("Control entered in method -> getString"+this.getClass().getName());
		StringBuffer columns = new StringBuffer();
		StringBuffer data = new StringBuffer();
		StringBuffer replyData = new StringBuffer();
		StringBuffer finalData = new StringBuffer();
				
		if (tradeReport.getErrorCode() == 0)
		{
			for(int i=0; i< this.getColumnList().size(); i++)
			{
				columns.append(this.getColumnList().get(i)+"^");
			}
			
			int rowCount = this.getResultList().size();
			for(int i=0; i< rowCount; i++)
			{
				List row = (List) this.getResultList().get(i);
				for(int j=0; j<row.size(); j++)
				{
					// Each cell ends in '~' and each row in '#', unlike the '^' cells setValues
					// reads. Columns [A,B], one row [1,2], and report R with one record and a
					// complete download give the 61-character body
					// 'ReportName=R$NoOfRecords=1$IsDownloadComplete=true$A^B^$1~2~#'.
					data.append(row.get(j)+"~");
				}
				data.append("#");
			}
			replyData.append("ReportName="+tradeReport.getReportName());
			replyData.append("$NoOfRecords="+tradeReport.getTotalNoOfRecords());
			replyData.append("$IsDownloadComplete="+tradeReport.isDownloadComplete());
			replyData.append("$"+columns.toString());
			replyData.append("$"+data.toString());	
			finalData.append(ID_REPORT+"^");
			finalData.append(tradeReport.getErrorCode()+"^");
			finalData.append(replyData.length()+"^");
			finalData.append(replyData.toString());
		}
		else
		{
			finalData.append(ID_REPORT+"^");
			finalData.append(tradeReport.getErrorCode()+"^");
			finalData.append(tradeReport.getMessage());
		}
		belmebexLogger.debug("Control returning from method -> getString "+this.getClass().getName());
		return finalData.toString();
	}
	
	/**
	 * Names are upper-cased, so keys match case-insensitively, and a repeated name keeps its last
	 * value. Any exception returns null, but fields already assigned stay changed.
	 */
	public Object makeObjectFromString(String data)
	{
		belmebexLogger.debug("Control entered in method -> makeObjectFromString" + this.getClass().getName());
		
		HashMap<String, String> variableMap = new HashMap<String, String>();

		StringTokenizer st = new StringTokenizer(data,"$");
		
		try
		{
			while(st.hasMoreTokens())
			{
				String nameValue = st.nextToken();
				StringTokenizer token = new StringTokenizer(nameValue,"=");
				String name = token.nextToken().toUpperCase();
				// Only text up to the next '=' is kept, so 'a=b=c' stores 'b'. 'scrip=' throws
				// NoSuchElementException, so the call returns null.
				String value = token.nextToken();
				variableMap.put(name,value);
			}

			this.setReportName(variableMap.get("REPORTNAME"));
			this.sessionNo = variableMap.get("SESSIONNO");
			this.clientCode = variableMap.get("CLIENTCODE");
			this.exchange = variableMap.get("EXCHANGE");
			this.group = variableMap.get("GROUP");
			this.scrip = variableMap.get("SCRIP");
			this.orderBY = variableMap.get("ORDERBY");
			this.requestedBy = variableMap.get("REQUESTEDBY");
			// A missing SOURCE or REPORTTYPE passes null to parseInt, which throws and makes the
			// call return null; other missing keys just leave their fields null.
			this.source = Integer.parseInt(variableMap.get("SOURCE"));
			
			this.tradingAccount=variableMap.get("TRADINGACCOUNT");
			this.period=variableMap.get("PERIOD");
			this.setReportType(Integer.parseInt(variableMap.get("REPORTTYPE")));
			
			orderCategory=variableMap.get("ORDERCATEGORY"); 
			M2MBPLFor=variableMap.get("M2MBPLFOR");
			exposureFor=variableMap.get("EXPOSUREFOR");
			lastUpdationDate=variableMap.get("LASTUPDATIONDATE");
			lastUpdationTime=variableMap.get("LASTUPDATIONTIME");
			timeStamp=variableMap.get("TIMESTAMP");
			markUnmark=variableMap.get("MARKEDTYPE");
			
		}catch(Exception e){
			return null;
		}
		belmebexLogger.debug("Control returning from method -> makeObjectFromString"+this.getClass().getName());
		
		return this;
	}

	public String getRequestedBy() {
		return requestedBy;
	}
	public void setRequestedBy(String requestedBy) {
		this.requestedBy = requestedBy;
	}
	public double getFaOrderID() {
		return faOrderID;
	}

	public void setFaOrderID(double faOrderID) {
		this.faOrderID = faOrderID;
	}
}
