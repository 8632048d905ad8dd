/*
 * Stand-in for the charting library that tormedor.chart was built on (no registry serves it).
 * Written from the callers in tormedor.chart: maps data values to chart pixels and back.
 */
package tormedor.chart;

import java.awt.Point;

/**
 * Pixels count y upward from the bottom of the chart; the plot area's fractions (llX..urX,
 * llY..urY) of the chart size take the axis ranges.
 */
public class Transform {

	private double xStart, yStart, xScale, yScale, xOrigin, yOrigin;

	public Transform(double xStart, double xEnd, double yStart, double yEnd, Plotarea p, Globals g) {
		this.xStart = xStart;
		this.yStart = yStart;
		xOrigin = p.llX * g.maxX;
		yOrigin = p.llY * g.maxY;
		xScale = xEnd == xStart ? 0 : (p.urX - p.llX) * g.maxX / (xEnd - xStart);
		yScale = yEnd == yStart ? 0 : (p.urY - p.llY) * g.maxY / (yEnd - yStart);
	}

	public Point point(double x, double y) {
		return new Point((int) Math.round(xOrigin + (x - xStart) * xScale),
				(int) Math.round(yOrigin + (y - yStart) * yScale));
	}

	public Point[] pointList(double[] x, double[] y) {
		Point[] pts = new Point[Math.min(x.length, y.length)];
		for (int i = 0; i < pts.length; i++)
			pts[i] = point(x[i], y[i]);
		return pts;
	}

	public double xValue(int px) {
		return xScale == 0 ? xStart : xStart + (px - xOrigin) / xScale;
	}

	public double yValue(int py) {
		return yScale == 0 ? yStart : yStart + (py - yOrigin) / yScale;
	}
}
