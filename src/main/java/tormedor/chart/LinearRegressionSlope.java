/*
 * Computes the least-squares slope over a sliding window of period points for each point of a base
 * security or indicator and adds it to the indicator series. addPoints reads the parameters
 * through setLocalVars and calls calculateLRS for each point from period-1 on. The lowerIndex
 * field marks the window start and each call advances it, so update resets it to 0 before
 * rerunning from the first point.
 */
package tormedor.chart;

/**
 * TA functions: Calculates the Linear Regression Slope.
 * <BR>(TA_baseIndicator.java).
 * 
 */
public class LinearRegressionSlope extends TA_baseIndicator {
    private int period = 12;
    private int series = 0; // 0,1,2,3
                            // Close,Low,High,Open
    private int lowerIndex = 0;

    LinearRegressionSlope(TechnicalChart chart, int baseGraphHandle) {
        PriceChart = chart;
        baseHandle = baseGraphHandle;
        name = "Linear Regression Slope";
        AddParam("Time Periods", 0, 1, 65500, 14, 14, ""); // Index 0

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
        return ("(" + getTypeShortString(0, false) + ")");
    }

    public void setLocalVars() {
        period = (int) getValue(0);
        series = (int) getValue(1);
    }

    protected double calculateLRS(int currentDataPoint, boolean ind) {
        double y = 0;
        double sumX = 0;
        double xSquared = 0;
        double xSqSum = 0;
        double sumY = 0;
        double xy = 0;
        double sumXY = 0;
        double independentVar = 0;
        double slope;

        independentVar = 1;
        // Example: closes 10, 12, 14 with period 3 give x = 1, 2, 3, sumX 6, xSqSum 14, sumY 36
        // and sumXY 76.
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

        // compute the slope of the regression line
        double q1 = sumXY - (sumX * sumY) / period;
        // q1 is the centred cross-product and q2 the centred sum of squares: 76 - 6*36/3 = 4 and
        // 14 - 36/3 = 2, so the slope is 2.
        double q2 = xSqSum - (sumX * sumX) / period;

        // increment the lower index
        lowerIndex++;

        // q2 is 0 for period 1 (1 - 1*1/1), giving the Double.MAX_VALUE result that addPoints
        // skips, so a one-point period adds no values.
        if (q2 != 0)
            slope = q1 / q2;
        else
            slope = Double.MAX_VALUE;

        return slope;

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
            // An indicator base has a single y value, so the series choice is ignored.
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
                value = calculateLRS(i, ind);
                if (value != Double.MAX_VALUE) {
                    PriceChart.addDataToIndicator(indHandle, PriceChart.getDate(baseHandle, i), value);

                }// if
            }// outer if
        }// for loop
    }// addPoints method

    public void add() {
        addPoints(0);
    }

    public void update() {
        // lowerIndex was advanced by the last run and must restart at 0 so the first window begins
        // at point 0.
        lowerIndex = 0;
        addPoints(0);
    }

}
