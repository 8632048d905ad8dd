/*
 * Builds a stand-alone OHLC series: a TA_dataset from the price arrays, a HiLoAxis scaled from it,
 * and a TA_ohlc that draws it against the given x axis. draw paints the y axis first when it is
 * visible, then the series over it.
 */
package tormedor.chart;

import java.awt.Color;
import java.awt.Graphics;
import java.io.Serializable;

public class TA_ohlcChart implements Serializable
{
      private String TickerCode;
      private String Name;
      private transient AxisInterface yAxis;
      private transient AxisInterface xAxis;
      private boolean yAxisVisible = false;
      private transient Dataset hlcd;
      private TA_ohlc hiLoClose;
      private int Plottype = TA_ohlc.OHLC;
      public static final int LEFT = 1;
      public static final int RIGHT = 3;

      public void setPlottype(int type)
     {
       Plottype = type;
     }

      public void setColor(Color clr)
     {
       // Sets the dataset gc's line color, which TA_ohlc's paths without individual colors draw
       // with.
       hlcd.getGc().setLineColor(clr);
     }
     public Dataset getDataset()
     {
       return hlcd;
     }

     public void setDataset(Dataset d)
     {
       hlcd = d;
     }

     public void addNewPoint(double x, double o, double h, double l, double c, double v)
     {
        ((TA_dataset) hlcd).addDatum(x,o,h,l,c,v,hlcd.getGlobals());
     }

     public void setUseDisplayList(boolean visible)
     {
       hiLoClose.setUseDisplayList(visible);
     }

      TA_ohlcChart(String Ticker, String name, double[] x, double[] o, double[] h, double[] l, double[] c, double[] v, AxisInterface xaxis, Plotarea p)
         {
            Dataset[] Data = new Dataset[2];
            // Without x values, a plot area and a name, nothing is built and hlcd, yAxis and
            // hiLoClose stay null.
            if(x != null && p !=  null && name != null)
            {
              TickerCode = Ticker;
              Name = name;
              hlcd = new TA_dataset(Name, x, h, l, c, o, v, p.globals);
              xAxis = xaxis;
              Data[0] = hlcd;
              yAxis = new HiLoAxis(Data, false, p);
              hiLoClose = new TA_ohlc(Data, xAxis, yAxis, p);
            }
        }

     public Plotarea getPlotArea()
     {
         return hiLoClose.plotarea;
     }

     public void setPlotArea(Plotarea p)
     {
         // Builds a fresh autoscaling y axis and a new TA_ohlc, so settings made on the previous
         // TA_ohlc, such as colors, plot type or display-list use, are not carried over.
         Dataset[] Data = new Dataset[2];
         Data[0] = hlcd;
         yAxis = new HiLoAxis(Data, false, p);
         yAxis.setAutoScale(true);
         hiLoClose = new TA_ohlc(Data, xAxis, yAxis, p);
     }

      public void setYaxisSide(int side)
      {
         yAxis.setSide(side);
      }


      public void draw(Graphics g)
      {
        if(yAxisVisible) yAxis.draw(g);
        hiLoClose.draw(g);
      }
 };
