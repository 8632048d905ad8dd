/*
 * Serves security details from the static data in SecurityInfo. A LoadSecurityInfo setting of
 * false is answered with an empty OK reply; after that a user is required. An Exchange parameter
 * returns that exchange's row and ends the request. Otherwise Load=true reloads the data, Content
 * picks which stored block to write, and the output is closed.
 */
package com.belmebex.tradeanywhere.services;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.tradeanywhere.httptradingserver.BaseServices;
import com.belmebex.tradeanywhere.httptradingserver.ParseHTTPRequest;
import com.belmebex.tradeanywhere.httptradingserver.SecurityInfo;
import com.belmebex.util.BelmebexLogger;

public class GetSecurityInfo extends BaseServices
{

	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(GetSecurityInfo.class);

	/**
	 * Created on the first Exchange request and kept for later ones on this instance. The lookup
	 * itself reads static fields of SecurityInfo.
	 */
	private SecurityInfo securityInfo;
	
	private void loadSecurityInfo()
	{
		
	}
	
	// Example request: /GetSecurityInfo/?Exchange=NSE&Content=Security
	public void execute() throws Exception
	{
		String val = null;
		if ((val = getIniReader().getParameter("LoadSecurityInfo")) !=null)
		{
			if (val.equalsIgnoreCase("false"))
			{
				getOutput().write(ParseHTTPRequest.getOkResponse("").getBytes());
				return;
			}
		}
		
		String ExcgVal = "";
		if (getUserID() == null)
		{
			getOutput().write(ParseHTTPRequest.getErrorResponse("No userID specified", 500).getBytes());
			return;
		}
		
		if ((ExcgVal = getRequest().getParameter("Exchange")) != null)
		{
			if (securityInfo == null)
				securityInfo = new SecurityInfo(getTpConnPool(), getIniReader());
			
			String Resp = null;
			// Each row holds an exchange name in column 0 and its response in column 1. Names are
			// trimmed and matched ignoring case, and a later matching row overrides an earlier
			// one.
			for (int i=0; i<SecurityInfo.securityDetails.length;i++)
			{
				String sExcg = SecurityInfo.securityDetails[i][0];
				if ((sExcg != null) && (sExcg.trim().length() > 0))
				{
					if (sExcg.trim().equalsIgnoreCase(ExcgVal))
						Resp = SecurityInfo.securityDetails[i][1];
				}
			}
			try
			{
				// When no exchange matches, nothing is written.
				if (Resp == null) return;
				getOutput().write(ParseHTTPRequest.getOkResponse(Resp.trim()).getBytes());
				
			}catch(Exception ew)
			{
				belmebexLogger.warn("getSecurityInfo : Exception Occured " + ew.getLocalizedMessage());
			}
			
			return;
		}
		
		// Load and Content can both be given. The load message is then written first, followed by
		// the Content data in the same output.
		if ((ExcgVal = getRequest().getParameter("Load")) != null)
		{
			if (ExcgVal.equalsIgnoreCase("true"))
				new SecurityInfo(getTpConnPool(), getIniReader()).load();
			
			getOutput().write(ParseHTTPRequest.getOkResponse("Security Information Successfully Loaded.").getBytes());
		}
		
		if ((ExcgVal = getRequest().getParameter("Content")) != null)
		{
			if (ExcgVal.equalsIgnoreCase("Security") && SecurityInfo.sbSecurityData != null)
			{
				String Resp = SecurityInfo.sbSecurityData.toString();
				// Security and MktLot data are written raw, without the getOkResponse wrapping
				// that ExpDate gets.
				getOutput().write(Resp.getBytes());
			}
			else if (ExcgVal.equalsIgnoreCase("MktLot") && SecurityInfo.sbMktLotData != null)
			{
				String Resp = SecurityInfo.sbMktLotData.toString();
				getOutput().write(Resp.getBytes());
			}
			else if (ExcgVal.equalsIgnoreCase("ExpDate") && SecurityInfo.expDateData != null)
			{
				String Resp = ParseHTTPRequest.getOkResponse(SecurityInfo.expDateData[0]);
				getOutput().write(Resp.getBytes());
			}
			else
			{
				// Also reached when the requested block is still null, not only for an unknown
				// name.
				String Resp = "Wrong Input";
				getOutput().write(Resp.getBytes());
			}
		}
		
		getOutput().close();
	}
}
