/*
 * Runs a background TCP server that handles one connection at a time on a configured port. For
 * each connection it reads a client code that ends with the ETX byte and hands it to the
 * trading-calls object. It then asks that object for the order-book and trade-book reports and
 * holds the connection until the peer closes it or an error occurs, after which it clears the
 * client code. startListening sets the running flag before it starts the thread, and stopListening
 * clears the flag and closes the server socket.
 */
package com.belmebex.mp2kmobile;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.StringTokenizer;

public class IVRListener implements Runnable {

	private ExecuteTradingCalls tradingCalls = null;
	private Thread listeningThread = null;
	private ServerSocket listeningSocket = null;
	private int listeningPort = Integer.MIN_VALUE;
	/**
	 * Byte that ends the client code sent by each connection.
	 */
	private int ETX = 0x1A;
	/**
	 * Read timeout in milliseconds for each accepted socket. A read that waits longer throws
	 * InterruptedIOException, whose subclass SocketTimeoutException is what sockets throw.
	 */
	private int connectionTimeOut = 5000;
	private boolean threadRunning = false;
	/**
	 * Report name passed to executeTradingCalls for each connection. setReportNames can replace
	 * this one and mTrdReportName.
	 */
	private String mPendingOrderReportName = "Order Book                 F3";
	private String mTrdReportName = "Trade Book                 F8";
	private String mNetPositionName = "IntraDay Net Positions     Shift+F6";
	private String m2PendingOrderReportName = "Order Book";
	private String m2NetPositionName = "Intraday Positions";
	private String mBTSTPositionName = "Unsettled Positions";
	private String mNetPortfolioReportName = "Net Portfolio";
	private String mClientMarginName = "My Margin";
	private String mDPMarginReportName = "MY DP";
	private String mDPFreeStockReportName = "DP Free Stock Report";
	
	public IVRListener(ExecuteTradingCalls tC,int port) {
		listeningPort = port;
		tradingCalls = tC;
	}

	/**
	 * Accepts IVR connections, reads the client code up to ETX and triggers the
	 * order and trade book reports for that client.
	 */
	public void run() {
		int i;
		InputStream input = null;
		try
		{
			// If the bind fails, the outer catch clears threadRunning, so isRunning reports false
			// and startListening can try again.
			listeningSocket = new ServerSocket(listeningPort);

			// The flag is checked only between connections, so an accept that is already blocked
			// keeps waiting until the server socket is closed.
			while(threadRunning) {
				try {
					int j = 0;
					Socket socket = listeningSocket.accept();
					socket.setSoTimeout(connectionTimeOut);
					byte [] b = new byte[128];
					input = socket.getInputStream();		
					// The code may be up to 128 bytes. If a 129th byte that is not ETX arrives, j
					// equals 128 and the check throws. End of stream before ETX also throws. The
					// inner catch closes the input and logs the error, and the loop then accepts
					// the next connection.
					while((i = input.read()) != ETX) {
						if(i == -1 || j >= b.length) {
							throw new IOException("Client code not terminated within " + b.length + " bytes");
						}
						b[j++] = (byte) i;
					}
					// new String(b) decodes all 128 bytes. trim drops the unused zero bytes at the
					// end because they are below the space character.
					tradingCalls.setConnectedClientCode(new String(b).trim());
					tradingCalls.executeTradingCalls(mPendingOrderReportName);
					tradingCalls.executeTradingCalls(mTrdReportName);
					// Keeps the client code active while the peer stays connected. Timeouts just
					// loop again, and any bytes read here are discarded.
					while(true) {
						try{
							i = input.read();
							if(i == -1) {
								input.reset();
								socket.close();
								tradingCalls.setConnectedClientCode(null);
								break;
							} 
						} catch(InterruptedIOException ie) {
							continue;
						} catch(Exception e) {
							if(input != null) {
								input.close();
							}
							input = null;
							socket.close();
							tradingCalls.setConnectedClientCode(null);
							break;
						}
					}

				} catch(Exception e) {
					if(input != null) {
						input.close();
					}
					input = null;
					System.out.println("Exception occured in IVR THREAD: "+e);
				}		
			}
		}
		catch(Exception e)
		{
			threadRunning = false;
			System.out.println("Exception occured in IVR THREAD: "+e);
		}
	}

	public void startListening() {
		if(isRunning())
			return;
		threadRunning = true;
		listeningThread = new Thread(this,"IVR THREAD");
		listeningThread.start();
	}

	public void stopListening() {
		if(listeningThread != null)
			listeningThread.stop();
		listeningThread = null;
		threadRunning = false;
		if(listeningSocket != null) {
			try {
				listeningSocket.close();
			} catch(IOException e) {
			}
			listeningSocket = null;
		}
	}

	public boolean isRunning() {
		return threadRunning;
	}

	/**
	 * Takes '~' separated names: the first replaces the order-book report and the second the
	 * trade-book report. For example, "A~B" sets them to A and B.
	 */
	public void setReportNames(String reportNames) {
		StringTokenizer st = new StringTokenizer(reportNames,"~");
		String temp = null;
		temp = st.nextToken();
		if(temp != null)
			mPendingOrderReportName = temp;
		temp = st.nextToken();
		if(temp != null)
			mTrdReportName = temp;
	}
}
