/*
 * Stand-in for the charting library that tormedor.chart was built on (no registry serves it).
 * Written from the callers in tormedor.chart, which only create it and hand it to the chart.
 */
package tormedor.chart;

import java.awt.Component;

public class RotateString {

	private Component component;

	public RotateString(Component c) {
		component = c;
	}
}
