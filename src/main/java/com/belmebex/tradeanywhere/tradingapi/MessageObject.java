/*
 * Per-user first-in, first-out queue of Response objects: put appends to the end, and get removes
 * and returns the oldest entry, or null when the queue is empty.
 */
package com.belmebex.tradeanywhere.tradingapi;

import java.util.Vector;

public class MessageObject {
	private String userName;
	private Vector messages;

	// Prepare MessageObject for user
	public MessageObject(String user) {
		userName = null;
		messages = null;

		userName = user;
		messages = new Vector();
	}

	public void put(Response fPkt) {
		messages.addElement(fPkt);
	}

	/**
	 * An exception while taking the head is swallowed and reported as null, just like an empty
	 * queue.
	 */
	public Response get() {
		try {
			if (messages.size() > 0) {
				Response fPkt = (Response) messages.elementAt(0);
				messages.removeElementAt(0);
				return fPkt;
			} else {
				return null;
			}

		} catch (Exception ex) {
		}

		return null;
	}

	public int getSize() {
		return messages.size();
	}
}
