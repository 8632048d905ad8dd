/*
 * Stand-in for the charting library that tormedor.chart was built on (no registry serves it).
 * Written from the callers in tormedor.chart: the state shared by Line, HiLoClose and Stick.
 */
package tormedor.chart;

import java.awt.Graphics;

/**
 * Datasets drawn against an x and a y axis inside a plot area; buildDataXfm maps the current
 * axis ranges onto the plot area.
 */
public abstract class Plot {

	public Dataset[] datasets;
	public AxisInterface xAxis, yAxis;
	public Plotarea plotarea;
	public Globals globals;
	public Transform dataXfm;
	public double xAxisStart, xAxisEnd, yAxisStart, yAxisEnd;
	protected boolean useDisplayList = true;
	protected double clusterWidth = 1;

	protected Plot(Dataset[] data, AxisInterface x, AxisInterface y, Plotarea p) {
		datasets = data;
		xAxis = x;
		yAxis = y;
		plotarea = p;
		globals = p.globals;
	}

	public void buildDataXfm() {
		dataXfm = new Transform(xAxisStart, xAxisEnd, yAxisStart, yAxisEnd, plotarea, globals);
	}

	protected void readAxes() {
		xAxisStart = xAxis.getAxisStart();
		xAxisEnd = xAxis.getAxisEnd();
		yAxisStart = yAxis.getAxisStart();
		yAxisEnd = yAxis.getAxisEnd();
	}

	public Dataset[] getDatasets() {
		return datasets;
	}

	public void setUseDisplayList(boolean b) {
		useDisplayList = b;
	}

	public abstract void draw(Graphics g);
}
