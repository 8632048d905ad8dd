/*
 * Describes binary row layouts for a set of exchange feed keys and answers column and field-type
 * questions for a quote table. The constructor fills a map from keys such as "NSE" or "BSEMD" to
 * arrays of rows, each giving a field name and a type constant, and getBinaryQuoteStructure hands
 * that map out as it is. initialize takes a caret-separated exchange list and assigns the
 * inherited field lists, packet layouts and column names that the other methods read, so their
 * results reflect what initialize last set. The column methods tokenize those comma lists into
 * title arrays or caret strings, prefixing names with an exchange code and a dot when several
 * exchanges are loaded. The field predicates strip such prefixes and compare the rest
 * case-insensitively against fixed name sets.
 */
package com.belmebex.mp2kmobile;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Extends ExchangeFeedsInterface and takes from it the type constants used in the rows (FLOAT,
 * INT, SHORT, BYTE, CHAR, DATE, LONG, DOUBLE), the results NUMBER, IMAGE and STRING, and every
 * list field that initialize assigns, since none of these is declared in this class.
 */
public class TradingFeeds extends ExchangeFeedsInterface {

    /**
     * Field names shared by the row arrays below and by the name tests in getFieldType,
     * getChangeColor and isQuantityField. The arrays use them by simple name, so these
     * declarations must stay above every array that uses them: Java rejects a forward reference to
     * an instance field inside another field's initializer.
     */
    private String dqfBidQty = "BidQty";
    private String dqfBidPrice = "BidPrice";
    private String dqfClose = "Close";
    private String dqfLTP = "LTP";
    private String dqfHigh = "High";
    private String dqfLTQ = "LTQ";
    private String dqfLow = "Low";
    private String dqfOfferPrice = "OfferPrice";
    private String dqfOfferQty = "OfferQty";
    private String dqfOpen = "Open";
    private String dqfPerChange = "%Change";
    private String dqfStrkPrice = "StrikePrice";
    private String dqfTotBuyQty = "TotalBuyQty";
    private String dqfTotSellQty = "TotalSellQty";
    private String dqfTTQ = "TTQ";
    private String dqfTTV = "TTV";
    private String dqfWgtAvg = "WeightedAverage";
    private String dqfOpenInterest = "OpenInterest";
    /**
     * Layout under the "BSE" key, 18 rows, each holding a field name, a type constant, -1 and an
     * empty string, as in every array in this class. Nothing in this class reads the rows; they
     * are only stored in the constructor's map and returned by getBinaryQuoteStructure, so a
     * change to order or type here reaches only the code that consumes that map.
     */
    private Object[][] binaryBSEQuoteStructure = new Object[][]{
        {dqfLTP, FLOAT, -1, ""}, {dqfBidPrice, FLOAT, -1, ""}, {dqfBidQty, INT, -1, ""}, {dqfOfferPrice, FLOAT, -1, ""},
        {dqfOfferQty, INT, -1, ""}, {dqfHigh, FLOAT, -1, ""}, {dqfLow, FLOAT, -1, ""}, {dqfOpen, FLOAT, -1, ""},
        {dqfClose, FLOAT, -1, ""}, {dqfTotBuyQty, INT, -1, ""}, {dqfTotSellQty, INT, -1, ""}, {dqfLTQ, INT, -1, ""},
        {dqfTTQ, INT, -1, ""}, {dqfTTV, BYTE, -1, ""}, {"NoOfTrades", INT, -1, ""}, {dqfWgtAvg, FLOAT, -1, ""},
        {"LowerCKTLimit", FLOAT, -1, ""}, {"UpperCKTLimit", FLOAT, -1, ""}
    };
    /**
     * Layout for "BSEMD": a SHORT NOOFRECS row followed by BestBuyRate, BestBuyQty, BestSellRate
     * and BestSellQty, without the order-count and flag rows of the shared depth layout below.
     */
    private Object[][] binaryBSEMDepthStructure = new Object[][]{
        {"NOOFRECS", SHORT, -1, ""}, {"BestBuyRate", FLOAT, -1, ""}, {"BestBuyQty", INT, -1, ""},
        {"BestSellRate", FLOAT, -1, ""}, {"BestSellQty", INT, -1, ""}
    };
    /**
     * Layout for "BSETOUCHLINE". The first four names are written as literals but hold the same
     * text as dqfBidPrice, dqfBidQty, dqfOfferPrice and dqfOfferQty, so the rows match those in
     * the quote layouts.
     */
    private Object[][] binaryBSETouchLineStructure = new Object[][]{
        {"BidPrice", FLOAT, -1, ""}, {"BidQty", INT, -1, ""}, {"OfferPrice", FLOAT, -1, ""},
        {"OfferQty", INT, -1, ""}, {dqfLTP, FLOAT, -1, ""}
    };
    /**
     * One depth layout shared by six keys: NSEMD, FONSEMD, CDNSEMD, MCXMD, NCDEXMD and MCXSXMD.
     * The map stores this same array object under each key, so editing a row through any one of
     * them changes it for all six.
     */
    private Object[][] binaryMDepthStructure = new Object[][]{
        {"NOOFRECS", SHORT, -1, ""}, {"BestBuyRate", FLOAT, -1, ""}, {"BestBuyQty", INT, -1, ""}, {"BuyOrders", INT, -1, ""},
        {"BuyFlag", BYTE, -1, ""}, {"BestSellRate", FLOAT, -1, ""}, {"BestSellQty", INT, -1, ""}, {"SellOrders", INT, -1, ""},
        {"SellFlag", BYTE, -1, ""}
    };
    /**
     * Layout for "NSE" with 18 rows. The "SPREAD" layout further down repeats these rows in the
     * same order and adds ReferencePrice at the end.
     */
    private Object[][] binaryNSEQuoteStructure = new Object[][]{
        {"BidPrice", FLOAT, -1, ""}, {"BidQty", INT, -1, ""}, {"OfferPrice", FLOAT, -1, ""}, {"OfferQty", INT, -1, ""},
        {dqfTTQ, INT, -1, ""}, {"TradingStatus", CHAR, -1, ""}, {dqfHigh, FLOAT, -1, ""}, {dqfLow, FLOAT, -1, ""},
        {dqfOpen, FLOAT, -1, ""}, {dqfClose, FLOAT, -1, ""}, {dqfLTP, FLOAT, -1, ""}, {dqfLTQ, INT, -1, ""},
        {dqfWgtAvg, FLOAT, -1, ""}, {dqfTotBuyQty, INT, -1, ""}, {dqfTotSellQty, INT, -1, ""}, {dqfTTV, BYTE, -1, ""},
        {"LowerCKTLimit", FLOAT, -1, ""}, {"UpperCKTLimit", FLOAT, -1, ""}
    };
    /**
     * Layout for "FONSE" with 19 rows. binaryCDNSEQuoteStructure holds identical rows in a
     * separate array, so changing one does not change the other.
     */
    private Object[][] binaryFONSEQuoteStructure = new Object[][]{
        {"MarketType", CHAR, -1, ""}, {dqfOpen, FLOAT, -1, ""}, {dqfHigh, FLOAT, -1, ""}, {dqfLow, FLOAT, -1, ""},
        {dqfClose, FLOAT, -1, ""}, {dqfLTP, FLOAT, -1, ""}, {dqfTTQ, INT, -1, ""}, {dqfTTV, BYTE, -1, ""},
        {dqfBidPrice, FLOAT, -1, ""}, {dqfOfferPrice, FLOAT, -1, ""}, {dqfBidQty, INT, -1, ""}, {dqfOfferQty, INT, -1, ""},
        {"SecurityStatus", CHAR, -1, ""}, {dqfLTQ, INT, -1, ""}, {dqfWgtAvg, FLOAT, -1, ""}, {dqfTotBuyQty, INT, -1, ""},
        {dqfTotSellQty, INT, -1, ""}, {"LowerCKTLimit", FLOAT, -1, ""}, {"UpperCKTLimit", FLOAT, -1, ""}
    };
    /**
     * Layout for "MFNSE". Unlike the exchange quote layouts it has no bid, offer or LTP rows and
     * carries two DATE rows; the touchline layout after it keeps LogTime, Symbol, Series and the
     * NAV price and date rows.
     */
    private Object[][] binaryMFNSEQuoteStructure = new Object[][]{
        {"LogTime", DATE, -1, ""}, {"Symbol", CHAR, -1, ""}, {"Series", CHAR, -1, ""}, {"Category", CHAR, -1, ""},
        {"Token", INT, -1, ""}, {"SchemeName", CHAR, -1, ""}, {"NAV", FLOAT, -1, ""}, {"BuyNAVPrice", FLOAT, -1, ""},
        {"SellNAVPrice", FLOAT, -1, ""}, {"NAVDate", DATE, -1, ""}, {"RTSchemeCode", CHAR, -1, ""},
        {"AMCSchemeCode", CHAR, -1, ""}, {"AMCCode", CHAR, -1, ""}, {"ISIN", CHAR, -1, ""}
    };
    private Object[][] binaryMFNSETouchLineStructure = new Object[][]{{"LogTime", DATE, -1, ""},
    {"Symbol", CHAR, -1, ""}, {"Series", CHAR, -1, ""}, {"NAV", FLOAT, -1, ""}, {"BuyNAVPrice", FLOAT, -1, ""},
    {"SellNAVPrice", FLOAT, -1, ""}, {"NAVDate", DATE, -1, ""}};
    /**
     * Layout under "TRADETICKS": LTQ, LTP and an INT OpenInterest. The FONSE variant below stores
     * OpenInterest as FLOAT and adds ChangeInOI, so the two keys do not describe the same rows.
     */
    private Object[][] binaryNSETickTradeStructure = new Object[][]{{dqfLTQ, INT, -1, ""}, {dqfLTP, FLOAT, -1, ""},
    {dqfOpenInterest, INT, -1, ""}};
    private Object[][] binaryFONSETickTradeStructure = new Object[][]{
        {dqfLTQ, INT, -1, ""}, {dqfLTP, FLOAT, -1, ""}, {dqfOpenInterest, FLOAT, -1, ""}, {"ChangeInOI", FLOAT, -1, ""}
    };
    /**
     * Layout for "BSEOPENINTEREST": an INT OpenInterest followed by a FLOAT ChangeInOI.
     */
    private Object[][] binaryBSEOpenInterestStructure = new Object[][]{{dqfOpenInterest, INT, -1, ""}, {"ChangeInOI", FLOAT, -1, ""}};
    private Object[][] binaryCDNSEQuoteStructure = new Object[][]{{"MarketType", CHAR, -1, ""}, {dqfOpen, FLOAT, -1, ""},
    {dqfHigh, FLOAT, -1, ""}, {dqfLow, FLOAT, -1, ""}, {dqfClose, FLOAT, -1, ""}, {dqfLTP, FLOAT, -1, ""},
    {dqfTTQ, INT, -1, ""}, {dqfTTV, BYTE, -1, ""}, {dqfBidPrice, FLOAT, -1, ""}, {dqfOfferPrice, FLOAT, -1, ""},
    {dqfBidQty, INT, -1, ""}, {dqfOfferQty, INT, -1, ""}, {"SecurityStatus", CHAR, -1, ""},
    {dqfLTQ, INT, -1, ""}, {dqfWgtAvg, FLOAT, -1, ""}, {dqfTotBuyQty, INT, -1, ""},
    {dqfTotSellQty, INT, -1, ""}, {"LowerCKTLimit", FLOAT, -1, ""}, {"UpperCKTLimit", FLOAT, -1, ""}};

    /**
     * Layout for "NCDEX": the FONSE rows up to TotalSellQty, then a FLOAT OpenInterest in place of
     * the two circuit-limit rows.
     */
    private Object[][] binaryNCDEXQuoteStructure = new Object[][]{{"MarketType", CHAR, -1, ""}, {dqfOpen, FLOAT, -1, ""},
    {dqfHigh, FLOAT, -1, ""}, {dqfLow, FLOAT, -1, ""}, {dqfClose, FLOAT, -1, ""}, {dqfLTP, FLOAT, -1, ""},
    {dqfTTQ, INT, -1, ""}, {dqfTTV, BYTE, -1, ""}, {dqfBidPrice, FLOAT, -1, ""}, {dqfOfferPrice, FLOAT, -1, ""},
    {dqfBidQty, INT, -1, ""}, {dqfOfferQty, INT, -1, ""}, {"SecurityStatus", CHAR, -1, ""},
    {dqfLTQ, INT, -1, ""}, {dqfWgtAvg, FLOAT, -1, ""}, {dqfTotBuyQty, INT, -1, ""},
    {dqfTotSellQty, INT, -1, ""}, {dqfOpenInterest, FLOAT, -1, ""}};

    /**
     * Layout shared by the "MCX" and "MCXSX" keys: no SecurityStatus or circuit-limit rows, but a
     * DATE LastTradeTime row ahead of a FLOAT OpenInterest.
     */
    private Object[][] binaryMCXQuoteStructure = new Object[][]{{"MarketType", CHAR, -1, ""}, {dqfOpen, FLOAT, -1, ""}, {dqfHigh, FLOAT, -1, ""}, {dqfLow, FLOAT, -1, ""},
    {dqfClose, FLOAT, -1, ""}, {dqfLTP, FLOAT, -1, ""}, {dqfTTQ, INT, -1, ""}, {dqfTTV, BYTE, -1, ""}, {dqfBidPrice, FLOAT, -1, ""}, {dqfOfferPrice, FLOAT, -1, ""},
    {dqfBidQty, INT, -1, ""}, {dqfOfferQty, INT, -1, ""}, {dqfLTQ, INT, -1, ""}, {dqfWgtAvg, FLOAT, -1, ""}, {dqfTotBuyQty, INT, -1, ""}, {dqfTotSellQty, INT, -1, ""}, {"LastTradeTime", DATE, -1, ""}, {dqfOpenInterest, FLOAT, -1, ""}};
    /**
     * Layout for "ASX", the only array here that uses LONG, for its LTQ, TTV and TTQ rows, where
     * the other quote layouts use INT or BYTE.
     */
    private Object[][] binaryASXQuoteStructure = new Object[][]{{dqfOpen, FLOAT, -1, ""}, {dqfClose, FLOAT, -1, ""}, {dqfHigh, FLOAT, -1, ""}, {dqfLow, FLOAT, -1, ""},
    {dqfLTP, FLOAT, -1, ""}, {dqfLTQ, LONG, -1, ""}, {dqfTTV, LONG, -1, ""}, {dqfTTQ, LONG, -1, ""}};
    /**
     * Layout for "ASXMD": besides the NOOFRECS count and the best rates and quantities it carries
     * an INT OrderDepthPosition and two BYTE rows, BidAskFlag and Action.
     */
    private Object[][] binaryASXMDepthStructure = new Object[][]{
        {"NOOFRECS", SHORT, -1, ""}, {"OrderDepthPosition", INT, -1, ""}, {"BidAskFlag", BYTE, -1, ""}, {"Action", BYTE, -1, ""},
        {"BestBuyRate", FLOAT, -1, ""}, {"BestBuyQty", INT, -1, ""}, {"BestSellRate", FLOAT, -1, ""}, {"BestSellQty", INT, -1, ""}
    };
    /**
     * Layout for "ASXTOUCHLINE": the BSE touchline rows without the trailing LTP.
     */
    private Object[][] binaryASXTouchlineStructure = new Object[][]{{"BidPrice", FLOAT, -1, ""}, {"BidQty", INT, -1, ""},
    {"OfferPrice", FLOAT, -1, ""}, {"OfferQty", INT, -1, ""}};
    /**
     * Index layout shared by the BSE, MCX, NCDEX, ACE and MCXSX index keys. "NSEINDICES" uses the
     * longer array below, which appends 52WeekHigh, 52WeekLow and a DOUBLE MarketCapitalization.
     */
    private Object[][] binaryIndicesStructure = new Object[][]{{dqfHigh, FLOAT, -1, ""}, {dqfLow, FLOAT, -1, ""}, {dqfOpen, FLOAT, -1, ""},
    {dqfClose, FLOAT, -1, ""}, {dqfLTP, FLOAT, -1, ""}};
    private Object[][] binaryNSEIndicesStructure = new Object[][]{{dqfHigh, FLOAT, -1, ""}, {dqfLow, FLOAT, -1, ""}, {dqfOpen, FLOAT, -1, ""},
    {dqfClose, FLOAT, -1, ""}, {dqfLTP, FLOAT, -1, ""}, {"52WeekHigh", FLOAT, -1, ""}, {"52WeekLow", FLOAT, -1, ""},
    {"MarketCapitalization", DOUBLE, -1, ""}};
    /**
     * Layout under "HISTORYPACKET", 18 rows: mostly CHAR descriptors, FLOAT rows for PQFactor, the
     * margin multipliers, the circuit limits and the 52-week values, and one BYTE CALevel row.
     */
    private Object[][] historyQuoteUpdateStructure = new Object[][]{
        {"PQFactor", FLOAT, -1, ""}, {"TradingUnit", CHAR, -1, ""}, {"GroupName", CHAR, -1, ""},
        {"MarginBuyMultiplier", FLOAT, -1, ""}, {"MarginSellMultiplier", FLOAT, -1, ""}, {"LowerCKTLimit", FLOAT, -1, ""}, {"UpperCKTLimit", FLOAT, -1, ""},
        {"CALevel", BYTE, -1, ""}, {"PriceUnit", CHAR, -1, ""}, {"QtyUnit", CHAR, -1, ""}, {"ND", CHAR, -1, ""}, {"CA", CHAR, -1, ""},
        {"Instrument", CHAR, -1, ""}, {"ScripName", CHAR, -1, ""}, {"ExchangeGroup", CHAR, -1, ""}, {"BoardLotQty", CHAR, -1, ""},
        {"52WeekHigh", FLOAT, -1, ""}, {"52WeekLow", FLOAT, -1, ""}
    };
    /**
     * Layout for "ACEMD": the order-count rows of the shared depth layout, but without BuyFlag and
     * SellFlag.
     */
    private Object[][] binaryACEMDepthStructure = new Object[][]{{"NOOFRECS", SHORT, -1, ""}, {"BestBuyRate", FLOAT, -1, ""}, {"BestBuyQty", INT, -1, ""},
    {"BuyOrders", INT, -1, ""}, {"BestSellRate", FLOAT, -1, ""}, {"BestSellQty", INT, -1, ""}, {"SellOrders", INT, -1, ""}};

    /**
     * Layout for "ACE" with 16 rows; here LTQ and a DATE LastTradeTime come before Open, High, Low
     * and Close, and WeightedAverage is last.
     */
    private Object[][] binaryACEQuoteStructure = new Object[][]{{dqfLTP, FLOAT, -1, ""}, {dqfBidPrice, FLOAT, -1, ""}, {dqfOfferPrice, FLOAT, -1, ""}, {dqfBidQty, INT, -1, ""},
    {dqfOfferQty, INT, -1, ""}, {dqfLTQ, INT, -1, ""}, {"LastTradeTime", DATE, -1, ""}, {dqfOpen, FLOAT, -1, ""}, {dqfHigh, FLOAT, -1, ""}, {dqfLow, FLOAT, -1, ""},
    {dqfClose, FLOAT, -1, ""}, {dqfTTQ, INT, -1, ""}, {dqfOpenInterest, FLOAT, -1, ""}, {"LowerCKTLimit", FLOAT, -1, ""}, {"UpperCKTLimit", FLOAT, -1, ""}, {dqfWgtAvg, FLOAT, -1, ""}};
    private Object[][] binarySpreadQuoteStructure = new Object[][]{
        {dqfBidPrice, FLOAT, -1, ""}, {dqfBidQty, INT, -1, ""}, {dqfOfferPrice, FLOAT, -1, ""}, {dqfOfferQty, INT, -1, ""},
        {dqfTTQ, INT, -1, ""}, {"TradingStatus", CHAR, -1, ""}, {dqfHigh, FLOAT, -1, ""}, {dqfLow, FLOAT, -1, ""},
        {dqfOpen, FLOAT, -1, ""}, {dqfClose, FLOAT, -1, ""}, {dqfLTP, FLOAT, -1, ""}, {dqfLTQ, INT, -1, ""},
        {dqfWgtAvg, FLOAT, -1, ""}, {dqfTotBuyQty, INT, -1, ""}, {dqfTotSellQty, INT, -1, ""}, {dqfTTV, BYTE, -1, ""},
        {"LowerCKTLimit", FLOAT, -1, ""}, {"UpperCKTLimit", FLOAT, -1, ""}, {"ReferencePrice", FLOAT, -1, ""}
    };
    /**
     * Layout for "NSEAU": auction number and SHORT status, the buy and sell totals with their best
     * prices, the auction price and quantity, then LTQ and LTP; NSEAUTRADEDATA below holds only
     * that last pair.
     */
    private Object[][] binaryNSEAuctionStructure = new Object[][]{{"AuctionNumber", INT, -1, ""}, {"AuctionStatus", SHORT, -1, ""},
    {"InitiatorType", CHAR, -1, ""}, {dqfTotBuyQty, INT, -1, ""}, {"BestBuyPrice", FLOAT, -1, ""}, {dqfTotSellQty, INT, -1, ""}, {"BestSellPrice", FLOAT, -1, ""},
    {"AuctionPrice", FLOAT, -1, ""}, {"AuctionQty", INT, -1, ""}, {"SettlementPeriod", INT, -1, ""}, {dqfLTQ, INT, -1, ""}, {dqfLTP, FLOAT, -1, ""}};
    /**
     * Layout for "BSEAU"; of the NSE auction rows it shares only AuctionNumber and AuctionQty.
     */
    private Object[][] binaryBSEAuctionStructure = new Object[][]{{"AuctionNumber", INT, -1, ""}, {"SettlementNumber", INT, -1, ""},
    {"NoticeNumber", CHAR, -1, ""}, {"AuctionQty", INT, -1, ""}, {"CutOffRate", FLOAT, -1, ""}, {"HawalaRate", FLOAT, -1, ""}, {"ClosingRate", FLOAT, -1, ""},
    {"CloseOutRate", FLOAT, -1, ""}, {"FloorPrice", FLOAT, -1, ""}, {"MarketLot", INT, -1, ""}, {"Tick", SHORT, -1, ""}};
    private Object[][] binaryNSEAuctionTradeData = new Object[][]{{dqfLTQ, INT, -1, ""}, {dqfLTP, FLOAT, -1, ""}};
    private Object[][] binaryACEStaticPackStructure = new Object[][]{{"LowerCircuit", FLOAT, -1, ""}, {"UpperCircuit", FLOAT, -1, ""}};
    /**
     * Circuit-limit pair that the constructor stores under BSESTATIC, NSESTATIC and FONSESTATIC,
     * the same array object under all three keys.
     */
    private Object[][] binaryBSEStaticPackStructure = new Object[][]{{"LowerCKTLimit", FLOAT, -1, ""}, {"UpperCKTLimit", FLOAT, -1, ""}};
    private Object[][] binaryNSEStaticPackStructure = new Object[][]{{"LowerCKTLimit", FLOAT, -1, ""}, {"UpperCKTLimit", FLOAT, -1, ""}};
    private Object[][] binaryFONSEStaticPackStructure = new Object[][]{{"LowerCKTLimit", FLOAT, -1, ""}, {"UpperCKTLimit", FLOAT, -1, ""}};
    /**
     * Static layout shared by "MCXSTATIC" and "MCXSXSTATIC": circuit limits followed by the
     * 52-week rows. The NCDEX static array has the same four rows in a separate array.
     */
    private Object[][] binaryMCXStaticPackStructure = new Object[][]{{"LowerCKTLimit", FLOAT, -1, ""}, {"UpperCKTLimit", FLOAT, -1, ""},
    {"52WeekHigh", FLOAT, -1, ""}, {"52WeekLow", FLOAT, -1, ""}};
    private Object[][] binaryMCXStaticPackStructure_multiplier = new Object[][]{{"MarginBuyMultiplier", FLOAT, -1, ""}, {"MarginSellMultiplier", FLOAT, -1, ""}};
    private Object[][] binaryNCDEXStaticPackStructure = new Object[][]{{"LowerCKTLimit", FLOAT, -1, ""}, {"UpperCKTLimit", FLOAT, -1, ""},
    {"52WeekHigh", FLOAT, -1, ""}, {"52WeekLow", FLOAT, -1, ""}};
    private Object[][] binaryFOBSEStaticPackStructure = new Object[][]{{"LowerCKTLimit", FLOAT, -1, ""}, {"UpperCKTLimit", FLOAT, -1, ""}};
    /**
     * Maps each key to its row array. It is assigned in the constructor and returned as the same
     * object by getBinaryQuoteStructure.
     */
    private Map<String, Object[][]> exchangeQuoteStructureMap = null;

    /**
     * Registers every layout key. Keys are plain strings in a HashMap, so lookups are
     * case-sensitive: "HaSTC" and "HASTC" are different keys. Quote keys are mostly the bare
     * exchange code, depth keys add "MD", and index, static, touchline and auction keys add their
     * own suffixes; several keys point at one shared array.
     */
    public TradingFeeds() {
        exchangeQuoteStructureMap = new HashMap<String, Object[][]>();
        exchangeQuoteStructureMap.put("BSE", binaryBSEQuoteStructure);
        exchangeQuoteStructureMap.put("BSETOUCHLINE", binaryBSETouchLineStructure);
        exchangeQuoteStructureMap.put("NSE", binaryNSEQuoteStructure);
        exchangeQuoteStructureMap.put("FONSE", binaryFONSEQuoteStructure);
        exchangeQuoteStructureMap.put("CDNSE", binaryCDNSEQuoteStructure);
        exchangeQuoteStructureMap.put("MCX", binaryMCXQuoteStructure);
        exchangeQuoteStructureMap.put("NCDEX", binaryNCDEXQuoteStructure);
        exchangeQuoteStructureMap.put("ASX", binaryASXQuoteStructure);
        // HaSTC and HoSTC, and their MD keys further down, are stored with a null value: get
        // returns null for them just as for an unknown key, while containsKey and the key set
        // still report them.
        exchangeQuoteStructureMap.put("HaSTC", null);
        exchangeQuoteStructureMap.put("HoSTC", null);
        exchangeQuoteStructureMap.put("ACE", binaryACEQuoteStructure);
        exchangeQuoteStructureMap.put("MCXSX", binaryMCXQuoteStructure);
        exchangeQuoteStructureMap.put("SPREAD", binarySpreadQuoteStructure);
//Market Depth Quoting structure
        exchangeQuoteStructureMap.put("BSEMD", binaryBSEMDepthStructure);
        exchangeQuoteStructureMap.put("NSEMD", binaryMDepthStructure);
        exchangeQuoteStructureMap.put("FONSEMD", binaryMDepthStructure);
        exchangeQuoteStructureMap.put("CDNSEMD", binaryMDepthStructure);
        exchangeQuoteStructureMap.put("MCXMD", binaryMDepthStructure);
        exchangeQuoteStructureMap.put("NCDEXMD", binaryMDepthStructure);
        exchangeQuoteStructureMap.put("ASXMD", binaryASXMDepthStructure);
        exchangeQuoteStructureMap.put("ASXTOUCHLINE", binaryASXTouchlineStructure);
        exchangeQuoteStructureMap.put("HaSTCMD", null);
        exchangeQuoteStructureMap.put("HoSTCMD", null);
        exchangeQuoteStructureMap.put("ACEMD", binaryACEMDepthStructure);
        exchangeQuoteStructureMap.put("MCXSXMD", binaryMDepthStructure);
//Indices
        exchangeQuoteStructureMap.put("BSEINDICES", binaryIndicesStructure);
        exchangeQuoteStructureMap.put("MCXINDICES", binaryIndicesStructure);
        exchangeQuoteStructureMap.put("NCDEXINDICES", binaryIndicesStructure);
        exchangeQuoteStructureMap.put("NSEINDICES", binaryNSEIndicesStructure);
        exchangeQuoteStructureMap.put("FONSETRADETICKS", binaryFONSETickTradeStructure);
        exchangeQuoteStructureMap.put("TRADETICKS", binaryNSETickTradeStructure);
        exchangeQuoteStructureMap.put("HISTORYPACKET", historyQuoteUpdateStructure);
        exchangeQuoteStructureMap.put("ACEINDICES", binaryIndicesStructure);
        exchangeQuoteStructureMap.put("MCXSXINDICES", binaryIndicesStructure);

        exchangeQuoteStructureMap.put("BSEOPENINTEREST", binaryBSEOpenInterestStructure);
        exchangeQuoteStructureMap.put("BSESTATIC", binaryBSEStaticPackStructure);
        exchangeQuoteStructureMap.put("MCXSTATIC", binaryMCXStaticPackStructure);
        exchangeQuoteStructureMap.put("NCDEXSTATIC", binaryNCDEXStaticPackStructure);
        // NSESTATIC and FONSESTATIC reuse the BSE static array rather than
        // binaryNSEStaticPackStructure or binaryFONSEStaticPackStructure; all three hold the same
        // two rows.
        exchangeQuoteStructureMap.put("NSESTATIC", binaryBSEStaticPackStructure);
        exchangeQuoteStructureMap.put("FONSESTATIC", binaryBSEStaticPackStructure);
        exchangeQuoteStructureMap.put("MFNSE", binaryMFNSEQuoteStructure);
        exchangeQuoteStructureMap.put("MFNSETOUCHLINE", binaryMFNSETouchLineStructure);
        exchangeQuoteStructureMap.put("MCXSXSTATIC", binaryMCXStaticPackStructure);
        exchangeQuoteStructureMap.put("NSEAU", binaryNSEAuctionStructure);
        exchangeQuoteStructureMap.put("BSEAU", binaryBSEAuctionStructure);
        exchangeQuoteStructureMap.put("NSEAUTRADEDATA", binaryNSEAuctionTradeData);
    }

    /**
     * Sets up the per-instance lists from a caret-separated exchange list. A null list returns at
     * once, leaving exchanges and every other inherited list as they were, so the column methods
     * then see whatever those fields held before. Otherwise each field assigned below is
     * overwritten on every call; only exchanges depends on the argument, and the rest are set to
     * the same constant values each time.
     */
    @Override
    public void initialize(String exchangeList) {

        if (exchangeList == null) {
            return;
        }
        LTQAvailable = true;
        // StringTokenizer skips empty tokens, so "nse^^ bse" gives two entries, trimmed and
        // upper-cased to NSE and BSE, and an empty string gives a zero-length array. The
        // upper-casing lets getColumnsList test for "HOSTC" and "HASTC" with case-sensitive
        // startsWith.
        StringTokenizer st = new StringTokenizer(exchangeList, "^");

        // countTokens is read before the loop consumes any token, so the array size equals the
        // number of iterations that follow.
        exchanges = new String[st.countTokens()];
        int i = 0;
        while (st.hasMoreTokens()) {
            exchanges[i] = st.nextToken().trim().toUpperCase();
            i++;
        }

        // Comma list alternating an exchange code and a number. MDepthSources below gives each
        // code it shares with this list the same number, adds INDEX and leaves out MFNSE.
        quoteSources = "BSE,1,NSE,4,MCX,7,NCDEX,8,NMCE,9,HaSTC,42,HoSTC,43,CDNSE,13,NSEAU,29,BSEAU,31,MFNSE,17,ASX,32,ACE,10,MCXSX,14";

        // Contract-information names kept only as a local; they reach the instance solely by being
        // appended to quoteFields below, which makes each of them pass isValidField.
        String scripInfoFields = "Token,Symbol,Series,IssuedCapital,PermittedToTrade,CreditRating,NormalMarketStatus,NormalMarketEligibility,OddLotMarketStatus,OddLotMarketEligibility,"
                + "SpotMarketStatus,SpotMarketEligibility,AuctionMarketStatus,AuctionMarketEligibility,MarketLot,TickSize,Name,IssueRate,IssueStartDate,"
                + "InterestPaymentDate,IssueMaturityDate,FreezePercent,ListingDate,ExpulsionDate,ReAdmissionDate,RecordDate,NoDeliveryStartdate,NoDeliveryEnddate,"
                + "ParticipateInMarketIndex,AON,MFill,WarningPercent,BookClosureStartdate,BookClosureEnddate,Dividend,Rights,Bonus,Interest,AGM,EGM,"
                + "Remarks,LocalUpdateDatetime,FaceValue,AssetToken,CALevel,MarginPercentage,BoardLotQty,FreezeQty,WarningQty,SecurityExpirydate,"
                + "ExerciseStartdate,ExerciseEnddate,OldToken,ExStyle,ExAllowed,ExRejectionAllowed,PLAllowed,IsCorpAdjusted,AssetName,AssetInstrument,"
                + "BasePrice,CastFlag,AVMBuyMargin,AVMSellMargin,GroupName,NDFlag,AVMFlag,ProductCode,DecimalLocator"; //cast flag is there  

        // Master list of accepted field names, built in several appends below. isValidField
        // returns at the first match, so a name listed more than once, such as Name, ParValue,
        // BoardLotQty, BuyFrnValue or GroupName, has no further effect.
        quoteFields = String.valueOf("BidPrice,BidQty,CA,ChangeInOI,Close,LTP,ExpiryDate,High,Instrument,LTQ,Low,LowerCKTLimit,MarketType,"
                + "ND,NoOfTrades,OfferPrice,OfferQty,Open,OpenInterest,OptionType,%Change,PrevClose,SecurityStatus,"
                + "SettlementPrice,StrikePrice,TotalBuyQty,TotalSellQty,TradingStatus,Trend,TTQ,TTV,UpperCKTLimit,"
                + "WeightedAverage,ExchangeGroup");

        quoteFields = quoteFields + "," + scripInfoFields
                + ",ReferencePrice,TradeCount,BuyWeightedAvgPrice,SellWeightedAvgPrice,"
                + "RefPrice,tmp,PQFactor,TradingUnit,ScripName,PriceUnit,QtyUnit";
        quoteFields += ",TotalListingQty,ListingStatus,AdjustQty,ReferenceStatus,AdjustRate,DividentRate,TotalRoom,CurrentRoom,BasicPrice,"
                + "PriorPrice,PriorClose,MatchPrice,MatchQty,Deleted,ModifiedDate,ModifiedBy,Name,"
                + "ParValue,MatchValue,FloorCode,IsCalcIndex,IsDeterminecl,DataNo,"
                + "OfferCount,BidCount,IndexPrice,PrevPriorPrice,YieldMat,TTQ_NM,"
                + "TTV_NM,MatchQty_PT,MatchPrice_PT,TTQ_PT,TTV_PT,"
                + "TTBuyQty,BuyCount,TotalBuyValue,TTSellQty,SellCount,"
                + "TotalSellValue,BuyFrnValue,BuyFrnValue,SellFrnQty,"
                + "SellFrnValue,RemainingFrnQty,YieldMat_PT";
        // The doubled comma after ProjectOpen adds no entry, because StringTokenizer treats
        // consecutive commas as one delimiter run; the same holds in displayQuoteFieldsHoSTC
        // below.
        quoteFields += ",StockType,BigLotValue,SectorNo,Designated,Suspension,"
                + "Delist,HaltResumeFlag,Split,Benefit,Meeting,"
                + "Notice,ClientIDRequired,CouponRate,IssueDate,"
                + "MatureDate,ParValue,SDCFlag,PriorCloseDate,"
                + "ProjectOpen,,LastVal,AccumulateDeal,"
                + "BigDeal,BigVolume,BigValue,OddDeal,"
                + "OddVolume,OddValue,BoardLotQty,PrClose,52WeekHigh,52WeekLow,LastTradeTime,MarginBuyPercent%,MarginSellPercent%,MarketCapitalization";

        quoteFields += ",LogTime,AuctionNumber,AuctionStatus,InitiatorType,BestBuyPrice,"
                + "BestSellPrice,AuctionPrice,AuctionQty,SettlementPeriod,BcastPktCounter,TickCount";
        quoteFields += ",SettlementNumber,CutOffRate,NoticeNumber,HawalaRate,ClosingRate,"
                + "CloseOutRate,FloorPrice,MarketLot,Tick,GroupName,ScripID";
        quoteFields += ",LastUpdateTime,SID,InstrumentName,Volume";

        // Default quote-table columns, 40 names. getColumnTitles(), getColumnTitles for an NSE or
        // blank exchange, and both getColumnsList variants use it unless a HoSTC or HaSTC list is
        // chosen.
        displayQuoteFields = "BidPrice,BidQty,CA,Close,LTP,ExpiryDate,High,Instrument,LTQ,Low,LowerCKTLimit,"
                + "ND,OfferPrice,OfferQty,Open,OptionType,%Change,StrikePrice,TotalBuyQty,TotalSellQty,Trend,TTQ,"
                + "TTV,UpperCKTLimit,WeightedAverage,ScripCode,OpenInterest,ExchangeGroup,PQFactor,TradingUnit,ScripName,GroupName,BoardLotQty,52WeekHigh,52WeekLow,LastTradeTime,MarginBuyPercent%,MarginSellPercent%,MarketCapitalization,ReferencePrice";
        // Column list used when the exchange starts with or equals HASTC; getDefaultColumnList
        // returns these names without an exchange prefix.
        displayQuoteFieldsHaSTC = "LTP,LTQ,Open,High,Low,Close,PrClose,LowerCKTLimit,UpperCKTLimit,BidPrice,BidQty,"
                + "OfferPrice,OfferQty,TotalBuyQty,TotalSellQty,TTQ,TTV,TotalListingQty,ListingStatus,AdjustQty,ReferenceStatus,AdjustRate,"
                + "DividentRate,TotalRoom,CurrentRoom,BasicPrice,PriorPrice,PriorClose,MatchPrice,MatchQty,Deleted,ModifiedDate,ModifiedBy,"
                + "Name,ParValue,MatchValue,FloorCode,IsCalcIndex,IsDeterminecl,DataNo,OfferCount,BidCount,IndexPrice,"
                + "PrevPriorPrice,YieldMat,TTQ_NM,TTV_NM,MatchQty_PT,MatchPrice_PT,TTQ_PT,"
                + "TTV_PT,TTBuyQty,BuyCount,TotalBuyValue,TTSellQty,SellCount,TotalSellValue,BuyFrnValue,BuyFrnValue,SellFrnQty,"
                + "SellFrnValue,RemainingFrnQty,YieldMat_PT";
        // Column list for HOSTC, 27 names once the empty entry after ProjectOpen is skipped.
        displayQuoteFieldsHoSTC = "StockType,BigLotValue,SectorNo,"
                + "Designated,Suspension,Delist,HaltResumeFlag,Split,Benefit,Meeting,"
                + "Notice,ClientIDRequired,CouponRate,IssueDate,"
                + "MatureDate,SDCFlag,PriorCloseDate,"
                + "ProjectOpen,,LastVal,AccumulateDeal,"
                + "BigDeal,BigVolume,BigValue,OddDeal,"
                + "OddVolume,OddValue,BoardLotQty";
        // Shorter list used by getColumnTitles(String) for any exchange that is not NSE, blank,
        // HOSTC or HASTC; it is displayQuoteFields cut off after ExchangeGroup, 28 names in the
        // same order.
        displayQuoteFieldsBSE = "BidPrice,BidQty,CA,Close,LTP,ExpiryDate,High,Instrument,LTQ,Low,LowerCKTLimit,"
                + "ND,OfferPrice,OfferQty,Open,OptionType,%Change,StrikePrice,TotalBuyQty,TotalSellQty,Trend,TTQ,"
                + "TTV,UpperCKTLimit,WeightedAverage,ScripCode,OpenInterest,ExchangeGroup";

        // Fourteen Prev_ names appended after the display columns by every column-title method and
        // accepted by isValidField. getFieldType strips the text through the underscore, so
        // Prev_LTP is typed like LTP, while Prev_TradedValue reduces to TradedValue, which is not
        // in its list and comes back as STRING.
        prevQuoteFields = new String[]{"Prev_LTP", "Prev_High", "Prev_Low", "Prev_BidPrice", "Prev_BidQty",
            "Prev_OfferPrice", "Prev_OfferQty", "Prev_TTQ", "Prev_TradedValue", "Prev_OpenInterest", "Prev_WeightedAverage",
            "Prev_TotalBuyQty", "Prev_TotalSellQty", "Prev_LTQ"};

        // Each entry has the form code^number^comma-separated fields. HASTC and HOSTC are spelled
        // in capitals here, while quoteSources and MDepthPacketTypes spell them HaSTC and HoSTC.
        quotePacketTypes = new String[]{
            "NSE^1^ND,CA,BidPrice,BidQty,OfferPrice,OfferQty,TTQ,TradingStatus,High,Low,Open,Close,LTP,%Change,LTQ,LowerCKTLimit,UpperCKTLimit,WeightedAverage,TotalBuyQty,TotalSellQty,TTV,Trend",
            "NSE^5^Instrument,OptionType,ExpiryDate,StrikePrice,MarketType,Open,High,Low,Close,LTP,PrevClose,SettlementPrice,TTQ,TTV,OpenInterest,ChangeInOI,BidPrice,OfferPrice,BidQty,OfferQty,SecurityStatus,%Change,LTQ,LowerCKTLimit,UpperCKTLimit,WeightedAverage,TotalBuyQty,TotalSellQty,Trend,ND,CA",
            "CDNSE^1^Instrument,OptionType,ExpiryDate,StrikePrice,MarketType,Open,High,Low,Close,LTP,PrevClose,SettlementPrice,TTQ,TTV,OpenInterest,ChangeInOI,BidPrice,OfferPrice,BidQty,OfferQty,SecurityStatus,%Change,LTQ,LowerCKTLimit,UpperCKTLimit,WeightedAverage,TotalBuyQty,TotalSellQty,Trend,ND,CA",
            "BSE^1^ND,CA,LTP,BidPrice,BidQty,OfferPrice,OfferQty,High,Low,Open,Close,TotalBuyQty,TotalSellQty,LTQ,TTQ,TTV,NoOfTrades,Trend,UpperCKTLimit,LowerCKTLimit,WeightedAverage,%Change,ExchangeGroup,OpenInterest,ChangeInOI",
            "BSE^8^LTP,High,Low,Open,Close,BidPrice,OfferPrice,BidQty,OfferQty,TTQ,NoOfTrades,TTV,PrevClose,LTQ,%Change,TotalBuyQty,TotalSellQty,WeightedAverage,ND,CA,Trend,UpperCKTLimit,LowerCKTLimit",
            "NSE^8^LTP,High,Low,Open,Close,BidPrice,OfferPrice,BidQty,OfferQty,TTQ,NoOfTrades,TTV,PrevClose,LTQ,%Change,TotalBuyQty,TotalSellQty,WeightedAverage,ND,CA,Trend,UpperCKTLimit,LowerCKTLimit",
            "NSE^9^LTP,High,Low,Open,Close,BidPrice,OfferPrice,BidQty,OfferQty,TTQ,NoOfTrades,TTV,PrevClose,LTQ,%Change,TotalBuyQty,TotalSellQty,WeightedAverage,ND,CA,Instrument,OptionType,ExpiryDate,StrikePrice,OpenInterest,Trend,UpperCKTLimit,LowerCKTLimit",
            "NSEAU^1^AuctionNumber,AuctionStatus,InitiatorType,TotalBuyQty,BestBuyPrice,TotalSellQty,BestSellPrice,AuctionPrice,AuctionQty,SettlementPeriod,BcastPktCounter,TickCount",
            "BSEAU^1^AuctionNumber,SettlementNumber,NoticeNumber,CutOffRate,HawalaRate,ClosingRate,CloseOutRate,FloorPrice,AuctionQty,MarketLot,Tick,ScripName,GroupName",
            "BSE^5^Instrument,ExpiryDate,OptionType,StrikePrice,LTP,LTQ,High,Open,Low,Close,ReferencePrice,BidPrice,BidQty,OfferPrice,OfferQty,NoOfTrades,TTQ,TTV,TotalBuyQty,BuyWeightedAvgPrice,TotalSellQty,SellWeightedAvgPrice,TradeCount",
            "BSE^6^LTP",
            "BSE^7^Close,SettlementPrice",
            "BSE^9^Instrument,OptionType,ExpiryDate,StrikePrice,LTP,LTQ,High,Low,Open,Close,RefPrice,BidRate,BidQty,OfferRate,OfferQty,TTQ,TTV",
            "NCDEX^1^Instrument,OptionType,ExpiryDate,StrikePrice,MarketType,Open,High,Low,Close,LTP,PrevClose,SettlementPrice,TTQ,TTV,OpenInterest,ChangeInOI,BidPrice,OfferPrice,BidQty,OfferQty,SecurityStatus,%Change,LTQ,LowerCKTLimit,UpperCKTLimit,WeightedAverage,TotalBuyQty,TotalSellQty,Trend,ND,CA,PriceUnit,QtyUnit,ScripName,GroupName,BoardLotQty,PQFactor,52WeekHigh,52WeekLow",
            "NMCE^1^Instrument,OptionType,ExpiryDate,StrikePrice,LTP,LTQ,High,Low,Open,Close,RefPrice,BidPrice,BidQty,OfferPrice,OfferQty,TotalBuyQty,TotalSellQty,%Change,TTQ,TTV,OpenInterest,PQFactor,TradingUnit,ScripName",
            "NMCE^2^ND,CA,BidPrice,BidQty,OfferPrice,OfferQty,TTQ,TradingStatus,High,Low,Open,Close,LTP,%Change,LTQ,LowerCKTLimit,UpperCKTLimit,WeightedAverage,TotalBuyQty,TotalSellQty,TTV,Trend",
            "NCDEX^2^ND,CA,BidPrice,BidQty,OfferPrice,OfferQty,TTQ,TradingStatus,High,Low,Open,Close,LTP,%Change,LTQ,LowerCKTLimit,UpperCKTLimit,WeightedAverage,TotalBuyQty,TotalSellQty,TTV,Trend",
            "MCX^1^Instrument,OptionType,ExpiryDate,StrikePrice,MarketType,Open,High,Low,Close,LTP,PrevClose,SettlementPrice,TTQ,TTV,OpenInterest,ChangeInOI,BidPrice,OfferPrice,BidQty,OfferQty,SecurityStatus,%Change,LTQ,LowerCKTLimit,UpperCKTLimit,WeightedAverage,TotalBuyQty,TotalSellQty,Trend,ND,CA,PriceUnit,TradingUnit,ScripName,GroupName,PQFactor,BoardLotQty,52WeekHigh,52WeekLow,LastTradeTime,MarginBuyPercent%,MarginSellPercent%",
            "MCX^2^ND,CA,BidPrice,BidQty,OfferPrice,OfferQty,TTQ,TradingStatus,High,Low,Open,Close,LTP,%Change,LTQ,LowerCKTLimit,UpperCKTLimit,WeightedAverage,TotalBuyQty,TotalSellQty,TTV,Trend",
            "HASTC^1^StockType,TotalListingQty,TradingUnit,ListingStatus,AdjustQty,ReferenceStatus,AdjustRate,DividentRate,TradingStatus,TotalRoom,CurrentRoom,BasicPrice,Open,"
            + "Close,LTP,LTQ,High,Low,OfferPrice,BidPrice,UpperCKTLimit,LowerCKTLimit,TotalSellQty,"
            + "TotalBuyQty,OfferQty,BidQty,PriorPrice,PriorClose,MatchPrice,MatchQty,Deleted,ModifiedDate,ModifiedBy,Name,"
            + "ParValue,MatchValue,FloorCode,IsCalcIndex,IsDeterminecl,DataNo,OfferCount,BidCount,WeightedAverage,"
            + "IndexPrice,PrevPriorPrice,YieldMat,PrevClose,TTQ_NM,TTV_NM,MatchQty_PT,MatchPrice_PT,"
            + "TTQ_PT,TTV_PT,TTBuyQty,BuyCount,TotalBuyValue,TTSellQty,SellCount,TotalSellValue,TTQ,TTV,BuyFrnValue,BuyFrnValue,SellFrnQty,"
            + "SellFrnValue,RemainingFrnQty,YieldMat_PT",
            "HOSTC^1^StockType,UpperCKTLimit,LowerCKTLimit,BigLotValue,Name,SectorNo,"
            + "Designated,Suspension,Delist,HaltResumeFlag,Split,Benefit,Meeting,"
            + "Notice,ClientIDRequired,CouponRate,IssueDate,MatureDate,WeightedAverage,"
            + "ParValue,SDCFlag,PriorClose,PriorCloseDate,"
            + "ProjectOpen,Open,LTP,LTQ,LastVal,High,Low,TTQ,TTV,"
            + "AccumulateDeal,BigDeal,BigVolume,BigValue,OddDeal,OddVolume,OddValue,BidPrice,BidQty,OfferPrice,"
            + "OfferQty,BoardLotQty",
            "MFNSE^1^LogTime,Symbol,Series,Category,Token,SchemeName,NAV,BuyNAVPrice,SellNAVPrice,NAVDate,RTSchemeCode,AMCSchemeCode,AMCCode,ISIN,NetChangeIndicator,BcastPktCounter,TickCount",
            "ACE^1^LastUpdateTime,Symbol,SID,InstrumentName,ExpiryDate,LTP,BidPrice,OfferPrice,BidQty,OfferQty,LTQ,bcastPktCounter"};
        //Quote table Fields.
        defaultQuoteFields = "BidQty,BidPrice,OfferPrice,OfferQty,LTP,TTQ,Open,High,Low";
        // The same nine names as defaultQuoteFields followed by four contract columns;
        // getDefaultColumnList picks this list when FANDO is true.
        defaultDerivativeColumns = "BidQty,BidPrice,OfferPrice,OfferQty,LTP,TTQ,Open,High,Low,Instrument,ExpiryDate,OptionType,StrikePrice";

        // The trailing comma yields no extra entry under StringTokenizer or String.split, both of
        // which drop a trailing empty piece.
        specifiedQuoteFields = "LTP,%Change,BidQty,BidPrice,High,Low,Open,Close,DateTime,OfferQty,"
                + "OfferPrice,ExpiryDate,StrikePrice,OptionType,OpenInterest,Volume,TTQ,LTQ,PQFactor,52WeekHigh,52WeekLow,";

        IndField = "LTP";
        comparisonField = "Close";

        NDField = "ND";

        FirstColumnTitle = "Ticker";
        // IndicatorColumn and exchangeColumn are the names getFieldType answers IMAGE for;
        // exchangeColumn is also the final title of getColumnTitles(String) and both
        // getColumnsList variants, and isValidField accepts it before searching quoteFields.
        IndicatorColumn = "Ind";
        exchangeColumn = "Exchg";
        profileFields = "";

        chartFields = new String[]{"date", "LTP", "TTQ", "Open", "High", "Low", "TTQ"};
        TriggerFields = new String[]{"LTP", "High", "Low", "Open", "LTQ", "TTQ"};

        MDepthSources = "BSE,1,NSE,4,INDEX,2,MCX,7,NCDEX,8,NMCE,9,HaSTC,42,HoSTC,43,CDNSE,13,ASX,32,ACE,10,MCXSX,14,NSEAU,29,BSEAU,31";
        MDepthFields = "BuyOrders,BestBuyQty,BestBuyRate,BuyFlag,BestSellRate,BestSellQty,SellOrders,SellFlag";
        // Depth layouts in the same code^number^fields form as quotePacketTypes. The BSE, NMCE,
        // HoSTC and HaSTC entries carry only the four best rate and quantity fields, NSE, CDNSE,
        // NCDEX and MCX add order counts and flags, and ASX and ACE list their own extra names.
        MDepthPacketTypes = new String[]{
            "NSE^1^BestBuyRate,BestBuyQty,BuyOrders,BuyFlag,BestSellRate,BestSellQty,SellOrders,SellFlag",
            "CDNSE^1^BestBuyRate,BestBuyQty,BuyOrders,BuyFlag,BestSellRate,BestSellQty,SellOrders,SellFlag",
            "BSE^1^BestBuyRate,BestBuyQty,BestSellRate,BestSellQty",
            "BSE^5^BestBuyRate,BestBuyQty,BestSellRate,BestSellQty",
            "BSE^9^BestBuyRate,BestBuyQty,BestSellRate,BestSellQty",
            "NCDEX^1^BestBuyRate,BestBuyQty,BuyOrders,BuyFlag,BestSellRate,BestSellQty,SellOrders,SellFlag",
            "MCX^1^BestBuyRate,BestBuyQty,BuyOrders,BuyFlag,BestSellRate,BestSellQty,SellOrders,SellFlag",
            "NMCE^1^BestBuyRate,BestBuyQty,BestSellRate,BestSellQty",
            "HoSTC^1^BestBuyRate,BestBuyQty,BestSellRate,BestSellQty",
            "HaSTC^1^BestBuyRate,BestBuyQty,BestSellRate,BestSellQty",
            "ASX^1^BestBuyRate,BestBuyQty,BestSellRate,BestSellQty,NoOfDecimals,OrderDepthPosition,BidAskFlag,Action",
            "ACE^1^BestBuyPrice,BestBuyQty,NoOfBuyOrders,BestSellPrice,BestSellQty,NoOfSellOrders,bcastPktCounter"
        };
        // Comma list of quote=depth pairs linking the four bid and offer quote fields to the
        // best-rate and best-quantity depth fields.
        mDepthToQuoteMap = "BidPrice=BestBuyRate,BidQty=BestBuyQty,OfferPrice=BestSellRate,OfferQty=BestSellQty";

    }

    /**
     * Classifies a column name. The name is cut after its first dot and then after its first
     * underscore, and the rest is compared ignoring case: "NSE.Prev_LTP" becomes "Prev_LTP", then
     * "LTP", and gives NUMBER. The indicator and exchange column names give IMAGE; any other name,
     * such as Volume or 52WeekHigh, gives STRING. A null name throws NullPointerException at
     * indexOf.
     */
    @Override
    public int getFieldType(String fldName) {
        String tmp;
        if (fldName.indexOf(".") != -1) {
            tmp = fldName.trim().substring(fldName.indexOf(".") + 1, fldName.length());
        } else {
            tmp = fldName.trim();
        }

        // Only the first underscore counts, so "TTQ_NM" reduces to "NM" and is typed STRING rather
        // than like TTQ.
        if (tmp.indexOf("_") != -1) {
            tmp = tmp.trim().substring(tmp.indexOf("_") + 1, tmp.length());
        } else {
            tmp = tmp.trim();
        }
        // Both short names and long forms such as TotalTradedQty and LastTradedQty are accepted;
        // since all tested names differ, the order of the tests does not change the result.
        if (tmp.equalsIgnoreCase(dqfBidPrice)) {
            return NUMBER;
        } else if (tmp.equalsIgnoreCase(dqfBidQty)) {
            return NUMBER;
        } else if (tmp.equalsIgnoreCase(dqfOfferPrice)) {
            return NUMBER;
        } else if (tmp.equalsIgnoreCase(dqfOfferQty)) {
            return NUMBER;
        } else if (tmp.equalsIgnoreCase(dqfOpen)) {
            return NUMBER;
        } else if (tmp.equalsIgnoreCase(dqfHigh)) {
            return NUMBER;
        } else if (tmp.equalsIgnoreCase(dqfLow)) {
            return NUMBER;
        } else if (tmp.equalsIgnoreCase(dqfLTP)) {
            return NUMBER;
        } else if (tmp.equalsIgnoreCase(dqfPerChange)) {
            return NUMBER;
        } else if (tmp.equalsIgnoreCase("ChangeInOI")) {
            return NUMBER;
        } else if (tmp.equalsIgnoreCase(dqfClose)) {
            return NUMBER;
        } else if (tmp.equalsIgnoreCase("LastTradedQty")) {
            return NUMBER;
        } else if (tmp.equalsIgnoreCase(dqfLTQ)) {
            return NUMBER;
        } else if (tmp.equalsIgnoreCase(dqfStrkPrice)) {
            return NUMBER;
        } else if (tmp.equalsIgnoreCase("PrevClose")) {
            return NUMBER;
        } else if (tmp.equalsIgnoreCase("SettlementPrice")) {
            return NUMBER;
        } else if (tmp.equalsIgnoreCase("TotalTradedValue")) {
            return NUMBER;
        } else if (tmp.equalsIgnoreCase(dqfTTV)) {
            return NUMBER;
        } else if (tmp.equalsIgnoreCase(dqfOpenInterest)) {
            return NUMBER;
        } else if (tmp.equalsIgnoreCase("TotalTradedQty")) {
            return NUMBER;
        } else if (tmp.equalsIgnoreCase(dqfTTQ)) {
            return NUMBER;
        } else if (tmp.equalsIgnoreCase(dqfTotBuyQty)) {
            return NUMBER;
        } else if (tmp.equalsIgnoreCase(dqfTotSellQty)) {
            return NUMBER;
        } else if (tmp.equalsIgnoreCase("NoOfTrades")) {
            return NUMBER;
        } else if (tmp.equalsIgnoreCase("UpperCKTLimit")) {
            return NUMBER;
        } else if (tmp.equalsIgnoreCase("LowerCKTLimit")) {
            return NUMBER;
        } else if (tmp.equalsIgnoreCase(dqfWgtAvg)) {
            return NUMBER;
        } else if (tmp.equalsIgnoreCase("Diff")) {
            return NUMBER;
        } else if (tmp.equalsIgnoreCase(IndicatorColumn)) {
            return IMAGE;
        } else if (tmp.equalsIgnoreCase(exchangeColumn)) {
            return IMAGE;
        } else {
            return STRING;
        }

    }

    /**
     * Returns true for thirteen names after the same dot and underscore stripping as getFieldType:
     * High, Low, LTP, BidPrice, BidQty, OfferPrice, OfferQty, %Change, LastTradedQty, Diff,
     * WeightedAverage, TotalBuyQty and TotalSellQty. Open, Close, TTQ and LTQ are NUMBER in
     * getFieldType but return false here.
     */
    @Override
    public boolean getChangeColor(String fldName) {
        String tmp;
        if (fldName.indexOf(".") != -1) {
            tmp = fldName.trim().substring(fldName.indexOf(".") + 1, fldName.length());
        } else {
            tmp = fldName.trim();
        }
        if (tmp.indexOf("_") != -1) {
            tmp = tmp.trim().substring(tmp.indexOf("_") + 1, tmp.length());
        } else {
            tmp = tmp.trim();
        }
        if (tmp.equalsIgnoreCase(dqfHigh)) {
            return true;
        } else if (tmp.equalsIgnoreCase(dqfLow)) {
            return true;
        } else if (tmp.equalsIgnoreCase(dqfLTP)) {
            return true;
        } else if (tmp.equalsIgnoreCase(dqfBidPrice)) {
            return true;
        } else if (tmp.equalsIgnoreCase(dqfBidQty)) {
            return true;
        } else if (tmp.equalsIgnoreCase(dqfOfferPrice)) {
            return true;
        } else if (tmp.equalsIgnoreCase(dqfOfferQty)) {
            return true;
        } else if (tmp.equalsIgnoreCase(dqfPerChange)) {
            return true;
        } else if (tmp.equalsIgnoreCase("LastTradedQty")) {
            return true;
        } else if (tmp.equalsIgnoreCase("Diff")) {
            return true;
        } else if (tmp.equalsIgnoreCase(dqfWgtAvg)) {
            return true;
        } else if (tmp.equalsIgnoreCase(dqfTotBuyQty)) {
            return true;
        } else if (tmp.equalsIgnoreCase(dqfTotSellQty)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true for six distinct names after the same prefix stripping: TotalBuyQty,
     * TotalSellQty, TTQ, BidQty, OfferQty and LastTradedQty. Matching ignores case.
     */
    @Override
    public boolean isQuantityField(String fldName) {
        String tmp;
        if (fldName.indexOf(".") != -1) {
            tmp = fldName.trim().substring(fldName.indexOf(".") + 1, fldName.length());
        } else {
            tmp = fldName.trim();
        }

        if (tmp.indexOf("_") != -1) {
            tmp = tmp.trim().substring(tmp.indexOf("_") + 1, tmp.length());
        } else {
            tmp = tmp.trim();
        }
        if (tmp.equalsIgnoreCase(dqfTotBuyQty)) {
            return true;
        } else if (tmp.equalsIgnoreCase(dqfTotSellQty)) {
            return true;
        } else if (tmp.equalsIgnoreCase(dqfTTQ)) {
            return true;
        } else if (tmp.equalsIgnoreCase(dqfBidQty)) {
            return true;
        } else if (tmp.equalsIgnoreCase(dqfOfferQty)) {
            return true;
        } else if (tmp.equalsIgnoreCase("LastTradedQty")) {
            return true;
        } else if (tmp.equalsIgnoreCase(dqfTotBuyQty)) {
            return true;
        } else if (tmp.equalsIgnoreCase(dqfTotSellQty)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds a single-exchange title row from displayQuoteFields: the first-column title, each
     * display name, the Prev_ names, then Ind, Date and Diff. With 40 display names and 14 Prev_
     * names the array has 58 slots: 0 is Ticker, 1 to 40 the names, 41 to 54 the Prev_ names and
     * 55 to 57 Ind, Date and Diff. It returns null only when the display list yields no tokens.
     */
    @Override
    public String[] getColumnTitles() {
        StringTokenizer st = new StringTokenizer(displayQuoteFields, ",");
        if (st != null && st.hasMoreTokens()) {
            int j = 1, i;
            int numberOfColumns = st.countTokens();
            // The 4 covers the first title plus Ind, Date and Diff; if the size and the fill loops
            // disagree, the three closing writes run past the end and throw
            // ArrayIndexOutOfBoundsException.
            String[] colList = new String[numberOfColumns + 4 + prevQuoteFields.length];
            colList[0] = FirstColumnTitle;
            for (; j < numberOfColumns + 1 && st.hasMoreTokens(); j++) {
                String tmp = st.nextToken();
                // A PrevClose entry becomes an empty title in its own slot rather than being
                // dropped, so later columns keep their positions.
                if (!tmp.equalsIgnoreCase("PrevClose")) {
                    colList[j] = tmp.trim();
                } else {
                    colList[j] = "";
                }
            }
            // After the first loop j is numberOfColumns + 1, so the Prev_ names follow the display
            // names with no gap.
            for (i = 0; i < prevQuoteFields.length && j < colList.length; i++) {
                colList[j++] = prevQuoteFields[i];
            }
            colList[j] = "Ind";
            colList[j + 1] = "Date";
            colList[j + 2] = "Diff";
            return colList;

        }
        return null;
    }

    /**
     * Same row as getColumnTitles() with one more slot at the end for the exchange column; the
     * name list is chosen by prefix. Example with "BSE": the 28 BSE names give 28 + 5 + 14 = 47
     * slots, 0 Ticker, 1 to 28 names, 29 to 42 Prev_ names, 43 to 45 Ind, Date and Diff, and 46
     * Exchg.
     */
    @Override
    public String[] getColumnTitles(String exchange) {
        StringTokenizer st;
        // A null exchange fails this test and then throws NullPointerException at the next
        // startsWith. The blank test trims but the prefix tests do not and are case-sensitive, so
        // " NSE" or "hostc" both fall to the BSE list.
        if (exchange != null && (exchange.startsWith("NSE") || exchange.trim().length() == 0)) {
            st = new StringTokenizer(displayQuoteFields, ",");
        } else if (exchange.startsWith("HOSTC")) {
            st = new StringTokenizer(displayQuoteFieldsHoSTC, ",");
        } else if (exchange.startsWith("HASTC")) {
            st = new StringTokenizer(displayQuoteFieldsHaSTC, ",");
        } else {
            st = new StringTokenizer(displayQuoteFieldsBSE, ",");
        }
        if (st != null && st.hasMoreTokens()) {
            int j = 1, i;
            int numberOfColumns = st.countTokens();
            // The 5 covers the first title, Ind, Date, Diff and the exchange column.
            String[] colList = new String[numberOfColumns + 5 + prevQuoteFields.length];
            colList[0] = FirstColumnTitle;
            for (; j < numberOfColumns + 1 && st.hasMoreTokens(); j++) {
                String tmp = st.nextToken();
                if (!tmp.equalsIgnoreCase("PrevClose")) {
                    colList[j] = tmp.trim();
                } else {
                    colList[j] = "";
                }
            }
            for (i = 0; i < prevQuoteFields.length && j < colList.length; i++) {
                colList[j++] = prevQuoteFields[i];
            }
            colList[j] = "Ind";
            colList[j + 1] = "Date";
            colList[j + 2] = "Diff";
            colList[j + 3] = exchangeColumn;
            return colList;

        }
        return null;
    }

    /**
     * Builds the multi-exchange title row from the exchanges array that initialize sets. Names are
     * grouped by field, one copy per exchange in exchanges order, prefixed "CODE." when two or
     * more exchanges are loaded and left bare when there is one. For N names, P Prev_ names and E
     * exchanges the row holds slot 0, N·E field slots, P·E Prev_ slots, E slots each for Ind, Date
     * and Diff, and one exchange-column slot.
     */
    @Override
    public String[] getColumnsList() {
        StringTokenizer st;
        // Only the first two exchanges are checked, HOSTC before HASTC; when one matches, its list
        // supplies the names for every exchange in the row, the others included.
        if (exchanges.length > 0 && (exchanges[0].startsWith("HOSTC") || (exchanges.length > 1 && exchanges[1].startsWith("HOSTC")))) {
            st = new StringTokenizer(displayQuoteFieldsHoSTC, ",");
        } else if (exchanges.length > 0 && (exchanges[0].startsWith("HASTC") || (exchanges.length > 1 && exchanges[1].startsWith("HASTC")))) {
            st = new StringTokenizer(displayQuoteFieldsHaSTC, ",");
        } else {
            st = new StringTokenizer(displayQuoteFields, ",");
        }
        int prevCount = 0;
        if (st != null && st.hasMoreTokens()) {
            int j = 0, i;
            int numberOfColumns = st.countTokens();
            int numberOfExchg = exchanges.length;
            // Example: exchanges NSE and BSE with the 40 default names and 14 Prev_ names give
            // 40·2 + 2 + 6 + 28 = 116 slots: 1 NSE.BidPrice, 2 BSE.BidPrice, 3 NSE.BidQty, 81
            // NSE.Prev_LTP, 82 BSE.Prev_LTP, 109 to 110 Ind, 111 to 112 Date, 113 to 114 Diff and
            // 115 Exchg. With a zero-length exchanges array the row is just the first title and
            // Exchg.
            String[] colList = new String[numberOfColumns * numberOfExchg + 2 + 3 * numberOfExchg + prevQuoteFields.length * numberOfExchg];
            colList[0] = FirstColumnTitle;
            // j advances by the exchange count, so the copies of one field sit side by side,
            // shifted by one for the first-title slot.
            for (; j < numberOfColumns * numberOfExchg && st.hasMoreTokens(); j += numberOfExchg) {
                String tmp = st.nextToken();
                for (i = 0; i < numberOfExchg; i++) {
                    colList[j + i + 1] = (numberOfExchg > 1 ? exchanges[i].trim() + "." : "") + tmp.trim();
                }
            }
            // prevCount moves through prevQuoteFields once per group of E slots and starts at zero
            // on each call, so each Prev_ name lands once per exchange.
            for (j = numberOfColumns * numberOfExchg; j < numberOfColumns * numberOfExchg + prevQuoteFields.length * numberOfExchg; j += numberOfExchg) {
                for (i = 0; i < numberOfExchg; i++) {
                    colList[j + i + 1] = (numberOfExchg > 1 ? exchanges[i].trim() + "." : "") + prevQuoteFields[prevCount];

                }
                prevCount++;
            }
            // The three closing loops compute absolute offsets past the field and Prev_ blocks
            // instead of reusing j, placing all Ind slots, then all Date slots, then all Diff
            // slots.
            for (j = 0; j < numberOfExchg; j++) {
                colList[numberOfColumns * numberOfExchg + prevQuoteFields.length * numberOfExchg + j + 1] = (numberOfExchg > 1 ? exchanges[j].trim() + "." : "") + "Ind";
            }
            for (j = 0; j < numberOfExchg; j++) {
                colList[numberOfColumns * numberOfExchg + prevQuoteFields.length * numberOfExchg + numberOfExchg + j + 1] = (numberOfExchg > 1 ? exchanges[j].trim() + "." : "") + "Date";
            }
            for (j = 0; j < numberOfExchg; j++) {
                colList[numberOfColumns * numberOfExchg + prevQuoteFields.length * numberOfExchg + 2 * numberOfExchg + j + 1] = (numberOfExchg > 1 ? exchanges[j].trim() + "." : "") + "Diff";
            }
            // The exchange column is always the last slot and never gets a prefix.
            colList[colList.length - 1] = exchangeColumn;
            return colList;

        }
        return null;
    }

    /**
     * Same layout as getColumnsList(), but the name list comes from an exact, case-insensitive
     * match of exchangeName against HOSTC or HASTC; null or any other value uses
     * displayQuoteFields. Prefixes and slot count still come from the whole exchanges array, not
     * from exchangeName.
     */
    @Override
    public String[] getColumnsList(String exchangeName) {
        StringTokenizer st;
        if (exchangeName != null && exchangeName.equalsIgnoreCase("HOSTC")) {
            st = new StringTokenizer(displayQuoteFieldsHoSTC, ",");
        } else if (exchangeName != null && exchangeName.equalsIgnoreCase("HASTC")) {
            st = new StringTokenizer(displayQuoteFieldsHaSTC, ",");
        } else {
            st = new StringTokenizer(displayQuoteFields, ",");
        }
        int prevCount = 0;
        if (st != null && st.hasMoreTokens()) {
            int j = 0, i;
            int numberOfColumns = st.countTokens();
            int numberOfExchg = exchanges.length;
            String[] colList = new String[numberOfColumns * numberOfExchg + 2 + 3 * numberOfExchg + prevQuoteFields.length * numberOfExchg];
            colList[0] = FirstColumnTitle;
            for (; j < numberOfColumns * numberOfExchg && st.hasMoreTokens(); j += numberOfExchg) {
                String tmp = st.nextToken();
                for (i = 0; i < numberOfExchg; i++) {
                    colList[j + i + 1] = (numberOfExchg > 1 ? exchanges[i].trim() + "." : "") + tmp.trim();
                }
            }
            for (j = numberOfColumns * numberOfExchg; j < numberOfColumns * numberOfExchg + prevQuoteFields.length * numberOfExchg; j += numberOfExchg) {
                for (i = 0; i < numberOfExchg; i++) {
                    colList[j + i + 1] = (numberOfExchg > 1 ? exchanges[i].trim() + "." : "") + prevQuoteFields[prevCount];

                }
                prevCount++;
            }
            for (j = 0; j < numberOfExchg; j++) {
                colList[numberOfColumns * numberOfExchg + prevQuoteFields.length * numberOfExchg + j + 1] = (numberOfExchg > 1 ? exchanges[j].trim() + "." : "") + "Ind";
            }
            for (j = 0; j < numberOfExchg; j++) {
                colList[numberOfColumns * numberOfExchg + prevQuoteFields.length * numberOfExchg + numberOfExchg + j + 1] = (numberOfExchg > 1 ? exchanges[j].trim() + "." : "") + "Date";
            }
            for (j = 0; j < numberOfExchg; j++) {
                colList[numberOfColumns * numberOfExchg + prevQuoteFields.length * numberOfExchg + 2 * numberOfExchg + j + 1] = (numberOfExchg > 1 ? exchanges[j].trim() + "." : "") + "Diff";
            }
            colList[colList.length - 1] = exchangeColumn;
            return colList;

        }
        return null;
    }

    /**
     * Returns four depth titles for BSE, NMCE, HOSTC and HASTC, matched ignoring case, and six,
     * with order counts on both sides, for any other exchange. The four titles carry two spaces on
     * each side and so differ from the bare field names unless trimmed. Both arrays are new on
     * each call, and a null exchange throws NullPointerException.
     */
    @Override
    public String[] getMarketDepthColumns(String exchange) {
        String[] tmpBSE = new String[]{"  BestBuyQty  ", "  BestBuyRate  ", "  BestSellRate  ", "  BestSellQty  "};
        String[] tmpNSE = new String[]{"BuyOrders", "BestBuyQty", "BestBuyRate", "BestSellRate", "BestSellQty", "SellOrders"};
        if (exchange.equalsIgnoreCase("BSE") || exchange.equalsIgnoreCase("NMCE")
                || exchange.equalsIgnoreCase("HOSTC") || exchange.equalsIgnoreCase("HASTC")) {
            return tmpBSE;
        } else {
            return tmpNSE;
        }
    }

    /**
     * Returns default columns for one exchange as a caret-joined string with a trailing caret.
     * HOSTC and HASTC prefixes use their full lists with no exchange prefix; others use
     * defaultDerivativeColumns when FANDO is true, else defaultQuoteFields. Example: "NSE", FANDO
     * false, two exchanges loaded gives "NSE.BidQty^NSE.BidPrice^…^NSE.Low^"; with one exchange
     * loaded it gives "BidQty^BidPrice^…^Low^". A null Exchg throws NullPointerException at the
     * first startsWith.
     */
    @Override
    public String getDefaultColumnList(String Exchg, boolean FANDO) {
        boolean returnWithoutExchangePrefix = false;
        StringTokenizer st;
        if (Exchg.startsWith("HOSTC")) {
            st = new StringTokenizer(displayQuoteFieldsHoSTC, ",");
            returnWithoutExchangePrefix = true;
        } else if (Exchg.startsWith("HASTC")) {
            st = new StringTokenizer(displayQuoteFieldsHaSTC, ",");
            returnWithoutExchangePrefix = true;
        } else {
            st = new StringTokenizer(FANDO ? defaultDerivativeColumns : defaultQuoteFields, ",");
        }
        String tmp = new String();
        String colValue = null;
        // The prefixed loop runs only for a non-empty code outside the HoSTC and HaSTC cases; an
        // empty Exchg falls through to the unprefixed loop below.
        if (Exchg != null && Exchg.length() > 0 && !returnWithoutExchangePrefix) {
            for (int i = 0; st.hasMoreTokens(); i++) {
                colValue = st.nextToken();
                if (!colValue.trim().equalsIgnoreCase("Exchg")) {
                    // An entry named Exchg is appended bare. The prefix is Exchg as passed, while
                    // exchanges holds upper-cased codes, so a lower-case argument yields a prefix
                    // that differs from the getColumnsList titles.
                    tmp += (exchanges.length > 1 ? Exchg + "." : "") + colValue + "^";
                } else {
                    tmp += colValue + "^";
                }
            }
            return tmp;
        }

        for (int i = 0; st.hasMoreTokens(); i++) {
            tmp += st.nextToken() + "^";
        }

        return tmp;
    }

    /**
     * Accepts a column name when, after removing the text through its first dot, it equals,
     * ignoring case, the exchange column, any entry of quoteFields or any Prev_ name. Unlike
     * getFieldType it keeps the underscore part, so "BSE.Prev_LTP" matches through prevQuoteFields
     * and "Prev_Foo" is rejected. The tokenizer is rebuilt from quoteFields on each call.
     */
    @Override
    public boolean isValidField(String fldName) {
        StringTokenizer st = new StringTokenizer(quoteFields, ",");
        String tmp;
        if (fldName.indexOf(".") != -1) {
            tmp = fldName.trim().substring(fldName.indexOf(".") + 1, fldName.length());
        } else {
            tmp = fldName.trim();
        }
        if (tmp.equalsIgnoreCase(exchangeColumn)) {
            return true;
        }

        // Returns at the first matching token, breaks once tokens run out, then falls through to
        // the Prev_ check.
        while (true) {
            if (!st.hasMoreTokens()) {
                break;
            } else if (st.nextToken().equalsIgnoreCase(tmp)) {
                return true;
            }
        }
        for (int i = 0; i < prevQuoteFields.length; i++) {
            if (prevQuoteFields[i].equalsIgnoreCase(tmp)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Picks a contract-information column list. For BSE and NSE, ignoring case, a null
     * futureOption gives the cash list and any non-null value, even an empty string, gives the
     * derivative list; every other exchange gets the NSE cash list whatever futureOption is. The
     * arrays are rebuilt on each call, so changes to a returned array do not carry into the next
     * call. A null exchange throws NullPointerException.
     */
    @Override
    public String[] getContractInfoColumns(String exchange, String futureOption) {
        String[] columnsBSE = {"Token", "Symbol", "Name", "GroupName", "MarketLot",
            "AVMBuyMargin", "AVMSellMargin", "NDFlag", "NoDeliveryStartdate", "NoDeliveryEnddate", "CastFlag", "AVMFlag"
        };
        String[] columnsBSEFO = {"Token", "Series", "Symbol", "Name", "ProductCode", "Instrument",
            "ExpiryDate", "OptionType", "StrikePrice", "Marketlot", "TickSize", "AssetToken"
        };
        String[] columnsNSE = {"Token", "Symbol", "Series", "Instrument", "IssuedCapital", "PermittedToTrade", "CreditRating", "NormalMarketStatus", "NormalMarketEligibility",
            "OddLotMarketStatus", "OddLotMarketEligibility", "SpotMarketStatus", "SpotMarketEligibility", "AuctionMarketStatus", "AuctionMarketEligibility", "MarketLot",
            "TickSize", "Name", "IssueRate", "IssueStartDate", "InterestPaymentDate", "IssueMaturityDate", "FreezePercent", "ListingDate", "ExpulsionDate",
            "ReAdmissionDate", "RecordDate", "NoDeliveryStartdate", "NoDeliveryEnddate", "ParticipateInMarketIndex", "AON", "MFill", "WarningPercent",
            "BookClosureStartdate", "BookClosureEnddate", "Dividend", "Rights", "Bonus", "Interest", "AGM", "EGM", "Remarks", "LocalUpdateDatetime", "FaceValue"
        };
        String[] columnsNSEFO = {"Token", "Symbol", "Name", "Series", "Instrument", "ExpiryDate", "OptionType", "StrikePrice", "Marketlot", "TickSize", "AssetToken", "CALevel",
            "MarginPercentage", "BoardLotQty", "FreezeQty", "WarningQty", "SecurityExpirydate", "ExerciseStartdate", "ExerciseEnddate", "OldToken", "ExStyle", "ExAllowed",
            "ExRejectionAllowed", "PLAllowed", "IsCorpAdjusted", "AssetName", "AssetInstrument", "BasePrice", "IssuedCapital", "PermittedToTrade", "CreditRating", "NormalMarketStatus",
            "NormalMarketEligibility", "OddLotMarketStatus", "OddLotMarketEligibility", "SpotMarketStatus", "SpotMarketEligibility", "AuctionMarketStatus", "AuctionMarketEligibility",
            "IssueRate", "IssueStartDate", "InterestPaymentDate", "IssueMaturityDate", "ListingDate", "ExpulsionDate", "ReAdmissionDate", "RecordDate", "NoDeliveryStartdate", "NoDeliveryEnddate",
            "BookClosureStartdate", "BookClosureEnddate", "Rights", "Bonus", "Interest", "Dividend", "AGM", "EGM", "Remarks", "LocalUpdateDatetime", ""
        };
        if (exchange.equalsIgnoreCase("BSE")) {
            return (futureOption == null) ? columnsBSE : columnsBSEFO;
        } else if (exchange.equalsIgnoreCase("NSE")) {
            return (futureOption == null) ? columnsNSE : columnsNSEFO;
        } else {
            return columnsNSE;
        }
    }

    /**
     * Returns true for eight names after the same dot and underscore stripping: BidQty, OfferQty,
     * LastTradedQty, LTQ, TTQ, TotalBuyQty, TotalSellQty and NoOfTrades. The names are written as
     * literals with the same text as the matching dqf fields, so the dqf fields do not affect this
     * method.
     */
    @Override
    public boolean isFieldInteger(String fldName) {
        String tmp;
        if (fldName.indexOf(".") != -1) {
            tmp = fldName.trim().substring(fldName.indexOf(".") + 1, fldName.length());
        } else {
            tmp = fldName.trim();
        }
        if (tmp.indexOf("_") != -1) {
            tmp = tmp.trim().substring(tmp.indexOf("_") + 1, tmp.length());
        } else {
            tmp = tmp.trim();
        }
        if (tmp.equalsIgnoreCase("BidQty")) {
            return true;
        } else if (tmp.equalsIgnoreCase("OfferQty")) {
            return true;
        } else if (tmp.equalsIgnoreCase("LastTradedQty")) {
            return true;
        } else if (tmp.equalsIgnoreCase("LTQ")) {
            return true;
        } else if (tmp.equalsIgnoreCase("TTQ")) {
            return true;
        } else if (tmp.equalsIgnoreCase("TotalBuyQty")) {
            return true;
        } else if (tmp.equalsIgnoreCase("TotalSellQty")) {
            return true;
        } else if (tmp.equalsIgnoreCase("NoOfTrades")) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Returns the constructor's map itself, not a copy, so a caller's put or remove changes it for
     * every later caller on this instance, and the row arrays inside are shared the same way.
     */
    @Override
    public Map<String, Object[][]> getBinaryQuoteStructure() {
        return exchangeQuoteStructureMap;
    }

}
