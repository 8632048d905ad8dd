package com.belmebex.tradeanywhere.exchanges;

import com.belmebex.util.Fmt;
import com.belmebex.util.StringParser;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

public class FOBSEExchangeMaster extends ExchangeMasterLoader implements Comparator
{
	
	/**
	 * Column names of FO Scrip Master File.
	 */
	private String[] foScripColumnsTitle = 
	{"PRODUCTID" , "PRODUCTTYPE" , "ASSETID" , "PRODUCTCODE" , "SCRIPNAME" , 
	 "FILLER" , "TOKEN" , "SERIESTYPE" , "MULTIPLIER" , "FILLER" , "MARKETLOT" ,
	"CEILINGDEPTH" , "CALLPUT" , "OPTIONSTYLE" , "STRIKEPRICE" , "NEARTOKEN" ,
	"FARTOKEN" , "STARTDATE" , "EXPIRYDATE" , "CONTRACTMONTH" , "DECIMALLOCATOR",
	"SERIESCODE"};
	
	/**
	 * Hash map of column name of FO Scrip Master File and its corresponding index.
	 */
	private HashMap foBseIndexMap = null;

	private final String FOBSEFILE_FIELDSEPERATOR = "|";

	/**
	* <BR>This method is used to load fO Security Master data file.
	* It gets called by <B>Exchange Master Loader.</b>
	* @return boolean containing load status.
	*/
	public boolean load()
	{
		/**<b>populate fo security master column names index</b>	 */		
		populateIndex();
		
		/**<b>load fO Exchange security master data</b>	 */		
		return readFoBseScripMaster();
	}	
	
	/**
	* <BR>This method Loads the fO security master data for BSE from Series.mas file.
	* @return boolean of load status.
	*/
	private boolean readFoBseScripMaster()
	{
		/**
		 * Read FO scrips from masters file
		 */	 		
		FileInputStream fileStream = null;
		ByteArrayInputStream byteStream = null;
		BufferedReader dataReader = null;
		
		byte[] fileData = null;
		String readDataString = null;
		boolean status = false;

		int recordCounter = 0; 
		
		try
		{
			/** File Reader.*/

			fileStream = new FileInputStream(getScripFileName());

			/** If file not found, then return. */
			if (fileStream == null)
			{
				displayMessage("Series.mas file is not available. Unable to load BSE Derivatives Series Information...");
				return status;
			}

			/** Read file data */
			fileData = new byte[fileStream.available()];
			fileStream.read(fileData, 0, fileData.length);
			fileStream.close();

			byteStream = new ByteArrayInputStream(fileData);
			dataReader = new BufferedReader(new InputStreamReader(byteStream));
			
			displayMessage("Loading "+getScripFileName()+" for BSE Derivatives...");

			//read first line
			readDataString = dataReader.readLine();
			StringParser dataParser = new StringParser();
			String[] fieldsOfPacket = null;

			String packetData 	= null;
			String tempString	= "";

			/**<b>to get the index of columns in series.mas file of that column*/						
			int productIdIndex           = ((Integer) foBseIndexMap.get("PRODUCTID")).intValue();
			int productTypeIndex         = ((Integer) foBseIndexMap.get("PRODUCTTYPE")).intValue();
			int assetIdIndex             = ((Integer) foBseIndexMap.get("ASSETID")).intValue();
			int productCodeIndex         = ((Integer) foBseIndexMap.get("PRODUCTCODE")).intValue();
			int scripNameIndex           = ((Integer) foBseIndexMap.get("SCRIPNAME")).intValue();
			int tokenIndex               = ((Integer) foBseIndexMap.get("TOKEN")).intValue();
			int seriesTypeIndex          = ((Integer) foBseIndexMap.get("SERIESTYPE")).intValue();
			int multiplierIndex          = ((Integer) foBseIndexMap.get("MULTIPLIER")).intValue();
			int marketLotIndex           = ((Integer) foBseIndexMap.get("MARKETLOT")).intValue();
			int ceilingDepthIndex        = ((Integer) foBseIndexMap.get("CEILINGDEPTH")).intValue();
			int callPutIndex             = ((Integer) foBseIndexMap.get("CALLPUT")).intValue();
			int optionStyleIndex         = ((Integer) foBseIndexMap.get("OPTIONSTYLE")).intValue();
			int strikePriceIndex         = ((Integer) foBseIndexMap.get("STRIKEPRICE")).intValue();
			int nearTokenIndex           = ((Integer) foBseIndexMap.get("NEARTOKEN")).intValue();
			int farTokenIndex            = ((Integer) foBseIndexMap.get("FARTOKEN")).intValue();
			int startDateIndex           = ((Integer) foBseIndexMap.get("STARTDATE")).intValue();
			int endDateIndex             = ((Integer) foBseIndexMap.get("EXPIRYDATE")).intValue();
			// The index named expiryDateIndex reads CONTRACTMONTH, while endDateIndex reads
			// EXPIRYDATE; the ticker and series are built from CONTRACTMONTH.
			int expiryDateIndex          = ((Integer) foBseIndexMap.get("CONTRACTMONTH")).intValue();
			int decimalLocatorIndex      = ((Integer) foBseIndexMap.get("DECIMALLOCATOR")).intValue();
			int seriesCodeIndex          = ((Integer) foBseIndexMap.get("SERIESCODE")).intValue();

		
			// This timestamp is built as dd/MM/yyyy HH:mm:ss; getYear() counts from 1900, so the
			// year is corrected when below 1900.
			Date date 	   = new Date();
			StringBuilder file_date = new StringBuilder();
			file_date.append(Fmt.fmt(date.getDate(),2,1))
			.append("/")
			.append(Fmt.fmt(date.getMonth()+1,2,1))
			.append("/");
			if(date.getYear() < 1900)
			    file_date.append(date.getYear()+1900);
			else
			    file_date.append(date.getYear());
			file_date.append(" ")
			.append(Fmt.fmt(date.getHours(),2,1))
			.append(":")
			.append(Fmt.fmt(date.getMinutes(),2,1))
			.append(":")
			.append(Fmt.fmt(date.getSeconds(),2,1));
			
			String feedSequence = "1"; 
			String exchangeNoOfFields = "107";

			Date expiryDateTemp     = new Date();
			String expiryDateTemp1  = null ;
			StringTokenizer expiryDateTokens = null;
	 
			String scripCode = null;
			String optionType = null;
	
			NumberFormat nf = NumberFormat.getInstance();
			nf.setMinimumFractionDigits(0);
			nf.setGroupingUsed(false);

			List symbolList = new ArrayList();

			while((readDataString = dataReader.readLine())!=null)
			{
				fieldsOfPacket = dataParser.parseString(readDataString,FOBSEFILE_FIELDSEPERATOR);

				/*
				 *Skip lines without 22 fields; a line starting with "#" ends the data.
				 */
				if (fieldsOfPacket.length != 22) 
				{
					if (!fieldsOfPacket[0].startsWith("#")) continue;
					break;
				}

				/*
				 *Trim all fields of the line.
				 */
				fieldsOfPacket = formatFOScripDataPacket(fieldsOfPacket);

				symbolList.add(fieldsOfPacket);
			}
			
			String[][] multiArray = new String[symbolList.size()][22];
			
			for (int rowloop=0; rowloop < symbolList.size();rowloop++)
			  multiArray[rowloop] = (String[])symbolList.get(rowloop);
			  
			// Rows are ordered by ascending numeric strike before packets are added, so packets
			// for one product come out lowest strike first. Every strike must parse as a number or
			// the sort fails and the whole load fails in the catch below.
			symbolList = getSortedList(multiArray,symbolList.size(),strikePriceIndex);
						
			for(int masterIndex=0;masterIndex< symbolList.size();masterIndex++)
			{
			  String[] fieldsOfPacketTemp = (String[])symbolList.get(masterIndex);
			  
			  int priceadj    = Integer.parseInt(fieldsOfPacketTemp[decimalLocatorIndex]);
			  // The raw strike holds an implied decimal point; DECIMALLOCATOR gives how many of
			  // its trailing digits are fractional. Example: strike "1550000" with locator 2 gives
			  // 15500.0.
			  double tempPrice = Double.valueOf(fieldsOfPacketTemp[strikePriceIndex]) / Math.pow(10,priceadj); 
				
			  // When the scaled value is divisible by 10^locator it is printed with no fraction
			  // (15500.0 with locator 2 gives "15500"); otherwise up to locator fraction digits
			  // are kept, with no grouping separators.
			  if(tempPrice % Math.pow(10,priceadj) == 0){
				fieldsOfPacketTemp[strikePriceIndex] = (long)tempPrice + "";
				nf.setMaximumFractionDigits(0); 
				fieldsOfPacketTemp[strikePriceIndex] = nf.format((long)tempPrice);
			   }else{  
				   nf.setMaximumFractionDigits(priceadj);
				   fieldsOfPacketTemp[strikePriceIndex] = nf.format(tempPrice);
			   }
			  
			  expiryDateTemp1 = fieldsOfPacketTemp[expiryDateIndex];
			  expiryDateTokens = new StringTokenizer(expiryDateTemp1, " ");
			  // For normal expiry ("N") a double space after the month is collapsed
			  // and the remaining spaces are replaced with "-".
			  // Other series keep the expiry as it is.
				if(fieldsOfPacketTemp[seriesTypeIndex].trim().equalsIgnoreCase("N")){
					int indexValue1= fieldsOfPacketTemp[expiryDateIndex].indexOf(" ");
					if(indexValue1 >= 0){
						if(fieldsOfPacketTemp[expiryDateIndex].charAt(indexValue1+1) != ' '){
							fieldsOfPacketTemp[expiryDateIndex] = fieldsOfPacketTemp[expiryDateIndex].replace(' ','-');
						}else{
							String sb1 = fieldsOfPacketTemp[expiryDateIndex].substring(0, indexValue1);
							String sb2 = fieldsOfPacketTemp[expiryDateIndex].substring(indexValue1+1);
							fieldsOfPacketTemp[expiryDateIndex] = sb1+sb2;
							fieldsOfPacketTemp[expiryDateIndex] = fieldsOfPacketTemp[expiryDateIndex].replace(' ','-'); 
						}
					}
	            
				}
				else 
					fieldsOfPacketTemp[expiryDateIndex]= fieldsOfPacketTemp[expiryDateIndex];


				// The symbol is taken from the first 8 characters of SCRIPNAME, or the whole name
				// when it is shorter.
				scripCode = fieldsOfPacketTemp[scripNameIndex].substring(0,Math.min(8,fieldsOfPacketTemp[scripNameIndex].length())).trim();

				optionType = fieldsOfPacketTemp[callPutIndex].trim()+fieldsOfPacketTemp[optionStyleIndex].trim();
				
				/*
				 *Generate tickerCode.
				 */
				if(fieldsOfPacketTemp[productTypeIndex].toUpperCase().endsWith("F")){
				 tempString = "F:"+fieldsOfPacketTemp[expiryDateIndex];
				 fieldsOfPacketTemp[strikePriceIndex] = "0" ;
				}else{
				  tempString = "O:"+fieldsOfPacketTemp[expiryDateIndex];
				  tempString = tempString+":"+optionType+":"+fieldsOfPacketTemp[strikePriceIndex] ;
				}

				String UMC = getMasterLoader().getUMCKey(scripCode.toUpperCase() ,"BSE");

				/*
				 *Populate packet data, fields separated by "^".
				 */
				packetData = feedSequence + "^" + UMC + "^" + tempString + "^" + scripCode.toUpperCase() + "^" + "^" + exchangeNoOfFields;
				packetData = packetData + "^^^^^^^" + fieldsOfPacketTemp[expiryDateIndex] + "^^" + fieldsOfPacketTemp[productTypeIndex]
						+ "^^^^^^^^^^^" + optionType + "^^^^^" + fieldsOfPacketTemp[strikePriceIndex] + "^^^^^^^^^";
				packetData = packetData + fieldsOfPacketTemp[tokenIndex] + "^" + scripCode + "^" + fieldsOfPacketTemp[seriesCodeIndex] + "^";
				packetData = packetData + "^^^^^^^^^";
				packetData = packetData + "^^";
				packetData = packetData + fieldsOfPacketTemp[marketLotIndex] + "^" + "^" + fieldsOfPacketTemp[scripNameIndex] + "^";
				packetData = packetData + "^^^^^^^^^";
				packetData = packetData + fieldsOfPacketTemp[startDateIndex] + "^" + fieldsOfPacketTemp[endDateIndex] + "^" + "^" + "^" + "^^";
				packetData = packetData + "^^^^^";
				packetData = packetData + "^^^";
				packetData = packetData + "^^^";
				packetData = packetData + fieldsOfPacketTemp[assetIdIndex] + "^^^^^^^^^^";
				packetData = packetData + "^^^^^^^^";
				packetData = packetData + "^^^^^^";
				packetData = packetData + fieldsOfPacketTemp[productCodeIndex] + "^" + fieldsOfPacketTemp[decimalLocatorIndex] + "^"
						+ fieldsOfPacketTemp[seriesTypeIndex] + "^" + fieldsOfPacketTemp[productTypeIndex] + "^"
						+ fieldsOfPacketTemp[callPutIndex] + "^";
				packetData = packetData + fieldsOfPacketTemp[startDateIndex] + "^" + fieldsOfPacketTemp[endDateIndex] + "^";

				
				// Token maps to "symbol~ticker" and to the series code; the packet key is
				// "UMC~ticker", so two rows with the same symbol, expiry, option type and strike
				// share one key.
				addScripCode("BSE",fieldsOfPacketTemp[tokenIndex] , scripCode+"~"+tempString);
				addSeriesCode("BSE",fieldsOfPacketTemp[tokenIndex] , fieldsOfPacketTemp[seriesCodeIndex]);
				addPacket(feedSequence, UMC+"~"+tempString, packetData, true , true );
				recordCounter++;
			}
			
			// status becomes true only after every row has been added; any exception in parsing or
			// building leaves it false.
			displayMessage("Sucessfully Loaded "+getScripFileName()+" for BSE Derivatives. ["+recordCounter+"]");
			status = true;
		}
		catch (Exception loadError)
		{
			displayMessage("Security Loading Failed for BSE Derivatives: "+loadError.getLocalizedMessage());
		}
		finally
		{
			try
			{
				// The file stream is closed right after reading, so only the in-memory readers are
				// closed here; close failures are ignored.
				if (byteStream != null) byteStream.close();
				if (dataReader != null) dataReader.close();
			}
			catch (Exception fileExcep)
			{
			}
		}
		return status;
	}	
	/**
	* <BR>This method maps the column names and its material indexes of FO Scrip Master File.
	*/
	private void populateIndex()
	{
		// Keys are the column titles and values their positions. "FILLER" appears twice, so its
		// entry holds the later position; FILLER is never looked up.
		foBseIndexMap = new HashMap(0,1f);
		for(int i =0; i < foScripColumnsTitle.length; i++)
		{
			foBseIndexMap.put(foScripColumnsTitle[i] ,new Integer(i));
		}
	}
	/**
	 * remove the white space ends from beginning and end
	 * @param fieldsOfPacket
	 * @return
	 */
	private String[] formatFOScripDataPacket(String[] fieldsOfPacket)
	{	  
	  for(int i =0; i< fieldsOfPacket.length;i++)
		{
		  fieldsOfPacket[i] = fieldsOfPacket[i].trim();
	    }
	  return fieldsOfPacket; 
	}
	
	/**
	 * Bubble sort over the first rowCount rows by the numeric value of column columnIndex; it
	 * reorders multiArray in place and returns its rows as a new list. Equal strikes keep their
	 * input order.
	 */
	private List getSortedList(String multiArray[][],int rowCount,int columnIndex){
		
		String[] temp = null;
		double iStrikePrice  = 0;
		double jStrikePrice  = 0;
		List sortedList = new ArrayList();
		
		try
		{
		  if(multiArray != null)
		  {
		    for (int pass = 0; pass < rowCount; pass++)
		    {
		      for (int i = 0; i < rowCount - pass - 1; i++)
		      {
			    iStrikePrice = Double.valueOf(multiArray[i][columnIndex]);
			    jStrikePrice = Double.valueOf(multiArray[i + 1][columnIndex]); 
			    if (iStrikePrice > jStrikePrice)
			    {
				  temp = multiArray[i];
				  multiArray[i] = multiArray[i + 1];
				  multiArray[i + 1] = temp;
			     }
		       }
	         }
		     for(int i=0; i < rowCount;i++)
		     {
		       sortedList.add(multiArray[i]);
		     }
		   } 
		}catch(Exception e)
		{
		 displayMessage("Error in sorting Strike Prices in Series.mas :"+e.getLocalizedMessage());
		 throw new IllegalArgumentException(e.getLocalizedMessage());
		}
        return sortedList;
		
	}

	/**
	 * Plain lexicographic String comparison; both arguments must be Strings or a
	 * ClassCastException is thrown.
	 */
	public int compare(Object arg0, Object arg1)
	{
	  String str1 = (String)arg0;
	  String str2 = (String)arg1;
	  return str1.compareTo(str2);
	}
	
}
