/*
 * Runs a background thread that receives UDP datagrams on recvPort and has the subclass turn each
 * one into a Response. It writes that Response to the TradingOutputStream stored in broadcastMap
 * under the message's user name, trimmed and upper-cased. Either initialize overload stores the
 * map and starts the thread, but starts nothing when the map is null. A failed write removes that
 * user's stream. stop clears running and waits for the thread to end.
 */
package com.belmebex.tradeanywhere.tradingapi;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.tradeanywhere.httptradingserver.FeedConnect;
import com.belmebex.tradeanywhere.httptradingserver.HTTPTradingServer;
import com.belmebex.util.BelmebexLogger;

import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.HashMap;

public abstract class TradingMessageRelayer implements Runnable {
   private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(TradingMessageRelayer.class);

    protected int recvPort;

    protected String queueName=null;

    protected int numberOfPackets=0;

    protected HashMap broadcastMap;

    protected Thread t;

    protected boolean running=true;

    protected HTTPTradingServer feedDistributor;

    protected HashMap messageMap=null;


    /**
     * recvPort is recorded before the null check, so it is kept even when no thread starts.
     */
    public void initialize(int aRecvPort,
        HashMap aBroadcastMap,
        HashMap<String, HashMap<String, FeedConnect>> branchUserMap,
        HTTPTradingServer aFeedDistributor)
    {
    	recvPort = aRecvPort;
    
        if(aBroadcastMap==null)
            return;
        feedDistributor=aFeedDistributor;
        broadcastMap= aBroadcastMap;
        this.t = new Thread(this,"Broadcast Relayer Thread.");
        t.start();

    }

    /**
     * Starts the same receive thread but does not set recvPort, so run binds whatever value
     * recvPort already holds.
     */
    public void initialize(String hostName,
        String aQueueName,

        HashMap aBroadcastMap,
        HashMap<String, HashMap<String, FeedConnect>> branchUserMap,
        HTTPTradingServer aFeedDistributor,long timeout)
    {
    	if(aBroadcastMap==null)
            return;
        feedDistributor=aFeedDistributor;
        broadcastMap= aBroadcastMap;
        this.t = new Thread(this,"Broadcast Relayer Thread.");
        t.start();
    }

    synchronized boolean isRunning()
    {
        return running;
    }

    synchronized void setRunning(boolean on)
    {
        running=on;
    }

    /**
     * run rechecks running only after a receive returns or times out, so join can wait up to the
     * 10-second socket timeout.
     */
    public synchronized void stop()
    {
        running=false;
        try
        {
            t.join();
            t.stop();
        }catch(Exception ex)
        {
            return;
        }
    }

    public void run() {

        DatagramSocket Input = null;
        DatagramPacket packet= null;
       
        TradingOutputStream objWriter=null;
        int bufferSize= 5 * 1024;
        try
        {
            Input = new DatagramSocket(recvPort);
            // The timeout makes receive throw periodically, which lets the loop notice running
            // turning false.
            Input.setSoTimeout(10000);
            while(running)
            {
            	try
            	{
            		
            				
		                // A fresh 5 KB buffer per datagram, since processPacket receives the whole
		                // array rather than the packet length. Longer datagrams are truncated to
		                // 5120 bytes.
		                byte[] buffer=new byte[bufferSize];
		                packet = new DatagramPacket(buffer, buffer.length);
		                
		                Input.receive(packet);
			
		                
		               	// Counts every datagram received, including those processPacket rejects,
		               	// and reports the running total to feedDistributor.
		               	numberOfPackets++;
		              
		               	if(feedDistributor!=null)
		               		feedDistributor.updateUserControls(HTTPTradingServer.TRADEMESSAGES,numberOfPackets);
			        	
			                Response response;
			                if((response=processPacket(buffer))!=null)
			                {
				                // The response object must be a TradingMessage with a non-null
				                // user. Map keys must be stored in the same trimmed, upper-case
				                // form to match.
				                objWriter= (TradingOutputStream)broadcastMap.get(((TradingMessage)response.getObject()).getUser().trim().toUpperCase());
				                if(objWriter!=null)
				                {
				                    try{
				
			                        objWriter.writeObject(response);
		                            objWriter.flush();
		                                
				                    }catch(Exception e)
				                    {
				                        // Drops the failing stream so later messages for that user
				                        // are skipped.
				                        broadcastMap.remove( ((TradingMessage)response.getObject()).getUser().trim().toUpperCase() );
				                    }
				                }
			                }
		               
            	}catch(InterruptedIOException e)
            	{
            		packet=null;	
            		
            		byte[] bs =(byte[])null;
            	}catch(Exception e)
            	{
            		e.printStackTrace();
            	}
	           
            }
        
            
        }catch(Exception e)
        {
        	e.printStackTrace();
        }
           
        try
        {
        	// Exceptions here are ignored, including a null socket when binding failed.
        	Input.close();
        }catch(Exception e)
        {
        	
        }
        
        
    }

    /**
     * Stored for subclasses, since nothing in this class reads it.
     */
    public void setMessageMap(HashMap map)
    {
        messageMap=map;
    }

    
    /**
     * Returning null drops the packet without any write.
     */
    public abstract Response processPacket(byte[] packet);


}
