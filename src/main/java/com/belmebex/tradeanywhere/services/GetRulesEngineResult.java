/*
 * Runs the rules engine with a filter taken from the request. A missing Filter parameter gets a
 * 500 error. A result that is not null is written as an OK response.
 */
package com.belmebex.tradeanywhere.services;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.tradeanywhere.httptradingserver.BaseServices;
import com.belmebex.tradeanywhere.httptradingserver.ParseHTTPRequest;
import com.belmebex.util.BelmebexLogger;

public class GetRulesEngineResult extends BaseServices
{
	
	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(GetRulesEngineResult.class);
	
	@Override
	public void execute() throws Exception
	{
		String FilterFlag = null;
		if ((FilterFlag = getRequest().getParameter("Filter")) == null)
		{
			getOutput().write(ParseHTTPRequest.getErrorResponse("getRulesEngineResult: No exchange specified", 500).getBytes());
			return;
		}
		
		// Every '^' becomes a space before the filter is passed on, so "A^B" becomes "A B".
		FilterFlag = FilterFlag.replace('^', ' ');
		
		String ret = null;
		ret = getHistoryQuotes().getRulesEngineResult(FilterFlag);
		
		if (ret != null)
			getOutput().write(ParseHTTPRequest.getOkResponse(ret).getBytes());
		
	}

}
