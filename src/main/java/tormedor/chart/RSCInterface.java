package tormedor.chart;

import com.belmebex.util.dataurl.DataURLDisplayInterface;

/**
 * This interface contains all methods that properietary implementations will out of the core data manager.
 *
 */
public interface RSCInterface
{
    /**
     * Implemented by the proprietary side to supply tickers, status text, data and display hooks
     * to the chart.
     */
    public String selectTicker();
    public void statusMessage( String m);
    public DataManager getDataManager();
    public String getChartDataURL();
    public DataURLDisplayInterface getDisplayInterface();
    public boolean checkMinMaxWindow(long day, String originalTicker);
}
