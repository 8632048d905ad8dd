/*
 * Returns quotes like a plain quote request, but lets the caller choose columns and a header flag.
 * Tickers and Exchange are required, checked in that order, and each missing one gives a 500
 * error. The quote is written as an OK response when it is not null.
 */
package com.belmebex.tradeanywhere.services;

import com.belmebex.tradeanywhere.httptradingserver.BaseServices;
import com.belmebex.tradeanywhere.httptradingserver.ParseHTTPRequest;

public class GetSpecifiedQuote extends BaseServices
{

	public void execute() throws Exception
	{
		boolean exLiveFlag = false;
		String TickersList = null;
		if ((TickersList = getRequest().getParameter("Tickers")) == null)
		{
			getOutput().write(ParseHTTPRequest.getErrorResponse("getQuote: No ticker list specified", 500).getBytes());
			return;
		}
		
		String Exchange = null;
		if ((Exchange = getRequest().getParameter("Exchange")) == null)
		{
			getOutput().write(ParseHTTPRequest.getErrorResponse("getQuote: No exchange specified", 500).getBytes());
			return;
		}
		
		String columns = null;
		// A missing Columns parameter is passed on as an empty string rather than null.
		if ((columns = getRequest().getParameter("Columns")) == null)
			columns = "";
		
		String isLive=null;
		// Only "true", ignoring case and surrounding spaces, sets the flag. Any other value, or no
		// Header at all, leaves it false.
		if ((isLive = getRequest().getParameter("Header")) != null)
			exLiveFlag = isLive.trim().equalsIgnoreCase("true");
			
		String ret = null;
		ret = getHistoryQuotes().getQuote(Exchange, TickersList, columns, exLiveFlag);
		if (ret != null)
			getOutput().write(ParseHTTPRequest.getOkResponse(ret).getBytes());
	}
}
