/*
 * Indexes Scrip records for one exchange in three sorted maps: symbol to Scrip, token to symbol,
 * and company name to symbol. addToMap fills all three at once. The getters return exact matches,
 * and the lookup methods return sorted tail views that begin at an upper-cased search key.
 */
package com.belmebex.tradeanywhere.security;

import java.io.Serializable;
import java.util.Comparator;
import java.util.SortedMap;
import java.util.TreeMap;

public 	class SecurityMap implements Serializable,Comparator {
	private static final long serialVersionUID = 1L;
	private String exchange ="";
	private TreeMap tickerMap = null;
	private TreeMap tokenMap = null;
	private TreeMap descMap = null;
	private int i;

	public SecurityMap(String exch) {
		exchange = exch;
		i=0;
		// All three maps are ordered by this object's compare, which is plain case-sensitive
		// String order, so every key must be a non-null String.
		tickerMap = new TreeMap(this);
		tokenMap = new TreeMap(this);
		descMap = new TreeMap(this);
	}
	
	
	/**
	 * A null Scrip is ignored. A later Scrip with the same symbol, token or company name replaces
	 * the earlier entry for that key.
	 */
	public void addToMap(Scrip s) {
	   if(tickerMap!=null && s!=null) {
	      tickerMap.put(s.getSymbol(),s);
	  }
	  
	  if(tokenMap!=null && s!=null ) {
	        tokenMap.put(s.getToken(),s.getSymbol());
	    }
	  
	   if(descMap!=null && s!=null ) {
	      descMap.put(s.getCompanyName(),s.getSymbol());
	    }
	}

	/**
	 * Takes the tail view from the upper-cased key and accepts only an exact key match in it,
	 * returning null otherwise.
	 */
	public Scrip getScrip(String key) {
	    Scrip scrip=null;
	    SortedMap subMap = lookup(key);
	    if (key!=null && subMap!=null && subMap.containsKey(key.toUpperCase())) {
	      scrip = (Scrip)subMap.get(key.toUpperCase());
	    	}
	    return scrip;
	}
	
	public String getSymbolFromToken(String token) {
	   String symbol = null;
	   // Exact, case-sensitive match on the token as stored; unlike the lookup methods it does not
	   // upper-case its argument.
	   if (tokenMap.get(token)!=null) {
		  symbol = (String) tokenMap.get(token);;
	   }
	   return symbol;
	
	}
	
	
   public String getSymbolFromDesc(String desc) {
	   String symbol = null;
	   if (descMap.get(desc)!=null)
		  symbol = (String) descMap.get(desc);
	   return symbol;
	
	}
	
	/**
	 * The result is a live view of every ticker entry whose key sorts at or after the upper-cased
	 * string, so searching "inf" starts at "INF" and later additions to the map show through it.
	 */
	public SortedMap lookup(String searchString) {
	   if(tickerMap!=null) {
	   	  return tickerMap.tailMap(searchString.toUpperCase());
	    }
	  else 
	  	{return null;}	
	}
	
	public SortedMap lookupByToken(String token) {
	   if(tokenMap!=null) {
	   	  return tokenMap.tailMap(token.toUpperCase());
	    }
	  else 
	  	{return null;}	
	}
	
	public SortedMap lookupByDesc(String Desc) {
	   if(descMap!=null) {
	   	  return descMap.tailMap(Desc.toUpperCase());
	   }
	  else 
	  	{return null;}	
	}
	
	/**
	 * Casts both keys to String, so a key of any other type throws ClassCastException.
	 */
	public int compare(Object object1, Object object2) {
		return ((String)object1).compareTo ((String)object2);
	}
	
	public boolean equals(Object object) {
		return super.equals(object);
	}
}
