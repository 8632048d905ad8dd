/*
 * Computes three directional-movement series for the base graph from its high, low and current
 * values: plus DI into series 0, minus DI into series 1 and ADX into series 2. On their first
 * call, calculatePDI and calculateNDI seed running sums of movement and true range over the
 * preceding bars. After that they smooth the sums forward one bar per call, so they must be called
 * for consecutive ascending indices. calculateADX builds on both. The for* flags mark when a sum
 * must be reseeded, and addPoints resets them before each pass over the data.
 */
package tormedor.chart;

/**
 * derived from TA_baseIndicator, calculates +DI/-DI/ADX values.
 * default is 14 time periods.
 * uses a base handle.
 * this indicator does not use the Y values of the base graph at all.
 **/

public class DMCombined extends TA_baseIndicator
{
//	properties
	private int period 		= 14;
	private int series 		= 0; 
	private double close;
	private double returnValue;
	private double dm14; // smoothed +DM
	/**
	 * Smoothed true range paired with dm14; it is the denominator of plus DI.
	 */
	private double tr14;
	private double dm13; // smoothed -DM
	/**
	 * Smoothed true range paired with dm13; it is the denominator of minus DI.
	 */
	private double tr13;
	private double result;
	private boolean firstTime	 	= true;
	private double prevAdx;
	private double prevAdx1;
	private double valueAdx;
	/**
	 * Per-bar flags used inside the seeding loops. A flag is set when a movement case matched;
	 * otherwise dm2 is forced to 0 instead of keeping the previous bar's value.
	 */
	private boolean isNdi 	= false;
	private boolean isPdi 	= false;
	/**
	 * True means the next call must rebuild the matching running sums from scratch; each flag is
	 * cleared after seeding.
	 */
	private boolean forPdx 	= true;
	private boolean forNdx 	= true;
	private boolean forAdx 	= true;
	
	
	/**
	 *	@param chart 		- Reference to the 'parent' TechnicalChart that created this.
	*	@param baseGraphHandle - The handle of the data or indicator set that this will operate on. 
	**/
	DMCombined(TechnicalChart chart, int baseGraphHandle)
	{		
		this.PriceChart 	= chart;
		this.baseHandle 	= baseGraphHandle;
		this.name 			= "DM Combined +DI/-DI/ADX";
		
		//number of series
		numOfSeries = 3;
		
		AddParam("Time Periods",0,1,65500,14,14,"");		
	}
	
	public String getParamString() 
	{
		return new StringBuilder().append("(").append(getValue(0)).append(")").toString();
	}
	
	public void setLocalVars() 
	{
		period = (int)getValue(0);
	}
	
	/**
	 * PLUS DIRECTIONAL INDICATOR - +DI
	 * @param currentDataPoint: current index
	 * @param period: number of time periods to use
	 * @return double
	 */
	protected double calculatePDI(int currentDataPoint, int period)
	{
		double dm1 = 0, dm2 = 0, tr1 = 0;
		double tHigh;
		double tLow;
		double tClose;
		double yHigh;
		double yLow;
		double yClose;
		
		// Bar 0 has no previous bar to compare with.
		if(currentDataPoint == 0) return Double.MAX_VALUE;
		
		tHigh	= PriceChart.getHigh(baseHandle, currentDataPoint); 
		tLow	= PriceChart.getLow(baseHandle, currentDataPoint);
		tClose	= PriceChart.getCurrent(baseHandle, currentDataPoint);
		yHigh	= PriceChart.getHigh(baseHandle, currentDataPoint-1); 
		yLow	= PriceChart.getLow(baseHandle, currentDataPoint-1);
		yClose	= PriceChart.getCurrent(baseHandle, currentDataPoint-1);
		
		/*======== Calculating DM ========*/
		if(tHigh > yHigh && tLow > yLow) dm1 = tHigh - yHigh;
		// When the high rises and the low also falls, plus movement counts only if the rise is at
		// least as large as the fall. Otherwise dm1 stays 0, as it also does whenever the high
		// does not rise.
		if(tHigh > yHigh && tLow <= yLow)
			if(tHigh - yHigh >= yLow - tLow) dm1 = tHigh - yHigh;
		if(tHigh <= yHigh && tLow >= yLow) dm1 = 0;
		
		/*======== Calculating TR ========*/
		tr1 = Math.max(Math.max((tHigh - tLow),(tHigh - yClose)),(yClose - tLow));
		
		// tr1 above is the true range: with high 12, low 10 and previous close 13 it is max(2, -1,
		// 3) = 3. On the first call the sums are seeded from the period - 1 bars before
		// currentDataPoint. For period 14 and currentDataPoint 14 the loop runs i from 13 down to
		// 1 and reads bars 0 to 13.
		if(forPdx)
		{
			tr14 = 0;
			dm14 = 0;
			for(int i = currentDataPoint-1; i > currentDataPoint-period; i--) 
			{
				tHigh	= PriceChart.getHigh(baseHandle, i); 
				tLow	= PriceChart.getLow(baseHandle, i);
				tClose	= PriceChart.getCurrent(baseHandle, i);
				yHigh	= PriceChart.getHigh(baseHandle, i-1); 
				yLow	= PriceChart.getLow(baseHandle, i-1);
				yClose	= PriceChart.getCurrent(baseHandle, i-1);
				
				/*======== Calculating TR ========*/
				tr14 += Math.max(Math.max((tHigh - tLow),(tHigh - yClose)),(yClose - tLow));
				
				/*======== Calculating DM ========*/
				if(tHigh > yHigh && tLow > yLow) { dm2 = tHigh - yHigh; isNdi = true; }
				if(tHigh > yHigh && tLow <= yLow)
				{
					if(tHigh - yHigh >= yLow - tLow) dm2 = tHigh - yHigh;
					else dm2 = 0;
					isNdi = true;
				}
				if(tHigh <= yHigh && tLow >= yLow) { dm2 = 0; isNdi = true; }
				// Covers a high that does not rise with a low that falls, where none of the cases
				// above matched.
				if(!isNdi) dm2 = 0;
				
				dm14 += dm2;
				isNdi = false;
			}
			forPdx = false;
		}

		// Each call decays the sum by 1/period and adds the current bar. With period 14, a sum of
		// 140 and a new movement of 3 give 140 * 13/14 + 3 = 133.
		dm14 = dm14*(1-(double)1/(double)period) + dm1;
		tr14 = tr14*(1-(double)1/(double)period) + tr1;
		
		// Plus DI is the smoothed movement as a percentage of the smoothed true range, rounded to
		// a whole number.
		result = dm14/tr14*100;
		returnValue = Math.round(result);
		return returnValue; 
	}
	
	/**
	 * MINUS DIRECTIONAL INDICATOR - -DI
	 * @param currentDataPoint: current index
	 * @param period: number of time periods to use
	 * @return double
	 */
	protected double calculateNDI(int currentDataPoint, int period)
	{
		double dm1 = 0, dm2 = 0, tr1 = 0;
		int diff1, diff2, diff3, diff4;
		double tHigh;
		double tLow;
		double tClose;
		double yHigh;
		double yLow;
		double yClose;
		
		if(currentDataPoint == 0) return Double.MAX_VALUE;
		
		tHigh	= PriceChart.getHigh(baseHandle, currentDataPoint); 
		tLow	= PriceChart.getLow(baseHandle, currentDataPoint);
		tClose	= PriceChart.getCurrent(baseHandle, currentDataPoint);
		yHigh	= PriceChart.getHigh(baseHandle, currentDataPoint-1); 
		yLow	= PriceChart.getLow(baseHandle, currentDataPoint-1);
		yClose	= PriceChart.getCurrent(baseHandle, currentDataPoint-1);
		
		/*======== Calculating DM ========*/
		if(tLow < yLow && tHigh <= yHigh) dm1 = yLow - tLow;
		if(tLow < yLow && tHigh > yHigh)
			if(yLow - tLow >= tHigh - yHigh)
			{
				// Both moves are scaled by 10000 and rounded, so moves that agree to four decimal
				// places count as a tie and give no minus movement.
				diff1 = (int)Math.round((yLow - tLow)*10000);
				diff2 = (int)Math.round((tHigh - yHigh)*10000);
				if(diff1 - diff2 == 0) dm1 = 0;
				else dm1 = yLow - tLow;
			}
		if(tHigh <= yHigh && tLow >= yLow) dm1 = 0;
		
		/*======== Calculating TR ========*/
		tr1 = Math.max(Math.max((tHigh - tLow),(tHigh - yClose)),(yClose - tLow));
		
		if(forNdx)
		{
			tr13 = 0;
			dm13 = 0;
			for(int i = currentDataPoint-1; i > currentDataPoint-period; i--) 
			{
				tHigh	= PriceChart.getHigh(baseHandle, i); 
				tLow	= PriceChart.getLow(baseHandle, i);
				tClose	= PriceChart.getCurrent(baseHandle, i);
				yHigh	= PriceChart.getHigh(baseHandle, i-1); 
				yLow	= PriceChart.getLow(baseHandle, i-1);
				yClose	= PriceChart.getCurrent(baseHandle, i-1);
				
				/*======== Calculating TR ========*/
				tr13 += Math.max(Math.max((tHigh - tLow),(tHigh - yClose)),(yClose - tLow));
				
				/*======== Calculating DM ========*/
				if(tLow < yLow && tHigh <= yHigh) { dm2 = yLow - tLow; isPdi = true; }
				if(tLow < yLow && tHigh > yHigh)
				{
					if(yLow - tLow >= tHigh - yHigh)
					{
						diff3 = (int)Math.round((yLow - tLow)*10000);
						diff4 = (int)Math.round((tHigh - yHigh)*10000);
						if(diff3 - diff4 == 0) dm2 = 0;
						else dm2 = yLow - tLow;
					}
					else dm2 = 0;
					isPdi = true;
				}
				if(tHigh <= yHigh && tLow >= yLow) { dm2 = 0; isPdi = true; }
				if(!isPdi) dm2 = 0;
				
				dm13 += dm2;
				isPdi = false;
			}
			forNdx = false;
		}

		// Same decay and add step as in calculatePDI, applied to the minus-movement sums.
		dm13 = dm13*(1-(double)1/(double)period) + dm1;
		tr13 = tr13*(1-(double)1/(double)period) + tr1;
		
		/*======== Calculating returnValue ========*/
		result = dm13/tr13*100;
		returnValue = Math.round(result);

		return returnValue;
	}
	
	/**
	 * ADX - DM Combined +DI/-DI/ADX
	 * Average directional index
	 * @param currentDataPoint: current index
	 * @param period: number of time periods to use
	 * @return double
	 */
	protected double calculateADX(int currentDataPoint, int period)
	{
		double plusDI = 0, minusDI = 0; 
		double dx = 0, dx1 = 0;
		
		
		if(currentDataPoint == 0) return Double.MAX_VALUE;
				
		// The first ADX call averages the rounded DX of the period bars ending at
		// currentDataPoint, which also seeds the DI sums at the first of those bars. With period
		// 14 and currentDataPoint 27, the loop covers bars 14 to 27.
		if(forAdx)
		{
			for(int i = currentDataPoint - period + 1; i <= currentDataPoint; i++) 
			{
			 	plusDI = calculatePDI(i, period);
						
			 	minusDI = calculateNDI(i, period);
			 	
			 	if(plusDI == Double.MAX_VALUE || minusDI == Double.MAX_VALUE) return Double.MAX_VALUE;

			 	// A zero DI sum gives no DX. The DI sums are flagged for reseeding and forAdx
			 	// stays true, so the next bar starts the average again.
			 	if(plusDI + minusDI == 0) { forPdx = true; forNdx = true; return Double.MAX_VALUE; }
			 	
			 	dx = Math.abs((plusDI - minusDI)/(plusDI+minusDI))*100;
			 			
			 	dx1 += Math.round(dx);
			}
			valueAdx = Math.round(dx1/period);
			
			forAdx = false;
			return valueAdx;
		}
		else
		{
			plusDI = calculatePDI(currentDataPoint, period);
			minusDI = calculateNDI(currentDataPoint, period);
			if(plusDI == Double.MAX_VALUE || minusDI == Double.MAX_VALUE) return Double.MAX_VALUE;
			
			if(plusDI + minusDI == 0) return Double.MAX_VALUE;			 
			
			dx = Math.abs((plusDI - minusDI)/(plusDI+minusDI))*100;
			dx1 = Math.round(dx);
			
			// Later bars smooth ADX by one period step: with period 14, a previous ADX of 25 and a
			// DX of 39, this gives round((25 * 13 + 39) / 14) = 26.
			valueAdx = Math.round((valueAdx*(period-1)+dx1)/period);
			return valueAdx;
		}
	}
	
    public void addPoints(int startIndex)
    {
		double value = 0;
		int i;
		
		setLocalVars();
	
		value = 0;
		firstTime = true;
		isNdi = false;	
		// Reset so that the first plus DI call seeds its sums. The first index reached is period,
		// which leaves period bars before it for seeding.
		forPdx = true;
	
		for(i = startIndex; i < PriceChart.getNumOfDataPoints(baseHandle); i++)
		{
	    	//not enough points for calculation - skip
	    	if(i > period -1) 
	    	{
	    		value = calculatePDI(i,period);

	    		if(value != Double.MAX_VALUE)
					PriceChart.addDataToIndicator(indHandle, 0, PriceChart.getDate(baseHandle,i),value);
	    	}
		}
		value = 0;
		firstTime = true;
	
		isPdi = false;  	
		forNdx = true;
			
		for(i = startIndex; i < PriceChart.getNumOfDataPoints(baseHandle); i++)
		{
//	    	not enough points for calculation - skip
			if(i > period -1) 
			{
	    		value = calculateNDI(i,period);
	    		
		    	if(value != Double.MAX_VALUE)
					PriceChart.addDataToIndicator(indHandle, 1, PriceChart.getDate(baseHandle,i),value);
			}
		}
	        
	  	// calculateADX calls both DI methods again from the start, so every flag is reset. ADX
	  	// begins at index 2 * period - 1 so that its first averaging window starts at index
	  	// period, the first index where the DI methods have enough history.
	  	firstTime = true;
	  	forAdx = true;
	  	forNdx = true;
	  	forPdx = true;
	  	isPdi = false;
	  	isNdi = false;  	
		value = 0;
		
		for(i = startIndex; i < PriceChart.getNumOfDataPoints(baseHandle); i++)
		{
//	    	not enough points for calculation - skip
		    if(i >= 2 * period - 1) 
		    {
		    	value = calculateADX(i,period);
		    	if(value != Double.MAX_VALUE)
					PriceChart.addDataToIndicator(indHandle, 2, PriceChart.getDate(baseHandle,i),value);
	    	}
		}
	}

    public void add()
    {
    	addPoints(0);
    }
    
    /**
     * Each update recomputes all three series from index 0.
     */
    public void update()
	{
		addPoints(0);
	}
			
}
