/*
 * Returns market depth for a list of tickers. execute requires the Tickers and Exchange parameters
 * and passes them, with false as the third argument, to getMDepth on the shared history-quotes
 * object. A non-null result is wrapped in an OK response. A missing parameter yields an error
 * response.
 */
package com.belmebex.tradeanywhere.services;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.tradeanywhere.httptradingserver.BaseServices;
import com.belmebex.tradeanywhere.httptradingserver.ParseHTTPRequest;
import com.belmebex.util.BelmebexLogger;

public class GetMDepth extends BaseServices {

	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory
			.getBelmebexLogger(GetMDepth.class);

	@Override
	public void execute() throws Exception {
		String TickersList;

		if ((TickersList = this.getRequest().getParameter("Tickers")) == null) {
			this.getOutput()
					.write(ParseHTTPRequest
							.getErrorResponse(
									"getMDepth: No ticker list specified", 500)
							.getBytes());
			return;
		}

		String exchange;
		if ((exchange = this.getRequest().getParameter("Exchange")) == null) {
			this.getOutput()
					.write(ParseHTTPRequest.getErrorResponse(
							"getMDepth: No exchange specified", 500).getBytes());
			return;
		}

		String data = this.getHistoryQuotes().getMDepth(exchange, TickersList,
				false);

		// A null result writes nothing to the output, not even an empty OK response.
		if (data != null) {
			this.getOutput().write(ParseHTTPRequest.getOkResponse(data).getBytes());
			
		}
	}
}
