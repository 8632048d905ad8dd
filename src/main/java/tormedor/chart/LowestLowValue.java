package tormedor.chart;

/**
 * TA functions: Calculates the Lowest Low Value of the security.<BR> 
 * (TA_baseIndicator.java).
 */

public class LowestLowValue extends TA_baseIndicator {
    public int period;
    private int series = 0;
    private double returnValue;

    LowestLowValue(TechnicalChart chart, int baseGraphHandle) {
        PriceChart = chart;
        baseHandle = baseGraphHandle;
        name = "Lowest Low  value";
        AddParam("Time Periods", 0, 1, 65500, 14, 14, "");
    }

    // This is used to create the string of parameters shown as the
    // InputParameters of the indicator in the upper right corner of the
    // Indicator graph.
    public String getParamString() {
        return ("(" + getValue(0) + ")");

    }

    public void setLocalVars() {
        period = (int) getValue(0);
    }

    protected double calculateLLV(int CurrentDataPoint) {
        // A value needs period earlier points, so indices below period return Double.MAX_VALUE.
        if ((CurrentDataPoint - period) < 0) {
            return Double.MAX_VALUE;
        }

        returnValue = PriceChart.getLow(baseHandle, CurrentDataPoint);
        // The loop checks indices CurrentDataPoint-period+1 through CurrentDataPoint, which is the
        // last period lows including the current one.
        for (int i = 1; i <= period; i++) {
            returnValue = Math.min(returnValue, PriceChart.getLow(baseHandle, (CurrentDataPoint - period + i)));
        }
        return returnValue;
    }

    public void addPoints(int startIndex) {
        double value = 0;
        double pValue = 0;

        setLocalVars();

        for (int i = startIndex; i < PriceChart.getNumOfDataPoints(baseHandle); i++) {
            // The check here is strictly i > period, so index period itself gets no value.
            if (i > period) {
                value = calculateLLV(i);
                if (value != Double.MAX_VALUE) {
                    PriceChart.addDataToIndicator(indHandle, PriceChart.getDate(baseHandle, i), value);
                    pValue = value;

                }

            }
        }
    }

    public void add() {
        addPoints(0);
    }

    public void update() {
        addPoints(0);
    }

}
