/*
 * Shows a non-modal, fixed-size dialog, centered on the screen, that paints one image at its
 * top-left corner. Closing the window disposes it, as does pressing Escape. Both the close and
 * every key press ask the applet's window manager to return focus to the last selected object.
 */
package com.belmebex.mp2kmobile;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class About extends Dialog {

	private static final long serialVersionUID = 1L;
	Image               imgAbout                = null;
	MPApplet  mpApplet                        = null;

	public About(Frame frame, String sTitle, Image img, int width, int height, MPApplet mApplet) {
		super(frame, sTitle, false);
		mpApplet = mApplet;
		if(img != null) {
			imgAbout = img;
		}
		setResizable(false);
		// Centers the dialog on the screen: for a screen 1024 wide and a width of 300, x = (1024 -
		// 300) / 2 = 362.
		setBounds((getToolkit().getScreenSize().width - width) / 2, (getToolkit().getScreenSize().height - height) / 2, width, height);
		addWindowListener(new WindowAdapter() {
			@Override
            public void windowClosing(WindowEvent we) {
				dispose();		
				mpApplet.windowManager.requestFocusOnLastSelectedObject();
			}
		});
		addKeyListener(new KeyAdapter() {
			@Override
            public void keyPressed(KeyEvent kE) {
				if (kE.getKeyCode() == KeyEvent.VK_ESCAPE) {
					dispose();
				}
				mpApplet.windowManager.requestFocusOnLastSelectedObject();
			}
		});
	}
	@Override
    public void paint(Graphics g) {
		if(imgAbout != null && g != null) {
			g.drawImage(imgAbout, 0, 0, null);
		}
	}
}
