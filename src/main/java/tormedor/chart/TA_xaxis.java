/*
 * Draws a chart's horizontal date axis. With tick scaling on, the axis runs over data-point
 * indexes, from zero to the last index of the final dataset, and each point's YYYYMMDDHHMMSS value
 * is read only to build labels. draw caps the label count, then calibratePositions fills pixel
 * arrays of major and minor tick positions. drawTicks, drawLabels and drawGrids read those arrays
 * up to an Integer.MAX_VALUE sentinel. Label format comes from dateType, which only getLabelWidth
 * refreshes, and with tick scaling off drawing falls back to the date axis superclass.
 */
package tormedor.chart;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.io.Serializable;

public class TA_xaxis extends DateAxis implements Serializable {

    /**
     * When true, axis values are data-point indexes rather than date values, and each override
     * here takes its own path instead of the superclass's.
     */
    protected boolean TickScaling = true;
    protected boolean TransparentChart = true;
    /**
     * Grid top in pixels as set by setGridUpperBound; the index-based grid lines are drawn only
     * while it is above zero.
     */
    private int gridTop = 0;
    private double gHeight, gTop;
    /**
     * Label format picked by setLabelType: 1 when the range crosses a year, 2 a month, 3 a day, 4
     * within one day, and 5 otherwise, such as an end before the start. It is 0 until first set,
     * which getLabel handles like 5.
     */
    private int dateType = 0;
    /**
     * Pixel x positions filled by calibratePositions; an Integer.MAX_VALUE entry marks where the
     * valid positions end.
     */
    private int[] majTickPos = null, minTickPos = null;
    /**
     * Empty margin, in pixels, kept after the last data point when the axis reaches the end of the
     * data.
     */
    private int rightSpaceInPixels = 10;

    TA_xaxis(Dataset[] data, boolean xaxis, Plotarea plotarea) {
        super(data, xaxis, plotarea);
    }

    public void setTickScaling(boolean isTick) {
        this.TickScaling = isTick;
    }
    public int getRightSpace(){
        return rightSpaceInPixels;
    }
    public void setRightSpace(int rSpaceInPixels){
        rightSpaceInPixels = rSpaceInPixels;
    }
    public boolean isTickScaling() {
        return TickScaling;
    }

    public void setTransparentChart(boolean transparent) {
        this.TransparentChart = transparent;
    }

    public boolean isTransparentChart() {
        return TransparentChart;
    }

    /**
     * Under index scaling the highest axis value is the last index of the final dataset, so 250
     * points give 249.
     */
    protected double getMaxValsFromData(int nmsets) {
        if (TickScaling) {
            return (double) (getDatasets()[nmsets - 1].getData().size() - 1);
        } else {
            return super.getMaxValsFromData(nmsets);
        }
    }

    /**
     * Draws a vertical line at each minor and major tick, from the grid top fraction down to the
     * plot bottom, with the clip narrowed to start at the clip height minus gridTop. Clip and
     * colour are restored afterwards.
     */
    protected void drawGrids(Graphics g) {
        if (TickScaling && gridTop > 0) {
            Rectangle r = g.getClipBounds();
            g.setClip(r.x, r.height-gridTop, r.width, r.height);
            Color clr = g.getColor();
            g.setColor(gridGc.getLineColor());
            int xPos = 0, i;
            for (i = 0; i < minTickPos.length && minTickPos[i] != Integer.MAX_VALUE; i++) {
                xPos = minTickPos[i];
                g.drawLine(xPos, (int) ((1 - gTop) * gHeight), xPos, (int) ((1 - plotarea.llY) * gHeight));
            }

            for (i = 0; i < majTickPos.length && majTickPos[i] != Integer.MAX_VALUE; i++) {
                xPos = majTickPos[i];
                g.drawLine(xPos, (int) ((1 - gTop) * gHeight), xPos, (int) ((1 - plotarea.llY) * gHeight));
            }
            g.setClip(r.x, r.y, r.width, r.height);
            g.setColor(clr);
        } else {
            super.drawGrids(g);
        }
    }

    protected double getMinValsFromData(int nmsets) {
        if (TickScaling) {
            return 0;
        } else {
            return super.getMinValsFromData(nmsets);
        }
    }

    //YYYYMMDDHHMMSS
    public static int getYear(double val) {
        // Each field is cut out by dividing away the lower digits and taking the remainder of the
        // higher ones: for 12345678901234 the year is 1234, the month 56, the date 78, the hours
        // 90, the minutes 12 and the seconds 34.
        return (int) (val / 10000000000.0);
    }

    public static int getMonth(double val) {
        return (int) ((val % 10000000000.0) / 100000000.0);
    }

    public static int getDate(double val) {
        return (int) ((val % 100000000.0) / 1000000.0);
    }

    public static int getHours(double val) {
        // The cast comes before the division by 10000, so this is integer division applied to the
        // last six digits.
        return (int) (val % 1000000.0) / 10000;
    }

    public static int getMinutes(double val) {
        return (int) (val % 10000.0) / 100;
    }

    public static int getSeconds(double val) {
        return (int) (val % 100.0);
    }

    //setup label type according to range
    private void setLabelType() {
       // Compares the data values at the axis start index and at the axis end index, with the end
       // clamped to the last point of the first dataset, field by field from the year downwards.
       double sDate = ((TA_datum) getDatasets()[0].getDataElementAt((int) getAxisStart())).getX();
        double eDate ;
       if(this.getAxisEnd()<getDatasets()[0].data.size()){
            eDate =((TA_datum) getDatasets()[0].getDataElementAt((int) getAxisEnd())).getX();
       }
       else{
            eDate =((TA_datum) getDatasets()[0].getDataElementAt(getDatasets()[0].data.size()-1)).getX();
       }
        if ((getYear(eDate) > getYear(sDate))) {
            dateType = 1;
        } else {
            if (getYear(eDate) == getYear(sDate) && getMonth(eDate) > getMonth(sDate)) {
                dateType = 2;
            } else {
                if ((getYear(eDate) == getYear(sDate) && getMonth(eDate) == getMonth(sDate)) && getDate(eDate) > getDate(sDate)) {
                    dateType = 3;
                } else {
                    if ((getYear(eDate) == getYear(sDate) && getMonth(eDate) == getMonth(sDate)) && (getDate(eDate) == getDate(sDate))) {
                        dateType = 4;
                    } else {
                        dateType = 5;
                    }
                }
            }
        }
    }

    /**
     * Measures a sample string shaped like the widest label for the current dateType, adding four
     * extra digits when withSpaces is set. It uses the label font, or the graphics' current font
     * if none is set. It also refreshes dateType as a side effect.
     */
    public int getLabelWidth(Graphics g, boolean withSpaces) {
        String Str = "", emptySpaces = "8888";
        setLabelType();
        switch (dateType) {
            case 1:
                Str = "88/88/8888" + (withSpaces ? emptySpaces : "");
                break;
            case 2:
                Str = "88/88" + (withSpaces ? emptySpaces : "");
                break;
            case 3:
                Str = "88/88" + (withSpaces ? emptySpaces : "");
                break;
            case 4:
                Str = "88:88:88" + (withSpaces ? emptySpaces : "");
                break;
            default:
                Str = "88:88:88" + (withSpaces ? emptySpaces : "");
                break;
        }
        Font f = null;
        if ((f = getLabelFont()) != null) {
            return g.getFontMetrics(f).stringWidth(Str);
        } else {
            return g.getFontMetrics().stringWidth(Str);
        }
    }

    //return the label to be associated with a certain drawing position
    protected String getLabel(double d, int p) {
        // The fractional axis value is rounded to the nearest data index and clamped to the first
        // dataset's range, so 3.6 reads point 4 and -1 reads point 0.
        int Index = (int) Math.round(d);
        String Str = new String();
        if (!TickScaling) {
            return super.getLabel(d, p);
        }
        if (Index > getDatasets()[0].data.size() - 1) {
            Index = getDatasets()[0].data.size() - 1;
        }
        if (Index <= 0) {
            Index = 0;
        }
        double dateValue = ((TA_datum) getDatasets()[0].getDataElementAt(Index)).getX();
        double lastValue =0.0;
        if(Index<getDatasets()[0].data.size()-1)
            lastValue=((TA_datum) getDatasets()[0].getDataElementAt(Index+1)).getX();
        else{
            lastValue =dateValue;
        }
        // p is the label's position along the axis. In formats 2, 3 and the default, the first and
        // last labels (p 0 and numLabels-1) carry extra context, and in format 4 only the first
        // does; fields are printed without zero padding.
        switch (dateType) {
            case 1:
                Str = String.valueOf(getDate(dateValue)) + "/" + String.valueOf(getMonth(dateValue)) + "/" + String.valueOf(getYear(dateValue));
                break;
            case 2:
                if (p == 0 || p == numLabels - 1) {
                    Str = String.valueOf(getDate(dateValue)) + "/" + String.valueOf(getMonth(dateValue)) + "/" + String.valueOf(getYear(dateValue));
                } else {
                    Str = String.valueOf(getDate(dateValue)) + "/" + String.valueOf(getMonth(dateValue));
                }
                break;
            case 3:
                if (p == 0 || p == numLabels - 1) {
                    Str = String.valueOf(getDate(dateValue)) + "/" + String.valueOf(getMonth(dateValue)) + "/" + String.valueOf(getYear(dateValue));
                } else {
                    Str = String.valueOf(getDate(dateValue)) + "/" + String.valueOf(getMonth(dateValue));
                }
                break;
            case 4:
                if (p == 0) {
                    Str = String.valueOf(getDate(dateValue)) + "/" + String.valueOf(getMonth(dateValue)) + "-" + String.valueOf(getHours(dateValue)) + ":" + String.valueOf(getMinutes(dateValue));
                } else {
                    Str = String.valueOf(getHours(dateValue)) + ":" + String.valueOf(getMinutes(dateValue)) + ":" + String.valueOf(getSeconds(dateValue));
                }
                break;
            default:
                if (p == 0 || p == numLabels - 1) {
                    Str = String.valueOf(getDate(dateValue)) + "/" + String.valueOf(getMonth(dateValue));
                } else {
                    Str = String.valueOf(getHours(dateValue)) + ":" + String.valueOf(getMinutes(dateValue)) + ":" + String.valueOf(getSeconds(dateValue));
                }
                break;
        }

        return Str;
    }

    //draw the x axis labels
    protected void drawLabels(Graphics g) {
        int xPos = 0, yPos = 0;

        if (!TickScaling) {
            super.draw(g);
            return;
        }
        FontMetrics fm;
        Font tmp = null;
        if ((tmp = getLabelFont()) == null) {
            fm = g.getFontMetrics();
        } else {
            fm = g.getFontMetrics(tmp);
        }
        for (int i = 0; i < majTickPos.length && majTickPos[i] != Integer.MAX_VALUE; i++) {
            xPos = majTickPos[i];
            double point;
            // Maps the tick pixel back to an axis value. With llX 0.1, urX 0.9 and maxX 1000, the
            // plot spans 800 pixels starting at 100, so on a 400-point axis a tick at 300 gives
            // 200*400/800 = 100 above the axis start.
            double tmpVal = ((xPos - plotarea.llX * globals.maxX) * (getAxisEnd() - getAxisStart()) / (globals.maxX * (plotarea.urX - plotarea.llX)));
            if (tmpVal <= 0) {
                point = getAxisStart();
            } else {
                point = getAxisStart() + tmpVal;
            }
            String lbl = getLabel(point, i);
            // The baseline sits below the axis line by the major tick length plus one font height,
            // and the text is centred on the tick by shifting left by half its width.
            yPos = (int) ((1 - plotarea.llY) * globals.maxY) + majTickLength + fm.getHeight();
            xPos = xPos - (fm.stringWidth(lbl) / 2);
            g.setColor(getLabelColor());
            g.drawString(lbl, xPos, yPos);
        }
    }

    protected void drawTicks(Graphics g) {

        if (!TickScaling) {
            super.draw(g);
            return;
        }
        g.setColor(getLineGc().getLineColor());
        int xPos = 0;
        // The loop stops at the sentinel, the end of the array, or at once when the tick kind is
        // hidden.
        for (int i = 0; i < majTickPos.length && majTickVis && majTickPos[i] != Integer.MAX_VALUE; i++) {
            xPos = majTickPos[i];
            g.drawLine(xPos, (int) ((1 - plotarea.llY) * globals.maxY),
                    xPos, (int) ((1 - plotarea.llY) * globals.maxY) + majTickLength);
        }

        for (int i = 0; i < minTickPos.length && minTickVis && minTickPos[i] != Integer.MAX_VALUE; i++) {
            xPos = minTickPos[i];
            g.drawLine(xPos, (int) ((1 - plotarea.llY) * globals.maxY),
                    xPos, (int) ((1 - plotarea.llY) * globals.maxY) + minTickLength);
        }
    }

    /**
     * When the axis end reaches the last data index and the plot is wider than one pixel, the end
     * is reset to that index and then pushed out by as many points as fit in rightSpaceInPixels.
     * For example, 400 points over 800 pixels with a 10-pixel margin gives ceil(400/800*10) = 5,
     * moving the end to 405.
     */
    private void calibratePositions() {
        int rightSpace=0;
        if((getAxisEnd())>=(datasets[0].data.size()-1) &&
                ((plotarea.urX - plotarea.llX) * globals.maxX)>1.0){ // if last date shown in window
            setAxisEnd(datasets[0].data.size() - 1);
            int startPos = (int) getAxisStart();
            rightSpace=(int) Math.ceil((datasets[0].data.size()-1-startPos)/(globals.maxX * (plotarea.urX - plotarea.llX))*rightSpaceInPixels);
            setAxisEnd(getAxisEnd()+rightSpace);
        }// rightSpace extends the axis so that an empty area is left after the last data point
        int startPos = (int) getAxisStart();
        int endPos = (int) getAxisEnd();
        // increment is pixels per data point and numOfDataPoints is data points per label
        // interval, so major tick i lies round(i * points per label * pixels per point) from the
        // plot's left edge.
        double increment = (globals.maxX * (plotarea.urX - plotarea.llX)) / (endPos - startPos);
        double numOfDataPoints = (double) (endPos - startPos) / numLabels;
        majTickPos = new int[numLabels + 1];
        minTickPos = new int[numLabels];
        majTickPos[0] = (int) Math.round(plotarea.llX * globals.maxX);
        int i;
        //calc points based on number of data points per label
        //then convert to pixels using increment
        for (i = 1; i < numLabels; i++) {
            majTickPos[i] = majTickPos[0] + (int) Math.round(i * numOfDataPoints * increment);
            // Each minor tick sits halfway between two neighbouring major ticks.
            minTickPos[i - 1] = majTickPos[i - 1] + ((majTickPos[i] - majTickPos[i - 1]) / 2);
        }
        //last point
        if (numLabels > 0 && numLabels < (endPos-startPos) && (startPos + (int) (Math.round((i - 1) * numOfDataPoints)) != (getDatasets()[0].data.size() - 1))) {
            majTickPos[i] = majTickPos[0] + (int) Math.round(i * numOfDataPoints * increment);
            if (i > 1) {
                minTickPos[i - 1] = majTickPos[i - 1] + ((majTickPos[i] - majTickPos[i - 1]) / 2);
            } else {
                // With a single label there is no earlier major tick to pair with, so the minor
                // slot is closed with the sentinel.
                minTickPos[i - 1] = Integer.MAX_VALUE;
            }
        } else {
            if (numLabels > 0) {
                majTickPos[i] = Integer.MAX_VALUE;
                if (i > 1) {
                    minTickPos[i - 1] = Integer.MAX_VALUE;
                }
            }
        }
    }

    public void draw(Graphics g) {
        if (!TickScaling) {
            super.draw(g);
            return;
        }
        int titleDist = 0;
        int startPos = (int) getAxisStart();
        int endPos = (int) getAxisEnd();
        // Never more labels than data intervals in view, so a span of 3 points caps the count at
        // 3.
        numLabels = Math.min(numLabels,(endPos - startPos));
        calibratePositions();
        if (majTickPos == null || minTickPos == null) {
            return;
        }
        if (this.getLineVis()) {
            g.setColor(getLineGc().getLineColor());
            g.drawLine((int) (plotarea.llX * globals.maxX),
                    (int) ((1 - plotarea.llY) * globals.maxY),
                    (int) (plotarea.urX * globals.maxX), (int) ((1 - plotarea.llY) * globals.maxY));

            //major ticks first, then minor
            drawTicks(g);

            //draw the labels
            drawLabels(g);

            //draw the grids
            if (getGridVis()) {
                drawGrids(g);
            }
            //distance of the title from the axis line
            if (minTickVis) {
                // The title offset is the longer of the visible tick lengths, plus one label font
                // height when labels are visible.
                titleDist = minTickLength;
            }
            if (majTickVis) {
                titleDist = titleDist > majTickLength ? titleDist : majTickLength;
            }
            if (getLabelVis()) {
                Font tmp = null;
                FontMetrics fm;
                if ((tmp = getLabelFont()) == null) {
                    fm = g.getFontMetrics();
                } else {
                    fm = g.getFontMetrics(tmp);
                }
                titleDist += fm.getHeight();
            }

            //draw the title if visible
            if (getTitleString() != null) {
                drawTitle(g, titleDist);
            }
        }
    }

    /**
     * Stores the grid top as a fraction and the height it scales against; 0.25 of 400 gives a
     * gridTop of 100 pixels.
     */
    public void setGridUpperBound(double urY, double height) {
        gTop = urY;
        gHeight = height;
        gridTop = (int) (gTop * gHeight);
    }
}
