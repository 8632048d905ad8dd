/*
 * Each constructor starts a background thread that looks up a scrip name at the applet's UMC URL
 * to get a feed key. The answer is registered with the applet through addKeyToDFC. If the request
 * fails, a fallback key built from the ticker is registered instead. When set, the sID key and the
 * market-depth key go to the feed processor.
 */
package com.belmebex.mp2kmobile;

import com.belmebex.util.dataurl.DataURL;

import java.net.URLEncoder;

class AddUMCMapping implements Runnable {
    private MPApplet myApplet               = null;
    private String ticker                   = null;
    private String exchange                 = null;
    private String sID                 		 = null;
    private boolean addMDepth				= false;
    
    AddUMCMapping(MPApplet applet, String scripName, String exch) {
        myApplet = applet;
        ticker = scripName;
        exchange = exch;
        Thread t = new Thread(this, "AddUMCMapping Thread.");
        t.start();
    }
    
    AddUMCMapping(MPApplet applet, String scripName, String exch, String sID, boolean addMDepth) {
        myApplet = applet;
        ticker = scripName;
        exchange = exch;
        this.sID = sID;
        this.addMDepth = addMDepth;
        Thread t = new Thread(this, "AddUMCMapping Thread.");
        t.start();
    }
    
    @Override
    public void run() {
    	int index = -1;
        try {
        	String scrip = null;
        	// A "~" after position zero splits off an sID and overrides any sID passed to the
        	// constructor: "ABC~7" gives scrip "ABC" and sID "7". A leading "~" is not split.
        	if((index = ticker.indexOf("~")) > 0) {
        		sID = ticker.substring(index + 1);
        		scrip = ticker.substring(0, index);
        	} else
        		scrip = ticker;
        	
            DataURL dataURL = new DataURL(myApplet.receiveParams.getUMCURL.trim() + "?" + "tickerList" + "=" + URLEncoder.encode(scrip), null);
            dataURL.setDisplayInterface(myApplet);
            
            // ticker is rebuilt with the sID so the fallback and feed keys carry it, even when the
            // sID came from the constructor.
            if(sID != null)
            	ticker = scrip + "~" + sID;
            // Fallback key used when the lookup fails: ticker "ABC~7" on exchange "X" gives
            // "ABC~7^ABC~7^X!ABC~7".
            String tmpDataString = ticker + "^" + ticker + "^" + exchange + "!" + ticker;
            if(!dataURL.executeURL()) {
                myApplet.addKeyToDFC(tmpDataString);
                if(addMDepth) {
                	myApplet.feedProcessor.addMdepthUMCKey(exchange, ticker, ticker, ticker, ticker, true);
                }
                return;
            }
                String dataString = dataURL.GetValues();
                if(dataString != null)
                    dataString = dataString.trim();
                if(dataString == null || dataString.length() <= 0 || dataString.equalsIgnoreCase("$Error")) {
                    myApplet.addKeyToDFC(tmpDataString);
                    if(addMDepth) {
                    	myApplet.feedProcessor.addMdepthUMCKey(exchange, ticker, ticker, ticker, ticker, true);
                    }
                    return;
                }
                // Only the text before the first "#" is kept as the key.
                if((index = dataString.indexOf("#")) != -1) {
                	dataString = dataString.substring(0, index);
                } 
                myApplet.addKeyToDFC(dataString);
                // With an sID, the exchange code gets the same "~sID" suffix before it goes to
                // addUMCKey. The market-depth key then uses that suffixed code; without an sID it
                // uses the bare code.
                String scripCode = myApplet.getExchangeCode(scrip, exchange);
                if(sID != null) {
                	scripCode = scripCode + "~" + sID;
                	myApplet.feedProcessor.addUMCKey(exchange, scripCode, ticker, ticker, ticker, true);
                }
                if(addMDepth) {
                	myApplet.feedProcessor.addMdepthUMCKey(exchange, scripCode, ticker, ticker, ticker, true);
                }
        } catch(Exception e) {
            myApplet.showStatus.setMessage("Exception in Add UMC Mapping : " + e.getLocalizedMessage());
        }
    }
}
