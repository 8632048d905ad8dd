/*
 * Serves one feed user over HTTP by polling: the constructor runs the base init, start
 * authenticates and writes a login success or failure response to the socket, and later calls
 * drain the shared packet buffer into newline-separated text. processInstruction passes commands
 * to the ValidatePacket and queues history packets for the keys it returns into that same buffer.
 * Each of these calls refreshes lastAccessTime, which checkExpiry compares with the HTTP session
 * timeout to stop idle sessions.
 */
package com.belmebex.tradeanywhere.httptradingserver;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.util.BelmebexLogger;

import java.io.OutputStream;
import java.net.Socket;
import java.util.Date;

/**
 * This Class will be used as the FeedConnect Class for the FeedConnecting over the HTTP Socket!!
 */
public class FeedConnectHTTP extends FeedConnect	{
  private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(FeedConnectHTTP.class) ;

	private OutputStream Output=null;
	private Date lastAccessTime=null;
	private boolean initialised=false;

	FeedConnectHTTP(String userID,String password,ParseHTTPRequest request, HistoryLogger logger,Socket fD,IniReader iniRead) {

			sendSocket=fD;
			setIniReader(iniRead);
			isFeedOnly=true;
			// isFeedOnly is set first so init reads the feed parameters; initialised keeps init's
			// result, and start does nothing when it is false.
			initialised=init(userID,password,request,"HTTP",logger,isFeedOnly);
	}

	/** Logs the user in once the server has handed it the database pool and maps. */
	public void start()	{
			if(initialised)		{
				try		{

					String response=ParseHTTPRequest.getOkResponse("");
					if(authenticate())		{
						String dateTime=new Date().getTime()+"";
						response+="306^Login Success$"+dateTime+"^Welcome to TICKER PLANT^"+"\n";
						Output=sendSocket.getOutputStream();
						Output.write(response.getBytes());
						belmebexLogger.info(user+" FeedConnectHTTP Authenticated. Login Successfull.");
						lastAccessTime=new Date();
						setRunnable(true);
					}
					else		{
						response+="MP2000-309^Login Failed^"+(authenticationFailureMessage!=null?authenticationFailureMessage:"You are not a valid user")+"^\n";
						// stop clears the running flag and asks the server to remove this user,
						// before the failure response is written.
						stop();
						Output=sendSocket.getOutputStream();
						Output.write(response.getBytes());
						belmebexLogger.info(user+" FeedConnectHTTP Not Authenticated. Login Failed.");		// Login Failed
					}
				}catch(Exception e)	{
						belmebexLogger.warn(user+" FeedConnectHTTP failed, reason exception = "+e.getLocalizedMessage());
				}
			}
	}

	public String getMessagesFromBuffer()		{

			lastAccessTime=new Date();
			FinalPacket fPkt;


			String output=new String();
			while(pktBuffer.size()>0)	{
				// Packets are taken from the front, so the output keeps arrival order.
				fPkt=(FinalPacket) pktBuffer.get(0);
				long time=new Date().getTime();

				output += new String(fPkt.dataPkt,0,fPkt.bufLen) + "\n";


				pktBuffer.remove(0);
				numberOfPacketsSent++;

				time=(new Date()).getTime()-time;
				// Byte-weighted running mean of per-packet time, in integer arithmetic: a mean of
				// 2 over 100 bytes, then a 50-byte packet taking 5 ms, gives (50*5+2*100)/150 = 3.
				avgDelayOnNetwork = ((fPkt.bufLen*time)+(avgDelayOnNetwork*numberOfBytesSent))/(numberOfBytesSent+fPkt.bufLen);
				numberOfBytesSent+=fPkt.bufLen;

				// The diagnostic line itself counts as sent, so 199 becomes 200, triggers, then
				// becomes 201; the next trigger is at 400.
				if(numberOfPacketsSent % 200 == 0)		{
					byte diagBuf[]=makeBroadcastPacket("Diagnostic$Packets Dropped = "+numberOfPacketsDropped+",Packets Sent = "+numberOfPacketsSent+",Delay On N/W = "+avgDelayOnNetwork+",Buffer Size = "+pktBuffer.size());
					output += new String(diagBuf) + "\n";
					numberOfPacketsSent++;
				}


				if(debug)		{
					// Logs unless the received count is a multiple of 20.
					if(numberOfPacketsReceived%20>0)		{
						belmebexLogger.info("Pkt "+"Recvd: "+numberOfPacketsReceived+" Pkt Dropped: "+numberOfPacketsDropped+" Pkt sent: "+numberOfPacketsSent+" Buffer Size: "+pktBuffer.size()+"\n");
					}
				}
			}
			return output;
	}

	public void processInstruction(String command,String parameters)	{
			try		{
				lastAccessTime=new Date();
				belmebexLogger.debug(user+" requested for \n["+command+" - "+parameters+"]");
				String[]	keysArray=getValPacket().processInstruction(command,parameters,this);
				// Keys are read up to the first null entry, so a null first key skips history.
				if(keysArray!=null && keysArray[0]!=null && hLogger != null)		{
					for(int i=0;i<keysArray.length && keysArray[i]!=null;i++)		{
						String hPacket[];
						if((hPacket=hLogger.makeUMCPacket(keysArray[i]))!=null)		{
							for(int j=0;j<hPacket.length && hPacket[j]!=null;j++)		{
								FinalPacket fPkt=new FinalPacket(java.lang.Long.MAX_VALUE,user,"*",keysArray[i],hPacket[j].getBytes(),hPacket[j].length());
								// Added directly rather than through addToBuffer, so no filter,
								// size cap or thread interrupt applies.
								pktBuffer.add(fPkt);
							}

						}
					}
				}
			}
			catch(Exception e)		{
					belmebexLogger.warn("Error processing instruction for "+user+" Thread : "+e.getLocalizedMessage());
			}
	}
	public boolean checkExpiry()	{

		Date currDate=new Date();
		// Times are in milliseconds; HTTPSessionTimeOut in the ini file is given in seconds.
		if((currDate.getTime()-lastAccessTime.getTime()) > httpSessionTimeOut)		{
			stop();
			belmebexLogger.info(user+" user HTTP session expired");
			return false;
		}
		return true;
	}

}
