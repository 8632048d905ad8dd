package com.belmebex.tradeanywhereexe.tradingui;

/**
 * Column layouts of the trading reports for the NSE/BSE build, loaded by name through
 * ParametersInfo.packetClassName and held by TradeAnywhereTradingCalls as Packet.
 * An entry "NAME#Title" is found by either NAME or Title (upper-cased) in the reports' field maps.
 * A packet's position N is the report row's slot N: slot 0 is filled by the report itself (the
 * product category, or the row number), slot N (N >= 1) holds the server's column N - 1.
 */
public class PacketForNSE {

	/**
	 * Pending orders (OREOrderBookMIS), in the order OrderEntry.makeFreshOrderPacket builds a new
	 * row.
	 */
	public String[] orderPacket = {"CATEGORY#Category", "BROKERTRANID#TranID", "EXCHANGEORDERNO#Exchange Order No",
			"CLIENTCODE#Client Code", "ORDERPLACEDBY#Placed By", "LATESTORDERID#Order No", "EXCHANGE#Exchange",
			"EXCHANGETIME#Exchange Time", "SCRIP#Scrip", "BUYSELLINDICATOR#B/S", "QUANTITY#Qty", "PRICE#Price",
			"DISCLOSEDQTY#Disc Qty", "TRADEDQTY#Traded Qty", "MARKETSEGMENT#Segment", "ORDERTERMS#Terms",
			"TERMVALIDITY#Validity", "GTDDATE#GTD Date", "TRIGGERPRICE#TrgPrice", "MINQTY#Min Qty", "CURRENCY#Currency",
			"REMARKS#Remarks", "AUCTIONNO#Auction No", "ORDERSTATUS#Status", "ORDERTIME#Order Time",
			"LASTMODIFIEDTIME#Modified Time", "COUNTERPARTYBROKERID#CP Broker", "TRADEPRICE#Trade Price",
			"MODIFYFLAG#Modified", "CANCELFLAG#Cancelled", "TRADINGACCOUNT#TradingAccount", "REMAININGQTY#Pending Qty",
			"MARKET#Market", "DELIVERYTERMS#Delivery Terms", "BUYSELLTYPE#Order Terms Code", "ACCREFCODE#Acc Ref Code",
			"ERRORCODE#Error Code", "ERRORMESSAGE#Message", "SOURCE#Source", "CONTRACT2#Contract 2",
			"ORDERTYPE#Order Category", "ORIGINALORDERID#Parent Order", "TRADETYPE#Leg Type", "PRODUCT#Product",
			"DELIVERYFLAG#Delivery Flag", "ORIGINALQTY#Original Qty", "SEGMENTTYPE#Market Type", "AVGPRICE#Avg Price"};

	/** A trade as the trade confirmations carry it (plain names: ActivityLog2L3L reads them whole). */
	public String[] tradePacket = {"CATEGORY", "TRANID", "CLIENTCODE", "EXCHANGE", "EXCHANGEORDERNO", "EXCHGTRADEID", "SCRIP",
			"BUYSELLINDICATOR", "QUANTITY", "PRICE", "TRDACC", "EXCHGTRADETIME", "ORDERTYPE", "PRODUCT", "TRADETYPE", "DATE",
			"TRADEPRICE"};

	/** Trade book (ORETradeLogMIS); slot 0 is the product category, EXCHANGE is slot 3 and SCRIP 6. */
	public String[] tradeReportColumns = {"CATEGORY#Category", "BROKERTRANID#TranID", "CLIENTCODE#Client Code",
			"EXCHANGE#Exchange", "EXCHANGEORDERNO#Exchange Order No", "EXCHGTRADEID#TrdID", "SCRIP#Scrip",
			"BUYSELLINDICATOR#B/S", "QUANTITY#Qty", "PRICE#Price", "TRADINGACCOUNT#Trading Account",
			"EXCHGTRADETIME#Trade Time", "ORDERTYPE#Order Type", "PRODUCT#Product", "TRADETYPE#Trade Type",
			"DATE#Trade Date", "OPENQTY#Open Qty", "OPENPRICE#Open Price", "OPENTYPE#Open Type",
			"BUYQTY#Buy Qty", "SELLQTY#Sell Qty", "AVGBUYQTY#Avg Buy Qty", "AVGBUYPRICE#AvgBPrice",
			"AVGSELLQTY#Avg Sell Qty", "AVGSELLPRICE#AvgSPrice", "NETQTY#Net Qty", "NETPRICE#Net Price",
			"AMOUNT#Amount", "PQFACTOR#PQ Factor"};

	/** Columns written to the trade log file. */
	public String[] saveTradeReportColumns = {"EXCHANGE", "EXCHGTRADEID", "EXCHGTRADETIME", "EXCHANGEORDERNO",
			"CLIENTCODE", "SCRIP", "BUYSELLINDICATOR", "QUANTITY", "PRICE", "TRADINGACCOUNT"};

	/** Exercise and delivery orders (ExerciseReport / DeliveryReport). */
	public String[] exerciseOrderPacket = {"CATEGORY#Category", "TRANID#BrokerTranID", "EXCHANGEORDERNO#Exchange Order No",
			"CLIENTCODE#Client Code", "LATESTORDERID#Order No", "EXCHANGE#Exchange", "CONTRACT#Contract",
			"QUANTITY#Qty", "EXERCISETYPE#Exercise Type", "ORDERSTATUS#Status", "ORDERTYPE#Order Type",
			"TRADINGACCOUNT#Trading Account", "REMAININGQTY#Pending Qty", "WAREHOUSE#Warehouse",
			"DEMAT#Demat", "ERRORCODE#Error Code", "ERRORMESSAGE#Message", "CANCELFLAG#Cancel Flag"};
	/**
	 * Default grid columns of the exercise report. Each entry is matched by name or title against
	 * exerciseOrderPacket. "TranID" finds "TRANID#BrokerTranID" through its name, and the other
	 * entries are found through their titles.
	 */
	public String[] exerciseOrderDefaultColumns = {"TranID", "Exchange", "Contract", "Qty", "Exercise Type",
			"Status", "Trading Account", "Message"};

	/** Client margin (exposure); slot 0 is left empty by the report. */
	public String[] clientMarginPacket = {"SNO#S.No", "CLIENTCODE#Client Code", "EXCHANGE#Exchange",
			"TRADINGACCOUNT#Trading Account", "SEGMENTACCOUNT#Segment Account", "SCRIP#Scrip",
			"LEDGERBALANCE#Ledger Balance", "MARGINDEPOSITED#Margin Deposited", "COLLATERAL#Collateral",
			"CREDITFORSALE#Credit For Sale", "INTRADAYFUNDTRANSFERS#Intraday Fund Transfers",
			"CASHAVAILABLE#Cash Available", "MARGINUSED#Margin Used", "GAE#Gross Allowed Exposure",
			"NAE#Net Allowed Exposure", "GUE#Gross Used Exposure", "NUE#Net Used Exposure",
			"GROSSUSED%#Gross Used %", "NETUSED%#Net Used %"};
	/**
	 * Default client margin columns, all taken from the titles of clientMarginPacket. "Gross Used
	 * %" matches the title of that entry, while its name is spelled "GROSSUSED%".
	 */
	public String[] clientMarginDefaultColumns = {"Client Code", "Exchange", "Trading Account", "Ledger Balance",
			"Margin Deposited", "Cash Available", "Margin Used", "Gross Allowed Exposure", "Gross Used Exposure",
			"Gross Used %"};

	/** Client information (dealer's clients and their accounts). */
	public String[] clientMappingPacket = {"SNO#S.No", "CLIENTCODE#ClientCode", "CLIENTNAME#Client Name",
			"EXCHANGE#Exchange", "TRADINGACCOUNT#Trading Account", "ACCREFCODE#AccRefCode"};
	/**
	 * Default client mapping columns. "ClientCode" has no space so that it matches the title in
	 * clientMappingPacket; the margin packet's title for the same field has a space.
	 */
	public String[] clientMappingDefaultColumns = {"ClientCode", "Client Name", "Exchange", "Trading Account",
			"AccRefCode"};

	/** Client activity (order log); server column N is slot N + 1. */
	public String[] ClientActivityPacket = {"LOGTIME#Time", "TRANID#TranID", "CLIENTCODE#Client Code",
			"TRADINGACCOUNT#Trading Account", "EXCHANGE#Exchange", "SCRIP#Contract", "BUYSELLINDICATOR#B/S", "ACTION#Action",
			"ORDERSTATUS#Status", "QUANTITY#Qty", "PRICE#Price", "MESSAGE#Message", "LOGBY#By",
			"EXCHANGEORDERNO#Exchange Order No", "ORDERTYPE#Order Type", "PRODUCT#Product"};
	/**
	 * Default client activity columns. "Contract" is the title of SCRIP and "Time" the title of
	 * LOGTIME, so these display names reach their server columns through the titles.
	 */
	public String[] ClientActivityReportDefaultColumns = {"TranID", "Exchange", "Contract", "B/S", "Qty", "Price",
			"Status", "Action", "Message", "Time"};

	/** 2L / 3L order activity, the same columns; server column N is slot N and names are read whole. */
	public String[] Leg2Leg3ActivityLogPacket = {"LOGTIME", "TRANID", "CLIENTCODE", "TRADINGACCOUNT", "EXCHANGE", "CONTRACT",
			"B/S", "ACTION", "ORDERSTATUS", "QUANTITY", "PRICE", "MESSAGE", "LOGBY", "EXCHANGEORDERNO", "ORDERTYPE", "PRODUCT"};
	/**
	 * Default 2L / 3L columns use the plain names of Leg2Leg3ActivityLogPacket, because that
	 * packet has no titles. "B/S" is itself a name there.
	 */
	public String[] Leg2Leg3ActivityLogDefaultColumns = {"TRANID", "EXCHANGE", "CONTRACT", "B/S", "QUANTITY", "PRICE",
			"ORDERSTATUS", "ORDERTYPE", "LOGTIME"};

	/** SPAN margin details. */
	public String[] SpanDetailsPacket = {"SNO#S.No", "CLIENTCODE#ClientCode", "EXCHANGE#Exchange",
			"TRADINGACCOUNT#TradingAccount", "SEGMENTACCOUNT#Segment Account", "SPANMARGIN#Span Margin",
			"EXPOSUREMARGIN#Exposure Margin", "TOTALMARGIN#Total Margin"};

	/** Collateral (pledged holdings). */
	public String[] CollateralPacket = {"SNO#S.No", "TRANID#TranID", "CLIENTCODE#Client Code", "ISIN NO#ISIN",
			"SCRIP#Scrip", "QUANTITY#Qty", "RATE#Rate", "HAIRCUT#Haircut %", "VALUE#Collateral Value",
			"ERRORCODE#Error Code", "ERRORMESSAGE#Message"};

	/** Bhav copy. */
	public String[] BhavCopyPacket = {"SNO#S.No", "EXCHANGE#Exchange", "INSTRUMENT#Instrument", "NAME#Name",
			"SERIES#Series", "EXPIRY DATE#Expiry", "STRIKE PRICE#Strike", "OPTION TYPE#Option Type",
			"OPEN#Open", "HIGH#High", "LOW#Low", "CLOSE#Close", "PREVCLOSE#Prev Close", "TOTALQTY#Total Qty"};
}
