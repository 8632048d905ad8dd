/*
 * Stand-in for the charting library that tormedor.chart was built on (no registry serves it).
 * Written from the callers in tormedor.chart: the shared drawing state of one chart.
 */
package tormedor.chart;

import java.io.Serializable;

/**
 * Pixel size of the chart (maxX, maxY) and the display list used for hit testing.
 */
public class Globals implements Serializable {

	public int maxX = 0;
	public int maxY = 0;
	public transient DisplayList displayList;

	public Globals() {
		displayList = new DisplayList(this);
	}

	public DisplayList getDisplayList() {
		return displayList;
	}

	public int getMaxY() {
		return maxY;
	}
}
