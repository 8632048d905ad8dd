/*
 * Stand-in for the charting library that tormedor.chart was built on (no registry serves it).
 * Written from the callers in tormedor.chart: a linear x or y axis with ticks, labels and grid.
 */
package tormedor.chart;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.io.Serializable;
import java.text.NumberFormat;

/**
 * With autoscaling on, the range follows the data (getMinValsFromData/getMaxValsFromData);
 * setting a start or end switches autoscaling off. Side 1 puts a y axis on the left, any other
 * value on the right.
 */
public class Axis implements AxisInterface, Serializable {

	protected Plotarea plotarea;
	protected transient Globals globals;
	protected Dataset[] datasets;
	protected Gc gridGc, lineGc, tickGc;
	protected int numLabels = 10, side = 3, majTickLength = 5, minTickLength = 3;
	protected boolean lineVis = true, majTickVis = true, minTickVis = true, labelVis = true, gridVis = false;

	protected boolean isXAxis;
	private boolean autoScale = true;
	private boolean barScaling = false;
	private double axisStart = 0, axisEnd = 1;
	private int numMajTicks = 10, numMinTicks = 20, numGrids = 10;
	private int labelFormat = 0, labelPrecision = 2;
	private Font labelFont;
	private Color labelColor = Color.black;
	private String titleString;

	public Axis(Dataset[] d, boolean isXAxis, Plotarea p) {
		datasets = d;
		this.isXAxis = isXAxis;
		plotarea = p;
		globals = p == null ? null : p.globals;
		gridGc = new Gc(globals);
		gridGc.setLineColor(Color.lightGray);
		lineGc = new Gc(globals);
		tickGc = new Gc(globals);
		if (isXAxis)
			side = 0;
	}

	private int numSets() {
		int n = 0;
		while (datasets != null && n < datasets.length && datasets[n] != null)
			n++;
		return n;
	}

	public double getAxisStart() {
		if (autoScale && numSets() > 0)
			return getMinValsFromData(numSets());
		return axisStart;
	}

	public double getAxisEnd() {
		if (autoScale && numSets() > 0)
			return getMaxValsFromData(numSets());
		return axisEnd;
	}

	public void setAxisStart(double d) {
		if (autoScale)
			axisEnd = getAxisEnd();
		autoScale = false;
		axisStart = d;
	}

	public void setAxisEnd(double d) {
		if (autoScale)
			axisStart = getAxisStart();
		autoScale = false;
		axisEnd = d;
	}

	/** smallest x (x axis) or y value of the first nmsets datasets */
	protected double getMinValsFromData(int nmsets) {
		double min = Double.MAX_VALUE;
		for (int s = 0; s < nmsets; s++)
			for (int i = 0; i < datasets[s].data.size(); i++) {
				Datum d = datasets[s].getDataElementAt(i);
				min = Math.min(min, isXAxis ? d.x : d.y);
			}
		return min == Double.MAX_VALUE ? 0 : min;
	}

	protected double getMaxValsFromData(int nmsets) {
		double max = -Double.MAX_VALUE;
		for (int s = 0; s < nmsets; s++)
			for (int i = 0; i < datasets[s].data.size(); i++) {
				Datum d = datasets[s].getDataElementAt(i);
				max = Math.max(max, isXAxis ? d.x : (barScaling ? Math.max(d.y, d.y2) : d.y));
			}
		return max == -Double.MAX_VALUE ? 1 : max;
	}

	public Dataset[] getDatasets() {
		return datasets;
	}

	public void setDatasets(Dataset[] d) {
		datasets = d;
	}

	public void setAutoScale(boolean b) {
		autoScale = b;
	}

	public boolean getAutoScale() {
		return autoScale;
	}

	public void setBarScaling(boolean b) {
		barScaling = b;
	}

	public int getSide() {
		return side;
	}

	public void setSide(int s) {
		side = s;
	}

	public Font getLabelFont() {
		return labelFont;
	}

	public void setLabelFont(Font f) {
		labelFont = f;
	}

	public Color getLabelColor() {
		return labelColor;
	}

	public void setLabelColor(Color c) {
		labelColor = c;
	}

	public void setNumLabels(int n) {
		numLabels = Math.max(n, 0);
	}

	public int getNumLabels() {
		return numLabels;
	}

	public int getNumMajTicks() {
		return numMajTicks;
	}

	public void setNumMajTicks(int n) {
		numMajTicks = n;
	}

	public void setNumMinTicks(int n) {
		numMinTicks = n;
	}

	public int getNumGrids() {
		return numGrids;
	}

	public void setNumGrids(int n) {
		numGrids = n;
	}

	public void setLabelFormat(int f) {
		labelFormat = f;
	}

	public void setLabelPrecision(int p) {
		labelPrecision = p;
	}

	public int getLabelPrecision() {
		return labelPrecision;
	}

	public Gc getGridGc() {
		return gridGc;
	}

	public Gc getLineGc() {
		return lineGc;
	}

	public Gc getTickGc() {
		return tickGc;
	}

	public boolean getGridVis() {
		return gridVis;
	}

	public void setGridVis(boolean b) {
		gridVis = b;
	}

	public boolean getLabelVis() {
		return labelVis;
	}

	public boolean getLineVis() {
		return lineVis;
	}

	public boolean getMinTickVis() {
		return minTickVis;
	}

	public void setMinTickVis(boolean b) {
		minTickVis = b;
	}

	public String getTitleString() {
		return titleString;
	}

	public int getMajTickLength() {
		return majTickLength;
	}

	public void setMinTickLength(int l) {
		minTickLength = l;
	}

	/** label of an axis value; count is the label's position on the axis */
	protected String getLabel(double val, int count) {
		NumberFormat nf = NumberFormat.getInstance();
		nf.setMinimumFractionDigits(labelPrecision);
		nf.setMaximumFractionDigits(labelPrecision);
		return nf.format(val);
	}

	/** pixel position (x from the left, or y upward) of the i-th of numLabels evenly spaced labels */
	private int labelPos(int i) {
		int n = Math.max(numLabels - 1, 1);
		if (isXAxis)
			return (int) Math.round((plotarea.llX + (plotarea.urX - plotarea.llX) * i / n) * globals.maxX);
		return (int) Math.round((plotarea.llY + (plotarea.urY - plotarea.llY) * i / n) * globals.maxY);
	}

	private int axisPos() {
		if (isXAxis)
			return (int) Math.round(plotarea.llY * globals.maxY);
		return (int) Math.round((side == 1 ? plotarea.llX : plotarea.urX) * globals.maxX);
	}

	protected void drawGrids(Graphics g) {
		grids(g);
	}

	private void grids(Graphics g) {
		for (int i = 0; i < numLabels; i++) {
			int p = labelPos(i);
			if (isXAxis)
				gridGc.drawLine(g, p, (int) (plotarea.llY * globals.maxY), p, (int) (plotarea.urY * globals.maxY));
			else
				gridGc.drawLine(g, (int) (plotarea.llX * globals.maxX), p, (int) (plotarea.urX * globals.maxX), p);
		}
	}

	protected void drawTicks(Graphics g) {
		ticks(g);
	}

	private void ticks(Graphics g) {
		int a = axisPos(), dir = (isXAxis || side == 1) ? -1 : 1;
		for (int i = 0; i < numLabels; i++) {
			int p = labelPos(i);
			if (isXAxis)
				tickGc.drawLine(g, p, a, p, a + dir * majTickLength);
			else
				tickGc.drawLine(g, a, p, a + dir * majTickLength, p);
		}
	}

	protected void drawLabels(Graphics g) {
		labels(g);
	}

	private void labels(Graphics g) {
		FontMetrics fm = labelFont == null ? g.getFontMetrics() : g.getFontMetrics(labelFont);
		if (labelFont != null)
			g.setFont(labelFont);
		g.setColor(labelColor);
		double start = getAxisStart(), end = getAxisEnd();
		int n = Math.max(numLabels - 1, 1);
		for (int i = 0; i < numLabels; i++) {
			String s = getLabel(start + (end - start) * i / n, i);
			int p = labelPos(i), a = axisPos();
			if (isXAxis)
				g.drawString(s, p - fm.stringWidth(s) / 2, globals.maxY - a + majTickLength + fm.getAscent());
			else if (side == 1)
				g.drawString(s, a - majTickLength - fm.stringWidth(s), globals.maxY - p + fm.getAscent() / 2);
			else
				g.drawString(s, a + majTickLength, globals.maxY - p + fm.getAscent() / 2);
		}
	}

	protected void drawTitle(Graphics g, int dist) {
		if (titleString == null)
			return;
		FontMetrics fm = g.getFontMetrics();
		g.setColor(labelColor);
		int mid = (int) ((plotarea.llX + plotarea.urX) / 2 * globals.maxX);
		g.drawString(titleString, mid - fm.stringWidth(titleString) / 2,
				(int) ((1 - plotarea.llY) * globals.maxY) + dist + fm.getAscent());
	}

	/**
	 * Draws line, ticks, labels and grid with this class's own routines (subclasses that override
	 * the hooks fall back on this method).
	 */
	public void draw(Graphics g) {
		if (lineVis) {
			if (isXAxis)
				lineGc.drawLine(g, (int) (plotarea.llX * globals.maxX), axisPos(), (int) (plotarea.urX * globals.maxX), axisPos());
			else
				lineGc.drawLine(g, axisPos(), (int) (plotarea.llY * globals.maxY), axisPos(), (int) (plotarea.urY * globals.maxY));
		}
		if (majTickVis)
			ticks(g);
		if (labelVis)
			labels(g);
		if (gridVis)
			grids(g);
	}
}
