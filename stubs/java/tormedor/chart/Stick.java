/*
 * Stand-in for the charting library that tormedor.chart was built on (no registry serves it).
 * Written from the callers in tormedor.chart: a stick (vertical bar) plot.
 */
package tormedor.chart;

import java.awt.Graphics;

public class Stick extends Plot {

	private boolean doClip = false;

	public Stick(Dataset[] data, AxisInterface x, AxisInterface y, Plotarea p) {
		super(data, x, y, p);
	}

	public void setDoClip(boolean b) {
		doClip = b;
	}

	/** draws a stick from the axis start up to each y */
	public void draw(Graphics g) {
		readAxes();
		buildDataXfm();
		for (int s = 0; datasets != null && s < datasets.length && datasets[s] != null; s++)
			for (int i = 0; i < datasets[s].data.size(); i++) {
				Datum d = datasets[s].getDataElementAt(i);
				datasets[s].getGc().drawLine(g, dataXfm.point(d.x, yAxisStart), dataXfm.point(d.x, d.y));
			}
	}
}
