/*
 * Stub for ExecuteTradingCalls: login, password change, menu calls and the normal order form only
 * post "Trading not enabled" to the status bar. The other hooks do nothing or return null, zero or
 * an empty string.
 */
package com.belmebex.mp2kmobile;

import java.awt.Color;
import java.awt.Image;
import java.awt.event.KeyEvent;

/**
 * Stub Implementation for ExecuteTradingCalls
 */
public class ExecuteTradingCallsStub 
extends ExecuteTradingCalls
{
	public ExecuteTradingCallsStub(ReceiveParams receiveParams,
			ShowStatus showStatus, WindowManager windowManager,
			Image iconImage,
			Color titleBg, Color titleFg, Color rowBg,
			Color rowFg, 
			MPApplet app) {
		super(receiveParams,showStatus, windowManager,
				iconImage,titleBg, titleFg,  rowBg,rowFg, app);
	}
	
	public void initialize() {

	}
	
	/**
	 * Overrides the base version to skip storeMessage, so these notices are shown but not kept.
	 */
	public void showMessage(String errMsg) {
		showStatus.setMessage(errMsg);
	}
	public void priceUpdateArrived(String exchangeName, String ticker, String ltpValue, String currentDate) {

	}
	public void login(String userId, String password) {
		showMessage("Trading not enabled");
	}
	/**
	 * Argument names differ from the base declaration, but all arguments are ignored.
	 */
	public void changePassword(String oldPwd, String newPin, String confirmPin) {
		showMessage("Trading not enabled");
	}
	public void executeTradingCalls(String MenuOptions) {
		showMessage("Trading not enabled");
	}
	
	public void executeTradingCalls(String MenuOptions,boolean isMenuEnabled) {
		showMessage("Trading not enabled");
	}
	
	public void openOrderForm(String typeL, String ticker,
			String exchangeForm,String ltpValue, String minQuant){
		showMessage("Trading not enabled");
	}
	/**
	 * Unlike openOrderForm, this shows no message.
	 */
	public void openFastOrderForm(String typeL, String ticker,
			String exchangeForm,String ltpValue, String minQuant){
	}	
	public String getSessionID(){
		return null;
	}

	/**
	 * Not declared in the base class; always returns zero.
	 */
	public int getSource(){
		return 0;
		
	}  
	   
	public void doLogOutOnClose(){}

	public void tradingKeyEventListener(KeyEvent kE) {}
	public void openReport(String type, String contractName, String currency) {}

	/**
	 * Returns an empty string rather than null, so callers get no expiry dates.
	 */
	public String getExpiryDatesOnLogin() {
		return "";
	}
	


}
