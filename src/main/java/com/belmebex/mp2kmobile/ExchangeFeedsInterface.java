package com.belmebex.mp2kmobile;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Map;

import javax.swing.JButton;

/**
 * Base for an exchange feed: subclasses fill the public field lists and implement the abstract
 * lookups. Only the concrete helpers below run without a subclass.
 */
public abstract class ExchangeFeedsInterface {
	/** All exchange lists available */
	public String[]					exchanges;
	/** All possible sources of the data */
	public String					quoteSources;		
	/** Fields where you get data from the data source */
	public String					quoteFields;			
	private JButton btn = null;
	public String					displayQuoteFields;
	public String                   displayQuoteFieldsBSE;
	public String                   displayQuoteFieldsHoSTC;
	public String                   displayQuoteFieldsHaSTC;
	public String[]                 prevQuoteFields;
	public String[]                 quotePacketTypes;
	
	/** Field used to identify the Index or instrument*/
	public String                   IndField;
	public String                   comparisonField;
	/** To get No. of Decimals for Index or instrument*/
	public String                   NDField;
	/** All the fields of which data has to be displayed on a single row*/
	public String					defaultQuoteFields;
	public String defaultDerivativeColumns;
	public String FirstColumnTitle;
	/**All the fields of which company financial data has to be displayed on titles*/
	public String profileFields;
	/**All the fields required for retrieving data for chart tool **/
	public String [] chartFields;
	/**All the fields required for retrieving data for trigger orders **/
	public String [] TriggerFields;
	/**All the Market Depth Sources*/
	public String MDepthSources;
	/**All Fields required for Market Depth Sources*/
	public String MDepthFields;
	public String defaultSpreadFields;
	/**Market depth to quote field map **/
	public String mDepthToQuoteMap;
	/**Configured or specified quoteFields **/
	public String specifiedQuoteFields="";
	/**Market depth packet types **/
	public String [] MDepthPacketTypes;
	public String IndicatorColumn; 
	public String exchangeColumn;
	public boolean LTQAvailable = true;
    public boolean loadHistoryQuotes = false;
    /**
     * Fixed at "BSE" and final, so it cannot be changed per subclass or per instance.
     */
    public final String MDepthQuerySources = "BSE";
	
	public abstract boolean isQuantityField(String fieldName);
	public abstract void initialize(String Exchg);
	public abstract int getFieldType(String fieldName);
	public abstract boolean getChangeColor(String value); 
	/** Column titles of the result panel */
	public abstract String [] getColumnTitles(); 
	
	public abstract String [] getColumnsList();
	public abstract String [] getColumnsList(String exchg);
	public abstract String [] getContractInfoColumns(String exchg, String productType);
	public abstract String [] getMarketDepthColumns(String exchg);
	/**
	 * The default returns null; callers must check for null unless a subclass overrides it. The
	 * two-argument form is the abstract one every subclass must supply.
	 */
	public String getDefaultColumnList(String Exchg, boolean FANDO, boolean isSpread)
	{
		return null;
	}
	public abstract Map<String, Object[][]> getBinaryQuoteStructure();
	
	/**
	 * The default returns null, unlike getColumnTitles() with no arguments, which is abstract.
	 */
	public String []  getColumnTitles(String exchg)
	{
		return null;
	}
	/** Default column list for the exchange */
	public abstract String  getDefaultColumnList(String Exchg, boolean FANDO); 
	/**
	 * These three values are display kinds and reuse the numbers 1 to 3 from the field data types
	 * further down, so a value alone does not say which set it belongs to.
	 */
	public static final int NUMBER = 1; 
	public static final int STRING = 2;
	public static final int IMAGE = 3;
	// Chart fields
	public static final int C_DATE = 0;
	public static final int C_CURRENT = 1;
	public static final int C_VOLUME = 2;
	public static final int C_OPEN = 3;
	public static final int C_HIGH = 4;
	public static final int C_LOW = 5;
	public static final int C_TTQ = 6;
	// Field data types
	public static final int BYTE = 1;
	public static final int SHORT = 2;
	public static final int INT = 3;
	public static final int FLOAT = 4;
	public static final int LONG = 7;
	public static final int DOUBLE = 8;
	public static final int CHAR = 10;
	public static final int DATE = 11;
	public boolean isDerivativeEnable= true;
	public abstract boolean isFieldInteger(String fieldName);
	public abstract boolean isValidField(String fieldName);
	public ExchangeFeedsInterface()
	{
	}	
   /**
    * Returns null when any argument is null, including an empty password given as null. It also
    * returns null when the driver class cannot be loaded or the connection fails, and the
    * exception is dropped. The caller owns the returned connection and must close it.
    */
   public Connection openDBConnection(String dbURL, String dbDriver, String dbUser, String dbPassword) {
    if(dbURL == null || dbDriver == null || dbUser == null || dbPassword == null)
      return null;
    Connection conn = null;
    try {
      Class.forName(dbDriver);
      conn = DriverManager.getConnection(dbURL, dbUser, dbPassword);
    } catch (Exception e) {
      return null;
    }
    return conn;
  } 
   
}
