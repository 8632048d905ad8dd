package com.belmebex.tradeanywhere.rulesengine;

import com.belmebex.broadcast.datafeed.FeedReceiver;

import java.util.HashMap;

/**
 * Operations the rules engine exposes to feed handlers and report requests. Reports use "error"
 * when nothing matches. AddFilterToRulesEngine takes a "!"-separated command and returns a status
 * message.
 */
public interface RulesInterface {

	/**
	 * Method quoteArrived.
	 * @param exchange
	 * @param Futures
	 * @param scripCode
	 * @param quoteMap
	 * @param feedProcessor
	 */
	public void quoteArrived(String exchange,boolean Futures,String scripCode,HashMap quoteMap,FeedReceiver feedProcessor);
	/**
	 * Method rulesEngineResult.
	 * @return string
	 */
	public String rulesEngineResult(String filter);
	/**
	 * Method sendValues.
	 * @param values
	 * @param pEnvelope
	 * @param jfdEnvelope
	 */
    public void sendValues(String values,String pEnvelope,String jfdEnvelope);
	/**
	 * Method getQueryModeMarketReport.
	 * @return String
	 */
	public String getQueryModeMarketReport();
        
        public String getQBModeMarketReport(String UserName,String Exchange);
	/**
	 * Method AddFilterToRulesEngine.
	 * @param Exchange
	 * @param AUDString
	 * @return String
	 */
	public String AddFilterToRulesEngine(String Exchange,String AUDString);
}
