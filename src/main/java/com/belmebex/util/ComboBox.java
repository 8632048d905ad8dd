package com.belmebex.util;

import java.awt.Choice;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/**
 * ComboBox sub-classes Choice and, on each key press, selects the last item
 * that starts with the pressed character.
 */
public class ComboBox extends Choice implements KeyListener, FocusListener {
	String bufferString = "";

	public ComboBox() {
		addKeyListener(this);
		addFocusListener(this);
	}

	/**
	 * KeyPressed operation event of the ComboBox.
	 */
	public void keyPressed(KeyEvent kE) {
		String item = "";
		int i = 0;
		int count = getItemCount();

		bufferString += kE.getKeyChar();
		for (i = 0; i < count; i++) {
			item = getItem(i);
			if (item.toUpperCase().startsWith(bufferString.toUpperCase())) {
				// Every match is selected in turn, so the last matching item wins.
				select(i);
			}
		}
		// The loop always ends with i equal to count. The buffer is cleared after every press, so
		// matching uses only this key's character.
		if (i >= count) {
			bufferString = "";
		}
		
	}

	/**
	 * KeyTyped operation event of the ComboBox.
	 */
	public void keyTyped(KeyEvent kE) {

	}

	/**
	 * KeyReleased operation event of the ComboBox.
	 */
	public void keyReleased(KeyEvent kE) {

	}

	/**
	 * FocusGained operation event of the ComboBox.
	 */
	public void focusGained(FocusEvent fE) {

	}

	/**
	 * FocusLost operation event of the ComboBox.
	 */
	public void focusLost(FocusEvent fE) {
		// This resets the prefix so a new focus starts matching from empty.
		bufferString = "";
	}
}
