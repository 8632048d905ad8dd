package com.belmebex.tradeanywhere.services;

/**
 * Deletes the user's chart page of the given name from MP2k_PageTemplates, as DeleteMWatch does a market watch.
 */
public class DeleteChartPage extends DeleteMWatch {

	/**
	 * Replies say "Chart page". The request parameter is still template_Name.
	 */
	public DeleteChartPage() {
		super("deleteChartPage", "MP2k_PageTemplates", "PageName", "Chart page");
	}
}
