/*
 * Reads Scrip and Exchange and replies with a 500 error if either is missing. It loads the scrip's
 * row through GetCompanyInformation.loadCompanyInformation, the same query that service uses, and
 * renders it as an HTML page. A null row gives a one-line "no profile" page. An exception from the
 * load propagates before any reply is written here.
 */
package com.belmebex.tradeanywhere.services;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.tradeanywhere.httptradingserver.BaseServices;
import com.belmebex.tradeanywhere.httptradingserver.ParseHTTPRequest;
import com.belmebex.util.BelmebexLogger;
import com.belmebex.util.StringParser;

/**
 * The company profile page that the market watch's Company Profile opens in the browser (the
 * terminal's companyResearchURL followed by the scrip's exchange code, then "&exchange="): the
 * company's name and its contract information (GetCompanyInformation) as an HTML table.
 */
public class GetCompanyProfile extends BaseServices {

	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(GetCompanyProfile.class);

	@Override
	public void execute() throws Exception {

		String scrip = this.getRequest().getParameter("Scrip");
		String exchange = this.getRequest().getParameter("Exchange");
		if (scrip == null || exchange == null) {
			this.getOutput().write(ParseHTTPRequest.getErrorResponse("getCompanyProfile: No scrip or exchange specified", 500).getBytes());
			return;
		}
		belmebexLogger.debug(new StringBuilder("getCompanyProfile: Request received for ").append(exchange).append(" ").append(scrip).toString());

		String[] row = GetCompanyInformation.loadCompanyInformation(this.getTpConnPool(), exchange, scrip);
		StringBuilder page = new StringBuilder("<html><head><title>Company Profile</title></head><body>");
		// null means the procedure returned no row for this exchange and scrip.
		if (row == null)
			page.append("<p>No profile found for ").append(StringParser.escapeHtml(scrip)).append(" on ").append(StringParser.escapeHtml(exchange)).append(".</p>");
		else {
			// The company name is the column after the twelve FIELDS values, at index
			// FIELDS.length = 12.
			page.append("<h2>").append(row[GetCompanyInformation.FIELDS.length]).append(" (").append(StringParser.escapeHtml(exchange)).append(")</h2><table>");
			// One table row per label, in FIELDS order, which is the procedure's column order.
			for (int i = 0; i < GetCompanyInformation.FIELDS.length; i++)
				page.append("<tr><td>").append(GetCompanyInformation.FIELDS[i]).append("</td><td>")
						.append(row[i] == null ? "-" : row[i]).append("</td></tr>");
			page.append("</table>");
		}
		this.getOutput().write(ParseHTTPRequest.getOkResponse(page.append("</body></html>").toString()).getBytes());
	}
}
