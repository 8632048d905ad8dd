/*
 * Plots the number of trades at each base point as a volume graph in its own window.
 */
package tormedor.chart;

/**
 * This Class implements a No of Trades volume Graph.
 * If you are creating a new Indicator you need to extend TA_baseIndicator.
 * 
 * 
 */
public class NoOfTrades extends TA_baseIndicator
{
   private double value;
   private int series;
   private double previousValue;
   private double result;

    
   NoOfTrades (TechnicalChart chart, int baseGraphHandle)
   {
      PriceChart = chart;
      baseHandle = baseGraphHandle;
      name = "Number Of Trades"; 
   }

   public String getParamString()
   {  
      return "";
   }

   public void setLocalVars()
   {
   }

   public int create()
   {
        int wnd;
        wnd = PriceChart.createWindow(PriceChart.getWindowOnTop());
        // CreateVolume signals failure with Integer.MAX_VALUE; the new window is then deleted and
        // the same value is returned, otherwise the graph handle is kept in indHandle.
        if ((indHandle = PriceChart.CreateVolume(getName(), wnd)) == Integer.MAX_VALUE)
        {
               PriceChart.deleteWindow(wnd);
               return Integer.MAX_VALUE;
        }
      return indHandle;
   }
   
   public void addPoints(int startIndex)
   {
      double value = 0;
      for (int i = startIndex; i < PriceChart.getNumOfDataPoints(baseHandle); i++)
      {
         // Points whose count is Double.MAX_VALUE are skipped.
         value = PriceChart.getNoOfTrades(baseHandle, i);
         if(value != Double.MAX_VALUE)
            PriceChart.addDataToIndicator(indHandle, PriceChart.getDate(baseHandle, i), value);
      }
   }
   
   public void add()
   {
      addPoints(0);
   }

   public void update()
   {
      addPoints(0);
   }
}
