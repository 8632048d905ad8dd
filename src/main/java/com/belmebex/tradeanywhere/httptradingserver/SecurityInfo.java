/*
 * Loads instrument data from the database through two stored procedures into static fields, so
 * every part of the server reads the same copy. load() reads GetSecurityInfo and builds two
 * '#'-separated record strings: one maps each token to a composite key, the other maps that key to
 * lot size and tick size. It can also compress both strings. loadDetails() calls
 * GetSecurityDetails once per exchange, fills a SecurityMap, and stores it serialized and
 * Base64-encoded in securityDetails. The constructor reads its settings from the ini file, so each
 * call to either loader rebuilds its static data.
 */
package com.belmebex.tradeanywhere.httptradingserver;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.tradeanywhere.security.Scrip;
import com.belmebex.tradeanywhere.security.SecurityMap;
import com.belmebex.util.BelmebexLogger;
import com.belmebex.util.ConnectionPool;
import jcifs.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.StringTokenizer;

public class SecurityInfo
{
	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(SecurityInfo.class);
	private ConnectionPool tpConn = null;	
	private IniReader iniReader = null;

	
	private SecurityMap secMap = null;
	private Scrip scrip = null;
	
	/**
	 * Shared by every instance; nothing in this class assigns it.
	 */
	public static String[] expDateData = null;
	/**
	 * One row per exchange: [0] is the exchange name and [1] is the Base64 text of its serialized
	 * SecurityMap. Each loadDetails call replaces the whole array.
	 */
	public static String[][] securityDetails;
	
	/**
	 * Rebuilt on each load(); holds compressed text instead when SecurityInfoCompressed is true.
	 */
	public static StringBuffer sbSecurityData = null;
	public static StringBuffer sbMktLotData = null;
	
	/**
	 * Stays 3 when MaxExpirydate is absent or not an integer, since the parse failure is only
	 * logged.
	 */
	private int maxExpiryDate = 3;
	private boolean securityInfoCompression = false;

	public SecurityInfo(ConnectionPool tpConn, IniReader iniReader)
	{
		this.tpConn = tpConn;
		this.iniReader = iniReader;
		String tmp = "3";
		if((tmp = iniReader.getParameter("MaxExpirydate"))!=null)
		{
			try
			{
				maxExpiryDate = Integer.parseInt(tmp);
			}
			catch(Exception e)
			{
				belmebexLogger.warn("Security Info Load Error, wrong entry of MaxExpirydate :"+tmp);
			}
		}
		// Any value other than "true" in any case sets compression off; an absent key keeps the
		// default false.
		if((tmp = iniReader.getParameter("SecurityInfoCompressed"))!=null)
			securityInfoCompression = tmp.equalsIgnoreCase("true");
	}

	public void load()
	{
		Connection conn = null;
		CallableStatement stmt = null;
		ResultSet rs = null;
		// Both buffers are replaced before the query, so a failed query leaves them empty, or
		// holding only the rows appended before the failure.
		sbSecurityData = new StringBuffer();
		sbMktLotData = new StringBuffer();
		String tmpData = null;

		try
		{
			conn = tpConn.getConnection();
			String sql = " {CALL GetSecurityInfo(?, ?)}";
			stmt = conn.prepareCall(sql);
			stmt.registerOutParameter(1, Types.INTEGER);
			stmt.registerOutParameter(2, Types.VARCHAR);
			rs = stmt.executeQuery();
			String tmp = "";
			String uniqueKey = "";
			while (rs.next())
			{
				String token = rs.getString(1).trim().toUpperCase();
				String security = rs.getString(2).trim().toUpperCase();
				String IT = rs.getString(3).trim().toUpperCase();
				String expDate = rs.getString(4).trim().toUpperCase();
				// Normalises the strike price, for example "1500" becomes 1500.0 and then
				// "1500.00", so the same strike always forms the same key.
				String stkPrice = convertToTwoDigit(Double.valueOf(rs.getString(5).trim()));
				String optType = rs.getString(6).trim().toUpperCase();
				String mLot = rs.getString(7).trim().toUpperCase();
				String tickSize = rs.getString(8).trim().toUpperCase();
				
				// Example key: "ABC~FUT~30JAN~0.00~XX"; it joins load()'s two record strings.
				uniqueKey = security+"~"+IT+"~"+expDate+"~"+stkPrice+"~"+optType;
				
				// Record format token^key#; the second buffer uses key^lot~tick#.
				tmp = token+"^"+uniqueKey+"#";
				sbSecurityData.append(tmp);				
				tmp = uniqueKey+"^"+mLot+"~"+tickSize+"#";
				sbMktLotData.append(tmp);
			}
		}
		catch(Exception e)
		{
			belmebexLogger.warn("Unable to load the security information from database :"+e.getLocalizedMessage());
		}
		finally
		{
			try { if(rs != null) rs.close(); } catch(Exception e) {}
			try { if(stmt != null) stmt.close(); } catch(Exception e) {}
			// The connection goes back to the pool instead of being closed.
			try { if(tpConn != null && conn != null) tpConn.returnConnection(conn); } catch(Exception e) {}
		}
		// Compression runs only after both buffers are complete and swaps in the output of
		// ParseHTTPRequest.getCompressedResponse.
		if(securityInfoCompression)
		{
			tmpData = ParseHTTPRequest.getCompressedResponse(sbSecurityData.toString());
			sbSecurityData = new StringBuffer(tmpData);
			tmpData = ParseHTTPRequest.getCompressedResponse(sbMktLotData.toString());
			sbMktLotData = new StringBuffer(tmpData);
		}
	}

	public void loadDetails(String exchangeList)
	{
		Connection conn = null;
		CallableStatement stmt = null;
		ResultSet rs = null;
		String exchange = null;
		String secInfoLoadedForExchange = "";
		int i = 0;
		
		// The list is uppercased first. If it names NSE but not FONSE, FONSE is appended, so
		// "NSE^BSE" becomes "NSE^BSE^FONSE".
		if(exchangeList != null && exchangeList.trim().length()>0)
		{
			exchangeList = exchangeList.toUpperCase();
			if(!exchangeList.contains("FONSE") && exchangeList.contains("NSE"))
			{
				exchangeList += "^FONSE";
			}
		}
		StringTokenizer st = new StringTokenizer(exchangeList, "^");
		// Sized by token count. i advances only after a row is fully written, so unused rows at
		// the end stay null.
		securityDetails = new String[st.countTokens()][2];
		
		while(st.hasMoreTokens())
		{
		
		try 
		{
			exchange = st.nextToken();
			secMap = new SecurityMap(exchange.trim().toUpperCase());
			
			// One connection serves every exchange and is returned once, after the loop.
			if(conn == null) conn= tpConn.getConnection();
			String sql = " {CALL GetSecurityDetails(?, ?, ?)}";
			stmt = conn.prepareCall(sql); 
			stmt.setString(1, exchange.trim());	
			stmt.registerOutParameter(2, Types.INTEGER);
			stmt.registerOutParameter(3, Types.VARCHAR);
			rs = stmt.executeQuery();
			while (rs.next())
			{
				scrip = new Scrip();

				scrip.setToken(nullToString(rs.getString(1)));
				scrip.setSymbol(nullToString(rs.getString(2)));
				scrip.setIT(nullToString(rs.getString(3)));
				scrip.setExpDate(nullToString(rs.getString(4)));
				// The strike column skips nullToString and goes through the same two-decimal form
				// used by load().
				scrip.setStkPrice(convertToTwoDigit(Double.valueOf(rs.getString(5).trim())));
				scrip.setOptType(nullToString(rs.getString(6)));
				scrip.setMLot(nullToString(rs.getString(7)));
				scrip.setTickSize(nullToString(rs.getString(8)));
				scrip.setWarehouse(nullToString(rs.getString(9)));			
				scrip.setCompanyName(nullToString(rs.getString(10)));

				secMap.addToMap(scrip);
				scrip = null;
			}
			// The SecurityMap is written with Java serialization and then Base64-encoded, so it
			// travels as plain text.
			securityDetails[i][0] = exchange;
			ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
			ObjectOutputStream objectOut = new ObjectOutputStream(byteArray);
			objectOut.writeObject(secMap);
			byte[] buffer = byteArray.toByteArray();
			securityDetails[i++][1] = Base64.encode(buffer);
			
			if (stmt != null) {
				stmt.close();
			}
		}
		catch(Exception e)
		{
			belmebexLogger.warn("Unable to load secInfo for "+exchange+":"+e.getLocalizedMessage());
			// continue leaves a failed exchange out of the loaded-exchange log list.
			continue;
		}
		secInfoLoadedForExchange += exchange+",";
		}
		try{
		if(tpConn!=null){tpConn.returnConnection(conn);}
		// Drops the trailing comma. With no exchange loaded, substring(0, -1) throws, the catch
		// swallows it, and the info line is skipped.
		secInfoLoadedForExchange = secInfoLoadedForExchange.substring(0,secInfoLoadedForExchange.length()-1);
		belmebexLogger.info("SecInfoLoaded:"+secInfoLoadedForExchange);
		}catch(Exception e){/*nothing should be done*/}
	}

	/**
	 * Null or empty becomes "-"; anything else is trimmed and uppercased.
	 */
	private String nullToString(String str) {
		return (str == null || str.length() == 0 ? "-" : str
				.trim().toUpperCase());
	}

	/**
	 * Pads or truncates Double.toString text to two decimals without rounding: 12.5 gives "12.50",
	 * 12.345 gives "12.34", and 7.0 stays "7.00" after the pad.
	 */
	private String convertToTwoDigit(double rupee) {
		String tmp = rupee + "";
		int index = tmp.indexOf(".");
		if (index < 0) {
			tmp += ".00";
		}
		if (index >= 0) {
			if (tmp.length() - index == 2) {
				tmp += "0";
			} else if (tmp.length() - index > 2) {
				tmp = tmp.substring(0, index + 3);
			}
		}
		return tmp;
	}
	
	public String[][] getSecurityDetails() {
		return securityDetails;
	}
}
