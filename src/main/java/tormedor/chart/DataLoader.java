/*
 * Fetches price records for one ticker and exchange over HTTP on a background thread and loads
 * them into the DataManager. loadData stores the request fields and starts the thread. run fetches
 * only when the dataset does not exist yet: getData sends the query, populateData strips the
 * response framing into record lines, and updateData parses each line and adds it as an intraday
 * or end-of-day point. Listeners hear the outcome through DataLoadEvents. setDataLoadEvent must be
 * called before loadData, or run does nothing.
 */
package tormedor.chart;

import com.belmebex.util.dataurl.DataURL;

import java.net.URLEncoder;
import java.util.StringTokenizer;
import java.util.Vector;

public class DataLoader implements Runnable
{
	private DataManager dataManager = null; 
	private String startDate = null;
	private DataLoadEvents dataLoadEvents = null;
	private String dataURL = null;
	private Vector dataStrings = null;
	private String datasetName = null;
	private String ticker = null;	
	private String exchange = null ;
	private TAControl chart = null;
	/**
	 * Either TICK or EOD. TICK requests chart type "I" and adds intraday points; any other value
	 * requests "D" and adds end-of-day points.
	 */
	private int dataType = EOD;
	private int numberOfDataPoints = 1000;
	public static final int TICK = 1;
	public static final int EOD = 2;
	
	public DataLoader(DataManager dM,String dataUrl,TAControl ch,int numberOfDataPoints)
	{
		this.dataManager = dM;
		this.dataURL = dataUrl;
		this.chart = ch;
		this.numberOfDataPoints = numberOfDataPoints;
	}
	public void setDataLoadEvent(DataLoadEvents dL)
	{
		this.dataLoadEvents = dL;
	}
	protected String getData(String scripCode,String exchange,String cType)
	{
		String tmpString = "";
		// Gives a query such as "?Scrip=X&Exchange=Y&ChartType=D&numOfDataPoints=1000". StartDate
		// is left out when it is null or blank, and cType is appended without encoding.
		tmpString = this.dataURL + "?" +
			"Scrip=" + URLEncoder.encode(scripCode) +
			((startDate != null && startDate.trim().length() > 0)? 
				"&StartDate=" + URLEncoder.encode(startDate) : "") +
			"&Exchange=" + URLEncoder.encode(exchange) +
			"&ChartType=" +cType + "&numOfDataPoints=" + this.numberOfDataPoints;
		try
		{
			DataURL dURL = new DataURL(tmpString,null);
			dURL.setDisplayInterface(this.dataManager.dispInterface);				
			if(!dURL.executeURL())
			{
				this.dataManager.dispInterface.statusMessage(this.datasetName + ": Error while getting values.");
				return null;
			}
			tmpString = dURL.GetValues();
			// A response that does not start with "$Success" is reported to the listener but is
			// still returned to the caller.
			if(!tmpString.startsWith("$Success"))
			{
				this.dataLoadEvents.dataLoaderError(this.datasetName,tmpString);
			}
		}catch(Exception e) 
		{
			// On any exception the method returns null, and run then stops without calling
			// dataLoaded.
			tmpString = null;
		}
		return tmpString;
	}		
	/**
	 * Accepts "yyyyMMdd.HHmmss" or "yyyyMMddHHmmss", where the time part is optional. Each field
	 * is scaled to its own digit position, so a month of 12 adds 1,200,000,000 and the result
	 * reads as the digits yyyyMMddHHmmss.
	 */
	protected double getFromTsdDate(String d)
	{
		double year = 0.0;
		double month = 0.0;
		double date = 0.0;
		double hour = 0.0;
		double min = 0.0;
		double sec = 0.0;
		
		StringTokenizer st = new StringTokenizer(d, ".");
		String tmp = st.nextToken();

		year = Integer.parseInt(tmp.substring(0, 4));
		month = Integer.parseInt(tmp.substring(4, 6));
		date = Integer.parseInt(tmp.substring(6, 8));
		if(st.hasMoreTokens())
		{
			tmp = st.nextToken();
			
			hour = Integer.parseInt(tmp.substring(0, 2));
			min = Integer.parseInt(tmp.substring(2, 4));
			sec = Integer.parseInt(tmp.substring(4, 6));
		}
		else if(tmp.length() > 8)
		{
			hour = Integer.parseInt(tmp.substring(8, 10));
			min = Integer.parseInt(tmp.substring(10, 12));
			// Takes every remaining character as seconds, so any extra digits enlarge the value.
			sec = Integer.parseInt(tmp.substring(12));
		}

		year *= 10000000000.0;			//^10 (10,000,000,000)
		month *= 100000000.0;			//^8	(100,000,000)
		date *= 1000000.0;			//^6 (1,000,000)
		hour *= 10000.0;				//^4 (10,000)
		min *= 100.0;					//^2 (100)
		sec *= 1.0;					//^0 (1)
		
		return (year	+ month
				+ date	+ hour
				+ min 	+ sec
			);
	}
	
	/**
	 * Parse failures propagate to updateData, which turns them into -1.
	 */
	protected long getDate(String d) throws Exception
	{
		try
		{
			long date = Long.parseLong(d);
			return date;
		}
		catch(Exception ex)
		{
			throw ex;
		}
	}
	protected Vector populateData(String buffer,Vector d)
	{
		if(buffer == null) return null;
		
		// Splits on both newlines and '#'. The first token must be "$Success" and the second
		// "$StartData". Records run until "$EndData" or the end of the buffer.
		StringTokenizer st = new StringTokenizer(buffer ,"\n#");	
		//date , open , high , low , close , volume
		if(st.countTokens() < 1) return null;
		String tmp = st.nextToken();
		if(!tmp.trim().equalsIgnoreCase("$Success"))
		{
			this.dataLoadEvents.dataLoaderError(this.datasetName,tmp);
			return null;
		}
		tmp = st.nextToken();
		if(!tmp.trim().equalsIgnoreCase("$StartData"))
		{
			return null;
		}
		while(st.hasMoreTokens())
		{
			tmp = st.nextToken();
			if(tmp.trim().equalsIgnoreCase("$EndData"))
				break;
			StringTokenizer tmpSt = new StringTokenizer(tmp,",^");
			// Keeps only lines with at least six comma- or caret-separated fields: date, open,
			// high, low, close and volume.
			if(tmpSt.countTokens() > 5 && tmp.trim().length() > 0)
				d.addElement(tmp);
		}
		return d;
	}
	/**
	 * Returns the number of points added, or -1 if any field fails to parse. Points added before
	 * the failure stay in the dataset.
	 */
	protected int updateData(String datasetName,Vector dStrings,int dType)
	{
		double noOfTrades = 0.0;
		double tradedValue = 0.0;
		boolean extended = false;
		int numberOfPoints = 0;
		String record = null;
		try
		{
			for(int i=numberOfPoints;i<dStrings.size();i++)
			{
				record = (String)dStrings.elementAt(i);
				if(record.trim().length() == 0)
					continue;
				StringTokenizer st = new StringTokenizer(record,"^,");
				if(st.countTokens() >=5)
				{
					if(st.hasMoreTokens() == false) continue;
					long dt = getDate(st.nextToken().trim());	//Date from text to long
					double open = Double.valueOf(st.nextToken().trim()).doubleValue();
					double hi = Double.valueOf(st.nextToken().trim()).doubleValue();
					double lo = Double.valueOf(st.nextToken().trim()).doubleValue();
					double close = Double.valueOf(st.nextToken().trim()).doubleValue();
					double vol = Double.valueOf(st.nextToken().trim()).doubleValue();
					// Reset for each record so that optional fields from an earlier record do not
					// carry over.
					noOfTrades = 0.0; tradedValue = 0.0; extended = false;
					if(st.hasMoreTokens())
						noOfTrades = Double.valueOf(st.nextToken().trim()).doubleValue();
					if(st.hasMoreTokens())
					{
						tradedValue = Double.valueOf(st.nextToken().trim()).doubleValue();
						// extended is set only when both optional fields are present. A record
						// with trades but no traded value gets zeros for both.
						extended = true;
					}

					if(dType == TICK)
					{
						// Intraday records with negative volume are skipped and not counted.
						if(vol >= 0)
							this.dataManager.addIntraDayDatapoints(datasetName, dt, open, hi, lo, close, vol);
					}
					else
					{
						if(extended) 
							this.dataManager.addEodDatapoints(datasetName, dt, open, hi, lo, close, vol, noOfTrades, tradedValue, 0);
						else
							this.dataManager.addEodDatapoints(datasetName, dt, open, hi, lo, close, vol, 0, 0, 0);
					}
					numberOfPoints ++;
				}
			}
			return numberOfPoints;
		}
		catch(Exception e)
		{
			if(record != null)
				dStrings.removeElement(record);
			return -1;
		}
	}
	public void setDatasetName(String datasetName)
	{
		this.datasetName = datasetName;
	}
	public void loadData(String datasetName,String ticker,String exchange,int dType,String startDate)
	{
		this.ticker = ticker;
		this.exchange = exchange;
		this.dataType = dType;
		this.startDate = startDate;
		this.datasetName = datasetName;
		// Returns at once; the result arrives through DataLoadEvents on the new thread.
		Thread t = new Thread(this);
		t.start();
	}		
	public void run()
	{
		String buffer;
		Vector dataStrings = new Vector();
		if(this.dataLoadEvents == null) return;
		
		// An existing dataset skips the fetch and goes straight to dataLoaded.
		if(this.dataManager.getDataset(this.datasetName,this.dataType) == null)
		{
			if((buffer = getData(ticker,exchange, (dataType == TICK)? "I" : "D")) == null)
				return;
			
			if(populateData(buffer, dataStrings) == null)
				return;
		
			// The dataset is created before parsing, so if parsing fails it must be deleted again
			// below.
			this.dataManager.createDataset(this.datasetName);
			this.dataManager.addRegisteredKey(this.dataLoadEvents.getRegisteredKey(ticker, exchange));
			if(this.updateData(this.datasetName,dataStrings,this.dataType) == -1)
			{
				this.dataManager.deleteDataset(this.datasetName);
				this.dataLoadEvents.dataLoaderError(this.datasetName,"Bad data retrieved");
				return;
			}
		}
		if(this.dataLoadEvents != null)
		{
			this.dataLoadEvents.dataLoaded(this.ticker,this.exchange,this.dataType
									,this.datasetName,this.chart);
		}
	}
}
