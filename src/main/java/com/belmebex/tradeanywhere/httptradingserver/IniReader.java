package com.belmebex.tradeanywhere.httptradingserver;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.util.BELMEBEXKeyStore;
import com.belmebex.util.BelmebexLogger;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;

/**
 * <p>
 * This class is responsible for Reading a configuration file and putting them
 * into Hashtable. The Parameters can be obtained using the getParameter method.
 * </p>
 */
public class IniReader {

	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(IniReader.class);
	private Hashtable parameters;
	private String configFileName;
	private Properties configParams;
	
	/**
	 * Static, so every IniReader shares these values, and the most recent readIni call sets them.
	 */
	public static int setOfRecs = 50;
	public static long delay = 0;

	public IniReader() {
		configFileName = "";
		configParams=new Properties();
		
	}

	/**
	 * Loads the configuration file as properties, merges NonSPC.properties when
	 * SPC is disabled and reads the send delay and record count settings.
	 */
	public boolean readIni(String inifilename) {
		InputStream iStream = null;
		BELMEBEXKeyStore keyStore = null;
		
		configFileName = inifilename;
		
		belmebexLogger.info("Reading from configuration file. " + inifilename);
		
		try {
			configParams.load(new FileInputStream(inifilename));
			String spcCheck=configParams.getProperty("ISSPCENABLED");
			
			// Non-SPC settings merge only when ISSPCENABLED is present and not "true" (case
			// ignored). If the key is absent, nothing is merged.
			if(spcCheck!=null && !Boolean.parseBoolean(spcCheck))
			{
			// NonSPC.properties is resolved against the working directory. A missing file is only
			// logged, and loading continues. Its values replace any keys with the same name.
			try {
				Properties nonSpcParam = new Properties();
				nonSpcParam.load(new FileInputStream("NonSPC.properties"));
				configParams.putAll(nonSpcParam);				
			} catch (IOException ioEx) {
				belmebexLogger.warn(" " + ioEx.getLocalizedMessage());
			}
			}
			
			// A missing or non-numeric SENDDELAY falls back to 0, and a bad NOOFRECS falls back to
			// 50.
			try {
				delay = Long.parseLong((configParams.getProperty("SENDDELAY")));
			}catch(Exception e){
				delay = 0;
			}
			
			try{
				setOfRecs = Integer.parseInt((configParams.getProperty("NOOFRECS")));
			}catch(Exception e){
				setOfRecs = 50;
			}
			
			// Set only when loading succeeds, and it refers to the same object as configParams.
			// Until setParameters replaces it, setParameter changes are visible to getParameter.
			parameters = configParams;
		} catch (IOException e) {
			belmebexLogger.fatal("Fatal Error: " + e.getLocalizedMessage());
			return false;
		}

		belmebexLogger.info("Finished reading from configuration file. " + inifilename);
		return true;
	}

	/**
	 * Gets the value for the specified parameter from the loaded configuration.
	 */
	public String getParameter(String key) {
		// The key is trimmed, so " A " finds "A". A null key throws.
		return (String) configParams.get(key.trim());
	}

	public Hashtable getParameters() {
		return parameters;
	}

	public void setParameters(Hashtable parameters) {
		this.parameters = parameters;
	}

	public String getConfigFileName() {
		return configFileName;
	}

	public void setConfigFileName(String configFileName) {
		this.configFileName = configFileName;
	}

	public Object setParameter(Object key, Object value) {
		return this.parameters.put(key, value);
	}
	
	/**
	 * Entries here replace loaded configuration values that have the same key.
	 */
	public void putMasterData(HashMap<String, String> data){
		configParams.putAll(data);
	}
}
