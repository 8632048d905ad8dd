/*
 * Serializable base for trade-related messages, holding text, user, date-time, message number and
 * a type code. Subclasses supply processPacket, which turns raw packet bytes into a Response, and
 * getParamString. getDisplayMessage returns an empty string unless overridden.
 */
package com.belmebex.tradeanywhere.tradingapi;

import java.io.Serializable;

public abstract class TradingMessage implements Serializable {


    private String message = null;

    private String user = null;

    private String dateTime = null;

    private String messageNum = null;

    /**
     * -1 until setTypeOfMessage is called, which lies outside the 21 to 36 range of the constants
     * below.
     */
    private int typeOfMessage = -1;



    final public static int ORDER = 21;

    final public static int TRADE = 26;

    final public static int TRADETODAY = 27;

    final public static int UPDATION = 31;

    final public static int SAVEREPORT = 32;

    final public static int MESSAGE = 33;

    final public static int SPREADORDER = 34;

    final public static int DELIVERYORDER = 35;

    final public static int EXERCISEORDER = 36;

    final public static int DELETETRADE= 29;

    /**
     * Returns "" by default, so subclasses that show text must override it.
     */
    public  String getDisplayMessage()
    {
    	return "";
    }
    
    public  String getMessage()
    {
    	return this.message;
    } 
    
    public void setMessage(String msg)
    {
    	this.message=msg;
    }
    
    public String getUser()
    {
    	return this.user;
    }
    
    public void setUser(String aUserName)
    {
    	this.user = aUserName;
    }
    
    public String getDateTime()
    {
    	return this.dateTime;    		
    }
    
    
    public void setDateTime(String aDateTime)
    {
    	this.dateTime = aDateTime;
    }
    
    public String getMessageNum()
    {
    	return this.messageNum;
    }
    
    public void setMessageNum(String aMsgNum)
    {
    	this.messageNum = aMsgNum;
    }
    
    public int getTypeOfMessage()
    {
    	return this.typeOfMessage;
    }

    public void setTypeOfMessage(int aTypeOfMessage)
    {
    	this.typeOfMessage = aTypeOfMessage;
    }
    
    
    /**
     * Implemented by each subclass to decode its own packet layout into a Response.
     */
    public abstract Response processPacket(byte[] packet);
    
    public abstract String getParamString();

}
