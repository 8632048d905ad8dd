package com.belmebex.tradeanywhere.tradingapi;

/**
 * Used for receiving the response from the server.
 */
public interface ResponseReceivedInterface {

    /**
     * Callbacks from the client connection for each kind of server reply.
     */
    public void onLogin(Response res);

    public void onOrder(Response res);

    public void onReport(Response res);

    public void onTradeMessage(Response res);

    /**
     * isCritical tells the receiver whether the failure is critical.
     */
    public void onError(String msg,boolean isCritical);

    public void onTradingError(String msg);

}
