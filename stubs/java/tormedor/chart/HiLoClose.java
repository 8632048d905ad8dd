/*
 * Stand-in for the charting library that tormedor.chart was built on (no registry serves it).
 * Written from the callers in tormedor.chart: a high-low-close bar plot.
 */
package tormedor.chart;

import java.awt.Graphics;
import java.awt.Point;

/**
 * Each datum's y2..y3 is a vertical bar with a tick at y (the close).
 */
public class HiLoClose extends Plot {

	public HiLoClose(Dataset[] data, AxisInterface x, AxisInterface y, Plotarea p) {
		super(data, x, y, p);
	}

	public void draw(Graphics g) {
		readAxes();
		buildDataXfm();
		for (int s = 0; datasets != null && s < datasets.length && datasets[s] != null; s++) {
			Gc gc = datasets[s].getGc();
			for (int i = 0; i < datasets[s].data.size(); i++) {
				Datum d = datasets[s].getDataElementAt(i);
				Point hi = dataXfm.point(d.x, d.y2), lo = dataXfm.point(d.x, d.y3), c = dataXfm.point(d.x, d.y);
				gc.drawLine(g, hi, lo);
				gc.drawLine(g, c, new Point(c.x + (int) Math.max(clusterWidth, 1), c.y));
			}
		}
	}
}
