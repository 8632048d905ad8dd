package com.belmebex.tradeanywhere.httptradingserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * This class is used to send the packet to all the client who have subscribed for particular
 * scrip.<br/>
 * This will get the txt file of stored(backup) stored at path folder, saving only one file for one exchange with scrip name.
 */
public class DefaultDomainDistributor extends Thread implements FilenameFilter {

	/**
	 * A running reference to IniReader
	 */
	private IniReader iniReader = null;
	
	/**
	 * The holder for the domain broadcasters
	 */
	private Hashtable<String, DomainBroadcast> domainTable = null;
	
	/**
	 * used for fast searching of a key whether is being subscription or not.
	 */
	private List<String> keyList = null;
	
	/**
	 * this contains the name of the exchange 
	 */
	private String[] exgSource = { "BSE", "NSE", "MCX", "NCDEX", "FONSE", "CDNSE", "OTHERS" };
	
	/**
	 * this list holds information for all scrips which is being fetched by some clients.
	 */
	private List<String> backupTable = null;
	
	/**
	 * The path which the directory where the scrip list is being backup
	 */
	private String path = "";
	
	/**
	 * Whether registered packets are sent to all the domains
	 */
	private boolean sendMulticast = false;
	
	/**
	 * The logger used to log information
	 */
	private Logger logger = Logger.getLogger(DefaultDomainDistributor.class);

	/**
	 * This determines how much data should be stored in the list.<br/>
	 * This value will be used to limit the loading of the list. This value is set from the ini file with 
	 * key as MaxScripsToLoad
	 */
	private int maxScripsToUpload = 5000;
	
	/**
	 * Construction also registers the shutdown writer and loads saved scrip keys, so the ini
	 * values must be readable at this point.
	 */
	public DefaultDomainDistributor(Hashtable<String, DomainBroadcast> domainTable,
			IniReader iniReader) {
		this.domainTable = domainTable;
		this.iniReader = iniReader;
		keyList = new ArrayList<String>(100);
		backupTable = new ArrayList<String>(100);
		
		//adding self written shutdown hook 
		Runtime.getRuntime().addShutdownHook(new ScripWriter());
		
		//reading maximum scrips to load from ini file 
		try { maxScripsToUpload = Integer.parseInt(iniReader.getParameter("MaxScripsToLoad")); }
		catch (Exception exception) { }
		
		loadData();
	}
	
	/**
	 * Runs at JVM shutdown. It writes each backed-up depth key (containing ".2") to
	 * "Scrips.<exchange>" under the scrip path, storing only the part after '!'.
	 */
	class ScripWriter extends Thread {
		
		public void run() {
			String tmp = null;
			if( ( tmp = iniReader.getParameter("ScripListPath") ) != null )
			{
				path = tmp;
				if(!path.endsWith(File.separator)) { path += File.separator; }
			}
			
			File f = new File(path);
			// The path is re-read from the ini at shutdown, so it may differ from the one used
			// when loading.
			if( !(f.exists() || f.mkdirs()) )	
				throw new RuntimeException("Unable to write since path is not set " + path);
			
			Map<String, RandomAccessFile> map = new HashMap<String, RandomAccessFile>();
			RandomAccessFile[] files = new RandomAccessFile[exgSource.length];
			
			for(int i=0; i<exgSource.length; i++) {
				try { 
					// "rw" does not truncate, so the old content is cleared before writing.
					files[i] = new RandomAccessFile(
							new File(new StringBuilder(path).append("Scrips.")
									.append(exgSource[i]).toString()), "rw");
					files[i].setLength(0);
				} 
				catch (IOException exception) { }
				// A file that failed to open is stored as null. Writing to it then throws and
				// stops the remaining writes, though close failures are ignored.
				map.put(exgSource[i], files[i]);
			}
			
			Iterator<String> iterator = backupTable.iterator();
			logger.debug("started writing most viewed scrips in files");
			try {
				String scrip = null;
				while( iterator.hasNext()) {
					scrip = iterator.next();
					if(scrip.indexOf(".2") == -1) { continue; }
					// For example, "4.2!ACC" maps to NSE and writes "ACC". Keys with an unknown
					// prefix go to OTHERS.
					map.get(getExchange(scrip)).
						write((scrip.substring(scrip.indexOf("!")+1)+"\r\n").getBytes());
				}
			}
			catch(Exception exception) {
				logger.debug(exception.getLocalizedMessage());
			}
			finally {
				for(int i=0; i<files.length; i++) {
					try { files[i].close(); } catch(Exception exception) { }
				} 
			}
		}
		
	} 
	
	public void loadData() {
		try {
			String tmp = null;
			if( ( tmp = iniReader.getParameter("ScripListPath") ) != null )
			{
				path = tmp;
				if(!path.endsWith(File.separator)) { path += File.separator; }
			}
		
			File f = new File(path);
			if(!f.exists()) {
				// A newly created directory is empty, so there is nothing to load.
				if(f.mkdirs()) { return; }
				throw new Exception(new StringBuilder("Unable to create ").append(path).toString());
			}
			String [] files = (String[])null;
			
			if( (files = f.list()) == null ) { return; }
			
			BufferedReader buddfRead = null;
			for(int i=0; i<files.length; i++) {
				try {
					buddfRead = new BufferedReader(
							new FileReader(new StringBuilder(path).append(files[i]).toString()));
					String line = null;
					String str  = null;
					String quotePrefix = "";
					String depthPrefix = "";
					
					// The exchange is the text after the first '.' of the file name, for example
					// "Scrips.NSE" gives "NSE". accept() is not applied here, so every file in the
					// directory is read.
					String exechange = files[i].substring(files[i].indexOf(".") + 1 );
					if(exechange.equalsIgnoreCase("BSE")) { 
						quotePrefix = "1.1!"; depthPrefix = "1.2!"; }
					else if( exechange.equalsIgnoreCase("NSE") || 
							 exechange.equalsIgnoreCase("FONSE")) { 
						// FONSE shares the NSE prefixes, so its scrips load as NSE keys, and the
						// writer also files them under NSE.
						quotePrefix = "4.1!"; depthPrefix = "4.2!"; }
					else if( exechange.equalsIgnoreCase("MCX")) { 
						quotePrefix = "7.1!"; depthPrefix = "7.2!"; }
					else if( exechange.equalsIgnoreCase("NCDEX")) { 
						quotePrefix = "8.1!"; depthPrefix = "8.2!"; }
					else if( exechange.equalsIgnoreCase("CDNSE")) { 
						quotePrefix = "13.1!"; depthPrefix = "13.2!"; }
					
					int counter = 0;
					while( (line = buddfRead.readLine()) != null ) { 
						// Keys are upper-cased and duplicates skipped. Each line adds a quote key
						// and a depth key, for example "4.1!ACC" and "4.2!ACC".
						if(keyList.contains(( str = (quotePrefix + line).toUpperCase()))) { continue; }
						// The limit applies per file, counting only new scrips. Because keyList is
						// a linear List, contains gets slower as it grows.
						if(counter++ >= maxScripsToUpload ) { break; }
						keyList.add(str);
						keyList.add((depthPrefix + line).toUpperCase());
					}
				}
				catch(Exception exception) { }
				finally{ if(buddfRead != null) { buddfRead.close(); } }
			}
		} 
		catch(Exception exception) {
			logger.debug(exception.getLocalizedMessage());
		}
	}
	
	/**
	 * Check if this key is registered with the distributor or not.
	 */
	private boolean isRegistred(String key) {
		return keyList.contains(key);
	}
	
	/**
	 * This will send the packet to the client registered with the server. 
	 */
	public void sendPacket(FinalPacket packet) {
		try {
			// Packets go out only when multicast is enabled and the key was loaded at startup.
			// They are sent to every domain broadcaster.
			if(sendMulticast && isRegistred(packet.key)) {
				Enumeration<String> enumeration = domainTable.keys();
				while(enumeration.hasMoreElements()) {
					String key = enumeration.nextElement();
					domainTable.get(key).sendPacket(packet);
				}
			}
		}
		catch(Exception exception) { }
	}

	/**
	 * This determines the file extension, if not matched with filename it returns false reject the file.
	 */
	public boolean accept(File dir, String name) {
		int pos = 0;
		
		boolean flag = false;
		
		if((pos = name.indexOf(".")) == -1) { return flag; }
		
		for(int i=0; i<exgSource.length; i++) {
			// Only the text after the first '.' is compared, ignoring case, so "Scrips.nse" passes
			// and "a.b.NSE" does not.
			if(name.substring(pos+1).equalsIgnoreCase(exgSource[i])) { 
				flag = true; 
				break; 
			}
		}
		return flag;
	}
	
	/**
	 * Adds the key to the backup list if it is not already there
	 */
	public void addBackupList(String key) {
		// Linear check against duplicates. The shutdown writer persists this list.
		if(!backupTable.contains(key)) { backupTable.add(key); }
	}
	
	private String getExchange(String key) {
		// The prefixes must match those assigned in loadData, or reloaded keys will not line up
		// with the files written.
		if(key.startsWith("1.")) return "BSE";
		else if(key.startsWith("4.")) return "NSE";
		else if(key.startsWith("7.")) return "MCX";
		else if(key.startsWith("8.")) return "NCDEX";
		else if(key.startsWith("13.")) return "CDNSE";
		return "OTHERS";
	}

	public void setSendMulticast(boolean sendMulticast) {
		this.sendMulticast = sendMulticast;
	}

}
