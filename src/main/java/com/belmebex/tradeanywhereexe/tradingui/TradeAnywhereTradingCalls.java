/*
 * Trading plug-in that keeps one Trading/Connect session and routes the terminal's trading work
 * through it. A login window's OK reaches onLoginEvent, which opens a TradingControl registered
 * with this object as reply receiver and sends a TradeAnywhereLogin. Replies come back through
 * onLogin, onOrder, onReport and onError. SessionNo being non-null marks a logged-in session and
 * gates every menu command, key and order form. Order calls fill TradeAnywhereOrder objects
 * through one shared helper and hand them to tc with an operation code. Report windows are
 * registered by upper-cased name in reportWindows so that onReport can find the window each reply
 * chunk belongs to.
 */
package com.belmebex.tradeanywhereexe.tradingui;

import com.belmebex.factory.BelmebexLoggerFactory;
import com.belmebex.fasttrade.tradingcontrol.TradeAnywhereOrder;
import com.belmebex.fasttrade.tradingcontrol.TradeAnywhereReport;
import com.belmebex.fasttrade.tradingcontrol.TradeAnywhereSpreadOrder;
import com.belmebex.mp2kmobile.ExecuteTradingCalls;
import com.belmebex.mp2kmobile.MPApplet;
import com.belmebex.mp2kmobile.ReceiveParams;
import com.belmebex.mp2kmobile.ShowStatus;
import com.belmebex.mp2kmobile.WindowManager;
import com.belmebex.tradeanywhere.security.Scrip;
import com.belmebex.tradeanywhere.security.SecurityMap;
import com.belmebex.tradeanywhere.tradingapi.Response;
import com.belmebex.tradeanywhere.tradingapi.ResponseReceivedInterface;
import com.belmebex.tradeanywhere.tradingapi.TradingControl;
import com.belmebex.tradeanywhere.tradingapi.TradingMessage;
import com.belmebex.tradeanywhere.tradingcontrol.TradeAnywhereLogin;
import com.belmebex.tradeanywhere.tradingcontrol.TradeAnywhereMarginOrder;
import com.belmebex.tradeanywhere.tradingmessage.TradeAnywhereTradingMessage;
import com.belmebex.util.BelmebexLogger;

import java.awt.Color;
import java.awt.Component;
import java.awt.Image;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;

/**
 * Trading plug-in of the terminal for the TradeAnywhere build (ReceiveParams.TradingClassName).
 * It keeps one Trading/Connect session with the trading server through TradingControl, turns the
 * calls of the order forms and reports into the request objects the server's execution expects,
 * and hands each reply (left in response and tc) back to the window that asked for it. It builds
 * the Trading menu after login and opens the forms and reports.
 */
public class TradeAnywhereTradingCalls extends ExecuteTradingCalls implements LoginInterface, ResponseReceivedInterface {
	/**
	 * One logger shared by all instances, used for trading errors and for failures to open or fill
	 * a report.
	 */
	private static BelmebexLogger belmebexLogger = BelmebexLoggerFactory.getBelmebexLogger(TradeAnywhereTradingCalls.class);

	/** Menu commands of the Trading menu after login. */
	public static final String BUY_ORDER = "Buy Order                  F1";
	/**
	 * executeTradingCalls matches the labels that carry a key hint by their leading words, for
	 * example startsWith("Sell Order"). The padding and key text may change, but the words in
	 * front must stay.
	 */
	public static final String SELL_ORDER = "Sell Order                 F2";
	public static final String ORDER_BOOK = "Order Book                 F3";
	public static final String EXERCISE_REPORT = "Exercise Report            F7";
	public static final String TRADE_BOOK = "Trade Book                 F8";
	public static final String CLIENT_MARGIN = "Client Margin              F11";
	public static final String NET_POSITION = "Net Position               Shift+F6";
	/**
	 * Labels without a key hint are compared whole, ignoring case, against the menu command.
	 */
	public static final String CLIENT_ACTIVITY = "Client Activity";
	public static final String MY_MARGIN = "Consolidated Margin";
	public static final String SPAN_DETAILS = "Span Details";
	public static final String COLLATERAL = "Collateral Report";
	public static final String VAR_MARGIN = "Var Margin Report";
	public static final String INITIAL_MARGIN = "Initial Margin Report";
	public static final String BHAVCOPY = "BhavCopy Report";
	public static final String ACTIVITY_2L3L = "2L-3L Activity Report";
	public static final String DP_HOLDING = "DP HOLDING REPORT";
	public static final String INDICES = "Indices Viewer";
	/**
	 * executeTradingCalls also accepts the plain text "LOGOUT", in any case.
	 */
	public static final String LOGOUT = "Logout";

	/**
	 * Null whenever there is no session. onLoginEvent creates it; closeSession and a critical
	 * onError clear it. getReport and onError test it before use.
	 */
	public TradingControl tc = null;
	/**
	 * The latest reply from onLogin, onOrder or onReport, left here for the window that handles
	 * that reply to read.
	 */
	public Response response = null;
	/**
	 * Built by reflection from ParametersInfo.packetClassName and cast to PacketForNSE, so the
	 * configured class must be PacketForNSE or a subclass of it.
	 */
	public PacketForNSE Packet = null;

	/**
	 * SessionNo is set only by loggedIn and cleared by closeSession. activeClientCode starts as
	 * the logged-in ClientCode; a dealer can replace it through changeClient.
	 */
	public String ClientCode = null, SessionNo = null, activeClientCode = null;
	public String userExchangeList = "", accRefCodeList = "", mtfTradAcc = "", delTradAcc = "";
	public String ExpiryLoadedOnLogin = null;
	public boolean isDealer = false, isMultipleClientCode = false, isMarginPlus = false;
	public boolean isSquareOffOrder = false, FOPermissions = false;
	/**
	 * source goes into every request. connectTimeOut holds milliseconds, set from the parameters
	 * in the constructor. AMOBulkAllowed and DeliveryAllowed are copied from the login reply.
	 */
	public int source = 1, AMOBulkAllowed = 0, DeliveryAllowed = 0, connectTimeOut = 60000;
	/**
	 * The pending-order row being modified or cancelled, set by openModifyCancelForm before the
	 * form opens.
	 */
	public String[] reportFieldValues = null;
	public String[] expiryDatesForMarketWatch = null;
	/**
	 * Default layouts for the two books; loggedIn replaces them when the login reply carries a
	 * column list for PendingOrdersReport or TradeLog.
	 */
	public String[] pendingOrdersReportDefaultColumns = {"LatestOrderID", "Exchange", "Scrip", "B/S", "Qty", "Price",
			"TrgPrice", "Market", "Pending Qty", "OrderStatus", "Category", "Product", "TradingAccount", "Message"};
	public String[] tradesReportDefaultColumns = {"TranID", "Exchange", "Scrip", "B/S", "Qty", "Price", "TrdID",
			"Trade Time", "Product", "Trading Account"};

	public TradeAnyWhereMultipleClientDetails multipleClientDetails = null;
	public Map multipleClientDetailsMap = null;
	/**
	 * Trading account type by upper-cased account name. loggedIn replaces it with the map read
	 * from the client's own details.
	 */
	public HashMap tradAccNameTypeMap = new HashMap();
	public Map exchangePropertiesList = new HashMap();
	public TreeMap clientInformationMap = null;

	public PendingOrdersReport pendingOrdersReport = null;
	public TradesReport tradesReport = null;
	public ExerciseReport exerciseReport = null;
	public OrderForm tradingOrderForm = null;
	public SpreadOrderForm tradingSpreadOrderForm = null;
	public ExerciseForm tradingExerciseOrderForm = null;

	/** Net position (NetPosition) columns, slot 0 being the row number. */
	private String[] netPositionColumns = {"SNO#S.No", "CLIENTCODE#Client Code", "TRADINGACCOUNT#TrdAcc",
			"EXCHANGE#Exchange", "SCRIP#Contract", "PRODUCT#Product", "BUYQTY#Buy Qty", "BUYAVG#Buy Avg",
			"BUYVALUE#Buy Value", "SELLQTY#Sell Qty", "SELLAVG#Sell Avg", "SELLVALUE#Sell Value", "NETQTY#Net Qty",
			"LTP#LTP", "M2M#M2M", "BOOKEDPL#Booked P/L"};
	/** DP holding (Beneficiary) columns from slot 1 on (BasicReport keeps the row number in slot 0). */
	private String[] dpHoldingColumns = {"CLIENTCODE#Client Code", "EXCHANGE#Exchange", "SCRIP#Scrip",
			"ISINCODE#ISIN Code", "DPID#DP Id", "FREEQTY#Available Qty", "PLEDGEDQTY#Pledged Qty", "TOTALQTY#Total Qty",
			"CLOSEPRICE#Close Price", "VALUE#Value", "SEGMENT ACCOUNT#Segment Account", "TYPE#Type", "NSE CODE#NSE Code",
			"BSE CODE#BSE Code"};
	/** VaR margin and initial margin columns (VarMarginReport reads column N into slot N). */
	private String[] varMarginColumns = {"EXCHANGE#Exchange", "SYMBOL#Scrip", "ISIN#ISIN", "VARMARGIN#Var Margin %",
			"ELM#ELM %", "TOTALMARGIN#Total Margin %"};
	private String[] initialMarginColumns = {"EXCHANGE#Exchange", "SYMBOL#Scrip", "MARKETLOT#Market Lot",
			"CLOSEPRICE#Close Price", "MARGINPERCENT#Margin %", "INITIALMARGIN#Initial Margin Per Lot"};
	private String[] orderDetailsColumns = {"SNO#S.No", "TRANID#TranID", "CLIENTCODE#Client Code", "EXCHANGE#Exchange",
			"SCRIP#Contract", "ACTION#Action", "ORDERSTATUS#Status", "QUANTITY#Qty", "PRICE#Price", "MESSAGE#Message", "LOGBY#By",
			"LOGTIME#Time"};

	/**
	 * Replaced on every openLogin; onLoginEvent and loggedIn read the entered values and flags
	 * from the window open at that moment.
	 */
	private Login loginWindow = null;
	private TradeAnyWhereMultipleClientDetails ownDetails = null;
	/**
	 * Account lists keyed by trimmed, upper-cased client code. getTradingAccountList checks this
	 * map before the lists the login gave.
	 */
	private Map<String, String> clientTradingAccounts = new HashMap<String, String>();
	/**
	 * Windows keyed by upper-cased report name. A new window under the same name replaces the old
	 * one, so reply chunks go only to the latest window of that name.
	 */
	private Map<String, Object> reportWindows = new HashMap<String, Object>();
	private Map marketLotMap = new HashMap();
	private OrderEntry orderEntry = null;
	private SpreadOrderEntry spreadOrderEntry = null;
	private ExerciseEntry exerciseEntry = null;
	private MarginOrderForm marginOrderForm = null;
	private BasicReport dpHoldingReport = null;
	private PledgeReleaseForm pledgeReleaseForm = null;
	private ConsolidatedMarginReport consolidatedMarginReport = null;
	private IndicesViewer indicesViewer = null;

	public TradeAnywhereTradingCalls(ReceiveParams receiveParams, ShowStatus showStatus, WindowManager windowManager,
			Image iconImage, Color titleBg, Color titleFg, Color rowBg, Color rowFg, MPApplet app) throws Exception {
		super(receiveParams, showStatus, windowManager, iconImage, titleBg, titleFg, rowBg, rowFg, app);
		// newInstance needs a public no-argument constructor. The constructor fails with the
		// reflection or cast exception if the configured class is missing or of the wrong type.
		Packet = (PacketForNSE) Class.forName(MPApplet.ParametersInfo.packetClassName).newInstance();
		// The parameter is in seconds, so 60 becomes 60000.
		connectTimeOut = receiveParams.connectTimeOut * 1000;
	}

	public void initialize() {
	}

	public void priceUpdateArrived(String exchgName, String instrumentID, String ltp, String currentDate) {
	}

	public String getSessionID() {
		return SessionNo;
	}

	public String getExpiryDatesOnLogin() {
		return ExpiryLoadedOnLogin;
	}

	// ------------------------------------------------------------------ login, password, logout

	public void showLoginWindow() {
		openLogin(false, receiveParams.userName);
	}

	public void login(String userID, String password) {
		if (SessionNo != null) {
			// While a session is open a second login only reports who is logged in; it opens no
			// window.
			showMessage("Already logged in as " + loginId);
			return;
		}
		openLogin(false, userID);
	}

	public void changePassword(String userID, String oldpwd, String newpwd) {
		// The passed passwords are not used: the window collects the old and new password. The
		// user id is loginId once one is known, and the argument otherwise.
		openLogin(true, loginId != null ? loginId : userID);
	}

	private void openLogin(boolean changePassword, String userID) {
		// A new window each time, with this object as its listener, so OK and Cancel come back to
		// onLoginEvent and onLoginCancelEvent.
		loginWindow = new Login(changePassword, iconImage, this);
		loginWindow.addLoginEventListener(this);
		loginWindow.setUserID(userID);
		loginWindow.showLogin(changePassword);
	}

	/**
	 * OK on the login window: opens the Trading/Connect session if there is none and sends the
	 * login, or the password change when a session is open.
	 */
	public void onLoginEvent(boolean changePassword) {
		TradeAnywhereLogin login = new TradeAnywhereLogin();
		login.setUserId(loginWindow.loginID);
		login.setPassword(loginWindow.password);
		// A window without a new-password field leaves it null; it is sent as "" instead.
		login.setNewPassword(loginWindow.newPassword == null ? "" : loginWindow.newPassword);
		login.setSource(source);
		login.setTradePassword(loginWindow.token);
		// A password change with an open session goes over the existing connection. Without a
		// session it falls through to a normal LOGIN that still carries the new password.
		if (changePassword && SessionNo != null) {
			login.setAction("ChangePassword");
			login.setSessionNo(SessionNo);
			tc.executeOperation(login, TradingControl.LOGIN);
			return;
		}
		// An existing connected tc is reused. Otherwise the reply receiver is registered on a new
		// TradingControl before initConnection, so that no reply arrives before it is set.
		if (tc == null || !tc.isConnected()) {
			tc = new TradingControl();
			tc.setReceivedResponseInterface(this);
			// The target is written as "TCP^<server>^<port>^<login id>", with the parts joined by
			// '^'.
			if (!tc.initConnection("TCP^" + receiveParams.userServerAddress + "^" + receiveParams.userTCPPort + "^"
					+ loginWindow.loginID, app)) {
				// tc is cleared on failure, so the next OK builds a fresh connection instead of
				// reusing a dead one.
				tc = null;
				refuseLogin(loginWindow.loginID, "Unable to connect to Trading Server");
				return;
			}
		}
		// Saved before the reply arrives: onLogin uses loginId to reopen the window on refusal,
		// and later logout and change-password requests send both values.
		loginId = loginWindow.loginID;
		password = loginWindow.password;
		login.setAction("LOGIN");
		tc.executeOperation(login, TradingControl.LOGIN);
	}

	public void onLoginCancelEvent() {
	}

	/**
	 * Reopens the login window with the user id filled in, then shows the message both in that
	 * window and in the status bar.
	 */
	private void refuseLogin(String userID, String message) {
		openLogin(false, userID);
		loginWindow.showMsg(message);
		showMessage(message);
	}

	public void onLogin(Response res) {
		response = res;
		// A reply object of any other type leaves login null, so the action defaults to LOGIN and
		// the error branch below refuses the login.
		TradeAnywhereLogin login = (res.getObject() instanceof TradeAnywhereLogin) ? (TradeAnywhereLogin) res.getObject() : null;
		String action = (login == null || login.getAction() == null) ? "LOGIN" : login.getAction();
		// LOGOUT and ChangePassword replies are handled before the error check, so a failed
		// password change keeps the session and only reopens the change window.
		if (action.equalsIgnoreCase("LOGOUT")) {
			loggedOut(res.getMessage());
		} else if (action.equalsIgnoreCase("ChangePassword")) {
			if (res.getErrorCode() != 0) {
				openLogin(true, loginId);
				loginWindow.showMsg(res.getMessage());
			} else if (login != null) {
				// The new password is kept so that later logout and password-change requests send
				// the current one.
				password = login.getNewPassword();
			}
			showMessage(res.getMessage());
		} else if (res.getErrorCode() != 0 || login == null) {
			// The session is dropped before the window reopens, so the next OK starts a new
			// connection with tc null.
			closeSession();
			refuseLogin(loginId, res.getMessage());
		} else {
			loggedIn(login);
		}
	}

	/**
	 * Takes the client's attributes from the login reply: the exchange lists are read by
	 * TradeAnyWhereMultipleClientDetails, as for the sub-clients, under the client's own code.
	 */
	private void loggedIn(TradeAnywhereLogin login) {
		ClientCode = login.getClientCode();
		activeClientCode = ClientCode;
		// A client type of "C", trimmed and in any case, marks a plain client; any other non-null
		// type marks a dealer, and a null type counts as a plain client.
		isDealer = login.getClientType() != null && !login.getClientType().trim().equalsIgnoreCase("C");
		accRefCodeList = login.getAccRefCodeList() == null ? "" : login.getAccRefCodeList();
		AMOBulkAllowed = login.getAMOBulkAllowed();
		DeliveryAllowed = login.getDeliveryAllowed();

		Map<String, String> own = new HashMap<String, String>();
		// Builds the client's own entry in the sub-client layout: thirteen fields joined by '@'.
		// With every list null, no market maker, AMO bulk 1 and delivery 0 it is
		// "@@@@@N@@@@@@1@0". nz turns nulls into empty fields.
		own.put(ClientCode, nz(login.getTradingAccountExchangeList()) + "@" + nz(login.getExchangeMarketSegmentList()) + "@"
				+ nz(login.getExchangeDeliveryTermsList()) + "@" + nz(login.getExchangeTermsList()) + "@"
				+ nz(login.getExchangeCurrencyList()) + "@" + (login.isItMarketMaker() ? "Y" : "N") + "@"
				+ nz(login.getExchangeProductTypesList()) + "@" + nz(login.getExchangeOrderTypesList()) + "@"
				+ nz(login.getExchangeInstrumentsList()) + "@" + nz(login.getExchangeOptionTypesList()) + "@"
				+ nz(login.getExpiryDates()) + "@" + AMOBulkAllowed + "@" + DeliveryAllowed);
		ownDetails = new TradeAnyWhereMultipleClientDetails(own, this);
		// The exchange properties, account types, market-watch expiry dates and margin-plus flag
		// are all taken from the client's own details, not from the sub-clients'.
		exchangePropertiesList = ownDetails.exchangePropertiesListForMultiClient;
		setExchangePropertiesMap(exchangePropertiesList);
		tradAccNameTypeMap = ownDetails.multiClientTradAccNameTypeMap;
		expiryDatesForMarketWatch = ownDetails.multipleClientExpiryDatesForMarketWatch;
		isMarginPlus = ownDetails.marginPlusExist;
		// The value of userExchangeList after the own details are read is kept here and restored
		// below. Whatever the sub-client details leave in that field does not replace it.
		String ownExchanges = userExchangeList;

		// Sub-client mode is switched on only for a non-empty map. After that,
		// getTradingAccountList and addTradingAccounts look up client codes in
		// multipleClientDetails.
		if (login.getSubClientDetails() != null && !login.getSubClientDetails().isEmpty()) {
			multipleClientDetailsMap = login.getSubClientDetails();
			multipleClientDetails = new TradeAnyWhereMultipleClientDetails(login.getSubClientDetails(), this);
			isMultipleClientCode = true;
		}
		userExchangeList = ownExchanges;
		// the terminal opens market watches and picks scrips only on the exchanges of this login
		app.assignedExchangeList = userExchangeList;
		if (login.getReportColumnsList("PendingOrdersReport") != null)
			pendingOrdersReportDefaultColumns = login.getReportColumnsList("PendingOrdersReport");
		if (login.getReportColumnsList("TradeLog") != null)
			tradesReportDefaultColumns = login.getReportColumnsList("TradeLog");

		// A configured menu list wins. Otherwise the default list is built, with the Collateral,
		// VaR margin and initial margin reports only when their parameters allow them, and with
		// the indices viewer, change-password and logout last.
		String[] menus = MPApplet.ParametersInfo.getTradingMenus(login.getClientType(), FOPermissions);
		if (menus == null) {
			List<String> options = new ArrayList<String>(Arrays.asList(BUY_ORDER, SELL_ORDER, ORDER_BOOK, TRADE_BOOK,
					NET_POSITION, CLIENT_MARGIN, MY_MARGIN, EXERCISE_REPORT, CLIENT_ACTIVITY, SPAN_DETAILS, BHAVCOPY,
					ACTIVITY_2L3L, DP_HOLDING));
			if (MPApplet.ParametersInfo.isCollateralReport)
				options.add(COLLATERAL);
			if (MPApplet.ParametersInfo.isVarMarginReportAllowed)
				options.add(VAR_MARGIN);
			if (MPApplet.ParametersInfo.isInitialMarginReportAllowed)
				options.add(INITIAL_MARGIN);
			options.addAll(Arrays.asList(INDICES, MPApplet.ParametersInfo.changeTradingPwdMenuName, LOGOUT));
			menus = options.toArray(new String[0]);
		}
		// read from the login window before the menus let the user open another one (change password)
		if (loginWindow.isSecurityMasterDownload())
			downloadSecurityMaster();
		// The session number is stored just before the menus appear. Until then
		// executeTradingCalls and the trading keys ignore every session command.
		SessionNo = login.getSessionNo();
		windowManager.tradingMenusAfterLogin(menus);
		// the terminal's menus stay disabled until a trading login
		windowManager.disableAllMenus(true);
		windowManager.disableUtilityMenu(true);
		if (isDealer) {
			windowManager.setClientMenu();
			windowManager.addClientName(login.getClientName());
			windowManager.addClientMenu(activeClientCode);
		}
		// The two books are made once per login and registered under the names their replies
		// carry, so onReport can find them.
		pendingOrdersReport = new PendingOrdersReport(this, pendingOrdersReportDefaultColumns);
		tradesReport = new TradesReport(this, tradesReportDefaultColumns);
		reportWindows.put("PENDINGORDER", pendingOrdersReport);
		reportWindows.put("TRADELOG", tradesReport);
		showMessage(login.getMessage() != null ? login.getMessage() : "Logged in as " + ClientCode);
		// The running authorisation window opens only when an authentication URL is configured.
		if (receiveParams.authenticationURL != null)
			new AccountAuthorisation(this, login, loginId).openRunningAuthWin("TNC");
	}

	/**
	 * A new security master (exchange -> SecurityMap) for Select Ticker's Find, which fills it per
	 * exchange from getSecurityInfoURL; the copies kept in broadcastFilePath are dropped, so that
	 * each exchange is downloaded again.
	 */
	private void downloadSecurityMaster() {
		// listFiles returns null when the directory does not exist; the loop condition covers that
		// case.
		File[] kept = new File(app.broadcastFilePath).listFiles();
		for (int i = 0; kept != null && i < kept.length; i++)
			if (kept[i].getName().startsWith("securityMaster."))
				kept[i].delete();
		// The new, empty map drops every cached SecurityMap, so getSymbolDetail returns null until
		// Find fills an exchange again.
		secMasterMap = new TreeMap();
	}

	private static String nz(String s) {
		return s == null ? "" : s;
	}

	/**
	 * Does nothing without a connection. The LOGOUT reply comes back through onLogin, whose LOGOUT
	 * branch calls loggedOut.
	 */
	public void doLogout(String user, String pwd, String newPwd, int source, String session) {
		if (tc == null)
			return;
		TradeAnywhereLogin login = new TradeAnywhereLogin();
		login.setUserId(user);
		login.setPassword(pwd);
		login.setNewPassword(newPwd);
		login.setSource(source);
		login.setSessionNo(session);
		tc.executeOperation(login, TradingControl.LOGOUT);
	}

	public void doLogOutOnClose() {
		// Sends a logout only while a session is open; closing the terminal before a login sends
		// nothing.
		if (SessionNo != null)
			doLogout(loginId, password, "", source, SessionNo);
	}

	private void loggedOut(String message) {
		// the session's connection goes at once: a new login (the Trading menu offers it below) opens its own
		closeSession();
		ClientCode = null;
		windowManager.closeAllReports();
		windowManager.disposeOrderForm();
		windowManager.tradingMenusBeforeLogin();
		windowManager.disableAllMenus(false);
		windowManager.disableUtilityMenu(false);
		windowManager.dumpClientMenu();
		reportWindows.clear();
		pendingOrdersReport = null;
		tradesReport = null;
		tradingOrderForm = null;
		showMessage(message != null ? message : "Logged out");
	}

	/** Drops the session; the reader thread that delivered the reply ends before the join. */
	private void closeSession() {
		// The fields are cleared before the disconnect starts, so an onError raised during the
		// disconnect finds tc null and returns at once.
		final TradingControl old = tc;
		tc = null;
		SessionNo = null;
		if (old != null)
			new Thread(new Runnable() {
				public void run() {
					old.disconnect();
				}
			}).start();
	}

	public void onError(String msg, boolean isCritical) {
		// Errors raised after the session has already been dropped (tc null) are ignored.
		if (tc == null)
			return;
		belmebexLogger.error("Trading error: " + msg);
		showMessage(msg);
		if (isCritical) {
			// tc is cleared here, so the closeSession inside loggedOut finds nothing to
			// disconnect. Before login the window reopens; after login the terminal returns to its
			// logged-out state.
			tc = null;
			if (SessionNo == null)
				refuseLogin(loginId, msg);
			else
				loggedOut(msg);
		}
	}

	public void onTradingError(String msg) {
		showMessage(msg);
	}

	public void onTradeMessage(Response res) {
		// Only replies carrying a TradingMessage are shown; any other reply object is ignored.
		if (res.getObject() instanceof TradingMessage)
			showTradingMessage(((TradingMessage) res.getObject()).getDisplayMessage());
	}

	public boolean isTokenAuthentication() {
		// Token authentication applies whenever the searchClientToken parameter is set.
		return receiveParams.searchClientToken != null;
	}

	public void resetTimer() {
		windowManager.resetTimer();
	}

	// ------------------------------------------------------------------ menu and keys

	public void executeTradingCalls(String menuOptions, boolean isMenuEnabled) {
		executeTradingCalls(menuOptions);
	}

	public void executeTradingCalls(String menuOptions) {
		// The authenticated login, password-change and security master commands work without a
		// session; every command after the SessionNo check needs one.
		String cmd = menuOptions.trim();
		if (cmd.equalsIgnoreCase("AuthenticatedLogin")) {
			login(receiveParams.userName, receiveParams.userPassword);
			return;
		}
		if (cmd.equalsIgnoreCase(MPApplet.ParametersInfo.changeTradingPwdMenuName)
				|| cmd.equalsIgnoreCase(MPApplet.ParametersInfo.changeLoginPwdMenuName)) {
			changePassword(loginId, password, "");
			return;
		}
		if (cmd.equalsIgnoreCase(windowManager.mScripMasterDownload)) {
			downloadSecurityMaster();
			showMessage("Security Master is downloaded again at the next Find");
			return;
		}
		if (SessionNo == null)
			return;
		// "NetPositionToday" does not start with "Net Position" (there is no space), so it reaches
		// its own exact-match branch below.
		if (cmd.startsWith("Buy Order"))
			openOrderForm("Buy", "", null, "", "");
		else if (cmd.startsWith("Sell Order"))
			openOrderForm("Sell", "", null, "", "");
		else if (cmd.startsWith("Order Book"))
			showPendingOrders();
		else if (cmd.startsWith("Trade Book"))
			showTrades();
		else if (cmd.startsWith("Net Position"))
			showTransactionReport("NetPosition", ShowReport.NETPOSITIONREPORT, netPositionColumns, "Scrip");
		else if (cmd.equalsIgnoreCase("NetPositionToday"))
			showTransactionReport("NetPositionToday", ShowReport.CURRENTNETPOSITIONREPORT, netPositionColumns, "Scrip");
		else if (cmd.equalsIgnoreCase("ClientMenu"))
			changeClient();
		else if (cmd.startsWith("Client Margin"))
			showClientMargin();
		else if (cmd.startsWith("Exercise Report"))
			showExerciseReport("ExerciseReport");
		else if (cmd.equalsIgnoreCase(CLIENT_ACTIVITY))
			show(new ClientActivity(this, Packet.ClientActivityReportDefaultColumns), "ClientActivity");
		else if (cmd.equalsIgnoreCase(SPAN_DETAILS))
			show(new SpanDetailsReport(this, null), "Span Details");
		else if (cmd.equalsIgnoreCase(COLLATERAL))
			show(new CollateralReport(this, null), "Collateral");
		else if (cmd.equalsIgnoreCase(VAR_MARGIN))
			show(new VarMarginReport(this, varMarginColumns, "VarMarginReport", ShowReport.VARMARGINREPORT), "VarMarginReport");
		else if (cmd.equalsIgnoreCase(INITIAL_MARGIN))
			show(new VarMarginReport(this, initialMarginColumns, "InitialMarginReport", ShowReport.INITIALMARGINREPORT), "InitialMarginReport");
		else if (cmd.equalsIgnoreCase(BHAVCOPY))
			show(new BhavCopyReport(this, titles(Packet.BhavCopyPacket)), "BhavCopyReport");
		else if (cmd.equalsIgnoreCase(ACTIVITY_2L3L))
			show(new ActivityLog2L3L(this, Packet.Leg2Leg3ActivityLogDefaultColumns), "ActivityLog2L3L");
		else if (cmd.equalsIgnoreCase(MY_MARGIN)) {
			// Registered under CONSOLIDATEDCLIENTMARGIN before refreshReport, so onReport can hand
			// it the list carried by the reply.
			consolidatedMarginReport = new ConsolidatedMarginReport(this, windowManager.menuFrame);
			reportWindows.put("CONSOLIDATEDCLIENTMARGIN", consolidatedMarginReport);
			consolidatedMarginReport.showReport();
			consolidatedMarginReport.refreshReport();
		} else if (cmd.equalsIgnoreCase(DP_HOLDING)) {
			// dpHoldingColumns has no SNO entry, so titles returns all fourteen titles.
			dpHoldingReport = new BasicReport(this, titles(dpHoldingColumns), dpHoldingColumns, ShowReport.BENEFICIARYREPORT,
					"Beneficiary", ShowReport.reportNames[ShowReport.BENEFICIARYREPORT], "ISINCode", true);
			show(dpHoldingReport, "Beneficiary");
		} else if (cmd.equalsIgnoreCase(INDICES)) {
			// The viewer is created once and reused; later commands only make it visible again.
			if (indicesViewer == null) {
				indicesViewer = new IndicesViewer(this);
				indicesViewer.showIndicesWindow();
			}
			indicesViewer.setVisible(true);
		} else if (cmd.equalsIgnoreCase(LOGOUT) || cmd.equalsIgnoreCase("LOGOUT"))
			doLogout(loginId, password, "", source, SessionNo);
	}

	public void tradingKeyEventListener(KeyEvent kE) {
		// Ignored with no session, on any event other than a key press, or while Ctrl or Alt is
		// held. With Shift, only F6 acts.
		if (SessionNo == null || kE.getID() != KeyEvent.KEY_PRESSED || kE.isControlDown() || kE.isAltDown())
			return;
		int key = kE.getKeyCode();
		if (kE.isShiftDown()) {
			if (key == KeyEvent.VK_F6)
				executeTradingCalls(NET_POSITION);
			return;
		}
		if (key == KeyEvent.VK_F1)
			executeTradingCalls(BUY_ORDER);
		else if (key == KeyEvent.VK_F2)
			executeTradingCalls(SELL_ORDER);
		else if (key == KeyEvent.VK_F3)
			executeTradingCalls(ORDER_BOOK);
		else if (key == KeyEvent.VK_F7)
			executeTradingCalls(EXERCISE_REPORT);
		else if (key == KeyEvent.VK_F8)
			executeTradingCalls(TRADE_BOOK);
		else if (key == KeyEvent.VK_F11)
			executeTradingCalls(CLIENT_MARGIN);
	}

	/** The market watch's F3/F8, Shift+F6 (and Ctrl+Shift+F3/F8/F6) and Shift+F5 name the reports by their report names. */
	public void openReport(String type, String contractName, String currency) {
		// Maps the report names to menu commands: a type ending in "Pending Order" opens the order
		// book, "Trading" the trade book, "NetPosition" the net position. Any other type is passed
		// on unchanged as a command.
		executeTradingCalls(type.endsWith("Pending Order") ? ORDER_BOOK : type.endsWith("Trading") ? TRADE_BOOK
				: type.endsWith("NetPosition") ? NET_POSITION : type);
	}

	/** Change Client of the dealer's Active Client menu (Alt+F1 with ACTIVECLIENTENABLED): the client found there is the active client. */
	private void changeClient() {
		// The dialog starts at the current active client. Once it is closed with a selection, the
		// value of getClientName becomes activeClientCode and its accounts are added without
		// replacing login-given ones.
		ClientInformation info = new ClientInformation(this, windowManager.menuFrame, rowBg, rowFg);
		info.setClientCode(activeClientCode);
		info.setVisible(true);
		if (info.isSelected) {
			activeClientCode = info.getClientName();
			addTradingAccounts(activeClientCode, info.getTradingAccounts(), false);
		}
	}

	public void updateIndices(String index, String value, double percent) {
		if (indicesViewer != null)
			indicesViewer.updateIndices(index, value, percent);
	}

	// ------------------------------------------------------------------ order forms

	public void openOrderForm(String typeL, String ticker, String exchangeForm, String ltpValue, String minQuant) {
		if (SessionNo == null) {
			showMessage("Please login to trade");
			return;
		}
		// Every type except "Sell" gets a Buy form; typeL itself is still passed to setValues.
		OrderEntry entry = makeOrderForm(typeL.equalsIgnoreCase("Sell") ? "Sell" : "Buy");
		entry.setValues(exchangeForm, typeL, ticker, ltpValue, minQuant);
	}

	public void openFastOrderForm(String typeL, String ticker, String exchangeForm, String ltpValue, String minQuant) {
		openOrderForm(typeL, ticker, exchangeForm, ltpValue, minQuant);
	}

	/** Builds the order form named by ParametersInfo.orderFormClassName with its controller. */
	private OrderEntry makeOrderForm(String title) {
		// Any failure to build the configured form class falls back to a plain OrderForm.
		try {
			tradingOrderForm = (OrderForm) Class.forName(MPApplet.ParametersInfo.orderFormClassName).newInstance();
		} catch (Exception e) {
			tradingOrderForm = new OrderForm();
		}
		// The order matters: the form is initialized before its controller is built and attached,
		// and it is only sized, shown and filled afterwards. Each call replaces tradingOrderForm
		// and orderEntry, so onOrder reaches only the newest form.
		tradingOrderForm.setTerminalOrderForm(receiveParams.isTerminal);
		tradingOrderForm.initialize();
		orderEntry = new OrderEntry(this, title, tradingOrderForm);
		tradingOrderForm.addOrderInterface(orderEntry);
		windowManager.makeOrderForm(tradingOrderForm.getSize().width, tradingOrderForm.getSize().height,
				title + " Order", "OrderForm", tradingOrderForm);
		tradingOrderForm.fillForm();
		return orderEntry;
	}

	public void openMarginOrderForm(String typeL, String ticker, String exchangeForm, String minQuant) {
		if (SessionNo == null)
			return;
		marginOrderForm = new MarginOrderForm(this, typeL);
		windowManager.makeOrderForm(marginOrderForm.getSize().width, marginOrderForm.getSize().height,
				typeL + " Margin Order", "OrderForm", marginOrderForm);
		marginOrderForm.setValues(exchangeForm, typeL, ticker, minQuant);
	}

	public void openModifyCancelForm(HashMap fieldPos, String[] pendingOrder, boolean modify, boolean isMarginPlus) {
		reportFieldValues = pendingOrder;
		// fieldPos maps column names to positions. String.valueOf accepts Integer or String
		// values; a missing CATEGORY gives "null" and a NumberFormatException.
		String category = pendingOrder[Integer.parseInt(String.valueOf(fieldPos.get("CATEGORY")))];
		// SPREAD rows open the spread form; every other category reuses the order form path with
		// the margin-plus flag.
		if (category != null && category.trim().equalsIgnoreCase("SPREAD")) {
			try {
				tradingSpreadOrderForm = (SpreadOrderForm) Class.forName(MPApplet.ParametersInfo.spreadOrderFormClassName).newInstance();
			} catch (Exception e) {
				tradingSpreadOrderForm = new SpreadOrderForm();
			}
			spreadOrderEntry = new SpreadOrderEntry(this, modify ? "Modify" : "Cancel", tradingSpreadOrderForm);
			tradingSpreadOrderForm.addOrderInterface(spreadOrderEntry);
			windowManager.makeOrderForm(tradingSpreadOrderForm.getSize().width, tradingSpreadOrderForm.getSize().height,
					(modify ? "Modify" : "Cancel") + " Spread Order", "OrderForm", tradingSpreadOrderForm);
			tradingSpreadOrderForm.fillForm();
			spreadOrderEntry.setModifyCancelAttributes(fieldPos, pendingOrder, modify);
			return;
		}
		makeOrderForm(modify ? "Modify" : "Cancel").setModifyCancelAttributes(fieldPos, pendingOrder, modify, isMarginPlus);
	}

	public void openTradeModifyForm(HashMap order, int tradeModify) {
		// A trade modification reuses the regular order form, titled "Delivery".
		makeOrderForm("Delivery").setTradeModifyArributes(order, tradeModify);
	}

	public void openOrderFromReport(String type, String scrip, String exchange, String ltp, String qty, String title,
			String client, boolean obl) {
		openOrderForm(type, scrip, exchange, ltp, qty);
		if (orderEntry != null) {
			// Applied to orderEntry after openOrderForm, so the report's OBL flag and client reach
			// the form just opened.
			orderEntry.setOBLFlag(obl);
			orderEntry.fillTradAccForAssetReport(client);
		}
	}

	public void openModifyCancelExerciseForm(HashMap fieldPos, String[] pendingOrder, boolean modify, String reportName,
			String exchange) {
		try {
			tradingExerciseOrderForm = (ExerciseForm) Class.forName(MPApplet.ParametersInfo.exerciseOrderFormClassName).newInstance();
		} catch (Exception e) {
			tradingExerciseOrderForm = new ExerciseForm();
		}
		exerciseEntry = new ExerciseEntry(this, modify ? "Modify" : "Cancel", tradingExerciseOrderForm, reportName, exchange);
		tradingExerciseOrderForm.addOrderInterface(exerciseEntry);
		windowManager.makeOrderForm(tradingExerciseOrderForm.getSize().width, tradingExerciseOrderForm.getSize().height,
				(modify ? "Modify" : "Cancel") + " Exercise Order", "OrderForm", tradingExerciseOrderForm);
		tradingExerciseOrderForm.fillForm();
		exerciseEntry.setModifyCancelAttributes(fieldPos, pendingOrder, modify);
	}

	public void setPledgeReleseForm(PledgeReleaseForm form) {
		pledgeReleaseForm = form;
	}

	public void changeTradingAccount() {
		// Passes the change only when an order form exists and has its controller attached.
		if (tradingOrderForm != null && tradingOrderForm.OrderInterface != null)
			tradingOrderForm.OrderInterface.changeTradingAccount();
	}

	public void setEnableComponent(Component component, boolean enable) {
		if (component != null)
			component.setEnabled(enable);
	}

	// ------------------------------------------------------------------ orders

	private TradeAnywhereOrder order(TradeAnywhereOrder o, String session, String client, String tAcc, String pwd,
			String exch, String placedBy, int source) {
		// Sets the fields shared by every order request and returns the same object, so callers
		// can cast it back to the subtype they passed in.
		o.setSessionNo(session);
		o.setClientCode(client);
		o.setTradingAccount(tAcc);
		o.setPassword(pwd);
		o.setExchange(exch);
		o.setOrderPlacedBy(placedBy);
		o.setSource(source);
		return o;
	}

	public void placeOrder(String session, String client, String tAcc, String pwd, String exch, String scrip,
			String mktFlag, String terms, String buySell, String buySellType, String delTerms, String singleFill,
			String validity, String mktSeg, String currency, String loginClient, String remarks, String auctionNo,
			String cpBroker, int source, int qty, int mfQty, int discQty, int matchedInd, double price, double trigger,
			String accRef, String product, String type, String scrip2, String amoType, String delivery, int aon,
			int squareOff, double slPrice, double pmPrice) {
		// loginClient becomes the order's placed-by field, separate from the client the order is
		// for.
		TradeAnywhereOrder o = order(new TradeAnywhereOrder(), session, client, tAcc, pwd, exch, loginClient, source);
		o.setScrip(scrip);
		o.setMarket(mktFlag);
		o.setOrderTerms(terms);
		o.setBuySellIndicator(buySell);
		o.setBuySellType(buySellType);
		o.setDeliveryTerms(delTerms);
		o.setSingleFillIndicator(singleFill);
		o.setTermValidity(validity);
		o.setMarketSegment(mktSeg);
		o.setCurrency(currency);
		o.setRemarks(remarks);
		o.setAuctionNo(auctionNo);
		o.setCounterPartyBrokerID(cpBroker);
		o.setQuantity(qty);
		o.setMinQuantity(mfQty);
		o.setDisclosedQuantity(discQty);
		o.setMatchedInd(matchedInd);
		o.setPrice(price);
		o.setTriggerPrice(trigger);
		o.setAccRefCode(accRef);
		o.productType = product;
		o.orderType = type;
		o.spreadScrip = scrip2;
		o.AMOBulkIndicator = amoType;
		o.deliveryFlag = delivery;
		o.AONFlag = aon;
		o.isSquareOff = squareOff;
		o.setStoplossPrice(slPrice);
		o.setProfitmakingPrice(pmPrice);
		tc.executeOperation(o, TradingControl.PLACEORDER);
	}

	public void modifyOrder(String session, String tranId, String client, String tAcc, String pwd, String exch,
			String mktFlag, String terms, String buySellType, String delTerms, String validity, String loginClient,
			String singleFill, String mktSeg, String remarks, String cpBroker, double price, double trigger,
			int matchedInd, String auctionNo, int qty, int source, int mfQty, int remQty, int discQty, String product,
			String scrip2, String delivery, int aon, String type, String exchOrderNo) {
		// An order type of "SPREAD", in any case, needs a TradeAnywhereSpreadOrder so that onOrder
		// sends the reply to the spread form.
		TradeAnywhereOrder o = order(type.equalsIgnoreCase("SPREAD") ? new TradeAnywhereSpreadOrder() : new TradeAnywhereOrder(),
				session, client, tAcc, pwd, exch, loginClient, source);
		modification(o, tranId, mktFlag, terms, buySellType, delTerms, validity, singleFill, mktSeg, remarks, cpBroker,
				price, trigger, matchedInd, auctionNo, qty, mfQty, remQty, discQty, product, scrip2, delivery, aon, type,
				exchOrderNo);
		tc.executeOperation(o, TradingControl.MODIFYORDER);
	}

	/** Sets what a modification of an order or of a trade carries. */
	private void modification(TradeAnywhereOrder o, String tranId, String mktFlag, String terms, String buySellType,
			String delTerms, String validity, String singleFill, String mktSeg, String remarks, String cpBroker,
			double price, double trigger, int matchedInd, String auctionNo, int qty, int mfQty, int remQty, int discQty,
			String product, String scrip2, String delivery, int aon, String type, String exchOrderNo) {
		o.setTranID(tranId);
		o.setMarket(mktFlag);
		o.setOrderTerms(terms);
		o.setBuySellType(buySellType);
		o.setDeliveryTerms(delTerms);
		o.setTermValidity(validity);
		o.setSingleFillIndicator(singleFill);
		o.setMarketSegment(mktSeg);
		o.setRemarks(remarks);
		o.setCounterPartyBrokerID(cpBroker);
		o.setPrice(price);
		o.setTriggerPrice(trigger);
		o.setMatchedInd(matchedInd);
		o.setAuctionNo(auctionNo);
		o.setQuantity(qty);
		o.setMinQuantity(mfQty);
		o.setOrigRemainingQty(remQty);
		o.setDisclosedQuantity(discQty);
		o.productType = product;
		o.spreadScrip = scrip2;
		o.deliveryFlag = delivery;
		o.AONFlag = aon;
		o.orderType = type;
		o.exchangeOrderID = exchOrderNo;
	}

	public void cancelOrder(String session, String tranId, String client, String tAcc, String pwd, String exch,
			String loginClient, int source, String remarks, String type) {
		TradeAnywhereOrder o = order(type.equalsIgnoreCase("SPREAD") ? new TradeAnywhereSpreadOrder() : new TradeAnywhereOrder(),
				session, client, tAcc, pwd, exch, loginClient, source);
		o.setTranID(tranId);
		o.setRemarks(remarks);
		o.orderType = type;
		tc.executeOperation(o, TradingControl.CANCELORDER);
	}

	public void modifyTradeOrder(String session, String tranId, String client, String tAcc, String pwd, String exch,
			String mktFlag, String terms, String buySellType, String delTerms, String validity, String loginClient,
			String singleFill, String mktSeg, String remarks, String cpBroker, double price, double trigger,
			int matchedInd, String auctionNo, int qty, int source, int mfQty, int remQty, int discQty, String product,
			String scrip2, String delivery, int aon, String type, String title, String exchOrderNo, String exchTradeId,
			int tradeModifyOrder, boolean isMargin, String oldProduct) {
		TradeAnywhereOrder o = order(new TradeAnywhereOrder(), session, client, tAcc, pwd, exch, loginClient, source);
		modification(o, tranId, mktFlag, terms, buySellType, delTerms, validity, singleFill, mktSeg, remarks, cpBroker,
				price, trigger, matchedInd, auctionNo, qty, mfQty, remQty, discQty, product, scrip2, delivery, aon, type,
				exchOrderNo);
		o.title = title;
		o.exchangeTradeId = exchTradeId;
		o.tradeModifyType = tradeModifyOrder;
		o.isMargin = isMargin;
		o.setOldModifiedProduct(oldProduct);
		// A DELIVERY conversion goes out as a new order (PLACEORDER); every other trade change
		// goes out as MODIFYTRADE.
		tc.executeOperation(o, type.equalsIgnoreCase("DELIVERY") ? TradingControl.PLACEORDER : TradingControl.MODIFYTRADE);
	}

	public void tradeDeliveryOrder(String session, int source, String pwd, String tranId, String exchOrderNo,
			String exchTradeId, String exch, String group, String buySell, String scrip, int qty, double price,
			String client, String tAcc, String product, String contractSize, String tradeType, String type) {
		// Placed-by is always the logged-in ClientCode here, not a passed value.
		TradeAnywhereOrder o = order(new TradeAnywhereOrder(), session, client, tAcc, pwd, exch, ClientCode, source);
		o.setTranID(tranId);
		o.exchangeOrderID = exchOrderNo;
		o.exchangeTradeId = exchTradeId;
		o.setMarketSegment(group);
		o.setBuySellIndicator(buySell);
		o.setScrip(scrip);
		o.setQuantity(qty);
		o.setPrice(price);
		o.productType = product;
		o.setOrderTerms(contractSize);
		o.deliveryFlag = tradeType;
		o.orderType = type;
		tc.executeOperation(o, TradingControl.MARGINTODELIVERY);
	}

	public void placeDeliveryOrders(String type, String session, String client, String exch, String brokerTranId,
			String qty, String price, String exchTradeNo, String pwd, String deliveryFlag) {
		TradeAnywhereOrder o = order(new TradeAnywhereOrder(), session, client, null, pwd, exch, ClientCode, source);
		o.setTranID(brokerTranId);
		// qty and price are parsed after trimming; text that is not numeric throws
		// NumberFormatException before anything is sent.
		o.setQuantity(Integer.parseInt(qty.trim()));
		o.setPrice(Double.parseDouble(price.trim()));
		o.exchangeTradeId = exchTradeNo;
		o.orderType = type;
		o.deliveryFlag = deliveryFlag;
		tc.executeOperation(o, TradingControl.PLACEORDER);
	}

	public void placeSpreadOrder(String session, String client, String tAcc, String pwd, String exch, String scrip1,
			String mktFlag, String term, String buySell1, String buySellType1, String market, String currency,
			String loginClient, String remarks, int source, int qty1, double price1, String accRef, String product1,
			String type, String scrip2, String scrip3, int qty2, int qty3, double price2, double price3, String product2,
			String product3, String market2, String market3, String buySell2, String buySell3, int aon) {
		// The cast returns the spread order passed in, since order returns its own argument.
		TradeAnywhereSpreadOrder o = (TradeAnywhereSpreadOrder) order(new TradeAnywhereSpreadOrder(), session, client, tAcc,
				pwd, exch, loginClient, source);
		o.setScrip(scrip1);
		o.setMarket(mktFlag);
		o.setOrderTerms(term);
		o.setBuySellIndicator(buySell1);
		o.setBuySellType(buySellType1);
		o.setMarketSegment(market);
		o.setCurrency(currency);
		o.setRemarks(remarks);
		o.setQuantity(qty1);
		o.setPrice(price1);
		o.setAccRefCode(accRef);
		o.productType = product1;
		o.orderType = type;
		// The second leg's scrip goes into both spreadScrip and scrip2.
		o.spreadScrip = scrip2;
		o.setScrip2(scrip2);
		o.setScrip3(scrip3);
		o.setQuantity2(qty2);
		o.setQuantity3(qty3);
		o.setPrice2(price2);
		o.setPrice3(price3);
		o.setProductType2(product2);
		o.setProductType3(product3);
		o.setMarket2(market2);
		o.setMarket3(market3);
		o.setBuySellInd2(buySell2);
		o.setBuySellInd3(buySell3);
		o.AONFlag = aon;
		tc.executeOperation(o, TradingControl.PLACEORDER);
	}

	public void placeMarginPlusOrder(String session, String client, String tAcc, String pwd, String exch, String scrip1,
			String mktFlag, String term, String buySell, String buySellType, String delTerms, String singleFill,
			String validity, String mktSeg, String currency, String loginClient, String remarks, String auctionNo,
			String cpBroker, int source, int qty, int mfQty, int discQty, int matchedInd, double limit, double trigger,
			String accRef, String product, String type, String scrip2, String amoType, String delivery, int aon) {
		TradeAnywhereMarginOrder o = (TradeAnywhereMarginOrder) order(new TradeAnywhereMarginOrder(), session, client, tAcc,
				pwd, exch, loginClient, source);
		o.setScrip(scrip1);
		o.setMarket(mktFlag);
		o.setOrderTerms(term);
		o.setBuySellIndicator(buySell);
		o.setBuySellType(buySellType);
		o.setDeliveryTerms(delTerms);
		o.setSingleFillIndicator(singleFill);
		o.setTermValidity(validity);
		o.setMarketSegment(mktSeg);
		o.setCurrency(currency);
		o.setRemarks(remarks);
		o.setAuctionNo(auctionNo);
		o.setCounterPartyBrokerID(cpBroker);
		o.setQuantity(qty);
		o.setMinQuantity(mfQty);
		o.setDisclosedQuantity(discQty);
		o.setMatchedInd(matchedInd);
		// A margin-plus order carries its price through setLimitPrice, not setPrice as placeOrder
		// does.
		o.setLimitPrice(limit);
		o.setTriggerPrice(trigger);
		o.setAccRefCode(accRef);
		o.productType = product;
		o.orderType = type;
		o.spreadScrip = scrip2;
		o.AMOBulkIndicator = amoType;
		o.deliveryFlag = delivery;
		o.AONFlag = aon;
		tc.executeOperation(o, TradingControl.PLACEORDER);
	}

	public void placeExerciseOrder(String session, String client, int source, String tAcc, String pwd, String exch,
			String sid, Integer qty, int exercise, String mktSeg, String currency, String loginClient, String remarks,
			String instrument, String terms, String type, String product, String warehouse, int demat) {
		TradeAnywhereOrder o = order(new TradeAnywhereOrder(), session, client, tAcc, pwd, exch, loginClient, source);
		o.setScrip(sid);
		// qty is unboxed, so a null quantity throws NullPointerException before the request goes
		// out.
		o.setQuantity(qty.intValue());
		o.exerciseType = exercise;
		o.setMarketSegment(mktSeg);
		o.setCurrency(currency);
		o.setRemarks(remarks);
		o.setMarket(instrument);
		o.setOrderTerms(terms);
		o.orderType = type;
		o.productType = product;
		o.Warehouse = warehouse;
		o.Demat = demat;
		tc.executeOperation(o, TradingControl.PLACEORDER);
	}

	public void modifyExerciseOrder(String session, String tranId, String client, String tAcc, String pwd, String exch,
			String contract, int qty, int exercise, int source, String placedBy, int remQty, String mktSeg,
			String remarks, String terms, String type, String warehouse, int demat) {
		TradeAnywhereOrder o = order(new TradeAnywhereOrder(), session, client, tAcc, pwd, exch, placedBy, source);
		o.setTranID(tranId);
		o.setScrip(contract);
		o.setQuantity(qty);
		o.exerciseType = exercise;
		o.setOrigRemainingQty(remQty);
		o.setMarketSegment(mktSeg);
		o.setRemarks(remarks);
		o.setOrderTerms(terms);
		// orderType EXERCISE makes onOrder send the reply to exerciseEntry; the caller's type
		// travels in title instead.
		o.orderType = "EXERCISE";
		o.title = type;
		o.Warehouse = warehouse;
		o.Demat = demat;
		tc.executeOperation(o, TradingControl.MODIFYORDER);
	}

	public void cancelExerciseOrder(String session, String tranId, String client, String tAcc, String pwd, String exch,
			String contract, String placedBy, int source, String remarks, String type) {
		TradeAnywhereOrder o = order(new TradeAnywhereOrder(), session, client, tAcc, pwd, exch, placedBy, source);
		o.setTranID(tranId);
		o.setScrip(contract);
		o.setRemarks(remarks);
		o.orderType = "EXERCISE";
		o.title = type;
		tc.executeOperation(o, TradingControl.CANCELORDER);
	}

	public void placeOnlineDP(String session, String client, int source, String exch, String type, String action,
			String placedBy, String isin, String tAcc, String dpId, String segAcc, int qty) {
		// Sent with an empty password. When type is DPPLEDGE, onOrder passes the reply to
		// dpHoldingReport.
		TradeAnywhereOrder o = order(new TradeAnywhereOrder(), session, client, tAcc, "", exch, placedBy, source);
		o.setScrip(exch);
		o.orderType = type;
		o.setPledgeReleaseType(action);
		o.setISINNo(isin);
		o.setDPID(dpId);
		o.setSegmentAcc(segAcc);
		o.setQuantity(qty);
		tc.executeOperation(o, TradingControl.PLACEORDER);
	}

	public void actionOnAllOrders(String action, String tranIds, String pwd, String mode) {
		// One request for many orders: tranIds holds the list and mode rides in the buy/sell
		// field. Cancel goes out as CANCELORDER and anything else as PLACEORDER; the ACTIONALL
		// reply refreshes an open order book.
		TradeAnywhereOrder o = order(new TradeAnywhereOrder(), SessionNo, ClientCode, null, pwd, null, ClientCode, source);
		o.setTranID(tranIds);
		o.setBuySellIndicator(mode);
		o.orderType = "ACTIONALL";
		tc.executeOperation(o, action.equalsIgnoreCase("Cancel") ? TradingControl.CANCELORDER : TradingControl.PLACEORDER);
	}

	public void readjustmentAction(String orderId, String requestedBy, int source, String session, String exch) {
		TradeAnywhereOrder o = order(new TradeAnywhereOrder(), session, ClientCode, null, "", exch, requestedBy, source);
		o.setTranID(orderId);
		o.orderType = "NORMAL";
		tc.executeOperation(o, TradingControl.READJUSTMENT);
	}

	/**
	 * Order replies go to the form that placed them: a new order to makePendingOrder, a modify or
	 * cancel to onModifyCancelEvent, a trade conversion to onTradeDeliveryEvent.
	 */
	public void onOrder(Response res) {
		response = res;
		// The reply object is cast to TradeAnywhereOrder; any other type throws ClassCastException
		// here.
		TradeAnywhereOrder o = (TradeAnywhereOrder) res.getObject();
		// A reply without an order type is routed as NORMAL.
		String type = o.orderType == null ? "NORMAL" : o.orderType;
		boolean add = "ADDORDER".equalsIgnoreCase(o.getAction());
		// Branches are tried in order, and each one also needs its window. A reply whose window is
		// gone falls to later branches, down to the regular order form or, failing that, the
		// status message.
		if (o instanceof TradeAnywhereSpreadOrder && spreadOrderEntry != null) {
			if (add)
				spreadOrderEntry.makePendingOrder();
			else
				spreadOrderEntry.onModifyCancelEvent();
		} else if (type.equalsIgnoreCase("EXERCISE") && exerciseEntry != null) {
			if (add)
				exerciseEntry.makePendingOrder();
			else
				exerciseEntry.onModifyCancelEvent();
		} else if (type.equalsIgnoreCase("MARGINPLUS") && marginOrderForm != null) {
			marginOrderForm.makePendingOrder();
		} else if (type.equalsIgnoreCase("DPPLEDGE") && dpHoldingReport != null) {
			dpHoldingReport.updateTable(o);
		} else if ((type.equalsIgnoreCase("DELIVERY") || "MODIFYTRADE".equalsIgnoreCase(o.getAction())) && orderEntry != null
				&& tradingOrderForm != null) {
			orderEntry.onTradeDeliveryEvent();
		} else if (type.equalsIgnoreCase("ACTIONALL")) {
			showMessage(res.getMessage());
			if (pendingOrdersReport != null && windowManager.findWindowByName(ShowReport.reportNames[ShowReport.PENDINGORDERSREPORT]) != null)
				pendingOrdersReport.refreshReport();
		} else if (orderEntry != null && tradingOrderForm != null) {
			if (add)
				orderEntry.makePendingOrder();
			else
				orderEntry.onModifyCancelEvent();
		} else {
			showMessage(res.getMessage());
		}
	}

	// ------------------------------------------------------------------ reports

	public boolean getReport(String name, String session, String client, String tAcc, String exch, String group,
			String scrip, String period, String orderBy, String requestedBy, String exposureFor, String reportDate,
			String m2mFor, String orderType, String orderCategory, int source, int reportFor) {
		// Returns false without a connection. True means only that the request was sent; the data
		// arrives later through onReport.
		if (tc == null)
			return false;
		TradeAnywhereReport report = new TradeAnywhereReport();
		report.setReportName(name);
		report.sessionNo = session;
		report.clientCode = client;
		report.tradingAccount = tAcc;
		report.exchange = exch;
		report.group = group;
		report.scrip = scrip;
		report.period = period;
		report.orderBY = orderBy;
		report.requestedBy = requestedBy;
		report.exposureFor = exposureFor;
		report.reportDate = reportDate;
		report.M2MBPLFor = m2mFor;
		report.orderType = orderType;
		report.orderCategory = orderCategory;
		report.source = source;
		report.setReportType(reportFor);
		tc.executeOperation(report, TradingControl.GETREPORT);
		return true;
	}

	public void getOrderDetails(String name, String tranId) {
		TransactionDetails details = new TransactionDetails(this, titles(orderDetailsColumns), orderDetailsColumns,
				ShowReport.ORDERDETAILS, name, ShowReport.reportNames[ShowReport.ORDERDETAILS], "Time", true);
		// Registered before the request is sent, so the reply finds this window under the
		// upper-cased name.
		reportWindows.put(name.toUpperCase(), details);
		details.show(rowFg, rowBg, titleFg, titleBg);
		TradeAnywhereReport report = new TradeAnywhereReport();
		report.setReportName(name);
		report.sessionNo = SessionNo;
		report.clientCode = activeClientCode;
		report.requestedBy = ClientCode;
		report.tranID = tranId;
		report.source = source;
		tc.executeOperation(report, TradingControl.GETREPORT);
	}

	/**
	 * Report chunks go to the window that asked for that report name; each chunk is read through
	 * tc by the window's load method.
	 */
	public void onReport(Response res) {
		response = res;
		// A reply whose name matches no registered window (or a null name) updates no window; only
		// the status message is shown.
		String name = ((TradeAnywhereReport) res.getObject()).getReportName();
		Object window = name == null ? null : reportWindows.get(name.toUpperCase());
		try {
			if (window instanceof PendingOrdersReport)
				((PendingOrdersReport) window).loadPendingOrdersFromDatabase();
			else if (window instanceof TradesReport)
				((TradesReport) window).loadTradesReportFromDatabase();
			else if (window instanceof TransactionDetails)
				((TransactionDetails) window).loadReport();
			else if (window instanceof ConsolidatedMarginReport)
				((ConsolidatedMarginReport) window).showReport(new ArrayList(((TradeAnywhereReport) res.getObject()).getTempList()));
			else if (window != null)
				window.getClass().getMethod("loadReportFromDatabase").invoke(window);
			showMessage(res.getMessage() != null && res.getMessage().length() > 0 ? res.getMessage() : name + " downloaded");
		} catch (Exception e) {
			// Reflection wraps the window's own exception in InvocationTargetException; the cause
			// is unwrapped so the message shows the real error.
			Throwable cause = e.getCause() != null ? e.getCause() : e;
			belmebexLogger.error("Unable to show " + name + ": " + cause);
			showMessage("Unable to show " + name + ": " + cause.getMessage());
		}
	}

	/** The titles of a column layout ("NAME#Title"), leaving out the row number column. */
	private static String[] titles(String[] columns) {
		// Drops entries starting with "SNO#" and keeps the text after the first '#'. For example,
		// {"SNO#S.No", "TRANID#TranID"} gives {"TranID"}; an entry without '#' is kept whole.
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < columns.length; i++)
			if (!columns[i].startsWith("SNO#"))
				titles.add(columns[i].substring(columns[i].indexOf("#") + 1));
		return titles.toArray(new String[0]);
	}

	private void show(Object report, String name) {
		// The window is registered first, so its replies find it. show and refreshReport are then
		// called by reflection, so any report class with those public methods works here.
		reportWindows.put(name.toUpperCase(), report);
		try {
			report.getClass().getMethod("show", Color.class, Color.class, Color.class, Color.class)
					.invoke(report, rowFg, rowBg, titleFg, titleBg);
			report.getClass().getMethod("refreshReport").invoke(report);
		} catch (Exception e) {
			Throwable cause = e.getCause() != null ? e.getCause() : e;
			belmebexLogger.error("Unable to open " + name + ": " + cause);
			showMessage("Unable to open " + name + ": " + cause.getMessage());
		}
	}

	private void showPendingOrders() {
		// Uses the book built at login; executeTradingCalls only gets here with a session open,
		// after loggedIn has built it.
		pendingOrdersReport.show(rowFg, rowBg, titleFg, titleBg);
		pendingOrdersReport.refreshReport();
	}

	private void showTrades() {
		tradesReport.show(rowFg, rowBg, titleFg, titleBg);
		tradesReport.refreshReport();
	}

	private void showClientMargin() {
		show(new ClientMargin(this, Packet.clientMarginDefaultColumns), "ClientMargin");
	}

	private void showExerciseReport(String name) {
		// The exercise report is kept in exerciseReport and registered under the name passed in.
		exerciseReport = new ExerciseReport(name, this, Packet.exerciseOrderDefaultColumns);
		show(exerciseReport, name);
	}

	private void showTransactionReport(String name, int type, String[] columns, String sortColumn) {
		// The reply rows are sorted on sortColumn; both net position commands use the same layout,
		// with slot 0 as the row number.
		TransactionDetails report = new TransactionDetails(this, titles(columns), columns, type, name,
				ShowReport.reportNames[type], sortColumn, true);
		show(report, name);
	}

	public void createClientMarginDetailsReport(String client, String tAcc) {
		show(new ClientMarginDetails(this, Packet.clientMarginDefaultColumns), "ClientMarginDetails");
	}

	/** Saves a report's column layout for the user on the server (trading message SAVEREPORT). */
	public void saveReportColumns(int type, String columns) {
		// The report type number travels as the message number and the column list as the message
		// text.
		TradeAnywhereTradingMessage message = new TradeAnywhereTradingMessage();
		message.setTypeOfMessage(TradingMessage.SAVEREPORT);
		message.setUser(loginId);
		message.setMessageNum(String.valueOf(type));
		message.setMessage(columns);
		tc.executeOperation(message, TradingControl.SENDTRADINGMESSAGE);
	}

	// ------------------------------------------------------------------ client and scrip lookups

	/** "^"-separated "ACCOUNT,TYPE" entries of a client on an exchange. */
	public String getTradingAccountList(String client, String exch) {
		// Lookup order: an account list added through addTradingAccounts, then the sub-client
		// details when they know the client. The client's own details are otherwise used, always
		// read under ClientCode whatever client was passed.
		if (client == null || exch == null)
			return "";
		String given = clientTradingAccounts.get(client.trim().toUpperCase());
		if (given != null)
			return given;
		TradeAnyWhereMultipleClientDetails details = (isMultipleClientCode && multipleClientDetails.multiClientTradAcc
				.containsKey(client.trim())) ? multipleClientDetails : ownDetails;
		if (details == null)
			return "";
		Map accounts = details.multiClientTradAcc.get(details == ownDetails ? ClientCode : client.trim());
		Object list = accounts == null ? null : accounts.get(exch.trim().toUpperCase());
		return list == null ? "" : list.toString();
	}

	/** Without replace, the accounts per exchange that the login gave for a client stay in use. */
	public void addTradingAccounts(String client, String accounts, boolean replace) {
		// Without replace, a client whose accounts came with the login keeps them. Outside
		// sub-client mode, or for a client the login did not list, the list is always stored.
		if (client != null && accounts != null && (replace || !isMultipleClientCode
				|| !multipleClientDetails.multiClientTradAcc.containsKey(client.trim())))
			clientTradingAccounts.put(client.trim().toUpperCase(), accounts);
	}

	public boolean checkValidTradingAccount(String exch, String tAcc) {
		StringTokenizer st = new StringTokenizer(getTradingAccountList(activeClientCode, exch), "^");
		while (st.hasMoreTokens()) {
			String account = st.nextToken();
			// Only the part before the first comma is compared, ignoring case. For "TA1,MTF^TA2"
			// both TA1 and TA2 match, and so does "ta1".
			if (account.substring(0, account.indexOf(",") < 0 ? account.length() : account.indexOf(",")).trim()
					.equalsIgnoreCase(tAcc))
				return true;
		}
		// When no account matches, the user is told and the caller gets false.
		showMessage("Trading account " + tAcc + " is not allowed on " + exch);
		return false;
	}

	public String getTradAccNameType(String tAcc) {
		// The own account-type map is checked first, then the sub-clients' map; an unknown account
		// gives "".
		Object type = tradAccNameTypeMap.get(tAcc.trim().toUpperCase());
		if (type == null && multipleClientDetails != null)
			type = multipleClientDetails.multiClientTradAccNameTypeMap.get(tAcc.trim().toUpperCase());
		return type == null ? "" : type.toString();
	}

	/** A rate may carry at most four digits after the decimal point. */
	public boolean checkRate(String rate) {
		int dot = rate.trim().indexOf(".");
		// For "12.3456", dot is 2 and 7 - 2 - 1 = 4, so it passes; "12.34567" gives 5 and fails. A
		// rate with no decimal point always passes.
		return dot < 0 || rate.trim().length() - dot - 1 <= 4;
	}

	public Scrip getSymbolDetail(String exch, String symbol) {
		if (secMasterMap == null || exch == null || symbol == null)
			return null;
		// Exchange and symbol are trimmed and upper-cased. An exchange that has no SecurityMap yet
		// gives null.
		Object exchangeMap = secMasterMap.get(exch.trim().toUpperCase());
		if (!(exchangeMap instanceof SecurityMap))
			return null;
		return ((SecurityMap) exchangeMap).getScrip(symbol.trim().toUpperCase());
	}

	public String getTickSize(String exch, String symbol) {
		return null;
	}

	public String getExpDateFromQuote(String scrip, String exch) {
		// The quote field is looked up as "<exchange>.<expiry field name>" for the scrip.
		return app.feedProcessor.getQuoteFieldValue(scrip, exch + "." + MPApplet.ParametersInfo.dqfExpDt);
	}

	/**
	 * Returns the same map each time, so every caller works on one shared instance.
	 */
	public Map getMarketLotMap() {
		return marketLotMap;
	}
}
