/*
 * Supplies one fixed configuration by assigning, in a single constructor, fields inherited from
 * ParametersInfoStub: an indicator table with matching index constants, boolean feature switches,
 * the application name, toolbar rows, exchange and market lists, two keyboard-shortcut tables,
 * trading UI class names and quote field lists. There is no input and no logic beyond literal
 * assignment, so every instance holds the same values. Several of these values are positional
 * tables, so how they are read depends on their row and column order staying as written.
 */
package com.belmebex.tradeanywhereexe;

import com.belmebex.mp2kmobile.ParametersInfoStub;

public class ParametersInfo extends ParametersInfoStub
{
	/**
	 * Takes no arguments and only assigns, so changing any default means editing its literal here;
	 * there is nothing to call after construction.
	 */
	public ParametersInfo()
	{
		// Each row is a pair of a display name and a short code; for example, row 0 is
		// Accumulation/Distribution with code AD. The table has 46 rows, indexed 0 to 45, and the
		// integer constants assigned next hold those row positions. Inserting, removing or
		// reordering a row shifts every later position, so each affected constant must be
		// renumbered to match.
		listOfIndicators = new String[][]{{"Accumulation/Distribution","AD"},{"AverageTrueRange","ATR"},{"DirectnlMovementADX","DMADX"},{"ChaikinsADOscillator","CHADO"},{"ChaikinsMoneyFlow","CHMO"},{"ChandeMomentumOscillator","CMO"},{"BollingerBands","BBands"},{"DirectnlMovement+DI","+DI"},{"DirectnlMovement-DI","-DI"},{"EaseOfMovement","EOM"},{"Envelope","ENV"},{"HighestHighValue","HHV"},{"Knowsurething","KST"},{"LinearRegressionIndicator","LRI"},{"LinearRegressionSlope","LRS"},{"LowestLowValue","LLV"},{"MedianPrice","MP"},{"MoneyFlowIndex","MFI"},{"MACD","MACD"},{"Momentum","Mom"},{"MovingAverage","Mavg"},{"NegativeVolumeIndex","NVI"},{"NoOfTrades","Ntrade"},{"On Balance Volume","OBV"},{"ParabolicSAR","PSAR"},{"Price Volume Trend","PVT"},{"PositiveVolumeIndex","PVI"},{"QStick","Qstick"},{"RateOfChange","ROC"},{"RSquare","RSquare"},{"RelativeStrengthIndex","RSI"},{"RelativeStrengthComparative","RSC"},{"StandardDeviation","SD"},{"StochasticOscillator","Stoch"},{"SwingIndex","SI"},{"Traded Value","TV"},{"TRIX","TRIX"},{"TypicalPrice","TP"},{"UltimateOscillator","UO"},{"Volume","Volume"},{"Volatility","Volt"},{"Volume Oscillator","VO"},{"Weighted Average Price","WAP"},{"WeightedClose","WC"},{"Williams AD","WAD"},{"Williams %R","W%R"}};
		
		// indexes into listOfIndicators
		AD = 0;
		ATR = 1;
		DMADX = 2;
		CHADO = 3;
		CHMO = 4;
		CMO = 5;
		BBands = 6;
		// Index 7 is the DirectnlMovement+DI row with code +DI, and index 8 is the -DI row; the
		// constants are named PDI and NDI because + and - cannot appear in a Java identifier.
		PDI = 7;
		NDI = 8;
		EOM = 9;
		ENV = 10;
		HHV = 11;
		KST = 12;
		LRI = 13;
		LRS = 14;
		LLV = 15;
		MP = 16;
		MFI = 17;
		MACD = 18;
		MOM = 19;
		MAVG = 20;
		NVI = 21;
		NTRADE = 22;
		OBV = 23;
		PSAR = 24;
		PVT = 25;
		PVI = 26;
		QSTICK = 27;
		ROC = 28;
		RSQUARE = 29;
		RSI = 30;
		RSC = 31;
		SD = 32;
		STOCH = 33;
		SI = 34;
		TV = 35;
		TRIX = 36;
		TP = 37;
		UO = 38;
		VOLUME = 39;
		VOLT = 40;
		VO = 41;
		WAP = 42;
		WC = 43;
		WAD = 44;
		// The last index, 45, is the final row (Williams %R, code W%R). An indicator appended to
		// the table would take index 46.
		WPR = 45;
		
		// In this group of switches only userSelectTicker and additionalMessagebar are set false;
		// the rest are true.
		userSets = true;
		dataPoints = true;
		expressionBuilder = true;
		gridColumnFormula = true;
		trading = true;
		charting = true;
		indicesChoiceBox = true;			// display the indices selection combo box
		userSelectTicker = false;
		indicesLables = true;				// display the indices labels
		additionalMessagebar = false;
		applicationName = "TradeAnywhere";
		// A single market row of three strings: a name, the text "true" and a key label padded
		// with leading spaces. The flag is a String rather than a boolean, so any check on it has
		// to compare text.
		markets = new String[][]{{"IndianMarkets","true","      Alt+M"}} ;
	
		
		// Ten toolbar rows, each with the same four strings in this order: an action label, its
		// own .gif image, the shared ICON.gif and a hover text. A new entry must supply all four
		// strings in the same order.
		toolbarActions = new String[][]{{"BUY","BUY.gif","ICON.gif","Click to Open a Buy Order Form"},{"SELL","SELL.gif","ICON.gif","Click to Open a Sell Order Form"},{"SCRIP ALERTS","SCRIPALERTS.gif","ICON.gif","Click to Set Scrip Alerts"},{"FILTER TRIGGER","FILTERTRIGGER.gif","ICON.gif","Click to Apply Filter Trigger"},{"ADD SECURITY","ADDSECURITY.gif","ICON.gif","Click to Add New Scrip"},{"DELETE SECURITY","DELETESECURITY.gif","ICON.gif","Click to Delete Scrip"},{"EOD CHART","EODCHART.gif","ICON.gif","Open an EOD chart"},{"INTRADAY CHART","INTRADAYCHART.gif","ICON.gif","Click to open an Intraday Depth"},{"SAVE","SAVE.gif","ICON.gif","Click to Save The Market Watch"},{"HELP","HELP.gif","ICON.gif","Click for Help"}};
		// The toolbar gets no URL table; the field is set to null, not to an empty array.
		toolbarURLs = null;
		
		// Integer.MAX_VALUE is 2147483647, so in practice no count of open windows reaches this
		// limit.
		MAXNUMOFMWATCHWINDOWS = Integer.MAX_VALUE;			//restrict the number of market watch to any number
		MAXNUMOFCHARTINGWINDOWS = Integer.MAX_VALUE;		//restrict the chart windows opened to any number

		// Five exchange labels in a fixed order, from BSE at index 0 to NCDEX at index 4; "NSE
		// (D)" is a separate entry from "NSE".
		exchangeListForTicker = new String[]{"BSE", "NSE", "NSE (D)", "MCX", "NCDEX"};

		//<!-------------------------- Filters --------------------------->//
		CASH = true;
		FUTURES = true;
		OPTIONS = true;
		FUTCOM = true;
		COM = true;
		
		FORMATNUMBER = true;
		
		woTradingTableData = new String[][]{{"F6","Market Depth"},{"",""},{"CTRL + A","Corporate Announcements"},{"CTRL + B","BSE Market Watch"},{"CTRL + C","Copy Grid Contents"},{"CTRL + D","Diagnostics"},{"CTRL + E","EOD Chart"},{"CTRL + F","Forex"},{"CTRL + I","Intraday Chart"},{"CTRL + L","Live News"},{"CTRL + M","MCX Market Watch"},{"ALT + M","Indian Market"},{"ALT + I","Show Indices"},{"ALT + T","Show Ticker"},{"ALT + A","Hide Alert"},{"ALT + CTRL + C","Chart Page"},{"ALT + D","Disconnect"},{"ALT + C","Connect"},{"CTRL + N","NSE Market Watch"},{"CTRL + O","Open Saved MarketWatch Template"},{"CTRL + P","IPO"},{"CTRL + R","News Archives"},{"CTRL + T","International Indices"},{"CTRL + U","Industry Research"},{"CTRL + X","Close all opened windows"},{"CTRL + Y","Company Research"},{"",""},{"CTRL + SHIFT + A","Alerts for selected MarketWatch Grid"},{"CTRL + SHIFT + C","Cascade"},{"CTRL + SHIFT + D","Derivatives' Chain for selected ticker"},{"CTRL + SHIFT + H","Tile Horizontal"},{"CTRL + SHIFT + I","Indices"},{"CTRL + SHIFT + T","Short Keys' Map"},{"CTRL + SHIFT + V","Tile Vertical"},{"CTRL + SHIFT + X","Exits the Application"},{"",""},{"CTRL + F1","Auto Size Row"},{"CTRL + F2","Intraday Chart For selected Ticker"},{"CTRL + F3","End Of Day Chart For selected Ticker"},{"CTRL + F4","Closes the Active Window"},{"CTRL + F6","Traverse among the opened windows"},{"CTRL + F7","Inserts the Column at the selected position in the active Market Watch Window"},{"CTRL + F8","Deletes the Column from the selected position in the active Market Watch Window"},{"CTRL + F9","Saves the active Market Watch Window"},{"CTRL + F10","Add Trigger"},{"CTRL + F11","Add By UserSet"},{"CTRL + F12","Company Profile For Selected Scrip"},{"",""},{"Insert","Inserts the Row at the selected position in the active Market Watch Window"},{"Delete","Deletes the Row from the selected position in the active Market Watch Window"},{"",""},{"Charting....",""},{"A","Fibonacci Arcs"},{"B","Changes the style of chart to Bar Chart"},{"C","Cycle line"},{"D","Daily Compression"},{"F","Fibonacci Fans"},{"H","Horizontal line"},{"I","Support Vertical Line"},{"J","Changes the style of chart to Japanese Candle stick"},{"L","Changes the style of chart to Line Chart"},{"M","Monthly compression"},{"Q","Quarterly compression"},{"R","Fibonacci Retracement"},{"S","Support line"},{"T","Trend line"},{"V","Vertical line"},{"W","Weekly compression"},{"X","Cross Hair"},{"Y","Yearly compression"},{"Z","Maximizes an inner window and also restores to original size"},{"",""},{"CTRL + H","Hourly Compression"},{"CTRL + L","While drawing the line study to snap to the nearest Close value"},{"CTRL + O","While drawing the line study to snap to the nearest open value"},{"CTRL + Z","To zoom into an area of the chart"},{"CTRL + TAB","Shift between Charts"},{"",""},{"CTRL + SHIFT + I","Add New Indicator"},{"HOME",""},{"END",""},{"+","Display more data in the chart"},{"-","Display lesser data in the chart"},{"DELETE","Deletes the Selected Study"},{"SHIFT+Z",""},{"SHIFT + R","Zoom Reset"},{"SPACE","Text"},{"SHIFT+Delete","Close Inner Window"},{"",""}} ;
		// Same two-column layout as the table above, with order and report keys (F1 to F11 and the
		// SHIFT + F rows) at the top and more charting keys near the end. Duplicates occur here
		// too: CTRL + T appears three times in a row, and CTRL + D and SHIFT + F3 appear twice
		// each. The "ALT + M " key ends with a space, so an exact match on "ALT + M" does not find
		// it.
		withTradingTableData = new String[][]{{"F1","Buy Order Form"},{"F2","Sell Order Form"},{"F3","Pending Orders Report"},{"F6","Market Depth"},{"F7","Exercise Order Report"},{"F8","Trade Report"},{"F11","Client Margin Report"},{"DELETE","Cancel Order"},{"SHIFT + F1","Cancel Order"},{"SHIFT + F2","Modify Order"},{"SHIFT + F3","Square Off Order"},{"SHIFT + F4","Exercise Order"},{"SHIFT + F6","Net Position Report"},{"CTRL + ENTER","Lock Terminal"},{"CTRL + SHIFT + B","Broadcast Messages"},{"",""},{"CTRL + B","BSE Market Watch"},{"CTRL + C","Copy Grid Contents"},{"CTRL + D","Diagnostics"},{"CTRL + E","EOD Chart"},{"CTRL + I","Intraday Chart"},{"CTRL + M","MCX Market Watch"},{"ALT + N","NCDEX Market Watch"},{"ALT + M ","Indian Markets"},{"ALT + I","Show Indices"},{"ALT + T","Show Ticker"},{"ALT + A","Hide Alert"},{"ALT + CTRL + C","Chart Page"},{"ALT + D","Disconnect"},{"ALT + C","Connect"},{"CTRL + N","NSE Market Watch"},{"CTRL + O","Open Saved MarketWatch Template"},{"CTRL + X","Exits the Application"},{"",""},{"CTRL + SHIFT + A","Alerts for selected MarketWatch Grid"},{"CTRL + SHIFT + C","Tile Cascade"},{"CTRL + SHIFT + D","Derivatives' Chain for selected ticker"},{"CTRL + SHIFT + H","Tile Horizontal"},{"CTRL + SHIFT + I","Indices"},{"CTRL + SHIFT + T","Short Keys' Map"},{"CTRL + SHIFT + V","Tile Vertical"},{"CTRL + SHIFT + M","MCX-SX Market Watch"},{"CTRL + ALT + A","ACE Market Watch"},{"CTRL + SHIFT + X","Close all opened windows"},{"",""},{"CTRL + F1","Auto Size Row"},{"CTRL + F2","Intraday Chart For selected Ticker"},{"CTRL + F3","End Of Day Chart For selected Ticker"},{"CTRL + F4","Closes the Active Window"},{"CTRL + TAB","Traverse among the opened windows"},{"CTRL + F7","Inserts the Column at the selected position in the active Market Watch Window"},{"CTRL + F8","Deletes the Column from the selected position in the active Market Watch Window"},{"CTRL + F9","Saves the active Market Watch Window"},{"CTRL + F10","Add Trigger"},{"CTRL + F11","Add By UserSet"},{"",""},{"Insert","Inserts the Row at the selected position in the active Market Watch Window"},{"Delete","Deletes the Row from the selected position in the active Market Watch Window"},{"",""},{"Charting....",""},{"A","Fibonacci Arcs"},{"B","Changes the style of chart to Bar Chart"},{"C","Cycle line"},{"D","Daily Compression"},{"F","Fibonacci Fans"},{"H","Horizontal line"},{"I","Support Vertical Line"},{"J","Changes the style of chart to Japanese Candle stick"},{"L","Changes the style of chart to Line Chart"},{"M","Monthly compression"},{"Q","Quarterly compression"},{"R","Fibonacci Retracement"},{"S","Support line"},{"T","Trend line"},{"V","Vertical line"},{"W","Weekly compression"},{"X","Cross Hair"},{"Y","Yearly compression"},{"Z","Maximizes an inner window and also restores to original size"},{"",""},{"CTRL + H","Hourly Compression"},{"CTRL + L","While drawing the line study to snap to the nearest Close value"},{"CTRL + O","While drawing the line study to snap to  the nearest open value"},{"CTRL + Z","To zoom into an area of the chart"},{"CTRL + TAB","Shift between Charts"},{"",""},{"CTRL + SHIFT + I","Add New Indicator"},{"CTRL + SHIFT + A","Add New Security"},{"HOME",""},{"END",""},{"+","Display more data in the chart"},{"-","Display lesser data in the chart"},{"DELETE","Deletes the Selected Study"},{"SHIFT+Z",""},{"SHIFT + R","Zoom Reset"},{"SPACE","Text"},{"SHIFT+Delete","Close Inner Window"},{"CTRL + D","Show Data Window"},{"SHIFT + X","Closes the selected Inner Chart"},{"CTRL + S","Displays the New Indicator Window"},{"CTRL + P","Displays the Properties of the selected Graph"},{"SHIFT + H","Displays/Hides the Grid Lines on the X-Axis"},{"CTRL + G","Displays the Data Points"},{"CTRL + T","Adds New Security"},{"CTRL + T","Adds EOD Chart"},{"CTRL + T","Adds Intraday Chart"},{"CTRL + M","Manage Studies"},{"CTRL + A","Delete Studies"},{"CTRL + U","Maximize/Restore Inner pages"},{"SHIFT + E","Displays/Hides the Chart Toolbar"},{"SHIFT + I","Displays the Properties of the Selected Study"},{"RIGHT ARROW","Moves the cursor towards RIGHT"},{"LEFT  ARROW","Moves the cursor towards LEFT"},{"CTRL + RIGHT ARROW","Moves the Chart towards RIGHT"},{"CTRL + LEFT  ARROW","Moves the Chart towards LEFT"},{"SHIFT + W","Shifts between Charts"},{"SHIFT + F3","Change Security for All Pages"},{"SHIFT + N","Change Security for Page"},{"SHIFT + C","Change Template"},{"SHIFT + B","Horizontal Line Attributes"},{"SHIFT + P","Save Page"},{"SHIFT + G","Save Chart As Gif"},{"SHIFT + T","Save Template"},{"SHIFT + S","Show/Hide Charts"},{"",""}};
		
		// Left null, so this configuration supplies no trading menu entries.
		tradingMenuOptions = null; 
		
		// trading UI classes, referenced by name
		packetClassName = "com.belmebex.tradeanywhereexe.tradingui.PacketForNSE";
		// These are plain strings, so the compiler does not check them. Moving or renaming any of
		// these classes must be matched here, or the name will no longer point at a class.
		orderFormClassName = "com.belmebex.tradeanywhereexe.tradingui.OrderForm";
		exerciseOrderFormClassName = "com.belmebex.tradeanywhereexe.tradingui.ExerciseForm";
		spreadOrderFormClassName = "com.belmebex.tradeanywhereexe.tradingui.SpreadOrderForm";
		
		brkQuoteMDepth = true;
		isAdvancedChart = false;
		
		// The remaining settings in these groups are plain booleans, with no dependency between
		// them within this constructor.
		cacheEnabled = false;
		showExchangeDateTime = true;
		removeBracesInGetTicker = true;
		loadMasters = false;
		
		contractInformation = true;
		advanceFilters = false;
		isCentralTradingReport = true;
		
		tradingConfirmationDialogs = false;
		spreadOrderPermission = false;
		plainUDPTestLicensing = false;
		saveAs = true;
		defaultIndiceslabels = true;
		defaultTickerOn = false;
		onlyUpperCaseTickers = true;
		displayPopupScripAlerts = true;
		
		// Comma-separated names with no spaces around the commas; a name written with a
		// surrounding space would be a different string.
		displaySearchString = "ScripID,ScripCode,ScripName,Indices";
		// Several names begin or end with symbols or digits, such as %Change, MarginBuyPercent%
		// and 52WeekHigh, so they are text keys, not Java identifiers.
		displayQuoteFields = "BidPrice,BidQty,CA,%Change,Close,ExpiryDate,High,Instrument,Low,LowerCKTLimit,LTP,LTQ,ND,OfferPrice,OfferQty,Open,OpenInterest,OptionType,ScripCode,StrikePrice,Trend,TotalBuyQty,TotalSellQty,TTQ,TTV,UpperCKTLimit,WeightedAverage,PriceUnit,QtyUnit,ExchangeGroup,PQFactor,TradingUnit,ScripName,GroupName,BoardLotQty,52WeekHigh,52WeekLow,LastTradeTime,MarginBuyPercent%,MarginSellPercent%,MarketCapitalization,ChangeInOI";
		// The default list includes Ind and Exchg, which do not appear in displayQuoteFields
		// above, so this list is not a subset of that one.
		defaultQuoteFields = "Ind,BidQty,BidPrice,OfferPrice,OfferQty,LTP,TTQ,Open,High,Low,Close,WeightedAverage,%Change,Exchg,TotalBuyQty,TotalSellQty,LowerCKTLimit,UpperCKTLimit";
		// The cursor type is given as a string, so a misspelling is not caught at compile time.
		typeOfRowCursor = "FIRSTCELLHIGHLIGHTCURSOR";
		addUpdateDeleteMReport = false;
		loadIntradayMessagesFromServer = true;
		showGridLinesOnMWatch = true;
		IPOAllowed = false;
		futureOptionCalcPanel = true;
		
		marginPlusAllowed = false;
		isCollateralReport = false;
		isVarMarginReportAllowed = true;
		// This is the last assignment. Any ParametersInfoStub field not set in this constructor
		// keeps the value the stub gives it.
		isInitialMarginReportAllowed = true;
	}
}
