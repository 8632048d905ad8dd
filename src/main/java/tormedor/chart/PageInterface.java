/*
 * Declares the page-level chart operations an implementing page supplies: tracking and activating
 * the active TAPanel, changing security or template, maximizing, restoring and closing charts,
 * showing the chart toolbar, swapping the RSC base across charts, and returning a window handle.
 */
package tormedor.chart;

/*
 * Page interface 
 */
public interface PageInterface
{
   public abstract void setActiveChart(TAPanel chart);
   public abstract void changeSecurity();
   public abstract void changeSecurityForPage();
   public abstract void activateChart();
   public abstract void changeTemplate();
   public abstract void initControls();
   public abstract int getNumberOfCharts();
   public abstract void maximizeChart();
   public abstract void restorePage();
   public abstract void closeChart();
   public abstract boolean isActiveChart(TAPanel chart);
   public abstract void openNewChartWithTheSameTemplate(String security);
   public abstract void ShowHideChartToolbar(boolean show);
   public abstract boolean getChartToolbar();
   public abstract void swapRSCBaseForAllCharts();
   public abstract void swapRSCBaseForAllOpenCharts();
   public abstract long getWindowHandle();
}
