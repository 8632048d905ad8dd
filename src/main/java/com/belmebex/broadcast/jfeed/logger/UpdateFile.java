/*
 * Writes quote values from a FeedReceiver into per-source text files, either fixed-width or
 * delimiter-separated. The constructor parses the output-field specification into exchange (source
 * names), exchangeFieldMap (source to its field list) and fieldMap (field to width), and every
 * writer reads these three. UpdateIntraday appends one line per call to one intraday file per
 * source, and only its first successful call opens those files and writes their headers.
 * UpdateCurrentPrice, at most once per interval, rebuilds one snapshot file per source from every
 * key in the quote table, deleting any existing file first.
 */
package com.belmebex.broadcast.jfeed.logger;

import com.belmebex.broadcast.datafeed.FeedReceiver;
import com.belmebex.util.Fmt;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.NumberFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

public class UpdateFile  {

	private HashMap 	fileMap 		= null;
	/**
	 * Maps "SOURCE.FIELD" to the column width used by formatFieldValue; for futures sources the
	 * key keeps the FO suffix.
	 */
	private HashMap 	fieldMap 		= null;
	/**
	 * Maps each source name to its ordered field names; for futures sources the names drop the FO
	 * suffix, so quote lookups use the base prefix.
	 */
	private HashMap 	exchangeFieldMap	= null;
	
	private FeedReceiver 	feedProcessor 	= null;
	private String 	valueDelimiter 	= null;

	private String[] 	fieldNames 	= null;
	/**
	 * Source names in configuration order; index i here matches index i in listOfOpenFiles and in
	 * the current-price file array.
	 */
	private String[] 	exchange 	= null;
	
	private boolean 	fixedWidth 	= true;

	/**
	 * Milliseconds; the constructor overwrites it with its Interval argument in seconds times
	 * 1000.
	 */
	private long		updateInterval 	= 10000L;
	private RandomAccessFile[] 	listOfOpenFiles;
	
	/**
	 * Stays zero until the intraday files open successfully; UpdateIntraday treats it as a
	 * once-only flag.
	 */
	private long 		lastTimeFileCreated 	  = 0;
	/**
	 * Zero makes the first UpdateCurrentPrice call write at once.
	 */
	private long 		lastTimeCurrentFileCreated 	  = 0;
	private FeedLogger 	fLogger = null;

	/**
	 * fp and fieldNames are checked, but fl is not, and writeToCurrentFiles reads its sourceMap.
	 */
	public UpdateFile(FeedReceiver fp,FeedLogger fl,String[] fieldNames, boolean fWidth,String delimiter,long Interval)throws Exception {
		if(fp == null)
			throw new Exception("Feed Processor is null");
		
		if(fieldNames == null)
			throw new Exception("Output Fields are not Specified for the FileLog Type");
		
		fieldMap 		= new HashMap();
		exchangeFieldMap 	= new HashMap();
		fileMap 		= new HashMap();

		fixedWidth 		= fWidth;
		valueDelimiter 		= delimiter;
		// Example: Interval 10 gives 10000 ms between current-price rewrites.
		updateInterval 		= Interval*1000;
		feedProcessor 		= fp;
		fLogger		= fl;
		
		setOutputFields(fieldNames);
	}
	
	// Each entry is "SOURCE^FIELD,width^FIELD,width..."; widths are keyed by "SOURCE.FIELD".
	private void setOutputFields(String[] fieldNames) throws Exception {

		String exchangeField[] 		= null;
		String keyPair 			= null;
		String sourceName 		= null;
		String y = null;
		String x = null;
		int count 		= 0;
		Integer 	vPair 		= null;
		try {
			exchange 			= new String[fieldNames.length];
			for(int i = 0; i < fieldNames.length; i++) {
				StringTokenizer st = new StringTokenizer(fieldNames[i],"^");
				// The first token is the source, so the rest count the fields; an empty entry
				// gives -1 here, and the array error surfaces as the generic exception below.
				int noOfExchanges = st.countTokens() - 1; 
				exchangeField= new String[noOfExchanges];
				if(st.countTokens() > 0) {
					sourceName = st.nextToken().toUpperCase().trim();
					while(st.hasMoreTokens()) {
						StringTokenizer sToken = new StringTokenizer(st.nextToken().trim(),",");
						if(sToken.hasMoreTokens()) {
							// For an entry such as "NSEFO^LTP,8" the width key is "NSEFO.LTP" but
							// the stored field is "NSE.LTP", so lookups use the base prefix while
							// formatting still finds the futures width.
							if(sourceName.endsWith("FO")) {
								y = sourceName.substring(0,sourceName.length()-2);
								x = sToken.nextToken().toUpperCase().trim();
								// A field token without a width, or with a non-numeric width,
								// throws here and is reported only as the generic error.
								vPair  = new Integer(sToken.nextToken().trim());
								fieldMap.put((y+"FO.")+x,vPair);
								exchangeField[count++] = y+"."+x;
							} else {
								keyPair = sourceName + "." + sToken.nextToken().toUpperCase().trim();
								vPair  = new Integer(sToken.nextToken().trim());
								fieldMap.put(keyPair,vPair);
								exchangeField[count++] = keyPair;
							}
						}						
					}
					exchangeFieldMap.put(sourceName,exchangeField);
					exchange[i] = sourceName;	
					// Reset so the next source gets its own array and count restarts at zero.
					exchangeField = null;
					count = 0;
				}
			}
		}
		catch(Exception e) {throw new Exception("There is an Error while Processing the Output FieldNames"); }
	}

	private void createIntradayFiles() {
		closeIntradayFiles();

		listOfOpenFiles = new RandomAccessFile[exchange.length];
		// Any failure closes the files and leaves listOfOpenFiles null, which keeps UpdateIntraday
		// from marking the files as created.
		try {
			for (int i = 0; i < exchange.length; i++) {
				listOfOpenFiles[i] = new RandomAccessFile(generateIntradayFileName(exchange[i]), "rw");
				// Moves the file pointer to the end so writes append to an existing file instead
				// of overwriting it.
				listOfOpenFiles[i].skipBytes((int) listOfOpenFiles[i].length());
			}
		} catch (Exception ex) { closeIntradayFiles(); }
	}

	private void closeIntradayFiles() {
		if (listOfOpenFiles == null) return;

		try {
			for (int i = 0; i < exchange.length; i++) {
				listOfOpenFiles[i].close();
				listOfOpenFiles[i] = null;
			}
			listOfOpenFiles = null;
		} catch (Exception ex) {listOfOpenFiles = null;	}
	}

	/**
	 * Writes to the first source whose name matches case-insensitively; unknown sources and I/O
	 * errors are dropped without notice.
	 */
	private void writeToIntradayFile(String sourceName, String line) {
		try {
			for (int i = 0; i < exchange.length; i++) {
				if (exchange[i].equalsIgnoreCase(sourceName)) {
					listOfOpenFiles[i].writeBytes(line);
					break;
				}
			}
		} catch (Exception ex) {}
	}

	/**
	 * Any error inside is swallowed, so a source with no configured fields writes nothing.
	 */
	public void UpdateIntraday(String sourceName,String scripCode,boolean futures, String sID) throws Exception {
		String[] 	fieldNames		= null;
		String line		= "";
		String tmp 		= "";
		long dt = new Date().getTime();
		
		// Futures quotes use the FO configuration, e.g. "NSE" becomes "NSEFO".
		if(futures) sourceName+="FO";
		
		fieldNames = (String[])exchangeFieldMap.get(sourceName);
		try
		{
			for(int loop=0; loop<fieldNames.length; loop++) {
				// A field whose name contains ".SID" takes the caller's sID instead of a quote
				// lookup.
				if(fieldNames[loop].trim().contains(".SID")) 
					tmp = sID;
				else
					tmp = feedProcessor.getQuoteFieldValue(scripCode,fieldNames[loop]);
				
				if(tmp==null)
					tmp = "";
				
				// Compared case-insensitively because setOutputFields upper-cases the stored
				// names; for futures sources the Contract column shows the scrip code itself.
				if((fieldNames[loop].equalsIgnoreCase("NSE.Contract") || fieldNames[loop].equalsIgnoreCase("BSE.Contract")) && sourceName.endsWith("FO"))
					tmp = scripCode;
				
				// Commas are stripped, e.g. "1,234.50" becomes "1234.50".
				if(tmp.indexOf(",") != -1) tmp=removeCommas(tmp);
				
				if(fixedWidth) {
					// The width key is the source plus the field's ".FIELD" suffix, which matches
					// how setOutputFields keyed fieldMap for both plain and FO sources.
					tmp = formatFieldValue(tmp,sourceName+fieldNames[loop].substring(fieldNames[loop].indexOf(".")));
					line += tmp;
				}
				else {
					line += tmp;
					// The delimiter goes only between values, never after the last one.
					if(loop < fieldNames.length-1)
						line += valueDelimiter;
				}
			}
			
			line += System.getProperty("line.separator");
			
			// Only the first call opens the files and writes headers; every later call appends to
			// those same files.
			if(lastTimeFileCreated == 0) {
				createIntradayFiles();
				writeHeadersForIntraday();
				// Only a successful open sets the flag, so a failed open is tried again on the
				// next call.
				if(listOfOpenFiles != null) lastTimeFileCreated = dt;
			}
			
			writeToIntradayFile(sourceName, line);
			
		}
		catch(Exception e) {}
	}
	
	private String removeCommas(String price)
	{
		String tmp = new String();
		StringTokenizer st = new StringTokenizer(price,",");
		while(st.hasMoreTokens()) {
			tmp+=st.nextToken();
		}
		return tmp;
	}
	
	private void writeHeadersForIntraday() throws Exception
	{	
		String[] 	fieldNames		= null;
		String line	= null;
		String tmp = "";
		
		for(int i = 0;i < exchange.length;i++) {
			fieldNames = (String[])exchangeFieldMap.get(exchange[i]);
			line = "";
			tmp = "";
			for(int j = 0; j < fieldNames.length; j++) {
				if(fixedWidth) {
					tmp = fieldNames[j].substring(fieldNames[j].indexOf(".")+1);
					// Header names are the part after the dot, cut or formatted to the same widths
					// as the data so the columns line up.
					tmp = formatFieldValue(tmp,exchange[i]+fieldNames[j].substring(fieldNames[j].indexOf(".")));
					line += tmp;
				}
				else {
					line += (fieldNames[j].substring(fieldNames[j].indexOf(".")+1));	
					if(j<fieldNames.length -1) 
						line += valueDelimiter;
				}
			}
			line += System.getProperty("line.separator");
			writeToIntradayFile(exchange[i], line);
		}
	}

	////////CURRENT PRICE/////////////////////
	private void closeCurrentFiles(RandomAccessFile[] listOfFiles) {
		
		if (listOfFiles == null) return;
		
		try {
			for (int i = 0; i < exchange.length; i++) {
				listOfFiles[i].close();
				listOfFiles[i] = null;
			}
			listOfFiles = null;
		} catch (Exception ex) {listOfFiles = null;	}
	}
	
	/**
	 * Each run recreates the files, so a snapshot holds only the quotes present at that moment.
	 */
	private void writeToCurrentFiles() {
		String[] 	fieldNames		= null;
		
		String line	= null;
		String tmp 		= null;
		String 		sourceName 		= null;
		String 		scripCode 		= null;
		String		FUTURESDELIMITER 	= FeedReceiver.getFuturesDelimiter();
		Iterator 	listOfAllKeys 	= null;
		boolean 	futures 		= false;
		String fileName = null;
		RandomAccessFile[] listOfFiles = new RandomAccessFile[exchange.length]; 
		
		listOfAllKeys = feedProcessor.getQuoteTableKeySet();
		
		try {
			for(int i = 0; i < exchange.length; i++) {
				fileName = generateCurrentFileName(exchange[i],IniReader.isCurrentFileWithTime());
				File f = new File(fileName);
				// Deleting first makes each run a full rewrite rather than an append.
				if(f.exists()) f.delete();
				listOfFiles[i] = new RandomAccessFile(fileName,"rw");
				fieldNames = (String[])exchangeFieldMap.get(exchange[i]);
				writeHeadersForCurrent(listOfFiles[i],fieldNames,exchange[i]);
			}
		}
		catch(Exception e) {}

		// With no keys the files still exist, holding only headers.
		if(listOfAllKeys == null) {
			closeCurrentFiles(listOfFiles);
			return;
		}

		while(listOfAllKeys.hasNext()) {
			tmp = (String)listOfAllKeys.next();
			try {
				// Keys have the form "id!scrip": the numeric id is mapped to a source name through
				// fLogger.sourceMap, and a key without "!" or with a non-numeric id throws and is
				// skipped.
				sourceName = tmp.substring(0,tmp.indexOf("!"));
				sourceName = (String)fLogger.sourceMap.get(new Integer(sourceName));
				scripCode = tmp.substring(tmp.indexOf("!")+1);
				// The futures delimiter anywhere in the key marks a futures quote.
				futures = (tmp.indexOf(FUTURESDELIMITER) != -1);
				
				if (futures)
					sourceName += "FO";
				
				fieldNames = (String[])exchangeFieldMap.get(sourceName);
				
				if(fieldNames == null) continue;
	
				line = "";
				
				for(int loop=0; loop<fieldNames.length; loop++) {
					// Fields ending in SCRIPCODE take the code parsed from the key; unlike
					// UpdateIntraday, commas are not removed here.
					if(fieldNames[loop].endsWith("SCRIPCODE"))
						tmp = scripCode;
					else
						tmp = feedProcessor.getQuoteFieldValue(scripCode,fieldNames[loop]);
					
					if(tmp==null)
						tmp = "";
					
					if(fixedWidth) {
						tmp = formatFieldValue(tmp,sourceName+fieldNames[loop].substring(fieldNames[loop].indexOf(".")));
						line += tmp;
					}
					else {
						line += tmp;
						if(loop < fieldNames.length-1)
							line += valueDelimiter;
					}
				}
				
				line += System.getProperty("line.separator");
				
				for (int i = 0; i < exchange.length; i++) {
					if (exchange[i].equalsIgnoreCase(sourceName)) {
						listOfFiles[i].writeBytes(line);
						break;
					}
				}
			}
			catch (Exception ex) {}
		}
		closeCurrentFiles(listOfFiles);
	}
	
	private void writeHeadersForCurrent(RandomAccessFile ras,String[] fieldNames,String sourceName) throws Exception
	{	
		String line	= "";
		String tmp = "";
		for(int i = 0;i < fieldNames.length;i++) {
			if(fixedWidth) {
				tmp = fieldNames[i].substring(fieldNames[i].indexOf(".")+1);
				tmp = formatFieldValue(tmp,sourceName+fieldNames[i].substring(fieldNames[i].indexOf(".")));
				line += tmp;
			}
			else {
				line += fieldNames[i].substring(fieldNames[i].indexOf(".")+1);
				if(i<fieldNames.length -1) 
					line += valueDelimiter;
			}
		}
		line += System.getProperty("line.separator");
		ras.writeBytes(line);
	}

	public void UpdateCurrentPrice() {
		long dt = new Date().getTime();
		// More than updateInterval must pass; e.g. with 10000 ms, a call 9 s after the last write
		// does nothing.
		if((dt-lastTimeCurrentFileCreated)>updateInterval) {
			writeToCurrentFiles();
			lastTimeCurrentFileCreated = dt;
		}
	}
/////////////////////////////////////////////	

	private String formatFieldValue(String value, String fieldName) throws Exception	{
		// A field with no width entry throws when unboxed. Longer values are cut, e.g. width 4
		// turns "ABCDEF" into "ABCD"; shorter ones go to Fmt.fmt with the width.
		int fieldWidth = ((Integer)fieldMap.get(fieldName)).intValue();
		if(value.length() > fieldWidth)
			return value.substring(0,fieldWidth);
		else
			return Fmt.fmt(value, fieldWidth, 2);
	}

	/**
	 * Builds the configured directory path, then a yyyyMMddHHmmss stamp of the current time, "."
	 * and the source, plus any configured extension; mkdir creates at most one missing directory
	 * level.
	 */
	private String generateIntradayFileName(String sourceName) {
		String fileName = IniReader.getFilePath();
		File dir = new File(fileName);
		if(!dir.exists()) dir.mkdir();
		if(!fileName.endsWith(System.getProperty("file.separator")))
			fileName += System.getProperty("file.separator");
		java.text.NumberFormat nf = java.text.NumberFormat.getNumberInstance();
		// Pads each part to two digits, e.g. 5 becomes "05".
		nf.setMinimumIntegerDigits(2);
		java.util.Date date = new java.util.Date();
		// Date.getYear counts from 1900.
		fileName += date.getYear()+1900;
		fileName += nf.format(date.getMonth()+1);
		fileName += nf.format(date.getDate());
		fileName += nf.format(date.getHours());
		fileName += nf.format(date.getMinutes());
		fileName += nf.format(date.getSeconds());
		fileName += ("."+sourceName);
		if(IniReader.getFileExtension()!=null)
			fileName += IniReader.getFileExtension();
		return fileName;
	}

	private String generateCurrentFileName(String sourceName,boolean withTime) {
		String fileName = IniReader.getFilePath();
		File curFile = new File(fileName);
		if(!curFile.exists()) curFile.mkdir();
		if(!fileName.endsWith(System.getProperty("file.separator")))
			fileName += System.getProperty("file.separator");

		java.text.NumberFormat nf = java.text.NumberFormat.getNumberInstance();
		nf.setMinimumIntegerDigits(2);
		
		java.util.Date dateTime = new java.util.Date();
		String month = null;
		String date = null;
		String hour = null;
		String minute = null;
		String second = null;
		
		month 	= new StringBuilder().append(nf.format(dateTime.getMonth()+1)).toString();
		date	= new StringBuilder().append(nf.format(dateTime.getDate())).toString();
		hour 	= new StringBuilder().append(nf.format(dateTime.getHours())).toString();
		minute 	= new StringBuilder().append(nf.format(dateTime.getMinutes())).toString();
		second 	= new StringBuilder().append(nf.format(dateTime.getSeconds())).toString();
		
		// Without the time, every rewrite on the same day reuses one file per source; with it,
		// each rewrite makes a new file.
		if(withTime) {
			fileName += dateTime.getYear()+1900;
			fileName += month;
			fileName += date;
			fileName += hour;
			fileName += minute;
			fileName += second;
		}
		else {
			fileName += dateTime.getYear()+1900;
			fileName += month;
			fileName += date;
		}
		fileName += ("."+sourceName);
		if(IniReader.getFileExtension()!=null)
			fileName += IniReader.getFileExtension();
		return fileName;
	}

}
