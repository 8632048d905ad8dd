/*
 * Turns report traffic into and out of text and keeps the parsed result on this object. setValues
 * reads a #-separated server reply into the error code, message, column list and row list
 * inherited from Report. getString then writes those lists back out as a reply tagged with
 * ID_REPORT. getParamString renders the request fields as &-joined name=value text.
 * makeObjectFromString fills those request fields from $-separated name=value pairs. Because the
 * lists live on the object, getString reports whatever the last setValues call left there.
 */
package com.belmebex.mpdotnet.tradingcontrol;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.tradeanywhere.tradingapi.Report;
import com.belmebex.tradeanywhere.tradingapi.Response;
import com.belmebex.util.BelmebexLogger;
import com.belmebex.util.MyStringTokenizer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

public class TradeAnywhereReport extends Report{
    /**
     * Rebuilt from nothing on every getParamString call, so it only ever holds the most recent
     * result.
     */
    private StringBuffer paramString;
    public String sessionNo;
    public String clientCode;
    public String tradingAccount,exchange,group,scrip,period,orderBY,requestedBy;
    public String exposureFor,reportDate,M2MBPLFor;
    public String orderType ;
    public String tranID;
    public String orderCategory;
    public String lastUpdationDate=null,lastUpdationTime=null,fromDate=null,toDate=null;
    public String orderID=null;
    public int source;
    /**
     * Record identifier written as the first ^-separated field of every string getString returns.
     */
    private String ID_REPORT="1020";
    private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory
            .getBelmebexLogger(TradeAnywhereExecution.class);
    /**
     * This function iterates thru' the Response and Creates object of Response
     * for a normal order type of report
     *
     * @param valuesList
     * @return Data Object
     */

    public Response setValues(String valuesList) {
        // Expects a reply such as $Success#$Start#0#OK#A^B#1^2#$end: two markers, a numeric error
        // code, a message, one header line of ^-separated columns, then row lines until $end. A
        // missing token makes nextToken throw NoSuchElementException, and a non-numeric code
        // throws NumberFormatException; neither is caught here.
        StringTokenizer st;
        String tmp, rowDelimiter = "#", colDelimiter = "^";
        MyStringTokenizer tmpSt;
        st = new StringTokenizer(valuesList.trim(), rowDelimiter);
        tmp = st.nextToken();
        // Any first token other than $Success, compared ignoring case, yields a Response with code
        // Integer.MAX_VALUE and no data object.
        if (!tmp.equalsIgnoreCase("$Success"))
            return (new Response(Integer.MAX_VALUE, "Bad response from server",
                    null));
        tmp = st.nextToken();
        if (!tmp.equalsIgnoreCase("$Start")) {
            return (new Response(Integer.MAX_VALUE, "Bad response from server",
                    null));
        }

        tmp = st.nextToken();
        // Code and message are stored before the rows are read, so they stay set on this object
        // even when a later check returns the MAX_VALUE failure response.
        setErrorCode(Integer.parseInt(tmp));

        tmp = st.nextToken();
        setMessage(tmp);

        tmp = st.nextToken();
        tmpSt = new MyStringTokenizer(tmp, colDelimiter, true);
        while (tmpSt.hasMoreTokens()) {

            getColumnList().add((tmpSt.myNextToken(colDelimiter)));
        }

        // Each later token becomes one row list appended to the result list; the loop stops at the
        // first $end.
        while (st.hasMoreTokens()) {
            tmp = st.nextToken();
            if (tmp.equalsIgnoreCase("$end"))
                break;
            tmpSt = new MyStringTokenizer(tmp, colDelimiter, true);
            List row = new ArrayList();
            while (tmpSt.hasMoreTokens())
                row.add((tmpSt.myNextToken(colDelimiter)));
            getResultList().add(row);
        }
        // tmp holds the last token read, so this passes only when the loop ended on $end. If the
        // reply stops after the header with no rows and no $end, tmp is still the header and the
        // reply counts as incomplete; rows already added stay in the result list.
        if (!tmp.equalsIgnoreCase("$end")) {
            return (new Response(Integer.MAX_VALUE,
                    "Incomplete response from server", null));
        }
        return (new Response(getErrorCode(), getMessage(), this));

    }
    public String getParamString() {
        // Fields are joined as name=value pairs separated by &, and a null field is written as the
        // text null.
        paramString = new StringBuffer();
        paramString.append("sessionNo=" + sessionNo);
        paramString.append("&clientCode=" + clientCode);
        paramString.append("&tradingAccount=" + tradingAccount);
        paramString.append("&exchange=" + exchange);
        paramString.append("&group=" + group);
        paramString.append("&scrip=" + scrip);
        paramString.append("&period=" + period);
        paramString.append("&orderBY=" + orderBY);
        paramString.append("&requestedBy=" + requestedBy);
        paramString.append("&message=" + getMessage());
        paramString.append("&exposureFor=" + exposureFor);
        // reportDate goes out empty when it is not set.
        paramString.append("&reportDate=" + (reportDate == null ? "" : reportDate));
        paramString.append("&M2MBPLFor=" + M2MBPLFor);
        paramString.append("&reportName=" + getReportName());
        paramString.append("&orderCategory=" + orderCategory);
        return paramString.toString();
    }
    /**
     * With error code 0 the result is 1020^0^<length>^<body>, where body is
     * ReportName=..$NoOfRecords=..$IsDownloadComplete=..$<columns>$<rows> and length is its
     * character count. Columns and rows come from this object's lists, while code, name, record
     * count and completion flag come from tradeReport.
     */
    public String getString(TradeAnywhereReport tradeReport) {
        StringBuffer columns = new StringBuffer();
        StringBuffer data = new StringBuffer();
        StringBuffer replyData = new StringBuffer();
        StringBuffer finalData = new StringBuffer();
        if (tradeReport.getErrorCode() == 0) {
            for (int i = 0; i < getColumnList().size(); i++) {
                // Every column is followed by ^, so columns A and B become A^B^.
                columns.append(getColumnList().get(i) + "^");
            }
            int rowCount = getResultList().size();
            for (int i = 0; i < rowCount; i++) {
                List row = (List) getResultList().get(i);
                for (int j = 0; j < row.size(); j++) {
                    // Cells end with ~ and each row ends with #, so rows [1,2] and [3] become
                    // 1~2~#3~#.
                    data.append(row.get(j) + "~");
                }
                data.append("#");
            }
            replyData.append("ReportName=" + tradeReport.getReportName());
            replyData.append("$NoOfRecords=" + tradeReport.getTotalNoOfRecords());
            replyData.append("$IsDownloadComplete=" + tradeReport.isDownloadComplete());
            replyData.append("$" + columns.toString());
            replyData.append("$" + data.toString());
            finalData.append(ID_REPORT + "^" );
            finalData.append(tradeReport.getErrorCode() + "^");
            finalData.append(replyData.length() + "^");
            finalData.append(replyData.toString());

        } else {
            // A non-zero code yields 1020^<code>^<message> with no length field.
            finalData.append(ID_REPORT + "^" );
            finalData.append(tradeReport.getErrorCode() + "^");
            finalData.append(tradeReport.getMessage());
        }

        return finalData.toString();

    }
    /**
     * Names are upper-cased, so matching ignores case, and a repeated name keeps its last value. A
     * value stops at its next =, so Scrip=A=B stores A. A name with no value, or a missing or
     * non-numeric SOURCE or REPORTTYPE, throws inside the try and the method returns null. Fields
     * assigned before the failure keep their new values, and keys that are absent set their fields
     * to null.
     */
    public Object makeObjectFromString(String data) {
        HashMap variableMap = new HashMap();
        StringTokenizer st = new StringTokenizer(data, "$");

        try{
            while (st.hasMoreTokens()) {
                String nameValue = st.nextToken();
                StringTokenizer token = new StringTokenizer(nameValue, "=");
                String name = token.nextToken().toUpperCase();
                String value = token.nextToken();
                variableMap.put(name, value);
            }
            setReportName((String) variableMap.get("REPORTNAME"));
            sessionNo=(String)variableMap.get("SESSIONNO");
            clientCode=(String)variableMap.get("CLIENTCODE");
            exchange=(String)variableMap.get("EXCHANGE");
            group=(String)variableMap.get("GROUP");
            scrip=(String)variableMap.get("SCRIP");
            orderBY=(String)variableMap.get("ORDERBY");
            requestedBy=(String)variableMap.get("REQUESTEDBY");
            source = Integer.parseInt((String)variableMap.get("SOURCE"));
            tradingAccount = (String) variableMap.get("TRADINGACCOUNT");
            period = (String) variableMap.get("PERIOD");
            setReportType(Integer.parseInt((String) variableMap.get("REPORTTYPE")));
            orderCategory=(String)variableMap.get("ORDERCATEGORY");
            M2MBPLFor = (String) variableMap.get("M2MBPLFOR");
            exposureFor = (String) variableMap.get("EXPOSUREFOR");
            lastUpdationDate = (String) variableMap.get("LASTUPDATIONDATE");
            lastUpdationTime = (String) variableMap.get("LASTUPDATIONTIME");
            fromDate = (String) variableMap.get("FROMDATE");
            toDate = (String) variableMap.get("TODATE");
            return this;

        }catch(Exception e){
            return null;

        }

    }
}
