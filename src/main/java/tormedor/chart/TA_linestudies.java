/*
 * Declares what an interactive line study on a chart exposes: name and owner, visibility, axes and
 * plot area, colors, placing and moving its points with rubber-band feedback, drawing, and an
 * indexed list of editable properties.
 */
package tormedor.chart;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;

public interface TA_linestudies{

    public void setName(String name);
    public String getOwner();
    public void showName(int x, int y);
    public void setOwner(String name);
    public String getName();
    public int getHandle();
    public boolean isVisible();
    public void setVisible(boolean isVisible);
    public void setPlotarea(Plotarea plotarea);
    public AxisInterface getxAxis();
    public AxisInterface getyAxis();
    public Plotarea getPlotarea();
    public void setDisplayList(boolean flag);
    public TechnicalChart getChart();
    public Dataset getLinePoints();
    public Color getLineColor();
    public void setLineColor(Color C);
    public void setRubberColor(Color rubberColor);
    public void setHandleColor(Color col);
    public void setStartPoint(int x, int y, TA_dataset data);
    public void setEndPoint(int x, int y, TA_dataset data);
    /**
     * getFixedPoint and Move both pick out a point of the study by the integer which_point.
     */
    public Point getFixedPoint(int which_point, int handlemode_radius);
    public void startMove(int x, int y);
    public void Move(Graphics g, int x, int y, TA_dataset data, int which_point);
    public void startRubberBand(int x, int y);
    public void RubberBand(Graphics g, int x, int y);
    public void draw(Graphics g);
    public String toString();
    public int getStudyType();
    public String displayString();
    /**
     * Properties are read and written by index; getPrompt, getValue, setValue and getValueType
     * each take an index i, and values pass as strings both ways.
     */
    public int getNumberOfProperties();
    public String getPrompt(int i);
    public String getValue(int i);
    public void setValue(int i, String val);
    public int getValueType(int i);
    public void setSnapPoint(int pointsNSnapPoints);

}
