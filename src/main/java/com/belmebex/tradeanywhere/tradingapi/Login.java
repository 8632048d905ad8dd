package com.belmebex.tradeanywhere.tradingapi;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * Request object for login and password change, serialized to the server.
 */
public abstract class Login implements RequestInterface,Serializable{
    /**
     * Trading User Id for the user
     *
     */
    private String userId = null;

    /**
     * Password for that user
     */
    private String password = null;

    /**
     * Used for the new password change for that
     */
    private String newPassword = "";

    /**
     * IP Address of the client
     */
    private String clientIPAddress = "";

    /**
     * Source for that user
     */
    private int source = 0;

    /**
     * Reporting List for the user
     */
    private Hashtable reportColumnsList = new Hashtable();

    /**
     * Holds the message
     */
    private String message ;

    /**
     * Holds the client action
     */
    private String action;

    /**
     * Holds the error code
     */
    private int errorCode = -1;

    /**
     * Branch code for that user
     */
    public String branchCode = "";

    /**
     * Creates a new instance of Login
     */
    public Login(String uId,String pwd,String nPwd,int source) {
        // Other fields keep their defaults: empty IP, error code -1, and an empty report column
        // table.
        this.userId = uId;
        this.password = pwd;
        this.newPassword = nPwd;
        this.source = source;
    }

    /**
     * Set the Client ACTION.
     * @param val
     */
    public void setAction( String val){
        this.action = val;
    }

    /**
     * get the client ACTION.
     * @return action
     */
    public String getAction(){
        return this.action;
    }

    public String getParamString(){
        return null;
    }

    /**
     * Keys are upper-cased so lookups are case-insensitive; a null type throws
     * NullPointerException.
     */
    public void addToReportColumnsList(String type,String[] list){
        // The null check matters because setReportColumnsList can replace the table with null.
        if(this.reportColumnsList != null) this.reportColumnsList.put( type.toUpperCase() , list  );
    }

    /**
     * Returns null for an unknown type or when the table was cleared.
     */
    public String[] getReportColumnsList( String type ){
        if(this.reportColumnsList != null)return ( String[] )this.reportColumnsList.get( type.toUpperCase() );
        return null;
    }

    public int getErrorCode(){
        return this.errorCode;
    }

    public String getMessage(){
        return this.message;
    }

    public Response setValues( String val ){
        return null;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public String getClientIPAddress() {
        return clientIPAddress;
    }

    public void setClientIPAddress(String clientIPAddress) {
        this.clientIPAddress = clientIPAddress;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public Hashtable getReportColumnsList() {
        return reportColumnsList;
    }

    public void setReportColumnsList(Hashtable reportColumnsList) {
        this.reportColumnsList = reportColumnsList;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
