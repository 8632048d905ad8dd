/*
 * Runs one client request inside the constructor. It resolves the service name to a class through
 * ServiceMapTable, or uses the name itself as a class name. Classes that are QueryForInformation
 * subtypes only pass the request's Keys to the server's query object and answer at once. Other
 * classes must extend BaseServices: they are created, given the request context, executed, and
 * then have their streams closed. Any failure is logged and rethrown as a new Exception naming the
 * service and user.
 */
package com.belmebex.tradeanywhere.httptradingserver;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.util.BelmebexLogger;
import com.belmebex.util.ConnectionPool;
import com.belmebex.util.StringParser;

import java.io.OutputStream;
import java.net.Socket;
import java.util.Hashtable;

public class Services
{
	/**
	 * Shared across all instances; the id appears only in log lines.
	 */
	private static long serviceIdCounter = 0;
	private long serviceId;
	private static Object mutex = new Object();

	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(Services.class);
    
	private BaseServices baseServices;
	private String userName;
	private String serviceName;
	private long tm;
	
	public Services(String userName, ParseHTTPRequest request,
			 String serviceName, OutputStream output, Socket socket,
			HistoryLogger historyQuotes, ConnectionPool connPool,
			Hashtable globals, IniReader iniReader, FeedConnect feedConnect,
			ValidatePacket validatePacket) throws Exception
	{
		  synchronized(mutex)
		  {
			 serviceIdCounter++;
		  }
		serviceId = serviceIdCounter;
		
		this.userName = userName;
		belmebexLogger.debug("Service name is --> "+serviceName);
		// Strips a trailing ".class", so "GetQuote.class" becomes "GetQuote" before the table
		// lookup.
		if(serviceName.endsWith(".class"))
			serviceName = serviceName.substring(0, serviceName.lastIndexOf(".class"));
		this.serviceName = serviceName;

		tm = System.currentTimeMillis();
		
		try
		{
			// Loads the corresponding class into memory
			
					String service = ServiceMapTable.serviceMap.get(serviceName);
					belmebexLogger.debug("Service Name from Service Table --> "+service);
			// initialize=false defers static initializers until an instance is created. An unknown
			// class throws ClassNotFoundException, which becomes the rethrown Exception.
			Class<?> mappedClass = Class.forName(service != null ? service : serviceName, false,
				Services.class.getClassLoader());
			// Sends a 500 response when there is no validatePacket, no query object or no Keys
			// parameter. Otherwise it issues ADD with the keys and echoes them HTML-escaped. It
			// returns without creating a BaseServices.
			if (QueryForInformation.class.isAssignableFrom(mappedClass)) {
				// a query for the query servers: its keys go, as with Feeds/AddKey, to the
				// QueryForInformation that the server runs
				QueryForInformation qFI = validatePacket == null ? null : validatePacket.getQueryforInformation();
				String keys = request.getParameter("Keys");
				if (qFI == null || keys == null)
					output.write(ParseHTTPRequest.getErrorResponse(serviceName + ": no query servers or no keys", 500).getBytes());
				else {
					qFI.setCommand("ADD", keys);
					output.write(ParseHTTPRequest.getOkResponse("<BR>Keys: " + StringParser.escapeHtml(keys) + "-Added <BR>").getBytes());
				}
				if (socket != null)
					socket.close();
				return;
			}
			// Throws ClassCastException when the mapped class is not a BaseServices; the catch
			// below wraps it.
			Class<? extends BaseServices> serviceClass = mappedClass.asSubclass(BaseServices.class);
			baseServices = serviceClass.newInstance();
		
			baseServices.setUserID(userName);
			baseServices.setServiceName(serviceName);
			
			// The request context must be set before execute(), which runs the service against it.
			baseServices.setParameters(userName, request, output, socket, connPool,historyQuotes,
			globals, iniReader, feedConnect, validatePacket);
			
			// Executes the first method to be executed of the service
			execute();
		}
		catch(Exception e)
		{
			belmebexLogger.warn("Exception occured while executing service "+serviceName+" for "+userName+": "+e.getLocalizedMessage());
			belmebexLogger.warn("Service id:"+serviceId+" failed");
			
			// Only the message of the cause is kept; its stack trace is not chained.
			throw new Exception(serviceName+" failed while starting"+
							" for user "+(this.userName == null ? "Not Specified" : this.userName)+
							" - "+e.getLocalizedMessage());
			
		}
	}

	private void execute() throws Exception
	{
		if(baseServices!=null)
		{
			belmebexLogger.debug("Service id:"+serviceId+" :Request from "+(this.userName == null ? "Not Specified" : this.userName)+
								" for "+serviceName+" received.");
			baseServices.execute();
			belmebexLogger.debug("Service id:"+serviceId+" :Request from "+(this.userName == null ? "Not Specified" : this.userName)+
								" for "+serviceName+" serviced in "+(System.currentTimeMillis()-tm)+"ms.");
		}
		// The descriptor and output are closed after the service finishes, so services must not
		// keep using them.
		if(baseServices.getFD() != null)
            baseServices.getFD().close();
        if(baseServices.getOutput() != null)
            baseServices.getOutput().close();
	}
}
