/*
 * Pairs one plot area, created with a display list, with an integer handle, its fill colour and at
 * most one separator. draw paints the plot area first and then the separator, leaving the
 * separator out while zoom is active. resize writes the plot area's corner coordinates directly.
 */
package tormedor.chart;

import java.awt.Color;
import java.awt.Graphics;

public class TA_windows {

    private Plotarea plotarea;
    /**
     * Identifier fixed at construction and only read back through getHandle.
     */
    private int Handle;
    private boolean zoomActive = false;
    private TA_seperator Seperator = null;
    static final public int UP = 1, DOWN = 2;

    TA_windows(Globals g, int val) {
        plotarea = new Plotarea(g);
        plotarea.setUseDisplayList(true);
        Handle = val;
    }

    public int getHandle() {
        return Handle;
    }

    /**
     * Top and right set the upper-right corner and left and bottom the lower-left one; nothing
     * happens when there is no plot area.
     */
    public void resize(double left, double top, double right, double bottom) {
        if (plotarea == null) {
            return;
        }
        plotarea.urX = right;
        plotarea.urY = top;
        plotarea.llX = left;
        plotarea.llY = bottom;

    }

    public void setZoomActive(boolean zoom) {
        this.zoomActive = zoom;
    }

    public void setColor(Color clr) {
        if (plotarea == null) {
            return;
        }
        plotarea.getGc().setFillColor(clr);
    }

    public Color getColor() {
        if (plotarea == null) {
            return null;
        }
        return plotarea.getGc().getFillColor();
    }

    public Plotarea getPlotarea() {
        return plotarea;
    }

    //get and set hold the seperator for this Plotarea - each Plotarea can have only one Seperator
    public void setSeperator(TA_seperator s) {
        Seperator = s;
    }

    public TA_seperator getSeperator() {
        return Seperator;
    }

    //draw the complete Graph into the device located at g
    public void draw(Graphics g) {
        plotarea.draw(g);
        //no seperators when zoom active
        if (Seperator != null) {
            if (!zoomActive) {
                Seperator.draw(g);
            }
        }
    }
}
