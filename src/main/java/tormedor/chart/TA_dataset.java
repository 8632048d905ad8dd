/*
 * Holds a series of chart points as TA_datum objects in the inherited data vector and keeps a
 * running volume total. The price-bar constructors discard what the parent constructor built and
 * refill data with TA_datum objects from the raw arrays. Points are added either by appending
 * through addDatum or by placing them in date order through insertDatum. bSearch looks up a date
 * and assumes that ascending order. invertData swaps data for a scaled reciprocal copy and parks
 * the untouched vector in originalData; a second call restores it.
 */
package tormedor.chart;

import java.io.Serializable;
import java.util.Vector;

public class TA_dataset extends Dataset implements Serializable,Cloneable {

	/**
	 * Running sum of the volume argument of each point added by the price-bar constructors and
	 * addDatum; insertDatum and invertData never change it.
	 */
	public double cummulativeVolume = 0.0;
	public int timeOffset;
	/**
	 * Stays Integer.MAX_VALUE until setCompressionType is called, which sets this and
	 * unitsOfCompression together.
	 */
	public int typeOfCompression = Integer.MAX_VALUE;		//Compression Type For Dataset
	public int unitsOfCompression = Integer.MAX_VALUE;		//Number of Units for Compression

	public String dataFileName;  				//Name of the File
	public boolean synchronizedWithDb = false;
	/**
	 * Remains Double.MAX_VALUE until setLastDate finds at least two points.
	 */
	public double lastDate = Double.MAX_VALUE;
	
	/**
	 * Non-null only while invertData's inverted copy sits in data; it holds the vector to restore.
	 */
	public Vector originalData=null;
	/**
	 * Set true only by the constructor that also takes trades, traded value and open interest.
	 */
	public boolean isExtended = false;
	public boolean isInverted = false;
	
	// Static members
	public static final int MINUTE = 0;
	public static final int HOURLY = 1;
	public static final int DAILY = 2;
	public static final int WEEKLY = 3;	
	public static final int MONTHLY = 4;
	public static final int QUARTERLY = 5;
	public static final int HALFYEARLY = 6;
    public static final int YEARLY = 7;
	
	public static final int OPEN = 0;
	public static final int HIGH = 1;
    public static final int LOW = 2;
	public static final int CLOSE = 3;
	public static final int VOLUME = 4;
	public static final int TRADEDVAL = 5;	
	public static final int NOOFTRADES = 6;	
	public static final int OPENINT = 7;	


	// Default Constructor
	TA_dataset() {			
	}
		
	/** Creates a new instance of TA_dataset */
	TA_dataset(Globals g) {
		globals = g;
	}
	
	TA_dataset(String symbol,double[] yData,boolean clone,Globals globals) {
		super(symbol,yData,clone,globals);
	}
	
    TA_dataset(String symbol,double[] yData,String[] names,boolean clone,Globals globals) {
		super(symbol,yData,names,clone,globals);
    }
		
	TA_dataset(String symbol,double[] date,double[] close,double[] high,double[] low,
			int type,Globals globals) {
		super(symbol,date,close,high,low,type,globals);
	}
	
	TA_dataset(String symbol,double[] date,double[] close,double[] high, int type,Globals globals) {
		super(symbol,date,close,high,type,globals);
	}
	
	TA_dataset(String symbol,double[] date,double[] close,double[] high,String[] names,
				int type,Globals globals) {
		super(symbol,date,close,high,names,type,globals);
	}

	TA_dataset(String symbol,double[] date,double[] close,String[] names,int type,Globals globals) {
		super(symbol,date,close,names,type,globals);
	}

	TA_dataset(String symbol,double[] date,String[] names,int type,Globals globals) {
		super(symbol,date,names,type,globals);
	}

	TA_dataset(String symbol,double[] date,int type,Globals globals) {
		super(symbol,date,type,globals);
	}
		
	TA_dataset(String symbol,double[] x,double[] y,int type,Globals globals) {
		super(symbol,x,y,type,globals);	
	}
	
	TA_dataset(String symbol,double[] x,double[] y,Globals globals) {
		super(symbol,x,y,globals);

		// The parent constructor has already filled data from these arrays, so it is emptied to
		// make every element a TA_datum built from x[i] and y[i]; y must be at least as long as x
		// or the loop throws ArrayIndexOutOfBoundsException.
		getData().removeAllElements();
		for (int i=0; i<x.length; i++) {
			TA_datum d = new TA_datum(x[i],y[i],globals);
			getData().addElement(d);
		}	
	}

	
	TA_dataset(String symbol,double[] date,double[] open,double[] high,
			   double[] low,double[] close,double[] volume,Globals globals) {
		
		super(symbol,date,open,high,low,TA_dataset.OPEN,globals);
												
		
		// Same replacement as above; every array must be at least as long as date, and each volume
		// is also added to cummulativeVolume.
		getData().removeAllElements();
		for (int i=0; i<date.length; i++) {				
			TA_datum d = new TA_datum(date[i],open[i],high[i],low[i],close[i],volume[i],globals);
			getData().addElement(d);
			cummulativeVolume += volume[i];
		}
		
        
	}
	TA_dataset(String symbol,double[] date,double[] open,double[] high,
				double[] low,double[] close,double[] volume,double[] noOfTrades,
				double[] tradedVal,double[] openInt,Globals globals) {
			
		super(symbol,date,open,high,low,TA_dataset.OPEN,globals);
													
			
		getData().removeAllElements();
		for (int i=0; i<date.length; i++) {				
			TA_datum d = new TA_datum(date[i],open[i],high[i],low[i],close[i],volume[i],
					noOfTrades[i],tradedVal[i],openInt[i],globals);
			getData().addElement(d);
			
			cummulativeVolume += volume[i];
		}
		isExtended = true;
       
	}
		
	
	
	/**
	 * Appends at the end with no date-order check, unlike insertDatum, and counts y5 as the
	 * volume.
	 */
	public void addDatum(double x,double y,double y2,double y3,double y4,
						 double y5,Globals g) {
		TA_datum d = new TA_datum(x,y,y2,y3,y4,y5,g);
				
		data.addElement(d);
		cummulativeVolume += y5;
	}
	

	public void addDatum(double x,double y,double y2,double y3,double y4,
						 double y5,double y6,double y7,double y8,Globals g) {
		TA_datum d = new TA_datum(x,y,y2,y3,y4,y5,y6,y7,y8,g);
				
		data.addElement(d);
		cummulativeVolume += y5;
	}
	/** 
	 * private method to check the date
	 */
	private int checkDate(double date,int index) {
		
		// Returns 0 when the element's x equals date, 1 when it lies after date and -1 when
		// before, the three-way result bSearch switches on.
		if(((TA_datum)getDataElementAt(index)).getX()==date)
			return 0;
		else if(((TA_datum)getDataElementAt(index)).getX()>date)
			return 1;
		else 
			return -1;
		
	}
	/**
	 * Binary search algo to get the position of the Datum 
	 */
	public int bSearch(double date) {
		
		// Both ends are tested first, then the search narrows between indices 1 and n-1; the data
		// must be in ascending x order for this to find anything.
		int bgn = 0,end = 0,mid = 0;	
		int n = data.size();
		
		if(checkDate(date,0)==0)
			return 0;
		
		if(checkDate(date,n-1)==0)
			return n-1;
		
		bgn=1;
		end=n-1;
		
		while(end > bgn) {
			
			// With dates [1,3,5,7,9] and date 7: the ends miss, bgn=1 and end=4, mid=2 holds 5 so
			// bgn=3, then mid=3 holds 7 and 3 is returned.
			mid = bgn + ((end-bgn)/2);
			switch(checkDate(date,mid)) {
				case 0:return mid;
				case 1:end = mid-1;break;
				case -1 :bgn = mid + 1;break;
			}
		}
		// The loop stops once bgn reaches end without testing that last index, so both bounds are
		// checked here.
		if(checkDate(date,end)==0) return end;
		if(checkDate(date,bgn)==0) return bgn;
		
		// A missing date yields Integer.MAX_VALUE rather than a negative index, so callers must
		// test for that value.
		return Integer.MAX_VALUE;
	}
	/**
	 * insert Datum into Dataset
	 */
	public void insertDatum(TA_datum d){
		// Keeps ascending order: smaller than the first goes to the front, larger than the last is
		// appended, otherwise the bracketing neighbours are found; e.g. inserting 4 into [1,3,5]
		// matches the pair (3,5) at i=1 and lands at index 2.
		double x = d.getX();
		if(getData().size()>0) {
			if(x < ((TA_datum)data.firstElement()).getX())
				data.insertElementAt(d,0);
			else if(x > ((TA_datum)getDataElementAt(data.size()-1)).getX())
				data.addElement(d);
			else {
				for(int i= 0; i<data.size()-1;i++){
					if(x >= ((TA_datum)data.elementAt(i)).getX()
						&&
					 x <= ((TA_datum)data.elementAt(i+1)).getX()){
							
						// A point whose x equals an existing neighbour is dropped, so dates stay
						// unique.
						if( x != ((TA_datum)data.elementAt(i)).getX()
							&&
							x != ((TA_datum)data.elementAt(i+1)).getX()){
								data.insertElementAt(d,i+1);
							}
							return;
						}
					}
				}
			}else 
				data.addElement(d);
		}
	
	/** set the compression type 
	 */
	public void setCompressionType(int type,int units){
		typeOfCompression = type;
		unitsOfCompression = units;
	}
	
	/** get the compression type
	 */
	public int getCompressionType(){
		return typeOfCompression;
	}
	public int getCompressionUnits(){
		return unitsOfCompression;
	}
	
	/** Set the Data File Name
	 */
	public void setDataFileName(String dataFileName){
		this.dataFileName = dataFileName;
	}
	
	public String getDataFileName(){
		return dataFileName;
	}
	

	public int size(){
		return data.size();
	}
	
		public void setLastDate() {
		if(data==null || data.size() < 2)
			return;			
		// Takes the second-to-last point, e.g. dates [10,20,30] give lastDate 20.
		lastDate = ((TA_datum)data.elementAt(data.size()-2)).getDate();
	}
	
	/**
	 * Toggles between the original data and its reciprocal values,
	 * scaled by a power of ten so the smallest value is at least 1
	 */
	public void invertData() {
		double minVal = Double.MAX_VALUE;
		
		// A non-null originalData means data currently holds the inverted copy, so the saved
		// vector goes back.
		if (originalData != null || isInverted ) {
			data = originalData;
			originalData = null;
			isInverted = false;
		}
		else {
			originalData = data;
			data = new Vector();
			int i;
			TA_datum dat, ndat;
			for ( i = 0; i < originalData.size(); i++) {
				dat = (TA_datum)originalData.elementAt(i);
				// Copies are inverted so the points kept in originalData keep their values for the
				// restore.
				ndat = new TA_datum(dat);
				ndat.y = ( ndat.y != 0.0 ) ? 1.0 / ndat.y: ndat.y;
				// minVal skips zero values, since a zero minimum would keep the scaling loop
				// below from ever ending.
				minVal = ( ndat.y != 0.0 ) ? Math.min(ndat.y,minVal): minVal;
				ndat.y2 = ( ndat.y2 != 0.0 ) ? 1.0 / ndat.y2: ndat.y2;
				minVal = ( ndat.y2 != 0.0 ) ? Math.min(ndat.y2,minVal): minVal;
				ndat.y3 = ( ndat.y3 != 0.0 ) ? 1.0 / ndat.y3: ndat.y3;
				minVal = ( ndat.y3 != 0.0 ) ? Math.min(ndat.y3,minVal): minVal;
				ndat.y4 = ( ndat.y4 != 0.0 ) ? 1.0 / ndat.y4: ndat.y4;
				minVal = ( ndat.y4 != 0.0 ) ? Math.min(ndat.y4,minVal): minVal;
				ndat.y5 = ( ndat.y5 != 0.0 ) ? 1.0 / ndat.y5: ndat.y5;
				minVal = ( ndat.y5 != 0.0 ) ? Math.min(ndat.y5,minVal): minVal;
				data.addElement(ndat);
			}
			// The factor starts at 10 and grows tenfold until the smallest reciprocal reaches 1,
			// e.g. a value of 50 gives 0.02, then 0.2 at 10, 2 at 100, so every field is
			// multiplied by 100.
			int mVal = 10;
			while(true) {
				if(Math.abs(minVal * mVal) < 1.0 )
					mVal *= 10;
				else 
					break;
			}
			// x is left alone; only the five value fields share the one factor.
			for(i =0; i < data.size(); i++) {
				dat = (TA_datum)data.elementAt(i);
				dat.y *= mVal; 
				dat.y2 *= mVal;
				dat.y3 *= mVal;
				dat.y4 *= mVal;
				dat.y5 *= mVal;
			}
			isInverted = true;
		}
	}

}
