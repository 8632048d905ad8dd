/*
 * Collects the client's settings into public fields by reflection. The upper-case name of each
 * public field is looked up in the ini table or the applet parameters, and the text is converted
 * to the field's type. setValues also fills fourteen colour tables, keyed PREFIX.KEY, as well as
 * the index name map and the default scrips of each exchange. It records which fields were given,
 * so setValuesFromClass, called after it, copies defaults from MPApplet.ParametersInfo only into
 * the rest. updateConfigValue applies later changes with the same conversion, and the getters look
 * colours up by key in any case.
 */
package com.belmebex.mp2kmobile;

import java.awt.Color;
import java.awt.Font;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.util.BelmebexLogger;

/**
 * Holds every setting of the client. The settings come from the applet parameters or, when the
 * client runs as an application, from the ini table loaded by MPApplet.loadIni. A setting is
 * named by its field name in upper case (USERSERVERADDRESS, TRADINGCLASSNAME, ...); a colour of a
 * colour table by the table and the key, e.g. GRIDCOLOR.TITLEBG.
 * Values: booleans "true"/"false", colours "RRGGBB" (hex) or "r,g,b", fonts "name^style^size",
 * lists (String[]) "a,b,c".
 */
public class ReceiveParams {

	/**
	 * Used only to log values that setField cannot convert.
	 */
	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(ReceiveParams.class);

	/**
	 * May be null; then only MPApplet.paramHashTable can supply settings.
	 */
	private MPApplet applet = null;

	/** names of the fields that were given by a setting */
	private Set<String> givenSettings = new HashSet<String>();

	// connection to the feed
	public String userServerAddress = "127.0.0.1";
	/**
	 * Each public field here is one setting: its name in upper case is the key, so userTCPPort is
	 * read from USERTCPPORT, and the initializer is kept when the key is absent.
	 */
	public String userTCPPort = "8080";
	public String userUDPPort = "0";
	public String userProtocol = "TCP";
	public String userName = "";
	public String userPassword = "";
	public String service = "*";
	public String userGroup = "";
	public String userMulticastGroup = null;
	public String domainIP = null;
	public int domainPort = Integer.MAX_VALUE;
	public boolean HTTPConnect = false;
	public int feedFilter = 0;
	public int connectTimeOut = 2;
	public String typeOfCompression = null;
	public int syncTicker = 0;
	/**
	 * String fields take the text as given, so false here is never parsed as a boolean.
	 */
	public String setOldFeeds = "false";
	public String setIsItLogFeed = "false";
	public boolean roundRobinSupported = false;
	public String getQuoteURL = null;
	public String getDataUrl = null;
	public int refreshSpeed = 5;
	public boolean isCommonHeader = false;
	public boolean byPassProxy = false;
	public boolean feedsAuthentication = false;
	public boolean vendorFeed = false;
	public String feedInterfaceClass = null;
	public boolean newDerivativeFeed = false;

	// configuration and user
	public String configuration = "com.belmebex.tradeanywhereexe";
	public String TradingClassName = "com.belmebex.tradeanywhereexe.tradingui.TradeAnywhereTradingCalls";
	public boolean trading = false;
	public boolean charting = false;
	/**
	 * Exchanges separated by ^. setValues reads DEFAULTSCRIPS.<EXCHANGE> for each one after all
	 * the fields are set, so an EXCHANGELIST setting changes which keys are read.
	 */
	public String exchangeList = "NSE^BSE";
	public String marketWatchExchangeList = null;
	public String defaultExchange = "NSE";
	/**
	 * String[] settings are split on commas without trimming the parts; an empty value gives null.
	 */
	public String[] exchangeListForTicker = null;
	public String loginId = null;
	public String brokerId = null;
	public String brOffId = null;
	public String subBrkId = null;
	public String batId = null;
	public String invId = null;
	public String webxSesId = null;
	public String modules = null;
	public boolean isBatUser = false;
	public String loginExeResponse = null;
	public String branchCode = "";
	public String memberCode = "";
	public String defaultTradingAccount = null;
	public String keyMapping = "";
	public String isLot = "false";
	// widest grid column in pixels (Table.setColumnWidth); none when not set
	public String maxLengthOfColumn = null;
	public String tradingReportFieldSeperator = ",";
	public boolean tradingReportsQuoted = false;
	public String userSets = "";
	public String[] userPreferences = null;
	public String TaskbarColor = null;

	// server addresses
	public String aboutUsURL = null;
	public String AddFilterToRulesEngine = null;
	public String AddMultipleContract = null;
	public String authenticationURL = null;
	public String cacheFolder = null;
	public String chartingURL = null;
	public String CompanyInformationUrl = null;
	public String companyResearchURL = null;
	public String corporateAnnouncementsURL = null;
	public String deleteChartPage = "";
	public String deleteChartTemplate = "";
	public String deleteTemplate = "";
	public String derivativeContractURL = null;
	public String desktop = null;
	public String desktopFile = null;
	public String forgotPasswordLink = null;
	public String getChartPage = null;
	public String getChartString = null;
	public String getDesktopURL = null;
	public String getExpiryDateURL = null;
	public String getMarketLotURL = null;
	public String getOrderExpression = null;
	public String getQBModeMarketReport = null;
	public String getQueryModeMarketReport = null;
	public String getRulesEngineResult = null;
	public String getSecurityInfoURL = null;
	public String getUMCURL = null;
	public String getUserPreferenceUrl = null;
	public String getUserSetTickersURL = null;
	public String helpURL = null;
	public String industryResearchURL = null;
	public String IPOURL = null;
	public String liveNewsURL = null;
	public String loadAlertsURL = null;
	public String loadExchangeFileList = null;
	public String loadExpiryDates = null;
	public String loadMappingFile = "";
	public String loadUserSetFile = "";
	public String longTermExpiryURL = null;
	public String marketStatusURL = null;
	public String marketSynopsisUrl = null;
	public String newsArchivesURL = null;
	public String reportsURL = null;
	public String retreiveChartTemplatesList = "";
	public String retreiveTemplate = "";
	public String retreiveTemplatesList = "";
	public String saveChartPage = null;
	public String SaveChartURL = null;
	public String saveDesktopURL = null;
	public String searchClientToken = null;
	public String searchClientURL = null;
	public String selectRowURL = null;
	public String strikePriceURL = null;
	public String studyPath = null;
	public String termsLink = null;
	public String tradeAnywhereHelp = null;
	public String userSaveSettingsURL = null;
	public String userSetsURL = null;
	public String broadcastFilePath = null;

	// switches
	public boolean activeClientEnabled = false;
	/**
	 * Booleans become true only for the text true in any case; any other value, such as yes or 1,
	 * gives false.
	 */
	public boolean advancedMarketWatchColors = false;
	public boolean advancedSecuritySearch = true;
	public boolean advanceFilters = false;
	public boolean autoLoadMasters = false;
	public boolean broadcastFileOn = false;
	public boolean broadcastWindowIsDocked = false;
	public boolean chartDataGridHorizontalGridLinesOn = true;
	public boolean chartDataGridVerticalGridLinesOn = true;
	public boolean checkForClientToken = false;
	public boolean checkForSave = false;
	public boolean checkForToken = false;
	public boolean defaultLogScaling = false;
	public boolean exchangePrefix = false;
	public boolean fundWithdrawalEnabled = false;
	public boolean intraDayAlerts = true;
	public boolean isActiveClientCode = false;
	public boolean isActiveToolbarEnabled = true;
	public boolean isCheckTradePassword = false;
	public boolean isDefaultGridOnMWatch = false;
	public boolean isIndicesViewEnabled = true;
	public boolean isIVRFlag = false;
	public boolean isSecurityEnabled = true;
	public boolean isTerminal = false;
	public boolean isTickerTapeEnabled = false;
	public boolean isTokenPermission = false;
	public boolean marketReportGridHorizontalGridLinesOn = true;
	public boolean marketReportGridVerticalGridLinesOn = true;
	public boolean mWatchColumn3D = false;
	public boolean preValidateTicker = false;
	public boolean promptForSavingChartWindow = false;
	public boolean scripColorChange = false;
	public boolean shortCutKeyHorizontalGridLinesOn = true;
	public boolean shortCutKeyVerticalGridLinesOn = true;
	public boolean showBroadcastMessageWindow = false;
	public boolean singleLogin = false;
	public boolean surveillanceMsgPopupEnabled = false;
	public boolean Taskbar = true;
	public boolean UMCKeyOn = false;
	public boolean unlockPass = false;

	// numbers
	public int chartTitleFontSize = 12;
	/**
	 * Font styles are given as numbers: Font.PLAIN is 0, Font.BOLD 1, Font.ITALIC 2.
	 */
	public int chartTitleFontType = Font.BOLD;
	public int diagonisticsFontSize = 12;
	public int diagonisticsFontStyle = Font.PLAIN;
	public int exchgBroadcastMessagePtSize = 12;
	public int exchgBroadcastMessageStyle = Font.PLAIN;
	public int intradayBroadcastMessagePtSize = 12;
	public int intradayBroadcastMessageStyle = Font.PLAIN;
	public int tradingBroadcastMessagePtSize = 12;
	public int tradingBroadcastMessageStyle = Font.PLAIN;
	public int lockingTime = 0;
	public int loginWindowPosition = 0;
	public int maxExpiryMonths = 3;
	public int maxMonthForComodity = 12;
	/**
	 * The name is already upper case, so the key is MAXNUMOFMWATCHWINDOWS; a non-numeric value is
	 * logged and the default stays.
	 */
	public int MAXNUMOFMWATCHWINDOWS = Integer.MAX_VALUE;
	public int maxRowsInEventTracker = 100;
	public int numberOfDataPoints = 500;
	public int numOfNewsItems = 50;
	public int numOfScripPerMarketWatch = 100;
	public int rightSpaceOnXaxis = 10;
	public int tickerFontSize = 12;
	public int tickerFontStyle = Font.BOLD;

	// fonts by name
	public String chartTitleFont = "Dialog";
	public String diagonisticsFont = "Dialog";
	public String exchgBroadcastMessageFont = null;
	public String intradayBroadcastMessageFont = null;
	public String tradingBroadcastMessageFont = null;
	public String tickerFont = "Dialog";

	// colours
	public Color applicationBG = new Color(0x404040);
	/**
	 * For colour fields, setField stores whatever parseColor returns, so a value it rejects sets
	 * the field to null.
	 */
	public Color indicesBgColor = Color.black;
	public Color tickerPanelBoderBgColor = Color.darkGray;
	public Color gridWndBgColor = Color.black;
	public Color dataWindowBG = Color.black;
	public Color buyOrderBG = new Color(0x3060c0);
	public Color buyOrderButtonBG = Color.lightGray;
	public Color buyOrderButtonFG = Color.black;
	public Color sellOrderBG = new Color(0xc03030);
	public Color sellOrderButtonBG = Color.lightGray;
	public Color sellOrderButtonFG = Color.black;
	public Color exerciseOrderBG = new Color(0x308030);
	public Color exerciseOrderButtonBG = Color.lightGray;
	public Color exerciseOrderButtonFG = Color.black;
	public Color orderFormLabelFG = Color.white;
	public Color chartDataWindowBG = Color.black;
	public Color chartDataWindowFG = Color.white;
	public Color chartDataTitleBGColor = new Color(0x000080);
	public Color chartDataTitleFGColor = Color.white;
	public Color chartDataGridHorizontalLineColor = Color.darkGray;
	public Color chartDataGridVerticalGridLineColor = Color.darkGray;
	public Color chartTitleActiveBGColor = new Color(0x000080);
	public Color chartTitleActiveFGColor = Color.white;
	public Color chartTitleBGColor = Color.gray;
	public Color diagonosticsBGColor = Color.black;
	public Color diagonosticsFGColor = Color.green;
	public Color indicatorUpColor = Color.green;
	public Color indicatorDownColor = Color.red;
	public Color volumeUpColor = Color.green;
	public Color volumeDownColor = Color.red;
	public Color marketReportGridHorizontalLineColor = Color.darkGray;
	public Color marketReportGridVerticalGridLineColor = Color.darkGray;
	public Color shortCutKeyWindowBG = Color.black;
	public Color shortCutKeyWindowFG = Color.white;
	public Color shortCutKeyTitleBGColor = new Color(0x000080);
	public Color shortCutKeyTitleFGColor = Color.white;
	public Color shortCutKeyHorizontalGridlineColor = Color.darkGray;
	public Color shortCutKeyVerticalGridlineColor = Color.darkGray;

	// fonts
	public Font chartDataGridFont = new Font("Dialog", Font.PLAIN, 11);
	/**
	 * A font value needs three ^-separated parts, for example Dialog^1^12 for bold 12 point; a
	 * malformed one is logged and the default kept.
	 */
	public Font marketReportGridFont = new Font("Dialog", Font.PLAIN, 11);
	public Font shortCutKeyWindowFont = new Font("Dialog", Font.PLAIN, 11);
	public Font marketWatchFonts = new Font("Dialog", Font.BOLD, 12);

	// indices
	public String[] indicesList = null;
	public String[] indicesLabels = null;
	public String[] indicesDisplayLabels = null;
	/**
	 * setValues skips Hashtable fields; this one is set only by processIndicesNameToTicker from
	 * INDICESNAMETOTICKER.
	 */
	public Hashtable IndicesNameToTicker = null;
	/**
	 * The same map as IndicesNameToTicker once a non-empty setting is read; while it is null,
	 * isIndexContract uses its fixed list.
	 */
	private Hashtable indexContractDescriptor = null;

	/**
	 * An empty setting turns this into null; getTriggerImageFilesNames then gives an empty array.
	 */
	public String[] triggerImageFilesNames = new String[0];

	/** market watch scrips opened by default, per exchange: DEFAULTSCRIPS.<EXCHANGE> */
	private Hashtable<String, String> defaultScrips = new Hashtable<String, String>();

	// colour tables, keys in upper case
	private Hashtable<String, Color> gridColors = table("titleBG=000080,titleFG=ffffff,rowBG=000000,rowFG=ffffff,"
			+ "rowUpBG=000000,rowUpFG=00ff00,rowDnBG=000000,rowDnFG=ff4040,gridColor=404040,SelectedRowBG=404080,"
			+ "SelectedRowFG=ffffff,selectedGridColor=ffff00,verticalGridColor=404040,upFg=00ff00,dnFg=ff4040");
	/**
	 * Default colours of each table; table upper-cases each key, so TRADINGREPORTCOLOR.BUYBG
	 * overrides buyBg here.
	 */
	private Hashtable<String, Color> tradingReportColors = table("titleBG=000080,titleFG=ffffff,rowBG=000000,rowFG=ffffff,"
			+ "ButtonBG=c0c0c0,ButtonFG=000000,StatusBG=000000,StatusFG=ffff00,TopFilterPanelBG=404040,TopFilterPanelFG=ffffff,"
			+ "buyBg=000060,buyFg=ffffff,sellBg=600000,sellFg=ffffff,GridColor=404040,SelectedGridColor=ffff00,"
			+ "SelectedRowBG=404080,SelectedRowFG=ffffff,VerticalGridColor=404040");
	private Hashtable<String, Color> marketDepthColors = table("dataBGColor=000000,dataFGColor=ffffff,titleBGColor=000080,"
			+ "titleFGColor=ffffff,HorizontalGridColor=404040,VerticalGridColor=404040,GridTitleBG=000080,GridTitleFG=ffffff");
	private Hashtable<String, Color> chartColors = table("plotareaColor=000000,xAxisColor=ffffff,xAxisGridColor=404040,"
			+ "yaxisColor=ffffff,yAxisGridColor=404040,SecurityUpColor=00ff00,SecurityDnColor=ff0000,"
			+ "transparentSecurityUpColor=008000,transparentSecurityDnColor=800000,mountainFillColor=004080,mountainLineColor=0080ff");
	private Hashtable<String, Color> tickerColors = table("bgColor1=000000,fgColor1=ffff00,bgColor2=000000,fgColor2=00ffff,"
			+ "hoverBG=404040,hoverFG=ffffff");
	private Hashtable<String, Color> newsColors = table("dataBGColor=000000,dataFGColor=ffffff,titleBGColor=000080,titleFGColor=ffffff");
	private Hashtable<String, Color> marketReportsColors = table("dataBGColor=000000,dataFGColor=ffffff,titleBGColor=000080,titleFGColor=ffffff");
	private Hashtable<String, Color> consolidatedMarginColors = table("dataBGColor=000000,dataFGColor=ffffff,titleBGColor=000080,"
			+ "titleFGColor=ffffff,fixedCellBGColor=404040,fixedCellFGColor=ffffff");
	private Hashtable<String, Color> contractInfoColors = table("DataBGColor=000000,DataFGColor=ffffff,TitleBGColor=000080,TitleFGColor=ffffff");
	private Hashtable<String, Color> tickerPanelColors = table("TitleBGColor=000080,TitleFGColor=ffffff");
	private Hashtable<String, Color> broadcastMessagesColors = table("ButtonBGColor=c0c0c0,ButtonFGColor=000000,"
			+ "InActiveButtonBGColor=808080,InActiveButtonFGColor=000000,IntradayTradingCallsBGColor=000000,IntradayTradingCallsFGColor=ffffff");
	private Hashtable<String, Color> messageWindowColors = table("BuyBgColor=000060,BuyFgColor=ffffff,SellBgColor=600000,SellFgColor=ffffff");
	private Hashtable<String, Color> tickerDialogButtonColors = table("BackGround=c0c0c0,ForeGround=000000");
	private Hashtable<String, Color> windowTitleColors = table("ActiveWindowBG=000080,ActiveWindowFG=ffffff,InactiveWindowBG=808080,InactiveWindowFG=c0c0c0");

	/**
	 * Prefix and table pairs walked by setValues. A colour is set as PREFIX.KEY with the key in
	 * upper case, for example CHARTCOLOR.PLOTAREACOLOR, and only keys already in a table can be
	 * overridden.
	 */
	private Object[][] colorTables = { { "GRIDCOLOR", gridColors }, { "TRADINGREPORTCOLOR", tradingReportColors },
			{ "MARKETDEPTHCOLORS", marketDepthColors }, { "CHARTCOLOR", chartColors }, { "TICKERCOLORS", tickerColors },
			{ "NEWSCOLORS", newsColors }, { "MARKETREPORTSCOLORS", marketReportsColors },
			{ "CONSOLIDATEDMARGINCOLORS", consolidatedMarginColors }, { "CONTRACTINFOCOLORS", contractInfoColors },
			{ "TICKERPANELCOLORS", tickerPanelColors }, { "BROADCASTMESSAGESCOLORS", broadcastMessagesColors },
			{ "MESSAGEWINDOWCOLOR", messageWindowColors }, { "TICKERDIALOGBUTTONCOLORS", tickerDialogButtonColors },
			{ "WINDOWTITLECOLORS", windowTitleColors } };

	/**
	 * Names looked up as public fields of ParametersInfoStub by setInfoColor; the setting key is
	 * the name in upper case, for example TRENDLINECOLOR.
	 */
	private static final String[] chartStudiesColors = { "farcsColor", "trendLineColor", "vertLineColor", "horizLineColor",
			"cycleLinesColor", "textColor", "fanLineColor", "supportHorizontalColor", "supportVerticalColor", "retracementLinesColor" };

	/**
	 * Nothing is read here; setValues must be called before the fields hold any setting.
	 */
	public ReceiveParams(MPApplet applet) {
		this.applet = applet;
	}

	/** reads a setting from the ini table of the application or from the applet parameters */
	private String getParameter(String name) {
		String value = null;
		// A loaded ini table takes precedence: when it exists, applet parameters are never
		// consulted, even for a key it lacks.
		if (MPApplet.paramHashTable != null)
			value = (String) MPApplet.paramHashTable.get(name);
		else if (applet != null && !applet.isApplication) {
			try {
				value = applet.getParameter(name);
			} catch (Exception e) {
				value = null;
			}
		}
		// Values are trimmed, so surrounding spaces never reach the converters.
		return (value == null) ? null : value.trim();
	}

	/** reads every setting */
	public void setValues() {
		// getDeclaredFields also returns private fields and gives no fixed order. Only public
		// fields are settings, and raw Hashtable fields are handled separately below.
		Field[] fields = getClass().getDeclaredFields();
		for (int i = 0; i < fields.length; i++) {
			if (!Modifier.isPublic(fields[i].getModifiers()) || fields[i].getType() == Hashtable.class)
				continue;
			String value = getParameter(fields[i].getName().toUpperCase());
			if (value != null)
				setField(fields[i], value);
		}
		for (int i = 0; i < colorTables.length; i++) {
			Hashtable<String, Color> colors = (Hashtable<String, Color>) colorTables[i][1];
			// Iterates over a copy of the keys, so storing a colour into the table inside the loop
			// cannot disturb the iterator.
			Iterator<String> keys = new HashSet<String>(colors.keySet()).iterator();
			while (keys.hasNext()) {
				String key = keys.next();
				// A missing or unparseable value gives null, and the default colour stays.
				Color color = parseColor(getParameter(colorTables[i][0] + "." + key));
				if (color != null)
					colors.put(key, color);
			}
		}
		// Read after the field loop, because IndicesNameToTicker is a Hashtable and so is skipped
		// there.
		String value = getParameter("INDICESNAMETOTICKER");
		if (value != null)
			processIndicesNameToTicker(value);
		// For example, exchangeList NSE^BSE reads DEFAULTSCRIPS.NSE and DEFAULTSCRIPS.BSE. Each
		// entry is trimmed and upper-cased, to match getDefaultScrips, and value is reused from
		// the index lookup above.
		for (int i = 0; exchangeList != null && i < exchangeList.split("\\^").length; i++) {
			String exchange = exchangeList.split("\\^")[i].trim().toUpperCase();
			// Exchanges without a setting get no entry, so getDefaultScrips returns null for them.
			if ((value = getParameter("DEFAULTSCRIPS." + exchange)) != null)
				defaultScrips.put(exchange, value);
		}
	}

	/** settings changed through the configurator (names in upper case) */
	public void updateConfigValue(Map<String, String> values) {
		// Keys must be upper-case field names, and fields missing from the map keep their values.
		// Colour tables, index names and default scrips are not changed here.
		Field[] fields = getClass().getDeclaredFields();
		for (int i = 0; i < fields.length; i++) {
			String value = values.get(fields[i].getName().toUpperCase());
			if (value != null && Modifier.isPublic(fields[i].getModifiers()))
				setField(fields[i], value);
		}
	}

	private void setField(Field field, String value) {
		try {
			// Conversion follows the declared type; a type with no branch below is left unchanged.
			Class type = field.getType();
			if (type == String.class)
				field.set(this, value);
			else if (type == boolean.class)
				field.setBoolean(this, value.equalsIgnoreCase("true"));
			else if (type == int.class)
				field.setInt(this, Integer.parseInt(value));
			else if (type == Color.class)
				field.set(this, parseColor(value));
			else if (type == Font.class)
				field.set(this, parseFont(value));
			else if (type == String[].class)
				field.set(this, value.length() == 0 ? null : value.split(","));
			// Reached only when no exception was thrown; once recorded, the field is not
			// overwritten by setValuesFromClass.
			givenSettings.add(field.getName());
		} catch (Exception e) {
			// A conversion failure, such as a non-numeric int or a short font string, leaves the
			// field at its old value.
			belmebexLogger.error("ReceiveParams: bad value for " + field.getName().toUpperCase() + ": " + value);
		}
	}

	/** defaults of the settings that the configuration class (MPApplet.ParametersInfo) also holds */
	public void setValuesFromClass() {
		// Must run after setValues: it fills only fields that no setting gave, copying them from
		// MPApplet.ParametersInfo.
		ParametersInfoStub info = MPApplet.ParametersInfo;
		if (info == null)
			return;
		Field[] fields = getClass().getDeclaredFields();
		for (int i = 0; i < fields.length; i++) {
			if (!Modifier.isPublic(fields[i].getModifiers()) || givenSettings.contains(fields[i].getName()))
				continue;
			try {
				// A field is copied only when the names match exactly and the source is a public
				// instance field of the same type; any other field is skipped silently.
				Field infoField = ParametersInfoStub.class.getField(fields[i].getName());
				if (infoField.getType() == fields[i].getType() && !Modifier.isStatic(infoField.getModifiers()))
					fields[i].set(this, infoField.get(info));
			} catch (NoSuchFieldException e) {
			} catch (IllegalAccessException e) {
			}
		}
	}

	/** colours of the chart studies given as settings (TRENDLINECOLOR, ...) */
	public void setChartStudiesColor() {
		// Each colour found is written into MPApplet.ParametersInfo, not into this object.
		for (int i = 0; i < chartStudiesColors.length; i++)
			setInfoColor(chartStudiesColors[i]);
	}

	/** colours of the chart window border and title given as settings */
	public void setChartWindowBorderBG() {
		// The setting keys are CHARTWINDOWBORDERCOLOR and CHARTTITLECOLOR.
		setInfoColor("chartWindowBorderColor");
		setInfoColor("chartTitleColor");
	}

	private void setInfoColor(String name) {
		// The key is the name in upper case. Nothing changes when the value is absent or not a
		// colour, or when ParametersInfo is null.
		Color color = parseColor(getParameter(name.toUpperCase()));
		if (color == null || MPApplet.ParametersInfo == null)
			return;
		try {
			// Reflection failures, such as no public field of that name, are ignored.
			ParametersInfoStub.class.getField(name).set(MPApplet.ParametersInfo, color);
		} catch (Exception e) {
		}
	}

	/** "RRGGBB", "#RRGGBB" or "r,g,b"; null when not a colour */
	static Color parseColor(String value) {
		if (value == null || value.length() == 0)
			return null;
		try {
			// For example, 255,128,0 gives Color(255,128,0), and ff8000 or #ff8000 gives the same
			// colour from hex. Fewer than three parts, a component outside 0 to 255 or text that
			// is not hex throws, and the result is null.
			if (value.indexOf(",") != -1) {
				String[] rgb = value.split(",");
				return new Color(Integer.parseInt(rgb[0].trim()), Integer.parseInt(rgb[1].trim()), Integer.parseInt(rgb[2].trim()));
			}
			return new Color(Integer.parseInt(value.startsWith("#") ? value.substring(1) : value, 16));
		} catch (Exception e) {
			return null;
		}
	}

	/** "name^style^size" */
	private static Font parseFont(String value) {
		StringTokenizer st = new StringTokenizer(value, "^");
		// Tokens are read as name, style, size; a missing token throws NoSuchElementException,
		// which setField catches.
		return new Font(st.nextToken().trim(), Integer.parseInt(st.nextToken().trim()), Integer.parseInt(st.nextToken().trim()));
	}

	private static Hashtable<String, Color> table(String colors) {
		Hashtable<String, Color> t = new Hashtable<String, Color>();
		// Entries are split on commas, then at the first =.
		StringTokenizer st = new StringTokenizer(colors, ",");
		while (st.hasMoreTokens()) {
			String entry = st.nextToken();
			int idx = entry.indexOf("=");
			// Keys are upper-cased so that get matches them in any case.
			t.put(entry.substring(0, idx).trim().toUpperCase(), parseColor(entry.substring(idx + 1).trim()));
		}
		return t;
	}

	private static Color get(Hashtable<String, Color> colors, String key) {
		// A null key, or one not in the table, gives null.
		return (key == null) ? null : colors.get(key.trim().toUpperCase());
	}

	/** "NAME=TICKER,..." pairs, both sides in upper case */
	private void processIndicesNameToTicker(String value) {
		// Builds a fresh map each call; when the map is non-empty it replaces the old one whole
		// rather than merging.
		Hashtable nameToTicker = new Hashtable();
		StringTokenizer st = new StringTokenizer(value, ",");
		while (st.hasMoreTokens()) {
			String key = st.nextToken();
			int idx = key.indexOf("=");
			if (idx == -1)
				continue;
			// Both sides are trimmed and upper-cased, so Abc = x1 maps ABC to X1.
			nameToTicker.put(key.substring(0, idx).trim().toUpperCase(), key.substring(idx + 1).trim().toUpperCase());
		}
		// An input with no valid pair leaves both fields as they were.
		if (!nameToTicker.isEmpty()) {
			IndicesNameToTicker = nameToTicker;
			indexContractDescriptor = nameToTicker;
		}
	}

	public boolean isIndexContract(String symbol) {
		// Without a map, only three fixed symbols count, matched in any case; symbol must not be
		// null in either branch.
		if (indexContractDescriptor == null)
			return symbol.equalsIgnoreCase("NIFTY") || symbol.equalsIgnoreCase("CNXIT") || symbol.equalsIgnoreCase("BANKNIFTY");
		// With a map, a symbol counts only if it is a key, that is, an index name, not a ticker.
		return indexContractDescriptor.get(symbol.trim().toUpperCase()) != null;
	}

	public String[] getIndicesList() {
		return indicesList;
	}

	/** Pattern of a price on the order forms of an exchange (digits before and after the decimal point, as OrderEntry's messages state). */
	public String getOrderExpression(String exchange) { return exchange.matches("CDNSE|CDBSE|MCXSX") ? "\\d{0,6}(\\.\\d{0,4})?" : exchange.matches("MCX|NCDEX|NMCE|ACE") ? "\\d{0,6}(\\.\\d{0,2})?" : "\\d{0,8}(\\.\\d{0,2})?"; }

	public String[] getTriggerImageFilesNames() {
		return (triggerImageFilesNames == null) ? new String[0] : triggerImageFilesNames;
	}

	/** "^"-separated scrips of the default market watch of an exchange, null when none */
	public String getDefaultScrips(String exchange) {
		// Lookup is trimmed and upper-cased, as are the keys stored by setValues.
		return (exchange == null) ? null : defaultScrips.get(exchange.trim().toUpperCase());
	}

	public Color getGridColor(String key) {
		// Each colour getter reads one table through get, so getGridColor("titleBg") finds
		// TITLEBG.
		return get(gridColors, key);
	}

	public Color getTradingReportColor(String key) {
		return get(tradingReportColors, key);
	}

	public Color getMarketDepthColors(String key) {
		return get(marketDepthColors, key);
	}

	public Color getChartColor(String key) {
		return get(chartColors, key);
	}

	public Color getTickerColors(String key) {
		return get(tickerColors, key);
	}

	public Color getNewsColors(String key) {
		return get(newsColors, key);
	}

	public Color getMarketReportsColors(String key) {
		return get(marketReportsColors, key);
	}

	public Color getConsolidtaedMarginColors(String key) {
		return get(consolidatedMarginColors, key);
	}

	public Color getContractInfoColors(String key) {
		return get(contractInfoColors, key);
	}

	public Color getTickerPanelColors(String key) {
		return get(tickerPanelColors, key);
	}

	public Color getBroadcastMessagesColors(String key) {
		return get(broadcastMessagesColors, key);
	}

	public Color getMessageWindowColor(String key) {
		return get(messageWindowColors, key);
	}

	public Color getTickerDialogButtonColors(String key) {
		return get(tickerDialogButtonColors, key);
	}

	public Color getWindowTitleColors(String key) {
		// Only the four keys of the default table exist here; any other key gives null.
		return get(windowTitleColors, key);
	}
}
