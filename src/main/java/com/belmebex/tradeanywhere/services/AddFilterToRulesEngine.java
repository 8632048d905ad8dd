/*
 * Reads the required Exchange and AUDString request parameters and returns a 500 error response if
 * either is missing. It then passes both to the history-quotes component's AddFilterToRulesEngine
 * and writes the result as an OK response. When that result is null, nothing is written at all.
 */
package com.belmebex.tradeanywhere.services;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.tradeanywhere.httptradingserver.BaseServices;
import com.belmebex.tradeanywhere.httptradingserver.ParseHTTPRequest;
import com.belmebex.util.BelmebexLogger;

public class AddFilterToRulesEngine extends BaseServices {
	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(AddFilterToRulesEngine.class);

	
public void execute() throws Exception {
		
		String	Exchange = null;
		String	AUDString = null;
		String data = null;
		
	if((Exchange = getRequest().getParameter(("Exchange"))) == null)
      {
		 getOutput().write(ParseHTTPRequest.getErrorResponse("getQBModeMarketReport: No ticker list specified",500).getBytes());
		 return;	
	  }
	
	if((AUDString = getRequest().getParameter(("AUDString"))) == null)
	  {
		 getOutput().write(ParseHTTPRequest.getErrorResponse("getQBModeMarketReport: No ticker list specified",500).getBytes());
		 return;	
	  }

	data = getHistoryQuotes().AddFilterToRulesEngine(Exchange,AUDString);
	
	if (data !=null)
		 getOutput().write(ParseHTTPRequest.getOkResponse(data).getBytes());

	}

}
