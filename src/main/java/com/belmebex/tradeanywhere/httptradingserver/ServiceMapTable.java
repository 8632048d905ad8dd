/*
 * A fixed lookup table that Services uses to turn a requested service name into the fully
 * qualified name of the class that handles it. The table is filled once, in a static initializer,
 * when the class is first used. Lookups are exact and case-sensitive, so a client must send a key
 * exactly as written here. A name that is not a key is tried directly as a class name by Services.
 */
package com.belmebex.tradeanywhere.httptradingserver;

import java.util.HashMap;
import java.util.Map;

public class ServiceMapTable
{
	/**
	 * Public and mutable; it is filled during class initialization, before any code reading it
	 * through this class can run.
	 */
	public static Map<String, String> serviceMap = null;

	static
	{
		// A HashMap keeps one value per key, so a repeated put replaces the earlier entry.
		serviceMap = new HashMap<String, String>();
		// key -> request service name
		// value -> appropriate class to handle the request
		serviceMap.put("TickerPlantServices.addClientToDealer","com.belmebex.tradeanywhere.services.AddClientToDealer");
		// Keys mix leading-case styles ("AddFilter...", "addClient..."); changing case here breaks
		// clients that send the old spelling.
		serviceMap.put("TickerPlantServices.AddFilterToRulesEngine","com.belmebex.tradeanywhere.services.AddFilterToRulesEngine");
		serviceMap.put("TickerPlantServices.BSEQueryForInformation","com.belmebex.tradeanywhere.services.BSEQueryForInformation");
		// The same key is put again further down with the same value, so the later put leaves the
		// mapping unchanged.
		serviceMap.put("TickerPlantServices.loadAllMWatches","com.belmebex.tradeanywhere.services.LoadAllMWatches");
		serviceMap.put("TickerPlantServices.chartData","com.belmebex.tradeanywhere.services.ChartData");
		serviceMap.put("TickerPlantServices.deleteAlert","com.belmebex.tradeanywhere.services.DeleteAlert");
		serviceMap.put("TickerPlantServices.deleteChartTemplate","com.belmebex.tradeanywhere.services.DeleteChartTemplate");
		serviceMap.put("TickerPlantServices.deleteChartPage","com.belmebex.tradeanywhere.services.DeleteChartPage");
		serviceMap.put("TickerPlantServices.deleteMWatch","com.belmebex.tradeanywhere.services.DeleteMWatch");
		serviceMap.put("TickerPlantServices.fundWithdraw","com.belmebex.tradeanywhere.services.FundWithdraw");
		serviceMap.put("TickerPlantServices.getBroadcastMessageLog","com.belmebex.tradeanywhere.services.GetBroadcastMessageLog");
		serviceMap.put("TickerPlantServices.getCompanyInformation","com.belmebex.tradeanywhere.services.GetCompanyInformation");
		serviceMap.put("TickerPlantServices.getCompanyProfile","com.belmebex.tradeanywhere.services.GetCompanyProfile");
		serviceMap.put("TickerPlantServices.getDerivativeChain","com.belmebex.tradeanywhere.services.GetDerivativeChain");
		serviceMap.put("TickerPlantServices.getExpiryDates","com.belmebex.tradeanywhere.services.GetExpiryDates");
		serviceMap.put("TickerPlantServices.getIntradayMessages","com.belmebex.tradeanywhere.services.GetIntradayMessages");
		serviceMap.put("TickerPlantServices.getMarketLot","com.belmebex.tradeanywhere.services.GetMarketLot");
		serviceMap.put("TickerPlantServices.getMarketStatusInfo","com.belmebex.tradeanywhere.services.GetMarketStatusInfo");
		serviceMap.put("TickerPlantServices.getMDepth","com.belmebex.tradeanywhere.services.GetMDepth");
		serviceMap.put("TickerPlantServices.getQBModeMarketReport","com.belmebex.tradeanywhere.services.GetQBModeMarketReport");
		serviceMap.put("TickerPlantServices.getQueryModeMarketReport","com.belmebex.tradeanywhere.services.GetQueryModeMarketReport");
		serviceMap.put("TickerPlantServices.getQuote","com.belmebex.tradeanywhere.services.GetQuote");
		serviceMap.put("TickerPlantServices.getRegisteredKeys","com.belmebex.tradeanywhere.services.GetRegisteredKeys");
		// This key and the next both resolve to GetRoundRobinServer. The second is a fully
		// qualified lowercase alias, so removing either breaks the clients that use it.
		serviceMap.put("TickerPlantServices.getRoundRobinServer","com.belmebex.tradeanywhere.services.GetRoundRobinServer");
		// the client asks for it by this name
		serviceMap.put("com.belmebex.tradeanywhere.services.getRoundRobinServer","com.belmebex.tradeanywhere.services.GetRoundRobinServer");
		serviceMap.put("TickerPlantServices.getRulesEngineResult","com.belmebex.tradeanywhere.services.GetRulesEngineResult");
		// Values are only resolved by Class.forName in Services at request time, so a wrong class
		// name here fails only when that service is requested.
		serviceMap.put("TickerPlantServices.getSecurityInfo","com.belmebex.tradeanywhere.services.GetSecurityInfo");
		serviceMap.put("TickerPlantServices.getStrikePrices","com.belmebex.tradeanywhere.services.GetStrikePrices");
		// Capitalised key, unlike most neighbours; kept as clients send it.
		serviceMap.put("TickerPlantServices.GetTradeAnywhereSystemDetails","com.belmebex.tradeanywhere.services.GetTradeAnywhereSystemDetails");
		serviceMap.put("TickerPlantServices.getUMC","com.belmebex.tradeanywhere.services.GetUMC");
		serviceMap.put("TickerPlantServices.getUsersetCategories","com.belmebex.tradeanywhere.services.GetUsersetCategories");
		serviceMap.put("TickerPlantServices.getUsersetNames","com.belmebex.tradeanywhere.services.GetUsersetNames");
		serviceMap.put("TickerPlantServices.getUsersetTickers","com.belmebex.tradeanywhere.services.GetUsersetTickers");
		serviceMap.put("TickerPlantServices.getWarehouseLookup","com.belmebex.tradeanywhere.services.GetWarehouseLookup");
		serviceMap.put("TickerPlantServices.httpQuoteRetrieval","com.belmebex.tradeanywhere.services.HttpQuoteRetrieval");
		serviceMap.put("TickerPlantServices.listChartTemplates","com.belmebex.tradeanywhere.services.ListChartTemplates");
		serviceMap.put("TickerPlantServices.listMWatches","com.belmebex.tradeanywhere.services.ListMWatches");
		// "ListProfiles" and "LoadProfile" below start with capitals, while listMWatches and
		// loadMWatch do not.
		serviceMap.put("TickerPlantServices.ListProfiles","com.belmebex.tradeanywhere.services.ListProfiles");
		serviceMap.put("TickerPlantServices.loadAlerts","com.belmebex.tradeanywhere.services.LoadAlerts");
		serviceMap.put("TickerPlantServices.loadAllMWatches","com.belmebex.tradeanywhere.services.LoadAllMWatches");
		serviceMap.put("TickerPlantServices.loadChartPage","com.belmebex.tradeanywhere.services.LoadChartPage");
		serviceMap.put("TickerPlantServices.loadChartTemplate","com.belmebex.tradeanywhere.services.LoadChartTemplate");
		serviceMap.put("TickerPlantServices.loadDesktop","com.belmebex.tradeanywhere.services.LoadDesktop");
		serviceMap.put("TickerPlantServices.loadMWatch","com.belmebex.tradeanywhere.services.LoadMWatch");
		serviceMap.put("TickerPlantServices.LoadProfile","com.belmebex.tradeanywhere.services.LoadProfile");
		serviceMap.put("TickerPlantServices.MobileLogin","com.belmebex.tradeanywhere.services.MobileLogin");
		serviceMap.put("TickerPlantServices.saveAlert","com.belmebex.tradeanywhere.services.SaveAlert");
		serviceMap.put("TickerPlantServices.saveChartPage","com.belmebex.tradeanywhere.services.SaveChartPage");
		serviceMap.put("TickerPlantServices.saveChartTemplate","com.belmebex.tradeanywhere.services.SaveChartTemplate");
		serviceMap.put("TickerPlantServices.saveDesktop","com.belmebex.tradeanywhere.services.SaveDesktop");
		serviceMap.put("TickerPlantServices.saveMWatch","com.belmebex.tradeanywhere.services.SaveMWatch");
		serviceMap.put("TickerPlantServices.searchClient","com.belmebex.tradeanywhere.services.SearchClient");
		serviceMap.put("TickerPlantServices.searchMultipleContracts","com.belmebex.tradeanywhere.services.SearchMultipleContracts");
		serviceMap.put("TickerPlantServices.searchProduct","com.belmebex.tradeanywhere.services.SearchProduct");
		serviceMap.put("TickerPlantServices.searchTicker","com.belmebex.tradeanywhere.services.SearchTicker");
		serviceMap.put("TickerPlantServices.streamerLogin","com.belmebex.tradeanywhere.services.StreamerLogin");
		serviceMap.put("TickerPlantServices.updateUserInfo","com.belmebex.tradeanywhere.services.UpdateUserInfo");
		serviceMap.put("TickerPlantServices.GetLongTermExpiryDate","com.belmebex.tradeanywhere.services.GetLongTermExpiryDate");
		serviceMap.put("TickerPlantServices.GetExchangePermission","com.belmebex.tradeanywhere.services.GetExchangePermission");
		serviceMap.put("TickerPlantServices.GetUserProperties","com.belmebex.tradeanywhere.services.GetUserProperties");
		// Key and class name differ: GetTradeSummary requests run GetStatistics.
		serviceMap.put("TickerPlantServices.GetTradeSummary","com.belmebex.tradeanywhere.services.GetStatistics");
		serviceMap.put("TickerPlantServices.getSpecifiedQuote","com.belmebex.tradeanywhere.services.GetSpecifiedQuote");
		// New services are added as further entries here, with the key exactly as the client sends
		// it.
		serviceMap.put("TickerPlantServices.getIndianMarkets","com.belmebex.tradeanywhere.services.GetIndianMarkets");
	}
}
