/*
 * Turns a TAPanel chart's securities, their indicators and nested indicators, and its window
 * layout into one delimited text payload, then saves it. Saving goes to a URL through DataURL as
 * query parameters or, when an MPApplet is given and disk saving is on, to a file. Each saving
 * constructor does the whole job: it builds the security string, appends "~" and the window
 * string, then calls save. createCumulativeChartString stores the chart field that
 * createChartString, createIndicatorString and save read, so it must run first.
 */
package tormedor.chart;

import com.belmebex.mp2kmobile.MPApplet;
import com.belmebex.mp2kmobile.ShowStatus;
import com.belmebex.util.dataurl.DataURL;

import java.net.URLEncoder;
import java.util.StringTokenizer;

public class SaveChart {
	/**
	 * DELIMITER1 ends each security record; DELIMITER2 separates fields inside records and inside
	 * the window string.
	 */
	public static final String DELIMITER1 = "!";
	public static final String DELIMITER2 = "@";
	
	private TAPanel chart = null;
	/**
	 * chartString keeps the last security string built; chartWindowString keeps the full payload,
	 * security part plus "~" plus window part.
	 */
	public String chartString = "";
	public String chartWindowString = "";

	private String url = null;
	private String userID = null;
	private String templateName = null;
	private boolean template = false;
	private ShowStatus showStatus = null;
	
	/**
	 * Set by setRSCSecurity while a security's indicators are scanned, and read by
	 * createIndicatorString for indicators whose index equals MPApplet.ParametersInfo.RSC; it
	 * holds the last RSC seen.
	 */
	private String RSCSecurity = null;
	private MPApplet mpApplet = null;
	
	public SaveChart(final TAPanel chart, String url, String userID, String templateName, boolean template, ShowStatus showStatus) {
		this.url = url;
		// Encoded once here, because save appends userID and templateName to the query unchanged.
		this.userID = URLEncoder.encode(userID);
		this.templateName = URLEncoder.encode(templateName);
		this.template = template;
		this.showStatus = showStatus;
		chartWindowString = createCumulativeChartString(chart) + "~" + CreateWindowString(chart);
		// This constructor URL-encodes the whole payload; the MPApplet constructor does the same
		// with the payload and templateName unless it saves to disk.
		save(URLEncoder.encode(chartWindowString));
	}
	
	public SaveChart(final TAPanel chart, final String url, final String userID, String templateName, boolean template, ShowStatus showStatus, MPApplet mpApplet) {
		this.url = url;
		this.userID = URLEncoder.encode(userID);
		
		// A leading "<" becomes "^", so "<abc" is stored as "^abc".
		if (templateName != null && templateName.startsWith("<")) {
			templateName = "^" + templateName.substring(1);
		}
		
		// A null name is kept so that save returns early; in disk mode the raw name is kept
		// because it is used for the file.
		this.templateName = (templateName == null || (mpApplet != null && MPApplet.ParametersInfo.saveChartToDisk)) ? templateName : URLEncoder.encode(templateName);
		
		this.template = template;
		this.showStatus = showStatus;
		this.mpApplet = mpApplet;
		
		chartWindowString = createCumulativeChartString(chart) + "~" + CreateWindowString(chart);
		
		// The payload is URL-encoded only when it goes into a query string; disk mode writes it as
		// built.
		save((mpApplet != null && MPApplet.ParametersInfo.saveChartToDisk) ? chartWindowString : URLEncoder.encode(chartWindowString));
	}
	
	
	/**
	 * Leaves chart null; getChartString or createCumulativeChartString sets it before any record
	 * is built.
	 */
	public SaveChart() {
		
	}
	
	
	/**
	 * Writes the plot-area count, the base security's chart type, compression type and interval,
	 * and the background RGB, then window 0 as colour*top*bottom. For example, window 0 with RGB
	 * -1, top 0 and bottom 60 gives "-1*0*60".
	 */
	private String CreateWindowString(TAPanel chart) {
		String WindowString = null;
		int WinCount = chart.PriceChart.GetWindowCount();

		WindowString = chart.PriceChart.PltAreas.size() + DELIMITER2 + (chart.getSecurityChartType(chart.PriceChart.getBaseSecurity())) + DELIMITER2 + (chart.getCompressionType(chart.PriceChart.getBaseSecurity())) + DELIMITER2 + (chart.getCompressionInterval(chart.PriceChart.getBaseSecurity())) + DELIMITER2 + (chart.getBackGroundColor()).getRGB() + DELIMITER2 + (chart.PriceChart.getWindowColor(0)).getRGB() + "*" + (chart.PriceChart.getWindowTop(0)) + "*" + (chart.PriceChart.getWindowBottom(0));

		// Runs from 1 up to and including WinCount and skips handles for which WindowExists is
		// false, so gaps leave no field.
		for (int i = 1; i <= WinCount; i++) {
			if (chart.PriceChart.WindowExists(i)) {
				WindowString = WindowString + DELIMITER2 + (chart.PriceChart.getWindowColor(i)).getRGB() + "*" + (chart.PriceChart.getWindowTop(i)) + "*" + (chart.PriceChart.getWindowBottom(i));
			}
		}
		return WindowString;
	}
	
	/**
	 * Builds the chartString field anew on each call.
	 */
	public String createCumulativeChartString(TAPanel chart) {
		int securityHandle = 0;
		// Window handles come comma-separated, and so do each window's graph handles; tokens are
		// trimmed before parsing, so "1, 3" yields 1 and 3. Only graphs that isSecurity accepts
		// get a record, each ended by "!".
		StringTokenizer stWinHandles = new StringTokenizer(chart.listWindowHandles(), ",");
		StringTokenizer stGraphHandles = null;

		this.chart = chart;
		// Reset so repeated calls do not pile up earlier records.
		chartString = "";

		while (stWinHandles.hasMoreTokens()) {
			stGraphHandles = new StringTokenizer(chart.PriceChart.listGraphHandles(Integer.parseInt(stWinHandles.nextToken().trim())), ",");
			while (stGraphHandles.hasMoreTokens()) {
				securityHandle = Integer.parseInt(stGraphHandles.nextToken().trim());
				if (chart.PriceChart.isSecurity(securityHandle)) {
					chartString += (createChartString(securityHandle) + DELIMITER1);
				}
			}
		}
		
		return chartString;
	}
	
	public String getChartString(TAPanel chart) {
		return createCumulativeChartString(chart);
	}
	
	/**
	 * Returns without a message when the payload, userID or templateName is null, or in URL mode
	 * when url is null. A false executeURL or an exception is reported through showStatus. The
	 * parameter shadows the field, so the reply stored here changes only the local.
	 */
	private void save(String chartString){
		if (chartString == null || userID == null || templateName == null) {
			return;
		}
		
		if (mpApplet != null && MPApplet.ParametersInfo.saveChartToDisk) {
			mpApplet.createFileOnDisk(templateName, chartString, "ChartTemplate");
		}
		else {
			if (url == null) {
				return;
			}
			
			try {
				// The template flag is sent as "1" or "0".
				String command = url.trim() + "?UserID=" + userID + "&templateName=" + templateName + "&chartString=" + chartString + "&template=" + URLEncoder.encode(template ? "1" :"0");
				DataURL dataURL = new DataURL(command, null);
				dataURL.setDisplayInterface(chart.rscInterface.getDisplayInterface());
				if (!dataURL.executeURL()) {
					showStatus.setMessage("Error while Saving Chart Template : " + templateName);
					return;
				}
				chartString = dataURL.GetValues();
				showStatus.setMessage("Saved Chart Template Sucessfully");
			} catch (Exception e) {
				showStatus.setMessage("Exception in Save Chart Template : " + e.getLocalizedMessage());
			}
		}
	}

	/**
	 * Builds one security record: dataset name, start and end dates, handle, chart type, colours,
	 * axis and grid settings, the X-axis grid, visibility and study text. Then come each indicator
	 * whose base handle is this security, each followed by its descendant indicators.
	 */
	private String createChartString(int securityHandle) {
		int count = 0;
		Object obj1 = null;
		TA_graphobject obj = null;
		TA_baseIndicator tBase = null;
		String returnString = "";
		int cType;

		obj1 = chart.PriceChart.FindGraph(securityHandle);
		obj = (TA_graphobject) obj1; 

		returnString = returnString + ((TA_dataset) obj.getDataset()).getName() + DELIMITER2;
		returnString = returnString + formatDate(chart.getStartDate()) + DELIMITER2 + formatDate(chart.getEndDate()) + DELIMITER2;
		returnString = returnString + securityHandle + DELIMITER2;
		// A chart type of Integer.MAX_VALUE is written as 1.
		returnString = returnString + ((cType = chart.getSecurityChartType(securityHandle)) == Integer.MAX_VALUE ? 1 : cType) + DELIMITER2;
		returnString = returnString + obj.getUpColor().hashCode() + DELIMITER2 + obj.getDnColor().hashCode() + DELIMITER2;

		returnString = returnString + chart.isGraphLogscaling(securityHandle) + DELIMITER2 + chart.getGraphYaxisVisible(securityHandle) + DELIMITER2;
		returnString = returnString + (obj.getYaxisSide()) + DELIMITER2 + (obj.getYaxisColor().hashCode()) + DELIMITER2;
		returnString = returnString + chart.getGraphYaxisGridVisible(securityHandle) + DELIMITER2 + (obj.getYaxisGridColor().hashCode()) + DELIMITER2;

		returnString = returnString + "XaxisGridParameters" + DELIMITER2;
		returnString = returnString + chart.getXaxisGridVisible() + DELIMITER2 + (chart.getXaxisGridColor().hashCode()) + DELIMITER2;
		
		returnString = returnString + (obj.isVisible ? "true" : "false") + DELIMITER2;

		returnString = returnString + "StudyStart" + DELIMITER2 + chart.PriceChart.studyToStringForGraph(securityHandle) + DELIMITER2 + "StudyEnd" + DELIMITER2;
		for (count = 0; count < chart.indicatorMaster.indicatorHandles.size(); count++) {
			tBase = (TA_baseIndicator) chart.indicatorMaster.indicatorHandles.elementAt(count);
			if (tBase.getBaseHandle() == securityHandle) {
				// Stored before createIndicatorString runs, so the RSC field it writes is already
				// set.
				if (tBase instanceof RSC) {
					setRSCSecurity((RSC)tBase);
				}
				returnString = returnString + createIndicatorString(securityHandle, tBase.getIndHandle()) + DELIMITER2;
				returnString = returnString + createStringForIndicatorsRecursively(tBase.getIndHandle()) + DELIMITER2;
			}
		}
		
		return returnString;
	}

	private void setRSCSecurity(RSC rsc) {
		RSCSecurity = rsc.exchange + "." + rsc.ticker + "." + rsc.chartType;
	}
	
	/**
	 * Returns "" when no graph has the handle, and null when the graph is neither TA_indicator nor
	 * TA_volume. Otherwise the record gives handles and index, the series count, colours and axis
	 * settings, parameters, visibility, studies and horizontal lines.
	 */
	private String createIndicatorString(int parentID, int indHandle) {
		int count = 0;
		String returnString = "";

		TA_indicator tInd = null;
		TA_volume tVol = null;
		TA_baseIndicator tBase = null;
		Object obj1 = null;
		boolean volume = false;
		String isVisible;

		obj1 = chart.PriceChart.FindGraph(indHandle);
		// cast it to indicator
		if (obj1 == null)
			return "";

		if (obj1 instanceof TA_indicator)
			tInd = (TA_indicator) (obj1);
		else if (obj1 instanceof TA_volume) {
			tVol = (TA_volume) (obj1);
			volume = true;
		} else
			return null;

		// Finds the base indicator for indHandle; if none matches, tBase is left as the last
		// element scanned.
		for (count = 0; count < chart.indicatorMaster.indicatorHandles.size(); count++) {
			tBase = (TA_baseIndicator) chart.indicatorMaster.indicatorHandles.elementAt(count);
			if (tBase.getIndHandle() == indHandle)
				break;
		}

		returnString += "IndicatorStart" + DELIMITER2;
		returnString += parentID + DELIMITER2;
		returnString += tBase.getIndHandle() + DELIMITER2;
		returnString += tBase.index + DELIMITER2; // basic indicator index
		returnString += tBase.getNumOfSeries() + DELIMITER2;
		if (tBase.index == MPApplet.ParametersInfo.RSC) {
			returnString += RSCSecurity + DELIMITER2;
		}
		returnString += "6" + DELIMITER2;
		if (!volume) {
			// One up and one down colour per series, in series order.
			for (count = 0; count < tBase.getNumOfSeries(); count++) {
				returnString += tInd.getIndicatorUpColor(count).hashCode() + DELIMITER2;
				returnString += tInd.getIndicatorDnColor(count).hashCode() + DELIMITER2;
			}
			returnString += chart.isGraphLogscaling(tInd.getHandle()) + DELIMITER2;
			returnString += chart.getGraphYaxisVisible(tInd.getHandle()) + DELIMITER2;
			returnString += tInd.getYaxisSide() + DELIMITER2;
			returnString += tInd.getYaxisColor().hashCode() + DELIMITER2;
			returnString += chart.getGraphYaxisGridVisible(tInd.getHandle()) + DELIMITER2;
			returnString += tInd.getYaxisGridColor().hashCode() + DELIMITER2;
			isVisible = tInd.isVisible ? "true" : "false";
		} else {
			returnString += tVol.getUpColor().hashCode() + DELIMITER2;
			returnString += tVol.getDnColor().hashCode() + DELIMITER2;
			returnString += chart.isGraphLogscaling(tVol.getHandle()) + DELIMITER2;
			returnString += chart.getGraphYaxisVisible(tVol.getHandle()) + DELIMITER2;
			returnString += tVol.getYaxisSide() + DELIMITER2;
			returnString += tVol.getYaxisColor().hashCode() + DELIMITER2;
			returnString += chart.getGraphYaxisGridVisible(tVol.getHandle()) + DELIMITER2;
			returnString += tVol.getYaxisGridColor().hashCode() + DELIMITER2;
			isVisible = tVol.isVisible ? "true" : "false";

		}
		// The parameter count comes before the values so a reader knows how many fields follow.
		returnString += tBase.paramList.size() + DELIMITER2;
		for (count = 0; count < tBase.paramList.size(); count++)
			returnString += tBase.getValue(count) + DELIMITER2;
		returnString += isVisible + DELIMITER2;
		returnString += "StudyStart" + DELIMITER2 + chart.PriceChart.studyToStringForGraph(indHandle) + DELIMITER2 + "StudyEnd" + DELIMITER2;

		returnString += "HorizontalLinesStart" + DELIMITER2 + getHorizointalLinesOnIndicator(indHandle) + DELIMITER2 + "HorizontalLinesEnd" + DELIMITER2;

		return returnString;
	}

	private String getHorizointalLinesOnIndicator(int indHandle) {
		int noOfLines;
		int i;
		String returnString = "";

		if (chart.PriceChart.FindGraph(indHandle) instanceof TA_volume)
			return "";

		noOfLines = chart.getNoOfHLines(indHandle);
		for (i = 0; i < noOfLines; i++) {
			double value;
			if ((value = chart.getHLine(i, indHandle)) != Double.MAX_VALUE)
				returnString += value + ",";
		}
		
		if (noOfLines > 0) {
			returnString += ">" + chart.getHorizontalLineColorOfGraph(indHandle).hashCode();
		}
		
		return returnString;
	}

	/**
	 * Walks depth-first: each indicator built on indHandle is written, then its own children, with
	 * indHandle as parent ID. A handle of Integer.MAX_VALUE stops the walk.
	 */
	private String createStringForIndicatorsRecursively(int indHandle) {
		TA_baseIndicator I = null;
		String returnString = "";


		if (indHandle == Integer.MAX_VALUE)
			return "";

		for (int i = 0; i < chart.indicatorMaster.indicatorHandles.size(); i++) {
			I = (TA_baseIndicator) chart.indicatorMaster.indicatorHandles.elementAt(i);
			if (I.getBaseHandle() == indHandle) {
				returnString += createIndicatorString(I.getBaseHandle(), I.getIndHandle());
				returnString += createStringForIndicatorsRecursively(I.getIndHandle());
			}
		}
		return returnString;
	}

	/**
	 * Left-pads with zeros to two characters, so "7" becomes "07".
	 */
	private String makeDateTimeString(String str) {
		while (str.length() < 2)
			str = "0" + str;

		return str;
	}

	/**
	 * Reads d as digits YYYYMMDDHHMMSS, taking each part by dividing by a power of ten, truncating
	 * with intValue and subtracting. For example, 12340506070809 gives year 1234, remainder
	 * 0506070809, and finally "1234-05-06 07:08:09".
	 */
	private String formatDate(double d) {
		String YYYY, MM, DD, HH, MIN, SS;
		Double newDoubleObject;

		YYYY = String.valueOf((newDoubleObject = new Double(String.valueOf(d / 1e10))).intValue());
		d -= (double) (newDoubleObject = new Double(String.valueOf(d / 1e10))).intValue() * 1e10;

		MM = String.valueOf((newDoubleObject = new Double(String.valueOf(d / 1e8))).intValue());
		MM = makeDateTimeString(MM);
		d -= (newDoubleObject = new Double(String.valueOf(d / 1e8))).intValue() * 100000000;

		DD = String.valueOf((newDoubleObject = new Double(String.valueOf(d / 1e6))).intValue());
		DD = makeDateTimeString(DD);
		d -= (newDoubleObject = new Double(String.valueOf(d / 1e6))).intValue() * 1000000;

		HH = String.valueOf((newDoubleObject = new Double(String.valueOf(d / 1e4))).intValue());
		HH = makeDateTimeString(HH);
		d -= (newDoubleObject = new Double(String.valueOf(d / 1e4))).intValue() * 10000;

		MIN = String.valueOf((newDoubleObject = new Double(String.valueOf(d / 1e2))).intValue());
		MIN = makeDateTimeString(MIN);
		d -= (newDoubleObject = new Double(String.valueOf(d / 1e2))).intValue() * 100;

		SS = String.valueOf((newDoubleObject = new Double(String.valueOf(d))).intValue());
		SS = makeDateTimeString(SS);

		String date = new String(YYYY + "-" + MM + "-" + DD + " " + HH + ":" + MIN + ":" + SS);

		return date;
	}
}
