package com.belmebex.mp2kmobile;

import com.belmebex.util.StringParser;
import com.belmebex.util.dataurl.DataURL;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.util.StringTokenizer;

/**
 * This class shows the market status
 */
public class MarketStatus extends Panel {
	
		/**Object to access parameters,Utilities etc*/
		private MPApplet mpApplet = null;
		
		/**Holds the windowHandle passed*/
		private long windowHandle = Long.MAX_VALUE;
		
		/**The labels for displaying markets status */
		private Label lblMarket, lblStatus, lblMktName[], lblCurrentStatus[];

		/**Holds the MarketStatus properties in the Format ExchangeName ^ Market Status*/
		private String[] marketStatus;
		
		/**The panel which holds the Labels*/
		private Panel mktStatusPanel;

		/**Constant to hold the width of the Mkt Status Panel*/
		private int mktStatusPanelWidth = 600;

		/**Constant to hold the height of the Mkt Status Panel*/
		private int mktStatusPanelHeight = 150;
		
		/**Counter to hold the number of markets*/
		private int mktStatusCount = 0;
		
		/**String to hold the current status of a market - open/close*/
		private String status = null;

		/**
	     * Contructor which builds the Panel for Market Status
	     * @param windowHandle : The handle passed by the caller
	     * @param mpApplet : Object to access parameters
	     * @param x : x position of the panel
	     * @param y : y position of the panel
	     */		
		public MarketStatus(long windowHandle, MPApplet mpApplet, int x, int y) {
			
			// Position from setLocation is overridden by setBounds, so x and y decide where the
			// panel sits.
			this.windowHandle = windowHandle;
			this.mpApplet = mpApplet;
	
			setLayout(new BorderLayout());
			setLocation((getToolkit().getScreenSize().width - mktStatusPanelWidth) / 2,
			y + (getToolkit().getScreenSize().height - mktStatusPanelHeight) / 2);
			setBounds(x,y,mktStatusPanelWidth,mktStatusPanelHeight);					
			setBackground(Color.white);
			setForeground(Color.black);

			createMarketStatusPanel();	

			getToolkit();
			add(mktStatusPanel);
		}
		
		/**
	     * Creates the market status panel
	     * @return void	    
	     */		
		private void createMarketStatusPanel() {
		
			// An empty array from a failed load still gives a panel with just the header row.
			marketStatus = loadMarketStatus();

			mktStatusPanel = new Panel();
			// One header row plus one row per market, with two columns.
			mktStatusPanel.setLayout(new GridLayout(marketStatus.length+1,2,1,1));		
			lblMarket = new Label("Exchange");
			lblMarket.setAlignment(Label.CENTER);
			lblMarket.setBackground(Color.gray);
			lblMarket.setForeground(Color.white);
			lblMarket.setFont(mpApplet.receiveParams.marketWatchFonts);
			lblStatus = new Label("Market");
			lblStatus.setAlignment(Label.CENTER);
			lblStatus.setBackground(Color.gray);
			lblStatus.setForeground(Color.white);
			lblStatus.setFont(mpApplet.receiveParams.marketWatchFonts);			
			mktStatusPanel.add(lblMarket);
			mktStatusPanel.add(lblStatus);

			// The array is twice the market count, but each loop pass writes at mktStatusCount and
			// mktStatusCount+1 while the counter goes up by one, so each pass overwrites the
			// previous pass's status slot; the panel still receives every label.
			lblCurrentStatus = new Label[marketStatus.length*2];
			mktStatusCount = 0;
			while (mktStatusCount < marketStatus.length) {
				StringTokenizer st = new StringTokenizer(marketStatus[mktStatusCount],"^");
				lblCurrentStatus[mktStatusCount] = new Label();
				lblCurrentStatus[mktStatusCount].setAlignment(Label.CENTER);
				lblCurrentStatus[mktStatusCount].setBackground(Color.lightGray);
				lblCurrentStatus[mktStatusCount].setFont(mpApplet.receiveParams.marketWatchFonts);
				lblCurrentStatus[mktStatusCount].setForeground(Color.black);
				mktStatusPanel.add(lblCurrentStatus[mktStatusCount]);				
				// Each entry must hold "name^status". An entry without "^" throws
				// NoSuchElementException, since the second token is read unguarded.
				lblCurrentStatus[mktStatusCount].setText(st.nextToken());
				lblCurrentStatus[mktStatusCount+1] = new Label();
				lblCurrentStatus[mktStatusCount+1].setAlignment(Label.CENTER);
				lblCurrentStatus[mktStatusCount+1].setBackground(Color.lightGray);
				lblCurrentStatus[mktStatusCount+1].setFont(mpApplet.receiveParams.marketWatchFonts);
				status = st.nextToken();
				// Only "Open", ignoring case and surrounding space, is shown in blue; any other
				// status is shown in red.
				if (status.trim().equalsIgnoreCase("Open")) {
					lblCurrentStatus[mktStatusCount+1].setForeground(Color.blue);
				}
				else {
					lblCurrentStatus[mktStatusCount+1].setForeground(Color.red);
				}
				mktStatusPanel.add(lblCurrentStatus[mktStatusCount+1]);
				lblCurrentStatus[mktStatusCount+1].setText(status);				
				mktStatusCount+=1;
			}
		}
		
		/**
	     * Loads the market status from the market status URL
	     * @return String[]	    
	     */		
		public String[] loadMarketStatus() {

			String[] mktstatus = new String[0];
			String marketStatusStr = null;
			
			try {				
				// Any failure while fetching or parsing is caught and reported, and an empty array
				// is returned. The same empty result comes back when the URL call reports failure
				// or returns a blank string.
				DataURL dataURL = new DataURL(mpApplet.receiveParams.marketStatusURL + "?", null);
				
				if(!dataURL.executeURL())
					return mktstatus;
					
				marketStatusStr = dataURL.GetValues();

				StringParser sp = new StringParser();
				if (marketStatusStr!=null && marketStatusStr.trim().length() > 0) {
					mktstatus = sp.parseString(marketStatusStr, "~");
				}
			}
			catch(Exception e) {
				System.out.print("Exception in loading market satus" + e.getLocalizedMessage());
			}
			
			return mktstatus;						
		}

		/**
	     * Overidden method from the Component class to make the MarketStatus class
		 * Visible/Invisible 
	     * @param isVisible : Paramter which hold the state which can be true/false
	     * @return void	    
	     */			
		public void setVisible(boolean isVisible) {
			// Only the inner panel is shown or hidden; the outer panel keeps its own visibility.
			mktStatusPanel.setVisible(isVisible);
		}
}
