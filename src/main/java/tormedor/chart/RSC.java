/*
 * Plots relative strength: for each date of the base chart that also appears in a second
 * security's dataset, it draws base current value divided by the second security's y value, or the
 * inverse when swap is set. The second security is taken from the panel's pending tokenizer or, if
 * none is usable, asked of the user through rscInterface. add starts a background thread whose run
 * resolves that security, takes its dataset from the DataManager or downloads, parses and stores
 * it there, and then draws the ratio and refreshes the panel. update, swapRSCBaseSecurity and
 * changeSecurityForRSC redraw, invert or replace the comparison afterwards.
 */
package tormedor.chart;

import com.belmebex.util.dataurl.DataURL;

import java.net.URLEncoder;
import java.util.StringTokenizer;
import java.util.Vector;

//------------------------------------------------------------------------------------------------------
public class RSC extends TA_baseIndicator implements Runnable
{

	/**
	 * Kept as "exchange.ticker.type", where type is "I" for a tick base and "EOD" otherwise; null
	 * means the user will be asked.
	 */
	public String secondSecurity = null;
	public String ticker;
	public String exchange;
	public String chartType;
	public String name;
	public String shortName;
	private RSCInterface rscInterface = null;
    private Thread t = null;
    private TAPanel taPanel;
	private TA_dataset  dataset = null;
	/**
	 * When true the ratio is second security over base instead of base over second security.
	 */
	public boolean swap = false;
	/**
	 * Gates the redraw in update(); changeSecurityForRSC clears it and run sets it again once data
	 * is present.
	 */
	public boolean update = true;
	//------------------------------------------------------------------------------------------------------
//
// constructor
//
//------------------------------------------------------------------------------------------------------

	RSC(TechnicalChart _chart,int _baseHandle, RSCInterface _rscInterface, TAPanel _tA)
	{


		PriceChart = _chart;
		baseHandle = _baseHandle;
		rscInterface = _rscInterface;
		taPanel = _tA;
		name = "RSC";
		setSecondSecurity(_chart,_tA);
       	// The thread is only created here; add starts it.
       	t = new Thread(this);

	}
	//------------------------------------------------------------------------------------------------------
	//take the secondSecurity handed over by the panel, if any
	//------------------------------------------------------------------------------------------------------

	private void setSecondSecurity(TechnicalChart PriceChart, TAPanel _tA)
	{

            // The panel hands over a tokenizer, and one token is consumed for this indicator.
            if (_tA.secondSecurity != null)
            {

				secondSecurity = _tA.secondSecurity.nextToken();
				StringTokenizer tmp = new StringTokenizer(secondSecurity,".");
				// Only a token with exactly three dot-separated parts is used; anything else is
				// dropped, and the panel's tokenizer is cleared so the user is prompted later.
				if (tmp.countTokens() !=3)
				{
					secondSecurity  = null;
					_tA.secondSecurity = null;
					return;
				}
				if (tmp != null && tmp.hasMoreTokens())
				{
					// The first two parts are kept, and the third is replaced by the type that
					// matches the base chart.
					exchange = tmp.nextToken();
					ticker = tmp.nextToken();
					chartType = PriceChart.isTickChart(baseHandle) ? "I" : "EOD";
                    secondSecurity = exchange+"."+ticker+"."+chartType;
					// Clearing the panel's tokenizer stops it from being reused by a later RSC.
					_tA.secondSecurity = null;
				}
	    }
	}

	//------------------------------------------------------------------------------------------------------
//
// Get String representation of parameters.
//
//------------------------------------------------------------------------------------------------------
    public String getParamString()
	{
		// There are no user parameters, so nothing is shown in brackets.
		String str = "";
		return str;
	}
//------------------------------------------------------------------------------------------------------
//
// Retrieve Parameters from the Parameter Vector and asign to local variables.
//
//------------------------------------------------------------------------------------------------------

	public void setLocalVars()
	{
	}

//------------------------------------------------------------------------------------------------------
//
// prompts user to enter 2nd scrip.
//
//------------------------------------------------------------------------------------------------------

	private String getSecondSecurity()
	{
 		String str = null;
		// The prompt is used only when nothing was handed over by the panel.
		if (secondSecurity==null) {
			str = rscInterface.selectTicker();
			if ( str == null){
				return null;
			}
			// The selection is split on '^' as ticker then exchange, and then reordered: "T^E"
			// gives "E.T.EOD" on a non-tick base.
			StringTokenizer st = new StringTokenizer(str,"^");
			ticker = st.nextToken();
			exchange = st.nextToken();
			chartType = PriceChart.isTickChart(baseHandle) ? "I" : "EOD";
			setName("RSC");
			updateName();
            return exchange+"."+ticker+"."+chartType;
		}else{
			return secondSecurity;
		}

	}
//------------------------------------------------------------------------------------------------------
//
// set internal name of the indicator
//
//------------------------------------------------------------------------------------------------------
   public void setName(String sName)
	{
		shortName = sName;
		name = sName;
		// The display name becomes sName + "[" + the base graph name, and it is pushed to the
		// chart at once.
		name = name + "["+PriceChart.getGraphName(baseHandle);
		PriceChart.setGraphName(indHandle,name);
	}

//------------------------------------------------------------------------------------------------------
//
// updateName with the secondSecurity Name
//
//------------------------------------------------------------------------------------------------------

   public void updateName()
	{
		// With a base graph named Base: unswapped the label reads "RSC[Base Vs  E.T.EOD", swapped
		// it reads "RSC[E.T.EOD Vs  Base".
		if (!swap) {
			PriceChart.setGraphName(indHandle,name + " Vs  "+ secondSecurity);
		}else{
      		PriceChart.setGraphName(indHandle,shortName + "[" +  secondSecurity + " Vs  " + PriceChart.getGraphName(baseHandle));
		}
	}


//------------------------------------------------------------------------------------------------------
//
// Does Nothing.
//
//------------------------------------------------------------------------------------------------------

    public void addPoints(int beginFrom)
	{


	}

//------------------------------------------------------------------------------------------------------
//
//  get Name
//
//------------------------------------------------------------------------------------------------------
   public String getName()
	{
		return name;
	}

//------------------------------------------------------------------------------------------------------
//
//add data to the Series
//
//------------------------------------------------------------------------------------------------------

	public void add()
	{
		// A Java Thread can be started only once; changeSecurityForRSC creates a new one before
		// starting again.
		t.start();
	}


//------------------------------------------------------------------------------------------------------
//
// recalculate the indicator
//
//------------------------------------------------------------------------------------------------------

	public void update()
	{

		// While update is false only the recalculation request runs, so the old ratio is not
		// redrawn.
		if (update) calculateRSC(swap);
        taPanel.indicatorMaster.reCalculateIndicator(indHandle);
	}


//------------------------------------------------------------------------------------------------------
//
// run thread
//
//------------------------------------------------------------------------------------------------------

	public void run()
	{
		String dataString = null;
		Vector dataVector = new Vector();

		// This may wait on a user prompt, which is why it happens on the background thread.
		secondSecurity = getSecondSecurity();
		if (secondSecurity == null)
		{
			rscInterface.statusMessage("Security Not Entered Properly ");
			return;
		}
		int dataType = DataManager.EOD;
		// Any chartType other than "EOD" loads tick data.
		if (chartType.equalsIgnoreCase("EOD")) dataType =DataManager.EOD; else dataType = DataManager.TICK;
		// An existing dataset is reused, and the download below runs only when the DataManager has
		// none.
		dataset = rscInterface.getDataManager().getDataset(secondSecurity,dataType);
		if (dataset == null)
        {
        	rscInterface.statusMessage("Loading Data for " +secondSecurity+"...Please Wait");
        	// The empty dataset is created first so that updateData can add points to it by name.
        	rscInterface.getDataManager().createDataset(secondSecurity);
        	// Failures here set a status message, and bad data also removes the dataset. The steps
        	// after it still run, and the final getDataset check decides whether anything is drawn.
        	if ((dataString = getData(ticker,exchange, chartType.equalsIgnoreCase("EOD") ? "D" :"I")) == null)
        	{
				rscInterface.statusMessage("Unable to load data from server");
			}
			if (populateData(dataString, dataVector)==null)
			{
				rscInterface.statusMessage("Error parsing data");
			}
			if(updateData(secondSecurity, dataVector,dataType)==-1)
			{
				rscInterface.getDataManager().deleteDataset(secondSecurity);
				rscInterface.statusMessage("Bad data retrieved");
			}
        }
		// The dataset is looked up again because it may have just been created, filled or deleted
		// above.
		if ((dataset = rscInterface.getDataManager().getDataset(secondSecurity,dataType)) != null)
        {
        	rscInterface.statusMessage("");
        	// From now on update() may redraw the ratio.
        	update = true;
        	calculateRSC(swap);
			taPanel.refresh();
        }
    }


//------------------------------------------------------------------------------------------------------
//
//connects to server and gets data
//
//------------------------------------------------------------------------------------------------------
  private String getData(String scripCode, String exchange, String cType)
	{
		DataURL dataURL = null;
		String retValue = null;
		String tmpString = "";
		// The query carries Scrip, Exchange and ChartType, "D" for end-of-day and "I" for
		// intraday.
		tmpString = rscInterface.getChartDataURL()+"?"+"Scrip="+URLEncoder.encode(scripCode)+"&Exchange="+URLEncoder.encode(exchange)+"&ChartType="+cType;
		try
		{
			dataURL = new DataURL(tmpString, null);
			dataURL.setDisplayInterface(rscInterface.getDisplayInterface());
			// A failed request sets a status message, and null tells run that nothing was loaded.
			if (dataURL.executeURL()==false)
			{
				rscInterface.statusMessage("Error While getting values : RSC");
				return null;
			}else{
				tmpString = dataURL.GetValues();
				retValue = tmpString;
			}
        }catch (Exception e) {
			// Any exception leads to null, which run reports as a failed load.
			e.getLocalizedMessage();
			retValue = null;
		}
		return retValue;
    }


//------------------------------------------------------------------------------------------------------
//
//Method to convert a string based data obtained from the server to a veector of datapoints
//
//------------------------------------------------------------------------------------------------------

	protected Vector populateData(String buffer, Vector d)
	{
		if (buffer == null ) return null;
	    // Tokens are split on newlines and '#': the first must be $Success, the second $StartData,
	    // then records follow until $EndData.
	    StringTokenizer st = new  StringTokenizer(buffer,"\n#");
	    if  (st.countTokens()  <   1 )	return null;
	    String tmp = st.nextToken();
	    if (tmp.trim().equalsIgnoreCase("$Success") == false)
	    {
			return null;
		}
	    tmp = st.nextToken();
	    if (tmp.trim().equalsIgnoreCase("$StartData") == false)
	    {
			return null;
		}
		while (st.hasMoreTokens())
		{
	 		String tokens = st.nextToken();
	 		if (tokens.trim().equalsIgnoreCase("$EndData"))
	 		{
				break;
			}
			StringTokenizer tmpSt = new StringTokenizer(tokens,",^");
			// Only records with more than five fields, split on ',' and '^', are kept.
			if (tmpSt.countTokens() >5&& tokens.trim().length()>0)
				d.addElement(tokens);
	 	}
       	// The caller's vector is filled in place and returned.
       	return d;
	}


//------------------------------------------------------------------------------------------------------
//
//method to insert the vector datapoints to dataset.
//
//------------------------------------------------------------------------------------------------------


	protected int updateData(String datasetName, Vector dStrings, int dataType)
	{
		// The number of trades and traded value are optional seventh and eighth fields; they
		// default to 0.
		double dt, open, hi, lo,close, vol, noOfTrades=0, tradedValue = 0;
		boolean  extended = false;
		int 	numberOfPoints = 0;
		String record = null;
        try
        {
        	for (int i = numberOfPoints; i<dStrings.size(); i++)
        	{
				record = (String) dStrings.elementAt(i);
				if (record.trim().length() == 0) continue;
				StringTokenizer  st = new StringTokenizer(record,"^,");
				// Blank or short records are skipped without stopping the load.
				if (st.countTokens() <5 ) continue;
				if (st.hasMoreTokens())
				{
					dt = getFromTsdDate(st.nextToken().trim());
					open = Double.valueOf(st.nextToken().trim()).doubleValue();
					hi = Double.valueOf(st.nextToken().trim()).doubleValue();
					lo = Double.valueOf(st.nextToken().trim()).doubleValue();
					close = Double.valueOf(st.nextToken().trim()).doubleValue();
					vol = Double.valueOf(st.nextToken().trim()).doubleValue();
					if (st.hasMoreTokens())
					{
						noOfTrades = Double.valueOf(st.nextToken().trim()).doubleValue();
						tradedValue =Double.valueOf(st.nextToken().trim()).doubleValue();
						extended = true;
					}
					// Tick data goes in as intraday points, and points with negative volume are
					// dropped; end-of-day data goes in with trade figures, or zeros if none.
					if (dataType ==DataManager.TICK)
					{
						if (vol>= 0) rscInterface.getDataManager().addIntraDayDatapoints(datasetName, dt, open,hi, lo, close,vol);
					}else{
						if (extended) rscInterface.getDataManager().addEodDatapoints(datasetName, dt, open,hi, lo, close,vol,noOfTrades,tradedValue,0.0);
						else rscInterface.getDataManager().addEodDatapoints(datasetName, dt, open,hi, lo, close,vol,0.0,0.0,0.0);
					}
					numberOfPoints++;
				}
			}
			// The count of points added, and -1 if a record failed to parse.
			return numberOfPoints;
		}catch(Exception e)
		{
        	// The failing record is removed from the vector; run then deletes the whole dataset.
        	if (record != null) dStrings.removeElement(record);
			return -1;
		}
    }

//------------------------------------------------------------------------------------------------------
//
//get date in a local format.
//
//------------------------------------------------------------------------------------------------------

	protected double getFromTsdDate(String d)
	{
        // Reads "yyyyMMdd" with an optional ".HHmmss" and packs it into one number whose digits
        // are yyyyMMddHHmmss, so numeric order matches time order.
        double year,month,date,hour = 0,min = 0,sec = 0;
        StringTokenizer st = new StringTokenizer(d,".");
        String tmp = st.nextToken();
        year = Integer.parseInt(tmp.substring(0,4));
        month = Integer.parseInt(tmp.substring(4,6));
        date = Integer.parseInt(tmp.substring(6,8));
        if (st.hasMoreTokens())
        {
			tmp = st.nextToken();
			hour = Integer.parseInt(tmp.substring(0,2));
			min = Integer.parseInt(tmp.substring(2,4));
			sec = Integer.parseInt(tmp.substring(4,6));
        }
        // The weights place each part in its own digits; for example hour 9, minute 30, second 5
        // add 93005.
        year = year * 10000000000D;
        month = month * 100000000d;
        date = date * 1000000d;
        hour = hour * 10000d;
        min = min * 100d;
        sec = sec * 1d;
        return (year + month+date+hour+min+sec);
    }

//------------------------------------------------------------------------------------------------------
//
//calculate RSC .If swap base security ,then 1st security is basesecurity
//
//------------------------------------------------------------------------------------------------------
	private void calculateRSC(boolean swapBase)
	{
		// Nothing is drawn until run has found or loaded the second dataset.
		if (dataset == null) return;
		int n;
		// Count how many are there.
		if ((n = PriceChart.getNumOfDataPoints(baseHandle)) == Integer.MAX_VALUE) return;
		if (n<1) return;
		// Clear what has to be deleted
		PriceChart.clearDataPointsFromGraph(indHandle);
    	updateName();
    	for (int i=0;i<n;i++)
		{
			// First find the index of the dataset.
			double dt = PriceChart.getDate(baseHandle,i);
    		// Then search the target
			int index ;

    		// Integer.MAX_VALUE from bSearch is taken as "date not found", and such base dates are
    		// skipped.
    		if ((index = dataset.bSearch(dt)) != Integer.MAX_VALUE)
    		{
   				if (!swapBase)
				{
     				double val2,val1, indValue;
   				// A zero second-security value is skipped because it is the divisor here; for
   				// example 120 over 60 plots 2.
   				if ((val2 =  ((TA_datum)dataset.getDataElementAt(index)).y) == 0) continue;
   				if ((val1 = PriceChart.getCurrent(baseHandle,i)) == Integer.MAX_VALUE) continue;
   				indValue = val1/val2;
 				PriceChart.addDataToIndicator(indHandle,dt,indValue);
   				}else{
      				double val2,val1, indValue;
   				if ((val2 =  ((TA_datum)dataset.getDataElementAt(index)).y) == Integer.MAX_VALUE) continue;
   				// Swapped, the base value is the divisor, so zero is skipped; for example 60 over
   				// 120 plots 0.5.
   				if ((val1 = PriceChart.getCurrent(baseHandle,i)) == 0 || val1 == Integer.MAX_VALUE) continue;
   				indValue = val2/val1;
 				PriceChart.addDataToIndicator(indHandle,dt,indValue);

				}
			}

		}
       	// After drawing, the panel's indicator master is asked to recalculate from this
       	// indicator's handle.
       	taPanel.indicatorMaster.reCalculateIndicator(indHandle);

	}


//------------------------------------------------------------------------------------------------------
//
//calculate swapRSCBaseSecurities and recalculate the indicator.
//
//------------------------------------------------------------------------------------------------------

	public  void swapRSCBaseSecurity()
	{
		// Toggling twice returns to the original orientation.
		swap = !swap;
		calculateRSC(swap);
		taPanel.indicatorMaster.reCalculateIndicator(indHandle);
	}


//------------------------------------------------------------------------------------------------------
//
//change the indicator 2nd security -so 1st clear the chart .
//get a new secondSecurity via getSecondSecurity().
//
//------------------------------------------------------------------------------------------------------

	public  void changeSecurityForRSC()
	{
		swap = false;
		// Blocks update() from redrawing the old ratio while the new security is being loaded.
		update = false;
		PriceChart.clearDataPointsFromGraph(indHandle);
		taPanel.refresh();
		// Null makes getSecondSecurity prompt the user for a new security.
		secondSecurity = null;
		// A new thread is needed because the previous one cannot be started again.
		t = new Thread(this);
		t.start();

    }


}
