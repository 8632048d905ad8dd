package com.belmebex.broadcast.datafeed;

import java.util.StringTokenizer;

/**
 * Every Broadcast packet arriving from the server is interpreted by this class
 * and stored into the corresponding fields as received. Provides methods to
 * parse the Broadcast packet received from the server
 * 
 */
public class BroadCastPacket {
	private StringTokenizer mainToken;
	/**
	 * Slot 0 holds the message number; slots 1 onward hold the '~'-separated fields.
	 */
	private String[] broadCast;
	private DiagnosticInfo diagnostic;

	/**
	 * Constructs a BroadcastPacket class of the Specified NoOfFields. It also
	 * keeps the diagnostic object that is updated for each BroadcastPacket
	 * parsed.
	 * 
	 * @param noOfFields
	 *            No of Fields the broadcat packet consists of
	 * @param diag
	 *            Diagnostic information to be kept notice of for each
	 *            Broadcastpacket
	 */
	public BroadCastPacket(DiagnosticInfo diag, int noOfFields) {
		diagnostic = diag;
		broadCast = new String[noOfFields];
	}

	/**
	 * Interpret broadcast data to fill the specified number of fields required
	 * as specified in the constructor
	 * 
	 * @param token
	 *            input data
	 * @return an object of this class containing the parsed data interpreted
	 *         from the data received as the parameter
	 */
	public BroadCastPacket interpretBroadCast(StringTokenizer token) {
		String tempToken = "";

		int tokenCount;

		tokenCount = 0;

		// The first token must contain a space, and must not hold more fields than the array.
		// Slots not written here keep values from the previous packet, because the array is
		// reused.
		tempToken = token.nextToken().trim();

		if (tempToken != null) {
			broadCast[tokenCount] = tempToken.substring(0, tempToken.indexOf(" "));
			// Parsing "12 01/02~10:30~Hello" gives "12", "01/02", "10:30", "Hello". The leading
			// space is removed by the trim below.
			mainToken = new StringTokenizer(tempToken.substring(tempToken.indexOf(" ")), "~");
		}
		tokenCount = 1;
		while (mainToken.hasMoreElements()) {
			broadCast[tokenCount] = mainToken.nextToken().trim();
			tokenCount++;
		}
		diagnostic.broadcastPacketRecvd();

		return this;
	}

	/**
	 * Retrieves the message number from the broadcast
	 * 
	 * @return Message number of the broadcast data
	 */
	public String getMessageNo() {
		return new String(broadCast[0]).trim();
	}

	/**
	 * Retrieves the date and time from the broadcast
	 * 
	 * @return date and time of the broadcast data
	 */
	public String getDateTime() {
		// Slots 1 and 2 are joined, for example "01/02" and "10:30" give "01/02:10:30".
		return new String(broadCast[1] + ":" + broadCast[2]).trim();
	}

	/**
	 * Retrieves the message from the broadcast
	 * 
	 * @return message of the broadcast data
	 */
	public String getMessage() {
		return new String(broadCast[3]).trim();
	}

	/**
	 * Retrieves the value of a specified index of the broadcast
	 * 
	 * @param fieldNo
	 *            Represents index of the Broadcast data
	 * @return the value of the Broadcast at the index specified by fieldNo
	 */
	public String getValues(int fieldNo) {
		try {
			return new String(broadCast[fieldNo]).trim();
		} catch (ArrayIndexOutOfBoundsException e) {
			// An index outside the array yields this text instead of an exception.
			return new String("Invalid field index");
		}
	}

	/**
	 * Retrieves the value of a particualr broadcast depending on the field
	 * specified
	 * 
	 * @param fieldName
	 *            the field whose data is to be retrieved
	 * @return the particular broadcast
	 */
	public String getValues(String fieldName) {
		// Names match in any case. Date, Time and DateTime all return the combined value; unknown
		// names return an empty string.
		if (fieldName.equalsIgnoreCase("MsgNo")) {
			return getMessageNo();
		} else if (fieldName.equalsIgnoreCase("MsgText")) {
			return getMessage();
		} else if (fieldName.equalsIgnoreCase("Date") || fieldName.equalsIgnoreCase("Time") || fieldName.equalsIgnoreCase("DateTime")) {
			return getDateTime();
		} else
			return "";
	}

	/**
	 * Rebuilds the packet as "msgNo field~field~...^"
	 */
	public String getOptimizedString() {
		// For "12", "01/02", "10:30", "Hello" this yields "12 01/02~10:30~Hello^".
		String optString = new String();
		optString = broadCast[0] + " ";
		for (int i = 1; i < broadCast.length; i++) {
			optString += broadCast[i];
			if (i < broadCast.length - 1) {
				optString += "~";
			}
		}
		optString += "^";
		return optString;
	}
}
