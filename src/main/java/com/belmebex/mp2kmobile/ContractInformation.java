/*
 * Shows a contract's reference details (codes, listing dates, prices and similar fields) in a grid
 * with two label/value pairs per row, for one exchange and scrip, fetched from mpApplet's
 * configured CompanyInformationUrl. The constructor reads colours from mpApplet.receiveParams and
 * builds a TickerPanel that points back at this panel. showReport lays the panel out and calls
 * createTable, which fetches the details through loadCompanyInfo, sets the applet's contract
 * window size from the result and fills a Table. refreshReport repeats the fetch and rebuild for a
 * new exchange and scrip, removing the old grid and adding the new one. Key and focus events from
 * this panel, the ticker panel and the grid all come here, so Escape closes the window through
 * windowManager.
 */
package com.belmebex.mp2kmobile;

import com.belmebex.ui.grid.Table;
import com.belmebex.util.StringParser;
import com.belmebex.util.dataurl.DataURL;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.net.URLEncoder;
import java.util.StringTokenizer;

public class ContractInformation extends Panel implements TickerPanelInterface, KeyListener, FocusListener
{
	private static final long serialVersionUID = 1L;
	/**
	 * Table currently shown. createTable and refreshReport replace it, and focusGained and
	 * getCellValueByColumnName read it.
	 */
	private Table grid 			= null; 
	private MPApplet mpApplet	= null;
	private Color dataBGColor 	= Color.white;
	private Color dataFGColor 	= Color.black;
	private Color titleBGColor 	= Color.white;
	private Color titleFGColor 	= Color.black;
	private String exchange		= "";
	private String scrip				= "";
	private TickerPanel tickerPanel	= null;
	/**
	 * Stays Long.MAX_VALUE unless the four-argument constructor sets it; keyPressed passes it to
	 * deleteWindow when Escape is pressed.
	 */
	private long windowHandle	= Long.MAX_VALUE;
	
	/**
	 * Placeholder entries in "label:value" form; the grid builders split each at its first colon,
	 * so these show "-" as every value. Its 12 entries fill 6 rows.
	 */
	private String[] defaultFields = {
	    		"AlphaCode:-",
	            "Numeric Code:-",
	            "DateOfListing:-",
	            "DateOfDeListing:-",
	            "Issue Price:-",
	            "Face Value:-",
	            "MarketLot:-",
	            "ISIN Code:-",
	            "52WeeksHigh:-",
	            "HighDate:-",
	            "52WeeksLow:-",
	            "LowDate:-"};
	/**
	 * Derivative placeholder with a 13th "Open Interest" entry whose text loadCompanyInfo
	 * overwrites; 13 entries give 7 rows, the last holding a single pair.
	 */
	private String[] defaultDerFields = {
		 		"AlphaCode:-",
		        "Numeric Code:-",
		        "DateOfListing:-",
		        "DateOfDeListing:-",
		        "Issue Price:-",
		        "Face Value:-",
		        "MarketLot:-",
		        "ISIN Code:-",
		        "52WeeksHigh:-",
		        "HighDate:-",
		        "52WeeksLow:-",
		        "LowDate:-",
		        "Open Interest:-"};
	private String[] contractDetail = null;
	private String searchTicker = "";

	public ContractInformation()
	{
	}
	public ContractInformation(long windowHandler, String exchange, String scrip, MPApplet mpApplet)
	{
		this.windowHandle = windowHandler;
		this.exchange = exchange;
		this.scrip = scrip;
		this.mpApplet = mpApplet;
		titleBGColor = mpApplet.receiveParams.getContractInfoColors("TitleBGColor");
		titleFGColor = mpApplet.receiveParams.getContractInfoColors("TitleFGColor");
		dataBGColor = mpApplet.receiveParams.getContractInfoColors("DataBGColor");
		dataFGColor = mpApplet.receiveParams.getContractInfoColors("DataFGColor");
		tickerPanel = new TickerPanel(this, mpApplet);
		tickerPanel.setFont(mpApplet.receiveParams.marketWatchFonts);
		tickerPanel.addKeyListener(this);
		tickerPanel.addFocusListener(this);
		this.addFocusListener(this);
		this.addKeyListener(this);
		tickerPanel.fillExchange(mpApplet.assignedExchangeList);
		
		// The ticker panel is preselected only when both exchange and scrip are non-empty.
		if(!exchange.equalsIgnoreCase("") && !scrip.equalsIgnoreCase(""))
			tickerPanel.selectExchangeScrip(exchange, scrip, true);
	}
	/**
	 * Returns this panel so the caller can place it in a window. If createTable throws, the
	 * message goes to the applet status line and null is returned.
	 */
	public Panel showReport()
	{
		setLayout(new BorderLayout());
		
		try 
		{
			Panel panel = createTable();
		    if(panel != null)
		    	add(panel, BorderLayout.CENTER);
	    	
		    return this;
		} 
		catch (Exception e) 
		{
			mpApplet.showStatus("Error while creating ContractInformation: "+e.getLocalizedMessage());
		}
		return null;
	}
	private Panel createTable()
	{
		// The local keeps the full ticker, including any "~" part, for the fetch, while the scrip
		// field below is cut down to the part before "~".
		String searchTicker = scrip;
		
		int row = 0, col = 0, numberOfRows = 12, numberOfColumns = 4, i;
		// A "~" marks a derivative, e.g. "ABC~123" becomes scrip "ABC" and sID "123"; nextToken
		// needs text on both sides of the "~".
		String type = (scrip.indexOf("~") >= 0) ? "derivative" : null;
		Table grid = null;
		String sID = null;
		if(type != null)
		{
			StringTokenizer st = new StringTokenizer(scrip, "~");
			scrip = st.nextToken();
			sID = st.nextToken();
		}
		
		// For these exchanges the window size depends on the first entry's value: "AlphaCode:-"
		// gives "-" of length 1 and a 300x200 window, while any longer value gives 450x290.
		if(exchange.equalsIgnoreCase("NSE") || exchange.equalsIgnoreCase("BSE") || exchange.equalsIgnoreCase("FONSE"))
		{
			contractDetail = loadCompanyInfo(searchTicker);
			String contractValues = contractDetail[0].substring(contractDetail[0].indexOf(":") + 1, contractDetail[0].length());
			if(contractValues.length() > 1)
			{	
				mpApplet.contractInformationHeight=290;
				mpApplet.contractInformationWidth=450;
			}
				
			else
			{
				mpApplet.contractInformationHeight=200;
				mpApplet.contractInformationWidth=300;
			}
			
		}
		else
		{
			// For other exchanges the size depends on the entry count instead: more than one entry
			// gives 620x290, otherwise 280x200.
			contractDetail = loadCompanyInfo(searchTicker);
			contractDetail[0].substring(contractDetail[0].indexOf(":") + 1, contractDetail[0].length());
			if(contractDetail.length > 1)
			{	
				mpApplet.contractInformationHeight=290;
				mpApplet.contractInformationWidth=620;
			}
				
			else
			{
				mpApplet.contractInformationHeight=200;
				mpApplet.contractInformationWidth=280;
			}

		}
		
		// Two entries per row, rounded up: 12 entries give 6 rows and 13 give 7.
		numberOfRows = contractDetail.length / 2;
		if(contractDetail.length % 2 != 0)
			numberOfRows++;
		row = 0;
		grid = new Table(numberOfRows, numberOfColumns);
		this.grid = grid;
		grid.addKeyListener(this);
		grid.addFocusListener(this);
		
		grid.setNumberOfFrozenRows (1);
		grid.setNumberOfFrozenColumns (0) ;
		grid.setColMoving(false);
		grid.setRowMoving(false);
		grid.autoSizeRow(0);
	
		grid.setSpecificColors(titleFGColor, titleBGColor, dataFGColor, dataBGColor);
		grid.setSelectedRowColor(mpApplet.receiveParams.getGridColor("SelectedRowBG"), mpApplet.receiveParams.getGridColor("SelectedRowFG"));
		grid.setwindowBgColor(mpApplet.receiveParams.gridWndBgColor);
		grid.setGridLineColors(mpApplet.receiveParams.getMarketDepthColors("HorizontalGridColor"), 
				mpApplet.receiveParams.getMarketDepthColors("HorizontalGridColor"));
		grid.setVerticalGridLineColor(mpApplet.receiveParams.getMarketDepthColors("VerticalGridColor"));
		grid.setFont(mpApplet.receiveParams.marketWatchFonts);
		i=0;
		// Each row consumes up to two entries, putting labels in columns 0 and 2 and values in 1
		// and 3. A null or blank entry uses up its slot but not a column, so the next entry in
		// that row moves left.
		for(row = 0; row < numberOfRows; row++)
		{
			col = 0;
			String token = null;
			String fldToken = "";
			String valToken = "-";
			int index = -1;
			for(int j = 0; j<2 && i < contractDetail.length; j++, i++)
			{
				if(contractDetail[i] != null && contractDetail[i].trim().length() > 0)
				{
					token = contractDetail[i];
					index = token.indexOf(":");
					// Each entry must contain ':'. Without one, index is -1 and substring throws
					// StringIndexOutOfBoundsException.
					fldToken = token.substring(0, index).trim();
					grid.setCellValue(row, col, fldToken);
					grid.setCol3D(col, true);
					valToken = token.substring(index + 1).trim();
					
					// A value sent as the literal text "null" is shown as "-".
					if(valToken == null || valToken.trim().equalsIgnoreCase("null"))
						valToken = "-";
					col++;
					grid.setCol3D(col, true);
					grid.setCellValue(row, col, valToken);
					
					col++;
				}
			} 
			grid.setRowAlignment(row, Table.CENTER);
		}
		
		return grid;
	}
	
	/**
	 * Refetches using the given ticker and falls back to defaultFields when the fetch gives null.
	 * It then builds a new Table, fills it the same way createTable does, sizes it, adds it in the
	 * centre and repaints.
	 */
	public void refreshReport(String exchange, String scrip, String sID) 
	{
		searchTicker = scrip;
		this.exchange = exchange;
		int row = 0, col = 0, numberOfRows = 12, numberOfColumns = 4, i;
		Table newTable = null;
		if(grid != null)
		{
			newTable = (Table)getComponent(1);
			this.remove(grid);
		}
		contractDetail = loadCompanyInfo(searchTicker);
		if(contractDetail == null)
			contractDetail = defaultFields;
		// Same row count as createTable: ceil(entries / 2).
		numberOfRows = contractDetail.length / 2;
		if(contractDetail.length % 2 != 0)
			numberOfRows++;
		
		row = 0;
		grid = null;
		newTable = new Table(numberOfRows, numberOfColumns);
		grid = newTable;
		newTable.addKeyListener(this);
		newTable.addFocusListener(this);
		
		newTable.setNumberOfFrozenRows (1);
		newTable.setNumberOfFrozenColumns (0) ;
		newTable.setColMoving(false);
		newTable.setRowMoving(false);
		newTable.autoSizeRow(0);
	
		newTable.setSpecificColors(titleFGColor, titleBGColor, dataFGColor, dataBGColor);
		newTable.setSelectedRowColor(mpApplet.receiveParams.getGridColor("SelectedRowBG"), mpApplet.receiveParams.getGridColor("SelectedRowFG"));
		newTable.setwindowBgColor(mpApplet.receiveParams.gridWndBgColor);
		newTable.setGridLineColors(mpApplet.receiveParams.getMarketDepthColors("HorizontalGridColor"), 
				mpApplet.receiveParams.getMarketDepthColors("HorizontalGridColor"));
		newTable.setVerticalGridLineColor(mpApplet.receiveParams.getMarketDepthColors("VerticalGridColor"));
		newTable.setFont(mpApplet.receiveParams.marketWatchFonts);
		i=0;
		for(row = 0; row < numberOfRows; row++)
		{
			col = 0;
			String token = null;
			String fldToken = "";
			String valToken = "-";
			int index = -1;
			for(int j = 0; j<2 && i < contractDetail.length; j++, i++)
			{
				if(contractDetail[i] != null && contractDetail[i].trim().length() > 0)
				{
					token = contractDetail[i];
					index = token.indexOf(":");
					fldToken = token.substring(0, index).trim();
					newTable.setCellValue(row, col, fldToken);
					grid.setCol3D(col, true);
					valToken = token.substring(index + 1).trim();
					if(valToken == null || valToken.trim().equalsIgnoreCase("null"))
						valToken = "-";
					col++;
					grid.setCol3D(col, true);
					newTable.setCellValue(row, col, valToken);
					col++;
				}
			} 
			newTable.setRowAlignment(row, Table.CENTER);
			
		}
		// This path sizes the table and adds it itself, whereas createTable returns its table for
		// showReport to add.
		newTable.autoSizeTable();
		newTable.repaint();
		add(newTable, BorderLayout.CENTER);
		repaint();
	}
	/**
	 * Ignored unless both exchange and scrip are non-empty; it only updates the fields and the
	 * ticker panel selection and does not refetch.
	 */
	public void setExchangeScrip(String exchange, String scrip)
	{
		if(exchange.equalsIgnoreCase("") || scrip.equalsIgnoreCase(""))
			return;
		this.exchange = exchange;
		this.scrip =  scrip;
		if(tickerPanel != null)
			tickerPanel.selectExchangeScrip(exchange, scrip, false);
	}
	/**
	 * Builds "<CompanyInformationUrl>?Scrip=<UTF-8 encoded ticker>&Exchange=<exchange>" and splits
	 * the response on "^" into "label:value" entries. It returns null when executeURL fails or an
	 * exception is caught.
	 */
	private String[] loadCompanyInfo(String searchTicker) 
	{
		String[] contInfo  = null;
		DataURL dataURL = null;
		String url;
		String contractInfo = null;
		String exchg = exchange;
		try 
		{
			url =mpApplet.receiveParams.CompanyInformationUrl + "?Scrip="+
			URLEncoder.encode(searchTicker, "UTF-8")+
			"&Exchange="+ exchg;
			dataURL = new DataURL(url, null);
			mpApplet.showStatus.setMessage("Company Information Loading....");
			if(dataURL.executeURL()) {
				contractInfo = dataURL.GetValues();
				StringParser s1 = new StringParser();
				contInfo = s1.parseString(contractInfo, "^");
				// Fall back to placeholder fields when the service returns no details
				if(contInfo == null || contInfo.length <= 1)
				{
					if(searchTicker.indexOf("~") != -1)
					{
						defaultDerFields[defaultDerFields.length - 1] = contInfo[contInfo.length - 1];
						contInfo = defaultDerFields;
					}
					else
						contInfo = defaultFields;
				}
			}
			else
			{
				return contInfo;
				
			}
		}
		catch (Exception e) 
		{
			
		}
		return contInfo;
	}
	
	/**
	 * The layout is recomputed on every paint, so the children fit the current size before they
	 * are drawn.
	 */
	public void paint(Graphics g)
	{
		super.doLayout();
		super.paint(g);
	}
	/**
	 * Finds the column whose row-0 text matches columnName, ignoring case and surrounding spaces.
	 * It returns null when there is no grid and "" when no column matches.
	 */
	private String getCellValueByColumnName(String columnName, int rowNo)
	{
		if(grid == null)
			return null;
		for(int i = 0; i < grid.getNumberOfColumns(); i++)
			if(grid.getCellValue(0, i).trim().equalsIgnoreCase(columnName.trim()))
				return grid.getCellValue(rowNo, i);
		
		return "";
	}

	/**
	 * Every key press resets the window manager timer. Escape deletes this window, and any other
	 * key is passed on to the window manager.
	 */
	public void keyPressed(KeyEvent kE) 
	{
		mpApplet.windowManager.resetTimer();
		if(kE.getKeyCode() == KeyEvent.VK_ESCAPE)
			mpApplet.windowManager.deleteWindow(windowHandle);
		else
			mpApplet.windowManager.keyPressed(kE);
	}

	public void keyReleased(KeyEvent kE) 
	{
		
	}

	public void keyTyped(KeyEvent kE) 
	{
		
	}

	/**
	 * Focus is handed to the grid so that key events arrive through it.
	 */
	public void focusGained(FocusEvent focusEvent) 
	{
		if(grid != null)
			grid.requestFocus();
	}

	public void focusLost(FocusEvent focusEvent) 
	{
		
	}

	/**
	 * Hot keys take the same path as ordinary key presses.
	 */
	public void hotKeyPressed(KeyEvent kE) {
		keyPressed(kE);
	}
}
