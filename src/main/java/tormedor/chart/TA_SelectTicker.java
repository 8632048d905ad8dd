/*
 * Callbacks taking a chart panel, new-window flag and ticker, or an event.
 */
package tormedor.chart;

public interface TA_SelectTicker
{
	public void selectChart( TAPanel chart , boolean isNewWindow, String tick );
	public void showDataWindow(TA_events event);
		
}
