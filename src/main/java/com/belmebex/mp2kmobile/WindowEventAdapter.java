/*
 * Window listener that disposes the given dialog when it is closing. It then hands focus back to
 * the applet window manager's last selected object.
 */
package com.belmebex.mp2kmobile;

import java.awt.Dialog;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class WindowEventAdapter extends WindowAdapter {
	private MPApplet mpApplet = null;
	private Dialog dialog = null;
	
	public WindowEventAdapter(Dialog dlg, MPApplet applet) {
		mpApplet = applet;
		dialog = dlg;	
	}

	@Override
	public void windowClosing(WindowEvent event) {
		dialog.dispose();
		mpApplet.windowManager.requestFocusOnLastSelectedObject();
	}
	
}
