/*
 * Callback contract that tells an implementer a login finished with a boolean result, or was
 * cancelled.
 */
package com.belmebex.tradeanywhereexe.tradingui;

public interface LoginInterface {
	public void onLoginEvent(boolean result);
	public void onLoginCancelEvent();
}
