/*
 * Stand-in for the charting library that tormedor.chart was built on (no registry serves it).
 * Written from the callers in tormedor.chart: a y axis scaled over high and low values.
 */
package tormedor.chart;

public class HiLoAxis extends Axis {

	public HiLoAxis(Dataset[] d, boolean isXAxis, Plotarea p) {
		super(d, isXAxis, p);
		setBarScaling(true);
	}
}
