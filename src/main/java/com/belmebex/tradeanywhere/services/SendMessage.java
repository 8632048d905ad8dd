/*
 * Forwards the text of the SearchString request parameter as a single UDP datagram to a port on
 * localhost. execute rejects requests without that parameter with a 500 error response; otherwise
 * sendMsg builds and sends the packet. Nothing is written to the output on success.
 */
package com.belmebex.tradeanywhere.services;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.tradeanywhere.httptradingserver.BaseServices;
import com.belmebex.tradeanywhere.httptradingserver.ParseHTTPRequest;
import com.belmebex.util.BelmebexLogger;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class SendMessage extends BaseServices {

	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(SendMessage.class);
	
	String searchMode;

	private void sendMsg(String message) throws Exception {
		try {
			DatagramSocket dSocket = new DatagramSocket();
			byte[] messageBytes = message.getBytes();
			DatagramPacket dPacket = new DatagramPacket(messageBytes,messageBytes.length);
			dPacket.setAddress(InetAddress.getByName("localhost"));
	
			// RECEIVEPORT from the ini reader selects the port when it is set and non-empty,
			// otherwise 5900 is used. A non-numeric value makes parseInt throw, and the exception
			// is logged and rethrown.
			String port = getIniReader().getParameter("RECEIVEPORT");
			if(port != null && port.length() > 0) {
				dPacket.setPort(Integer.parseInt(port));
			} else {
				dPacket.setPort(5900);
			}
			dSocket.send(dPacket);
			dPacket = null;
			dSocket = null;
		} catch(Exception e) {
			belmebexLogger.warn(e.getMessage());
			throw e;
		}	
	}
	@Override
	public void execute() throws Exception {
		String message;		
		if ((message = getRequest().getParameter("SearchString")) == null) {
			getOutput().write(ParseHTTPRequest.getErrorResponse("sendMessage: No Message specified", 500).getBytes());
			return;
		}
		searchMode = getRequest().getParameter("message");
		
		sendMsg(message);
	}	
}
