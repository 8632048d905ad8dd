package com.belmebex.ui.scrollingticker;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * The Thread to scroll the elements in the queue.
 */
public class Scroll implements Runnable {

    private String currentURL = null;
    private String currentExchange = null;
    private String currentTicker = null;
    private String currentCurrentValue = null;
    public Thread scroller = null;
    private List List = new ArrayList();
    private int maxDelay;
    private int Delay;
    private Graphics g;
    private Graphics offGraphics;
    private ShowMainPanel app;
    private ScrollEvent sE = null;
    private Image offScreenImage;
    private HorizontalScrollApplet tempHSA;
    private int frame = 1;
    public boolean isRunning = false;

    /**
     * Constructor for the Thread to scroll the data in the queue
     */
    public Scroll(int Delay, ShowMainPanel MainPanel) {
        // maxDelay, Delay and app are assigned before the thread starts, so run() sees them set.
        this.maxDelay = Delay;
        this.Delay = Delay;
        this.app = MainPanel;
        if (scroller == null) {
            scroller = new Thread(this, "Scrolling Ticker Thread.");
            isRunning = true;
            scroller.start();
        }
    }

    /**
     * run method for the thread
     */
    public void run() {

        try {
            // The Graphics is fetched once. If the panel is not yet displayable it stays null and
            // nothing is ever painted.
            g = this.app.getGraphics();
        } catch ( NullPointerException e ) {
        }
        while ( isRunning ) {
            try {
                if ( g != null ) update(g);
                // addElement interrupts this sleep to force an immediate repaint; the
                // InterruptedException is swallowed on purpose.
                Thread.currentThread().sleep(Delay);
            } catch ( InterruptedException e ) {
            } catch ( Exception e ) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Update method which repaints the scroller
     *
     * @param g graphics object
     */
    public void update(Graphics g) {
        paint(g);
    }

    /**
     * Method to stop the scrolling task. This method should be called when the
     * user wants to stop the scrolling. This should be called when the applet is
     * stopped and hence the Scroller should also be stopped.
     */
    public void stop() {
        this.isRunning = false;
        // Both steps are needed: the flag ends the loop, and the interrupt cuts short a pending
        // sleep.
        scroller.interrupt();
    }

    /**
     * paints the offScreenImage
     *
     * @param g graphics
     */
    public void paint(Graphics g) {

        try {
            Dimension d = this.app.getSize();
            // If createOffScreenImage returned null after an internal failure, the drawImage call
            // itself tolerates a null image. Otherwise the field read may throw, which is logged
            // rather than fatal.
            g.drawImage(this.createOffScreenImage(), 0, (d.height - this.offScreenImage.getHeight(this.app)) / 2, this.app);
        } catch ( NullPointerException e ) {
            System.err.println(e.getLocalizedMessage());
        }

    }

    /**
     * creates the offScreenImage
     *
     * @return Image
     */
    private synchronized Image createOffScreenImage() {
        Dimension d = this.app.getSize();
        ScrollObject so = null;
        try {
            try {
                this.offScreenImage = this.app.createImage(d.width, d.height);
                this.offGraphics = this.offScreenImage.getGraphics();
            }
            //stop the scroller when no image can be created
            catch ( NullPointerException npe ) {
                this.scroller.stop();
            }
            // Shifts every object left by frame (1) pixel per tick, so the scroll speed is one
            // pixel per Delay milliseconds.
            this.setAllPositions(0, this.frame);

            //remove objects that have scrolled off the left edge
            while ( this.List.size() > 0 ) {
                so = (ScrollObject) this.List.get(0);
                // Drops only leading objects whose right edge is left of 0. The list stays ordered
                // left to right, so the first visible object stops the loop.
                if ( so.X() + so.Width() >= 0 )
                    break;
                else
                    this.List.remove(0);
            }
            int i = 0, numElems = 0;
            for ( ; i < this.List.size(); i++ ) {
                so = (ScrollObject) this.List.get(i);
                //currently only text can hover
                if ( this.app.hoverFlag && (so.url() != null && so.url().length() != 1) ) {
                    if ( so.isIn(this.app.mouseX, this.app.mouseY) ) {
                        so.setHoverColor();
                        //set the url and send event to applet
                        this.currentURL = so.url();
                        if ( so instanceof TextObject ) {
                            TextObject tmpto = (TextObject) so;

                            this.currentExchange = tmpto.exchange;
                            this.currentTicker = tmpto.ticker;
                            this.currentCurrentValue = tmpto.currentValue;
                        }
                    }
                    if ( so.isOut(this.app.mouseX, this.app.mouseY) )
                        so.setDefaultColor();
                } else {
                    so.setDefaultColor();
                }
                //set the backGround-use a rectangle whose width is the width of the text
                this.offGraphics.setColor(so.bgColor());
                // The background is filled across the object's full width and panel height before
                // the text is drawn over it.
                this.offGraphics.fillRect(so.X(), 0, so.Width(), d.height);
                if ( so instanceof TextObject )
                    this.offGraphics.setColor(so.fgColor());
                if ( so.X() + so.Width() >= 0 ) {
                    so.draw(this.offGraphics, this.app);
                    numElems++;
                }
                // Stops at the first object that reaches past the right edge, so i indexes the
                // last object painted.
                if ( so.X() + so.Width() > this.offScreenImage.getWidth(null) )
                    break;
            }
            //if the last object drawn is an image, step past it
            if ( so instanceof ImageObject && i < this.List.size() )
                i++;
            // Keeps 10 spare objects after the visible ones and removes the rest. For example,
            // with 30 objects and i = 5, 15 are removed, starting at index i+1.
            numElems = this.List.size() - i - 10;
            //we remove the elements which will not be seen after the display
            //so that delay can be reduced since only remaining ones will be
            //moved.
            //10-- to remove the objects which won't be seen
            int xPos = 0;
            while ( numElems > 0 ) {
                // The removed widths are summed into xPos so the survivors can be shifted left by
                // the same amount, closing the gap they leave.
                xPos += ( (ScrollObject) this.List.get(i + 1)).Width();
                this.List.remove(i + 1);
                numElems--;
            }
            this.setAllPositions(i + 1, xPos);
            return this.offScreenImage;
        } catch ( Exception e ) {
            // Any failure drops this frame; paint receives null and the thread carries on with the
            // next tick.
            return null;
        }

    }

    /**
     * SetsAllPositions
     *
     * @param startIndex index from where the elements in  the list should be
     *                   moved
     * @param frame      width by which the objects should be moved
     */
    private synchronized void setAllPositions(int startIndex, int frame) {
        // Positions are moved but never range-checked; callers rely on the left-edge removal to
        // discard objects that have scrolled off.
        for ( int i = startIndex; i < this.List.size(); i++ ) {
            ScrollObject so = (ScrollObject) this.List.get(i);
            so.setPosition(so.X() - frame, so.Y());
        }
    }

    /**
     * Method called by the implementation code to add an object to the List
     *
     * @param objectToScroll Text/ Image object to be scrolled added to the List
     * @param HSA            HorizontalScrollApplet
     */
    public void addElement(ScrollObject objectToScroll,
                           HorizontalScrollApplet HSA) {
        this.tempHSA = HSA;
        // Locks this object while appending, the same lock createOffScreenImage holds, so the
        // two do not run at once.
        synchronized ( this ) {
            if ( !this.List.isEmpty() ) {
                //put it after the previous object's coordinates
                ScrollObject so = (ScrollObject) this.List.get(0);
                try {
                    so = (ScrollObject) this.List.get(this.List.size() - 1);
                    // Each new object is placed directly after the current last one, so an empty
                    // list leaves the first object at its default x of 0.
                    objectToScroll.setPosition(so.X() + so.Width(), so.Y());
                    // Uses the new object's own width as the hit-test width.
                    objectToScroll.setSize(HSA.AppletHeight, objectToScroll.Width());
                } catch ( NoSuchElementException nsee ) {
                }

            }
            this.List.add(objectToScroll);
        }
        //wake the thread if it is sleeping
        if ( this.scroller != null )
            this.scroller.interrupt();
    }

    /**
     * Adds a feature to the ScrollEvent attribute of the Scroll object
     *
     * @param sE ScrollEvent
     */
    public void addScrollEvent(ScrollEvent sE) {
        this.sE = sE;
    }

}
