/*
 * Computes MACD as a short-period EMA minus a long-period EMA of the base graph's current values,
 * stored in indicator series 0. A signal line in series 1 is an EMA over series 0 itself.
 * addPoints keeps each EMA's previous value in locals and passes it into expMovingAverage, so
 * points must be processed in index order.
 */
package tormedor.chart;

/**
 * TA functions: Calculates the Moving Average Convergence Divergence <BR>
 * (TA_baseIndicator.java.)
 * 
 */

public class Macd extends TA_baseIndicator {
    int signalPeriod = 9;
    int firstPeriod = 26;
    int secondPeriod = 12;

    Macd(TechnicalChart chart, int baseGraphHandle) {
        PriceChart = chart;
        baseHandle = baseGraphHandle;

        name = "MACD ";

        numOfSeries = 2;

        AddParam("First Period", 0, 1, 65500, 26, 26, "");
        AddParam("Second Period", 0, 1, 65500, 12, 12, "");
        AddParam("Signal Time Periods", 0, 1, 65500, 9, 9, "");
    }

    // This is used to create the string of parameters shown as the
    // InputParameters of the indicator in the upper right corner of the
    // Indicator graph.
    public String getParamString() {
        return ("(" + getValue(0) + ")");

    }

    public void setLocalVars() {
        firstPeriod = (int) getValue(0);
        secondPeriod = (int) getValue(1);
        // The second period must be below the first; otherwise both fall back to 26 and 12 and are
        // written back to the parameters.
        if (secondPeriod >= firstPeriod) {
            firstPeriod = 26;
            setValue(0, 26); // first
            secondPeriod = 12;
            setValue(1, 12); // second

        }
        signalPeriod = (int) getValue(2);
    }

    protected double expMovingAverage(int i, int period, double pValue, boolean onSecurity) {
        if (i < period - 1) {
            return Double.MAX_VALUE;
        } else if (i == period - 1) {
            // At its first point the EMA seeds the previous value with the simple average of the
            // period-1 points ending at i; e.g. period 12 at i = 11 averages indices 1..11.
            pValue = simpleMovingAverage(i, period - 1, onSecurity);
        }
        double value;

        // onSecurity reads the base graph's current value; otherwise the indicator's own MACD
        // series 0 is read.
        if (onSecurity)
            value = PriceChart.getCurrent(baseHandle, i);
        else
            value = PriceChart.getYValueBySeries(indHandle, i, 0);

        // Smoothing factor is 2/(period+1), 2/13 for period 12.
        value = (value - pValue) * 2.0 / (period + 1) + pValue;

        if (value != Double.MAX_VALUE)
            pValue = value;
        return value;
    }

    protected double simpleMovingAverage(int point, int period, boolean onSecurity) {
        double value = 0;
        if ((point < period - 1) || (period == 0))
            return Double.MAX_VALUE;
        for (int i = 0; i < period; i++) {
            if (onSecurity)
                value += PriceChart.getCurrent(baseHandle, point - period + i + 1);
            else
                value += PriceChart.getYValueBySeries(indHandle, point - period + i + 1, 0);
        }

        value /= period;
        return value;
    }

    public void addPoints(int startIndex) {
        double value26 = 0, value12 = 0;
        double pValue26 = 0, pValue12 = 0;
        double signalValue, signalPvalue = 0;

        setLocalVars();

        for (int i = startIndex; i < PriceChart.getNumOfDataPoints(baseHandle); i++) {

            if (i >= secondPeriod - 1) {

                value12 = expMovingAverage(i, secondPeriod, pValue12, true);

                if (value12 != Double.MAX_VALUE)
                    pValue12 = value12;

                if (i >= firstPeriod - 1) {

                    value26 = expMovingAverage(i, firstPeriod, pValue26, true);

                    if (value26 != Double.MAX_VALUE)
                        pValue26 = value26;

                    double value = value12 - value26;
                    if (value != Double.MAX_VALUE) {
                        PriceChart.addDataToIndicator(indHandle, 0, PriceChart.getDate(baseHandle, i), value);

                        // The signal EMA runs over the indicator's own series 0 at index
                        // i-firstPeriod+1, the MACD point just added.
                        signalValue = expMovingAverage(i - firstPeriod + 1, signalPeriod, signalPvalue, false);
                        // Signal values begin once i-firstPeriod+1 reaches signalPeriod-1, at base
                        // point 33 with the defaults 26 and 9.
                        if (signalValue != Double.MAX_VALUE) {
                            PriceChart.addDataToIndicator(indHandle, 1, PriceChart.getDate(baseHandle, i), signalValue);
                            signalPvalue = signalValue;
                        }
                    }

                }

            }

        }

    }

    public void add() {
        addPoints(0);
    }

    /**
     * IndicatorDialog clears the data points before calling update, so both series are rebuilt
     * from point 0.
     */
    public void update() {
        addPoints(0);
    }

}
