/*
 * Stand-in for the charting library that tormedor.chart was built on (no registry serves it).
 * Written from the callers in tormedor.chart: the base of TechnicalChart.
 */
package tormedor.chart;

import java.awt.Graphics;
import java.awt.Image;

/**
 * Holds the chart's shared state; the subclass builds the background and plot areas itself.
 */
public abstract class Chart {

	public Background background;
	public Plotarea plotarea;
	public Globals globals;
	public LegendInterface legend;
	public boolean legendVisible = false;
	public boolean xAxisVisible = true;
	public Graphics canvas;
	private String name;
	private Image image;
	private RotateString stringRotator;
	private boolean useDisplayList = true;

	public Chart() {
	}

	public Chart(String name) {
		this.name = name;
	}

	public Chart(String name, Graphics canvas) {
		this.name = name;
		this.canvas = canvas;
	}

	public void initGlobals() {
		globals = new Globals();
	}

	public Globals getGlobals() {
		return globals;
	}

	public DisplayList getDisplayList() {
		return globals == null ? null : globals.getDisplayList();
	}

	public Background getBackground() {
		return background;
	}

	public void resize(int w, int h) {
		globals.maxX = w;
		globals.maxY = h;
		if (background != null) {
			background.gWidth = w;
			background.gHeight = h;
		}
	}

	public int getWidth() {
		return globals.maxX;
	}

	public int getHeight() {
		return globals.maxY;
	}

	public Image getImage() {
		return image;
	}

	public void setImage(Image i) {
		image = i;
	}

	public RotateString getStringRotator() {
		return stringRotator;
	}

	public void setStringRotator(RotateString r) {
		stringRotator = r;
	}

	public String getName() {
		return name;
	}

	public void setUseDisplayList(boolean b) {
		useDisplayList = b;
	}
}
