/*
 * Forwards add and delete key commands to a configured set of query servers over plain sockets.
 * initialize loads server addresses and ports from the ini settings; while those arrays are null,
 * executeQuery does nothing and returns true. executeQuery splits a command into exchange/symbol
 * pairs, keeps pairs whose exchange starts with 1.2, and sends each one to a server. New symbols
 * are spread round-robin and recorded in the inherited map, so a symbol already recorded goes back
 * to its recorded server.
 */
package com.belmebex.tradeanywhere.services;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.tradeanywhere.httptradingserver.QueryForInformation;
import com.belmebex.util.BelmebexLogger;

import java.net.InetAddress;
import java.net.Socket;
import java.util.StringTokenizer;

public class BSEQueryForInformation extends QueryForInformation {
  private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(BSEQueryForInformation.class);
  private InetAddress[] queryServer = null;
  private int[] queryPort = null;
  /**
   * These two indexes drive the round-robin choice of server for symbols not yet in the map.
   */
  private int lastQueriedIndex = -1;
  private int currentQueryIndex = 0;
  private int noOfQueryServers =1;
  
  /**
   * Requires NoOfQueryServers, then QueryServerIP-n and QueryServerPort-n for n from 0; a blank
   * count calls stop(). A missing IP or port ends the loop early and leaves that slot and later
   * ones null or 0. Any exception, such as a non-numeric value or an unresolvable host, nulls both
   * arrays, which turns executeQuery into a no-op.
   */
  public void initialize() {
     try {
        String tmp = getIniReader().getParameter("NoOfQueryServers");
        
        if(tmp == null || tmp.trim().length() == 0)
        {stop();return;}
        		
        tmp = tmp.trim();
		noOfQueryServers = new Integer(tmp).intValue();
		queryServer = new InetAddress[noOfQueryServers];
		queryPort = new int[noOfQueryServers];
		
		for(int i=0;i<noOfQueryServers;i++) {

			String ipAddress = getIniReader().getParameter("QueryServerIP-"+i);
			String port = getIniReader().getParameter("QueryServerPort-"+i);
			
			if(ipAddress == null || port == null) {
				return;
			}	
		  queryServer[i] = InetAddress.getByName(ipAddress);
		  queryPort[i] = Integer.parseInt(port);
		}

	 }
     catch(Exception e) {
	    queryPort = null; // Initializing port to null disables querying
		queryServer = null; 
		belmebexLogger.warn("BSEQueryForInformation initialization failed. Exception : "+e.getLocalizedMessage());}
        }
	
	/**
	 * Returns false only when forwarding a pair throws. Unknown verbs, a "*" key and malformed
	 * commands all return true without anything being sent.
	 */
	public boolean executeQuery(String command) throws Exception {
	   if (queryServer == null || queryPort==null) return true;

	   String keyCommand = null;
	   Object obj= null;
	   Integer ifQueried=null;
	   String mapScrip=null;		
	   
	   if (command!=null && command.length() >0) {
	   	  try {
	   	     // Both '!' and '^' act as separators, so "ADD!2!1.2!500325!1.2!500180" yields the
	   	     // verb, a count of 2, then two exchange/symbol pairs.
	   	     StringTokenizer st = new StringTokenizer(command,"!^");
	   	     String tmp = st.nextToken().trim();
	   	     
             if (tmp.equalsIgnoreCase("ADDKEY") || tmp.equalsIgnoreCase("ADD")){
		   		keyCommand="ADD";
		     }
		     else if (tmp.equalsIgnoreCase("DELETEKEY") || tmp.equalsIgnoreCase("DELETE")){
		   		keyCommand="DELETE";
		     }
		     else {
		   		return true;
		     }
			  String temp = st.nextToken();
			  if (temp == null || temp.equalsIgnoreCase("*")) {
				return true;}
			  else {
				// the keys of Feeds/AddKey and DeleteKey may come without their count (ADD!1.2!500325)
				boolean counted = temp.indexOf('.') == -1;
				// A second token without '.' is a count; otherwise that token is already the first
				// exchange, and the loop uses it once before reading fresh tokens. The loop runs
				// until the tokens run out, not down the count.
				int totalNoOfKeys = counted ? Integer.parseInt(temp) : 1;
				String scrip=null;
				
				 if(totalNoOfKeys > 0) {
					while((st.hasMoreTokens())) {
		
						tmp = counted ? st.nextToken() : temp;//exchange
						counted = true;
						scrip = st.nextToken();//symbol
						// Only pairs on a 1.2 exchange are forwarded, as VERB^symbol followed by
						// character 26, e.g. "ADD^500325" plus that terminator.
						if (scrip != null && tmp!=null && tmp.startsWith("1.2")) {
							tmp = keyCommand+'^'+scrip+(char)26;
							mapScrip = scrip;
							try {
								// Wraps back to server 0 once the index passes the last server:
								// with two servers, new symbols go to 0, then 1, then 0 again.
								if(lastQueriedIndex == noOfQueryServers || currentQueryIndex == queryServer.length)
								currentQueryIndex =0;
		
								//search for the data in the Map
								obj = getFromMap(mapScrip);
								if(obj !=null)
									ifQueried = (Integer)obj;
								
								// A symbol not yet in the map goes to the current server and is
								// recorded against it, so later ADD or DELETE commands for it
								// reach the same server.
								if(ifQueried == null) { // not found 
									sendToQueryServer(tmp,queryServer[currentQueryIndex],queryPort[currentQueryIndex]);
									addToMap(mapScrip,currentQueryIndex);
									currentQueryIndex++;
									lastQueriedIndex = currentQueryIndex;
								}
								else {
									sendToQueryServer(tmp,queryServer[ifQueried.intValue()],queryPort[ifQueried.intValue()]);
								}
								// Cleared so that a later pair missing from the map is not routed
								// to this pair's server.
								ifQueried = null;
							}	
				            catch(Exception e1) 
		                    {belmebexLogger.warn("BSEQueryforInformation Failed to write query <Exception = "
							                          +e1.getLocalizedMessage() + ">"); return false;}		              
			            }
                     }
                 }		
	   	    }
	   	  }
          catch(Exception e) 
          {belmebexLogger.warn("BSEQueryforInformation Failed to process command <Exception = "+e.getLocalizedMessage() + "> \n");
             belmebexLogger.debug("BSEQueryforInformation: Bad Command = "+command);}	   		        
	   		
	      return true; 	   	
	   }
	   else return true;
	}
	  
	/**
	 * Opens a new connection for each message, writes the text in the platform default charset and
	 * closes the socket. Failures are printed and swallowed, so the caller never sees them.
	 */
	private void sendToQueryServer(String command,InetAddress ipAddress, int port) {
	    Socket socket; 
  	    try {
  	    	socket = new Socket(ipAddress,port);
  	    	// write to socket
	    	socket.getOutputStream().write(command.getBytes());
	    	socket.close();
			socket = null;
		}
	    catch(Exception e) {
	    	System.out.println("Exception while Querying to the QueryServer is : "+e);
		} 
	}  
}
