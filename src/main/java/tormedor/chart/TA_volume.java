/*
 * Plots trading volume as a stick graph on its own y axis, created on the first data point.
 * addDataPoint builds the dataset and the TA_stick plot object on the first call and appends later
 * points, with optional per-bar colors, while updateLastDataPoint replaces the newest bar.
 * getMinMaxYvalues computes the visible y range, including dependent graphs and horizontal lines,
 * and scaleYaxis applies it only when the x range or the scale flag has changed since the last
 * computation.
 */
package tormedor.chart;

import java.awt.Color;
import java.text.NumberFormat;

public class TA_volume extends TA_graphobject {

	TA_volume(String desc ,AxisInterface x,Plotarea plt, Background Bg,Globals glb, int uniqueNum,TechnicalChart c){
		super(desc,x,plt,Bg,glb,uniqueNum,c);
	}

	public Transform getDataXm() {
		// Valid only after the first addDataPoint, because Initialize leaves pObj null.
		return ((TA_stick) pObj).dataXfm;
	}

	/** initialize the Style and datasets arrays */
	public void Initialize() {
		Dataset[] Data;
		Data = new Dataset[2];
		// The axis holds a two-slot array whose first slot receives the volume dataset once it
		// exists; autoscaling is off because scaleYaxis sets the range.
		yAxis = new TA_axis(Data,false,P);
		yAxis.setAutoScale(false);
		pObj=null;
	}

	/** Convenience method for addDetaPoint() */
	public void addDataPoint (double x, double v) {
		addDataPoint(x,v,null);
	}

	/** Convenience method for updateLastDataPoint */
	public void updateLastDataPoint(double x, double v) {
		updateLastDataPoint(x,v,null);
	}

	public void addDataPoint(double x, double v,Color clr) {
	double[] tmp1;
	double[] tmp2;
		// The first point creates the dataset, puts it in the axis's first slot and builds the
		// stick plot over that same array; a color passed with this first point is not applied.
		if (d == null) {
			tmp1 = new double[1];
			tmp2 = new double[1];
			tmp1[0] = x;
			tmp2[0] = v;
			d = new TA_dataset(Name,tmp1,tmp2,G);
			d.setName(Name);
			d.getGc().setLineColor(Color.black);
			Dataset[] Data;
			Data = yAxis.getDatasets();
			Data[0] = d;
			yAxis.setDatasets(Data);
			pObj = new TA_stick(Data,xAxis,yAxis,P);
            setColor(upColor, downColor);
			((TA_stick) pObj).setDoClip(true);
			((TA_stick) pObj).setUseDisplayList(false);
		}else {
			TA_datum datum = new TA_datum(x,v,G);
			// A per-point color also switches the stick plot to individual colors.
			if (clr != null) {
				datum.getGc().setLineColor(clr);
				((TA_stick)pObj).setIndividualColors(true);
			}
			d.insertDatum(datum);
		}
	}//addDataPoint


	public void updateLastDataPoint(double x, double v,Color Clr) {

		if (d == null) return;
		TA_datum datum;
		if (Clr != null) ((TA_stick)pObj).setIndividualColors(true);
		// The newest bar is removed and a new datum appended in its place, so its x can change as
		// well as its value.
		datum = (TA_datum) d.data.lastElement();
		if (d == null) return;
		d.data.removeElement(datum);
		datum = new TA_datum(x,v,G);
		if (Clr != null) datum.getGc().setLineColor(Clr);
		d.data.addElement(datum);
	}


    public double getVolume( int i) {
        // Double.MAX_VALUE signals no data or an index past the end.
        if (d == null) return Double.MAX_VALUE;
        if (i >= d.getData().size())return Double.MAX_VALUE;
        return ((TA_datum)d.getDataElementAt(i)).getY();
    }

    public double getLastVolume() {
        if (d == null) return Double.MAX_VALUE;
        return ((TA_datum)d.getDataElementAt(d.getData().size() -1)).getY();
    }

	public double getVolume(double date) {
		if (d == null) return Double.MAX_VALUE;
		int	i;
		// getDatum reports a missing date as Integer.MAX_VALUE, which maps to the same
		// Double.MAX_VALUE result.
		if ((i=getDatum(date)) >=Integer.MAX_VALUE)return Double.MAX_VALUE;
		return ((TA_datum)d.getDataElementAt(i)).getY();
	}

	public String[] getValue(double x) {

	String[] Str = new String[2];
	int i;
	NumberFormat nf;
	nf = NumberFormat.getNumberInstance();
	// No fractional digits with default-locale grouping, so 1234567.4 shows as 1,234,567 in a US
	// locale.
	nf.setMaximumFractionDigits(0);

            if (d == null) return null;
            // Both strings carry ^ and the up color's RGB; null is returned when no point has
            // exactly this x, which shows as the loop running to the end.
            Str[0] =  Name+"^"+ pObj.getUpColor(0).getRGB();
	for (i = 0; i < d.getData().size(); i++) {
		if (x == d.getDataElementAt(i).getX()) {
				Str[1] = "Volume" +" : " + nf.format(d.getDataElementAt(i).getY()
						)+"^"+ pObj.getUpColor(0).getRGB();
				break;
		}
	}// for i..
	if (i == d.getData().size()) return null;
	return Str;
	}

	/** This method returns and calculates the minimum and maximum values on the
	   yaxis for the currently visible part of the chart for this graph.  includes
	   the dependant graphs for calculating the minima and maxima
	*/
	 public  double[] getMinMaxYvalues() {
                double			sDate,eDate,offset,minVal = Double.MAX_VALUE,maxVal= Double.MIN_VALUE;
                double[]                minmax,retVal = new double[2];
                // Calculate the min and max y value over the visible x range
                // Return the min and max as a two element array
                sDate = startDate = xAxis.getAxisStart();
                eDate = endDate = xAxis.getAxisEnd();

                // With tick scaling the axis limits are indices, converted to x values of the
                // axis's first dataset; an end beyond the data uses the last point.
                if (((TA_xaxis)xAxis).isTickScaling()) {
                        sDate = ((TA_datum)xAxis.getDatasets()[0].getDataElementAt((int)sDate)).getX();
                        if (eDate < xAxis.getDatasets()[0].data.size())
                                eDate = ((TA_datum)xAxis.getDatasets()[0].getDataElementAt((int)eDate)).getX();
			else eDate  = ((TA_datum)xAxis.getDatasets()[0].getDataElementAt(xAxis.getDatasets()[0].data.size() -1)).getX();
                }

		if (dependentGraphs !=null) {
			for (int i=0; i < dependentGraphs.size();i++) {
				minmax = ((TA_graphobject)dependentGraphs.elementAt(i)).getMinMaxYvalues();
				minVal = Math.min(minmax[0],minVal);
				maxVal = Math.max(minmax[1],maxVal);
			}
		}

                for (int i = 0; i < d.data.size();i++) {
                        if ( ((TA_datum)d.data.elementAt(i)).getX()  >= sDate && ((TA_datum)d.data.elementAt(i)).getX() <= eDate) {
                                minVal = Math.min(minVal,((TA_datum)d.data.elementAt(i)).y);
                                maxVal = Math.max(maxVal,((TA_datum)d.data.elementAt(i)).y);
                                // The scan stops at the first visible point at or past the end, so
                                // points must be in x order for all visible ones to count.
                                if (((TA_datum)d.data.elementAt(i)).getX() >= eDate) {
                                        break;
                                }
                        }
                }
		for (int i=0; HorizPoints !=null && i< HorizPoints.size();i++) {
			minVal = Math.min(minVal,((Double)HorizPoints.elementAt(i)).doubleValue());
			maxVal = Math.max(maxVal,((Double)HorizPoints.elementAt(i)).doubleValue());
		}
		// With no values the range falls back to 0 to 1, and a flat series is widened by 1 each
		// way so the axis never has zero span.
		if (minVal == Double.MAX_VALUE) minVal = 0;
		if (maxVal == Double.MIN_VALUE) maxVal = 1.0;
		if (minVal == maxVal) {
			minVal = minVal - 1.0;
			maxVal = maxVal + 1.0;
		}

                //Compute the offset in real units(5 pixels)
                if (P.urY > P.llY && (P.urY-P.llY)*B.gHeight > 1)
			offset = 5* (maxVal-minVal)/((P.urY-P.llY)*B.gHeight);
                else offset = 0;
                //Attach an offset of 5 pixels to look good
                maxVal  += offset;
                minVal = Math.floor(minVal);
                maxVal = Math.ceil(maxVal);
                retVal[0] = minVal;
                retVal[1] = maxVal;
                return retVal;
        }

	public void scaleYaxis() {

	if (d == null) return;

		//if no date change in either user specified or mouse scaling of x axis then no need to rescale the y axis
		if (xAxis.getAxisEnd() == endDate && xAxis.getAxisStart() == startDate && !yAxisScaleModified) return;

		// The flag is cleared before recomputing, so the next call returns early unless the x
		// range or the flag changes again.
		yAxisScaleModified = false;
		double[] minmax  = getMinMaxYvalues();
		yAxis.setAxisStart(minmax[0]);
		yAxis.setAxisEnd(minmax[1]);
	}
}
