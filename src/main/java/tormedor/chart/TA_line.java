package tormedor.chart;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;

/**
 * Line plot that can colour each segment by whether its value rose or fell, and that follows tick
 * scaling on a TA_xaxis.
 */
public class TA_line extends Line implements TA_plotobject {
  
    
    public int MarkerSize = 4;
    private transient int StartIndex = 0;
    private transient double lastX;
    private transient double lastY;
    private boolean doMarkers = false;
    private int SnapDist=20;
    private boolean Ind = false;
    private double prevVal;
    private Color []upColor;
    private Color []dnColor;
    private int maxSeries;
    

    /**
     * Every series starts with blue for rising and red for falling. Series indices must lie in the
     * range 0 to mSeries-1.
     */
    TA_line(Dataset[] data, AxisInterface xAxis,
            AxisInterface yAxis,
            Plotarea plotarea,
            int mSeries) {    
        super(data, xAxis, yAxis, plotarea);
        maxSeries = mSeries;
        upColor = new Color[maxSeries];
        dnColor = new Color[maxSeries];
        for (int i=0;i<maxSeries;i++){
            upColor[i] = Color.blue;
            dnColor[i] = Color.red;
        }
    }    
    
  /**
     * sets the color of the Line segment up and down colors
     * @param up the color if current y value >= previous y value
     * @param dn the color if current y value < previous y value
     */
    public void setColors(int series, Color up, Color dn){
        // An index outside the range is ignored without any error.
        if (series<maxSeries && series>=0){
            upColor[series] = up;
            dnColor[series] = dn;
        }
    }
    
    public Color getUpColor(int series){
        if (series<maxSeries && series>=0){
            return upColor[series];
        }
        // Null here means the series index was out of range.
        return null;
    } 
    
    public Color getDnColor(int series){
        if (series<maxSeries && series>=0){
            return dnColor[series];
        }
        return null;
    }
    
    
    public void setPlotarea(Plotarea P){
        plotarea = P;
    }
    
    public void setIndividualColors(boolean onOff){
        Ind = onOff;
    }
    
    public boolean getIndividualColors(){
        return Ind;
    }
    

    /**
     * draws a marker image along a line of data
     *
     * @param g a java.awt.Graphics object for drawing 
     * @param pts an array of java.awt.Point
     * @param x an array of double representing the x value
     * @param y an array of double representing the y value
     * @param whichSet an integer representing the index into the dataset to use
     * @see Point
     * @see Graphics
     * @see Dataset
     * @see GC
     * @see Displaylist#addRectangle
     */

    private void drawMarkers(Graphics g, Point []pts, 
                               double[] x,double []y,
                               int whichSet, int whichPt){

        datasets[whichSet].getGc().globals = globals;
        datasets[whichSet].getGc().drawImage(g,pts[0]);
        if (useDisplayList==true){       
            Point p1 = new Point(pts[0].x-MarkerSize,
                                 pts[0].y-MarkerSize);     
            Point p2 = new Point(pts[0].x+MarkerSize,
                                 pts[0].y+MarkerSize);     
            globals.displayList.addRectangle(datasets[whichSet].getDataElementAt(whichPt),
                                              p1,p2);
        }                 
    }

    /**
     * draws a line along a line of data
     *
     * @param g a java.awt.Graphics object for drawing 
     * @param pts an array of java.awt.Point
     * @param x an array of double representing the x value
     * @param y an array of double representing the y value
     * @param whichSet an integer representing the index into the dataset to use
     * @see Point
     * @see Graphics
     * @see Dataset
     * @see Line
     * @see GC
     * @see Displaylist#addLine
     * @see Displaylist#addArc
     */

    private void drawLine( Graphics g, Point []pts,
                            double[]x ,double []y ,
                            int whichSet, int whichPt){
        
        // The first point has no predecessor, so no segment is drawn for it.
        if (whichPt>0){
            // Under tick scaling, points at or before the first visible axis point are skipped, so
            // no segment enters from the left edge.
            if (!(((TA_xaxis)xAxis).isTickScaling() && 
                  (datasets[whichSet].getDataElementAt(whichPt).getX()<=
                   xAxis.getDatasets()[0].getDataElementAt((int)xAxisStart).getX()))){

                if (Ind==true){

                    // A null up or down colour leaves that element's current line colour as it
                    // was.
                    if (upColor[whichSet]!=null){
                        // An equal value counts as rising. For example, going from 5 to 5 uses
                        // upColor.
                        if (y[0] >= prevVal)
                            datasets[whichSet].getDataElementAt(whichPt).getGc().setLineColor(upColor[whichSet]);
                    }
                    
                    if (dnColor[whichSet]!=null){
                        if (y[0] < prevVal)
                            datasets[whichSet].getDataElementAt(whichPt).getGc().setLineColor(dnColor[whichSet]); 
                    }

                    datasets[whichSet].getDataElementAt(whichPt).getGc().globals = globals;
                    datasets[whichSet].getDataElementAt(whichPt).getGc().drawLine(g,pts[1],pts[0]);
                    if (useDisplayList==true){           
                        globals.displayList.addLine(this,pts[1],pts[0]);
                        Point tmp = new Point(SnapDist,SnapDist);
                        globals.displayList.addArc(datasets[whichSet].getDataElementAt(whichPt),
                                                        pts[0],tmp,0,360);
                    }
                } else {
                    datasets[whichSet].getGc().globals = globals;
                    datasets[whichSet].getGc().drawLine(g,pts[1],pts[0]);
                    // This segment is added to the display list even when useDisplayList is false,
                    // and a second time when it is true.
                    globals.displayList.addLine(this,pts[1],pts[0]);
                    if (useDisplayList==true){           
                        globals.displayList.addLine(this,pts[1],pts[0]);
                        Point tmp = new Point(SnapDist,SnapDist);
                        globals.displayList.addArc(datasets[whichSet].getDataElementAt(whichPt),
                                                        pts[0],tmp,0,360);
                    }
                }
            }
        }    
    }

    /**
     * Draws the segment from the previously drawn point to point whichPt. StartIndex and
     * lastX/lastY carry state from one call to the next, so the points must be visited in order.
     */
    private void doIndividualLine(Graphics g, int whichSet, int whichPt) {
        double[] x;
        double[] y;

        x = new double[2];
        y = new double[2];
        Point[] pts;
        
        
        double tmp = datasets[whichSet].getDataElementAt(whichPt).getX();
        // On a transparent tick chart, StartIndex is moved forward to the axis slot whose x equals
        // this point's x. The scan only moves forward and is never reset within a pass.
        if (((TA_xaxis)xAxis).isTickScaling() && ((TA_xaxis)xAxis).isTransparentChart()){
            while (StartIndex<(int)xAxisEnd){
                if (xAxis.getDatasets()[0].getDataElementAt(StartIndex).getX()==tmp) break;
                StartIndex++;
            }    
            // The point is dropped when no slot up to the axis end matched it.
            if (StartIndex>=(int)xAxisEnd &&
                (StartIndex>=xAxis.getDatasets()[0].data.size() ||
                 xAxis.getDatasets()[0].getDataElementAt(StartIndex).getX()!=tmp)) return;
        }            
        
        // Under tick scaling, x is the slot index rather than the data's own x value.
        x[0] = ((TA_xaxis)xAxis).isTickScaling() ? (double)StartIndex : tmp;
        if (((TA_xaxis)xAxis).isTickScaling() && !((TA_xaxis)xAxis).isTransparentChart())
            StartIndex++;
                
        y[0] = y[0]= datasets[whichSet].getDataElementAt(whichPt).y;
        x[1] = lastX;
        y[1] = lastY;
        // prevVal keeps the unlogged previous value, so the up/down colour choice compares raw
        // values even on a log axis.
        prevVal = lastY;
        lastX = x[0];
        lastY = y[0];
        if (((TA_axis)yAxis).getLogScale()){
            // Converts to base-10 logarithms. For example, 100 becomes 2. Values of zero or below
            // give -Infinity or NaN.
            y[0] = Math.log(y[0])/Math.log(10.0);
            y[1] = Math.log(y[1])/Math.log(10.0);
        }    
        pts = dataXfm.pointList(x, y);
        if (doMarkers==false)
            drawLine(g,pts,x,y,whichSet,whichPt);
        else{     
            double lastX;
            // When the axis end lies past the last data slot, the limit is clamped to the x of the
            // last slot.
            if (xAxisEnd>xAxis.getDatasets()[0].data.size()-1)
                lastX = xAxis.getDatasets()[0].getDataElementAt(xAxis.getDatasets()[0].data.size()-1).getX();
            else            
                lastX = xAxis.getDatasets()[0].getDataElementAt((int)xAxisEnd).getX();
            // Markers beyond the visible end are not drawn.
            if (tmp>lastX) return;
            drawMarkers(g,pts,x,y,whichSet,whichPt);
        }
         
    }
    
    
    
    protected void doLine(Graphics g, int whichSet){
        // Resets the per-pass state so that a new pass does not continue from the last point of
        // the previous one.
        StartIndex = (int)xAxisStart;
        lastX = 0;
        lastY = 0;
        
        for (int i=0;i<datasets[whichSet].data.size();i++){    

            if (((TA_xaxis)xAxis).isTickScaling()){
                if (datasets[whichSet].getDataElementAt(i).getX()>=
                    xAxis.getDatasets()[0].getDataElementAt((int)xAxisStart).getX())
                    doIndividualLine(g,whichSet,i);
                
                // The early stop is checked only when xAxisEnd is smaller than this dataset's
                // size; otherwise the loop runs through every point.
                if (xAxisEnd<datasets[whichSet].data.size()){
                    if (datasets[whichSet].getDataElementAt(i).getX()>
                        xAxis.getDatasets()[0].getDataElementAt((int)xAxisEnd).getX() ||
                        StartIndex>xAxisEnd)    
                            break;
                } 
            } else {
                doIndividualLine(g,whichSet,i);
            } 
        }
    }

    protected void doMarkers(Graphics g, int whichSet){

        // Without a marker image, nothing is drawn and doMarkers stays false.
        if (datasets[whichSet].getGc().getImage()==null) return;
        // doMarkers is set to true only for this pass, so later doLine calls draw lines again.
        doMarkers=true;
        doLine(g,whichSet);
        doMarkers=false;
    }    
            


	public Transform getDataXm() {
		return dataXfm;
	}
	public void buildDataXfm() {
		super.buildDataXfm();
	}
        
}
