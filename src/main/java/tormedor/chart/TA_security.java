/*
 * Wraps one security's price series for a chart: a single dataset of points (x, close, high, low,
 * open, volume, and optionally trades, traded value and open interest) drawn by a TA_ohlc plot
 * object against its own y axis. Initialize must run before adding points or changing plot
 * settings, since those paths cast and use the plot object and y axis it creates. The addDataPoint
 * overloads create the dataset on the first point and append after that, while updateLastDataPoint
 * replaces the newest point. The getters read values back by index, by x value or from the last
 * point. Double.MAX_VALUE is the "no value" result throughout and, for volume, also the "absent"
 * input. getValue builds label strings, and getMinMaxYvalues with scaleYaxis derives the y axis
 * range from the points in the visible x range.
 */
package tormedor.chart;

import java.awt.Color;
import java.text.NumberFormat;
import java.util.Calendar;

public class TA_security extends TA_graphobject {
  Calendar calendar;
  /**
   * When true the series holds price-only tick points: setPlottype is ignored, getPlottype reports
   * Integer.MAX_VALUE, the open, high and low getters return Double.MAX_VALUE, and date labels
   * include the time of day. It is set by setTickChart and by each call of the price-only
   * addDataPoint overloads.
   */
  public boolean isTickChart = false;
  /**
   * Plot type codes handed to the TA_ohlc plot; the values are not in declaration order (LINE is
   * 1, CANDLESTICKS is 2).
   */
  public static final int OHLC = 0;
  public static final int CANDLESTICKS = 2;
  public static final int LINE = 1;
  public static final int MOUNTAIN = 3;
  /**
   * Only passes its arguments to the base class; the plot object and y axis are created later by
   * Initialize.
   */
  TA_security(String Desc, AxisInterface x, Plotarea p, Background b,
              Globals g, int uniqueNum, TechnicalChart parent) {
    super(Desc, x, p, b, g, uniqueNum, parent);
  }

  /**
   * Returns the data transform held by the plot object.
   */
  public Transform getDataXm() {
    return ( (TA_ohlc) pObj).dataXfm;
  }

  /**
   * Decides whether the trades, traded value and open interest getters return stored values or
   * Double.MAX_VALUE.
   */
  public boolean isExtendedDataset() {
    return d.isExtended;
  }

  /**
   * Tick series keep their current type, so bar types cannot be put back over price-only points.
   */
  public void setPlottype(int type) {
    if (isTickChart)
      return;
    ( (TA_ohlc) pObj).setPlotType(type);
  }

  public void setTransparentFill(boolean On) {
    ( (TA_ohlc) pObj).setTransparentFill(On);
  }

  /**
   * Integer.MAX_VALUE marks a tick series and matches none of the plot type constants.
   */
  public int getPlottype() {
    if (isTickChart)
      return Integer.MAX_VALUE;
    return ( (TA_ohlc) pObj).getPlotType();
  }

  public void setFillColor(Color fillColor, Color lineColor) {
    ( (TA_ohlc) pObj).setFillColor(fillColor, lineColor);
  }

  /**
   * The y axis and the plot object get the same two-slot array, which addDataPoint fills at slot 0
   * on the first point; until then both see only empty slots. Auto scaling is off because the
   * range is set by scaleYaxis instead.
   */
  public void Initialize() {
    Dataset Data[] = new Dataset[2];
    yAxis = new TA_axis(Data, false, P);
    yAxis.setAutoScale(false);
    pObj = new TA_ohlc(Data, xAxis, yAxis, P);
    ( (TA_ohlc) pObj).setPlotType(OHLC);
    ( (TA_ohlc) pObj).setUseDisplayList(false);
  }

  /**
   * Adds one bar. The first call builds the dataset from one-element arrays holding this point and
   * does not apply dataPointColor; later calls wrap the values in a TA_datum and pass it to
   * insertDatum. The dataset and datum take their values in the order x, close, high, low, open,
   * volume, unlike this method's open-first order.
   */
  public void addDataPoint(double x, double open, double high, double low,
        double current, double volume, Color dataPointColor) {
    if (d == null) {
      // this is the first datapoint. create the dataset
      double[] tmp1 = new double[1];
      double[] tmp2 = new double[1];
      double[] tmp3 = new double[1];
      double[] tmp4 = new double[1];
      double[] tmp5 = new double[1];
      double[] tmp6 = new double[1];
      // With this column order the getters read close as y, high as y2, low as y3, open as y4 and
      // volume as y5.
      tmp1[0] = x;
      tmp2[0] = current;
      tmp3[0] = high;
      tmp4[0] = low;
      tmp5[0] = open;
      tmp6[0] = volume;
      d = new TA_dataset(Name, tmp1, tmp2, tmp3, tmp4, tmp5, tmp6, G);
      d.setName(Name);
      // Writing into the axis's existing array and assigning that same array to the plot keeps one
      // array reference shared by both.
      Dataset[] Data = yAxis.getDatasets();
      Data[0] = d;
      yAxis.setDatasets(Data);
      ( (TA_ohlc) pObj).datasets = Data;
    }
    else {
      TA_datum datum = new TA_datum(x, current, high, low, open, volume,
                                    G);
      // now check if dataPointColor is not null.
      if (dataPointColor != null) {
        datum.getGc().setLineColor(dataPointColor);
        datum.getGc().setFillColor(dataPointColor);
        ( (TA_ohlc) pObj).setIndividualColors(true);
      }
      d.insertDatum(datum);
    }
  }

  /**
   * Replaces the newest point instead of appending and does nothing before the first point exists.
   * Individual colors are turned on even when no color is passed.
   */
  public void updateLastDataPoint(double x, double open, double high,
                                  double low, double current, double volume,
                                  Color dataPointColor) {
    if (d == null) {
      return;
    }
    ( (TA_ohlc) pObj).setIndividualColors(true);
    // The old datum is removed and the new one appended without going through insertDatum, so the
    // replacement always sits at the end whatever its x.
    TA_datum datum = (TA_datum) d.data.lastElement();
    if (datum == null)
      return;
    d.data.removeElement(datum);
    datum = new TA_datum(x, current, high, low, open, volume, G);

    if (dataPointColor != null) {
      datum.getGc().setLineColor(dataPointColor);
      datum.getGc().setFillColor(dataPointColor);
    }
    d.data.addElement(datum);
  }

  /**
   * Same as the six-value overload but also stores number of trades, traded value and open
   * interest; the getters for those three check isExtendedDataset before reading them.
   */
  public void addDataPoint(double x, double open, double high, double low,
                           double current, double volume, double noOfTrades,
                           double tradedValue,
                           double openInterest,
                           Color dataPointColor) {
    if (d == null) {
      // this is the first datapoint. create the dataset
      double[] tmp1 = new double[1];
      double[] tmp2 = new double[1];
      double[] tmp3 = new double[1];
      double[] tmp4 = new double[1];
      double[] tmp5 = new double[1];
      double[] tmp6 = new double[1];
      double[] tmp7 = new double[1];
      double[] tmp8 = new double[1];
      double[] tmp9 = new double[1];
      tmp1[0] = x;
      tmp2[0] = current;
      tmp3[0] = high;
      tmp4[0] = low;
      tmp5[0] = open;
      tmp6[0] = volume;
      tmp7[0] = noOfTrades;
      tmp8[0] = tradedValue;
      tmp9[0] = openInterest;
      // The nine-column constructor keeps the six-column order and appends the three extra
      // columns.
      d = new TA_dataset(Name, tmp1, tmp2, tmp3, tmp4, tmp5, tmp6, tmp7, tmp8,
                         tmp9,
                         G);
      d.setName(Name);
      Dataset[] Data = yAxis.getDatasets();
      Data[0] = d;
      yAxis.setDatasets(Data);
      ( (TA_ohlc) pObj).datasets = Data;
    }
    else {
      TA_datum datum = new TA_datum(x, current, high, low, open, volume,
                                    noOfTrades, tradedValue, openInterest,
                                    G);
      // now check if dataPointColor is not null.
      if (dataPointColor != null) {
        datum.getGc().setLineColor(dataPointColor);
        datum.getGc().setFillColor(dataPointColor);
        ( (TA_ohlc) pObj).setIndividualColors(true);
      }
      d.insertDatum(datum);
    }
  }

  /**
   * Nine-value counterpart of updateLastDataPoint, with the same remove-then-append replacement of
   * the newest point.
   */
  public void updateLastDataPoint(double x, double open, double high,
                                  double low, double current, double volume,
                                  double noOfTrades, double tradedValue,
                                  double openInterest,
                                  Color dataPointColor) {
    if (d == null) {
      return;
    }
    ( (TA_ohlc) pObj).setIndividualColors(true);
    TA_datum datum = (TA_datum) d.data.lastElement();
    if (datum == null)
      return;
    d.data.removeElement(datum);
    datum = new TA_datum(x, current, high, low, open, volume, noOfTrades,
                         tradedValue, openInterest,
                         G);
    if (dataPointColor != null) {
      datum.getGc().setLineColor(dataPointColor);
      datum.getGc().setFillColor(dataPointColor);
    }
    d.data.addElement(datum);
  }

  /**
   * Adds a price-only tick point. A volume of Double.MAX_VALUE means no volume, and the datum is
   * then built from x and price only; with a volume, high, low and open are filled with
   * Double.MAX_VALUE so they read as absent. The first point instead stores 0 for high, low, open
   * and volume, and its color goes to the dataset's line color rather than to a datum.
   */
  public void addDataPoint(double x, double price, double volume,
                           Color dataPointColor) {
    if (d == null) {
      // this is the first datapoint. create the dataset
      double[] tmp1 = new double[1];
      double[] tmp2 = new double[1];
      double[] tmp3 = new double[1];
      double[] tmp4 = new double[1];
      double[] tmp5 = new double[1];
      double[] tmp6 = new double[1];

      tmp1[0] = x;
      tmp2[0] = price;
      tmp3[0] = 0;
      tmp4[0] = 0;
      tmp5[0] = 0;
      tmp6[0] = 0;
      d = new TA_dataset(Name, tmp1, tmp2, tmp3, tmp4, tmp5, tmp6, G);
      d.setName(Name);
      d.getGc().setLineColor(dataPointColor);
      Dataset[] Data = yAxis.getDatasets();
      Data[0] = d;
      yAxis.setDatasets(Data);
      ( (TA_ohlc) pObj).datasets = Data;
    }
    else {
      TA_datum datum;
      if (volume < Double.MAX_VALUE) {
        datum = new TA_datum(x, price, Double.MAX_VALUE, Double.MAX_VALUE,
                             Double.MAX_VALUE,
                             volume,
                             G);
      }
      else {
        datum = new TA_datum(x, price, G);
      }
      // now check if dataPointColor is not null.
      if (dataPointColor != null) {
        datum.getGc().setLineColor(dataPointColor);
        datum.getGc().setFillColor(dataPointColor);
        ( (TA_ohlc) pObj).setIndividualColors(true);
      }

      d.insertDatum(datum);
    }
    // Also force Plottype to LINE
    isTickChart = true;
    int pType = ( (TA_ohlc) pObj).getPlotType();
    if (pType == CANDLESTICKS || pType == OHLC) {
      ( (TA_ohlc) pObj).setPlotType(LINE);
    }
  }

  /**
   * Tick counterpart of updateLastDataPoint, building the replacement with the same volume rule as
   * the tick addDataPoint; unlike that method it does not set isTickChart.
   */
  public void updateLastDataPoint(double x, double current, double volume,
                                  Color dataPointColor) {
    if (d == null) {
      return;
    }
    ( (TA_ohlc) pObj).setIndividualColors(true);
    TA_datum datum = (TA_datum) d.data.lastElement();
    if (datum == null)
      return;

    d.data.removeElement(datum);
    if (volume < Double.MAX_VALUE) {
      datum = new TA_datum(x, current, Double.MAX_VALUE, Double.MAX_VALUE,
                           Double.MAX_VALUE, volume, G);

    }
    else {
      datum = new TA_datum(x, current, G);
    }

    if (dataPointColor != null) {
      datum.getGc().setLineColor(dataPointColor);
      datum.getGc().setFillColor(dataPointColor);
    }
    d.data.addElement(datum);
  }

  /**
   * This overload and the ones below only forward to the colored versions with a null color, so
   * adding points through them never turns on individual colors, while updateLastDataPoint still
   * does.
   */
  public void addDataPoint(double x, double open, double high, double low,
                           double current, double volume) {
    addDataPoint(x, open, high, low, current, volume, null);
  }

  public void updateLastDataPoint(double x, double open, double high,
                                  double low, double current, double volume) {
    updateLastDataPoint(x, open, high, low, current, volume, null);
  }

  public void addDataPoint(double x, double open, double high, double low,
                           double current, double volume, double noOfTrades,
                           double tradedValue, double openInterest) {
    addDataPoint(x, open, high, low, current, volume, noOfTrades, tradedValue,
                 openInterest, null);
  }

  public void updateLastDataPoint(double x, double open, double high,
                                  double low, double current, double volume,
                                  double noOfTrades, double tradedValue,
                                  double openInterest) {
    updateLastDataPoint(x, open, high, low, current, volume, noOfTrades,
                        tradedValue, openInterest, null);
  }

  /**
   * Passing Double.MAX_VALUE as volume selects the price-only datum in the tick overload.
   */
  public void addDataPoint(double x, double price) {
    addDataPoint(x, price, Double.MAX_VALUE, null);
  }

  public void updateLastDataPoint(double x, double price) {
    updateLastDataPoint(x, price, Double.MAX_VALUE, null);
  }

  public void addDataPoint(double x, double price, double volume) {
    addDataPoint(x, price, volume, null);
  }

  public void updateLastDataPoint(double x, double price, double volume) {
    updateLastDataPoint(x, price, volume, null);
  }

  /**
   * Turning tick mode on also turns bar plot types into LINE; turning it off leaves the plot type
   * as it is.
   */
  public void setTickChart(boolean On) {
    isTickChart = On;
    int pType = ( (TA_ohlc) pObj).getPlotType();
    if (isTickChart &&
        (pType == CANDLESTICKS || pType == OHLC)) {
      ( (TA_ohlc) pObj).setPlotType(LINE);
    }
  }

  /**
   * The index getters return Double.MAX_VALUE when there is no dataset yet or the index is past
   * the end. The open, high and low getters also return it for tick series, and the trades, traded
   * value and open interest getters also return it when the dataset is not extended. Volume by
   * index is still returned for tick series.
   */
  public double getDate(int i) {
    if (d == null || i >= d.data.size())
      return Double.MAX_VALUE;
    return ( (TA_datum) d.getDataElementAt(i)).getX();
  }

  public double getCurrent(int i) {
    if (d == null || i >= d.data.size())
      return Double.MAX_VALUE;
    return ( (TA_datum) d.getDataElementAt(i)).getY();
  }

  public double getHigh(int i) {
    if (d == null || i >= d.data.size() || isTickChart)
      return Double.MAX_VALUE;
    return ( (TA_datum) d.getDataElementAt(i)).y2;
  }

  public double getLow(int i) {
    if (d == null || i >= d.data.size() || isTickChart)
      return Double.MAX_VALUE;
    return ( (TA_datum) d.getDataElementAt(i)).y3;
  }

  public double getOpen(int i) {
    if (d == null || i >= d.data.size() || isTickChart)
      return Double.MAX_VALUE;
    return ( (TA_datum) d.getDataElementAt(i)).y4;
  }

  public double getVolume(int i) {
    if (d == null || i >= d.data.size())
      return Double.MAX_VALUE;
    return ( (TA_datum) d.getDataElementAt(i)).y5;
  }

  public double getNoOfTrades(int i) {
    if (d == null || i >= d.data.size() || isTickChart || !isExtendedDataset())
      return Double.MAX_VALUE;
    return ( (TA_datum) d.getDataElementAt(i)).noOfTrades;
  }

  public double getTradedValue(int i) {
    if (d == null || i >= d.data.size() || isTickChart || !isExtendedDataset())
      return Double.MAX_VALUE;
    return ( (TA_datum) d.getDataElementAt(i)).tradedValue;
  }

  public double getOpenInterest(int i) {
    if (d == null || i >= d.data.size() || isTickChart || !isExtendedDataset())
      return Double.MAX_VALUE;
    return ( (TA_datum) d.getDataElementAt(i)).openInterest;
  }

  /**
   * The getLast getters read the newest point at data.size() - 1. Apart from getLastDate and
   * getLastCurrent they return Double.MAX_VALUE for tick series, and getLastVolume does this too,
   * unlike getVolume(int).
   */
  public double getLastDate() {
    if (d == null)
      return Double.MAX_VALUE;
    return ( (TA_datum) d.getDataElementAt(d.data.size() -
                                           1)).getX();
  }

  public double getLastCurrent() {
    if (d == null)
      return Double.MAX_VALUE;
    return ( (TA_datum) d.getDataElementAt(d.data.size() -
                                           1)).getY();
  }

  public double getLastHigh() {
    if (d == null)
      return Double.MAX_VALUE;
    if (isTickChart)
      return Double.MAX_VALUE;

    return ( (TA_datum) d.getDataElementAt(d.data.size() -
                                           1)).y2;
  }

  public double getLastLow() {
    if (d == null)
      return Double.MAX_VALUE;
    if (isTickChart)
      return Double.MAX_VALUE;
    return ( (TA_datum) d.getDataElementAt(d.data.size() - 1)).y3;
  }

  public double getLastOpen() {
    if (d == null)
      return Double.MAX_VALUE;
    if (isTickChart)
      return Double.MAX_VALUE;
    return ( (TA_datum) d.getDataElementAt(d.data.size() - 1)).y4;
  }

  public double getLastVolume() {
    if (d == null)
      return Double.MAX_VALUE;
    if (isTickChart)
      return Double.MAX_VALUE;
    return ( (TA_datum) d.getDataElementAt(d.data.size() -
                                           1)).y5;
  }

  public double getLastNoOfTrades() {
    if (d == null)
      return Double.MAX_VALUE;
    if (isTickChart || !isExtendedDataset())
      return Double.MAX_VALUE;
    return ( (TA_datum) d.getDataElementAt(d.data.size() -
                                           1)).noOfTrades;
  }

  public double getLastTradedValue() {
    if (d == null)
      return Double.MAX_VALUE;
    if (isTickChart || !isExtendedDataset())
      return Double.MAX_VALUE;
    return ( (TA_datum) d.getDataElementAt(d.data.size() -
                                                       1)).tradedValue;
  }

  public double getLastOpenInterest() {
    if (d == null)
      return Double.MAX_VALUE;
    if (isTickChart || !isExtendedDataset())
      return Double.MAX_VALUE;
    return ( (TA_datum) d.getDataElementAt(d.data.size() -
                                           1)).openInterest;
  }

  /**
   * The by-x getters find the point through getDatum. An index of Integer.MAX_VALUE, the only int
   * that passes the >= test, means no matching point and yields Double.MAX_VALUE.
   */
  public double getCurrent(double date) {
    if (d == null)
      return Double.MAX_VALUE;
    int index;
    if ( (index = getDatum(date)) >= Integer.MAX_VALUE)
      return Double.MAX_VALUE;
    return ( (TA_datum) d.getDataElementAt(index)).getY();
  }

  public double getHigh(double date) {
    if (d == null)
      return Double.MAX_VALUE;
    int index;
    if ( (index = getDatum(date)) >= Integer.MAX_VALUE || isTickChart)
      return Double.MAX_VALUE;
    return ( (TA_datum) d.getDataElementAt(index)).y2;
  }

  public double getLow(double date) {
    if (d == null)
      return Double.MAX_VALUE;
    int index;
    if ( (index = getDatum(date)) >= Integer.MAX_VALUE || isTickChart)
      return Double.MAX_VALUE;
    return ( (TA_datum) d.getDataElementAt(index)).y3;
  }

  public double getOpen(double date) {
    if (d == null)
      return Double.MAX_VALUE;
    int index;
    if ( (index = getDatum(date)) >= Integer.MAX_VALUE || isTickChart)
      return Double.MAX_VALUE;
    return ( (TA_datum) d.getDataElementAt(index)).y4;
  }

  public double getVolume(double date) {
    if (d == null)
      return Double.MAX_VALUE;
    int index;
    if ( (index = getDatum(date)) >= Integer.MAX_VALUE)
      return Double.MAX_VALUE;
    return ( (TA_datum) d.getDataElementAt(index)).y5;
  }

  public double getNoOfTrades(double date) {
    if (d == null)
      return Double.MAX_VALUE;
    int index;
    if ( (index = getDatum(date)) >= Integer.MAX_VALUE || isTickChart || !isExtendedDataset())
      return Double.MAX_VALUE;
    return ( (TA_datum) d.getDataElementAt(index)).noOfTrades;
  }

  public double getTradedValue(double date) {
     if (d == null)
       return Double.MAX_VALUE;
     int index;
     if ( (index = getDatum(date)) >= Integer.MAX_VALUE || isTickChart || !isExtendedDataset())
       return Double.MAX_VALUE;
     return ( (TA_datum) d.getDataElementAt(index)).tradedValue;
  }

  public double getOpenInterest(double date) {
    if (d == null)
      return Double.MAX_VALUE;
    int index;
    if ( (index = getDatum(date)) >= Integer.MAX_VALUE || isTickChart || !isExtendedDataset())
      return Double.MAX_VALUE;
    return ( (TA_datum) d.getDataElementAt(index)).openInterest;
  }

  /**
   * Returns open, high, low, close and volume in that order, or null when there is no dataset, no
   * point at that x, or the series is a tick chart.
   */
  public double[] getOHLC(double date) {
    double[] values = new double[5];
    if (d == null)
      return null;
    int index;
    if ( (index = getDatum(date)) >= Integer.MAX_VALUE || isTickChart)
      return null;
    TA_datum tmp = (TA_datum) d.getDataElementAt(index);
    values[0] = tmp.y4;
    values[1] = tmp.y2;
    values[2] = tmp.y3;
    values[3] = tmp.y;
    values[4] = tmp.y5;
    return values;
  }

  /**
   * These three split an x value laid out as the digits yyyyMMddHHmmss. Dividing by 1e10 keeps the
   * four leading year digits, the remainder modulo 1e10 divided by 1e8 gives the two month digits,
   * and the remainder modulo 1e8 divided by 1e6 gives the day.
   */
  public int getYear(double date) {
    return (int) (date / .1e11);
  }

  public int getMonth(double date) {
    return (int) ( (date % .1e11) / .1e9);
  }

  public int getDate(double date) {
    return (int) ( (date % .1e9) / .1e7);
  }

  /**
   * Takes two digits at a time from the right of a yyyyMMddHHmmss value. Each division by 100
   * moves the next pair in front of the decimal point, the int cast drops the fraction left
   * behind, and what remains at the end is the year. Here the local d is the day and hides the
   * dataset field.
   */
  private String getDateFromDouble(double date, boolean isTickChart) {
    String returnString = "";
    int y, m, d, h, min, s;

    s = (int) (date % 100);
    date /= 100;
    min = (int) (date % 100);
    date /= 100;
    h = (int) (date % 100);
    date /= 100;
    d = (int) (date % 100);
    date /= 100;
    m = (int) (date % 100);
    date /= 100;
    y = (int) date;

    // Tick series show the full timestamp as yyyy-MM-dd HH:mm:ss and other series only yyyy-MM-dd,
    // with single digits padded by a leading zero.
    if (isTickChart) {
      returnString = y + "-" +
          ( (m < 10) ? "0" + m : "" + m) + "-" +
          ( (d < 10) ? "0" + d : "" + d) + " " +
          ( (h < 10) ? "0" + h : "" + h) + ":" +
          ( (min < 10) ? "0" + min : "" + min) + ":" +
          ( (s < 10) ? "0" + s : "" + s);
    }
    else {
      // We are ignoring the Hr, Min and Sec part of it
      returnString = y + "-" +
          ( (m < 10) ? "0" + m : "" + m) + "-" +
          ( (d < 10) ? "0" + d : "" + d);
    }
    return returnString;
  }

  /**
   * getValue
   *
   * @param x double
   * @return String[]
   */
  public String[] getValue(double x) {
    // Builds the label lines for the point whose x equals the argument exactly, each as text
    // followed by "^" and an RGB int for its color. Slot 0 holds the name and slot 1 the date.
    // Tick series fill slots 2 and 3 with last price and volume; other series fill 2 to 5 with
    // open, high, low and close, and slot 7 with volume, leaving slot 6 null.
    String Str[] = new String[8]; // Date and O, H, L, C, V
    TA_datum tmp1 = null;
    double prevClose = 0;
    double change = 0;
    double absChange = 0;
    // Numbers are formatted in the default locale with at most two decimals.
    NumberFormat nf = NumberFormat.getNumberInstance();
    nf.setMaximumFractionDigits(2);
    if (d == null)
      return null;
    Str[0] = Name + "^" + pObj.getUpColor(0).getRGB();
    int i = 0;
    // Linear scan with exact double comparison, so x must be one of the stored x values and not a
    // position between them.
    while ( (i < d.data.size())) { // search for date

      if (x == d.getDataElementAt(i).getX()) {
        TA_datum tmp = (TA_datum) d.getDataElementAt(i);

        // The previous point supplies the close for the change figures. The first point has none,
        // so its close line gets no change figures and, with absChange still 0, is colored green.
        if (i > 0) {
          tmp1 = (TA_datum) d.getDataElementAt(i - 1);
        }
        String date = getDateFromDouble(tmp.getX(), isTickChart);
        Str[1] = "Date: " + date + "^" + pObj.getUpColor(0).getRGB();
        if (isTickChart) {
          Str[2] = "LTP: " + nf.format(tmp.getY()) +
              "^" + pObj.getUpColor(0).getRGB();
          Str[3] = "V: " + nf.format(tmp.y5) +
              "^" + pObj.getUpColor(0).getRGB();
        }
        else {
          Str[2] = "O: " + nf.format(tmp.y4) +
              "^" + pObj.getUpColor(0).getRGB();
          Str[3] = "H: " + nf.format(tmp.getY2()) +
              "^" + pObj.getUpColor(0).getRGB();
          Str[4] = "L: " + nf.format(tmp.y3) +
              "^" + pObj.getUpColor(0).getRGB();
          Str[5] = "C: " + nf.format(tmp.getY());
          if (tmp1 != null) {
            prevClose = tmp1.getY();
            absChange = tmp.getY() - prevClose;
            // For a previous close of 100 and a close of 103, the absolute change is 3 and the
            // percentage is (103 - 100) / 100 * 100 = 3, giving "C: 103   (3  ,3%)".
            change = ( (tmp.getY() - prevClose) / prevClose) * 100;
            Str[5] += "   (" + nf.format(absChange) +
                "  ," + nf.format(change) + "%)";
          }
          // Close is green when the change is zero or more and red when it is negative.
          Str[5] += "^" + ( (absChange >= 0) ? Color.green.getRGB() : Color.red.
                           getRGB());

          Str[7] = "V: " + nf.format(tmp.y5) +
              "^" + pObj.getUpColor(0).getRGB();
        }
        break;
      }
      i++;
    }
    // Reaching the end of the data means no break happened, so no x matched exactly.
    if (i == d.data.size())
      return null; // We have not obtained any data for x
    return Str;
  }

  /* about y axis min-max computation:
     We need to take care of case when yAxis of symbol is linked to another graph, yAxis of which is also getting computed and vice versa-- case that they have same start,end date.
     This loop can take infinite time.
     So care is required here in axis scaling code.

     yAxisScaleModified flag is used for this.

   */
  /**
   * getMinMaxYvalues
   *
   * @return double[]
   */
  public double[] getMinMaxYvalues() {
    // Computes the y range over the visible x range, covering this series, its dependent graphs
    // and horizontal points, and returns it in the axis's units (log10 when log scale is on). It
    // also records the axis start and end in startDate and endDate, which scaleYaxis compares on
    // its next call.
    double minVal = Double.MAX_VALUE;
    // Double.MIN_VALUE is the smallest positive double and serves as the starting maximum; if it
    // is still unchanged after the scans, the end falls back to 1 below.
    double maxVal = Double.MIN_VALUE;
    double retVal[] = new double[2];

    double sDate = startDate = xAxis.getAxisStart();
    double eDate = endDate = xAxis.getAxisEnd();
    // With tick scaling the axis start and end are point indices into the x axis's first dataset,
    // so they are turned into x values, and an end index past the last point is clamped to the
    // last point's x.
    if ( ( (TA_xaxis) xAxis).isTickScaling()) {
      sDate = ( (TA_datum) xAxis.getDatasets()[0].getDataElementAt(
          (int) sDate)).getX();
      if (eDate < xAxis.getDatasets()[0].data.size())
        eDate = ( (TA_datum) xAxis.getDatasets()[0].getDataElementAt( (int) eDate)).
            getX();
      else
        eDate = ( (TA_datum) xAxis.getDatasets()[0].getDataElementAt(
            xAxis.getDatasets()[0].data.size() -
            1)).getX();
    }
    if (dependentGraphs != null) {
      for (int i = 0; i < dependentGraphs.size(); i++) {
        // Each dependent graph computes its own range, which is merged in here.
        double[] minmax = ( (TA_graphobject) dependentGraphs.elementAt(i)).
            getMinMaxYvalues();
        minVal = Math.min(minmax[0], minVal);
        maxVal = Math.max(minmax[1], maxVal);
      }

      // (minVal, maxVal) contains log (of value) if log scaling is done on that axis,
      // but here we need to compare it with value above low line and below high line
      // so we need to calculate the value from the log-value...

      if ( ( (TA_axis) yAxis).getLogScale()) {
        // The merged dependent range is turned back from log10 so it can be compared with raw
        // prices; all values are logged again together further down.
        minVal = Math.pow(10, minVal);
        maxVal = Math.pow(10, maxVal);
      }
    }
    int i = 0;
    for (i = 0; i < d.data.size(); i++) {
      // Only points with x inside [sDate, eDate] count. Tick series use price for both bounds, and
      // bar series use low for the minimum and high for the maximum.
      if ( ( (TA_datum) d.data.elementAt(i)).getX() >= sDate &&
          ( (TA_datum) d.data.elementAt(i)).getX() <= eDate) {
        minVal = Math.min(minVal,
                          isTickChart ? ( (TA_datum) d.data.elementAt(i)).y :
                          ( (TA_datum) d.data.elementAt(i)).y3);
        maxVal = Math.max(maxVal,
                          isTickChart ? ( (TA_datum) d.data.elementAt(i)).y :
                          ( (TA_datum) d.data.elementAt(i)).y2);
        // The scan stops at the first counted point that reaches eDate, which relies on the points
        // being stored in ascending x.
        if ( ( (TA_datum) d.data.elementAt(i)).getX() >= eDate) {
          break; // data can extend beyond the displayable range
        }
      }
    }
    // Take into account horizontal points
    for (i = 0; HorizPoints != null && i < HorizPoints.size(); i++) {
      // Horizontal points widen the range the same way data points do.
      minVal = Math.min(minVal, ( (Double) HorizPoints.elementAt(i)).doubleValue());
      maxVal = Math.max(maxVal, ( (Double) HorizPoints.elementAt(i)).doubleValue());
    }
    // A sentinel left untouched falls back to 0 for the start and 1 for the end.
    if (minVal == Double.MAX_VALUE)
      minVal = 0;
    if (maxVal == Double.MIN_VALUE)
      maxVal = 1;
    // A constant price of 50, for example, gives 49 to 51 instead of a zero-height range.
    if (minVal == maxVal) {
      // when the same value occurs for the whole displayed range, min and max become the same; widen the range by 1 unit on each side
      minVal--;
      maxVal++;
    }

    // Non-positive bounds switch log scale off on the axis and the bounds stay linear; otherwise
    // both become base-10 logs, so 10 and 1000 become 1 and 3.
    if ( ( (TA_axis) yAxis).getLogScale()) {
      // do log transform
      if (minVal <= 0 || maxVal <= 0) {
        // we can't do log-axis without values > 0. turn off log scale
        ( (TA_axis) yAxis).setLogScale(false);
      }
      else {
        minVal = Math.log(minVal) / Math.log(10); // all log computation in java is in natural log
        maxVal = Math.log(maxVal) / Math.log(10);
      }
    }
    // we give some space by adding 5pixels worth of data on both top and bottom to min and max data value (for avoiding axis label running over top/bottom lines)
    // in other words, adjust the start and end - but we have to do this for plotarea top and bottom lines -- not for graph boundary lines (so that there is available space)
    double offset = (P.urY > P.llY && (P.urY - P.llY) * B.gHeight > 1) ? 5 * (maxVal - minVal) / ( (P.urY - P.llY) * B.gHeight) : 0;
    minVal -= offset;
    maxVal += offset;
    retVal[0] = minVal;
    retVal[1] = maxVal;
    return retVal;
  }

  /**
   * Nothing is scaled before the first point exists.
   */
  public void scaleYaxis() {
    if (d == null)
      return;

    // Returns early while the x range matches the one recorded by the last getMinMaxYvalues call
    // and yAxisScaleModified is false. Setting that flag forces one recomputation, and it is
    // cleared before recomputing.
    if (xAxis.getAxisEnd() == endDate &&
        xAxis.getAxisStart() == startDate &&
        !this.yAxisScaleModified) { // for avoiding infinite loop with overlapping yaxis
      return;
    }
    yAxisScaleModified = false;
    double minmax[] = getMinMaxYvalues();
    yAxis.setAxisStart(minmax[0]);
    yAxis.setAxisEnd(minmax[1]);
  }

  /**
   * Replaces the whole dataset array with a new two-slot array holding the given dataset in slot 0
   * and nothing in slot 1, shared again by the y axis and the plot. Any dataset formerly in slot 1
   * is no longer referenced by them, and points added afterwards go to this dataset.
   */
  public void setDataset(TA_dataset d) {
    Dataset Data[] = new TA_dataset[2];
    this.d = d;
    Data[0] = d;
    yAxis.setDatasets(Data);
    ( (TA_ohlc) pObj).datasets = Data;
  }

}
