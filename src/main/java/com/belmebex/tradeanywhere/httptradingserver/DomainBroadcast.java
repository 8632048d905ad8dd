/*
 * Sends byte packets to one UDP address, either at once on the caller's thread or, when
 * compression is on, in batches from a background thread. In compressed mode sendPacket queues
 * FinalPacket entries under the instance lock, and run wakes every 100 ms, or sooner when
 * interrupted, to drain up to MAXPACKETS of them. Each batch becomes one datagram: a short count,
 * then each packet as a short length plus its bytes, all zlib-compressed and prefixed by a header
 * byte. The socket is created on the first send, so setInterfaceCard must be called before that to
 * pick multicast.
 */
package com.belmebex.tradeanywhere.httptradingserver;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.util.BelmebexLogger;
import com.jcraft.jzlib.JZlib;
import com.jcraft.jzlib.ZOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.ArrayList;
import java.util.List;

public class DomainBroadcast implements Runnable{

	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(DomainBroadcast.class);
	
	/**
	 * Destination of every datagram; in multicast mode it is also the group that is joined.
	 */
	private InetAddress UDPOutputIP;
	private int UDPOutputPort;
	/**
	 * Milliseconds the sender thread sleeps between batch attempts.
	 */
	private final int maxTimeWait = 100;
	private Thread thread = null;
	
	/**
	 * Holds FinalPacket entries; sendPacket adds to it and compressAndSend drains it, both under
	 * this instance's lock.
	 */
	private List packetsToSend;
	private boolean isCompressed = false;
	private DatagramSocket Output = null;
	private boolean running = true;
	private final int yieldTimeWait = 5;
	private final int yieldSize = 2;
	/**
	 * Shared by all instances; each batch adds the whole queue size, not only the entries written
	 * into that batch.
	 */
	private static int pktsSentToClient = 0;
	private final static int noOfDomainBroadcastSent = 0;
	private boolean doDomainMulticast = false;
	private InetAddress interfaceCard = null;
	
	private final static byte COMPRESSEDMASK = (byte)0x80;	//1000 0000
	private final static byte PACKEDMASK = (byte)0x40;		//0100 0000
	/**
	 * Fills the upper bits of the header byte, and the batch count goes in the low four bits, e.g.
	 * 12 packets gives 0x70 | 0x0C = 0x7C.
	 */
	private final static byte ZLIBMASK = (byte)0x70;		//0111 0000
	
	//Every time the Thread Runs it sends these many packets to client 	
	private static int MAXPACKETS = 12;
	/**
	 * Only compressed instances start the sender thread; uncompressed ones send synchronously from
	 * sendPacket.
	 */
	public DomainBroadcast(InetAddress UDPout, int UDPPort, boolean compress){
		
		
		UDPOutputIP = UDPout;
		 UDPOutputPort = UDPPort;
	
		packetsToSend = new ArrayList();
		isCompressed = compress;
		if(isCompressed){
			thread = new Thread(this, "Domain Thread For " + UDPOutputIP.getHostName());
		
			thread.start();
		}
								
	}

	/**
	 * Once the queue reaches MAXPACKETS, the interrupt cuts the thread's sleep short so a full
	 * batch goes out without waiting the rest of the 100 ms.
	 */
	public void sendPacket(FinalPacket pkt){
		if(!isCompressed){
			sendOnUDP(pkt.dataPkt, pkt.bufLen);
		}else{
			// This add takes the same lock that compressAndSend uses to read and remove entries.
			synchronized(this){
				packetsToSend.add(pkt);
				if(packetsToSend.size() >= MAXPACKETS){
					if(thread != null && thread.isAlive()){
						thread.interrupt();
					}
				}
			}
		}
				
	}
	
	/**
	 * Throws if the name cannot be resolved; it has effect only before the socket is first
	 * created.
	 */
	public void setInterfaceCard(String ipAddress, boolean doDomainMulticast)throws Exception{
		this.interfaceCard = InetAddress.getByName(ipAddress);
		this.doDomainMulticast = doDomainMulticast;
	}
	

	/**
	 * Skips the queue and compression and sends the array as given.
	 */
	public void sendPacket(byte[] buffer){		
		sendOnUDP(buffer, buffer.length);
	}
	
	
	public void reset(){
		packetsToSend.clear();
	}
	
	/**
	 * Builds the same frame layout as compressAndSend from a list of Strings, encoded with the
	 * platform charset, with no batch limit and fastest compression. It empties the list it is
	 * given, and returns null for a null or empty list or on any exception.
	 */
	public byte[] compressBuffer(List packets){
		
		try{
			byte numOfPackets = 0;
			if(packets == null || packets.isEmpty()) return null;

			ByteArrayOutputStream bufferedOut = new ByteArrayOutputStream();
			DataOutputStream dataOut = new DataOutputStream(bufferedOut);
			pktsSentToClient += packets.size();
			dataOut.writeShort(packets.size());

			while(packets.size() > 0){
				byte[] pkt = ((String) packets.get(0)).getBytes();				
				dataOut.writeShort(pkt.length);
				dataOut.write(pkt, 0, pkt.length);
				packets.remove(0);
				numOfPackets++;
			}

			dataOut.flush();
			byte[] finalBuffer = bufferedOut.toByteArray();
			
			dataOut.close(); dataOut = null;
			bufferedOut.close(); bufferedOut = null;
			
			bufferedOut = new ByteArrayOutputStream();
			ZOutputStream compressOut = new ZOutputStream(bufferedOut, JZlib.Z_BEST_SPEED);
			compressOut.write(finalBuffer);			
			compressOut.close();compressOut = null;
			
			finalBuffer = bufferedOut.toByteArray();
			bufferedOut.close(); bufferedOut = null;


			bufferedOut = new ByteArrayOutputStream();
			dataOut = new DataOutputStream(bufferedOut);

			byte firstByte = ZLIBMASK;
			firstByte = (byte) (firstByte | numOfPackets);
			dataOut.writeByte(firstByte);
			dataOut.write(finalBuffer);
			dataOut.flush();

			finalBuffer = bufferedOut.toByteArray();
			dataOut.close();dataOut = null;
			return finalBuffer;
		}catch(Exception e){
			belmebexLogger.warn("Exception occurred in compress buffer : " + e.getLocalizedMessage());
		}
		return null;
	}
	
	/**
	 * Synchronized, so sendPacket callers block while a batch is built and sent, including the
	 * short sleep at the end.
	 */
	private synchronized void compressAndSend(){
		
		try{
			byte numOfPackets = 0;
			if(packetsToSend ==   null || packetsToSend.isEmpty()) return;

			ByteArrayOutputStream bufferedOut = new ByteArrayOutputStream();
			DataOutputStream dataOut = new DataOutputStream(bufferedOut);
			pktsSentToClient += packetsToSend.size();
			// With 20 queued and MAXPACKETS 12, the count written is 12 and the other 8 stay for
			// the next pass.
			dataOut.writeShort(Math.min(packetsToSend.size(), MAXPACKETS));

			while(packetsToSend.size() > 0 && numOfPackets < MAXPACKETS){
				FinalPacket pkt = (FinalPacket) packetsToSend.get(0);
				
				// Null entries are removed without counting toward the batch.
				if(pkt == null || pkt.dataPkt == null){
					packetsToSend.remove(0);
					continue;
				}
				dataOut.writeShort(pkt.bufLen);
				dataOut.write(pkt.dataPkt, 0, pkt.bufLen);
				packetsToSend.remove(0);
				numOfPackets++;
			}

			dataOut.flush();
			byte[] finalBuffer = bufferedOut.toByteArray();
			int rawLength = finalBuffer.length;
			
			dataOut.close(); dataOut = null;
			bufferedOut.close(); bufferedOut = null;
			
			bufferedOut = new ByteArrayOutputStream();
			ZOutputStream compressOut = new ZOutputStream(bufferedOut, JZlib.Z_BEST_COMPRESSION);
			compressOut.write(finalBuffer);			
			compressOut.close(); compressOut = null;
			
			finalBuffer = bufferedOut.toByteArray();
			bufferedOut.close(); bufferedOut = null;


			bufferedOut = new ByteArrayOutputStream();
			dataOut = new DataOutputStream(bufferedOut);

			byte firstByte = ZLIBMASK;
			firstByte = (byte) (firstByte | numOfPackets);
			dataOut.writeByte(firstByte);
			dataOut.write(finalBuffer);
			dataOut.flush();

			finalBuffer = bufferedOut.toByteArray();
			dataOut.close(); dataOut = null;
			int compressedLength = finalBuffer.length;
			sendOnUDP(finalBuffer, finalBuffer.length);
			// Sleeps 5 ms when the leftover count modulo MAXPACKETS exceeds yieldSize, e.g. 5 left
			// gives 5 > 2 and sleeps, while 12 left gives 0 and does not.
			if(packetsToSend.size()%MAXPACKETS >yieldSize ){
				if(thread != null && thread.isAlive()){
					Thread.sleep(yieldTimeWait);
				}
			}

		}catch(InterruptedException e){
			
		}catch(Throwable e){
			// The head entry is removed after logging, so the next pass does not start on the same
			// entry.
			belmebexLogger.warn("Exception occurred in write for domain : " + UDPOutputIP.getHostName() +  " <" +e.getLocalizedMessage() + ">");
			belmebexLogger.debug("Domain broadCast buffer size : " + packetsToSend.size() );
			belmebexLogger.debug("Data Packet : " + ((FinalPacket)packetsToSend.get(0)).dataPkt + " and length is : " + ((FinalPacket)packetsToSend.get(0)).bufLen );
			belmebexLogger.warn(e.getLocalizedMessage(), e);
			packetsToSend.remove(0);
		}
		
	}



	/**
	 * When socket creation fails, Output stays null and the next call tries again, while the
	 * current packet is only logged and lost.
	 */
	private void sendOnUDP(byte[] buffer, int bufLen){		
		DatagramPacket packet = null;
		try{
			if(Output == null){
				if(doDomainMulticast){
					// The multicast socket binds to the destination port, joins the group with a
					// TTL of 64, and uses the chosen interface if one was set.
					Output = new MulticastSocket(UDPOutputPort);
					if(doDomainMulticast){
						if(interfaceCard != null)
							((MulticastSocket)Output).setInterface(interfaceCard);
						
						((MulticastSocket)Output).joinGroup(UDPOutputIP);
						((MulticastSocket)Output).setTimeToLive(64);
					}
				}else{
					Output = new DatagramSocket();
				}
			}
			
			packet = new DatagramPacket(buffer, bufLen);
			packet.setAddress(UDPOutputIP);			
			packet.setPort(UDPOutputPort);
			Output.send(packet);			
		}catch(Exception e){			
			belmebexLogger.warn("Exception occurred in SendOnUDP for UDP IP = "+ UDPOutputIP + " port = " +  UDPOutputPort  + " : " + e.getLocalizedMessage() );
		}
		
	}	

	/**
	 * An interrupt only ends the sleep early; a batch is attempted on every pass either way.
	 */
	public void run(){
		while(running){
			try{
				Thread.sleep(maxTimeWait);
			}catch(InterruptedException e){}
			
			compressAndSend();
			
		}
	}
	
	/**
	 * The loop ends only after its current sleep and batch finish.
	 */
	public void stop(){
		running = false;
	}
	
	/**
	 * MAXPACKETS is static, so this changes the batch size for every instance.
	 */
	public void setMaxPacket(int maxPacket){
		this.MAXPACKETS = maxPacket;
	}
}
