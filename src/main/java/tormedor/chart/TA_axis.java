package tormedor.chart;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.text.NumberFormat;

/**
 * This class extends the functionality of Axis class and allows a logarithmic
 * price range to be used for display.
 *
 */


public class TA_axis extends Axis
{
    private boolean         mylogScale = false;
    private double []        majTicksPos;
    private double []        minTicksPos;
    private double []        tickValues;

    /**
     * The step sizes are 1, 5 and 10 times a power of ten.
     */
    private static final int STEP1  = 1;          // multipliers used for pretty
    private static final int STEP5  = 5;          // increments of axis labels
    private static final int STEP10 = 10;


    /**
     * Off by default; when on, draw paints the vertical axis line as well as the ticks.
     */
    private boolean         drawLine = false;

    TA_axis(Dataset[] d,boolean isXaxis,Plotarea P)
    {
        super(d,isXaxis,P);
        // Axis values are linear until setLogScale(true) is called.
        mylogScale = false;
    }

    public void setPlotarea(Plotarea P)
    {
        this.plotarea = P;
    }

    public void setLogScale(boolean isLogScale)
    {
        this.mylogScale = isLogScale;
    }
    
    public void setAxisLineOn(boolean On)
    {
        drawLine = On;
    }

    public boolean getLogScale()
    {
        return(mylogScale);
    }

    /*
     *This method overrides the base class method. It returns a label of the
     *y-axis
     */

    public String getLabel(double val,int count)
    {
        // On a log scale the axis value is a base 10 exponent, so the label shows 10^val; for
        // example 2 becomes "100".
        if(!mylogScale)
            return(super.getLabel(val,count));
/* Create a variable of NumberFormat. Notice this is an interface, and
* we'll need to instantiate the variable with an object from one of
* the generic formatting classes.  */
        NumberFormat nf = NumberFormat.getInstance();
/* Set the maximum number of decimal places to display. If you don't
* set a maximum, it will use the number of decimal places in the number.
* If you set the maximum number of decimal places to 0, it will round
* the number to the nearest whole number. */
        nf.setMaximumFractionDigits(getLabelPrecision());
/* Now call the format( ) method with the number to format as the
* parameter */
        return(nf.format(Math.pow(10, val)));
    }

    /**
     * This method draws the grids on the y-axis.
     * @param g 'Graphics' context
     */
    protected void drawGrids(Graphics g)
    {
        Gc gc = getGridGc();
        // Only the first numLabels entries are used, and that count is set in calibratePositions.
        for(int i = 0; i < numLabels; i++)
            gc.drawLine(g,(int)(plotarea.llX*globals.maxX),(int)majTicksPos[i],
                        (int)(plotarea.urX*globals.maxX),(int)majTicksPos[i]);
    }
    /**
     * Large values are shortened with a suffix. The B, C and L cases divide by a tenth of their
     * threshold; for example 2,500,000 gives 25 with "L", and 50,000 gives 50 with "T".
     */
    public String getLabelString(double value,NumberFormat nf)
    {
        double val = value;
        String suffix = "";
        if(val >= 1000000000)
        {
            val = val / 100000000;
            suffix = "B";
        }
        else if(val >= 100000000)
        {
            val = val / 10000000;
            suffix = "C";
        }
        else if(val >= 10000000)
        {
            val = val / 1000000;
            suffix = "M";
        }
        else if(val >= 1000000)
        {
            val = val / 100000;
            suffix = "L";
        }
        else if(val >= 10000)
        {
            val = val / 1000;
            suffix = "T";
        }
        return (nf.format(val)+suffix);
    }

    /**
     * This method draws the labels on the y-axis.
     * @param g 'Graphics' context
     */
    protected void drawLabels(Graphics g)
    {
        String value;
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMinimumFractionDigits(getLabelPrecision());
        nf.setMaximumFractionDigits(2);
        int i,yPos;
        g.setColor(getLabelColor());
        Font f;
        FontMetrics fm;
        if((f = getLabelFont()) != null)
        {
            g.setFont(f);
            fm = g.getFontMetrics(f);
        }
        else
            fm = g.getFontMetrics();
        // Stops at the Double.MAX_VALUE marker that calibratePositions writes after the last tick
        // that fits.
        for(i = 0; i < numLabels && majTicksPos[i] != Double.MAX_VALUE; i++)
        {
            value = getLabelString(getLogScale()==true?Math.pow(10,tickValues[i]):
                                   tickValues[i],nf);
            // Tick positions count up from the bottom, so they are flipped for screen space and
            // the text is centred on the tick.
            yPos = globals.maxY-(int)majTicksPos[i] +
                   (fm.getHeight()-fm.getDescent()) / 2;
            // Labels that would fall below the plot area's bottom edge are skipped.
            if(yPos < (1-plotarea.llY)*globals.maxY)
            {
                if(side == 1)    // left side
                    g.drawString(value,(int)(plotarea.llX*globals.maxX-majTickLength-fm.stringWidth(value)),
                                 yPos);
                else
                    g.drawString(value,(int)(plotarea.urX*globals.maxX+majTickLength),yPos);
            }
        }
    }

    /**
     * This method draws the ticks on the y-axis.
     * @param g 'Graphics' context
     */
    protected void drawTicks(Graphics g)
    {
        Gc gc = getTickGc();
        int i;
        for(i = 0; i<numLabels; ++i)
        {
            if(majTicksPos[i] == Double.MAX_VALUE)
                break;
            if(side == 1)    // left side
            {
                gc.drawLine(g,(int)(plotarea.llX*globals.maxX-
                                    majTickLength),(int)majTicksPos[i],(int)(plotarea.llX*globals.maxX),
                            (int)majTicksPos[i]);
                gc.drawLine(g,(int)(plotarea.llX*globals.maxX-
                                    minTickLength),(int)minTicksPos[i],(int)(plotarea.llX*globals.maxX),
                            (int)minTicksPos[i]);
            }
            else
            {
                gc.drawLine(g,(int)(plotarea.urX*globals.maxX+
                                    majTickLength),(int)majTicksPos[i],(int)(plotarea.urX*globals.maxX),
                            (int)majTicksPos[i]);
                gc.drawLine(g,(int)(plotarea.urX*globals.maxX+
                                    minTickLength),(int)minTicksPos[i],(int)(plotarea.urX*globals.maxX),
                            (int)minTicksPos[i]);
            }
        }
    }

    /**
     *This method returns the maximum number of labels that can be drawn on the
     *y-axis
     * @param g 'Graphics' context
     * @return (int) Maximum number of labels on the y-axis
     */

    private int getMaxNumOfLabels(Graphics g)
    {
        // A plot area with no height, as when a graph is hidden, gets no labels.
        if(plotarea.urY > plotarea.llY)    // 0 in case of an invisible graph
        {
            double htOfYaxis = (plotarea.urY - plotarea.llY)*globals.maxY;
            Font f;
            FontMetrics fm;
            if((f = getLabelFont()) == null)
                fm = g.getFontMetrics();
            else
                fm = g.getFontMetrics(f);
            // One label per text line height; for example a 300 pixel axis with 15 pixel text
            // allows 20 labels.
            return((int)Math.round(htOfYaxis/fm.getHeight()));
        }
        return(0);
    }

    /**
     * This method returns the value of log to the base 10
     * @param number Log base 10 of this number is calculated
     * @return (double) Log base 10 value
     */

    private double log10(double number)
    {
        // The change of base is used because Math.log is the natural log.
        double value = Math.log(number) /Math.log(10);
        return(value);
    }

    /**
     *This method returns anti-log value
     * @param number Number whose anti-log is to be calculated
     * @return (double) anti-log value of the number
     */
    private double antiLog10(double number)
    {
        return(Math.pow(10,number));
    }

    /**
     *This method does the calibration of y-axis
     * @param g 'Graphics' context
     */
    private void calibratePositions(Graphics g)
    {
        double stepSize = Double.MAX_VALUE;
        double maxL,minL;  /* maxL & minL are pretty positions in axis label coord.
                * system  */
        int maxNumOfLabels = getMaxNumOfLabels(g);
        int count;
        int multiplier = STEP1;
        int numOfLabels = 0;

        // On a log scale the axis limits are exponents, so they are turned back into prices for
        // the steps.
        double maxY = getLogScale()==true?antiLog10(getAxisEnd()):getAxisEnd();
        double minY = getLogScale()==true?antiLog10(getAxisStart()):getAxisStart();
        double range = Math.abs(maxY-minY);
        // Ranges under 10 are scaled up until they reach 10. Multiplier is then the factor used to
        // divide back; for example a range of 0.5 becomes 5 and then 50, and multiplier ends at
        // 100.
        while(range > 0 && range < 10)
        {
            range = range * multiplier;
            multiplier = multiplier * 10;
        }
        int i,tmp;
        // Looks for the largest power of ten whose multiple of 10 fits in the range; for example a
        // range of 350 stops at count 10 with step 10, giving 100.
        for(count = 10000; count >= 1; count /= STEP10)
        {
            if((int)range/(STEP10*count) >= 1)
            {
                stepSize = STEP10;
                break;
            }
        }

        // If no step of 10 fits, steps of 5 are tried the same way; if that also fails count ends
        // at 0.
        if(stepSize == Double.MAX_VALUE)
        {
            for(count = 10000; count >= 1; count /= STEP10)
            {
                if((int)range/
                   (STEP5*count) >= 1)
                {
                    stepSize = STEP5;
                    break;
                }
            }
        }
        tmp = (int)stepSize;
        stepSize = stepSize * count;
        // This value is overwritten by the next line.
        maxL = Math.round(maxY*multiplier)-Math.round(maxY*multiplier)%tmp;
        maxL = maxY*multiplier-(long)(maxY*multiplier)%tmp;
        if(maxY >= 0)
        {
            // Moves maxL up to a multiple at or above maxY in the scaled system, and moves minL to
            // just below minY.
            while(maxL < maxY)
                maxL += tmp;
        }
        else
        {
            while(maxL > maxY)
                maxL -= tmp;
        }

        minL = Math.round(minY*multiplier)-Math.round(minY*multiplier)%tmp;
        minL = minY*multiplier-(long)(minY*multiplier)%tmp;
        if(minY >= 0)
        {
            while(minL+tmp < minY)
               minL += tmp;
        }
        else
        {
            while(minL > minY)
               minL -= tmp;
        }

        if(maxNumOfLabels > 0)
        {
            // The step is made larger, or smaller, by factors of 10, then 5, then 2, until the
            // label count is near maxNumOfLabels.
            numOfLabels = (int)((maxL-minL)/stepSize);
            if(numOfLabels > maxNumOfLabels)
            {
                while(numOfLabels > maxNumOfLabels &&
                      numOfLabels/tmp > 1)
                {
                    stepSize = stepSize * tmp;
                    numOfLabels = (int)((maxL-minL)/stepSize);
                }
                while(numOfLabels > maxNumOfLabels && numOfLabels/5 > 1)
                {
                    numOfLabels = numOfLabels/5;
                    stepSize = stepSize*5;
                }
                while(numOfLabels > maxNumOfLabels && numOfLabels/2 > 1)
                {
                    numOfLabels = numOfLabels/2;
                    stepSize = stepSize*2;
                }
            }
            else
            {
                while(numOfLabels > 0 && numOfLabels < maxNumOfLabels &&
                      numOfLabels*tmp < maxNumOfLabels)
                {
                    stepSize = stepSize / tmp;
                    numOfLabels = (int)((maxL-minL)/stepSize);
                }
                while(numOfLabels > 0 && numOfLabels < maxNumOfLabels &&
                      numOfLabels*5 < maxNumOfLabels)
                {
                    numOfLabels = numOfLabels*5;
                    stepSize = stepSize/5;
                }
                while(numOfLabels > 0 && numOfLabels < maxNumOfLabels &&
                      numOfLabels*2 < maxNumOfLabels)
                {
                    numOfLabels = numOfLabels*2;
                    stepSize = stepSize/2;
                }
            }
        }


        // The arrays are sized by maxNumOfLabels, so the loop can fill at most that many ticks.
        if(numOfLabels < maxNumOfLabels)
            numOfLabels = maxNumOfLabels;
        /* One extra slot holds the Double.MAX_VALUE end marker    */
        majTicksPos = new double[maxNumOfLabels+1];
        minTicksPos = new double[maxNumOfLabels+1];
        tickValues  = new double[maxNumOfLabels+1];
        minTickLength = majTickLength/2;
        double scaleY,posY;
        if(getLogScale())
        {
            scaleY = ((plotarea.urY-plotarea.llY)*globals.maxY)
                          /(getAxisEnd()-getAxisStart());
            // On a log scale, pixels map from exponents, so the offset uses log10 of the lowest
            // price.
            posY = (plotarea.llY*globals.maxY)-log10(minY)*scaleY;
        }
        else
        {
            scaleY = ((plotarea.urY-plotarea.llY)*globals.maxY)
                          /(maxY-minY);
            posY = (plotarea.llY*globals.maxY)-minY*scaleY;
        }

        for(i = 0; i < maxNumOfLabels; i++)
        {
            // Ticks start one step above minL. Each value is unscaled by multiplier and converted
            // to log10 on a log scale.
            tickValues[i] = getLogScale()==true?(log10((minL+((i+1)*stepSize))/multiplier)):
                                                 ((minL+((i+1)*stepSize))/multiplier);
            double pos = posY+(tickValues[i]*scaleY);
            // Stops at the first tick above the plot area's top, so the marker below ends the
            // list.
            if(pos > plotarea.urY*globals.maxY)
                break;
            majTicksPos[i] = pos;
            if(i > 0)
                minTicksPos[i-1] = majTicksPos[i-1]+
                                      (majTicksPos[i]-majTicksPos[i-1])/2;
        }
        // The end marker lets drawLabels and drawTicks stop early; the last minor slot is also
        // marked because it has no next major tick.
        majTicksPos[i] = Double.MAX_VALUE;
        tickValues[i] = Double.MAX_VALUE;
        if(i > 0)
            minTicksPos[i-1] = Double.MAX_VALUE;
        setNumLabels(i);
    }
    /**
     * This method redraws the y-axis.
     * @param g 'Graphics' context
     */

    public void draw(Graphics g)
    {
        // The axis is recalibrated on every draw, so the labels follow resizes and range changes.
        calibratePositions(g);
        if(lineVis)
        {
            g.setColor(this.getLineGc().getLineColor());
            if(drawLine)
            {
                if(side == 1)    // left side
                    g.drawLine((int)(plotarea.llX*globals.maxX),
                           (int)((1.0-plotarea.llY)*globals.maxY),
                           (int)(plotarea.llX*globals.maxX),
                           (int)((1.0-plotarea.urY)*globals.maxY));
                else
                    g.drawLine((int)(plotarea.urX*globals.maxX),
                           (int)((1.0-plotarea.llY)*globals.maxY),
                           (int)(plotarea.urX*globals.maxX),
                           (int)((1.0-plotarea.urY)*globals.maxY));
            }
        }
        if(majTickVis)
            drawTicks(g);
        if(labelVis)
            drawLabels(g);
        if(gridVis)
            drawGrids(g);
    }
}
