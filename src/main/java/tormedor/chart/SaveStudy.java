package tormedor.chart;

import com.belmebex.mp2kmobile.ShowStatus;
import com.belmebex.util.dataurl.DataURL;

import java.net.URLEncoder;
import java.util.StringTokenizer;

/*
 * This class is used for saving the Applet properties to the database.
 * This is a utility class and uses DataURL class to store the properties
 * in the data base.
 *
 */

public class SaveStudy{


	public static final String DELIMITER1 = "!";
	public static final String DELIMITER2 ="@";
	
	private TAPanel chart = null;
	private String chartString = "";
	private String url = null;
	private String userID = null;
	private String templateName = null;
	
	private String returnString = "";
	private boolean template = false;
	private ShowStatus showStatus = null;
	
	private String ChartName = null;
	private String Compression = null;
	/**
	* This is the constructor for SaveStudy class.
	* @param url - URL of the servlet for data transfer
	* @param userID - login ID of current user
	* @param c - chart panel whose studies are saved
	* @see DataURL
	* @see TAPanel
	**/
	public SaveStudy(String url, String userID, TAPanel c)
	{		
		this.url = url;
		// The user ID is URL-encoded once here so it can be put straight into the query string
		// built in save().
		this.userID = URLEncoder.encode(userID);
		this.chart = c;
		// The chart string is built and encoded before save() runs, because createChartString sets
		// ChartName and Compression as a side effect and save() reads them for the request.
		save(URLEncoder.encode(createCumulativeChartString(c)));
	}
	
	/**
	* This method  returns the chart string.
	*
	* @return String - returns Chart String
	* @see TAPanel
	**/
	public String createCumulativeChartString(TAPanel c)
	{
		StringTokenizer st1, st2;
		int securityHandle;

		st1= new StringTokenizer(c.listWindowHandles(),",");
		// chartString is a field, cleared here so each call builds it anew.
		chart = c;
		chartString = "";

		while (st1.hasMoreTokens())
		{
			st2=	new StringTokenizer(c.PriceChart.listGraphHandles(Integer.parseInt(st1.nextToken().trim())),",");
			while (st2.hasMoreTokens())
			{
				securityHandle = Integer.parseInt(st2.nextToken().trim()) ;
				if (c.PriceChart.isSecurity(securityHandle))
				{
					// Each security's study string ends with DELIMITER1, so the result always has
					// a trailing "!" (for example "s1!s2!"). With no securities the result is
					// empty.
					chartString += createChartString(securityHandle) +DELIMITER1;
				}
			}
		}
		return chartString;
	}

	/**
	* This method  returns the chart string.
	*
	* @return String - returns Chart String
	* @see TAPanel
	**/
	public String getChartString(TAPanel c)
	{
		return createCumulativeChartString(c);
	}
	
	/**
	* This method will make the DataURL connection to post the template to the database
	* @see TAPanel
	**/
	private void save(String check){
		
		
		try {
		// ChartName and Compression hold the values from the last security serialized, so only
		// that security's name and compression are sent for the whole string.
		DataURL dataURL =new DataURL(url.trim(), "UserID="+userID+"&ChartName="+URLEncoder.encode(String.valueOf(ChartName))+"&ChartString="+check+"&Compression="+Compression);
		dataURL.setDisplayInterface(chart.rscInterface.getDisplayInterface());
		if (!dataURL.executeURL())
		    {
		     	// showStatus is never assigned in this class, so these status calls are skipped
		     	// when it is null.
		     	if (showStatus != null)
		     		showStatus.setMessage("Error while Saving Chart Study : " +templateName);
			return;
		    }
		else
		    {
			String fileName = dataURL.GetValues();
			if (showStatus != null)
				showStatus.setMessage("Saved Chart Staudy Sucessfully");
			
		    }
		}
		catch(Exception t)
		    {
			if (showStatus != null)
				showStatus.setMessage("Exception in Save Study : " +t.getLocalizedMessage());
		    }

		
		
	}
		/**
		* This method  returns the properties of the chart as a string.
		*
		* @return String - returns Chart String
		* @see TAPanel
		**/
	private String createChartString(int securityHandle)
	{
		TA_graphobject obj = null;
		String returnString = "";
			obj = (TA_graphobject) chart.PriceChart.FindGraph(securityHandle);
			ChartName=chart.chartName;
			returnString = chart.PriceChart.studyToStringForGraph(securityHandle);
			
			if(chart.isCompressionOn(securityHandle))
			{
				// Interval and type are joined with no separator, e.g. interval 5 and type 2 give
				// "52". The default "12" is used when compression is off.
				Compression = String.valueOf(chart.getCompressionInterval(securityHandle))+String.valueOf(chart.getCompressionType(securityHandle));
			}				
			else
				Compression = "12";	
				

		
			return returnString;
	}

	/**
	* This method  returns the indicator string.
	*
	* @return String - returns indicator String.
	* @see TAPanel
	**/
	private String createIndicatorString(int parentID, int indHandle)
	{
		int count= 0;
		String returnString ="";
		TA_indicator tInd = null;
		TA_volume tVol = null;
		TA_baseIndicator tBase = null;
		boolean volume = false;


		if (chart.PriceChart.FindGraph(indHandle) instanceof TA_indicator)
			{
				tInd = (TA_indicator) chart.PriceChart.FindGraph(indHandle);
			}
		else
		if (chart.PriceChart.FindGraph(indHandle) instanceof TA_volume)
			{
				tVol = (TA_volume) chart.PriceChart.FindGraph(indHandle);
				volume = true;
			}
		else
			return null;

		// If no entry matches, tBase is left as the last element scanned. If the list is empty,
		// tBase stays null.
		for (count=0; count < chart.indicatorMaster.indicatorHandles.size(); count++)
		{
			tBase =(TA_baseIndicator) chart.indicatorMaster.indicatorHandles.elementAt(count);
			if (tBase.getIndHandle() == indHandle)
			{
				break;
			}
		}
		
		returnString += "IndicatorStart" + DELIMITER2;
		returnString += parentID + DELIMITER2+tBase.getIndHandle()+DELIMITER2 +tBase.index +
				DELIMITER2 + String.valueOf(tBase.getNumOfSeries()) + DELIMITER2;
		// The literal 6 comes just before the colour and axis fields. Readers of this format
		// expect this fixed token here.
		returnString += String.valueOf(6) + DELIMITER2;
		



		if (! volume)
		{
			for (count=0; count < tBase.getNumOfSeries(); count++)
			{
				// Colours are written as hashCode() integers. For non-volume graphs there is one
				// up/down pair per series; volume graphs always have one pair.
				returnString += tInd.getIndicatorUpColor(count).hashCode()  +DELIMITER2;
				returnString += tInd.getIndicatorDnColor(count).hashCode() +DELIMITER2;
			}
			returnString += String.valueOf(chart.isGraphLogscaling(tInd.getHandle())) + DELIMITER2;
			returnString += String.valueOf(chart.getGraphYaxisVisible(tInd.getHandle())) +DELIMITER2;
			returnString += String.valueOf(tInd.getYaxisSide()) +DELIMITER2;
			returnString += String.valueOf(tInd.getYaxisColor().hashCode()) +DELIMITER2;
			returnString += String.valueOf(chart.getGraphYaxisGridVisible(tInd.getHandle())) +DELIMITER2;
			returnString += String.valueOf(tInd.getYaxisGridColor().hashCode()) +DELIMITER2;
		}
		else
		{

			returnString += tVol.getUpColor().hashCode() +DELIMITER2;
			returnString += tVol.getDnColor().hashCode()+DELIMITER2;
			returnString += String.valueOf(chart.isGraphLogscaling(tVol.getHandle())) + DELIMITER2;
			returnString += String.valueOf(chart.getGraphYaxisVisible(tVol.getHandle())) +DELIMITER2;
			returnString += String.valueOf(tVol.getYaxisSide()) +DELIMITER2;
			returnString += String.valueOf(tVol.getYaxisColor().hashCode()) +DELIMITER2;
			returnString += String.valueOf(chart.getGraphYaxisGridVisible(tVol.getHandle())) +DELIMITER2;
			returnString += String.valueOf(tVol.getYaxisGridColor().hashCode()) +DELIMITER2;

		}
		returnString += String.valueOf(tBase.paramList.size()) +DELIMITER2;

		for (count=0; count < tBase.paramList.size(); count++)
			returnString +=  String.valueOf(tBase.getValue(count)) +DELIMITER2;
		returnString += "StudyStart"+DELIMITER2;
		returnString += chart.PriceChart.studyToStringForGraph(indHandle) + DELIMITER2;
		returnString += "StudyEnd" +DELIMITER2;


		return returnString;


	}

	/**
	* This method  returns the properties of indicators as a string.
	*
	* @return String - returns indicator String
	* @see TAPanel
	**/
	private String createStringForIndicatorsRecursively(int indHandle)
	{
		// Integer.MAX_VALUE means there is no parent indicator and ends the recursion.
		if (indHandle == Integer.MAX_VALUE)
			return "";

		TA_baseIndicator I = null;

		for (int i=0; i<chart.indicatorMaster.indicatorHandles.size(); i++)
		{
			I=(TA_baseIndicator)
				chart.indicatorMaster.indicatorHandles.elementAt(i);
			if (I.getBaseHandle() == indHandle)
			{
				returnString += createIndicatorString(indHandle, I.getIndHandle());
				// This walks the indicator tree depth first. Children append to the shared
				// returnString field, so the recursive call's return value is not needed.
				createStringForIndicatorsRecursively(I.getIndHandle());
			}
		}
		return returnString;
	}

	private String makeDateTimeString(String date)
	{
		// Pads to at least two digits, e.g. "5" becomes "05". Longer values are left as they are.
		while (date.length() < 2)
			date="0" + date;
		return date;
	}

	/**
	* This method  returns the formatted date string.
	*
	* @return String - returns formatted string
	* @see TAPanel
	**/
	private String formatDate(double date)
	{
		// The date is a number laid out as YYYYMMDDHHMMSS. Each step takes the leading field and
		// subtracts it, e.g. 20240105093000 gives "2024-01-05 09:30:00".
		String YYYY = String.valueOf((Double.valueOf(String.valueOf(date / 10000000000.0)).intValue()));
		date -= (Double.valueOf(String.valueOf(date / 10000000000.0)).intValue()*10000000000.0);

		String MM = makeDateTimeString(String.valueOf( (Double.valueOf(String.valueOf(date / 100000000.0)).intValue()) ));
		date -= ( Double.valueOf(String.valueOf(date / 100000000.0)).intValue()*100000000);

		String DD = makeDateTimeString(String.valueOf((Double.valueOf(String.valueOf(date / 1000000.0)).intValue())));
		date -= (Double.valueOf(String.valueOf(date / 1000000.0)).intValue()*1000000);

		String HH = makeDateTimeString(String.valueOf((Double.valueOf(String.valueOf(date / 10000.0)).intValue())));
		date -= (Double.valueOf(String.valueOf(date / 10000.0)).intValue()*10000);

		String MIN = makeDateTimeString(String.valueOf((Double.valueOf(String.valueOf(date / 100.0)).intValue())));
		date -= (Double.valueOf(String.valueOf(date / 100.0)).intValue()*100);

		String SS = makeDateTimeString(String.valueOf(Double.valueOf(String.valueOf(date)).intValue()));

		String returnString = new String (YYYY+"-"+MM+"-"+DD+" "+HH+":"+MIN+":"+SS);
		return returnString;
	}

	/**
	* This method  makes the DataURL connection to post the ChartStudies to the database
	* @see TAPanel
	**/

	private void SaveStudies(TAPanel chart){
		
		  String studyString = "";
		
		// studyString is always "" here, so only url and userID can fail this check.
		if ((studyString != null) && (url != null) && (userID != null)){
			try{
			
			
			 DataURL dataURL = new DataURL(url.trim(), "UserID="+userID+"&studyString="+studyString);
			
			dataURL.setDisplayInterface(chart.rscInterface.getDisplayInterface());
			
			if (!dataURL.executeURL())
			    {
				showStatus.setMessage("Error while Saving Studies : ");
				return;
			    }
			else
			    {
				String fileName = dataURL.GetValues();
				showStatus.setMessage("Saved Chart Studies Sucessfully");
				
			    }
			}
			catch(Exception t)
			    {
				showStatus.setMessage("Exception in Save Chart Studies : " +t.getLocalizedMessage());
			    }
		   }
	}
}
