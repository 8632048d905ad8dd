/*
 * Computes the TRIX indicator for a base graph. Each price, or indicator value, goes through three
 * chained exponential averages, and the percentage change between consecutive triple-smoothed
 * values is added to the indicator graph. addPoints copies the parameters, sets firstTime and
 * walks the data. The first calculateTrix call of that pass builds trixArray for every point, and
 * later calls in the same pass reuse it.
 */
package tormedor.chart;

public class TRIX extends TA_baseIndicator {
    private int period = 12, series = 0;
    private double prevValue = 0.0;
    private boolean firstTime = true;
    private double[] trixArray;

    //Constructor
    TRIX(TechnicalChart chart, int baseGraphHandle) {
        PriceChart = chart;
        baseHandle = baseGraphHandle;
        name = "TRIX";
        // The period parameter ranges from 1 to 65500 with default 12; the price field default
        // depends on whether the base is a tick chart, another security chart or an indicator.
        AddParam("Time Periods", 0, 1.0, 65500.0, 12.0, 12.0, "");
        if (PriceChart.isSecurity(baseHandle)) {
          if(PriceChart.isTickChart(baseHandle)) {
            AddParam("Price Field", 1, 0.0, 0.0, 0.0, 0, CURRENT);
          } else {
            AddParam("Price Field", 1, 0.0, 0.0, 0.0, 0, SERIES);
          }
        } else
        {
            AddParam("Price Field", 1, 0.0, 0.0, 0.0, 0, "Indicator");
        }
    }

    //Get the param String that will appear next to study name on the indicator(sub window)
    public String getParamString() {
        return "(" + getValue(0) + ":" + getSeriesShortString(1) + ")";
    }

    //Each time we calculate we want to get a copy of the parameters so we can set our local vars
    public void setLocalVars() {
        period = (int) getValue(0);
        series = (int) getValue(1);
    }

    /**
     * Exponential average step with weight 2/(period+1): period 12 gives 2/13, about 0.154, so a
     * value of 113 after a previous 100 yields 102.
     */
    protected double calculateExp(double value, double pValue) {
        double periodValue = period;
        double exponent = 2 / (periodValue + 1), result;

        result = value * exponent + pValue * (1 - exponent);
        return result;
    }

    protected double calculateTrix(int point, boolean ind) {
        double value = 0.0, firstExp = 0.0, secondExp = 0.0, thirdExp = 0.0, pValue = 0.0,
                prevExp1 = 0.0, prevExp2 = 0.0;
        double val;
        int sourceCount = 0;
         // The array is rebuilt only on the first call after addPoints sets firstTime, and it
         // covers every point of the base graph.
         if(firstTime){
              sourceCount=PriceChart.getNumOfDataPoints(baseHandle);
            //Fill up an array with the triple smoothed values
               trixArray = new double[sourceCount];

              for (int i = 0; i < sourceCount; i++) {
                value = getFieldValue(i, series, ind);
                // Each smoothing level is seeded with the previous level's first value, so entries
                // 0, 1 and 2 hold raw, single- and double-smoothed values, and only index 3 onward
                // is triple smoothed.
                if (i == 0) {
                    pValue = value;
                    trixArray[i]=value;
                } else {
                    firstExp = calculateExp(value, pValue);
                    pValue = firstExp;
                    if (i == 1) {
                         prevExp1 = firstExp;
                         trixArray[i]=prevExp1;
                    } else {
                        secondExp = calculateExp(firstExp, prevExp1);
                        prevExp1 = secondExp;
                        if (i == 2) {
                            prevExp2 = secondExp;
                            trixArray[i]=prevExp2;
                        } else {
                            thirdExp = calculateExp(secondExp, prevExp2);
                            prevExp2 = thirdExp;
                             trixArray[i]=thirdExp;
                        }
                    }
                }
            }

          firstTime=false;
      }
        //Do the ROC part of the calculation
        val = ((trixArray[point] - trixArray[point - 1]) / (trixArray[point - 1])) * 100.0;
        // Percent change against the previous smoothed entry, so 101 after 100 gives 1.0; point
        // must be at least 1 for the previous entry to exist.
        return (val);
    }

    public void addPoints(int startIndex) {
        double trixValue = 0.0, pValue = 0.0;
        boolean ind = false;

        ind = PriceChart.FindGraph(baseHandle) instanceof TA_indicator;
        setLocalVars();
        firstTime = true;
        for (int i = startIndex; i < PriceChart.getNumOfDataPoints(baseHandle); i++) {
            // Output starts at index 3*period-2, which is 34 for period 12. Since period is at
            // least 1, this index is never below 1.
            if (i >= 3 * period - 2) {
                trixValue = calculateTrix(i, ind);
                if (trixValue != Double.MAX_VALUE) {
                    PriceChart.addDataToIndicator(indHandle, PriceChart.getDate(baseHandle, i), trixValue);
                    //store prev value
                    pValue = trixValue;
                }
            }
        }
    }

    /**
     * Indicator bases have only Y values. For securities the series code picks open, low, high or
     * close (the Y value), and any other code leaves 0.
     */
    protected double getFieldValue(int index, int series, boolean ind) {
        double value = 0.0;
        if(!ind) { //Symbol indicator
          if(series == OPEN) value = PriceChart.getOpen(baseHandle, index);
          if(series == LOW) value = PriceChart.getLow(baseHandle, index);
          if(series == HIGH) value = PriceChart.getHigh(baseHandle, index);
          if(series == CLOSE) value = PriceChart.getYValue(baseHandle, index);
        } else { //there are no O,H,L data points for indicator charts
          value = PriceChart.getYValue(baseHandle, index);
        }
        return value;
    }

    //Add the indicator points
    public void add() {
        // add and update both recompute the whole series from index 0.
        addPoints(0);
    }

    //Update the indicator
    public void update() {
        addPoints(0);
    }
}
