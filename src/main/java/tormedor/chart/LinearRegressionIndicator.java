/*
 * Computes a linear regression value for each point of a base security or indicator and adds it to
 * the indicator series. add and update run addPoints from point 0, which reads period and price
 * field through setLocalVars and calls calculateLRI for each point from period-1 on. calculateLRI
 * fits a least-squares line over a window starting at the lowerIndex field and advances it by one
 * per call, so update resets it first.
 */
package tormedor.chart;

/**
 * TA functions: Calculates the Linear Regression Indicator.
 * <BR>(TA_baseIndicator.java).
 * 
 */

public class LinearRegressionIndicator extends TA_baseIndicator {
    private int period = 12;
    private int series = 0; // 0,1,2,3 Close,Low,High,Open
    private double[] slopeArray;
    private double slope;
    private int sourceCount;
    /**
     * The window stays period points wide only when calculateLRI is called for consecutive points,
     * starting at point period-1 with lowerIndex 0.
     */
    private int lowerIndex = 0;

    LinearRegressionIndicator(TechnicalChart chart, int baseGraphHandle) {
        PriceChart = chart;
        baseHandle = baseGraphHandle;
        name = "Linear  Regression  Indicator";
        AddParam("Time Periods", 0, 1, 65500, 14, 14, ""); // Index 0

        // The Price Field choice list depends on the base graph: one list for a tick chart,
        // another for other securities, and only Indicator when the base is another indicator.
        if (PriceChart.isSecurity(baseHandle)) {
            if (PriceChart.isTickChart(baseHandle)) {
                AddParam("Price Field", 1, 0, 0, 0, 0, CURRENT); // Index 1
            } else {
                AddParam("Price Field", 1, 0, 0, 0, 0, SERIES); // Index 1
            }
        } else {
            AddParam("Price Field", 1, 0, 0, 0, 0, "Indicator"); // Index 1

        }
    }

    // This is used to create the string of parameters shown as the
    // InputParameters of the indicator in the upper right corner of the
    // Indicator graph.
    public String getParamString() {
        return ("(" + getValue(0) + ":" + getSeriesShortString(1) + ")");
    }

    public void setLocalVars() {
        period = (int) getValue(0);
        // Uses indicator if it's based on another indicator
        series = (int) getValue(1);
    }

    protected double calculateLRI(int currentDataPoint, boolean ind) {
        double y = 0;
        double sumX = 0;
        double xSquared = 0;
        double xSqSum = 0;
        double sumY = 0;
        double xy = 0;
        double sumXY = 0;
        double independentVar = 0;

        independentVar = 1;
        // x runs 1..period over the window; e.g. closes 10, 12, 14 with period 3 give sumX 6,
        // xSqSum 14, sumY 36, sumXY 76.
        for (int index = lowerIndex; index <= currentDataPoint; index++) {
            sumX = sumX + independentVar;
            xSquared = independentVar * independentVar;

            xSqSum = xSqSum + xSquared;

            y = getFieldValue(index, series, ind);
            sumY = sumY + y;
            xy = independentVar * y;
            sumXY = sumXY + xy;

            independentVar = independentVar + 1;
        }

        // compute the forcast for the future
        double q1 = (sumY * xSqSum - sumX * sumXY) / (period * xSqSum - sumX * sumX);
        // q1 is the intercept and q2 the slope; in the example the denominator is 3*14-6*6 = 6, so
        // q1 = (504-456)/6 = 8 and q2 = (228-216)/6 = 2.
        double q2 = (period * sumXY - sumX * sumY) / (period * xSqSum - sumX * sumX);

        // increment the lower index
        lowerIndex++;

        // Returns the fitted value at x = period, the newest point of the window: 2*3+8 = 14 in
        // the example.
        return q2 * (period) + q1;
    }

    protected double getFieldValue(int index, int series, boolean ind) {
        double value = 0;

        if (!ind) {
            if (series == OPEN)
                value = PriceChart.getOpen(baseHandle, index);
            if (series == LOW)
                value = PriceChart.getLow(baseHandle, index);
            if (series == HIGH)
                value = PriceChart.getHigh(baseHandle, index);
            if (series == CLOSE)
                value = PriceChart.getYValue(baseHandle, index);
        } else {
            value = PriceChart.getYValue(baseHandle, index);
        }
        return value;
    }

    public void addPoints(int startIndex) {
        double value = 0;
        boolean ind = false;

        ind = PriceChart.FindGraph(baseHandle) instanceof TA_indicator;

        setLocalVars();

        for (int i = startIndex; i < PriceChart.getNumOfDataPoints(baseHandle); i++) {
            if (i >= (period - 1)) {
                value = calculateLRI(i, ind);
                if (value != Double.MAX_VALUE) {
                    PriceChart.addDataToIndicator(indHandle, PriceChart.getDate(baseHandle, i), value);

                }
            }
        }
    }

    public void add() {
        addPoints(0);
    }

    public void update() {
        // Earlier calculateLRI calls advanced lowerIndex, so the rerun must restart the window at
        // point 0.
        lowerIndex = 0;
        addPoints(0);
    }

}
