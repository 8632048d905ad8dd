/*
 * Answers an HTTP request with the UMC keys for a list of tickers. execute reads the tickerList
 * parameter and returns a 500 error response when it is missing. Otherwise it passes the list and
 * the optional Exchange parameter to getUMC and writes the result in an OK response.
 */
package com.belmebex.tradeanywhere.services;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.tradeanywhere.httptradingserver.BaseServices;
import com.belmebex.tradeanywhere.httptradingserver.ParseHTTPRequest;
import com.belmebex.util.BelmebexLogger;

/**
 * Returns the UMC keys of a '^'-separated ticker list, "TICKER^TICKER^EXG!code...#" per ticker,
 * or "$Error" when none is known.
 */
public class GetUMC extends BaseServices {

	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(GetUMC.class);

	@Override
	public void execute() throws Exception {

		 String tickerList = this.getRequest().getParameter("tickerList");
		 if(tickerList == null)
			{
				this.getOutput().write(ParseHTTPRequest.getErrorResponse("getUMC: No ticker list specified",500).getBytes());
				return;
			}
		 belmebexLogger.debug(new StringBuilder("getUMC: Request received for tickers = ").append(tickerList).toString());

		 try
		 {
			 String data = getUMC(tickerList, this.getRequest().getParameter("Exchange"));
			 // A null or empty lookup result becomes "$Error", so a request with a ticker list
			 // always gets a body.
			 if (data == null || data.length() <= 0)
				 data = "$Error";
			 this.getOutput().write(ParseHTTPRequest.getOkResponse(data).getBytes());
		 }
		 catch(Exception e)
		 {
			 // On failure an OK response with an empty body is written first; the exception is
			 // then logged and rethrown to the caller.
			 this.getOutput().write(ParseHTTPRequest.getOkResponse("").getBytes());
			 belmebexLogger.warn(e.getMessage());
			 throw e;
		 }
	}
}
