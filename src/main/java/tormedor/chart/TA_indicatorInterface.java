/*
 * Declares what a chart indicator exposes: handles for itself, its base graph and window, calls to
 * create, add, update and delete it, horizontal reference lines, its series count, and option
 * prompts and setters.
 */
package tormedor.chart;

import java.awt.Color;

public interface TA_indicatorInterface{

    public int getIndHandle();
    public int getBaseHandle();
    public void delete();
    public String getName();
    public void setYaxisColor(Color C);
    public int getNumberOfHorizontalLines();
    public void addHorizontalLine(double value);
    public void deleteHorizontalLine();
    public void add();
    public int create(int UniqueGraphID);
    public void update();
    public int getNumOfSeries();
    public String[] getPrompts(int indicIndex);
    public boolean setValues(String options);
    public int getWndHandle();
}
