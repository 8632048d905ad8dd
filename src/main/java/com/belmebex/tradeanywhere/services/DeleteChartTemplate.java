package com.belmebex.tradeanywhere.services;

/**
 * Deletes the user's chart template of the given name from MP2k_ChartTemplates, as DeleteMWatch does a market watch.
 */
public class DeleteChartTemplate extends DeleteMWatch {

	/**
	 * Replies say "Chart template". The request parameter is still template_Name.
	 */
	public DeleteChartTemplate() {
		super("deleteChartTemplate", "MP2k_ChartTemplates", "TemplateName", "Chart template");
	}
}
