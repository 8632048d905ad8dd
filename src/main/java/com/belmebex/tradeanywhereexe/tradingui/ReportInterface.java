/*
 * Contract a report panel implements: filtering rows by filter values, default and full column
 * lists, refresh, its filter panel and status label, filter mapping, status text per code, and key
 * handling.
 */
package com.belmebex.tradeanywhereexe.tradingui;

import java.awt.Label;
import java.awt.Panel;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

public interface ReportInterface 
{
	public abstract ArrayList getFilteredRows(String[] filterValues);
	public abstract String[] getDefaultColumnsList();
	public abstract String[] getTotalColumnsList();
	public abstract void refreshReport();
	public abstract Panel getFilterPanel();
	public abstract Label getStatusLabel();
	public abstract FilterMapping getFilterMapping();
	public abstract String getStatusMessage(int status);
	public abstract void keyPressed(KeyEvent e);

}
