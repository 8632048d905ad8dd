/*
 * Plots the average true range over a user-set period. The first point is the plain mean of true
 * ranges, and each later point is smoothed from the one before, so points are computed in index
 * order.
 */
package tormedor.chart;

public class AverageTrueRange extends TA_baseIndicator {

  private int period = 14;
  private int series = 0;

  AverageTrueRange(TechnicalChart chart, int baseGraphHandle) {
    PriceChart = chart;
    baseHandle = baseGraphHandle;
    name = "Average True Range";
    AddParam("Time Periods", 0, 1.0, 65500.0, 14.0, 14.0, "");
  }

  public String getParamString() {
    return "(" + getValue(0) + ")";
  }

  protected double calculateATR(int currentDataPoint) {
    double todaysHigh, todaysLow, yesterdaysClose;
    double trueRange = 0;

    if (period == 0)
      return Double.MAX_VALUE;

    // Walks back over period bars ending at currentDataPoint; bar 0 has no previous close, so only
    // its high-low span counts.
    for (int i = currentDataPoint; i >= currentDataPoint + 1 - period; i--) {

      todaysHigh = PriceChart.getHigh(baseHandle, i);
      todaysLow = PriceChart.getLow(baseHandle, i);

      if (i == 0) {
        trueRange += todaysHigh - todaysLow;
      } else {
        yesterdaysClose = PriceChart.getCurrent(baseHandle, i - 1);
        trueRange += Math.max(Math.max(todaysHigh - todaysLow, Math.abs(yesterdaysClose - todaysLow)), Math.abs(yesterdaysClose - todaysHigh));
      }
    }

    return (trueRange / (double) period);
  }

  public void setLocalVars() {
    // Called at the start of addPoints, so a changed parameter takes effect on the next rebuild.
    period = (int) getValue(0);
  }

  public void addPoints(int startIndex) {
    boolean flag = true;
    double value = 0;
    double pValue = 0;

    setLocalVars();

    for (int i = startIndex; i < PriceChart.getNumOfDataPoints(baseHandle); i++) {
      // No point is made until period bars exist; with period 14 the first lands at index 13.
      if (i >= (period - 1)) {
        if (flag) {
          value = calculateATR(i);
          PriceChart.addDataToIndicator(indHandle, PriceChart.getDate(baseHandle, i), value);
          pValue = value;
          flag = false;
        } else {
          // With period 14, a previous value of 2.0 and a true range of 3.4 give (2.0 * 13 + 3.4)
          // / 14 = 2.1.
          value = (pValue * (period - 1) + getTrueRange(i)) / (period);
          PriceChart.addDataToIndicator(indHandle, PriceChart.getDate(baseHandle, i), value);
          pValue = value;
        }

      }
    }
  }

  private double getTrueRange(int point) {
        double todaysHigh, todaysLow, yesterdaysClose;

        todaysHigh = PriceChart.getHigh(baseHandle, point);
        todaysLow = PriceChart.getLow(baseHandle, point);
        // Only reached after the first point, at an index of at least period, so point - 1 exists
        // whenever period is 1 or more.
        yesterdaysClose = PriceChart.getCurrent(baseHandle, point - 1);
        return Math.max(Math.max(todaysHigh - todaysLow, Math.abs(yesterdaysClose - todaysLow)), Math.abs(yesterdaysClose - todaysHigh));
  }
  
  public void add() {
    addPoints(0);
  }

  public void update() {
    // Existing points are not cleared here; the series holds one point a date, the first one
    // added, so adding the full series again adds only the dates not held yet.
    addPoints(0);
  }
}
