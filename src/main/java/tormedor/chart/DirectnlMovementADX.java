package tormedor.chart;

/**
 * Plots the Directional Movement ADX. State lives in fields: the smoothed sums and the last ADX
 * carry over from one point to the next, so points must be calculated in ascending index order
 * after a reset in addPoints.
 */
public class DirectnlMovementADX extends TA_baseIndicator {

    private int period = 14;
    private int series = 0;

    private double close;
    private double returnValue;
    private double result;
    private double valueAdx;
    private double tr14; //smoothed true range used for PDI
    private double dm14;//smoothed plus directional movement
    private double dm13;//smoothed minus directional movement
    private double tr13;//smoothed true range used for NDI
    private double prevAdx;
    private double prevAdx1;

    private boolean isNdi = false;  //set when a plus directional movement condition matched
    private boolean isPdi = false;  //set when a minus directional movement condition matched
    private boolean forPdx = true;    //true until the PDI sums have been seeded
    private boolean forNdx = true;    //true until the NDI sums have been seeded
    private boolean forAdx = true;    //true until the first ADX value has been calculated

    /**
     * Construstor of class
     * extended TA_baseIndicator
     * calls the constructor of its superclass
     * and sets the series name,the no of parameters and its default values,
     * i.e. the time period for this particular series -(14).
     * @param chart
     *            reference to the price chart
     * @param baseGraphHandle
     *            instance of BaseGraph to use
     *
     */
    DirectnlMovementADX(TechnicalChart chart, int baseGraphHandle)
    {
        super();
        PriceChart = chart;
        baseHandle = baseGraphHandle;
        name = "Directional  Movement ADX";
        // One parameter, the number of periods. The default and the starting value are both 14,
        // and the allowed range runs from 1 to 65500.
        AddParam("Time Periods", 0, 1, 65500, 14, 14, "");
    }

    /**
     * Return the parametrs represting that series from getValue()
     * overides a function in TA_base
     * @return user readable parameter string extracted from Params
     *
     */
    @Override
    public String getParamString()
    {
        return "(" + getValue(0) + ")";
    }

    /**
     * Arrager calls this implemented function
     * overides a function in TA_base
     * should convert the values of double to
     * local int values used for calculations
     *
     */
    @Override
    public void setLocalVars()
    {
        // A fractional period is truncated, so 14.9 becomes 14. Every smoothing step and the start
        // index in addPoints depend on this value.
        period = (int) (getValue(0));
    }

    /*
     * function to calculate the average DX over the last period points
     * @param currentDataPoint
     *            index of DataArray to calculate point for
     * @param period
     *            integer number of time periods to use in calculation
     * @return result of calculation for point or Double.MAX_VALUE if insufficent data
     */
    protected double calculateAdxr(int currentDataPoint, int period)
    {
        double plusDI = 0;//PDI value
        double minusDI = 0;//NDI value
        double dx1 = 0;//temporary DX value

        // At index 0 there is no previous bar, so no directional movement can be formed.
        if (currentDataPoint == 0)  //no previous point at index 0
        {
            return Double.MAX_VALUE;
        }

        //sums the DX values of the last period points up to the current day
        for (int i = (currentDataPoint - period + 1); i <= currentDataPoint; i++) {
            plusDI = calculatePDI(i, period);
            minusDI = calculateNDI(i, period);

            if ((plusDI == Double.MAX_VALUE) || (minusDI == Double.MAX_VALUE)) //no value
            {
                return Double.MAX_VALUE;
            }

            if ((plusDI + minusDI) == 0)   //avoid division by zero
            {
                return Double.MAX_VALUE;
            }

            double dx = Math.abs(((plusDI - minusDI) / (plusDI + minusDI)) * 100);
            // Each DX is rounded before it is summed. With period 14 and DX values summing to 350,
            // the result is round(350/14) = 25.
            dx1 = dx1 + Math.round(dx);
        }

        valueAdx = Math.round(dx1 / period);  //adx rounded to a whole value.
        return valueAdx;
    }

    /*
     * function to calculate ADX for series at particular
     * intervals
     * @param currentDataPoint
     *            index of DataArray to calculate point for
     * @param period
     *            integer number of time periods to use in calculation
     * @return result of calculation for point or Double.MAX_VALUE if insufficent data
     */
    protected double calculateADX(int currentDataPoint, int period)
    {
        double plusDI = 0;//PDI value
        double minusDI = 0;//NDI value
        double dx1 = 0;

        // At index 0 there is no previous bar, so no ADX can be calculated.
        if (currentDataPoint == 0)  //no previous point at index 0
        {
            return Double.MAX_VALUE;
        }

        // The first ADX is the plain average of the last period DX values. After that, Wilder
        // smoothing is applied to the stored valueAdx.
        if (forAdx == true) {
            //this following calculate ADX for the first time.
            //calculates ADX value till current day
            for (int i = (currentDataPoint - period + 1); i <= currentDataPoint; i++) {
                plusDI = calculatePDI(i, period);
                minusDI = calculateNDI(i, period);

                if ((plusDI == Double.MAX_VALUE) || (minusDI == Double.MAX_VALUE)) //no value
                {
                    return Double.MAX_VALUE;
                }
                if ((plusDI + minusDI) == 0)   //avoid division by zero
                {
                    forPdx = true;   //sums were smoothed up to this bar, so seed them again next call
                    forNdx = true;
                    return Double.MAX_VALUE;
                }

                double dx = Math.abs(((plusDI - minusDI) / (plusDI + minusDI)) * 100);
                dx1 = dx1 + Math.round(dx);
            }

            valueAdx = Math.round(dx1 / period);  //adx rounded to a whole value.
            // This is set only when every DX in the window was available. An early return leaves
            // it true, and the next call tries the full average again.
            forAdx = false;              //make it false as ADx calculated for the first time
        } else          //calculate ADX from second value onwards
        {
            plusDI = calculatePDI(currentDataPoint, period);
            minusDI = calculateNDI(currentDataPoint, period);

            if ((plusDI != Double.MAX_VALUE) && (minusDI != Double.MAX_VALUE)) {
                if ((plusDI + minusDI) == 0)   //avoid division by zero
                {
                    return Double.MAX_VALUE;
                }

                double dx = Math.abs(((plusDI - minusDI) / (plusDI + minusDI)) * 100);
                dx1 = Math.round(dx);  //dx rounded to a whole value.
                // For example, with period 14, a previous ADX of 20 and a DX of 34, the result is
                // round((20*13 + 34)/14) = round(21) = 21.
                valueAdx = Math.round(((valueAdx * (period - 1)) + dx1) / period);
                return valueAdx;
            } else {
                return Double.MAX_VALUE;
            }
        }
        return valueAdx;
    }

    /*
     * function to calculate PDI for series at particular
     * intervals
     * @param currentDataPoint
     *            index of DataArray to calculate point for
     * @param period
     *            integer number of time periods to use in calculation
     * @return result of calculation for point or Double.MAX_VALUE if insufficent data
     */
    protected double calculatePDI(int currentDataPoint, int period)
    {
        double dm1 = 0.0; //directional movement for the last day
        double dm2 = 0.0; //temporary variable
        double tr1 = 0.0; //true range for the last day


        // At index 0 there is no previous bar, so no directional movement can be formed.
        if (currentDataPoint == 0) {
            return Double.MAX_VALUE;
        }

        double tHigh = PriceChart.getHigh(baseHandle, currentDataPoint);   //todays high
        double tLow = PriceChart.getLow(baseHandle, currentDataPoint);     //todays low
        double tClose = PriceChart.getCurrent(baseHandle, currentDataPoint);//todays close
        double yHigh = PriceChart.getHigh(baseHandle, currentDataPoint - 1);//yesterdays high
        double yLow = PriceChart.getLow(baseHandle, currentDataPoint - 1);  //yesterdays low
        double yClose = PriceChart.getCurrent(baseHandle, currentDataPoint - 1);//yesterdays close

        //for dm1

        if ((tHigh > yHigh) && (tLow > yLow)) {
            dm1 = tHigh - yHigh;
        }

        if ((tHigh > yHigh) && (tLow <= yLow)) {
            if (tHigh - yHigh >= yLow - tLow) {
                dm1 = tHigh - yHigh;
            }


        }
        if ((tHigh <= yHigh) && (tLow >= yLow)) {
            dm1 = 0;
        }
        // This is the largest of the bar's range, the high minus the previous close, and the
        // previous close minus the low.
        tr1 = Math.max(Math.max((tHigh - tLow), (tHigh - yClose)), (yClose - tLow));//true range for the last day
        // On the first call after a reset, the sums are seeded from the period - 1 bars before
        // currentDataPoint. Later calls only smooth the stored sums forward, so points must not be
        // skipped or repeated.
        if (forPdx == true) {
            tr14 = 0.0;
            dm14 = 0.0;
            // Index i - 1 reaches currentDataPoint - period + 1. With period 14 and
            // currentDataPoint 13, that index is 0.
            for (int i = currentDataPoint - 1; i > (currentDataPoint - period); i--) {
                tHigh = PriceChart.getHigh(baseHandle, i);   //todays high
                tLow = PriceChart.getLow(baseHandle, i);     //todays low
                tClose = PriceChart.getCurrent(baseHandle, i);//todays close
                yHigh = PriceChart.getHigh(baseHandle, i - 1);//yesterdays high
                yLow = PriceChart.getLow(baseHandle, i - 1);  //yesterdays low
                yClose = PriceChart.getCurrent(baseHandle, i - 1);//yesterdays close

                tr14 = tr14 + Math.max(Math.max((tHigh - tLow), (tHigh - yClose)), (yClose - tLow));
                //true range for the previous periods
                if ((tHigh > yHigh) && (tLow > yLow)) {
                    dm2 = tHigh - yHigh;
                    isNdi = true;
                }
                if ((tHigh > yHigh) && (tLow <= yLow)) {
                    if (tHigh - yHigh >= yLow - tLow) {
                        dm2 = tHigh - yHigh;
                    } else {
                        dm2 = 0;
                    }
                    isNdi = true;
                }
                if ((tHigh <= yHigh) && (tLow >= yLow)) {
                    dm2 = 0;
                    isNdi = true;
                }


                // dm2 is declared outside the loop. When no condition matches, it is cleared here
                // so that the value from the previous bar is not added again.
                if (isNdi == false) {
                    dm2 = 0;
                }
                dm14 = dm14 + dm2;
                isNdi = false;
            }
            forPdx = false;
        }

        // Wilder smoothing. With period 14, a stored sum of 28 and today's move of 2, the result
        // is 28*(13/14) + 2 = 28.
        dm14 = dm14 * (1 - (1.0 / period)) + dm1;
        tr14 = tr14 * (1 - (1.0 / period)) + tr1;
        // tr14 has no zero check here. A flat series gives NaN or an infinite value instead of
        // Double.MAX_VALUE.
        result = (dm14 / tr14) * 100;
        returnValue = Math.round(result);
        return returnValue;
    }


    /*
     * function to calculate NDI for series at particular
     * intervals
     * @param currentDataPoint
     *            index of DataArray to calculate point for
     * @param period
     *            integer number of time periods to use in calculation
     * @return result of calculation for point or Double.MAX_VALUE if insufficent data
     */
    protected double calculateNDI(int currentDataPoint, int period)
    {
        double dm1 = 0.0; //directional movement for the last day
        double dm2 = 0.0; //temporary variable
        double tr1 = 0.0; //true range for the last day


        if (currentDataPoint == 0) {
            return Double.MAX_VALUE;
        }

        double tHigh = PriceChart.getHigh(baseHandle, currentDataPoint);   //todays high
        double tLow = PriceChart.getLow(baseHandle, currentDataPoint);     //todays low
        double tClose = PriceChart.getCurrent(baseHandle, currentDataPoint);//todays close
        double yHigh = PriceChart.getHigh(baseHandle, currentDataPoint - 1);//yesterdays high
        double yLow = PriceChart.getLow(baseHandle, currentDataPoint - 1);  //yesterdays low
        double yClose = PriceChart.getCurrent(baseHandle, currentDataPoint - 1);//yesterdays close

        // A down-move counts when the low falls and the high does not rise. When both move, the
        // down-move counts only if it is at least as large as the up-move.
        if ((tLow < yLow)&&(tHigh <= yHigh)) {
            dm1 = yLow - tLow;
        }

        if ((tLow < yLow) && (tHigh > yHigh)) {
            if ((yLow - tLow) >= (tHigh - yHigh)) {
                // The moves are compared at 4 decimal places, so moves that are equal after
                // rounding give 0. For example, 0.00012 and 0.00011 both become 1, so dm1 is 0.
                int diff1 = (int) Math.round((yLow - tLow) * 10000);
                int diff2 = (int) Math.round((tHigh - yHigh) * 10000);
                if ((diff1 - diff2) == 0) {
                    dm1 = 0;
                } else {
                    dm1 = yLow - tLow;
                }
            }

        }
        if ((tHigh <= yHigh) && (tLow >= yLow)) {
            dm1 = 0;
        }
        tr1 = Math.max(Math.max((tHigh - tLow), (tHigh - yClose)), (yClose - tLow));//true range for the last day
        if (forNdx == true) {
            tr13 = 0.0;
            dm13 = 0.0;
            for (int i = currentDataPoint - 1; i > (currentDataPoint - period); i--) {
                tHigh = PriceChart.getHigh(baseHandle, i);   //todays high
                tLow = PriceChart.getLow(baseHandle, i);     //todays low
                tClose = PriceChart.getCurrent(baseHandle, i);//todays close
                yHigh = PriceChart.getHigh(baseHandle, i - 1);//yesterdays high
                yLow = PriceChart.getLow(baseHandle, i - 1);  //yesterdays low
                yClose = PriceChart.getCurrent(baseHandle, i - 1);//yesterdays close
                tr13 = tr13 + Math.max(Math.max((tHigh - tLow), (tHigh - yClose)), (yClose - tLow));
                //true range for the previous periods
                if ((tLow < yLow)&&(tHigh <= yHigh)) {
                    dm2 = yLow - tLow;
                    isPdi = true;
                }
                if ((tLow < yLow) && (tHigh > yHigh)) {
                    if ((yLow - tLow) >= (tHigh - yHigh)) {
                        int diff3 = (int) Math.round((yLow - tLow) * 10000);
                        int diff4 = (int) Math.round((tHigh - yHigh) * 10000);
                        if ((diff3 - diff4) == 0) {
                            dm2 = 0;
                        } else {
                            dm2 = yLow - tLow;
                        }
                    } else {
                        dm2 = 0;
                    }
                    isPdi = true;
                }
                if ((tHigh <= yHigh) && (tLow >= yLow)) {
                    dm2 = 0;
                    isPdi = true;
                }


                if (isPdi == false) {
                    dm2 = 0;
                }
                dm13 = dm13 + dm2;
                isPdi = false;
            }
            forNdx = false;//make it false as seires is calculated for the first time
        }

        // This applies the same Wilder smoothing as PDI, to the minus movement and its own true
        // range sum.
        dm13 = dm13 * (1 - (1.0 / period)) + dm1;
        tr13 = tr13 * (1 - (1.0 / period)) + tr1;
        result = (dm13 / tr13) * 100;
        returnValue = Math.round(result);
        return returnValue;
    }

    /**
     * this function adds points to directional movement adx
     * calls calculateADX for point calculation after initialising the series
     * as true
     * @param startIndex
     *             starting index
     */
    public void addPoints(int startIndex)
    {
        int i = 0;
        double value = 0;

        // Every flag is reset so that each add or update rebuilds the series from the seeds. This
        // is needed because calculateADX and the DI methods depend on state left by earlier calls.
        forAdx = true;           //set the series to true at start
        forNdx = true;
        forPdx = true;
        isPdi = false;
        isNdi = false;
        setLocalVars();       // convert param values to works with ints
        for (i = startIndex; i < PriceChart.getNumOfDataPoints(baseHandle); i++) {    //points till each data point
            // The first emitted index is 2*period - 1, which is 27 for period 14. This leaves room
            // for the DX window and the DI seed window before it, so no negative index is read.
            if (i >= ((2 * period) - 1)) {
                value = calculateADX(i, period);       //ADX value for that index
                // Points without a value, returned as Double.MAX_VALUE, are skipped instead of
                // being plotted.
                if (value != Double.MAX_VALUE) {
                    PriceChart.addDataToIndicator(indHandle,
                            PriceChart.getDate(baseHandle, i),
                            value);
                }
            }
        }
    }

    /**
     * Called whenever inputs have been added and indicator graph is added to
     * tichart so indicator can be calculated
     * overides a function in TA_base
     */
    @Override
    public void add()
    {
        addPoints(0);
    }

    /**
     * Called by TiChart whenever source data is updated and point(s) should be
     * added to output
     * overides a function in TA_base
     */
    @Override
    public void update()
    {
        // An update recalculates every point from index 0, not only the newly added data.
        addPoints(0);
    }
}
