/*
 * Stand-in for the charting library that tormedor.chart was built on (no registry serves it).
 * Written from the callers in tormedor.chart: a line plot of each dataset.
 */
package tormedor.chart;

import java.awt.Graphics;
import java.awt.Point;

public class Line extends Plot {

	private boolean clip = true;
	private boolean scatterPlot = false;

	public Line(Dataset[] data, AxisInterface x, AxisInterface y, Plotarea p) {
		super(data, x, y, p);
	}

	public void setClip(boolean b) {
		clip = b;
	}

	public void setScatterPlot(boolean b) {
		scatterPlot = b;
	}

	/** Reads the axis ranges, then draws the line and the markers of every dataset. */
	public void draw(Graphics g) {
		readAxes();
		buildDataXfm();
		for (int i = 0; datasets != null && i < datasets.length; i++) {
			if (datasets[i] == null)
				continue;
			if (!scatterPlot)
				doLine(g, i);
			doMarkers(g, i);
		}
	}

	protected void doLine(Graphics g, int set) {
		Dataset d = datasets[set];
		Point prev = null;
		for (int i = 0; i < d.data.size(); i++) {
			Datum p = d.getDataElementAt(i);
			Point pt = dataXfm.point(p.x, p.y);
			if (prev != null)
				d.getGc().drawLine(g, prev, pt);
			prev = pt;
		}
	}

	protected void doMarkers(Graphics g, int set) {
		Dataset d = datasets[set];
		if (d.getGc().getImage() == null)
			return;
		for (int i = 0; i < d.data.size(); i++) {
			Datum p = d.getDataElementAt(i);
			d.getGc().drawImage(g, dataXfm.point(p.x, p.y));
		}
	}
}
