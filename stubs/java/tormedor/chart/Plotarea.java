/*
 * Stand-in for the charting library that tormedor.chart was built on (no registry serves it).
 * Written from the callers in tormedor.chart: one rectangular plotting region.
 */
package tormedor.chart;

import java.awt.Graphics;

/**
 * Corners are fractions (0..1) of the chart size, with y measured upward.
 */
public class Plotarea {

	public double llX = 0.1, llY = 0.1, urX = 0.9, urY = 0.9;
	public Gc gc;
	public Globals globals;
	private boolean useDisplayList = false;

	public Plotarea(Globals g) {
		globals = g;
		gc = new Gc(g);
	}

	public Gc getGc() {
		return gc;
	}

	public double getLlY() {
		return llY;
	}

	public double getUrY() {
		return urY;
	}

	public void setUseDisplayList(boolean b) {
		useDisplayList = b;
	}

	/** The corners are fractions, so a new chart size needs no change here. */
	public void resize(int width, int height) {
	}

	public void draw(Graphics g) {
		int x = (int) Math.round(llX * globals.maxX), y = (int) Math.round((1 - urY) * globals.maxY);
		int w = (int) Math.round((urX - llX) * globals.maxX), h = (int) Math.round((urY - llY) * globals.maxY);
		g.setColor(gc.getFillColor());
		g.fillRect(x, y, w, h);
		if (useDisplayList && globals.displayList != null)
			globals.displayList.addRectangle(this, new java.awt.Point(x, globals.maxY - y - h),
					new java.awt.Point(x + w, globals.maxY - y));
	}
}
