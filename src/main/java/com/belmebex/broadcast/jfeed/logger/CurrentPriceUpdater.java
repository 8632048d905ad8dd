/*
 * Buffers the latest price record per scrip from producer threads and, on a background thread,
 * writes each batch to the database either by calling a stored procedure or by inserting or
 * updating a table row. A record is a String[][] of name/value pairs: row 0's value is either a
 * "{CALL" string or a table name, and for tables row 1's value is the scrip code. Producers call
 * addToBuffer while the updater thread swaps the buffer out under a shared mutex. Prepared
 * statements, callable statements and table metadata are cached in one map, and existing rows are
 * remembered so each scrip is counted in the database at most once after it is found.
 * Configuration setters must run before start, and stop ends the thread, which then closes the
 * cached statements.
 */
package com.belmebex.broadcast.jfeed.logger;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;

import org.apache.log4j.Logger;

public class CurrentPriceUpdater implements Runnable
{
	/**
	 * Pending records keyed by trimmed, upper-cased scrip name, guarded by mutex; a newer record
	 * for the same scrip replaces the older one before it is written.
	 */
	private TreeMap<String, String[][]>	memory;
	private Connection connection;
	/**
	 * Mixed cache: callable statements under the upper-cased call string, metadata arrays under
	 * the table name, and prepared statements under "INSERT_" or "UPDATE_" plus the table name.
	 */
	private Map<String,Object> stmtRepository;
	private Thread cPriceUpdater;
	private volatile boolean isRunning;
	private Statement statement;
	/**
	 * Maps "TABLE_COLUMN" to the column's 1-based position in the table, filled by loadMetaData.
	 */
	private Map<String, Integer> colIndexMap;
	/**
	 * Entries of the form "SCRIP!TABLE" for rows known to exist; only contains() reads it, so
	 * insertion position does not matter.
	 */
	private List<String> scripList;
	private Calendar calendar;
	private Object mutex;
	/**
	 * Milliseconds the updater pauses after each non-empty batch.
	 */
	private long dbUpdateDelay = 10000;
	private List<String> feedFieldsList;
	private boolean isCustomizedTable;
	Properties columnProperties;
	Map<String,List<String>> exchangeColumns;
	List<String> skipFieldsList;
	
	private static Logger belmebexLogger = Logger.getLogger(UpdateDatabase.class);
	
	/**
	 * Builds the empty caches and an unstarted thread. The Statement created here serves the
	 * metadata query; if it cannot be created the constructor fails with a RuntimeException
	 * carrying only the message.
	 */
	public CurrentPriceUpdater(Connection con) throws RuntimeException
	{
		super();
		memory = null;
		this.connection = null;
		this.stmtRepository = null;
		this.cPriceUpdater = null;
		this.isRunning = false;
		statement = null;
		this.colIndexMap = null;
		this.scripList = null;
		this.calendar = null;
		this.mutex = null;
		this.feedFieldsList = null;
		this.isCustomizedTable = false;
		columnProperties = null;
		exchangeColumns = null;
		skipFieldsList = null;
		
		this.connection = con;

		try
		{
			statement = con.createStatement();
		}
		catch(Exception exception)
		{
			throw new RuntimeException(exception.getLocalizedMessage());			
		}

		mutex = new Object();
		calendar = GregorianCalendar.getInstance();
		memory = new TreeMap<String, String[][]>();
		scripList = new ArrayList<String>();
		colIndexMap = new HashMap<String,Integer>();
		stmtRepository = new HashMap<String,Object>();
		cPriceUpdater = new Thread(this,"Current Price DB Updater");
	}
	/**
	 * @param dbUpdateDelay the dbUpdateDelay to set
	 */
	public void setDBUpdateDelay(long dbUpdateDelay) 
	{
		// Read before each post-batch sleep, so a change applies from the next batch on.
		this.dbUpdateDelay = dbUpdateDelay;
	}
	
	/**
	 * The thread is created once in the constructor, so start can be called only once per
	 * instance.
	 */
	public void start()
	{
		this.isRunning = true;
		this.cPriceUpdater.setPriority(Thread.MAX_PRIORITY);
		this.cPriceUpdater.start();
	}
	
	public boolean isRunning()
	{
		return this.isRunning;
	}
	
	/**
	 * Main loop: snapshot and clear the buffer, write each record, then sleep. It exits only once
	 * isRunning is false, and then closes the cached statements.
	 */
	public void run()
	{
		CallableStatement	callStamt	=	null;
		PreparedStatement prePare		=	null;	
		String[][]	cpricesParams	=	(String[][])null;
		StringTokenizer tokenizer	=	null;
		String	exchange	=	null,
				table		=	null;
		String[][] metaData = (String[][]) null;
		Set<String> keyset = null;
		String scripkey = null;
		TreeMap<String, String[][]> tempMemory = null;
		
		try
		{
			Thread.sleep(1000);
		}
		catch(Exception ex)
		{
			//Do nothing at the moment
		}
		
		while(isRunning)
		{
			try
			{
				synchronized(mutex)
				{
					// Cloning and clearing under the mutex lets producers keep adding while this
					// thread runs slow database calls on the snapshot.
					tempMemory = (TreeMap<String,String[][]>) memory.clone();
					memory.clear();
				}
				
				// With nothing pending, waits 30 s; an interrupt from addToBuffer or stop cuts the
				// wait short and restarts the loop so the buffer is swapped again at once.
				if(tempMemory.size() == 0)
				{
					try
					{
						Thread.sleep(30000);
					}
					catch(InterruptedException ex)
					{
						continue;
					}
				}
				
				if(tempMemory.size() > 0)
				{
					Iterator<String> itr = tempMemory.keySet().iterator();
					
					while(itr.hasNext() && tempMemory != null)
					{
						try
						{
							scripkey = itr.next();
							cpricesParams = tempMemory.get(scripkey);
							
							if(cpricesParams == null || cpricesParams.length < 1)
							{
								throw new NullPointerException("Exception while getting the Packet");
							}
							
							// A value starting with "{CALL" (any case) goes to a stored procedure;
							// anything else is treated as a table name.
							if(cpricesParams[0][1].toUpperCase().startsWith("{CALL"))
							{
								prePare = stmtRepository.containsKey(cpricesParams[0][1].toUpperCase())	
											?	
												(CallableStatement)stmtRepository.get(cpricesParams[0][1].toUpperCase()) 
											:
												createCall(cpricesParams[0][1]) ;
												
								if(prePare == null)
								{
									throw new Exception("Exception while getting the CallableStatement " + cpricesParams[0]);
								}								
								
								// Rows 1..n-1 are bound by position, so the record's row order
								// must match the procedure's parameter order.
								for(int index = 1; index < cpricesParams.length; index++)
								{
									prePare.setString(index, cpricesParams[index][1]);
								}
								
								prePare.execute();
								itr.remove();
							}
							else
							{
								// Both names are upper-cased so cache keys and colIndexMap keys
								// line up with those built in loadMetaData and prepareCall.
								String tableName = cpricesParams[0][1].toUpperCase();
								String scripName = cpricesParams[1][1].toUpperCase();
								
								metaData = stmtRepository.containsKey(tableName)
											?
											 	(String[][]) stmtRepository.get(tableName)
											:
												loadMetaData(tableName);
								
								if(tableName==null || tableName.equalsIgnoreCase("") || scripName==null || scripName.equalsIgnoreCase(""))
								{
									itr.remove();
									continue;
								}
								
								// Chooses INSERT for a new scrip and UPDATE for a known one;
								// isRecordExists wraps any failure in a RuntimeException, which
								// the catch below logs before moving to the next record.
								if(!isRecordExists(tableName, scripName))
								{
									if(stmtRepository.containsKey("INSERT_" + tableName))
									{
										prePare = (PreparedStatement)stmtRepository.get("INSERT_" + tableName);
									}
									else
									{
										prePare = prepareCall(tableName, false);
									}
									
									if(prePare == null)
									{
										throw new Exception("Exception while getting the PreparedStatement " + cpricesParams[0]);
									}	
									
									// Copies each feed value into slot 3 of its column's metadata
									// row; fields with no matching column are ignored.
									for(int index = 1; index < cpricesParams.length; index++)
									{
										String key = tableName + "_" + cpricesParams[index][0].toUpperCase();
										
										if(colIndexMap.containsKey(key))
										{
											int colIndex = colIndexMap.get(key).intValue();
											metaData[colIndex-1][3] = cpricesParams[index][1];
										}
									}
									
									int colIndex = 0;
									int sqlType = 0;
									String value = null;
										
									// Binds every table column at its own table position, so the
									// INSERT column list must follow table column order. Columns
									// the feed did not supply get setStmtString's null defaults,
									// such as "" for CHAR or 0 for numbers.
									for(String[] data : metaData)
									{
										colIndex = colIndexMap.get(
												tableName + "_" + data[0].toUpperCase()
												) 
												.intValue();
										sqlType = Integer.parseInt(data[1]);
										value = data[3];
										
										// Clears the value slot because the metadata array is
										// cached and shared, so a value must not carry over into
										// the next record for this table.
										metaData[colIndex-1][3] = null;
										setStmtString(sqlType,value,prePare,colIndex,colIndex);
									}
										
									prePare.executeUpdate();
									
									// Remembers the new row so the next record for this scrip goes
									// straight to UPDATE without a COUNT query.
									if(scripList.size() < 1)
									{
										scripList.add(0,scripName + "!" + tableName);
									}
									else
									{
										scripList.add(scripList.size() - 1, scripName+"!"+tableName);
									}
								}
								else
								{
									if(stmtRepository.containsKey("UPDATE_" + tableName))
									{
										prePare = (PreparedStatement)stmtRepository.get("UPDATE_" + tableName);
									}
									else
									{
										prePare = prepareCall(tableName, true);
									}
									
									if(prePare == null && metaData == null)
									{
										throw new Exception("Exception while getting the PreparedStatement " + cpricesParams[0]);
									}
									
									if(!isCustomizedTable)
									{											
										int index = 1;
										
										// Starts at row 2, which skips the table and scrip rows.
										// Each field is bound at its table position minus one
										// because the default SET list leaves out ScripCode, the
										// first column. For example, a column at table position 2
										// binds to the first SET placeholder.
										for(; index < cpricesParams.length-1; index++)
										{
											if(cpricesParams[index+1][0].toUpperCase().equalsIgnoreCase("SecurityCode"))
												continue;
											
											int colIndex = colIndexMap.get(
														tableName + "_" +
														cpricesParams[index+1][0].toUpperCase()).intValue();
											int sqlType = Integer.parseInt(metaData[colIndex-1][1]);
											String value = cpricesParams[index+1][1];
											
											setStmtString(sqlType,value,prePare,colIndex-1,index);
										}
										
										// After the loop, index is cpricesParams.length - 1; a
										// 35-row record gives 34, the WHERE placeholder after the
										// 33 default SET columns.
										prePare.setString(index, scripName);
										prePare.executeUpdate();
									}
									else
									{
										updateTable(tableName, cpricesParams, metaData, prePare, scripName);
									}
								}
								
								metaData = (String[][]) null;
							}
						}
						catch(SQLException sqlEx)
						{
							belmebexLogger.error("SQLException for scrip " + scripkey + " --> " + sqlEx.getLocalizedMessage());
						}
						catch(Exception ex)
						{
							belmebexLogger.error("Exception for scrip " + scripkey + " --> " + ex.getLocalizedMessage());
						}
					}
					
					// Records that failed are not put back, so they are dropped instead of
					// retried.
					tempMemory.clear();
					
					try
					{
						Thread.sleep(dbUpdateDelay);
					}
					catch(InterruptedException ex)
					{
						//Do nothing
					}
				}
			}
			catch(NullPointerException e)
			{
				belmebexLogger.warn(e.getLocalizedMessage());
				// Drops any newly buffered record for the scrip being handled when the exception
				// escaped the inner handler.
				synchronized(mutex)
				{
					if(memory.size() > 0 && scripkey != null)
						cpricesParams = memory.remove(scripkey);
				}
			}
			catch(Exception ex)
			{
				belmebexLogger.error("Exception for scrip " + scripkey + " --> " + ex.getLocalizedMessage());
				synchronized(mutex)
				{
					if(memory.size() > 0 && scripkey != null)
						cpricesParams = memory.remove(scripkey);
				}
			}
		}
		
		// Only Statement entries get closed; metadata arrays in the same map fail the cast, and
		// the empty catch skips them.
		Iterator<String> iterator = stmtRepository.keySet().iterator();
		String key = null;
		Statement stmt = null;
		
		while(iterator.hasNext())
		{	
			try
			{
				key = iterator.next();
				stmt = (Statement)stmtRepository.get(key);
				
				if(stmt != null)
				{
					stmt.close();
				}
			}
			catch(Exception ex)
			{	
				//Do Nothing at the moment
			}				
		}
	}	
		
	/**
	 * The interrupt wakes the thread from any sleep, and join waits until run has closed its
	 * statements. The thread reference is then cleared, so the instance cannot be restarted.
	 */
	public void stop()
	{
		this.isRunning = false;
		this.cPriceUpdater.interrupt();
		try
		{
			this.cPriceUpdater.join();
		}
		catch(InterruptedException ie)
		{
			// Restores the caller's interrupt flag, which join cleared when it threw.
			Thread.currentThread().interrupt();
		}
		this.cPriceUpdater = null;
		this.memory.clear();
		this.memory = null;
	}
	
	/**
	 * Wraps a procedure name in a JDBC call escape, with a fixed number of placeholders chosen by
	 * the name's suffix. Other names are prepared as given, and the result is cached under the
	 * upper-cased name, which is the key run looks up.
	 */
	private CallableStatement createCall(String spName) throws SQLException
	{
		CallableStatement	call	=	null;		
		String	query	=	null;
		
		if(spName != null && this.connection != null)
		{
			if(spName.endsWith("CurrentPrices"))
			{	
				// A caret is removed from the name, so "NSE^CurrentPrices" becomes
				// "NSECurrentPrices".
				if(spName.indexOf("^") != -1)
				{
					query = "{CALL " + spName.substring(0,spName.indexOf("^")) 
						+ spName.substring(spName.indexOf("^")+1,spName.length()) 											
												+ "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
				}
				else
				{										
					query = "{CALL " + spName 											
												+ "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
				}
			}
			else if(spName.endsWith("MarketDepth"))
			{
				if(spName.endsWith("BSEMarketDepth"))
				{
					query = "{CALL " + spName 											
							+ "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";					
				}
				else if(spName.endsWith("NSEMarketDepth"))
				{
					query = "{CALL " + spName 											
							+ "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";					
				}
			}
			else if(spName.endsWith("IntradayPrices"))
			{
				query = "{CALL " + spName 					
						+ "(?,?,?,?,?,?,?,?,?,?,?,?)}";
			}
			else
			{				
				query = spName;
			}
			
			call = this.connection.prepareCall(query);

			if(call != null)
			{
				this.stmtRepository.put(spName.toUpperCase(), call);						
			}
		}
		
		return call;
	}
	
	/**
	 * Reads one row to get column metadata and builds one entry per column: name, java.sql.Types
	 * code as text, 1-based position, and an empty value slot. Returns null after logging on
	 * SQLException.
	 */
	private String[][] loadMetaData(String tableName)
	{
		String[][] columnNames = (String[][])null; 
		int index = 0;
		
		try
		{
			if(this.statement == null || tableName == null || tableName.equalsIgnoreCase(""))
				return columnNames;
		
			ResultSet rs = this.statement.executeQuery("select top 1 * from " + tableName);
			ResultSetMetaData metaData = rs.getMetaData();
		
			columnNames = new String[metaData.getColumnCount()][4];
		
			for(; index<metaData.getColumnCount(); index++)
			{				
				// Names for customized tables are trimmed, upper-cased and bracketed, and the
				// colIndexMap keys keep the brackets.
				columnNames[index][0] = !this.isCustomizedTable ? metaData.getColumnName(index+1) : ("[" + metaData.getColumnName(index+1).trim().toUpperCase() + "]");
				columnNames[index][1] = (metaData.getColumnType(index+1)) + "";
				columnNames[index][2] = (index+1) + "";
				columnNames[index][3] = null;
				
				this.colIndexMap.put(tableName + "_" + columnNames[index][0].toUpperCase(), new Integer(columnNames[index][2]));
			}

			this.stmtRepository.put(tableName, columnNames);
		
			return columnNames;
		}
		catch(SQLException sqlEx)
		{
			belmebexLogger.error("Error while loading metadata for " + tableName);
		}
		
		return null;
	}
	
	/**
	 * Checks the in-memory list first and otherwise runs a COUNT on the key column: ScripCode, or
	 * the KEY property for customized tables.
	 */
	private boolean isRecordExists(String table, String scripcode)
	{	
		if(table == null || scripcode == null || this.statement == null)		
		{
			throw new RuntimeException(" table and scripcode vallue are not allowed as null");
		}
		
		try
		{			
			if(scripList.contains(scripcode + "!" + table))
				return true;
			
			String query = "SELECT COUNT(*) FROM " + table + " WHERE " + (this.isCustomizedTable ? this.columnProperties.getProperty("KEY") : "ScripCode")
									+ " = ?";
			
			PreparedStatement countStmt = this.connection.prepareStatement(query);
			
			try
			{
				countStmt.setString(1, scripcode);
				ResultSet result = countStmt.executeQuery();
				
				result.next();
				// A missing row is not cached, so the database is asked again until the insert
				// adds the entry.
				if(result.getInt(1) == 0)
				{
					return false;
				}
			}
			finally
			{
				countStmt.close();
			}
			
			if(scripList.size() < 1)
			{	
				scripList.add(0,scripcode + "!" + table);
			}				
			else
			{
				scripList.add(scripList.size() - 1,scripcode + "!" + table);
			}
			
			return true;
		}
		catch(Exception ex)
		{
			throw new RuntimeException(ex.getLocalizedMessage());
		}		
	}
	
	/**
	 * Parses day/month/year hour:min:sec separated by space, "/" and ":" and reformats it for the
	 * database. Any parse failure falls back to the current time.
	 */
	private String getDateTime(String value)
	{
		Date dateTime	=	null;
		
		try
		{
			StringTokenizer st = new StringTokenizer(value," ");
			StringTokenizer date = new StringTokenizer(st.nextToken(),"/");
			StringTokenizer time = new StringTokenizer(st.nextToken(),":");
			
			int day	,
				month,
				year;
			
			int hour,
				min ,
				sec ;
			
			day = Integer.parseInt(date.nextToken());
			month = Integer.parseInt(date.nextToken());
			year = Integer.parseInt(date.nextToken());
			
			hour = Integer.parseInt(time.nextToken());
			min = Integer.parseInt(time.nextToken());
			sec = Integer.parseInt(time.nextToken());

			// Calendar months are zero-based, hence month-1; the shared calendar is used only from
			// the updater thread.
			this.calendar.set(year, month-1, day, hour, min, sec);

			dateTime = this.calendar.getTime();			
		}
		catch(Exception e)
		{
			dateTime = new Date(System.currentTimeMillis());
		}
		
		SimpleDateFormat dF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		return dF.format(dateTime);
	}

	/**
	 * Binds a value by SQL type and substitutes a type-specific default for null. The last
	 * parameter is not read; binding uses colIndex.
	 */
	private void setStmtString(int sqlType, String value, PreparedStatement prePare, int colIndex, int index)
	{
		try
		{	
			switch(sqlType)
			{
				case Types.CHAR :
				{
					if(value != null)
					{
						prePare.setString(colIndex, value);
					}
					else
					{
						prePare.setString(colIndex,"");
					}
					break;
				}
				case Types.DECIMAL :
				case Types.FLOAT : 
				case Types.DOUBLE : 
				{
					if(value != null)
					{
						prePare.setString(colIndex, value);
					}
					else
					{
						// Null numeric values bind as integer 0.
						prePare.setInt(colIndex,0);
					}
					break;
				}
				case Types.INTEGER : 
				{
					if(value != null)
					{
						prePare.setInt(colIndex, Integer.parseInt(value));
					}
					else
					{
						prePare.setInt(colIndex,0);
					}
					break; 
				}
				case Types.VARCHAR						:						
				{
					if(value != null)
					{
						prePare.setString(colIndex, value);
					}
					else
					{
						// Null VARCHAR is bound as null, unlike CHAR and the default case, which
						// bind "".
						prePare.setString(colIndex,null);
					}
					break;

				}
				case Types.TIMESTAMP					:
				{
					if(value != null)
					{
						prePare.setString(colIndex,this.getDateTime(value));
					}
					else
					{
						prePare.setString(colIndex,"");
					}
					break;
				}
				default : 
				{
					if(value != null)
					{
						prePare.setString(colIndex, value);
					}
					else
					{
						prePare.setString(colIndex,"");
					}
					break;					
				}
			}
		}
		catch(Exception ex)
		{
			belmebexLogger.error("Error while setting parameter " + colIndex + " --> " + ex.getLocalizedMessage());
			try
			{
				// Parse or driver errors become SQL NULL of the column type, and a failure of that
				// is ignored.
				prePare.setNull(colIndex, sqlType);
			}
			catch(SQLException sqlEx)
			{
				//Do Nothing at the moment
			}
		}				
	}
	
	/**
	 * Builds and caches INSERT or UPDATE statements only for table names ending in CURRENTPRICES,
	 * in any case; for any other table it returns null, which run reports as an exception.
	 */
	private PreparedStatement prepareCall(String tableName, boolean isUpdate) throws SQLException
	{
		PreparedStatement		prepareStmt			=	null;
		
		if(tableName != null && this.connection != null)
		{
			if(tableName.trim().toUpperCase().endsWith("CURRENTPRICES"))
			{
				if(!isUpdate)
				{
					String insertQuery = null;
					
					if(!this.isCustomizedTable)
					{	
						insertQuery = "INSERT INTO " + tableName + "(ScripCode, LastTradeTime, LastTradePrice," +
										" HighPrice, LowPrice, OpenPrice, ClosePrice, " + 
												"BidPrice, OfferPrice, BidQty, OfferQty, " + 
												"TotalTradedQty, NoOfTrades, TotalTradedValue, PrevClose, " + 
												"LTQ, SID, PercentageChange, TotalBuyQty, " + 
												"TotalSellQty, WeightedAverage, NoDelivery, " + 
												"CorporateAction, ChangeInOpenInterest, " + 
												"InstrumentType, OptionType, ExpiryDate, " + 
												"StrikePrice, SettlementPrice, OpenInterest, " + 
												"Trend, UpperCktLimit, LowerCktLimit, ScripCodeKey" + 
												") VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
					}
					else
					{	
						// Customized tables read their comma-separated column list from the
						// property named by the upper-cased table name.
						String columnNames = columnProperties.getProperty(tableName.trim().toUpperCase());
						insertQuery = "INSERT INTO " + tableName + "(" + columnNames + ") " +
										"VALUES("+getQuestionString(columnNames)+")";
					}
					
					prepareStmt = this.connection.prepareStatement(insertQuery);
					
					if(prepareStmt != null)
					{
						this.stmtRepository.put("INSERT_" + tableName,prepareStmt);						
					}
					
					belmebexLogger.info("Insert Statement created for " + tableName);
				}
				else
				{
					String updateQuery = null;
					
					if(!this.isCustomizedTable)
					{	
						// The WHERE placeholder comes after the 33 SET placeholders, so it is
						// parameter 34.
						updateQuery = "UPDATE " + tableName + " SET LastTradeTime=?, LastTradePrice=?," +
								" HighPrice=?, LowPrice=?, OpenPrice=?, ClosePrice=?, " + 
										"BidPrice=?, OfferPrice=?, BidQty=?, OfferQty=?, " + 
										"TotalTradedQty=?, NoOfTrades=?, TotalTradedValue=?, PrevClose=?, " + 
										"LTQ=?, SID=?, PercentageChange=?, TotalBuyQty=?, " + 
										"TotalSellQty=?, WeightedAverage=?, NoDelivery=?, " + 
										"CorporateAction=?, ChangeInOpenInterest=?, " + 
										"InstrumentType=?, OptionType=?, ExpiryDate=?, " + 
										"StrikePrice=?, SettlementPrice=?, OpenInterest=?, " + 
										"Trend=?, UpperCktLimit=?, LowerCktLimit=?, ScripCodeKey=? " + 
										"WHERE ScripCode=?";
					}
					else
					{	
						String columnNames = columnProperties.getProperty(tableName.trim().toUpperCase());
						updateQuery = "UPDATE " + tableName + " SET " + getUpdateString(tableName,columnNames) + 
										" WHERE " + columnProperties.getProperty("KEY") + "=?";
					}
					
					prepareStmt = this.connection.prepareStatement(updateQuery);
					
					if(prepareStmt != null)
					{
						this.stmtRepository.put("UPDATE_" + tableName,prepareStmt);
					}
					
					belmebexLogger.info("Update Statement created for " + tableName);
				}
			}
		}

		return prepareStmt;
	}
	
	/**
	 * Blank scrip names and empty records are ignored. More than 100 pending entries wake the
	 * updater early instead of waiting out its sleep.
	 */
	public void addToBuffer(String scripName, String[][] prices)
	{
		if(scripName != null && !scripName.trim().equalsIgnoreCase(""))
		{			
			scripName = scripName.trim().toUpperCase();
	
			if(prices != null && prices.length > 0)
			{
				synchronized(mutex)
				{
					this.memory.put(scripName,prices);
				}
			}
		}
		
		if(memory.size() > 100)
			this.cPriceUpdater.interrupt();
	}
	
	/**
	 * Appends rather than replaces, and names are not trimmed. updateTable uses each name's
	 * position here as the row index into a record, so the order must match record rows.
	 */
	public void setFeedFields(String values)
	{
		try
		{
			if(this.feedFieldsList == null)
			{
				this.feedFieldsList = new ArrayList<String>();
			}
			
			this.feedFieldsList.addAll(Arrays.asList(values.split(",")));
		}
		catch(Exception e)
		{
			belmebexLogger.error("Error while setting feed fields values.");
		}
	}
	
	/**
	 * Returns one placeholder per comma-separated name, so "A,B,C" gives "?,?,?"; on null input it
	 * logs and returns "".
	 */
	private String getQuestionString(String columnNames)
	{
		StringBuffer questBuffer =	new StringBuffer();
		
		try
		{
			String columns[] = columnNames.split(",");
			
			for(int i=0;i<columns.length-1;i++)
			{
				questBuffer.append("?,");
			}
			
			questBuffer.append("?");
		}
		catch(Exception e)
		{
			belmebexLogger.error("Error while making a question string.");
		}
		
		return questBuffer.toString();
	}
	
	/**
	 * Builds "col=?" pairs and skips names listed in UPDATESKIPFIELDS, except the last column,
	 * which is always added. For example, "A,B,C" with skip "B" gives "A=?,C=?".
	 */
	private String getUpdateString(String tableName, String columnNames)
	{
		StringBuffer questBuffer =	new StringBuffer();
		int	count = 0;
		
		try
		{
			String skipFields = this.columnProperties.getProperty("UPDATESKIPFIELDS");
			
			if(skipFields != null)
			{
				// Also fills skipFieldsList, which updateTable reads, so an UPDATE statement must
				// be prepared before updateTable runs.
				this.skipFieldsList = Arrays.asList(skipFields.split(","));
			}
			else
			{
				this.skipFieldsList = new ArrayList<String>();
			}
			
			String columns[] = columnNames.split(",");
			
			for(int i=0;i<columns.length-1;i++)
			{
				if(this.skipFieldsList.contains(columns[i]))
					continue;
					
				questBuffer.append(columns[i] + "=?,");
				count++;
			}
			
			questBuffer.append(columns[columns.length-1]+"=?");
			count++;
		}
		catch(Exception e)
		{
			belmebexLogger.error("Error while making a update string.");
		}
		
		return questBuffer.toString();
	}
	
	/**
	 * Expected keys are KEY, UPDATESKIPFIELDS and one column list per upper-cased table name.
	 */
	public void setColumnProperties(Properties prop)
	{
		this.columnProperties = prop;
	}
	
	public void setCustomizedTable(boolean isCustomized)
	{
		this.isCustomizedTable = isCustomized;
	}
	
	/**
	 * Binds customized-table updates in the order of the configured exchange columns, skipping
	 * skip fields and columns absent from the feed fields. Errors are logged and not rethrown.
	 */
	private void updateTable(String tableName, String[][] feedData, String[][] metadata, PreparedStatement prePare, String scripName)
	{
		try
		{
			List<String> columns = this.exchangeColumns.get(tableName);
			int count = 1;
			int colIndex = 0;
			int type = 0;
			int index = 0;
			String columnName = null;
			String value = null;
			
			for(Iterator itr = columns.iterator();itr.hasNext();)
			{
				columnName = ((String)itr.next()).trim().toUpperCase();
				
				if(this.skipFieldsList.contains(columnName))
					continue;
				
				if(this.feedFieldsList.contains(columnName))
				{
					// A column's position in the configured list indexes the metadata, so that
					// list must follow table column order, and its entries must already be trimmed
					// and upper-cased for indexOf to match.
					colIndex = columns.indexOf(columnName);
					type = Integer.parseInt(metadata[colIndex][1]);
					index = this.feedFieldsList.indexOf(columnName);
					value = feedData[index][1];
					
					// For example, with columns [SC, LTP, VOL], SC skipped, and feed fields
					// [TABLE, SC, LTP, VOL], LTP binds at 1 from row 2, VOL at 2 from row 3, and
					// the scrip at 3.
					setStmtString(type, value, prePare, count, index);
				
					count++;
				}
			}
			
			prePare.setString(count,scripName);
			prePare.execute();
		}
		catch(SQLException sqlEx)
		{
			belmebexLogger.error("SQLException while setting the parameters for update " + sqlEx.getLocalizedMessage());
		}
		catch(Exception ex)
		{
			belmebexLogger.error("Exception while setting the parameters for update " + ex.getLocalizedMessage());
		}
	}
	
	/**
	 * The key must equal the upper-cased table name that run passes to updateTable; a second call
	 * for the same table replaces the list.
	 */
	public void setExchangeColumns(String tableName, String columns)
	{
		try
		{
			if(this.exchangeColumns == null)
			{
				this.exchangeColumns =	new HashMap<String,List<String>>();
			}
			
			String columnNames[] = columns.split(",");
			List<String> columnList = Arrays.asList(columnNames);
			
			this.exchangeColumns.put(tableName,columnList);
		}
		catch(Exception e)
		{
			belmebexLogger.error("Error while setting exchange columns. " + e.getLocalizedMessage());
		}
	}
}
