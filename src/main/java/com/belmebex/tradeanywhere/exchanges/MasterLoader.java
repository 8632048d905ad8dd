package com.belmebex.tradeanywhere.exchanges;

import com.belmebex.util.StringParser;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.SortedMap;
import java.util.StringTokenizer;
import java.util.TreeMap;

public class MasterLoader implements Comparator
{

	private String umcMappingFileName          						= "C:\\Masters\\TICKUPD.CSV";
	private String userSetsFileName            						= "C:\\Masters\\USERSETS.CSV";
	private ExchangeLoaderEventInterface evtInterface  	    		= null;

	private final String USERSETSFILE_FIELDSEPERATOR	    		= ",";
	private final String UMCFILE_FIELDSEPERATOR	    				= ",";

	public TreeMap userSetsMap        							    =	null;
	private List loadExchangeMaster   	      						=	null;
	private List category                                   		 	= null;

	private boolean umcLoaded	     								= false;
	private boolean userSetLoaded								    = false;
	private Hashtable exchangeLoaded   								= null;
	private Hashtable exchangeIndex   								= null;
	private List loadExchangeNames                                  = new ArrayList();

	public boolean isExchangeWiseUsersets							= false;

	public MasterLoader(String umcFile,String userSetFile,ExchangeLoaderEventInterface events )
	{
		umcMappingFileName = umcFile;
		userSetsFileName   = userSetFile;
		evtInterface       = events;

		readMapping();
		loadUserSets();

		loadExchangeMaster = new ArrayList();
		exchangeLoaded     = new Hashtable();
		exchangeIndex      = new Hashtable();
	}
  //-----------------------------------------------------+


  /**
   *  returns Information about the UMC Mapping file
   */
  public boolean isUMCLoaded()		{ return umcLoaded;  }
  public boolean isUserSetLoaded() 	{ return userSetLoaded; }
  //-----------------------------------------------------+


  /**
   *  Use this function to Remove All the ExchangeLoader Information from this class
   *  If you dont call this function, the previous information will be used to load the exchange
   *  Once you call loadExchangeSecurityMaster this will be automatically removed from the list.
   */
  public void removeAllExchangeLoader()
  {
	  // Remove all the elements from the List
	  loadExchangeMaster = new ArrayList();
	  loadExchangeNames  = new ArrayList();
  }
  //-----------------------------------------------------+



  /**
   *  Use this function to add your indivisual Exchange Loader information.
   *  You must call this function for all the Exchanges which required to load Master information.
   *  If you are requesting for same Exchange load again, then that request will be discared because we will
   *  check whether same Exchange information is already loaded or not and if its already there in memory we ignore
   * @param source  is a unique code, the value will be passed by the Broking Application, this no is used as an Index to call Exchange Loader for your Exchange.
   * @param exchangeName is the name of the Exchange which we are trying to load.
   * @param exchangeClassName is the Class name which provides the implmentation of the ExchangeMAsterLoader which is used to read from the Files
   * @param fileName is the actual file name which is passed to the ExchangeLoader to load the Master Information.
   */
  public boolean addExchangeLoader(int source,String exchangeName,String exchangeClassName,String fileName)
  {
	  // Check whether exchange is already loaded or not
	  ExchangeMasterLoader exchg = null;

	  // Exchanges are keyed by upper-cased name, so "nse" and "NSE" count as the same exchange.
	  if(exchangeLoaded.get(exchangeName.toUpperCase()) != null)
		  return true; // Already Exchange Loaded so no need to request for loading

	  // If the Exchange is not loaded then we will load its information in USER Memeory and
	  // we need to use the filename to load the information
	  try
	  {
		  // If the class cannot be created nothing is recorded for this source, and a later call
		  // with the same name will try again.
		  exchg = ExchangeMasterLoader.getExchangeLoaderInstance(exchangeClassName);

	  }catch (Exception e)
	  {
		if(evtInterface!= null)
		  evtInterface.exchgLoaderMessage("Unable to load exchange loader class : "+exchangeClassName);
		return false;
	  }
	  exchg.initiliaze(fileName,evtInterface,this);
	  loadExchangeMaster.add(exchg);
	  loadExchangeNames.add(exchangeName.toUpperCase());
	  // The source index is stored even though the exchange is not yet loaded; isExchangeLoaded
	  // only turns true after load() succeeds.
	  exchangeIndex.put(new Integer(source),exchangeName.toUpperCase());
	  return true;
  }
  //-----------------------------------------------------+

  /**
   * Use this function to find out the Exchange name which is loaded by you.
   */
  public String getExchangeName(int source)
  {
	  String s = "";
	  // Returns null, not the empty string, when the source was never added.
	  if((s=(String)exchangeIndex.get(new Integer(source))) == null)
		  return s;
	  return s;
  }
  //-----------------------------------------------------+

  /**
   * This function returns whether particular exchange is loaded or not
   * @param exchangeName is the Exchange name.
   */
  public boolean isExchangeLoaded(String exchangeName)
  {
	if(exchangeLoaded == null) return false;
	Boolean s;
	s = (Boolean)exchangeLoaded.get(exchangeName.toUpperCase());

	return (s==null?false:s.booleanValue());
  }
  //-----------------------------------------------------+


  /**
   * Use this function to request the MasterLoader to load all the Exchange Master Information.
   */
  public void loadExchangeSecurityMaster()
  {
	  if(loadExchangeMaster != null)
	  {
		  for(int i=0;i<loadExchangeMaster.size();i++)
		  {
			  // The exchange name recorded when loader i was added is used; exchanges already
			  // loaded are skipped.
			  String exchangeName    = (String)loadExchangeNames.get(i);
			  if(exchangeName != null && !isExchangeLoaded(exchangeName))
			  {
				  if(((ExchangeMasterLoader)loadExchangeMaster.get(i)).load())
				  {
					 	exchangeLoaded.put(exchangeName.toUpperCase(),new Boolean(true));
				  }else
				  {
						// A failed load leaves no entry, so the same exchange may be requested and
						// loaded again later.
						exchangeLoaded.remove(exchangeName.toUpperCase());
				  }
			  }
		  }
		  // Pending loaders are cleared after each run, successful or not; failed exchanges must
		  // be added again before retrying.
		  removeAllExchangeLoader();
	  }
  }
  //-----------------------------------------------------+



  /**
   *  This method is used to load the UMC Mapping code which we use to identify any particular Scrip Code in our system.
   */
  private void readMapping()
  {
    File file                               = null;
	RandomAccessFile ras                    = null;
	String tmp                              = null;
    int nRecords							= 0;
    try
    {
      file = new File(umcMappingFileName);

	  if(!file.exists())
	  {
		if(evtInterface != null)
		  evtInterface.exchgLoaderMessage("UMC Mapping file is not available. Unable to load UMC Information");
		return;
	  }
	  if(evtInterface != null)
		evtInterface.exchgLoaderMessage("Loading "+umcMappingFileName +" for UMC mapping..");

    	ras             = new RandomAccessFile(file,"r");
    	while((tmp=ras.readLine())!=null)
    	{
    	  // Quotes become spaces rather than being dropped, so quoted fields rely on the trim
    	  // calls below.
    	  tmp           = tmp.replace('"',' ');
	      StringTokenizer st = new StringTokenizer(tmp,UMCFILE_FIELDSEPERATOR);
	      if(st.countTokens()>=2)
	      {
	        // Reading the File
	        String head  = st.nextToken();  // Exchange!Scrip Code
	        StringTokenizer st1=new StringTokenizer(head,"!");  // Exchange!Scrip Code
	        // Only "Exchange!Scrip" heads with exactly two parts are used; other rows are still
	        // counted in nRecords.
	        if(st1.countTokens()==2)
	        {
	        	String exchangeName = st1.nextToken().trim();
	        	String scripCode    = st1.nextToken().trim();

	        	String umcKey       = st.nextToken().trim();
	        	// A row without a third field has no active flag and is not passed on.
	        	String isItActive   = st.hasMoreTokens()?st.nextToken().trim():"";
		        // Only rows whose active flag is exactly "1" are passed on as UMC entries.
		        if(isItActive.equalsIgnoreCase("1"))
		        {
		            if(evtInterface != null)
			        	evtInterface.addUMC(exchangeName,scripCode,umcKey);
		        }
	        }
			nRecords++;
	      }
    	}
    	umcLoaded= true;
		if(evtInterface != null)
		  evtInterface.exchgLoaderMessage("Sucessfully Loaded "+umcMappingFileName+" ["+nRecords +"]");
    	ras.close();
    }
    catch (Exception e)
    {
      if(evtInterface != null)
			evtInterface.exchgLoaderMessage("Error while loading mapping"+e.getLocalizedMessage());
      umcLoaded=false;
	  try{if(ras != null) ras.close();}catch(Exception e1){}
    }
  }
  //-----------------------------------------------------+


    protected String getUMCKey(String scripCode,String exchange)
   	{
   	String umcKey=null;
   	// With no event interface or a null argument the scrip code itself serves as the key.
   	if(evtInterface==null || scripCode==null || exchange==null) return scripCode;
   	if((umcKey=evtInterface.getUMCCode(scripCode,exchange))==null)
   	 		return scripCode;
   	return umcKey;
   	}
  //-----------------------------------------------------+


  private void loadUserSets()
  {

	  String tmp                              = null;
	  StringParser stringParser               = null;
	  RandomAccessFile ras                    = null;
	  File file                               = null;
	  int nRecords							   =0;
	  try
	    {
		  // Both map levels use this class as comparator, which is plain case-sensitive String
		  // ordering; keys are upper-cased on insert so lookups must upper-case too.
		  userSetsMap                = new TreeMap(this);
		  category					  =	new ArrayList();

		  file                        = new File(userSetsFileName);
		  if(file.exists())
		  {
		      ras 						  = new RandomAccessFile(file,"r");
		      if(evtInterface!=null)
		    	  evtInterface.exchgLoaderMessage("Loading "+userSetsFileName+" for User Sets..");

		      stringParser                = new StringParser();
		      while((tmp=ras.readLine())!=null)
		      {
		        // Quotes are replaced by spaces before splitting; the trim below removes them from
		        // field edges.
		        tmp=tmp.replace('"',' ');
		        String valuesArray[]        = stringParser.parseString(tmp,USERSETSFILE_FIELDSEPERATOR);
		        for(int i=0;i<valuesArray.length;i++)
		        	valuesArray[i] = valuesArray[i].trim();

		        String exchange                   = "";
		        // A fourth column turns exchange-wise mode on for this and every later row and for
		        // all lookups; it is never turned off again.
		        if(valuesArray.length > 3)
		        {
		          exchange            =   valuesArray[3];
		          isExchangeWiseUsersets          = true;
		        }

		        if(valuesArray!=null)
		        {
		          if(valuesArray.length >= 3)
		          {
		        		// Categories are kept in ascending order by inserting before the first
		        		// entry that compares greater or equal; for ["A","C"] adding "B" gives
		        		// ["A","B","C"].
		        		if(!category.contains(valuesArray[0]))
		        		{
		        			int pos = -1;
		        			for (int i=0;i<category.size() ;i++)
		        			{
								if(((String)category.get(i)).compareTo(valuesArray[0])>= 0)
								{
									pos = i;
									break;
								}
							}
		        			// No larger entry was found, so the new category goes at the end.
		        			if(pos == -1)
		        				category.add(valuesArray[0]);
		        			else
		        				category.add(pos,valuesArray[0] );
		        		}
		          }
		        }

		        // Now we will populate key userSetsMap
		        // It is a treeMap of treemap, First treemap will be top key
		        // Now we just need to populate the second level
		        if(valuesArray == null || valuesArray.length < 3)
		        	continue;
		        TreeMap categoryMap = (TreeMap)userSetsMap.get(valuesArray[0].toUpperCase());
		        if(categoryMap == null)
		        {
		        	categoryMap = new TreeMap(this);
		        	userSetsMap.put(valuesArray[0].toUpperCase(),categoryMap);
		        }
		        // The key is "EXCHANGE!NAME" once any earlier row had a fourth column, but plain
		        // "NAME" for rows read before that, so one file can hold both key shapes if
		        // columns vary by row.
		        categoryMap.put((isExchangeWiseUsersets?exchange+"!":"")+valuesArray[1].toUpperCase(),valuesArray[2]);

		        nRecords++;
		      }
		      userSetLoaded=true;
		      if(evtInterface!=null)
		    	  evtInterface.exchgLoaderMessage("Sucessfully Loaded "+userSetsFileName+" ["+nRecords +"]");
		      ras.close();
		  }else
		  {
			  if(evtInterface != null)
					evtInterface.exchgLoaderMessage("User Set file is not available. Unable to load User Sets Information");
		  }
	    }
	    catch (Exception e)
	    {

		  if(evtInterface != null)
			evtInterface.exchgLoaderMessage("Error while loading user sets :"+e.getLocalizedMessage());
	      userSetLoaded = false;
		  try{if(ras != null) ras.close();}catch(Exception e1){}
	    }
  }
public String getCategories()
{
	String returnString = "";
	if(category!= null)
	{
		for(int i=0;i<category.size();i++)
			returnString += (String)category.get(i)+"^";
		return returnString;
	}
	return returnString;
}
public String getUserSetList(String category,String exchange)
{
	try
	{
		String returnStr     = "";
		if(userSetsMap==null) return null;

		TreeMap categoryMap        = (TreeMap)userSetsMap.get(category.trim().toUpperCase());

		if(categoryMap==null) return null;

		Set keySets = categoryMap.keySet();
		if(keySets==null) return null;

		Iterator iterator = keySets.iterator();
		while(iterator.hasNext())
		{
			String t = (String)iterator.next();
			int p    = 0;
			if(isExchangeWiseUsersets)
			{
				// Only the exchange prefix up to the first "!" is removed, so names from all
				// exchanges in the category are listed together.
				if((p=t.indexOf("!")) != -1)
					t = t.substring(p+1);
			}
			returnStr += t+"^";
		}
		// Removes the trailing "^"; an empty category makes this throw, which the catch turns into
		// null.
		return returnStr.substring(0,returnStr.length()-1);
	}catch (Exception e) {
		if(evtInterface!= null)
			evtInterface.exchgLoaderMessage("Error while getting user sets list...");
		return null;
	}
}
  //-----------------------------------------------------+

	public Iterator findUserSetListGTE(String category,String searchString,String exchange)
	{
		if(userSetsMap== null) return null;
		TreeMap categoryMap        = (TreeMap)userSetsMap.get(category.toUpperCase().trim());

		if(categoryMap==null) return null;

		// The exchange is upper-cased here but not in findUserSetListLT or getTickerList, where a
		// lower-case exchange will not match stored keys.
		searchString   = (isExchangeWiseUsersets?exchange.toUpperCase()+"!":"")+searchString.toUpperCase();
		// tailMap returns keys greater or equal to the prefixed search string, and the returned
		// keys still carry the "EXCHANGE!" prefix.
		SortedMap tailMap   = categoryMap.tailMap(searchString);
		if(tailMap == null) return null;

		return tailMap.keySet().iterator();
	}
	//-----------------------------------------------------+

	public Iterator findUserSetListLT(String category,String searchString,String exchange)
	{

		if(userSetsMap== null) return null;
		TreeMap categoryMap        = (TreeMap)userSetsMap.get(category.toUpperCase().trim());
		if(categoryMap==null) return null;

		searchString    = (isExchangeWiseUsersets?exchange+"!":"")+searchString.toUpperCase();
		// headMap returns keys strictly less than the search string, the complement of
		// findUserSetListGTE.
		SortedMap headMap         = categoryMap.headMap(searchString);
		if(headMap == null) return null;

		return headMap.keySet().iterator();
	}
	//-----------------------------------------------------+

	public String getTickerList(String category,String userSetName,String exchange)
	{
		try
		{
			if(userSetsMap== null) return null;
			TreeMap categoryMap        = (TreeMap)userSetsMap.get(category.trim().toUpperCase());

			if(categoryMap==null) return null;

			userSetName =(isExchangeWiseUsersets?exchange+"!":"")+userSetName.toUpperCase().trim();

			// Returns null when the set name is not found; the value is the third column from the
			// file as read.
			return (String)categoryMap.get(userSetName);
		}catch(Exception  e)
		{
			if(evtInterface!= null)
				evtInterface.exchgLoaderMessage("Error while getting user sets list in getTickerList of MasterLoader.");
			return null;

		}
	}
  //-----------------------------------------------------+


  @Override
  public int compare(Object o1, Object o2) {
  				String key1=(String)o1;
  				String key2=(String)o2;

  				// Case-sensitive natural String order; both arguments must be Strings or a
  				// ClassCastException is thrown.
  				return key1.compareTo(key2);
  }

}
//=============================================================+
