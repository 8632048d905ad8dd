/*
 * Reads filter definitions from a text config file into three structures keyed by filter name: the
 * ordered name list, the owning user name and the parameter text. createFileOnDisk writes the same
 * structures back to the same path in the same line format. Any entries added to or removed from
 * the public fields between the two calls are therefore saved.
 */
package com.belmebex.tradeanywhere.rulesengine;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.util.BelmebexLogger;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

public class LoadFilter {
	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory
			.getBelmebexLogger(LoadFilter.class);

	public HashMap filterandUserName = null;
	public HashMap filterAndOthereParamater = null;
	public String configFileName = "";
	private RandomAccessFile ra = null;

	public List filterList = null;

	/**
	 * Loads the filters from the ini file
	 * 
	 * @param inifilename
	 *            full path of *.Ini file.
	 */
	public LoadFilter(String inifilename) {
		filterandUserName = new HashMap();
		filterAndOthereParamater = new HashMap();
		filterList = new ArrayList();
		String key = null;
		String line = null;
		configFileName = inifilename;

		belmebexLogger.info("Reading from configuration file. " + inifilename);
		try {
			// each line: userName#filterName$parameters
			ra = new RandomAccessFile(inifilename, "r");
			// RandomAccessFile.readLine maps each byte to one char, so multi-byte text is not
			// decoded.
			while ((line = ra.readLine()) != null) {

				if (line.length() == 0 || line.charAt(0) == ';') // comment
				{
					continue;
				}

				// A line without "$" or "#" makes parsing throw an unchecked exception, which is
				// not an IOException, so construction fails.
				int separatorIndex = line.indexOf('$');
				// E.g. "user1#gainers$X~true~..." gives user user1, key gainers and parameters
				// "X~true~...". Only the first "$" splits the line, so any later ones stay in the
				// parameters.
				StringTokenizer stUserName = new StringTokenizer(line.substring(0,
						separatorIndex), "#");
				String valueUserName = stUserName.nextToken();
				key = stUserName.nextToken();
				String valueFieldName = line.substring(separatorIndex + 1);

				// A repeated filter name is listed twice, while the maps keep only its last line.
				filterList.add(key);
				filterandUserName.put(key, valueUserName);
				filterAndOthereParamater.put(key, valueFieldName);
				belmebexLogger
						.info("Read configuration setting name = " + key
								+ " value User Name = " + valueUserName);
				belmebexLogger
						.info("Read configuration setting name = " + key
								+ " value Field Name = " + valueFieldName);
			}
			ra.close();
		} catch (IOException e) {
			belmebexLogger.fatal("Fatal Error: " + e.getLocalizedMessage());
		}
		belmebexLogger.info("Finished reading from configuration file. "
				+ inifilename);
	}

	public boolean readIni(String inifilename) {

		return true;
	}

	public String getParameter(String key) {
		return null;
	}

	/**
	 * Deletes an existing file first, because opening it in "rw" mode would otherwise leave old
	 * bytes past the new end. Each line is trimmed and ended with CR LF. Any failure is only
	 * logged at warn and may leave a partial file.
	 */
	public void createFileOnDisk() {
		try {
			File file = new File(configFileName);
			RandomAccessFile templateFile = null;
			if (file.exists()) {
				file.delete();
				templateFile = new RandomAccessFile(file, "rw");
			} else {
				templateFile = new RandomAccessFile(file, "rw");
			}

			String filterName = "";
			String userName = "";
			String saveString = "";

			for (int filterCount = 0; filterCount < filterList.size(); filterCount++) {
				filterName = filterList.get(filterCount).toString();
				userName = (String) filterandUserName.get(filterName);
				saveString = (String) filterAndOthereParamater.get(filterName);
				saveString = userName + "#" + filterName + "$" + saveString;
				templateFile.writeBytes(saveString.trim());
				templateFile.write(13);
				templateFile.write(10);
			}

			templateFile.close();

		} catch (Exception e) {
			belmebexLogger.warn("Could Not Save the Filter");
		}
	}
}
