/*
 * A single-method callback for anything that can display a text message.
 */
package com.belmebex.tradeanywhereexe.tradingui;

public interface ShowMessage 
{
	public abstract void showMessage(String message);
}
