/*
 * Copies a key event and, when keyMapping is called, rewrites the copy's key code and modifiers in
 * place. This lets BSE-style shortcuts reach the handlers as the application's own bindings.
 */
package com.belmebex.mp2kmobile;

import java.awt.event.KeyEvent;

/** Key event that remaps BSE-style shortcut keys to the application's own key bindings. */
public class BSEKeyEvent extends java.awt.event.KeyEvent {

	private static final long	serialVersionUID	= 1L;

	/** Creates a new instance of BSEKeyEvent */
	public BSEKeyEvent(KeyEvent kE) {
		// Copies the component, id, time, modifiers, key code and character, so remapping changes
		// only this copy.
		super(kE.getComponent(), kE.getID(), kE.getWhen(), kE.getModifiers(), kE.getKeyCode(), kE.getKeyChar());

	}

	public void keyMapping() {
		// Every test uses the key and modifiers as they were before any change, and the first
		// matching branch wins, so an event is remapped at most once. For example, Ctrl+F1 becomes
		// Shift+F7 and F2 becomes Ctrl+B. Plain keypad plus and minus match empty branches, so
		// they pass through unchanged.
		int pressedKeyCode = super.getKeyCode();
		if ((pressedKeyCode == VK_F1) && (!isShiftDown()) && (!isControlDown())) {
			super.setKeyCode(VK_F1);
			super.setModifiers(SHIFT_MASK);
		} else if ((pressedKeyCode == VK_F1) && (!isShiftDown()) && (isControlDown())) {
			super.setKeyCode(VK_F7);
			super.setModifiers(SHIFT_MASK);
		} else if ((pressedKeyCode == VK_F3) && (!isShiftDown()) && (!isControlDown())) {
			super.setKeyCode(VK_F3);
			super.setModifiers(CTRL_MASK);
		} else if ((pressedKeyCode == VK_F2) && (!isShiftDown()) && (!isControlDown())) {
			super.setKeyCode(VK_B);
			super.setModifiers(CTRL_MASK);
		} else if ((pressedKeyCode == VK_F6) && (isShiftDown()) && (!isControlDown())) {
			// Shift+F6 and Ctrl+F6 both become VK_UNDEFINED, with their modifiers left as they
			// were.
			super.setKeyCode(KeyEvent.VK_UNDEFINED);
		} else if ((pressedKeyCode == VK_F6) && (!isShiftDown()) && (isControlDown())) {
			super.setKeyCode(KeyEvent.VK_UNDEFINED);
		} else if ((pressedKeyCode == VK_ADD) && (!isShiftDown()) && (!isControlDown())) {
		} else if ((pressedKeyCode == VK_SUBTRACT) && (!isShiftDown()) && (!isControlDown())) {
		} else if ((pressedKeyCode == VK_F8) && (!isShiftDown()) && (!isControlDown())) {
			super.setKeyCode(VK_F8);
			super.setModifiers(SHIFT_MASK);
		} else if ((pressedKeyCode == VK_F4) && (!isShiftDown()) && (!isControlDown())) {
			// Plain F4 becomes F3 and keeps whatever modifiers the event had.
			super.setKeyCode(VK_F3);
		} else if ((pressedKeyCode == VK_F1) && (isShiftDown()) && (!isControlDown())) {
			super.setKeyCode(VK_F8);
			super.setModifiers(-1);
		} else if ((pressedKeyCode == VK_F9) && (isShiftDown()) && (!isControlDown())) {
			super.setKeyCode(VK_F6);
			super.setModifiers(SHIFT_MASK);
		} else if ((pressedKeyCode == VK_F9) && (!isShiftDown()) && (isControlDown())) {
			super.setKeyCode(VK_F6);
			super.setModifiers(CTRL_MASK);
		} else if ((pressedKeyCode == VK_R) && (isAltDown()) && (!isShiftDown()) && (!isControlDown())) {
			super.setKeyCode(VK_F6);
			super.setModifiers(-1);
		}
	}
}
