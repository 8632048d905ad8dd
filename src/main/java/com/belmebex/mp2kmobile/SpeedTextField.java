/*
 * A text field that debounces typing. The first relevant key starts a thread that waits
 * typingTimeOut milliseconds, 500 by default, and then passes a search string to the single
 * SpeedTextListener. Keys pressed during the wait start no new thread, so a burst of typing yields
 * one search. In search-text mode it also keeps its own search text, built from letters and digits
 * and cleared each time the field gains focus, and uses it instead of the field's text when it is
 * not blank.
 */
package com.belmebex.mp2kmobile;

import java.awt.TextField;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

public class SpeedTextField extends TextField
																implements
																				KeyListener,
																				Runnable,
																				FocusListener {

	private static final long serialVersionUID = 1L;

	//No Arg Constructor
	public SpeedTextField() {

		addKeyListener(this);

		addFocusListener(this);

	}

	private int typingTimeOut = 500;

	public void setTypingTimeOut(int timeOut) {
		typingTimeOut = timeOut;
		return;
	}

	/**
	 * Same effect as setSearchText.
	 */
	public void searchText(boolean searchText) {
		this.searchText = searchText;
		return;
	}

	private SpeedTextListener sTL = null;

	public void addSpeedTextListener(SpeedTextListener sL) {
		sTL = sL;
		return;
	}

	private void raiseSpeedTextEvent(KeyEvent kE) {

		//Get the Key Code

		int keyCode = kE.getKeyCode();

		// Backspace drops the last character of the search text and Delete clears it; other keys
		// leave it unchanged but still start the timer.
		if(searchText == true) {
			if(Character.isLetterOrDigit(kE.getKeyChar()) == true) {
				searchSt += kE.getKeyChar();
			} else if(keyCode
							== KeyEvent.VK_BACK_SPACE) {
				if(searchSt.trim().length() > 0) {
					searchSt = searchSt.substring(0,
																				searchSt.length()
																						- 1);
				}
			} else if(keyCode
							== KeyEvent.VK_DELETE) {
				searchSt = "";
			}
			if(t == null) {
				//Search for the string after the typing timeout
				t = new Thread(this, "SpeedTextField");
				t.start();
			}
		} else {
			if(Character.isLetterOrDigit(kE.getKeyChar()) == true
					|| keyCode == KeyEvent.VK_BACK_SPACE
					|| keyCode == KeyEvent.VK_DELETE) {
				if(t == null) {
					//Search for the string after the typing timeout
					t = new Thread(this, "SpeedTextField");
					t.start();
				}
			}
		}

		if(keyCode == KeyEvent.VK_DOWN) {
			nextFocus();
		}

		return;

	}

	private Thread t = null;

	public void keyTyped(KeyEvent kE) {
	}

	public void keyPressed(KeyEvent kE) {

		if(kE.isConsumed()) return;

		raiseSpeedTextEvent(kE);

	}

	public void keyReleased(KeyEvent kE) {
	}

	public void run() {

		try {
			Thread.sleep(typingTimeOut);
		} catch(Exception e) {
		}


		//Search for the string
		t = null;
		// t is cleared before the listener is called, so keys typed during the search start a new
		// timer.
		if(sTL != null) {
			if(searchText == true
					&& searchSt.trim().length() > 0) {
				sTL.search(searchSt);
			} else {
				sTL.search(getText());
			}
		}


		return;

	}

	private String searchSt = "";

	private boolean searchText = false;

	public void focusGained(FocusEvent e) {
		// focusLost sets firstFocus again, so the search text is cleared on every focus gain.
		if(firstFocus) {
			searchSt = "";
			firstFocus = false;
		}
	}

	private boolean firstFocus = true;

	public void focusLost(FocusEvent e) {
		if(firstFocus == false) {
			firstFocus = true;
		}
	}

	public boolean isSearchText() {
		return searchText;
	}

	public void setSearchText(boolean searchText) {
		this.searchText = searchText;
	}

}
