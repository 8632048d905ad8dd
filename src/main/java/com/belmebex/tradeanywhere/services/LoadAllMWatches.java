/*
 * Sends every market watch template owned by the caller or by 'SYSTEM' as one delimited string.
 * Each row carries its name, exchange, tickers, columns, default marker and triggers. execute
 * checks the user ID, and then loadAllMWatches queries MP2K_UserTemplates ordered by
 * Default_MarketWatch, encodes each row and writes the result via getCompressedResponse.
 */
package com.belmebex.tradeanywhere.services;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.tradeanywhere.httptradingserver.BaseServices;
import com.belmebex.tradeanywhere.httptradingserver.ParseHTTPRequest;
import com.belmebex.util.BelmebexLogger;

import java.io.OutputStream;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;

public class LoadAllMWatches extends BaseServices {

	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(LoadAllMWatches.class);

	private void loadAllMWatches(OutputStream Output,String userID) throws Exception {

		Connection conn = null;
		CallableStatement stmt = null;
		ResultSet rs = null;
		long currTime = 0;
		belmebexLogger.debug("loadAllMWatches: Request received for loading market watch from user = "+ userID);
		try {
			conn = getTpConnPool().getConnection();
			currTime = System.currentTimeMillis();
			String sql = "SELECT Template_Name, ExchangeName, Tickers_List, Columns_List, Triggers_List, Default_MarketWatch FROM MP2K_UserTemplates With(NOLOCK) WHERE Userid = ? OR Userid = 'SYSTEM'  ORDER BY Default_MarketWatch";
			stmt = conn.prepareCall(sql);
			stmt.setString(1, userID);
			rs = stmt.executeQuery();
			belmebexLogger.debug("Time taken to execute LoadALLMWatches Service : "+ (System.currentTimeMillis() - currTime) +" ms");

			String data = "";
			// Fields within a row end with '@' and each row ends with '$'. The default marker is
			// written before the triggers, which is not the column order of the SELECT.
			while(rs.next()){
				data = data+rs.getString("Template_Name")+"@";
				data = data+rs.getString("ExchangeName")+"@";
			    data = data+rs.getString("Tickers_List")+"@";
				data = data+rs.getString("Columns_List")+"@";
				String defMWatch = rs.getString("Default_MarketWatch");
				// A null default, blank text or the word "null" in any case all become an empty
				// field, so the default slot is always present.
				if (defMWatch == null || defMWatch.trim().equalsIgnoreCase("") || defMWatch.trim().equalsIgnoreCase("null"))
					defMWatch = "";
				data = data+ defMWatch +"@";
				String Triggers_List = rs.getString("Triggers_List");
				// A null trigger list drops that field and its '@' entirely. Name N, exchange E,
				// tickers T, columns C and no default give "N@E@T@C@@$", and with triggers "x"
				// they give "N@E@T@C@@x@$".
				if (Triggers_List != null)
					data = data + Triggers_List +"@";
				data = data + "$";
			}

			// An empty result becomes the literal "NoMWatches", and no newline is appended here.
			if (data.length()<=0) data = "NoMWatches";
			stmt.close();
			this.getTpConnPool().returnConnection(conn);
			conn = null;
			data = ParseHTTPRequest.getCompressedResponse(data);
			Output.write(data.getBytes());
		}
		catch(Exception e) {
		  if(rs != null) rs = null;
		  if (conn != null)
		       this.getTpConnPool().returnConnection(conn);
		  Output.write(ParseHTTPRequest.getOkResponse("").getBytes());
		  belmebexLogger.warn(e.getMessage());
		  throw e;
		 }
	}

	@Override
	public void execute() throws Exception {

		if (getUserID() == null) {
			getOutput().write(ParseHTTPRequest.getErrorResponse("No userID specified", 500).getBytes());
			return;
		}

		loadAllMWatches(getOutput(),getUserID());
	}
}
