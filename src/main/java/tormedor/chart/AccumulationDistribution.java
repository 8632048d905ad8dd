/*
 * Builds a running total of volume, weighted by where each close sits in its high-low range, from
 * the base graph's bars and writes one point a date to the indicator graph; update clears the
 * indicator before rebuilding from index 0, add does not.
 */
package tormedor.chart;

public class AccumulationDistribution extends TA_baseIndicator {

  private int volume;

  AccumulationDistribution(TechnicalChart chart, int baseGraphHandle) {
    PriceChart = chart;
    baseHandle = baseGraphHandle;
    name = "Accumulation Distribution";
  }

  public String getParamString() {
    return "";
  }

  protected double calculateAD(int point) {
    double close = PriceChart.getCurrent(baseHandle, point);
    double high = PriceChart.getHigh(baseHandle, point);
    double low = PriceChart.getLow(baseHandle, point);

    // A zero range would divide by zero, so MAX_VALUE marks the bar to be skipped; close 13, high
    // 14, low 10 and volume 1000 give (3 - 1) / 4 * 1000 = 500.
    if (high - low != 0) {
      return ((close - low - (high - close)) / (high - low)) * PriceChart.getVolume(baseHandle, point);
    } else {
      return Double.MAX_VALUE;
    }
  }

  public void addPoints(int startIndex) {
    double value = 0;
    double pValue = 0;
    for (int i = startIndex; i < PriceChart.getNumOfDataPoints(baseHandle); i++) {
      value = calculateAD(i);
      // Skipped bars add nothing and get no point, and the running total restarts at zero on every
      // call.
      if (value != Double.MAX_VALUE) {
        value = value + pValue;
        PriceChart.addDataToIndicator(indHandle, PriceChart.getDate(baseHandle, i), value);
        pValue = value;
      }
    }
  }

  public void add() {
    addPoints(0);
  }

  public void update() {
    PriceChart.clearDataPointsFromGraph(indHandle);
    addPoints(0);
  }

  public void setLocalVars() {

  }

}
