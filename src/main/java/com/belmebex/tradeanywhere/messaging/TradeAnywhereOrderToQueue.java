/*
 * Opens a set of named outgoing message queues and sends text to them by key, with failed queues
 * reopened by a background thread. The constructor splits a "key=host" list, builds each queue
 * path and stores opened queues by lower-cased key in the static sendQueueMap. Queues that fail to
 * open, or that fail on send for reasons other than a timeout, go into toBeInitializedList, and
 * the QueueInitializer thread retries them and puts the reopened queue back into the map. MQSend
 * refuses any key still on that list.
 */
package com.belmebex.tradeanywhere.messaging;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.msmq.MessageQueueException;
import com.belmebex.msmq.Queue;
import com.belmebex.util.BelmebexLogger;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class TradeAnywhereOrderToQueue {

	public boolean isRunning = false;

	@SuppressWarnings("unused")
	static String[] strRcv = new String[50];

	private Hashtable params = null;


	/**
	 * Static, so every constructor call replaces it, and all instances share the latest one.
	 */
	public static Map<String,Queue> sendQueueMap;

	/**
	 * Database to Queue.
	 */
	private boolean dbToQueue = false;

	/**
	 * Host name.
	 */
	private String hostName = null;


	/**
	 * Queue Name.
	 */
	String qName = null;


	private boolean isPrivateQueue = false;

	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory
	.getBelmebexLogger(TradeAnywhereOrderToQueue.class);

	/**
	 * Constructor.
	 */
	public TradeAnywhereOrderToQueue() {
	}

	/**
	 * The parameters must be set first, because getParameters reads them right away.
	 */
	public TradeAnywhereOrderToQueue(String hostName,HashMap<String,String> forwardQueueMap, Hashtable parameter) {


		Map<String,String> HostId = new HashMap<String, String>();

        setParameters(parameter);

		sendQueueMap = new ConcurrentHashMap<String, Queue>();

		if(getParameters("ISPRIVATEQUEUE")!=null){
			isPrivateQueue = Boolean.parseBoolean(getParameters("ISPRIVATEQUEUE").trim());
		}
			// Host list has the form "key=host;key=host"
			if(hostName!=null){
				StringTokenizer hostTokens = new StringTokenizer(hostName,";");
				while(hostTokens.hasMoreTokens()){
					// Each token must contain "=", since key[1] is read without a check.
					String [] key = hostTokens.nextToken().split("=");
					HostId.put(key[0], key[1]);
				}
			}

			Iterator forwardIterator = forwardQueueMap.keySet().iterator();
			Queue queueObj = null;
			while(forwardIterator.hasNext()){

				String key = forwardIterator.next().toString();
				String queueName = forwardQueueMap.get(key).toString();
			try {
				queueObj = getQueueInstance(
						HostId.get(key), queueName);
				if(queueObj == null){
					// Queues that cannot be opened now are handed to the background re-initializer.
					unopenedQueueNames.put(key.toLowerCase(), getQueueFullName(HostId.get(key), queueName));
					toBeInitializedList.add(key.toLowerCase());
					if(queueInitializer == null){
						queueInitializer = new QueueInitializer();
					}
					continue;
				}
				queueObj.setInstanceName(key.toLowerCase());
				sendQueueMap.put(key.toLowerCase(), queueObj);
			} catch (Exception e) {
				belmebexLogger.error("Forward queue "+queueName+" could not be initialized: "+e);
			}
			}
	}

	private Queue getQueueInstance(String hostName, String queueName) {
		Queue qToSend;
		try {
			String fullQueueName = getQueueFullName(hostName,queueName);
			qToSend = new Queue(fullQueueName);
			belmebexLogger.info("Queue "+queueName+" initialized Successfully:");

		} catch (Exception OpenEx) {
			belmebexLogger.error("Queue cannot be opened");
			return null;
		}
		return qToSend;
	}

	private String getQueueFullName(String hostname, String queueShortName) {
		char c[];
		String h1 = hostname;
		String a1 = "OS";
		if (h1 == null || h1.equals("")) {
			h1 = ".";
		}
		c = h1.toCharArray();
		// Host names starting with a digit are treated as IP addresses
		if (c[0] >= 49 && c[0] <= 57) {
			a1 = "TCP";
		}
		if(isPrivateQueue){
			return "DIRECT=" + a1 + ":" + h1 + "\\private$\\" + queueShortName;
		}else{
			return "DIRECT=" + a1 + ":" + h1 + "\\" + queueShortName;
		}

	}


private  QueueInitializer queueInitializer = null;

	/**
	 * The queue name is looked up exactly as given, while the map keys are lower-case, so callers
	 * must pass lower-case keys. It returns true on a send or on a timeout, and false for a null
	 * name, an unknown key, a queue waiting to be reopened, or any other queue error.
	 */
	public boolean MQSend(final String strSend,final String queueName) {
		Queue qSend = null;
		try {
			if(queueName==null){
				belmebexLogger.debug("Queue send object does not exist. ");
				belmebexLogger.debug("Queue send failed ->" + strSend);
				return false;
			}
			try {
				if(toBeInitializedList.contains(queueName)){
					return false;
				}
				qSend = sendQueueMap.get(queueName);
				if(qSend!=null){
					qSend.send(strSend,qSend.getName());
					belmebexLogger.debug("Queue send succeeded ->" + strSend);
					return true;
				}else{
					return false;
				}
			} catch (MessageQueueException msgEx) {
				belmebexLogger.error("MSMQException: "+msgEx.getLocalizedMessage()+" while sending the message to queue: " +queueName+".");
				// A timeout counts as success and does not start re-initialization.
				if(MessageQueueException.HrToString(msgEx.hresult).equalsIgnoreCase("MQ_ERROR_IO_TIMEOUT")){
					return true;
				}

				// Hand the queue over to the background re-initializer
				if(queueInitializer == null ){
					queueInitializer = new QueueInitializer();
				}
				// The check keeps a key from being listed twice, so the re-initializer opens it
				// only once per failure.
				if(!toBeInitializedList.contains(queueName)){
					toBeInitializedList.add(queueName);
				}
				return false;
			}
		} catch (Exception e) {
			belmebexLogger.debug("Exception occurred while sending to queue ->"
					+ qSend.getName());
			belmebexLogger.debug("Queue send failed ->" + strSend, e);
			return false;
		}
	}

	public void setParameters(Hashtable parameters) {
		this.params = parameters;
	}

	/**
	 * Keys are trimmed and upper-cased, so the parameter table must hold upper-case keys.
	 */
	public String getParameters(String key) {
		return (String) params.get(key.trim().toUpperCase());
	}

	/**
	 * Field initializers run before the constructor body whatever their place in the class, so
	 * these are ready when the constructor fills them.
	 */
	private List<String> toBeInitializedList = new CopyOnWriteArrayList<String>();

	private Map<String,String> unopenedQueueNames = new ConcurrentHashMap<String, String>();

	/**
	 * Starts its own thread on construction. Its owner creates at most one, when the field is
	 * still null.
	 */
	class QueueInitializer implements Runnable{

		private Thread queueThread = null;

		private boolean isRunning = false;

		QueueInitializer(){
			queueThread = new Thread(this, "Queue Initializer Thread.");
			this.isRunning = true;
			queueThread.start();
		}

		@Override
		public void run() {
			while(isRunning){
				// Polls about every millisecond. The copy-on-write list iterates over a snapshot,
				// so removing entries inside the loop is allowed.
				if(toBeInitializedList!=null && toBeInitializedList.size() > 0){
					Iterator<String> itr = toBeInitializedList.iterator();
					while(itr.hasNext()){
						String instanceName = itr.next();
						try {
							Queue sendQueue = sendQueueMap.get(instanceName.trim().toLowerCase());
							// An existing queue is reopened under its own name, and a queue that
							// never opened uses the path stored by the constructor.
							String queueName = sendQueue != null ? sendQueue.getName() : unopenedQueueNames.get(instanceName);
							if(sendQueue != null){
								sendQueue.close();
							}
							sendQueue = null;
							sendQueue = new Queue(queueName);
							belmebexLogger.info("Forward queue has been re-initialized successfully.");
							sendQueue.setInstanceName(instanceName);
							// Removing the key before putting the queue back means MQSend can
							// briefly find the old closed queue, or none, for that key.
							toBeInitializedList.remove(instanceName);
							sendQueueMap.put(instanceName, sendQueue);
						} catch (MessageQueueException queueEx) {
							try {
								Thread.sleep(1);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

	}
}
