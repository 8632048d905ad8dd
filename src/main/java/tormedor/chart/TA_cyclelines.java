/*
 * Draws a cycle-lines study: a hidden horizontal trend line supplies two x positions, the second
 * becomes a fixed line in the handle color, and their spacing, Period, repeats vertical lines in
 * the line color leftward and rightward across the x axis. Interactive calls such as
 * startRubberBand, RubberBand, setEndPoint, startMove and Move are forwarded to the trend line,
 * and the repeated lines are drawn in XOR mode so drawing the same set twice erases it. Period is
 * recomputed when the end point or a date property changes and is kept at 1 or more. toString and
 * the parsing constructor round-trip the study as a '|'-separated record.
 */
package tormedor.chart;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.io.Serializable;
import java.util.Date;
import java.util.StringTokenizer;

public class TA_cyclelines implements TA_linestudies, Serializable
{
 private String Name;
 private String Owner;
 public int Handle;
 private TechnicalChart chart;
 private TA_graphobject gO;
 private TA_trendline tHor;
 /**
  * When true, draw registers a hit-test polygon around the fixed line in the chart's display list.
  */
 private boolean useDisplayList = true;
 private Color RubberColor = Color.black;
 private Color handleColor = Color.red;
 private Color lineColor = Color.blue;
 private Plotarea P;
 /**
  * Spacing between cycle lines in the trend line's x units (ticks or data x); kept at 1 or more so
  * the drawing loops always advance.
  */
 private int Period;
 /**
  * Half-width in pixels of the selection box built by getSelectArea.
  */
 private int snapArea = 7;
 /**
  * Set by startMove so the next Move skips erasing, since no XOR lines have been drawn for that
  * move yet.
  */
 private boolean startMove = false;
 /**
  * Matches the leading "1|" written by toString.
  */
 public static final int StudyType=1;
 public boolean isVisible=true;


 TA_cyclelines(String Str, int handle, TA_graphobject g, TechnicalChart c)
 {
  chart = c;
  gO = g;
  Name = Str;
  Owner = new String("");
  Handle = handle;
  tHor = new TA_trendline(Name, Handle, gO, chart);
  // The trend line only carries the two positions, so its own line is hidden and kept horizontal.
  tHor.setHiddenLine(true);
  tHor.setLineType(TA_trendline.HORIZONTAL);
  Period = 1;
  P = chart.getActivePlotarea();
  tHor.setPlotarea(P);

 }


 TA_cyclelines(String constructStr, int handle, TA_graphobject g,
               TechnicalChart c, Plotarea pltarea)
 {
  // Expects the format produced by toString: study type, name, trend line text, three handle color
  // parts, three line color parts, then Period.
  StringTokenizer Str = new StringTokenizer (constructStr);
  chart = c;
  gO = g;
  Handle = handle;
  Period = 1;
  P = pltarea;
  // Skips the leading study type token.
  Str.nextToken ("|");
  Name = Str.nextToken ("|");
  Owner = new String("");
  tHor = new TA_trendline(Str.nextToken ("|"), Handle, gO, chart, P);
  tHor.setDisplayObject (this);
  // nextToken(String) also switches the tokenizer's delimiter set for later calls, so the plain
  // nextToken() calls below still split on '|'.
  handleColor = new Color (new Integer (Str.nextToken("|")).intValue(),
                           new Integer (Str.nextToken("|")).intValue(),
                           new Integer (Str.nextToken("|")).intValue());
  lineColor = new Color (new Integer (Str.nextToken("|")).intValue(),
                         new Integer (Str.nextToken("|")).intValue(),
                         new Integer (Str.nextToken()).intValue());
  Period = new Integer (Str.nextToken()).intValue ();
  // A stored Period of 0 would stall the drawing loops, so it becomes 1.
  Period = Period==0?1:Period;


 }

 public boolean isVisible(){return isVisible;}

 public void setVisible(boolean vis)
 {
  isVisible=vis;
 }

 public void showName ( int x, int y )
 {
  tHor.showName (x,y);
 }


 public TechnicalChart getChart ()
 {
  return chart;
 }

 public String getOwner ()
 {
  return Owner;
 }

 public void setOwner (String str)
 {
  Owner = str;
 }



 public AxisInterface getxAxis()
 {
  return gO.getxAxis();
 }

 public AxisInterface getyAxis()
 {
  return gO.getyAxis();
 }




 public int getStudyType ()
 {
  return StudyType;
 }

 public int getHandle ()
 {
  return Handle;
 }

 public Plotarea getPlotarea()
 {
  return P;
 }

 public void setPlotarea (Plotarea plt)
 {
  P = plt;
  tHor.setPlotarea(P);
 }

 public void setRubberColor (Color c)
 {
  RubberColor = c;
  tHor.setRubberColor(c);
 }

 public Color getHandleColor ()
 {
  return handleColor;
 }

 public Color getLineColor()
 {
  return lineColor;
 }

 public String getName ()
 {
  return tHor.getName ();
 }

 public void setName(String n)
 {
   tHor.setName (n);
   Name = n;
 }

 public void setDisplayList(boolean t)
 {
  useDisplayList = t;
 }

 public void setHandleColor(Color c)
 {
  handleColor = c;
 }

 public void setLineColor (Color c)
 {
  lineColor = c;
  tHor.setLineColor(lineColor);
 }

 public Dataset getLinePoints()
 {
  if (tHor != null)
   return tHor.getLinePoints();
  return null;
 }

 public Point getFixedPoint(int x, int y)
 {
  if (tHor != null)
   return tHor.getFixedPoint(x,y);
  return null;

 }

 public void startRubberBand(int x, int y)
 {
  tHor.startRubberBand(x,y);
 }

 public void setSnapPoint(int point) { }

 public void setStartPoint(int x, int y, TA_dataset d)
 {
  tHor.setStartPoint (x, y, d);
 }

 public void setEndPoint(int x, int y, TA_dataset d)
 {
  tHor.setEndPoint(x, y, d);
  // With tick scaling Period is a tick count, otherwise the data x difference truncated to int;
  // e.g. ticks 10 and 30 give 20, and identical ends give 0, which is raised to 1.
  if (((TA_xaxis)chart.getXAxis()).isTickScaling())
   Period = Math.abs(tHor.tickX2 - tHor.tickX1);
  else
   Period = Math.abs((int)(tHor.txPts[1].x - tHor.txPts[0].x));
  Period = Period==0?1:Period;
 }

 public void RubberBand(Graphics g, int x, int y)
 {
  int distance;
  Color c = g.getColor ();

  // Spacing from the trend line's current screen x positions, taken before tHor.RubberBand moves
  // them so this XOR pass hits the lines drawn last time and erases them.
  distance = Math.abs(tHor.mX2 - tHor.mX1);

  //Erase the previous rubber band lines
  g.setColor (RubberColor);
  g.setXORMode(Color.white);
  // A spacing of 0 or 1 pixel is skipped, which also keeps the step loops from stalling.
  if ( distance > 1)
  {
   // Lines run from mX2 leftward to the plot area's left edge and from one step past mX2 rightward
   // to its right edge; e.g. mX1 100 and mX2 140 give lines at 140, 100, 60 and onward, and at
   // 180, 220 and onward.
   for (int i = tHor.mX2; i > (int)(P.llX*chart.background.gWidth) ;i-=distance)
   {
    g.drawLine(i,(int) ((1-chart.bottom)*chart.background.gHeight),
    i,(int) ((1-chart.top)*chart.background.gHeight));
   }

   for (int i = tHor.mX2+distance; i <(int)(P.urX*chart.background.gWidth) ; i+=distance)
   {
    g.drawLine(i,(int) ((1-chart.bottom)*chart.background.gHeight),
    i,(int) ((1-chart.top)*chart.background.gHeight));
   }

  }
  //Update the base trend line
  g.setPaintMode();
  g.setColor (c);
  // Drawn in paint mode with the caller's color so the trend line's own rubber band is not XORed.
  tHor.RubberBand(g,x,y);
  //Draw the new rubber band
  g.setColor (RubberColor);
  g.setXORMode(Color.white);
  // Recomputed because tHor.RubberBand has just changed mX1 and mX2.
  distance = Math.abs(tHor.mX2 - tHor.mX1);
  if ( distance > 1)
  {
   for (int i = tHor.mX2; i > (int)(P.llX*chart.background.gWidth) ;i-=distance)
   {
    g.drawLine(i,(int) ((1-chart.bottom)*chart.background.gHeight),
    i,(int) ((1-chart.top)*chart.background.gHeight));
   }

   for (int i = tHor.mX2+distance; i <(int)(P.urX*chart.background.gWidth) ; i+=distance)
   {
    g.drawLine(i,(int) ((1-chart.bottom)*chart.background.gHeight),
    i,(int) ((1-chart.top)*chart.background.gHeight));
   }


  }

  g.setPaintMode();
  g.setColor (c);
 }



 public void startMove(int x, int y )
 {
  tHor.startMove(x, y);
  startMove = true;
 }

 public void Move(Graphics g, int x, int y, TA_dataset d, int yOffset)
 {
  // The spacing is read once, before tHor.Move, and reused for both the erase and the redraw.
  int distance = Math.abs(tHor.pts[1].x - tHor.pts[0].x);
  Color c = g.getColor ();


  //Erase the old cyclelines
  g.setColor(RubberColor);
  g.setXORMode(Color.white);
  // The first Move after startMove has nothing on screen to erase, so the erase pass is skipped
  // once.
  if ( distance > 0  && !startMove)
  {
   for (int i = tHor.pts[1].x; i > (int)(P.llX*chart.background.gWidth) ;i-=distance)
   {
    g.drawLine(i,(int) ((1-chart.bottom)*chart.background.gHeight),
    i,(int) ((1-chart.top)*chart.background.gHeight));
   }

   for (int i = tHor.pts[1].x+distance; i < (int)(P.urX*chart.background.gWidth) ; i+=distance)
   {
    g.drawLine(i,(int) ((1-chart.bottom)*chart.background.gHeight),
    i,(int) ((1-chart.top)*chart.background.gHeight));
   }
  }

  startMove = false;
  //Erase the old line and calculate new start and end point for the cyclelines
  g.setPaintMode();
  g.setColor(c);
  tHor.Move(g,x,y,d, yOffset);

  //Draw the new cyclelines
  g.setColor(RubberColor);
  g.setXORMode(Color.white);
  if ( distance > 0)
  {
   for (int i = tHor.pts[1].x;
        i > (int)(P.llX*chart.background.gWidth); i-=distance)
   {
    g.drawLine(i,(int) ((1-chart.bottom)*chart.background.gHeight),
    i,(int) ((1-chart.top)*chart.background.gHeight));
   }

   for (int i = tHor.pts[1].x+distance;
        i < (int)(P.urX*chart.background.gWidth) ; i+=distance)
   {
    g.drawLine(i,(int) ((1-chart.bottom)*chart.background.gHeight),
    i,(int) ((1-chart.top)*chart.background.gHeight));
   }
  }

  g.setPaintMode();
  g.setColor(c);
 }

 /**
  * Builds a four-corner hit area around a segment: a non-vertical segment is widened by snapArea
  * above and below, a vertical one left and right, so a vertical line at x 200 gives a box from
  * 193 to 207.
  */
 private Point[] getSelectArea (Point [] pts)
 {

  Point [] polyPt = new Point[4];
  //y's are regular
  //Make a box
  if (pts[0].x != pts[1].x )
  {
   polyPt[0] = new Point(pts[0].x,pts[0].y + snapArea);
   polyPt[1] = new Point(pts[1].x,pts[1].y + snapArea);
   polyPt[2] = new Point(pts[1].x,pts[1].y - snapArea);
   polyPt[3] = new Point(pts[0].x,pts[0].y - snapArea);
  }
  else
  {
   polyPt[0] = new Point(pts[0].x + snapArea,pts[0].y);
   polyPt[1] = new Point(pts[1].x + snapArea,pts[1].y);
   polyPt[2] = new Point(pts[1].x - snapArea,pts[1].y);
   polyPt[3] = new Point(pts[0].x - snapArea,pts[0].y);
  }
  return polyPt;
 }

 public void draw(Graphics g)
 {
  Color c = P.gc.getLineColor();
  Point[] pt = new Point[2];

  Transform dataXm = gO.getDataXm();
  double x;
  double startX;

  // Clipping to the plot area keeps lines stepped past its edges off neighbouring areas; the clip
  // is reset to the whole background at the end.
  g.setClip((int) (P.llX * chart.background.gWidth),
            (int) ((1 - P.urY) * chart.background.gHeight),
            (int) ((P.urX - P.llX) * chart.background.gWidth),
            (int) ((P.urY - P.llY) * chart.background.gHeight));

  //Draw the Movable cycle line
  tHor.setDisplayObject(this);
  tHor.setLineColor (lineColor);
  tHor.setDisplayList (useDisplayList);
  // tHor.draw runs first because its tick and data positions give startX for the rest of the
  // drawing.
  tHor.draw (g);
  if(((TA_xaxis)chart.getXAxis()).isTickScaling())
   startX = tHor.tickX2;
  else
   startX = tHor.txPts[1].x;

  P.gc.setLineColor (handleColor);

  //Draw the fixed cycle line
  pt[0] = dataXm.point(startX,0);
  pt[0].y = (int) (chart.bottom * chart.background.gHeight);
  pt[1] = new Point(pt[0].x, (int)(chart.top*chart.background.gHeight));
  P.gc.drawPolyline(g,pt);
  // The hit polygon spans the plot area's vertical range rather than the drawn line's.
  if (useDisplayList)
  {
   pt[0].y = (int)(P.llY*chart.background.gHeight);
   pt[1].y = (int)(P.urY*chart.background.gHeight);
   chart.globals.displayList.addPolygon(this,getSelectArea(pt));
  }



  // Steps of Period run left from startX while above the axis start and right while below the axis
  // end; e.g. startX 50 and Period 20 on an axis from 0 to 100 draw at 30, 10, 70 and 90.
  P.gc.setLineColor (lineColor);

  //Cycle Lines to the left
  for (x = startX-Period;x>chart.getXAxis().getAxisStart();x-=Period)
  {
   pt[0] = dataXm.point(x,0);
   pt[0].y = (int) (chart.bottom * chart.background.gHeight);
   pt[1] = new Point(pt[0].x, (int)(chart.top*chart.background.gHeight));
   P.gc.drawPolyline(g,pt);
  }

  //Cycle Lines to the Right
  for (x = startX+Period;x<chart.getXAxis().getAxisEnd();x+=Period)
  {
   pt[0] = dataXm.point(x,0);
   pt[0].y = (int) (chart.bottom * chart.background.gHeight);
   pt[1] = new Point(pt[0].x, (int)(chart.top*chart.background.gHeight));
   P.gc.drawPolyline(g,pt);
  }


  // Restores the plot area's line color read on entry.
  P.gc.setLineColor(c);
  g.setClip(0,0,chart.background.gWidth,chart.background.gHeight);
 }

 public String toString ()
 {
  // The record starts with the study type 1 so the parsing constructor can skip it.
  String Str = new String ("1|" + Name + "|");
  Str += tHor.toString () + "|";
  Str += handleColor.getRed () + "|" + handleColor.getGreen () + "|" + handleColor.getBlue () + "|";
  Str += lineColor.getRed () + "|" + lineColor.getGreen () + "|" + lineColor.getBlue () + "|";
  Str += Period;


  return Str;
 }

 public String displayString ()
 {
  Dataset d = getLinePoints ();
  Date dt = new Date ();
  // getTimezoneOffset is in minutes, so it is scaled to milliseconds and added to the first line
  // point's x, read as a millisecond time; e.g. an offset of -60 subtracts 3,600,000.
  int offset = dt.getTimezoneOffset();

  Date d1 = new Date ((long)(d.getDataElementAt (0).getX () +
                        offset*60*1000));
                                      //Milli Secs, Secs, Mins, UTC

  String Str = new String ();

  if (Owner.length()>0)
  {
   Str += Owner + ".";
  }

  // Date's month is zero-based and its year counts from 1900, hence the +1 and +1900.
  Str += Name + "-" + gO.getName() + "\n" +
   " Period = " + Period + ", At "
   + d1.getDate() + "/" + (d1.getMonth()+1) + "/" + (d1.getYear()+1900) +
   "-" + d1.getHours() + ":" + d1.getMinutes() + ":" + d1.getSeconds();

    return Str;
 }


//Property Methods for setting Cycle Lines
 private static String [] Prompts= {"Start Date","End Date"};
 /**
  * Both entries are 2, the value of TA_baseIndicator.PTDATETIME.
  */
 private static int [] PromptTypes = {2, 2};

 public int getNumberOfProperties ()
 {
  return Prompts.length;
 }

 public String getPrompt (int Index)
 {
  if (Index >= 0 && Index < Prompts.length)
    return Prompts[Index];

  return "";
 }

 private String makeDate(double date)
 {
  // The trend line's stored x is converted by the chart and returned as the plain text of a
  // double.
  double dt = chart.ConvertJdateToDate(date);
  return String.valueOf(dt);
 }

 public String getValue (int Index)
 {
  if (Index == 0)
   return makeDate (tHor.txPts[0].getX());

  if (Index == 1)
   return makeDate (tHor.txPts[1].getX());

  return "";
 }

 public int getValueType (int Index)
 {
  if (Index >= 0 && Index < Prompts.length)
   return PromptTypes [Index];

  return Integer.MAX_VALUE;
 }

 public void setValue (int Index, String Value)
 {
  // Property 0 sets the trend line's property 0 and property 1 sets its property 2; either way
  // Period is recomputed from the tick difference, whatever the axis scaling.
  if (Index== 0) {
   tHor.setValue (0, Value);
   Period = Math.abs (tHor.tickX2 - tHor.tickX1);
  }
  else if (Index == 1)
  {
   tHor.setValue (2, Value);
   Period = Math.abs (tHor.tickX2 - tHor.tickX1);
  }
  // An unknown index leaves Period as it was, but it is still clamped to at least 1.
  Period = Period==0?1:Period;
 }
}
