package com.belmebex.msmq;

/**
 * Stand-in for an MSMQ message (see Queue): a text body.
 */
public class Message {

	private String message;

	public Message(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
