/*
 * Serves the query-mode market report. A UserID request parameter must be present, or a 500 error
 * is written and the request ends. Otherwise the report is fetched from the history-quotes source
 * and written as an OK response.
 */
package com.belmebex.tradeanywhere.services;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.tradeanywhere.httptradingserver.BaseServices;
import com.belmebex.tradeanywhere.httptradingserver.ParseHTTPRequest;
import com.belmebex.util.BelmebexLogger;

public class GetQueryModeMarketReport extends BaseServices
{

	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(GetQueryModeMarketReport.class);
	
	@Override
	public void execute() throws Exception
	{
		String userID = null;
		if ((userID = getRequest().getParameter("UserID")) == null)
		{
			getOutput().write(ParseHTTPRequest.getErrorResponse("getRulesEngineResult: No ticker list specified", 500).getBytes());
			return;
		}
		
		String ret = null;
		ret = getHistoryQuotes().getQueryModeMarketReport();  //Calling QueryModeMarketReport
		
		// A null report writes nothing at all, not even an error.
		if (ret != null)
			getOutput().write(ParseHTTPRequest.getOkResponse(ret).getBytes());
		
	}
}
