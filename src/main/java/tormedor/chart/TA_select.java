/*
 * Builds and draws a selection overlay: select records the chosen chart object and turns its
 * points into a scatter line of markers, which draw then paints. Line, OHLC and stick objects get
 * markers sampled from their first dataset, one per MarkerDiv points. Line studies and text
 * objects get a fixed count of 2 or 4 from their line points. Each select replaces the previous
 * overlay, and draw paints nothing until select has built one.
 */
package tormedor.chart;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;

public class TA_select
{
  private Object SelObj;
  private int    TypeOfObject;
  private TA_dataset       data; 
  private TA_line          line;
  private TA_textobject    Ttext;
  private TA_stick          stick;
  private TA_linestudies   lStudies;
  /**
   * Points per marker; it must be nonzero because select divides dataset sizes by it, and any
   * result below 1 is raised to 1.
   */
  private int              MarkerDiv = 4;
  
  TA_select()
  {
    data = null;
    line = null;
  }
  
  public void setMarkerDivisor(int m)
  {
    MarkerDiv = m;
  }
  
  public int getMarkerDivisor()
  {
    return MarkerDiv;
  }

  /**
   * Builds a scatter line of markers along the selected graph object.
   */
  public void select(Object Obj, Image Img)
  {
    SelObj = Obj;
    if (Obj instanceof TA_line)
    {
      TA_line ln = (TA_line) Obj;
      // Example: 100 points with a divisor of 4 give 25 markers; 3 points give 0, which is raised
      // to 1.
      int NumOfMarkers  = ln.getDatasets()[0].getData().size()/MarkerDiv;
      NumOfMarkers = (NumOfMarkers>1)?NumOfMarkers:1;
      
      highlight(ln.getDatasets()[0], NumOfMarkers, ln.xAxis, ln.yAxis, ln.plotarea, Img);
    }
    else if (Obj instanceof TA_ohlc)
    {
      TA_ohlc ohlc = (TA_ohlc) Obj;
      int NumOfMarkers  = ohlc.datasets[0].getData().size()/MarkerDiv;
      NumOfMarkers = (NumOfMarkers>1)?NumOfMarkers:1;
      
      highlight(ohlc.datasets[0], NumOfMarkers, ohlc.xAxis, ohlc.yAxis, ohlc.plotarea, Img);
    }  
    else if (Obj instanceof TA_linestudies)
    {
      lStudies = (TA_linestudies) Obj;
      int NumOfMarkers  = 2;
      
      highlight(lStudies.getLinePoints(), NumOfMarkers, lStudies.getxAxis(), lStudies.getyAxis(), 
                lStudies.getPlotarea(),   Img);
    }  
    else if (Obj instanceof TA_textobject)
    {
      Ttext = (TA_textobject) Obj;
      int NumOfMarkers  = 4;
      
      highlight(Ttext.getLinePoints(), NumOfMarkers, Ttext.getxAxis(), Ttext.getyAxis(), 
                Ttext.getPlotarea(),   Img);
    }  
    else if (Obj instanceof TA_stick)
    {
      stick = (TA_stick) Obj;
      int NumOfMarkers  = stick.datasets[0].getData().size()/MarkerDiv;
      NumOfMarkers = (NumOfMarkers>1)?NumOfMarkers:1;
      
      highlight(stick.datasets[0], NumOfMarkers, stick.xAxis, stick.yAxis, stick.plotarea, Img);
    }  
  }
  
  public Object GetSelectedObject()
  {
    return SelObj;
  }
  
  protected void highlight(Dataset d, int NumOfMarkers, AxisInterface xAxis, AxisInterface yAxis, Plotarea p, Image Img)
  {
    Dataset  tmp[]   = new Dataset[2];
    double   x[]     = new double[NumOfMarkers];
    double   y[]     = new double[NumOfMarkers];
    int      j       = 0;
    
    // Steps through the data by size/NumOfMarkers and stops after NumOfMarkers samples; 100 points
    // and 25 markers give indices 0, 4, ..., 96, while 3 points and 1 marker give only index 0.
    for (int i=0; i < d.getData().size() && j<NumOfMarkers; i+=d.getData().size()/NumOfMarkers, j++)
    {
      x[j] = d.getDataElementAt(i).getX();
      y[j] = d.getDataElementAt(i).getY();
    }
    
    // Create the dataset
    data = new TA_dataset("Select", x, y, p.globals);
    data.getGc().setImage(Img);
    tmp[0] = data;
    
    // Wraps the sampled points in a new scatter-plot line on the selected object's axes and plot
    // area, replacing any earlier overlay; display-list use is turned off for it.
    line = new TA_line(tmp, xAxis, yAxis, p, 1);
    line.setUseDisplayList(false);
    line.setScatterPlot(true);
  }
  
  protected void highlight(Point pts[], AxisInterface xAxis, AxisInterface yAxis, Plotarea p, Image Img)
  {
    Dataset  tmp[]   = new Dataset[2];
    double   x[]     = new double[pts.length];
    double   y[]     = new double[pts.length];
    
    // Copies each point's x and y unchanged, so every given point becomes a marker; this overload
    // also turns on clipping for the line.
    for (int i=0; i < pts.length; i++)
    {
      x[i] = pts[i].x;
      y[i] = pts[i].y;
    }
    
    // Create the dataset
    data = new TA_dataset("Select", x, y, p.globals);
    data.getGc().setImage(Img);
    tmp[0] = data;
    
    line = new TA_line(tmp, xAxis, yAxis, p, 1);
    line.setScatterPlot(true);
    line.setClip(true);
  }
  
  
  public void draw(Graphics g)
  {
    if (line != null) line.draw(g);
  }
}
