package com.belmebex.mp2kmobile;

import java.awt.Color;

/**
 * Base holder of login-time parameters. Every field is public and mutable, and the defaults below
 * apply until a caller or subclass assigns new values. Only getTradingMenus and initialize carry
 * behaviour, and a subclass can override both.
 */
public abstract class ParametersInfoStub {

	/**
	 * NSEDERIVATIVES is NSE plus the " (D)" suffix, so a startsWith("NSE") test matches both
	 * names; compare with equals to tell them apart.
	 */
	public static final String NSE = "NSE", BSE = "BSE", NSEDERIVATIVES="NSE (D)";
	/**
	 * Command keys. Each value matches its field name, except SAVEDESKTOP, whose value has a space
	 * in it.
	 */
	public static final String INTRADAYCHART="INTRADAYCHART", EODCHART="EODCHART", OPENCHART="OPENCHART", NEWMWATCH = "NEWMWATCH", OPENMWATCH = "OPENMWATCH", SAVE="SAVE",ETRACKER = "ETRACKER", NEWS = "NEWS", COPY="COPY", INDICATORS="INDICATORS", LOGIN="LOGIN",
	                             SAVEDESKTOP="SAVE DESKTOP", LOGOUT="LOGOUT", EXIT="EXIT";

	public String[][] listOfIndicators;

	// values of parameters to be used when login to http server
	public boolean userSets;
	/**
	 * Of the flags in this declaration only derivativeChain starts true; the rest default to
	 * false.
	 */
	public boolean derivativeChain=true,dataPoints,expressionBuilder,gridColumnFormula,trading,charting,indicesChoiceBox,userSelectTicker,indicesLables,additionalMessagebar;

	// this should be true to enable the fast order entry.
	public boolean fastOrderEntry=false;
	/* gridMultipleContract=true,-- user can open multiple contracts for the scrips 
	 *                       in market watch grid
	 *gridMultipleContract=false,-- User cannot open multiple contracts it will take 
	 *                      default contracts
	 */
	public boolean gridMultipleContract = false;
	/*
	 * companyInformation will add  the company menu or not
	 *  companyInformation=true, add a scripinfo menu item in the additional menu item
	 *  companyInformation=false, do not add a scripinfo menu item in the additional menu item
	 */
	public boolean companyInformation;

	/*this boolean - isRestoreDefaultAllowed decides whether user is permitted to close the MDI 
	 * completely and lobby panel. if false, the functionality is available to the user
	 * and he can close the MDI and lobby panel and restore default will bring both on the
	 * screen.<default> for other exchanges
	 * if true, above is not possible, <default> for NSE
	 */
	public boolean isRestoreDefaultAllowed = true;
	public boolean verticalMarketDepth = false;

    /*this boolean - intraDayAlerts decides whether user can see alerts in intraday charting
      if it is true, we can use intraday alerts,<default> for NSE
      if false, we cannot use intraday alerts <default> for other exchanges
    */
	public boolean intraDayAlerts = true;

	/* If this boolean - StatusButtonFlash is true, when there is message from exchange 
	 * or release notes notification is displayed by flashing the status button.
	 * If the boolean is false, we do not flash the button and 
	 * when you over the mouse, we show the message from exchange 
	 * or release notes notification is staic
	 */
	public boolean StatusButtonFlash = true;
	/**
	 * optionCoverOrder starts off, while multiple selection in ticker find starts on.
	 */
	public boolean optionCoverOrder = false;
	public boolean tickerFindMultipleSelection = true;

	// application name used to store the desktop
	public String applicationName;
	public String BrokerID;
	public boolean cacheEnabled = false;


	public String[][]markets;

	public String welcomeMessage;

	// This array will contain the menus displayed on the toolbar
	// first dimensional array contains menu options the second dimension contains properties like method name and icon name
	public String toolbarActions[][];
	public String toolbarURLs[][];
	/**
	 * Integer.MAX_VALUE leaves these counts unbounded until a parameter sets a real limit. Adding
	 * to the default overflows: Integer.MAX_VALUE + 1 wraps to -2147483648.
	 */
	public int MAXNUMOFMWATCHWINDOWS = Integer.MAX_VALUE;
	public int MAXNUMOFCHARTINGWINDOWS = Integer.MAX_VALUE;
	public int MAXNOFOSTOCKINMWATCH = Integer.MAX_VALUE;
	public String[] exchangeListForTicker;

	// To store the number of indicators to be used in trading parameters
	public int AD, ATR, BBands, CHADO, CHMO, CMO, DPO, DMADX, DMADXR, PDI, NDI, DMC, EOM, ENV, HHV, KST, LRI, LRS, LLV, MP, MFI, MACD,
	MOM, MAVG, NVI, NTRADE, OBV, PSAR, ROC, PVT, PVI, QSTICK, RSQUARE, RSI, RSC, SD, STOCH, SI, TV, TRIX, TP, UO, VOLUME, VOLT,
	VO, WAP, WC, WAD, WPR;

	/* this variable will decide whether to display the menus(Trading Reports, Equity Derivative Reports, Currency Reposts)
	 * under Report menu.
	 * By default value is set to be true, The client can change the depending on requirement.
	 */
	public boolean 	showMarketReportsMenu = true;
	// this variable will decide whether the current segment is CASH dependent or not
	public boolean CASH;
	/**
	 * The segment flags all default to false, and nothing in this class keeps more than one of
	 * them from being true at once.
	 */
	public boolean FUTURES;
	public boolean OPTIONS;
	public boolean FUTCOM;
	public boolean COM;
	/* this variable will decide whether to show the Derivative contract List window or not
	 * by default it is set to false;
	 */
	public boolean showDerivativeContractList=false;
	public boolean ISSUGAREXCHANGE;
	public boolean FORMATNUMBER;
	
	/**
	 * By default the trading change-password option shows and the login one is hidden. The two
	 * menu labels follow.
	 */
	public boolean showTradingChangePassword=true, showLoginChangePassword=false;
	public String changeTradingPwdMenuName="Change Password";
	public String changeLoginPwdMenuName="Change Login Password";
	/**
	 * Starts false; nothing in this class reads it.
	 */
	public boolean changePwdSpecialExecution = false;
	
	/* By default set to false, if if the  flag is set to true, then it will display
	 * an indication that represents which Services is connected and which is not
	 */ 
	public boolean showTradingConnectIndicator = false;
	public boolean showMessageServerIndicator = false;
	//This flag decides whether the default ticker should be displayed or not
	public boolean defaultTickerOn = false;
	/*This flag decides whether the defaultindices should be displayed or not
	 * if this is true then the listOfIndicesLabels is not null.
	 */
	public boolean defaultIndiceslabels = false;
	public boolean allowDatabaseCreation = false;

	// This fields store the data for the table which will be displayed on the login panel
	public String withTradingTableData[][], woTradingTableData[][];

	//Color Settings
	public Color farcsColor = Color.orange;
	/**
	 * java.awt.Color is immutable, so several fields can share one constant. To change a colour,
	 * assign a new Color instead of altering the shared one.
	 */
	public Color trendLineColor = Color.yellow;
	public Color vertLineColor = Color.yellow;
	public Color horizLineColor = Color.yellow;
	public Color cycleLinesColor = Color.pink;
	public Color textColor = Color.black;
	public Color fanLineColor = Color.magenta;
	public Color supportHorizontalColor = Color.yellow;
	public Color supportVerticalColor = Color.yellow;
	public Color retracementLinesColor = Color.cyan;
	public Color chartWindowBorderColor = Color.red;
	public Color chartTitleColor = Color.white;

	/* To open the specific order form for transaction
	 * If the below values are the class names of the respective transaction order form
	 *  then ordertransaction table records will hit the jsp with the class name which
	 *  if the transaction type is equal to the existing five transactions.
	 */
	public String orderFormClassName = null;
	/**
	 * Like orderFormClassName, these class names stay null until set, so readers must handle null.
	 */
	public String exerciseOrderFormClassName = null;
	public String spreadOrderFormClassName = null;
	public String fastOrderFormClassName = null;
	public String ipoOrderFormClassName = null;

	/*this bolean states whether to update the website links during login or not,
	 * by default true
	 */
	public boolean websiteLinksShow = true;

	//This array will contain all the categories and sublinks of websitelinks
	public String websiteLinks[][] = null;
	/**
	 * websiteLinks and subLinks stay null until assigned; code that walks them must handle null.
	 */
	public String subLinks[][] = null;

	public boolean isTwoDecimal = false;

	// this boolean will check whether to enable the SaveAS option or Disable it
	public boolean saveAs = false;

	// trading menu options returned by getTradingMenus
	public String[] tradingMenuOptions = null;

	// this will check whether to enable only upper case compulsory or not in ticker field
	public boolean onlyUpperCaseTickers = false;

	//this packet className is to set packet formats for quotes subscriptionds and resentquotes from server
	public String packetClassName = null;

	// this flag is to decide whether to show Best porfit or not in marketdepth
	public boolean brkQuoteMDepth = true;
	public boolean plainUDPTestLicensing = true;

	/* isAdvancedChart boolean will take care of not showing Old Chart and hyperlink charts
	 */
	public boolean isAdvancedChart = false;

	//this string will hold the menu title text and his webaddresses will be presented as sub menus
	public String menuTitleForWebLinks = null;

	public String	applicationTitle = null;
	public boolean isTradeLoginEditable = true;
	/**
	 * The default of Integer.MAX_VALUE puts no cap on password length until a parameter sets one.
	 */
	public int pwdLength = Integer.MAX_VALUE;
	public boolean showExchangeDateTime=false;
	/**
	 * All four flags in this declaration default to false.
	 */
	public boolean validateSessionFlag=false,loadMasters=false,advanceFilters=false,isCentralTradingReport = false;
	public boolean contractInformation = false;
	public boolean removeBracesInGetTicker = false;
	public boolean tradingConfirmationDialogs = false;
	/**
	 * BSE derivatives start off while derivatives in general start enabled; the two flags are
	 * independent.
	 */
	public boolean BSEDERIVATIVE = false;
	public boolean isDerivativeEnable = true;
	
	/* This keyword parameters will display the fields which included in given order
	 * If the fields are same values as the BSE Scrip Info window will display in this order
	 */
	public String scripInfoFields = null;
	/*This keyword parameters will decide the order of the Security Quotes fields
		if we has this order as A,B,C,D,E,F,G, then the security Quotes will display in this order
		if field A is not present then it will check for the B..... so on
	*/
	public String quoteFields = null;
	public String[] prevQuoteFields = null;
	/*This keyword parameters will store the packet types to be considered for basketquotes
	 * if value =1, Level1Quotes fields are considered as basketquotes
	 * if value =2, QuoteParameters fields are considered as basketquotes
	 * if value =3, Level1Quotes, QuoteParameters fields are considered as basketquotes
	 * if value =4, Level1Quotes, QuoteParameters fields are considered as basketquotes
	 * if value =5, Level1Quotes, QuoteParameters fields are considered as basketquotes
	 */
	public String[] quotePacketTypes = null;
    /*  this defaultquoteFields are required to set these values in grid when it initially loaded i.e., these are the fields observed require
    for detailed view
     */
	public String defaultQuoteFields = "Ind,BidQty,BidPrice,OfferPrice,OfferQty,LTP,TTQ,Open,High,Low";
    /* these fields are used to set to the grid when we are logginng in  */
     public String displayQuoteFields = "BidPrice,BidQty,CA,Close,LTP,ExpiryDate,High,Instrument,LTQ,Low,ND,OfferPrice,OfferQty,Open,OptionType,%Change,"+
    "StrikePrice,TotalBuyQty,TotalSellQty,Trend,TTQ,TTV,WeightedAverage,OpenInterest,ExchangeGroup";
	/* this default Derivative Columns are as a default fields for derivarive tab in the market watch
	*/  
	public String defaultDerivativeColumns = "BidQty,BidPrice,OfferPrice,OfferQty,LTP,TTQ,Open,High,Low,OpenInterest,Instrument,ExpiryDate,OptionType,StrikePrice";
	// to store the index of LTP comparison field column
	public int ltpComparisonFieldIndex = -1;
	// boolean to set whether to take Trading menus from EventTracker
	public boolean tradingMenuFromEventTracker = true;
	// boolean to set whether to use the basic market depth
	public boolean isBasicMDepth = false;
	// boolean to set whether to display the LTP comparison menu
	public boolean displayLTPComparisonMenu = false;
	// boolean to set the permission for spread orders
	public boolean spreadOrderPermission = false;
	/* string used to display search panel of indicies catgories, transparency combination only as parameter
	 * E.g., Indicies Categories, Indicies, Transperensy, Combination are commands sent to display search, 
	 * categories(indices), tranceparency and combination panels for searching funtionality respectively.
	 */
	public String displaySearchString = null;
	/* this int is used to store the value of no of fields to be freezed in DRChain.
	 * The field freezing is started from first, i.e., 0 indeex
	 */
	public int noOfFrozenColumnsInDRChain = 1;
	/*The below three strings will provide what and what are the categories to be displayed in exchangemessages,
	  tradingmessages & iCalls messages boxes
	*/
	public String exchangeMessageCategories = null;
	/**
	 * Like exchangeMessageCategories, these start null, which means no categories have been
	 * configured.
	 */
	public String tradingMessageCategories = null;
	public String intradayCallsMessageCategories = null;
	/* this boolean will enables the intradayScrollPopup windows,if the value is true.Otherwise,it is disabled.
	 * by default, the value of the boolean is set to false.
	 */
	public boolean displayPopupScripAlerts = false;
	/*This parameter will store the location,to display the location of Marketwatch and MarketDepth
	 * "MARKETDEPTHDOCK" to display marketdepth in docking mode
	 * "DOCKTOTOP" to display marketwatch docked window to top,-- by default it is left dock
	 * "UNDOCK" inorder to undock the floating module
	 */
	public String marketDepthLocation = "";
	//this parameter stores the session validation timeout
	public int sessionValidationTimeOut = Integer.MAX_VALUE;
	
	// these fields will store the Quote Field Names 
	public String dqfBidQty="BidQty", 	dqfBidPrice="BidPrice", dqfCA="CA", dqfClose="Close", dqfLTP="LTP",
	                        dqfExpDt="ExpiryDate", dqfHigh="High", dqfInstr="Instrument", dqfLTQ="LTQ", dqfLow="Low", dqfLowerCktLt="LowerCKTLimit",
	                        dqfND="ND", dqfOfferPrice="OfferPrice", dqfOfferQty="OfferQty", dqfOpen="Open", dqfOptType="OptionType", dqfPerChange="%Change",
	                        dqfStrkPrice="StrikePrice", dqfTotBuyQty="TotalBuyQty", dqfTotSellQty="TotalSellQty", dqfTrend="Trend", dqfTTQ="TTQ",
	                        dqfTTV="TTV", dqfUpperCktLt="UpperCKTLimit", dqfWgtAvg="WeightedAverage",dqfScripCode = "ScripCode",
	                        dqfOpenInterest="OpenInterest", dqf52WeekHigh = "52WeekHigh", dqf52WeekLow="52WeekLow", dqfPriceUnit = "PriceUnit", dqfBoardLot = "BoardLotQty" ;
	 
	//This parameter stores the menu name to differ the normal update scroll ticker with Option scroll ticker
	public String menuUpdateScrollTickerName = "Update Ticker";
	
	/* This boolean will  determine whether to show exchange selection while opemampadministration
	 * panel from option search
	 */
	public boolean optionScrollTickerExchage = true;
	/* This will store the intial default value of the heightofdockedmessagewindow
	  which is bottom docked module of the exchangemessage window*/
	 public int heightOfDockedMessageWindow = 90;
	 
	 /* this parameter stores the value of the cuurently using rowCursor type.
	  * by default it is set to BoxCursor
	  */
	 public String typeOfRowCursor = "BOXCURSOR";
	 /* this boolean will show whether the we can disable the trading menus
	  * while loading trading based reports like netposition, orderbook, billviewer etc.
	  */
	 public boolean EnableTradingMenusWhileLoadingReports = false;
	 public String[] subMenusforWeblinks=null;
	 public boolean saveMWatchToDisk = false;
	 public boolean saveChartToDisk = false;
	 public boolean isVarMarginReportAllowed = false;
	public boolean isInitialMarginReportAllowed = false;

	/**
	 * Does nothing beyond Object's constructor. All initial state comes from the field
	 * initializers above.
	 */
	public ParametersInfoStub(){
		super();
	}

	/**
	 * Ignores both arguments and returns the stored tradingMenuOptions array itself, which is null
	 * unless assigned. Changing an element of the result changes the stored options.
	 */
	public String [] getTradingMenus(String ClientType, boolean FOPermissions){
		return tradingMenuOptions;

	}

	/**
	 * The default ignores receiveParams, even when null, and always reports success. A subclass
	 * can override it to read values from receiveParams.
	 */
	public boolean initialize(ReceiveParams receiveParams) {
		return true;
	}

	public boolean clientDealerMapOnLogin = false;
	// this boolean tells whether we display Add/Update/Delete Report options in Indices drop drown box or not
	public boolean addUpdateDeleteMReport = false;
	// this boolean tells whether we display indices panel or not
	public boolean IndiceWindow = true;

	/* flag to decide whether to show the grid lines in WatchList Panel, true - shows the gridLines and false - doesnot display the gridLines
	 */
	public boolean showGridLinesOnMWatch = false;
	public boolean powerTradeHelp = false;
	public boolean loadIntradayMessagesFromServer= false;
	public boolean addSecurityFromTopPanel = false;
	// this boolean will check whether to enable Advanced Security Search or not
	public boolean advancedSecuritySearch = true;
	
	// boolean to decide whether futureoption panel should be diplayed in Comparision calculation
	public boolean futureOptionCalcPanel = false;
	
	// to decide is it required to check whether it is derivarive or not for Report Panel
	public boolean isDerivativeReportCheck = false;
	// this two boolean is used to set the permission for IPO Bidding  and Margin Plus through the updateorderstransactions packet APPLICABLEFOR field
	public boolean IPOAllowed = false;
	public boolean marginPlusAllowed = false;
	/* this boolean isDefaultGridOnMWatch,if true uses the defaultscrips panel, otherwise,
	 * it uses the preferencespanel for filtering the scrips/securities.
	 * by default it is false.
	 */
	public boolean isDefaultGridOnMWatch = false;
	/**
	 * Unlike the surrounding fields these are static, so assigning one changes it for every
	 * instance.
	 */
	public static String feedsConnectMsg ="Feeds";
	public static String tradingConnectMsg ="Trading";
	public static String messageServerConnectMsg ="Message";
	//  Script color indicator 
	public boolean scripColrIndicator = false;
	/**
	 * isCollateralReport and isColorIndicator default to true, unlike most neighbouring flags.
	 */
	public boolean isCollateralReport = true;	
	public boolean isColorIndicator = true; 
	/* this flag is to know, if it is true, securities will be added to the
	 * Ticker Cross selected Windows, only scrips vith that flag will be processed
	 */
	public boolean securityCrossFlag = false;
	//TO SET THE PERMISSIONS FOR VIEW IVR REPORT FROM TRADING MENU, BY DEFAULT IT IS DISABLED
	public boolean isIVRAllowed = false;	
}
