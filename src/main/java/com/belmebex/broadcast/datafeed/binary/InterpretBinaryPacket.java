/*
 * Decodes binary quote and market-depth packets from a ByteBuffer into string field values, and
 * merges quote fields into shared QuotePacket entries. quoteArrived and mdepthArrived parse the
 * same header (source, packet type, timestamp, scrip code and, for F&O, an SID block) and pick a
 * layout key with getExchange. A quote then fills its layout rows through interpretQuotePacket and
 * updateQuoteTable, while a depth packet hands the positioned buffer to InterpretMDepth. The
 * layout rows, calcStruct and the header fields are instance state rewritten on every packet, but
 * the number format and scaling flag are static and shared by all instances; the setters must run
 * first, with setFieldReference before setStructureMap and setMDepth before
 * updateMDepthFieldReferences.
 */
package com.belmebex.broadcast.datafeed.binary;

import com.belmebex.broadcast.datafeed.DiagnosticInfo;
import com.belmebex.broadcast.datafeed.FeedReader;
import com.belmebex.broadcast.datafeed.InterpretMDepth;
import com.belmebex.broadcast.datafeed.InterpretQuotes;
import com.belmebex.broadcast.datafeed.QuotePacket;
import com.belmebex.broadcast.datafeed.UMCData;

import java.nio.ByteBuffer;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class InterpretBinaryPacket
{
	/**
	 * Buffer of the packet being parsed; every read helper advances its position, so reads must
	 * follow the wire order exactly.
	 */
	private ByteBuffer packetBuffer = null;
	/**
	 * Maps an upper-cased field name to its QuotePacket field index; it resolves each layout row's
	 * FLDREFNO and finds TTQ and WEIGHTEDAVERAGE for the TTV calculation.
	 */
	private HashMap<String, Integer> fieldReference;
	private HashMap<String, int[]> packetReference;
	/**
	 * Keyed by source byte, "!" and trimmed scrip code; on a miss, updateQuoteTable builds a fresh
	 * UMCData whose names all equal the scrip code.
	 */
	private HashMap<String, UMCData> UMCReference;
	
	protected HashMap<String, String> sourceReference;
	protected HashMap<String, String> revSourceReference;
	
	/**
	 * Header values of the current packet, overwritten by each quoteArrived or mdepthArrived call.
	 */
	private byte service, source, packetType;
	private String scripCode, SID;
	/**
	 * Maps a layout key to rows of {name, type code, field index, last decoded value}; the row
	 * order must match the byte order of the packet body, because rows are decoded one after
	 * another.
	 */
	private Map<String, Object[][]> structureMap = null;
	private DiagnosticInfo diagnostics;
	private TreeMap<String, QuotePacket> quoteTable;
	private InterpretQuotes iQuotes;

	/**
	 * Column indexes into each layout row.
	 */
	private static final int FLDNAME = 0;
	private static final int FLDDATATYPE = 1;
	private static final int FLDREFNO = 2;
	private static final int FLDVALUE = 3;

	/**
	 * Type codes held in a row's FLDDATATYPE column; getValue returns null for any code not listed
	 * here.
	 */
	private static final int BYTE   = 1;
	private static final int SHORT  = 2;
	private static final int INT    = 3;
	private static final int FLOAT  = 4;
	private static final int LONG   = 7;
	private static final int DOUBLE = 8;
	private static final int CHAR   = 10;
	private static final int DATE   = 11;

	/**
	 * Fields that are not read from the body: %Change, Trend and TTV are computed in
	 * updateQuoteTable, and rows 2, 3 and 4 are filled from the F&O header by quoteArrived and
	 * readSID, so those three rows must keep their positions.
	 */
	private Object[][] calcStruct = 
	{ 
		{"%Change", new Integer(InterpretBinaryPacket.FLOAT), new Integer(-1), "" },
		{"Trend",   new Integer(InterpretBinaryPacket.CHAR),  new Integer(-1), "" },
		{"Instrument",  new Integer(InterpretBinaryPacket.BYTE),  new Integer(-1), "" },
		{"OptionType",  new Integer(InterpretBinaryPacket.CHAR),  new Integer(-1), "" },
		{"ExpiryDate",  new Integer(InterpretBinaryPacket.INT),  new Integer(-1), "" },
		{"TTV",  new Integer(InterpretBinaryPacket.DOUBLE),  new Integer(-1), "" }
	};
	/**
	 * Indexed by the first SID byte: 1 gives F, 2 gives O, and 0 makes readSID return null.
	 */
	private String [] fANDo = { "", "F", "O"};
	/**
	 * Indexed by the option-type byte that follows an O marker.
	 */
	private String [] optionTypes = { "XX", "CA", "CE", "PA", "PE" };
	private String optionT = "XX";
	
	private String [] months = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
	/**
	 * Indexed by the instrument byte of an F&O quote header; a byte outside 0 to 12 throws and the
	 * packet is counted as bad.
	 */
	private String [] instrument = {"", "FUTSTK","FUTIDX","OPTSTK","OPTIDX", "COM", "FUTCOM", "FUTCUR", "OPTCUR", "UNDCUR", "FUTIRD", "UNDIRD", "FUTIRT" };
	/**
	 * -1 means there is no previous LTP for the scrip, which leaves Trend blank.
	 */
	private float lastLTP = 0.0f;
	/**
	 * Header timestamp of the current packet, as formatted by getDate.
	 */
	private String date = null;
	
	private boolean isFurureScrip = false;
	/**
	 * Static, so the fraction digits set by one packet header apply to every value formatted by
	 * any instance until the next header changes them; grouping is off so that the output parses
	 * back with Float.parseFloat.
	 */
	private static java.text.NumberFormat decimalFromat = java.text.NumberFormat.getInstance();
	private static final String  FUTURESDELIMITER = "~";
	public int noOfFields;
	/**
	 * When true, FLOAT and DOUBLE values are raw integers divided by 10000 instead of 100; it is
	 * set per packet from the source byte.
	 */
	private static boolean isCashDerivative = false;
	private InterpretMDepth mDepth = null;
	private static int noOfDecimals = 2;
	/**
	 * Keeps the given map reference and starts the shared format at exactly two fraction digits.
	 */
	public InterpretBinaryPacket ( HashMap<String, UMCData> umcRef)
	{
		this.UMCReference = umcRef;
		InterpretBinaryPacket.decimalFromat.setGroupingUsed(false);
		InterpretBinaryPacket.decimalFromat.setMinimumFractionDigits(2);
		InterpretBinaryPacket.decimalFromat.setMaximumFractionDigits(2);
		InterpretBinaryPacket.decimalFromat.setParseIntegerOnly(true);
	}

	private String readChars () throws Exception
	{
		try 
		{
			String str = "";
			byte [] temp = (byte[]) null;
			// The length is one signed byte, so lengths above 127 read as negative and give an
			// empty string, as does a length of zero.
			int len = this.packetBuffer.get();

			if ( len < 1)
			{
				return str;
			}

			temp = new byte[len];                                                                                                                                     

			for (int i = 0; i < len; i++)
			{
				temp[i] = this.packetBuffer.get();
			}
			// The bytes are decoded with the platform default charset.
			return new String ( temp, 0, len);
		}
		catch (Exception ex)
		{
			// Every buffer failure, such as reading past the limit, is reported with the same
			// message and no cause.
			throw new Exception ("reading bytes from the invalid byte buffer");
		}
	}

	/**
	 * Builds an SID such as F:3-Week or O:1-Mon:CE:250 from a marker byte, an expiry byte and, for
	 * options, an option-type byte and a FLOAT strike, and records the option type in calcStruct
	 * row 3. It returns null for marker 0, which makes the callers' toUpperCase throw so the
	 * packet counts as bad.
	 */
	public String readSID() throws Exception
	{
		String tmp = "";
		String sid="";
		tmp = fANDo[this.packetBuffer.get()];

		// high bit marks a weekly expiry, the remaining bits hold the number
		byte mORw = this.packetBuffer.get();
		if((mORw & 0x80)!=0)
		{
			// Shifting left through a byte cast drops the flag bit, and the unsigned right shift
			// brings back the rest: 0x83 becomes 6, then 3, so the SID reads :3-Week.
			mORw = (byte) ((mORw&0xFF) <<1);
			mORw = (byte) ((mORw&0xFF) >>> 1);
			sid = tmp + ":"+mORw+"-Week";
		}
		else
		{
			// Same masking with the flag already clear: 0x05 stays 5 and gives :5-Mon.
			mORw =(byte) ((mORw&0xFF) <<1);
			mORw =(byte) ((mORw&0xFF) >>> 1);
			sid = tmp + ":"+mORw+"-Mon";
		}
		if(tmp.equalsIgnoreCase("F"))
		{
			calcStruct[3][3] = "XX";
			return sid;
		}
		else if(tmp.equalsIgnoreCase("O"))
		{
			tmp = optionTypes[this.packetBuffer.get()];
			calcStruct[3][3] = tmp;
			float strikePrice = Float.parseFloat(getValue(FLOAT));
			// The strike arrives as a formatted string such as 250.00; a whole value is printed
			// without decimals (250), and any other value keeps its float form (250.5).
			if(strikePrice != Integer.parseInt(Math.round(strikePrice)+""))
				sid += ":"+tmp+":"+strikePrice;
			else
				sid +=":"+tmp+":"+Integer.parseInt(Math.round(strikePrice)+"");

			return sid;
		}
		else
			return null;
	}

	/**
	 * Decodes every row of the exchange's layout in order and stores each result in FLDVALUE. A
	 * null key, a missing layout or any read failure counts a bad packet and returns false; when a
	 * read fails, rows decoded before it already hold new values while later rows keep the
	 * previous packet's values.
	 */
	private boolean interpretQuotePacket ( String exchange)
	{
		Object[][] structure = (Object[][]) null;
		if ( exchange == null || this.packetBuffer == null)
		{
			this.diagnostics.badPacketRecvd();
			return false;
		}
		structure = this.structureMap.get ( exchange);
		try
		{
			for ( Object inStruct[]: structure)
			{
				try
				{
					// The LTP entry still holds the value from the previous packet at this point,
					// so it is captured as lastLTP before getValue overwrites it. updateQuoteTable
					// replaces it with this scrip's cached LTP before Trend is set.
					if(((String)inStruct[FLDNAME]).equalsIgnoreCase("LTP"))
						this.lastLTP = Float.parseFloat(((String)inStruct[FLDVALUE]));
				}
				catch(NumberFormatException nfe)
				{
					this.lastLTP = -1.0f;
				}
				inStruct[FLDVALUE] = getValue((Integer) inStruct[FLDDATATYPE]);

			}
			return true;
		}
		catch ( Exception exce)
		{
			this.diagnostics.badPacketRecvd();
			return false;
		}
	}

	/**
	 * Reads one value of the given type at the buffer's position and returns it as text, or an
	 * empty string when it equals the -128 no-value marker. FLOAT and DOUBLE are scaled integers:
	 * a raw int 12345 gives 123.45, or 1.2345 in four-decimal mode.
	 */
	public String getValue (int dType) throws Exception
	{
		long val = -128L; // stands for No value for this field

		switch ( dType)
		{
		case BYTE:
			if ( (val = this.packetBuffer.get()) != -128)
			{
				return val+"";
			}
			return "";

		case SHORT: 
			if ( (val = this.packetBuffer.getShort()) != -128)
			{
				return val+"";
			}
			return "";

		case INT:
			if ( (val = this.packetBuffer.getInt()) != -128)
			{
				return val+"";
			}
			return "";

		case FLOAT:
			float val1 = -128f; // stands for No value for this field
			if(InterpretBinaryPacket.isCashDerivative)
			{
				val1 = this.packetBuffer.getInt()/10000.00f;

				if ( val1 != -128.0f)
				{
					return InterpretBinaryPacket.decimalFromat.format( val1);
				}
				else
					return "";
			}
			// The no-value test runs on the scaled result, so here it is a raw -12800 (or -1280000
			// in the branch above) that yields an empty string.
			val1 = this.packetBuffer.getInt()/100.00f;
			
			if ( val1 != -128.0f)
			{
				return InterpretBinaryPacket.decimalFromat.format( val1);
			}
			return "";
		case LONG:
			if ( (val = this.packetBuffer.getLong()) != -128)
			{
				return val+"";
			}
			return "";

		case DOUBLE:
			double val2 = -128D; // stands for No value for this field
			if(InterpretBinaryPacket.isCashDerivative)
			{
				val2 = this.packetBuffer.getLong()/10000.00;

				if ( val2 != -128.0)
				{
					return InterpretBinaryPacket.decimalFromat.format( val2);
				}
				else
					return "";
			}
			val2 = this.packetBuffer.getLong()/100.00;
			
			if ( val2 != -128.0)
			{
				return InterpretBinaryPacket.decimalFromat.format( val2);
			}
			return "";

		case CHAR:
			return readChars();

		case DATE: 
			// DATE is an eight-byte number whose decimal digits run year, month, day, hour,
			// minute, second.
			return getDate(this.packetBuffer.getLong());

		default:
			return null;
		}
	}

	/**
	 * Decodes the same way as the instance getValue but from a caller-supplied buffer, and has no
	 * CHAR or DATE case, so those codes return null; scaling and digits follow whatever the last
	 * parsed header set in the static state.
	 */
	public static String getValue (int dType, ByteBuffer buffer) throws Exception
	{
		long val = -128L; // stands for No value for this field

		switch ( dType)
		{
		case BYTE:
			if ( (val = buffer.get()) != -128)
			{
				return val+"";
			}
			return "";

		case SHORT: 
			if ( (val = buffer.getShort()) != -128)
			{
				return val+"";
			}
			return "";

		case INT:
			if ( (val = buffer.getInt()) != -128)
			{
				return val+"";
			}
			return "";

		case FLOAT:
			float val1 = -128f; // stands for No value for this field
			if(InterpretBinaryPacket.isCashDerivative)
			{
				val1 = buffer.getInt()/10000.00f;

				if ( val1 != -128.0f)
				{
					return InterpretBinaryPacket.decimalFromat.format( val1);
				}
				else
				{
					return "";
				}
			}
			val1 = buffer.getInt()/100.00f;
			if ( val1 != -128.0f)
			{
				return InterpretBinaryPacket.decimalFromat.format( val1);
			}
			return "";
		case LONG:
			if ( (val = buffer.getLong()) != -128)
			{
				return val+"";
			}
			return "";

		case DOUBLE:
			double val2 = -128D; // stands for No value for this field
			if(InterpretBinaryPacket.isCashDerivative)
			{
				val2 = buffer.getLong()/10000.00;

				if ( val2 != -128.0)
				{
					return InterpretBinaryPacket.decimalFromat.format( val2);
				}
				else
				{	
					return "";
				}
			}	
			val2 = buffer.getLong()/100.00;
			if ( val2 != -128.0)
			{
				return InterpretBinaryPacket.decimalFromat.format( val2);
			}
			return "";

		default:
			return null;
		}
	}

	/**
	 * Reads the integer as DDMMYY: the last two digits are the year, the two before them the
	 * month, and the rest the day. A month outside 1 to 12 throws ArrayIndexOutOfBoundsException.
	 */
	private String  getExpiryDate(int date)
	{
		int  year   = date%100;
		date /=100;
        int  month  = date%100;
        date /=100;
        int  day    = date;
        
        return formatString(day) + "-" + months[month-1] + "-" + formatString(year);
	}

	/**
	 * Peels off two decimal digits at a time from the right, so the digits YYYYMMDDhhmmss become
	 * DD/MM/YYYY hh:mm:ss; whatever is left after five pairs is the year.
	 */
	private String  getDate(long date)
	{
		int second = (int) (date%100);
		date /= 100;
		int min    =  (int) (date%100);
		date /= 100;
		int hour   =  (int) (date%100);
		date /= 100;
		int day    =  (int) (date%100);
		date /= 100;
		int month  =  (int) (date%100);
		date /= 100;
		int year   =  (int) (date);
		
		return formatString(day) + "/" + formatString(month) +"/" + year + " "+ formatString(hour)+":"+
		formatString(min)+":"+ formatString(second);
	}

	/**
	 * Zero-pads only 0 to 9; negatives and values of 10 or more are printed unchanged.
	 */
	private String formatString(int no)
	{
		if(no < 10 && no > -1)
			return "0"+no;
		else
			return no+"";	
	}

	/**
	 * Merges the freshly decoded rows into the cached QuotePacket for this scrip, computes
	 * %Change, Trend and TTV, and inserts the packet into the quote table when it is new. It must
	 * follow a successful interpretQuotePacket for the same exchange, and it resets isFurureScrip
	 * and lastLTP for the next packet.
	 */
	public UMCData updateQuoteTable (String excahnge)
	{
		UMCData umcData = null;
		QuotePacket quotePacket = null;
		boolean newQuote = false;
		String tmp = this.source+"!"+this.scripCode.trim();
		float decLTP = 0.0f;
		float decClose = 0.0f;
		float change  = 0.0f;
		String strLTP = "";
		String strClose =  "";
		String trend = "";
		if ((umcData = this.UMCReference.get(tmp)) == null) 
		{
			String sourceName = this.revSourceReference.get(this.source+"");
			umcData = new UMCData(this.source, sourceName, this.scripCode, this.scripCode,this.scripCode,this.scripCode );
		}
		// The quote table key is source, "!" and the upper-cased UMC, plus "~" and the SID for F&O
		// scrips, so each contract of one underlying gets its own entry.
		tmp = this.source+"!"+umcData.getUMC().toUpperCase();
		if(this.isFurureScrip && this.SID!=null)
		{
			tmp += FUTURESDELIMITER+this.SID;
			umcData.setFANDO(true);
			umcData.setSID(this.SID);
		}
		else
		{
			umcData.setFANDO(false);
			umcData.setSID(null);
		}
		// A cached packet whose field count differs from the current numberOfFields is replaced,
		// not reused.
		if ( (quotePacket = (QuotePacket)(this.iQuotes.getQuoteTable()).get(tmp)) == null 
				|| quotePacket.getCurrentValues().length != InterpretQuotes.numberOfFields)
		{
			newQuote = true;
			umcData.setQp(new QuotePacket(InterpretQuotes.numberOfFields));
			quotePacket = umcData.getQp();
			quotePacket.setFieldValue(QuotePacket.SCRIPCODE, this.scripCode );
		}
		
		// Every packet, new or cached, is stamped with the header timestamp.
		quotePacket.setFieldValue(QuotePacket.DATESTAMP, this.date );
		umcData.setQp(quotePacket);

		Object[][] structure =  this.structureMap.get(excahnge);
		for ( Object inStruct[]: structure)
		{
			String tmp1 =(String) inStruct[FLDVALUE];

			// This reads the cached packet before the code below overwrites its LTP, so lastLTP
			// holds the previous LTP of this same scrip.
			if (((String)inStruct[FLDNAME]).equalsIgnoreCase("LTP"))
			{
				try
				{
					this.lastLTP = Float.parseFloat(quotePacket.getCurrentValue(((Integer )inStruct[FLDREFNO]).intValue()));
				}
				catch(Exception e)
				{
					this.lastLTP = -1.0f;
				}
			}

			// Blank values are not written, so a field missing from this packet keeps its earlier
			// value in the cached packet.
			if(tmp1 != null && tmp1.trim().length() >= 1)
			{
				if (((String)inStruct[FLDNAME]).equalsIgnoreCase("LTP"))
				{
					strLTP = (String )inStruct[FLDVALUE];
				}

				if (((String)inStruct[FLDNAME]).equalsIgnoreCase("Close"))
				{
					strClose = (String )inStruct[FLDVALUE];
					if ( strClose.equals(""))
					{
						strClose = quotePacket.getPreviousValue ( ((Integer )inStruct[FLDREFNO]));
					}
				}
				// Rows whose name had no field index (-1) are decoded but not stored.
				if (((Integer )inStruct[FLDREFNO]).intValue() != -1 && !(((String) inStruct[FLDVALUE]).equals("")))
				{
					quotePacket.setFieldValue(((Integer )inStruct[FLDREFNO]).intValue(), (String) inStruct[FLDVALUE]);
				}
			}
			else if (((String)inStruct[FLDNAME]).equalsIgnoreCase("Close") && ((Integer )inStruct[FLDREFNO]).intValue() != -1)
			{
				// When Close is blank in this packet, the cached Close is used for %Change.
				strClose = quotePacket.getCurrentValue ( ((Integer )inStruct[FLDREFNO]));
			}
		}
		try 
		{
			// Both strings stay at their initial empty literal unless a value was found, so
			// %Change stays 0 unless both an LTP and a Close are available.
			if(strLTP != "" && strClose != ""  && strClose != null)
			{
				try
				{
					decLTP = Float.parseFloat(strLTP);
					decClose = Float.parseFloat(strClose);
					// An LTP of 105 with a Close of 100 gives 5.0, stored as 5.00; a zero Close
					// with a positive LTP gives positive infinity, which is reset to 0.
					change = ((decLTP-decClose)/decClose)*100;
					if(change == Float.POSITIVE_INFINITY)
						change = 0.0f;
				}
				catch(ArithmeticException e)
				{
					change = 0.0f;
				}
				catch(Exception e)
				{
					change = 0.0f;
				}
			}
			// Trend is "+" or "-" against this scrip's LTP from its previous packet, and stays blank when
			// they are equal or there was none.
			if(this.lastLTP != -1.0f)
			{
				if(this.lastLTP > decLTP)
					trend = "-";
				else if(this.lastLTP < decLTP)
					trend = "+";
			}
		}
		catch(NumberFormatException nFE)
		{
			System.out.println(nFE.getLocalizedMessage());
		}

		// Computed fields are written only for these service and packet-type combinations; other
		// packets update plain fields only.
		if ((this.service == FeedReader.QUOTES && this.packetType < 2) || (this.service == FeedReader.FANDOQUOTE && (this.packetType < 2 || this.packetType ==5)) || (this.service == FeedReader.INDICES && (this.packetType < 2)))
		{
			for (Object[] innerStruct:this.calcStruct)
			{
				if( ((String)innerStruct[FLDNAME]).equalsIgnoreCase("%Change") )
					quotePacket.setFieldValue(((Integer )innerStruct[FLDREFNO]).intValue(),InterpretBinaryPacket.decimalFromat.format(change));

				if(((String)innerStruct[FLDNAME]).equalsIgnoreCase("Trend") )
					quotePacket.setFieldValue(((Integer )innerStruct[FLDREFNO]).intValue(),trend);

				if(((String)innerStruct[FLDNAME]).equalsIgnoreCase("TTV") )
				{
					try
					{
						
						// TTV is WeightedAverage times TTQ, for example 100.50 x 200 = 20100.00. A
						// blank or missing input leaves the old TTV untouched, and a zero product
						// clears it.
						int ttq = Integer.parseInt(quotePacket.getCurrentValue(this.fieldReference.get("TTQ").intValue()));
						float wa = Float.parseFloat(quotePacket.getCurrentValue(this.fieldReference.get("WeightedAverage".toUpperCase()).intValue()));
						
						float ttv = wa * ttq;
							
						if(ttv != 0.0f)
							quotePacket.setFieldValue(((Integer )innerStruct[FLDREFNO]).intValue(),InterpretBinaryPacket.decimalFromat.format(ttv));
						else 
							quotePacket.setFieldValue(((Integer )innerStruct[FLDREFNO]).intValue(),"");
							
					}
					catch(NumberFormatException nFE)
					{}
					catch(NullPointerException nFE)
					{}
				}
					
					
					
				// Instrument, OptionType and ExpiryDate come from the F&O header parsed in
				// quoteArrived, not from the body.
				if(this.isFurureScrip)
				{
					if(((String)innerStruct[FLDNAME]).equalsIgnoreCase("Instrument") )
					{
						quotePacket.setFieldValue(((Integer )innerStruct[FLDREFNO]).intValue(), (String )innerStruct[FLDVALUE]);
					}
					if(((String)innerStruct[FLDNAME]).equalsIgnoreCase("OptionType") )
					{
						quotePacket.setFieldValue(((Integer )innerStruct[FLDREFNO]).intValue(), (String )innerStruct[FLDVALUE]);
					}
					if(((String)innerStruct[FLDNAME]).equalsIgnoreCase("ExpiryDate") )
					{
						quotePacket.setFieldValue(((Integer )innerStruct[FLDREFNO]).intValue(), (String )innerStruct[FLDVALUE]);
					}
				}
			}
		}
		// Insertion is locked on the table itself, and the key is built the same way as for the
		// lookup above.
		synchronized (iQuotes.getQuoteTable()) 
		{
			if (newQuote)
			{	
				if(this.isFurureScrip )
					(iQuotes.getQuoteTable()).put(this.source+"!"+umcData.getUMC().toUpperCase()+InterpretBinaryPacket.FUTURESDELIMITER+this.SID, quotePacket);
				else
					(iQuotes.getQuoteTable()).put(this.source+"!"+umcData.getUMC().toUpperCase(), quotePacket);
			}
		}
		this.diagnostics.quotePacketRecvd(this.isFurureScrip);
		this.isFurureScrip = false;
		this.lastLTP = -1.0f;
		return umcData;
	}
	
	/**
	 * Parses a quote header in this order: source byte, packet-type byte, eight-byte timestamp,
	 * length-prefixed scrip code, then for F&O quotes the SID block, an instrument byte and an
	 * expiry INT, and for source 32 a decimal-count byte. The buffer is then positioned at the
	 * body, and any exception counts a bad packet and returns null.
	 */
	public UMCData quoteArrived (ByteBuffer binary, int service)
	{
		this.packetBuffer = binary;

		String exchange = null;

		try 
		{
			this.service =(byte) service;
			this.source = this.packetBuffer.get();
			
			// Sources 13 and 14 switch the shared state to four decimals and divide-by-10000
			// scaling; every other source resets it to two decimals.
			if(this.source == 13 || this.source == 14)
			{
				InterpretBinaryPacket.isCashDerivative = true;
				InterpretBinaryPacket.noOfDecimals = 4;
				InterpretBinaryPacket.decimalFromat.setMinimumFractionDigits(4);
				InterpretBinaryPacket.decimalFromat.setMaximumFractionDigits(4);
			}
			else
			{
				InterpretBinaryPacket.isCashDerivative = false;
				InterpretBinaryPacket.noOfDecimals = 2;
				InterpretBinaryPacket.decimalFromat.setMinimumFractionDigits(2);
				InterpretBinaryPacket.decimalFromat.setMaximumFractionDigits(2);
			}
			
			this.packetType = this.packetBuffer.get();
			
			this.date = getDate(this.packetBuffer.getLong());
			
			this.scripCode = this.readChars();
			
			if (service == FeedReader.FANDOQUOTE)
			{
				this.SID = this.readSID().toUpperCase();
				this.isFurureScrip = true;
				// The instrument byte indexes the instrument table, and the expiry INT is
				// formatted as day-Mon-YY into calcStruct row 4.
				calcStruct[2][3] = instrument[Integer.parseInt(getValue(InterpretBinaryPacket.BYTE))];
				String s1 = getExpiryDate(Integer.parseInt(getValue(InterpretBinaryPacket.INT)));
				calcStruct[4][3] = s1;
			}
			// Source 32 carries its own digit count, which overrides the two digits set above for
			// formatting only; scaling stays divide-by-100.
			if(this.source == 32)
			{
				this.noOfDecimals = this.packetBuffer.get();
				InterpretBinaryPacket.decimalFromat.setMinimumFractionDigits(this.noOfDecimals);
				InterpretBinaryPacket.decimalFromat.setMaximumFractionDigits(this.noOfDecimals);
			}
			// A null key here is handled by interpretQuotePacket as a bad packet.
			exchange = getExchange ( this.source, service, this.packetType); 
			if (!interpretQuotePacket( exchange))
			{
				// Cleared here because updateQuoteTable, which normally clears it, is not reached.
				this.isFurureScrip = false;
				return null;
			}
			
			return updateQuoteTable( exchange);
		}
		catch ( Exception excep)
		{
			this.diagnostics.badPacketRecvd();
			this.isFurureScrip = false;
			return null;
		}
	}

	/**
	 * Parses the same header as quoteArrived, with the SID block only for F&O depth and without
	 * the instrument and expiry fields, then passes the buffer, positioned at the body, to
	 * InterpretMDepth with the layout for the resolved key. Errors count a bad packet, print the
	 * message and return null.
	 */
	public UMCData mdepthArrived (ByteBuffer binaryMDepth, int service)
	{
		UMCData umcData = null;
		String exchange = null;
		this.packetBuffer = binaryMDepth;

		try 
		{
			this.source = binaryMDepth.get();
			
			if(this.source == 13 || this.source == 14)
			{
				InterpretBinaryPacket.isCashDerivative = true;
				InterpretBinaryPacket.noOfDecimals = 4;
				InterpretBinaryPacket.decimalFromat.setMinimumFractionDigits(4);
				InterpretBinaryPacket.decimalFromat.setMaximumFractionDigits(4);
			}
			else
			{
				InterpretBinaryPacket.isCashDerivative = false;
				InterpretBinaryPacket.noOfDecimals = 2;
				InterpretBinaryPacket.decimalFromat.setMinimumFractionDigits(2);
				InterpretBinaryPacket.decimalFromat.setMaximumFractionDigits(2);
			}
			
			this.packetType = this.packetBuffer.get();
						
			this.date = getDate(this.packetBuffer.getLong());
			
			this.scripCode = readChars();
			if (service == FeedReader.FANDOMDEPTH)
			{
				this.SID = readSID().toUpperCase();
			}
			if(this.source == 32)
			{
				this.noOfDecimals = this.packetBuffer.get();
				InterpretBinaryPacket.decimalFromat.setMinimumFractionDigits(this.noOfDecimals);
				InterpretBinaryPacket.decimalFromat.setMaximumFractionDigits(this.noOfDecimals);
			}
			exchange = getExchange ( this.source, service, this.packetType); 
			// A key that has no layout passes null as the structure.
			return this.mDepth.interpretBinaryPacket ( this.packetBuffer, this.structureMap.get(exchange), service, this.source, this.packetType, this.date, this.SID, this.scripCode);
		}
		catch ( Exception e)
		{
			this.diagnostics.badPacketRecvd();
			System.out.println(e.getLocalizedMessage());
		}
		return null;
	}

	public void setFieldReference ( HashMap<String, Integer> fieldReference)
	{
		this.fieldReference = fieldReference;
	}
	
	public void setRevSourceReference ( HashMap<String, String> revSourceReference)
	{
		this.revSourceReference = revSourceReference;
	}
	
	public void setSourceReference ( HashMap<String, String> sourceReference)
	{
		this.sourceReference = sourceReference;
	}
	
	/**
	 * Sets each row's FLDREFNO, in every layout and in calcStruct, to the field index of its
	 * upper-cased name, or to -1 when fieldReference has no entry. It does nothing while either
	 * map is unset, so calling setStructureMap before setFieldReference leaves the indexes
	 * unresolved.
	 */
	private void updateQuoteFieldReferences ()
	{
		Object[][] structure = (Object[][]) null;
		String key = null;
		Integer refNo = -1;
		
		if ( this.fieldReference == null || this.structureMap == null)
		{
			return;
		}
		
		for ( Iterator<String> iterator = this.structureMap.keySet().iterator(); iterator.hasNext(); )
		{
			key = iterator.next();
			structure =  this.structureMap.get ( key);
			
			if ( structure != null)
			{
				for ( Object[] inStruct: structure)
				{
					refNo = this.fieldReference.get(((String) inStruct[FLDNAME]).toUpperCase());
					inStruct[FLDREFNO] =	refNo != null?refNo:-1;
				}
			}
		}
		
		for(Object[] inStruct:this.calcStruct)
		{
			refNo = this.fieldReference.get(((String) inStruct[FLDNAME]).toUpperCase());
			
			inStruct[FLDREFNO] =	refNo != null?refNo:-1;
		}
	}
	
	/**
	 * Re-resolves FLDREFNO through InterpretMDepth for layouts whose key ends in MD, overwriting
	 * the quote indexes set by setStructureMap; setMDepth must be called first, because mDepth is
	 * dereferenced for each row.
	 */
	public void updateMDepthFieldReferences ()
	{
		Object[][] structure = (Object[][]) null;
		String key = null;
		Integer refNo = -1;
		if ( this.structureMap == null)
		{
			return;
		}
		for ( Iterator<String> it = this.structureMap.keySet().iterator(); it.hasNext(); )
		{
			key = it.next();
			structure =  this.structureMap.get ( key);
			if ( key.endsWith ( "MD") && structure !=null)
			{
				for ( Object[] inStruct: structure)
				{
					refNo = this.mDepth.getFieldIndex( (String) inStruct[FLDNAME]);
					inStruct[FLDREFNO] =	refNo != null?refNo:-1;
				}
			}
		}
	}
	
	/**
	 * Resolves the field indexes at once, so fieldReference must already be set.
	 */
	public void setStructureMap(Map<String, Object[][]> structureMap)
	{
		this.structureMap = structureMap;
		updateQuoteFieldReferences ();
	}
	
	public void setPacketReference ( HashMap<String, int[]> packetReference)
	{
		this.packetReference = packetReference;
	}
	
	public void setDiagnostics ( DiagnosticInfo diagnostics)
	{
		this.diagnostics = diagnostics;
	}
	
	public void setQuoteTable ( InterpretQuotes iQ)
	{
		this.iQuotes = iQ;
	}

	// Maps source, service and packet type to a structure key; an unmatched combination gives null
	public String getExchange( int source, int service, int type)
	{
		// For example, source 4, service 11, type 5 gives FONSE. Most inner defaults map an
		// unlisted type to the depth (MD) key, though source 32 defaults to ASXTOUCHLINE, and
		// combinations with no match fall out of the switches to null.
		switch (source)
		{
		case 1: 
			switch (service)
			{
			case 1: switch (type)
			{
			case 1: return "BSE";
			case 3: return "BSETOUCHLINE";
			case 4: return "BSEOPENINTEREST";
			case 17: return "BSESTATIC";
			default: return "BSEMD";
			}                                                                     
			case 10: return "BSEMD";
			case 50: switch(type)
			{
			    case 1: return "BSEINDICES";
			}
			}
			break;
		case 4: switch (service)
			{
			case 1: switch(type)
			{
				case 1: return "NSE";
				case 2: return "TRADETICKS";
				case 7: return "SPREAD";
				case 17: return "NSESTATIC";
				default: return "NSEMD";
			}                          
			case 10: return "NSEMD";       
			case 11: switch (type)            
			{
				case 2: return "FONSETRADETICKS";
				case 5: return "FONSE";
				case 17: return "FONSESTATIC";
				default: return "FONSEMD";
			}                                               
			case 12: return "FONSEMD";
			case 50: switch(type)
			{
				case 1: return "NSEINDICES";
			}
			}
			break;
		case 7: switch(service)
			{
			case 1: switch (type)
			{
				case 7: return "SPREAD";
				default: return "MCXMD";
			}                                                             
			case 10: return "MCXMD";
			case 11: switch(type)
			{
				case 1: return "MCX";
				case 17: return "MCXSTATIC";
				default: return "MCXMD";
			}                           
			case 12: return "MCXMD";
			case 50: switch(type)
			{
				case 1: return "MCXINDICES";
			}
			}
			break;
		case 8: switch(service)
			{
			case 1: switch (type)
			{
			case 7: return "SPREAD";
			default: return "NCDEXMD";	
			}                                             
			case 10: return "NCDEXMD";
			case 11: switch(type)
			{
			case 1: return "NCDEX";
			case 2: return "TRADETICKS";
			case 17: return "NCDEXSTATIC";
			default: return "NCDEXMD";
			}
			case 12: return "NCDEXMD";
			case 50: switch(type)
			{
			case 1: return "NCDEXINDICES";
			}
			}
			break;
		case 9: switch(service)
			{
			case 11: return "FOBSE";
			case 50: switch(type)
			{
			case 1: return "INDICES";
			}
			break;
			case 12: return "FOBSEMD";
			}
			break;
		case 10: switch (service)
			{
			case 11: switch(type)
			{
			case 1: return "ACE";
			case 17: return "ACESTATIC";
			default: return "ACEMD";
			}
			case 50: switch(type)
			{
			case 1: return "ACEINDICES";
			}
			break;
			case 12: return "ACEMD";
			}
			break;
		case 13: switch(service)
			{
			case 1: switch (type)
			{
			case 1: return "CDNSE"; 
			case 2: return "TRADETICKS"; 
			case 7: return "SPREAD"; 
			default: return "CDNSEMD";
			}
			case 10: return "CDNSEMD";
			case 11: switch(type)
			{
			case 5: return "CDNSE";
			case 2: return "TRADETICKS"; 
			default: return "CDNSEMD"; 
			}
			case 12: return "CDNSEMD";
			}   
			break;

		case 14: switch(service)
			{
			case 11: switch (type)
			{
			case 1: return "MCXSX";                
			case 17: return "MCXSXSTATIC";
			default: return "MCXSXMD";	
			}
			case 50: switch(type)
			{
			case 1: return "MCXSXINDICES"; 
			}
			break;
			case 12: return "MCXSXMD";
			}
			break;
		// Sources 42 and 43 map to one key whatever the service and type.
		case 42: return "HaSTC";
		case 43: return "HoSTC";
		case 17: switch(service)
			{
			case 1: switch(type)
			{
			case 1: return "MFNSE";
			case 3: return "MFNSETOUCHLINE";
			}
			}
			break;
		case 29:switch(service)
			{
			case 1:switch(type)
			{
				case 1: return "NSEAU";
				case 2: return "NSEAUTRADEDATA";
				default: return "NSEMD";
			}
			case 10: return "NSEMD";
			}
			break;
		case 31: switch(service)
		{
		// For source 31, service 1 gives BSEAU whatever the packet type.
		case 1:return "BSEAU";
		case 10: return "BSEMD";
		}
		break;
		case 32: switch(service)
			{
			case 1:switch(type)
			{
				case 1: return "ASX";
				default: return "ASXTOUCHLINE";
			}
			case 10: return "ASXMD";
			case 3:return "ASXTOUCHLINE";
			}
		}
			return null;
	}
	public void setMDepth ( InterpretMDepth depth)
	{
		this.mDepth = depth;
	}
}
