/*
 * Stand-in for the charting library that tormedor.chart was built on (no registry serves it).
 * Written from the callers in tormedor.chart: the type of every x and y axis.
 */
package tormedor.chart;

import java.awt.Font;
import java.awt.Graphics;

public interface AxisInterface {
	public double getAxisStart();
	public double getAxisEnd();
	public void setAxisStart(double d);
	public void setAxisEnd(double d);
	public Dataset[] getDatasets();
	public void setDatasets(Dataset[] d);
	public void setAutoScale(boolean b);
	public void draw(Graphics g);
	public int getSide();
	public void setSide(int side);
	public Font getLabelFont();
	public void setNumLabels(int n);
	public int getNumMajTicks();
	public void setNumGrids(int n);
	public void setLabelFormat(int f);
	public void setLabelPrecision(int p);
}
