/*
 * Builds one FilterClass per filter name held by LoadFilter, keeps them in filterClassMap by name,
 * and passes each incoming quote to every filter whose exchange and segment match it. The full
 * constructor prepares a two-decimal number format, then loads per-scrip technical averages from
 * the database into technicalTreeMap. It then parses the index names whose quotes are ignored,
 * creates the filters and connects the result distributor. AddFilterToRulesEngine adds, replaces
 * or removes filters at runtime, updating LoadFilter's collections and saving them to disk. The
 * report methods join selected filter names into one separator-delimited string, or return "error"
 * when none match.
 */
package com.belmebex.tradeanywhere.rulesengine;

import com.belmebex.broadcast.datafeed.FeedReceiver;
import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.mp2kmobile.ExchangeFeedsInterface;
import com.belmebex.util.BelmebexLogger;
import com.belmebex.util.ConnectionPool;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;

/**
 * Implements Comparator so that technicalTreeMap can use this instance as its ordering.
 */
public class RulesEngine implements RulesInterface, Comparator{
	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(RulesEngine.class);
	
	/**
	 * Maps a filter name to its FilterClass; the names come from loadFilter.filterList, and
	 * filters added at runtime are named with " " plus the exchange appended.
	 */
	private HashMap filterClassMap		= null;
	private LoadFilter loadFilter		= null;
        private int BroadcastTime		= 60;
        private ExchangeFeedsInterface ExchangeFields = null;
        private RulesEngResultDistributor toFeeds = null;
      
        private int noOfJfdOutputs			    = 0;
	private String[] feedAddress				= null;
	private int[] feedPort				        = null;
		
        
	private boolean setJFDMCastOn			    = false; 
	private String jfdMcastGroup			    = null;
	private boolean scripCodeFlag				= true;
	private boolean setLog					    =true;
	private String logFilePath					= null;
	private boolean logToFile					= false;
        /**
         * Holds the uppercase index names parsed by setIndicesName; quoteArrived drops quotes
         * whose scrip code is one of them.
         */
        private List IndicesList                                     = null;
	
        private ConnectionPool tpConnPool                                   = null;
	/**
	 * Maps a scrip code to a list of ten strings whose positions follow TECH_ANALY_FIELDS.
	 */
	private TreeMap technicalTreeMap			                        = null;
	/**
	 * Position i of each list in technicalTreeMap holds the column named at position i here, so
	 * the order of this array fixes the layout of that data.
	 */
	public static String []TECH_ANALY_FIELDS 	= {"OneWeekAvgClose","OneWeekAvgTTQ","TwoWeekAvgClose"
		,"TwoWeekAvgTTQ","FiveWeekAvgClose","FiveWeekAvgTTQ","TwentyFiveWeekAvgClose"
		,"TwentyFiveWeekAvgTTQ","FiftyTwoWeekAvgClose","FiftyTwoWeekAvgTTQ"};
	private List technicalList = null;
        /**
         * Formats with exactly two decimals and no grouping, using the default locale's separator;
         * only the full constructor sets it, and setDot depends on it.
         */
        NumberFormat nf =null;
        
	/**
	 * Method RulesEngine.
	 * @param FilterPath
	 * @param BroadcastTime
	 * @param ExchangeFields
	 */
	public RulesEngine(String FilterPath,int BroadcastTime,ExchangeFeedsInterface ExchangeFields) {
		
	     // This constructor creates only the filters, leaving the technical data, number format
	     // and result distributor unset.
	     loadFilter = new LoadFilter(FilterPath);
	     filterClassMap = new HashMap();
	     this.BroadcastTime = BroadcastTime;
	     this.ExchangeFields = ExchangeFields;
	     IndicesList    = new ArrayList();
	     createInstanceOfFilterClass();
		
	}
	/**
	 * Method RulesEngine.
	 */
	public RulesEngine(ConnectionPool tpConnPool,String FilterPath,int BroadcastTime,ExchangeFeedsInterface ExchangeFields,
			int noOfJfdOutputs,String[] feedAddress,int[] feedPort,
			boolean setJFDMCastOn,String jfdMcastGroup,boolean scripCodeFlag,
			boolean setLog,String logFilePath,boolean logToFile,String indicesList)
       {        
              // The format must be set up before loadTechnicalAnalysis runs, because that method
              // formats the close averages through setDot.
              nf = NumberFormat.getInstance();
              nf.setMaximumFractionDigits(2);
              nf.setMinimumFractionDigits(2);
              nf.setGroupingUsed(false);
	     loadFilter = new LoadFilter(FilterPath);
	     filterClassMap = new HashMap();
	     IndicesList    = new ArrayList();
	     this.BroadcastTime = BroadcastTime;
	     this.ExchangeFields = ExchangeFields;
	     this.noOfJfdOutputs = noOfJfdOutputs;
	     this.feedAddress  = feedAddress;
	     this.feedPort = feedPort;
	     this.setJFDMCastOn = setJFDMCastOn;
	     this.jfdMcastGroup = jfdMcastGroup;
	     this.scripCodeFlag = scripCodeFlag;
	     this.setLog = setLog;
	     this.logFilePath	= logFilePath;
	     this.logToFile = logToFile;
	     this.tpConnPool = tpConnPool;
	     // The map needs an ordering before rows are loaded into it at step 99, and technicalList
	     // must be filled by step 98; loading also needs tpConnPool, which is set at step 95.
	     technicalTreeMap = new TreeMap(this);
	     technicalList = new ArrayList();
	     setTechnicalList();
	     loadTechnicalAnalysis();
	     // indicesList must not be null, because StringTokenizer throws on a null string.
	     setIndicesName(indicesList);
	     createInstanceOfFilterClass();
	     connectResultDistributor();
	}

	private void setTechnicalList(){
		for(int i=0;i<TECH_ANALY_FIELDS.length;i++){
			technicalList.add(TECH_ANALY_FIELDS[i].trim());
		}
	}
	private void setIndicesName(String indicesList){
		// For example, "nifty^Sensex" adds NIFTY and SENSEX; empty pieces between consecutive
		// carets produce no token.
		StringTokenizer st = new StringTokenizer(indicesList,"^");
		int total_Token = st.countTokens();
		for(int i=0;i<total_Token;i++){
			IndicesList.add(st.nextToken().toUpperCase());			
		}
	}
	/**
	 * Method createInstanceOfFilterClass.
	 */
	public void createInstanceOfFilterClass(){
                int filterCount =0;               
		// Each filter is built from its parameter string in filterAndOthereParamater and is given
		// its position in filterList as an index.
		for(filterCount = 0;filterCount < loadFilter.filterList.size();filterCount++)			{
                    String filterName = loadFilter.filterList.get(filterCount).toString();
                    FilterClass tmp = new FilterClass(this,filterName,loadFilter.filterAndOthereParamater.get(filterName).toString(),BroadcastTime,ExchangeFields,filterCount);
                    filterClassMap.put(filterName, tmp);
		}				
	}
	 private void connectResultDistributor() {

             try{

               // Missing addresses are only logged; the distributor is still constructed, and if
               // construction throws, toFeeds stays null.
               if(noOfJfdOutputs> 0 && (feedAddress == null || feedPort ==null) )
               {
                  belmebexLogger.debug("Feed Addresses not initialized");
              }

              toFeeds = new RulesEngResultDistributor(setJFDMCastOn,jfdMcastGroup,noOfJfdOutputs,feedAddress,feedPort,setLog,logFilePath);

             }catch (Exception e) {
            	 belmebexLogger.warn("Feed Addresses not initialized Exception:-- "+e.getLocalizedMessage());
            	 
             }
	
	}
	
	
	 /**
	  * Disconnects the distributor once, then stops every filter listed in loadFilter; the filters
	  * stay in filterClassMap, and an exception skips the steps that remain.
	  */
	 public void close(){
		 try{
			 if(toFeeds!=null){
				 toFeeds.disconnect();
				 toFeeds = null;
			 }
				int filterCount = 0;
				for(filterCount = 0;filterCount < loadFilter.filterList.size();filterCount++){
	            	String filterName = loadFilter.filterList.get(filterCount).toString();
	            	FilterClass filterClass = (FilterClass) filterClassMap.get(filterName);
	            	if(filterClass!=null){
	            		filterClass.stop();
	            		filterClass = null;
	            	}
	            }
		 }catch(Exception e){
			 belmebexLogger.debug("Error When Close the Connection Exception:-"+e.getLocalizedMessage());
		 }
	 }
	/**
	 * Method quoteArrived.
	 * @param exchange
	 * @param Futures
	 * @param scripCode
	 * @param quoteMap
	 * @param feedProcessor
	 */
	public void quoteArrived(String exchange,boolean Futures,String scripCode,HashMap quoteMap,FeedReceiver feedProcessor)
	{       
		try{
                // The match is exact and case-sensitive, so only a scrip code written in uppercase
                // is skipped.
                if(IndicesList.contains(scripCode)){
                    return;
                }
	    	 int filterCount = 0;
	         for(filterCount = 0;filterCount < loadFilter.filterList.size();filterCount++){
	            String filterName = loadFilter.filterList.get(filterCount).toString();
	            FilterClass filterClass = (FilterClass) filterClassMap.get(filterName);
	            // The exchange must match ignoring case, and the filter's segment flag must equal
	            // Futures; a listed name with no map entry throws here, and the catch then skips
	            // the remaining filters for this quote.
	            if(filterClass.getExchange().equalsIgnoreCase(exchange) && filterClass.isSegment()==Futures){
	            	filterClass.updationOnQuoteArrived(scripCode,quoteMap,feedProcessor,technicalTreeMap,technicalList);
	            }
	           }
	        }catch(Exception e){
	        	belmebexLogger.debug("Error When Capturing Feeds in the Rules Engine Class:-" +e.getLocalizedMessage());
	        }
                 
	}
	/**
	 * Method rulesEngineResult.
	 * @return string
	 */
    public String rulesEngineResult(String filter)
    {

    	// An unknown filter name gives "error" rather than null.
    	FilterClass filterClass = (FilterClass) filterClassMap.get(filter);
    	if(filterClass == null)
    		return "error";
    	return filterClass.getFilterResult();

    }
    /**
     * Method getQueryModeMarketReport.
     * @return String
     */

	  public String getQueryModeMarketReport()
	    {   
	        
	    	// Starting from "error" makes an empty map, or one where every filter is in result
	    	// mode, return "error"; otherwise names are joined by '^' in HashMap order, so two
	    	// such filters A and B give "A^B" or "B^A".
	    	String result = "error",singleResult = "";
	    	//Gets a set of Key from HashMap.
	    	Set set =  filterClassMap.keySet();
	    	Iterator iterator = set.iterator();
		
	    	while(iterator.hasNext()){
	    		singleResult = (String) iterator.next();
	    		FilterClass filterClass = (FilterClass) filterClassMap.get(singleResult);
	    		if(filterClass !=null){
	    			if(!filterClass.isResultMode()){
	    				if(result == null || result.equalsIgnoreCase("error")){
	    					result = singleResult;
	    				}else{
	    					result = result +"^"+singleResult;
	    				}
	    			}
	    		}
	    	}
	    	return result;
	    } 
          /**
           * Returns "name#params" entries joined by '$' for filters created by UserName on
           * Exchange, both compared ignoring case; every key in filterClassMap needs an entry in
           * filterandUserName, or toString throws.
           */
          public String getQBModeMarketReport(String UserName,String Exchange)
	    {   
	        
	    	String result = "error",singleResult = "",filterCreator = "";
	    	//Gets a set of Key from HashMap.
	    	Set set =  filterClassMap.keySet();
	    	Iterator iterator = set.iterator();
		
	    	while(iterator.hasNext()){
	    		singleResult = (String) iterator.next();
	    		FilterClass filterClass   = (FilterClass) filterClassMap.get(singleResult);
                        filterCreator =  loadFilter.filterandUserName.get(singleResult).toString();
	    		if(filterClass !=null){
	    			if(filterCreator.equalsIgnoreCase(UserName) && filterClass.getExchange().equalsIgnoreCase(Exchange)){
                                         if(result == null || result.equalsIgnoreCase("error")){
	    					result = singleResult+"#"+loadFilter.filterAndOthereParamater.get(singleResult).toString();
                                    }else{
                                                result = result+"$"+singleResult+"#"+loadFilter.filterAndOthereParamater.get(singleResult).toString();
                                    }
	    			 }
	    		}
	    	}
	    	return result;
	    } 
           /**
            * Applies the same selection and the same '^' joining as getQueryModeMarketReport.
            */
           public String getQBModeMarketReport()
	    {   
	        
	    	String result = "error",singleResult = "";
	    	//Gets a set of Key from HashMap.
	    	Set set =  filterClassMap.keySet();
	    	Iterator iterator = set.iterator();
		
	    	while(iterator.hasNext()){
	    		singleResult = (String) iterator.next();
	    		FilterClass filterClass = (FilterClass) filterClassMap.get(singleResult);
	    		if(filterClass !=null){
	    			if(!filterClass.isResultMode()){
	    				if(result == null || result.equalsIgnoreCase("error")){
	    					result = singleResult;
	    				}else{
	    					result = result +"^"+singleResult;
	    				}
	    			}
	    		}
	    	}
	    	return result;
	    } 
	   /**
	    * Method AddFilterToRulesEngine.
	    * @param Exchange
	    * @param AUDString
	    * @return String
	    */
	   public String AddFilterToRulesEngine(String Exchange,String AUDString){
		   String filtName = "";
		   String clientName = "";
		   String type = "";
		   
		   // AUDString has the form type!client!name!params; for example, "Add!u1!Gainers!p1" with
		   // Exchange "NSE" creates filter "Gainers NSE". Any type other than Add or Modify
		   // deletes and reads only client and name, and a missing token throws
		   // NoSuchElementException to the caller.
		   StringTokenizer addUpdateToken = new StringTokenizer(AUDString, "!");
		   type = addUpdateToken.nextToken();
		   if(type.equalsIgnoreCase("Add")){
		       clientName = addUpdateToken.nextToken();
			   filtName = addUpdateToken.nextToken()+" "+Exchange;
			   if(loadFilter.filterList.contains(filtName)){
				   return "Filter already Exists.";
			   }
			   loadFilter.filterList.add(filtName);
                           loadFilter.filterandUserName.put(filtName, clientName);
			   loadFilter.filterAndOthereParamater.put(filtName, addUpdateToken.nextToken());
			   // Filters added at runtime get index 5 rather than their list position.
			   FilterClass tmp = new FilterClass(this,filtName,loadFilter.filterAndOthereParamater.get(filtName).toString(),BroadcastTime,ExchangeFields,5);
	            filterClassMap.put(filtName, tmp);			  		         
		   }else if (type.equalsIgnoreCase("Modify")){
			 clientName = addUpdateToken.nextToken();
			   filtName = addUpdateToken.nextToken()+" "+Exchange;
			   FilterClass tmp = (FilterClass) filterClassMap.get(filtName);
	           if(tmp == null){
	        	   return "error";
	           }
	           // The old filter is stopped before its replacement is built, while its list
	           // position and creator entry are kept.
	           tmp.stop();
	           filterClassMap.remove(filtName);
	           tmp = null;
	           loadFilter.filterAndOthereParamater.put(filtName, addUpdateToken.nextToken());
	           tmp = new FilterClass(this,filtName,loadFilter.filterAndOthereParamater.get(filtName).toString(),BroadcastTime,ExchangeFields,5);
	           filterClassMap.put(filtName, tmp); 
		   }else{
			   clientName = addUpdateToken.nextToken();
			   filtName = addUpdateToken.nextToken()+" "+Exchange;
			   FilterClass tmp = (FilterClass) filterClassMap.get(filtName);
			   if(tmp != null){
				   tmp.stop();
			   }
		       // Removal runs on all four collections even when no FilterClass was registered
		       // under the name.
		       filterClassMap.remove(filtName);
		       loadFilter.filterList.remove(filtName);
                       loadFilter.filterandUserName.remove(filtName);
		       loadFilter.filterAndOthereParamater.remove(filtName); 
		       tmp = null;
		   }
		   // Saving runs only after an add, modify or delete has gone through; a duplicate Add or
		   // an unknown Modify returns earlier and writes nothing.
		   loadFilter.createFileOnDisk();
	         
	return "success";	   
	   }
	  
	/**
	 * Method sendValues.
	 * @param values
	 * @param pEnvelope
	 * @param jfdEnvelope
	 */
	  public void sendValues(String values,String pEnvelope,String jfdEnvelope){
		  try{
		  // Calls the distributor's static method, so it does not depend on toFeeds; failures are
		  // only logged.
		  RulesEngResultDistributor.sendValues(values, pEnvelope, jfdEnvelope);
		  }catch(Exception e){
			  belmebexLogger.debug("Error when sent the Packet" +e.getLocalizedMessage());
		  }
	  }
	  /**
	 * Method getInterface.
	 * @return RulesInterface
	 */
	public RulesInterface getInterface(){
		  
		  return(RulesInterface)this;
	  }
	  
	  public void loadTechnicalAnalysis(){    
		  try{
		   CallableStatement stmt = null;
		   belmebexLogger.info("load Technical study Into the Rules Engine");
		   Connection conn = tpConnPool.getConnection();
		   String sql = "SELECT * FROM TechnicalAnalysis";
		   stmt = conn.prepareCall(sql);
		   ResultSet rs = stmt.executeQuery();	
		   String key 		= "";
		   String tmpString = "";
		   while(rs.next()){
			   List tmp = new ArrayList();
			   // A scrip code that appears in more than one row keeps only the last row read.
			   key = rs.getString("ScripCode").trim();
			   for(int i =0;i<TECH_ANALY_FIELDS.length;i++){
                                    // Even columns are averages of close and get two decimals; odd ones are kept as read.
                                    if((i%2)!=0){
                                       tmpString = rs.getString(TECH_ANALY_FIELDS[i].trim());
                                    }else{
                                          tmpString = rs.getString(TECH_ANALY_FIELDS[i].trim());
                                          // For example, "123.456" becomes "123.46" and "5"
                                          // becomes "5.00"; a null column passes through setDot
                                          // unchanged and becomes "" below, while a non-numeric
                                          // value throws and ends the whole load at the catch.
                                          tmpString = setDot(tmpString); 
                                    }
				   if(tmpString == null){ 
					   tmpString = ""; 
				   }
				   tmp.add(tmpString.trim());
			   }
			   technicalTreeMap.put(key, tmp);
			   key = "";
		   }
		   belmebexLogger.info("Loaded Technical Analysis Successfully Into the Rules Engine.");
		   stmt.close();
		   tpConnPool.returnConnection(conn);
		  }catch(Exception e){
			  belmebexLogger.debug("Error when loading Technical Analysis" +e.getLocalizedMessage());
		  }
	  }
	@Override
	public int compare(Object o1, Object o2) {
		// Orders keys by case-sensitive String order; a key that is not a String throws
		// ClassCastException.
		return ((String) o1).compareTo((String) o2);  
	}
        
        public boolean equals(Object obj) {
		return super.equals(obj);
	}
        
     /**
      * Parses the text as a double and reformats it with nf, returning null for null input.
      */
     public String setDot(String tmp){
          if(tmp==null){
          return null;
          }
          tmp=nf.format(Double.valueOf(tmp).doubleValue());
          return tmp;
     }   
}
