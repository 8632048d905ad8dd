/*
 * Handles a request to store a named market-watch template for the logged-in user. execute checks
 * the request parameters, then saveMWatch cuts the ticker list into ten byte chunks. It passes
 * them, with the other settings, to a stored procedure on the pool returned by getTpConnPool. The
 * caller gets a confirmation message on success, and an OK response with an empty body when
 * anything in the database step fails.
 */
package com.belmebex.tradeanywhere.services;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.tradeanywhere.httptradingserver.BaseServices;
import com.belmebex.tradeanywhere.httptradingserver.ParseHTTPRequest;
import com.belmebex.util.BelmebexLogger;

import java.io.OutputStream;
import java.sql.CallableStatement;
import java.sql.Connection;

public class SaveMWatch extends BaseServices {

	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(SaveMWatch.class);
	
	/**
	 * The parameters after userID come straight from execute; triggers, alert filters, font and
	 * default flag may be null and are bound as they are.
	 */
	private void saveMWatch(OutputStream Output,String userID,String Template_Name,String ExchangeName,String Tickers_List,String Columns_List,String Triggers_List,String Alerts_Filters_List,String Font1,String Default_MarketWatch) throws Exception {
		
		Connection conn = null;
		CallableStatement stmt = null;

		belmebexLogger.debug("saveMWatch: Request received for saving market watch from user = " + userID);
		
		byte[] TickersList = Tickers_List.getBytes();
		
		// Split the ticker bytes into ten chunks of up to 2000 bytes each
		String[] Ticker_List = new String[10];
		// byteEnd blanks every chunk after the one that reached the end of the bytes; byteOver
		// marks the current chunk as that last one.
		boolean byteEnd = false;
		boolean byteOver = false;
		int offSet;
		
		for(int i=0;i<10;i++){
				
				int startPt = i*2000;
				
				// Example: 4500 bytes gives chunks 0 and 1 of 2000 bytes, chunk 2 of 500 bytes
				// (4500 - 4000), and empty strings for chunks 3 to 9; exactly 4000 bytes makes
				// chunk 2 empty. Bytes past 20000 are not placed in any chunk.
				if(TickersList.length >= (i+1)*2*1000){
					offSet = 2000;
				}else{
					offSet = (TickersList.length - (i*2*1000));
					byteOver = true;
				}
				
				if(!byteEnd){
					// Each chunk is decoded back to a String with the platform default charset,
					// the same one getBytes used above.
					Ticker_List[i] = new String(TickersList,startPt,offSet);
				}else{
					Ticker_List[i] = "";
				}
				
				if(byteOver){
					byteEnd = true;
				}
		}
		
		try {
			
			conn = getTpConnPool().getConnection();
			// Binds 18 parameters in a fixed order: user, template and exchange, then the ten
			// ticker chunks in sequence, then columns, triggers, alert filters, font and default
			// flag.
			String sql = "{call Insert_MP2K_UserTemplates(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
			stmt = conn.prepareCall(sql);
			stmt.setString(1,userID);
			stmt.setString(2,Template_Name);
			stmt.setString(3,ExchangeName);
			stmt.setString(4,Ticker_List[0]);
			stmt.setString(5,Ticker_List[1]);
			stmt.setString(6,Ticker_List[2]);
			stmt.setString(7,Ticker_List[3]);
			stmt.setString(8,Ticker_List[4]);
			stmt.setString(9,Ticker_List[5]);
			stmt.setString(10,Ticker_List[6]);
			stmt.setString(11,Ticker_List[7]);
			stmt.setString(12,Ticker_List[8]);
			stmt.setString(13,Ticker_List[9]);
			stmt.setString(14,Columns_List);
			stmt.setString(15,Triggers_List);
			stmt.setString(16,Alerts_Filters_List);
			stmt.setString(17,Font1);
			stmt.setString(18,Default_MarketWatch);
			stmt.executeQuery();
			stmt.close();

			// Clearing conn after returning it keeps the catch block from returning the connection
			// a second time if writing the response fails.
			getTpConnPool().returnConnection(conn);
			conn = null;
			
			String data = "Market Watch "+Template_Name+" saved successfully.";
			
			data = ParseHTTPRequest.getOkResponse(data);			
			Output.write( data.getBytes() );			
		} catch(Exception e) {
			if(conn != null) {
				getTpConnPool().returnConnection(conn);
			}
			String error = "";
			
			// A failure is only logged: the client gets an OK response with an empty body, and the
			// exception is not rethrown.
			Output.write(ParseHTTPRequest.getOkResponse(error).getBytes());
			belmebexLogger.warn(e.getMessage());
		} 		
	}
 
	@Override
	public void execute() throws Exception {
		// A request without a user ID, template name, exchange, ticker list or column list stops
		// with a 500 error response. Triggers, default flag, alert filters and font are optional.
		if (getUserID()==null) {
			getOutput().write(ParseHTTPRequest.getErrorResponse("No userID specified", 500).getBytes());
			return;
		}
		
		String Template_Name;
		if ((Template_Name = getRequest().getParameter("Template_Name")) == null) {
			getOutput().write(ParseHTTPRequest.getErrorResponse("SaveMWatch: No tempalate name specified", 500).getBytes());
			return;
		}
		String ExchangeName;
		if ((ExchangeName = getRequest().getParameter("ExchangeName")) == null) {
			getOutput().write(ParseHTTPRequest.getErrorResponse("SaveMWatch: No exchange name specified", 500).getBytes());
			return;
		}
		String Tickers_List;
		if ((Tickers_List = getRequest().getParameter("Tickers_List")) == null) {
			getOutput().write(ParseHTTPRequest.getErrorResponse("SaveMWatch: No Tickers_List specified", 500).getBytes());
			return;
		}
		String Columns_List;
		if ((Columns_List = getRequest().getParameter("Columns_List")) == null) {
			getOutput().write(ParseHTTPRequest.getErrorResponse("SaveMWatch: No Columns_List specified", 500).getBytes());
			return;
		}
		String Triggers_List;
		Triggers_List = getRequest().getParameter("Triggers_List");
		
		String Default_MarketWatch;
		Default_MarketWatch = getRequest().getParameter("Default_MarketWatch");
		
		String Alerts_Filters_List;
		Alerts_Filters_List = getRequest().getParameter("Alerts_Filters_List");
		
		String Font1 = getRequest().getParameter("Font");
		
		saveMWatch(getOutput(),getUserID(),Template_Name,ExchangeName,Tickers_List,Columns_List,Triggers_List,Alerts_Filters_List,Font1,Default_MarketWatch);
	}
}
