/*
 * Draws one vertical stick per data point of the first dataset, from the y-axis start up to the
 * point's value. A stick is coloured up when its value is at least the previous one and down
 * otherwise. draw and drawInd recompute the axis ranges and the transform, then call doBar for
 * each point. With tick scaling, a stick's x is an axis index held in StartIndex rather than the
 * point's x. drawInd uses each point's own colour, and draw uses the dataset colour.
 */
package tormedor.chart;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;

public class TA_stick extends Stick implements TA_plotobject
{
  private int        StartIndex = 0;
  private boolean    Ind = false;
  private double     prevVal;
  private Color      upColor = Color.green;
  private Color      dnColor = Color.red;
    
  TA_stick(Dataset[] data, AxisInterface xAxis, AxisInterface yAxis, Plotarea plotarea)
  {
    super(data, xAxis, yAxis, plotarea);
  }
  
  public Dataset[] getDatasets()
  {
    return datasets;
  }

  /**
   * One colour pair serves every series; the series argument is ignored here and in both getters.
   */
  public void setColors(int series, Color up, Color dn)
  {
    upColor = up;
    dnColor = dn;
  }
  
  public Color getUpColor(int series)
  {
    return upColor;
  }
  
  public Color getDnColor(int series)
  {
    return dnColor;
  }
  
  public void setIndividualColors(boolean onoff)
  {
    Ind = onoff;
  }
  
  public boolean getIndividualColors()
  {
    return Ind;
  }
  
  public void setPlotarea(Plotarea P)
  {
    plotarea = P;
  }
  
  
  public void doBar(Graphics g, double width, int whichSet, int whichPt, boolean Ind)
  { 
    double    x[] = new double[2];
    double    y[] = new double[2];
    Point[]   pts;
    double    tmp;
    Color     clr;
    
    tmp = datasets[whichSet].getDataElementAt(whichPt).getX();

    // In a transparent tick-scaled chart the index advances until the axis x equals this point's
    // x, and the point is skipped if no such index is found; otherwise the index grows by one for
    // each stick.
    if (((TA_xaxis) xAxis).isTickScaling() && ((TA_xaxis) xAxis).isTransparentChart())
    {
      // Advance to the axis index holding this point's x value
      for (; StartIndex < (int) xAxisEnd && 
        xAxis.getDatasets()[0].getDataElementAt(StartIndex).getX() != tmp; 
        ++StartIndex)
        ;
      if (StartIndex >= (int) xAxisEnd &&
          (StartIndex >= xAxis.getDatasets()[0].data.size() ||
           xAxis.getDatasets()[0].getDataElementAt(StartIndex).getX() != tmp)) return;
    }
    x[0] = ((TA_xaxis) xAxis).isTickScaling() ? StartIndex : tmp;
    y[0] = yAxisStart;
    x[1] = ((TA_xaxis) xAxis).isTickScaling() ? StartIndex : tmp;
    if (((TA_xaxis) xAxis).isTickScaling() && !((TA_xaxis) xAxis).isTransparentChart())
      StartIndex++;
    y[1] = datasets[whichSet].getDataElementAt(whichPt).y;

    // The comparison uses the raw value before any log transform; drawInd sets prevVal to 0.0
    // first, but draw keeps the last value from the previous pass.
    if (upColor != null) if (y[1] >= prevVal)  datasets[whichSet].getDataElementAt(whichPt).getGc().setLineColor(upColor);
    if (dnColor != null) if (y[1] < prevVal) datasets[whichSet].getDataElementAt(whichPt).getGc().setLineColor(dnColor);
    prevVal = y[1];
    // On a log axis both ends become base-10 logs, so a zero or negative start or value gives
    // negative infinity or NaN.
    if (((TA_axis)yAxis).getLogScale()) 
    {
      y[0] = Math.log(y[0])/Math.log(10);
      y[1] = Math.log(y[1])/Math.log(10);
    }
    
    pts = dataXfm.pointList(x, y);
    datasets[whichSet].getGc().globals = globals;
    if (Ind) clr = datasets[whichSet].getDataElementAt(whichPt).getGc().getLineColor();
    else     clr = datasets[whichSet].getGc().getLineColor();
    plotarea.getGc().setLineColor(clr);
    plotarea.getGc().drawLine(g, pts[0], pts[1]);
    
    // Each stick is registered twice with the same end points, once under its data element and
    // once under this plot object.
    if (useDisplayList)
    {
      globals.displayList.addLine(datasets[whichSet].getDataElementAt(whichPt),pts[0],pts[1]);
      globals.displayList.addLine(this, pts[0],pts[1]);
    }
  }
    
  public void drawInd(Graphics g)
  {
    prevVal = 0.0;
    
    xAxisStart = xAxis.getAxisStart();
    xAxisEnd   = xAxis.getAxisEnd();
    yAxisStart = yAxis.getAxisStart();
    yAxisEnd   = yAxis.getAxisEnd();


    buildDataXfm();
    // Example: with xAxisStart 10, the first tick-scaled stick sits at index 10, the next at 11,
    // and so on.
    StartIndex = (int) xAxisStart;
    for (int i=0; i < datasets[0].data.size(); i++)
    {
      if (((TA_xaxis) xAxis).isTickScaling())
      {
        if (datasets[0].getDataElementAt(i).getX() >= 
            xAxis.getDatasets()[0].getDataElementAt((int)xAxisStart).getX()) 
          doBar(g, clusterWidth, 0, i, true);
        // When xAxisEnd is below the data size, stops at the point whose x reaches the axis x at
        // xAxisEnd - 1, or once the index reaches xAxisEnd; draw instead uses the axis x at
        // xAxisEnd and strict comparisons.
        if (xAxisEnd < datasets[0].data.size() && 
            (datasets[0].getDataElementAt(i).getX() >= xAxis.getDatasets()[0].getDataElementAt((int)xAxisEnd-1).getX() ||
              StartIndex >= xAxisEnd)) return;
      }
      else   doBar(g, clusterWidth, 0, i, true);
    }
  }
  
  @Override
  public void draw(Graphics g)
  {
    if (Ind)
    {
      drawInd(g);
      return;
    }

    xAxisStart = xAxis.getAxisStart();
    xAxisEnd   = xAxis.getAxisEnd();
    yAxisStart = yAxis.getAxisStart();
    yAxisEnd   = yAxis.getAxisEnd();


    buildDataXfm();
    StartIndex = (int) xAxisStart;
    for (int i=0; i < datasets[0].data.size(); i++)
    {
      if (((TA_xaxis) xAxis).isTickScaling())
      {
        if (datasets[0].getDataElementAt(i).getX() >=
         xAxis.getDatasets()[0].getDataElementAt((int)xAxisStart).getX()) 
          doBar(g, clusterWidth, 0, i, false);
        if (xAxisEnd < datasets[0].data.size() && 
           (datasets[0].getDataElementAt(i).getX() > xAxis.getDatasets()[0].getDataElementAt((int)xAxisEnd).getX() ||
            StartIndex > xAxisEnd)) return;
      }
      else   doBar(g, clusterWidth, 0, i, false);
    }
  }
  
  public Transform getDataXm()
  {
    return dataXfm;
  }
  
  public void buildDataXfm()
  {
    super.buildDataXfm();
  }
}
