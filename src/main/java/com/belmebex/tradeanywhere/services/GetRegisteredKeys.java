/*
 * Lists the keys of the registered-keys table that valPack holds, once a userID parameter is
 * present. execute checks that parameter and then hands off to loadRegisteredKeys, which walks the
 * table, builds the reply and writes it. Any exception raised there is logged and rethrown to the
 * caller.
 */
package com.belmebex.tradeanywhere.services;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.tradeanywhere.httptradingserver.BaseServices;
import com.belmebex.tradeanywhere.httptradingserver.ParseHTTPRequest;
import com.belmebex.util.BelmebexLogger;

import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

/*
 * Returns the registered keys, each followed by '#'.
 */
public class GetRegisteredKeys extends BaseServices
{
	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(GetRegisteredKeys.class);

	private void loadRegisteredKeys() throws Exception
	{
		String Response = "";
		try
		{
			TreeMap tmRegKeysTable = null;
			// TreeMap keeps its keys sorted, so the reply is in ascending key order. For example,
			// keys B and A give "A#B#", and an empty table gives an empty OK body.
			tmRegKeysTable = valPack.getRegisteredKeystable();
			Set KeySet = tmRegKeysTable.keySet();
			Iterator itr = KeySet.iterator();
			String RegKeyProId = null;
			int i = 0;
			while (itr.hasNext())
			{
				RegKeyProId = itr.next().toString();
				Response +=RegKeyProId+"#";
				i++;
			}
			// The reply is written only after the whole loop finishes, so an exception during the
			// walk writes nothing.
			getOutput().write(ParseHTTPRequest.getOkResponse(Response).getBytes());
		}
		catch (Exception e)
		{
			belmebexLogger.warn("Exception occured in "+e.getLocalizedMessage());
			throw e;	
		}
	}

	public void execute() throws Exception
	{
		String userID = null;
		if ((userID = getRequest().getParameter("userID")) == null)
		{
			getOutput().write(ParseHTTPRequest.getErrorResponse("getRegisteredKeys: No userID specified", 500).getBytes());
			return;
		}
		loadRegisteredKeys();
	}

}
