package com.belmebex.tradeanywhere.httptradingserver;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.util.BelmebexLogger;
import com.belmebex.util.ConnectionPool;

import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/**
 * This is an abstract base class for feed and trading connections
 */
public abstract	class FeedConnect implements Runnable		{

	 private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(FeedConnect.class) ;

	 private String displayString=null;		// String describing this connection
	 private boolean Running=false;			// paused = false, running = true;
	 protected IniReader iniReader;			// IniReader class specific to one instance
	 private ValidatePacket valPacket;		// The Object which validates user for its instructions
	 protected Thread t=null;				// Thread used to run this object
	 protected String user;					// UserID
	 protected String pass;					// Password;
	 protected String group;				// Group-ID
	 protected long service;				// Service-No
	 protected String sessionNo;			// Session number sent by the client
	 protected Socket sendSocket;			// TCP socket to be used for sending data
	 protected int udpSendPort=6507;		// UDP Port to be used for broadcasting data over UDP connection
	 protected boolean isFeedOnly=false;		// Is Feed Connect or Trading Connect

	 protected HistoryLogger hLogger=null;
	 protected List pktBuffer;				// List of FinalPacket Objects
	 protected int maxSizeOfPktBuffer=-1;			// maximum number of packets to be buffered(-1 means no limit!!)
	 protected int numberOfPacketsDropped=0;	// Number of packets dropped from packet buffer
	 protected int numberOfPacketsReceived=0;	// number of packets received and buffered
	 protected int numberOfPacketsSent=0;		// number of packets sent
	 protected long numberOfBytesSent=0;		// Total no of bytes sent over network. For Diagnosis
	 protected long avgDelayOnNetwork=0;		// To Calculate the avg delay in transferring the packet
	 protected int msgSeqNumber=0;				// to add seq no for each msg sent to feedclient
	 /**
	  * 180*100*1000 = 18,000,000 ms, i.e. five hours, unless HTTPSessionTimeOut overrides it.
	  */
	 protected int httpSessionTimeOut=180*100*1000;	// HTTP session timeout in milliseconds
	 protected int yieldTimeOut=100;			// Timeout for sleeping after Yield;
	 protected int timeOut=(1000);				// time out for which the thread has to sleep
	 protected boolean debug=false;		// Print Debugging Info
	 protected boolean isAsleep;			// state of Thread

	 protected boolean domainUser=false;		// if true, send broadcasts on Multicast addresses
	 protected InetAddress domainIP=null;		// Multicast IP Address
	 protected int domainPort=-1;			// Multicast Port Address

	 protected int feedFilter=NOFILTER;

	public static final int NOFILTER=0;
	public static final int EXCLUDEFILTER=1;
	public static final int INCLUDEFILTER=2;

	// used to enclose a packet for special UDP packets i.e a multi-packet
	private final byte STARTOFPACKET = 25;
	private final byte ENDOFPACKET = 26;
	private final byte[] SOHETX = {STARTOFPACKET,ENDOFPACKET};		// \x19\x1a
	protected HashMap broadcastMap=null;
	protected HashMap<String,HashMap<String,FeedConnect>> branchMap=null;
	protected Hashtable domainBroadcastMap=null;
	private ConnectionPool tpConnPool;			// database Pool
	protected String authenticationFailureMessage;
	protected RemoveUserInterface removeUser=null;		// used to remove this user from the broadcast map

	protected String clientIPAddress="";

	protected long lastSendTime=0;
	protected int pktSendTimeDiff=1000;
	protected boolean compressionOn=false;

	protected com.belmebex.tradeanywhere.httptradingserver.DomainBroadcast domainBroadcast=null;	// not null if domain user!!!

	protected String protocol=null;
	protected boolean isFeed=true;
	protected String connectedTimeStamp=null;
	protected HashMap messageMap=null;

	private RemoveInvalidUserInterface removeInvalidUser=null;		// used to remove this user from the server



	public boolean init(String userId,String password,ParseHTTPRequest request,String protocol, HistoryLogger logger, boolean onlyFeeds)		{

		this.protocol = protocol;
		this.isFeed = onlyFeeds;

		int quoteHistoryPort=Integer.MAX_VALUE;

		String tmp;

		try		{
			pktBuffer=new ArrayList();
			Date dt=new Date();

			user=userId;

			// The day, month and time fields are not zero-padded. The month comes from getMonth,
			// which is 0-based, hence the +1.
			connectedTimeStamp=dt.getDate()+"/"+(dt.getMonth()+1)+"/"+(1900+dt.getYear())+"-"+dt.getHours()+":"+dt.getMinutes()+":"+dt.getSeconds();
			tmp=user+" - "+protocol;
			tmp+=": "+(onlyFeeds?"Feed":"Trading");
			tmp+="     "+connectedTimeStamp;
			setDisplayString(tmp);

			hLogger=logger;


			// Trading connections get only the user, timestamp and display string from init.
			// Password, service, group and the ini settings are read only for feeds.
			if(onlyFeeds)		{
				pass=password;
				tmp=request.getParameter("ServiceLevel");
				if(tmp==null || tmp.equalsIgnoreCase("*"))
					service = Long.MAX_VALUE;
				else
					service=Long.parseLong(tmp);

				tmp=request.getParameter("Group");
				if(tmp==null)
					group="*";
				else
					group=tmp;

				sessionNo = request.getParameter("SessionNo");


				// A UDP feed needs SendUDPPort, otherwise init fails. The user becomes a domain
				// user only when DomainIP resolves to a multicast address.
				if(protocol.equalsIgnoreCase("UDP"))		{
					tmp=request.getParameter("SendUDPPort");
					if(tmp==null)
						return false;
					udpSendPort=Integer.parseInt(tmp);
					tmp=request.getParameter("DomainIP");
					if(tmp!=null && !request.getParameter("DomainIP").equalsIgnoreCase(""))		{
						try		{
							domainIP=InetAddress.getByName(tmp);
						}catch(UnknownHostException uhe)	{
							return false;
						}
						domainUser=domainIP.isMulticastAddress();
					}
					tmp=request.getParameter("DomainPort");
					if(tmp!=null && !request.getParameter("DomainPort").equalsIgnoreCase(""))
						domainPort=Integer.parseInt(tmp);

					if(domainUser)		{

						String nickName = iniReader.getParameter("DomainMulticastGroup");
						if(nickName!=null && !nickName.equals(request.getParameter("DomainIP")))	{
							// The outer catch turns this into a plain false from init.
							throw new RuntimeException(user+" configured multicast settings are invalid");
						}
					}
				}

				if(protocol.equalsIgnoreCase("HTTP") && iniReader!=null)		{
					try		{
						String sTimeOut=iniReader.getParameter("HTTPSessionTimeOut");
						if(sTimeOut!=null)
							httpSessionTimeOut=Integer.parseInt(sTimeOut)*1000;
					}catch(Exception e)	{
						belmebexLogger.warn("WebSessionTimeOut not set for User : "+user+"<Exception :"+e.getLocalizedMessage()+">");
					}
				}

				tmp = request.getParameter("Filter");
				if(tmp!=null)
					feedFilter=Integer.parseInt(tmp);		// No Filter == 0

				if(iniReader!=null)	{
					tmp = iniReader.getParameter("QuoteHistoryServer");
					if(tmp!=null)		{
						tmp=iniReader.getParameter("QuoteHistoryPort");
						if(tmp!=null)
							quoteHistoryPort=Integer.parseInt(tmp);
					}

					tmp=iniReader.getParameter("MaxSizeOfBuffer");
					if(tmp!=null)
						maxSizeOfPktBuffer=Integer.parseInt(tmp.trim());


					tmp = iniReader.getParameter("Debug");
					if(tmp != null)
						debug = tmp.equalsIgnoreCase("true");

					tmp=iniReader.getParameter("pktSendTimeDiff");
					if(tmp!=null)
						pktSendTimeDiff=Integer.parseInt(tmp.trim());

				}
			}

			if(debug)		{
				belmebexLogger.debug("Debugging for "+user+" Started" );
			}
		}catch(Exception ex)	{
			return false;
		}
		return true;
	}

	public String getConnectedTimeStamp() {
			return connectedTimeStamp;
	}

	public boolean isFeedOnly()
	{
		return isFeed;
	}

	public String getProtocol()
	{
		return this.protocol;
	}

	public long getBufferedPacketSize()
	{
		return pktBuffer.size();
	}

	public long getDroppedPacketSize()
	{
		return numberOfPacketsDropped;
	}
	public long getSentPacketSize()
	{
		return numberOfPacketsSent;
	}

	public void run()		{

	}

	public void setBroadcastMap(HashMap bMap)		{
		broadcastMap=bMap;
	}

	public void setBranchMap(HashMap<String,HashMap<String,FeedConnect>> brMap)		{
		branchMap=brMap;
	}

	public void setDomainBroadcastMap(Hashtable bMap)		{
		domainBroadcastMap=bMap;
		if(domainUser)		{

			// Domain users with the same port and host name share one DomainBroadcast. The first
			// user to register decides its compression, interface card and packet limit.
			String key=domainPort+"!"+domainIP.getHostName();
			String compression=iniReader.getParameter("Compress");
			if(compression!=null && compression.trim().equalsIgnoreCase("true"))
				compressionOn=true;
			domainBroadcast=(com.belmebex.tradeanywhere.httptradingserver.DomainBroadcast) domainBroadcastMap.get(key);
			if(domainBroadcast==null)		{

				DomainBroadcast db=new DomainBroadcast(domainIP,domainPort,compressionOn);
				String tmp = iniReader.getParameter("InterfaceCard");
				boolean doDomainMulitcast=Boolean.valueOf(iniReader.getParameter("doDomainMulticast"));

				try		{
					if(tmp != null && tmp.trim().length()>0)
						db.setInterfaceCard(tmp,doDomainMulitcast);
				}catch(Exception e)		{
					belmebexLogger.warn("Cannot send broadcast on Multicast for domain user : "+domainUser);
				}
				try {
					String maxPacket=iniReader.getParameter("MAXPACKET");
					if(maxPacket != null && maxPacket.trim().length()>0)
						db.setMaxPacket(Integer.parseInt(maxPacket));
				} catch (Exception e) {
					// An unparsable MAXPACKET falls back to 12. A missing one leaves
					// DomainBroadcast's own setting.
					db.setMaxPacket(12);
				}
				domainBroadcastMap.put(key,db);
				domainBroadcast=db;
			}
		}
	}

	public void setConnectionPool(ConnectionPool tpConnPool) {
			this.tpConnPool = tpConnPool;
	}

	public boolean validateIP(Socket fd)		{
		// Compares only the host addresses of the two sockets; ports are ignored.
		if (fd.getInetAddress().getHostAddress().equalsIgnoreCase(sendSocket.getInetAddress().getHostAddress()))
				return true;
		return false;
	}

	public void addToBuffer(FinalPacket fPkt)		{		// adds the packet if it matches this user's service, group and user filters

		if(pktBuffer==null)
			return;

		// A packet passes only if service, group and user all match. Long.MAX_VALUE or "*" on
		// either side is a wildcard. Services match by shared bits: service 6 (binary 110) accepts
		// packet service 2 but not 1. Group and user compare ignoring case; a "*" user on the
		// packet must be exact.
		if((fPkt.serviceNo==Long.MAX_VALUE || service==Long.MAX_VALUE || (((service) & fPkt.serviceNo)>0)) && (fPkt.group.equalsIgnoreCase("*") || group.equals("*") || fPkt.group.equalsIgnoreCase(group)) && (fPkt.user.equals("*") || user.equals("*") || fPkt.user.equalsIgnoreCase(user)))		{
			// The oldest packet is dropped only once the size already exceeds the limit. With
			// MaxSizeOfBuffer 100 the buffer therefore levels off at 101 entries.
			if(maxSizeOfPktBuffer!=-1 && pktBuffer.size()>maxSizeOfPktBuffer)		{
				pktBuffer.remove(0);
				numberOfPacketsDropped++;
			}
			pktBuffer.add(fPkt);
			numberOfPacketsReceived++;

			if(isAsleep)
				t.interrupt();			// Interrupt the thread, so that it can wake up and send data.
		}
	}

	/**
	 * Skips the service, group and user checks but still counts the packet and wakes the sending
	 * thread.
	 */
	public void addToBuffer(Object fPkt)		{		// adds the packet without filtering

		if(pktBuffer==null)
			return;

		pktBuffer.add(fPkt);
		numberOfPacketsReceived++;

		if(isAsleep)
			t.interrupt();			// Interrupt the thread, so that it can wake up and send data.
	}

	public void setValidatePacket(ValidatePacket valPkt)	{
		valPacket=valPkt;
		// protocol must already be set by init, or this condition throws NullPointerException.
		if(valPacket!=null && valPacket.isConnect2cascader() && protocol.equalsIgnoreCase("UDP") && domainUser)	{	// connect to the cascade server for UDP domain users (their keys go there, ValidatePacket.addKeys)
			valPacket.connectTocascaseServer(domainIP.getHostAddress(),domainPort,protocol);
		}
	}

	public String getDisplayString()	{
		return displayString + " ["+pktBuffer.size() + " ,"+numberOfPacketsDropped+" ,"+numberOfPacketsSent+"]";
	}
	public void setDisplayString(String dispStr)	{
		displayString=dispStr;
	}

	public Thread getThread()		{
		return t;
	}
	public boolean isRunning()	{
		return Running;
	}

	public void stop()	{
		Running = false;
		removeUser(user);
	}

	protected void setRunnable(boolean flag)	{
		Running=flag;
	}

	public void setIniReader(IniReader ini)	{
		iniReader=ini;
	}

	/**
	 * No FeedUserAuthenticationClassName means every user is accepted. The named class needs a
	 * public no-argument constructor, and any load or instantiation failure rejects the user.
	 */
	public boolean authenticate()	{
		String className=iniReader.getParameter("FeedUserAuthenticationClassName");
		if(className==null)
			return true;

		FeedUserAuthenticator fUA;
		try		{
			fUA = (FeedUserAuthenticator) Class.forName(className).newInstance();
			if (fUA == null)	{
				authenticationFailureMessage="Unable to load Feed User Authenticator Class.";
				belmebexLogger.fatal(authenticationFailureMessage);
				return false;
			}

			if(fUA.authenticate(iniReader, tpConnPool, user, pass, sessionNo, service, group))		{
				return true;
			}
			authenticationFailureMessage=fUA.errMessage;
			return false;
		}catch(Exception e){
			authenticationFailureMessage="Unable to load Feed User Authenticator Class. "+e.getLocalizedMessage();
			belmebexLogger.fatal(authenticationFailureMessage);
			return false;
		}
	}

	public byte[] makeBroadcastPacket(String Message)	{
		Calendar dt=Calendar.getInstance();

		// Calendar.HOUR is the 12-hour field (0 to 11). The sequence number goes up on every call.
		String message="5^"+(++msgSeqNumber)+" "+dt.get(Calendar.DAY_OF_MONTH)+"/"+(dt.get(Calendar.MONTH)+1)+"/"+dt.get(Calendar.YEAR)+"~"+dt.get(Calendar.HOUR)+":"+dt.get(Calendar.MINUTE)+":"+dt.get(Calendar.SECOND)+"~"+Message+"^";
		// Frame: STARTOFPACKET, the decimal character count of message, "^", message, ENDOFPACKET.
		// The count includes the leading "5^" and the trailing "^".
		message=new String(SOHETX,0,1)+ message.length() + "^" + message + new String(SOHETX,1,1);

		return message.getBytes();
	}

	public void checkDuplicateUser(RemoveUserInterface removeUser)	{
		this.removeUser=removeUser;
	}

	public void setServerInstance(RemoveInvalidUserInterface httpServer) {
			removeInvalidUser = httpServer;
	}

	/**
	 * Branches on isFeedOnly, not on the onlyFeeds flag given to init. Trading users are removed
	 * under "<user>-Trading". Exceptions are swallowed, including when no server instance was set.
	 */
	public void removeUser(String user) {
		try {
			if (isFeedOnly) {
				removeInvalidUser.removeInvalidUser(user);
			}
			else {
				String tradeUser = user+"-Trading";
				removeInvalidUser.removeInvalidUser(tradeUser);
			}
		}
		catch(Exception ex) {}
	}

	public void setClientIPAddress(String IPAddress)	{
		this.clientIPAddress=IPAddress;
	}

	public abstract void processInstruction(String command,String parameters);

	public ValidatePacket getValPacket()		{
		return valPacket;
	}

	public void setValPacket(ValidatePacket valPacket)		{
		this.valPacket = valPacket;
	}

	public void setMessageMap(HashMap mMap)	{
		this.messageMap=mMap;
	}

	public String getUser() {
		return user;
	}


	public void setAvgDelayOnNetwork(long avgDelayOnNetwork)		{
			this.avgDelayOnNetwork=avgDelayOnNetwork;
	}

	}
