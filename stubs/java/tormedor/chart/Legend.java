/*
 * Stand-in for the charting library that tormedor.chart was built on (no registry serves it).
 * Written from the callers in tormedor.chart, which only create and hold a legend.
 */
package tormedor.chart;

public class Legend implements LegendInterface {

	private Dataset[] datasets;
	private Globals globals;

	public Legend(Dataset[] d, Globals g) {
		datasets = d;
		globals = g;
	}
}
