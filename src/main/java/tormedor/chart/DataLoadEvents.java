package tormedor.chart;

/**
 * Events that are called when data is loaded or fails to load.
 * 
 * */
public interface DataLoadEvents {
	
	public String getRegisteredKey(String key, String requestTime);

	/**
	 * Called with the loaded data for a symbol, the key and bar size, and the chart it belongs to.
	 */
	public void dataLoaded(String symbol, String key, int barSize, String data, TAControl chart);

	public void dataLoaderError(String symbol, String message);
	
}
