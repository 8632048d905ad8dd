package com.belmebex.msmq;

/**
 * Stand-in for the MSMQ error (see Queue): the message and its HRESULT code.
 */
public class MessageQueueException extends Exception {

	public static final int MQ_ERROR = 0xC00E0001;
	public static final int MQ_ERROR_IO_TIMEOUT = 0xC00E001B;

	public int hresult;

	public MessageQueueException(String message, int hresult) {
		super(message);
		this.hresult = hresult;
	}

	public static String HrToString(int hresult) {
		switch (hresult) {
		case MQ_ERROR_IO_TIMEOUT:
			return "MQ_ERROR_IO_TIMEOUT";
		case MQ_ERROR:
			return "MQ_ERROR";
		default:
			return "0x" + Integer.toHexString(hresult);
		}
	}
}
