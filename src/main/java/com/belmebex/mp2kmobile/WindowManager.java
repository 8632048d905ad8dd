/*
 * Runs the application's multi-window desktop. It builds the main frame with its top, toolbar,
 * status and taskbar strips and the menu bar, creates and removes the child Window objects, and
 * lays them out by cascade or tiling. Every child sits in windowsList with a handle from a
 * counter, a title entry in the Window menu whose position windowIndexInMenu tracks, and a taskbar
 * tab, so createWindow and deleteWindow must keep these four in step. keyPressed turns shortcuts
 * into the same action commands the menus carry and hands them to menuListener. After login a
 * background thread locks the workstation once the idle deadline from resetTimer passes, and
 * createMenu must run before any window is created.
 */
package com.belmebex.mp2kmobile;

import com.belmebex.ui.grid.Grid;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.StringTokenizer;

import tormedor.chart.TAPage;
import tormedor.chart.TAPanel;

/**
 * Listens to the main frame's moves, resizes and closing, and to keys from the frame and child
 * windows. It also serves as the idle-lock thread body and as the receiver of the exit
 * confirmation dialog's answer.
 */
public class WindowManager implements ComponentListener, WindowListener, KeyListener, Runnable,ConfirmationDialogueInterface
{
	/**
	 * Shared floating window for chart data or indices. It gets handle Integer.MAX_VALUE and is
	 * never added to windowsList, so tiling, the taskbar and the Window menu ignore it.
	 * deleteWindow disposes it unless a chart window is listed before the one being deleted.
	 */
	public static Window dataWindow = null;
	/**
	 * The single order form window; makeOrderForm removes any existing one through
	 * disposeOrderForm before building a new one.
	 */
	public static Window tradingForm = null;
	/**
	 * When set before createMenu, this builds the menus in place of the default menu code.
	 */
	private WindowManagerCreateMenu createMenuInterface = null;

	public Menu mFile = null;
	public Menu mView = null;
	public Menu mCharting = null;
	public Menu mFileOpenMenu = null;
	public Menu mFileUserPreferencesMenu = null;
	public Menu mFileLTPComparisonFieldMenu = null;
	public Menu fileNewMenu = null;
	public Menu fileNewChartingMenu = null;
	public Menu mWebLinks = null;
	public Menu mClientMenu = null;
	public Menu mFileNewChart = null, mFileOpenChart = null;
	public Menu mReports = null;
	public Menu mDerivatives = null;
	public Menu mMarkets = null;
	public Menu mChartType = null;
	public Menu mStudies = null;    
	public Menu fileNewMWatchMenu = null;
	/**
	 * Window that shortcuts such as Escape, Ctrl+F4 and Ctrl+Tab act on. deleteWindow clears it,
	 * and requestFocusOnLastSelectedObject sets it to the last listed window when that window is
	 * visible.
	 */
	public Window activeWindow = null;
	/**
	 * Last market watch window focused through requestFocusOnLastSelectedObject; it is cleared
	 * when no windows remain.
	 */
	public Window activeGridWindow = null;
	/**
	 * Exactly one of the three layout flags is true at a time, with vertical tiling as the
	 * default; arrangeWindows reapplies whichever one is set.
	 */
	private boolean cascade = false;
	private boolean tileHorizontal = false;
	private boolean tileVertical = true;
	/**
	 * When false, the Trading menu is built disabled.
	 */
	public boolean trading = false;
	/**
	 * Next insertion position in mWindow: after the three tile entries, then the separator and one
	 * title per open window.
	 */
	public int windowMenuIndex = 0;

	/**
	 * Maps each Window menu label, including the separator "-", to its position in mWindow.
	 * deleteWindow shifts positions after a removal so that this map and the menu agree.
	 */
	public HashMap windowIndexInMenu = null;
	/**
	 * Open child windows in focus order: toTop moves a window to the end, and the last element is
	 * the one requestFocusOnLastSelectedObject focuses.
	 */
	public ArrayList windowsList = null;

	/**
	 * offsetUp and offsetDn are the screen y bounds of the area between the top strips and the
	 * status panel or taskbar. cascade, tile, arrangeWindows and makeOrderForm place windows
	 * inside them.
	 */
	public int screenHeight = 600, screenWidth = 800, offsetUp = 0, offsetDn = 0;
	public int insetWidth = 1;

	/**
	 * Source of window handles. It starts at 0 and only increments, so handles are unique and
	 * follow creation order; tile walks handles from 0 up to this value.
	 */
	private long handleCounter = 0;
	/**
	 * Receives every menu action and the ActionEvents that keyPressed builds. addMenuListener must
	 * set it before createMenu, or the menus are built without a listener.
	 */
	public ActionListener menuListener = null;
	public Frame menuFrame = null;
	public MenuBar menuBar = null;
	public Menu mTrading = null;
	public Menu mBhavCopyReport = null;

	public Menu mUtility = null;
	public Menu mWindow = null;
	public Menu mHelp = null;
	private WindowManagerEvent wME = null;
	public ShowStatus statusPanel = null;
	public Panel  contPanel = null;
	public InsetsPanel  topPanel= null;
	public CenterPanel cP = null;
	public Component indices = null;
	public Panel  ticker = null;
	/**
	 * Optional bar placed just above the status panel. While it is showing and
	 * ParametersInfo.additionalMessagebar is set, arrangeWindows takes the bar's top as offsetDn.
	 */
	private Panel panelAdditionalMessagebar = null;

	/**
	 * Fixed heights in pixels: each top, toolbar, security and status strip is HEIGHTOFSTATUS
	 * tall, and the taskbar is HEIGHTOFTASKBAR tall.
	 */
	public static final int HEIGHTOFSTATUS = 21,HEIGHTOFTASKBAR = 18;
	private Image  iconImage = null;
	/**
	 * menuX and menuY hold the main frame's last known screen position, and arrangeWindows moves
	 * child windows by the change from it. topPanelY is the top panel's y inside contPanel, 21
	 * when a toolbar sits above it.
	 */
	private int     menuX = 0,menuY = 0, topPanelY = 0;
	private Image  minButtonImage = null;
	private Image  maxButtonImage = null;
	private Image  maxButton2Image = null;
	private Image  closeButtonImage = null;

	public Panel toolbarPanel = null;
	public Panel topBrandPanel = null;
	public Panel addSecurityPanel = null;
	/**
	 * Visibility flags for the top, status and taskbar strips. arrangeWindows subtracts only the
	 * visible strips from the center area and uses them to set offsetUp and offsetDn.
	 */
	public boolean isTopPanelVisible = true;
	private boolean isStatusPanelVisible = true;
	private boolean isTaskbarPanelVisible = true;
	/**
	 * Set by toggleFullScreen and by each single-strip toggle; while it is true, the next
	 * toggleFullScreen shows all three strips again.
	 */
	private boolean isFullScreen = false;
	private String activeClientCode = null;

	public Object   lastSelectedObject = null;
	public MPApplet  mpApplet = null;
	public Taskbar  taskbar = null;
	/**
	 * Idle deadline: the time of the last resetTimer plus lockingTime minutes. endTime holds the
	 * current time at each check in run.
	 */
	private Calendar startTime;
	private  Calendar endTime;
	private  Thread t = null;
	/**
	 * Keeps run looping. It is set false before the thread is interrupted, so the loop exits when
	 * its sleep is cut short.
	 */
	private boolean running = true;
	private ConfirmationDialogue  CD = null;
	private String menuFrameTitle = "TradeAnywhere";
	/**
	 * Labels are padded with spaces so the shortcut text lines up. The same strings serve as
	 * action commands, so keyPressed can post them and menuListener treats a key and a menu click
	 * alike.
	 */
	public final String mPreferences = "Preferences                          Ctrl+Shift+P", mScripMasterDownload = "Download SecurityMaster", mConfigurePath = "Configure Path", mFundWithdraw = "Fund Withdrawal";
	public final String mFutureCalculator = "Future Calculator                    Ctrl+Shift+F", mOptionCalculator = "Option Calculator                    Ctrl+Shift+O";
	public final String mSnapQuote = "Snap Quote                           Alt+F6";
	public final String mCloseAll = "Close All                            Ctrl+Shift+X", mExit = "Exit                                 Ctrl+X";
	public final String mCascade = "Tile Cascade                         Ctrl+Shift+C", mVertical = "Tile Vertical                        Ctrl+Shift+V", mHorizontal = "Tile Horizontal                      Ctrl+Shift+H";
	public final String mSaveAll = "Save All                             Ctrl+Shift+S";
	public final String mEventTracker = "Event Tracker                        Ctrl+Shift+E";

	public final String mIndianMarkets = "IndianMarkets      Alt+M";
	public final String mDiagnostics = "Diagnostics                          Ctrl+D";
	public final String mHelpChm = "PowerTradeHelp",mProxyPrefernces = "Connection Preferences";
	public final String mMarketStatus = "Market Status";
	public boolean setAllWindowsClose = false;
	private String activeClientName = null;

	private  Font menuFont = new Font("DialogInput", Font.BOLD, 12), subMenuFont = new Font("DialogInput", Font.PLAIN, 12);

	/**
	 * Label and action command of the Trading menu's login entry before login; Ctrl+L posts the
	 * same string.
	 */
	public String loginAction = "Login      Ctrl+L"; 
	private boolean isPowerTrade = true;

	/**
	 * Only stores sizes, images and collaborators; no frame or menu exists until createMenu runs.
	 * The taskbar starts visible or hidden according to receiveParams.Taskbar.
	 */
	WindowManager(int screenWidth, int screenHeight, WindowManagerEvent wME, boolean trading, Image iconImage, Image minButtonImage, Image maxButtonImage, Image maxButton2Image, Image closeButtonImage, MPApplet applet)
	{
		this.screenHeight = screenHeight;
		this.screenWidth = screenWidth;
		this.wME = wME;
		this.trading = trading;
		this.iconImage = iconImage;
		this.minButtonImage = minButtonImage;
		this.maxButtonImage = maxButtonImage;
		this.maxButton2Image = maxButton2Image;
		this.closeButtonImage = closeButtonImage;
		this.mpApplet = applet;
		windowsList = new ArrayList();
		windowIndexInMenu = new HashMap();
		isTaskbarPanelVisible = applet.receiveParams.Taskbar;
	}

	public void setCreatMenuInterface(WindowManagerCreateMenu cMenu)
	{
		createMenuInterface = cMenu;
	}

	/**
	 * Registers a new child window and returns its handle, which addComponent, resizeWindow and
	 * deleteWindow take. It takes the next handle, inserts the title in the Window menu, builds
	 * the Window, lists it, adds a taskbar tab and makes it active. mWindow and taskbar are used
	 * without checks, so createMenu must have run first.
	 */
	public long createWindow(String title, String windowType)
	{
		long handle = handleCounter++;
		// The first window also brings the separator between the tile commands and the titles.
		// With the tile entries at 0 to 2, the separator goes to 3 and the title to 4, leaving
		// windowMenuIndex at 5.
		if(windowsList.size()<=0)
		{
			mWindow.insert("-", windowMenuIndex);
			windowIndexInMenu.put("-", new Integer(windowMenuIndex++));
			mWindow.insert(title, windowMenuIndex);
			windowIndexInMenu.put(title, new Integer(windowMenuIndex++));
		}
		else
		{
			mWindow.insert(title, windowMenuIndex);            
			windowIndexInMenu.put(title, new Integer(windowMenuIndex++));
		}
		Window window = null;
		// Report windows get the applet's last image for both maximize states.
		if(windowType.equalsIgnoreCase("REPORT"))
		{
			window = new Window(menuFrame, title, handle, this, minButtonImage, mpApplet.img[mpApplet.img.length - 1], mpApplet.img[mpApplet.img.length - 1], closeButtonImage, windowType);
		}
		else 
			window = new Window(menuFrame, title, handle, this, minButtonImage, maxButtonImage, maxButton2Image, closeButtonImage, windowType);

		// Focus traversal keys are turned off so that Tab and Ctrl+Tab reach keyPressed instead of
		// moving focus.
		window.setFocusable(true);
		window.setFocusTraversalKeysEnabled(false);
		window.setBackground(new Color(161, 161, 161));
		windowsList.add(window);

		taskbar.addTabs(handle, title);
		// The new window becomes active before requestFocusOnLastSelectedObject runs, and that
		// method focuses the last listed window, which is this one.
		activeWindow = window;
		requestFocusOnLastSelectedObject();
		return handle;
	}

	/**
	 * Finds the window by handle and puts the panel in it. A null panel disposes the window
	 * instead and returns, and an unknown handle does nothing.
	 */
	public void addComponent(long windowHandle, Panel panel)
	{
		int i = 0;
		Window window = null;
		for (i=0; i<windowsList.size(); i++)
		{
			if (((Window)windowsList.get(i)).getWindowHandle() == windowHandle)
			{
				window = (Window)windowsList.get(i);
				if(panel==null)
				{
					window.dispose();
					return;
				}
				window.addComponent(panel);
				break;
			}
		}
		// Chart windows are left without this manager as key listener; every other type gets it on
		// its components so shortcuts work inside the window.
		if( (window != null) && (!window.windowType.equalsIgnoreCase("CHART")) )
			Window.addKeyListenerToAll(window,this);
	}

	/**
	 * Closes a window by handle: saves Report windows, sends the delete event, disposes the frame,
	 * and removes the taskbar tab, the list entry and the Window menu title. It then renumbers
	 * windowIndexInMenu and refocuses the last window. Any exception ends the method silently, and
	 * the remaining steps are not done.
	 */
	public void deleteWindow(long windowHandle)
	{
		try
		{
			int i = 0;
			// The data window is kept if any chart window is listed before the one being deleted.
			// The scan stops at the target, so charts after it are not counted.
			boolean disposeDataWindow = true;
			// The charting menu and activeWindow are reset even when the handle turns out to be
			// unknown.
			enableChartingMenu(false);
			activeWindow = null;
			for (i=0; i<windowsList.size(); i++)
			{
				if (((Window)windowsList.get(i)).getWindowHandle() == windowHandle)	break;
				if( ((Window)windowsList.get(i)).getWindowType().equalsIgnoreCase("Chart") )
					disposeDataWindow = false;
			}
			// Unknown handle: only the focus is restored.
			if (i == windowsList.size()) 
			{
				requestFocusOnLastSelectedObject();
				return;
			}
			if( (disposeDataWindow) && (dataWindow != null) )
			{
				dataWindow.dispose();
				dataWindow = null;
			}
    
			Window window = (Window)windowsList.get(i);
			if(window!=null)
			{
				if(window.getWindowType().trim().equalsIgnoreCase("Report")) 
				{
					mpApplet.tradingCalls.saveReport(window.getTitle(),window);
				}
			}
    		
			// The delete event goes out before the frame is disposed. A market watch or chart
			// window stays open and registered when mpApplet.isCancel is true afterward.
			wME.windowEvent("delete", window.mainPanel);
			//For Market watch panels
			if(window.getWindowType().trim().equalsIgnoreCase("MARKETWATCH") && mpApplet.isCancel)
			{
				return;
			}
			//For Charting panels
			if(window.getWindowType().trim().equalsIgnoreCase("Chart") && mpApplet.isCancel)
			{
				return;
			}
			window.getFrame().dispose();
			taskbar.deleteTabs(windowHandle);
			windowsList.remove(i);
			// The menu entry is found by its label, the window's title, from the end of the menu:
			// two windows can have the same title, which the map keeps only once.
			int	index = mWindow.getItemCount();
			while(!mWindow.getItem(--index).getLabel().equals(window.getTitle()));
			mWindow.remove(index);
			// Every title after the removed one moves up one place, so the next insertion position
			// drops by one as well.
			windowMenuIndex--;
			windowIndexInMenu.remove(window.getTitle().trim());

			// When the separator is now the last entry, no titles remain, so the separator is
			// removed too. For example, with the separator at 3, one title at 4 and
			// windowMenuIndex 5, deleting the title leaves windowMenuIndex 4; the separator's 3
			// equals 4 minus 1, so it goes and windowMenuIndex becomes 3. String.valueOf is used
			// because the map holds Integer objects.
			if(String.valueOf(windowIndexInMenu.get("-")).equalsIgnoreCase(String.valueOf(windowMenuIndex-1)))
			{
				windowMenuIndex--;
				mWindow.remove(windowMenuIndex);
				windowIndexInMenu.remove("-");
				requestFocusOnLastSelectedObject();
				return;
			}
			// Every title that sat after the removed entry moves up one place, keeping the map in
			// step with mWindow.
			for(int k=0; k<windowsList.size(); k++)
			{
				Window wnd = (Window)windowsList.get(k);
				String title = wnd.getTitle().trim();
				Integer index1 = (Integer)windowIndexInMenu.get(title);
				// Titles at or after the removed position shift down by one; removing position 4
				// turns a title stored at 5 into 4.
				if( index1 != null && index1 >= index )
				{
					windowIndexInMenu.remove(title);
					windowIndexInMenu.put(title, new Integer(index1-1));
				}
			}		
			requestFocusOnLastSelectedObject();
		}
		catch(Exception e)
		{
			return;
		}
	}

	/**
	 * Sets the frame bounds of the first window with that handle and repaints it; an unknown
	 * handle is ignored.
	 */
	public void resizeWindow(long windowHandle, int x, int y, int width, int height)
	{
		for (int i=0; i<windowsList.size(); i++)
		{
			if (((Window)windowsList.get(i)).getWindowHandle() == windowHandle)
			{
				((Window)windowsList.get(i)).getFrame().setBounds(x, y, width, height);
				((Window)windowsList.get(i)).getFrame().repaint();
				return;
			}
		}
	}

	/**
	 * Stacks every visible window except order forms, each 20 pixels right of and below the one
	 * before, starting at the frame's left edge and offsetUp. All share one width: with an
	 * 800-pixel frame and 3 windows it is 800 minus 40, so 760. Afterwards the data window is
	 * raised and cascade becomes the remembered layout.
	 */
	public void cascade()
	{
		int width = 0, height = 0, i= 0;
		ArrayList listOfWindowsToBeCascaded = new ArrayList();
		for(i=0; i<windowsList.size(); i++)
		{
			Window wnd = (Window)windowsList.get(i);
			if( (wnd.isVisible()) && (!wnd.getWindowType().trim().equalsIgnoreCase("OrderForm")) )
				listOfWindowsToBeCascaded.add(wnd);	
		}
		if(listOfWindowsToBeCascaded.size() <= 0) return;
		width  = menuFrame.getBounds().width - 20 * (listOfWindowsToBeCascaded.size()-1);
		for(i=0; i<listOfWindowsToBeCascaded.size(); i++)
		{
			Window wnd = (Window)listOfWindowsToBeCascaded.get(i);
			if(wnd.isVisible() && (!wnd.getWindowType().trim().equalsIgnoreCase("OrderForm")))
			{
				// The height is offsetDn minus offsetUp minus the window's own title height times
				// the window count, so it shrinks as more windows are stacked.
				height = (offsetDn - (wnd.getHtOfTitle()*listOfWindowsToBeCascaded.size())) - offsetUp;
				wnd.setVisible(true);
				wnd.setBounds(menuFrame.getLocationOnScreen().x + (i*20), i * 20 + offsetUp, width, height);
				// The window's x and y fields are kept equal to the bounds just set.
				wnd.x = menuFrame.getLocationOnScreen().x + (i*20);
				wnd.y = i * 20 + offsetUp;
				wnd.paint(wnd.getGraphics());
				// Each placed window becomes the active tab in turn, so the last one placed ends
				// up as the active tab.
				if(taskbar != null)
					taskbar.setActiveTab(wnd.getWindowHandle());
			}
		}
		if(dataWindow != null) dataWindow.toFront();
		cascade = true;
		tileHorizontal = tileVertical = false;
	}

	/**
	 * Tiles the visible windows into a near-square grid. It skips order forms, market depth and
	 * information windows, and also report windows when isCentralTradingReport is set. The count
	 * is split into groups; vertical true lays the groups out as columns and false as rows.
	 * Windows are picked in handle order, not list order, and the chosen mode becomes the
	 * remembered layout.
	 */
	public void tile(boolean vertical)
	{
		int i = 0, j = 0, countOfWindowsToBeTiled = 0, tileOffsetColumn = 0, tileOffsetRow = 0, windowHandle = 0, index = 0;
		for(i = 0; i< windowsList.size(); i++)
		{
			Window wnd = (Window)windowsList.get(i);
			// Counting uses the same exclusions as the placement loops below, so each grid slot
			// finds a window.
			if(MPApplet.ParametersInfo.isCentralTradingReport == false)
			{
				if( (wnd.isVisible())&&
						(!wnd.getWindowType().trim().equalsIgnoreCase("OrderForm"))&&
						(!wnd.getWindowType().trim().equalsIgnoreCase("MarketDepth"))&&
						(!wnd.getWindowType().trim().equalsIgnoreCase("Information")) )
					countOfWindowsToBeTiled += 1;
			}
			else if(MPApplet.ParametersInfo.isCentralTradingReport == true)
			{
				if( (wnd.isVisible())&&
						(!wnd.getWindowType().trim().equalsIgnoreCase("OrderForm"))&&
						(!wnd.getWindowType().trim().equalsIgnoreCase("MarketDepth")) &&
						(!wnd.getWindowType().trim().equalsIgnoreCase("Report"))&&
						(!wnd.getWindowType().trim().equalsIgnoreCase("Information")) )
					countOfWindowsToBeTiled += 1;
			}
		}
		if(countOfWindowsToBeTiled <= 0) return;
		// Number of groups is the count divided by its square root, truncated: 5 windows give
		// (int)(5 / 2.236) = 2 groups, and 10 give (int)(10 / 3.162) = 3.
		index = (int)(countOfWindowsToBeTiled/Math.sqrt(countOfWindowsToBeTiled));
		int indexArray[] = new int[index];
		for(i=0; i<index; i++)
			indexArray[i] = countOfWindowsToBeTiled/index;//Fill equivalent number of windows in each row
		int excessWindows = countOfWindowsToBeTiled%index;//Excess windows to be spread uniformly over rows starting with last one
		// For example, 5 windows in 2 groups start as {2, 2}, and the one left over goes to the
		// last group, giving {2, 3}. With 10 windows in 3 groups, {3, 3, 3} becomes {3, 3, 4}.
		i=indexArray.length - 1;
		while(excessWindows>0)
		{
			indexArray[i]++;
			i--;
			excessWindows--;
			if(i<0) i = indexArray.length - 1;//Reset iterator to the last row
		}
		if(!vertical)
		{
			// Rows share the height between offsetUp and offsetDn equally, and each row splits the
			// frame width among its own windows. With offsets 100 and 700 and groups {2, 3} in an
			// 800-pixel frame, the rows are 300 high; the first holds two windows 400 wide and the
			// second three windows 266 wide.
			tileOffsetRow = (offsetDn - offsetUp)/index;
			for(i = 0; i<index; i++)//Tile horizontally
			{
				tileOffsetColumn = menuFrame.getSize().width/indexArray[i];
				for(j = 0; j<indexArray[i]; j++)
				{
					Window wnd = null;
					// Skip to the next visible window that takes part in tiling
					if(MPApplet.ParametersInfo.isCentralTradingReport == false)
					{
						// The handle counter keeps advancing across rows, so each window is placed
						// once; missing handles are skipped while the counter is still below
						// handleCounter.
						while( (((wnd = findWindowByWindowHandle(windowHandle++)) == null) && (windowHandle < handleCounter))||
								(!wnd.isVisible())||
								(wnd.getWindowType().trim().equalsIgnoreCase("OrderForm"))||
								(wnd.getWindowType().trim().equalsIgnoreCase("MarketDepth"))||
								(wnd.getWindowType().trim().equalsIgnoreCase("Information")) )
						{
						}
					}
					else if(MPApplet.ParametersInfo.isCentralTradingReport == true)
					{
						while( (((wnd = findWindowByWindowHandle(windowHandle++)) == null) && (windowHandle < handleCounter))||
								(!wnd.isVisible())||
								(wnd.getWindowType().trim().equalsIgnoreCase("OrderForm"))||
								(wnd.getWindowType().trim().equalsIgnoreCase("MarketDepth"))||
								(wnd.getWindowType().trim().equalsIgnoreCase("Report"))||
								(wnd.getWindowType().trim().equalsIgnoreCase("Information")) )
						{
						}
					}
					if(wnd != null)
					{
						wnd.setVisible(true);
						wnd.setResizable(true);
						wnd.setBounds(menuFrame.getLocationOnScreen().x + (tileOffsetColumn * j), (i*tileOffsetRow) + offsetUp, tileOffsetColumn, tileOffsetRow);
						wnd.x = menuFrame.getLocationOnScreen().x + (tileOffsetColumn * j);
						wnd.y = (i*tileOffsetRow) + offsetUp;
						wnd.paint(wnd.getGraphics());
						if(taskbar != null)
							taskbar.setActiveTab(wnd.getWindowHandle());
					}
				}
			}
			cascade = false;
			tileHorizontal = true;
			tileVertical = false;
			return;
		}
		//Tile vertically
		tileOffsetColumn = menuFrame.getSize().width/index;
		for(i = 0; i<index; i++)
		{
			tileOffsetRow = (offsetDn - offsetUp)/indexArray[i];
			for(j = 0; j<indexArray[i]; j++)
			{
				Window wnd = null;
				// Skip to the next visible window that takes part in tiling
				if(MPApplet.ParametersInfo.isCentralTradingReport == false)
				{
					while( (((wnd = findWindowByWindowHandle(windowHandle++)) == null) && (windowHandle < handleCounter))||
							(!wnd.isVisible())||
							(wnd.getWindowType().trim().equalsIgnoreCase("OrderForm"))||
							(wnd.getWindowType().trim().equalsIgnoreCase("MarketDepth"))||
							(wnd.getWindowType().trim().equalsIgnoreCase("Information")) )
					{
					}
				}
				else if(MPApplet.ParametersInfo.isCentralTradingReport == true)
				{
					while( (((wnd = findWindowByWindowHandle(windowHandle++)) == null) && (windowHandle < handleCounter))||
							(!wnd.isVisible())||
							(wnd.getWindowType().trim().equalsIgnoreCase("OrderForm"))||
							(wnd.getWindowType().trim().equalsIgnoreCase("MarketDepth"))||
							(wnd.getWindowType().trim().equalsIgnoreCase("Report"))||
							(wnd.getWindowType().trim().equalsIgnoreCase("Information")) )
					{
					}
				}
				if(wnd != null)
				{
					wnd.setVisible(true);
					wnd.setResizable(true);
					wnd.setBounds(menuFrame.getLocationOnScreen().x + (tileOffsetColumn * i), (j*tileOffsetRow) + offsetUp, tileOffsetColumn, tileOffsetRow);
					wnd.x = menuFrame.getLocationOnScreen().x + (tileOffsetColumn * i);
					wnd.y = (j*tileOffsetRow) + offsetUp;
					wnd.paint(wnd.getGraphics());
					if(taskbar != null)
						taskbar.setActiveTab(wnd.getWindowHandle());
				}
			}
		}
		if(dataWindow != null) dataWindow.toFront();
		cascade = false;
		tileHorizontal = false;
		tileVertical = true;
	}

	public void addMenuListener(ActionListener aL)
	{
		this.menuListener = aL;			
	}

	/**
	 * Returns the handle of the window whose frame is the given object, or -1 when none matches.
	 * The test compares identity, not equals.
	 */
	public long findWindow( Window frame)
	{
		for(int i=0; i<windowsList.size(); i++)
		{
			if((((Window)windowsList.get(i)).getFrame()) == frame)
			{
				return ((Window)windowsList.get(i)).getWindowHandle();
			}
		}
		return -1;
	}

	/**
	 * Returns the matching window's frame as getFrame gives it, or null for an unknown handle.
	 */
	public Window findWindowByWindowHandle( long windowHandle )
	{
		for(int i=0; i<windowsList.size(); i++)
		{
			if((((Window)windowsList.get(i)).getWindowHandle()) == windowHandle)
			{
				return ((Window)windowsList.get(i)).getFrame();
			}
		}
		return null;
	}

	/**
	 * Collects the windows whose type equals the given one after trimming both sides, ignoring
	 * case. The result is a new list, empty when nothing matches.
	 */
	public ArrayList getWindowListByType(String windowType)
	{
		ArrayList v = new ArrayList();
		for(int i=0; i<windowsList.size(); i++)
		{
			if(((Window)windowsList.get(i)).getWindowType().trim().equalsIgnoreCase(windowType.trim()))
				v.add(windowsList.get(i));
		}
		return v;
	}

	/**
	 * Builds the main frame: contPanel with no layout holds the top panel, the optional toolbar
	 * and security panels, a CenterPanel, the status panel and the taskbar. The menu bar comes
	 * from the default code below or from createMenuInterface. After showing the frame, the method
	 * sizes the strips, measures offsetUp and offsetDn on screen, attaches key listeners and
	 * maximizes the frame.
	 */
	public void createMenu(ShowStatus statusPanel, Panel ticker, Component indices, Panel toolbarPanel, Panel addSecurityPanel, Image centerImage, Color insetColor, ReceiveParams receiveParams, Image bottomRightImage)
	{
		this.statusPanel = statusPanel;
		this.ticker = ticker;
		this.indices = indices;
		this.toolbarPanel = toolbarPanel;
		this.addSecurityPanel = addSecurityPanel;
		// Indices start hidden; showIndices and hideIndices later toggle them through the top
		// panel.
		if(indices != null)
			indices.setVisible(false);
		menuFrame = new Frame();
		setTitle(MPApplet.ParametersInfo.applicationTitle);
		menuFrame.setLayout(new BorderLayout());
		menuBar = new MenuBar();
		menuFrame.setMenuBar(menuBar);
		contPanel = new Panel();
		menuFrame.setTitle( menuFrameTitle );
		topPanel = new InsetsPanel(ticker, indices, insetWidth);

		topPanel.setBackground(receiveParams.tickerPanelBoderBgColor);
		topPanel.setVisible(isTopPanelVisible);
		contPanel.add(topPanel);
		if(toolbarPanel != null)
		{
			contPanel.add(toolbarPanel);
			toolbarPanel.setBackground(receiveParams.indicesBgColor);			
			// The top panel moves down one strip to make room for the toolbar at y 0.
			topPanelY = 21;
		}
		if(addSecurityPanel != null)
		{
			contPanel.add(addSecurityPanel);

		}
		menuFrame.add(contPanel, BorderLayout.CENTER);
		contPanel.setBackground(receiveParams.applicationBG);

		// With no layout manager, every child needs explicit bounds, which the code after
		// setVisible and arrangeWindows supply.
		contPanel.setLayout(null);
		if(ticker != null)
		{
			topPanel.add(ticker);
		}
		else
		{
			topPanel.add(new Panel());
		}
		if(indices != null)
		{
			topPanel.add(indices);
		}

		cP = new CenterPanel(centerImage, bottomRightImage);
		contPanel.add(cP);

		contPanel.add(statusPanel);
		taskbar = new Taskbar(this, statusPanel);
		contPanel.add(taskbar);
		// Frame moves and resizes reach componentMoved and componentResized, which rearrange the
		// children; closing the frame reaches windowClosing.
		menuFrame.addComponentListener(this);
		menuFrame.addWindowListener(this);

		menuX = 0;
		menuY = 0;

		menuFrame.setBounds(menuX, menuY, screenWidth, screenHeight-27);
		// The default menus are built only when no createMenuInterface was set; otherwise that
		// interface receives this manager and creates the menus.
		if(createMenuInterface == null)
		{
			mFile = new Menu("File");
			mFile.setFont(menuFont);
			mFile.addActionListener(menuListener);
			menuBar.add(mFile);
			fileNewMenu = new Menu("New");
			mFile.add(fileNewMenu);
			mFileOpenMenu = new Menu("Open");
			mFileOpenMenu.addActionListener(menuListener);
			// The chart page entries appear only when charting is on and a non-blank charting URL
			// is given. The same test guards the New > Charting submenu and the Charting entry on
			// the menu bar.
			if(receiveParams.charting && receiveParams.chartingURL != null && receiveParams.chartingURL.trim().length()>0)
			{
				mFileOpenMenu.add("Chart Page");
			}

			mFileOpenMenu.add("Market Watch");
			mFile.add(mFileOpenMenu);
			mFile.add("-");
			if(mpApplet.receiveParams.userPreferences != null && mpApplet.receiveParams.userPreferences.length > 0)
			{
				mFileUserPreferencesMenu = new Menu("User Preferences");
				mFileUserPreferencesMenu.addActionListener(menuListener);
				for(int i = 0;i<mpApplet.receiveParams.userPreferences.length;i++)
					mFileUserPreferencesMenu.add(mpApplet.receiveParams.userPreferences[i]);
				mFile.add(mFileUserPreferencesMenu);
			}

			if(MPApplet.ParametersInfo.displayLTPComparisonMenu)
			{
				mFileLTPComparisonFieldMenu = new Menu("LTP Comparison");
				mFileLTPComparisonFieldMenu.addActionListener(menuListener);
				mFileLTPComparisonFieldMenu.add("Last Tick");
				mFileLTPComparisonFieldMenu.add("Prev Close");			
				mFile.add(mFileLTPComparisonFieldMenu);
			}
			if(mpApplet.receiveParams.userPreferences != null || mpApplet.receiveParams.configuration.trim().equalsIgnoreCase("BSE"))
			{
				mFile.add("-");
			}

			if(MPApplet.ParametersInfo.indicesChoiceBox)
				mFile.add("Show Indices");
			mFile.add("Show Ticker");
			if(MPApplet.ParametersInfo.intraDayAlerts)
				mFile.add("Hide Alert");
			if(MPApplet.ParametersInfo.isAdvancedChart)
			{
				mFile.add("Hide Ticker Panel");
				mFile.add("Hide Status Panel");
			}
			if(mpApplet.receiveParams.Taskbar && MPApplet.ParametersInfo.isAdvancedChart)
			{
				mFile.add("Hide Taskbar");
			}
			if(MPApplet.ParametersInfo.expressionBuilder)
				mFile.add(mEventTracker);
			mFile.add(this.mSnapQuote);
			mFile.add("-");
			if(receiveParams.saveDesktopURL != null)
			{
				mFile.add(this.mSaveAll);
				mFile.add("Save Desktop");
				mFile.add("-");
			}
			mFile.add("Connect                                 Alt + C");
			mFile.add("Diagnostics                          Ctrl+D");
			mFile.add("Market Status");
			mFile.add("-");

			if(MPApplet.ParametersInfo.isAdvancedChart)
			{
				mFile.add("User Options");
				mFile.add("-");
			}
			// mpApplet.broadCastMessages is used as the menu label here and as the action command
			// that Ctrl+Shift+B posts.
			if(MPApplet.ParametersInfo.loadMasters || mpApplet.receiveParams.showBroadcastMessageWindow)
			{
				if(mpApplet.receiveParams.showBroadcastMessageWindow)
					mFile.add(mpApplet.broadCastMessages);
				mFile.add("-");
			}
			if(!mpApplet.receiveParams.byPassProxy)
			{
				mFile.add(mProxyPrefernces);
			}

			mFile.add(this.mCloseAll);
			mFile.add(this.mExit);

			if(receiveParams.charting && receiveParams.chartingURL != null && receiveParams.chartingURL.trim().length()>0)
			{
				fileNewChartingMenu = new Menu("Charting");
				if(receiveParams.charting)
				{
					fileNewMenu.add(fileNewChartingMenu);
				}	
				fileNewChartingMenu.addActionListener(menuListener);
			}
			fileNewMWatchMenu = new Menu("Market Watch");
			fileNewMenu.add(fileNewMWatchMenu);
			fileNewMWatchMenu.addActionListener(menuListener);
			if(fileNewChartingMenu!=null )
			{
				fileNewChartingMenu.add("Intraday Chart Page     Ctrl+I");
				fileNewChartingMenu.add("EOD Chart Page          Ctrl+E");
			}
			//Adding value in FileNewMenu
			if(receiveParams.exchangeList != null)
			{
				// exchangeList is split on ^, and each name is added upper-cased except FONSE in
				// any case, so "abc^def" adds ABC and DEF.
				StringTokenizer st = new StringTokenizer(receiveParams.exchangeList,"^");
				while(st.hasMoreTokens())
				{
					String exchangeName = st.nextToken();
					if(exchangeName.equalsIgnoreCase("FONSE"))
						continue;
					fileNewMWatchMenu.add(exchangeName.trim().toUpperCase());
				}
			}
			if(MPApplet.ParametersInfo.markets!=null)
			{
				mMarkets = new Menu("Markets");
				mMarkets.setFont(menuFont);
				menuBar.add(mMarkets);
				mMarkets.addActionListener(menuListener);
				// The first column of each market row becomes the menu label.
				for(int i=0;i<MPApplet.ParametersInfo.markets.length;i++)
					mMarkets.add(MPApplet.ParametersInfo.markets[i][0]);

			}
			if(receiveParams.liveNewsURL != null || receiveParams.corporateAnnouncementsURL != null)
			{
				Menu mNews = new Menu("News");
				mNews.setFont(menuFont);
				mNews.addActionListener(menuListener);
				menuBar.add(mNews);
				if(receiveParams.liveNewsURL != null)
					mNews.add("Live News");
				if(receiveParams.corporateAnnouncementsURL != null)
					mNews.add("Corporate Announcements");
			}
			// The Research menu is always created, but it is added to the bar only when at least
			// one research URL is set.
			Menu mResearch = new Menu("Research");
			mResearch.addActionListener(menuListener);
			if( receiveParams.companyResearchURL != null || receiveParams.industryResearchURL != null || receiveParams.IPOURL != null)
			{
				this.menuBar.add(mResearch);
				if(receiveParams.companyResearchURL != null)
				{
					mResearch.add("Company");
				}
				if(receiveParams.industryResearchURL != null)
				{
					mResearch.add("Industry");
				}
				if(receiveParams.IPOURL != null)
				{
					mResearch.add("IPO");
				}
			}
			mTrading = new Menu("Trading");
			mTrading.setFont(menuFont);
			mTrading.addActionListener(this.menuListener);
			if(!trading) 
				mTrading.setEnabled(false);
			menuBar.add(mTrading);

			// Fills the Trading menu with the login entries and stops any lock thread, the same
			// state as after a logout.
			tradingMenusBeforeLogin();
			mReports = new Menu("Reports");
			mReports.setFont(menuFont);
			mReports.addActionListener(this.menuListener);
			this.menuBar.add(mReports);
			//Adding Utilty 
			mUtility = new Menu("Utilities");
			mUtility.setFont(menuFont);
			mUtility.addActionListener(menuListener);
			this.menuBar.add(mUtility);
			mUtility.add(mPreferences);
			mUtility.add(mScripMasterDownload);

			if(MPApplet.ParametersInfo.futureOptionCalcPanel)
			{
				mUtility.add(mFutureCalculator);
				mUtility.add(mOptionCalculator);
				if(mpApplet.receiveParams.fundWithdrawalEnabled)
					mUtility.add(mFundWithdraw);
			}

			mCharting = new Menu("Charting");
			mCharting.setFont(menuFont);
			if(receiveParams.charting && receiveParams.chartingURL != null && receiveParams.chartingURL.trim().length()>0)
			{
				menuBar.add(mCharting);
			}
			mCharting.addActionListener(menuListener);
			mCharting.add("New Security");
			mCharting.add("Indicators");
			mCharting.add("Data Window");
			if(MPApplet.ParametersInfo.dataPoints)
				mCharting.add("Data Points");
			mChartType = new Menu("Chart Type");
			mChartType.addActionListener(menuListener);
			mCharting.add(mChartType);
			mChartType.add("OHLC");
			mChartType.add("CandleSticks");
			mChartType.add("Line");
			mChartType.add("Mountain");
			mStudies = new Menu("Studies");
			mStudies.addActionListener(menuListener);
			mCharting.add(mStudies);
			mStudies.add("Pointer");
			mStudies.add("Farcs");
			mStudies.add("TrendLine");
			mStudies.add("VertLine");
			mStudies.add("HorizLine");
			mStudies.add("CycleLines");
			mStudies.add("Text");
			mStudies.add("FanLine");
			mStudies.add("Zoom");
			mStudies.add("SupportHorizontal");
			mStudies.add("SupportVertical");
			mStudies.add("RetracementLine");
			mCharting.add("Set Default Template");
			mCharting.add("-");
			mCharting.add("Hide ChartToolbar");//Toggle Menu
			// Every item except the last three (Set Default Template, the separator and the
			// toolbar toggle) starts disabled. enableChartingMenu later switches all but the last
			// two.
			for(int i=0; i<mCharting.getItemCount()-3; i++)
			{
				mCharting.getItem(i).setEnabled(false);
			}
			mWindow = new Menu("Window");
			mWindow.setFont(menuFont);
			mWindow.addActionListener(menuListener);
			menuBar.add(mWindow);
			// The three tile commands take positions 0 to 2 and are recorded in windowIndexInMenu,
			// so window titles start after them.
			mWindow.insert(mCascade, windowMenuIndex);
			windowIndexInMenu.put(mCascade, new Integer(windowMenuIndex++));
			mWindow.insert(mHorizontal, windowMenuIndex);
			windowIndexInMenu.put(mHorizontal, new Integer(windowMenuIndex++));
			mWindow.insert(mVertical, windowMenuIndex);
			windowIndexInMenu.put(mVertical, new Integer(windowMenuIndex++));

			if(MPApplet.ParametersInfo.menuTitleForWebLinks != null)
			{
				mWebLinks = new Menu(MPApplet.ParametersInfo.menuTitleForWebLinks);
				mWebLinks.setFont(menuFont);
				mWebLinks.addActionListener(menuListener);
				addWebLinks(menuBar);
			}
			mHelp = new Menu("Help");
			mHelp.setFont(menuFont);
			menuBar.setHelpMenu(mHelp);
			mHelp.addActionListener(menuListener);
			mHelp.add("About");
			mHelp.add("Configure");
			mHelp.add(mHelpChm);
			// Both calls start these menus disabled, because the argument goes straight to
			// setEnabled and false disables.
			disableAllMenus(false);
			this.disableUtilityMenu(false);
		}
		else
			createMenuInterface.createMenu(this);

		// The frame must be showing before the getLocationOnScreen calls below, which throw for a
		// component that is not showing.
		menuFrame.setVisible(true);
		topPanel.setBounds(0, topPanelY, contPanel.getSize().width, HEIGHTOFSTATUS);
		if(toolbarPanel != null)
			toolbarPanel.setBounds(0, 0, contPanel.getSize().width, HEIGHTOFSTATUS);
		if(toolbarPanel != null)
			toolbarPanel.paintAll(menuFrame.getGraphics());

		if(addSecurityPanel != null)
			addSecurityPanel.setBounds(0, HEIGHTOFSTATUS * 2, contPanel.getSize().width, HEIGHTOFSTATUS);
		if(addSecurityPanel != null)
			addSecurityPanel.paintAll(menuFrame.getGraphics());

		// offsetUp is the bottom of the ticker strip on screen. With the top panel hidden, it is
		// the frame's top plus two strips plus the toolbar. A security panel adds one more strip
		// in both cases.
		if(isTopPanelVisible)
		{
			if(ticker.isShowing())
				offsetUp = ticker.getLocationOnScreen().y + HEIGHTOFSTATUS;
		}
		else
			offsetUp = (menuFrame.getLocation().y +(HEIGHTOFSTATUS*2) + (((toolbarPanel != null) ? HEIGHTOFSTATUS : 0)) );

		if(addSecurityPanel != null)
			offsetUp += HEIGHTOFSTATUS;
		// The status panel sets offsetDn first and the taskbar then overrides it, so with both
		// showing the window area ends at the taskbar's top.
		if(isStatusPanelVisible)
		{
			if(statusPanel.isShowing())
				offsetDn = statusPanel.getLocationOnScreen().y;
		}
		else
		{
			if(statusPanel.isShowing())
				offsetDn = statusPanel.getLocationOnScreen().y + HEIGHTOFSTATUS;
		}
		if(isTaskbarPanelVisible)
		{
			if(taskbar.isShowing())
				offsetDn = taskbar.getLocationOnScreen().y;
		}
		else
		{
			if(taskbar.isShowing())
				offsetDn = taskbar.getLocationOnScreen().y + HEIGHTOFTASKBAR;
		}
		// Without sub-links or an existing web-links menu, a flat web-links menu is built from
		// websiteLinks.
		if(MPApplet.ParametersInfo.subLinks == null || mWebLinks == null)
			updateWebLinks(MPApplet.ParametersInfo.websiteLinks);
		// Key listeners go on the fixed panels and, through Window.addKeyListenerToAll, on the
		// frame, so shortcuts reach keyPressed.
		statusPanel.addKeyListener(this);
		ticker.addKeyListener(this);
		cP.addKeyListener(this);
		contPanel.addKeyListener(this);
		menuFrame.addKeyListener(this);
		if(iconImage != null)
			menuFrame.setIconImage(iconImage);
		Window.addKeyListenerToAll(menuFrame,this);	
		menuFrame.setExtendedState(Frame.MAXIMIZED_BOTH);
	}

	/**
	 * Builds the web-links menu from websiteLinks, using column 1 of each row as the label. A row
	 * whose sub-links row with the same index is non-null becomes a submenu. The entry is split on
	 * ^, a part containing ~ becomes a nested submenu named by its first ~ piece, and within that
	 * a piece containing $ becomes a deeper submenu named by its first $ piece. So "A^B~C~D$E$F"
	 * gives item A and submenu B, holding item C and submenu D with items E and F.
	 */
	private void addWebLinks(MenuBar menuBar)
	{
		for(int count = 0; (MPApplet.ParametersInfo.websiteLinks != null && count < MPApplet.ParametersInfo.websiteLinks.length);count++)
		{
			String displayName = MPApplet.ParametersInfo.websiteLinks[count][1];
			String subDisplayNames = null;
			if (MPApplet.ParametersInfo.subLinks != null)
			{
				subDisplayNames = MPApplet.ParametersInfo.subLinks[count][1];

			}
			if(subDisplayNames != null)
			{
				Menu mSecond = new Menu(displayName);
				StringTokenizer token = new StringTokenizer(subDisplayNames,"^");
				int noOfSubNames = token.countTokens();
				for(int i = 0 ; i < noOfSubNames;i++ )
				{
					String subDisplayName = token.nextToken();
					if(subDisplayName.indexOf("~")>=0)
					{
						StringTokenizer subToken = new StringTokenizer(subDisplayName,"~");
						Menu mThird = new Menu(subToken.nextToken());
						int noOfSubSubNames = subToken.countTokens();
						for(int j = 0; j < noOfSubSubNames;j++)
						{
							String subSubDisplayName = subToken.nextToken();
							if(subSubDisplayName.indexOf("$")>=0)
							{
								StringTokenizer subSubToken = new StringTokenizer(subSubDisplayName,"$");
								Menu mFourth = new Menu(subSubToken.nextToken());
								int noOfSubSubSubNames = subSubToken.countTokens();
								for(int k = 0 ; k < noOfSubSubSubNames;k++)
								{
									String subSubSubDisplayName = subSubToken.nextToken();
									MenuItem mItem = new MenuItem(subSubSubDisplayName);
									mItem.addActionListener(menuListener);
									mFourth.add(mItem);
								}
								mThird.add(mFourth);
							}
							else
							{
								MenuItem mItem = new MenuItem(subSubDisplayName);
								mItem.addActionListener(this.menuListener);
								mThird.add(mItem);
							}
							mSecond.add(mThird);
						}
					}
					else
					{
						MenuItem mItem = new MenuItem(subDisplayName);
						mItem.addActionListener(this.menuListener);
						mSecond.add(mItem);

					}

				}
				mWebLinks.add(mSecond);
			}
			else
			{
				MenuItem mItem = new MenuItem(displayName);
				mItem.addActionListener(menuListener);
				mWebLinks.add(mItem);

			}

		}
		menuBar.add(mWebLinks);

	}

	/**
	 * Enables or disables every Charting item except the last two, which are the separator and the
	 * toolbar toggle; deleteWindow calls it with false.
	 */
	public void enableChartingMenu(boolean enable)
	{
		for(int i=0; i<mCharting.getItemCount()-2; i++)
		{
			mCharting.getItem(i).setEnabled(enable);
		}
	}

	/**
	 * Returns the frame of the first window whose title matches the trimmed name, ignoring case,
	 * or null when none matches. The title itself is not trimmed.
	 */
	public Window findWindowByName(String name)
	{
		for(int i=0; i<windowsList.size(); i++)
		{
			if(((Window)windowsList.get(i)).getTitle().equalsIgnoreCase(name.trim()))
			{
				return ((Window)windowsList.get(i)).getFrame();
			}
		}
		return null;
	}

	/**
	 * Resets the Trading menu to the login entries and stops the lock thread. running is cleared
	 * before the interrupt, so run leaves its loop when its sleep is cut short. With feed
	 * authentication, the user name is blanked and the feed disconnected. The method is
	 * synchronized with the after-login methods so that menu rebuilds and thread start or stop do
	 * not interleave.
	 */
	public synchronized void tradingMenusBeforeLogin()
	{
		mTrading.removeAll();
		mTrading.add(loginAction);
		if(MPApplet.ParametersInfo.showLoginChangePassword)
			mTrading.add(MPApplet.ParametersInfo.changeLoginPwdMenuName);
		if(MPApplet.ParametersInfo.showTradingChangePassword)
			mTrading.add(MPApplet.ParametersInfo.changeTradingPwdMenuName);
		try
		{
			setRunning(false);
			if(t!=null)
			{
				t.interrupt();
				t = null;
			}
		}
		catch(Exception e)
		{}
		if(mpApplet.receiveParams.feedsAuthentication)
		{
			mpApplet.receiveParams.userName="";
			mpApplet.feedDisconnect();
		}
	}

	public void reportMenusBeforeLogin()
	{
		mReports.removeAll();
	}

	/**
	 * Rebuilds the web-links menu as a flat list from MPApplet.ParametersInfo.websiteLinks, using
	 * column 1 of each row as the label, and returns at once when that field is null. The menu is
	 * created and added to the bar if it does not exist yet.
	 */
	public void updateWebLinks(String weblinks[][])
	{
		if(MPApplet.ParametersInfo.websiteLinks== null) return;
		if(mWebLinks!=null) 
			mWebLinks.removeAll();
		else
		{
			mWebLinks = new Menu(MPApplet.ParametersInfo.menuTitleForWebLinks);
			menuBar.add(mWebLinks);
		}
		mWebLinks.addActionListener(menuListener);
		for(int count = 0; count < MPApplet.ParametersInfo.websiteLinks.length; count++)
		{
			String displayName = MPApplet.ParametersInfo.websiteLinks[count][1];
			MenuItem mItem = new MenuItem(displayName);
			mItem.addActionListener(menuListener);
			mWebLinks.add(mItem);
		}
	}

	/**
	 * Same flat rebuild, taking each label directly from the array passed in.
	 */
	public void updateWebLinks(String weblinks[])
	{
		if(mWebLinks!=null)
			mWebLinks.removeAll();
		else
		{
			mWebLinks = new Menu(MPApplet.ParametersInfo.menuTitleForWebLinks);
			menuBar.add(mWebLinks);
		}
		mWebLinks.addActionListener(menuListener);
		for(int count = 0; count < weblinks.length; count++)
		{
			String displayName = weblinks[count];
			MenuItem mItem = new MenuItem(displayName);
			mItem.addActionListener(menuListener);
			mWebLinks.add(mItem);
		}
	}

	/**
	 * Replaces the New > Market Watch entries with the names in exchgList, split on ^ and
	 * upper-cased; a null list only empties the menu. The old entries are cleared only when mFile
	 * is non-null.
	 */
	public void updatefileNewMWatchMenu(String exchgList)
	{
		if(mFile!=null)
			fileNewMWatchMenu.removeAll();
		if(exchgList != null)
		{
			StringTokenizer st = new StringTokenizer(exchgList,"^");
			while(st.hasMoreTokens())
			{
				String exchangeName = st.nextToken();
				// FONSE is not listed in the Market Watch menu
				if(exchangeName.equalsIgnoreCase("FONSE"))
					continue;
				fileNewMWatchMenu.add(exchangeName.trim().toUpperCase());
			}
		}
	}

	public void removeWeblinks()
	{
		if(mWebLinks!=null)
			mWebLinks.removeAll();
	}

	/**
	 * Fills the Trading menu with the given entries, or none when the array is null, sets a new
	 * idle deadline and starts the lock thread. resetTimer runs before start so that the first
	 * check sees a fresh deadline. With feed authentication, the method then connects the feed
	 * under the trading login id and loads alerts and the desktop.
	 */
	public synchronized void tradingMenusAfterLogin(String menuOptions[])
	{
		mTrading.removeAll();
		if(menuOptions!=null)
			for(int i = 0; i < menuOptions.length; i++)
			{
				mTrading.add(menuOptions[i]);
			}
		resetTimer();
		setRunning(true);
		t = new Thread(this,"Locking Thread");
		t.start();
    		
		if(mpApplet.receiveParams.feedsAuthentication)
		{
			mpApplet.receiveParams.userName = mpApplet.tradingCalls.getLoginId();
			mpApplet.makeFeedConnection( mpApplet.receiveParams.userName );
			mpApplet.loadAlerts();
			mpApplet.loadDesktop();
		}
	}

	/**
	 * Groups entries: one starting with "Equity" or "Derivative" becomes a submenu of the matching
	 * report labels, and is left out when that label array is null. Other entries are added as
	 * plain items. The lock thread then starts as in the other overload, without the feed steps.
	 */
	public synchronized void tradingMenusAfterLogin(String menuOptions[], String menuOptionForEquityReports[], String menuOptionForDerivativeReports[])
	{
		mTrading.removeAll();
		Menu m = null;
		for(int i = 0; i < menuOptions.length; i++)
		{
			if(menuOptions[i].startsWith("Equity"))
			{
				if(menuOptionForEquityReports!=null)
				{
					m = new Menu(menuOptions[i]);
					m.addActionListener(this.menuListener);
					for(int j = 0 ; j < menuOptionForEquityReports.length; j++)
						m.add(menuOptionForEquityReports[j]);
					mTrading.add(m);
				}
			}
			else if(menuOptions[i].startsWith("Derivative"))
			{
				if(menuOptionForDerivativeReports!=null)
				{
					m = new Menu(menuOptions[i]);
					m.addActionListener(menuListener);
					for(int j = 0 ; j < menuOptionForDerivativeReports.length; j++)
						m.add(menuOptionForDerivativeReports[j]);
					mTrading.add(m);
				}
			}
			else 
				mTrading.add(menuOptions[i]);
		}
		t = new Thread(this);
		resetTimer();
		setRunning(true);
		t.start();
	}

	/**
	 * Walks back from the active window through the list, deleting it if it is a Report and then
	 * making the window before it active. Each pass re-reads i from activeWindow's position, so
	 * the for counter only bounds the number of passes. The walk ends when activeWindow is null or
	 * no longer listed.
	 */
	public void closeAllReports()
	{
		int i = 0, index = 0;
		if( (index = windowsList.size()) > 0)
		{
			for (i=index; i>=0; i--)
			{
				if( (activeWindow == null) || ((i = windowsList.indexOf(activeWindow)) < 0) ) return;
				if(activeWindow.getWindowType().equalsIgnoreCase("Report")) deleteWindow(activeWindow.getWindowHandle());
				if(i>=1)
				{
					Window wnd = (Window)windowsList.get(i-1);
					activeWindow = wnd;
				}        				
			}
		}
	}

	/**
	 * Disposes every window, then clears the list, sends deleteAll, cuts the Window menu back to
	 * the tile entries and clears the taskbar. Unlike deleteWindow, it saves no reports and sends
	 * no delete event for each window.
	 */
	public void closeAllWindows()
	{
		int i = 0, index = 0;
		for (i=0; i<windowsList.size(); i++)
		{
			Window win = ((Window)windowsList.get(i));
			// Each window's first component is taken to be a Panel; if that panel's first child is
			// a Grid, the grid builds its trigger string before the frame is disposed.
			if( ((Panel)win.getComponent(0)).getComponent(0) instanceof Grid)
				((Grid) ((Panel)win.getComponent(0)).getComponent(0)).createTriggerString();
			win.getFrame().dispose();
		}
		windowsList.clear();
		wME.windowEvent("deleteAll", null);
		if(windowIndexInMenu.get("-") != null)
		{
			// The separator's stored position marks where titles begin, and everything from it to
			// the end is removed. With the separator at 3 and 5 entries, items 4 and then 3 go,
			// and windowMenuIndex becomes 3.
			index = Integer.parseInt(String.valueOf(windowIndexInMenu.get("-")));
			for(i=mWindow.getItemCount()-1; i>=index; i--)
				mWindow.remove(i);
			windowMenuIndex = index;
		}
		if(taskbar!=null)
			this.taskbar.deleteAllTabs();
	}

	/**
	 * Windows close and the frame is disposed before the exit event is sent to wME.
	 */
	public void exit()
	{
		closeAllWindows();
		menuFrame.dispose();
		wME.windowEvent(mExit, null);
	}
	/**
	 * Handles a click on a window title in the Window menu. The trimmed action command is matched
	 * against trimmed titles ignoring case, and the first match is shown, raised, focused and made
	 * the active tab. Market depth, information and, with isCentralTradingReport, report windows
	 * are also given their fixed size and centered on screen; a 1280-pixel screen and a 400-pixel
	 * depth width give x = 440.
	 */
	public void windowManagerMenuEvent(ActionEvent aE)
	{
		String windowTitle = aE.getActionCommand().trim();
		int x = 0, y = 0;
		for(int i=0; i<windowsList.size(); i++)
		{
			if(((Window)windowsList.get(i)).getTitle().trim().equalsIgnoreCase(windowTitle))
			{
				Window wnd = ((Window)windowsList.get(i));
				wnd.setVisible(true);

				if(wnd.getWindowType().trim().equalsIgnoreCase("MarketDepth"))
				{
					x = (mpApplet.getToolkit().getScreenSize().width - mpApplet.marketDepthWidth)/2;
					y = (mpApplet.getToolkit().getScreenSize().height - mpApplet.marketDepthHeight)/2;
					wnd.setBounds(x, y, mpApplet.marketDepthWidth, mpApplet.marketDepthHeight);
				}
				else if(MPApplet.ParametersInfo.isCentralTradingReport == true && wnd.getWindowType().trim().equalsIgnoreCase("Report"))
				{
					x = (mpApplet.getToolkit().getScreenSize().width - mpApplet.tradingReportWidth)/2;
					y = (mpApplet.getToolkit().getScreenSize().height - mpApplet.tradingReportHeight)/2;
					wnd.setBounds(x, y, mpApplet.tradingReportWidth, mpApplet.tradingReportHeight);
				}
				else if(wnd.getWindowType().trim().equalsIgnoreCase("Information"))
				{
					x = (mpApplet.getToolkit().getScreenSize().width - mpApplet.contractInformationWidth)/2;
					y = (mpApplet.getToolkit().getScreenSize().height - mpApplet.contractInformationHeight)/2;
					wnd.setBounds(x, y, mpApplet.contractInformationWidth, mpApplet.contractInformationHeight);
				}
				wnd.toFront();
				wnd.paint(wnd.getGraphics());
				wnd.requestFocus();
				if(taskbar != null)
					taskbar.setActiveTab(wnd.getWindowHandle());
				break;
			}

		}
	}
	public void componentHidden(ComponentEvent e){}
	/**
	 * Reapplies the layout last chosen by cascade or tile; it is used after the strips or the
	 * message bar change size.
	 */
	public void arrangeWindows()
	{
		if(cascade)
		{
			cascade();
		}
		else if(tileHorizontal)
		{
			tile(false);
		}
		else if(tileVertical)
		{
			tile(true);
		}


	}
	/**
	 * Lays everything out again after the main frame moves or resizes. It places the top, status,
	 * taskbar and message bars, recomputes offsetUp and offsetDn, and sizes the center panel to
	 * the space left. It then shifts every child window by the frame's movement, clamped into the
	 * window area. The frame argument only supplies the y used for offsetUp when the top panel is
	 * hidden.
	 */
	private void arrangeWindows(Frame frame)
	{
		int i = 0, movX = 0, movY = 0;
		Rectangle r = frame.getBounds();
		if(indices != null && indices.isShowing())
			topPanel.setBounds(0, topPanelY, contPanel.getSize().width, HEIGHTOFSTATUS);
		topPanel.paint(topPanel.getGraphics());
		// The status strip sits at the bottom, one taskbar height higher when the taskbar is
		// visible.
		statusPanel.setBounds(0, contPanel.getSize().height - (HEIGHTOFSTATUS + (isTaskbarPanelVisible?HEIGHTOFTASKBAR:0)), contPanel.getSize().width, HEIGHTOFSTATUS);
		if(mpApplet.receiveParams.Taskbar)
		{
			taskbar.setBounds(0, contPanel.getSize().height - HEIGHTOFTASKBAR, contPanel.getSize().width, HEIGHTOFTASKBAR);
			taskbar.Refresh();
		}
		if(panelAdditionalMessagebar != null)
		{
			panelAdditionalMessagebar.setLocation(0, statusPanel.getBounds().y - panelAdditionalMessagebar.getBounds().height);
		}

		if(isTopPanelVisible)
		{
			if(ticker.isShowing())
				offsetUp =  ticker.getLocationOnScreen().y + HEIGHTOFSTATUS + ((addSecurityPanel != null)?HEIGHTOFSTATUS:0);
		}
		else
		{
			offsetUp = (r.y + (HEIGHTOFSTATUS*2) + (((toolbarPanel != null)?HEIGHTOFSTATUS:0)) );		
		}
		// The taskbar sets offsetDn first; the status panel and then a showing message bar
		// override it, so the last one that applies wins.
		if(mpApplet.receiveParams.Taskbar)
		{
			if(isTaskbarPanelVisible)
			{
				if(taskbar.isShowing())
					offsetDn = taskbar.getLocationOnScreen().y;
			}
			else
			{
				if(taskbar.isShowing())
					offsetDn = taskbar.getLocationOnScreen().y + HEIGHTOFTASKBAR;
			}
		}

		if(isStatusPanelVisible)
		{
			if(statusPanel.isShowing())
				offsetDn = statusPanel.getLocationOnScreen().y;
		}
		else
		{
			if(statusPanel.isShowing())
				offsetDn = statusPanel.getLocationOnScreen().y + HEIGHTOFSTATUS;
		}
		if(MPApplet.ParametersInfo.additionalMessagebar && panelAdditionalMessagebar != null && panelAdditionalMessagebar.isShowing())
			offsetDn = panelAdditionalMessagebar.getLocationOnScreen().y;
		// For the center area, a contPanel 600 high with the top, status, toolbar and taskbar all
		// visible gives 600 - 21 - 21 - 21 - 18 = 519 pixels, starting at topPanelY plus one
		// strip.
		int y = topPanelY + (isTopPanelVisible?HEIGHTOFSTATUS:0);
		int h = contPanel.getSize().height - (isTopPanelVisible?HEIGHTOFSTATUS:0) - (isStatusPanelVisible?HEIGHTOFSTATUS:0)- (((toolbarPanel != null)?HEIGHTOFSTATUS:0)) - (isTaskbarPanelVisible?HEIGHTOFTASKBAR:0);
		cP.setBounds(0, y, contPanel.getSize().width, h);
		// movX and movY are the frame's movement since the last call; a frame moving from (0, 0)
		// to (50, 30) shifts a window at (10, 200) to (60, 230).
		if(menuFrame.isShowing())
		{
			movX = menuFrame.getLocationOnScreen().x - menuX;
			movY = menuFrame.getLocationOnScreen().y - menuY;
			menuX = menuFrame.getLocationOnScreen().x;
			menuY = menuFrame.getLocationOnScreen().y;
		}
		for(i=0; i<windowsList.size(); i++)
		{
			Window win = (Window)windowsList.get(i);
			r = win.getFrame().getBounds();
			// A window is pushed below offsetUp, cut off at offsetDn and kept within the frame's
			// left and right edges, and its saved previous position is cleared.
			if(r.width > 0 && r.height > 0)
			{
				win.setPrevPos(null);
				r.y += movY;

				if (r.y < offsetUp) r.y = offsetUp;
				if (r.y + r.height > offsetDn) r.height = offsetDn - r.y;
				r.x += movX;
				if (r.x < menuFrame.getBounds().x) r.x = menuFrame.getBounds().x;
				if (r.x + r.width > menuFrame.getBounds().x + menuFrame.getBounds().width) 
					r.width = menuFrame.getBounds().x + menuFrame.getBounds().width - r.x;
				win.getFrame().setBounds(r);
				win.repaint();
			}
			else
				break;
		}
		// The layout is only reapplied when a window without a size stopped the loop
		if(i >= windowsList.size())
			return;
		if(cascade)
		{
			cascade();
		}
		else if(tileHorizontal)
		{
			tile(false);
		}
		else if(tileVertical)
		{
			tile(true);
		}
	}
	/**
	 * Both frame moves and resizes run the full layout pass.
	 */
	public void componentMoved(ComponentEvent e)
	{
		arrangeWindows(menuFrame);
	}
	public void componentResized(ComponentEvent e)
	{
		arrangeWindows(menuFrame);
	}
	public void componentShown(ComponentEvent e){}
	public void windowActivated(WindowEvent e){}
	public void windowClosed(WindowEvent e){}
	/**
	 * Closing the main frame only opens the confirmation dialog; the exit itself happens in
	 * confirmationDialogueCommand.
	 */
	public void windowClosing(WindowEvent e)
	{
		openConfirmationWindow();
	}
	public void windowDeactivated(WindowEvent e){}
	/**
	 * Deiconifying docks the broadcast message window again, and iconifying disposes it.
	 */
	public void windowDeiconified(WindowEvent e)
	{
		if(mpApplet.broadcastMessages != null)
			mpApplet.broadcastMessages.setWindowInDockState();
	}
	public void windowIconified(WindowEvent e)
	{
		if(mpApplet.broadcastMessages != null)
			mpApplet.broadcastMessages.dispose();
	}		
	public void windowOpened(WindowEvent e){}

	/**
	 * Turns key presses from the frame and windows into actions. Consumed events are ignored; any
	 * other key may be remapped, restarts the idle timer, and then goes through one chain of tests
	 * where the first match wins. Most branches post a menu's action command to menuListener, some
	 * act here, and an unmatched key goes to mpApplet.tradingKeyEventListener. Tests with == need
	 * that exact modifier set while isXDown tests allow extras, so branch order settles overlaps.
	 */
	public void keyPressed(KeyEvent e)
	{

		if (e.isConsumed()){
			return;
		}
		// Under that key mapping, the event's code, modifiers and character are rewritten by the
		// key-mapping helper before any test below.
		if (mpApplet.receiveParams.keyMapping.equalsIgnoreCase("BOLT"))
		{
			BSEKeyEvent bseEvent = new BSEKeyEvent(e);
			bseEvent.keyMapping();
			e.setKeyCode(bseEvent.getKeyCode());
			e.setModifiers(bseEvent.getModifiers());
			e.setKeyChar(bseEvent.getKeyChar());
		}

		// Alt+F4 is ignored here
		if(! e.isControlDown() && !e.isShiftDown() && e.isAltDown() && e.getKeyCode()== KeyEvent.VK_F4 )
		{
			return;
		}
		// Any key that gets this far pushes the lock deadline back by lockingTime minutes.
		resetTimer();
		// The source is remembered for focus return, except for Escape and the up and down arrows.
		if(e.getKeyCode() != KeyEvent.VK_ESCAPE && e.getKeyCode() != KeyEvent.VK_UP && e.getKeyCode() != KeyEvent.VK_DOWN )
		{
			lastSelectedObject = e.getSource();
		}

		// A bare Alt press moves focus to the main frame.
		if(e.getKeyCode() == KeyEvent.VK_ALT)
		{
			menuFrame.requestFocus();
		}
		else
			if(e.getKeyCode() == KeyEvent.VK_I && e.getModifiers() == InputEvent.ALT_MASK)
			{
				ActionEvent aE = new ActionEvent(e.getSource(), ActionEvent.ACTION_PERFORMED, "Show Indices");
				menuListener.actionPerformed(aE);
				e.consume();
			}
			else
				if(e.getKeyCode() == KeyEvent.VK_T && e.getModifiers() == InputEvent.ALT_MASK)
				{
					ActionEvent aE = new ActionEvent(e.getSource(), ActionEvent.ACTION_PERFORMED, "Show Ticker");
					menuListener.actionPerformed(aE);
					e.consume();

				}
				else
					if(e.getKeyCode() == KeyEvent.VK_A && e.getModifiers() == InputEvent.ALT_MASK)
					{
						ActionEvent aE = new ActionEvent(e.getSource(), ActionEvent.ACTION_PERFORMED, "Hide Alert");
						menuListener.actionPerformed(aE);
						e.consume();

					}
					else if(e.getKeyCode() == KeyEvent.VK_C && e.isControlDown() && e.isAltDown())
					{
						// Ctrl+Alt+C is tested here, before the plain Alt+C branch below, which
						// also requires Ctrl to be up.
						ActionEvent aE = new ActionEvent(e.getSource(), ActionEvent.ACTION_PERFORMED, "Chart Page");
						menuListener.actionPerformed(aE);
						e.consume();
					}
					else
						if(e.getKeyCode() == KeyEvent.VK_D && e.getModifiers() == InputEvent.ALT_MASK)
						{
							ActionEvent aE = new ActionEvent(e.getSource(), ActionEvent.ACTION_PERFORMED, "Disconnect");
							menuListener.actionPerformed(aE);
							e.consume();

						}
						else
							if(e.getKeyCode() == KeyEvent.VK_C && e.getModifiers() == InputEvent.ALT_MASK && !e.isControlDown())
							{
								ActionEvent aE = new ActionEvent(e.getSource(), ActionEvent.ACTION_PERFORMED, "Connect");
								menuListener.actionPerformed(aE);
								e.consume();

							}
							else
								if(e.getKeyCode() == KeyEvent.VK_M && e.getModifiers() == InputEvent.CTRL_MASK)
								{
									ActionEvent aE = new ActionEvent(e.getSource(), ActionEvent.ACTION_PERFORMED, "MCX");
									menuListener.actionPerformed(aE);
									e.consume();
								}

								else if(e.getKeyCode()== KeyEvent.VK_N && e.getModifiers() == InputEvent.ALT_MASK ){
									ActionEvent aE = new ActionEvent(e.getSource(), ActionEvent.ACTION_PERFORMED, "NCDEX");
									menuListener.actionPerformed(aE);
									e.consume();
								}
								else
									if ( e.getKeyCode() == KeyEvent.VK_A && e.isControlDown() && e.isAltDown() )
									{
										ActionEvent aE = new ActionEvent( e.getSource() , ActionEvent.ACTION_PERFORMED, "ACE");
										menuListener.actionPerformed(aE);
										e.consume();

									}
									else
										if(e.getKeyCode() == KeyEvent.VK_M && e.isShiftDown() && e.isControlDown()  )
										{
											ActionEvent aE = new ActionEvent(e.getSource(), ActionEvent.ACTION_PERFORMED, "MCXSX");
											menuListener.actionPerformed(aE);
											e.consume();                   
										}
										else if(e.getKeyCode() == KeyEvent.VK_L && e.isControlDown() && !e.isShiftDown())
										{
											// Ctrl+L logs in only when feed authentication is on
											// and there is no trading session; otherwise only a
											// status message appears. Ctrl+Shift+L below does the
											// reverse and logs out in every other case.
											if(mpApplet.receiveParams.feedsAuthentication && mpApplet.tradingCalls.getSessionID() == null)
											{
												ActionEvent aE = new ActionEvent(e.getSource(), ActionEvent.ACTION_PERFORMED, loginAction);
												menuListener.actionPerformed(aE);
												e.consume();                              
											}
											else
											{
												mpApplet.showStatus.setMessage("You are already logged in Trading .....");
												e.consume();
											}
										}
										else if(e.getKeyCode() == KeyEvent.VK_L && e.isControlDown() && e.isShiftDown())
										{
											if(mpApplet.receiveParams.feedsAuthentication && mpApplet.tradingCalls.getSessionID() == null)
											{
												mpApplet.showStatus.setMessage("You are not logged in Trading .....");
												e.consume();
											}
											else
											{
												ActionEvent aE = new ActionEvent(e.getSource(), ActionEvent.ACTION_PERFORMED, "Logout");
												menuListener.actionPerformed(aE);
												e.consume();
											}
										}
										else
											if(e.getKeyCode() == KeyEvent.VK_B && e.getModifiers() == InputEvent.CTRL_MASK)
											{
												ActionEvent aE = new ActionEvent(e.getSource(), ActionEvent.ACTION_PERFORMED, "BSE");
												menuListener.actionPerformed(aE);
												e.consume();
											}
											else
												if(e.getKeyCode() == KeyEvent.VK_N && e.isControlDown() && e.isShiftDown())
												{
													ActionEvent aE = new ActionEvent(e.getSource(), ActionEvent.ACTION_PERFORMED, "CDNSE");
													menuListener.actionPerformed(aE);
													e.consume();
												}
												else
													if(e.getKeyCode() == KeyEvent.VK_E && e.getModifiers() == InputEvent.CTRL_MASK && (!(e.getSource() instanceof TAPanel)))
													{
														ActionEvent aE = new ActionEvent(e.getSource(), ActionEvent.ACTION_PERFORMED,"EOD Chart Page          Ctrl+E");
														menuListener.actionPerformed(aE);
													}

													else if(e.getKeyCode() == KeyEvent.VK_F && e.getModifiers() == InputEvent.CTRL_MASK)
													{
														ActionEvent aE = new ActionEvent(e.getSource(), ActionEvent.ACTION_PERFORMED, "Forex");
														menuListener.actionPerformed(aE);
													}
													else
														if(e.getKeyCode() == KeyEvent.VK_I && e.getModifiers() == InputEvent.CTRL_MASK && (!(e.getSource() instanceof TAPanel)))
														{
															ActionEvent aE = new ActionEvent(e.getSource(), ActionEvent.ACTION_PERFORMED, "Intraday Chart Page     Ctrl+I");
															menuListener.actionPerformed(aE);
															e.consume();
														}
							      
														else	
															if(e.getKeyCode() == KeyEvent.VK_N && e.getModifiers() == InputEvent.CTRL_MASK )
															{
																ActionEvent aE = new ActionEvent(e.getSource(), ActionEvent.ACTION_PERFORMED, "NSE");
																menuListener.actionPerformed(aE);
																e.consume();
															}
															else if(e.getKeyCode() == KeyEvent.VK_O && e.getModifiers() == InputEvent.CTRL_MASK)
															{
																ActionEvent aE = new ActionEvent(e.getSource(), ActionEvent.ACTION_PERFORMED, "Open Market Watch");
																menuListener.actionPerformed(aE);
																e.consume();
															}
															else if(e.getKeyCode() == KeyEvent.VK_R && e.getModifiers() == InputEvent.CTRL_MASK)
															{
																ActionEvent aE = new ActionEvent(e.getSource(), ActionEvent.ACTION_PERFORMED, "News Archives");
																menuListener.actionPerformed(aE);
															}
															else if(e.getKeyCode() == KeyEvent.VK_T && e.getModifiers() == InputEvent.CTRL_MASK)
															{
																ActionEvent aE = new ActionEvent(e.getSource(), ActionEvent.ACTION_PERFORMED, "International Indices");
																menuListener.actionPerformed(aE);
															}
															else if(e.getKeyCode() == KeyEvent.VK_X && e.isShiftDown() && e.isControlDown())
															{
																// Ctrl+Shift+X is taken here, ahead of the Ctrl+X
																// exit branch further down.
																closeAllWindows();     
															}
															else
																if(e.getKeyCode() == KeyEvent.VK_D && e.getModifiers() == InputEvent.CTRL_MASK && ( activeWindow == null || (activeWindow != null && !activeWindow.getWindowType().equalsIgnoreCase("CHART")) )  )
																{
																	// This first Ctrl+D test takes every case except an
																	// active chart window.
																	ActionEvent aE = new ActionEvent(e.getSource(), ActionEvent.ACTION_PERFORMED, mDiagnostics);
																	menuListener.actionPerformed(aE);
																}
																else if(e.getKeyCode() == KeyEvent.VK_B && e.isControlDown() && e.isShiftDown())
																{
																	ActionEvent aE = new ActionEvent(e.getSource(), ActionEvent.ACTION_PERFORMED, mpApplet.broadCastMessages);
																	menuListener.actionPerformed(aE);
																}
																else
																	if(e.getKeyCode() == KeyEvent.VK_D && e.getModifiers() == InputEvent.CTRL_MASK )
																	{
																		// Reached by Ctrl+D only when the active window is a
																		// chart, since the earlier Ctrl+D branch takes every
																		// other case.
																		ActionEvent aE = new ActionEvent(e.getSource(), ActionEvent.ACTION_PERFORMED, "Data Window");
																		menuListener.actionPerformed(aE);
																	}
																	else
																		if(e.getKeyCode() == KeyEvent.VK_G && !e.isShiftDown() && e.isControlDown())
																		{
																			ActionEvent aE = new ActionEvent(e.getSource(), ActionEvent.ACTION_PERFORMED, "Data Points");
																			menuListener.actionPerformed(aE);
																		}
																		else if(e.getKeyCode() == KeyEvent.VK_C && e.isControlDown() && e.isShiftDown())
																		{
																			cascade();
																		}
																		else
																			if(e.getKeyCode() == KeyEvent.VK_V && e.isControlDown() && e.isShiftDown())
																			{
																				tile(false);
																			}
																			else
																				if(e.getKeyCode() == KeyEvent.VK_H && e.isControlDown() && e.isShiftDown())
																				{
																					tile(true);
																				}
																				else if(e.getKeyCode() == KeyEvent.VK_I && e.isControlDown() && e.isShiftDown())
																				{
																					if(indices != null && indices.isShowing())
																						hideIndices();
																					else
																						showIndices();                        
																				}
																				else if(e.getKeyCode() == KeyEvent.VK_T && e.isControlDown() && e.isShiftDown())
																				{
																					ActionEvent aE = new ActionEvent(e.getSource(), ActionEvent.ACTION_PERFORMED, "Shortcuts");
																					menuListener.actionPerformed(aE);
																				}
																				else if(e.getKeyCode() == KeyEvent.VK_S && e.isControlDown() && e.isShiftDown())
																				{
																					ActionEvent aE = new ActionEvent(e.getSource(), ActionEvent.ACTION_PERFORMED, mSaveAll);
																					menuListener.actionPerformed(aE);
																				}
																				else if(e.getKeyCode() == KeyEvent.VK_X && e.isControlDown())
																				{
																					ActionEvent aE = new ActionEvent(e.getSource(), ActionEvent.ACTION_PERFORMED, mExit);
																					menuListener.actionPerformed(aE);
																				}

																				else if(e.getKeyCode() == KeyEvent.VK_X && e.isControlDown() && e.isShiftDown())
																				{
																					ActionEvent aE = new ActionEvent(e.getSource(), ActionEvent.ACTION_PERFORMED, mCloseAll);
																					menuListener.actionPerformed(aE);
																				}
																				else if(e.getKeyCode() == KeyEvent.VK_F6 && e.isAltDown() )
																				{
																					ActionEvent aE = new ActionEvent(e.getSource(), ActionEvent.ACTION_PERFORMED, mSnapQuote);
																					menuListener.actionPerformed(aE);
																				}
																				else if (e.getKeyCode() == KeyEvent.VK_E && e.isControlDown() && e.isShiftDown())
																				{
																					ActionEvent aE = new ActionEvent(e.getSource(), ActionEvent.ACTION_PERFORMED, mEventTracker);
																					menuListener.actionPerformed(aE);
																				}   

																				else if(e.getKeyCode() == KeyEvent.VK_F1 && e.isAltDown())
																				{
																					if(mpApplet.receiveParams.activeClientEnabled)
																					{
																						ActionEvent aE = new ActionEvent(e.getSource(), ActionEvent.ACTION_PERFORMED, "ClientMenu");
																						menuListener.actionPerformed(aE);
																					}  																			
																				}
																				else if(e.getKeyCode() == KeyEvent.VK_TAB && e.getModifiers() == InputEvent.CTRL_MASK )
																				{
																					// Ctrl+Tab moves to the next window in list order
																					// and wraps to the first after the last; with 3
																					// windows and the active one at index 2, the window
																					// at 0 comes to the front.
																					int index = 0;
																					if( (activeWindow == null) || ((index = windowsList.indexOf(activeWindow)) < 0) ) return;
																					if(index < windowsList.size()-1) index++;
																					else index = 0;
																					lastSelectedObject = windowsList.get(index);
																					Window wnd = (Window)windowsList.get(index);
																					wnd.toFront();
																					wnd.requestFocus();
																					if(wnd.mainPanel != null)
																						wnd.mainPanel.requestFocus();
																					if(taskbar != null)
																						taskbar.setActiveTab(wnd.getWindowHandle());
																				}
																				else if(e.getKeyCode() == KeyEvent.VK_F6 && !e.isControlDown() && !e.isShiftDown())
																				{
																					// Plain F6 opens market depth, since Alt+F6 is taken
																					// earlier. From a TAPanel the security name is split
																					// at dots, so "X.Y.Z" gives exchange X and name Y;
																					// from any other source both stay empty. Nothing
																					// happens when no depth sources are set.
																					String name = "";
																					String exchg = "";
																					Object obj;
																					if( (obj = e.getSource()) instanceof TAPanel )
																					{
																						name =((TAPanel)obj).getSecurityName();
																						// Security name is split as exchange.name[.suffix]
																						int i = 0;
																						if( (i = name.indexOf(".")) != -1)
																						{
																							exchg = name.substring(0, i);
																							name = name.substring(i+1);
																						if( (i = name.indexOf(".")) != -1)
																								name = name.substring(0, i);    
																						}    
																					}
																					if(mpApplet.ExchangeFields.MDepthSources == null) return;
																					mpApplet.showMarketDepth( exchg, name, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, "MARKETDEPTH");																			
																				}
																				else if(e.getKeyCode() == KeyEvent.VK_F4 && e.getModifiers() ==InputEvent.CTRL_MASK)
																				{
																					// Ctrl+F4 deletes the active window and focuses the
																					// one now at its old position, or the new last one
																					// if it was last; closing index 2 of 3 leaves size
																					// 2, so index 1 gets focus.
																					int index = 0;
																					if( (activeWindow == null) || ((index = windowsList.indexOf(activeWindow)) < 0) ) return;
																					deleteWindow(activeWindow.getWindowHandle());
																					if(index== windowsList.size())index = index-1;
																					if(windowsList.size() > 0)
																					{
																						((Window)windowsList.get(index)).requestFocus();
																						lastSelectedObject = windowsList.get(index);
																					}
																				}
																				else if(e.getKeyCode() == KeyEvent.VK_F12 && e.isShiftDown() && e.isControlDown())            			
																				{
																					toggleFullScreen();
																				}
																				else if(e.getKeyCode() == KeyEvent.VK_ENTER && !e.isShiftDown() && e.isControlDown() && getRunning())
																				{
																					// Ctrl+Enter locks the workstation only while the
																					// lock thread's running flag is set, which is after
																					// login.
																					mpApplet.lockWorkStation();																			
																				}
																				else if(e.getKeyCode() == KeyEvent.VK_F9 && e.isAltDown())
																				{
																					mpApplet.showSnapQuote();																			
																				}
																				else if(e.getKeyCode() == KeyEvent.VK_F7 && e.isShiftDown() && (!e.isControlDown()) && MPApplet.ParametersInfo.contractInformation && ( (activeWindow == null) || (!activeWindow.getWindowType().equalsIgnoreCase("Information")) ))
																				{
																					mpApplet.showContractInformation("","");
																				}
																				else if(e.getKeyCode() == KeyEvent.VK_ESCAPE && activeWindow!= null && !(activeWindow.getWindowType().equalsIgnoreCase("MARKETWATCH")) && !(activeWindow.getWindowType().equalsIgnoreCase("CHART")))
																				{
																					// Escape closes the active window unless it is a
																					// market watch or a chart. On a chart it closes the
																					// data window instead, and on a market watch or with
																					// no active window it only returns focus to the last
																					// window.
																					deleteWindow(findWindow(activeWindow));
																				}
																				else if(e.getKeyCode() == KeyEvent.VK_ESCAPE && activeWindow!= null && (activeWindow.getWindowType().equalsIgnoreCase("CHART")))
																				{
																					disposeDataWindow();
																				}
																				else if(e.getKeyCode() == KeyEvent.VK_ESCAPE && windowsList != null && windowsList.size() > 0)
																				{
																					requestFocusOnLastSelectedObject();
																				}
																				else if(e.getKeyCode() == KeyEvent.VK_M && e.isAltDown() && !e.isShiftDown())
																				{
																					ActionEvent aE = new ActionEvent(e.getSource(), ActionEvent.ACTION_PERFORMED, mIndianMarkets);
																					menuListener.actionPerformed(aE);
																				}
																				else if(e.getKeyCode() == KeyEvent.VK_F1 && e.isControlDown())
																				{
																					ActionEvent aE = new ActionEvent(e.getSource(), ActionEvent.ACTION_PERFORMED, mHelpChm);
																					menuListener.actionPerformed(aE);
																					e.consume();
																				}
																				else if(e.getKeyCode() == KeyEvent.VK_A && e.isControlDown())
																				{
																					// Ctrl+A focuses the first component of the security
																					// panel; Ctrl+Alt+A is taken by an earlier branch.
																					if(addSecurityPanel!=null){
																						addSecurityPanel.getComponent(0).requestFocus();
																					}
																				}

																				else	

																					mpApplet.tradingKeyEventListener(e);    
	}

	private void disposeDataWindow()
	{
		if(dataWindow != null)
		{
			dataWindow.dispose();
			dataWindow  = null;
		}
	}

	/**
	 * Hides or shows the top, status and taskbar strips together, then lays out the frame and
	 * reapplies the window layout so windows use the new space.
	 */
	private void toggleFullScreen()
	{
		if(isFullScreen)
		{
			isFullScreen = false;
			isStatusPanelVisible = true;
			isTaskbarPanelVisible = true;
			isTopPanelVisible = true;
		}
		else
		{
			isFullScreen = true;
			isStatusPanelVisible = false;
			isTaskbarPanelVisible = false;
			isTopPanelVisible = false;
		}
		topPanel.setVisible(isTopPanelVisible);
		arrangeWindows(menuFrame);
		arrangeWindows();
	}

	public void keyReleased(KeyEvent e)
	{
	}
	public void keyTyped(KeyEvent e)
	{
	}
	/**
	 * Renames each item of mMenu whose action command matches oldName, ignoring case, setting both
	 * the command and the label so that show and hide toggles keep working after the swap. Names
	 * that match nothing change nothing.
	 */
	public void changeMenu(Menu mMenu, String oldName, String newName)
	{
		int count = mMenu.countItems();
		for(int i = 0; i < count; i++)
		{
			MenuItem mItem = mMenu.getItem(i);
			if( mItem.getActionCommand().equalsIgnoreCase(oldName))
			{
				mItem.setActionCommand(newName);
				mItem.setLabel(newName);
			}
		}
	}

	/**
	 * Toggles the indices in the top panel and relabels the File entry, and does nothing without
	 * indices. hideIndices below is the same toggle with the labels reversed.
	 */
	public void showIndices()
	{
		if(indices == null) return;
		this.topPanel.toggleIndices();
		changeMenu(mFile, "Show Indices", "Hide Indices");
	}

	/**
	 * The ticker tape switches only when it is enabled, but the exchange choice is shown or hidden
	 * in every case. The File entry is relabelled to offer the opposite action.
	 */
	public void showTicker(boolean On)
	{
		if( mpApplet.receiveParams.isTickerTapeEnabled) mpApplet.tickerApplet.showTicker(On);
		mpApplet.tickerApplet.exchangeChoice.setVisible(On);
		if(On)
		{
			changeMenu(mFile, "Show Ticker", "Hide Ticker");
		}
		else
			changeMenu(mFile, "Hide Ticker", "Show Ticker");
	}

	public void hideIndices()
	{
		if(indices == null) return;
		this.topPanel.toggleIndices();
		changeMenu(mFile, "Hide Indices", "Show Indices");
	}

	/**
	 * Puts the component in a new bar of the given height directly above the status panel,
	 * frontmost in contPanel, and lowers offsetDn by that height so windows stay above it; a
	 * status top at 700 and height 40 give offsetDn 660. The component is 10 pixels narrower than
	 * the bar, and its x is taken from cP's screen position. Key listeners are then attached and
	 * the layout reapplied.
	 */
	public void addAdditionalMessagebar(Panel component, int height)
	{
		Rectangle r = statusPanel.getBounds();
		panelAdditionalMessagebar = new Panel();
		contPanel.add(panelAdditionalMessagebar,0);
		panelAdditionalMessagebar.setBackground(mpApplet.receiveParams.applicationBG);
		panelAdditionalMessagebar.setLayout(null);
		panelAdditionalMessagebar.setBounds(r.x, r.y - height, menuFrame.getSize().width, height);
		component.setSize(panelAdditionalMessagebar.getSize().width - 10, panelAdditionalMessagebar.getSize().height);
		panelAdditionalMessagebar.add(component);
		component.setLocation(cP.getLocationOnScreen().x, 0);
		if(panelAdditionalMessagebar != null && panelAdditionalMessagebar.isShowing() )
		{
			if(isStatusPanelVisible && statusPanel != null && statusPanel.isShowing())
				offsetDn = statusPanel.getLocationOnScreen().y - panelAdditionalMessagebar.getBounds().height;
			else
			{
				offsetDn = statusPanel.getLocationOnScreen().y + HEIGHTOFSTATUS - panelAdditionalMessagebar.getBounds().height;
			}
		}
		Window.addKeyListenerToAll(component,this);	
		arrangeWindows();
		panelAdditionalMessagebar.doLayout();

	}

	/**
	 * Takes the bar down and returns the component it held. offsetDn goes back to the status
	 * panel's top, or one strip lower when the status panel is hidden. Call only while a bar
	 * exists, because panelAdditionalMessagebar is read at once.
	 */
	public Panel removeAdditionalMessagebar()
	{
		Panel component  = (Panel) panelAdditionalMessagebar.getComponent(0);
		panelAdditionalMessagebar.setVisible(false);
		contPanel.remove(panelAdditionalMessagebar);
		panelAdditionalMessagebar = null;
		if(isStatusPanelVisible && statusPanel != null && statusPanel.isShowing())
			offsetDn = statusPanel.getLocationOnScreen().y;
		else
		{
			offsetDn = statusPanel.getLocationOnScreen().y + HEIGHTOFSTATUS;
		}
		arrangeWindows();
		return component;
	}

	public Panel getAdditionalMessagebar()
	{
		return panelAdditionalMessagebar; 
	}

	/**
	 * Reuses or creates the shared data window, replaces its content with scroll, and shows it
	 * always on top at the frame's left edge at offsetUp. It is not added to windowsList.
	 */
	public void makeDataWindowForCharting(String title, String windowType, Panel scroll)
	{
		if(dataWindow == null)
			dataWindow = new Window(menuFrame, title, Integer.MAX_VALUE, this, minButtonImage, maxButtonImage, maxButton2Image, closeButtonImage, windowType);
		dataWindow.removeAll();
		dataWindow.setLocation(menuFrame.getBounds().x, offsetUp);
		dataWindow.setAlwaysOnTop(true);
		dataWindow.setVisible(true);
		dataWindow.addComponent(scroll);
	}

	/**
	 * Same as the charting version, but sized 250 by 135 on first creation and placed at a fixed
	 * screen point, without always-on-top.
	 */
	public void makeDataWindowForIndices(String title, String windowType, Panel scroll)
	{
		if(dataWindow == null)
		{
			dataWindow = new Window(menuFrame, title, Integer.MAX_VALUE, this, minButtonImage,  maxButtonImage, maxButton2Image, closeButtonImage, windowType);
			dataWindow.setSize(250,135);
		}
		dataWindow.removeAll();
		dataWindow.setLocation(780,85);
		dataWindow.setVisible(true);
		dataWindow.addComponent(scroll);
	}

	/**
	 * Replaces any order form with a new window made through createWindow, so the form is listed,
	 * tabbed and in the Window menu. It is centered horizontally with its bottom at offsetDn and
	 * the title height added on top. A frame width of 800, width 400, offsetDn 700, height 150 and
	 * title height 20 give bounds (200, 530, 400, 170).
	 */
	public synchronized void makeOrderForm(int width, int height, String title, String windowType, Panel form)
	{
		FontMetrics fm = null;
		int htOfTitle = 0;
		if(tradingForm != null)
			disposeOrderForm();
		tradingForm = findWindowByWindowHandle(createWindow(title, windowType));
		tradingForm.removeAll();
		tradingForm.setVisible(true);
		// The title height is font height plus descent from the form's graphics; the window is
		// made visible first because getGraphics returns null for a component that is not
		// displayable.
		fm = tradingForm.getGraphics().getFontMetrics();
		if(fm != null)
			htOfTitle = fm.getHeight() + fm.getDescent();
		tradingForm.setBounds((menuFrame.getBounds().width - width)/2, offsetDn - height - htOfTitle, width, height + htOfTitle);
		tradingForm.addComponent(form);
	}

	/**
	 * Deletes the first listed OrderForm window, if any, and clears tradingForm; with none, it
	 * returns and leaves tradingForm unchanged.
	 */
	public synchronized void disposeOrderForm()
	{
		ArrayList v = getWindowListByType("OrderForm");
		if(v.size()<1) return;
		deleteWindow(((Window)v.get(0)).getWindowHandle());
		tradingForm  = null;
	}

	public void disableCharting()
	{
		mCharting.setEnabled(false);
	}

	/**
	 * Enables on true, or disables on false, every Utilities item except the last three. With only
	 * the two base items nothing changes, and with five items only the first two do.
	 */
	public void disableUtilityMenu(boolean disable)
	{
		if(mUtility!=null)
		{
			for(int i=0; i<mUtility.getItemCount()-3; i++)
			{
				mUtility.getItem(i).setEnabled(disable);
			}
		}
	}
	/**
	 * Adds a client menu with an empty label to the bar once; addClientMenu fills it later.
	 */
	public void setClientMenu()
	{
		if(mClientMenu == null)
		{
			mClientMenu = new Menu("");
			mClientMenu.addActionListener(menuListener);
			menuBar.add(mClientMenu);
		}
	}
	/**
	 * Blanks the label, removes the one item addClientMenu may have added, and clears the active
	 * client code.
	 */
	public void dumpClientMenu()
	{
		if(mClientMenu != null)
		{
			mClientMenu.setLabel("");
			if(mClientMenu.countItems() > 0)
				mClientMenu.remove(0);
			activeClientCode = "";
		}
	}

	/**
	 * Changes only Help item 1, which is Configure in the default menus; true enables it.
	 */
	public void disableConfigMenu(boolean disable)
	{
		if(mHelp!=null)
		{
			for(int i=0; i<mHelp.getItemCount(); i++)
			{
				if(i==1)
					mHelp.getItem(i).setEnabled(disable);
			}
		}
	}


	public void addClientName(String clientName)
	{
		this.activeClientName = clientName;
	}
	/**
	 * Shows the active client on the menu bar: padded text plus the code and, when addClientName
	 * set a name, that name in parentheses. The menu gets a Change Client entry with the
	 * ClientMenu command, the same command Alt+F1 posts, unless isIVRAllowed is set, and its font
	 * turns bold at the same size. Nothing happens without a menu bar, a client menu or a
	 * non-empty code.
	 */
	public void addClientMenu(String clientCode)
	{
		if((menuBar != null)&&(mClientMenu != null)&&(clientCode != null)&&(clientCode.length()>0))
		{
			String displayClientMenu = "          Active Client :  "+ clientCode;
			if(activeClientName!= null && activeClientName.trim().length()>0)
			{
				displayClientMenu = displayClientMenu + " ( " + activeClientName + " )";
			}
			mClientMenu.setLabel(displayClientMenu);
			mClientMenu.removeAll();           
			MenuItem changeClient = new MenuItem("Change Client");
			changeClient.addActionListener(menuListener);
			changeClient.setActionCommand("ClientMenu");
			if(!MPApplet.ParametersInfo.isIVRAllowed)
			{
				mClientMenu.add(changeClient);
			}
			Font tmp = mClientMenu.getFont();
			if(tmp != null)
			{
				tmp = new Font(tmp.getName(), Font.BOLD, tmp.getSize());
				mClientMenu.setFont(tmp);
			}
			activeClientCode = clientCode;
		}
	}
	public String getActiveClientCode()
	{
		return activeClientCode;
	}

	/**
	 * Swaps the last Charting item for the opposite toggle label, then shows or hides the toolbar
	 * on every chart window, whose added component is cast to TAPage.
	 */
	public void ShowChartToolbar(boolean val)
	{
		if(val)
		{
			mCharting.remove(mCharting.getItemCount()-1);
			mCharting.add("Hide ChartToolbar");
		}
		else
		{
			mCharting.remove(mCharting.getItemCount()-1);
			mCharting.add("Show ChartToolbar");
		}
		for (int w=0; w<windowsList.size(); w++)
		{
			if( ((Window)windowsList.get(w)).getWindowType().equalsIgnoreCase("CHART") )
				((TAPage)((Window)windowsList.get(w)).getAddedComponent()).ShowHideChartToolbar(val);
		}
	}

	/**
	 * Flips the top strip alone and relabels its File entry. Setting isFullScreen means the next
	 * Ctrl+Shift+F12 restores all strips; the status and taskbar methods below work the same way.
	 */
	public void ShowTickerPanel()
	{
		isFullScreen = true;
		isTopPanelVisible = !isTopPanelVisible;
		topPanel.setVisible(isTopPanelVisible);
		arrangeWindows(menuFrame);
		arrangeWindows();
		if(!isTopPanelVisible)
			changeMenu(mFile, "Hide Ticker Panel", "Show Ticker Panel");
		else
			changeMenu(mFile, "Show Ticker Panel", "Hide Ticker Panel");
	}

	public void ShowStatusPanel()
	{
		isFullScreen = true;
		isStatusPanelVisible = !isStatusPanelVisible;
		arrangeWindows(menuFrame);
		arrangeWindows();
		if(!isStatusPanelVisible)
			changeMenu(mFile, "Hide Status Panel", "Show Status Panel");
		else
			changeMenu(mFile, "Show Status Panel", "Hide Status Panel");

	}

	public void ShowTaskbarPanel()
	{
		isFullScreen = true;
		isTaskbarPanelVisible = !isTaskbarPanelVisible;
		arrangeWindows(menuFrame);
		arrangeWindows();
		if(!isTaskbarPanelVisible)
			changeMenu(mFile, "Hide Taskbar", "Show Taskbar");
		else
			changeMenu(mFile, "Show Taskbar", "Hide Taskbar");
	}

	public String getTaskbarColor()
	{
		return mpApplet.receiveParams.TaskbarColor;
	}

	/**
	 * This method is used to move a window to the top (end) of the list.
	 * @param wnd : the window which is to be moved on top 
	 */
	public void toTop(Window wnd)
	{
		// A window that is not listed is ignored.
		if( (windowsList != null) && (windowsList.contains(wnd)) )
		{
			windowsList.remove(wnd);
			windowsList.add(wnd);
		}	
	}
	/**
	 * This method is used to set focus on the last window in the list, or on the main frame when there is none.
	 */
	public void requestFocusOnLastSelectedObject()
	{
		if(windowsList != null)
		{	
			int listSize = windowsList.size();
			if(listSize > 0)
			{
				Window wnd = (Window)windowsList.get(listSize-1);
				if(wnd != null)
				{
					wnd.requestFocus();
					// The last window also becomes activeWindow when it is visible and not a data
					// window, and activeGridWindow when it is a visible market watch; its tab is
					// made active.
					if( (wnd.windowType.trim().equalsIgnoreCase("MARKETWATCH")) && (wnd.isVisible()) )
						activeGridWindow = wnd;
					if((!wnd.windowType.trim().equalsIgnoreCase("Data Window")) && (wnd.isVisible()) )
						activeWindow = wnd;
					if(wnd.mainPanel != null)
						wnd.mainPanel.requestFocus();
					this.taskbar.setActiveTab( wnd.getWindowHandle() );
				}
			}
			else if(menuFrame != null)
			{	
				// With no windows, the grid reference is dropped and the main frame takes focus.
				if(activeGridWindow != null)
					activeGridWindow = null;
				menuFrame.requestFocus();
			}						

		}
	}
	/**
	 * Sets the idle deadline to now plus lockingTime minutes, so lockingTime 15 and a key at 10:00
	 * give 10:15. With lockingTime 0 or less the deadline is left as it was, and while it is null
	 * run never locks, because Calendar.after returns false for a non-Calendar argument.
	 */
	public void resetTimer()
	{
		if(mpApplet.receiveParams.lockingTime > 0)
		{
			startTime = Calendar.getInstance();
			startTime.add(Calendar.MINUTE ,mpApplet.receiveParams.lockingTime);
		}
	}

	public synchronized void setRunning(boolean onOff)
	{
		this.running = onOff;
	}
	public boolean getRunning()
	{
		return this.running;
	}
	/**
	 * Lock loop: once a minute it compares the current time with the deadline and locks once the
	 * deadline has passed. Locking can therefore lag by up to a minute, and it repeats each minute
	 * until resetTimer moves the deadline. Exceptions, including the interrupt from
	 * tradingMenusBeforeLogin, are swallowed, and the loop then rechecks running.
	 */
	public void run()
	{

		while(getRunning())
		{
			try
			{
				endTime = Calendar.getInstance();
				if( endTime.after(startTime) )
					mpApplet.lockWorkStation();
				Thread.sleep(60000);
			}
			catch(Exception e)
			{}
		}
	}

	/**
	 * Answer from the exit confirmation: posts ForcedExit to menuListener with the main frame as
	 * the source.
	 */
	public void confirmationDialogueCommand(ConfirmationDialogue obj)
	{
		ActionEvent aE = new ActionEvent(menuFrame, ActionEvent.ACTION_PERFORMED, "ForcedExit");
		menuListener.actionPerformed(aE);
	}

	/**
	 * When checkForSave is set, SaveWindowsBeforeClose closes every window before the dialog is
	 * shown, whatever the answer turns out to be.
	 */
	public void openConfirmationWindow()  
	{
		if(mpApplet.receiveParams.checkForSave)
			SaveWindowsBeforeClose();
		CD = new ConfirmationDialogue("Close?","Do you want to Close the Application?",this,new Font("Arial",Font.BOLD,11),Color.lightGray,Color.black,menuFrame);
		CD.SetConfirmationDlgBtnColors(mpApplet.receiveParams.getTradingReportColor("ButtonBG"),mpApplet.receiveParams.getTradingReportColor("ButtonFG"));
		CD.setResizable(false);
		CD.setVisible(true) ;
	}
	/**
	 * Stores the title and applies it at once if the frame exists.
	 */
	public void setTitle( String title )
	{
		this.menuFrameTitle = title;
		if( this.menuFrame != null )
		{
			this.menuFrame.setTitle( this.menuFrameTitle );
		}
	}
	public Menu getTradingMenu()
	{
		return this.mTrading;
	}

	public Menu getReportMenu()
	{
		return this.mReports;
	}

	/**
	 * Sets the File, Markets, Reports, Charting, Window and web-links menus enabled to the
	 * argument, so true enables, and skips menus that do not exist. Trading, Utilities and Help
	 * are not touched.
	 */
	public void disableAllMenus(boolean disable)
	{
		if(mFile!=null)
			mFile.setEnabled(disable);
		if(mMarkets!= null )
			mMarkets.setEnabled(disable);
		if(mReports!=null)
			mReports.setEnabled(disable);

		if(mCharting!=null)
			mCharting.setEnabled(disable);

		if(mWindow!=null)
			mWindow.setEnabled(disable);

		if(mWebLinks!=null)
			mWebLinks.setEnabled(disable);

	}

	/**
	 * Sets setAllWindowsClose, then deletes windows one at a time from the active window backward,
	 * as closeAllReports does but for every type. deleteWindow saves each Report window along the
	 * way.
	 */
	public void SaveWindowsBeforeClose()
	{   		
		int i = 0, index = 0;
		setAllWindowsClose = true;
		if((index = windowsList.size()) > 0)
		{	
			for (i=index; i>=0; i--)
			{
				if( (activeWindow == null) || ((i = windowsList.indexOf(activeWindow)) < 0) ) return;
				deleteWindow(activeWindow.getWindowHandle());
				if(i>=1)
				{
					activeWindow = (Window)windowsList.get(i-1);
				}
			}
		}
	}


	public void setHelpURLSetting(boolean isPowerTrade )
	{
		this.isPowerTrade = isPowerTrade;
	}

	/**
	 * Counts the windows of one type, or, given null, the chart and market watch windows together.
	 */
	public int findNumberOfWindows( String windowType )
	{
		int winCount = 0;
		if(windowType==null)
		{
			winCount = getWindowListByType( "CHART" ).size( ) +getWindowListByType( "MARKETWATCH" ).size( );
		}
		else
		{
			winCount = getWindowListByType(windowType).size( );
		}
		return winCount;
	}
}
