/*
 * Keeps a rolling, numbered log of trigger events and shows it as a grid with a row context menu.
 * addTriggerToMap stores each event as one '^'-joined string under a rising counter and drops the
 * oldest entry once the limit is passed. showEventTracker builds a fresh Table from the map,
 * newest first. As the table's MenuInterface, the class also supplies the row menu and acts on its
 * choices: order forms, charts, row sizing, and Clear, which empties the log and refreshes the
 * table already on screen.
 */
package com.belmebex.mp2kmobile;

import com.belmebex.ui.grid.MenuInterface;
import com.belmebex.ui.grid.Table;

import java.awt.Color;
import java.awt.Panel;
import java.util.HashMap;
import java.util.StringTokenizer;

public class EventTracker implements MenuInterface {

	private Table grid;
	private HashMap map;
	/**
	 * Number of events added since creation or the last Clear; it is also the key of the newest
	 * entry.
	 */
	private int count;
	/**
	 * Marks which key to drop next; addTriggerToMap advances it after each removal.
	 */
	private int startID;
	private int maxRowsInEventTracker;
	private MPApplet mpApplet;
	
	EventTracker(MPApplet mpApplet){
		grid = null;
		map = null;
		count = 0;
		startID = 1;
		maxRowsInEventTracker = 51;
		// Slot 0 stays 'Auto Size Row'; getMenuOptions rewrites the slots from 1 onward on each
		// call.
		rowOptions = new String[14];
		rowOptions[0] = "Auto Size Row";
		this.mpApplet = null;
		this.mpApplet = mpApplet;
		// A configured limit M gives a threshold of M + 1 and a starting marker of M, so the map
		// keeps at most M entries.
		maxRowsInEventTracker = mpApplet.receiveParams.maxRowsInEventTracker+1;
		startID = mpApplet.receiveParams.maxRowsInEventTracker;
		map = new HashMap();
	}
	
	/**
	 * Stores each event as color^scrip^time^trigger^LTP^LTQ. The color must be text that
	 * Color.decode accepts, because updateTable decodes it. Scrip and trigger name are trimmed, so
	 * they must be non-null.
	 */
	public void addTriggerToMap(String scrip,String triggerName, String time, String LTP, String LTQ, String triggerColor){
		++count;
		map.put(new Integer(count), triggerColor+"^"+scrip.trim()+"^" + time + 
					 "^" + triggerName.trim() + "^" + LTP + "^" + LTQ);
		
		// drop the oldest entry once the limit is reached
		if ((count / maxRowsInEventTracker) >= 1){
			// Removes key startID - M + 1. With M = 50, the 51st event removes key 1 and startID
			// becomes 51; the 52nd removes key 2, leaving the newest 50.
			map.remove(new Integer(startID - maxRowsInEventTracker+2));
			startID++;
		}
	}
	
	public Panel showEventTracker(Color dataBGColor, Color dataFGColor, Color titleBGColor, Color titleFGColor){
		// The table has one row per stored entry plus a title row; grid is replaced on each call,
		// so menu actions act on the table built last.
		grid = new Table("Event Tracker", map.size()+1, 6, mpApplet);
		grid.addMenuInterface(this);
		grid.setNumberOfFrozenColumns(1);
		grid.setwindowBgColor(mpApplet.receiveParams.gridWndBgColor);
		grid.setSelectedRowColor(mpApplet.receiveParams.getGridColor("SelectedRowBG"), 
								  mpApplet.receiveParams.getGridColor("SelectedRowFG"));
		updateTable(grid, dataBGColor, dataFGColor, titleBGColor, titleFGColor);
		return grid;
	}
	
	private void updateTable(Table grid, Color dataFGColor, Color dataBGColor, Color titleBGColor, Color titleFGColor) {
		Color rowBgColor = Color.darkGray;
        grid.setCellValue(0,0,"Event ID");
        grid.setCellValue(0,1,"Scrip"); 
        grid.setCellValue(0,2,"Time"); 
        grid.setCellValue(0,3,"Trigger Name"); 
        grid.setCellValue(0,4,"LTP"); 
        grid.setCellValue(0,5,"LTQ");
        
        grid.setRow3D(0, false);
        grid.setCol3D(0, false);
        
        grid.setNumberOfFrozenRows(1);
        grid.setNumberOfFrozenColumns(0);
        grid.setRowAlignment(0, Table.CENTER);
        
        // Row 1 shows key count, row 2 shows key count - 1, and so on, newest first. Keys already
        // removed come back from String.valueOf as the text 'null' and are skipped.
        for (int row = 1; row <= maxRowsInEventTracker && row <= count ; row++) {
        	String scripTriggerString = String.valueOf(map.get(new Integer(count - row + 1)));
        		if (scripTriggerString != null && scripTriggerString.trim().length() >= 0 && !scripTriggerString.equalsIgnoreCase("null")) {
        			StringTokenizer st = new StringTokenizer(scripTriggerString, "^");
        			// The first field gives the row color, applied to every cell in the row; the
        			// ID column shows the map key.
        			rowBgColor = Color.decode(st.nextToken().trim());
	                grid.setCellValue(row,0, count - row + 1);
                    grid.setCellColor(row, 0, dataFGColor, rowBgColor);
                    
                    grid.setCellValue(row,1, st.nextToken());
                    grid.setCellColor(row, 1, dataFGColor, rowBgColor);
                    
                    grid.setCellValue(row,2, st.nextToken());
                    grid.setCellColor(row, 2, dataFGColor, rowBgColor);
                    
                    grid.setCellValue(row,3, st.nextToken());
                    grid.setCellColor(row, 3, dataFGColor, rowBgColor);
                    
                    grid.setCellValue(row,4, st.nextToken());
                    grid.setCellColor(row, 4, dataFGColor, rowBgColor);
                    
                    grid.setCellValue(row,5, st.nextToken());
                    grid.setCellColor(row, 5, dataFGColor, rowBgColor);
        		}
        }//for( )
		grid.setColAlignment(0,Table.CENTER);
		grid.setColAlignment(1,Table.LEFT);
		grid.setColAlignment(2,Table.CENTER);
		
		
		// Sizing runs after all values are set, so the columns fit their text.
		grid.autoSizeTable();
		
		
		grid.setTitleRowColor(titleFGColor, titleBGColor);

 }
	
	 private String[] rowOptions; 
     
	// implementation of MenuInterface
    public String[] getMenuOptions(boolean rowSelection, int rowColNumber) {
           int count = 1;
           int i=0;
           if (rowSelection) {
           rowOptions[count++] = new String("Seperator");
		   if(mpApplet.receiveParams.trading && MPApplet.ParametersInfo.tradingMenuFromEventTracker) {
              rowOptions[count++] = new String("Buy");
              rowOptions[count++] = new String("Sell");
           } //end of if( )
           
           if (mpApplet.receiveParams.chartingURL != null) {
	           for(i=0; i<mpApplet.ExchangeFields.exchanges.length; i++)
	           		 rowOptions[count++] = ("EOD Chart("+mpApplet.ExchangeFields.exchanges[i]+")");
	           for(i=0; i<mpApplet.ExchangeFields.exchanges.length; i++)
	           		 rowOptions[count++] = ("Intraday Chart ("+mpApplet.ExchangeFields.exchanges[i]+" )");
           }
           
           rowOptions[count++] = new String("Seperator");
           rowOptions[count++] = new String("Clear");
           
           } //end of if( )
           return rowSelection ? rowOptions : null;
    } //end of getMenuOptions( )
     
    public void selectItem(String selectedOption, int rowNumber, 
                                  int colNumber, boolean rowSelection) {
        
    	
    	// Column 1 holds the scrip, which is used as the instrument for orders and charts.
    	String UMC = grid.getCellValue(rowNumber,1).trim();
    	if(selectedOption.trim().equalsIgnoreCase("Buy"))
            mpApplet.openOrderForm("Buy", UMC, "", "", "");
        if(selectedOption.equalsIgnoreCase("Sell"))
            mpApplet.openOrderForm("Sell", UMC, "", "", "");
        
		if (selectedOption.equalsIgnoreCase("Auto Size Row"))  {
                grid.autoSizeRow(rowNumber);
                grid.repaint();
		}
 
		
		// The exchange is the text between '(' and the last character: 'EOD Chart(EX)' gives 'EX',
		// while 'Intraday Chart (EX )' gives 'EX ' with a trailing space.
		if(selectedOption.toUpperCase().startsWith("EOD"))
			mpApplet.addChartPage(UMC, selectedOption.substring(selectedOption.indexOf("(")+1, selectedOption.length()-1), null, "EOD");

		if(selectedOption.toUpperCase().startsWith("INTRADAY"))
			mpApplet.addChartPage(UMC, selectedOption.substring(selectedOption.indexOf("(")+1, selectedOption.length()-1), null, "I");
		
		// Clearing resets the counter and startID, so the removal offsets match the new keys.
		if (selectedOption.equalsIgnoreCase("Clear")){
			map.clear();
			count = 0;
			startID = mpApplet.receiveParams.maxRowsInEventTracker;
	
				// When the window is showing, a new table is built only to copy its size and
				// content into the displayed one. grid is then pointed back at the displayed table
				// so later menu actions read its cells.
				if(mpApplet.eventTrackerFrame.isShowing()){
				Table oldTable = (Table)mpApplet.eventTrackerFrame.getComponent(0); 
				Table newTable = (Table) showEventTracker(mpApplet.receiveParams.getMarketDepthColors("dataBGColor"),mpApplet.receiveParams.getMarketDepthColors("dataFGColor"),mpApplet.receiveParams.getMarketDepthColors("titleBGColor"),mpApplet.receiveParams.getMarketDepthColors("titleFGColor"));
				oldTable.setNumberOfRows(newTable.getNumberOfRows());
				oldTable.setNumberOfColumns(newTable.getNumberOfColumns());
				oldTable.replaceContent(newTable.getContent());
				oldTable.autoSizeTable();
				grid = oldTable;
				newTable = null;
				oldTable.repaint();
				}	
		}
    }
	}
