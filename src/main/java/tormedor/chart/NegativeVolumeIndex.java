/*
 * Computes the Negative Volume Index for each base point and adds it to the indicator graph. Point
 * 0 is fixed at 1000. After that, calculateNVI compares each point's volume with the one before
 * and carries the running index in yesterdaysNvi, so points must be processed in order from 0, as
 * addPoints(0) does. Prices come from getFieldValue, which reads the chosen price field for a
 * security base or the y value for an indicator base.
 */
package tormedor.chart;

/**
 * This is class is implements the Negative Volume Index TA Graph
 * It looks at volume and on days when the volume goes down, it
 * adjusts the Neg. vol index by the percentage change of the price field.
 * It starts at 1000.
 * 
 * If you are creating a new Indicator you need to extend TA_baseIndicator.
 * 
 */
public class NegativeVolumeIndex extends TA_baseIndicator
{
   private int series = 0;
   private double prevValue;
   private double prevClose;
   private double prevVolume;
   private double volume;
   private double close;
   private double returnValue;
   private double todaysVolume;
   private double yesterdaysVolume;
   private double todaysClosing;
   private double prevClosing;
   private double todaysNvi, yesterdaysNvi;
    
   NegativeVolumeIndex (TechnicalChart chart,
                   int baseGraphHandle)
   {
      PriceChart = chart;
      baseHandle = baseGraphHandle;
      name = "  Negative Volume Index";
      if (PriceChart.isSecurity(baseHandle))
      {
         if (PriceChart.isTickChart(baseHandle))
            AddParam("Price Field", 1, 0d, 0d, 0d, 0d, CURRENT);
         else
            AddParam("Price Field", 1, 0d, 0d, 0d, 0d, SERIES);
      }
      else 
         AddParam("Price Field", 1, 0d, 0d, 0d, 0d, "Indicator");
   }

   public String getParamString ()
   {  
      return new StringBuilder("(").append(getSeriesShortString(0)).append(')').toString();
   }

   public void setLocalVars()
   {
      series = (int) getValue(0);
   }

   protected double calculateNVI(int currentDataPoint, boolean ind)
   {
      // Resetting the running index at point 0 lets a rebuild from 0 start fresh.
      if(currentDataPoint == 0)
      {
         yesterdaysNvi = 1000d;  /* First day*/
         return(yesterdaysNvi);
      }
           
      todaysVolume = PriceChart.getVolume(baseHandle, currentDataPoint);
      todaysClosing = getFieldValue(currentDataPoint, series, ind);
      prevVolume = PriceChart.getVolume(baseHandle, currentDataPoint-1);
      prevClosing = getFieldValue(currentDataPoint-1, series, ind);			
	
	  // Only a volume drop moves the index, and it moves by the price's percentage change: at
	  // 1000, with the price going from 50 to 51, it becomes 1020. Equal or higher volume leaves
	  // it unchanged.
	  if (todaysVolume < prevVolume)
	  {
	     todaysNvi = yesterdaysNvi + ((todaysClosing - prevClosing)/prevClosing)*yesterdaysNvi;
	  }
	  else
	     todaysNvi = yesterdaysNvi;
	
	  yesterdaysNvi = todaysNvi;
	  return(todaysNvi);
   }

   protected double getFieldValue(int index, int series, boolean ind)
   {
   double value = 0;
   // A series that matches none of the four fields leaves the value at 0.
   if (!ind)
   {
      if (series == OPEN) value = PriceChart.getOpen(baseHandle, index);
      if (series == LOW) value = PriceChart.getLow(baseHandle, index);
      if (series == HIGH) value = PriceChart.getHigh(baseHandle, index);
      if (series == CLOSE) value = PriceChart.getYValue(baseHandle, index);
   }
   else 
      value = PriceChart.getYValue(baseHandle, index);
      return value;
   }
   
   public void addPoints(int startIndex)
   {
      double value = 0;
      // ind is true when the base graph is not a TA_security.
      boolean ind = !(PriceChart.FindGraph(baseHandle) instanceof TA_security);
      setLocalVars();
      for (int i =startIndex; i < PriceChart.getNumOfDataPoints(baseHandle); i++)
      {
         value = calculateNVI(i, ind);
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
