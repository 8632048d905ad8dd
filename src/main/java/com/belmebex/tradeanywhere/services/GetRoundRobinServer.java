/*
 * Hands out feed or trading server addresses in rotation. Each request first runs buildLists,
 * which fills the feed list with "address^port" entries from the settings, and the trading list
 * too when TRADINGENABLED is True. Those lists are built only while they are still unset. execute
 * then checks the user and the System parameter and takes the entry at the matching counter. It
 * advances that counter and wraps it to zero when it reaches the instance count.
 */
package com.belmebex.tradeanywhere.services;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.tradeanywhere.httptradingserver.BaseServices;
import com.belmebex.tradeanywhere.httptradingserver.ParseHTTPRequest;
import com.belmebex.util.BelmebexLogger;

import java.net.InetAddress;
import java.util.ArrayList;

public class GetRoundRobinServer extends BaseServices
{
	
	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(GetRoundRobinServer.class);
	
	/**
	 * Called by execute, once setParameters has handed in the settings.
	 */
	private void buildLists()
	{
		// Without settings nothing is built, and execute later rejects a request whose list is
		// still null.
		if (getIniReader() == null)
		{
			return;
		}
		// Build the feed/trading server lists only if they are not set up yet
		if (!((getInformationListFeed() == null) || ((getIniReader().getParameter("TRADINGENABLED") != null && getIniReader().getParameter("TRADINGENABLED").equalsIgnoreCase("True")) && getInformationListTrading() == null))) 
			return;
			
		// Reaching here means the feed list is null, or trading is on and its list is null. Once
		// both lists exist, later calls return above without adding entries.
		String serverIp = null;
		boolean bTrading = false;
		if (getIniReader().getParameter("TRADINGENABLED") != null)
			bTrading = getIniReader().getParameter("TRADINGENABLED").equalsIgnoreCase("True");
		
		try 
		{
			// If this lookup throws, the catch below still runs with serverIp left null.
			serverIp=InetAddress.getLocalHost().getHostAddress();
			String tempnoOfServer = getIniReader().getParameter("NOOFINSTANCE");
			if (getInformationListFeed() == null)
				setInformationListFeed(new ArrayList<String>());
			
			if ((bTrading) && (getInformationListTrading() == null))
				setInformationListTrading(new ArrayList<String>());
			
			if(tempnoOfServer != null)
			{
				// Example: NOOFINSTANCE=2 reads INSTANCEIP-1/INSTANCEPORT-1 and then
				// INSTANCEIP-2/INSTANCEPORT-2, giving "ip1^port1" and "ip2^port2" in that order. A
				// non-numeric value makes parseInt throw and sends control to the catch.
				setNoOfInstance(Integer.parseInt(tempnoOfServer));
				setServerAddress(new String[getNoOfInstance()]);
				setServerPort(new String[getNoOfInstance()]);
				for(int i = 0; i < getNoOfInstance(); i++)
				{
					setServerAddress(i,getIniReader().getParameter("INSTANCEIP-" + (i+1)));	
					setServerPort(i,getIniReader().getParameter("INSTANCEPORT-" + (i+1)));
					getInformationListFeed().add(getServerAddress(i)+"^"+getServerPort(i));
					if (bTrading)
						getInformationListTrading().add(getServerAddress(i)+"^"+getServerPort(i));
				}
				belmebexLogger.debug("Server supports Round Robin Service. No of Instance running :" + tempnoOfServer);
			}
			else
			{
				// Without NOOFINSTANCE, slot 0 of arrays sized by the current instance count gets
				// this host's address and LISTENPORT.
				setServerAddress(new String[getNoOfInstance()]);
				setServerPort(new String[getNoOfInstance()]);
				
				setServerAddress(0,serverIp);	
				setServerPort(0, getIniReader().getParameter("LISTENPORT"));
				getInformationListFeed().add(getServerAddress(0)+"^"+getServerPort(0));
				if (bTrading)
				getInformationListTrading().add(getServerAddress(0)+"^"+getServerPort(0));
				belmebexLogger.debug("Server does not support Round Robin Service. No of Instance running : " + 1);
			}
		}catch(Exception e)
		{
			// Fallback for any failure above, such as a bad NOOFINSTANCE. It uses the same
			// single-entry setup as the branch without NOOFINSTANCE.
			setServerAddress(new String[getNoOfInstance()]);
			setServerPort(new String[getNoOfInstance()]);
			
			setServerAddress(0,serverIp);	
			setServerPort(0, getIniReader().getParameter("LISTENPORT"));
			getInformationListFeed().add(getServerAddress(0)+"^"+getServerPort(0));
			if (bTrading)
			getInformationListTrading().add(getServerAddress(0)+"^"+getServerPort(0));
			belmebexLogger.warn("Wrong values provided for Server Instances Variables");
			belmebexLogger.warn("Now Round Robin Service Will not work due to : " + e.getLocalizedMessage());
		}
	}
	
	public void execute() throws Exception
	{
		buildLists();
		// Every failed check gets the same RoundRobinFail error: no user, no System, or a
		// requested list that buildLists left null.
		if (getUserID() == null)
		{
			getOutput().write(ParseHTTPRequest.getErrorResponse("RoundRobinFail", 500).getBytes());
			return;
		}
		
		String systemType = null;
		if ((systemType = getRequest().getParameter("System")) == null)
		{
			getOutput().write(ParseHTTPRequest.getErrorResponse("RoundRobinFail", 500).getBytes());
			return;
		}
		else if ((systemType.equalsIgnoreCase("Feed") && getInformationListFeed() == null))
		{
			getOutput().write(ParseHTTPRequest.getErrorResponse("RoundRobinFail", 500).getBytes());
			return;
		}
		else if ((systemType.equalsIgnoreCase("Trading") && getInformationListTrading() == null))
		{
			getOutput().write(ParseHTTPRequest.getErrorResponse("RoundRobinFail", 500).getBytes());
			return;
		}
		
		// A System value other than Feed or Trading skips both branches and is answered as OK with
		// this default text.
		String ret = "RoundRobinFail";
		if (systemType.equalsIgnoreCase("Feed"))
		{
			belmebexLogger.debug("getRoundRobinServer: FEED Request received for RoundRobin for Userid " + (getUserID() == null ? "null" : getUserID()));
			// The post-increment reads the entry at the current counter and then advances it. With
			// 3 instances the counter goes 0, 1, 2 and is reset to 0 after the third entry is
			// handed out.
			ret = (String) getInformationListFeed().get(counterFeed ++);
			belmebexLogger.debug("Assigned Server for FEED Userid " + (getUserID() == null ? "null" : getUserID()) + " is " + ret);
			if (getCounterFeed() == getNoOfInstance())
				setCounterFeed(0);
		}
		else if (systemType.equalsIgnoreCase("Trading"))
		{
			belmebexLogger.debug("getRoundRobinServer: TRADING Request received for RoundRobin for Userid " + (getUserID() == null ? "null" : getUserID()));
			// Trading keeps its own counter, so the feed and trading rotations advance
			// independently.
			ret = (String) getInformationListTrading().get(counterTrading ++);
			belmebexLogger.debug("Assigned Server for TRADING Userid " + (getUserID() == null ? "null" : getUserID()) + " is " + ret);
			if (getCounterTrading() == getNoOfInstance())
				setCounterTrading(0);
		}
		
		String resp = ParseHTTPRequest.getOkResponse(ret);
		getOutput().write(resp.getBytes());
	}
}
