/*
 * Contract for panels that refresh a report from three strings and handle hot keys.
 */
package com.belmebex.mp2kmobile;

import java.awt.event.KeyEvent;

public interface TickerPanelInterface
{

    public abstract void refreshReport(String s, String s1, String s2);

    public abstract void hotKeyPressed (KeyEvent k);
    
}
