/*
 * Declares the callbacks an order-entry form exposes. These are handlers for each field change,
 * the clear, initialize, submit and quit steps, and accessors that return its account and
 * client-code Choice controls.
 */
package com.belmebex.tradeanywhereexe.tradingui;

import java.awt.Choice;

/** Orderproces interface */
public interface OrderInterface {
    public void buySellChange();
    public void changeExchange();
    public void changeMarket();
    public void changeOrderTerm();
    public void changeProduct();
    public void changeType();
    public void clear();
    public void initialize();
    public void quit();
    public void submit();
    public void symbolChanged();
    public void remarksChanged();
    public void changeTradingAccount();
    public void changeMarketSegment();
    public void openClientInformation();
    public void lostFocusSymbol();
    public void changeInstrument();
    public void changeMFAON();
    public void clientCodeChanged();
    public void changeProClient();
    public void changeClientCode() ;
    public void changeOrderType();
    /**
     * These overloads take an int index in addition to the handlers that take no arguments.
     */
    public void symbolChanged(int index);
    public void buySellChange(int index);
    public void instrumentChange(int index);
    public void spreadTypeChange();
    /**
     * These return the AWT Choice controls themselves, so callers can read or change their items
     * directly.
     */
    public Choice getAccRefCodes();
    public Choice getchcClientCode();
    public void loadMarketLot(String exchange,String symbol);
    public void getTickSize();
    public void setDefaultValues();
}
