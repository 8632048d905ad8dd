package tormedor.chart;

//------------------------------------------------------------------------------------------------------
//
// class takes price series(Points only), and calculates SAR .So some restriction on the price series
 // like Bar hasTicks or Event Chart can not be done (since with points it is difficult to get high and low).
//
//------------------------------------------------------------------------------------------------------
public class ParabolicSAR extends TA_baseIndicator
{
     /**
      * Acceleration factor added each time the extreme point makes a new high or low; also the AF
      * seed used on the first call.
      */
     public double steps=0.02 ;
     /**
      * Upper bound checked before AF is raised in either branch.
      */
     public double maximum=0.2;

     private double pValue=0.0;         // previous value ...
     /**
      * AF is reset to steps at the start of each addPoints pass.
      */
     private  double AF=0.02 ;
     private  double prevEP=0.0 ;
	 public    boolean longTrade = false;
    //------------------------------------------------------------------------------------------------------
//
// constructor
//
//------------------------------------------------------------------------------------------------------	
ParabolicSAR(TechnicalChart _chart,int _baseHandle)
{

	PriceChart = _chart;
	baseHandle = _baseHandle;
	name = "ParaBolic SAR";
	AddParam("Step",0,0.02,65500,0.02,0.02,"");
	AddParam("Maximum",0,.2,100,.2,0.2,"");
}

//------------------------------------------------------------------------------------------------------
//
// Get String representation of parameters.
//
//------------------------------------------------------------------------------------------------------	

    public String getParamString()
	{
		String str = "("+getValue(0)+")";
		return str;
	}

//------------------------------------------------------------------------------------------------------
//
// Retrieve Parameters from the Parameter(super's) Vector and asign to local variables.
//
//------------------------------------------------------------------------------------------------------	


public void setLocalVars()
{
	steps= getValue(0);
	maximum=getValue(1);
     }

//------------------------------------------------------------------------------------------------------
//
//calculate SAR
//@param currentPoint current Data Point
//
//------------------------------------------------------------------------------------------------------

    protected double calculateSAR(int currentPoint,double pValue)
	{
		double value=0.0 ;

		double EP=0.0 ;

		try {
			if (longTrade)
			{
				// EP is the highest high of the current trend up to the previous point.
				EP=Math.max(prevEP,PriceChart.getHigh(baseHandle,currentPoint-1));
				// The check uses AF before the add, so AF can end one step above maximum, e.g.
				// 0.20 + 0.02 = 0.22.
				if (EP>prevEP && AF<=maximum)
				{
                    AF+=steps;
				}
				// New SAR = old SAR + AF * (EP - old SAR). With old 10, EP 12 and AF 0.04 this
				// gives 10.08.
				value= ( EP-pValue)* AF + pValue;
				// In an uptrend the SAR may not rise to or above either of the two previous lows; if
				// it does, it is pinned to the lower of them.
				if((value >= PriceChart.getLow(baseHandle,currentPoint-1)) || (value>=PriceChart.getLow(baseHandle,currentPoint-2)))
				{
					value=Math.min(PriceChart.getLow(baseHandle,currentPoint-1),PriceChart.getLow(baseHandle,currentPoint-2)) ;
				}
				prevEP=EP ;
				// A low at or below the SAR reverses the trend: the SAR starts at the uptrend's
				// EP, this low is the downtrend's first EP and AF starts again.
				if (PriceChart.getLow(baseHandle,currentPoint) <= value)
				{
					longTrade=false; value=EP; prevEP=PriceChart.getLow(baseHandle,currentPoint); AF=steps;
				}

			}else{             // Short Trade

				// The short side uses the lowest low of the current trend up to the previous point.
				EP=Math.min(prevEP,PriceChart.getLow(baseHandle,currentPoint-1));
				if (EP<prevEP && AF<=maximum)
					AF+=steps;
				value= (EP-pValue) * AF + pValue;
             	// In a downtrend the SAR may not fall to or below either of the two previous highs; if
             	// it does, it is pinned to the larger of them.
             	if(value <= PriceChart.getHigh(baseHandle,currentPoint-1) || (value<=PriceChart.getHigh(baseHandle,currentPoint-2)))
				{
					value=Math.max(PriceChart.getHigh(baseHandle,currentPoint-1),PriceChart.getHigh(baseHandle,currentPoint-2)) ;
                    }
				prevEP=EP ;
				// A high at or above the SAR reverses the trend the other way.
				if (PriceChart.getHigh(baseHandle,currentPoint) >= value)
				{
					longTrade=true; value=EP; prevEP=PriceChart.getHigh(baseHandle,currentPoint); AF=steps;
				}
			}

		}catch (Exception e) {}
		return value ;
    }


//------------------------------------------------------------------------------------------------------
//
//  getHighestHigh
//  for above logic , we don't need AF here.
//------------------------------------------------------------------------------------------------------

    public double getHighestHigh(int currentPoint)
	{
		// Starting at 0 means the result is never below 0, even if every high is negative.
		double max=0.0 ;

		// The loop is inclusive of currentPoint, so it reads currentPoint+1 bars and costs O(n)
		// per call.
		for (int i=0;i<=currentPoint;i++)
		{
			max=Math.max(max,PriceChart.getHigh(baseHandle,i)) ;
             }
		return max ;
    }

//------------------------------------------------------------------------------------------------------
//
//  getLowestLow
//
//------------------------------------------------------------------------------------------------------

    public double getLowestLow(int currentPoint)
	{
		// If currentPoint is negative the loop does not run and Double.MAX_VALUE is returned.
		double min=Double.MAX_VALUE ;

		for (int i=0;i<=currentPoint;i++)
		{
			min=Math.min(min,PriceChart.getLow(baseHandle,i)) ;
             }
		return min ;
    }

//------------------------------------------------------------------------------------------------------
//
//adds the plotPoints to ParaBolic SAR
//
//------------------------------------------------------------------------------------------------------

    public void addPoints(int beginFrom)
	{
		double value = 0;
		double highestHigh=0.0 ;
		double pValue = 0;
		double lowestLow=Double.MAX_VALUE ;

		setLocalVars();
		AF=steps;
		prevEP=0.0;
		// Only bars beginFrom..2 seed the initial range. If beginFrom is 3 or more, highestHigh
		// stays 0 and lowestLow stays MAX_VALUE.
		for (int i=beginFrom;i<3;i++)                // first three points
		{
			// first get Highest and lowest ...
			highestHigh=Math.max(PriceChart.getHigh(baseHandle,i),highestHigh) ;
			lowestLow=Math.min(PriceChart.getLow(baseHandle,i),lowestLow) ;

		}
		// The first trend direction comes from bar 3 against the seed high; calculateSAR reverses
		// it when the price crosses the SAR. Bar 3 must exist.
		if (PriceChart.getHigh(baseHandle,3) > highestHigh)
			longTrade = true ;                // uptrend again ...
		else
			longTrade = false ;               // Downtrend
		// No SAR is plotted for bars 0-2. Bar 3 gets the seed value and later bars are computed
		// step by step.
		for (int i=3;i<PriceChart.getNumOfDataPoints(baseHandle);i++)
			{
			if (i==3)             // initialise for SAR 4th point
			{
				if (longTrade)    // uptrend - start from the lowest low
					value=Math.min(PriceChart.getLow(baseHandle,3),lowestLow) ;
				else              // downTrend - start from the highest high
					value=Math.max(PriceChart.getHigh(baseHandle,3),highestHigh) ;
				// The first EP is the extreme of bars 0 to 3 on the trend's side.
				prevEP = longTrade ? Math.max(PriceChart.getHigh(baseHandle,3),highestHigh) : Math.min(PriceChart.getLow(baseHandle,3),lowestLow);
			}else{
				value=calculateSAR(i,pValue);
			}
			PriceChart.addDataToIndicator(indHandle, PriceChart.getDate(baseHandle,i),value);
			// Each SAR value feeds the next calculateSAR call as the previous SAR.
			pValue = value ;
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
