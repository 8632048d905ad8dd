package com.belmebex.tradeanywhere.tradingapi;

import java.io.Serializable;

/**
 * Base of every order request serialized to the server: the action, the transaction id and the
 * error code and message of the reply. Subclasses build the request and log strings.
 */
public abstract class Order implements RequestInterface,Serializable{
    /**
     * Changing this value makes objects serialized under the other value unreadable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Holds the order action (ADDORDER, CONFIRM, DELETE, ...)
     */
    private String action;

    /**
     * Transaction id given by the server
     */
    private String tranID;

    /**
     * Holds the error code
     */
    private int errorCode = -1;

    /**
     * Holds the message
     */
    private String message;

    public String getAction(){
        return this.action;
    }

    public void setAction( String val){
        this.action = val;
    }

    public String getTranID(){
        return this.tranID;
    }

    public void setTranID( String val){
        this.tranID = val;
    }

    /**
     * Returns -1 until setErrorCode is called.
     */
    public int getErrorCode(){
        return this.errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getMessage(){
        return this.message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Text of the order for the trading log.
     */
    public abstract String getOrderString();
}
