/*
 * Loads upper-cased, newline-separated keys from a file into a sorted map and answers whether a
 * key is allowed under include or exclude filtering.
 */
package com.belmebex.tradeanywhere.httptradingserver;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.util.BelmebexLogger;

import java.io.FileInputStream;
import java.util.Comparator;
import java.util.StringTokenizer;
import java.util.TreeMap;

public class KeyFilter implements Comparator{
	
	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(KeyFilter.class);
	private TreeMap filterMap = null;
	
	public KeyFilter(String filename) throws Exception {
		FileInputStream file = new FileInputStream(filename);
		byte[] buffer = new byte[file.available()];
		file.read(buffer, 0, buffer.length);
		file.close();
		String tmp = new String(buffer, 0, buffer.length);
		StringTokenizer st = new StringTokenizer(tmp, "\n");
		filterMap = new TreeMap(this);
		while (st.hasMoreTokens()) {
			tmp = (st.nextToken()).toUpperCase();
			filterMap.put(tmp, tmp);
		}
	}

	public boolean checkForKey(boolean exclude, String key) {
		boolean contains = false;
		
		if (filterMap == null) {
			return false;
		}
		
		try {
			// The prefix before "!" is tried as "PREFIX!*" first, then the whole key. E.g.
			// "nse!abc" matches an "NSE!*" line. A key without "!" throws inside the try and
			// yields exclude, as if nothing matched. The result is exclude XOR matched.
			String keyHeader = (key.trim()).substring(0, key.indexOf("!"));
			String starKey = keyHeader + "!" + "*";
			contains = (filterMap.get(starKey.toUpperCase()) != null);
			
			if (!contains) {
				contains = (filterMap.get(key.toUpperCase()) != null);
				return exclude ^ contains;
			}
		} catch (Exception e) {
			return exclude ^ contains;
		}
		
		return exclude ^ contains;
	}

	public int compare(Object o1, Object o2) {
		return ((String) o1).compareTo((String) o2);
	}
}
