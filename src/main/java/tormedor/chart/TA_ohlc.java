/*
 * Draws one price series as OHLC bars, a connected line, candlesticks or a filled mountain, chosen
 * by PlotType. draw and drawInd read the current axis ranges, rebuild the data transform and walk
 * datasets[0] in order, calling doBar for each point. doBar maps the point's x to the datum x or,
 * under tick scaling, to the running tick counter StartIndex, then hands off to the routine for
 * the plot type. Line and mountain segments rely on lastX/lastY left by the previous doBar call,
 * so points must be visited in sequence after a reset. With individual colors, drawing goes
 * through each datum's own gc; otherwise it goes mostly through the dataset gc, and shapes can be
 * recorded in the display list for both the datum and this object.
 */
package tormedor.chart;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;

public class TA_ohlc extends HiLoClose implements TA_plotobject
   {
      /**
       * Tick position of the current point when the x axis uses tick scaling; each pass resets it
       * to the axis start and doBar advances it.
       */
      private transient int StartIndex = 0;
      public int PlotType = 0;
      public static final int OHLC = 0;
      public static final int LINE = 1;
      public static final int CANDLESTICK = 2;
      public static final int MOUNTAIN = 3;

      /**
       * Unscaled x and y of the previously visited point, used as the start of the next line or
       * mountain segment; drawInd resets them to 0.
       */
      private transient double lastX;
      private transient double lastY;
      /**
       * Width and height given to the display-list arc around each line point.
       */
      private int SnapDist = 20;
      /**
       * When true, draw goes through drawInd, which draws each point with its own datum gc and
       * up/down colors.
       */
      private boolean Ind = false;
      private Color fillColor = Color.yellow;
      private Color lineColor = Color.white;
      /**
       * Null leaves the datum gc's existing colors in place.
       */
      private Color upColor = null;
      private Color dnColor = null;
      /**
       * Previous point's y, as log10 when the y axis is log scaled, compared with the current y to
       * pick the up or down color; only drawInd sets it.
       */
      private double prevVal;
      /**
       * Screen outline for the mountain fill, allocated by drawInd with two spare slots for the
       * baseline corners and filled up to currIndex.
       */
      private int[] xPoints;
      private int[] yPoints;
      private int currIndex;
      /**
       * Selects hollow-looking candle bodies and the XOR mountain fill.
       */
      private boolean transparentFill = false;

      TA_ohlc(Dataset[] data, AxisInterface xAxis, AxisInterface yAxis, Plotarea plotarea)
        {
          super(data, xAxis, yAxis, plotarea);
        }

      /**
       * One up/down pair is kept for the whole object, and series is not used.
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

      public void setPlotType(int plottype)
        {
           PlotType=plottype;
        }

       public void setTransparentFill(boolean On)
        {
           transparentFill = On;
        }

      public void setFillColor(Color fC, Color lC)
        {
          this.fillColor=fC;
          this.lineColor=lC;
        }

      public int getPlotType()
        {
          return PlotType;
        }

      public void setPlotarea(Plotarea P)
        {
          plotarea=P;
        }

      public void setIndividualColors(boolean onoff)
        {
           Ind = onoff;
        }

      public Dataset[] getDatasets()
        {
          return datasets;
        }

      public boolean getIndividualColors()
        {
          return Ind;
        }

      /**
       * Builds a closed rectangle outline from two opposite corners, repeating the first corner as
       * the fifth point so drawPolyline closes the shape.
       */
      private Point[] GetRect(Point LeftTop, Point RightBottom)
        {
          Point [] Rect = new Point[5];
          Rect[0] = new Point(LeftTop.x, LeftTop.y);
          Rect[1] = new Point(RightBottom.x, LeftTop.y);
          Rect[2] = new Point(RightBottom.x, RightBottom.y);
          Rect[3] = new Point(LeftTop.x, RightBottom.y);
          Rect[4] = new Point(LeftTop.x, LeftTop.y);
          return Rect;
        }

      /**
       * Draws a candle body between the datum's y and y4 over the vertical line already in pts,
       * widened by min(width, 5) pixels on each side of the point's x. When y > y4 the up color
       * applies; otherwise the values are swapped so y[0] is again the larger, and the down color
       * applies. Example: width 4 spans x-4 to x+4, while width 12 is capped at x-5 to x+5.
       */
      private void doCandleStickBar(Graphics g,Point[] pts, double[] x, double[] y, int whichSet, int whichPt, double width, boolean Ind)
        {
          Point [] cBar;
          // Overwrites the y values doBar used for pts, so pts still holds the line from y2 to y3.
          y[0] = datasets[whichSet].getDataElementAt(whichPt).y;
          y[1] = ((TA_datum) datasets[whichSet].getDataElementAt(whichPt)).y4;
          // Converting both ends to log10 keeps the body on the same scale as pts.
          if(((TA_axis)yAxis).getLogScale())
          {
             y[0] = Math.log(y[0])/Math.log(10);
             y[1] = Math.log(y[1])/Math.log(10);
          }
          if (Ind)
          {
            datasets[whichSet].getDataElementAt(whichPt).getGc().globals = globals;
            if(y[0] > y[1])
            {
               cBar = dataXfm.pointList(x, y);
               cBar[0].x = (int) (cBar[0].x - Math.min(width, 5));
               cBar[1].x = (int) (cBar[1].x + Math.min(width, 5));
               // The up color replaces both the fill and the line color on the datum gc, so it
               // stays set for later draws of that datum.
               if (upColor != null)
               {
                  datasets[whichSet].getDataElementAt(whichPt).getGc().setFillColor(upColor);
                  datasets[whichSet].getDataElementAt(whichPt).getGc().setLineColor(upColor);
               }
               datasets[whichSet].getDataElementAt(whichPt).getGc().drawLine(g, pts[0], pts[1]);
                // With transparentFill, the body is painted in the plot area's fill color unless
                // an up color was given, so the candle reads as hollow.
                if (!transparentFill)
                  datasets[whichSet].getDataElementAt(whichPt).getGc().fillRect(g, cBar[0], cBar[1]);
                else
                {
                   if(upColor == null)
                      datasets[whichSet].getDataElementAt(whichPt).getGc().setFillColor(plotarea.getGc().getFillColor());
                   datasets[whichSet].getDataElementAt(whichPt).getGc().fillRect(g, cBar[0], cBar[1]);
                }

               datasets[whichSet].getDataElementAt(whichPt).getGc().drawPolyline(g, GetRect(cBar[0],cBar[1]));
            }
            else
              {
               // The swap puts the larger value in y[0], giving cBar the same corner order as the
               // other branch.
               double tmp = y[0];
               y[0] = y[1];
               y[1]=tmp;
               cBar = dataXfm.pointList(x, y);
               cBar[0].x = (int) (cBar[0].x - Math.min(width, 5));
               cBar[1].x = (int) (cBar[1].x + Math.min(width, 5));
               if (dnColor != null)
               {
                  datasets[whichSet].getDataElementAt(whichPt).getGc().setFillColor(dnColor);
                  datasets[whichSet].getDataElementAt(whichPt).getGc().setLineColor(dnColor);
               }
                datasets[whichSet].getDataElementAt(whichPt).getGc().drawLine(g, pts[0], pts[1]);
                datasets[whichSet].getDataElementAt(whichPt).getGc().fillRect(g, cBar[0], cBar[1]);
                datasets[whichSet].getDataElementAt(whichPt).getGc().drawPolyline(g, GetRect(cBar[0],cBar[1]));
            }
            // The wick line and the body rectangle are each registered twice, once under the datum
            // and once under this object.
            if (useDisplayList)
            {
               globals.displayList.addLine(datasets[whichSet].getDataElementAt(whichPt), pts[0], pts[1]);
               globals.displayList.addRectangle(datasets[whichSet].getDataElementAt(whichPt),cBar[0], cBar[1]);
               globals.displayList.addLine(this, pts[0], pts[1]);
               globals.displayList.addRectangle(this,cBar[0], cBar[1]);
            }
          }
          else
            {
             // Without individual colors, the wick and outline use the dataset gc while the body
             // fill still goes through the datum gc.
             if(y[0] > y[1])
            {
               cBar = dataXfm.pointList(x, y);
               cBar[0].x = (int) (cBar[0].x - Math.min(width, 5));
               cBar[1].x = (int) (cBar[1].x + Math.min(width, 5));
                datasets[whichSet].getGc().drawLine(g, pts[0], pts[1]);
                if (!transparentFill)
                  datasets[whichSet].getDataElementAt(whichPt).getGc().fillRect(g, cBar[0], cBar[1]);
                else
                {
                   datasets[whichSet].getDataElementAt(whichPt).getGc().setFillColor(plotarea.getGc().getFillColor());
                   datasets[whichSet].getDataElementAt(whichPt).getGc().fillRect(g, cBar[0], cBar[1]);
                }
               datasets[whichSet].getGc().drawPolyline(g, GetRect(cBar[0],cBar[1]));
            }
            else
              {
               double tmp = y[0];
               y[0] = y[1];
               y[1]=tmp;
               cBar = dataXfm.pointList(x, y);
               cBar[0].x = (int) (cBar[0].x - Math.min(width, 5));
               cBar[1].x = (int) (cBar[1].x + Math.min(width, 5));
               datasets[whichSet].getGc().globals = globals;
               datasets[whichSet].getGc().drawLine(g, pts[0], pts[1]);
               datasets[whichSet].getGc().fillRect(g, cBar[0], cBar[1]);
               datasets[whichSet].getGc().drawPolyline(g, GetRect(cBar[0],cBar[1]));
            }
            if (useDisplayList)
            {
               globals.displayList.addLine(datasets[whichSet].getDataElementAt(whichPt), pts[0], pts[1]);
               globals.displayList.addRectangle(datasets[whichSet].getDataElementAt(whichPt),cBar[0], cBar[1]);
               globals.displayList.addLine(this, pts[0], pts[1]);
               globals.displayList.addRectangle(this,cBar[0], cBar[1]);
            }
          }
        }

      /**
       * Draws an OHLC bar: the vertical line pts, plus a horizontal tick for y4 reaching
       * min(width, 5) pixels left of the point and a tick for y reaching the same distance right.
       * Each tick comes from mapping a zero-height segment, with both y values equal, and then
       * shifting one end's screen x.
       */
      private void doOHLCBar(Graphics g,Point[] pts, double[] x, double[] y, int whichSet, int whichPt, double width, boolean Ind)
        {
          Point [] oBar;
          Point [] cBar;
          y[0] = y[1] = ((TA_datum) datasets[whichSet].getDataElementAt(whichPt)).y4;
          if(((TA_axis)yAxis).getLogScale())
          {
             y[0] = Math.log(y[0])/Math.log(10);
             y[1] = Math.log(y[1])/Math.log(10);
          }
          oBar = dataXfm.pointList(x, y);
          oBar[1].x = (int) (oBar[1].x - Math.min(width, 5));
          y[0] = y[1] = datasets[whichSet].getDataElementAt(whichPt).y;
          if(((TA_axis)yAxis).getLogScale())
          {
             y[0] = Math.log(y[0])/Math.log(10);
             y[1] = Math.log(y[1])/Math.log(10);
          }
          cBar = dataXfm.pointList(x, y);
          cBar[1].x = (int) (cBar[1].x + Math.min(width, 5));
          if (Ind)
          {
             datasets[whichSet].getDataElementAt(whichPt).getGc().globals = globals;
             // A y at or above prevVal counts as up and a y below it counts as down. Example:
             // prevVal 10.0 with y 10.0 gives the up color.
             if (upColor != null  && y[0] >= prevVal)
               datasets[whichSet].getDataElementAt(whichPt).getGc().setLineColor(upColor);
             if (dnColor != null && y[0] < prevVal)
               datasets[whichSet].getDataElementAt(whichPt).getGc().setLineColor(dnColor);
             datasets[whichSet].getDataElementAt(whichPt).getGc().drawLine(g, pts[0], pts[1]);
             if (useDisplayList)
             {
               globals.displayList.addLine(datasets[whichSet].getDataElementAt(whichPt), pts[0], pts[1]);
               globals.displayList.addLine(this, pts[0], pts[1]);
             }
             datasets[whichSet].getDataElementAt(whichPt).getGc().drawLine(g, cBar[0], cBar[1]);
             datasets[whichSet].getDataElementAt(whichPt).getGc().drawLine(g, oBar[0], oBar[1]);
          }
          else
            {
             datasets[whichSet].getGc().globals = globals;
             datasets[whichSet].getGc().drawLine(g, pts[0], pts[1]);
             if (useDisplayList)
             {
               globals.displayList.addLine(datasets[whichSet].getDataElementAt(whichPt), pts[0], pts[1]);
               globals.displayList.addLine(this, pts[0], pts[1]);
             }
            datasets[whichSet].getGc().drawLine(g, cBar[0], cBar[1]);
            datasets[whichSet].getGc().drawLine(g, oBar[0], oBar[1]);
          }
        }

      /**
       * Only appends the mapped current point to the mountain outline; drawInd does the fill after
       * all points. When the arrays are cleared or full, the call does nothing.
       */
      private void doMountain(Graphics g,Point[] pts, double[] x, double[] y, int whichSet, int whichPt, double width, boolean Ind)
        {
          if(xPoints != null && yPoints != null && currIndex < xPoints.length)
          {
            xPoints[currIndex] = pts[0].x;
            // The y is stored as globals.getMaxY() minus the mapped y, because these arrays are
            // passed straight to Graphics.fillPolygon and drawPolyline rather than through a gc.
            yPoints[currIndex] = this.globals.getMaxY() - pts[0].y;
            currIndex++;
          }
        }

      /**
       * Draws the segment from the previous point, pts[1], to the current one, pts[0].
       */
      private void doLine(Graphics g,Point[] pts, double[] x, double[] y, int whichSet, int whichPt, double width, boolean Ind)
        {
          // Skips the first point, which has no predecessor. Under tick scaling it also skips any
          // point at or before the first visible axis datum, since lastX/lastY do not yet hold a
          // drawn point there.
          if(whichPt > 0 && (!((TA_xaxis) xAxis).isTickScaling() || !(datasets[0].getDataElementAt(whichPt).getX() <= xAxis.getDatasets()[0].getDataElementAt((int) xAxisStart).getX())))
          {
             if (Ind)
              {
               if(upColor != null && y[0] >= prevVal)
                  datasets[whichSet].getDataElementAt(whichPt).getGc().setLineColor(upColor);
               if (dnColor != null && y[0] < prevVal)
                  datasets[whichSet].getDataElementAt(whichPt).getGc().setLineColor(dnColor);
               datasets[whichSet].getDataElementAt(whichPt).getGc().globals = globals;
               datasets[whichSet].getDataElementAt(whichPt).getGc().drawLine(g, pts[1],pts[0]);
               if (useDisplayList)
                {
                   // A full 0–360 arc of SnapDist size, anchored on the current point, is
                   // registered for both the datum and this object.
                   Point tmp = new Point(SnapDist,SnapDist);
                   globals.displayList.addArc(datasets[whichSet].getDataElementAt(whichPt), pts[0], tmp, 0, 360);
                   globals.displayList.addArc(this, pts[0], tmp, 0, 360);
                }
              }
              else
                {
                  datasets[whichSet].getGc().globals = globals;
                  datasets[whichSet].getGc().drawLine(g, pts[1],pts[0]);
                  if (useDisplayList)
                  {
                     Point tmp = new Point(SnapDist,SnapDist);
                     globals.displayList.addArc(datasets[whichSet].getDataElementAt(whichPt), pts[0], tmp, 0, 360);
                     globals.displayList.addArc(this, pts[0], tmp, 0, 360);
                 }
               }
           }
        }

      /**
       * Plots point whichPt of set whichSet in the current PlotType, converting y values to log10
       * when the y axis is log scaled. OHLC and candlestick pass the vertical line from y2 to y3
       * in pts, while line and mountain pass the segment from the previous point to this one.
       */
      public void doBar(Graphics g, double width, int whichSet, int whichPt, boolean Ind)
      {
          Point [] pts;
          double [] x = new double[2];
          double [] y = new double[2];
          double tmp = datasets[whichSet].getDataElementAt(whichPt).getX();
          // On a transparent tick-scaled chart, StartIndex advances to the x-axis dataset entry
          // with the same x. Example: axis x values 10, 11 and 12, StartIndex 0 and datum x 12
          // place the point at tick 2. If the scan reaches xAxisEnd without a match there, the
          // point is not drawn.
          if(((TA_xaxis) xAxis).isTickScaling() && ((TA_xaxis) xAxis).isTransparentChart())
          {
            while(StartIndex < (int) xAxisEnd && xAxis.getDatasets()[0].getDataElementAt(StartIndex).getX() != tmp)
              StartIndex++;
            if(StartIndex >= (int) xAxisEnd &&
               (StartIndex >= xAxis.getDatasets()[0].data.size() ||
                xAxis.getDatasets()[0].getDataElementAt(StartIndex).getX() != tmp))
              return;
          }
          if(PlotType == OHLC || PlotType == CANDLESTICK)
          {
            x[0] = ((TA_xaxis) xAxis).isTickScaling() ? StartIndex : tmp;
            y[0] = datasets[whichSet].getDataElementAt(whichPt).y2;
            x[1] = ((TA_xaxis) xAxis).isTickScaling() ?  StartIndex : tmp;
            y[1] = datasets[whichSet].getDataElementAt(whichPt).y3;
            if(((TA_axis)yAxis).getLogScale())
            {
               y[0] = Math.log(y[0])/Math.log(10);
               y[1] = Math.log(y[1])/Math.log(10);
            }
            pts = dataXfm.pointList(x, y);
            if(PlotType == OHLC)
              doOHLCBar(g, pts, x, y, whichSet, whichPt, width, Ind);
            else if (PlotType == CANDLESTICK)
              doCandleStickBar(g, pts, x, y, whichSet, whichPt, width, Ind);
          }
          else if(PlotType == LINE)
          {
            x[0] = ((TA_xaxis) xAxis).isTickScaling() ?  StartIndex : tmp;
            y[0] = y[0] = datasets[whichSet].getDataElementAt(whichPt).y;
            // lastX/lastY are saved before the log step, so the next call applies the log to the
            // previous y exactly once.
            x[1] = lastX;
            y[1] = lastY;
            lastX = x[0];
            lastY = y[0];
            if(((TA_axis)yAxis).getLogScale())
            {
               y[0] = Math.log(y[0])/Math.log(10);
               y[1] = Math.log(y[1])/Math.log(10);
            }
            pts = dataXfm.pointList(x, y);
            doLine(g, pts, x, y, whichSet, whichPt, width, Ind);
          }
          else if(PlotType == MOUNTAIN)
          {
            x[0] = ((TA_xaxis) xAxis).isTickScaling() ?  StartIndex : tmp;
            y[0] = y[0] = datasets[whichSet].getDataElementAt(whichPt).y;
            x[1] = lastX;
            y[1] = lastY;
            lastX = x[0];
            lastY = y[0];
            if(((TA_axis)yAxis).getLogScale())
            {
               y[0] = Math.log(y[0])/Math.log(10);
               y[1] = Math.log(y[1])/Math.log(10);
            }
            pts = dataXfm.pointList(x, y);
            doMountain(g, pts, x, y, whichSet, whichPt, width, Ind);
          }
          // Ordinary tick-scaled charts advance one tick per plotted point, while transparent
          // charts move StartIndex only through the scan above.
          if(((TA_xaxis) xAxis).isTickScaling() && !((TA_xaxis) xAxis).isTransparentChart())
            StartIndex++;
   }

 /**
  * This is the draw pass with individual colors, and the one pass that fills a mountain. It resets
  * the per-pass state and then walks the points in order, because prevVal, lastX and StartIndex
  * depend on going in sequence.
  */
 public void drawInd(Graphics g)
   {
      // The ranges are read and the transform rebuilt before any point is mapped, so the whole
      // pass uses the current scale.
      xAxisStart = xAxis.getAxisStart();
      xAxisEnd = xAxis.getAxisEnd();
      yAxisStart = yAxis.getAxisStart();
      yAxisEnd = yAxis.getAxisEnd();
      buildDataXfm();
      StartIndex = (int) xAxisStart;
      lastX = 0;
      lastY = 0;
      prevVal = 0;
      if(PlotType == MOUNTAIN)
      {
        // The two extra slots hold the baseline corners added after the loop.
        xPoints = new int[datasets[0].data.size()+2];
        yPoints = new int[datasets[0].data.size()+2];
        currIndex = 0;
      }
      for (int i = 0; i < datasets[0].data.size(); i++)
      {
        if (((TA_xaxis) xAxis).isTickScaling() )
        {
           // Takes half the pixel space per tick, subtracts 1 when the result exceeds 2, then
           // floors it. Example: span 0.8, maxX 500 and 40 ticks give 0.8*500/40 = 10, which
           // halves to 5 and drops to 4.
           double width = (plotarea.urX - plotarea.llX) * globals.maxX / (xAxisEnd - xAxisStart);
           width /= 2;
           width = width > 2 ? width - 1 : width;
           width = Math.floor(width);
           // Points before the first visible axis datum are skipped without touching lastX,
           // StartIndex or prevVal.
           if (datasets[0].getDataElementAt(i).getX() >= xAxis.getDatasets()[0].getDataElementAt((int) xAxisStart).getX())
            {
             if(i > 0)
               prevVal = (((TA_axis)yAxis).getLogScale() ? Math.log(datasets[0].getDataElementAt(i-1).getY())/Math.log(10) :  datasets[0].getDataElementAt(i-1).getY());
             doBar(g, width, 0, i, true);
            }
           // Stops once x passes the last visible axis datum at xAxisEnd - 1, or StartIndex
           // exceeds xAxisEnd, but only when xAxisEnd lies inside the data.
           if (xAxisEnd < datasets[0].data.size() && (datasets[0].getDataElementAt(i).getX() > xAxis.getDatasets()[0].getDataElementAt((int) xAxisEnd - 1).getX() || StartIndex > xAxisEnd))
             break;
        }
        else
          doBar(g, clusterWidth, 0, i, true);
      }
      // Closes the mountain with two baseline points at the y-axis start, one at lastX + 1 and one
      // at the x-axis start, then fills it.
      if (PlotType == MOUNTAIN)
        {
          Point [] pts;
          double [] x = new double[2];
          double [] y = new double[2];
          x[0] = lastX+1;
          y[0] = yAxis.getAxisStart();
          x[1] = xAxis.getAxisStart();
          y[1] = yAxis.getAxisStart();
          pts = dataXfm.pointList(x, y);
          xPoints[currIndex] = pts[0].x;
          yPoints[currIndex] = this.globals.getMaxY() - pts[0].y;
          currIndex++;
          xPoints[currIndex] = pts[1].x;
          yPoints[currIndex] = this.globals.getMaxY() - pts[1].y;
          currIndex++;
          if(transparentFill)
          {
              // OR with black's RGB forces full alpha on the fill color, and XOR mode against
              // black changes the pixels underneath reversibly instead of covering them.
              g.setColor(new Color(fillColor.getRGB() | Color.black.getRGB()));
              g.setXORMode(Color.black);
          }
          else
          g.setColor(fillColor);
          g.fillPolygon(xPoints, yPoints, currIndex);
          g.setColor(lineColor);
          // Paint mode is restored before the outline, which leaves out the last two baseline
          // points so only the data edge is stroked.
          g.setPaintMode();
          g.drawPolyline(xPoints,yPoints,currIndex-2);
          // Clearing the arrays makes doMountain do nothing until the next drawInd.
          xPoints=null;
          yPoints=null;
        }
   }

      public void draw(Graphics g)
      {
        // Individual colors and mountain fills both need the per-pass state that drawInd sets up.
        if(Ind || PlotType == MOUNTAIN)
        {
          drawInd(g);
          return;
        }
        else
        {
           xAxisStart = xAxis.getAxisStart();
           xAxisEnd = xAxis.getAxisEnd();
           yAxisStart = yAxis.getAxisStart();
           yAxisEnd = yAxis.getAxisEnd();
           buildDataXfm();
           StartIndex = (int) xAxisStart;
           for (int i = 0; i < datasets[0].data.size(); i++)
           {
             if (((TA_xaxis) xAxis).isTickScaling())
             {
                // This width is not halved, and the bar routines cap it at 5. Example: span 0.8,
                // maxX 505 and 40 ticks give 0.8*500/40 = 10, which is used as 5.
                double width = (plotarea.urX - plotarea.llX) * (globals.maxX - 5) / (xAxisEnd - xAxisStart);
                if (datasets[0].getDataElementAt(i).getX() >= xAxis.getDatasets()[0].getDataElementAt((int) xAxisStart).getX())
                   doBar(g, width, 0, i, false);
                 // Stops once x passes the axis datum at index xAxisEnd, or StartIndex reaches
                 // xAxisEnd, when xAxisEnd lies inside the data.
                 if (xAxisEnd < datasets[0].data.size() && (datasets[0].getDataElementAt(i).getX() > xAxis.getDatasets()[0].getDataElementAt((int) xAxisEnd).getX() ||StartIndex >= xAxisEnd))
                      break;
              }
              else
                 doBar(g, clusterWidth, 0, i, false);
           }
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

   };
