/*
 * Base class for chart indicators. It keeps an ordered list of IndicatorParameter entries, places
 * the indicator's graph on a TechnicalChart and builds the graph's display name. Subclasses supply
 * add, update, getParamString and setLocalVars. create reads PriceChart and baseHandle, so both
 * must be set first; it either overlays the indicator on the base graph or opens a new window
 * styled like the base graph's. Parameter accessors look entries up by position, so a parameter's
 * index is the order in which AddParam was called, and Integer.MAX_VALUE serves as the failure
 * handle.
 */
package tormedor.chart;

import java.util.Vector;

public abstract class TA_baseIndicator
{
  /**
   * Holds IndicatorParameter objects in AddParam order; index 0 is the first parameter added.
   */
  protected Vector paramList;
  protected TechnicalChart PriceChart;
  protected int indHandle;
  protected int index;
  protected int baseHandle;
  protected String name;
  /**
   * Number of data series the indicator produces; 1 unless a subclass changes it.
   */
  protected int numOfSeries = 1;
  /**
   * Chooses the create path: true overlays on the base graph, false opens a separate window.
   */
  protected boolean isOnGraph = false;
  /**
   * Prefix stored by setName and reused by updateName.
   */
  private String shortName = null;

  // Types of parameters for an indicator
  public static final int PTTEXTBOX =0;
  public static final int PTCOMBOBOX =1;
  public static final int PTDATETIME = 2;

  // Moving Average Calcualtions
  public static final int SIMPLE = 0;
  public static final int EXPONENTIAL = 1;
  public static final int WEIGHTED = 2;
  public static final int TRIANGULAR = 3;

  //ROC methods
  public static final int POINTS = 0;
  public static final int PERCENTAGE = 1;

  // Series types
  public static final int CLOSE = 0;
  public static final int LOW = 1;
  public static final int HIGH = 2;
  public static final int OPEN = 3;

  // Moving Average Strings
  public static final String MOVMETHODS = "Simple,"
                                    + "Exponential," + "Weighted,"
                                    + "Triangular";

  // ROC methods
  public static final String ROCMETHODS = "Points,Percent";

  // Series types
  public static final String SERIES = "Close,Low,High,Open";
  public static final String CURRENT = "Current";
  /**
   * Stays -1 until setChartType is called.
   */
  public int chartType = -1;

  TA_baseIndicator ()
  {
   // Starts with zero capacity and, per Vector's capacity increment, grows one slot at a time.
   paramList = new Vector (0,1);
   indHandle = 0;
   baseHandle = 0;

  }

  public abstract void add ();


  public abstract void update ();

  public void swapRSCBaseSecurity (){}

  public void changeSecurityForRSC ()
  {
  }

  public void setName(String sName)
  {
   shortName = sName;
   // The graph title is the short name, then the parameter text, then the base graph's name in
   // brackets; e.g. short name "MA", parameter text "(20)" and base graph "XYZ" give
   // "MA(20)[XYZ]".
   String name = shortName + getParamString () + "[" + PriceChart.getGraphName(baseHandle) + "]";
   PriceChart.setGraphName(indHandle,name);
  }

  public void updateName()
  {
   // Reuses shortName from the last setName call and reads the base graph's name again; before any
   // setName call the concatenation starts with the text "null".
   String name = shortName + getParamString () + "[" + PriceChart.getGraphName(baseHandle) + "]";
   PriceChart.setGraphName(indHandle,name);

  }
  /**
   * Returns the new graph handle, or Integer.MAX_VALUE when the base handle is the failure value
   * or the chart could not create the indicator.
   */
  public int create (String name, int index)
  {
    this.index = index;
    // The overlay branch labels the graph with the name argument, while the separate-window branch
    // uses the name field.
    if ( isOnGraph )
    {
      // A base handle of Integer.MAX_VALUE marks a failed base graph, so nothing is overlaid.
      if (baseHandle == Integer.MAX_VALUE)
        return Integer.MAX_VALUE;
      //Overlay on base handle's graph
      indHandle = PriceChart.CreateIndicatorOnGraph(name,baseHandle);
    }
    else
    {
      //Add window at the top
      int wnd = PriceChart.createWindow(PriceChart.getWindowOnTop());
      //Add indicator to new window
      indHandle = PriceChart.CreateIndicator (this.name,wnd);
      // If the chart refuses the indicator, the window just created is deleted again so no empty
      // window is left.
      if (indHandle == Integer.MAX_VALUE)
      {
       PriceChart.deleteWindow(wnd);
       return Integer.MAX_VALUE;
      }

      // The new window copies the base graph's window color, y-axis color and y-axis side, so the
      // pane matches the graph it derives from.
      PriceChart.setWindowColor(wnd,PriceChart.getWindowColor(PriceChart.getWindowHandleFromGraph(baseHandle)));
      PriceChart.setGraphYaxisColor(indHandle, PriceChart.getGraphYaxisColor(baseHandle));
      PriceChart.setGraphYaxisVisible(indHandle,true,PriceChart.getGraphYaxisSide(baseHandle));
      PriceChart.setGraphLogscaling(indHandle,true);
    }
    return indHandle;
  }

  public void delete()
  {
    PriceChart.deleteGraph(indHandle);
  }

  public void AddParam (String name, int type, double minValue, double maxValue,
                        double defaultValue, double value, String possibleValues)
  {
    // The constructor receives maxValue ahead of minValue, the reverse of this method's parameter
    // order.
    IndicatorParameter iP = new IndicatorParameter (name, maxValue, minValue, type,
                                                    defaultValue,value,possibleValues);
    paramList.addElement(iP);
  }

  public String getPrompt (int index)
  {
      IndicatorParameter tmp;
      // Vector.elementAt throws ArrayIndexOutOfBoundsException for an index outside the list; the
      // null test only covers a stored null element, which yields null here.
      if((tmp = (IndicatorParameter) paramList.elementAt(index))==null)
      {
       return null;
      }
      else
      {
       return tmp.getPrompt ();
      }
  }

  public double getValue (int index)
  {
      IndicatorParameter tmp;
      if((tmp = (IndicatorParameter) paramList.elementAt(index))==null)
      {
       // Double.MAX_VALUE signals a null entry; getMaxValue, getMinValue and getDefaultValue use
       // the same marker.
       return Double.MAX_VALUE;
      }
      else
      {
       return tmp.getValue ();
      }

  }

  public void setValue (int index, double value)
  {
      IndicatorParameter tmp;
      if((tmp = (IndicatorParameter) paramList.elementAt(index))==null)
      {
       return;
      }
      else
      {
       tmp.setValue (value);
      }
  }

  public double getMaxValue (int index)
  {
      IndicatorParameter tmp;
      if((tmp = (IndicatorParameter) paramList.elementAt(index))==null)
      {
       return Double.MAX_VALUE;
      }
      else
      {
       return tmp.getMaxValue ();
      }

  }

  public double getMinValue (int index)
  {
      IndicatorParameter tmp;
      if((tmp = (IndicatorParameter) paramList.elementAt(index))==null)
      {
       return Double.MAX_VALUE;
      }
      else
      {
       return tmp.getMinValue ();
      }
  }

  public int getType  (int index)
  {
     IndicatorParameter tmp;
     if((tmp = (IndicatorParameter) paramList.elementAt(index))==null)
     {
      // Integer.MAX_VALUE is the null-entry marker for the int-valued type.
      return Integer.MAX_VALUE;
     }
     else
     {
      return tmp.getType ();
     }

  }

  public double getDefaultValue (int index)
  {
     IndicatorParameter tmp;
     if((tmp = (IndicatorParameter) paramList.elementAt(index))==null)
     {
      return Double.MAX_VALUE;
     }
     else
     {
      return tmp.getDefaultValue ();
     }
  }

  public String getValueList (int index)
  {
     IndicatorParameter tmp;
     if((tmp = (IndicatorParameter) paramList.elementAt(index))==null)
     {
      return null;
     }
     else
     {
      return tmp.getValueList ();
     }
  }

  public String getName()
  {
   return name;
  }

  public int getIndHandle()
  {
   return indHandle;
  }

  public int getBaseHandle()
  {
   return baseHandle;
  }

  public int getWndHandle ()
  {
   // The window is looked up from the chart on each call rather than kept in a field.
   return PriceChart.getWindowHandleFromGraph(indHandle);
  }


  public int getNumOfSeries()
  {
   return numOfSeries;
  }

  public void setIsOnGraph(boolean isOnGraph)
  {
   this.isOnGraph = isOnGraph;
  }

  public boolean getIsOnGraph()
  {
   return isOnGraph;
  }

  public void setWindowOnTop(boolean WindowOnTop)
  {
   PriceChart.setWindowOnTop(WindowOnTop);
  }
  public boolean getWindowOnTop()
  {
    return PriceChart.getWindowOnTop();
  }

   public String getTypeShortString (int index, boolean ROC)
  {
    // The parameter value is truncated to an int code; in ROC mode any code other than POINTS
    // gives "%", otherwise every code other than 0, 1 or 2 falls into the "T" branch.
    int typeIndex = (int) getValue(index);

    if ( ROC )
    {
      return (( typeIndex == POINTS) ? "P" : "%");
    }
    else
      return (( typeIndex == SIMPLE) ? "S" : ((typeIndex == EXPONENTIAL) ? "E" :
             ((typeIndex == WEIGHTED) ? "W" : "T")) + ":" );
  }

  public String getSeriesShortString (int index)
  {
    int typeIndex = (int) getValue(index);
    // Codes other than LOW, HIGH and OPEN fall back to "C" for close. The SERIES string lists them
    // in code order.
    return (( typeIndex == LOW ) ? "L" : ((typeIndex == HIGH) ? "H" :
           ((typeIndex == OPEN) ? "O" : "C")));
  }

  public void clearDataPoints ()
  {
    PriceChart.clearDataPointsFromGraph(indHandle);
  }
   public abstract String getParamString();
   public abstract void setLocalVars ();

   public void setChartType (int chartType)
   {
     this.chartType = chartType;
   }

}
