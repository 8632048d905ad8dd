/*
 * Stand-in for the charting library that tormedor.chart was built on (no registry serves it).
 * Written from the callers in tormedor.chart: the date axis that TA_xaxis refines.
 */
package tormedor.chart;

public class DateAxis extends Axis {

	public DateAxis(Dataset[] d, boolean isXAxis, Plotarea p) {
		super(d, isXAxis, p);
	}
}
