/*
 * Extends Datum with two more values and three extra per-bar numbers, and exposes the fields as
 * price-bar quantities. Date comes from x, close from y, high from y2, low from y3, open from y4
 * and volume from y5. The copy constructor rebuilds a point through those getters, so the parent's
 * first three values and the date land back in the same slots.
 */
package tormedor.chart;

import java.io.Serializable;

public class TA_datum extends Datum implements Serializable {
		
	/**
	 * y4 is what getOpen returns and y5 what getVolume returns.
	 */
	double y4, y5;
	double noOfTrades;
	double tradedValue;
	double openInterest;
		
	TA_datum(double x,double y,Globals globals) {
		super(x,y,globals);
	}	
		
	TA_datum(double x,double y,double y2,double y3,Globals globals){
		super(x,y,y2,y3,globals);	
	}
	
	TA_datum(double x,double y,double y2,int y3,Globals globals) {
		super(x,y,y2,y3,globals);
	}
	
	TA_datum(double x,double y,double y2,String label,int yLabelNo,Globals globals) {
		super(x,y,y2,label,yLabelNo,globals);
	}
			
	TA_datum(double x,double y,String label,int yLabelNo,Globals globals) { 
		super(x,y,label,yLabelNo,globals);
	}

	TA_datum(double x,String label,int yLabelNo,Globals globals) {
		super(x,label,yLabelNo,globals);
	}

	TA_datum(double x,double y,boolean labelsSpecified,Globals globals) {
		super(x,y,labelsSpecified,globals);
	}

	TA_datum(double x,double y,String label,boolean labelsSpecified,Globals globals) {
		super(x,y,label,labelsSpecified,globals);		
	}

	TA_datum(double x,double y,int datasetLabelNo,Globals globals) {
		super(x,y,datasetLabelNo,globals);
	}

	/**
	 * The first four values go to the parent, where the getters read them as date, close, high and
	 * low; the other two are kept here.
	 */
	TA_datum(double date,double y,double y2,double y3,double y4,double y5,Globals globals) {
		super(date,y,y2,y3,globals);
		
		this.y4 = y4;
		this.y5 = y5;
	}

	TA_datum(double date,double y,double y2,double y3,double y4,double y5,double noOfTrades,double tradedVal,double openInt,Globals globals) {
		super(date,y,y2,y3,globals);
		
		this.y4 = y4;
		this.y5 = y5;
		this.noOfTrades = noOfTrades;
		this.tradedValue = tradedVal;
		this.openInterest = openInt;
	}
	/**
	 * The getters return close, high and low, so the parent receives them in its own order: y, y2,
	 * y3.
	 */
	TA_datum(TA_datum dataPt) {
		super(dataPt.getDate(),dataPt.getClose(),dataPt.getHigh(),dataPt.getLow(),dataPt.getGlobals());		
		// The added fields are copied directly, so a copied point matches its source in every one
		// of them.
		this.y4 = dataPt.y4;
        this.y5 = dataPt.y5;
        this.noOfTrades = dataPt.noOfTrades;
        this.tradedValue = dataPt.tradedValue;
        this.openInterest = dataPt.openInterest;
	}
	
	public double getDate() {
        return x;
    }

	
	public double getOpen() {
		return y4;
	}
	
	public double getHigh() {
		return y2;	
	}
	
	public double getLow() {
		return y3;
	}
	
	public double getClose() {
		return y;	
	}
	
	public double getVolume() {
		return y5;
	}
	
}
