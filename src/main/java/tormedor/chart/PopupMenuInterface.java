/*
 * Declares the menu actions that a chart's popup menu can request from whatever implements it,
 * each as a separate callback with no return value; most take no arguments, so the implementer
 * must get any needed state from its own fields.
 */
package tormedor.chart;

public abstract interface PopupMenuInterface
{

	/**
	 * The click position comes as x and y, and the panel is given as an int.
	 */
	public abstract void displayMenu(int x,int y,int panelNo);
	public abstract void doCompression(int menuid);
	public abstract void addIndicator();
	/**
	 * Here the panel number comes as a String, unlike displayMenu's int.
	 */
	public abstract void addNewSecurity(boolean replace,String panelNo);
	public abstract void togglexAxisGridLines();
	public abstract void ShowChartAttributes();
	public abstract void DeleteAllStudies();
	public abstract void MaximizeRestoreChart();
	public abstract void SaveStudies();
	public abstract void ChangeTemplate();
	public abstract void ToggleLogScale();
	public abstract void deleteWindow();
	public abstract void ManageStudies();
	public abstract void ShowStudyProperties();
	public abstract void changeSecurity();
	public abstract void swapRSCBaseForAllOpenCharts();
	public abstract void swapRSCBaseForAllCharts();
	/**
	 * Java names are case-sensitive, so this and MaximizeRestoreChart are two methods, and an
	 * implementer must supply both.
	 */
	public abstract void maximizeRestoreChart();
	public abstract void  changeSecurityForPage();
	public abstract void openChartColorsWindow();

	public abstract void saveTemplate();
	public abstract void savePage();
	public abstract void saveChartAsGif() ;
	public abstract void  showHideCharts();

	public abstract void horizontalLine();
	public abstract void  openNewChartWindow(boolean defaultChart);


}
