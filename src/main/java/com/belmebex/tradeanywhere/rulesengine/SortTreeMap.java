package com.belmebex.tradeanywhere.rulesengine;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;

/**
 * Keeps quote data ordered by a numeric key that is encoded as a sortable string, and reads it
 * back in either direction.
 */
public class SortTreeMap implements Comparator{
	
	private TreeMap quoteSortMap = null;
        private NumberFormat nf = null;
	
    /**
     * Constructor for SortTreeMap.
     */
    public SortTreeMap() {
    	   quoteSortMap = new TreeMap(this);
           nf = NumberFormat.getInstance();
           // Zero decimals and no grouping, so a key of 12.345 scaled by 100 formats as "1234" or
           // "1235" depending on rounding.
           nf.setMaximumFractionDigits(0);
           nf.setMinimumFractionDigits(0);
           nf.setGroupingUsed(false);
    }

    /**
     * Method addSortedDataToTreeMap.
     * @param key
     * @param data
     */
    public void addSortedDataToTreeMap(String key,String data){
    	// Any exception, such as a non-numeric key, is swallowed and the entry is dropped.
    	try{
    	 		
                // Scale the key to hundredths and prefix a letter for its digit count;
                // compare orders the keys by their hundredths.
                String updateKey = "";
                // "null" and "NA" keys become "Anull" and "ANA". These sort as zero.
                if(key.equalsIgnoreCase("null") || key.equalsIgnoreCase("NA")){
			 updateKey = "A"+key;
		}else{
                     // For example, "12.5" becomes 1250, which has four digits and gives "D1250".
                     // "3" becomes 300, giving "C300", which sorts before "D1250"; "-1.5" gives
                     // "D-150", before "C-26". A minus sign counts toward the length, and lengths
                     // over 13 get no prefix.
                     double upperKey = Double.valueOf(key);
		     upperKey = (upperKey*100);
		     String convertInt = nf.format(upperKey);
		     int convertIntLength = convertInt.length();
                     
		     switch(convertIntLength){
		     	case 1 :
		     		convertInt = "A"+convertInt;
		     		break;
		     	case 2 :
		     		convertInt = "B"+convertInt;
		     		break;
		     	case 3 :
		     		convertInt = "C"+convertInt;
		     		break;
		     	case 4 :
		     		convertInt = "D"+convertInt;
		     		break;
		     	case 5 :
		     		convertInt = "E"+convertInt;
		     		break;
		     	case 6 :
		     		convertInt = "F"+convertInt;
		     		break;
		     	case 7 :
		     		convertInt = "G"+convertInt;
		     		break;
		     	case 8 :
		     		convertInt = "H"+convertInt;
		     		break;
		     	case 9 :
		     		convertInt = "I"+convertInt;
		     		break;
		     	case 10 :
		     		convertInt = "J"+convertInt;
		     		break;
		     	case 11 :
		     		convertInt = "K"+convertInt;
		     		break;
		     	case 12 :
		     		convertInt = "L"+convertInt;
		     		break;
		     	case 13 :
		     		convertInt = "M"+convertInt;
		     		break;
		     }
                          updateKey = convertInt.toUpperCase();
                        }
    		if(updateKey==null || updateKey==""){
    			return;
    		}
    		
    		String value = null;
    		// A repeated key replaces the earlier data rather than merging with it.
    		if((value = (String) quoteSortMap.get(updateKey))==null){
    			quoteSortMap.put(updateKey,data);
    		}else{
    			quoteSortMap.remove(updateKey);
    			quoteSortMap.put(updateKey,data);
    		}	
    	}catch(Exception e){
    		
    	}
    }
    
    /**
     * Method retrieve.
     * @return String
     */
    public String retrieve(boolean sortingOrder,int NoOfRecord){
    	// If sortingOrder is false, keys are read in ascending order; if true, in descending
    	// order. Each value is split on "^" and every token is appended with a trailing ",".
    	// Reading stops after NoOfRecord tokens, and a value of zero or less returns everything.
    	// An empty map returns "".
    	String key = "",value = "";
    	List keyList = new ArrayList();
    	String result = "";
    	int recordCount = 0;
    	if(!quoteSortMap.isEmpty()){
    		// Iterates over a copy, so changes made to quoteSortMap during the walk do not affect
    		// it.
    		TreeMap sortTreeMap = (TreeMap) quoteSortMap.clone();
    		
				//Gets a set of Key from TreeMap.
				Set set = sortTreeMap.keySet();
				Iterator iterator = set.iterator();
				while(iterator.hasNext()){
				    key = (String)iterator.next();
				  
				    // Keys are collected during the ascending pass so that the descending pass can
				    // walk them backwards.
				    keyList.add(key);
					//Ascending order.
					if(!sortingOrder){
					  
					    value = sortTreeMap.get(key).toString();
					    
					    StringTokenizer sortToken = new StringTokenizer(value,"^");	
						while(sortToken.hasMoreTokens()){
							result =result +sortToken.nextToken()+","; 
							if(recordCount+1 ==NoOfRecord){
								return result;
							}
							recordCount++;
						}	
					}
				}
				//Descending order.
					if(sortingOrder){
					    for(int i = keyList.size()-1;i >=0;i--){
					    	key = keyList.get(i).toString();
					        value = sortTreeMap.get(key).toString();
					        StringTokenizer sortToken = new StringTokenizer(value,"^");	
							while(sortToken.hasMoreTokens()){
								result =result +sortToken.nextToken()+","; 
								if(recordCount+1 ==NoOfRecord){
									return result;
								}
								recordCount++;
							}	
					    
					   
				}
				}
    	}

    	return result;
    	
    }

	public int compare(Object o1, Object o2) {
		// Numeric order of the hundredths after the letter prefix, then string order.
		int order = Double.compare(hundredths((String) o1), hundredths((String) o2));
		return order != 0 ? order : ((String) o1).compareTo((String) o2);
	}

	private double hundredths(String key) {
		try {
			return Double.parseDouble(Character.isLetter(key.charAt(0)) ? key.substring(1) : key);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
	
	public boolean equals(Object obj) {
		return super.equals(obj);
	}
	
	/**
	 * Returns the live map, not a copy.
	 */
	public TreeMap getQuoteSortMap() {
		return quoteSortMap;
	}

	public void setQuoteSortMap(TreeMap quoteSortMap) {
		this.quoteSortMap = quoteSortMap;
	}

}
