/*
 * Carries one report request and its reply for a trading report service. getParamString turns the
 * public fields into an '&'-joined name=value query. setValues parses a '#'-separated server reply
 * into the inherited column and result lists. getString writes those lists back out as a
 * '^'-prefixed reply, and makeObjectFromString fills the fields from '$'-separated NAME=value
 * pairs. setValues adds to whatever the column and result lists already hold, so each call appends
 * to earlier contents.
 */
package com.belmebex.fasttrade.tradingcontrol;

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
	public String lastUpdationDate = null;
	public String lastUpdationTime = null;
	public String fromDate         = null;
	public String toDate           = null;
	public String orderID          = null;
	public String dealerLoginName  = null;
	public int    source;	

	private StringBuffer paramString;
	/**
	 * Leads every string built by getString, followed by '^' and the error code.
	 */
	private String ID_REPORT = "1020";
	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(TradeAnywhereExecution.class);

	@Override
	public Response setValues(String valuesList)
	{
		String rowDelimiter = "#";
		String colDelimiter = "^";

		// The expected reply is "$Success#$Start#code#message#header#row#...#$end".
		// StringTokenizer skips empty tokens, so "##" counts as a single separator.
		StringTokenizer st = new StringTokenizer(valuesList.trim(), rowDelimiter);

		// The next five reads do not check hasMoreTokens. A shorter reply throws
		// NoSuchElementException, and a non-numeric code throws NumberFormatException, instead of
		// returning a Response.
		String tmp = st.nextToken();

		if(!tmp.equalsIgnoreCase("$Success"))
		{
			return new Response(Integer.MAX_VALUE, "Bad response from server", null);
		}

		tmp = st.nextToken();

		if(!tmp.equalsIgnoreCase("$Start"))
		{
			return new Response(Integer.MAX_VALUE, "Bad response from server", null);
		}

		tmp = st.nextToken();

		setErrorCode(Integer.parseInt(tmp));
		tmp = st.nextToken();

		setMessage(tmp);

		tmp = st.nextToken();

		MyStringTokenizer tmpSt = new MyStringTokenizer(tmp, colDelimiter, true);

		while(tmpSt.hasMoreTokens())
		{
			getColumnList().add(tmpSt.myNextToken(colDelimiter));
		}

		// tmp keeps the last token read, so the check after the loop can tell whether "$end" was
		// reached. Any tokens after "$end" are ignored.
		while(st.hasMoreTokens())
		{
			tmp = st.nextToken();

			if(tmp.equalsIgnoreCase("$end"))
			{
				break;
			}

			tmpSt = new MyStringTokenizer(tmp, colDelimiter, true);

			List row = new ArrayList();

			while(tmpSt.hasMoreTokens())
			{
				row.add(tmpSt.myNextToken(colDelimiter));
			}

			getResultList().add(row);
		}

		// For "$Success#$Start#0#OK#A^B#1^2" the loop ends on "1^2", so the reply is reported
		// incomplete with code Integer.MAX_VALUE. With no rows and no "$end", tmp is still the
		// header and the same happens.
		if(!tmp.equalsIgnoreCase("$end"))
		{
			return new Response(Integer.MAX_VALUE, "Incomplete response from server", null);
		}

		return new Response(getErrorCode(), getMessage(), this);
	}

	@Override
	public String getParamString()
	{
		// Starts a new buffer on each call. Null fields print as "null" through string
		// concatenation, except reportDate. No value is URL-encoded.
		paramString = new StringBuffer();

		paramString.append("sessionNo="+sessionNo);
		paramString.append("&clientCode="+clientCode);
		paramString.append("&tradingAccount="+tradingAccount);
		paramString.append("&exchange="+exchange);
		paramString.append("&group="+group);
		paramString.append("&scrip="+scrip);
		paramString.append("&period="+period);
		paramString.append("&orderBY="+orderBY);
		paramString.append("&requestedBy="+requestedBy);
		paramString.append("&message="+getMessage());
		paramString.append("&exposureFor="+exposureFor);
		// reportDate goes out empty when it is not set.
		paramString.append("&reportDate="+(reportDate == null ? "" : reportDate));
		paramString.append("&M2MBPLFor="+M2MBPLFor);
		paramString.append("&reportName="+getReportName());
		paramString.append("&orderCategory="+orderCategory);
		return paramString.toString();
	}

	/**
	 * The report name, record count, completion flag, error code and message come from
	 * tradeReport. The columns and rows come from this object's own lists.
	 */
	public String getString(TradeAnywhereReport tradeReport) 
	{
		StringBuffer columns = new StringBuffer();
		StringBuffer data = new StringBuffer();
		StringBuffer replyData =	new StringBuffer();
		StringBuffer finalData = new StringBuffer();   
		// For code 0, columns A,B and one row 1,2, the result is
		// "1020^0^<len>^ReportName=...$NoOfRecords=...$IsDownloadComplete=...$A^B^$1~2~#". Each
		// column ends with '^', each cell with '~' and each row with '#'.
		if(tradeReport.getErrorCode() == 0)
		{
			for (int i=0;i< getColumnList().size();i++)
			{
				columns.append(getColumnList().get(i)+"^");
			}
			int rowCount=getResultList().size();
			List row;

			for	 (int i=0;i<rowCount;i++)
			{
				row=(List) getResultList().get(i);
				for (int j=0;j<row.size();j++)
				{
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
			// The length is replyData's character count, so replyData must be complete before this
			// line.
			finalData.append(replyData.length()+"^");
			finalData.append(replyData.toString());
		}	
		else  
		{
			// A non-zero code gives only the id, the code and the message, with no length field.
			finalData.append(ID_REPORT+"^");
			finalData.append(tradeReport.getErrorCode()+"^");      
			finalData.append(tradeReport.getMessage());
		}

		return finalData.toString();	
	}

	public Object makeObjectFromString(String data)
	{	
		HashMap variableMap	= new HashMap();
		StringTokenizer st = new StringTokenizer(data,"$");
		try
		{
			while (st.hasMoreTokens())
			{
				String nameValue = st.nextToken();
				StringTokenizer token	  = new StringTokenizer(nameValue,"=");
				// Names are upper-cased, so keys match regardless of case, and a repeated name
				// keeps its last value. A value is cut at its first '='. A pair without '='
				// throws, which makes the method return null.
				String name = (token.nextToken()).toUpperCase();
				String value = token.nextToken();
				variableMap.put(name,value);
			}
			this.setReportName((String)variableMap.get("REPORTNAME"));
			this.sessionNo = (String)variableMap.get("SESSIONNO");
			this.clientCode = (String)variableMap.get("CLIENTCODE");
			this.exchange = (String)variableMap.get("EXCHANGE");
			this.group = (String)variableMap.get("GROUP");
			this.scrip = (String)variableMap.get("SCRIP");
			this.orderBY = (String)variableMap.get("ORDERBY");
			this.requestedBy = (String)variableMap.get("REQUESTEDBY");
			// If SOURCE or REPORTTYPE is absent, parseInt(null) throws and null is returned.
			// Fields assigned before that point keep their new values. Other absent keys set their
			// field to null.
			this.source = Integer.parseInt((String)variableMap.get("SOURCE"));
			this.tradingAccount = (String)variableMap.get("TRADINGACCOUNT");
			this.period = (String)variableMap.get("PERIOD");
			this.setReportType(Integer.parseInt((String)variableMap.get("REPORTTYPE")));
			this.orderCategory = (String)variableMap.get("ORDERCATEGORY");	
			this.M2MBPLFor = (String)variableMap.get("M2MBPLFOR");	
			this.exposureFor = (String)variableMap.get("EXPOSUREFOR");	
			this.lastUpdationDate = (String)variableMap.get("LASTUPDATIONDATE");
  			this.lastUpdationTime = (String)variableMap.get("LASTUPDATIONTIME");
	  		this.fromDate = (String)variableMap.get("FROMDATE");	
		  	this.toDate = (String)variableMap.get("TODATE");
  			this.dealerLoginName = (String)variableMap.get("DEALERLOGINNAME");
			// Returns this same instance, now filled in, rather than a new object.
			return this;  
		}
		catch(Exception e)
		{
			return null;
		}
	}			
}
