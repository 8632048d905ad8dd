/*
 * Declares what a chart plot object offers: its plot area and datasets, up/down colors per series
 * with an individual-color switch, its data transform and a draw call; TA_ohlc implements it.
 */
package tormedor.chart;

import java.awt.Color;
import java.awt.Graphics;

public interface TA_plotobject {
  public void          setPlotarea(Plotarea P);
  public void          setIndividualColors(boolean onoff);
  public Dataset[]     getDatasets();
  public boolean       getIndividualColors();
  public Transform     getDataXm();
  public void          draw(Graphics g);
  public void          setColors(int series, Color up, Color dn);
  public Color         getUpColor(int series);
  public Color         getDnColor(int series);
  public void          buildDataXfm();
};
