/*
 * Builds an HTML report of daily trade counts and trade values per exchange for a date range. The
 * constructor loads a header page once; `execute` checks the request parameters and user id, finds
 * the connection pool in the shared globals, then calls `writeStatistics`. `writeStatistics` runs
 * the SQL from `getQuery` and folds its rows into a newest-first map of day to exchange to
 * `Total`. `writeResponse` then prints each day's exchange rows, a day subtotal and a closing
 * grand total, using `getHeadingRow` and `getBodyRow` for the markup.
 */
package com.belmebex.tradeanywhere.services;

import com.belmebex.tradeanywhere.httptradingserver.BaseServices;
import com.belmebex.tradeanywhere.httptradingserver.ParseHTTPRequest;
import com.belmebex.tradeanywhere.tradingcontrol.TradeAnywhereExecution;
import com.belmebex.util.ConnectionPool;

import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class GetStatistics extends BaseServices {

	/**
	 * Assigned in `execute` from the `TradeAnywhereExecution` instance, then passed to
	 * `writeStatistics`; it is kept on the instance between calls.
	 */
	ConnectionPool cPool = null;
	/**
	 * Filled once per instance by the constructor and written ahead of every report and of the
	 * parameter-less response.
	 */
	private StringBuffer header = null;
	private StringBuffer results = null;
	/**
	 * Fixed to exactly two fraction digits; grouping and separators follow the default locale, so
	 * 1234.5 prints as 1,234.50 under an English locale.
	 */
	private NumberFormat number = null;

	public GetStatistics(){
		super();
		header = new StringBuffer();
		number = NumberFormat.getInstance();
		number.setMaximumFractionDigits(2);
		number.setMinimumFractionDigits(2);

		try{
			// Reads the `Head.html` resource next to this class as UTF-8, sizing the buffer from
			// `available()` and using a single `read` call.
			InputStream stream = this.getClass().getResourceAsStream("Head.html");
			byte[] bytes = new byte[stream.available()];
			stream.read(bytes);
			header.append(new String(bytes,"UTF-8"));
		}catch(Exception e){
			// Any failure while loading, including a missing resource, puts a ready-made 501 error
			// response into the header instead of page markup.
			header.append(ParseHTTPRequest.getErrorResponse("Details are not available due to system problem or invalid input parameters, please try after some time",501));
		}
	}

	@Override
	public void execute() throws Exception {

		Hashtable connections = new Hashtable();
		TradeAnywhereExecution execution = null;
		String compressed = null;
		boolean isCompressed = false;
		String uid = null;
		String from_date = null;
		String to_date = null;
		try{
			// A failure while reading any parameter clears all three, so the request falls into
			// the header-only branch below.
			uid = getRequest().getParameter("userid");
			from_date = getRequest().getParameter("from_date");
			to_date = getRequest().getParameter("to_date");
		}catch(Exception e){
			uid = null;
			from_date = null;
			to_date = null;
		}

		// All three of userid, from_date and to_date must be non-empty before any check or query
		// runs; otherwise the bare header goes back wrapped in an OK response.
		if((uid == null) || uid.equals("") || (from_date == null) || from_date.equals("") || (to_date == null) || to_date.equals("")){
			// missing parameters: only the page header is returned
			getOutput().write(ParseHTTPRequest.getOkResponse(header.toString()).getBytes());
		}else{

			// The user check runs before the database is touched, so a rejected id gets only the
			// 501 message.
			if(!validate(uid)){
				String tmp = ParseHTTPRequest.getErrorResponse("User not authorized for this service",501);
				getOutput().write(tmp.getBytes());
				return;
			}

			//fetch the data
			if((compressed = getRequest().getParameter("compression")) != null){
				isCompressed = (Boolean.valueOf(compressed)).booleanValue();
			}
			//get the connection pool
			if((connections =(Hashtable)getGlobals().get("ExecutionClasses")) == null)
				return;
			if((execution = (TradeAnywhereExecution)connections.get("com.belmebex.tradeanywhere.tradingcontrol.TradeAnywhereExecution")) == null)
				return;
			if((cPool = execution.getConnectionPool()) == null)
				return;
			writeStatistics(cPool,getOutput(),from_date,to_date);
		}
	}

	// the user id is accepted when its reverse matches one of the access keys
	private boolean validate(String uid) {
		// The comparison ignores case, so the reversed id may match a key in upper, lower or mixed
		// case.
		if(reverse(uid).equalsIgnoreCase("ACCESS_KEY_PLACEHOLDER_1"))
			return true;
		else if(reverse(uid).equalsIgnoreCase("ACCESS_KEY_PLACEHOLDER_2"))
			return true;
		else if(reverse(uid).equalsIgnoreCase("ACCESS_KEY_PLACEHOLDER_3"))
			return true;
		return false;
	}

	/**
	 * Returns null for null; otherwise it builds the reversed string one char at a time, so "abc"
	 * becomes "cba". `execute` passes only non-empty ids here.
	 */
	private String reverse(String str){

		if (str==null) return str;
		String newStr = "";
		for (int i=str.length()-1;i>=0;i--)
			newStr = newStr+str.charAt(i);
		return newStr;
	}


	/**
	 * Runs the range query, groups the rows by day and upper-cased exchange, and writes the
	 * header, the table and the rows to `out`. Any exception writes a 501 error response instead,
	 * possibly after part of the table was already sent. The connection always goes back to the
	 * pool in `finally`.
	 */
	private void writeStatistics(ConnectionPool pool,OutputStream out,String fromDate,String toDate){

		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet resultSet = null;
		int noOfbuyTrades = 0;
		int noOfsellTrades = 0;
		int recordCnt = 0;
		double buyTradeValue = 0.0;
		double sellTradeValue = 0.0;

		// totals per day (newest first), then per exchange
		Map<Long,Map<String,Total>> subTotals = new TreeMap<Long,Map<String,Total>>(Collections.reverseOrder());

		try{
			con = pool.getConnection();
			// A null or closed connection throws on purpose, so it takes the same error path as a
			// failed query.
			if(!((con == null)||(con.isClosed())))
			{
				stmt = con.prepareStatement(getQuery());
				stmt.setString(1, fromDate);
				// The to date must be a strict dd/MM/yyyy date, because leniency is off. It is
				// moved one day ahead to serve as the query's exclusive upper bound, so the whole
				// last day is included; 31/12 of a year becomes 01/01 of the next.
				SimpleDateFormat dayFormat = new SimpleDateFormat("dd/MM/yyyy");
				dayFormat.setLenient(false);
				Calendar dayAfter = GregorianCalendar.getInstance();
				dayAfter.setTime(dayFormat.parse(toDate));
				dayAfter.add(Calendar.DATE, 1);
				stmt.setString(2, dayFormat.format(dayAfter.getTime()));
				resultSet = stmt.executeQuery();
				// The header is written raw here, without the OK-response wrapper the
				// parameter-less branch uses.
				out.write(header.toString().getBytes());

				out.write("<br/><table width='100%' border='1' cellspacing='1' cellpadding='1'>".getBytes());

				while(resultSet.next()) {
					results = new StringBuffer();
					results.append("<tr>");

					String date1 = resultSet.getString("Date");
					String exchange = resultSet.getString("Exchange");

					// Rows without a date or exchange are skipped and not counted in `recordCnt`.
					if((date1 == null) || (date1.equals("")) || (exchange == null) || (exchange.equals("")))
						continue;
					SimpleDateFormat formattedDate = new SimpleDateFormat("yyyy-MM-dd");
					// `parse` reads a yyyy-MM-dd date from the start of the text and ignores
					// anything after it. The resulting midnight time in milliseconds is the day
					// key.
					Date date = formattedDate.parse(date1);


					try{
						// A missing or unparsable count or value counts as zero, so one bad column
						// doesn't drop the row.
						noOfbuyTrades= Integer.parseInt(resultSet.getString("NumberOfBuyTrades"));
					}catch(Exception e){
						noOfbuyTrades = 0;
					}
					try{
						noOfsellTrades= Integer.parseInt(resultSet.getString("NumberOfSellTrades"));
					}catch(Exception e){
						noOfsellTrades = 0;
					}
					try{
						buyTradeValue = Double.parseDouble(resultSet.getString("BuyTradeValue"));
					}catch(Exception e){
						buyTradeValue = 0.0;
					}
					try{
						sellTradeValue = Double.parseDouble(resultSet.getString("SellTradeValue"));
					}catch(Exception e){
						sellTradeValue = 0.0;
					}

					//code to put the value into the subtotal map
					if(!subTotals.containsKey(date.getTime())){
						Total total = new Total();
						total.setNoOfbuyTrades(noOfbuyTrades);
						total.setNoOfsellTrades(noOfsellTrades);
						total.setBuyTradeValue(buyTradeValue);
						total.setSellTradeValue(sellTradeValue);

						// Exchanges are keyed upper-cased, so "nse" and "NSE" rows merge into one
						// entry.
						Map<String,Total> exchangeTotals = new HashMap<String,Total>();
						exchangeTotals.put(exchange.toUpperCase(), total);

						subTotals.put(date.getTime(), exchangeTotals);
					}else{
						Map<String,Total> exchangeTotals = subTotals.get(date.getTime());
						if(!exchangeTotals.containsKey(exchange.toUpperCase())){
							Total total = new Total();
							total.setNoOfbuyTrades(noOfbuyTrades);
							total.setNoOfsellTrades(noOfsellTrades);
							total.setBuyTradeValue(buyTradeValue);
							total.setSellTradeValue(sellTradeValue);

							exchangeTotals.put(exchange.toUpperCase(), total);
						}else{
							Total total = exchangeTotals.get(exchange.toUpperCase());
							total.setNoOfbuyTrades(total.getNoOfbuyTrades() + noOfbuyTrades);
							total.setNoOfsellTrades(total.getNoOfsellTrades() + noOfsellTrades);
							total.setBuyTradeValue(total.getBuyTradeValue() + buyTradeValue);
							total.setSellTradeValue(total.getSellTradeValue() + sellTradeValue);
						}
					}
					recordCnt++;

					noOfbuyTrades = 0;
					noOfsellTrades = 0;
					buyTradeValue = 0.0;
					sellTradeValue = 0.0;
				}

				// Only when every row was skipped, or none came back, is the single "No Record
				// Found" row written instead of the totals.
				if(recordCnt == 0)
					out.write("<tr><td colspan=\"\" align='center' valign='middle' bgcolor=\"#9900FF\" class=\"DisplayHeader style12\">No Record Found</td></tr>".getBytes());
				else{
					writeResponse(out,subTotals);
				}
			}
			else
				throw new Exception();
			out.write("</table>".getBytes());
			results = new StringBuffer();
		}catch(Exception e){
			// The error response is written after whatever output already went out; a write
			// failure here is ignored.
			results = new StringBuffer();
			results.append("Details are not available due to system problem, please try after some time");
			String tmp = ParseHTTPRequest.getErrorResponse("Details are not available due to system problem or invalid input parameters, please try after some time",501);
			try{
				out.write(tmp.getBytes());
			}catch(Exception e1){
				//do nothing
			}
		}finally{
			try{
				if(resultSet!=null)
					resultSet.close();
			}catch(Exception e){
				//do nothing
			}
			try{
				if(stmt!=null)
					stmt.close();
			}catch(Exception e){
				//do nothing
			}
			// The connection is returned even when the query or the output failed.
			if(con!=null)
				pool.returnConnection(con);
		}
	}

	/**
	 * Mutable accumulator for two trade counts and two trade values. The same type holds one
	 * exchange's day figures, a day subtotal and the grand total.
	 */
	private class Total{
		private int noOfbuyTrades;
		private int noOfsellTrades;
		private double buyTradeValue;
		private double sellTradeValue;

		public int getNoOfbuyTrades() {
			return noOfbuyTrades;
		}
		public void setNoOfbuyTrades(int noOfbuyTrades) {
			this.noOfbuyTrades = noOfbuyTrades;
		}
		public int getNoOfsellTrades() {
			return noOfsellTrades;
		}
		public void setNoOfsellTrades(int noOfsellTrades) {
			this.noOfsellTrades = noOfsellTrades;
		}
		public double getBuyTradeValue() {
			return buyTradeValue;
		}
		public void setBuyTradeValue(double buyTradeValue) {
			this.buyTradeValue = buyTradeValue;
		}
		public double getSellTradeValue() {
			return sellTradeValue;
		}
		public void setSellTradeValue(double sellTradeValue) {
			this.sellTradeValue = sellTradeValue;
		}
	}

	/**
	 * Walks the days newest first, as set by the reverse-ordered `TreeMap`. For each day it writes
	 * a heading, one row per exchange, then a "Total" row, while adding each day's subtotal into a
	 * grand total written last. An exception is only printed, which leaves the table partly
	 * written.
	 */
	private void writeResponse(OutputStream out,
			Map<Long, Map<String, Total>> subTotals) {

		try {
			Iterator<Long> dateIte = subTotals.keySet().iterator();
			Total grandTotal = new Total();

			while(dateIte.hasNext()){

				Total miniTotal = new Total();

				Calendar date = GregorianCalendar.getInstance();
				long timeMills = dateIte.next();
				date.setTimeInMillis(timeMills);

				// The date is built without zero padding, so March 5 prints as year-3-5.
				String yearMonthDay = date.get(Calendar.YEAR) + "-" + (date.get(Calendar.MONTH)+ 1)+ "-" + date.get(Calendar.DATE);

				out.write(getHeadingRow(yearMonthDay).getBytes());

				// Exchanges within a day come out in `HashMap` iteration order, which is not
				// sorted.
				Iterator<String> exchangeIte = subTotals.get(timeMills).keySet().iterator();
				while(exchangeIte.hasNext()){
					String exchange = exchangeIte.next();
					Total totals = subTotals.get(timeMills).get(exchange);
					if(totals == null)
						continue;

					miniTotal.setNoOfbuyTrades(miniTotal.getNoOfbuyTrades() + totals.getNoOfbuyTrades());
					miniTotal.setNoOfsellTrades(miniTotal.getNoOfsellTrades() + totals.getNoOfsellTrades());
					miniTotal.setBuyTradeValue(miniTotal.getBuyTradeValue() + totals.getBuyTradeValue());
					miniTotal.setSellTradeValue(miniTotal.getSellTradeValue() + totals.getSellTradeValue());

					out.write(getBodyRow(yearMonthDay,exchange,totals).getBytes());
				}

				grandTotal.setNoOfbuyTrades(grandTotal.getNoOfbuyTrades() + miniTotal.getNoOfbuyTrades());
				grandTotal.setNoOfsellTrades(grandTotal.getNoOfsellTrades() + miniTotal.getNoOfsellTrades());
				grandTotal.setBuyTradeValue(grandTotal.getBuyTradeValue() + miniTotal.getBuyTradeValue());
				grandTotal.setSellTradeValue(grandTotal.getSellTradeValue() + miniTotal.getSellTradeValue());

				out.write(getBodyRow("-","Total",miniTotal).getBytes());
			}

			out.write(getHeadingRow("Grand Total").getBytes());
			out.write(getBodyRow("-","Grand Total",grandTotal).getBytes());

		} catch (Exception e) {
			System.out.println(e.getLocalizedMessage());
		}

	}


	/**
	 * Writes a title row spanning all seven columns, followed by the column captions; the caption
	 * order matches the cells in `getBodyRow`.
	 */
	private String getHeadingRow(String date){
		StringBuffer buffer = new StringBuffer();
		buffer.append("<tr>");
		buffer.append("<td colspan=7  align='center' valign='middle' nowrap bgcolor=\"#6D5434\"><span class=\"style14\">Data For &nbsp;" + date + " </span></td>");
		buffer.append("</tr>");
		buffer.append("<tr>");

		buffer.append("<td  align='left' valign='middle' nowrap bgcolor=\"#AC8657\"><span class=\"style8\"><strong>Exchange</strong></span></td>");
		buffer.append("<td  align='left' valign='middle' nowrap bgcolor=\"#AC8657\"><span class=\"style8\"><strong>Date</strong></span></td>");
		buffer.append("<td  align='center' valign='middle' nowrap bgcolor=\"#AC8657\"><span class=\"style8\"><strong>No of Buy Trades</strong></span></td>");
		buffer.append("<td  align='center' valign='middle' nowrap bgcolor=\"#AC8657\"><span class=\"style8\"><strong>No of Sell Trades</strong></span></td>");
		buffer.append("<td  align='center' valign='middle' nowrap bgcolor=\"#AC8657\"><span class=\"style8\"><strong>Buy Trades Value</strong></span></td>");
		buffer.append("<td  align='center' valign='middle' nowrap bgcolor=\"#AC8657\"><span class=\"style8\"><strong>Sell Trades Value</strong></span></td>");
		buffer.append("<td  align='center' valign='middle' nowrap bgcolor=\"#AC8657\"><span class=\"style8\"><strong>Total Value of Trades</strong></span></td>");

		buffer.append("</tr>");
		return buffer.toString();
	}



	/**
	 * Counts are printed as plain integers and values through the two-decimal formatter; exchange
	 * comes first and date second, matching the heading order.
	 */
	private String getBodyRow(String date,String exchange,Total total){

		StringBuffer buffer =  new StringBuffer();

		buffer.append("<tr>");

		buffer.append("<td  align='right' valign='middle' nowrap bgcolor=\"#efefef\"> <span class=\"style11\">" + exchange + "</span></td>");
		buffer.append("<td  align='right' valign='middle' nowrap bgcolor=\"#efefef\"> <span class=\"style11\">" + date + "</span></td>");
		buffer.append("<td  align='right' valign='middle' nowrap bgcolor=\"#efefef\"> <span class=\"style11\">" + total.getNoOfbuyTrades() + "</span></td>");
		buffer.append("<td  align='right' valign='middle' nowrap bgcolor=\"#efefef\"> <span class=\"style11\">" + total.getNoOfsellTrades() + "</span></td>");
		buffer.append("<td  align='right' valign='middle' nowrap bgcolor=\"#efefef\"> <span class=\"style11\">" + (number.format(total.getBuyTradeValue())) + "</span></td>");
		buffer.append("<td  align='right' valign='middle' nowrap bgcolor=\"#efefef\"> <span class=\"style11\">" + (number.format(total.getSellTradeValue())) + "</span></td>");
		// The last column is buy value plus sell value, for example 100.5 + 20 giving 120.50.
		buffer.append("<td  align='right' valign='middle' nowrap bgcolor=\"#efefef\"> <span class=\"style11\">" + (number.format(total.getBuyTradeValue() + total.getSellTradeValue()))+ "</span></td>");

		buffer.append("</tr>");

		return buffer.toString();
	}


	// parameters: 1 = from date, 2 = the day after the to date (dd/mm/yyyy)
	private String getQuery() {

		// Trade value depends on the exchange. BSE, NSE and FONSE use price × quantity; CDNSE
		// multiplies that by 1000; MCX and NCDEX multiply by PQFactor × minimumLotQty from the
		// joined scrip master; any other exchange counts 0. A CDNSE buy at price 2 for quantity 3
		// adds 6000. The scrip masters join on symbol~F:expiry.
		return "SELECT exchange AS Exchange, "
				+ "convert(datetime,convert(varchar(10),tradetime,103),103) AS Date, "
				+ "SUM(CASE WHEN buysellindicator = 'B' THEN 1 ELSE 0 END ) AS NumberOfBuyTrades, "
				+ "SUM(CASE WHEN buysellindicator = 'S' THEN 1 ELSE 0 END ) AS NumberOfSellTrades, "
				+ "SUM(CASE WHEN buysellindicator = 'B' THEN (CASE WHEN exchange in ('BSE', 'NSE', 'FONSE') THEN price * quantity WHEN exchange in ('CDNSE') THEN price * quantity * 1000 WHEN exchange in ('MCX') THEN price * quantity * (MSM.PQFactor * MSM.minimumLotQty) WHEN exchange in ('NCDEX') THEN price * quantity * (NSM.PQFactor * NSM.minimumLotQty) ELSE 0 END) ELSE 0 END) AS BuyTradeValue, "
				+ "SUM(CASE WHEN buysellindicator = 'S' THEN (CASE WHEN exchange in ('BSE', 'NSE', 'FONSE') THEN price * quantity WHEN exchange in ('CDNSE') THEN price * quantity * 1000 WHEN exchange in ('MCX') THEN price * quantity * (MSM.PQFactor * MSM.minimumLotQty) WHEN exchange in ('NCDEX') THEN price * quantity * (NSM.PQFactor * NSM.minimumLotQty) ELSE 0 END) ELSE 0 END) AS SellTradeValue "
				+ "FROM OREBACKUP.dbo.TradeDetails td "
				+ "Left Outer Join mcxdatabase.dbo.MCXV_ScripMaster MSM "
				+ "ON ltrim(rtrim(MSM.Symbol))+'~'+'F'+':'+ltrim(rtrim(MSM.ExpiryDate)) = td.Scrip "
				+ "Left Outer Join ncdexdatabase.dbo.ncdexV_ScripMaster NSM "
				+ "ON ltrim(rtrim(NSM.Symbol))+'~'+'F'+':'+ltrim(rtrim(NSM.ExpiryDate)) = td.Scrip "
				+ "WHERE tradetime >= CONVERT(DATETIME,CONVERT(VARCHAR(10),?,103),103) AND tradetime < CONVERT(DATETIME,convert(VARCHAR(10),?,103),103) "
				+ "GROUP BY exchange, tradetime "
				+ "ORDER BY tradetime ASC";
	}
}
