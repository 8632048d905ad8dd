package tormedor.chart;

/**
 * Plots ADXR, the average of today's ADX and the ADX from period - 1 bars earlier. The ADX values
 * are calculated once into valueADX1 and then reused.
 */
public class DirectnlMovementADXR extends TA_baseIndicator{
  
    private int period = 14;
    private int series = 0;
    private double close;
    private double returnValue;
    private double result;
    private double valueAdx;
    private double val;
    private double tr14; //smoothed true range used for PDI
    private double dm14;//smoothed plus directional movement
    private double dm13;//smoothed minus directional movement
    private double tr13;//smoothed true range used for NDI
    private double valueADX1[];//contains values of ADX
    private boolean isNdi=false;  //set when a plus directional movement condition matched
    private boolean isPdi=false;  //set when a minus directional movement condition matched
    private boolean forPdx=true;    //true until the PDI sums have been seeded
    private boolean forNdx=true;    //true until the NDI sums have been seeded
    private boolean forAdx=true;    //true until the first ADX value has been calculated
    /**
     * While check is true, PDI and NDI re-seed their sums and calculateADX uses the full-window
     * average. The first seeding clears it.
     */
    private boolean check = true;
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
    DirectnlMovementADXR(TechnicalChart chart, int baseGraphHandle)
    {
        super();
        PriceChart = chart;
        baseHandle = baseGraphHandle;
        name = "Directional  Movement ADXR";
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
    
    @Override public void setLocalVars()
    {
        period = (int) (getValue(0));
    }

    /*
     * function to calculate ADXR for series at particular
     * intervals
     * @param currentDataPoint
     *            index of DataArray to calculate point for
     * @return result of calculation for point
     */

    protected double calculateADXR(int currentDataPoint)
    {
        double adx[];
        int i;
        // check is set to true again on every call. When the cache is rebuilt, the first
        // calculateADX therefore averages a full window and seeds afresh.
        check=true;

        // val is 0 only before the first ADXR, or when an ADXR rounds to 0. In the second case the
        // cache is rebuilt from the current index.
        if(val==0)    //checks first value for adxr,i.e at index 3*period-2
        {
            int sourceCount = PriceChart.getNumOfDataPoints(baseHandle);
            valueADX1 = new double[sourceCount + 1];
            // The loop runs up to the last bar, sourceCount - 1. The array is sized sourceCount + 1.
            for (i = (currentDataPoint - period + 1); i < sourceCount; i++) {
                //calculating adx till each increasing value
                valueADX1[i]=calculateADX(i);
            }
        }
        //adx value stored in temporary array
        adx=valueADX1;
        //calculating adxr for that particular currentDataPoint
        if((adx[currentDataPoint]==Double.MAX_VALUE)||(adx[currentDataPoint-period+1]==Double.MAX_VALUE))
            val=Double.MAX_VALUE;
        else
            val=Math.round((adx[currentDataPoint]+adx[currentDataPoint-period+1])/2);

        return val;
    }

    /*
     * function to calculate ADX for series at particular
     * intervals when ADXR is set in one upper level of the code
     * @param currentDataPoint
     *            index of DataArray to calculate point for
     * @return result of calculation for point or Double.MAX_VALUE if insufficent data
     */
    
    protected double calculateADX(int currentDataPoint)
    {
        double plusDI=0;//PDI value
        double minusDI=0;//NDI value
        double dx1=0;

        if(currentDataPoint==0)  //no previous point at index 0
        {
            return Double.MAX_VALUE;
        }
        // The incremental path is used only after a full-window ADX has been calculated and check
        // has been cleared.
        if((forAdx==false)&&(!check)){
            plusDI=calculatePDI(currentDataPoint);
            minusDI=calculateNDI(currentDataPoint);
            if((plusDI!=Double.MAX_VALUE) && (minusDI!=Double.MAX_VALUE))
            {
                if((plusDI+minusDI)==0)   //avoid division by zero
                    return Double.MAX_VALUE;
                double dx = Math.abs(((plusDI-minusDI)/(plusDI+minusDI))*100);
                dx1=Math.round(dx);  //dx rounded to a whole value.
                // Wilder smoothing, the same as in DirectnlMovementADX. For example, with period
                // 14, round((20*13 + 34)/14) = 21.
                valueAdx=Math.round(((valueAdx*(period-1))+dx1)/period);
                return valueAdx;
            }
            else
            {
                return Double.MAX_VALUE;
            }

        }
        else{
            //this following calculate ADX for the first time.
            //calculates ADX value till current day
            for(int i=(currentDataPoint-period+1);i<=currentDataPoint;i++)
            {
                plusDI=calculatePDI(i);
                minusDI=calculateNDI(i);
                if((plusDI==Double.MAX_VALUE) || (minusDI==Double.MAX_VALUE)) //no value
                    return Double.MAX_VALUE;
                if((plusDI+minusDI)==0)   //avoid division by zero
                {
                    forPdx=true;   //sums were smoothed up to this bar, so seed them again next call
                    forNdx=true;
                    return Double.MAX_VALUE;
                }
                double dx = Math.abs(((plusDI-minusDI)/(plusDI+minusDI))*100);
                dx1=dx1+Math.round(dx);
            }
            valueAdx=Math.round(dx1/period);  //adx rounded to a whole value.
            forAdx=false;              //make it false as ADx calculated for the first time
            // Clearing check here lets later indexes in the cache loop take the incremental path.
            check =false;
        }
        return valueAdx;
    }

    /*
     * function to calculate PDI for series at particular
     * intervals when ADX is set in one upper level of the code
     * @param currentDataPoint
     *            index of DataArray to calculate point for
     * @return result of calculation for point or Double.MAX_VALUE if insufficent data
     */

    protected double calculatePDI(int currentDataPoint)
    {
        double dm1=0.0; //directional movement for the last day
        double dm2=0.0; //temporary variable
        double tr1=0.0; //true range for the last day


        if(currentDataPoint==0){
            return Double.MAX_VALUE;
        }
        double tHigh = PriceChart.getHigh(baseHandle, currentDataPoint );   //todays high
        double tLow = PriceChart.getLow(baseHandle, currentDataPoint );     //todays low
        double tClose = PriceChart.getCurrent(baseHandle, currentDataPoint );//todays close
        double yHigh = PriceChart.getHigh(baseHandle, currentDataPoint-1 );//yesterdays high
        double yLow = PriceChart.getLow(baseHandle, currentDataPoint-1 );  //yesterdays low
        double yClose = PriceChart.getCurrent(baseHandle, currentDataPoint-1 );//yesterdays close

        //for dm1

        if ((tHigh > yHigh) && (tLow > yLow)){
            dm1 = tHigh - yHigh;
        }

        if ((tHigh > yHigh) && (tLow <= yLow)){
            if((tHigh-yHigh)>=(yLow - tLow)){
                dm1 = tHigh - yHigh;
            }


        }
        if ((tHigh <= yHigh)&& (tLow >= yLow)){
            dm1 = 0;
        }
        tr1=Math.max(Math.max((tHigh-tLow),(tHigh-yClose)),(yClose-tLow));//true range for the last day
        // The sums are re-seeded while check is true, as well as on the first call after a reset.
        if(forPdx==true||(check==true)){
            tr14=0.0;
            dm14=0.0;
            for (int i=currentDataPoint-1;i>(currentDataPoint-period);i--)
            {
            tHigh = PriceChart.getHigh(baseHandle, i);   //todays high
            tLow = PriceChart.getLow(baseHandle, i);     //todays low
            tClose = PriceChart.getCurrent(baseHandle, i);//todays close
            yHigh = PriceChart.getHigh(baseHandle, i-1);//yesterdays high
            yLow = PriceChart.getLow(baseHandle, i-1);  //yesterdays low
            yClose = PriceChart.getCurrent(baseHandle, i-1);//yesterdays close
           
            tr14 =tr14+Math.max(Math.max((tHigh-tLow),(tHigh-yClose)),(yClose-tLow));
            //true range for the previous periods
            if ((tHigh > yHigh) && (tLow > yLow)){
            dm2 = tHigh - yHigh;
            isNdi=true;
            }
            if((tHigh > yHigh) && (tLow <= yLow)){
            if((tHigh-yHigh)>=(yLow - tLow))
                dm2 = tHigh - yHigh;
            else
                dm2 = 0;
            isNdi=true;
            }
            if ((tHigh <= yHigh)&& (tLow >= yLow)){
            dm2 = 0;
            isNdi=true;
            }

            
            if(isNdi==false)
            dm2=0;
            dm14=dm14+dm2;
            isNdi=false;
            }
            forPdx=false;
            // Clearing check here means that NDI, called next for the same index, uses the
            // incremental path and does not seed. Its minus sums are then seeded only when forNdx
            // is still true.
            check =false;
        }
        
        dm14=dm14*(1-(1.0/period))+dm1;
        tr14=tr14*(1-(1.0/period))+tr1;
        // A true range of zero returns no value, where a zero division would otherwise occur.
        if(tr14==0)
            return Double.MAX_VALUE;
        result=(dm14/tr14)*100;
        returnValue=Math.round(result);
        return returnValue;
    }


/*
     * function to calculate NDI for series at particular
     * intervals when ADX is set in one upper level of the code
     * @param currentDataPoint
     *            index of DataArray to calculate point for
     * @return result of calculation for point or Double.MAX_VALUE if insufficent data
     */

    protected double calculateNDI(int currentDataPoint)
    {
        double dm1=0.0; //directional movement for the last day
        double dm2=0.0; //temporary variable
        double tr1=0.0; //true range for the last day


        if(currentDataPoint==0){
            return Double.MAX_VALUE;
        }
        
        double tHigh = PriceChart.getHigh(baseHandle, currentDataPoint );   //todays high
        double tLow = PriceChart.getLow(baseHandle, currentDataPoint );     //todays low
        double tClose = PriceChart.getCurrent(baseHandle, currentDataPoint );//todays close
        double yHigh = PriceChart.getHigh(baseHandle, currentDataPoint-1 );//yesterdays high
        double yLow = PriceChart.getLow(baseHandle, currentDataPoint-1 );  //yesterdays low
        double yClose = PriceChart.getCurrent(baseHandle, currentDataPoint-1 );//yesterdays close

        if ((tLow < yLow)&&(tHigh <= yHigh)){
            dm1=yLow-tLow;
        }

        if((tLow < yLow) && (tHigh > yHigh)){
            if((yLow-tLow)>=(tHigh - yHigh)){
                 // The moves are compared at 4 decimal places, so a tie after rounding counts as
                 // no down-move.
                 int diff1=(int)Math.round((yLow-tLow)*10000);
                 int diff2=(int)Math.round((tHigh-yHigh)*10000);
                 if((diff1-diff2)==0){
                    dm1 = 0;
                 }
                 else{
                    dm1=yLow-tLow;
                 }
            }

        }
        if ((tHigh <= yHigh)&& (tLow >= yLow)){
            dm1 = 0;
        }
        tr1=Math.max(Math.max((tHigh-tLow),(tHigh-yClose)),(yClose-tLow));//true range for the last day
        
        if(forNdx==true||(check==true)){
            tr13=0.0;
            dm13=0.0;
            for (int i=currentDataPoint-1;i>(currentDataPoint-period);i--)
            {
            tHigh = PriceChart.getHigh(baseHandle, i);   //todays high
            tLow = PriceChart.getLow(baseHandle, i);     //todays low
            tClose = PriceChart.getCurrent(baseHandle, i);//todays close
            yHigh = PriceChart.getHigh(baseHandle, i-1);//yesterdays high
            yLow = PriceChart.getLow(baseHandle, i-1);  //yesterdays low
            yClose = PriceChart.getCurrent(baseHandle, i-1);//yesterdays close
            tr13 =tr13+Math.max(Math.max((tHigh-tLow),(tHigh-yClose)),(yClose-tLow));
            //true range for the previous periods
            if ((tLow < yLow)&&(tHigh <= yHigh)){
            dm2=yLow-tLow;
            isPdi=true;
            }
            if((tLow < yLow) && (tHigh > yHigh)){
                if((yLow-tLow)>=(tHigh - yHigh)){
                    int diff3=(int)Math.round((yLow-tLow)*10000);
                    int diff4=(int)Math.round((tHigh-yHigh)*10000);
                    if((diff3-diff4)==0){
                        dm2 = 0;
                    }
                    else{
                        dm2=yLow-tLow;
                    }
                }
                else{
                    dm2 = 0;
                }
            isPdi=true;
            }
            if ((tHigh <= yHigh)&& (tLow >= yLow)){
            dm2 = 0;
            isPdi=true;
            }


            
            if(isPdi==false)
            dm2=0;
            dm13=dm13+dm2;
            isPdi=false;
            }
            forNdx=false;//make it false as it has been calculated atleast once
            check=false;
        }

        dm13=dm13*(1-(1.0/period))+dm1;
        tr13=tr13*(1-(1.0/period))+tr1;
        // This guards against division by zero when the NDI true range sum is 0.
        if (tr13 == 0)
            return Double.MAX_VALUE;
        result=(dm13/tr13)*100;
        returnValue=Math.round(result);
        return returnValue;
    }
    /**
     * this function adds points to directional movement adxr
     * calls calculateADXR for point calculation after initialising the series
     * as true
     * @param startIndex
     *             starting index
     */

    public void addPoints(int startIndex)
    {
        int i=0;
        double value=0;
        // All state is reset, val included, so the ADX cache is rebuilt through calculateADXR.
        val = 0;
        check = true;
        forAdx=true;           //set the series to true at start
        forNdx=true;
        forPdx=true;
        isPdi=false;
        isNdi=false;
        setLocalVars();       // convert param values to works with ints
        for(i=startIndex;i<PriceChart.getNumOfDataPoints(baseHandle);i++)
        {    //points till each data point
            // The first ADXR index is 3*period - 2, which is 40 for period 14. The ADX window
            // begins at currentDataPoint - period + 1, which is 27 and matches the first ADX index
            // in DirectnlMovementADX.
            if(i>=((3*period)-2))
            {
                value=calculateADXR(i);       //ADXR value for that index
                if(value!=Double.MAX_VALUE)
                    PriceChart.addDataToIndicator(indHandle,
                                                  PriceChart.getDate(baseHandle, i),
                                                  value);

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
       addPoints(0);
    }
}
