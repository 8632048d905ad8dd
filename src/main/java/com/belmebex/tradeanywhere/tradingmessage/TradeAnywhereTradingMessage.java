/*
 * Parses "^"-delimited trade broadcast packets into message fields, rebuilds the same fields from
 * "#"-separated value lists, and renders them back as URL parameters or as an outgoing "^" packet.
 * processPacket strips a four-field header, keeping the second field as the group and the third as
 * the user, and reads the message type from the body. It then hands the remaining tokenizer to
 * InterpretBroadcast, which fills messageNum, dateTime, message and displayMessage on this object.
 * Any parse failure becomes a null Response rather than an exception.
 */
package com.belmebex.tradeanywhere.tradingmessage;

import com.belmebex.tradeanywhere.tradingapi.Response;
import com.belmebex.tradeanywhere.tradingapi.TradingMessage;
import com.belmebex.util.MyStringTokenizer;

import java.net.URLEncoder;
import java.util.StringTokenizer;

public class TradeAnywhereTradingMessage extends TradingMessage {

	private static final long serialVersionUID = 1L;
	private String message = null;
	private String displayMessage = null;
	private String user = null;
	private String dateTime = null;
	private String messageNum = null;
	private int ConfirmType = 1;
	/**
	 * Stays -1 until processPacket, setValues or the setter fills it; getString compares it with
	 * UPDATION.
	 */
	private int typeOfMessage = -1;
	public String group = "";

	/**
	 * Type codes for typeOfMessage; of these only UPDATION is tested in this class.
	 */
	public final static int ORDER = 21;

	public final static int TRADE = 26;

	public final static int UPDATION = 31;

	public final static int SAVEREPORT = 32;

	public final static int MESSAGE = 33;

	public final static int SPREADORDER = 34;

	public final static int EXERCISEORDER = 36;

	public final static int MODIFYPRODUCT = 39;

	private final String TRADE_ID = "1030";

	private static final String JFDPACKETDELIM = "^";
	
	/**
	 * When true, getString also renders UPDATION messages, which are otherwise skipped.
	 */
	private boolean isMarginPacket = false;

	public TradeAnywhereTradingMessage() {
		super();
	}

	public TradeAnywhereTradingMessage(boolean isMarginPacket) {
		this.isMarginPacket = isMarginPacket;
	}

	public Response processPacket(byte[] packet) {
		int len = 0;
		try {
			String tmp = new String(packet);
			StringTokenizer st = new StringTokenizer(tmp);
			String token;

			// GET THE HEADER
			token = st.nextToken(JFDPACKETDELIM).trim();
			// Each header field adds its trimmed length plus one for the following "^", so len
			// ends as the offset of the body; a field with surrounding spaces would shift that
			// offset.
			len += token.length() + 1;

			token = st.nextToken(JFDPACKETDELIM).trim();
			len += token.length() + 1;

			// GET GROUP NAME
			group = token;

			token = st.nextToken(JFDPACKETDELIM).trim();
			len += token.length() + 1;

			// GET THE USERNAME
			user = token.trim();
			token = st.nextToken(JFDPACKETDELIM).trim();
			len += token.length() + 1;

			// Example: "H^G^U^X^A^33^17 d~t~msg" gives len 2+2+2+2 = 8, so the body copied is
			// "A^33^17 d~t~msg".
			int packetLen = tmp.trim().length() - len;
			byte[] finalPacket = new byte[packetLen];
			int count = 0;
			for (int i = len; i < packetLen + len; i++) {
				finalPacket[count] = packet[i];
				count++;
			}
			tmp = new String(finalPacket);

			// Delimiters come back as tokens here so empty fields can be seen: a token equal to
			// "^" means the field was empty.
			st = new StringTokenizer(tmp, JFDPACKETDELIM, true);

			// skip the delimiter that follows a non-empty field
			tmp = st.nextToken();
			if (!tmp.equalsIgnoreCase(JFDPACKETDELIM))
				st.nextToken();
			else
				tmp = new String("");
			// The first body field is read and discarded; the second holds the message type.
			tmp = st.nextToken();

			if (!tmp.equalsIgnoreCase(JFDPACKETDELIM))
				st.nextToken();
			else
				tmp = new String("");

			// An empty type field leaves tmp as "", so parseInt throws and the packet returns
			// null.
			typeOfMessage = Integer.parseInt(tmp);

			if (!InterpretBroadcast(st, this))
				return null;
		} catch (Exception e) {
			return null;
		}

		return new Response(0, "Trade Message Arrived", this);
	}

	private boolean InterpretBroadcast(StringTokenizer token,
			TradeAnywhereTradingMessage tradingMessage) {
		String temp = "";

		temp = token.nextToken().trim();
		if (temp != null) {
			// Expects "num date~time~text[$display]"; e.g. "17 d~t~msg$shown" sets messageNum
			// "17", dateTime "d:t", message "msg" and displayMessage "shown". A missing space or
			// "~" makes substring throw, which processPacket turns into null.
			tradingMessage.messageNum = temp.substring(0, temp.indexOf(" "));
			temp = temp.substring(temp.indexOf(" ") + 1);
			// this is the date field
			tradingMessage.dateTime = temp.substring(0, temp.indexOf("~"));
			temp = temp.substring(temp.indexOf("~") + 1);
			tradingMessage.dateTime = tradingMessage.dateTime + ":"
					+ temp.substring(0, temp.indexOf("~"));

			// this is the message field
			tradingMessage.message = temp.substring(temp.indexOf("~") + 1);
			// interpret the data from message
			int i;
			// Only the first "$" splits; everything after it, including further "$", goes to
			// displayMessage.
			if ((i = tradingMessage.message.indexOf("$")) != -1) {
				tradingMessage.displayMessage = tradingMessage.message
						.substring(i + 1);
				tradingMessage.message = tradingMessage.message.substring(0, i);
			}
			return true;
		}
		return false;
	}

	public String getParamString() {
		try {
			// user is sent as is while the other text fields are URL-encoded as UTF-8; a null
			// dateTime, message or messageNum makes encode throw, so the method returns null.
			return ("loginName="
					+ user
					+ "&typeOfMessage="
					+ typeOfMessage
					+ "&dateTime="
					+ URLEncoder.encode(dateTime, "UTF-8")
					+ "&message="
					+ URLEncoder.encode(message, "UTF-8")
					+ "&messageNum="
					+ URLEncoder.encode(messageNum, "UTF-8")
			);
		} catch (Exception e) {
		}
		return null;
	}

	public Response setValues(String valuesList) {
		String delimiter = "#";

		MyStringTokenizer st = new MyStringTokenizer(valuesList, delimiter,
				true);
		int errorCode;

		try {
			// Field order is errorCode, an ignored field, type, user, dateTime, messageNum,
			// message; a bad number or missing field yields a Response with code Integer.MAX_VALUE
			// and the exception text.
			errorCode = Integer.parseInt(st.myNextToken(delimiter));

			st.myNextToken(delimiter); // not needed
			typeOfMessage = Integer.parseInt(st.myNextToken(delimiter));

			user = st.myNextToken(delimiter);

			dateTime = st.myNextToken(delimiter);

			messageNum = st.myNextToken(delimiter);
			message = st.myNextToken(delimiter);
		} catch (Exception e) {
			return new Response(Integer.MAX_VALUE, e.getLocalizedMessage(),
					null);
		}

		return new Response(errorCode, message, this);
	}

	public String getDisplayMessage() {
		return (displayMessage == null ? "" : displayMessage);
	}

	public String getString(TradeAnywhereTradingMessage tradeMessage){
			String finalData = "";
			String data = "";
			if (tradeMessage.typeOfMessage != UPDATION){
				// The type comes from the argument while the text comes from this object; e.g.
				// type 33 and message "Hi" give data "MessageType = 33^Hi" (19 chars) and the
				// packet "1030^0^19^MessageType = 33^Hi".
				data = "MessageType = " + String.valueOf(tradeMessage.typeOfMessage) + JFDPACKETDELIM + message;
				finalData = TRADE_ID + JFDPACKETDELIM + "0" + JFDPACKETDELIM
						+ data.length() + JFDPACKETDELIM + data;
			}else if(isMarginPacket){
				data = "MessageType = " + String.valueOf(tradeMessage.typeOfMessage) + JFDPACKETDELIM + message;
				finalData = TRADE_ID + JFDPACKETDELIM + "0" + JFDPACKETDELIM
						+ data.length() + JFDPACKETDELIM + data;
			}
			else
				finalData = null;

		return finalData;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setDisplayMessage(String displayMessage) {
		this.displayMessage = displayMessage;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public String getMessageNum() {
		return messageNum;
	}

	public void setMessageNum(String messageNum) {
		this.messageNum = messageNum;
	}

	public int getConfirmType() {
		return ConfirmType;
	}

	public void setConfirmType(int confirmType) {
		ConfirmType = confirmType;
	}

	public int getTypeOfMessage() {
		return typeOfMessage;
	}

	public void setTypeOfMessage(int typeOfMessage) {
		this.typeOfMessage = typeOfMessage;
	}
}
