package com.belmebex.mp2kmobile;

import com.belmebex.broadcast.datafeed.ControlEventInterface;
import com.belmebex.tradeanywhere.exchanges.ExchangeLoaderEventInterface;
import com.belmebex.ui.grid.RetreiveAlertsInterface;
import com.belmebex.util.dataurl.DataURL;
import com.belmebex.util.dataurl.DataURLDisplayInterface;
import com.belmebex.util.jparser.FieldsInterface;

import java.applet.Applet;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.WindowListener;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import tormedor.chart.DisplayPoints;
import tormedor.chart.RSCInterface;
import tormedor.chart.SaveChartInterface;
import tormedor.chart.TAPage;

public class MPApplet extends Applet implements FieldsInterface, ControlEventInterface, ActionListener,
        WindowManagerEvent, MouseListener, WindowListener, Runnable, KeyListener, DisplayPoints, SaveChartInterface,
        RetreiveAlertsInterface, ExchangeLoaderEventInterface, DataURLDisplayInterface, RSCInterface {
    public WindowManager windowManager = null;
    public ReceiveParams receiveParams = null;

    /*
     * This method will check min - max window
     */
    @Override
    public boolean checkMinMaxWindow(long windowHandle, String windowType) {
        boolean maxViewButton = windowManager.findWindowByWindowHandle(windowHandle).getMaxButton2();
        int count = windowManager.findNumberOfWindows(null);
        // Returns true only when more than one window is open and this window's second max button
        // is off; throws if the handle matches no window.
        if ((count > 1) && maxViewButton == false)
            return true;
        else
            return false;
    }

    public long getWindowHandle(TAPage page) {
        return windowManager.findWindowByName(page.pageName).getWindowHandle();
    }

    private Map<String, String> createExpiryMap(String exchange, String instrument, String symbol, String key,
            Map<String, Map<String, String>> exchangeExpiryMap) {
        DataURL dataurl = null;
        Map<String, String> exchangeExpiryFromCache = null;

        // With no long-term expiry URL configured, no request is made and null is returned.
        if (receiveParams.longTermExpiryURL != null) {
            try {
                String _strURL = receiveParams.longTermExpiryURL.trim() + "?Exchange=" + exchange
                        + "&InstrumentType="
                        + instrument.trim() + "&Symbol=" + URLEncoder.encode(symbol, "UTF-8");

                dataurl = new DataURL(_strURL, null);
                if (!dataurl.executeURL())
                    return null;

                String aStr = dataurl.GetValues();
                // Gives up when the response is null, empty or, ignoring case and surrounding
                // whitespace, "No data found"; the caller gets null and nothing is cached under
                // the key.
                if (!(aStr != null && !aStr.equalsIgnoreCase("") && !aStr.trim().equalsIgnoreCase("No data found"))) {
                    return null;
                }
                exchangeExpiryFromCache = new HashMap<String, String>();
                // The body is pipe-separated NAME=VALUE pairs; tokens without '=' are dropped, and
                // both sides are upper-cased, so "jan=25FEB" is stored as "JAN" -> "25FEB". A
                // repeated name keeps its last value.
                StringTokenizer stPipe = new StringTokenizer(aStr.trim(), "|");
                while (stPipe.hasMoreTokens()) {
                    int index = 0;
                    String strDate = stPipe.nextToken();

                    if ((index = strDate.indexOf("=")) != -1) {
                        exchangeExpiryFromCache.put(strDate.substring(0, index).toUpperCase(),
                                strDate.substring(index + 1, strDate.length()).toUpperCase());
                    }
                }
                // The map is cached under the key only after a successful parse, so a failed fetch
                // is retried on the next request.
                exchangeExpiryMap.put(key, exchangeExpiryFromCache);
                return exchangeExpiryFromCache;
            } catch (Exception e) {
                // expiry data could not be fetched; no map is returned
            }
        }
        return null;
    }
}
