/*
 * Loads a binary BSE scrip master file into caret-delimited packets for the loader's event
 * interface. load first builds a title-to-position map, then readBSEScripMaster copies the file
 * into memory and decodes it through BelmebexInputStream in little-endian mode, one column at a
 * time in the order of the two parallel arrays. Each record with a scrip code is passed on as a
 * scrip code and a packet, and one SENSEX index packet follows. Failures are reported as messages
 * and make load return false rather than throw.
 */
package com.belmebex.tradeanywhere.exchanges;

import com.belmebex.util.Fmt;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

public class BSEExchangeMaster extends ExchangeMasterLoader implements Comparator {
	
	/**
	 * Parallel to bseScripColumnsStructure: entry i names the value read with type i.
	 */
	private String bseScripColumnsTitle[] = {"SCRIPCODE", "MARKETLOT", "FILLER1", "FILLER2", "FILLER3", "CASTFLAG", "FILLER4", 
								"AVMBUYMARGIN", "AVMSELLMARGIN", "SCRIPID", "SCRIPNAME", "GROUPNAME", "NDFLAG", 
								"NDSDATE", "NDEDATE", "SUSPSTATUS", "FILLER5", "AVMFLAG", "FILLER6" };
	/**
	 * Types in file order: INT is 4 bytes, SHORT 2, CHAR 1, and CHAR(n) is n single-byte
	 * characters, trimmed. Changing one entry moves where every later column is read.
	 */
	private String bseScripColumnsStructure[] = {"INT", "INT", "SHORT", "SHORT", "SHORT", "SHORT", "SHORT", "SHORT", 
					"SHORT", "CHAR(12)", "CHAR(31)", "CHAR(3)", "CHAR", "CHAR(11)", "CHAR(11)", "CHAR", "CHAR", "CHAR", "CHAR(3)"};
	
	/**
	 * Passed to BelmebexInputStream as its swap mode, where 1 selects little-endian reads.
	 */
	private int twidleMode = 1;
	/**
	 * Decoding stops once fewer than this many bytes remain unread.
	 */
	private int bsePacketLength = 87;
	private HashMap bseIndexMap = null;
	
	public BSEExchangeMaster() {
		
		super();
	}

	/**
	 * load all data related to current exchange 
	 */
	public boolean load() {
		
		// The index map must exist before reading, because the reader unboxes its lookups; without
		// it the NullPointerException is caught and load returns false.
		populateIndex();
		return readBSEScripMaster();
	}
	
	private boolean readBSEScripMaster() 
	{	
		FileInputStream bseStream = null;
		ByteArrayInputStream bis = null;
		BelmebexInputStream dstream = null;
		boolean retValue = false;
		
		String bseScripValuesArray[] = null;
		String UMCCode = null;
		int nRecords = 0;
		int bseScripCodeIndex;
		int bseScripIDIndex;
		int bseMarketLotIndex;
		int bseCastFlagIndex;
		int bseAVMBuyMarginIndex;
		int bseAVMSellMarginIndex;
		int bseScripNameIndex;
		int bseGroupNameIndex;
		int bseNDFlagIndex;
		int bseNDSDateIndex;
		int bseNDEDateIndex;
		int bseAVMFlagIndex;
		
		String packet = null;
		
		try {
			// Runs once, so a break skips the success steps and leaves retValue false.
			do {
				displayMessage("Loading " + getScripFileName() + " for BSE...");
				bseScripValuesArray = new String[bseScripColumnsTitle.length];			
				bseScripCodeIndex = ((Integer)bseIndexMap.get("SCRIPCODE")).intValue();
				bseScripIDIndex = ((Integer)bseIndexMap.get("SCRIPID")).intValue();
				bseMarketLotIndex = ((Integer)bseIndexMap.get("MARKETLOT")).intValue();
				bseCastFlagIndex = ((Integer)bseIndexMap.get("CASTFLAG")).intValue();
				bseAVMBuyMarginIndex = ((Integer)bseIndexMap.get("AVMBUYMARGIN")).intValue();
				bseAVMSellMarginIndex = ((Integer)bseIndexMap.get("AVMSELLMARGIN")).intValue();
				bseScripNameIndex = ((Integer)bseIndexMap.get("SCRIPNAME")).intValue();
				bseGroupNameIndex = ((Integer)bseIndexMap.get("GROUPNAME")).intValue();
				bseNDFlagIndex = ((Integer)bseIndexMap.get("NDFLAG")).intValue();
				bseNDSDateIndex = ((Integer)bseIndexMap.get("NDSDATE")).intValue();
				bseNDEDateIndex = ((Integer)bseIndexMap.get("NDEDATE")).intValue();
				bseAVMFlagIndex = ((Integer)bseIndexMap.get("AVMFLAG")).intValue();
				
				bseStream = new FileInputStream(getScripFileName());
				
				if (bseStream == null) {
					displayMessage("BSE Scrip file is not available. Unable to load BSE Security Information.");
					break;
				}
				
				// The whole file is read in one call sized by available(), and the file is closed
				// before decoding starts.
				byte tmpStream[] = new byte[bseStream.available()];
				bseStream.read(tmpStream, 0, tmpStream.length);
				bseStream.close();
				bis = new ByteArrayInputStream(tmpStream);
				
				if (bis == null) {
					displayMessage("Unable to load BSE Security Information.");
					break;
				}
				
				dstream = new BelmebexInputStream(bis, twidleMode);
				boolean streamEnd = false;
				Date date = new Date();		
				// Date reports the year minus 1900, hence the adjustment. This timestamp goes only
				// into the SENSEX packet; scrip packets leave that field empty.
				String quoteTime = Fmt.fmt(date.getDate(), 2, 1) + "/" + Fmt.fmt(date.getMonth() + 1, 2, 1) + "/" + ((date.getYear() < 1900) ? (date.getYear() + 1900) : date.getYear()) + 
				" " + Fmt.fmt(date.getHours(), 2, 1) + ":"
				+ Fmt.fmt(date.getMinutes(), 2, 1) + ":" + Fmt.fmt(date.getSeconds(), 2, 1);
				String exchange = "1";
				String pktType = "100";
				
				// The body runs at least once, even on an empty file. A read past the end comes
				// back from readValues as an empty string, so the empty scrip code skips that
				// record.
				do {
					for (int i=0; i<bseScripColumnsTitle.length; i++) {
						bseScripValuesArray[i] = dstream.readValues(bseScripColumnsStructure[i]).trim();
					}
					if (bseScripValuesArray[bseScripCodeIndex] != null && bseScripValuesArray[bseScripCodeIndex].length() > 0) {
						
						String groupName = bseScripValuesArray[bseGroupNameIndex];
						// Group names are remapped: one starting with E or e becomes B1, one
						// starting with B or b becomes B2, an empty name stays empty, and any
						// other name keeps only its first character, so XT becomes X.
						if (groupName.toUpperCase().startsWith("E"))
							groupName = "B1";
						else if (groupName.toUpperCase().startsWith("B"))
							groupName = "B2";
						else if (groupName.equals(""))
							groupName = "";
						else
							groupName = groupName.charAt(0) + "";
						
						bseScripValuesArray[bseGroupNameIndex] = groupName;
						UMCCode = getMasterLoader().getUMCKey(bseScripValuesArray[bseScripIDIndex].toUpperCase(), "BSE");
						// Field positions are fixed by the runs of carets, so adding or removing
						// one shifts every later field.
						packet = exchange + "^" + UMCCode + "^"
						+ bseScripValuesArray[bseScripIDIndex].toUpperCase() + "^" + "" + "^" + pktType + "^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^";
						packet += bseScripValuesArray[bseScripCodeIndex] + "^"
							+ bseScripValuesArray[bseScripIDIndex] + "^";
						packet += "^^^^^^^^^^^^" + bseScripValuesArray[bseMarketLotIndex] + "^^"
							+ bseScripValuesArray[bseScripNameIndex] + "^^^^^^^^^^";
						packet += bseScripValuesArray[bseNDSDateIndex] + "^"
							+ bseScripValuesArray[bseNDEDateIndex];
						packet += "^^^^^^^^^^^^^^^^" + "^^^^^^^^^^^^^^^^^^" + bseScripValuesArray[bseCastFlagIndex] + "^"
							+ bseScripValuesArray[bseAVMBuyMarginIndex] + "^" + bseScripValuesArray[bseAVMSellMarginIndex] + "^" + bseScripValuesArray[bseGroupNameIndex]	+ "^" + bseScripValuesArray[bseNDFlagIndex] + "^" + bseScripValuesArray[bseAVMFlagIndex] + "^";
						addScripCode("BSE", bseScripValuesArray[bseScripCodeIndex], bseScripValuesArray[bseScripIDIndex]);
						addPacket(exchange, UMCCode, packet, false, true);
						nRecords++;
					}
					if (dstream.available() < bsePacketLength) {
						streamEnd = true;
					}
				} while (streamEnd == false);
				
				// A SENSEX entry is added after the loop completes, even when no record was read;
				// it is not counted in nRecords.
				UMCCode = "SENSEX";
				packet = exchange + "^" + UMCCode + "^" + "SENSEX" + "^" + quoteTime + "^" + pktType;
				packet += "^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^";
				packet += "SENSEX" + "^" + "SENSEX" + "^" + "";
				packet += "^^^^^^^^^^^^^^" + "SENSEX INDEX" + "^^^^^^^^^^^^^^^^^^^^^^^^^^^";
				packet += "^^^^^^^^^^^^^^^^^^";
				packet += "^^^^^^";
				addScripCode("BSE", "SENSEX", "SENSEX");
				addPacket(exchange, UMCCode, packet, false, true);
				displayMessage("Sucessfully Loaded " + getScripFileName() + " for BSE ["+nRecords+"].");
				retValue = true;
				
			} while (false);
		} catch (Exception ex) {
			// Any exception, such as a missing file, ends here with retValue false.
			displayMessage("Security Loading Failed for BSE: " + ex.getLocalizedMessage());
		} finally {
			try {
				if (bis != null) {
					bis.close();
				}
				if (dstream != null) {
					dstream.close();
				}
			} catch (Exception ex1) {
			}
		}
		return retValue;
	}
			
	private void populateIndex() {	
		// With unique titles, each name maps to its array position; for example SCRIPID maps to 9.
		bseIndexMap = new HashMap(0, 1);
		for (int i=0; i<bseScripColumnsTitle.length; i++) {
			bseIndexMap.put(bseScripColumnsTitle[i], new Integer(i));
		}
	}
	
	/**
	 * Orders the arguments as Strings in natural order; any other type throws ClassCastException.
	 */
	public int compare(Object obj1, Object obj2) {	
		return ((String)obj1).compareTo((String)obj2);
	}
}
