/*
 * Keeps chart datasets in a local folder as serialized objects and tops them up from a remote data
 * service. readFromFile deserializes a file named after the dataset, registers it with the parent
 * DataManager and then synchronizes it. getDataset and createDataset fall back to readFromFile
 * when the parent has nothing. A low-priority background thread started by the constructor repeats
 * a cycle about once a minute: for each dataset name it fetches rows newer than the dataset's last
 * date, merges them through populateData and updateData, and writes the dataset back to disk. The
 * synchronizedWithDb flag on each dataset links these steps.
 */
package tormedor.chart;

import com.belmebex.mp2kmobile.MPApplet;
import com.belmebex.util.dataurl.DataURL;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URLEncoder;
import java.util.StringTokenizer;
import java.util.Vector;

public class CacheManager extends DataManager implements Runnable
{
    String cacheFolder;
    File file;

    StringTokenizer st;
    String dataURL = null;
    Thread t;
    private long sleepTime = 60000;//1 min
    /**
     * run checks this once per cycle; clearing it ends the thread after the current pass and
     * sleep.
     */
    public boolean running=true;
    private MPApplet mpApplet = null;

    /**
     * The folder is created before the thread starts, so the first cycle can write into it.
     */
    public CacheManager(String cacheDirectory, String dURL, MPApplet mpApplet)
    {
    	super(mpApplet);
        cacheFolder = cacheDirectory;
        dataURL = dURL;
        this.mpApplet = mpApplet;

        createCacheFolder(cacheFolder);
        t = new Thread(this);
        t.setName("Cache  Manager Thread");
        t.setPriority(Thread.MIN_PRIORITY);
        t.start();
    }

    public boolean addToCache()
    {
        return true;
    }

    public void deleteFromCache(String datasetName)
    {
        deleteDataset(datasetName);
    }

    /**
     * Only the last directory level is created, since mkdir does not create missing parents. file
     * is kept for readFromFolder.
     */
    public void createCacheFolder(String cacheFolder)
    {
    	file = new File(cacheFolder);

    	if(!file.exists())
    		file.mkdir();
    }

    /**
     * Loads each file in the cache folder as a dataset. An exception from any file abandons the
     * files after it.
     */
    private void readFromFolder()
    {
        if(file == null)
            return;

   		try
   		{
   			
      		if(file.isDirectory())
      		{
      			String []fileList = file.list();
      			for(int i = 0 ; i < fileList.length ; i++)
      			     readFromFile(fileList[i]);
      		}
   		}
   		catch(Exception e)
   		{
   			e.getLocalizedMessage();
   		}
   	}

    /**
     * Serializes the dataset into the cache folder under its own name, joined with a backslash
     * separator. Clearing synchronizedWithDb first means the next background cycle fetches this
     * dataset from the service again.
     */
    private void writeToFile(String datasetName, int dataType) throws Exception
    {
        FileOutputStream fileOutput = null;
        ObjectOutputStream objWriter = null;
        TA_datum datum = null;
        
        
        try
        {
            TA_dataset dataset = super.getDataset(datasetName, dataType);

            if(dataset != null)
            {
                dataset.synchronizedWithDb = false;
                fileOutput = new FileOutputStream(cacheFolder + "\\"+ datasetName);
             
                objWriter = new ObjectOutputStream(fileOutput);
                Vector dataVector = dataset.getData();
                // The globals references on each datum and on its getGc() result are set to null,
                // so they are not written into the stream.
                for(int i = 0; i < dataVector.size(); i++)
                {
                		datum = (TA_datum) dataVector.elementAt(i);
                		datum.getGc().globals = null;
                		datum.globals = null;
                		
                }
                objWriter.writeObject(dataset);
                objWriter.flush();
                objWriter.close();
                fileOutput.close();
               
            }
        }
        catch(Exception e)
        {
            objWriter.close();
            fileOutput.close();
            
            throw new Exception(e.getLocalizedMessage());  
        }
    }
    
    /**
     * The dataset type comes from the file name: a name ending in EOD is end-of-day, and any other
     * is tick. A successful read returns true; a failure is rethrown with its message only, and
     * callers treat that as no usable cached file.
     */
    private boolean readFromFile(String fileName) throws Exception
    {
        FileInputStream fileInput = null;
        ObjectInputStream objReader = null;
        int type = fileName.endsWith("EOD")?DataManager.EOD:DataManager.TICK;
        String datasetName = fileName;
        try
        {
            fileInput = new FileInputStream(cacheFolder + "\\" + fileName);
            objReader = new ObjectInputStream(fileInput);
 
            Object obj = objReader.readObject();
            objReader.close();
            fileInput.close();

            // If the stream holds something other than a TA_dataset, nothing is registered, but
            // synchronization is still attempted against the parent's copy.
            if(obj instanceof TA_dataset)
            {
                createDataset(datasetName, (TA_dataset)obj, type);
            }
            synchronizeWithDatabase(datasetName, type);
        }
        catch(Exception e)
        {
            objReader.close();
            fileInput.close();

            throw new Exception(e.getLocalizedMessage());
        }
        return true;
    }

    /**
     * Prefers a cached file; the parent creates the dataset only when reading that file fails.
     */
    public void createDataset(String datasetName)
    {
        try
        {
            readFromFile(datasetName);
        }
        catch (Exception e) {
			super.createDataset(datasetName);
		}
    }

    /**
     * Parent memory is consulted first; on a miss the file is loaded and the parent is asked
     * again. A failed read still returns whatever the parent holds, which may be null.
     */
    public TA_dataset getDataset(String datasetName, int type)
    {
        TA_dataset dataset = null;

        dataset = super.getDataset(datasetName, type);
        
        if(dataset == null)
        {
        	try
        	{
	            if(readFromFile(datasetName))
	            {
	                dataset = super.getDataset(datasetName, type);
	
	            }
        	}
        	catch(Exception e)
        	{
        		dataset  = super.getDataset(datasetName, type);
        	}
            
        }

        return dataset;
    }
    
    public void run()
    { 
        String tmp = null;
        String temp = null;
        int type = 0;
        
        while(running) 
        {
	        
	        try
	        {
	            // getDatasetNames returns names joined by ^. Each dataset is synchronized before
	            // it is written, so the file holds the newest rows.
	            temp = getDatasetNames();
	            if(temp != null && temp.length() > 0)
	            {
		            StringTokenizer st = new StringTokenizer(temp,"^");
		            while(st.hasMoreTokens())
		            {
		            	tmp = st.nextToken();
		            	type = tmp.endsWith("EOD")?DataManager.EOD:DataManager.TICK;
		                synchronizeWithDatabase(tmp, type);

		                writeToFile(tmp, type);
		            }
	            }
	            
	            // When a cycle throws anything other than InterruptedException, this sleep is
	            // skipped and the next cycle starts at once.
	            Thread.sleep(sleepTime);
	        }
	        catch(InterruptedException e)
	        {
	        }
	        catch(Exception e) 
	        {
	        	// On failure, the dataset being processed at that moment is still written; a
	        	// second failure is ignored.
	        	try
	        	{
		        	writeToFile(tmp, type);
	        	}
	        	catch (Exception e2) {}
	        }
        }
        
    }

    /**
     * Nothing is fetched for a dataset already marked synchronized. The fetch starts from
     * lastDate. When lastDate holds the MAX_VALUE marker, the dataset needs more than ten rows,
     * and the date of the ninth row from the end is used instead, so the last few rows are
     * requested again.
     */
    public void synchronizeWithDatabase(String datasetName, int type)
    {
        String buffer = null;
        Vector dataStrings = null;
        TA_dataset dataset = null;

        dataset = super.getDataset(datasetName, type);

        if(dataset.synchronizedWithDb == true)
            return;
        else
        	dataStrings = new Vector();

        double date = dataset.lastDate;
        if(date == Double.MAX_VALUE)
        {
            if(dataset.data.size() <= 10)
            	return;
            TA_datum datum = (TA_datum) dataset.data.elementAt(dataset.data.size() - 9);
            date = datum.getDate();
        }

        if(date == Double.MAX_VALUE)
            return;

        // Dataset names are read as exchange.scrip.kind. A kind of EOD maps to chart type D, and
        // anything else maps to I.
        StringTokenizer st = new StringTokenizer(datasetName, ".");
        String exchange = st.nextToken();
        String scrip = st.nextToken();
        String chartType = st.nextToken().equalsIgnoreCase("EOD")?"D":"I";
        // The packed date number is cut to a whole number and sent as its digits.
        String lastDate = new Long(((long)date)).toString();
        
        buffer = getData(scrip, exchange, chartType ,lastDate);
       if(buffer != null)
       {
    	   if(populateData(buffer, dataStrings) != null)
    	   {
    		   // The flag is set only when the response parsed, with at least the $Success and
    		   // $StartData header lines present.
    		   if(updateData(datasetName, dataStrings, type) != -1)
    			   dataset.synchronizedWithDb = true;
    	   }
       }
    }

    /**
     * Builds a query on dataURL with Scrip, Exchange and ChartType, adding StartDate only when
     * lastDate has text. For scrip X, exchange Y and chart type D with no date, the query is
     * dataURL?Scrip=X&Exchange=Y&ChartType=D. A failed request shows a status message and returns
     * null, and an exception also yields null.
     */
    private String getData(String scripCode, String exchange, String cType, String lastDate)
    {
        String tmpString = "";

        tmpString = dataURL + "?" +
                    "Scrip=" +  URLEncoder.encode(scripCode) +
                    "&Exchange=" + URLEncoder.encode(exchange) +
                    "&ChartType=" + cType +
                    (lastDate != null && lastDate.trim().length()> 0?"&StartDate=" + URLEncoder.encode(lastDate):"");
        try
        {
            
            DataURL dURL = new DataURL(tmpString, null);
            dURL.setDisplayInterface(mpApplet);
            if(dURL.executeURL())
            {
                tmpString = dURL.GetValues();
            }
            else
            {
                mpApplet.showStatus.setMessage("Error While getting values from CacheManager");
                return null;
            }
        }
        catch(Exception e)
        {
            e.getLocalizedMessage();
            tmpString = null;
        }
        
        return tmpString;
    }

	/**
	 * The response is split on newlines and # marks. It must open with $Success and then
	 * $StartData, and rows follow until $EndData. A row is kept only if it has more than five
	 * comma- or caret-separated fields, so date,open,high,low,close,volume passes and a five-field
	 * row is dropped.
	 */
	protected Vector populateData(String buffer, Vector d)
    {
        String tmp;
        StringTokenizer tmpSt;

        if(buffer == null)
            return null;
        StringTokenizer st = new StringTokenizer(buffer,"\n#");

        if(st.countTokens() < 1)
            return null;

        tmp = st.nextToken();
        if(tmp.trim().equalsIgnoreCase("$Success") == false)
            return null;

        tmp = st.nextToken();
        if(tmp.trim().equalsIgnoreCase("$StartData") == false)
            return null;

        while(st.hasMoreTokens())
        {
            tmp = st.nextToken();
            if(tmp.trim().equalsIgnoreCase("$EndData")) break;

            tmpSt = new StringTokenizer(tmp,",^");
            if(tmpSt.countTokens() > 5 &&  tmp.trim().length() > 0)
            {
                d.addElement(tmp);
            }
        }
        return d;
    }
    
    /**
     * Each row holds date, open, high, low, close and volume, optionally followed by trade count
     * and traded value. Type code 1 adds intraday points and skips rows with negative volume. Any
     * other type adds end-of-day points, with zero trades and value when the extra fields are
     * absent. The return value is the number of rows applied.
     */
    protected int updateData(String datasetName, Vector dStrings, int dType)
    {
        String record;
        double noOfTrades=0,tradedValue=0;
        double dt,open,hi,lo,close,vol;
        boolean extended = false;
        int numberOfPoints = 0;

        record = null;

            for(int i = numberOfPoints; i < dStrings.size(); i++)
            {
            try
            {
                record = (String)dStrings.elementAt(i);
                if(record.trim().length() == 0) continue;

                StringTokenizer st = new StringTokenizer(record, "^,");

                if(st.countTokens() < 5) continue;
                if(!st.hasMoreTokens()) continue;

                dt = getFromTsdDate(st.nextToken().trim());

                open = Double.valueOf(st.nextToken().trim()).doubleValue();
                hi = Double.valueOf(st.nextToken().trim()).doubleValue();
                lo = Double.valueOf(st.nextToken().trim()).doubleValue();
                close = Double.valueOf(st.nextToken().trim()).doubleValue();
                vol = Double.valueOf(st.nextToken().trim()).doubleValue();
                noOfTrades = 0; tradedValue = 0; extended = false;

                if(st.hasMoreTokens())
                {
                    noOfTrades = Double.valueOf(st.nextToken().trim()).doubleValue();
                    tradedValue = Double.valueOf(st.nextToken().trim()).doubleValue();
                   
                    extended = true;
                }

                if(dType == 1)
                {
                	if(vol >= 0)
                		addIntraDayDatapoints( datasetName,dt, open, hi, lo, close, vol);
                }
                else
                {
                    if(extended)
            			addEodDatapoints(datasetName,dt, open, hi, lo, close, vol, noOfTrades, tradedValue,0);
                    else
                        addEodDatapoints(datasetName,dt, open, hi, lo, close, vol, 0, 0, 0);
                }

                numberOfPoints++;
            }
            catch(Exception e)
            {
            	// A parse error drops the offending row from the list; the remaining rows are still
            	// applied.
            	dStrings.removeElementAt(i);
            	// Stepping back keeps the row that slid into position i from being skipped.
            	i--;
            }
            }
        	
        return numberOfPoints;
    }


    // packs "yyyyMMdd.HHmmss" into a single yyyyMMddHHmmss number
    protected double getFromTsdDate(String d)
    {
        // A date with no time part gets zero hours, minutes and seconds. A time part of 093015
        // contributes 9 * 10000 + 30 * 100 + 15 = 93015.
        double hour = 0, min = 0, sec = 0,year,month,date;

        StringTokenizer st = new StringTokenizer(d, ".");

        String tmp = st.nextToken();
        year = Integer.parseInt(tmp.substring(0, 4));
        month = Integer.parseInt(tmp.substring(4, 6));
        date = Integer.parseInt(tmp.substring(6, 8));

        if(st.hasMoreTokens())
        {
            tmp = st.nextToken();
            hour = Integer.parseInt(tmp.substring(0,2));
            min = Integer.parseInt(tmp.substring(2,4));
            sec = Integer.parseInt(tmp.substring(4,6));
        }

        year *= 1E10;
        month *= 1E08;
        date *= 1E06;
        hour *= 10000.0;
        min *= 100.0;
        sec *= 1;
  
        return year + month + date + hour + min + sec; 
        
    } 
  
}
