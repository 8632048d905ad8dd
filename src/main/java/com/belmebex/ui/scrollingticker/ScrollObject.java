/*
 * Contract for scrolling text and image items: Scroll moves each one by lowering its x through
 * setPosition, uses X plus Width to tell when it has left the screen, and asks isIn and isOut
 * about the mouse to switch hover colours.
 */
package com.belmebex.ui.scrollingticker;

import java.awt.Color;
import java.awt.Graphics;

/**
 * Implemented by the classes that can be scrolled (img & text).
 */
public interface ScrollObject {

    abstract public void setDefaultColor();

    abstract public void setHoverColor();

    abstract public boolean isIn(int x, int y);

    abstract public boolean isOut(int x, int y);

    /**
     * Takes height first, then width.
     */
    abstract public void setSize(int height, int width);

    abstract public void setPosition(int x, int y);

    abstract public void draw(Graphics g, ShowMainPanel app);

    abstract public int FontStyle();

    abstract public int fontSize();

    abstract public Color fgColor();

    abstract public Color bgColor();

    abstract public int Width();

    abstract public int X();

    abstract public int Y();

    abstract public String text();

    abstract public String url();

    abstract public String fontName();

    abstract public void setScrolledFlag(boolean scroledFlag);

    abstract public boolean scrolledFlag();

}
