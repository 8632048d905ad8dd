/*
 * Shows broadcast messages in a frame with three pages (exchange, trading and intraday calls) and
 * can dock its content panel into the applet's window manager. Each page is a MessageControl card
 * in a CardLayout, and the int field messageType picks the visible card and the button colours.
 * Messages come in through the add methods, which call the matching show method to render or file
 * the text by category. When broadcastFileOn is set, the add methods then append a timestamped
 * line to a per-day file. At construction, today's files are read back through loadMessages, which
 * replays each line through the show methods only, so nothing is written again. A background
 * thread redraws the selected page every second.
 */
package com.belmebex.mp2kmobile;

import com.belmebex.ui.message.control.MessageControl;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.CardLayout;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.PopupMenu;
import java.awt.SystemColor;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;

public class BroadcastMessages extends Frame implements WindowListener, KeyListener,ActionListener,ItemListener,MouseListener{

	/**
	 * Source of the receiveParams settings, the window manager, the status panel and the fallback
	 * font used throughout.
	 */
	private MPApplet mpApplet = null;
	/**
	 * Page codes stored in messageType; both switches in showMessages act only on these three
	 * values.
	 */
	private final int EXCHANGE_MESSAGE = 1;
	private final int TRADING_MESSAGE = 2;
	private final int INTRADAYTRADING_MESSAGE = 3;
	/**
	 * Card names that showMessages passes to cLayout.show; the cards are registered under these
	 * through addLayoutComponent, separately from the short names given to centerPanel.add.
	 */
	private final String EXCHANGEMESSAGE = "Exchange Message";
	private final String TRADINGMESSAGE = "Trading Message";
	private final String INTRADAYTRADINGMESSAGE = "Intraday Calls";
	
	/**
	 * The window opens on the trading page.
	 */
	private int messageType = TRADING_MESSAGE;
	
	private Button btnExchangeMessage = null;
	private Button btnTradingMessage = null;
	private Button btnIntradayTradingMessage = null;
	
	private TextArea txtAreaExchangeMessages = null;
	private TextArea txtAreaIntradayTradingCalls = null;
	private TextArea txtAreaTradingMessages = null;
	
	private MessageControl exchangeMsgPanel = null;
	private MessageControl tradingMsgPanel = null;
	private MessageControl intradayMsgPanel = null;
	
	/**
	 * Each maps an upper-cased category name to its stored lines. Each stays null until the
	 * matching add...Categories call, and while it is null the show method uses the uncategorised
	 * path that writes straight into the panel.
	 */
	private Hashtable tradingCategories = null;
	private Hashtable exchangeCategories = null;
	private Hashtable intradayCallsCategories = null;
	
	private Choice chcTradingCategories = null;
	private Choice chcExchangeCategories = null;
	private Choice chcIntradayCategories = null;
	
	private Panel topPanel = null;
	
	private Checkbox chkDock = null;
	
	private PopupMenu popupMenu = null;
	private MenuItem showHideMenu = null;
	
	/**
	 * heightWhenDocked is replaced in the constructor by the ParametersInfo value before any
	 * docking can happen.
	 */
	private int width = 700,height=320,heightWhenDocked = 90;
	/**
	 * Default folder; createMessageFiles replaces it with receiveParams.broadcastFilePath only
	 * when broadcast files are on. loadMessages reads from whatever value is held when it runs.
	 */
	private String broadcastFilePath = "C:\\Temp";
	private CardLayout cLayout = null;
	private Panel centerPanel = null;
	/**
	 * Each stays null when its font parameter is absent or the Font cannot be built. The show
	 * methods then fill it in from the showStatus font on first use.
	 */
	private Font exchgMsgFont = null,intradayMsgFont = null,tradingMsgFont = null;
	private Font btnTitleFont = new Font("DialogInput",Font.BOLD,12);
	/**
	 * Opened by createMessageFiles and positioned at the end of today's file. They stay null when
	 * files are off, or when opening fails before that assignment is reached.
	 */
	public RandomAccessFile exchangeFile  = null,intradayFile  = null,tradingFile  = null; 
	
	/**
	 * Holds the toolbar and the page cards; docking moves this panel between the frame and the
	 * window manager.
	 */
	private BroadcastComponent broadcastComponent;

	/**
	 * Panel whose own thread calls showMessages once a second, so page selection and button
	 * colours are reapplied even without paint events.
	 */
	private class BroadcastComponent extends Panel implements Runnable {
		
		/**
		 * Started in the constructor, before the outer constructor has built the toolbar or pages.
		 */
		Thread t = null;
		Graphics g = null;

		BroadcastComponent() {
			t = new Thread(this, "Broadcast Messages");
			t.start();
		}		
		/**
		 * Reapplies the current page and button colours after the normal panel paint.
		 */
		public void paint(Graphics g) {
			super.paint(g);
			showMessages();
		}
		/**
		 * The loop has no exit condition. It sleeps before its first call and swallows every
		 * exception, so a call made before the pages exist just waits for the next tick.
		 */
		public void run() {
			while (true) {
				try {
					Thread.sleep(1000);
					showMessages();
				} catch (Exception e) {
				}
			}
		}
	}
	/**
	 * The build order matters: the content panel must exist before createTopPanel and
	 * createCentrePanel add to it. The toolbar must exist before createCentrePanel, because that
	 * method calls showMessages, which colours the buttons. The fonts must be resolved before
	 * createCentrePanel applies them.
	 */
	public BroadcastMessages(String title, Image icon, MPApplet applet) {
		
		super(title);
		this.mpApplet = applet;
		addWindowListener(this);
		addKeyListener(this);

		this.setBackground(Color.white);
		this.setForeground(Color.black);
		
		setIconImage(icon);
		// Centres the default-sized window on the screen.
		setBounds((getToolkit().getScreenSize().width - width)/2,(getToolkit().getScreenSize().height - height)/2,width, height);
		setResizable(true);

		// Creating the panel starts its refresh thread at once.
		broadcastComponent = new BroadcastComponent();
		broadcastComponent.setLayout(new BorderLayout());
		add(broadcastComponent);
		
		 createTopPanel();
		
		 // A font spec that makes the Font constructor throw leaves the field null, so that page
		 // keeps its default font.
		 if(mpApplet.receiveParams.exchgBroadcastMessageFont != null ){
				try{
					exchgMsgFont = new Font(mpApplet.receiveParams.exchgBroadcastMessageFont,mpApplet.receiveParams.exchgBroadcastMessageStyle,mpApplet.receiveParams.exchgBroadcastMessagePtSize);
				}catch(Exception e){
					exchgMsgFont = null;
				}
			}
			
			if(mpApplet.receiveParams.tradingBroadcastMessageFont != null ){
				try{
					tradingMsgFont = new Font(mpApplet.receiveParams.tradingBroadcastMessageFont,mpApplet.receiveParams.tradingBroadcastMessageStyle,mpApplet.receiveParams.tradingBroadcastMessagePtSize);
				}catch(Exception e){
					tradingMsgFont = null;
				}
			}
			
			if(mpApplet.receiveParams.intradayBroadcastMessageFont != null ){
				try{
					intradayMsgFont = new Font(mpApplet.receiveParams.intradayBroadcastMessageFont,mpApplet.receiveParams.intradayBroadcastMessageStyle,mpApplet.receiveParams.intradayBroadcastMessagePtSize);
				}catch(Exception e){
					intradayMsgFont = null;
				}
			}
		 
		 createCentrePanel();
		 
		 addPopupMenus();
		 
		 heightWhenDocked = MPApplet.ParametersInfo.heightOfDockedMessageWindow;
		 
		 // Only this call opens the files and can change broadcastFilePath; the loadMessages calls
		 // below run either way.
		 if(mpApplet.receiveParams.broadcastFileOn){
			 createMessageFiles();
		 }
		// Replays today's files in this order: trading, exchange, then intraday. No categories are
		// registered yet, so every replayed line takes the uncategorised path. Each replayed
		// trading or intraday line also switches the page, so the last non-empty file of those two
		// decides the page shown first.
		loadMessages("TradingMessage");
		loadMessages("ExchangeMessage");
		
		// Intraday history is skipped here when the server supplies it instead.
		if(!MPApplet.ParametersInfo.loadIntradayMessagesFromServer){
			loadMessages("IntradayMessage");
		}
	}
	
	/**
	 * The three page items carry the action commands that actionPerformed matches, and the toolbar
	 * item's label decides whether it hides or shows.
	 */
	private void addPopupMenus(){
		
		popupMenu = new PopupMenu();
		
		// A label starting with "Hide" means the toolbar is currently shown; actionPerformed
		// checks only that prefix.
		showHideMenu = new MenuItem("Toolbar");
		showHideMenu.setLabel("Hide Toolbar");
		showHideMenu.addActionListener(this);
		
		MenuItem exchangeMenuItem = new MenuItem();
		exchangeMenuItem.addActionListener(this);
		exchangeMenuItem.setLabel("Exchange Messages");
		exchangeMenuItem.setActionCommand("Exchange Messages");
		popupMenu.add(exchangeMenuItem);
		
		MenuItem intradayMenuItem = new MenuItem();
		intradayMenuItem.addActionListener(this);
		intradayMenuItem.setLabel("Intraday Messages");
		intradayMenuItem.setActionCommand("Intraday Messages");
		popupMenu.add(intradayMenuItem);
		
		
		MenuItem tradingMenuItem = new MenuItem();
		tradingMenuItem.addActionListener(this);
		tradingMenuItem.setLabel("Trading Messages");
		tradingMenuItem.setActionCommand("Trading Messages");
		popupMenu.add(tradingMenuItem);

		popupMenu.addSeparator();
		popupMenu.add(showHideMenu);
	}
	/**
	 * The toolbar is a 1x4 grid holding three page buttons and the dock checkbox. Each control
	 * gets the key listener so Escape works from whichever one has focus.
	 */
	private void createTopPanel(){
		
		topPanel = new Panel();
		topPanel.setLayout(new GridLayout(1,4,5,5));
		
		btnExchangeMessage = new Button("Exchange");
		btnExchangeMessage.setFont(btnTitleFont);
		btnExchangeMessage.addKeyListener(this);
		btnExchangeMessage.addActionListener(this);
		topPanel.add(btnExchangeMessage);

		btnTradingMessage = new Button("Trading");
		btnTradingMessage.setFont(btnTitleFont);
		btnTradingMessage.addKeyListener(this);
		btnTradingMessage.addActionListener(this);
		topPanel.add(btnTradingMessage);

		btnIntradayTradingMessage = new Button("Intraday Calls");
		btnIntradayTradingMessage.setFont(btnTitleFont);
		btnIntradayTradingMessage.addKeyListener(this);
		btnIntradayTradingMessage.addActionListener(this);
		topPanel.add(btnIntradayTradingMessage);
		
		chkDock = new Checkbox("Dock",false);
		chkDock.setLabel("Dock");
		chkDock.setBackground(SystemColor.control);
		chkDock.addKeyListener(this);
		chkDock.addItemListener(this);
		topPanel.add(chkDock);

		topPanel.setBackground(mpApplet.receiveParams.indicesBgColor);
		topPanel.addKeyListener(this);
		broadcastComponent.add(topPanel, BorderLayout.NORTH);
	}
			
	/**
	 * The page cards sit in the centre of the content panel. Each card gets the key listener for
	 * Escape and the mouse listener for the popup menu.
	 */
	private void createCentrePanel(){
		
		centerPanel = new Panel();
		cLayout = new CardLayout();
		centerPanel.setLayout(cLayout);
		broadcastComponent.add(centerPanel,BorderLayout.CENTER);

		exchangeMsgPanel = new MessageControl();
		if(exchgMsgFont != null)
			exchangeMsgPanel.setFont(exchgMsgFont);
		exchangeMsgPanel.addKeyListener(this);
		exchangeMsgPanel.addMouseListener(this);
		exchangeMsgPanel.setBackground(Color.white);
		cLayout.addLayoutComponent(EXCHANGEMESSAGE, exchangeMsgPanel);
		centerPanel.add("Exchange",exchangeMsgPanel); 		      

		intradayMsgPanel= new MessageControl();
		if(intradayMsgFont != null) 
			intradayMsgPanel.setFont(intradayMsgFont);
		intradayMsgPanel.addKeyListener(this);
		intradayMsgPanel.addMouseListener(this);
		intradayMsgPanel.setBackground(Color.white);
		cLayout.addLayoutComponent(INTRADAYTRADINGMESSAGE,intradayMsgPanel);
		centerPanel.add("Intraday",intradayMsgPanel);

		tradingMsgPanel= new MessageControl();
		if(tradingMsgFont != null)
			tradingMsgPanel.setFont(tradingMsgFont);
		tradingMsgPanel.setBackground(Color.white);
		
		tradingMsgPanel.addKeyListener(this);
		tradingMsgPanel.addMouseListener(this);
		cLayout.addLayoutComponent(TRADINGMESSAGE,tradingMsgPanel);
		centerPanel.add("Trading",tradingMsgPanel);
		// Shows the initial trading page and sets the button colours.
		showMessages();
	}
	
	/**
	 * The static additionalMessagebar flag guards against docking twice. After the panel is handed
	 * to the window manager at heightWhenDocked, the frame is hidden, the checkbox offers
	 * "Undock", and showWindow takes its docked branch because the checkbox is already checked.
	 */
	private void dockWindow(){
		
		if(MPApplet.ParametersInfo.additionalMessagebar) return;
		MPApplet.ParametersInfo.additionalMessagebar = true;
		
		mpApplet.windowManager.addAdditionalMessagebar(broadcastComponent,heightWhenDocked);
		setVisible(false);
		chkDock.setLabel("Undock");
		showWindow();
		remove(broadcastComponent);
	}
	/**
	 * Takes the panel back from the window manager and puts it in the frame with the frame's
	 * bounds. If the window manager returns null, the method stops before clearing the flag, so
	 * the state stays docked.
	 */
	private void undockWindow(){
		
		if(!MPApplet.ParametersInfo.additionalMessagebar) return;
		broadcastComponent = (BroadcastComponent)mpApplet.windowManager.removeAdditionalMessagebar();
		if(broadcastComponent ==  null) return;
		MPApplet.ParametersInfo.additionalMessagebar = false;
		broadcastComponent.setBounds(getBounds());
		add(broadcastComponent);
		setVisible(true);
		chkDock.setLabel("Dock");
		doLayout();
	}
	
	/**
	 * Fills the page's panel with the stored lines of the selected category, one row each, in list
	 * order. An unknown category leaves the panel empty.
	 */
	private void populateTextArea(Hashtable categories,Choice chcCategories,MessageControl area){
		
		int i = 0;

		// Clearing first makes a category switch replace the shown lines instead of adding to
		// them.
		area.clearText();
		
		String category = chcCategories.getSelectedItem();
		
		List tmp = null;

		if((tmp = (List)categories.get(category)) == null) return;

		for(i = 0;i < tmp.size();i++){
			// Lines are written in list order, and that order differs by page. Exchange lines are
			// appended, so they show oldest first. Trading and intraday lines are inserted at
			// index 0, so they show newest first.
			area.appendText(Color.black,(String)tmp.get(i) + System.getProperties().getProperty("line.separator"));
		}

		tmp = null;

	}
	
	/**
	 * Called after every page change, from paint and from the refresh thread each second. The
	 * active page's button gets the ButtonBGColor/ButtonFGColor pair and the other two get the
	 * InActive pair; a messageType outside the three codes changes nothing.
	 */
	private void showMessages(){

		switch(messageType){
			case EXCHANGE_MESSAGE :
				cLayout.show(centerPanel,EXCHANGEMESSAGE);
				btnExchangeMessage.setBackground(mpApplet.receiveParams.getBroadcastMessagesColors("ButtonBGColor"));
				btnIntradayTradingMessage.setBackground(mpApplet.receiveParams.getBroadcastMessagesColors("InActiveButtonBGColor"));
				btnTradingMessage.setBackground(mpApplet.receiveParams.getBroadcastMessagesColors("InActiveButtonBGColor"));
				btnExchangeMessage.setForeground(mpApplet.receiveParams.getBroadcastMessagesColors("ButtonFGColor"));
				btnIntradayTradingMessage.setForeground(mpApplet.receiveParams.getBroadcastMessagesColors("InActiveButtonFGColor"));
				btnTradingMessage.setForeground(mpApplet.receiveParams.getBroadcastMessagesColors("InActiveButtonFGColor"));
				break;
			case TRADING_MESSAGE :
				cLayout.show(centerPanel,TRADINGMESSAGE);
				btnExchangeMessage.setBackground(mpApplet.receiveParams.getBroadcastMessagesColors("InActiveButtonBGColor"));
				btnIntradayTradingMessage.setBackground(mpApplet.receiveParams.getBroadcastMessagesColors("InActiveButtonBGColor"));
				btnTradingMessage.setBackground(mpApplet.receiveParams.getBroadcastMessagesColors("ButtonBGColor"));
				btnExchangeMessage.setForeground(mpApplet.receiveParams.getBroadcastMessagesColors("InActiveButtonFGColor"));
				btnIntradayTradingMessage.setForeground(mpApplet.receiveParams.getBroadcastMessagesColors("InActiveButtonFGColor"));
				btnTradingMessage.setForeground(mpApplet.receiveParams.getBroadcastMessagesColors("ButtonFGColor"));
				break;
			case INTRADAYTRADING_MESSAGE :
				cLayout.show(centerPanel,INTRADAYTRADINGMESSAGE);
				btnExchangeMessage.setBackground(mpApplet.receiveParams.getBroadcastMessagesColors("InActiveButtonBGColor"));
				btnIntradayTradingMessage.setBackground(mpApplet.receiveParams.getBroadcastMessagesColors("ButtonBGColor"));
				btnTradingMessage.setBackground(mpApplet.receiveParams.getBroadcastMessagesColors("InActiveButtonBGColor"));
				btnExchangeMessage.setForeground(mpApplet.receiveParams.getBroadcastMessagesColors("InActiveButtonFGColor"));
				btnIntradayTradingMessage.setForeground(mpApplet.receiveParams.getBroadcastMessagesColors("ButtonFGColor"));
				btnTradingMessage.setForeground(mpApplet.receiveParams.getBroadcastMessagesColors("InActiveButtonFGColor"));
				break;
		}
		// Paints all cards at once instead of queuing a repaint.
		centerPanel.paintAll(centerPanel.getGraphics());
		
		// Only the visible card is marked for a new layout.
		switch(messageType){
			case EXCHANGE_MESSAGE :
				exchangeMsgPanel.invalidate();
				break;
			case TRADING_MESSAGE :
				tradingMsgPanel.invalidate();
				break;
			case INTRADAYTRADING_MESSAGE :
				intradayMsgPanel.invalidate();
				break;
		}
	}

	/**
	 * For external callers that want the window docked. setState on an AWT Checkbox fires no item
	 * event, so dockWindow is called directly; the state is set first so dockWindow's showWindow
	 * call takes the docked branch.
	 */
	public void setWindowInDockState(){
		
		chkDock.setState(true);
		
		dockWindow();
		
	}

	/**
	 * Undocked, it shows the frame and brings it to the front. Docked, it only repaints the panel
	 * in place. actionPerformed calls this after every action, so any button or menu action
	 * reopens a hidden undocked frame.
	 */
	public void showWindow(){
		
		if(!chkDock.getState()){
			setVisible(true);
			toFront();
		}else{
			broadcastComponent.paintAll(broadcastComponent.getGraphics());
		}
	}
	
	private void invalidateAll(){
		exchangeMsgPanel.invalidate();
		intradayMsgPanel.invalidate();
		tradingMsgPanel.invalidate();
	}
	/**
	 * Activation, opening and deiconifying all stop the status-panel flashing that new messages
	 * start, and mark every page for a new layout.
	 */
	public void windowActivated(WindowEvent evt){
		
		mpApplet.getStatusPanel().stopFlashButton();
		invalidateAll();
	}

	public void windowClosed(WindowEvent evt){
	}

	/**
	 * Closing only hides the frame; the frame, its open files and the refresh thread remain.
	 */
	public void windowClosing(WindowEvent evt){
		
		if(evt.getSource() instanceof Frame) ((Frame)evt.getSource()).setVisible(false);
		mpApplet.windowManager.requestFocusOnLastSelectedObject();
	}

	public void windowDeactivated(WindowEvent evt){			
	}

	public void windowDeiconified(WindowEvent evt){
		mpApplet.getStatusPanel().stopFlashButton();
		invalidateAll();
	}

	public void windowIconified(WindowEvent evt){
	}

	public void windowOpened(WindowEvent evt){
		mpApplet.getStatusPanel().stopFlashButton();
		invalidateAll();
	}


	/**
	 * Every key press resets the window manager's timer. Escape hides the frame and returns focus
	 * to the last selected object.
	 */
	public  void keyPressed(KeyEvent keyEvent){
		
		mpApplet.windowManager.resetTimer();
		int keyPressed = keyEvent.getKeyCode();
		if(keyPressed == KeyEvent.VK_ESCAPE) {

			setVisible(false);
			mpApplet.windowManager.requestFocusOnLastSelectedObject();
		}
	}

	public  void keyTyped(KeyEvent keyEvent){}

	public  void keyReleased(KeyEvent keyEvent){}

	/**
	 * Buttons are matched by source and popup items by action command. A Button's default command
	 * is its label ("Exchange", "Trading", "Intraday Calls"), and none of those equals a menu
	 * command string.
	 */
	public void actionPerformed(ActionEvent actionEvent){		

		mpApplet.windowManager.resetTimer();
		if(actionEvent.getSource() == btnExchangeMessage || actionEvent.getActionCommand().equalsIgnoreCase("Exchange Messages")){		
			messageType = EXCHANGE_MESSAGE;
			showMessages();
		}else if(actionEvent.getSource() == btnIntradayTradingMessage || actionEvent.getActionCommand().equalsIgnoreCase("Intraday Messages")){		
			messageType = INTRADAYTRADING_MESSAGE;
			showMessages();
		}else if(actionEvent.getSource() == btnTradingMessage || actionEvent.getActionCommand().equalsIgnoreCase("Trading Messages")){		
			messageType = TRADING_MESSAGE;
			showMessages();
		}else if(actionEvent.getSource() == showHideMenu){
			
			if(showHideMenu.getLabel().startsWith("Hide")){
				hideToolBar();
			}else{
				showToolBar();
			}
		}

		showWindow();
	}
	
	private void hideToolBar(){
		// Removing the toolbar leaves the centre panel as the only child at index 0, which
		// showToolBar relies on.
		broadcastComponent.remove(topPanel);
		showHideMenu.setLabel("Show Toolbar");
		broadcastComponent.paintAll(broadcastComponent.getGraphics());
	}
	/**
	 * Expects the toolbar to be hidden. Children [topPanel, centerPanel] become [centerPanel]
	 * after hideToolBar, so index 0 is the centre panel. It is kept, every child is removed, and
	 * both are re-added in the original order.
	 */
	private void showToolBar(){
		
		Panel panel = (Panel)broadcastComponent.getComponent(0);
		
		broadcastComponent.removeAll();
		
		broadcastComponent.add(topPanel,BorderLayout.NORTH);
		broadcastComponent.add(panel,BorderLayout.CENTER);
		
		// The lower-case "toolbar" still starts with "Hide", so the next click hides again.
		showHideMenu.setLabel("Hide toolbar");
		showMessages();
		
		broadcastComponent.paintAll(broadcastComponent.getGraphics());

	}
	
	/**
	 * Returns the text for the day file (an optional "time:" prefix plus the message), or null
	 * when categories exist and neither the parsed category nor "Others" has a list. With no time,
	 * as during replay, the prefix is empty.
	 */
	public String showExchangeMessage(String message,String time){
		
		int noOfChar, startIndex, i = 0, index;
		Color fgColor = null;
		Color bgColor = null;		
		int messageLength;	
		int unitLength;
		String category;
		FontMetrics fm = null;
		int componentLength;

		if(intradayMsgFont == null) intradayMsgFont = mpApplet.showStatus.getFont();
		fm = intradayMsgPanel.getFontMetrics(intradayMsgFont);
		messageLength = fm.stringWidth(message);
		unitLength = fm.stringWidth("8");
		componentLength = exchangeMsgPanel.getWidth();				
		//Fixed line width is used in place of the component width.
		componentLength = 1022;									
		// unitLength is the pixel width of "8". With the fixed 1022 and a unitLength of 7,
		// noOfChar is 1022 / 7 = 146 characters per chunk.
		noOfChar = componentLength / unitLength;
		
		fgColor = null;
		bgColor = null;
		if(message != null){
			fgColor = mpApplet.receiveParams.getBroadcastMessagesColors("IntradayTradingCallsFGColor");
			bgColor = mpApplet.receiveParams.getBroadcastMessagesColors("IntradayTradingCallsBGColor");
		}

		if(exchangeCategories == null){
			
			ArrayList<String> exchangeMsgList = new ArrayList<String>();

			// Pixel width is compared with the fixed 1022, and a wider message is cut into
			// noOfChar-character chunks. For 300 characters and noOfChar 146, the chunks are 0-146
			// and 146-292; the substring for 292-438 throws, so the catch takes the remainder
			// 292-300.
			if(messageLength > componentLength) {

				//Splits longer messages into lines
				for(startIndex = 0;message.length() > startIndex; startIndex+=noOfChar){
					try{
						exchangeMsgList.add(message.substring(startIndex,startIndex+noOfChar));
					}catch(Exception e){
						exchangeMsgList.add(message.substring(startIndex,message.length()));
					}
				}

				// Chunks are prepended last to first, so prepending c3, then c2, then c1 leaves
				// them on top in reading order c1, c2, c3.
				for(i = exchangeMsgList.size();i > 0 ;i--){
					exchangeMsgPanel.prependText(fgColor,bgColor,exchangeMsgList.get(i-1) + System.getProperties().getProperty("line.separator"));
				}
			}else{
				exchangeMsgPanel.prependText(fgColor,bgColor,message + System.getProperties().getProperty("line.separator"));
			}
			// Calls goTop on the panel after the prepend.
			exchangeMsgPanel.goTop();
		}else{
				
			List<String> tmp;
			// The text before the first "$", upper-cased, is the category, and the rest is the
			// message: "abc$Open" gives category "ABC" and message "Open". Text with no "$" goes
			// to "Others".
			if((index = message.indexOf("$")) == -1){
				category = "Others";
			}else{
				category = message.substring(0,index).toUpperCase();
				message = message.substring(index+1);
			}
			
			// An unknown category is stored in the "Others" list, but the category variable keeps
			// the unknown name, so the visibility check below compares against that name.
			if((tmp = (List<String>)exchangeCategories.get(category)) == null){
				if((tmp = (List<String>)exchangeCategories.get("Others")) == null) return null;
			}

			// Exchange lines are appended at the end of the list, unlike trading and intraday
			// lines.
			tmp.add(message);
			//Only if it is Visible it will be update
			if(exchangeMsgPanel.isVisible() && chcExchangeCategories.getSelectedItem().equalsIgnoreCase(category)){				
				exchangeMsgPanel.appendText(fgColor,bgColor, ((time == null) ? "":(time+ ":")) + message + System.getProperties().getProperty("line.separator"));
			}
		}
		return ((time == null) ? "":(time+ ":"))+ message;
	}
	
	/**
	 * Writes to the day file only when the show step accepted the message, files are on and the
	 * exchange file is open.
	 */
	public void addExchangeMessage(String message,String time){
		
		String msg = showExchangeMessage(message,time);
		
		if(msg == null) return;
		if(mpApplet.receiveParams.broadcastFileOn){
			if(exchangeFile != null) writeToFile(exchangeFile,msg);
		}
	}
	
	/**
	 * The branch depends on intradayCallsCategories. Every call switches
	 * the window to the intraday page.
	 */
	public String showIntradayTradingCalls(String message,String time){
		
		int noOfChar, startIndex, i = 0, index;
		Color fgColor = null;
		Color bgColor = null;		
		int messageLength;	
		int unitLength;
		String category;
		FontMetrics fm = null;
		int componentLength;
		int p = 0;
		
		if(intradayMsgFont == null) intradayMsgFont = mpApplet.showStatus.getFont();
		fm = intradayMsgPanel.getFontMetrics(intradayMsgFont);
		messageLength = fm.stringWidth(message);
		unitLength = fm.stringWidth("8");
		componentLength = intradayMsgPanel.getWidth();				
		//Fixed line width is used in place of the component width.
		componentLength = 1022;									
		noOfChar = componentLength / unitLength;
		fgColor = null;
		bgColor = null;
		if(message != null){
			fgColor = mpApplet.receiveParams.getBroadcastMessagesColors("IntradayTradingCallsFGColor");
			bgColor = mpApplet.receiveParams.getBroadcastMessagesColors("IntradayTradingCallsBGColor");
		}
		
		// Uncategorised path, the same as for exchange messages, but it also starts the
		// status-panel flash.
		if(intradayCallsCategories == null){
			
			ArrayList<String> intradayMsgList = new ArrayList<String>();

			if(messageLength > componentLength) {

				//Splits longer messages into lines
				for(startIndex = 0;message.length() > startIndex; startIndex+=noOfChar){
					try{
						intradayMsgList.add(message.substring(startIndex,startIndex+noOfChar));
					}catch(Exception e){
						intradayMsgList.add(message.substring(startIndex,message.length()));
					}
				}

				for(i = intradayMsgList.size();i > 0 ;i--){
					intradayMsgPanel.prependText(fgColor,bgColor,intradayMsgList.get(i-1) + System.getProperties().getProperty("line.separator"));
				}
			}else{
				intradayMsgPanel.prependText(fgColor,bgColor,message + System.getProperties().getProperty("line.separator"));
			}
			intradayMsgPanel.goTop();
			mpApplet.getStatusPanel().flashButton();
		}else{
			
			List<String> tmp;
			// With only one "$", the part before it is the category, as for exchange messages.
			// With a second "$", the text after the second marker becomes the message.
			if((index = message.indexOf("$")) == -1){
				category = "Others";
			}else{
				p = 0;
				p = message.indexOf("$",index+1);
				if(p != -1){
					category = message.substring((index+1),(p - index)).toUpperCase();
					message = message.substring(p+1);
				}else{
					category = message.substring(0,index).toUpperCase();
					message = message.substring(index+1);
				}
			}
			if((tmp = (List<String>)intradayCallsCategories.get(category)) == null){
				if((tmp = (List<String>)intradayCallsCategories.get("Others")) == null) return null;
			}				
			// Inserted at index 0 and prepended to the panel, so both the list and the panel keep
			// the newest call on top.
			tmp.add(0,message);
			//Only if it is Visible it will be update
			if(intradayMsgPanel.isVisible() && chcIntradayCategories.getSelectedItem().equalsIgnoreCase(category)){				
				intradayMsgPanel.prependText(fgColor,bgColor, ((time != null) ? (time + ":"):"") + message + System.getProperties().getProperty("line.separator"));
			}
			mpApplet.getStatusPanel().flashButton();
		}
		// When intraday alerts and popups are both on, the window is also shown or raised; the
		// page switch below happens on every call, including replays at startup.
		if(MPApplet.ParametersInfo.intraDayAlerts && mpApplet.intraDayPopupOnOff ){
			this.messageType = INTRADAYTRADING_MESSAGE;
			showMessages();
			showWindow();
		}
		this.messageType = INTRADAYTRADING_MESSAGE;
		showMessages();
		fm = null;
		return ((time != null) ? (time + ":"):"")+ message;
	}
	
	/**
	 * A message ending in "<BEEP>" or "<beep>" makes the toolkit beep. When the upper-case marker
	 * is found, it and everything after it are cut before display and filing.
	 */
	public void addIntradayTradingCalls(String message,String time){
		
		if(message.trim().endsWith("<BEEP>") || message.trim().endsWith("<beep>")){
			
			int index = -1;
			if((index = message.indexOf("<BEEP>")) != -1)
				message = message.substring(0,index);
			
			mpApplet.getToolkit().beep();
		}
		
		String msg = showIntradayTradingCalls(message,time);
		
		if(msg == null) return;
		
		if(mpApplet.receiveParams.broadcastFileOn){
			if(intradayFile != null) writeToFile(intradayFile,msg);
		}
	}
	
	
	/**
	 * Returns the message with the buy/sell prefix and category removed, and with no time. That is
	 * what addTradingMessages files, so replayed trading lines keep neither colour nor category.
	 * It returns null when no list takes the message.
	 */
	public String showTradingMessage(String message){
		
		int i=0;
		Color fgColor = Color.black;
		Color bgColor = Color.white;
		boolean isBuy = false;
		int noOfChar,startIndex; 
		List tmp;
		FontMetrics fm = null;
		int messageLength;	
		int unitLength;
		int componentLength;
		String buySell = null;
		int idx, index;

		if(tradingMsgFont == null) tradingMsgFont = mpApplet.showStatus.getFont();

		fm = tradingMsgPanel.getFontMetrics(tradingMsgFont);
		messageLength = fm.stringWidth(message);
		unitLength = fm.stringWidth("8");
		// Unlike the other two pages, this one splits at the panel's actual width and falls back
		// to 1022 only when the width is 0.
		componentLength = tradingMsgPanel.getWidth();				

		if(componentLength == 0 ){			
			componentLength = 1022;
		}

		noOfChar = componentLength / unitLength;

		// The "!" prefix is removed before the "$" category, so a full message reads like
		// "B!ABC$Buy at 10". That gives prefix "B", category "ABC" and message "Buy at 10".
		if((idx = message.indexOf("!")) != -1){
			buySell = message.substring(0,idx);
			message = message.substring(idx+1);
		}

		// "B" in either case selects the buy colours, any other prefix the sell colours, and no
		// "!" keeps black on white.
		if(buySell != null){
			if(buySell.equalsIgnoreCase("B")){
				isBuy = true;
				fgColor = mpApplet.receiveParams.getMessageWindowColor("BuyFgColor");
				bgColor = mpApplet.receiveParams.getMessageWindowColor("BuyBgColor");
			}else{
				isBuy = false;
				fgColor = mpApplet.receiveParams.getMessageWindowColor("SellFgColor");
				bgColor = mpApplet.receiveParams.getMessageWindowColor("SellBgColor");
			}
		}

		if(tradingCategories == null){
			
			ArrayList<String> reverseMsgList = new ArrayList<String>();

			if(messageLength > componentLength) {

				//Splits longer messages into lines
				for(startIndex = 0;message.length() > startIndex; startIndex+=noOfChar){
					try{
						reverseMsgList.add(message.substring(startIndex,startIndex+noOfChar));
					}catch(Exception e){
						reverseMsgList.add(message.substring(startIndex,message.length()));
					}
				}				
				for(i = reverseMsgList.size();i > 0 ;i--){
					tradingMsgPanel.prependText(fgColor,bgColor,reverseMsgList.get(i-1) +  System.getProperties().getProperty("line.separator"));
				}
			}else {
				tradingMsgPanel.prependText(fgColor,bgColor,message +  System.getProperties().getProperty("line.separator"));
			}
			
			tradingMsgPanel.goTop();
			mpApplet.getStatusPanel().flashButton();
			
		}else{
			
			String category;
			if((index = message.indexOf("$")) == -1){
				category = "Others";
			}else{
				category = message.substring(0,index).toUpperCase();
				message = message.substring(index+1);
			}
			
			if((tmp = (List<String>)tradingCategories.get(category)) == null){
				if((tmp = (List<String>)tradingCategories.get("Others")) == null) return null;
			}
			
			tmp.add(0,message);
			//Only if it is Visible it will be updated
			if(tradingMsgPanel.isVisible() && chcTradingCategories.getSelectedItem().equalsIgnoreCase(category)){
				tradingMsgPanel.prependText(fgColor,bgColor,message + System.getProperties().getProperty("line.separator"));
			}
			mpApplet.getStatusPanel().flashButton();
		}
		// Every trading message, including a replayed one, switches the window to the trading
		// page.
		messageType = TRADING_MESSAGE;
		showMessages();
		return message;

	}
	
	public void addTradingMessages(String message){
		
		String msg = showTradingMessage(message);
		if(msg == null) return;
		if(mpApplet.receiveParams.broadcastFileOn){
			if(tradingFile != null) writeToFile(tradingFile,msg);
		}
	}
	/**
	 * The first call creates the table with an "Others" list and the category Choice, added to the
	 * panel with BorderLayout.NORTH. Each comma-separated token is upper-cased, so "abc,def" adds
	 * "ABC" and "DEF". StringTokenizer skips empty tokens, and a repeated name replaces its list
	 * with an empty one and adds a second Choice entry.
	 */
	public void addExchangeCategories(String categories){
		
		if(categories == null) return;
		
		if(exchangeCategories == null){
			
			exchangeCategories = new Hashtable<String,List<String>>();
			exchangeCategories.put("Others",new ArrayList<String>());
			
			chcExchangeCategories = new Choice();
			chcExchangeCategories.addItemListener(this);
			chcExchangeCategories.addItem("Others");
			
			exchangeMsgPanel.add(chcExchangeCategories,BorderLayout.NORTH);
		}
				
		StringTokenizer st = new StringTokenizer(categories,",");
		while(st.hasMoreTokens()){
			
			String tmp = st.nextToken().toUpperCase();			
			exchangeCategories.put(tmp,new ArrayList<String>());
			chcExchangeCategories.addItem(tmp);			
		}
	}

	/**
	 * Same steps as for exchange categories, applied to the trading page.
	 */
	public void addTradingCategories(String categories){
		
		if(categories == null) return; 
		
		if(tradingCategories == null){
			
			tradingCategories = new Hashtable<String,List<String>>();
			tradingCategories.put("Others",new ArrayList<String>());
			
			chcTradingCategories = new Choice();
			chcTradingCategories.addItemListener(this);
			chcTradingCategories.addItem("Others");
			
			tradingMsgPanel.add(chcTradingCategories,BorderLayout.NORTH);
		}
		
		StringTokenizer st = new StringTokenizer(categories,",");
		while(st.hasMoreTokens()){
			
			String tmp = st.nextToken().toUpperCase();			
			tradingCategories.put(tmp,new ArrayList<String>());
			chcTradingCategories.addItem(tmp);
			
		}
	}
	/**
	 * Same steps as for exchange categories, applied to the intraday page.
	 */
	public void addIntradayCategories(String categories){
		if(categories == null) return; 
		
		if(intradayCallsCategories == null){
			
			intradayCallsCategories = new Hashtable<String,List<String>>();
			intradayCallsCategories.put("Others",new ArrayList<String>());
			
			chcIntradayCategories = new Choice();
			chcIntradayCategories.addItemListener(this);
			chcIntradayCategories.addItem("Others");
			
			intradayMsgPanel.add(chcIntradayCategories,BorderLayout.NORTH);
		}
		
		StringTokenizer st = new StringTokenizer(categories,",");
		while(st.hasMoreTokens()){
			
			String tmp = st.nextToken().toUpperCase();			

			intradayCallsCategories.put(tmp,new ArrayList<String>());
			
			chcIntradayCategories.addItem(tmp);			
		}
		
	}

	/**
	 * Ensures the base folder and its three subfolders exist, then opens one file per type for
	 * today. The file is named day-month-year.txt without zero padding, and getYear, which counts
	 * years since 1900, gets 1900 added back when it is 100 or more.
	 */
	private void createMessageFiles(){
		
			if(mpApplet.receiveParams.broadcastFilePath != null)
				broadcastFilePath = mpApplet.receiveParams.broadcastFilePath;
		
			File file;
			try{
				
				file = new File(broadcastFilePath);
				// The base folder is created first because File.mkdir creates only the last path
				// level; makeFolder upper-cases and trims the name it creates.
				if(!file.exists()) makeFolder(broadcastFilePath);
				
				String fileSeparator = System.getProperty("file.separator");

				file = new File(broadcastFilePath+fileSeparator+"ExchangeMessage");
				if(!file.exists()) makeFolder(broadcastFilePath+fileSeparator+"ExchangeMessage");				
				
				file = new File(broadcastFilePath+fileSeparator+"IntradayMessage");
				if(!file.exists()) makeFolder(broadcastFilePath+fileSeparator+"IntradayMessage");				
				
				file = new File(broadcastFilePath+fileSeparator+"TradingMessage");
				if(!file.exists()) makeFolder(broadcastFilePath+fileSeparator+"TradingMessage");				
				
				Date date = new Date();
			
				String eName,iName,tName;

				eName = broadcastFilePath+fileSeparator+"ExchangeMessage" 
						+ fileSeparator
						+ date.getDate() + "-" 
						+ (date.getMonth() + 1) + "-" 
						+ ((date.getYear() >= 100) ? (date.getYear() + 1900):date.getYear()) + ".txt";
				
				iName = broadcastFilePath+fileSeparator+"IntradayMessage" 
						+ fileSeparator
						+ date.getDate() + "-" 
						+ (date.getMonth() + 1) + "-" 
						+ ((date.getYear() >= 100) ? (date.getYear() + 1900):date.getYear()) + ".txt";

				tName = broadcastFilePath+fileSeparator+"TradingMessage" 
						+ fileSeparator
						+ date.getDate() + "-" 
						+ (date.getMonth() + 1) + "-" 
						+ ((date.getYear() >= 100) ? (date.getYear() + 1900):date.getYear()) + ".txt";

				file = new File(eName);
				if(file.exists()){
					// For an existing file, skipping its full length moves the pointer to the end,
					// so new lines are appended; a new file starts at position 0.
					exchangeFile  = new RandomAccessFile(eName,"rw");
					exchangeFile.skipBytes((int)exchangeFile.length());
				}else{
					exchangeFile  = new RandomAccessFile(eName,"rw");
				}
				
				file = new File(iName);				
				if(file.exists()){
					intradayFile  = new RandomAccessFile(iName,"rw");
					intradayFile .skipBytes((int)intradayFile .length());
				}else{
					intradayFile  = new RandomAccessFile(iName,"rw");
				}
	
				file = new File(tName);
				if(file.exists()){
					tradingFile  = new RandomAccessFile(tName,"rw");
					tradingFile.skipBytes((int)tradingFile.length());
				}else{
					tradingFile  = new RandomAccessFile(tName,"rw");
				}				
				date = null;

			}catch(Exception e){
				// An exception stops the remaining opens. Files opened before it stay assigned,
				// and the error goes to the status line.
				mpApplet.showStatus.setMessage("Error in creating Broadcast files :" + e.getLocalizedMessage());			
			}

	}
	private void makeFolder(String folderName){
		
		File file = new File(folderName.toUpperCase().trim());
		if(!file.exists()){
			file.mkdir();
		}
	}
	/**
	 * Synchronized so lines from different callers do not interleave. Each non-empty message
	 * becomes "HH:MM:SS," plus the text, then CR LF: 9:05:03 gives "09:05:03,". loadMessages
	 * relies on that first comma to strip the time.
	 */
	public synchronized void writeToFile(RandomAccessFile file,String message){
	
		Date date = null;		
		int hours,minutes,seconds=0;

		try{
			if(!message.equalsIgnoreCase("")){

				date = new Date();

				hours = date.getHours();
				minutes = date.getMinutes();
				seconds = date.getSeconds();

				message = ((hours < 10) ? "0":"") + hours + ":" + ((minutes < 10) ? "0":"") + minutes + ":"
							+ ((seconds < 10) ? "0":"") + seconds + "," + message;

				byte b[] = new byte[message.length()];
				// getBytes uses the platform default charset.
				b = message.getBytes();
				
				file.write(b);
				file.write(13);
				file.write(10);
			}
		}catch(Exception e){
			mpApplet.showStatus.setMessage("Error in writing Broadcast files :" + e.getLocalizedMessage());				
		}
	}
	/**
	 * Does nothing when broadcast files are off. Nulling each field makes later add calls skip
	 * writing, and an exception on one close skips the closes after it.
	 */
	public void closeBroadcastFiles(){
		
		try{
			if(mpApplet.receiveParams.broadcastFileOn){
				if(exchangeFile != null){
					exchangeFile.close();
					exchangeFile = null;
				}
				if(intradayFile != null){
					intradayFile.close();
					intradayFile = null;
				}
				if(tradingFile != null){
					tradingFile.close();
					tradingFile = null;
				}			
			}
		}catch(Exception e){
			mpApplet.showStatus.setMessage("Error in closing Broadcast files :" + e.getLocalizedMessage());							
		}
	}
	/**
	 * A category change redraws that page from its stored list. The dock checkbox docks or undocks
	 * according to its new state. A Choice that was never created is null, so it never equals the
	 * source.
	 */
	public void itemStateChanged(ItemEvent e){
		
		Component component = (Component)e.getSource();
		if(component.equals(chcExchangeCategories)){
			populateTextArea(exchangeCategories,chcExchangeCategories,exchangeMsgPanel);
		}else	if(component.equals(chcTradingCategories)){
			populateTextArea(tradingCategories,chcTradingCategories,tradingMsgPanel);
		}
		else	if(component.equals(chcIntradayCategories)){
			populateTextArea(intradayCallsCategories,chcIntradayCategories,intradayMsgPanel);
		}
		else if(e.getSource() == chkDock){
		
			if(chkDock.getState()) dockWindow();
			else undockWindow();
			
		}
	}
	

	public void mouseClicked(MouseEvent e){
		
		// A click with the meta (right) button on a Panel source adds the popup to that component
		// and shows it 10 pixels below the pointer.
		if((e.getSource() instanceof Panel) && e.isMetaDown()){
			
			e.getComponent().add(popupMenu);
			
			int x = e.getX();
			int y = e.getY();
			popupMenu.show(e.getComponent(), x, y+10);
		}
	}


	public void mouseEntered(MouseEvent e){
		
	}


	public void mouseExited(MouseEvent e){
		
	}


	public void mousePressed(MouseEvent e){
		
	}


	public void mouseReleased(MouseEvent e){

	}
	
	/**
	 * The string parameter shadows the int field of the same name, though the show methods still
	 * set the field. The path is built the same way as in createMessageFiles. Each line loses
	 * everything up to its first comma, and lines ending in "$" are skipped; the rest are replayed
	 * through the show methods with no time, so they are displayed but not filed again. Any
	 * exception ends the load silently.
	 */
	public void loadMessages(String messageType){
		
			int index = -1;
			File file;
			RandomAccessFile rFile = null;
			try{
						
				Date date = new Date();
				String fileSeparator = System.getProperty("file.separator");
				String tName = broadcastFilePath+fileSeparator+messageType 
								+ fileSeparator
								+ date.getDate() + "-" 
								+ (date.getMonth() + 1) + "-" 
								+ ((date.getYear() >= 100) ? (date.getYear() + 1900):date.getYear()) + ".txt";
				file = new File(tName);
				
				if(file.exists()){
					
					rFile  = new RandomAccessFile(tName,"rw");
					
					String line = null;
					// RandomAccessFile.readLine reads one byte per character.
					while((line = rFile.readLine()) != null){

						if ((index = line.indexOf(",")) != -1) { 

							line = line.substring(index + 1);

							if (!line.trim().endsWith("$")) {
								
								if(messageType.equalsIgnoreCase("ExchangeMessage"))
									showExchangeMessage(line, null);
								else if(messageType.equalsIgnoreCase("IntradayMessage"))
									showIntradayTradingCalls(line, null);
								else if(messageType.equalsIgnoreCase("TradingMessage"))
									showTradingMessage(line);
									
							}
						}
						line = null;
					}
					rFile.close();
				}
				date = null;
			}catch(Exception e){
			}
		}
}
