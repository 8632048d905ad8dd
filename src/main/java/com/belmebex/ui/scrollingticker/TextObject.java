package com.belmebex.ui.scrollingticker;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Panel;

/**
 * Text Object: Object of this class is added to the List which is eventually
 * scrolled.
 */
public class TextObject extends Panel implements ScrollObject {
    /**
     * Scrolled text cell with per-item colours, a link and stock fields. The width is measured
     * once at construction and includes the trailing spacing.
     */
    public int fontStyle;
    public int fontSize;
    public String fontName;
    public Color bgColor;
    public Color fgColor;
    public Color hoverFG;
    public Color hoverBG;
    public String text;
    public String url = "";
    public String exchange = "";
    public String ticker = "";
    public String currentValue = "";
    public boolean scrolledFlag = false;
    private int textHeight;
    private int textWidth;
    private int textX;
    private int textY;
    private int objectWidth;
    private Panel app;
    private Color tempBgColor;
    private Color tempFgColor;
    private String spacesBetweenConsecutiveNews;

    /**
     * Constructor for the TextObject object
     *
     * @param fontStyle                     fontStyle
     * @param fontSize                      fontSize
     * @param fontName                      fontName
     * @param bgColor                       bgColor
     * @param fgColor                       fgColor
     * @param hoverBG                       hover BackGround color
     * @param hoverFG                       hover ForeGround color
     * @param text                          text
     * @param url                           URL
     * @param app                           the base scroll applet
     * @param spacesBetweenConsecutiveNews  the spacing between the news
     * @param exchange					the stock exchange abbreviation	
     * @param ticker					the ticker symbol	
     * @param currentValue					the current value of the ticker symbol
     */
    TextObject(int fontStyle, int fontSize, String fontName, Color bgColor,
               Color fgColor, Color hoverBG, Color hoverFG, String text,
               String url, Panel app, String spacesBetweenConsecutiveNews, String exchange, String ticker,String currentValue) {
        this.fontStyle = fontStyle;
        this.fontSize = fontSize;
        this.fontName = fontName;
        this.bgColor = bgColor;
        // The temp copies hold the original colours so that setDefaultColor can undo
        // setHoverColor.
        this.tempBgColor = bgColor;
        this.fgColor = fgColor;
        this.tempFgColor = fgColor;
        this.hoverBG = hoverBG;
        this.hoverFG = hoverFG;
        this.text = text;
        this.app = app;
        this.url = url;
        this.spacesBetweenConsecutiveNews = spacesBetweenConsecutiveNews;
        this.exchange = exchange;
        this.ticker = ticker;
        this.currentValue = currentValue;
        // Measured with the panel's current Graphics. If the panel has no peer the width is
        // Integer.MAX_VALUE, so in the scroller x+width can overflow to a negative value and the
        // object gets removed.
        this.objectWidth = this.Width(app.getGraphics());
    }

    /**
     * Sets the DefaultColor
     */
    public void setDefaultColor() {
        this.bgColor = this.tempBgColor;
        this.fgColor = this.tempFgColor;
    }

    /**
     * Sets the HoverColor
     */
    public void setHoverColor() {
        this.bgColor = this.hoverBG;
        this.fgColor = this.hoverFG;
    }

    /**
     * Returns the FontStyle
     *
     * @return The FontStyle value
     */
    public int FontStyle() {
        // Always 0, even though the style field is set; draw uses the field, not this method.
        return 0;
    }

    /**
     * Returns whether the point x, y falls on the text
     *
     * @param x x-coordinate
     * @param y y-coordinate
     * @return The In value
     */
    public boolean isIn(int x, int y) {
        try {
            Dimension d = this.app.getSize();
            //if the x,y coord falls on the Text relative to the current position, true
            if ((this.textX + this.textWidth < x) || (this.textX > x)
                    || (d.height < y) || (y < 0)) {
                return false;
            }
            return true;
        } catch (Exception E) {
            return false;
        }
    }

    /**
     * Method used to check whether the mouse is outside the text.
     *
     * @param x x-coordinate
     * @param y y-coordinate
     * @return true if it is outside
     */
    public boolean isOut(int x, int y) {
        try {
            // Horizontal test only, so a point above or below the panel is still not "out".
            // Because of this, isIn and isOut can both be false for the same point.
            if ((this.textX + this.textWidth < x) || (this.textX > x))
                return true;
            else
                return false;
        } catch (Exception E) {
            return false;
        }
    }

    /**
     * Sets the Size attribute of the TextObject object
     *
     * @param height height
     * @param width  width
     */
    public void setSize(int height, int width) {
        this.textHeight = height;
        this.textWidth = width;
    }

    /**
     * Sets the Position attribute of the TextObject object
     *
     * @param x x-coordinate
     * @param y y-coordinate
     */
    public void setPosition(int x, int y) {
        this.textX = x;
        this.textY = y;
    }

    /**
     * draws
     *
     * @param g   Graphic
     * @param app the main object of the scrolling ticker
     */
    public void draw(Graphics g, ShowMainPanel app) {
        Font font = new Font(this.fontName, this.fontStyle, this.fontSize);
        g.setFont(font);
        FontMetrics fm = g.getFontMetrics();
        Dimension d = app.getSize();
        // The baseline centres the font height, then lifts it 3 pixels. For example, panel height
        // 21 and font height 15 gives y = 15.
        g.drawString(this.text, this.X(), (d.height + fm.getHeight()) / 2 - 3);
    }

    /**
     * Returns x-coordinate of the upper left corner of this object
     *
     * @return The x value
     */
    public int X() {
        return this.textX;
    }

    /**
     * Returns y-coordinate of the upper-left corner of this object
     *
     * @return The y value
     */
    public int Y() {
        return this.textY;
    }

    /**
     * Returns the background of this object
     *
     * @return The bgColor value
     */
    public Color bgColor() {
        return this.bgColor;
    }

    /**
     * Returns the foreground of this color
     *
     * @return The fgColor value
     */
    public Color fgColor() {
        return this.fgColor;
    }

    /**
     * Returns the String representation of the object
     *
     * @return The text value
     */
    public String text() {
        return this.text;
    }

    /**
     * Returns the URL of the news page this object links to
     *
     * @return The URL value
     */
    public String url() {
        return this.url;
    }

    /**
     * Returns the FontName
     *
     * @return The FontName value
     */
    public String fontName() {
        return this.fontName;
    }

    /**
     * Returns the flag saying whether this object's postion is recomputed
     */
    public boolean scrolledFlag() {
        return this.scrolledFlag;
    }

    /**
     * Returns the fontSize
     *
     * @return The fontSize value
     */
    public int fontSize() {
        return this.fontSize;
    }

    /**
     * Sets the flag saying whether this object's postion is recomputed
     *
     * @param scrolledFlag recompute postion or not (true/false)
     */
    public void setScrolledFlag(boolean scrolledFlag) {
        this.scrolledFlag = scrolledFlag;
    }

    /**
     * Returns the the width of this object
     *
     * @return The Width value
     */
    public int Width() {
        return this.objectWidth;
    }

    /**
     * Returns the width of this object
     *
     * @param g Graphics
     * @return The Width value
     */
    private int Width(Graphics g) {
        if (g == null)
            return Integer.MAX_VALUE;
        try {
            FontMetrics fm = g.getFontMetrics(new Font(this.fontName, this.fontStyle, this.fontSize));
            // Measured with the same font that draw sets, so the measured width matches the drawn text.
            return fm.stringWidth(this.text + this.spacesBetweenConsecutiveNews);
        } catch (NullPointerException npe) {
            // A null text concatenates to "null" without throwing; this branch covers failures
            // inside the Graphics or its metrics.
            return Integer.MAX_VALUE;
        }
    }
}
