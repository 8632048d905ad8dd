/*
 * Holds a link's address, its display title and a flag for whether the link needs the session, all
 * set once in the constructor and read through getters.
 */
package com.belmebex.tradeanywhereexe.tradingui;

public class WebLinks {
     
    private String url = null;
    private String title = null;
    private boolean isSessionNeeded = false;
    
    
    public WebLinks(String url , String title , boolean isSession) {
        this.url = url;
        this.title = title;
        isSessionNeeded = isSession ;
    }
    
    public String getURL() {
        return url;
    }
    
    public String getTitle() {
        return title;
    }
    
    public boolean getSession() {
        return isSessionNeeded;
    }
}
