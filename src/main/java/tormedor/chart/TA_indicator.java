/*
 * Holds up to six series of points for one chart indicator and passes them to a line plot object
 * and a y axis, which it scales and draws inside its plot area. Initialize must run before points
 * are added or colors are set, because it creates pObj. The first addDataPoint on a series creates
 * that series' dataset and points the axis and the plot at the shared Id array; later calls append
 * points. draw rescales the y axis when the x range has changed, then draws the axis, the lines,
 * the horizontal lines and the studies, each under its own clip.
 */
package tormedor.chart;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Shape;
import java.text.NumberFormat;

/*
  This class is designed to implement the TechnicalAnalysis package.
  It inherits most of its functionality from the TA_graphobject class.
 */  
public class TA_indicator extends TA_graphobject
{
	/**
	 * One dataset per series, indexed 0 to MAXNUMBEROFSERIES. Series 0 supplies the dates. Most
	 * loops stop at the first null slot, so a series added after an empty slot is skipped by them.
	 */
	private transient TA_dataset Id[];

	/*
	  When the indicator inherits the Yaxis of say 
	  MACD then this flag will be set to true
	*/
	public boolean inheritedYaxis=false;
	public static final int MAXNUMBEROFSERIES = 5;
	/**
	 * Leaves yAxis to Initialize, which builds its own axis if none is set yet.
	 */
	TA_indicator(String desc, AxisInterface x, Plotarea P, Background Bg, Globals glb, int uniqueNum,
		TechnicalChart c)
	{
		super(desc,x,P,Bg,glb,uniqueNum,c);
		inheritedYaxis=false;
		Id = new TA_dataset[MAXNUMBEROFSERIES+1];
	}


	/**
	 * Shares an existing y axis. Because inheritedYaxis is true, scaleYaxis and setPlotarea leave
	 * that axis alone.
	 */
	TA_indicator(String desc, AxisInterface x, AxisInterface y, Plotarea P, Background Bg, Globals glb, int uniqueNum,
		TechnicalChart c)
	{
		super(desc,x,P,Bg,glb,uniqueNum,c);
		yAxis=y;
		inheritedYaxis=true;
		Handle=uniqueNum;
		Id = new TA_dataset[MAXNUMBEROFSERIES+1];
	}
	
	/**
	 * Silently ignored until Initialize has created pObj.
	 */
	public void setIndicatorColors(int series,Color up, Color dn)
	{
		if(pObj==null)
			return;
		pObj.setColors(series,up,dn);
	}

	public Color getIndicatorUpColor(int series)
	{
		return pObj.getUpColor(series);
	}

	public Color getIndicatorDnColor(int series)
	{
		return pObj.getDnColor(series);
	}
	
	/**
	 * The cast relies on pObj being the TA_line built in Initialize.
	 */
	public Transform getDataXm()
	{
		return ((TA_line)pObj).dataXfm;
	}

	/**
	 * Returns null for indexes above MAXNUMBEROFSERIES and for series that have no points yet.
	 */
	public Dataset getDataset(int whichSet)
	{
		if(whichSet>MAXNUMBEROFSERIES)
			return null;
		return Id[whichSet];
	}

	public Dataset getDataset()
	{
		return getDataset(0);
	}

	/**
	 * When per-point colors are off, this returns the series line color. Otherwise it returns the
	 * color of the second-to-last point when there are more than two points (with 3 points, index
	 * 1), the last point's color for 1 or 2 points, and black when the series is empty.
	 */
	public Color getColor(int whichSet)
	{
		if(Id == null || whichSet > MAXNUMBEROFSERIES)
			return null;	    
		if(Id[whichSet]!=null)
		{
			if(!pObj.getIndividualColors())
				return Id[whichSet].getGc().getLineColor();
			if(Id[whichSet].data.size()>2)
				return ((TA_datum)(Id[whichSet].data.elementAt(Id[whichSet].data.size()-2))).getGc().getLineColor();
			else if(Id[whichSet].data.size()>0)
				return ((TA_datum)(Id[whichSet].data.elementAt(Id[whichSet].data.size()-1))).getGc().getLineColor();
			else
				return Color.black;
		}
		else
			return null;
	}

	public Color getColor()
	{
		return getColor(0);
	}

	public void setColor(Color c,int whichSet)
	{
		if(Id==null || whichSet > MAXNUMBEROFSERIES || Id[whichSet]==null)
			return;
		Id[whichSet].getGc().setLineColor(c);
	}
	
	public void setColor(Color c)
	{
		setColor(c,0);
	}

	/**
	 * The shared axis is left untouched. Line studies and text objects attached in obj move with
	 * the indicator.
	 */
	public void setPlotarea(Plotarea p)
	{
		P=p;
		if(!inheritedYaxis)
			((TA_axis)yAxis).setPlotarea(P);
		pObj.setPlotarea(P);
		if(obj==null)
			return;
		for(int i=0;i<obj.size();i++)
		{
			Object O=obj.elementAt(i);
			if(O instanceof TA_linestudies) { ((TA_linestudies)O).setPlotarea(p); }
		 	else if(O instanceof TA_textobject) { ((TA_textobject)O).setPlotarea(p); }
		}
	}

	public void Initialize()
	{
		// Both slots are null here. The axis and the plot receive the real Id array once the first
		// point is added.
		Dataset Data[] = new Dataset[2];
		if(yAxis==null)
		{
			// Auto scaling is off because scaleYaxis sets the axis range explicitly.
			yAxis = new TA_axis(Data,false,P);
			yAxis.setAutoScale(false);
		}
		pObj = new TA_line(Data,xAxis,yAxis,P, MAXNUMBEROFSERIES);
		((TA_line)pObj).setUseDisplayList(false);
	}

	public void clearAllDataPoints()
	{
		for(int i=0;i<MAXNUMBEROFSERIES && Id[i]!=null;i++)
			Id[i].getData().removeAllElements();
	}

	public void addDataPoint(int whichSet,double x, double y)
	{
		addDataPoint(whichSet,x,y,null);
	}

	public void updateLastPointOfIndicator(int whichSet,double x, double y)
	{
		updateLastPointOfIndicator(whichSet,x,y,null);
	}

	public void addDataPoint(double x, double y)
	{
		addDataPoint(0,x,y);
	}

	public void updateLastPointOfIndicator(double x, double y)
	{
		updateLastPointOfIndicator(0,x,y);
	}

	/**
	 * A new series starts as a one-point dataset, colored red. On that first point clr is not
	 * applied to the point; it only switches the plot to per-point colors.
	 */
	public void addDataPoint(int whichSet,double x, double y, Color clr)
	{
		if(whichSet>MAXNUMBEROFSERIES)
			return;
		if(Id[whichSet]==null)
		{
			double tmp1[] = new double[1],tmp2[]=new double[1];
			tmp1[0]=x; tmp2[0]=y;
			Id[whichSet] = new TA_dataset(Name,tmp1,tmp2,G);
			Id[whichSet].setName(Name);
			Id[whichSet].getGc().setLineColor(Color.red);
			if(clr!=null) 
				((TA_line)pObj).setIndividualColors(true);
			// The axis and the plot both hold the same Id array, so they see every series that
			// exists.
			yAxis.setDatasets(Id);  
			((TA_line)pObj).datasets=Id;
		}
		else
		{
			// Later points go through insertDatum and carry their own color when one is given.
			TA_datum d = new TA_datum(x,y,G);
			if(clr!=null)
				d.getGc().setLineColor(clr);
			Id[whichSet].insertDatum(d);
		}
	}

	/**
	 * Replaces the last point with a new one at (x, y). It is appended with addElement rather than
	 * insertDatum, so its position does not depend on x.
	 */
	public void updateLastPointOfIndicator(int whichSet,double x, double y, Color Clr)
	{
		if(whichSet>MAXNUMBEROFSERIES)
			return;
		if(Id==null)
			return;
		if(Id[whichSet]==null)
			return;
		TA_datum d = (TA_datum)Id[whichSet].data.lastElement();
		if(d==null)
			return;
		Id[whichSet].data.removeElement(d);
		d = new TA_datum(x,y,G);
		if(Clr!=null)
			d.getGc().setLineColor(Clr);
		Id[whichSet].data.addElement(d);
	}

	public void addDataPoint(double x, double y, Color clr)
	{
		addDataPoint(0,x,y,clr);
	}

	public void updateLastPointOfIndicator(double x, double y, Color Clr)
	{
		updateLastPointOfIndicator(0,x,y,Clr);
	}

	public void replaceIndividualColors(int whichSet,Color oldColor,Color newColor)
	{
		if(whichSet>MAXNUMBEROFSERIES)
			return;
		if(Id==null)
			return;
		if(Id[whichSet]==null)
			return;
		TA_datum d;
		for(int i=0; i<Id[whichSet].data.size(); i++)
		{
			d = (TA_datum)(Id[whichSet].getDataElementAt(i));
			// Colors are compared by reference. Only points holding this exact Color instance are
			// changed, not other instances with the same RGB value.
			if(d.getGc().getLineColor() == oldColor) 
				d.getGc().setLineColor(newColor);
		}
	}

	public void replaceIndividualColors(Color oldColor,Color newColor)
	{
		replaceIndividualColors(0,oldColor,newColor);
	}


	/**
	 * Double.MAX_VALUE means there is no such point.
	 */
	public double getDate(int point)
	{
		if(Id==null || Id[0]==null)
			return Double.MAX_VALUE;
		if(point>=Id[0].data.size())
			return Double.MAX_VALUE;

		return ((TA_datum)(Id[0].getDataElementAt(point))).getX();
	}
	
	public double getLastDate()
	{
		if(Id==null || Id[0]==null)
			return Double.MAX_VALUE;
		// Series 0 must hold at least one point here.
		return ((TA_datum)(Id[0].getDataElementAt(Id[0].data.size()-1))).getX();
	}
	
	/**
	 * Slot i holds the y of series i at this index. Series shorter than the index, and empty
	 * slots, stay 0.
	 */
	public double[] getIndicator(int point)
	{
		double d[]=new double[MAXNUMBEROFSERIES+1];
		if(Id==null || Id[0]==null)
			return null;
		if(point>=Id[0].data.size())
			return null;
		for(int i=0;i<(MAXNUMBEROFSERIES+1) && Id[i]!=null;i++)
		{
			if(point < Id[i].data.size())
				d[i]=((TA_datum)(Id[i].getDataElementAt(point))).getY();
		}
		return d;
	}
	
	/**
	 * Every present series must hold at least one point, because its last element is read.
	 */
	public double[] getLastIndicator()
	{
		double d[]=new double[MAXNUMBEROFSERIES+1];
		if(Id==null)
			return null;
		for(int i=0;i<(MAXNUMBEROFSERIES+1) && Id[i]!=null;i++)
		{		
			d[i]=((TA_datum)(Id[i].getDataElementAt(Id[i].data.size()-1))).getY();
		}
		return d;
	}	

	public int getNumOfDataPoints()
	{
		if(Id!=null && Id[0]!=null)
			return Id[0].data.size();
		else
			return 0;
	}

	/**
	 * Integer.MAX_VALUE means the series does not exist. Otherwise the result comes from the
	 * dataset's bSearch.
	 */
	public int getDatum(double date,int whichSet)
	{
		if(Id[whichSet]==null)
			return Integer.MAX_VALUE;
		return Id[whichSet].bSearch(date);
	}

	/**
	 * Series without a match get Double.MAX_VALUE. The loop covers MAXNUMBEROFSERIES series, so
	 * the last slot stays 0.
	 */
	public double[] getIndicator(double date)
	{
		double d[]=new double[MAXNUMBEROFSERIES+1];
		if(Id==null || Id[0]==null)
			return null;
		for(int i=0;i<MAXNUMBEROFSERIES;i++)
		{
			int point;
			if((point = getDatum(date,i))>= Integer.MAX_VALUE)
				d[i]=Double.MAX_VALUE;
			else
				d[i]=((TA_datum)(Id[i].data.elementAt(point))).getY();
		}
		return d;
	}

	/*
	Overriding the getValue method of Graphobject 
	to facilitate multiseries indicators
	*/
	public String[] getValue(double x)
	{
		// Str[0] is the name and the RGB value of series 0, separated by '^'. The value slots that
		// follow use at most two decimals, so 3.14159 appears as 3.14.
		String Str[]=new String[7];
		NumberFormat nf = NumberFormat.getNumberInstance();
		nf.setMaximumFractionDigits(2);
		Str[0] = Name+"^"+pObj.getUpColor(0).getRGB();
		if(Id==null || Id[0]==null)
			return null;
		int i;
		// x must equal a series 0 date exactly, or the method returns null.
		for(i=0;i<Id[0].data.size();i++) 
			if(x == Id[0].getDataElementAt(i).getX())
				break;
		if(i==Id[0].data.size()) 
			return null;
		for(int j=0;j<MAXNUMBEROFSERIES+1 && Id[j]!=null;j++)
			Str[j+1] = "Series "+(j+1)+" :"+nf.format(Id[j].getDataElementAt(i).getY())+'^'+
				pObj.getUpColor(j).getRGB();
		return Str; 
	}

	public double[] getMinMaxYvalues()
	{
		double minVal = Double.MAX_VALUE;
		double maxVal = -Double.MAX_VALUE;
		double retVal[] = new double[2];
		double sDate,eDate;
		// These dates are stored so that scaleYaxis can tell when the x range has changed.
		sDate = startDate = xAxis.getAxisStart();
		eDate = endDate = xAxis.getAxisEnd();

		// With tick scaling, the axis start and end are point indexes. They are converted to
		// dates, and an end past the last point is clamped to the last date.
		if( (((TA_xaxis)xAxis).isTickScaling()) )
		{
			sDate = ((TA_datum)xAxis.getDatasets()[0].getDataElementAt((int)sDate)).getX();
			if(eDate < xAxis.getDatasets()[0].data.size())
				eDate = ((TA_datum)xAxis.getDatasets()[0].getDataElementAt((int)eDate)).getX();
			else
				eDate=((TA_datum)xAxis.getDatasets()[0].getDataElementAt(xAxis.getDatasets()[0].data.size()-1)).getX();
		}

	
		if(dependentGraphs !=null)
		{
			double minmax[];
			for (int i =0;i<dependentGraphs.size();i++)
			{
				minmax = ((TA_graphobject)dependentGraphs.elementAt(i)).getMinMaxYvalues();
				minVal = Math.min(minmax[0],minVal);
				maxVal = Math.max(minmax[1],maxVal);
			}
			// Dependent graphs report log10 values on a log axis. These are converted back to
			// linear values so they can be merged with the raw values, and the log is taken again
			// below.
			if(((TA_axis)yAxis).getLogScale())
			{
				minVal=Math.pow(10,minVal);
				maxVal=Math.pow(10,maxVal);
			}
		}	

		for(int j=0;j<Id.length && Id[j]!=null;j++)
		{
			for(int i=0;i<Id[j].data.size();i++)
			{
				if((((TA_datum)Id[j].data.elementAt(i)).getX() >= sDate) &&
				 (((TA_datum)Id[j].data.elementAt(i)).getX() <= eDate))
				{
					minVal = Math.min(minVal,((TA_datum)Id[j].data.elementAt(i)).y);
					maxVal = Math.max(maxVal,((TA_datum)Id[j].data.elementAt(i)).y);
				}
				// The series are assumed to be in ascending date order, so the scan stops once it
				// passes eDate.
				if((((TA_datum)Id[j].data.elementAt(i)).getX() >= eDate))
					break;
			}
		}

		for(int i=0; HorizPoints != null && i<HorizPoints.size();i++) 
		{ 
			minVal = Math.min(minVal,((Double)HorizPoints.elementAt(i)).doubleValue()); 
			maxVal = Math.max(maxVal,((Double)HorizPoints.elementAt(i)).doubleValue()); 
		}

		// No values gives the range 0..1. A flat range is widened, so 5..5 becomes 4..6.
		if(minVal==Double.MAX_VALUE) minVal=0;
		if(maxVal==-Double.MAX_VALUE) maxVal=1;
		if(minVal==maxVal){ minVal--; maxVal++;}

		if(((TA_axis)yAxis).getLogScale())
		{
			// Log scaling is switched off for the axis itself, not only for this computation.
			if(minVal<=0 || maxVal<=0) // log scale needs positive values
				((TA_axis)yAxis).setLogScale(false);
			else
			{
				minVal=Math.log(minVal)/Math.log(10);
				maxVal=Math.log(maxVal)/Math.log(10);			
			}
		 }     

		double offset;

		// The plot height in pixels must exceed 1, so the division cannot fail.
		if( (P.urY>P.llY) && 
			((((P.urY - P.llY)*B.gHeight)>1)))
		{
				// This pads about 5 pixels on each side. For values 0..100 in a plot 200 pixels
				// tall, the offset is 2.5, giving -2.5..102.5.
				offset = 5*((maxVal - minVal) / (( (P.urY - P.llY)*B.gHeight)));
		}
		else
			offset = 0;

		minVal = (minVal - offset);
		maxVal = (maxVal + offset);

		retVal[0] = minVal;
		retVal[1] = maxVal;
		return retVal;
	}


	public void scaleYaxis()
	{
		if(Id==null || inheritedYaxis)
			return;
		// Skips rescaling when the x range is unchanged and no one has flagged a y-scale change.
		if(xAxis.getAxisEnd() == endDate && xAxis.getAxisStart() == startDate && !yAxisScaleModified)
			return;  
		yAxisScaleModified = false;
		double minmax[] = getMinMaxYvalues();
		yAxis.setAxisStart(minmax[0]);
		yAxis.setAxisEnd(minmax[1]);
	}
	public void draw(Graphics g)
	{
		scaleYaxis();
		Shape S = g.getClip();
		g.setClip(0,0,B.gWidth,B.gHeight);
		if(isYaxisVis)
		{
			double htYaxis = (P.getUrY()-P.getLlY()) * chart.getBackground().gHeight;
			double tmp =0;
			if(yAxis.getLabelFont()!=null)
				tmp= g.getFontMetrics(yAxis.getLabelFont()).getHeight();
			else
				tmp= g.getFontMetrics().getHeight();
			// Labels are limited to the text lines that fit in the plot. For a plot 150 pixels
			// tall and a 15-pixel font, at most 10 labels are drawn.
			int maxLabels = (int) Math.floor(htYaxis/tmp);
			yAxis.setNumLabels(Math.min(maxLabels,yAxis.getNumMajTicks())); 
			yAxis.setNumGrids(yAxis.getNumMajTicks());
			yAxis.setLabelFormat(1);
			double start,end;
			if(((TA_axis)yAxis).getLogScale())
			{ 
				start = Math.pow(10,yAxis.getAxisStart());
				end = Math.pow(10,yAxis.getAxisEnd());
			}
			else
			{
				start=yAxis.getAxisStart();
				end=yAxis.getAxisEnd();
			}
			// The span is measured in linear units, even on a log axis, to choose between 2
			// decimals and none.
			if((end-start)<10)
				yAxis.setLabelPrecision(2);
			else
				yAxis.setLabelPrecision(0);
			// The axis clip reaches one text line above the plot top, so the top label is not cut
			// off.
			g.setClip(0,(int)((1-P.urY)*B.gHeight)-(int)tmp,B.gWidth,(int)((P.urY-P.llY)*B.gHeight+tmp-1));
			yAxis.draw(g);
		}
         // The plot clip extends 2% of the chart height below the plot area.
         g.setClip((int)(P.llX*B.gWidth),(int)((1-P.urY)*B.gHeight),(int)((P.urX-P.llX)*B.gWidth),
				(int)((P.urY-P.llY+.02)*B.gHeight));
         if(isVisible)
         {
		  pObj.draw(g);
		  drawHorizontalLines(g);
		  super.drawStudies(g);
         }
		 g.setClip(S);
	}

	/**
	 * Reads series 0 with no bounds check.
	 */
	public double getCurrentValue(int pos)
	{
		TA_datum temp=(TA_datum)Id[0].data.elementAt(pos);
		return temp.getY();
	}

}
