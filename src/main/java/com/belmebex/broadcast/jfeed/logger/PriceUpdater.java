/*
 * Buffers arrays of string parameters handed in by producers and runs them as stored-procedure
 * calls on one background thread. addToBuffer inserts each record at the front of a shared list
 * under that list's lock, and run takes records from the end, so they execute in arrival order.
 * Element 0 of a record is the call text, and its uppercased form keys a cache of
 * CallableStatements that createCall builds and run closes when its loop ends. start must come
 * before any work is done; stop ends the loop, waits for the thread, then discards the buffer.
 */
package com.belmebex.broadcast.jfeed.logger;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

public class PriceUpdater implements Runnable {
	/* variable declaration */
	private ArrayList memory = null;
	private Connection connection = null;
	/**
	 * CallableStatements keyed by the uppercased call text, reused across records and closed
	 * together when run exits.
	 */
	private Map stmtRepository = null;
	private Thread cPriceUpdater = null;
	/**
	 * Volatile because stop writes it on one thread while the worker thread reads it on each pass.
	 */
	private volatile boolean isRunning = false;
	private  Statement statemet = null;
	private static Logger belmebexLogger = Logger.getLogger(UpdateDatabase.class);
	
	/**
	 * The worker thread is created here but not started; a failure to create the statement is
	 * rethrown carrying only its message.
	 */
	public PriceUpdater(Connection con) throws RuntimeException{
		connection = con;
		try{
			statemet = connection.createStatement();
		}catch (Exception e) {
			throw new RuntimeException(e.getLocalizedMessage());
		}
		
		this.memory = new ArrayList(1000);
		this.stmtRepository = new HashMap();
		this.cPriceUpdater = new Thread(this,"Current Price DB Updater");
		
	}
	
	public void start(){
		this.isRunning = true;
		this.cPriceUpdater.setPriority(Thread.MAX_PRIORITY);
		this.cPriceUpdater.start();
	}
	
	
	
	public boolean isRunning(){
		return this.isRunning;
	}
	
	public void run(){
		CallableStatement prePare = null;
		String[] cpricesParams = null;
		
		try{
			// Waits one second before the first poll; an interrupt during this wait is ignored.
			Thread.sleep(1000);
		}catch (Exception e) {
		
		}
		while(isRunning) {
		
			try{
				
			
				// An empty buffer causes a 10 ms sleep; when addToBuffer interrupts the sleep, the
				// loop restarts at once instead of waiting.
				if(memory.size() == 0) {
					try{
						Thread.currentThread().sleep(10);
					}catch (InterruptedException ie) {
						continue;
					}
				}
							
				
				// The size is checked outside the lock; this is sound while the loop runs because
				// removals happen only on this thread.
				if(this.memory.size()>0){
					synchronized(this.memory){
						cpricesParams = (String[])this.memory.remove(this.memory.size()-1);
					}
								
					
					if(cpricesParams != null){
						// Only records whose call text starts with "{CALL", in any case, are
						// executed; any other record is removed and dropped.
						if(cpricesParams[0].toUpperCase().startsWith("{CALL")){
								
							if(stmtRepository.containsKey(cpricesParams[0].toUpperCase())){
								prePare = (CallableStatement) stmtRepository.get(cpricesParams[0].toUpperCase());
							}else{
									prePare = createCall(cpricesParams[0]);
							}
								
								// Array element i binds to parameter i, as a string, so a record
								// of length n binds n-1 parameters.
								for (int i=1;i<cpricesParams.length;i++){
									prePare.setString(i,cpricesParams[i]);
								}
								
							prePare.execute();
							}
					}	
				}
			}catch (Exception e) {
				// The failing record was already removed before execution, so it is logged and not
				// retried.
				belmebexLogger.debug(new StringBuffer("unable to update current prices for ").append(cpricesParams[0]).append(" ").append(e.getLocalizedMessage()).toString());
				// After a failed record, the queued records stay in the buffer for the next pass.
			}
			
		}
		
		// Runs once the flag is cleared; a failure to close one statement does not stop the others
		// from closing.
		Iterator iterator = stmtRepository.keySet().iterator();
		while(iterator.hasNext()){
			try{
				String key = (String)iterator.next();
				prePare = (CallableStatement)stmtRepository.get(key);
				if(prePare != null)
					prePare.close();
			}catch (Exception e) {
				
			}
			
		}
	}
	
	public void stop(){
		this.isRunning = false;
		try{
			// Waits until run has closed its cached statements; if the wait is interrupted, the
			// interrupt flag is restored and cleanup goes on.
			this.cPriceUpdater.join();
		}catch (InterruptedException ie) {
			Thread.currentThread().interrupt();
		}
		this.cPriceUpdater = null;
		this.memory.clear();
		// addToBuffer must not be called after this point, since the buffer reference is gone.
		this.memory = null;
		
		
	}
		
	/**
	 * Picks a placeholder list from the name's suffix, so the name must end with a known table
	 * kind. For example, "NSE^CurrentPrices" loses its caret and becomes "{CALL
	 * NSECurrentPrices(...)}". A name with no known suffix, such as "{CALL x(?)}", is prepared
	 * unchanged.
	 */
	private CallableStatement createCall(String spName) throws SQLException {
		
		CallableStatement call = null;
		String query = null;
		if(spName!=null && this.connection !=null ) {
			if(spName.endsWith("CurrentPrices")) {
				if(spName.indexOf("^") != -1){
					query = new StringBuffer("{CALL ").append(spName.substring(0,spName.indexOf("^"))).append(spName.substring(spName.indexOf("^")+1,spName.length())).append("(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}").toString();
				}else{
					query = new StringBuffer("{CALL ").append(spName).append("(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}").toString();
				}
				
			}else if(spName.endsWith("MarketDepth")) {
				if(spName.endsWith("BSEMarketDepth")){
					query = new StringBuffer("{CALL ").append(spName).append("(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}").toString();
				}else if(spName.endsWith("NSEMarketDepth")){
					query = new StringBuffer("{CALL ").append(spName).append("(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}").toString();
				}
			}else if(spName.endsWith("IntradayPrices")) {
				query = new StringBuffer("{CALL ").append(spName).append("(?,?,?,?,?,?,?,?,?,?,?,?)}").toString();
			}else {
				query = spName;
			}
			
			call = this.connection.prepareCall(query);
			
			if(call != null ) {
				// The statement is cached under the uppercased original name rather than the built
				// query, which is what run looks up; a null name or connection yields null with
				// nothing cached.
				this.stmtRepository.put(spName.toUpperCase(),call);
			}
		}
		return call;
	}
	
	private void insetIntoDB(String exchange, String table,String[] cpricesParams) {
		
		PreparedStatement pStatement = null;
		String query = null;
		if(table.trim().equalsIgnoreCase("CurrentPrices")){
			query = new StringBuffer("INSERT INTO " ).append(exchange).append(table).append(" VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)").toString();
			try{
				pStatement = connection.prepareStatement(query);
				pStatement.setString(1,cpricesParams[1]);
				pStatement.setDate(2,new java.sql.Date(java.util.Date.parse(cpricesParams[2])));
				for (int i=3;i<34;i++){
						pStatement.setString(i,cpricesParams[i]);
				}
				pStatement.execute();
				pStatement.close();
			}catch(SQLException sqlEx){
				
				System.out.print("[ ");
				for (int i = 1; i < cpricesParams.length; i++) {
					System.out.print(new StringBuffer(" ").append(cpricesParams[i]).toString());
				}
				System.out.print(" ]\n");
				
				belmebexLogger.warn(new StringBuffer(" ").append(sqlEx.getLocalizedMessage()).toString());
			}
				
		}else if(table.trim().equalsIgnoreCase("IntradayPrices")){
			if(exchange.equalsIgnoreCase("NSE") || exchange.equalsIgnoreCase("BSE")){
				query = new StringBuffer("INSERT INTO " ).append(exchange).append(table).append("(ScripCode, LastTradeTime, LastTradePrice, TotalTradedQty, LTQ, LastTradedValue, LastNoOfTrades) VALUES(?,?,?,?,?,?,?)").toString();
				try{
				pStatement = connection.prepareStatement(query);
					pStatement.setString(1,cpricesParams[1]);
					pStatement.setDate(2,new java.sql.Date(java.util.Date.parse(cpricesParams[2])));
					for (int i=3;i<cpricesParams.length;i++){
							pStatement.setString(i,cpricesParams[i]);
					}
					pStatement.execute();
				    pStatement.close();
				}catch(SQLException sqlEx){
					
					System.out.print("[ ");
					for (int i = 1; i < cpricesParams.length; i++) {
						System.out.print(new StringBuffer(" ").append(cpricesParams[i]).toString());
					}
					System.out.print(" ]\n");
					
					belmebexLogger.warn(new StringBuffer(" ").append(sqlEx.getLocalizedMessage()).toString());
				}
			}else{
				query = new StringBuffer("INSERT INTO " ).append(exchange).append(table).append(" VALUES(?,?,?,?,?,?,?,?,?,?,?,?)").toString();
			}
				
		}else if(table.trim().equalsIgnoreCase("MarketDepth")){
			if(exchange.equalsIgnoreCase("NSE")){
				query = new StringBuffer("INSERT INTO " ).append(exchange).append(table).append(" VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)").toString();
			}else if(exchange.equalsIgnoreCase("BSE")){
				query = new StringBuffer("INSERT INTO " ).append(exchange).append(table).append(" VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)").toString();
			}
		}
		
	}
	
	private boolean isRecordExists(String table, String scripcode) throws RuntimeException{
		if (table!=null && scripcode != null && statemet != null){
			String query = new StringBuffer("SELECT COUNT(*) FROM ").append(table).append(" WHERE ScripCode = ?").toString();
		
			try{
				PreparedStatement pStatement = connection.prepareStatement(query);
				pStatement.setString(1,scripcode);
				ResultSet result = pStatement.executeQuery();
				result.next(); //Check for rows
				int count = result.getInt(1);
				pStatement.close();
				if(count==0){
					return false;
				}else {
					return true;
				}
			}catch(Exception exception) {
				throw new RuntimeException (exception.getLocalizedMessage());
			}
				
		}else{
			throw new RuntimeException (" table and scripcode vallue are not allowed as null");
		}
	}
	
	public void addToBuffer(String[] prices){
		synchronized(this.memory){
			// Inserting at index 0 shifts every queued element, while run removes from the tail to
			// keep removal cheap.
			this.memory.add(0,prices);
		}
		// Once more than 100 records are queued, the worker is interrupted so that it skips the
		// rest of its idle sleep.
		if( this.memory.size() > 100) {
				this.cPriceUpdater.interrupt();
		}
	}

}
