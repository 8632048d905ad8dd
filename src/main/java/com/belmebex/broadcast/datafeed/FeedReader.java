/*
 * Reads a real-time data feed over TCP, HTTP polling, or plain or multicast UDP, cuts the incoming
 * bytes into packets, and hands each packet to a DataArrived callback. connect() either opens the
 * UDP socket directly or starts a thread that runs the handshake in initConnection or
 * initHTTPConnection; start() then runs the same Runnable with connect false, so it loops
 * receiving. A packet whose first byte is BINARYPACKET goes to interpretBinaryPacket; any other
 * packet goes to InterpretPacket, which splits it on "^" and switches on the service number.
 * Packed or compressed UDP datagrams are split into the packedPkts queue, which later calls drain
 * one entry at a time. Outgoing commands are queued in keyList, and the KeyRegister thread sends
 * them as length-prefixed strings on the TCP DataOutputStream.
 */
package com.belmebex.broadcast.datafeed;

import com.LZO.Int;
import com.LZO.Lzo1xDecompressor;
import com.belmebex.util.dataurl.DataURL;
import com.belmebex.util.dataurl.DataURLDisplayInterface;
import com.belmebex.util.dataurl.ProxySettings;
import com.jcraft.jzlib.ZInputStream;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/** Implements methods for reading data Streams for a real time data feed.
 */
public class FeedReader implements Runnable,DataURLDisplayInterface  {

	/**
	 * When true, the connect phase uses initHTTPConnection, socket commands are dropped and
	 * sendHTTPCommand is enabled; checkForHTTPConnect sets it from the server's reply.
	 */
	public boolean					HTTPConnect=false;		// Connect using HTTP feed protocol
	/**
	 * The mode flags are set together by the setXxxOn methods; run() checks isDelayed first, then
	 * isTCP, then isHTTP, and otherwise falls back to the plain UDP reader.
	 */
	public boolean					isTCP=true;				// Whether this is a TCP connection
	public boolean					isPlainUDP=false;		// Plain UDP Packets
	public boolean					withJFDHeaders=false;	// UDP Packets with JFD Headers
	public boolean					isHTTP=false;			// Retrieve Data from a URL
	public String					serverAddress = null;	// IP Address of the Datafeed Server
	/**
	 * Integer.MAX_VALUE marks the port as unset, and initConnection refuses to connect while it is
	 * unset.
	 */
	public int						serverPort = Integer.MAX_VALUE;	// serverPort for Datafeed
	public String					proxyServerIp = null;	// IP Address of Proxy Server
	public int						proxyServerPort = Integer.MAX_VALUE;	// Port #

	public int						udpPort = Integer.MAX_VALUE;	// Port # for UDP Packets
	/**
	 * Applied to the sockets after the handshake, in milliseconds; a receive that times out throws
	 * InterruptedIOException, which the receive loop skips, so the loop can recheck running.
	 */
	public int						recvTimeOut = 10000;		// Timeout
	/**
	 * Used only while waiting for the authentication reply, then replaced by recvTimeOut.
	 */
	public int						connectTimeOut = 60000;		// For Connection to Server
	public String					authenticateString = null;	// Authentication String for Connection
	public boolean					isDelayed = false;			// Whether this is a delayed connection;
	public boolean					news=false,mDepth=false;	// News feed and Marketdepth data required
	public String					getDataURL=null;			// URL for polling data
	/**
	 * readFromURL sleeps refreshSpeed*1000 ms before each poll, for example 10 000 ms with the
	 * default.
	 */
	public int						refreshSpeed=10;			// Time in seconds b/w polling Requests
	private DataURL 				url=null;					// DataURL for connection to feed server
	private Socket 				tcpSocket=null;				// Socket if TCP required
	private DatagramSocket 		udpSocket=null;				// Socket if using UDP connection
	private String				multicastGroup=null;		// Multicast group to join for UDP
	private InputStream 			input=null;					// InputStream for TCP Feeds
	private OutputStream			output=null;				// OutPutStream
	private JFDPacket				jfdPacket=null;				// Handle the Packets

	public boolean					running=false;				// Thread flag
	/**
	 * Chooses which role run() plays: the handshake when true, the receive loop when false.
	 */
	public boolean					connect=false;				// When set, the thread connects instead of receiving
	/**
	 * Value 3 is set by setBroadcastOutput and makes readDelayedPacket forward packets to
	 * jfdPacket instead of returning them.
	 */
	private int 					outputType=0;				// What to do with packets
	private DataArrived			dEvent=null;				// Callback class for processing data
	private Thread					connectThread=null;			// For connecting in separate thread
	private Thread					receiveThread=null;			// For receiving in separate thread
	/**
	 * A null value means the next HTTP receive must poll the server; an emptied list is reset to
	 * null.
	 */
	private List					dataStrings=null;			// For storing strings read from HTTP Request
	private Delay					delayedPacket=null;			// For delayed connection
	/**
	 * Set to '^' in the constructor; it ends the decimal length prefix of TCP ASCII frames and the
	 * prefix removed from zlib sub-packets.
	 */
	private byte 					delimChar;
	/**
	 * Upper bound of 30720 bytes for the declared length of a TCP ASCII frame.
	 */
	private final int MAXSIZEOFPACKET = 30*1024;

	/**
	 * Framing bytes that are checked against the first byte of a frame or datagram.
	 */
	public static final byte		STARTOFPACKET=25,		// Start Byte
								ENDOFPACKET=26,			// Stop Byte
								MULTIPACKETDELIMITER = 24, // Byte for Identifying Multiple Packets
								BINARYPACKET=27;		// Byte Identifying the Binary Packet

	/**
	 * Service numbers read from the second field of ASCII packets, or from byte 1 of binary
	 * packets, and used to choose the callback.
	 */
	public static final int		QUOTES = 1,				// Data-Stream strings
								FULLTEXTNEWS = 2,
								URLNEWS = 7,
								BROADCAST=5,
								MDEPTH = 10,
								ORDER =21,
								TRADE =26 ,
								UPDATION =31,FANDOQUOTE =11,FANDOMDEPTH = 12,
								HISTFANDOQUOTE = 13,HISTQUOTES = 14,UMCPACKET =15,
								FUTURESUMCPACKET = 16,MDEPTHPACKET = 17,FUTURESMDEPTHPACKET = 18,
								SPREADQUOTE=19,SPREADMDEPTH=20,INDICES =50;

	public static final String		PACKETDELIMITER = new String("^");
    /**
     * Holds the last ASCII header that stripJFDHeader removed, delimiters included.
     */
    public String 					JFDHeader = "";
	/**
	 * Set by both interpreters before they dispatch, so it reflects the most recent packet even
	 * when that packet is ignored.
	 */
	public int 						lastServiceNo = 0;
	/**
	 * Bit masks for the first byte of a packed datagram or TCP frame: 0x80 selects LZO, any of
	 * 0x70 selects zlib, 0x40 marks packing, and the low six bits (0x3f) carry a packet or group
	 * count.
	 */
	private static byte 			PACKEDMASK = 0x40;
	private static byte 			COMPRESSEDMASK = (byte)0x80;
	private static byte 			LZOCOMPRESSMASK = (byte)0x80;
	private static byte 			ZLIBMASK = 0x70;
	/**
	 * Queue of sub-packets that breakUpPackets and readCompressedPacket fill and
	 * receivePacketOnPlainUDP takes from the front.
	 */
	private List<byte[]> 			packedPkts = null;
	private int 					typeOfCompression = 0;
	/**
	 * receivePacketOnPlainUDP reads no new datagram while 30 or more sub-packets are queued; it
	 * serves the queue first.
	 */
	private int 					optimalNumberOfPackets = 30;
	public static final int 		ZLIBCOMPRESSION = 0;
	public static final int 		LZOCOMPRESSION = 1;
	private int 					noOfScripPacketsReceived = 0;
	private DataOutputStream 		dataOut = null;
	private  boolean 				isCommonHeader = false;
	/**
	 * Two-byte buffer reused by receivePacketOnTCP to decode the big-endian length of a compressed
	 * frame.
	 */
	ByteBuffer 						lenBytes = ByteBuffer.allocate(2);
	/**
	 * In history mode the plain UDP reader takes packets from historyQueue, filled by
	 * addPacketToHistory, instead of from the socket.
	 */
	private boolean 				isHistoryThread = false;
	private List<byte[]> 			historyQueue = null;

	/** Constructor for FeedReader
	 * @param sAddress -- Server IP Address
	 * @param sPort -- Server Port
	 * @param dataEvent -- DataArrived object receiving the parsed data
	 * @param regKeys -- not used
	 */
	FeedReader(String sAddress,int sPort,DataArrived dataEvent,HashMap regKeys)  {
		// regKeys is not read.
		serverAddress = sAddress; serverPort = sPort;
		dEvent = dataEvent;	delimChar = '^';
		packedPkts = new ArrayList();
		historyQueue = new ArrayList(1000);
		// Creating the KeyRegister also creates keyList and starts the command-sender thread, so
		// queued commands can be accepted from construction on.
		keyRegister = new KeyRegister();
	}
 	/**
 	 * With every mode flag false, initConnection opens a UDP socket as well as the TCP control
 	 * socket, and run() reads through receivePacketOnPlainUDP.
 	 */
 	public void setUdpOn() {
		 isTCP=false; isHTTP=false; isPlainUDP=false;
	}
 	public void setTCPOn() {
		 isTCP=true; isHTTP=false; isPlainUDP=false;
	}
 	public void setHTTPOn() {
		 isTCP=false; isHTTP=true; isPlainUDP=false;
	}

	/**
	 * In plain UDP mode connect() opens the socket itself with no thread or handshake; withHeaders
	 * makes the reader strip JFD headers unless common headers are enabled.
	 */
	public void setPlainUDPOn(boolean withHeaders) {
		 isTCP=false; isHTTP=false; isPlainUDP=true;
		 withJFDHeaders=withHeaders;
	}

	public void setMulticastGroup(String mgroup) {
		multicastGroup = mgroup;
	}

	public void setCompressionType(int type) {
		this.typeOfCompression = type;
	}

	public void setAuthenticationString(String authenticate) {
		authenticateString = authenticate;
	}

	/** Connect to specified IP address and port
	 */
	public void connect() throws Exception {
		// The plain UDP path runs synchronously on the caller's thread and reports success right
		// away.
		if (isPlainUDP) {
			if (udpPort == Integer.MAX_VALUE) {
				dEvent.communicationError("UDP Port not initialized .. not connected");
			}
			// Without a multicast group the socket is bound to udpPort for unicast; otherwise a
			// MulticastSocket on that port joins the group.
			if (multicastGroup == null)
				udpSocket = new DatagramSocket(udpPort);
			else {
				InetAddress  busGroup = InetAddress.getByName(multicastGroup);
				udpSocket = new MulticastSocket(udpPort);
				((MulticastSocket)udpSocket).joinGroup(busGroup);
			}
			// The timeout makes receive return periodically, so the loop can notice that running
			// was cleared.
			udpSocket.setSoTimeout(recvTimeOut);
			dEvent.connectSucceeded("306^Live on UDP");
		} else {
			// Other modes connect on a new thread; run() sees connect true and reports through
			// connectSucceeded or communicationError.
			connect = true;
			connectThread = new Thread(this,"Feed Connect Thread.");
			connectThread.start();

		}

	}

	/** Connect to HTTPServer
	 */
	public void initHTTPConnection() {
		String tmp=null;
		try {
			// In UDP-based modes the datagram socket is opened before the HTTP handshake, on the
			// same port and group rules as connect().
			if (!isTCP) {
				if (udpPort == Integer.MAX_VALUE) {
					dEvent.communicationError("UDP port is not initialized");
					return;
				}
				if (multicastGroup == null)
					udpSocket = new DatagramSocket(udpPort);
				else {
					InetAddress  busGroup = InetAddress.getByName(multicastGroup);
					udpSocket = new MulticastSocket(udpPort);
					((MulticastSocket)udpSocket).joinGroup(busGroup);
				}
				udpSocket.setSoTimeout(recvTimeOut);
			}
			// The authentication string is split at its first '?': "abc?x=1" gives the address
			// "abc" and the query "x=1"; without a '?' the substring call throws, and the catch
			// below reports it.
			url = new DataURL(authenticateString.substring(0,authenticateString.indexOf('?')),authenticateString.substring(authenticateString.indexOf('?')+1));
			url.setDisplayInterface(this);
			if (!url.executeURL()) {
				dEvent.communicationError("Connection refused : Feed server not reachable");
				return ;
			}
			// The handshake reply is passed to connectSucceeded, and the same kept-alive
			// connection becomes the socket that packets are received on.
			tmp=url.readValuesAndKeepAlive();
			input=url.getInputStream();
			tcpSocket = url.getSocket();
			output=tcpSocket.getOutputStream();
			tcpSocket.setSoTimeout(recvTimeOut);
			dataOut = new DataOutputStream(output);
		}
		catch (Exception e) {
			dEvent.communicationError(e.getLocalizedMessage() + "Error While Reading");
			return;
		}
		dEvent.connectSucceeded(tmp);
	}

	/** Called by the thread for initializing sockets for connection to the server
	 */
	public void initConnection() {
		byte [] response=(byte[])null;
		String tmp=null,IDSTRING="MP2000-";
		int i=-1;
		// All three settings are required: address, port and authentication string.
		if (serverAddress == null || serverPort == Integer.MAX_VALUE ||authenticateString == null) {
			dEvent.communicationError("Class not initialized properly");
			return;
		}

		if (HTTPConnect) {
			initHTTPConnection();
			return;
		}

		try {
			// Non-TCP modes also bind a unicast UDP socket here; the multicast group is not used
			// on this path.
			if (!isTCP) {
				if (udpPort == Integer.MAX_VALUE) {
					dEvent.communicationError("UDP port is not initialized");
					return;
				}
				udpSocket = new DatagramSocket(udpPort);
				udpSocket.setSoTimeout(recvTimeOut);
			}
			//Connect to proxy server if set, or directly to FeedServer

			if (proxyServerIp != null && proxyServerPort != Integer.MAX_VALUE)
				tcpSocket = new Socket(proxyServerIp,proxyServerPort);
			else
				tcpSocket = new Socket(serverAddress,serverPort);

			tcpSocket.setSoTimeout(connectTimeOut);
			input=tcpSocket.getInputStream();
			output=tcpSocket.getOutputStream();
			dataOut = new DataOutputStream(output);
			// The authentication string is written raw, with no length prefix, unlike later
			// commands.
			output.write(authenticateString.getBytes());

			response = new byte[1024];
			// A single read of up to 1023 bytes; any unused part of the array stays zero and ends
			// up in the string built from it.
			input.read(response,0,response.length-1);
			tmp=new String(response);

			//TODO : This needs to be better
			if (tmp.trim().toUpperCase().endsWith("HTML")) {
				response = new byte[1024];
				input.read(response,0,response.length-1);
				tmp=null;
			}

			// The long connect timeout is replaced by the normal receive timeout once the
			// handshake is done.
			tcpSocket.setSoTimeout(recvTimeOut);
		}
		catch (InterruptedIOException ie) { }
		catch (Exception e) {
			dEvent.communicationError(e.getLocalizedMessage() + "Error While Reading");
			return;
		}

		if (tmp == null) tmp = new String(response);

		// Everything up to and including the "MP2000-" marker is removed, so "xxMP2000-abc"
		// becomes "abc".
		if ((i = tmp.indexOf(IDSTRING)) != -1) {
			tmp = tmp.substring(i+IDSTRING.length());
		}

		dEvent.connectSucceeded(tmp);
	}

	/**
	 * Probes whether the socket accepts interactive commands: a reply of "<SOCKET IS INTERACTIVE>"
	 * clears HTTPConnect, while 20 seconds of silence sets it; end of stream or any other error
	 * leaves it unchanged.
	 */
	public void checkForHTTPConnect() {
		String semaphore="Check Connection\n";
		int len = semaphore.length();
		byte[] buffer = new byte[1024];

		if (tcpSocket == null || output == null || input == null) return;

		try {
			try {
				tcpSocket.setSoTimeout(20*1000);
				// Frames the probe like sendCommand does: the 4-byte big-endian length 17, then
				// the 17 bytes of the text.
				dataOut.writeInt(len);
				dataOut.writeBytes(semaphore);

				while(true) {
					if ((len=input.read(buffer,0,buffer.length)) == -1) break;
					String response = new String(buffer,0,len);
					if (response.trim().equalsIgnoreCase("<SOCKET IS INTERACTIVE>")) {
						HTTPConnect=false;
						break;
					}
				}
			}
			catch (InterruptedIOException i) {
				HTTPConnect=true;
			}
			catch (Exception e) {}
			// Restores the normal receive timeout after the 20-second probe.
			tcpSocket.setSoTimeout(recvTimeOut);
		}
		catch (Exception e) {}
	}

	/**
	 * Makes run() read through readDelayedPacket; the delay string is interpreted only by Delay.
	 */
	public void initDelayedConnection(String delay) {
		isDelayed = true;
		delayedPacket = new Delay(delay);
	}

	/** Closes the socket connection.
	 */
	public void disconnect()  {
		// Resources are closed in this order; the first close that throws is reported, and the
		// closes after it are skipped.
		try {
			if (url != null) {
				url.disconnect();
				url=null;
			}
			if (input != null) {
				input.close();
				input=null;
			}
			if (output != null) {
				output.close();
				output=null;
			}
			if (tcpSocket != null)  {
				tcpSocket.close();
				tcpSocket = null;
			}
			if (udpSocket != null)	{
				udpSocket.close();
				udpSocket = null;
			}
		} catch(Exception e) {
			dEvent.communicationError(e.getMessage());
		}
	}

	/** Starts a thread for reading
	 */
	public void start() {
		// connect must be false before the thread starts, or run() would repeat the handshake
		// instead of receiving.
		connect = false;
		running = true;
		 receiveThread = new Thread(this,"Feed Receiving Thread." );
		 receiveThread.start ();
	}

	/** Stops the reading and releases the thread references without waiting for them.
	 */
	public synchronized boolean stop() {
		// The receive loop ends only at its next check of running, after a blocking read returns
		// or times out; the KeyRegister queue is cleared and its thread stopped.
		running = false;
		keyRegister.stop();
		try {
			// Thread references are dropped only while alive; nothing is joined or interrupted
			// here.
			if (connectThread != null) {
				if (connectThread.isAlive()) {
					connectThread = null;
				}
			}
			if (receiveThread != null) {
				if (receiveThread.isAlive()) {
					receiveThread = null;
				}
			}
			return true;
		} catch(Exception e) {
			dEvent.communicationError(e.getMessage());
			return false;
		}
	}

	/** Sends a Command to the Server over HTTP
	 * @param user -- user id sent with the command
	 * @param command -- Command to be sent to the server
	 * @param parameters -- keys sent with the command
	 */
	public synchronized void sendHTTPCommand(String user,String command,String parameters) {
		DataURL cmdURL=null;
		String httpURL;

		// Works only in HTTP-connect mode with a user id, and does nothing in plain UDP mode.
		if (!HTTPConnect) return;
		if (user == null) return;
		if (!isPlainUDP) {
	      // For example, command "Add", user "u" and parameters "a b" give
	      // ".../Feeds/Add?userID=u&Keys=a+b" on the configured server and port.
	      httpURL = "http://" + serverAddress + ":" + serverPort + "/Feeds/" + command;
	      try {
	    	  httpURL += "?userID=" + URLEncoder.encode(user) + "&Keys=" + URLEncoder.encode(parameters);
			  cmdURL = new DataURL(httpURL,null);
			  cmdURL.setDisplayInterface(this);
			  // Failures are reported, but the response is still read; it is only checked for
			  // null.
			  if (!cmdURL.executeURL())
				  dEvent.communicationError("Send Command: " + cmdURL.errMsg);
			  String response;
			  if ((response=cmdURL.GetValues()) == null)
				  dEvent.communicationError("Send Command: " + cmdURL.errMsg);
	      } catch (Exception e) {
	    	 dEvent.communicationError("Exception : " + e.getLocalizedMessage());
	      }
	      // The per-command connection is closed even after an exception.
	      if (cmdURL != null)
	    	  		cmdURL.disconnect();
		}
	}

	/**
	 * Frames a command as a 4-byte big-endian length followed by one byte per char, so the length
	 * in chars equals the byte count; frmQ is not read.
	 */
	private void sendCommand(String command,boolean frmQ) {
		// Commands taken from the queue while HTTPConnect is set, or before a socket exists, are
		// dropped and not queued again.
		if (HTTPConnect)
			return;
		try {
			if (tcpSocket == null || output == null)
				return;

			dataOut.writeInt(command.length());
			dataOut.writeBytes(command);
		} catch (Exception e) {
			dEvent.communicationError(e.getMessage()); }
	 }

	private List<String> keyList = null;
	private KeyRegister keyRegister = null;

	/**
	 * Only queues the command for the KeyRegister thread; interrupt() has an empty body, so the
	 * sender sees the command on its next 5 ms poll.
	 */
	public void sendCommand(String command) {
		if (keyList != null) {
			if (keyRegister != null) {
				keyList.add(command);
				keyRegister.interrupt();
			}
		}
	}


	/**
	 * Builds one HTTP poll from the callback's keys, sends it, and splits the "#"-separated reply
	 * into dataStrings for receivePacketOnHTTP to serve one at a time.
	 */
	private void readFromURL() throws Exception {
		int i,numberOfStrings;
		String tmp,sourceNo,ticker,keyString;

		if (getDataURL == null)
			throw(new Exception("No URL specified for HTTP request"));

		// The sleep runs only once a receive thread exists, which sets the polling pace.
		if (receiveThread != null)
			Thread.sleep(refreshSpeed*1000);

		dataStrings = new ArrayList();

		Iterator keys=dEvent.getUMCKeys();
		HashMap keyMap=new HashMap();

		// Keys have the form source!ticker and are grouped by source: "1!A", "1!B" and "4!C" give
		// {1: "'A','B'", 4: "'C'"}; a key with no '!' throws.
		while (keys.hasNext()) {
			tmp=(String)keys.next();
			i=tmp.indexOf("!");
			sourceNo=tmp.substring(0,i);
			if ((keyString=(String)keyMap.get(sourceNo)) == null)
				keyString=new String();
			keyMap.remove(sourceNo);
			tmp=tmp.substring(i+1);
			if (keyString.length() > 0)
				keyString=keyString+",'"+tmp+"'";
			else
				keyString=keyString+"'"+tmp+"'";
			keyMap.put(sourceNo,keyString);
		}

		// The source numbers are joined with commas and URL-encoded into the Sources parameter;
		// their order follows the HashMap.
		keys=keyMap.keySet().iterator();
		tmp=new String();

		while (keys.hasNext()) {
			 if (tmp.length() > 0)
				              tmp=tmp+","+(String)keys.next();
			 else
			                  tmp=tmp+(String)keys.next();
		}
		tmp="Sources="+URLEncoder.encode(tmp);

		// Each source gets parameters Source<n>1, Source<n>2 and so on, each holding a bracketed,
		// comma-separated chunk of its tickers, followed by numberOfStrings<n>.
		keys=keyMap.keySet().iterator();
		while (keys.hasNext()) {
			tmp = tmp + "&";
			sourceNo=(String)keys.next();
			numberOfStrings=1;
			StringTokenizer st=new StringTokenizer((String)keyMap.get(sourceNo),",");
			tmp=tmp +"Source"+sourceNo+numberOfStrings+"=";
			keyString=new String("(");
			// i tracks the approximate length of the current chunk, starting at 2 for the open
			// bracket.
			i=2; //Open Brace and Quotes averages to 2 characters.

			while (true) {
				if (st.hasMoreTokens())
					ticker=st.nextToken();
				else
					ticker=null;

				//Each parameter should not exceed the length of 128 Bytes
				if (ticker == null || i+ticker.length() >=128) {
					keyString=keyString+")";
					tmp=tmp +URLEncoder.encode(keyString);

					if (ticker == null) {
						tmp=tmp+"&numberOfStrings"+sourceNo+"="+numberOfStrings;
						break;
					}

					numberOfStrings++;
					tmp=tmp +"&Source"+sourceNo+numberOfStrings+"=";
					keyString=new String("(");
					i=2;
				} 

				if (i > 2)
					keyString=keyString+",";

				//The Ticker should not be in quotes
				keyString=keyString + ticker;
				i=i+ticker.length()+1;
			}
		}

		if (mDepth)
			              tmp=tmp + "&MarketDepth=Yes";
		else
			               tmp=tmp + "&MarketDepth=No";

		if (news)
			              tmp=tmp + "&News=Yes";
		else
			              tmp=tmp + "&News=No";
		// Notifies the callback before the request; httpDataRequestComplete or
		// httpDataRequestFailed follows in receivePacketOnHTTP.
		dEvent.httpDataRequested();
		// A '?' is added only if the URL does not already end with one.
		DataURL dataURL=new DataURL(getDataURL+(getDataURL.endsWith("?") ? "" : "?")+tmp ,null);
		dataURL.setDisplayInterface(this);

		// On failure dataStrings stays an empty list, so the next receive resets it to null and
		// polls again.
		if (!dataURL.executeURL())
			{dEvent.communicationError("Error while connecting : readFromURL(FeedReader) :"); return;}
		tmp=dataURL.GetValues();

		// The reply must read "$Success#$StartData#pkt#...#$EndData"; anything else throws, and
		// the caller reports httpDataRequestFailed.
		StringTokenizer st=new StringTokenizer(tmp,"#");
		if (!st.nextToken().equalsIgnoreCase("$Success"))
			throw(new Exception("Bad data recvd"));
		if (!st.nextToken().equalsIgnoreCase("$StartData"))
			throw(new Exception("Bad data recvd"));

		while (st.hasMoreTokens()) {
			tmp=st.nextToken();
			if (tmp.equalsIgnoreCase("$EndData")) break;
			dataStrings.add(tmp);
		}
	}

	public void setBroadcastOutput(String outputAddress,String port) {
		// If JFDPacket cannot be built, the exception is swallowed and jfdPacket stays null, which
		// readDelayedPacket checks before forwarding.
		outputType=3;
		try {
		 jfdPacket=new JFDPacket(outputAddress,port); }
		catch (Exception e) {}
	}

	/**
	 * Serves one stored string per call and polls the server again only once the stored strings
	 * are used up.
	 */
	private byte[] receivePacketOnHTTP() throws Exception {
		if (dataStrings == null) {
			try	{ readFromURL(); }
			catch (Exception e)	{ dEvent.httpDataRequestFailed(); return (byte[])null; }
			dEvent.httpDataRequestComplete();
		}

		// With two stored strings the calls return s1, then s2, then null with the list reset, and
		// the call after that polls again.
		if (dataStrings.size() > 0) {
			String tmp=(String) dataStrings.get(0);
			dataStrings.remove(0);
			dEvent.byteReceived(tmp.length());
			return tmp.getBytes();
		} else
			dataStrings=null;

		return (byte[])null;
	}

	/**
	 * Receives one datagram of up to 1024 bytes; any other datagram is returned as the whole
	 * buffer, without trimming it to the datagram's length.
	 */
	private byte[] receivePacketOnUDP() throws Exception {
		byte[] buffer = new byte[1024];
		if (udpSocket == null) {
			throw new IOException("UDP Socket is null");
		}
		// Drains at most one pending byte from the TCP input per call.
		if (input != null) {
			if (input.available() != 0){
			     input.read();
			}
		}

		DatagramPacket d = new DatagramPacket(buffer, buffer . length);
		udpSocket . receive (d);
		dEvent.byteReceived(d.getLength());

	// Binary datagrams carry a big-endian length in bytes 1 and 2, which is dropped: [27, 0, 5,
	// p1..p5] becomes [27, p1..p5].
	if (buffer[0] == BINARYPACKET) {
		try {
			int b1 = buffer[1];
			int b2 = buffer[2];
			int len = ((b1 & 0xFF) << 8) | (b2 & 0xFF);
			byte[] buf = new byte[len + 1];
			buf[0] = buffer[0];

			System.arraycopy(buffer, 3, buf, 1, len);
			return buf;
		} catch (Exception ex) {
			System.out.println(
				"Uanble to read the input data due to ivalid Datagram packet " +
				ex.getLocalizedMessage());
			throw new RuntimeException(ex.getLocalizedMessage());
		}
	}
		return d.getData();
	}

	/**
	 * Reads a string prefixed by one signed length byte; a length of 0 or below, which includes
	 * prefix bytes of 128 and up, returns "" without consuming more; 3,'a','b','c' gives "abc".
	 */
	private String readChars(ByteBuffer buffer) {
		int     len = buffer.get();
		if (len < 1) {
		    return "";
		}
		byte[]  data = new byte[len];
		for (int i = 0; i < len; i++) {
		    byte b = buffer.get();
		    data[i] = b;
		}
		return new String(data, 0, data.length);
	}

	/**
	 * Handles two header forms, chosen by whether a '^' appears in the first 10 bytes; packets
	 * shorter than 10 bytes throw.
	 */
	private byte[] stripJFDHeader(byte packet[],int pktLength) {
		byte delim=(byte)(PACKETDELIMITER.toCharArray()[0]);
		String temp=new String(packet,0,10);
		int i;

	    // Binary header: a start byte, three length-prefixed strings, a byte kept as the new first
	    // byte, and a skipped short; the rest follows that kept byte.
	    if ((i=temp.indexOf(delim)) == -1) {
	      ByteBuffer 	tempBuffer = ByteBuffer.wrap(packet);
	      byte		sop      = tempBuffer.get();
	      readChars(tempBuffer);
	      readChars(tempBuffer);
	      readChars(tempBuffer);
	      int soh=tempBuffer.get();
	      tempBuffer.getShort();
	      int remLen = tempBuffer.remaining();
	      byte[] remBytes = new byte[remLen+1];
	      remBytes[0] = (byte)soh;
	      tempBuffer.get(remBytes,1, remLen);
	      return remBytes;
	    }

		byte[] 	newPacket = new byte[pktLength];
		byte[] header = new byte[255];
		int hi=0,ki=0,count=0,j=0;
		byte[] key = new byte[255];

		// ASCII header: everything up to and including the fourth '^' is the header.
		// "a^b^c^k^DATA" sets JFDHeader to "a^b^c^k^" and returns "DATA" followed by 8 zero bytes,
		// because the result keeps the input length.
		for (i=0; i<newPacket.length; i++) {
			if (count>=4)
				        newPacket[j++] = packet[i];
			else {
				        header[hi++]   = packet[i];
				        if (count>=3)  key[ki++] = packet[i];
			}
			if (packet[i]==delim) count++;
		}
		header[hi]=0;
		JFDHeader=new String(header,0,hi);

		return newPacket;
	}

	/**
	 * Inflates a zlib block holding a short count and then count entries, each a short length and
	 * its bytes, and interprets every entry right away on the receive thread; the caller gets
	 * null.
	 */
	private byte[] readCompressedPacketOnTcp(byte[] buffer) throws Exception {

		ByteArrayInputStream bI = new ByteArrayInputStream(buffer,0,buffer.length);
		ZInputStream uncompressStream = new ZInputStream(bI);
		DataInputStream byteBuffer = new DataInputStream(uncompressStream);
		String tmp = "";
		int nPackets = byteBuffer.readShort();


		for (int i = 0; i < nPackets; i++) {
		short length = byteBuffer.readShort();
		byte[] packet = new byte[length];
		byteBuffer.readFully(packet, 0, length);
		// ASCII entries have their leading length prefix removed up to the first '^', so byte 25,
		// "5", '^', "1^x" becomes "1^x"; the rest is re-encoded with the default charset.
		if (packet[0] == STARTOFPACKET) {
			for (int idx = 0; idx < packet.length; idx++) {
				if (packet[idx] == delimChar) {
					tmp =
						new String(
							packet,
							++idx,
							packet.length - (idx));
					packet = tmp.getBytes();
					break;
				}
			}
		 }
			if (packet != null && packet.length > 0) {
			if (packet[0] != BINARYPACKET) {
				InterpretPacket(packet);
			}
			else {
				interpretBinaryPacket(packet);
			}
		}
		}
			return null;
			}


	/**Extracts the packets contained in a packed packet.
	 * The uncompressed packed packet has the following format: {Byte,\
	 * Byte,Long,ArrayOf[Short,Bytes]}
	 * where short contains length, Byte,Byte is I and II bytes respectively
	 * @param buffer byte array containing the packed packet
	 */
		private boolean breakUpPackets(byte[] buffer) {
		int unCompressedBufSize = 0  ;
		byte[] tmpBuffer = (byte[])null;
		byte[] outBuffer = (byte[])null;
		// The low six bits of the first byte give the count, for example 0xC5 & 0x3f = 5; on the
		// LZO path it counts packet groups rather than packets.
		int nPackets  = 0x3f & (buffer[0]);
		DataInputStream byteBuffer = null;

/*Selecting the decompressor from the packet type in byte 0:
 *if the MSB is 1 => LZO decompressor
 *else if any ZLIB bit is set => ZLIB decompressor
 *otherwise the packet is not compressed
 * 
 * LZO Compressed Packets are formated as:
 * Byte0  -->  Packet Type (0x80 corresponds to COMPRESSION, low 6 bits the packet count)
 * Byte1 and 2 = uncompressed length, compressed data follows
 * 
 */

		try {
			// LZO: bytes 1 and 2 hold the signed uncompressed length, and the data starts at byte
			// 3, or at byte 11 when common headers add 8 more header bytes.
			if ((buffer[0] & COMPRESSEDMASK) != 0) {
				Lzo1xDecompressor decompress = new Lzo1xDecompressor();
				if (!isCommonHeader()) {
					ByteBuffer tb = ByteBuffer.wrap(buffer, 1, 2);
					int length = tb.getShort();
					outBuffer = new byte[length];
					Int outLen = new Int(outBuffer.length);
					decompress.decompress(buffer, 3, buffer.length, outBuffer, 0, outLen);
					unCompressedBufSize = outLen.intValue();
				} else {
					ByteBuffer tb = ByteBuffer.wrap(buffer, 1, 10);
					int length = tb.getShort();
					outBuffer = new byte[length];
					Int outLen = new Int(outBuffer.length);
					decompress.decompress(buffer, 11, buffer.length, outBuffer, 0, outLen);
					unCompressedBufSize = outLen.intValue();
				}
				// The decompressed buffer is split into groups by readCompressedPacket, which
				// queues their entries.
				boolean retVal = readCompressedPacket(outBuffer,nPackets);
				buffer = null; outBuffer = null;
				return retVal;
			} else if ((buffer[0] & ZLIBMASK) != 0) {
				ByteArrayInputStream bI = new ByteArrayInputStream(buffer, 1, buffer.length);
				ZInputStream uncompressStream = new ZInputStream(bI);
				byteBuffer = new DataInputStream(uncompressStream);
				nPackets = byteBuffer.readShort();
			} else {
				outBuffer = getBytes(buffer);
				unCompressedBufSize = outBuffer.length;
				byteBuffer = new DataInputStream(new ByteArrayInputStream(outBuffer));
			}

			//process the uncompressed buffer
			if ((buffer[0] & PACKEDMASK) != 0 && (buffer[0] & ZLIBMASK) == 0) {
				byteBuffer.readByte();
				byteBuffer.readLong();
			}

			// Each entry is a signed short length and that many bytes, queued whole in packedPkts.
			for (int i = 0; i < nPackets; i++) {
				short pktLen = byteBuffer.readShort();
				tmpBuffer = new byte[pktLen];
				byteBuffer.readFully(tmpBuffer, 0, pktLen);
				String tmp =
					new String(tmpBuffer,
						0,
						10);
				packedPkts.add(tmpBuffer);
			}
			tmpBuffer = null;
			byteBuffer.close();
		} catch (Exception e) {
			System.out.println(
				"Bad Packaged Packet Received: "
					+ e.getLocalizedMessage());
			return false;
		}

		try {
			if (byteBuffer != null) {
				byteBuffer.close();
				byteBuffer = null;
			}
		} catch (Exception e) {
		}
		return true;
	}



	/**
	 * Each group starts with a count byte (low six bits) and a skipped byte, plus an 8-byte long
	 * unless common headers are on, then count entries of short length and bytes; a header byte of
	 * 0x42 means 2 entries.
	 */
	private boolean readCompressedPacket(byte[] buffer,int noOfComPaks) {
		ByteBuffer byteBuffer = null;
		ByteBuffer byteStream = null;
		try {
			byteBuffer = ByteBuffer.wrap(buffer);
			byte[] temp = (byte[]) null;
			int noPaks;
			short pktLen;
			for (int j = 0; j < noOfComPaks; j++) {
				noPaks = byteBuffer.get() & 0x3f;
				byteBuffer.get();
				if (!isCommonHeader())
					byteBuffer.getLong();
				for (int i = 0; i < noPaks; i++) {
					pktLen = byteBuffer.getShort();
					temp = new byte[pktLen];
					byteBuffer.get(temp, 0, pktLen);
					packedPkts.add(temp);
				}
			} 

		} catch (Exception e) {
			return false;
		}
		try {
			if (byteStream != null) {
				byteStream.clear();
				byteStream = null;

			}
			if (byteBuffer != null) {
				byteBuffer.clear();
				byteBuffer = null;
			}
		} catch (Exception e) {
		}
		return true;
	}

	/**
	 * Maps a numeric exchange code to its abbreviation and throws on any code not listed.
	 */
	private String getExchage(int code) throws Exception {
		switch (code) {
			case 1 :
				return "BSE";
			case 4 :
				return "NSE";
			case 7 :
				return "MCX";
			case 8 :
				return "NCDEX";
			case 9 :
				return "NMCE";
			case 13 :
				return "CDNSE";
			case 15 :
				return "FONSE";
			case 42 :
				return "HaSTC";
			case 43 :
				return "HoSTC";
			default :
				throw new Exception(" In-valid exchange code. ");
		}

	}


	/**
	 * Copies everything after the first byte; an empty array throws on the negative size.
	 */
	private byte[] getBytes(byte buf[]) throws Exception {
		byte[] temp = new byte[buf.length-1];
		System.arraycopy(buf, 1, temp, 0, temp.length);
		return temp;
	}

	/**
	 * Returns one packet per call: it receives a new datagram while the queue holds fewer than
	 * optimalNumberOfPackets entries and otherwise takes the queue's front entry.
	 */
	private byte[] 	receivePacketOnPlainUDP() throws Exception {
		byte[] buffer    = new byte[1024];
		int len          = 0;
		byte[] tmpBuffer = (byte[]) null;

		if (packedPkts == null)
			packedPkts = new ArrayList(100);
		if (udpSocket == null)
			throw new IOException("UDP Socket is null");
		if (input != null) {
			if (input.available() != 0) {
				input.read();
			}
		}


		if (packedPkts == null || packedPkts.size() < optimalNumberOfPackets) {
			try {
				// In history mode packets come from historyQueue, with a 5 ms sleep when it is
				// empty, so the caller gets null and tries again.
				if (isHistoryThread) {
					try {
					if (historyQueue.size() > 0) {
						tmpBuffer = historyQueue.get(0);
						historyQueue.remove(0);
					}
					else {tmpBuffer = (byte[])null;
						  Thread.sleep(5L);
					      }
					}
					catch(Exception ex) {
						tmpBuffer = (byte[])null;
					}
				} else {
					DatagramPacket d = new DatagramPacket(buffer, buffer.length);
					udpSocket.receive(d);
					len = d.getLength();
					dEvent.byteReceived(len);

					// A datagram with neither the packed nor the LZO bit is used as is, the whole
					// 1024-byte buffer, ahead of any queued entries; other datagrams are split
					// into the queue, and the front entry is served below.
					if ((buffer[0] & PACKEDMASK) == 0 && (buffer[0] & COMPRESSEDMASK) == 0)
						tmpBuffer = d.getData();
					else if (!breakUpPackets(buffer))
						return null;
				}
			} catch (InterruptedIOException e) {	}
		}
		if (packedPkts != null && tmpBuffer==null) {

			if (packedPkts.size()>0) {
				tmpBuffer = packedPkts.get(0);
				len = tmpBuffer.length;
				packedPkts.remove(0);
			}
			else {
				tmpBuffer = (byte[])null; return null;
			}
		}
		// Header stripping is skipped when common headers are on; packets that go through it are
		// not reframed as binary below.
		if (withJFDHeaders && tmpBuffer!=null && (!isCommonHeader())) {
			tmpBuffer = stripJFDHeader(tmpBuffer,tmpBuffer.length);
		}
		else {
			// Binary packets drop their two length bytes the same way receivePacketOnUDP does.
			if (tmpBuffer.length > 0 && tmpBuffer[0] == BINARYPACKET) {
			try {
			          byte firstByte = tmpBuffer[0];
			          int b1 = tmpBuffer[1];
			          int b2 = tmpBuffer[2];
			          len = ((b1 & 0xFF) << 8) | (b2 & 0xFF);
			          byte tmp[] = new byte[len + 1];
			          tmp[0] = firstByte;
			          System.arraycopy(tmpBuffer, 3, tmp, 1, len);
			          return tmp;
			}
			catch(Exception e){
				e.printStackTrace();
				return null; } 
			}
		}
		return tmpBuffer;
	}

	/**
	 * Scans the stream byte by byte for a frame start: a compressed packed frame (packed bit plus
	 * any zlib bit, then a 2-byte length and a zlib block), a binary frame (27, a 2-byte length,
	 * the payload) or an ASCII frame (25, decimal digits, '^', the body). Zero bytes are skipped,
	 * and any other byte triggers a resync.
	 */
	private synchronized byte[] receivePacketOnTCP() throws Exception {
		byte[] buffer = (byte[])null;
		byte ch;
		int len,i=0,b1,b2;

  		if (input == null)
			throw new IOException("Input Stream is null");

  		while(running) {
  			int rd = input.read();
  			if (rd == -1) {
				throw new SocketException("FeedServer Disconnected TCP Socket Closed");
			}
  			ch = (byte)rd;

  			// Counts each scanned byte, not each packet.
  			dEvent.byteReceived();

  			//Check if it is a packaged packet
			if ((ch & ZLIBMASK) != 0 && (ch & PACKEDMASK) != 0) {
				byte bytes[] = new byte[2];
				try {
					new DataInputStream(input).readFully(bytes);
					lenBytes.clear();
					lenBytes.put(bytes);
					lenBytes.rewind();
					// The length is read as a signed short, so 32768 and up becomes negative; the
					// array allocation then throws, and the frame is dropped.
					len = lenBytes.getShort();
					byte[] buf = new byte[len];
					new DataInputStream(input).readFully(buf,0,len);
					// The compressed block is interpreted inside this call, which is why null is
					// returned.
					readCompressedPacketOnTcp(buf);
					return (byte[])null;
				} catch (Exception e) {
					return null;
				}
			}
  			if (ch == BINARYPACKET) {
				try {
					b1 = input.read();
					b2 = input.read();
					len = ((b1 & 0xFF) << 8) | (b2 & 0xFF);
					byte buf[] = new byte[len + 1];
					buf[0] = ch;
					new DataInputStream(input).readFully(buf,1,len);
					return buf;
				 } catch (InterruptedIOException ioe) {

						System.out.println(
							 "Uanble to read the input data due to ivalid length " +
							 ioe.getLocalizedMessage());


						 try {
						     int tLen = input.available();
						     if (tLen > 0) {
						         byte[] temp = new byte[tLen];
						         input.read(temp,0,tLen);

						         //TODO :: Debug why the buffer is not getting flushed properly
							 }
						 } catch (Exception e) {}



			    return null;
			    }  catch (Exception ex) {
					System.out.println(
						"Uanble to read the input data due to exception " +
						ex.getLocalizedMessage());
					throw new RuntimeException(ex.getLocalizedMessage());
				}
			}

			try {
				if (ch == STARTOFPACKET) {
					i = 0;
					buffer = new byte[1024];
					// Collects the decimal length digits up to '^'; on -1 the stream is fetched
					// again from the socket, and the digits read so far are parsed.
					while ((ch = (byte) input.read()) != delimChar) {
						if (ch == -1) {
							System.out.println(
								"End of Stream reached while reading ASCII, re-initilizing the stream");
								input = tcpSocket.getInputStream();
								break;
						}
						if (i >= buffer.length) {
							throw new IllegalArgumentException("Packet length field too long");
						}
						buffer[i++] = ch;
					}
					// The declared length gets one more byte: "12^" reads a 13-byte body;
					// non-digits throw NumberFormatException, which is handled as an
					// IllegalArgumentException below.
					len = Integer.parseInt(new String(buffer, 0, i)) + 1;
					if (len < 0 || len > MAXSIZEOFPACKET) {
						throw new IllegalArgumentException("Packet length out of range: " + len);
					}
					i = 0;
					byte[] buf = new byte[len];
					// Repeats reads until the whole body arrives; a read returning 0 or less
					// throws an IOException, which ends the receive loop.
					for (int read = 0;read < len && read< 30*1024; read += i) {

						i = input.read(buf, read, len - read);
						if (i <= 0) {
							throw(new IOException("FeedServer Disconnected"));
						}
					}
					return buf;
				} else if (ch != 0) {
					throw new InterruptedIOException();
				}
			} catch (InterruptedIOException iIOE) {

					System.out.println("InterruptedIOException" +
						" : Uanble to read the input data due to invalid length " +
						iIOE.getLocalizedMessage());
					 try {
							int tLen = input.available();
							if (tLen > 0) {
								byte[] temp = new byte[tLen];
								input.read(temp,0,tLen);
								//TODO :: Debug why the buffer is not getting flushed properly
							}
						} catch (Exception e) {
						}
				    return null;
				    }  catch (IllegalArgumentException illAE) {

						System.out.println("IllegalArgumentException" +
							" : Unable to read input data due to invalid length" +
							illAE.getLocalizedMessage());

						try {
						      int tLen = input.available();
						      if (tLen>0) {
						            byte[] temp = new byte[tLen];
						            input.read(temp,0,tLen);
								   //TODO :: Debug why the buffer is not getting flushed properly
						                         }
						    } catch(Exception e) {
							}

				    return null;
				    } catch(ArrayIndexOutOfBoundsException aie) {
						System.out.println("IllegalArgumentException" +
							" : Unable to read input data due to invalid length" +
							aie.getLocalizedMessage());

						try {
						      int tLen = input.available();
						      if (tLen>0) {
						            byte[] temp = new byte[tLen];
						            input.read(temp,0,tLen);

								   //TODO :: Debug why the buffer is not getting flushed properly
						                         }
						    }
						    catch(Exception e){
						          }
						    return null;
			}
		}
		// Reached only after running was cleared.
		return (byte[])null;
	}


	/**
	 * Byte 0 is the marker and byte 1 the service number, and the callback gets the buffer
	 * positioned at byte 2; services 1, 11 and 50 are quotes, 10 and 12 market depth, and all
	 * others are ignored.
	 */
	private void interpretBinaryPacket(byte[] packet) {
		try {
			ByteBuffer binaryBuffer = ByteBuffer.wrap(packet);
			binaryBuffer.get();
			lastServiceNo = binaryBuffer.get();

			switch (lastServiceNo) {
				case QUOTES :				// Quote Packet
					dEvent.binaryQuoteArrived(binaryBuffer,lastServiceNo);
					break;
				case FANDOQUOTE: // Fando Quote Packet
					dEvent.binaryQuoteArrived(binaryBuffer, lastServiceNo);
					break;
				case INDICES : // Indices Packet
					dEvent.binaryQuoteArrived(binaryBuffer, lastServiceNo);
					break;

				case MDEPTH :
					dEvent.binaryMDepthArrived(binaryBuffer, lastServiceNo);
					break;

				case FANDOMDEPTH :
					dEvent.binaryMDepthArrived(binaryBuffer, lastServiceNo);
					break;

			}
		} catch(Exception e) { dEvent.badPacketsArrived(); }
	}

	/** Parses the service number of an ASCII packet and passes the rest of it
	 * to the matching callback
	 */
	 private void InterpretPacket(byte[] packet) {
		try  {
			if ( packet == null || packet . length <= 0) 
				return;
			String tmp = new String(packet);

			StringTokenizer st = new StringTokenizer(tmp, PACKETDELIMITER, true);
			// Packets from the UDP modes carry an extra leading field, which is dropped: "x^1^A"
			// and TCP's "1^A" both give service 1, with the tokenizer left at "A".
			if (!isHTTP && !isTCP) {
				tmp = st.nextToken();
				if (!tmp.equalsIgnoreCase(PACKETDELIMITER)) {
					st.nextToken(); // Skip the delimeter
				}
				else
					tmp = new String("");
			}

			tmp = st.nextToken();
			if (!tmp.equalsIgnoreCase(PACKETDELIMITER))
			    st.nextToken(); // Skip the delimeter
			else
				tmp = new String("");


			int serviceNumber = Integer.parseInt(tmp);
			lastServiceNo = serviceNumber;
			switch (serviceNumber) {
			case TRADE:
				dEvent.tradeConfirmationArrived(st);
				break;
			case UPDATION:
				dEvent.UpdationInfoArrived(st);
				break;

			case ORDER:
				dEvent.orderResponseArrived(st);
				break;
			
			case QUOTES: // Quote Packet
				dEvent.quoteArrived(st, false,false);
				break;
			case HISTFANDOQUOTE:
				dEvent.quoteArrived(st, true,true);
				break;
			case HISTQUOTES:
				dEvent.quoteArrived(st, false,true);
				break;

			case FANDOQUOTE: // Fando Quote Packet
				dEvent.quoteArrived(st, true,false);
				break;
			case UMCPACKET:			//FandO & MCX UMCMinute Samnpled Packet
				dEvent.UMCPacketArrived(st, false,false);
				break;
			case FUTURESUMCPACKET:			//Futures UMCMinute Samnpled Packet
				dEvent.UMCPacketArrived(st, true,false);
				break;
			case MDEPTHPACKET:		//Non-Fando -- Market depth data
				dEvent.MDepthPacketArrived(st, false);
				break;
			case FUTURESMDEPTHPACKET: //Fando Market Depth Packets
				dEvent.MDepthPacketArrived(st, true);

				break;

			case FULLTEXTNEWS:
			case URLNEWS:
				dEvent.newsArrived(st,serviceNumber);
				break;
			case BROADCAST:		// This is a Broadcast
				dEvent.broadcastArrived(st);
				break;
			case MDEPTH: // Marketdepth Packet
				dEvent.mdepthArrived(st, false);
				break;
			case FANDOMDEPTH: // Fando MarketDepth Packet
				dEvent.mdepthArrived(st, true);
				break;
			default: // In Case of White Space or Other Unknown Packet
				//Unknown packets are ignored instead of cutting the connection
				break;
			}
		} catch (Exception e)	{
			// In HTTP mode a bad packet also marks the poll as failed.
			if (isHTTP) dEvent.httpDataRequestFailed();
			dEvent.unknownPacketRecvd();
		}
	}


	/** Run function invoked by thread for connecting or receiving data.
	 */
	@Override
	public void run() {
		// In the connect role the thread does only the handshake and then ends.
		if (connect) {
			if (!HTTPConnect) {initConnection();}
			else {initHTTPConnection();}
			return;
		}
		// The receive role needs a callback, and, outside plain UDP and HTTP modes, a TCP socket;
		// otherwise everything is closed and an abnormal disconnection is reported.
		if (!isPlainUDP && !isHTTP && tcpSocket == null || dEvent == null) {
			running = true;
			if (true != false) {
				disconnect();
				if (dEvent != null)
					dEvent.communicationError("Abnormal disconnection ...");
			}
			running = false;
			return;
		}
		try {
			byte[] packet;
			// Timeouts and null or empty packets simply continue the loop; any other exception
			// ends it and is reported once.
			while(running) {
				try {
					if (isDelayed)
						packet = readDelayedPacket();
					else if (isTCP)
						packet = receivePacketOnTCP();
					else if (isHTTP)
						packet = receivePacketOnHTTP();
					else
						packet = receivePacketOnPlainUDP();
				} catch (InterruptedIOException e) {
					e . getLocalizedMessage();
					continue;
				}

				if (packet == null || packet.length <= 0)
					continue;

				if (packet[0] != BINARYPACKET)
	            	InterpretPacket(packet);
				else
	            	interpretBinaryPacket(packet);
			}
		}
		catch(Exception e) {
			dEvent.communicationError(e.getLocalizedMessage());
			e.printStackTrace();
		}
	}

	/** Reads a packet and passes it through the delay buffer.
	 */
	private byte[] readDelayedPacket() {
		// Errors other than timeouts clear running and are reported once, so the receive loop
		// exits after this null.
		try {
			byte[] packet=(byte[])null;

			try {
				if (isTCP)
					packet = receivePacketOnTCP();
				else if (isHTTP)
					packet = receivePacketOnHTTP();
				else
					packet = receivePacketOnPlainUDP();
			} catch (InterruptedIOException e) {
			} catch (Exception e) {
				if (running) {
					running = false;
					dEvent.communicationError(e.getLocalizedMessage());
				}
				return (byte[])null;
			}

			// In broadcast mode nothing reaches the interpreters: when storePacket returns false
			// the packet is sent at once with group "*", otherwise the packet from getPacket is
			// sent with getDelayGroup.
			if (outputType==3 && jfdPacket != null) {
				if (!delayedPacket.storePacket(packet)) {
					jfdPacket.sendPacket(packet,"*");
					return (byte[])null;
				}
				jfdPacket.sendPacket(delayedPacket.getPacket(),delayedPacket.getDelayGroup());
				return (byte[]) null;
			};

			// The same choice applies locally: the packet itself, or the one Delay releases.
			if (!delayedPacket.storePacket(packet))
				return packet;

			return delayedPacket.getPacket();
		} catch(Exception e) {	return (byte[])null; }
	}

	/**  Method for DataURLDisplayInterface
	 */
	@Override
	public void statusMessage(String message) {
		// These three methods forward DataURL callbacks to dEvent when it exists; getProxyData
		// returns false without it.
		if (dEvent != null) {
			dEvent.statusMessage(message);
		}
	}

	/** Method for DataURLDisplayInterface
	 */
	@Override
	public void errorMessage(String message) {
		if (dEvent != null) {
			dEvent.errorMessage(message);
		}
	}
	/** Method to get Proxy Configuration Data
	 */
	@Override
	public boolean getProxyData(ProxySettings ps) {
		if (dEvent != null) {
			return dEvent.getProxyData(ps);
		} else
			return false;
	}

	/**
	 * Common headers change the LZO data offset from 3 to 11, skip the per-group long, and turn
	 * off JFD header stripping.
	 */
	public void setCommonHeaderEnabled(boolean commonHeaderEnabled) {
		this.isCommonHeader = commonHeaderEnabled;
	}
	public boolean isCommonHeader() {
		return isCommonHeader;
	}
	/**
	 * Owns the single thread that sends queued commands in FIFO order; its constructor creates the
	 * synchronized keyList that the public sendCommand fills.
	 */
	class KeyRegister implements Runnable {

		private boolean 	isRunning = false;
		private Thread 		keyregister = null;

		KeyRegister() {
			keyList = Collections.synchronizedList(new ArrayList(1000));
			isRunning = true;
			keyregister = new Thread(this,"Key Register");
			keyregister.start();
		}

		public void interrupt() {
		}

		@Override
		public void run() {
			//Sends queued commands one at a time
			while(isRunning) {
				try  {
					// Polls every 5 ms while the queue is empty.
					while(keyList.size() <=0)
						Thread.sleep(5);
					if (keyList.size() > 0) {
						String command = keyList.get(0);
						// The command is removed before sending, so a command dropped by
						// sendCommand is lost.
						keyList.remove(0);
						sendCommand(command,true);
					}
				} catch (Exception e) {
					try {Thread.sleep(10);}catch(Exception ee){}
				}
			}
		}
		
		/**
		 * Pending commands are discarded, not sent.
		 */
		public void stop() {
			isRunning = false;
			keyList.clear();
			keyregister.interrupt();
		}
		
	}
	public void setHistoryThread(boolean isHistoryThread) {
		this.isHistoryThread = isHistoryThread;
	}
	/**
	 * Packets queued here are served only while history mode is on.
	 */
	public void addPacketToHistory(byte packet[]) {
		if (historyQueue != null) {
			historyQueue.add(packet);
		}
	}
}
