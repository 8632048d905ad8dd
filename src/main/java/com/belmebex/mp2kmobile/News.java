/*
 * Keeps a bounded, id-numbered set of news packets loaded from a configured URL and shows them in
 * a grid with a Refresh button and a detail window. The constructor starts a background load
 * through run(), which parses the response into NewsPacket objects and stores each one through
 * InterpretReports. showNews builds the Table and fills it with updateTable, placing the newest id
 * on the first data row. Grid menu choices come back through selectItem, which auto-sizes the
 * grid, opens the detail frame or passes the item's URL to the applet. The reports map is shared
 * by the loader threads and the UI thread and is locked on the map itself, while loads lock on
 * this object.
 */
package com.belmebex.mp2kmobile;

import com.belmebex.broadcast.datafeed.DiagnosticInfo;
import com.belmebex.broadcast.datafeed.NewsPacket;
import com.belmebex.ui.grid.GridEventInterface;
import com.belmebex.ui.grid.MenuInterface;
import com.belmebex.ui.grid.Table;
import com.belmebex.util.dataurl.DataURL;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.StringTokenizer;

public class News implements GridEventInterface,
			     MenuInterface   ,
			     WindowListener,
			     ComponentListener,
			     ActionListener,
			     Runnable {

	/**
	 * Maps an Integer news id, counting up from 1, to its NewsPacket; every access locks on this
	 * map.
	 */
	HashMap reports;
	private final String DELIMITER      = "#";
	private final int    NUMBEROFNEWSFIELD = 10;

	/**
	 * The detail frame is held at this fixed size: componentResized snaps it back, and the child
	 * bounds in showDetailedNews are computed from these two values.
	 */
	private int detailedNewsFrameWidth  = 450;
	private int detailedNewsFrameHeight = 300;
	private int numOfColumns            = 0  ;

	private Image iconImage             = null;


	/**
	 * Last id handed out by InterpretReports; it also serves as the key of the newest stored
	 * report.
	 */
	private int newsID                  = 0  ;


	private Table grid                  = null;
	private Frame          detailedNewsFrame         = null;

	// Properties.
	private Color  dataFGColor   = Color.white;
	private Color  dataBGColor   = Color.black;

	private Color  detailedNewsBG  = Color.white;
	private Color  detailedNewsFG  = Color.black;

	/**
	 * One more than the number of news items requested, because the grid's row 0 is the title row.
	 */
	private int maxRecordsForDisplay = 51;
	/**
	 * Key shown on the first data row; once the store is full it equals the newest id.
	 */
	private int startNewsId = 1;

	private MPApplet mpApplet = null;
	private java.awt.Button refreshButton     = null;
	/**
	 * Set by the refresh thread so that run() asks only for items after the newest stored report
	 * and then tells the applet to redraw.
	 */
	private boolean refresh = false;

	/**
	 * Starts loading at once, so reports may already be filling before showNews builds the grid.
	 */
	News(Image iconImage, MPApplet mpApplet) {		
		this.iconImage = iconImage;
		this.mpApplet  = mpApplet;
		this.reports = new HashMap();
		this.numOfColumns = 5;
		this.maxRecordsForDisplay = mpApplet.receiveParams.numOfNewsItems+1;
		startNewsId = mpApplet.receiveParams.numOfNewsItems;
		Thread t = new Thread(this,"Load News Thread.");
		t.start();
	}


	/**
	 * Stores the packet under the next id and, once the store is full, evicts the oldest entry.
	 * Example with 50 items (max 51, start 50): ids 1 to 50 are only added; at id 51 it removes
	 * key 50-51+2=1 and start becomes 51, leaving keys 2 to 51; at id 52 it removes key 2, and so
	 * on.
	 */
	public void InterpretReports(NewsPacket newsPacket) {
		synchronized (reports) {
		this.reports.put(new Integer(++newsID),newsPacket);
		// Remove object.
		if ( (newsID / maxRecordsForDisplay) >= 1 ) {
			this.reports.remove(new Integer(startNewsId-maxRecordsForDisplay+2));
			startNewsId++;
		}
		}
	}

	/**
	 * Changes only the window size; startNewsId and the stored entries are left as they are.
	 */
	public void setMaxNumOfRecords(int numRcds) {
		this.maxRecordsForDisplay = numRcds+1;
	}


	/**
	 * Row r shows the report with id startNewsId-r+1, so the newest id appears on row 1 and older
	 * ones follow below; ids that are missing or evicted leave their rows untouched.
	 */
	private void updateTable(Table grid, Color dataFGColor, Color dataBGColor, Color titleBGColor, Color titleFGColor) {
		/* Set Title */	

		grid.setCellValue(0, 0, "NewsID");
		grid.setCellValue(0, 1, "HeadLine");
		grid.setCellValue(0, 2, "DateTime");
		grid.setCellValue(0, 3, "Category");
		grid.setCellValue(0, 4, "Source"  );

		grid.setRow3D(0,false);
		grid.setCol3D(0,false);

		grid.setNumberOfFrozenRows(1);
		grid.setNumberOfFrozenColumns(0);
		grid.setRowAlignment(0 ,Table.CENTER);

		NewsPacket newsPacket = null;



		synchronized (reports) {
		for ( int row = 1 ; row <= maxRecordsForDisplay ; row++ ) {

			newsPacket = (NewsPacket)reports.get(new Integer(startNewsId-row+1));

			if ( newsPacket == null) continue;
			grid.setCellValue     (row, 0,startNewsId-row+1);
			grid.setCellColor     (row, 0, dataFGColor, dataBGColor);
			grid.setCellValue     (row, 1,newsPacket.getHeadLine());
			grid.setCellColor     (row, 1, dataFGColor, dataBGColor);
			grid.setCellValue     (row, 2,newsPacket.getDateTime());
			grid.setCellColor     (row, 2, dataFGColor, dataBGColor);
			grid.setCellValue     (row, 3,newsPacket.getCategory());
			grid.setCellColor     (row, 3, dataFGColor, dataBGColor);
			grid.setCellValue     (row, 4,newsPacket.getSource());
			grid.setCellColor     (row, 4, dataFGColor, dataBGColor);
		}
		}

		grid.setColAlignment (0,2);
		grid.setColAlignment (1,0);
		grid.setColAlignment (2,2);
		grid.setColAlignment (3,0);
		grid.setColAlignment (4,0);
		grid.autoSizeTable();
		grid.setTitleRowColor(titleFGColor,titleBGColor);
	}

	public Panel showNews(Color dataBGColor, Color dataFGColor, Color titleBGColor, Color titleFGColor, Color detailedNewsBG, Color detailedNewsFG) {
		this.dataBGColor   = dataBGColor;
		this.dataFGColor   = dataFGColor;
		this.detailedNewsBG  = detailedNewsBG;
		this.detailedNewsFG  = detailedNewsFG;

		// The grid is created with maxRecordsForDisplay rows, so it has room for the title row
		// plus every stored item.
		grid = new Table("news",maxRecordsForDisplay,numOfColumns,mpApplet);
		grid.addMenuInterface(this);
		grid.addGridEventListener(this);
		grid.setSelectedRowColor(mpApplet.receiveParams.getGridColor("SelectedRowBG"),mpApplet.receiveParams.getGridColor("SelectedRowFG"));
		updateTable(grid,dataBGColor,dataFGColor,titleBGColor,titleFGColor);
		return makeNewsPanel(grid);
	}

	public Panel makeNewsPanel(Panel grid) {
		Panel mainPanel = new Panel(new BorderLayout());
		Panel topPanel    = new Panel();
		// The four empty panels in this one-row grid put the Refresh button in the middle of five
		// equal cells.
		GridLayout gL = new GridLayout(1,5);
		gL.setHgap(20);
		topPanel.setLayout(gL);		
		refreshButton = new java.awt.Button("Refresh");
		refreshButton.addActionListener(this);		
		topPanel.add(new Panel());
		topPanel.add(new Panel());
		topPanel.add(refreshButton);
		topPanel.add(new Panel());
		topPanel.add(new Panel());
		mainPanel.add(topPanel,BorderLayout.NORTH);
		mainPanel.add(grid,BorderLayout.CENTER);
		return mainPanel;
	}

	public void onGridEventMouseClicked(MouseEvent mE) {
	}
	

	/**
	 * The option strings must match the ones selectItem compares against.
	 */
	public String[] getMenuOptions(boolean rowSelection, int rowColNumber) {
		if ( rowSelection ) {
			String menuOptions[] = {"Detailed News","Auto Size Row"};
			return menuOptions;
		} else {
			String menuOptions[] = {"Auto Size Column"};
			return menuOptions;
		}
	}

	public void exit() {
		if ( detailedNewsFrame != null ) {
			detailedNewsFrame.dispose();
		}
	}

	/**
	 * Takes the id text from column 0 of the grid, so that id must still be in reports. Items
	 * without full text go to the applet as a URL; the others reuse one frame, which is cleared
	 * and laid out again.
	 */
	private void showDetailedNews(String newsID) {
		NewsPacket nI;
		synchronized (reports) {
			nI = (NewsPacket)reports.get(new Integer (newsID.trim()));
		}

		if ( ! nI.isFullText() ) {
			mpApplet.showHTMLReports(nI.getURL());
		} else {

			if ( detailedNewsFrame == null ) {
				detailedNewsFrame = new Frame(nI.getHeadLine()+" ( "+nI.getDateTime()+" )");
			} else {
				detailedNewsFrame.setTitle(nI.getHeadLine()+" ( "+nI.getDateTime()+" )");
				detailedNewsFrame.removeAll();
			}
			detailedNewsFrame.setFont(new Font("Arial",Font.PLAIN,10));
			detailedNewsFrame.setBackground(detailedNewsBG);
			detailedNewsFrame.setForeground(detailedNewsFG);
			detailedNewsFrame.addWindowListener(this);
			detailedNewsFrame.addComponentListener(this);
			// With a null layout, the fixed bounds set below place the children. Example at
			// 450x300: the info panel is at y=20 with height 55, the headline is at y=95 with
			// height 55, and the text area is at y=170 with height 113.
			detailedNewsFrame.setLayout(null);
			detailedNewsFrame.setIconImage(iconImage);


			Panel panel1 = new Panel();
			panel1.setLayout(new java.awt.GridLayout(2,3));
			Label lblSource          = new Label("Source"  );
			Label lblSource1         = new Label(nI.getSource());
			Label lblCategory        = new Label("Category");
			Label lblCategory1       = new Label(nI.getCategory());
			Label lblDatetime        = new Label("Datetime")     ;
			Label lblDatetime1       = new Label(nI.getDateTime());

			panel1.add(lblSource    );
			panel1.add(lblCategory  );
			panel1.add(lblDatetime);
			panel1.add(lblSource1);
			panel1.add(lblCategory1);
			panel1.add(lblDatetime1);
			detailedNewsFrame.add(panel1);

			Panel panel2 = new Panel();
			panel2.setLayout(new java.awt.GridLayout(2,1));
			Label lblHeadLine  = new Label("HeadLine") ;
			TextField txtHeadLine = new TextField(nI.getHeadLine());
			panel2.add(lblHeadLine);
			panel2.add(txtHeadLine);
			detailedNewsFrame.add(panel2);

			TextArea textArea       = new TextArea(nI.getFullText(),200,10,TextArea.SCROLLBARS_VERTICAL_ONLY);
			detailedNewsFrame.add(textArea);
			txtHeadLine.setEditable(false);
			textArea.setEditable(false);
			panel1.setBounds(3,20,detailedNewsFrameWidth-6   ,(detailedNewsFrameHeight/4)-20);
			panel2.setBounds(3,(detailedNewsFrameHeight/4)+20,detailedNewsFrameWidth-6   ,(detailedNewsFrameHeight/4)-20);
			textArea.setBounds(3,(detailedNewsFrameHeight/2)+20  ,detailedNewsFrameWidth-6   ,(detailedNewsFrameHeight/2)-37);

			// Centers the frame on the screen of the grid's toolkit.
			detailedNewsFrame.setBounds      ((grid.getToolkit().getScreenSize().width  - detailedNewsFrameWidth )/2,(grid.getToolkit().getScreenSize().height - detailedNewsFrameHeight)/2,detailedNewsFrameWidth ,detailedNewsFrameHeight);
			detailedNewsFrame.setVisible(true);
		}
	}

	public void selectItem (String selectedOption, int rowNumber, int colNumber,boolean rowSelection) {

		if ( selectedOption.trim().equalsIgnoreCase("Detailed News") ) {
			// Column 0 of the clicked row holds the news id written there by updateTable.
			showDetailedNews(grid.getCellValue(rowNumber,0));
			return;
		} else if ( selectedOption.trim().equalsIgnoreCase("Auto Size Column") ) {
			grid.autoSizeColumn(colNumber);
			grid.repaint();
			return;			
		} else if ( selectedOption.trim().equalsIgnoreCase("Auto Size Row") ) {
			grid.autoSizeRow(rowNumber);
			grid.repaint();
			return;						
		}
	}

	public void windowActivated(WindowEvent e) {
	}
	public void windowClosed(WindowEvent e) {
	}

	/**
	 * Closing only hides the frame so that showDetailedNews can reuse it; exit() disposes of it.
	 */
	public void windowClosing(WindowEvent e) {
		if ( e.getSource() == detailedNewsFrame ) {
			detailedNewsFrame.setVisible(false);
		}
	}

	public void windowDeactivated(WindowEvent e) {
	}

	public void windowDeiconified(WindowEvent e) {
	}

	public void windowIconified(WindowEvent e) {
	}

	public void windowOpened(WindowEvent e) {
	}

	public void componentHidden(ComponentEvent e) {
	}
	public void componentMoved(ComponentEvent e) {
	}
	/**
	 * Undoes any user resize and recenters, which keeps the absolute child bounds valid.
	 */
	public void componentResized(ComponentEvent e) {
		if ( e.getSource() == detailedNewsFrame ) {
			detailedNewsFrame.setSize(detailedNewsFrameWidth,detailedNewsFrameHeight);
			detailedNewsFrame.setLocation    ((grid.getToolkit().getScreenSize().width  - detailedNewsFrameWidth )/2,(grid.getToolkit().getScreenSize().height - detailedNewsFrameHeight)/2);
		}
	}	
	public void componentShown(ComponentEvent e) {
	}

	/**
	 * Does nothing when no live news URL is configured. It asks for maxRecordsForDisplay-1 items;
	 * on refresh it also sends the DateTime of the newest stored report.
	 */
	public synchronized void run() {
		NewsPacket newsPacket = null;
		DiagnosticInfo diagnostics = null;
		DataURL dataURL  = null;

		if ( mpApplet.receiveParams.liveNewsURL == null || mpApplet.receiveParams.liveNewsURL.trim().length() <= 0 ) return;

		try {
			if ( refresh ) {
				NewsPacket nI = (NewsPacket)reports.get(new Integer (newsID));
				dataURL  = new DataURL(mpApplet.receiveParams.liveNewsURL.trim()+"?"+"numOfRecords="+(maxRecordsForDisplay-1)+"&DateTime="+URLEncoder.encode(convertDateTime(nI.getDateTime())),null);
			} else {
				dataURL  = new DataURL(mpApplet.receiveParams.liveNewsURL.trim()+"?"+"numOfRecords="+(maxRecordsForDisplay-1),null);
			}
			dataURL.setDisplayInterface(mpApplet);
			if ( ! dataURL.executeURL()) {
				mpApplet.showStatus.setMessage("Unable to load news from database ...");
				return;
			}
			String dataString = null;
			if ( (dataString = dataURL.GetValues()) == null ) return;
			dataString = dataString.trim();
			diagnostics = new DiagnosticInfo(null);
			// The response is a "#"-separated list that must begin with "$Success"; parsing stops
			// at "$End" or when the tokens run out.
			StringTokenizer stPacket = new StringTokenizer(dataString, "#");
			if ( stPacket.hasMoreTokens() == false ) return;
			if ( stPacket.nextToken().trim().equalsIgnoreCase("$Success") == false ) return;
			try {
				while(stPacket.hasMoreTokens()) {
					newsPacket = new NewsPacket(diagnostics,10);
					String temp = stPacket.nextToken().trim();
					if ( temp.equalsIgnoreCase("$End") == true ) break;
					// With delimiters returned, a packet such as "3^..." yields "3", then "^",
					// then the fields, so the nextToken call below skips the first "^" after the
					// service number.
					StringTokenizer stFields = new StringTokenizer(temp, "^", true);
					int serviceNumber = Integer.parseInt(stFields.nextToken().trim());
					stFields.nextToken();
					// Packets that InterpretNews rejects with null are skipped and get no id.
					if ( newsPacket.InterpretNews(stFields,serviceNumber) == null ) continue;
					InterpretReports(newsPacket);
				}
			} catch (Exception e) { return; }
			// Only a refresh asks the applet to redraw the news; the flag is cleared afterwards.
			if ( refresh ) {
				mpApplet.refreshNewsReport();
				refresh = false;
			}
		} catch(Exception e) {
		}

	}

	public void actionPerformed(ActionEvent aE) {
		if ( aE.getActionCommand().trim().equalsIgnoreCase("Refresh") ) {
			// Each click starts a new thread. Loads run one at a time, and the refresh flag is set
			// only once any earlier load has finished.
			Thread t = new Thread(new Runnable() {
				public void run() {
					synchronized (News.this) {
						refresh = true;
						// run() is synchronized on the same object this thread already holds, so
						// the call re-enters the lock and does not block.
						News.this.run();
					}
				}
			},"News Refresh Thread.");
			t.start();
		}		
	}

	/**
	 * Keeps characters 0 to 9 and everything from index 12, each trimmed and joined by one space;
	 * indexes 10 and 11 are dropped, so the input needs at least 12 characters.
	 */
	public String convertDateTime(String dateTime) {
		return dateTime.substring(0,10).trim()+" "+dateTime.substring(12).trim();
	}
}
