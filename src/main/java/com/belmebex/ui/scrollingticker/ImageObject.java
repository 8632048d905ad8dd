package com.belmebex.ui.scrollingticker;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;

/**
 * Scrolling image cell. Its width is fixed at construction; setSize later overwrites only the
 * hit-test width, not the value Width() reports.
 */
class ImageObject extends Panel implements ScrollObject {
    private int x;
    private int y;
    private int imageWidth;
    private int imageHeight;
    private int objectWidth;
    private int imageX;
    private int imageY;
    private boolean scrolledFlag;
    private String url;
    private Panel app;
    private Image img;
    private String urlToLinkPage;
    private Color bgColor = Color.black;
    private Color hoverBG;

    /**
     * Constructor for the ImageObject object
     *
     * @param urlToLinkPage The URL of the page to link
     * @param img           Image to display
     * @param imgWidth      width of the image
     * @param app           the panel the image is shown on
     * @param bgColor       background color
     */
    ImageObject(String urlToLinkPage, Image img, int imgWidth, Panel app, Color bgColor) {
        this.urlToLinkPage = urlToLinkPage;
        this.img = img;
        this.app = app;
        this.bgColor = bgColor;
        this.objectWidth = imgWidth;
    }

    /**
     * Sets the DefaultColor attribute of the ImageObject object
     */
    public void setDefaultColor() {
    }

    /**
     * Sets the HoverColor attribute of the ImageObject object
     */
    public void setHoverColor() {
    }

    /**
     * Returns whether x and y lie outside the image; always true for images
     *
     * @param x x-coordinate
     * @param y y-coordinate
     * @return The Out value
     */
    public boolean isOut(int x, int y) {
        // Always true, so the scroller calls setDefaultColor each frame, which is a no-op here;
        // images never change colour on hover.
        return true;
    }

    /**
     * Returns whether the image falls within x and y
     *
     * @param x x-coordinate
     * @param y y-coordinate
     * @return The In value
     */
    public boolean isIn(int x, int y) {
        try {
            Dimension d = app.getSize();
            //if the x,y coord falls on the image relative to the current position, true
            if ((this.imageX + this.imageWidth < x) || (this.imageX > x)
                    || (d.height < y) || (y < 0))
                return false;
            else
                return true;

        } catch (Exception E) {
            // Any failure, including a null panel, is treated as a miss rather than propagated to
            // the scroll thread.
            return false;
        }
    }

    /**
     * Sets the Size attribute of the ImageObject object
     *
     * @param height height of the image
     * @param width  width of the image
     */
    public void setSize(int height, int width) {
        // Parameter order is height first, then width, the reverse of Component.setSize(width,
        // height).
        this.imageHeight = height;
        this.imageWidth = width;
    }

    /**
     * Sets the Position attribute of the ImageObject object
     *
     * @param x x-coordinate
     * @param y y-coordinate
     */
    public void setPosition(int x, int y) {
        this.imageX = x;
        this.imageY = y;
    }

    /**
     * draws
     *
     * @param g   Graphic
     * @param app the main object of the scrolling ticker
     */
    public void draw(Graphics g, ShowMainPanel app) {
        Dimension d = app.getSize();
        // Centres the image vertically, e.g. panel height 21 and image height 15 gives y = 3. If
        // the image has not loaded, getHeight returns -1 and the offset shifts by half a pixel.
        g.drawImage(this.img, this.X(), (d.height - img.getHeight(app)) / 2, app);
    }

    /**
     * Returns the FontSize(only for text)
     *
     * @return The FontSize value
     */
    public int fontSize() {
        return 0;
    }

    /**
     * Returns the FontStyle attribute of the ImageObject object
     *
     * @return The FontStyle value
     */
    public int FontStyle() {
        return 0;
    }

    /**
     * Returns the flag saying whether this object's postion is recomputed
     */
    public boolean scrolledFlag() {
        return this.scrolledFlag;
    }

    /**
     * Returns the URL of the news page this object links to
     *
     * @return The URL value
     */
    public String url() {
        return this.urlToLinkPage;
    }

    /**
     * Returns the String representation of the object
     *
     * @return The text value
     */
    public String text() {
        return null;
    }

    /**
     * Returns the FontName attribute of the ImageObject object
     *
     * @return The FontName value
     */
    public String fontName() {
        return null;
    }

    /**
     * Returns the Fore Ground color (only for text)
     *
     * @return The FgColor value
     */
    public Color fgColor() {
        return null;
    }

    /**
     * Returns the BackGround of this object
     *
     * @return The BgColor value
     */
    public Color bgColor() {
        return this.bgColor;
    }

    /**
     * Returns x-coordinate of the upper left corner of this object
     *
     * @return The x value
     */
    public int X() {
        return this.imageX;
    }

    /**
     * Returns y-coordinate of the upper-left corner of this object
     *
     * @return The y value
     */
    public int Y() {
        return this.imageY;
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
     * Returns the width of this object
     *
     * @return The Width value
     */
    public int Width() {
        // Width passed in at construction, used by the scroller for spacing and for removing the
        // object once it scrolls off.
        return this.objectWidth;
    }

    /**
     * Returns the width of this object
     *
     * @param g Graphics
     * @return The Width value
     */
    private int Width(Graphics g) {
        int width = -1;
        try {
            // Busy-waits until the image reports a width; getWidth returns -1 while loading. A
            // null image ends the loop through the caught exception and yields -1.
            while (width == -1) {
                width = this.img.getWidth(this);
            }
            return width;
        } catch (NullPointerException npe) {
            return width;
        }
    }

}
