/*
 * Stores and restores study strings per chart in a text file named after the chart under
 * studyPath. The file holds one key=studies line per compression key and ends with a line of ten
 * dashes. Saving walks every window and graph, joins each security's studies and merges them into
 * the file. Loading reads the line whose key matches the base security's compression and rebuilds
 * studies on it. Both return at once unless the panel's isTrendEvent flag is set.
 */
package tormedor.chart;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class Studies
{
	public static final String DELIMITER1 = "!";
	public static final String DELIMITER2 = "@";

	private TAPanel chart = null;
	private String chartString = "";
	private String studyPath = null;
	private String templateName = null;
	private String returnString = "";
	private boolean template = false;
	private String ChartName = null;
	private String Compression = null;

	public Studies( String studyPath, TAPanel tAPanel )
	{
		this.studyPath = studyPath;
		chart = tAPanel;
	}

	public void SaveStudies()
	{
		if (!chart.isTrendEvent)
			return;

		// The argument is built before save runs, and building it sets the ChartName and
		// Compression fields that save uses.
		save(createCumulativeChartString(chart));
	}

	public void LoadStudies()
	{
		String Compression = null;
		String ChartName = null;
		String FileName = null;
		String temp = null;
		String studyString = null;

		if (!chart.isTrendEvent)
			return;

		int h = chart.PriceChart.getBaseSecurity();

		// The key joins interval and type as text, so 5 and 1 give "51"; uncompressed charts use
		// "12".
		if (chart.isCompressionOn(h))
			Compression = String.valueOf(chart.getCompressionInterval(h)) + String.valueOf(chart.getCompressionType(h));
		else
			Compression = "12";

		ChartName = chart.chartName;
		FileName = studyPath + "\\" + ChartName + ".std";

		try
		{
			RandomAccessFile ra = new RandomAccessFile(FileName, "r");
			String line;

			// Lines after the dashes are ignored. When several lines carry the key the last wins,
			// and only the text between the first and second '=' is kept.
			while ((line = ra.readLine()) != null && !line.equals("----------"))
			{
				if (!line.equals(""))
				{
					StringTokenizer st = new StringTokenizer(line, "=");
					temp = st.nextToken().trim();
					if (temp.equals(Compression))
						studyString = st.nextToken().trim();
				}
			}

			chart.createStudyFromStringOnGraph(studyString,h);
			chart.refresh();
			ra.close();
		}

		catch (Exception e)
		{
		}
	}

	/**
	 * Resets chartString and repoints the chart field at the given panel, so later saves use that
	 * panel too.
	 */
	public String createCumulativeChartString(TAPanel chart)
	{
		StringTokenizer stWinHandles = new StringTokenizer(chart.listWindowHandles(), ",");

		this.chart = chart;
		chartString = "";

		while (stWinHandles.hasMoreTokens())
		{
			StringTokenizer stGraphHandles = new StringTokenizer(chart.PriceChart.listGraphHandles(Integer.parseInt(stWinHandles.nextToken()
					.trim())), ",");
			while (stGraphHandles.hasMoreTokens())
			{
				int securityHandle = Integer.parseInt(stGraphHandles.nextToken().trim());

				if (chart.PriceChart.isSecurity(securityHandle)) // Security
				{
					// Each security's study string ends with "!"; chartString is cleared at the
					// start of each call.
					chartString = chartString + createChartString(securityHandle) + DELIMITER1; // Adding security & its
																																							// studies to cumulative
																																							// window string
				}
			}
		}

		return chartString;
	}

	public String getChartString(TAPanel chart)
	{
		return createCumulativeChartString(chart);
	}

	private void save(String chartString) // accepting "!" delimited study string for the current chart
	{
		String FileName = null;
		String line = null;
		RandomAccessFile ra = null;
		Hashtable h = new Hashtable();
		String temp = null;
		boolean Exists = false;

		FileName = studyPath + "\\" + ChartName + ".std";
		FileName = FileName.toUpperCase();

		try
		{
			File f = new File(FileName);

			if (f.exists()) // Saved Time periods exist for the series
			{
				ra = new RandomAccessFile(FileName, "r");

				// Existing lines are keyed by compression, so the rewrite keeps one line per key.
				while ((line = ra.readLine()) != null && !line.equals("----------")) // read contents up to end marker
				{
					if (!line.equals("")) // Time periods exist for the current compression
					{
						StringTokenizer st = new StringTokenizer(line, "=");

						temp = st.nextToken().trim();
						if (temp != null) // Retrieve & put into hashtable to ensure uniqueness
							h.put(temp, temp + "=" + st.nextToken().trim());
					}
				}

				ra.close();
				ra = null;
				Exists = true;
			}

			else
			{
				ra = null;
				Exists = false;
			}

			f = null;
			line = Compression + "=" + chartString;

			// A string of only "!" means one security with no studies, so its key is dropped
			// instead of stored.
			if (!chartString.trim().equals(DELIMITER1)) // New time periods exist for the current compression
			{
				h.remove(Compression); // Remove existing time periods for the current compression
				h.put(Compression, line); // Put new time periods for the current
																		// compression
			}

			else
				h.remove(Compression); // Remove existing time periods for the current compression

			// When the last key is removed, the file is reduced to the end marker rather than
			// deleted.
			if (h.size() == 0 && Exists)
			{
				ra = new RandomAccessFile(FileName, "rw");
				ra.writeBytes("----------");
				ra.writeBytes("\n");
				ra.close();
				return;
			}

			// Mode "rw" does not truncate, so bytes from a longer earlier file can remain after
			// the new marker; readers stop at the marker, which is why it is written last.
			// Hashtable order is unspecified, so line order can change between saves.
			ra = new RandomAccessFile(FileName, "rw");

			Enumeration element = h.elements();
			while (element.hasMoreElements())
			{
				line = (String) element.nextElement();
				if (!line.trim().equals(DELIMITER1))
				{
					ra.writeBytes(line);
					ra.writeBytes("\n");
				}
			}

			ra.writeBytes("----------");
			ra.writeBytes("\n");
			ra.close();
		}

		catch (Exception e)
		{
			// Any failure, such as a line without '=' making nextToken throw, abandons the rest of
			// the save.
			ra = null;
			e.getMessage();
		}
	}

	/**
	 * Besides returning the graph's study string, sets ChartName and Compression from this
	 * security; after the cumulative walk they hold the last security's values.
	 */
	private String createChartString(int securityHandle)
	{
		TA_graphobject obj = null;
		String returnString = "";

		obj = (TA_graphobject) chart.PriceChart.FindGraph(securityHandle);

		ChartName = chart.chartName;

		returnString = chart.PriceChart.studyToStringForGraph(securityHandle);

		if (chart.isCompressionOn(securityHandle)) {
			Compression = String.valueOf(chart.getCompressionInterval(securityHandle)) +
				String.valueOf(chart.getCompressionType(securityHandle));
		} else {
			Compression = "12";
		}

		return returnString;
	}
}
