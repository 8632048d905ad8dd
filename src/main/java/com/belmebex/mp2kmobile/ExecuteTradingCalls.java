package com.belmebex.mp2kmobile;

import com.belmebex.ui.grid.GetTicker;
import com.belmebex.util.dataurl.DataURLDisplayInterface;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Abstraction for external calls that facilitate Trading.
 */
public abstract class ExecuteTradingCalls {

	/**
	 * Dependencies are public and set once in the constructor; subclasses and callers may read
	 * them or replace them.
	 */
	public WindowManager windowManager;
	public ReceiveParams receiveParams;
	public ShowStatus showStatus;
	public Image iconImage;
	public Color 	titleBg,titleFg;
	public Color 	rowBg,rowFg;
	public MPApplet app;
	/**
	 * loginId and password start as null and stay null unless a subclass sets them; the getters
	 * return them exactly as stored.
	 */
	public String loginId = null;
	public String password = null;
	protected DataURLDisplayInterface dataURLInterface = null;

	public boolean gT =false;

	public ExecuteTradingCalls(ReceiveParams receiveParams,
			ShowStatus showStatus, WindowManager windowManager,
			Image iconImage,
			Color titleBg, Color titleFg, Color rowBg,
			Color rowFg, 
			MPApplet app) {
		this.windowManager = windowManager;
		this.receiveParams = receiveParams;
		this.showStatus = showStatus;
		this.iconImage = iconImage;
		this.titleBg = titleBg; this.titleFg = titleFg;
		this.rowBg = rowBg; this.rowFg = rowFg;
		this.app = app;
		// app is also stored as the data URL interface, so MPApplet must implement
		// DataURLDisplayInterface or this will not compile.
		dataURLInterface = app;

	}

	public String getLoginId() {
		return loginId;
	}

	public String getPassword() {
		return password;
	}

	/**
	 * Initialise offline objects here.
	 */

	public abstract void initialize();

	/**
	 * Call when price update arrives.
	 * Do the trading updates here
	 */

	public abstract void priceUpdateArrived(String ExchgName, String InstrumentID, String LTP, String currentDate);


	/**
	 * Logs in so that trading calls can be executed
	 */
	public abstract void login(String userID, String password);


	/**
	 * There is no default; the two-argument overload below is also abstract, so subclasses must
	 * implement both.
	 */
	public abstract void executeTradingCalls(String MenuOptions);
	/**
	 * change password Call
	 */
	public abstract void changePassword(String userID, String oldpwd, String newpwd);
	/**
	 * execute other calls of interest 
	 */ 	
	public abstract void executeTradingCalls(String MenuOptions,boolean isMenuEnabled);


	/**
	 * Open Order for necessary type of calls.
	 * ticker is the token/scrip id string for orderwindow
	 */ 
	public abstract void openOrderForm(String typeL,String ticker,
			String exchangeForm,String ltpValue,
			String minQuant);
	/**
	 * Open Fast Order for necessary type of calls.
	 * ticker is the token/scrip id string for orderwindow
	 */ 

	public abstract void openFastOrderForm(String typeL,String ticker,
			String exchangeForm,String ltpValue,
			String minQuant);

	/**
	 * Gets the session ID of the currently connected user.
	 */
	public abstract String getSessionID();

	/**
	 * Called when the window is closed
	 */
	public abstract void doLogOutOnClose();

	public abstract void tradingKeyEventListener(KeyEvent kE);

	/**
	 * Opens the desired report for the specified contract.
	 */
	public abstract void openReport(String type, String contractName, String currency);
	/**
	 * Gets the expiry dates available after login.
	 */
	public abstract String getExpiryDatesOnLogin();

	/**
	 * Opens the desired Calculator with the specified order params.
	 * default implementation is empty method
	 */
	public  void openCalculator(String calculatorType, String contractName, String currency,
			String orderType) {
	}
	
	/**
	 * Hooks from here on have empty or null-returning defaults, so a subclass overrides only the
	 * calls it supports.
	 */
	public void openFutureCalculator(MPApplet app) {
	}

	public void onQuoteArrived(String exchange, String ticker, String buyQty, String buyPrice, String sellQty, String sellPrice) {}
	
	public void sessionChangedArrived(String status) {}
	
	public void onTradeMessage(String data) {}
	
	public WindowManagerCreateMenu getCreateMenuInterface() {return null;}
	
	public void showLoginWindow() {}
	
	
	/* Shows messages on the status bar */
	
	public void showMessage(String errMsg) {
		
		// store the message before showing it
		showStatus.storeMessage(errMsg);
		// storeMessage runs before setMessage so the message is kept even if displaying it fails.
		// Subclasses that override this method, like the stub, may skip storing.
		showStatus.setMessage(errMsg);
		
	}
	
	public void showTradingMessage(String errMsg) {
		// Does nothing when there is no broadcastMessages panel or when the message is null or
		// only whitespace; the trim is used only for that check.
		if (app.broadcastMessages != null && errMsg != null && errMsg.trim().length() > 0)
			app.broadcastMessages.addTradingMessages(errMsg);

	}
	
	public void setConnectedClientCode(String code) {
	}
	
	/**
	 * Returns null by default, so callers must cope with no ticker panel.
	 */
	public TickerPanel getTickerPanel(TickerPanelInterface tickerPanelInterface, MPApplet app) {
	  return null;
	}
	
	public void saveReport(String frame, Window window) {
	  
	  
  }
	public ContractInformation getContractInfo(long panelID, String ticker, String exchg,MPApplet theApplet) {
		return null;
	}
	public GetTicker getTicker(Frame theFrame,String tikerType,String subExchng,ShowStatus showStatus,int boardtyp,int TikerCount,int marketIndex,int tickerCount,boolean derivativeNeeded,MPApplet objGT,boolean isTickerFrame, int tickerLayout){
		return null;
	}

	public GetTicker loadExpDateFromMdb(String src, String dbName)
	{
		return null;
	}
	
	public String[] load52WeekHiLoFromDB(String expDate,String scrip){
		return null;
	}
	 
	/**
	 * Open margin type Order form for necessary type of calls.
	 *  ticker is the token/scrip id string for orderwindow
	 */ 
	public void openMarginOrderForm(String typeL,String ticker,
			String exchangeForm,	String minQuant){
	}
	
	public Object getSecurityMaster() {
	    return null;
	}
	
	
	public void updateIndices(String index, String value, double percent) {}
	
	/**
	 * The map is shared, not copied: changes made through getExchangePropertiesMap are seen by
	 * whoever set it.
	 */
	public Map exchPropList = null;
	
	public void setExchangePropertiesMap(Map prop) {
	    this.exchPropList = prop;
	}
	public Map getExchangePropertiesMap() {
		return  this.exchPropList;
	}
	
	public TreeMap secMasterMap = null;
	public List<String> menuList = null;
}
