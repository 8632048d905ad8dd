/*
 * Returns quotes for a list of tickers on one exchange. Tickers and Exchange are checked in that
 * order, and the first one missing gets a 500 error that ends the request. The quote text comes
 * from the history-quotes source and is written as an OK response when it is not null.
 */
package com.belmebex.tradeanywhere.services;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.tradeanywhere.httptradingserver.BaseServices;
import com.belmebex.tradeanywhere.httptradingserver.ParseHTTPRequest;
import com.belmebex.util.BelmebexLogger;

public class GetQuote extends BaseServices
{
	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(GetQuote.class);
	
	public void execute() throws Exception
	{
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
		
		String ret = null;
		// Passes false as the final boolean flag, where GetSpecifiedQuote lets the caller set it
		// through Header.
		ret = getHistoryQuotes().getQuote(Exchange, TickersList, false);
		if (ret != null)
			getOutput().write(ParseHTTPRequest.getOkResponse(ret).getBytes());
	}
}
