/*
 * Stand-in for the charting library that tormedor.chart was built on (no registry serves it).
 * Written from the callers in tormedor.chart, which only hold a legend (they never draw one).
 */
package tormedor.chart;

public interface LegendInterface {
}
