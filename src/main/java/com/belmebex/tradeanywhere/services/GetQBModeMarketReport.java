/*
 * Fetches a market report for a user and exchange. execute requires the UserName and Exchange
 * parameters and passes them to getQBModeMarketReport on the shared history-quotes object. A
 * non-null result is wrapped in an OK response. Either missing parameter returns an error
 * response.
 */
package com.belmebex.tradeanywhere.services;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.tradeanywhere.httptradingserver.BaseServices;
import com.belmebex.tradeanywhere.httptradingserver.ParseHTTPRequest;
import com.belmebex.util.BelmebexLogger;

public class GetQBModeMarketReport extends BaseServices {

	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory
			.getBelmebexLogger(GetQBModeMarketReport.class);

	@Override
	public void execute() throws Exception {
		String UserName;

		if ((UserName = this.getRequest().getParameter("UserName")) == null) {
			this.getOutput()
					.write(ParseHTTPRequest
							.getErrorResponse(
									"getQBModeMarketReport: No ticker list specified",
									500).getBytes());
			return;
		}

		String Exchange;
		if ((Exchange = this.getRequest().getParameter("Exchange")) == null) {
			this.getOutput()
					.write(ParseHTTPRequest
							.getErrorResponse(
									"getQBModeMarketReport: No ticker list specified",
									500).getBytes());
			return;
		}

		String data = this.getHistoryQuotes().getQBModeMarketReport(UserName,
				Exchange);

		// A null report leaves the output empty, and no error response is written.
		if (data != null) {
			this.getOutput().write(ParseHTTPRequest.getOkResponse(data).getBytes());
		}

	}
}
