/*
 * AWT dialog bound to the applet. When keyPressed gets Escape or Enter, focus goes back to the
 * window manager's last selected object. The class does not implement KeyListener, so keyPressed
 * runs only when other code calls it.
 */
package com.belmebex.mp2kmobile;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.KeyEvent;

public class WindowDialog extends Dialog {

	private static final long serialVersionUID = 1L;

	private MPApplet mpApplet = null;
	
	public WindowDialog(Frame parent, boolean modal , MPApplet applet) {
		super(parent, modal);
		mpApplet = applet;
	}

	public WindowDialog(Frame parent,String title, boolean modal , MPApplet applet) {
		super(parent, title, modal);
		mpApplet = applet;
	}
	
	public void keyPressed(KeyEvent evt) {	
		if (evt.getKeyCode() == KeyEvent.VK_ESCAPE || evt.getKeyCode() == KeyEvent.VK_ENTER ) {
			mpApplet.windowManager.requestFocusOnLastSelectedObject();
		}
	}

}
