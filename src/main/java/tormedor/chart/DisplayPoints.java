package tormedor.chart;

/* Interface used to get the graphic functions
 * out of this library: displays point values and
 * hooks into the chart's event interface.
 */
public interface DisplayPoints {
	/**
	 * Shows the value at data index point of chart p.
	 */
	public void displayValue(int point, TechnicalChart p);

	
	/**
	 * Attaches to, or detaches from, the chart's event source src.
	 */
	public void activateEventInterface(TA_events src) ;
	public void deActivateEventInterface(TA_events src);

}
