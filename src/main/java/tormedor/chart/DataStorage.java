package tormedor.chart;

/**

* DataStorage is used to store the end of day and intraday data of a security.
*/
public class DataStorage
{
	///	The data of the base security stored.	
	TA_dataset eodData,intradayData;
	Globals g=null;
	String name;
	/// A String containing all the indicators types as it is passed to the chart
	public String eodSringOfStudies,intradaySringOfStudies;
	/**
	* The name of this security.This name can be same as name of the base security for this chart.
	* @param name The name of this DataStorage.
	* @param g The global instance.
	*/
	DataStorage(String name,Globals g)
	{
		this.name = name;
		this.g = g;
	}
	/**
	* Gets the String which contains the code which is used as the name of the dataStorage.
	* @return The name of the DataStorage.
	*/
	public String getName()
	{
	  return name;
	}
	/**
	* Sets the end of day dataset or intraday dataset respectively.
	* @param dataset The TA_dataset to be set.
	* @param type 2 for end of day, 1 for intraday.
	*/
	public void setDataset(TA_dataset dataset,int type)
	{
		// Uses the DataLoader constants: 2 is EOD and 1 is TICK. Any other type is ignored.
		if(type==DataLoader.EOD)
			this.eodData = dataset;
		if(type==DataLoader.TICK)
			this.intradayData = dataset;
	}
	/**
	* Adds a new data point to the end of day dataset stored in this DataStorage. 
	The previous value of the dataset with same date is over written.
	* @param name	This name can be same as name of the base security for this chart.
	* @param x	Date value of the data point.
	* @param o	Open value of the data point.
	* @param h	High value of the data point.
	* @param l	Low value of the data point.
	* @param c	Close value of the data point.
	* @param v	Volume value of the data point.
	* @param numOfTrades	Number of trades of the data point.
	* @param tradedValue	Traded value of the data point.
	* @param openInt	Open interest of the data point.
	*/
	public void addEodDataPoint( String name, double x, double o, double h, double l,
										double c, double v,double numOfTrades,double tradedValue,double openInt)
	{
		double[] tmp1;
		double[] tmp2;
		double[] tmp3;
		double[] tmp4;
		double[] tmp5;
		double[] tmp6;
		double[] tmp7;
		double[] tmp8;
		double[] tmp9;

		TA_datum datum;
		// The first point creates the dataset from one-element arrays. Their order x, c, h, l, o,
		// v differs from this method's parameter order.
		if(this.eodData == null)
		{
			tmp1 = new double[1];
			tmp2 = new double[1];
			tmp3 = new double[1];
			tmp4 = new double[1];
			tmp5 = new double[1];
			tmp6 = new double[1];
			tmp7 = new double[1];
			tmp8 = new double[1];
			tmp9 = new double[1];
	 	 	tmp1[0] = x;
	 	 	tmp2[0] = c;
	 	 	tmp3[0] = h;
	 	 	tmp4[0] = l;
	 	 	tmp5[0] = o;
	 	 	tmp6[0] = v;
	 	 	tmp7[0] = numOfTrades;
	 	 	tmp8[0] = tradedValue;
	 	 	tmp9[0] = openInt;
			this.eodData = new TA_dataset(name,tmp1,tmp2,tmp3,tmp4,tmp5,tmp6,tmp7,tmp8,tmp9,g);
			this.eodData.setName(name);
		}
		else
		{
			datum = new TA_datum(x , c ,h ,l ,o ,v,numOfTrades,tradedValue,openInt, g);
			// Only the last point is checked for the same date, so a repeated date replaces the
			// latest point, such as today's bar being refreshed. A repeated earlier date is
			// inserted again.
			if((((TA_datum)this.eodData.data.elementAt(this.eodData.data.size() - 1)).getX()) == x)
			{
				this.eodData.data.removeElementAt(this.eodData.data.size() -1);
			}
			this.eodData.insertDatum(datum);
		}
	}
	/**
	* Adds a new data point to the intraday  dataset stored in this DataStorage. 
	* @param name	This name can be same as name of the base security for this chart.
	* @param x	Date value of the data point.
	* @param o	Open value of the data point.
	* @param h	High value of the data point.
	* @param l	Low value of the data point.
	* @param c	Close value of the data point.
	* @param v	Volume value of the data point.
	*/
	public void addIntradayDataPoint( String name, double x, double o, double h, double l,
										double c, double v)
	{
		double[] tmp1;
		double[] tmp2;
		double[] tmp3;
		double[] tmp4;
		double[] tmp5;
		double[] tmp6;
		TA_datum datum;
		if(this.intradayData == null)
		{
			tmp1 = new double[1];
			tmp2 = new double[1];
			tmp3 = new double[1];
			tmp4 = new double[1];
			tmp5 = new double[1];
			tmp6 = new double[1];
	 	 	tmp1[0] = x;
	 	 	tmp2[0] = c;
	 	 	tmp3[0] = h;
	 	 	tmp4[0] = l;
	 	 	tmp5[0] = o;
	 	 	tmp6[0] = v;
			this.intradayData = new TA_dataset(name,tmp1,tmp2,tmp3,tmp4,tmp5,tmp6,g);
			this.intradayData.setName(name);
		}
		else
		{
			// Unlike the EOD path, a volume of Double.MAX_VALUE is stored as 0, but only after the
			// first point has been added.
			if(v < Double.MAX_VALUE)
			  datum = new TA_datum(x , c ,h ,l ,o ,v, g);
			else
			  datum = new TA_datum(x , c ,h ,l ,o ,0, g);
			  
			this.intradayData.insertDatum(datum);
		}
	}
	/**
	* Adds the string containing indicators to this DataStorage.
	*/
	public void setEODStudies(String studies)
	{
		this.eodSringOfStudies = studies;
	}
	/**
	* Adds the string containing indicators to this DataStorage.
	*/
	public void setIntradayStudies(String studies)
	{
		this.intradaySringOfStudies = studies;
	}
  /**
	* Returns the string containing eod indicators to this DataStorage.
	*/
	public String getEodStudies()
	{
		return this.eodSringOfStudies;
	}
	/**
	* Returns the string containing intraday indicators to this DataStorage.
	*/
	public String getIntradayStudies()
	{
		return this.intradaySringOfStudies;
	}
}
