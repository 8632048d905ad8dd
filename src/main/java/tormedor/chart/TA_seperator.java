/*
 * Draws a draggable bar between two stacked plot areas and moves their shared border when it is
 * dragged. Plot-area edges are fractions of the graphics height with 1.0 at the top, so a pixel
 * row is (1 - fraction) * gHeight. A drag needs startMove first, then Move for each pointer
 * position to show an XOR outline, then endMove to change the areas' edges. draw paints the bar,
 * registers it in the display list and can print the names of the graphs in the adjacent areas.
 */
package tormedor.chart;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Shape;
import java.util.StringTokenizer;
import java.util.Vector;

public class TA_seperator
{
  private  TechnicalChart   chart;
  private  Plotarea         Ptop;
  private  Plotarea         Pbottom;
  private  Background       background;
  private  int              StartX;
  private  int              StartY;
  private  int              newX;
  private  int              newY;
  private  double           top;
  private  double           bottom;
  private  double           sWidth;
  private  double           sDist;
  private  boolean          visible = true;
  private  boolean          printTitle = false;
  private  Vector           titles;
  private  Font             titleFont   = null;

  private  boolean  startMove = false;
  
  /**
   * Copies the chart's bar width, gap and top/bottom limits only once; later chart changes reach
   * this object only through setSeperatorDimension.
   */
  TA_seperator(Plotarea topPlt, Plotarea bottomPlt, TechnicalChart c)
  {
    Ptop        = topPlt;
    Pbottom     = bottomPlt;
    background  = c.getBackground();
    chart       = c;
    sWidth      = c.SeperatorWidth;
    sDist       = c.SeperatorDist;
    top         = c.top;
    bottom      = c.bottom;
  }
  
  public void setPrintTitle(boolean On)
  {
    printTitle = On;
  }
  
  public void setPrintTitleFont(Font f)
  {
    titleFont = f;
  }
  
  public void setTopPlotarea(Plotarea p)
  {
    Ptop = p;
  }
  
  public void setBottomPlotarea(Plotarea p)
  {
    Pbottom = p;
  }
  
  public Plotarea getTopPlotarea()
  {
    return Ptop;
  }

  public Plotarea getBottomPlotarea()
  {
    return Pbottom;
  }
  
  public void setVisible(boolean vis)
  {
    visible = vis;
  }
  
  public void setSeperatorDimension(double SeperatorWidth, double SeperatorDist)
  {
    sWidth      = SeperatorWidth;
    sDist       = SeperatorDist;    
  }
  
  /**
   * Records the press row as the drag origin, since every drawn and final position is an offset
   * from StartY; the flag tells the first Move not to erase.
   */
  public void startMove(int x, int y)
  {
    StartX = x;
    newX   = x;
    StartY = y;
    newY   = y;

    startMove = true;
  }
  
  public void Move(Graphics g, int x, int y)
  {
    Color clr        = g.getColor();
    Shape s          = null;
   
    // Pointer rows above the chart's top limit or below its bottom limit are ignored, as are rows
    // outside the span from the top area's upper edge to the bottom area's lower edge.
    if  (y < (int) ((1.0-top)*background.gHeight) ||  y > (int) ((1.0-bottom)*background.gHeight))
    {
      return;
    }
    
    if (y < (int) ((1.0-Ptop.urY)*background.gHeight) || y > (int) ((1.0-Pbottom.llY)*background.gHeight))
    {
      return;
    }
    
    // With XOR painting, drawing the same rectangle twice restores the background, and that is how
    // the previous outline is erased.
    g.setXORMode(background.getGc().getFillColor());
    g.setColor(Color.gray);
    
    s = g.getClip();
    g.setClip(0,0,background.gWidth, background.gHeight);
        
    // Erase the old line
    if (!startMove)
      g.fill3DRect(0, (int)((1.0-(Ptop.llY-sWidth/2.0))*background.gHeight) + newY - StartY,  background.gWidth, (int)(sWidth*background.gHeight),true);
    
    // Draw the new line
    newY    = y;    
    startMove = false;
    g.fill3DRect(0, (int)((1.0-(Ptop.llY-sWidth/2.0))*background.gHeight) + newY - StartY,  background.gWidth, (int)(sWidth*background.gHeight),true);
    
    g.setClip(s);

    g.setColor(clr);
    g.setPaintMode();
  }

  /**
   * Clamps y to the same bounds as Move, then shifts the shared border by the drag distance as a
   * fraction of height. The gap between both areas keeps its width.
   */
  public void endMove(int x, int y)
  {
    if (y < (int) ((1.0-top)*background.gHeight)) y = (int) ((1.0-top)*background.gHeight);
    if (y > (int) ((1.0-bottom)*background.gHeight)) y = (int) ((1.0-bottom)*background.gHeight);
    if (y < (int) ((1.0-Ptop.urY)*background.gHeight)) y = (int) ((1.0-Ptop.urY)*background.gHeight);
    if (y > (int) ((1.0-Pbottom.llY)*background.gHeight)) y = (int) ((1.0-Pbottom.llY)*background.gHeight);

    // Resize the adjacent plot areas
    Ptop.llY    = Ptop.llY - ((double)(y - StartY)/background.gHeight); 
    // Example: with gHeight 500, a press at row 300 and a release at row 250 give a shift of
    // -50/500, so both edges rise by 0.1.
    Pbottom.urY = Pbottom.urY - ((double) (y - StartY)/background.gHeight); 
  }
  
  private void displayTitles(Graphics g, boolean lastPltArea)
  {
    int     wndHandle;
    String  tmpString;
    int     gHandle;
    Point   pts[] = new Point[2];
    int     xPos=5;
    int     yPos;
    int     gcyPos;
    String  graphList;
    TA_graphobject gO;
    Font    oldFont=null;
    
    // True takes the area above the bar and places its titles at that area's upper edge; false
    // takes the area below and places its titles just under the bar.
    if (lastPltArea) wndHandle = chart.getWindowFromPlotarea(Ptop);
    else             wndHandle = chart.getWindowFromPlotarea(Pbottom);
    
    // Returns when the window lookup gives Integer.MAX_VALUE or there is no handle list; the list
    // is then parsed as comma-separated integers.
    if (wndHandle == Integer.MAX_VALUE) return;
    
    if ((graphList = chart.listGraphHandles(wndHandle)) == null) return;
    StringTokenizer st = new StringTokenizer(graphList,",");
    
    if (lastPltArea) 
    {
      yPos  = (int) ((1.0-Ptop.urY)*background.gHeight);
      gcyPos = (int) (Ptop.urY*background.gHeight+g.getFontMetrics().getHeight()); 
    }
    else
    {
      // The baseline sits a full bar width below the border plus the font ascent (height minus
      // descent), so the text starts just under the bar.
      yPos   = (int) ((1.0-(Ptop.llY-sWidth))*background.gHeight) +
               g.getFontMetrics().getHeight() -
               g.getFontMetrics().getDescent();
      gcyPos = (int) ((Ptop.llY-sWidth)*background.gHeight);
    }
    
    if (titleFont != null)
    {
      oldFont = g.getFont();
      g.setFont(titleFont);      
    }
    
    while (st.hasMoreTokens())
    {
      gHandle =Integer.parseInt(st.nextToken());
      
      if ((gO = (TA_graphobject) chart.FindGraph(gHandle)) == null) return;

      g.setColor(gO.getUpColor());
      tmpString = "["+gO.getName() + "]";
      g.drawString(tmpString,xPos, yPos);
      
      // Register the title rectangle in the display list
      pts[0] = new Point(xPos, gcyPos);
      // The registered rectangle spans one font height from gcyPos, which is fraction * gHeight
      // without the flip, the same scheme draw uses; xPos then advances by the text width plus one
      // space.
      pts[1] = new Point(xPos + g.getFontMetrics().stringWidth(tmpString) +
               g.getFontMetrics().charWidth(' '), gcyPos  - g.getFontMetrics().getHeight());
      chart.getGlobals().displayList.addRectangle(gO,pts[0],pts[1]);
      
      xPos = xPos + g.getFontMetrics().stringWidth(tmpString) +
             g.getFontMetrics().charWidth(' ');
             
    }
    if (oldFont != null) g.setFont(oldFont);
  }
  
  public void draw(Graphics g)
  {
    Point  Pt[] = new Point[2];
    Color  clr   = g.getColor();
    Shape  s     = null;
    
    g.setColor(Color.lightGray);
    s = g.getClip();
    g.setClip(0,0,background.gWidth, background.gHeight);

    // The bar is centred on the top area's lower edge and is sWidth * gHeight pixels tall.
    if (visible) g.fill3DRect(0,(int)((1.0-(Ptop.llY-sWidth/2.0))*background.gHeight),background.gWidth, (int)(sWidth*background.gHeight),true);
    
    // Register the separator rectangle in the display list
    Pt[0] = new Point(0,(int)(Ptop.llY*background.gHeight));
    Pt[1] = new Point(background.gWidth, (int)(Pbottom.urY*background.gHeight));
    // The clickable rectangle covers the gap between the two areas and is registered even when the
    // bar is hidden.
    chart.getGlobals().displayList.addRectangle(this,Pt[0],Pt[1]);
    
    if (printTitle)
    {
      displayTitles(g, false);
      // The upper area's titles are also printed here only when it starts at the chart's top, so
      // the topmost area gets its titles once.
      if (Ptop.getUrY() == chart.top) displayTitles(g, true);
    }
    
    g.setClip(s);
    g.setColor(clr);
  }
  
}
