/*
 * Extends an AWT Choice with type-ahead selection. Each letter or digit pressed is added to a
 * search text, and the first item starting with that text, ignoring case, is selected and
 * announced to item listeners. A failed search restarts from the last key, or beeps. When given a
 * SearchChoiceInterface, it asks that callback to refill its items every time it gains focus.
 */
package com.belmebex.mp2kmobile;

import java.awt.Choice;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

public class SearchChoice
                extends Choice implements KeyListener, FocusListener {

	private static final long serialVersionUID = 1L;

	private String searchString = null;
	private char prevChar = '~';

	private SearchChoiceInterface sCI = null;
	private String tickerSearchString = null;

	public SearchChoice() {
		addKeyListener(this);
		addFocusListener(this);
		return;
	}

	public SearchChoice(SearchChoiceInterface sCI) {
		this.sCI = sCI;
		addKeyListener(this);
		addFocusListener(this);
		return;
	}

	@Override
    public void keyPressed(KeyEvent kE) {
		// Backspace adds nothing, so it repeats the search on the current text. Example with items
		// ABB, ACC and BHEL: A selects row 0 and C makes AC, row 1. X makes ACX, restarts as X and
		// beeps; B then makes XB, restarts as B and selects row 2.
		if(kE.getKeyCode() == KeyEvent.VK_BACK_SPACE || Character.isLetterOrDigit(kE.getKeyChar()) == true) {
			if(tickerSearchString == null) {
				tickerSearchString = new String("");
			}
			if(kE.getKeyCode() != KeyEvent.VK_BACK_SPACE) {
				tickerSearchString += kE.getKeyChar();
			}
			int row = searchTicker(tickerSearchString);
			if(row < 0 && kE.getKeyCode() != KeyEvent.VK_BACK_SPACE) {
				// no match for the accumulated text, restart the search from this key
				tickerSearchString = "";
				tickerSearchString += kE.getKeyChar();
				row = searchTicker(tickerSearchString);
				// A restarted match is selected and announced once by the block below.
			}
			if(row >= 0) {
				select(row);
				ItemEvent iE = new ItemEvent(this,
																row,
																this,
																ItemEvent.SELECTED);
				// Going through processItemEvent lets registered ItemListeners react as if the
				// user had picked the row.
				processItemEvent(iE);
				repaint();
			} else {
				getToolkit().beep();
			}
		}
	}

	/**
	 * Returns the index of the first item with the given prefix, or -1. A blank text matches item
	 * 0 when the list has any items.
	 */
	private int searchTicker(String searchString) {
		searchString = searchString.trim().toUpperCase();
		for(int i = 0; i < getItemCount(); i++) {
			String ticker = getItem(i);
			if(ticker.toUpperCase().startsWith(searchString.toUpperCase())) {
				return i;
			}
		}
		return -1;
	}

	public String getSearchString() {
		return tickerSearchString;
	}

	@Override
    public void keyReleased(KeyEvent kE) {
	}

	@Override
    public void keyTyped(KeyEvent kE) {
	}

	@Override
    public void focusGained(FocusEvent e) {
		if(sCI != null) {
			sCI.fillChoiceBox(this,
												getName());
		}
	}

	@Override
    public void focusLost(FocusEvent e) {
	}

}
