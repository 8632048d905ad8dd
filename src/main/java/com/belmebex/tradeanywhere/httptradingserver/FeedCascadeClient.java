/*
 * Manages client connections to one or more feed cascaders, each identified by a key built as
 * String.valueOf(ip) + ":" + port, such as "host:7000" (a null ip gives "null:7000").
 * connecttoCascader creates and configures a FeedReceiver with an Event callback, stores the Event
 * in cascadeMap under that key and connects. Scrip subscriptions go through addKey, which forwards
 * them directly when the receiver is connected and otherwise parks them in scripMap until
 * Event.OnConnect drains them. OnError removes the entry, so the next connecttoCascader for that
 * key builds a fresh receiver.
 */
package com.belmebex.tradeanywhere.httptradingserver;

import com.belmebex.broadcast.datafeed.BroadCastPacket;
import com.belmebex.broadcast.datafeed.ControlEventInterface;
import com.belmebex.broadcast.datafeed.FeedReceiver;
import com.belmebex.broadcast.datafeed.NewsPacket;
import com.belmebex.util.dataurl.ProxySettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class FeedCascadeClient implements Runnable{

	private Thread cascadeClinet = null;

	private boolean isRunning = false;
	
	public static Logger belmebexLogger = Logger.getLogger(FeedCascadeClient.class);
	
	/**
	 * Callback object for one receiver; its domainIp and domainPort rebuild the same key used in
	 * cascadeMap and scripMap, and most callbacks ignore their event.
	 */
	private class Event implements ControlEventInterface{

		private String  domainIp = null;
		
		private int domainPort = 32767;
		
		private FeedReceiver feedReceiver = null;
		
		private List<String> addQueue = new ArrayList<String>();
				
		public void errorMessage(String message){			
		}

		public boolean getProxyData(ProxySettings proxy){
			return false;
		}

		public String getUsedKeys(){
			return null;
		}

		public void OnBadPacketArrived(){
		}

		public void OnBroadCastArrived(BroadCastPacket b){
		}

		/**
		 * Takes queued scrips from the tail of this key's list and passes each back through
		 * addKey, which forwards it once the receiver reports connected.
		 */
		public void OnConnect(String reponse){
			belmebexLogger.info(reponse);
			List<String> keyList  = scripMap.get(new StringBuilder(String.valueOf(domainIp)).append(":").append(domainPort).toString());
			if(keyList != null){
				while(keyList.size()>0){
					String key = keyList.remove(keyList.size()-1);
					addKey(key,new StringBuilder(String.valueOf(domainIp)).append(":").append(domainPort).toString());
				}
			}
		} 

		/**
		 * Drops the whole cascadeMap entry rather than reconnecting, so recovery depends on a
		 * later connecttoCascader call.
		 */
		public void OnError(String err){
			belmebexLogger.info(err);
			disconnect(new StringBuilder(String.valueOf(domainIp)).append(":").append(domainPort).toString());
		} 

		public void OnHttpDataRequest(String URL){
		}

		public void OnHttpDataRequestComplete(String URL){
		}

		public void OnHttpDataRequestFailed(String URL){
		}

		public void OnMDepthArrived( int sourceNumber, String exchange,String UMC,String scripCode,String shortName, String longName,boolean Futures,String sid, int numberOfRecords){
		}

		public void OnNewsArrived(NewsPacket n){
		}

		public void OnOrderArrived(BroadCastPacket op){
		}

		public void OnQuoteArrived(int sourceNumber, String exchange,String UMC,String scripCode,String shortName, String longName,boolean Futures,String sid){

		}

		public void OnSync(boolean onOff){
		}

		public void OnTradeConfirmArrived(BroadCastPacket confirm){
		}

		public void OnUpdationInfoArrived(BroadCastPacket info){
		}

		public void statusMessage(String message){
			belmebexLogger.info(message);
		}
	}

	/**
	 * Key to Event for every cascader created and not yet disconnected; plain HashMap with no
	 * locking.
	 */
	private Map<String,Event> cascadeMap = null;

	/**
	 * Scrips waiting for a connection, per cascader key; addKey guards it with its own monitor,
	 * but OnConnect reads it without that lock.
	 */
	private Map<String,List<String>> scripMap = null;

	public FeedCascadeClient(ValidatePacket valPak){
		cascadeMap = new HashMap<String,Event>();
		scripMap = new HashMap<String,List<String>>();
		valPacket = valPak;
	}

	private ValidatePacket valPacket = null;

	private void start(){
		cascadeClinet = null;
		isRunning = false;
	}

	public void run() {
	}

	/**
	 * An existing key only triggers a reconnect attempt; any other key builds, registers and
	 * connects a new receiver.
	 */
	public void connecttoCascader(String domainIp, int domainPort, String protocol){
		if(cascadeMap.containsKey(new StringBuilder(String.valueOf(domainIp)).append(":").append(domainPort).toString())){
			tryConnect(new StringBuilder(String.valueOf(domainIp)).append(":").append(domainPort).toString());
		}else{
			FeedReceiver feedProcessor = new FeedReceiver();
			feedProcessor.setURLAuthenticate(true);
			feedProcessor.feedFilter=FeedReceiver.NOFILTER;
			feedProcessor.setBrkQuoteMdepth(true);
			if (protocol.equalsIgnoreCase("UDP")) {
				// Domain address is copied only for UDP with a non-null ip and a port other than
				// Integer.MAX_VALUE, though protocol is set to UDP below in all cases.
				if(domainIp != null && domainPort != Integer.MAX_VALUE){
					feedProcessor.domainIP = domainIp;
					feedProcessor.domainPort = domainPort;
				}
			}
			feedProcessor.setHTTPConnectOn();
			feedProcessor.connectTimeOut = 60 * 1000;

			Event event = new Event();
			event.domainIp = domainIp;
			event.domainPort = domainPort;
			event.feedReceiver = feedProcessor;

			feedProcessor.setControlEventInterface(event);
			feedProcessor.password = "xxxxxxx";
			feedProcessor.protocol = "UDP";
			feedProcessor.service = Long.MAX_VALUE;
			feedProcessor.group = "*";
			feedProcessor.udpPortNumber = domainPort;
			feedProcessor.user = "FS:"+SPCLoader.applicationID+"["+domainIp+"]";
			feedProcessor.setOldFeeds(false);
			feedProcessor.setCompressionType("ZLIB");
			feedProcessor.setSyncTicker(1);
			// The server endpoint comes from the shared ValidatePacket, not from domainIp.
			feedProcessor.serverIpAddress = valPacket.getDomainCascadeIP();
			feedProcessor.serverPortNumber = valPacket.getDomainCascadePort();
			cascadeMap.put(new StringBuilder(String.valueOf(domainIp)).append(":").append(domainPort).toString(),event);
			tryConnect(new StringBuilder(String.valueOf(domainIp)).append(":").append(domainPort).toString());
		}
	}

	/**
	 * Returns true at once if already connected; otherwise disconnects, waits one second, then
	 * connects only if initializeConnection succeeds. The key must already be in cascadeMap.
	 */
	public boolean tryConnect(String key) {
		FeedReceiver feedProcessor=cascadeMap.get(key).feedReceiver;
		if(feedProcessor.isConnected())return true;
		if (feedProcessor != null) {
			feedProcessor.disconnect();
		}
		try {
			Thread.sleep(1000);
		} catch (Exception e) {}
		if (feedProcessor.initializeConnection()) {
			return feedProcessor.connect();
		}
		return false;
	}

	/**
	 * Subscribes directly when connected; otherwise the scrip is queued, creating the list on
	 * first use.
	 */
	public void addKey(String scrip,String key){
		Event event = null;
		try{
			event = cascadeMap.get(key);
			if(event != null && event.feedReceiver.isConnected()){
				event.feedReceiver.addKey(scrip);
			}else{
				// Not connected yet: queue the scrip until OnConnect
				synchronized (scripMap) {
					List<String> keyList = scripMap.get(key);
					if(keyList == null){
						keyList = new ArrayList<String>();
						keyList.add(scrip);
						scripMap.put(key, keyList);
					}else if(!keyList.contains(scrip)){
						keyList.add(scrip);
					}
				}
			}
		}catch(Exception e){
			belmebexLogger.warn(e.getLocalizedMessage());
		}
	}

	/**
	 * Removals are not queued: while disconnected the call does nothing and the scrip stays in any
	 * scripMap list.
	 */
	public void deleteKey(String scrip, String key){
		Event event = null;
		try{
			event = cascadeMap.get(key);
			if(event != null && event.feedReceiver.isConnected()){
				event.feedReceiver.deleteKey(scrip);
			}else{
				if(event == null || !event.feedReceiver.isConnected()){
					return;
				}
			}
		}catch(Exception e){
			belmebexLogger.warn(e.getLocalizedMessage());
		}
	}

	/**
	 * Removes the entry before disconnecting; an unknown key raises an exception that is only
	 * logged.
	 */
	private void disconnect(String key){
		try{
			FeedReceiver feedProcessor=cascadeMap.get(key).feedReceiver;
			if(feedProcessor != null){
				cascadeMap.remove(key);
				feedProcessor.disconnect();
			}
		}catch(Exception e){
			belmebexLogger.warn(e.getLocalizedMessage());
		}
	}
}
