/*
 * Draws a volume series as sticks over a given x axis with its own y axis, which is drawn only
 * when yAxisVisible is set. Because the axis and the stick plot are built over a dataset array,
 * setDataset and setPlotArea rebuild both.
 */
package tormedor.chart;

import java.awt.Color;
import java.awt.Graphics;
import java.io.Serializable;

public class TA_volumeChart implements Serializable{

private String          TickerCode;
private String							Name;
private transient AxisInterface         yAxis,xAxis;
private boolean		yAxisVisible=false;
private transient Dataset				vd;
private TA_stick stick;
public final int LEFT = 1;
public final int RIGHT = 3;
	TA_volumeChart(String Ticker,String name,double[] x,double[] y,AxisInterface xaxis,Plotarea p) {

	Dataset []Data;

		Data=new Dataset[2];
		// With a null x, plot area or name, the constructor returns before creating the dataset,
		// axis and stick plot that the other methods use.
		if (x == null || p == null || name == null) return;
		Name = name;
		vd = new TA_dataset(Name,x,y,p.globals);
		xAxis=xaxis;
		Data[0] = vd; 				
		yAxis= new Axis(Data,false,p);
		stick = new TA_stick(Data,xAxis,yAxis,p);
		TickerCode = Ticker;
	}

	public void setColor(Color clr) {
		vd.getGc().setLineColor(clr);
	}

	public Dataset getDataset() {
		return vd;
	}

	public void setDataset(Dataset d) {
	Dataset []Data;
		vd= d;
		Data=new Dataset[2];
		Data[0] = vd;
		yAxis= new Axis(Data,false,stick.plotarea);
		stick = new TA_stick(Data,xAxis,yAxis,stick.plotarea);
	}

	public void addNewPoint(double x,double y) {
	TA_datum d;

		d =new TA_datum(x,y,vd.getGlobals());
		vd.data.addElement(d);
	}

	public void setUseDisplayList(boolean visible) {
		stick.setUseDisplayList(visible);
	}

	public Plotarea getPlotArea() {
		return stick.plotarea;
	}

	public void setPlotArea(Plotarea p) {
	Dataset []Data;
		Data=new Dataset[2];
		Data[0] = vd; 				
		yAxis= new Axis(Data,false,p);
		// This is the only place in the class that turns autoscaling on for the y axis.
		yAxis.setAutoScale(true);
		stick = new TA_stick(Data,xAxis,yAxis,p);
	}


	public void setYaxisSide(int side) {
		yAxis.setSide(side);
	}

	public void draw(Graphics g) {
		if (yAxisVisible) yAxis.draw(g);
		stick.draw(g);
	}
}
