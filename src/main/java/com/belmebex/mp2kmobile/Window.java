/*
 * Implements an internal child window with its own title bar, minimize, maximize and close
 * buttons, and four thin border strips, kept inside the parent's width and the WindowManager's
 * vertical band from offsetUp to offsetDn. After construction, the caller must call addComponent
 * with the content panel; that builds the chrome and lays it out through paint, which recomputes
 * every child's bounds on each call. Pressing the title label starts a move and pressing a border
 * strip starts a resize; the new bounds are applied only in mouseReleased, then clamped. The
 * maxButton2 flag holds the maximized state, which the button handlers, setVisible and the cursor
 * logic all read and write. Focus and window events pass state back to the WindowManager: active
 * window, taskbar tab, charting menu, title colours and window counters.
 */
package com.belmebex.mp2kmobile;

import com.belmebex.ui.grid.Grid;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.awt.event.WindowListener;
import java.util.Vector;

/*****************************************************************************************************************************************
 *
 * Class		:	Window
 * Description	:	Generates the window
 * Package		: 	com.belmebex.mp2kmobile
 *
 ******************************************************************************************************************************************/

public class Window extends java.awt.Window implements WindowListener, MouseListener, MouseMotionListener, ActionListener, FocusListener, WindowFocusListener
{

	private static final long serialVersionUID = 1L;
	/**
	 * Type names compared case-insensitively with windowType; other types such as "OrderForm",
	 * "Data Window" and "Report" are matched by literal strings in the methods below.
	 */
	public static final String MARKETWATCH 			= "MARKETWATCH";
	public static final String CHART 				= "CHART";
	public static final String NEWS 				= "NEWS";
	public static final String MARKETREPORT 		= "MARKETREPORT";
	public static final String DATAPOINTSGRID 		= "DATAPOINTSGRID";
	public static final String MARKETDEPTH 			= "MARKETDEPTH";
	public static final String SHORTCUTKEYSTABLE 	= "SHORTCUTKEYSTABLE";
	public static final String INFORMATION 			= "INFORMATION";
	public static final String SNAPQUOTE 			= "SNAPQUOTE";
	private boolean setFocusonGrid = false;
	private String title = "";
	private String filler = "";
	public long windowHandle = 0;
	/**
	 * Recomputed from the font metrics on every paint and used to size the title bar and place the
	 * content panel under it.
	 */
	private int htOfTitle = 0;
	public String windowType = "";
	private WindowManager windowManager = null;
	private Window frame = null;
	/**
	 * True while the window fills the manager's band (maximized); while true, border strips
	 * neither change the cursor nor start a resize. It starts true, so a window counts as
	 * maximized until setResizable(true), a maximize toggle or setVisible clears it.
	 */
	private boolean maxButton2 = true;
	/**
	 * Bounds saved just before maximizing and restored on the next toggle; while null,
	 * un-maximizing only flips the flag and the button image.
	 */
	private Rectangle prevPos = null;
	/**
	 * Pointer offset inside the pressed component, recorded in mousePressed; mouseReleased
	 * subtracts it from the release point to get the drag distance.
	 */
	private int moveX = 0, moveY = 0;


	/**
	 * Public copy of the last position this class assigned by move, resize, maximize or
	 * setVisible; the class never reads it back.
	 */
	public int x = 0, y = 0;


	/**
	 * Vertical gap between the bottom of windowPanel and the bottom of the window, measured on
	 * each mouse release and added to the minimum height for a south-edge resize.
	 */
	private int htOfWarnPanel = 0;
	private Panel windowPanel = null;
	private BorderPanel northPanel = null;
	private BorderPanel southPanel = null;
	private BorderPanel eastPanel = null;
	private BorderPanel westPanel = null;
	/**
	 * Thickness in pixels of each border strip, and also the inset of the title bar and content
	 * panel from the window edges.
	 */
	private int borderPanelWidth = 3;
	private Panel topPanel = null;
	public  Panel mainPanel = null;
	private Panel buttonPanel = null;
	private WindowButton closeButton = null;
	private WindowButton maxButton = null;
	private WindowButton minButton = null;
	private Label titleLabel = null;
	/**
	 * Mode chosen in mousePressed and acted on, then cleared, in mouseReleased.
	 */
	private boolean move = false, resize = false;
	private Image minButtonImage = null;
	private Image maxButtonImage = null;
	private Image maxButton2Image = null;
	private Image closeButtonImage = null;
	/**
	 * adds a window using the given title, handle and images
	 * @param  parent			: frame object reference of the application
	 * @param  title			: title of the window
	 * @param  windowHandle 	: Handle of the existing window
	 * @param  windowManager 	: windowManager object reference
	 * @param  minButtonImage 	: Normal Minimize Button Image
	 * @param  maxButtonImage 	: Maximize Button
	 * @param  maxButton2Image 	: Maximize Button(2)
	 * @param  closeButtonImage : Window Close Button Image
	 * @param  windowType 		: type of the window
	 */
	Window(Frame parent, String title, long windowHandle, WindowManager windowManager, Image minButtonImage, Image maxButtonImage, Image maxButton2Image, Image closeButtonImage, String windowType)
	{
		// The frame passed in becomes the owner of this top-level window; getParent() later
		// returns it and supplies the horizontal limits for moving and maximizing.
		super(parent);
		this.title = title;
		this.windowHandle = windowHandle;
		this.windowManager = windowManager;
		this.minButtonImage = minButtonImage;
		this.maxButtonImage = maxButtonImage;
		this.maxButton2Image = maxButton2Image;
		this.closeButtonImage = closeButtonImage;
		this.windowType = windowType;

		// Keystrokes typed while this window has focus go to the manager; each chrome component is
		// given the same listener when it is built.
		addKeyListener(windowManager);
		addWindowListener(this);
		addWindowFocusListener(this);
		frame = this;
		addFocusListener(this);


		// These types set the flag that is already initialised to true, so they start out
		// maximized like every other type.
		if(windowType.trim().equalsIgnoreCase("OrderForm") || windowType.trim().equalsIgnoreCase("MarketDepth") || windowType.trim().equalsIgnoreCase("SnapQuote") || windowType.trim().equalsIgnoreCase("Information"))
		{
			maxButton2 = true;
		}
	}
	public void setResizable(boolean resize)
	{
		// Resizable means not maximized: true clears maxButton2 and shows the normal maximize
		// image; false marks the window maximized and shows the alternate image. maxButton is
		// created only in addTopPanel, so this needs addComponent to have run first.
		maxButton2 = (resize == true) ? false : true;
		maxButton.changeImage((resize == true) ? maxButtonImage : maxButton2Image);
	}
	/**
	 * Adds the upper panel to the window
	 * @param  NIL
	 * @return void
	 */
	private void addTopPanel()
	{
		topPanel = new Panel();
		// Null layout: every child of the title bar gets its bounds in paint, not from a layout
		// manager.
		topPanel.setLayout(null);
		windowPanel.add(topPanel);

		//adds the title and double clicking on title maximizes the window
		titleLabel = new Label(title);
		titleLabel.setFont(new Font("DialogInput", Font.BOLD,12));
		// Pressing the title starts a move in mousePressed, and a double click toggles maximize in
		// mouseClicked.
		titleLabel.addMouseListener(this);
		titleLabel.addMouseMotionListener(this);
		titleLabel.addKeyListener(windowManager);
		topPanel.add(titleLabel);

		//adds buttons panel
		buttonPanel = new Panel();
		// A double click on the button area also toggles maximize, and a press here goes through
		// the resize branch of mousePressed.
		buttonPanel.addMouseListener(this);
		buttonPanel.addKeyListener(windowManager);
		buttonPanel.setLayout(null);
		buttonPanel.setFont(new Font("Arial", Font.BOLD,12));
		topPanel.add(buttonPanel);

		//Adding the minimize button
		//minimize button will not appear for data window and order form
		minButton = new WindowButton(minButtonImage, this);
		// minButton is still created when it is not added, because paint sets its bounds
		// unconditionally.
		if(!windowType.equalsIgnoreCase("Data Window") && !windowType.equalsIgnoreCase("OrderForm"))
			buttonPanel.add(minButton);

		//Adding the maximize button
		//maximize button will not appear for data window, order form and report
		maxButton = new WindowButton(maxButton2 ? maxButton2Image : maxButtonImage, this);
		if(!windowType.equalsIgnoreCase("Data Window") && !windowType.equalsIgnoreCase("OrderForm") && !windowType.equalsIgnoreCase("REPORT"))
			buttonPanel.add(maxButton);

		//Adding the close buttton
		closeButton = new WindowButton(closeButtonImage, this);
		buttonPanel.add(closeButton);
	}

	public void changeTitle(String title)
	{
		Integer count;
		// For every item in the manager's window menu, the map entry keyed by the old trimmed
		// title is moved to the new title, and any item whose label matches the old title is
		// replaced at the same index. Example: renaming "Watch 1" to "Watch 2" turns key "Watch 1"
		// to 3 into "Watch 2" to 3, and swaps the menu label. The old title is still in this.title
		// during the loop, so it must be assigned only afterwards.
		for(int i=0; i < windowManager.mWindow.getItemCount(); i++)
		{
			// After the first pass removes the old key, this lookup returns null, so the map is
			// updated at most once.
			if( (count = (Integer)windowManager.windowIndexInMenu.get(this.title.trim())) != null)
			{
				windowManager.windowIndexInMenu.remove(this.title.trim());
				windowManager.windowIndexInMenu.put(title, count);
			}
			if(windowManager.mWindow.getItem(i).getLabel().trim().equalsIgnoreCase(this.title.trim()))
			{
				windowManager.mWindow.remove(i);
				windowManager.mWindow.insert(title, i);
			}
		}
		this.title = title;
		// The label, the menu and the taskbar tab are all renamed; setTitle below changes only the
		// field.
		titleLabel.setText(title);
		if(windowManager.taskbar != null)
		{
			// The taskbar is optional, so the tab is renamed only when one exists.
			windowManager.taskbar.renameTab(windowHandle,title);
		}
	}
	/**
	 * Adds the border panels on the boundaries of the windows
	 * @param  NIL
	 * @return void
	 */
	private void addBorderPanels()
	{
		// Each strip sends mouse events here; mousePressed and mouseReleased tell the edges apart
		// by comparing the event source with these fields.
		northPanel = new BorderPanel();
		northPanel.addKeyListener(windowManager);
		northPanel.addMouseListener(this);
		northPanel.addMouseMotionListener(this);

		southPanel = new BorderPanel();
		southPanel.addKeyListener(windowManager);
		southPanel.addMouseListener(this);
		southPanel.addMouseMotionListener(this);

		eastPanel = new BorderPanel();
		eastPanel.addKeyListener(windowManager);
		eastPanel.addMouseListener(this);
		eastPanel.addMouseMotionListener(this);

		westPanel = new BorderPanel();
		westPanel.addKeyListener(windowManager);
		westPanel.addMouseListener(this);
		westPanel.addMouseMotionListener(this);

		windowPanel.add(northPanel);
		windowPanel.add(southPanel);
		windowPanel.add(eastPanel);
		windowPanel.add(westPanel);
	}
	/**
	 * Adjusts the Title panel, buttons etc. when the window is resized.
	 * @param  g
	 * @return NIL
	 */
	public void paint(Graphics g)
	{
		System.currentTimeMillis();
		try
		{
			{
				// Lays out all chrome on every paint. Example: font height 15 and descent 3 give
				// htOfTitle 18; the 15x13 buttons sit at y=(18-13)/2=2 in slots x=0, 17 and 34,
				// inside a 54-pixel button panel aligned to the right edge of the title bar; the
				// title label takes the rest of the width.
				FontMetrics fm = g.getFontMetrics();
				int buttonWidth = 15, buttonHeight = 13;
				Rectangle bounds = null;
				bounds = getBounds();
				htOfTitle = (fm.getHeight() + fm.getDescent());
				topPanel.setSize(bounds.width - (2 * borderPanelWidth), htOfTitle);
				topPanel.setLocation(borderPanelWidth, borderPanelWidth);
				// When maxButton is not visible, minButton moves into the maximize slot at x=17,
				// so no gap is left next to close.
				if(maxButton != null && maxButton.isVisible())
				{
					minButton.setBounds(0, (topPanel.getBounds().height - buttonHeight)/2, buttonWidth, buttonHeight);
				}
				else
				{
					minButton.setBounds(2 + buttonWidth, (topPanel.getBounds().height - buttonHeight)/2, buttonWidth, buttonHeight);
				}
				if(maxButton != null && maxButton.isVisible())
				{
					maxButton.setBounds(2 + buttonWidth, (topPanel.getBounds().height - buttonHeight)/2, buttonWidth, buttonHeight);
				}
				closeButton.setBounds(2*(buttonWidth + 2), (topPanel.getBounds().height - buttonHeight)/2, buttonWidth, buttonHeight);
				buttonPanel.setBounds(topPanel.getBounds().width - (3*(buttonWidth + 3)), 0, 3*(buttonWidth + 3), htOfTitle);
				titleLabel.setBounds(0, 0, topPanel.getBounds().width - buttonPanel.getBounds().width, htOfTitle);

				// Border strips: south along the bottom, north along the top, eastPanel along the
				// left edge at x=0 and westPanel along the right edge; mouseReleased moves the
				// matching edge for each one.
				southPanel.setBounds(0, bounds.height - borderPanelWidth, bounds.width, borderPanelWidth);
				southPanel.paint(southPanel.getGraphics());
				northPanel.setBounds(0, 0, bounds.width, borderPanelWidth);
				northPanel.paint(northPanel.getGraphics());
				eastPanel.setBounds(0, 0, borderPanelWidth, bounds.height);
				eastPanel.paint(eastPanel.getGraphics());

				westPanel.setBounds(bounds.width - borderPanelWidth, 0, borderPanelWidth, bounds.height);
				westPanel.paint(westPanel.getGraphics());

				if(mainPanel != null)
				{
					// The content fills the space between the title bar and the south strip.
					// Example: a 400x300 window with border 3 and title 18 puts the title bar at
					// (3,3) at size 394x18, and the content at (3,21) at size 394x276, since the
					// south strip starts at y=297.
					mainPanel.setBounds(borderPanelWidth, topPanel.getLocation().y + htOfTitle, bounds.width - (2 * borderPanelWidth), (southPanel.getLocation().y - topPanel.getLocation().y - htOfTitle));
					mainPanel.paint(mainPanel.getGraphics());
				}
			}
		}
		catch(Exception e)
		{
		}
	}
	public static void addKeyListenerToAll(Container cont, KeyListener kl)
	{
		// Walks the tree depth first, adding the listener to each descendant after its own
		// children; a null listener returns without changes.
		Component[] widgets = cont.getComponents();
		if( widgets==null || kl==null )
		{
			return;
		}

		for(int i=0;i< widgets.length;i++)
		{
			if(widgets[i] instanceof Container)
			{
				addKeyListenerToAll((Container)widgets[i],kl);
			}
			widgets[i].addKeyListener(kl);
		}
	}
	/**
	 * Counters and a list filled by addFocusListenerToAll; they are never reset, so repeated calls
	 * keep adding to them.
	 */
	int wid = 0;
	int iCount = 0;
	Vector wid_comp = new Vector();
	/**
	 * Registers this window as focus listener on every descendant, so focus anywhere inside calls
	 * focusGained and brings the window to the top; cont itself is not registered here.
	 */
	private void addFocusListenerToAll(Container cont)
	{
		Component[] widgets = cont.getComponents();
		if( widgets==null )
			return;

		for(int i=0;i< widgets.length;i++)
		{
			if(widgets[i] instanceof Container)
			{
				addFocusListenerToAll((Container)widgets[i]);
				iCount++;
			}
			widgets[i].addFocusListener(this);
			wid++;
			wid_comp.add(widgets[i]);
		}
	}
	public void addComponent(Panel panel)
	{
		// Must run after the window has its bounds, because windowPanel takes its size from
		// getBounds once here and paint does not resize it later.
		mainPanel = panel;
		windowPanel = new Panel();
		windowPanel.setLayout(null);
		windowPanel.add(mainPanel);

		addTopPanel();
		addBorderPanels();
		add(windowPanel);
		// Chart windows do not get the descendant focus listeners, so focus inside a chart does
		// not call focusGained.
		if(!windowType.equalsIgnoreCase("CHART"))
			addFocusListenerToAll(this);
		windowPanel.setBounds(0, 0, getBounds().width, getBounds().height);
		// Lays out the newly built chrome right away instead of waiting for the first system
		// paint.
		paint(getGraphics());
		if(mainPanel != null)
		{
			// getGraphics returns null while the panel is not displayable, so the full repaint is
			// skipped in that case.
			if(mainPanel.getGraphics() !=null)
			{
				mainPanel.paintAll(mainPanel.getGraphics());
			}
		}
		if(mainPanel != null)
		{
			mainPanel.requestFocus();
		}
	}
	public Component getAddedComponent()
	{
		return mainPanel;
	}
	/**
	 * this method invoked when mousePointer enters the boundary panels of the window. It depends on the direction
	 * of movememnt of the cursor, it will change shape of the cursor.
	 * @param  mE	 MouseEvent object reference.
	 * @return void
	 */
	public void mouseEntered(MouseEvent mE)
	{
		// Resize cursors appear only while the window is not maximized, which matches
		// mousePressed, where resizing is allowed only then.
		if(!maxButton2)
		{
			if(mE.getSource() == northPanel)
			{
				setCursor(new Cursor(Cursor.N_RESIZE_CURSOR));
			}
			else if(mE.getSource() == southPanel)
			{
				setCursor(new Cursor(Cursor.S_RESIZE_CURSOR));
			}
			else if(mE.getSource() == eastPanel)
			{
				setCursor(new Cursor(Cursor.E_RESIZE_CURSOR));
			}
			else if(mE.getSource() == westPanel)
			{
				setCursor(new Cursor(Cursor.W_RESIZE_CURSOR));
			}
		}
	}

	/**
	 * this method invoked when mousePointer exits boundary panels of the window.
	 * @param mE MouseEvent object reference
	 * @return NIL
	 */
	public void mouseExited(MouseEvent mE)
	{
		// Runs for every registered source, including the title label, so leaving any of them
		// restores the default cursor.
		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}
	/**
	 * mouseClicked method is invoked when mouse is clicked on the buttons(Close/Maximize/Minimize) of the window.
	 * @param mE MouseEvent object reference
	 * @return NIL
	 */
	public void mouseClicked(MouseEvent mE)
	{
		// A consumed event has already been handled, so it is ignored.
		if(mE.isConsumed()) return;
		// A double click on the title or the button area toggles maximize, the same way as the
		// maximize button, except for the types excluded below.
		if((mE.getSource() == titleLabel || mE.getSource() == buttonPanel) && mE.getClickCount() > 1)
		{
			if(windowType.trim().equalsIgnoreCase("MarketDepth") || windowType.trim().equalsIgnoreCase("Information") || windowType.trim().equalsIgnoreCase("SnapQuote"))
			{
				return;
			}
			if(windowType.trim().equalsIgnoreCase("OrderForm"))
				return;
			
			// A Report opened as a central trading report cannot be maximized or restored this
			// way.
			if(MPApplet.ParametersInfo.isCentralTradingReport && windowType.trim().equalsIgnoreCase("Report"))
				return;
			if(maxButton2)
			{
				// Restoring: returns to the saved bounds and repaints, then shows the normal
				// maximize image.
				if(prevPos != null)
				{
					setBounds(prevPos.getBounds().x, prevPos.getBounds().y, prevPos.getBounds().width, prevPos.getBounds().height);
					x = prevPos.getBounds().x;
					y = prevPos.getBounds().y;
					paint(getGraphics());
				}
				maxButton.changeImage(maxButtonImage);
				maxButton2=false; 
			}	
			else
			{
				// Maximizing: saves the current bounds, then fills the parent's width and the band
				// between offsetUp and offsetDn. Example: parent at screen x 0 and width 1024,
				// offsetUp 60, offsetDn 700 gives bounds (0, 60, 1024, 640).
				prevPos = getBounds();
				setBounds(getParent().getLocationOnScreen().x, windowManager.offsetUp,getParent().getSize().width, windowManager.offsetDn - windowManager.offsetUp);
				x = getParent().getLocationOnScreen().x;
				y = windowManager.offsetUp;
				paint(getGraphics());
				maxButton.changeImage(maxButton2Image);
				maxButton2=true;
			}
			mE.consume();
			return;
		}
		else if(mE.getSource() == closeButton)
		{
			// A Data Window only disposes itself; every other type is removed through the manager.
			if(windowType.trim().equalsIgnoreCase("Data Window"))
			{
				dispose();
			}
			else
			{
				windowManager.deleteWindow(windowManager.findWindow(this));
			}
			mE.consume();   
			return;
		}
		else if(mE.getSource() == minButton)
		{
			// Minimizing hides the window through the overridden setVisible, which can also reset
			// its bounds.
			setVisible(false);
			mE.consume();   
			return;
		}
		else if(mE.getSource() == maxButton)
		{
			if(windowType.trim().equalsIgnoreCase("MarketDepth") || windowType.trim().equalsIgnoreCase("Information") || windowType.trim().equalsIgnoreCase("SnapQuote"))
			{
				return;
			}
			
			if(MPApplet.ParametersInfo.isCentralTradingReport && windowType.trim().equalsIgnoreCase("Report"))
				return;
			if(maxButton2)
			{
				if(prevPos != null)
				{
					setBounds(prevPos.getBounds().x, prevPos.getBounds().y, prevPos.getBounds().width, prevPos.getBounds().height);					
					x = prevPos.getBounds().x;
					y = prevPos.getBounds().y;
					paint(getGraphics());
				}
				maxButton.changeImage(maxButtonImage);
				maxButton2=false;
			}
			else
			{
				prevPos = getBounds();
				setBounds(getParent().getLocationOnScreen().x, windowManager.offsetUp,getParent().getSize().width, windowManager.offsetDn - windowManager.offsetUp);
				x = getParent().getLocationOnScreen().x;
				y = windowManager.offsetUp;
				paint(getGraphics());
				maxButton.changeImage(maxButton2Image);
				maxButton2=true;
			}
			mE.consume();   
			return;
		}
		else
		{
			// A click on any other source is recorded as the manager's last selected object.
			windowManager.lastSelectedObject = mE.getSource();
		}
	}
	public void mousePressed(MouseEvent mE)
	{
		if(mE.isConsumed()) return;

		// Pressing the title label starts a move: it records the offset inside the label and shows
		// the move cursor.
		if(mE.getSource() == titleLabel)
		{
			moveX = mE.getX();
			moveY = mE.getY();
			move = true;
			resize = false;
			setCursor(new Cursor(Cursor.MOVE_CURSOR));
			mE.consume();
		}
		else
		{
			// OrderForm windows are never resized, and other windows only when not maximized; a
			// press on the button panel also sets the flag, but its release matches no edge, so
			// only a repaint follows.
			if(windowType.equalsIgnoreCase("OrderForm") )
				return;
			moveX = mE.getX();
			moveY = mE.getY();
			if(!maxButton2)
				resize = true;
			move = false;
			mE.consume();
		}
	}
	public void mouseReleased(MouseEvent mE)
	{
		if(mE.isConsumed()) return;

		try
		{
			// Measured on every release, before any bounds change, for use as the minimum-height
			// term of a south resize.
			htOfWarnPanel = getLocationOnScreen().y + getSize().height - windowPanel.getLocationOnScreen().y - windowPanel.getSize().height;
			if(move)
			{
				// The new position is the window's screen position plus the drag distance.
				// Example: window at (100,80), press at (10,5) and release at (60,25) in the label
				// give (150,100). It is then clamped inside the parent's horizontal span and
				// between offsetUp and offsetDn minus the window height.
				int newX = getLocationOnScreen().x + mE.getX() - moveX;
				int newY = getLocationOnScreen().y + mE.getY() - moveY;
				if(newX < getParent().getLocationOnScreen().x)
				{
					newX = getParent().getLocationOnScreen().x;
				}
				if(newX + getSize().width > getParent().getLocationOnScreen().x + getParent().getSize().width)
				{
					newX = getParent().getLocationOnScreen().x + getParent().getSize().width - getSize().width;
				}
				if(newY < windowManager.offsetUp)
				{
					newY = windowManager.offsetUp;
				}
				if(newY + getSize().height > windowManager.offsetDn)
				{
					newY = windowManager.offsetDn - getSize().height;
				}
				// For a top-level window, setLocation takes screen coordinates, matching the
				// values computed from getLocationOnScreen.
				setLocation(newX, newY);
				x=newX;
				y=newY;
				moveX = 0;
				moveY = 0;
				move = false;
				setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				mE.consume();
			}
			else if(resize == true)
			{
				int newX = getLocationOnScreen().x + mE.getX() - moveX;
				int newY = getLocationOnScreen().y + mE.getY() - moveY;
				if(mE.getSource() == northPanel)
				{

					// North edge: the top moves to newY unless the remaining height would shrink
					// to the title height plus two borders; then it is pinned at that minimum and
					// never placed above offsetUp. The height grows by exactly as much as the top
					// moves up.
					newY = windowPanel.getLocationOnScreen().y + windowPanel.getBounds().height - newY > (2 * borderPanelWidth) + topPanel.getBounds().height ? newY : windowPanel.getLocationOnScreen().y + windowPanel.getBounds().height - topPanel.getBounds().height - (2 * borderPanelWidth); 
					if(newY < windowManager.offsetUp)
					{
						newY = windowManager.offsetUp;
					}
					setBounds(getBounds().x, newY, getBounds().width, getBounds().height + getLocationOnScreen().y - newY);
				}
				else if(mE.getSource() == southPanel)
				{
					// South edge: the height changes by the vertical drag, with a minimum of title
					// height plus two borders plus htOfWarnPanel, and is capped so the bottom
					// stays at or above offsetDn. Example: height 300 dragged down by 50 gives
					// 350; with the top at 500 and offsetDn 700, it is capped at 200.
					int height = getSize().height + (mE.getY() - moveY) < topPanel.getSize().height + (2 * borderPanelWidth) + htOfWarnPanel ? topPanel.getSize().height + (2 * borderPanelWidth) + htOfWarnPanel : getSize().height + (mE.getY() - moveY);
					height = getLocationOnScreen().y + height > windowManager.offsetDn ? windowManager.offsetDn - getLocationOnScreen().y : height;
					setSize(getBounds().width, height);
				}
				else if(mE.getSource() == eastPanel)
				{
					// eastPanel moves the left edge like the north case: the width keeps at least
					// the button panel plus two borders, and the left edge stays at or right of
					// the parent's left edge.
					newX = windowPanel.getLocationOnScreen().x + windowPanel.getBounds().width - newX > 2 * borderPanelWidth + buttonPanel.getBounds().width ? newX : windowPanel.getLocationOnScreen().x + windowPanel.getBounds().width - buttonPanel.getBounds().width - (2 * borderPanelWidth);
					if(newX < getParent().getLocationOnScreen().x)
					{
						newX = getParent().getLocationOnScreen().x;
					}
					setBounds(newX, getBounds().y,getLocationOnScreen().x + getBounds().width - newX, getBounds().height);
				}
				else if(mE.getSource() == westPanel)
				{
					// westPanel changes the width by the horizontal drag, with at least the button
					// panel plus two borders, capped at the parent's right edge.
					int width = getSize().width + (mE.getX() - moveX) < buttonPanel.getSize().width + (2*borderPanelWidth) ? buttonPanel.getSize().width + (2*borderPanelWidth) : getSize().width + (mE.getX() - moveX);
					width = getLocationOnScreen().x + width > getParent().getLocationOnScreen().x + getParent().getSize().width ? getParent().getLocationOnScreen().x + getParent().getSize().width - getLocationOnScreen().x : width;
					setSize(width, getBounds().height);
				}
				x = newX;
				y = newY;
				paint(getGraphics());
				// These types are shown again after a resize, through the overridden setVisible.
				if(windowType.equalsIgnoreCase("Report") || windowType.equalsIgnoreCase("SnapQuote") || windowType.equalsIgnoreCase("MarketDepth"))
				{
					setVisible(true);
				}
				resize = false;
				mE.consume();
			}
		}
		catch(Exception e)
		{
		}
	}
	public void mouseDragged(MouseEvent mE)
	{
	}
	public void mouseMoved(MouseEvent mE)
	{
	}
	public void actionPerformed(ActionEvent aE)
	{
	}
	public void windowActivated(WindowEvent wE)
	{		
	}
	public void windowDeactivated(WindowEvent wE)
	{
	}
	public void windowClosing(WindowEvent wE)
	{
		// Closing any window turns the charting menu off; windowGainedFocus turns it back on for
		// chart and data windows.
		windowManager.enableChartingMenu(false);
	}
	public void windowOpened(WindowEvent wE)
	{		
	}
	public void windowClosed(WindowEvent wE)
	{
		// Clears the status line, and for a market watch closes its grid when the content is a
		// Grid; the applet's window counters are decremented to match the window type.
		windowManager.statusPanel.setMessage("");

		if(windowType.equalsIgnoreCase(MARKETWATCH))
		{
			if(mainPanel instanceof Grid)
				((Grid)mainPanel).closeGrid();
			MPApplet.gridCount--;
		}
		else if(windowType.equalsIgnoreCase(CHART))
		{
			MPApplet.chartCount--;
			MPApplet.chartCount1--;
		}
		// Focus goes back to the last selected object unless the manager is closing every window.
		if(!windowManager.setAllWindowsClose)
		{
			windowManager.requestFocusOnLastSelectedObject();
		}
	}
	public void windowDeiconified(WindowEvent e)
	{		
	}
	public void windowIconified(WindowEvent e)
	{		
	}
	public void setVisible(boolean isVisible)
	{
		// Runs for both showing and hiding. By default the window is placed at the parent's bounds
		// x and fills the band from offsetUp to offsetDn across the parent's width.
		Rectangle r = getParent().getBounds();
		x = r.x;
		y = windowManager.offsetUp;
		int height = windowManager.offsetDn - windowManager.offsetUp;
		// A central trading report keeps its own bounds and becomes unmaximized, with its maximize
		// button made visible.
		if(windowType.equalsIgnoreCase("Report") && MPApplet.ParametersInfo.isCentralTradingReport)
		{
			r = getBounds();
			x = r.x;
			y = r.y;
			height = r.height;
			setBounds(r.x, y, r.width, height);
			maxButton2 = false;
			if(maxButton != null)
				maxButton.setVisible(true);
		}
		else if(windowType.equalsIgnoreCase("Data Window") || windowType.equalsIgnoreCase("OrderForm") || windowType.equalsIgnoreCase("Report") || windowType.equalsIgnoreCase("MarketDepth") || windowType.equalsIgnoreCase("Information") || windowType.trim().equalsIgnoreCase("SnapQuote"))
		{
			// These types keep their current bounds and become unmaximized, so their border strips
			// allow resizing.
			maxButton2 = false;
			if(maxButton != null)
				maxButton.setVisible(true);
		}
		else
		{
			// Every other type is forced to fill the band, whatever maxButton2 says.
			setBounds(r.x, y, r.width, height);
		}
		windowManager.statusPanel.setMessage("");
		super.setVisible(isVisible);
	}
	public void focusGained(FocusEvent fE)
	{
		// Focus on this window or on any descendant registered by addFocusListenerToAll brings it
		// to the front through the manager.
		windowManager.toTop(this);
	}
	public void focusLost(FocusEvent fE)
	{
	}


	public boolean isSetFocusonGrid() {
		return setFocusonGrid;
	}

	public void setSetFocusonGrid(boolean setFocusonGrid) {
		this.setFocusonGrid = setFocusonGrid;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Changes only the field; changeTitle also updates the label, the window menu and the taskbar
	 * tab.
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	public String getFiller() {
		return filler;
	}

	public void setFiller(String filler) {
		this.filler = filler;
	}

	public long getWindowHandle() {
		return windowHandle;
	}

	public void setWindowHandle(long windowHandle) {
		this.windowHandle = windowHandle;
	}

	public int getHtOfTitle() {
		return htOfTitle;
	}

	public void setHtOfTitle(int htOfTitle) {
		this.htOfTitle = htOfTitle;
	}

	public String getWindowType() {
		return windowType;
	}

	/**
	 * Changes only the string; buttons and listeners already chosen from the old type stay as they
	 * are.
	 */
	public void setWindowType(String windowType) {
		this.windowType = windowType;
	}

	public WindowManager getWindowManager() {
		return windowManager;
	}

	public void setWindowManager(WindowManager windowManager) {
		this.windowManager = windowManager;
	}

	public Window getFrame() {
		return frame;
	}

	/**
	 * frame is this window itself from construction onward unless replaced here.
	 */
	public void setFrame(Window frame) {
		this.frame = frame;
	}

	public Rectangle getPrevPos() {
		return prevPos;
	}

	public void setPrevPos(Rectangle prevPos) {
		this.prevPos = prevPos;
	}
public void windowGainedFocus(WindowEvent wE) {
	try {
		// A visible market watch becomes the manager's active grid window, and any visible window
		// except a Data Window becomes the active window.
		if(windowType.trim().equalsIgnoreCase(MARKETWATCH) && isVisible())
		{
			windowManager.activeGridWindow = this;
		}

		if(!windowType.trim().equalsIgnoreCase("Data Window") && isVisible())
		{
			windowManager.activeWindow = this;
		}
		// The charting menu is enabled only while a chart or the data window has focus.
		if(windowType.trim().equalsIgnoreCase(CHART) || windowType.trim().equalsIgnoreCase("Data Window"))
		{		
			windowManager.enableChartingMenu(true);
		}
		else
		{
			windowManager.enableChartingMenu(false);
		}
		// When a chart gains focus and the data window is showing, the data window is shown again
		// through its own overridden setVisible.
		if(WindowManager.dataWindow != null && WindowManager.dataWindow.isShowing())
		{
			if(windowType.equalsIgnoreCase(CHART))
			{
				WindowManager.dataWindow.setVisible(true);
			}            
		}

		// The title bar takes the active colours from the applet parameters; windowLostFocus
		// applies the inactive set.
		topPanel.setBackground(windowManager.mpApplet.receiveParams.getWindowTitleColors("ActiveWindowBG"));
		topPanel.setForeground(windowManager.mpApplet.receiveParams.getWindowTitleColors("ActiveWindowFG"));
		titleLabel.setBackground(windowManager.mpApplet.receiveParams.getWindowTitleColors("ActiveWindowBG"));
		titleLabel.setForeground(windowManager.mpApplet.receiveParams.getWindowTitleColors("ActiveWindowFG"));
		buttonPanel.setBackground(windowManager.mpApplet.receiveParams.getWindowTitleColors("ActiveWindowBG"));
		buttonPanel.setForeground(windowManager.mpApplet.receiveParams.getWindowTitleColors("ActiveWindowFG"));
		if(windowManager.taskbar != null)
		{
			// The highlighted tab follows activeWindow, which stays on the previous window when
			// this one is a Data Window.
			windowManager.taskbar.setActiveTab(windowManager.activeWindow.windowHandle);
		}
		
		windowManager.taskbar.setBackground(new Color(71,161,159));
	}catch(Exception e) {		
	}
}
	public void windowLostFocus(WindowEvent wE)
	{
		try
		{
			// Restores the inactive title colours; errors are swallowed, as in windowGainedFocus.
			topPanel.setBackground(windowManager.mpApplet.receiveParams.getWindowTitleColors("InactiveWindowBG"));
			topPanel.setForeground(windowManager.mpApplet.receiveParams.getWindowTitleColors("InactiveWindowFG"));
			titleLabel.setBackground(windowManager.mpApplet.receiveParams.getWindowTitleColors("InactiveWindowBG"));
			titleLabel.setForeground(windowManager.mpApplet.receiveParams.getWindowTitleColors("InactiveWindowFG"));
			buttonPanel.setBackground(windowManager.mpApplet.receiveParams.getWindowTitleColors("InactiveWindowBG"));
			buttonPanel.setForeground(windowManager.mpApplet.receiveParams.getWindowTitleColors("InactiveWindowFG"));
		}
		catch(Exception e)
		{

		}
	}
	/**
	 * Exposes the maximized state, true while the window fills the manager's band.
	 */
	public boolean getMaxButton2()
	{
		return maxButton2;
	}
}
