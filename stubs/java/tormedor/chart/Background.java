/*
 * Stand-in for the charting library that tormedor.chart was built on (no registry serves it).
 * Written from the callers in tormedor.chart: the chart's whole drawing surface.
 */
package tormedor.chart;

import java.awt.Graphics;

public class Background {

	public int gWidth = 0;
	public int gHeight = 0;
	private Gc gc;
	private boolean useDisplayList = false;

	public Background(Globals g) {
		gc = new Gc(g);
	}

	public Gc getGc() {
		return gc;
	}

	public void setUseDisplayList(boolean b) {
		useDisplayList = b;
	}

	public void draw(Graphics g) {
		g.setColor(gc.getFillColor());
		g.fillRect(0, 0, gWidth, gHeight);
	}
}
