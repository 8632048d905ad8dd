/*
 * Keeps a registry of per-symbol DataStorage objects, keyed by upper-cased name, each holding an
 * end-of-day and an intraday TA_dataset, and routes incoming price points, study strings and
 * synchronization flags to them. getCompressedDataset turns one of these datasets into coarser
 * bars. It walks the points in order and collects each bucket in the tempData scratch dataset
 * through addTempDataPoint. When a Calendar boundary is crossed, it folds the bucket into one
 * open/high/low/close bar with summed volume and counts through addCompressedDataPoint. Timestamps
 * are doubles in YYYYMMDDHHMMSS form, split by getYear to getSeconds and rebuilt from Calendar
 * fields for each bar. Because unCompressedData, compressedData and tempData are shared scratch
 * fields, one compression call must finish before another starts on the same instance, and
 * setGlobals should come before createDataset so new storages get the context.
 */
package tormedor.chart;

import com.belmebex.util.dataurl.DataURLDisplayInterface;

import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This Class holds the Datasets that are required by the Charts to be painted.
 * 
 *  
 */
public class DataManager
{
    /**
     * input maps each upper-cased dataset name to its DataStorage. registeredKeys is used as a
     * set: keys keep their given case and each maps to Integer 1, so registering a key twice
     * leaves one entry.
     */
    private Hashtable input, registeredKeys;

    /**
     * Source dataset of the latest getCompressedDataset call; getPosition and getSeriesValue
     * search it, so they only work after such a call has set it.
     */
    private TA_dataset unCompressedData = null;

    /**
     * Result being built by getCompressedDataset; reset to null at the start of each call and
     * created by the first addCompressedDataPoint, so it stays null when no bar is emitted.
     */
    private TA_dataset compressedData = null;

    /**
     * Points of the bucket being compressed; set to null at every boundary so the next
     * addTempDataPoint starts a new dataset, and read by the high, low and total helpers.
     */
    private TA_dataset tempData = null;

    public int timeOffset;

    public DataURLDisplayInterface dispInterface = null;

    /**
     * Context handed to every DataStorage and TA_dataset this class creates; it is whatever
     * setGlobals last stored, null before that.
     */
    private Globals g;

    // Intervals for Compression
    public static final int MINUTE = 0;
    public static final int HOURLY = 1;
    public static final int DAILY = 2;
    public static final int WEEKLY = 3;
    public static final int MONTHLY = 4;
    public static final int QUARTERLY = 5;
    public static final int HALFYEARLY = 6;
    public static final int YEARLY = 7;
    /**
     * Tells getCompressedDataset to return the stored source dataset object itself, with no
     * grouping.
     */
    public static final int UNCOMPRESSED = 8;

    // Series index for Open
    public static final int OPEN = 0;

    // Series index for High
    public static final int HIGH = 1;

    // Series index for Low
    public static final int LOW = 2;

    // Series index for Close
    public static final int CLOSE = 3;

    // Series index for Volume
    public static final int VOLUME = 4;
    
    // Series index for TradedValue
    public static final int TRADEDVAL = 5;
    
    // Series index for NoOfTrades
    public static final int NOOFTRADES = 6;
    
    // Series index for OpenInt
    public static final int OPENINT = 7;

    // Types of Data points
    public static final int TICK = 1;

    /**
     * TICK and EOD are data types, not intervals, and TICK shares the value 1 with HOURLY.
     * getDataset and the study methods treat EOD as the end-of-day dataset and any other value as
     * the intraday one.
     */
    public static final int EOD = 2;

    /**
     * Per upper-cased key, time to volume pairs kept in insertion order, filled by
     * addDataPointToTempDataSet.
     */
    public Map<String,LinkedHashMap<Double,Double>> minuteDataSet = null;
    /**
     * Per upper-cased key, the time of the point that created its minute map; later points do not
     * move it, so the window in addDataPointToTempDataSet is measured from that first time until
     * clearMinuteMap runs.
     */
    public Map<String,Double> lastUpdatedTime = null;
    /**
     * compression is read by getChartOpenType and unit by addDataPointToTempDataSet; both are set
     * together through setCompression.
     */
    public String compression = "";
    public int unit = 1;

    /**
     * Constructor.
     * 
     */
    public DataManager(DataURLDisplayInterface dInterface)
    {
        input = new Hashtable();
        registeredKeys = new Hashtable();
        dispInterface = dInterface;

        // The outer maps are HashMaps, so key order is not kept, while each key's LinkedHashMap
        // keeps the order its times arrived in.
        minuteDataSet = new HashMap<String,LinkedHashMap<Double,Double>>();
        lastUpdatedTime = new HashMap<String, Double>();
    }

    /**
     * Retrieves the year from the YYYYMMDDHHMMSS format usedd to represents the
     * Dates in all the Charts. The YYYY is returned.
     *  
     */
    public int getYear(double val)
    {
        // Dividing by 10^10 and truncating keeps the leading four digits; for 12345678901234 this
        // gives 1234. A 14-digit value stays below 2^53, so the double holds it exactly.
        return (int) (val / 10000000000D);
    }

    /**
     * Retrieves the Month from the YYYYMMDDHHMMSS format usedd to represents
     * the Dates in all the Charts. The MM is returned.
     *  
     */
    public int getMonth(double val)
    {
        // % 10^10 drops the year and / 10^8 keeps two digits; 12345678901234 gives 5678901234,
        // then 56. The result is 1-based, so callers subtract 1 before passing it to Calendar.
        return (int) ((val % 10000000000D) / 100000000D);
    }

    /**
     * Retrieves the Date from the YYYYMMDDHHMMSS format usedd to represents the
     * Dates in all the Charts. The DD is returned.
     *  
     */
    public int getDate(double val)
    {
        // % 10^8 leaves DDHHMMSS and / 10^6 keeps DD; 12345678901234 gives 78901234, then 78.
        return (int) ((val % 100000000D) / 1000000D);
    }

    /**
     * Retrieves the Hours from the YYYYMMDDHHMMSS format usedd to represents
     * the Dates in all the Charts. The HH is returned.
     *  
     */
    public int getHours(double val)
    {
        // The cast to int happens before the division, so the division truncates; 12345678901234 %
        // 10^6 is 901234, and 901234 / 10000 gives 90.
        return ((int) (val % 1000000D)) / 10000;
    }

    /**
     * Retrieves the Minutes from the YYYYMMDDHHMMSS format usedd to represents
     * the Dates in all the Charts. The MM is returned.
     *  
     */
    public int getMinutes(double val)
    {
        // 12345678901234 % 10000 is 1234, and 1234 / 100 gives 12.
        return ((int) (val % 10000D)) / 100;
    }

    /**
     * Retrieves the Seconds from the YYYYMMDDHHMMSS format usedd to represents
     * the Dates in all the Charts. The SS is returned.
     *  
     */
    public int getSeconds(double val)
    {
        // 12345678901234 % 100 gives 34; the same 100-based split holds for every field of the
        // format.
        return (int) (val % 100D);
    }

    /**
     * Sets the synchronized flag on all the eod and intraday datasets and
     * refreshes their last dates.
     *  
     */
    public void setSynchronizedFlag(boolean onOff)
    {
        // Walks every DataStorage in input and, for each non-null end-of-day or intraday dataset,
        // sets the flag and calls setLastDate, so both datasets of a symbol get the same flag.
        TA_dataset dataset = null;
        Enumeration element = input.elements();
        DataStorage tmp = null;
        if (element == null) return;
        while (element.hasMoreElements())
        {
            tmp = (DataStorage) element.nextElement();
            if (tmp != null)
            {
                dataset = tmp.eodData;
                if (dataset != null)
                {
                    dataset.synchronizedWithDb = onOff;
                    dataset.setLastDate();
                }
                dataset = tmp.intradayData;
                if (dataset != null)
                {
                    dataset.synchronizedWithDb = onOff;
                    dataset.setLastDate();
                }
            }
        }

    }

    /**
     * This is used to register a global context with the DataManager.
     *  
     */
    public void setGlobals(Globals g)
    {
        // createDataset and the compression helpers read g when they run, so this should come
        // before them; storages already created are not handed the new value here.
        this.g = g;
    }

    /**
     * This is used to create a new Dataset. Whenever a Key is Registered a new
     * Dataset is created using this method.
     *  
     */
    public void createDataset(String name)
    {
        // Always builds a fresh DataStorage, so a storage already registered under the same name
        // in any case is replaced in input together with its datasets.
        DataStorage data = new DataStorage(name, g); // Create new datastorage
        // object
        input.put(name.toUpperCase(), data);
    }

    /**
     * This is used to create a new Dataset using the TA_Dataset passed as a
     * parameter. Whenever a Key is Registered a new Dataset is created using
     * this method.
     *  
     */
    public void createDataset(String name, TA_dataset dataset, int type)
    {
        // Unlike the one-argument form, this reuses a storage already registered under the
        // upper-cased name, so a second call for the same name changes that storage through
        // setDataset instead of discarding it.
        DataStorage data = (DataStorage) input.get(name.toUpperCase());
        if (data == null) data = new DataStorage(name, g);
        data.setDataset(dataset, type);
        // Needed for a new storage; for an existing one it rewrites the same mapping.
        input.put(name.toUpperCase(), data);
    }

    /**
     * This is used to add the details of the keys registered by the dataurl
     *  
     */
    public void addRegisteredKey(String key)
    {
        // Null and empty keys are ignored; keys are stored in their given case, unlike dataset
        // names.
        if (key != null && key.length() > 0) registeredKeys.put(key, new Integer(1));
    }

    /**
     * returns the registered keys, each followed by "^".
     *  
     */
    public String getUsedKeys()
    {
        // Appends every key followed by '^' in Hashtable enumeration order, which is not insertion
        // order. Keys A and B give either A^B^ or B^A^, and an empty registry gives the empty
        // string.
        String returnStr = "";
        Enumeration element = registeredKeys.keys();
        if (element == null) return null;
        while (element.hasMoreElements())
            returnStr += ((String) element.nextElement()) + "^";
        return returnStr;
    }

    /**
     * This is used to return the names of all the Datasets registered with
     * DataManager, each followed by "^".
     *  
     */
    public String getDatasetNames()
    {
        // Same format as getUsedKeys, but the names are the upper-cased keys of input.
        String returnStr = "";
        Enumeration element = input.keys();
        if (element == null) return null;
        while (element.hasMoreElements())
            returnStr += ((String) element.nextElement()) + "^";
        return returnStr;
    }

    /**
     * This is used to delete the dataset with the given name
     *  
     */
    public void deleteDataset(String name)
    {
        // Names match whatever their case because of the upper-casing; removing an absent name
        // does nothing.
        input.remove(name.toUpperCase());
    }

    /**
     * This is used to add the data to the datasets, present in
     * DataManager. Data for the eod charts is added through this method.
     *  
     */
    public boolean addEodDatapoints(String key, double date, double open,
            double high, double low, double close, double volume,double noOfTrades,
            double tradedValue, double openInt)
    {
        DataStorage temp;

        // The lookup is by upper-cased key while the storage receives the key as given. False
        // means no dataset was created for this key, so the point is dropped.
        if ((temp = (DataStorage) input.get(key.toUpperCase())) == null)
        	return false;

        temp
                .addEodDataPoint(key, date, open, high, low, close, volume,noOfTrades,tradedValue,
                        openInt);
        return true;
    }

    /**
     * This is used to add the data to the datasets, present in
     * DataManager. Data for the intraday charts is added through this method.
     *  
     */
    public boolean addIntraDayDatapoints(String key, double dateTime,
            double open, double high, double low, double current,double volume)
    {
        DataStorage temp;

        if ((temp = (DataStorage) input.get(key.toUpperCase())) == null)
            return false;

        // Intraday points carry only open, high, low, current price and volume; trades, traded
        // value and open interest are not passed on this path.
        temp.addIntradayDataPoint(key, dateTime, open, high, low, current,volume);
        return true;
    }

    /**
     * This method is used get a dataset present in DataManager for a particular
     * symbol,specified by the Name, and data.
     *  
     */
    public TA_dataset getDataset(String Name, int dataType)
    {
        // Returns null for an unknown name. Any dataType other than EOD, including TICK, selects
        // the intraday dataset.
        DataStorage temp;
        if ((temp = (DataStorage) input.get(Name.toUpperCase())) == null)
            return null;
        else
            return (dataType == DataManager.EOD) ? temp.eodData
                    : temp.intradayData;
    }

    /**
     * This method is used get a dataset present in DataManager for a particular
     * symbol,specified by the Name, and data. The returned data is copressed as
     * per the conditions specified in the parameters. The name of the
     * compressed dataset is trailed with ".Compressed".
     *  
     */
    public TA_dataset getCompressedDataset(String name, int dataType, int type,
            int units)
    {
        // Cleared first so a previous call's bars are never appended to; addCompressedDataPoint
        // builds a new dataset on the first bar.
        compressedData = null;

        double date = 0;
        double open = 0;
        double hi = 0;
        double lo = 0;
        double close = 0;
        double prevClose = 0;
        double vol = 0;
        double tradedVal = 0;
        double noOfTrades = 0;
        double openInt = 0;

        double compressedOpen = 0;
        double compressedHigh = 0;
        double compressedLow = 0;
        double compressedClose = 0;
        double compressedVolume = 0;
        double compressedOpenInt = 0;
        double compressedTradedVal = 0;
        // firstTime marks that no boundary is set yet. The first point always passes the crossing
        // test because end starts equal to it, which sets the first boundary without emitting a
        // bar.
        boolean firstTime = true;
        boolean isLeapYear = false;
        // Used by WEEKLY and MONTHLY: when a boundary bar has already taken the current point, it
        // stops that point from being added again to the next bucket.
        boolean lastTemp = false;

        // Kept in the field so getPosition and getSeriesValue can later search the same dataset.
        unCompressedData = getDataset(name, dataType);

        if (unCompressedData == null) return null;

        // The uncompressed request hands back the dataset object held by the storage, so changes
        // made to it change the stored data.
        if (type == DataManager.UNCOMPRESSED) // when uncompressed data is
            // required
            return unCompressedData;

        // Tick data may only be grouped by minutes or hours and end-of-day data only by days or
        // longer; a mismatch returns null. A dataType that is neither TICK nor EOD passes both
        // checks.
        if ((dataType == DataManager.TICK)
                && (type != DataManager.HOURLY && type != DataManager.MINUTE)) // Invalid
            // compression
            // type
            // for
            // data
            // type
            return null;

        if ((dataType == DataManager.EOD)
                && (type != DataManager.DAILY && type != DataManager.WEEKLY
                        && type != DataManager.MONTHLY
                        && type != DataManager.QUARTERLY
                        && type != DataManager.HALFYEARLY && type != DataManager.YEARLY)) // Invalid
            // compression
            // type
            // for
            // data
            // type
            return null;

        // end holds the current bucket boundary and start the point under test; both come from
        // getInstance and so use the default time zone and locale.
        Calendar end = Calendar.getInstance(); // represents the last
        // calculated date
        Calendar start = Calendar.getInstance(); // represents the start date

        // for calculation from

        end.setLenient(true);

        // end starts at the first point's timestamp, which makes that point meet each crossing
        // test. Lenient mode, switched on just above, lets later set calls pass fields such as
        // minute 60 or day 32 and roll them into the next hour or month.
        double endDate = unCompressedData.getDataElementAt(0).getX();
        // Calendar months are zero-based, so the 1-based month from getMonth is reduced by one;
        // every start.set below does the same.
        end.set(getYear(endDate), getMonth(endDate) - 1, getDate(endDate),
                getHours(endDate), getMinutes(endDate), getSeconds(endDate));

        // Cases differ in three ways. The crossing point either closes its bar (WEEKLY, MONTHLY)
        // or opens the next one (the rest). The bar is stamped with the boundary, with the day
        // before it (WEEKLY) or with its first point (DAILY). And end moves on by a different rule
        // in each case.
        switch (type)
        {
        case MINUTE:

            // With units 5 and ticks at 10:12, 10:13 and 10:16, the first tick meets end, sets end
            // to 10:15 and starts the bucket, and 10:13 joins it. 10:16 is after end, so the bar
            // for 10:12 and 10:13 is emitted stamped 10:15, end becomes 10:20, and 10:16 starts a
            // bucket that the last-point branch emits stamped 10:20.
            for (int i = 0; i < unCompressedData.data.size(); i++)
            {
                double startDate = unCompressedData.getDataElementAt(i)
                        .getX();

                start.set(getYear(startDate), getMonth(startDate) - 1,
                        getDate(startDate), getHours(startDate),
                        getMinutes(startDate), getSeconds(startDate));

                // A point crosses when it is after end or has the same hour, minute and second as
                // end, whatever its date, so a tick exactly on the boundary opens the next bucket
                // instead of closing the current one.
                if (start.after(end) || ((start.get(Calendar.HOUR_OF_DAY) == end
                        .get(Calendar.HOUR_OF_DAY))
                        && (start.get(Calendar.MINUTE) == end
                                .get(Calendar.MINUTE))
                        && (start.get(Calendar.SECOND) == end
                                .get(Calendar.SECOND))))
                {

                    if (!firstTime) // if the first time is not done, then
                    // calculated last value and copy to
                    // compressedData
                    {
                        // Rebuilds the YYYYMMDDHHMMSS double from end's fields, adding one to the
                        // zero-based month, so each bar carries the boundary that closed it rather
                        // than its first tick's time.
                        double compressedDate = end.get(Calendar.YEAR)
                                * 10000000000D
                                + (end.get(Calendar.MONTH) + 1) * 100000000D
                                + (end.get(Calendar.DATE)) * 1000000D
                                + (end.get(Calendar.HOUR_OF_DAY)) * 10000D
                                + (end.get(Calendar.MINUTE)) * 100D
                                + (end.get(Calendar.SECOND)) * 1D;

                        // y4 is the open slot, the one getSeriesValue reads for OPEN; temp points
                        // here get the tick price there, so the open is the first tick's price.
                        compressedOpen = ((TA_datum) tempData
                                .getDataElementAt(0)).y4;
                        compressedHigh = getHighestHigh();
                        compressedLow = getLowestLow();
                        compressedClose = ((TA_datum) tempData
                                .getDataElementAt(tempData.data.size() - 1)).y;
                        // Minute and hourly bars total only volume; trades, traded value and open
                        // interest go in as zero.
                        compressedVolume = getTotalVolume();
                        addCompressedDataPoint(unCompressedData.getName()
                                + ".Compressed", compressedDate, compressedOpen,
                                compressedHigh, compressedLow, compressedClose,
                                compressedVolume,0,0,0, type, units);
                    }

                    try
                    {
                        // Rounds up to the next multiple of units. With units 5, minute 12 gives
                        // 12/5=2, plus 1 is 3, times 5 is 15, so end becomes hh:15:00. Minute 15
                        // moves to 20, and minute 57 gives 60, which lenient mode turns into
                        // minute 0 of the next hour.
                        int compressionMinute = getMinutes(startDate) / units
                                + 1;
                        compressionMinute *= units; // How much ever the units
                        // say
                        end.set(getYear(startDate), getMonth(startDate) - 1,
                                getDate(startDate), getHours(startDate),
                                compressionMinute, 0);
                    }
                    catch (Exception e)
                    {
                        // The message is fetched and discarded, so any exception from the set is
                        // swallowed and the loop continues.
                        e.getLocalizedMessage();
                    }
                    // The bucket is dropped only after the bar is emitted, because the helpers
                    // above read tempData; the current point is then added to a new bucket below.
                    tempData = null; // delete the temporary dataset
                    firstTime = false; // set the firstTime flag
                }

                // Each tick's price y serves as open, high, low and close of its temp point, and
                // y5 as its volume.
                date = ((TA_datum) unCompressedData.getDataElementAt(i))
                        .getX();
                open = ((TA_datum) unCompressedData.getDataElementAt(i)).y;
                hi = ((TA_datum) unCompressedData.getDataElementAt(i)).y;
                lo = ((TA_datum) unCompressedData.getDataElementAt(i)).y;
                vol = ((TA_datum) unCompressedData.getDataElementAt(i)).y5;
                close = ((TA_datum) unCompressedData.getDataElementAt(i)).y;

                addTempDataPoint("temp", date, open, hi, lo, close, vol,0,0,0, type,
                        units);
                // The last point always closes the final bucket, which holds only that point if it
                // crossed a boundary; the bar is stamped with the pending end.
                if (i == unCompressedData.data.size() - 1)
                {
                    double compressedDate = end.get(Calendar.YEAR)
                            * 10000000000D
                            + (end.get(Calendar.MONTH) + 1) * 100000000D
                            + (end.get(Calendar.DATE)) * 1000000D
                            + (end.get(Calendar.HOUR_OF_DAY)) * 10000D
                            + (end.get(Calendar.MINUTE)) * 100D
                            + (end.get(Calendar.SECOND)) * 1D;

                    compressedOpen = ((TA_datum) tempData
                            .getDataElementAt(0)).y4;
                    compressedHigh = getHighestHigh();
                    compressedLow = getLowestLow();
                    compressedClose = ((TA_datum) tempData
                            .getDataElementAt(tempData.data.size() - 1)).y;
                    compressedVolume = getTotalVolume();
                    addCompressedDataPoint(unCompressedData.getName()
                            + ".Compressed", compressedDate, compressedOpen,
                            compressedHigh, compressedLow, compressedClose,
                            compressedVolume,0,0,0, type, units);
                }
            }
            break;

        // Works like MINUTE, but an exact match also needs the same day of month, and the boundary
        // is the crossing point's hour plus units at minute 0. With units 1, a tick at 09:40 sets
        // end to 10:00, and an hour past 23 rolls into the next day through lenient mode.
        case HOURLY:

            for (int i = 0; i < unCompressedData.data.size(); i++)
            {
                double startDate = unCompressedData.getDataElementAt(i)
                        .getX();

                start.set(getYear(startDate), getMonth(startDate) - 1,
                        getDate(startDate), getHours(startDate),
                        getMinutes(startDate), getSeconds(startDate));

                if (start.after(end) || ((start.get(Calendar.DATE) == end
                        .get(Calendar.DATE))
                        && (start.get(Calendar.HOUR_OF_DAY) == end
                                .get(Calendar.HOUR_OF_DAY))
                        && (start.get(Calendar.MINUTE) == end
                                .get(Calendar.MINUTE))
                        && (start.get(Calendar.SECOND) == end
                                .get(Calendar.SECOND))))
                {

                    if (!firstTime) // if first time is done then
                    // calcualte the value and copy to
                    // compressedData
                    {
                        double compressedDate = end.get(Calendar.YEAR)
                                * 10000000000D
                                + (end.get(Calendar.MONTH) + 1) * 100000000D
                                + (end.get(Calendar.DATE)) * 1000000D
                                + (end.get(Calendar.HOUR_OF_DAY)) * 10000D
                                + (end.get(Calendar.MINUTE)) * 100D
                                + (end.get(Calendar.SECOND)) * 1D;

                        compressedOpen = ((TA_datum) tempData
                                .getDataElementAt(0)).y4;
                        compressedHigh = getHighestHigh();
                        compressedLow = getLowestLow();
                        compressedClose = ((TA_datum) tempData
                                .getDataElementAt(tempData.data.size() - 1)).y;
                        compressedVolume = getTotalVolume();
                        addCompressedDataPoint(unCompressedData.getName()
                                + ".Compressed", compressedDate, compressedOpen,
                                compressedHigh, compressedLow, compressedClose,
                                compressedVolume,0,0,0, type, units);
                    }
                    try
                    {
                        // The hour is advanced from the crossing point, not from the old end, so a
                        // gap with no ticks produces no empty bars; the same holds for MINUTE.
                        end.set(getYear(startDate), getMonth(startDate) - 1,
                                getDate(startDate), getHours(startDate)
                                        + units, 0, 0); // units will say how much
                        // ever hours
                    }
                    catch (Exception e)
                    {
                        e.getLocalizedMessage();
                    }
                    tempData = null; // delete the temporary dataset
                    firstTime = false; // set the firstTime flag
                }

                date = ((TA_datum) unCompressedData.getDataElementAt(i))
                        .getX();
                open = ((TA_datum) unCompressedData.getDataElementAt(i)).y;
                hi = ((TA_datum) unCompressedData.getDataElementAt(i)).y;
                lo = ((TA_datum) unCompressedData.getDataElementAt(i)).y;
                vol = ((TA_datum) unCompressedData.getDataElementAt(i)).y5;
                close = ((TA_datum) unCompressedData.getDataElementAt(i)).y;

                addTempDataPoint("temp", date, open, hi, lo, close, vol,0,0,0, type,
                        units);

                if (i == unCompressedData.data.size() - 1)
                {
                    // Minute and second are left out here, but end has them at zero after the set
                    // above, so the stamp matches the other branch's formula.
                    double compressedDate = end.get(Calendar.YEAR)
                            * 10000000000D
                            + (end.get(Calendar.MONTH) + 1) * 100000000D
                            + (end.get(Calendar.DATE)) * 1000000D
                            + (end.get(Calendar.HOUR_OF_DAY)) * 10000D + 0 + 0;

                    compressedOpen = ((TA_datum) tempData
                            .getDataElementAt(0)).y4;
                    compressedHigh = getHighestHigh();
                    compressedLow = getLowestLow();
                    compressedClose = ((TA_datum) tempData
                            .getDataElementAt(tempData.data.size() - 1)).y;
                    compressedVolume = getTotalVolume();
                    addCompressedDataPoint(unCompressedData.getName()
                            + ".Compressed", compressedDate, compressedOpen,
                            compressedHigh, compressedLow, compressedClose,
                            compressedVolume,0,0,0, type, units);
                }
            }
            break;
        case DAILY:
            // For end-of-day data with one-day units each point already is a daily bar, so the
            // source dataset itself becomes the result and the loop is skipped; otherwise points
            // are grouped by units days.
            if (units == 1 && dataType == DataManager.EOD)
            {
                compressedData = unCompressedData;
                break;
            }

            for (int i = 0; i < unCompressedData.data.size(); i++)
            {
                double startDate = unCompressedData.getDataElementAt(i)
                        .getX();

                start.set(getYear(startDate), getMonth(startDate) - 1,
                        getDate(startDate), getHours(startDate),
                        getMinutes(startDate), getSeconds(startDate));

                // Because && binds tighter than ||, this reads: after end, or both day of month
                // and month at least end's. The year is not compared in this test.
                if (start.after(end) || (start.get(Calendar.DATE) >= end
                        .get(Calendar.DATE))
                        && (start.get(Calendar.MONTH) >= end
                                .get(Calendar.MONTH)))
                {

                    if (!firstTime) // if first time is done, then copy the
                    // date to compressedData
                    {
                        // Daily bars are stamped with the first point of their bucket, not with
                        // the boundary as minute and hourly bars are.
                        double compressedDate = ((TA_datum) tempData
                                .getDataElementAt(0)).getX();

                        compressedOpen = ((TA_datum) tempData
                                .getDataElementAt(0)).y4;
                        compressedHigh = getHighestHigh();
                        compressedLow = getLowestLow();
                        compressedClose = ((TA_datum) tempData
                                .getDataElementAt(tempData.data.size() - 1)).y;
                        compressedVolume = getTotalVolume();
                        // Trades, traded value and open interest are each summed over the bucket
                        // like volume.
                        double compressedNoOfTrades = getTotalNoOfTrades();
                        compressedOpenInt = getTotalOpenInt();
                        compressedTradedVal = getTotalTradedVal();
                        addCompressedDataPoint(unCompressedData.getName()
                                + ".Compressed", compressedDate, compressedOpen,
                                compressedHigh, compressedLow, compressedClose,
                                compressedVolume, compressedNoOfTrades, compressedTradedVal, compressedOpenInt, type,
                                units);
                        prevClose = close;
                    }
                    try
                    {
                        // The three-argument set changes only year, month and day, so end keeps
                        // its time of day. With units 2 and points on days d, d+1 and d+2, d sets
                        // end to d+2 and d+1 joins. d+2 meets end, so the bar of d and d+1 is
                        // emitted stamped d, and d+2 starts a bucket that the last-point branch
                        // emits stamped d+2.
                        end.set(getYear(startDate), getMonth(startDate) - 1,
                        getDate(startDate) + units);

                    }
                    catch (Exception e)
                    {
                        e.getLocalizedMessage();
                    }
                    tempData = null; // delete the temporary dataset
                    firstTime = false; // set the firstTime flag
                }
                date = ((TA_datum) unCompressedData.getDataElementAt(i))
                        .getX();
                // End-of-day points carry open in y4, high in y2, low in y3 and close in y, plus
                // trades, traded value and open interest, and all of them go into the bucket.
                open = ((TA_datum) unCompressedData.getDataElementAt(i)).y4;
                hi = ((TA_datum) unCompressedData.getDataElementAt(i)).y2;
                lo = ((TA_datum) unCompressedData.getDataElementAt(i)).y3;
                vol = ((TA_datum) unCompressedData.getDataElementAt(i)).y5;
                tradedVal = ((TA_datum) unCompressedData.getDataElementAt(i)).tradedValue;
                noOfTrades = ((TA_datum) unCompressedData.getDataElementAt(i)).noOfTrades;
                openInt = ((TA_datum) unCompressedData.getDataElementAt(i)).openInterest;
                close = ((TA_datum) unCompressedData.getDataElementAt(i)).y;
                addTempDataPoint("temp", date, open, hi, lo, close, vol,noOfTrades,tradedVal,openInt, type,
                        units);

                if (i == unCompressedData.data.size() - 1)
                {
                    // The final daily bar is stamped with the last point itself.
                    double compressedDate = ((TA_datum) unCompressedData
                            .getDataElementAt(i)).getX();

                    compressedOpen = ((TA_datum) tempData
                            .getDataElementAt(0)).y4;
                    compressedHigh = getHighestHigh();
                    compressedLow = getLowestLow();
                    compressedClose = ((TA_datum) tempData
                            .getDataElementAt(tempData.data.size() - 1)).y;
                    compressedVolume = getTotalVolume();
                    double compressedNoOfTrades = getTotalNoOfTrades();
                    compressedOpenInt = getTotalOpenInt();
                    compressedTradedVal = getTotalTradedVal();
                    addCompressedDataPoint(unCompressedData.getName()
                            + ".Compressed", compressedDate, compressedOpen,
                            compressedHigh, compressedLow, compressedClose,
                            compressedVolume,compressedNoOfTrades,compressedTradedVal,compressedOpenInt, type,
                            units);
                    prevClose = close;
                }
            }
            break;
        case WEEKLY:
            // Values are read before the crossing test because a crossing point is added to the
            // bar it closes, and a bar is emitted whenever the last point is reached, crossing or
            // not.
            for (int i = 0; i < unCompressedData.data.size(); i++)
            {
                double startDate = unCompressedData.getDataElementAt(i)
                        .getX();

                start.set(getYear(startDate),
                        getMonth(startDate) - 1, getDate(startDate),
                        getHours(startDate), getMinutes(startDate),
                        getSeconds(startDate));
                date = ((TA_datum) unCompressedData.getDataElementAt(i))
                        .getX();
                open = ((TA_datum) unCompressedData.getDataElementAt(i)).y4;
                hi = ((TA_datum) unCompressedData.getDataElementAt(i)).y2;
                lo = ((TA_datum) unCompressedData.getDataElementAt(i)).y3;
                vol = ((TA_datum) unCompressedData.getDataElementAt(i)).y5;
                tradedVal = ((TA_datum) unCompressedData.getDataElementAt(i)).tradedValue;
                noOfTrades = ((TA_datum) unCompressedData.getDataElementAt(i)).noOfTrades;
                openInt = ((TA_datum) unCompressedData.getDataElementAt(i)).openInterest;
                close = ((TA_datum) unCompressedData.getDataElementAt(i)).y;

                // A point crosses when it is after end, when day, month and year are all at least
                // end's, or when it is the last point. With a single point the first pass only
                // sets end, so no bar is built and null is returned.
                if (start.after(end)
                        || ((start.get(Calendar.DATE) >= end
                                .get(Calendar.DATE))
                                && (start.get(Calendar.MONTH) >= end
                                        .get(Calendar.MONTH)) && (start
                                .get(Calendar.YEAR) >= end.get(Calendar.YEAR)))
                        || i == unCompressedData.data.size() - 1)
                {

                    if (!firstTime) // if the firstTime is done then set last
                    // value and copy to compressedData
                    {
                        // The crossing point joins the bar it closes, and lastTemp stops it from
                        // being added again below, so the next bucket starts with the following
                        // point.
                        addTempDataPoint("temp", date, open, hi, lo, close,
                                vol,noOfTrades,tradedVal,openInt, type, units);
                        // The stamp is end moved back one day, computed on a clone so end itself
                        // still holds the boundary that is advanced below.
                        Calendar stamp = (Calendar) end.clone();
                        stamp.add(Calendar.DATE, -1);
                        double compressedDate = stamp.get(Calendar.YEAR)
                                * 10000000000D
                                + (stamp.get(Calendar.MONTH) + 1) * 100000000D
                                + (stamp.get(Calendar.DATE)) * 1000000D
                                + (stamp.get(Calendar.HOUR_OF_DAY)) * 10000D
                                + (stamp.get(Calendar.MINUTE)) * 100D
                                + (stamp.get(Calendar.SECOND)) * 1D;

                        compressedOpen = ((TA_datum) tempData
                                .getDataElementAt(0)).y4;
                        compressedHigh = getHighestHigh();
                        compressedLow = getLowestLow();
                        compressedClose = ((TA_datum) tempData
                                .getDataElementAt(tempData.data.size() - 1)).y;
                        compressedVolume = getTotalVolume();
                        double compressedNoOfTrades = getTotalNoOfTrades();
                        compressedOpenInt = getTotalOpenInt();
                        compressedTradedVal = getTotalTradedVal();
                        addCompressedDataPoint(unCompressedData.getName()
                                + ".Compressed", compressedDate, compressedOpen,
                                compressedHigh, compressedLow, compressedClose,
                                compressedVolume, compressedNoOfTrades, compressedTradedVal, compressedOpenInt, type,
                                units);
                        prevClose = close;
                        lastTemp = true;
                    }

                    if (firstTime)
                    {
                        // Calendar numbers Sunday 1 to Saturday 7, so diff runs from 5 for Sunday
                        // down to 1 for Thursday, and end becomes that week's Friday. For Friday
                        // diff is 0 and end moves 7 days; for Saturday diff is -1 and end moves 8
                        // days. Each extra unit adds 7 days.
                        int diff = 6 - start.get(Calendar.DAY_OF_WEEK);
                        if (diff > 0) // sunday to thursday

                        end.set(start.get(Calendar.YEAR), start
                                .get(Calendar.MONTH), start.get(Calendar.DATE)
                                + diff + (units - 1) * 7);
                        else
                        // friday or saturday
                        end.set(start.get(Calendar.YEAR), start
                                .get(Calendar.MONTH), start.get(Calendar.DATE)
                                + (7 - diff) + (units - 1) * 7);

                    }
                    else
                    {
                        // Later boundaries step units weeks from the previous end rather than from
                        // the crossing point, so the grid set by the first point is kept.
                        end.set(end.get(Calendar.YEAR), end.get(Calendar.MONTH),
                                end.get(Calendar.DATE) + units * 7);
                    }
                    tempData = null; // delete the temporary dataset
                    firstTime = false; // set the firstTime to false
                }
                // Skipped when the point was already added to a boundary bar above.
                if (!lastTemp)
                {
                    addTempDataPoint("temp", date, open, hi, lo, close, vol,noOfTrades,tradedVal,openInt,
                            type, units);
                }
                lastTemp = false;
            }
            break;

        case MONTHLY:

            // Works like WEEKLY, with the crossing point and the last point closing their bar, but
            // the stamp is end itself, the last day of the month group.
            for (int i = 0; i < unCompressedData.data.size(); i++)
            {
                double startDate = unCompressedData.getDataElementAt(i)
                        .getX();

                start.set(getYear(startDate),
                        getMonth(startDate) - 1, getDate(startDate),
                        getHours(startDate), getMinutes(startDate),
                        getSeconds(startDate));
                date = ((TA_datum) unCompressedData.getDataElementAt(i))
                        .getX();

                open = ((TA_datum) unCompressedData.getDataElementAt(i)).y4;
                hi = ((TA_datum) unCompressedData.getDataElementAt(i)).y2;
                lo = ((TA_datum) unCompressedData.getDataElementAt(i)).y3;
                vol = ((TA_datum) unCompressedData.getDataElementAt(i)).y5;
                tradedVal = ((TA_datum) unCompressedData.getDataElementAt(i)).tradedValue;
                noOfTrades = ((TA_datum) unCompressedData.getDataElementAt(i)).noOfTrades;
                openInt = ((TA_datum) unCompressedData.getDataElementAt(i)).openInterest;
                close = ((TA_datum) unCompressedData.getDataElementAt(i)).y;

                // A point crosses when it is after end, when its day of month equals end's and its
                // month and year are at least end's, or when it is the last point.
                if (start.after(end)
                        || ((start.get(Calendar.DATE) == end.get(Calendar.DATE))
                                && (start.get(Calendar.MONTH) >= end
                                        .get(Calendar.MONTH)) && (start
                                .get(Calendar.YEAR) >= end.get(Calendar.YEAR)))
                        || i == unCompressedData.data.size() - 1)
                {
                    if (!firstTime) // if first time is done, then calculate
                    // and copy it to compressedData
                    {
                        addTempDataPoint("temp", date, open, hi, lo, close,
                                vol,noOfTrades,tradedVal,openInt, type, units);
                        // For end-of-day bars the hour, minute and second of the stamp come from
                        // the first point, since the three-argument sets in every case keep end's
                        // time of day.
                        double compressedDate = end.get(Calendar.YEAR)
                                * 10000000000D
                                + (end.get(Calendar.MONTH) + 1) * 100000000D
                                + (end.get(Calendar.DATE)) * 1000000D
                                + (end.get(Calendar.HOUR_OF_DAY)) * 10000D
                                + (end.get(Calendar.MINUTE)) * 100D
                                + (end.get(Calendar.SECOND)) * 1D;

                        compressedOpen = ((TA_datum) tempData
                                .getDataElementAt(0)).y4;
                        compressedHigh = getHighestHigh();
                        compressedLow = getLowestLow();
                        compressedClose = ((TA_datum) tempData
                                .getDataElementAt(tempData.data.size() - 1)).y;
                        compressedVolume = getTotalVolume();
                        double compressedNoOfTrades = getTotalNoOfTrades();
                        compressedOpenInt = getTotalOpenInt();
                        compressedTradedVal = getTotalTradedVal();
                        addCompressedDataPoint(unCompressedData.getName()
                                + ".Compressed", compressedDate, compressedOpen,
                                compressedHigh, compressedLow, compressedClose,
                                compressedVolume,compressedNoOfTrades,compressedTradedVal,compressedOpenInt, type,
                                units);
                        prevClose = close;
                        lastTemp = true;
                    }

                    if (firstTime)
                    {
                        // Day 15 exists in every month, so rolling a month past December cannot
                        // also push the day into the next month. With units 3 and a first point in
                        // November, month 10+2 gives 12, which rolls into January of the next
                        // year, and the next set makes end January 31. isLeapYear is taken from
                        // end's year after that roll.
                        end.set(start.get(Calendar.YEAR), start
                                .get(Calendar.MONTH)
                                + units - 1, 15);

                        isLeapYear = checkForLeapYear(end.get(Calendar.YEAR));

                        end.set(Calendar.DATE, getNoOfdaysInMonth(end
                                .get(Calendar.MONTH), isLeapYear)); // move
                        // to the
                        // last day
                        // of the
                        // month
                    }
                    else
                    {
                        // Each next boundary is end's month plus units; with units 1 after January
                        // 31, end goes to February 15 and then to the 28th or 29th.
                        end.set(end.get(Calendar.YEAR), end.get(Calendar.MONTH)
                                + units, 15);
                        // now set the
                        // date to end of
                        // month
                        isLeapYear = checkForLeapYear(end.get(Calendar.YEAR));
                        end.set(Calendar.DATE, getNoOfdaysInMonth(end
                                .get(Calendar.MONTH), isLeapYear));

                    }
                    tempData = null; // delete the temporary dataset
                    firstTime = false;// set the firstTime to false
                }

                if (!lastTemp)
                {
                    addTempDataPoint("temp", date, open, hi, lo, close, vol,noOfTrades,tradedVal,openInt,
                            type, units);
                }
                lastTemp = false;
            }
            break;
        // Unlike WEEKLY and MONTHLY, a crossing point here opens the next bucket rather than
        // closing the current one, and the final bar comes from the last-point branch.
        case QUARTERLY:

            for (int i = 0; i < unCompressedData.data.size(); i++)
            {
                double startDate = unCompressedData.getDataElementAt(i)
                        .getX();

                start.set(getYear(startDate), getMonth(startDate) - 1,
                        getDate(startDate), getHours(startDate),
                        getMinutes(startDate), getSeconds(startDate));
                date = ((TA_datum) unCompressedData.getDataElementAt(i))
                        .getX();

                open = ((TA_datum) unCompressedData.getDataElementAt(i)).y4;
                hi = ((TA_datum) unCompressedData.getDataElementAt(i)).y2;
                lo = ((TA_datum) unCompressedData.getDataElementAt(i)).y3;
                vol = ((TA_datum) unCompressedData.getDataElementAt(i)).y5;
                tradedVal = ((TA_datum) unCompressedData.getDataElementAt(i)).tradedValue;
                noOfTrades = ((TA_datum) unCompressedData.getDataElementAt(i)).noOfTrades;
                openInt = ((TA_datum) unCompressedData.getDataElementAt(i)).openInterest;
                close = ((TA_datum) unCompressedData.getDataElementAt(i)).y;

                // The same crossing test as MONTHLY but without the last-point clause: after end,
                // or the same day of month with month and year at least end's.
                if (start.after(end)
                        || ((start.get(Calendar.DATE) == end.get(Calendar.DATE))
                                && (start.get(Calendar.MONTH) >= end
                                        .get(Calendar.MONTH)) && (start
                                .get(Calendar.YEAR) >= end.get(Calendar.YEAR))))
                {
                    if (!firstTime) // if first time is done, then calculate
                    // and copy it to compressedData
                    {
                        double compressedDate = end.get(Calendar.YEAR)
                                * 10000000000D
                                + (end.get(Calendar.MONTH) + 1) * 100000000D
                                + (end.get(Calendar.DATE)) * 1000000D
                                + (end.get(Calendar.HOUR_OF_DAY)) * 10000D
                                + (end.get(Calendar.MINUTE)) * 100D
                                + (end.get(Calendar.SECOND)) * 1D;

                        compressedOpen = ((TA_datum) tempData
                                .getDataElementAt(0)).y4;
                        compressedHigh = getHighestHigh();
                        compressedLow = getLowestLow();
                        compressedClose = ((TA_datum) tempData
                                .getDataElementAt(tempData.data.size() - 1)).y;
                        compressedVolume = getTotalVolume();
                        double compressedNoOfTrades = getTotalNoOfTrades();
                        compressedOpenInt = getTotalOpenInt();
                        compressedTradedVal = getTotalTradedVal();
                        addCompressedDataPoint(unCompressedData.getName()
                                + ".Compressed", compressedDate, compressedOpen,
                                compressedHigh, compressedLow, compressedClose,
                                compressedVolume,compressedNoOfTrades,compressedTradedVal,compressedOpenInt, type,
                                units);
                        prevClose = close;
                    }

                    if (firstTime)
                    {
                        // getQuarterEnd maps the start month to index 2, 5, 8 or 11. With units 1
                        // and a first point in May, end becomes June 15 and then June 30. Adding
                        // multiples of 3 keeps the month on one of those four, so February never
                        // occurs and passing false for the leap year has no effect.
                        end.set(start.get(Calendar.YEAR), getQuarterEnd(start
                                .get(Calendar.MONTH))
                                + 3 * (units - 1), 15);
                        end.set(Calendar.DATE, getNoOfdaysInMonth(end
                                .get(Calendar.MONTH), false)); // move
                        // to the
                        // last day
                        // of the
                        // month
                    }
                    else
                    {
                        // From the second boundary on, end's quarter end moves units quarters
                        // forward; December plus 3 rolls to March of the next year.
                        end.set(end.get(Calendar.YEAR), getQuarterEnd(end
                                .get(Calendar.MONTH))
                                + 3 * units, 15);
                        end.set(Calendar.DATE, getNoOfdaysInMonth(end
                                .get(Calendar.MONTH), false));
                    }
                    tempData = null; // delete the temporary dataset
                    firstTime = false;// set the firstTime to false
                }
                addTempDataPoint("temp", date, open, hi, lo, close, vol,noOfTrades,tradedVal,openInt, type,
                        units);
                if (i == unCompressedData.data.size() - 1)
                {
                    double compressedDate = end.get(Calendar.YEAR)
                            * 10000000000D
                            + (end.get(Calendar.MONTH) + 1) * 100000000D
                            + (end.get(Calendar.DATE)) * 1000000D
                            + (end.get(Calendar.HOUR_OF_DAY)) * 10000D
                            + (end.get(Calendar.MINUTE)) * 100D
                            + (end.get(Calendar.SECOND)) * 1D;

                    compressedOpen = ((TA_datum) tempData
                            .getDataElementAt(0)).y4;
                    compressedHigh = getHighestHigh();
                    compressedLow = getLowestLow();
                    compressedClose = ((TA_datum) tempData
                            .getDataElementAt(tempData.data.size() - 1)).y;
                    compressedVolume = getTotalVolume();
                    double compressedNoOfTrades = getTotalNoOfTrades();
                    compressedOpenInt = getTotalOpenInt();
                    compressedTradedVal = getTotalTradedVal();
                    addCompressedDataPoint(unCompressedData.getName()
                            + ".Compressed", compressedDate, compressedOpen,
                            compressedHigh, compressedLow, compressedClose,
                            compressedVolume,compressedNoOfTrades,compressedTradedVal,compressedOpenInt, type,
                            units);
                    prevClose = close;
                }
            }
            break;
        // Boundaries are June 30 and December 31, and a crossing point opens the next half.
        case HALFYEARLY:
            for (int i = 0; i < unCompressedData.data.size(); i++)
            {
                double startDate = unCompressedData.getDataElementAt(i)
                        .getX();

                start.set(getYear(startDate),
                        getMonth(startDate) - 1, getDate(startDate),
                        getHours(startDate), getMinutes(startDate),
                        getSeconds(startDate));
                date = ((TA_datum) unCompressedData.getDataElementAt(i))
                        .getX();

                open = ((TA_datum) unCompressedData.getDataElementAt(i)).y4;
                hi = ((TA_datum) unCompressedData.getDataElementAt(i)).y2;
                lo = ((TA_datum) unCompressedData.getDataElementAt(i)).y3;
                vol = ((TA_datum) unCompressedData.getDataElementAt(i)).y5;
                tradedVal = ((TA_datum) unCompressedData.getDataElementAt(i)).tradedValue;
                noOfTrades = ((TA_datum) unCompressedData.getDataElementAt(i)).noOfTrades;
                openInt = ((TA_datum) unCompressedData.getDataElementAt(i)).openInterest;
                close = ((TA_datum) unCompressedData.getDataElementAt(i)).y;

                // Only day and month are compared with end, not the year; points in a later year
                // cross through after.
                if (start.after(end)
                        || ((start.get(Calendar.DATE) == end.get(Calendar.DATE))
                                && (start.get(Calendar.MONTH) >= end
                                        .get(Calendar.MONTH))))
                {
                    if (!firstTime) // if first time is done, then calculate
                    // and copy it to compressedData
                    {
                        double compressedDate = end.get(Calendar.YEAR)
                                * 10000000000D
                                + (end.get(Calendar.MONTH) + 1) * 100000000D
                                + (end.get(Calendar.DATE)) * 1000000D
                                + (end.get(Calendar.HOUR_OF_DAY)) * 10000D
                                + (end.get(Calendar.MINUTE)) * 100D
                                + (end.get(Calendar.SECOND)) * 1D;

                        compressedOpen = ((TA_datum) tempData
                                .getDataElementAt(0)).y4;
                        compressedHigh = getHighestHigh();
                        compressedLow = getLowestLow();
                        compressedClose = ((TA_datum) tempData
                                .getDataElementAt(tempData.data.size() - 1)).y;
                        compressedVolume = getTotalVolume();
                        double compressedNoOfTrades = getTotalNoOfTrades();
                        compressedOpenInt = getTotalOpenInt();
                        compressedTradedVal = getTotalTradedVal();
                        addCompressedDataPoint(unCompressedData.getName()
                                + ".Compressed", compressedDate, compressedOpen,
                                compressedHigh, compressedLow, compressedClose,
                                compressedVolume,compressedNoOfTrades,compressedTradedVal,compressedOpenInt, type,
                                units);
                        prevClose = close;
                    }
                    // When end is in December its year moves on by one before the half is chosen
                    // below. So a point in the January after a December 31 end gets June 30 of the
                    // new year.
                    if (end.get(Calendar.MONTH) == Calendar.DECEMBER)
                    {
                        end.set(Calendar.YEAR, end.get(Calendar.YEAR) + 1);
                        end.set(Calendar.DATE, 30);
                    }
                    // Months are zero based, so start month <= 5 covers January to June; later
                    // months fall into the second half and get a December boundary. A point on
                    // the June 30 boundary itself opens the second half, as a point on the
                    // boundary day opens the next bar in the other compressions. Units is not
                    // used in this case.
                    if (start.get(Calendar.MONTH) < 5 || (start.get(Calendar.MONTH) == 5 && start.get(Calendar.DATE) < 30))
                    {
                        end.set(Calendar.MONTH, 5);
                        end.set(Calendar.DATE, 30);
                    }
                    else
                    {
                        end.set(Calendar.MONTH, 11);
                        end.set(Calendar.DATE, 31);
                    }

                    tempData = null; // delete the temporary dataset
                    firstTime = false;// set the firstTime to false
                }
                addTempDataPoint("temp", date, open, hi, lo, close, vol,noOfTrades,tradedVal,openInt, type,
                        units);
                // The last point closes the final half, stamped with the pending boundary.
                if (i == unCompressedData.data.size() - 1)
                {
                    double compressedDate = end.get(Calendar.YEAR)
                            * 10000000000D
                            + (end.get(Calendar.MONTH) + 1) * 100000000D
                            + (end.get(Calendar.DATE)) * 1000000D
                            + (end.get(Calendar.HOUR_OF_DAY)) * 10000D
                            + (end.get(Calendar.MINUTE)) * 100D
                            + (end.get(Calendar.SECOND)) * 1D;

                    compressedOpen = ((TA_datum) tempData
                            .getDataElementAt(0)).y4;
                    compressedHigh = getHighestHigh();
                    compressedLow = getLowestLow();
                    compressedClose = ((TA_datum) tempData
                            .getDataElementAt(tempData.data.size() - 1)).y;
                    compressedVolume = getTotalVolume();
                    double compressedNoOfTrades = getTotalNoOfTrades();
                    compressedOpenInt = getTotalOpenInt();
                    compressedTradedVal = getTotalTradedVal();
                    addCompressedDataPoint(unCompressedData.getName()
                            + ".Compressed", compressedDate, compressedOpen,
                            compressedHigh, compressedLow, compressedClose,
                            compressedVolume,compressedNoOfTrades,compressedTradedVal,compressedOpenInt, type,
                            units);
                    prevClose = close;
                }
            }
            break;
        case YEARLY:

            for (int i = 0; i < unCompressedData.data.size(); i++)
            {
                double startDate = unCompressedData.getDataElementAt(i)
                        .getX();

                start.set(getYear(startDate),
                        getMonth(startDate) - 1, getDate(startDate),
                        getHours(startDate), getMinutes(startDate),
                        getSeconds(startDate));

                // A point on the same day and month as end, in the same or a later year, crosses,
                // so a point on December 31 opens the next year's bar.
                if (start.after(end)
                        || ((start.get(Calendar.DATE) == end.get(Calendar.DATE))
                                && (start.get(Calendar.MONTH) >= end
                                        .get(Calendar.MONTH)) && (start
                                .get(Calendar.YEAR) >= end.get(Calendar.YEAR))))
                {
                    if (!firstTime) // if first time is done, then calculate
                    // and copy to compressedData
                    {
                        double compressedDate = end.get(Calendar.YEAR)
                                * 10000000000D
                                + (end.get(Calendar.MONTH) + 1) * 100000000D
                                + (end.get(Calendar.DATE)) * 1000000D
                                + (end.get(Calendar.HOUR_OF_DAY)) * 10000D
                                + (end.get(Calendar.MINUTE)) * 100D
                                + (end.get(Calendar.SECOND)) * 1D;

                        compressedOpen = ((TA_datum) tempData
                                .getDataElementAt(0)).y4;
                        compressedHigh = getHighestHigh();
                        compressedLow = getLowestLow();
                        compressedClose = ((TA_datum) tempData
                                .getDataElementAt(tempData.data.size() - 1)).y;
                        compressedVolume = getTotalVolume();
                        double compressedNoOfTrades = getTotalNoOfTrades();
                        compressedOpenInt = getTotalOpenInt();
                        compressedTradedVal = getTotalTradedVal();
                        addCompressedDataPoint(unCompressedData.getName()
                                + ".Compressed", compressedDate, compressedOpen,
                                compressedHigh, compressedLow, compressedClose,
                                compressedVolume,compressedNoOfTrades,compressedTradedVal,compressedOpenInt, type,
                                units);
                        prevClose = close;
                    }

                    if (firstTime)
                    {
                        // The first boundary is December 31 of the start year plus units-1; with
                        // units 2 and a first point in year Y, end is December 31 of Y+1.
                        end.set(start.get(Calendar.YEAR) + (units - 1),
                                Calendar.DECEMBER, 31);
                    }
                    else
                    {

                        // After the first boundary end is always in December, so each later
                        // boundary moves units years forward.
                        if (end.get(Calendar.MONTH) == Calendar.DECEMBER)
                            end.set(Calendar.YEAR, end.get(Calendar.YEAR)
                                    + units);
                    }
                    tempData = null; // delete the temporary dataset
                    firstTime = false;// set the firstTime to false
                }
                date = ((TA_datum) unCompressedData.getDataElementAt(i))
                        .getX();

                open = ((TA_datum) unCompressedData.getDataElementAt(i)).y4;
                hi = ((TA_datum) unCompressedData.getDataElementAt(i)).y2;
                lo = ((TA_datum) unCompressedData.getDataElementAt(i)).y3;
                vol = ((TA_datum) unCompressedData.getDataElementAt(i)).y5;
                tradedVal = ((TA_datum) unCompressedData.getDataElementAt(i)).tradedValue;
                noOfTrades = ((TA_datum) unCompressedData.getDataElementAt(i)).noOfTrades;
                openInt = ((TA_datum) unCompressedData.getDataElementAt(i)).openInterest;
                close = ((TA_datum) unCompressedData.getDataElementAt(i)).y;

                addTempDataPoint("temp", date, open, hi, lo, close, vol,noOfTrades,tradedVal,openInt, type,
                        units);
                if (i == unCompressedData.data.size() - 1)
                {
                    double compressedDate = end.get(Calendar.YEAR)
                            * 10000000000D
                            + (end.get(Calendar.MONTH) + 1) * 100000000D
                            + (end.get(Calendar.DATE)) * 1000000D
                            + (end.get(Calendar.HOUR_OF_DAY)) * 10000D
                            + (end.get(Calendar.MINUTE)) * 100D
                            + (end.get(Calendar.SECOND)) * 1D;

                    compressedOpen = ((TA_datum) tempData
                            .getDataElementAt(0)).y4;
                    compressedHigh = getHighestHigh();
                    compressedLow = getLowestLow();
                    compressedClose = ((TA_datum) tempData
                            .getDataElementAt(tempData.data.size() - 1)).y;
                    compressedVolume = getTotalVolume();
                    double compressedNoOfTrades = getTotalNoOfTrades();
                    compressedOpenInt = getTotalOpenInt();
                    compressedTradedVal = getTotalTradedVal();
                    addCompressedDataPoint(unCompressedData.getName()
                            + ".Compressed", compressedDate, compressedOpen,
                            compressedHigh, compressedLow, compressedClose,
                            compressedVolume,compressedNoOfTrades,compressedTradedVal,compressedOpenInt, type,
                            units);
                    prevClose = close;
                }
            }
            break;
        }
        // Null when no bar was emitted; otherwise the dataset built by addCompressedDataPoint, or
        // for one-day end-of-day grouping the source dataset.
        return compressedData;
    }

    /**
     * returns true if the year is a leap year else false
     *  
     */
    private boolean checkForLeapYear(int year)
    {
        // Gregorian rule: divisible by 400, or by 4 but not by 100; 400 and 8 are leap years, 100
        // is not.
        return (year % 400 == 0 || year % 4 == 0 && year % 100 != 0);
    }

    /**
     * returns the apt value for the parameters specified.
     *  
     */
    @SuppressWarnings("unused")
    private double getSeriesValue(double date, int series)
    {
        // Double.MAX_VALUE is returned for a series index outside OPEN to OPENINT. The position
        // comes from bSearch on the dataset of the last compression call, so such a call must have
        // happened first.
        double value = Double.MAX_VALUE;
        int point = 0;
        point = unCompressedData.bSearch(date);
        switch (series)
        {
        case OPEN:
            value = ((TA_datum) unCompressedData.getDataElementAt(point)).y4;
            break;
        case HIGH:
            value = ((TA_datum) unCompressedData.getDataElementAt(point)).y2;
            break;
        case LOW:
            value = ((TA_datum) unCompressedData.getDataElementAt(point)).y3;
            break;
        case CLOSE:
            value = ((TA_datum) unCompressedData.getDataElementAt(point)).getY();
            break;
        case VOLUME:
            value = ((TA_datum) unCompressedData.getDataElementAt(point)).y5;
            break;
        case TRADEDVAL:
        	value = ((TA_datum) unCompressedData.getDataElementAt(point)).tradedValue;
        	break;
        case NOOFTRADES:
        	value = ((TA_datum) unCompressedData.getDataElementAt(point)).noOfTrades;
        	break;
        case OPENINT:
        	value = ((TA_datum) unCompressedData.getDataElementAt(point)).openInterest;
        	break;
        }
        return value;
    }

    /**
     * returns the position of a particular date in the uncompressed dataset
     * 
     */
    protected int getPosition(double date)
    {
        // Valid only after getCompressedDataset has set unCompressedData.
        return unCompressedData.bSearch(date);
    }

    /**
     * returns the lowest Low present in the tempData
     *  
     */
    private double getLowestLow()
    {
        // Starts at Double.MAX_VALUE so the first low always replaces it; tempData must be
        // non-null, which it is at every call from the compression loop.
        double min = Double.MAX_VALUE;
        for (int i = 0; i < tempData.data.size(); i++)
        {
            min = Math.min(((TA_datum) tempData.getDataElementAt(i)).y3, min);
        }
        return min;
    }

    /**
     * returns the highest High present in the tempData
     *  
     */
    private double getHighestHigh()
    {
        // Starts at 0 rather than at the first high, so the result is never below 0.
        double max = 0;
        for (int i = 0; i < tempData.data.size(); i++)
        {
            max = Math.max(max, ((TA_datum) tempData.getDataElementAt(i)).y2);
        }
        return max;
    }

    /**
     * Adds the compressed Datapoint to the compressedData
     *  
     */
    public void addCompressedDataPoint(String name, double x, double o,
            double h, double l, double c, double v,double nTrades,
            double tValue, double openInt, int type, int units)
    {
        // The first bar creates the dataset from one-element arrays and gives it the name and
        // compression type; later bars go through insertDatum and their name, type and units are
        // not used. Close is passed before high, low and open, in the same order as the TA_datum
        // constructor below.
        if (compressedData == null)
        {
            double tmp1[] = new double[1];
            double tmp2[] = new double[1];
            double tmp3[] = new double[1];
            double tmp4[] = new double[1];
            double tmp5[] = new double[1];
            double tmp6[] = new double[1];
            double tmp7[] = new double[1];
            double tmp8[] = new double[1];
            double tmp9[] = new double[1];

            tmp1[0] = x;
            tmp2[0] = c;
            tmp3[0] = h;
            tmp4[0] = l;
            tmp5[0] = o;
            tmp6[0] = v;
            tmp7[0] = nTrades;
            tmp8[0] = tValue;
            tmp9[0] = openInt;

            compressedData = new TA_dataset(name, tmp1, tmp2, tmp3, tmp4, tmp5,
                    tmp6, tmp7, tmp8, tmp9, g);
            compressedData.setName(name);
            compressedData.setCompressionType(type, units);
        }
        else
        {
            TA_datum datum = new TA_datum(x, c, h, l, o, v , nTrades,tValue, openInt, g);
            compressedData.insertDatum(datum);
        }

    }

    /**
     * Returns compression type i.e generally hour,min or empty(uncompressed)
     *  
     */
    public int getChartOpenType(String key)
    {
        // The key is not used; the result depends only on the string set through setCompression.
        // Matching ignores case: Hour gives HOURLY, the empty string UNCOMPRESSED, and Min or any
        // other text MINUTE. A null compression makes equalsIgnoreCase throw NullPointerException.
        int type = DataManager.MINUTE;
        

        String tmp = getCompression();
        if (tmp.equalsIgnoreCase("Hour"))
            type = DataManager.HOURLY;
        else
            if (tmp.equalsIgnoreCase("Min"))
                type = DataManager.MINUTE;
            else
                if (tmp.equalsIgnoreCase(""))
                    type = DataManager.UNCOMPRESSED;
        return type;

    }

    public void addDataPointToTempDataSet(String key,double time,double vol)
    {
        LinkedHashMap<Double,Double> keyMap=null;
        // This local copy shadows the field but holds the same value.
        int unit = getUnit();
        
        // Points for keys with no registered dataset are ignored.
        if(key != null && (DataStorage)this.input.get(key.toUpperCase()) != null)
        {
            if(minuteDataSet.containsKey(key.toUpperCase()) && lastUpdatedTime.containsKey(key.toUpperCase()))
            {
                // lastUpdatedTime holds the time that created this key's map; it is not updated
                // when later points are stored.
                double lastTime = (double)lastUpdatedTime.get(key.toUpperCase());
                long ti = new Double(time).longValue();
                long lt = new Double(lastTime).longValue();
                // Both times are truncated to long first. A difference times 0.6 below 60 times
                // unit means a difference under 100 times unit: with unit 1, 99 gives 59.4 and is
                // stored, while 100 gives 60 and is dropped. A negative difference always passes,
                // and a repeated time overwrites its volume.
                if((ti - lt)*0.6 < 60*unit) // only points within the unit window of the last update
                {
                    minuteDataSet.get(key.toUpperCase()).put(time,vol);
                }
            }
            else
            {
                // The first point for a key creates its map and fixes the reference time for later
                // window checks.
                keyMap = new LinkedHashMap<Double, Double>();
                keyMap.put(time,vol);
                minuteDataSet.put(key.toUpperCase(), keyMap);
                lastUpdatedTime.put(key.toUpperCase(), time);
            }
        }
    }
    public void clearMinuteMap()
    {
        // Clearing both maps together means the next point for any key creates a fresh map and a
        // new reference time.
        this.minuteDataSet.clear();
        this.lastUpdatedTime.clear();
    }

    /**
     * month is a zero-based Calendar index; a value outside 0 to 11 falls through and gives 0.
     */
    private int getNoOfdaysInMonth(int month, boolean isLeapYear)
    {
        int noOfdays = 0;
        switch (month)
        {
        case Calendar.JANUARY:
            noOfdays = 31;
            break;
        case Calendar.FEBRUARY:
            noOfdays = (isLeapYear) ? 29 : 28;
            break;
        case Calendar.MARCH:
            noOfdays = 31;
            break;
        case Calendar.APRIL:
            noOfdays = 30;
            break;
        case Calendar.MAY:
            noOfdays = 31;
            break;
        case Calendar.JUNE:
            noOfdays = 30;
            break;
        case Calendar.JULY:
            noOfdays = 31;
            break;
        case Calendar.AUGUST:
            noOfdays = 31;
            break;
        case Calendar.SEPTEMBER:
            noOfdays = 30;
            break;
        case Calendar.OCTOBER:
            noOfdays = 31;
            break;
        case Calendar.NOVEMBER:
            noOfdays = 30;
            break;
        case Calendar.DECEMBER:
            noOfdays = 31;
            break;
        }
        return noOfdays;
    }

    /**
     * Adds the Datapoint to the tempData
     *  
     */
    public void addTempDataPoint(String name, double x, double o, double h,
            double l, double c, double v,double nTrades,
            double tValue, double openInt, int type, int units)
    {
        // Builds the dataset the same way as addCompressedDataPoint, but into tempData. Callers
        // set tempData to null at each boundary, so the next call starts a new bucket.
        if (tempData == null)
        {
            double tmp1[] = new double[1];
            double tmp2[] = new double[1];
            double tmp3[] = new double[1];
            double tmp4[] = new double[1];
            double tmp5[] = new double[1];
            double tmp6[] = new double[1];
            double tmp7[] = new double[1];
            double tmp8[] = new double[1];
            double tmp9[] = new double[1];

            tmp1[0] = x;
            tmp2[0] = c;
            tmp3[0] = h;
            tmp4[0] = l;
            tmp5[0] = o;
            tmp6[0] = v;
            tmp7[0] = nTrades;
            tmp8[0] = tValue;
            tmp9[0] = openInt;

            tempData = new TA_dataset(name, tmp1, tmp2, tmp3, tmp4, tmp5, tmp6,
            		tmp7, tmp8, tmp9, g);
            tempData.setName(name);
            tempData.setCompressionType(type, units);
        }
        else
        {
            TA_datum datum = new TA_datum(x, c, h, l, o, v, nTrades, tValue, openInt, g);
            tempData.insertDatum(datum);
        }
    }

    /**
     * Returns total volume in the tempData
     *  
     */
    private double getTotalVolume()
    {
        // Volume and the three totals below each add up one field over every point of the bucket;
        // an empty bucket cannot occur, because each is called only after a point has been added.
        double value = 0;
        for (int i = 0; i < tempData.data.size(); i++)
        {
            value += ((TA_datum) tempData.getDataElementAt(i)).y5;
        }
        return value;
    }
    /**
     * Returns total tradedValue in the tempData
     *  
     */
    private double getTotalTradedVal()
    {
        double value = 0;
        for (int i = 0; i < tempData.data.size(); i++)
        {
            value += ((TA_datum) tempData.getDataElementAt(i)).tradedValue;
        }
        return value;
    }
    /**
     * Returns total no of trades in the tempData
     *  
     */
    private double getTotalNoOfTrades()
    {
        double value = 0;
        for (int i = 0; i < tempData.data.size(); i++)
        {
            value += ((TA_datum) tempData.getDataElementAt(i)).noOfTrades;
        }
        return value;
    }
    /**
     * Returns total openInterest in the tempData
     *  
     */
    private double getTotalOpenInt()
    {
        double value = 0;
        for (int i = 0; i < tempData.data.size(); i++)
        {
            value += ((TA_datum) tempData.getDataElementAt(i)).openInterest;
        }
        return value;
    }
    /**
     * returns endof the quarter relative to the month
     *  
     */
    private int getQuarterEnd(int month)
    {
        // month is zero-based: 0 to 2 give 2, 3 to 5 give 5, 6 to 8 give 8, larger values give 11,
        // and negative values give 2.
        if (month <= 2)
            return 2;
        else
            if (month <= 5)
                return 5;
            else
                if (month <= 8)
                    return 8;
        return 11;
    }

    public String getStudyStringOnDataset(String Name, int dataType)
    {
        // Returns null for an unknown name; EOD selects the end-of-day study string and every
        // other type the intraday one.
        DataStorage temp;
        if ((temp = (DataStorage) input.get(Name.toUpperCase())) == null)
            return null;
        else
            return (dataType == DataManager.EOD) ? temp.getEodStudies()
                    : temp.getIntradayStudies();
    }

    public void setStudyStringOnDataset(String Name, int dataType,
            String studies)
    {
        DataStorage temp;
        // An unknown name is ignored without any signal to the caller.
        if ((temp = (DataStorage) input.get(Name.toUpperCase())) == null)
            return;
        else
        {
            if (dataType == DataManager.EOD)
                temp.setEODStudies(studies);
            else
                temp.setIntradayStudies(studies);
        }
    }
    public void setCompression(String compression, int unit)
    {
        // compression is read by getChartOpenType and unit by addDataPointToTempDataSet;
        // getCompressedDataset takes its type and units as arguments and reads neither.
        this.compression = compression;
        this.unit = unit;
    }
    public String getCompression()
    {
        return this.compression;
    }
    public int getUnit()
    {
        return this.unit;
    }
}// end class
