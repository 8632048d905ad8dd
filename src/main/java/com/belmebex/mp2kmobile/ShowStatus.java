/*
 * Draws a status bar: a Messages button at the left and a clipped status text. At the right are
 * connection indicators for feeds, and optionally for the message server and trading, followed by
 * a box holding either an exchange clock or a packet count. A background thread repaints once a
 * second and derives the exchange time from the system clock minus an offset given by setDate. It
 * reports a jump of the system clock through the applet and flashes the button while flashing is
 * requested. Broadcast messages are kept newest first in a list shown in a popup above the bar,
 * which Escape, a double-click or lost focus closes and Ctrl+C copies.
 */
package com.belmebex.mp2kmobile;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.List;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Date;
import java.util.StringTokenizer;

public class ShowStatus extends Panel
				implements WindowListener,
									ActionListener,
									KeyListener, MouseListener, Runnable, FocusListener {

        private static final long serialVersionUID = 1L;
	private String statusMsg = null;
	private String connectMsg = "Feeds";
	private String broadcastMsg = "Msg/00";
        private String tradingConnectMsg = "Trading";
	private String messageServerConnectMsg = "Message";
	private boolean connect = false;
	private boolean tradingConnect = false;
	private boolean messageServerConnect = false;

	private Color tradingConnectColor = Color.red;
	private Color messageServerConnectColor = Color.red;
	private Color messageColor = Color.red;
	private Color statusColor = Color.black;

	private Color onConnect = Color.blue;
	private Color disConnect = SystemColor.control;
        private Color onTradingConnect = Color.blue;
        private Color onTradingDisconnect = SystemColor.control;
	/**
	 * Long.MAX_VALUE means no packet count has been set, so paint draws none.
	 */
	private long noOfPackets = Long.MAX_VALUE;

	private Button msgBtn = null;
	private List msgList = null;

	/**
	 * X positions computed in paint from the right edge leftwards, each indicator placed left of
	 * the one before it.
	 */
	private int startOfConnectMsg = 0;
        private int startOfTradingConnectMsg = 0;
	private int startOfBroadCasterMsg = 0;

	private java.awt.Window listWnd = null;
	private Frame parentFrame = null;

	private Choice addMessagebar = null;

	/**
	 * Exchange time shown by paint; null until setDate or the first tick of the thread.
	 */
	private Date exchangeDateTime = null;
	private Thread dateThread = null;

	private MPApplet mpApplet = null;

	/**
	 * System time minus exchange time in milliseconds, subtracted from the system clock on every
	 * tick.
	 */
	private long dateTimeDifference = 0;

	private boolean isButtonFlashing = false;

	public boolean flash = true;

	/**
	 * When set, each tick records the exchange time in fsTime, which the next tick uses to detect
	 * a change of the system clock; a zero fsTime turns that check off.
	 */
	private boolean isFSTime = false;
	private long fsTime = 0;

	public ShowStatus(MPApplet applet) {
		super();

		mpApplet = applet;

        connectMsg = MPApplet.ParametersInfo.feedsConnectMsg;
        tradingConnectMsg = MPApplet.ParametersInfo.tradingConnectMsg;
        messageServerConnectMsg = MPApplet.ParametersInfo.messageServerConnectMsg;

		// Started here, so the clock thread runs from construction, before the panel is shown; its
		// loop has no exit condition.
		dateThread = new Thread(this, "Exchange Date Time Thread");
		dateThread.start();

		addMouseListener(this);

		setFont(new Font("Arial", Font.BOLD, 11));

		return;

	}

	/**
	 * Parses the exchange time as milliseconds since the epoch and stores how far the system clock
	 * is ahead of it. For example, a system time of 1,000,000 and a value of 940,000 give an
	 * offset of 60,000, so the clock shows the system time less 60 seconds. A value of 0 keeps the
	 * old offset, and text that is not a number makes Long.valueOf throw.
	 */
	public void setDate(String longDate) {

		exchangeDateTime = new Date();

		long systemTime = exchangeDateTime.getTime();

		long milliSeconds = Long.valueOf(longDate.trim()).longValue();

		if(milliSeconds != 0) {

			dateTimeDifference = systemTime - milliSeconds;

		}

		isFSTime = true;

	}

	/**
	 * Repaints, sleeps a second, then updates the exchange time; any exception only skips the rest
	 * of that tick.
	 */
	public void run() {

		while(true) {

			repaint();

			try {

				Thread.sleep(1000);

				exchangeDateTime = new Date();

				long milliSeconds = exchangeDateTime.getTime();

				if(fsTime != 0) {
					// The gap between the system time now and the last recorded exchange time
					// should stay near the offset plus about one second. With offset 60,000 and a
					// last value of 940,000, a tick at 1,001,000 gives 61,000, only 1,000 away. A
					// clock moved two minutes ahead gives 181,000, which is 121,000 away and
					// reaches the one-minute limit.
					if(Math.abs(Math.abs(milliSeconds - fsTime) - Math.abs(dateTimeDifference))
						>= (60 * 1000)) {
						// On this path the shown time stays unadjusted for this tick.
						mpApplet.OnError("Client has changed system time!!!");
					} else {
						milliSeconds -= dateTimeDifference;
						exchangeDateTime.setTime(milliSeconds);
					}
				} else {
					milliSeconds -= dateTimeDifference;
					exchangeDateTime.setTime(milliSeconds);
				}

				if(isFSTime) {
					fsTime = milliSeconds;
				}

				if(isButtonFlashing == true) {
					if(flash == true) {
						if(msgBtn == null) {
							continue;
						}
						// Four blue/red cycles of 250 ms add two seconds, so while flashing the
						// loop ticks about every three seconds.
						for(int i = 0; i < 4; i++) {
							msgBtn.setBackground(Color.blue);
							msgBtn.setForeground(Color.white);
							Thread.sleep(250);
							msgBtn.setBackground(Color.red);
							msgBtn.setForeground(Color.white);
							Thread.sleep(250);
						}
					}
				}

			} catch(Exception e) {
			}

		}

	}

	public void setMessage(String msg) {

		// A null message keeps the previous text but still repaints. A new one resets the color to
		// black, which InterpretMessage may override for messages starting with '#'.
		if(msg != null) { statusMsg = msg; statusColor = Color.black; }

		repaint();

		return;

	}

	public void setParentFrame(Frame wnd) {
		parentFrame = wnd;
		return;
	}

	public void setBroadcastMessage(String noOfMessages) {
		// Pads a single digit, so '5' becomes 'Msg/05'; only '00' or '0' is shown red, and any
		// other count green.
		if(noOfMessages.length() == 1) {
			noOfMessages = "0" + noOfMessages;
		}
		this.broadcastMsg = "Msg/" + noOfMessages;
		if(noOfMessages.equalsIgnoreCase("00")) {
			this.messageColor = Color.red;
		} else {
			this.messageColor = Color.decode("#008040");
		}
		repaint();
		return;
	}

	public void setBroadcastMessageColor(Color c) {
		messageColor = c;
		return;
	}

	public void storeMessage(String msg) {

		if(msgList != null) {
			// Inserted at index 0, so the newest message is first; nothing is stored before the
			// first paint creates the list.
			msgList.addItem(new Date().toLocaleString() +
														": " + msg, 0);
		}

	}

	public void setConnect(boolean onOff) {

		this.connect = onOff;
		repaint();

		return;

	}

	public void setNumberOfPackets(long num) {
		noOfPackets = num;
		repaint();
		return;
	}

	public void setConnectMessage(String msg) {
		repaint();
		return;
	}

	public void setConnectColors(Color connect,
																	Color disconnect) {
		onConnect = connect;
		disConnect = disconnect;
		return;
	}

	public void setTradingConnect(boolean onOff) {
		this.tradingConnect = onOff;
		this.tradingConnectColor = tradingConnect ? Color.decode("#008040") : Color.red;
		repaint();
		return;
	}

	public void setMessageServerConnect(boolean onOff) {
		this.messageServerConnect = onOff;
		this.messageServerConnectColor = messageServerConnect ? Color.decode("#008040") : Color.red;
		repaint();
		return;
	}

	public void paint(Graphics g) {

        int leftOffset = 3;

		Rectangle r = getBounds();

		// The button and list are created lazily on the first paint. Absolute layout places the
		// button at x=3, 70 pixels wide and inset 3 pixels top and bottom.
		if(msgBtn == null) {
			msgBtn = new Button("Messages");
            msgBtn.setBounds(3, 3, 70, getBounds().height - 6);
            setLayout(null);
            msgBtn.addKeyListener(this);
			msgBtn.addActionListener(this);
			add(msgBtn);
			msgList = new List();
			msgList.addKeyListener(this);
			msgList.addFocusListener(this);
		}

        // Status text starts 2 pixels right of the button.
        leftOffset += msgBtn.getSize().width + 2;

		setBackground(SystemColor.control);

		g.setColor(SystemColor.control);

		g.fill3DRect(0,
								0,
								r.width,
								3,
								true);
		g.fill3DRect(0,
								r.height - 3,
								r.width,
								3,
								true);
		g.fill3DRect(0,
								3,
								3,
								r.height - 6,
								true);
		g.fill3DRect(r.width - 3,
										3,
										3,
										r.height - 6,
										true);
		// Separator at 90% of the width; the rightmost tenth holds the clock or packet count box.
		g.fill3DRect(r.width - (int)(0.1 * r.width),
								3,
								3,
								r.height - 6,
								true);

		if(connect) {
			g.setColor(onConnect);
		} else {
			g.setColor(disConnect);
		}

		g.fillRect(r.width - (int)(0.1 * r.width) - 12,  // left edge of the connect box
						3, 																							// top edge of the connect box
						(int) (0.1 * r.width) + 7,													// width of the connect box
						r.height - 6); 																					// height of the connect box

		// The clock takes priority over the packet count. Since the thread sets exchangeDateTime
		// every second, the count only shows when the clock is disabled or before the first tick.
		// Each field is padded to two digits, so 9:05:07 is drawn as 09:05:07.
		if(exchangeDateTime != null && MPApplet.ParametersInfo.showExchangeDateTime) {
			g.setColor(Color.white);
			String dateTimeString = exchangeDateTime.getHours() > 9 ?
                  String.valueOf(exchangeDateTime.getHours()) : "0" + exchangeDateTime.getHours();
			dateTimeString += ":";
			dateTimeString += exchangeDateTime.getMinutes() > 9 ?
                  String.valueOf(exchangeDateTime.getMinutes()) : "0" + exchangeDateTime.getMinutes();
			dateTimeString += ":";
			dateTimeString += exchangeDateTime.getSeconds() > 9 ?
                  String.valueOf(exchangeDateTime.getSeconds()) : "0" + exchangeDateTime.getSeconds();

			g.drawString(dateTimeString,
			r.width - (int)(0.1 * r.width) - 6,
			r.height - 3 - g.getFontMetrics().getDescent());
		} else if(noOfPackets != Long.MAX_VALUE) {
			g.setColor(Color.white);
			g.drawString(Long.toString(noOfPackets),
			r.width - (int)(0.1 * r.width) - 6,
			r.height - 3 - g.getFontMetrics().getDescent());
		}

		g.setColor(SystemColor.control);

		// Places the feeds text left of the clock box: for a 500-pixel bar and a 30-pixel text,
		// 500 - 50 - 30 - 19 = 401.
		startOfConnectMsg = r.width - (int)(0.1 * r.width)
																	- (g.getFontMetrics().stringWidth(connectMsg))
																																		-
																																		19;
		// right boundary
		g.fill3DRect(startOfConnectMsg + g.getFontMetrics().stringWidth(connectMsg) + 6,
								3,
								3,
								r.height - 6,
								true);

		// left boundary
		g.fill3DRect(startOfConnectMsg - 2,
								3,
								3,
								r.height - 6,
								true);

		setBackground(SystemColor.control);

		// The feeds text is green when connected and red otherwise, separate from the box fill
		// color chosen above.
		g.setColor(connect ? Color.decode("#008040") : Color.red);
		g.drawString(connectMsg, startOfConnectMsg + 4, r.height - 3 - g.getFontMetrics().getDescent());

		g.setColor(Color.lightGray);

		startOfBroadCasterMsg = startOfConnectMsg;

		if(MPApplet.ParametersInfo.showMessageServerIndicator) {

			// Each optional indicator moves left by its text width plus 9 pixels, so the trading
			// text sits left of the message server text when both are shown.
			startOfBroadCasterMsg = startOfBroadCasterMsg
					- g.getFontMetrics().stringWidth(messageServerConnectMsg) - 9;

			// left boundary
			g.fill3DRect(startOfBroadCasterMsg - 2,
						3, 3,
						r.height - 6,
						true);

			setBackground(SystemColor.control);
			g.setColor(this.messageServerConnectColor);
			g.drawString(messageServerConnectMsg, startOfBroadCasterMsg + 4, r.height - 3
					- g.getFontMetrics().getDescent());

		}

		startOfTradingConnectMsg = startOfBroadCasterMsg;

		if(MPApplet.ParametersInfo.showTradingConnectIndicator) {

			startOfTradingConnectMsg = startOfTradingConnectMsg
				- (g.getFontMetrics().stringWidth(tradingConnectMsg)) - 9;

			g.setColor(SystemColor.control);
			// left boundary
			g.fill3DRect(startOfTradingConnectMsg - 2,
								3,
								3,
								r.height - 6,
								true);

			setBackground(SystemColor.control);

			g.setColor(this.tradingConnectColor);
			g.drawString(tradingConnectMsg, startOfTradingConnectMsg+4, r.height - 3
																						- g.getFontMetrics().getDescent());

		}

		if(statusMsg != null) {

			// InterpretMessage rewrites statusMsg without the '#', so the parse and any beep
			// happen only once.
			if(statusMsg.startsWith("#")) statusColor = InterpretMessage(statusMsg);
			g.setColor(statusColor);
			setBackground(SystemColor.control);

			// Clips the status text so it ends near the feeds indicator; with the example above
			// the clip starts at x=3 and is 500 - 50 - 30 - 23 = 397 pixels wide.
			g.setClip(3, 3, 	r.width
                                                - (int)(0.1 * r.width)
                                                - g.getFontMetrics().stringWidth(connectMsg)
                                                - 23,
									r.height - 6);
			g.drawString(statusMsg,
											leftOffset,
											r.height - 3
											- g.getFontMetrics().getDescent());

		}

		// Restores the full clip so later drawing with this Graphics is not cut.
		g.setClip(0, 0, r.width, r.height);

		return;

	}

	// Parses "#text:color[:beep[:suffix]]" status messages
	private Color InterpretMessage(String msg) {
		// Color code 0 gives black, 1 blue, 2 red and any other number black; a non-numeric code
		// makes Integer.parseInt throw. The third token beeps only when it is 'beep' but is
		// consumed either way, so '#Done:2:x:ref' becomes 'Done - ref' in red without a beep.
		Color clr = Color.black;
		if(msg.startsWith("#") == false) return Color.black;
		StringTokenizer st = new StringTokenizer(msg, ":");
		statusMsg = st.nextToken().substring(1);
		if(st.hasMoreTokens() == true) {
			String s = st.nextToken();
			switch(Integer.parseInt(s)) {
				case 0: {
					clr = Color.black;
					break;
				}
				case 1: {
					clr = Color.blue;
					break;
				}
				case 2: {
					clr = Color.red;
					break;
				}
			}
		}
		if(st.hasMoreTokens() == true) {
			String s = st.nextToken();
			if(s.equalsIgnoreCase("beep") == true) {
				getToolkit().beep();
			}
		}
		if(st.hasMoreTokens() == true) {
			statusMsg = statusMsg + " - " + st.nextToken();
		}
		return clr;
	}

	/**
	 * Only sets a flag; the clock thread does the flashing on its next tick.
	 */
	public void flashButton() {
		isButtonFlashing = true;
		return;
	}

	public void stopFlashButton() {
		isButtonFlashing = false;
		if(msgBtn != null) {
			msgBtn.setBackground(Color.lightGray);
			msgBtn.setForeground(Color.black);
		}
		return;
	}

	public void openMessageList() {

		int htOfWindow = 120;

		// The owner is the parent frame when set, otherwise a new Frame.
		listWnd = new java.awt.Window(parentFrame == null ? new Frame() : this.parentFrame);

		Rectangle r = getBounds();

		int tmpx = getLocationOnScreen().x;
		int tmpy = getLocationOnScreen().y;

		listWnd.setBackground(Color.white);

		// Sits directly above the bar with the same x and width, 120 pixels tall, its bottom edge
		// 3 pixels above the bar's top.
		listWnd.setBounds(tmpx,
											tmpy - htOfWindow - 3,
											r.width,
											htOfWindow);
		listWnd.setLayout(new BorderLayout());
		listWnd.add(msgList, BorderLayout.CENTER);

		listWnd.addWindowListener(this);
		listWnd.addFocusListener(this);

		listWnd.setVisible(true);

		return;

	}

	public void actionPerformed(ActionEvent aE) {

		// Any action resets the applet's timer before the source is checked.
		mpApplet.windowManager.resetTimer();

		if(aE.getSource() != msgBtn) return;

		// Ignored while the popup is open.
		if(listWnd != null) return;

		// Shows either the applet's own message window or the popup list; in both cases flashing
		// stops.
		if(mpApplet.receiveParams.showBroadcastMessageWindow == true) {
			mpApplet.showMessageWindow();
		} else {

			openMessageList();

			repaint();

		}

		stopFlashButton();

		return;

	}

	public void windowOpened(WindowEvent wE) {
		// Selects the newest message, at index 0, and gives the list keyboard focus so Escape and
		// Ctrl+C reach keyPressed.
		msgList.select(0);
		msgList.requestFocus();
	}

	public void windowClosed(WindowEvent wE) {
	}

	public void windowClosing(WindowEvent wE) {
	}

	public void windowIconified(WindowEvent wE) {
	}

	public void windowDeiconified(WindowEvent wE) {
	}

	public void windowActivated(WindowEvent wE) {
	}

	public void windowDeactivated(WindowEvent wE) {
	}

	public void keyPressed(KeyEvent kE) {

		// Escape closes the popup if it is open, and returns focus to the last selected object
		// either way.
		if(kE.getKeyCode() == KeyEvent.VK_ESCAPE) {
			if(listWnd != null) {
				listWnd.dispose();
				listWnd = null;
			}
			mpApplet.windowManager.requestFocusOnLastSelectedObject();
		} else if (kE.getKeyCode() == KeyEvent.VK_C
				&& kE.isControlDown()) {
			// Copies every list entry, newest first and one per line, to the system clipboard.
			String dataString = "";

			String[] m = msgList.getItems();

			for (int i = 0; i < m.length; i++) {
                dataString += m[i] + '\n';
			}

            StringSelection tmp = new StringSelection(dataString);

            getToolkit().getSystemClipboard().setContents(tmp, tmp);

            return;
        }

	}

	public void keyTyped(KeyEvent kE) {
	}

	public void keyReleased(KeyEvent kE) {
	}

	public void mouseClicked(MouseEvent mE) {

		// A double-click toggles the popup: an open one is hidden and dropped, otherwise a new one
		// is built.
		if(mE.getClickCount() == 2) {
			if(listWnd != null) {
				listWnd.setVisible(false);
				listWnd = null;
				mpApplet.windowManager.requestFocusOnLastSelectedObject();
				return;
			}
			openMessageList();
			repaint();
		}

		return;

	}

	public void mousePressed(MouseEvent mE) {
	}

	public void mouseReleased(MouseEvent mE) {
	}

	public void mouseExited(MouseEvent mE) {
	}

	public void mouseEntered(MouseEvent mE) {
	}

	public void focusGained(FocusEvent e) {
	}

	public void focusLost(FocusEvent e) {

		// Focus leaving the list closes the popup, the same way a double-click does.
		if(e.getSource() == msgList) {
			if(listWnd != null) {

				listWnd.setVisible(false);
				listWnd = null;
				mpApplet.windowManager.requestFocusOnLastSelectedObject();
				return;

			}
		}

		return;

	}

	/**
	 * Zeroing fsTime makes the next tick skip the clock-change check; with isFSTime true, that
	 * tick then records a new baseline.
	 */
	public void setFSFlag(boolean isFSTime) {
		this.isFSTime = isFSTime;
		fsTime = 0;
	}

}
