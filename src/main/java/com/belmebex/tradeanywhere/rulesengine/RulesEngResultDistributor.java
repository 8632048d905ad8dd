/*
 * Sends filter results as UDP datagrams to a configured list of address and port pairs, and can
 * also write each packet to a report file. All state is static: the constructor fills it and opens
 * the socket, and only then can the static sendValues build and send packets. Creating another
 * instance replaces that state for every caller.
 */
package com.belmebex.tradeanywhere.rulesengine;

import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;

// Send resultant filters data to the JFD
public class RulesEngResultDistributor {
	
	static String[] jFeedAddress = null;
	static int[] udpPort = null;
	static int noOfOutputs = 0;
	static DatagramSocket dataSocket = null;
	
	static BuildPacket bPacket = null;
	static String pacEnvelope = "";
	static RandomAccessFile ras = null;
	
	static boolean mCast = false;
	static String jfdMCastGroup = null;
	static boolean updateFile = false;
	
	
	public RulesEngResultDistributor(boolean setMCast, String jfdMCastGroup, int noOfOutput, String[] feedAddress, int[] port, boolean writeToFile, String logFilePath)throws Exception{
		noOfOutputs = noOfOutput;
		mCast = setMCast;
		jFeedAddress = feedAddress;
		udpPort = port;
		openSocket();
		bPacket = new BuildPacket();
		updateFile = writeToFile;
		
		if(updateFile == true){
			ras = new RandomAccessFile(logFilePath + "/RulesEngineReport.txt","rw");
		}
	}
	
	private void openSocket()throws Exception{
		try{
			dataSocket = new MulticastSocket();
		}catch(Exception e){
			throw new Exception("Error While Opening a Datagram Socket to JFD. Detailed Information : " + e.getLocalizedMessage());
		}
	}
	
	/**
	 * Returns false without sending when any input is null, the constructor has not run, or there
	 * are no outputs. The packet is jfdEnvelope followed by the formatted pEnvelope + values +
	 * "~^", then a checksum byte from BuildPacket and the end marker.
	 */
	public static boolean sendValues(String values, String pEnvelope, String jfdEnvelope) throws Exception{
		
		if((values != null) && (pEnvelope != null) && (jfdEnvelope != null) && (jFeedAddress != null) && (udpPort != null) && (noOfOutputs > 0)){
			
			String mPacket = pEnvelope + values + "~^";
			
			mPacket = bPacket.formatPacket(mPacket);
			
			String fPacket = jfdEnvelope + mPacket;
			
			byte[] b = new byte[fPacket.length() + 2];
			
			// This getBytes overload keeps only the low 8 bits of each char, one byte per char.
			fPacket.getBytes(0,fPacket.length(),b,0);
			
			b[b.length-2] = (byte)BuildPacket.getCalcCrc();
			
			// end-of-packet marker
			b[b.length-1] = 26;
			
			sendToJFD(b);
			
			if(updateFile == true){
				updateFile(b);
			}
			return true;
		}
		return false;
	}

	/**
	 * Sends one datagram to each of the first noOfOutputs address and port pairs, resolving the
	 * host name every time, so the arrays must hold at least that many entries. The first failure
	 * stops the loop and is rethrown with its message.
	 */
	private static void sendToJFD(byte[] b) throws Exception{
		if ((b != null) && (b.length > 0)) {
			try {
				DatagramPacket dPacket = new DatagramPacket(b, b.length);
				for(int i = 0; i < noOfOutputs; i++){
					dPacket.setAddress(InetAddress.getByName(jFeedAddress[i]));
					dPacket.setPort(udpPort[i]);
					dataSocket.send(dPacket);
				}
				
			} catch (Exception e) {
				throw new Exception("Unable to Broadcast the Packet" + e.getLocalizedMessage());
			}
		}
	}
	
	/**
	 * Writes the packet followed by CR LF at the current file position; write errors are ignored.
	 * The file is opened without seeking, so writing starts at the beginning of any existing file.
	 */
	public static void updateFile(byte[] b){
		if(ras != null && b != null){
			try{
				ras.write(b);
				ras.write(13);
				ras.write(10);
			}catch(Exception e){
			}
		}
	}

	/**
	 * Closes the shared socket for all callers; sends after that fail inside sendToJFD.
	 */
	public boolean disconnect(){
		try{
			if (dataSocket != null){dataSocket.close();}
			return true;
		}catch(Exception e){
			return false;
		}
	}
}
