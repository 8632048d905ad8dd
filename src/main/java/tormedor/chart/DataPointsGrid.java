package tormedor.chart;

import com.belmebex.ui.grid.Table;

import java.awt.Color;
import java.awt.Font;
import java.awt.Panel;
import java.util.Vector;

/**
 * The class displays a grid of all the data points displayed on the chart.
 * The grid also contains data points of all the indicators 
 * that have been added to the base securities which have been added to the chart.
 */
public class DataPointsGrid
{
	private TAPanel chart = null;
	private int baseSecurityHandle = 1000;

	private Table grid = null;
	private Color dataFGColor,dataBGColor,titleBGColor,titleFGColor;
	private int numOfColumns = 0;
	private boolean tickChart = false;
	private boolean compressedIntraday = false;
	private boolean verticalLinesvisible=true;
	private boolean horizontalLinesvisible=true;
	private Color verticalGridlineColor=Color.lightGray,horizontalGridLineColor=Color.lightGray;
	private Font font=new Font("plain", Font.BOLD, 12);
	private Color gridWndBgColor = Color.lightGray;
	/**
   * Creates an instance of DataPointsGrid.
   * @param chartPanel The owner chart.
   * @param dataFgColor Data foreground color.
   * @param dataBgColor Data background color.
   * @param titleBgColor Title background  color.
   * @param titleFgColor Title foreground  color.
   * @param gridWndBgColor Grid window background color.
   */
	public DataPointsGrid(TAPanel chartPanel,Color dataFgColor,Color dataBgColor
											,Color titleBgColor,Color titleFgColor,Color gridWndBgColor)
	{
		chart = chartPanel;
		dataFGColor = dataFgColor;
		dataBGColor = dataBgColor;
		titleBGColor=titleBgColor;
		titleFGColor=titleFgColor;
		this.gridWndBgColor = gridWndBgColor;
	}
	/**
	* Sets the style attributes for the grid using this function.
	* 
	* @param font font to be used in the grid.
	* @param verticalLinesvisibility  If this is set to true the vertical lines are made visible.
	* @param horizontalLinesvisibility  If this is set to true the horizontal lines are made visible.
	* @param horizontalGridLinesColor  The color of the horizontal lines between rows.
	* @param verticalGridlineColor  The color of the vertical lines between columns.
	* 
	*/

	public void setGridAttribs(Font font,boolean verticalLinesvisibility,boolean horizontalLinesvisibility,
													Color horizontalGridLinesColor,Color verticalGridlineColor)
	{
		this.font = font;
		this.verticalLinesvisible = verticalLinesvisibility;
		this.horizontalLinesvisible = horizontalLinesvisibility;
		this.verticalGridlineColor = verticalGridlineColor ;
		this.horizontalGridLineColor = horizontalGridLinesColor;
	}
	/**
   * This function returns Panel containing all the data points displayed on the chart.
   * The grid also contains data points of all the indicators 
   * that have been added to the base securities which have been added to the chart.
   * @return Panel containing Grid with all data.
   */
	public Panel showDataPointsGrid()	
	{
		int col=0;
		Vector baseIndicators = new Vector();
		TA_baseIndicator I=null;
		// Tick charts have no Open, High or Low columns; that changes the column count and the
		// layout of each row below.
		tickChart = chart.PriceChart.isTickChart(this.baseSecurityHandle);
		for(int i=0;i<chart.indicatorMaster.indicatorHandles.size();i++)
		{
			I = (TA_baseIndicator)chart.indicatorMaster.indicatorHandles.elementAt(i);
			if(I.getBaseHandle()==this.baseSecurityHandle)
			{
				baseIndicators.addElement(I);
				// numOfColumns is added to and never reset, so calling this a second time on the
				// same object overcounts the columns.
				this.numOfColumns += I.getNumOfSeries();
				// Indicators built on this indicator are gathered recursively, so the columns list
				// every indicator in the chain.
				getIndicatorHandles(I.getIndHandle(),baseIndicators);
			}
		}
		if(tickChart == false)
			this.numOfColumns += 6; //Open , High , Low , Current , Date and Index
		else
			this.numOfColumns += 3; //Current , Date and Index
		
		// One header row plus one row per data point.
		grid = new Table("Data Points Grid",chart.getNumOfDataPoints(this.baseSecurityHandle)+1,this.numOfColumns,null);
		grid.setFont(font);
		grid.setVerticalGridLineColor(this.verticalGridlineColor);
		grid.setGridLineColors(this.horizontalGridLineColor,this.horizontalGridLineColor);
		grid.setHorizGridLines(this.horizontalLinesvisible);
		grid.setVerticalGridLines(this.verticalLinesvisible);
		grid.setwindowBgColor(this.gridWndBgColor);
		grid.setCellValue(0,col++,"Index");
		// A dataset whose name ends in ".I.COMPRESSED" holds intraday points, so its dates are
		// shown with the time as well.
		if(((TA_graphobject)chart.PriceChart.FindGraph(this.baseSecurityHandle)).getDataset().getName().toUpperCase().endsWith(".I.COMPRESSED"))
		{
			this.compressedIntraday = true;
		}
		if(tickChart == false && this.compressedIntraday == false)
			grid.setCellValue(0,col++,"Date");
		else
			grid.setCellValue(0,col++,"DateTime");
		if(tickChart == false)
		{
			grid.setCellValue(0,col++,"Open");
			grid.setCellValue(0,col++,"High");
			grid.setCellValue(0,col++,"Low");
		}
		grid.setCellValue(0,col++,"Current");
		for(int i=0;i<baseIndicators.size();i++)
		{
			I = (TA_baseIndicator)baseIndicators.elementAt(i);
			String name = chart.getGraphName(I.getIndHandle());
			if(I.getNumOfSeries() > 1)
			{
				for(int j=0;j<I.getNumOfSeries();j++)
				grid.setCellValue(0,col++,name + "( " + (j+1) + " )");	
			}
			else
			{
				grid.setCellValue(0,col++,name);
			}
		}
		grid.setRow3D(0,false);
		grid.setCol3D(0,false);
		grid.setRowAlignment(0,Table.CENTER);
		grid.setNumberOfFrozenRows(1);
		grid.setNumberOfFrozenColumns(1);
		// The loop runs up to getNumOfDataPoints, one row per data point, and reads index
		// row-1.
		for(int row=1;row <= chart.getNumOfDataPoints(this.baseSecurityHandle);row++)
		{
		  col=0;
			grid.setCellValue(row,col,row);
			grid.setCellAlignment(row,col,Table.RIGHT);
			grid.setCellColor(row,col++,dataFGColor,dataBGColor);
			grid.setCellValue(row,col,formatDateTime(chart.getDate(this.baseSecurityHandle,row-1)));
			grid.setCellAlignment(row,col,Table.CENTER);
			grid.setCellColor(row,col++,dataFGColor,dataBGColor);
			if(tickChart == false)
			{
				grid.setCellValue(row,col,chart.getOpenByIndex(this.baseSecurityHandle,row-1));
				grid.setCellAlignment(row,col,Table.RIGHT);
				grid.setCellColor(row,col++,dataFGColor,dataBGColor);
				grid.setCellValue(row,col,chart.getHighByIndex(this.baseSecurityHandle,row-1));
				grid.setCellAlignment(row,col,Table.RIGHT);
				grid.setCellColor(row,col++,dataFGColor,dataBGColor);
				grid.setCellValue(row,col,chart.getLowByIndex(this.baseSecurityHandle,row-1));
				grid.setCellAlignment(row,col,Table.RIGHT);
				grid.setCellColor(row,col++,dataFGColor,dataBGColor);
			}
			grid.setCellValue(row,col,chart.getCurrentByIndex(this.baseSecurityHandle,row-1));
			grid.setCellAlignment(row,col,Table.RIGHT);
			grid.setCellColor(row,col++,dataFGColor,dataBGColor);
				
			for(int i=0;i<baseIndicators.size();i++)
			{
				I = (TA_baseIndicator)baseIndicators.elementAt(i);
				int numOfSeries = I.getNumOfSeries();
				for(int j=0;j<numOfSeries;j++)
				{
					double value = chart.getYValueByIndexForSeries(I.getIndHandle(),row-1,j);
					grid.setCellAlignment(row,col,Table.RIGHT);
					grid.setCellColor(row,col,dataFGColor,dataBGColor);
					// Double.MAX_VALUE marks an indicator point that has no value, such as the
					// warm-up points of an oscillator.
					if(value==Double.MAX_VALUE)
						grid.setCellValue(row,col++,"-NA-");
					else
						grid.setCellValue(row,col++,value);
				}
			}
		}
		grid.setTitleRowColor(this.titleFGColor,this.titleBGColor);
		return grid;
	}
	
	private void getIndicatorHandles(int indHandle,Vector baseIndicators)
	{
		// Integer.MAX_VALUE means there is no handle to follow, which ends the recursion.
		if(indHandle ==  Integer.MAX_VALUE)
			return;
		for(int i=0;i<chart.indicatorMaster.indicatorHandles.size();i++)
		{
			TA_baseIndicator I = (TA_baseIndicator)chart.indicatorMaster.indicatorHandles.elementAt(i);
			if(I.getBaseHandle()==indHandle)
			{
			  this.numOfColumns += I.getNumOfSeries();
				baseIndicators.addElement(I);
				getIndicatorHandles(I.getIndHandle(),baseIndicators);
			}
		}
	}
  /**
   * Pads a date or time field with leading zeros to at least two digits.
   * @param dateTimeField The field to pad.
   * @return The padded field.
   */
	private String makeDateTimeString(String dateTimeField)
	{
		//Add a zero to the left if the string's length is 1.
		while(dateTimeField.length() < 2)
			dateTimeField = "0" + dateTimeField;
		return dateTimeField;
	}
	/**
   * This function returns date string to be displayed in the second column.
   * @param dateTime The date value in double format.
   * @return String containing Date to be displayed.
   */
	private String formatDateTime(double dateTime)
	{
		String YYYY,MM,DD,HH,MIN,SS;
		
		double d = dateTime;
		// Unpacks the YYYYMMDDHHMMSS number made by DataLoader; 20240315093005 gives 15/03/2024
		// 09:30:05. The time is shown only for tick or compressed intraday data.
		YYYY = String.valueOf(new Double(d/1E10).intValue());
		d -= (new Double(d/1E10).intValue() * 1E10);
		MM = makeDateTimeString(String.valueOf(new Double(d/1E8).intValue()));
		d -= (new Double(d/1E8).intValue() * 100000000);
		DD = makeDateTimeString(String.valueOf(new Double(d/1E6).intValue()));
		d -= (new Double(d/1E6).intValue() * 1000000);
		if(tickChart == true || this.compressedIntraday == true)
		{
			HH = makeDateTimeString(String.valueOf(new Double(d/10000.0).intValue()));
			d -= (new Double(d/10000.0).intValue() * 10000);
			MIN = makeDateTimeString(String.valueOf(new Double(d/100.0).intValue()));
			d -= (new Double(d/100.0).intValue() * 100);
			SS = makeDateTimeString(String.valueOf(new Double(d).intValue()));
			return (DD + "/" + MM + "/" + YYYY + " " + HH + ":" + MIN + ":" + SS);
		}
		else
		return (DD + "/" + MM + "/" + YYYY);
	}
}
