/*
 * Loads a pipe-separated derivatives contract file into memory as caret-separated packets. load
 * builds a map from column title to position, then readFoNseScripMaster reads the whole file in
 * two passes. The first pass drops blank and expired rows and gathers the distinct expiry times in
 * ascending order. The second pass rewrites each kept row (scaled prices, status text, expanded
 * exponents, formatted dates), labels it with the rank of its expiry, and hands the packet to
 * addPacket under a key built from the UMC and that label. The index map must be filled before
 * reading, which load ensures.
 */
package com.belmebex.tradeanywhere.exchanges;

import com.belmebex.util.Fmt;
import com.belmebex.util.StringParser;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Implements Comparator so an instance can order String objects by their natural order through
 * compare.
 */
public class FONSEExchangeMaster extends ExchangeMasterLoader implements Comparator {
	
	/**
	 * Column titles in file order. A title's position is that field's index in a parsed row, so
	 * this order must match the file's columns; populateIndex maps each title to its position.
	 */
	private String[] foScripColumnsTitle = { "TOKEN", "ASSETTOKEN",
			"INSTRUMENT", "SYMBOL", "SERIES", "RESERVEDITEM1", "EXPIRYDATE",
			"STRIKEPRICE", "OPTIONTYPE", "RESERVEDITEM2", "CALEVEL",
			"RESERVEDITEM3", "PERMITTEDTOTRADE", "ISSUERATE",
			"NORMALMARKETSTATUS", "NORMALMARKETELIGIBILITY", "RESERVEDITEM4",
			"ODDLOTMARKETSTATUS", "ODDLOTMARKETELIGIBILITY", "RESERVEDITEM5",
			"SPOTMARKETSTATUS", "SPOTMARKETELIGIBILITY", "RESERVEDITEM6",
			"AUCTIONMARKETSTATUS", "AUCTIONMARKETELIGIBILITY",
			"RESERVEDITEM7", "ISSUESTARTDATE", "INTERESTPAYMENTDATE",
			"ISSUEMATURITYDATE", "MARGINPERCENTAGE", "MARKETLOT",
			"BOARDLOTQTY", "TICKSIZE", "ISSUEDCAPITAL", "FREEZEQTY",
			"WARNINGQTY", "LISTINGDATE", "EXPULSIONDATE", "READMISSIONDATE",
			"RECORDDATE", "NODELIVERYSTARTDATE", "NODELIVERYENDDATE",
			"LOWPRICERANGE", "HIGHPRICERANGE", "SECURITYEXPIRYDATE",
			"BOOKCLOSURESTARTDATE", "BOOKCLOSUREENDDATE", "LOCALUPDATEDATETIME",
			"EXERCISESTARTDATE", "EXERCISEENDDATE", "RESERVEDITEM8", "OLDTOKEN",
			"CREDITRATING", "NAME", "AGMEGM", "INTERESTDIVIDEND", "RIGHTSBONUS",
			"REMARKS", "RESERVEDITEM9", "EXSTYLE", "EXALLOWED",
			"EXREJECTIONALLOWED", "PLALLOWED", "RESERVEDITEM10",
			"ISCORPADJUSTED", "ASSETNAME", "ASSETINSTRUMENT", "BASEPRICE",
			"DELETEFLAG" };

	/**
	 * Type tag per column, aligned by position with foScripColumnsTitle. formatFOScripDataPacket
	 * walks this array and uses the same position to index the row, converting only columns tagged
	 * DATE and trimming the rest.
	 */
	private String[] foScripColumnsStructure = { "INT", "INT", "STRING",
			"STRING", "STRING", "STRING", "DATE", "LONG", "STRING", "STRING",
			"INT", "STRING", "INT", "INT", "INT", "INT", "STRING", "INT",
			"INT", "STRING", "INT", "INT", "STRING", "INT", "INT", "STRING",
			"DATE", "DATE", "DATE", "LONG", "LONG", "LONG", "LONG", "FLOAT",
			"LONG", "LONG", "DATE", "DATE", "DATE", "DATE", "DATE", "DATE",
			"LONG", "LONG", "DATE", "DATE", "DATE", "DATE", "DATE", "DATE",
			"STRING", "INT", "STRING", "STRING", "INT", "INT", "INT",
			"STRING", "STRING", "INT", "INT", "INT", "INT", "STRING", "INT",
			"STRING", "STRING", "LONG", "STRING" };

	/**
	 * Title-to-position map, null until populateIndex runs; the lookups in readFoNseScripMaster
	 * unbox its values, so it must be filled first.
	 */
	private HashMap foNseIndexMap = null;
	private final String FONSEFILE_FIELDSEPERATOR="|";
	
	/**
	 * Seconds added to each raw date value before it is multiplied by 1000 into epoch
	 * milliseconds. The expiry pass, the rank lookup and formatFOScripDataPacket all use the same
	 * formula, so their expiry keys compare equal.
	 */
	private final long DATE_OFFSET=315513000L;//to be added in seconds

	
	/**
	 * Loads FNO NSE Scrip Master file into memory.
	 */
	public boolean load() {
		// Order matters: the column positions must exist before rows are read.
		populateIndex();//indexes all available columns.
		return readFoNseScripMaster();	
	}
	
	/**
	 * Reads actual FO scrip master data and formats it to the message format
	 * and adds each packet.
	 * @return true if successful. otherwise false.
	 */
	private boolean readFoNseScripMaster(){
		FileInputStream scripFile  = null;
		ByteArrayInputStream byteStream = null;
		BufferedReader reader = null;
        byte[] fileBytes = null;
        String line = null, symbol = null;
        boolean retValue = false;
        List values = new ArrayList();
        List uniqueExpiryList = new ArrayList();
        int nRecords = 0;
		
		try{
			scripFile  = new FileInputStream(getScripFileName());
			if(scripFile == null){
				displayMessage("Contract file is not available. Unable to load NSE Derivatives Contract Information...");
				return retValue;
			}
			
			// The whole file is read into memory and closed; lines are then read from the byte
			// array.
			fileBytes = new byte[scripFile.available()];
            scripFile.read(fileBytes, 0, fileBytes.length);
            scripFile.close();
            byteStream = new ByteArrayInputStream(fileBytes);
            reader = new BufferedReader(new InputStreamReader(byteStream));
			displayMessage("Loading "+getScripFileName()+" for NSE Derivatives...");
			
			// The header line is discarded; field positions come from foScripColumnsTitle, not
			// from this header.
			line = reader.readLine();// 1st line holds the column headers
			
			StringParser stringParser = new StringParser();
			
			String sid="", dt="", umc="",contractId="",data="",source="";
			
			//get position of FO specific fields from 'foScripColumnsTitle'
			
			int assetTokenIndex = ((Integer) foNseIndexMap.get("ASSETTOKEN")).intValue();
			int scripCodeIndex = ((Integer) foNseIndexMap.get("SYMBOL")).intValue();
			int seriesIndex = ((Integer) foNseIndexMap.get("SERIES")).intValue();
			int instrumentIndex = ((Integer) foNseIndexMap.get("INSTRUMENT")).intValue();
			int expiryDateIndex = ((Integer) foNseIndexMap.get("EXPIRYDATE")).intValue();
			int optionTypeIndex = ((Integer) foNseIndexMap.get("OPTIONTYPE")).intValue();
			int strikePriceIndex = ((Integer) foNseIndexMap.get("STRIKEPRICE")).intValue();
			int tokenIndex = ((Integer) foNseIndexMap.get("TOKEN")).intValue();
			int caLevelIndex = ((Integer) foNseIndexMap.get("CALEVEL")).intValue();
			int marginPercentageIndex = ((Integer) foNseIndexMap.get("MARGINPERCENTAGE")).intValue();
			int boardLotQtyIndex = ((Integer) foNseIndexMap.get("BOARDLOTQTY")).intValue();
			int freezeQtyIndex = ((Integer) foNseIndexMap.get("FREEZEQTY")).intValue();
			int warningQtyIndex = ((Integer) foNseIndexMap.get("WARNINGQTY")).intValue();
			int securityExpirydateIndex = ((Integer) foNseIndexMap.get("SECURITYEXPIRYDATE")).intValue();
			int exerciseStartdateIndex = ((Integer) foNseIndexMap.get("EXERCISESTARTDATE")).intValue();
			int exerciseEnddateIndex = ((Integer) foNseIndexMap.get("EXERCISEENDDATE")).intValue();
			int oldTokenIndex = ((Integer) foNseIndexMap.get("OLDTOKEN")).intValue();
			int exStyleIndex = ((Integer) foNseIndexMap.get("EXSTYLE")).intValue();
			int exAllowedIndex = ((Integer) foNseIndexMap.get("EXALLOWED")).intValue();
			int exRejectionAllowedIndex = ((Integer) foNseIndexMap.get("EXREJECTIONALLOWED")).intValue();
			int plAllowedIndex = ((Integer) foNseIndexMap.get("PLALLOWED")).intValue();
			int isCorpAdjustedIndex = ((Integer) foNseIndexMap.get("ISCORPADJUSTED")).intValue();
			int assetNameIndex = ((Integer) foNseIndexMap.get("ASSETNAME")).intValue();
			int assetInstrumentIndex = ((Integer) foNseIndexMap.get("ASSETINSTRUMENT")).intValue();
			int basePriceIndex = ((Integer) foNseIndexMap.get("BASEPRICE")).intValue();
			
			
			//common fields
			int nameIndex = ((Integer) foNseIndexMap.get("NAME")).intValue();
			int marketLotIndex = ((Integer) foNseIndexMap.get("MARKETLOT")).intValue();
			int tickSizeIndex = ((Integer) foNseIndexMap.get("TICKSIZE")).intValue();
			int noDeliveryStartdateIndex = ((Integer) foNseIndexMap.get("NODELIVERYSTARTDATE")).intValue();
			int noDeliveryEnddateIndex = ((Integer) foNseIndexMap.get("NODELIVERYENDDATE")).intValue();
			int permittedToTradeIndex = ((Integer) foNseIndexMap.get("PERMITTEDTOTRADE")).intValue();
			int issuedCapitalIndex = ((Integer) foNseIndexMap.get("ISSUEDCAPITAL")).intValue();
			int creditRatingIndex = ((Integer) foNseIndexMap.get("CREDITRATING")).intValue();
			int normalMarketStatusIndex = ((Integer) foNseIndexMap.get("NORMALMARKETSTATUS")).intValue();
			int normalMarketEligibilityIndex = ((Integer) foNseIndexMap.get("NORMALMARKETELIGIBILITY")).intValue();
			int oddLotMarketStatusIndex = ((Integer) foNseIndexMap.get("ODDLOTMARKETSTATUS")).intValue();
			int oddLotMarketEligibilityIndex = ((Integer) foNseIndexMap.get("ODDLOTMARKETELIGIBILITY")).intValue();
			int spotMarketStatusIndex = ((Integer) foNseIndexMap.get("SPOTMARKETSTATUS")).intValue();
			int spotMarketEligibilityIndex = ((Integer) foNseIndexMap.get("SPOTMARKETELIGIBILITY")).intValue();
			int auctionMarketStatusIndex = ((Integer) foNseIndexMap.get("AUCTIONMARKETSTATUS")).intValue();
			int auctionMarketEligibilityIndex = ((Integer) foNseIndexMap.get("AUCTIONMARKETELIGIBILITY")).intValue();
			int issueRateIndex = ((Integer) foNseIndexMap.get("ISSUERATE")).intValue();
			int issueStartDateIndex = ((Integer) foNseIndexMap.get("ISSUESTARTDATE")).intValue();
			int interestPaymentDateIndex = ((Integer) foNseIndexMap.get("INTERESTPAYMENTDATE")).intValue();
			int issueMaturityDateIndex = ((Integer) foNseIndexMap.get("ISSUEMATURITYDATE")).intValue();
			int listingDateIndex = ((Integer) foNseIndexMap.get("LISTINGDATE")).intValue();
			int expulsionDateIndex = ((Integer) foNseIndexMap.get("EXPULSIONDATE")).intValue();
			int reAdmissionDateIndex = ((Integer) foNseIndexMap.get("READMISSIONDATE")).intValue();
			int recordDateIndex = ((Integer) foNseIndexMap.get("RECORDDATE")).intValue();
			int bookClosureStartdateIndex = ((Integer) foNseIndexMap.get("BOOKCLOSURESTARTDATE")).intValue();
			int bookClosureEnddateIndex = ((Integer) foNseIndexMap.get("BOOKCLOSUREENDDATE")).intValue();
			// Rights and bonus share one column, as do interest/dividend and AGM/EGM, so each pair
			// fills two packet slots with the same value.
			int rightsIndex = ((Integer) foNseIndexMap.get("RIGHTSBONUS")).intValue();
			int bonusIndex = ((Integer) foNseIndexMap.get("RIGHTSBONUS")).intValue();
			int interestIndex = ((Integer) foNseIndexMap.get("INTERESTDIVIDEND")).intValue();
			int dividendIndex = ((Integer) foNseIndexMap.get("INTERESTDIVIDEND")).intValue();
			int agmIndex = ((Integer) foNseIndexMap.get("AGMEGM")).intValue();
			int egmIndex = ((Integer) foNseIndexMap.get("AGMEGM")).intValue();
			int remarksIndex = ((Integer) foNseIndexMap.get("REMARKS")).intValue();
			int localUpdateDatetimeIndex = ((Integer) foNseIndexMap.get("LOCALUPDATEDATETIME")).intValue();
			
			//get all unique expiry date and store them in sorted order.
			Date date = new Date();
			
			// Built once, so every packet from this load carries the same timestamp. Date.getYear
			// returns the year minus 1900, which is why 1900 is added back here.
			String dateFormat=Fmt.fmt(date.getDate(),2,1)+"/"+Fmt.fmt(date.getMonth() + 1,2,1)+"/"+
				((date.getYear()<1900)? ""+(date.getYear()+1900) : ""+date.getYear())+" "+Fmt.fmt(date.getHours(),2,1)+":"+
				Fmt.fmt(date.getMinutes(),2,1)+":"+Fmt.fmt(date.getSeconds(),2,1);
			
			// Source "4" and field count "100" open every packet; source is also passed to
			// addPacket.
			source="4";
			String noOfFields = "100";
			String[] valuesArray = null;
			
			Date currentDate = new Date();
			
			
			// First pass. Rows are kept in values because an expiry's rank is known only after
			// every row has been seen.
			while( (line= reader.readLine()) != null){
				valuesArray = stringParser.parseString(line, FONSEFILE_FIELDSEPERATOR);
				
				// A row is skipped only when all three hold: asset token "0", empty symbol and
				// empty instrument.
				if(valuesArray[assetTokenIndex].equalsIgnoreCase("0") && valuesArray[scripCodeIndex].equalsIgnoreCase("") && valuesArray[instrumentIndex].equalsIgnoreCase(""))
					continue; // ignore this scrip.
				
				// Example: a raw expiry of 1000 gives (1000 + 315513000) * 1000 = 315514000000 ms.
				// A non-numeric value throws here and aborts the whole load.
				long dateTime = (Long.valueOf(valuesArray[expiryDateIndex]).longValue() + DATE_OFFSET)*1000;
				date.setTime(dateTime);
				
				// Rows whose expiry is earlier than the load's start time get neither a rank nor a
				// packet.
				if(date.getTime() < currentDate.getTime())
					continue;// do not consider 'expired' scrips.
				//here sort the expiry dates
				Long expiryKey = new Long(dateTime);
				// Insertion sort: the new key goes before the first existing value that is not
				// smaller, and duplicates are excluded by contains, so the list stays strictly
				// ascending. Example: with [10, 30], 20 gets pos 1 and gives [10, 20, 30]; 40
				// finds no such value and is appended.
				if(! uniqueExpiryList.contains(expiryKey)){// add only if not present
					//find position to what to add
					int pos = -1;// default appending.
					for(int i = 0; i<uniqueExpiryList.size(); i++){
						long existValue = ((Long)uniqueExpiryList.get(i)).longValue();
						if(existValue < dateTime)
							continue;
						pos = i;
						break;
					}
					
					if(pos == -1)
						uniqueExpiryList.add(expiryKey);// at default pos
					else
						uniqueExpiryList.add(pos, expiryKey);
				}
				
				values.add(valuesArray);
			}
			
			for(int i = 0; i<uniqueExpiryList.size(); i++){
				long expiryTime = ((Long)uniqueExpiryList.get(i)).longValue();
				date.setTime(expiryTime);
			}
			
			//now process all values
			
			String[] valuesArray2;
			// Second pass: turn each kept row into a packet.
			for(int i =0; i< values.size(); i++){
				valuesArray2 = (String[])values.get(i);
				// Integer division truncates, e.g. "12345" becomes "123". A value that is not an
				// int throws and aborts the load.
				valuesArray2[strikePriceIndex]  = (Integer.parseInt(valuesArray2[strikePriceIndex])/100)+"";
				valuesArray2[basePriceIndex]  = (Integer.parseInt(valuesArray2[basePriceIndex])/100)+"";
				
				// decode status returned from the index
				valuesArray2[normalMarketStatusIndex] = getStatusFromIndex(valuesArray2[normalMarketStatusIndex]);
				valuesArray2[oddLotMarketStatusIndex] = getStatusFromIndex(valuesArray2[oddLotMarketStatusIndex]);
				valuesArray2[spotMarketStatusIndex] = getStatusFromIndex(valuesArray2[spotMarketStatusIndex]);
				valuesArray2[auctionMarketStatusIndex] = getStatusFromIndex(valuesArray2[auctionMarketStatusIndex]);
				
				// Quantities written in exponent form are expanded into plain whole numbers.
				valuesArray2[issuedCapitalIndex] = getDoubleValue(valuesArray2[issuedCapitalIndex]);
				valuesArray2[freezeQtyIndex] = getDoubleValue(valuesArray2[freezeQtyIndex]);
				valuesArray2[warningQtyIndex] = getDoubleValue(valuesArray2[warningQtyIndex]);
				
				// symbol keeps the raw value for its own packet slot. The symbol column gets a
				// display form: one literal is mapped to a fixed index name, and any other symbol
				// gets "EQ" appended (e.g. "ABC" becomes "ABCEQ"). That display form is used for
				// the UMC lookup.
				symbol=valuesArray2[scripCodeIndex];
				if(valuesArray2[scripCodeIndex].equalsIgnoreCase("NIFTY"))
					valuesArray2[scripCodeIndex] = "S&P CNX NIFTY";
				else
					valuesArray2[scripCodeIndex] = valuesArray2[scripCodeIndex]+"EQ";
								
				//find expiry date index
				int pos = -1;
				// Rebuilds the key with the same formula as the first pass, so Long.equals finds
				// it; a row whose expiry is not in the list is skipped without a packet.
				if((pos =uniqueExpiryList.indexOf(new Long((Long.valueOf(valuesArray2[expiryDateIndex]).longValue() + DATE_OFFSET)*1000)))== -1)
					continue; 
				// The rank is 1-based: the nearest expiry is "1-Mon", the next "2-Mon". A future
				// gets "F:1-Mon"; an option gets "O:2-Mon:<type>:123", using its type and its
				// already scaled strike.
				dt = new String((pos+1)+"-Mon");
				// for futures
				if(valuesArray2[optionTypeIndex].toUpperCase().equalsIgnoreCase("XX"))
					sid = "F:"+dt;
				else{
					//for option
					sid = "O:"+dt+":"+valuesArray2[optionTypeIndex]+":"+valuesArray2[strikePriceIndex];
				}
				
				// Runs after the label is built, so the lookup above still sees the raw numeric
				// expiry; from here on, date columns hold d-m-yyyy text.
				valuesArray2=formatFOScripDataPacket(valuesArray2);
				
				// The UMC key comes from the parent's master loader, keyed by the upper-cased
				// display symbol and the exchange code literal.
				umc=getMasterLoader().getUMCKey(valuesArray2[scripCodeIndex].toUpperCase(),"NSE");
				// The packet is joined with carets, and empty slots between carets are positions
				// with no value, so the caret count fixes where each later field lands.
				data=source+"^"+umc+"^"+sid+"^"+valuesArray2[scripCodeIndex].toUpperCase()+"^"+dateFormat+"^"+noOfFields+"^^^^^^^";
				
				data=data+valuesArray2[expiryDateIndex]+"^^"+valuesArray2[instrumentIndex]+"^^^^^^^^^^^"+valuesArray2[optionTypeIndex]+"^^^^^"+valuesArray2[strikePriceIndex]+"^^^^^^^^^";
				
				data=data+valuesArray2[tokenIndex]+"^"+symbol+"^"+valuesArray2[seriesIndex]+"^";
				data=data+valuesArray2[issuedCapitalIndex]+"^"+valuesArray2[permittedToTradeIndex]+"^"+valuesArray2[creditRatingIndex]+"^";
				data=data+valuesArray2[normalMarketStatusIndex]+"^"+valuesArray2[normalMarketEligibilityIndex]+"^"+valuesArray2[oddLotMarketStatusIndex]+"^"+valuesArray2[oddLotMarketEligibilityIndex]+"^";
				data=data+valuesArray2[spotMarketStatusIndex]+"^"+valuesArray2[spotMarketEligibilityIndex]+"^";
				data=data+valuesArray2[auctionMarketStatusIndex]+"^"+valuesArray2[auctionMarketEligibilityIndex]+"^";
				
				data=data+valuesArray2[marketLotIndex]+"^"+valuesArray2[tickSizeIndex]+"^"+valuesArray2[nameIndex]+"^";
				
				data= data+valuesArray2[issueRateIndex]+"^"+valuesArray2[issueStartDateIndex]+"^"+valuesArray2[interestPaymentDateIndex]+"^"+valuesArray2[issueMaturityDateIndex]+"^"+"^"+valuesArray2[listingDateIndex]+"^"+
				valuesArray2[expulsionDateIndex]+"^"+valuesArray2[reAdmissionDateIndex]+"^"+valuesArray2[recordDateIndex]+"^";
				data=data+valuesArray2[noDeliveryStartdateIndex]+"^"+valuesArray2[noDeliveryEnddateIndex]+"^"+"^"+"^"+"^^";
				
				data=data+valuesArray2[bookClosureStartdateIndex]+"^"+valuesArray2[bookClosureEnddateIndex]+"^"+valuesArray2[dividendIndex]+"^"+valuesArray2[rightsIndex]+"^"+valuesArray2[bonusIndex]+"^";
				data=data+valuesArray2[interestIndex]+"^"+valuesArray2[agmIndex]+"^"+valuesArray2[egmIndex]+"^";
				data=data+valuesArray2[remarksIndex]+"^"+valuesArray2[localUpdateDatetimeIndex]+"^"+"^";
				
				data= data+valuesArray2[assetTokenIndex]+"^"+valuesArray2[caLevelIndex]+"^"+valuesArray2[marginPercentageIndex]+"^"+valuesArray2[boardLotQtyIndex]+"^"+valuesArray2[freezeQtyIndex]+"^"+valuesArray2[warningQtyIndex]+"^"+
				valuesArray2[securityExpirydateIndex]+"^"+valuesArray2[exerciseStartdateIndex]+"^"+valuesArray2[exerciseEnddateIndex]+"^"+valuesArray2[oldTokenIndex]+"^";
				
				data=data+valuesArray2[exStyleIndex]+"^"+valuesArray2[exAllowedIndex]+"^"+valuesArray2[exRejectionAllowedIndex]+"^"+valuesArray2[plAllowedIndex]+"^"+valuesArray2[isCorpAdjustedIndex]+"^"+
				valuesArray2[assetNameIndex]+"^"+valuesArray2[assetInstrumentIndex]+"^"+valuesArray2[basePriceIndex]+"^";
				data = data+"^^^^^^";
				// Contract id joins UMC and label with "~", e.g. "<umc>~F:1-Mon".
				contractId=umc+"~"+sid;
				
				//Add complete packet under its contract id.
				
				addPacket(source,contractId,data,true,true);
				
				nRecords++;
				
			}
			
			// nRecords counts only packets passed to addPacket, not skipped rows.
			displayMessage("Sucessfully Loaded "+getScripFileName()+" for NSE Derivatives. ["+nRecords+"]");
            retValue = true; 
		} catch(Exception e){
			displayMessage("Security Loading Failed for NSE Derivatives: "+e.getLocalizedMessage());
		} finally {
            try {
                if(byteStream != null)
                    byteStream.close();
                if(reader != null)
                    reader.close();
            } catch(Exception e) {
            }
        }
		return retValue;
	}
	
	/**
	 * Generates a temp HashMap for fast indexing
	 * of all available indexes in scrip master txt file
	 */
	private void populateIndex(){
		// Starts empty and grows as titles are put; a repeated title would keep the later
		// position.
		foNseIndexMap = new HashMap(0,1.0f);
		
		for(int i = 0; i<foScripColumnsTitle.length; i++){
			foNseIndexMap.put(foScripColumnsTitle[i],new Integer(i));
		}
			
	}
	
	/**
	 * Converts date fields into d-m-yyyy format and trims all other fields.
	 * @param valuesArray
	 * @return String[]
	 */
	private String[] formatFOScripDataPacket(String[] valuesArray){
		// One Date is reused for every date column. The loop runs over foScripColumnsStructure's
		// length, so the row must have at least that many fields.
		Date date = new Date();
		for(int i = 0; i<foScripColumnsStructure.length; i++){
			if(foScripColumnsStructure[i].equals("DATE")){
				try {
					
					// A value that does not parse is logged and left as is, untrimmed, and the
					// loop moves on to the next column.
					long dateTime = (Long.valueOf(valuesArray[i].trim()).longValue() +DATE_OFFSET );
					date.setTime(dateTime*1000);
					// No zero padding: day 5 with month index 0 gives "5-1-" followed by the year.
					String dateStr = date.getDate()+"-"+(date.getMonth()+1)+"-"+((date.getYear()>1900)?date.getYear():(date.getYear()+1900));
					
					valuesArray[i] = dateStr; 
				} catch(Exception e){
					displayMessage("Error while converting date time in FO Exchange scrip Loading...");
				}
			} else
				valuesArray[i] = valuesArray[i].trim();
				
		
		}
	
	return valuesArray;
	}
	
	/**
	 * Returns the NSE market Status from the index.
	 * @param statusID
	 * @return String
	 */
	private String getStatusFromIndex(String statusID){
	
		// Null or empty is treated as "1", giving "Open". Non-numeric text throws
		// NumberFormatException to the caller. Codes 0 to 3 have their own text; any other number
		// gives "Open".
		if(statusID == null || statusID.equalsIgnoreCase(""))
			statusID = "1";
		int status = Integer.parseInt(statusID);
		
		switch (status) {
		case 0: return "PreOpen";
		case 1: return "Open";
		case 2: return "Closed";
		case 3: return "PreOpen Ended";
		default:
			return "Open";
		}
	}
	
	/**
	 * Expands a value in exponent notation into a plain whole number.
	 */
	private String getDoubleValue(String value){
		String returnVal = value;
		int count = 1;
		int indexOfE = value.toUpperCase().indexOf("E");
		double dblval = 0;
		String exponentStr = "";
		int exponentVal = 0;
		try{
		    if(indexOfE>=0){
		    	dblval = Double.valueOf(value.substring(0,indexOfE));
				exponentStr = value.substring(indexOfE+1);
				if(exponentStr.startsWith("+")){
					exponentStr=exponentStr.substring(1);
					exponentVal = Integer.parseInt(exponentStr);
				}
				else if(exponentStr.startsWith("-")){
					exponentStr=exponentStr.substring(1);
					exponentVal = 0 - Integer.parseInt(exponentStr);
				}
				else exponentVal = Integer.parseInt(exponentStr);
				if(exponentVal >= 0){
					// count starts at 1 and the test is <=, so the loop runs exactly |exponent|
					// times.
					while(count++ <=exponentVal){
						dblval = dblval * 10;
					}
				}
				else{
					while(count++ <= -exponentVal){
						dblval = dblval / 10;
					}
				}
				
				returnVal = (long)dblval+""; 
			}		    
		}catch(Exception e){
			return value;
		}
		return returnVal;
	}
	
	/**
	 * Compares two strings for sorting purpose
	 * 
	 */
	public int compare(Object obj1, Object obj2){
		// Both arguments must be Strings; anything else throws ClassCastException.
		return ((String) obj1).compareTo((String) obj2);
	}
	
}
