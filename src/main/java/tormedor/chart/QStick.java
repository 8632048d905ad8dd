package tormedor.chart;

//------------------------------------------------------------------------------------------------------
//
// class takes price series(Points only), and calculates QStick (by applying the selected moving average to (close - open))
 // like Bar hasTicks or Event Chart can not be done (since with points it is difficult to get high, low etc).
//
//------------------------------------------------------------------------------------------------------
public class QStick extends TA_baseIndicator
{
	private int series =0;
    private int period=8 ;
	private int method = 0;
	private    double[] diffArray;
	private    double[] expArray;
	/**
	 * While true, the next calculateQS rebuilds both arrays over the whole series.
	 */
	private boolean firstTime = true;
	//------------------------------------------------------------------------------------------------------
//
// constructor
//
//------------------------------------------------------------------------------------------------------
	QStick(TechnicalChart _chart,int _baseHandle)
	{

		PriceChart = _chart;
		baseHandle = _baseHandle;
		name = "QStick";
		AddParam("Time Periods",0,1,65500,8,8,"");
		AddParam("Method",1,0,0,0,0,MOVMETHODS);
	}
	//------------------------------------------------------------------------------------------------------
//
// Get String representation of parameters.
//
//------------------------------------------------------------------------------------------------------

	public String getParamString()
	{
		String str = "("+getValue(0) +":"+ getTypeShortString(1,false)+")";

		return str;
	}



//------------------------------------------------------------------------------------------------------
//
// Retrieve Parameters from the Parameter Vector and asign to local variables.
//
//------------------------------------------------------------------------------------------------------

	public void setLocalVars()
	{
		period= (int)getValue(0);
		method =(int)getValue(1);
	}

//------------------------------------------------------------------------------------------------------
//
// calculateExp
// calculate exponential moving average.
//------------------------------------------------------------------------------------------------------

	protected double calculateExp(double value,double pValue)
	{
        double period1 = period;
		// EMA smoothing constant 2/(n+1). For period 8 this is 2/9, about 0.222.
		double exponent = 2/(period1+1);
		double result =(value*exponent+pValue*(1-exponent));
		return result;
	}


//------------------------------------------------------------------------------------------------------
//
//calculate QStick
//
//------------------------------------------------------------------------------------------------------

	protected double calculateQS(int currentPoint)
	{
		double value = 0;
		double result =0;
		double expValue = 0;
		double pValue=0.0;          // previous expvalue
		double qsValue =0;
		// The arrays are sized to the point count at rebuild time; an index beyond it throws.
		if (firstTime) {
			int cnt = PriceChart.getNumOfDataPoints(baseHandle);
			diffArray = new double[cnt];
			expArray = new double[cnt];
			for (int i=0; i<cnt; i++) {

				value = getValues(i);
				diffArray[i] = value;
				if (i == 0){
					pValue = value;
					// The EMA is seeded with the first difference itself.
					expArray[i] = value;
				}else{

					expValue = calculateExp(value,pValue);       // calculate exponential moving average
					pValue = expValue;
					expArray[i] = expValue;              // Poputate exponential Values array
				}
			}
			firstTime = false;
		}
       // The simple average needs currentPoint >= period-1, which addPoints ensures.
       if (method ==SIMPLE) {

		for (int i=currentPoint; i>=(currentPoint-period+1); i--) {
			result += (diffArray[i]);

		}

		qsValue = result/(double) period;
	}
	if (method ==EXPONENTIAL){
       // The exponential value is seeded from bar 0, independent of period, and is read straight
       // from the precomputed array.
       qsValue = expArray[currentPoint];

       }
	if (method ==WEIGHTED){
      // Weights run from period down to 1, newest bar heaviest. For period 3 this is (3a+2b+c)/6.
      int weights =0;
      int num =period;
      for (int i=currentPoint; i>=(currentPoint-period+1); i--) {

		result += (num*diffArray[i]);
		weights +=num;
		num--;

	}

		qsValue = result/ weights;
		return  qsValue;

	}

	if (method ==TRIANGULAR){
      // The simple averages of the period bars ending at each of the last period bars, averaged
      // again; it needs 2*(period-1) earlier bars.
      if (currentPoint < 2*(period-1))
         return Double.MAX_VALUE;
      for (int j=0; j<period; j++)
         for (int i=currentPoint-j; i>=(currentPoint-j-period+1); i--)
            result += diffArray[i];
      qsValue = result/((double) period*period);
	}
   return qsValue;
	}

	//------------------------------------------------------------------------------------------------------
//
//difference between close and open
//
//------------------------------------------------------------------------------------------------------

	protected double getValues(int currentPoint)
	{
		double close = PriceChart.getCurrent(baseHandle,currentPoint);
		double open = PriceChart.getOpen(baseHandle,currentPoint);
		double result = (close-open);
		return result;


	}

	//------------------------------------------------------------------------------------------------------
//
//adds the plotPoints to QStick
//
//------------------------------------------------------------------------------------------------------

	public void addPoints(int beginFrom)
	{
		double value = 0;
		// The arrays are rebuilt on every pass so that added or changed bars are reflected.
		firstTime = true;   // for exponential method - forced reconstruction of the series

		setLocalVars();
		for (int i=beginFrom;i<PriceChart.getNumOfDataPoints(baseHandle);i++)
		{

			// The first period-1 bars are skipped because the full window is not available yet.
			if (i>=(period-1)) {
				value=calculateQS(i);
				if (value != Double.MAX_VALUE)
				{
					PriceChart.addDataToIndicator(indHandle,0, PriceChart.getDate(baseHandle,i) ,value);
				}
			}
		}

	}

	//------------------------------------------------------------------------------------------------------
//
//overrided add()
//
//------------------------------------------------------------------------------------------------------

public void add()
{
	addPoints(0);
}


//------------------------------------------------------------------------------------------------------
//
//overrided update()
//
//------------------------------------------------------------------------------------------------------

	public void update()
	{
		addPoints(0);
	}



}
