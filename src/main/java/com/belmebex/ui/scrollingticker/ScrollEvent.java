package com.belmebex.ui.scrollingticker;

import java.awt.event.MouseEvent;

/**
 * ScrollEvent interface
 */
public interface ScrollEvent {

    /**
     * onClick
     *
     * @param url URL to link a URL
     */
    public void onClick(String url);

    /**
     * onHover
     */
    public void onHover();

    /**
     * onRightClick
     *
     * @param mE event mouseEvent
     */
    public void onRightClick(MouseEvent mE, String exchange, String ticker, String currentValue);
}
