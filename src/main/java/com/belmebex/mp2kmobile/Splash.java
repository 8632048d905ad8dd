/*
 * Shows a borderless window centred on the screen and sized to a splash image, with a red status
 * message drawn over it. The constructor loads the image, sizes and shows the window; showMessage
 * repaints it with new text, and exit hides and disposes it.
 */
package com.belmebex.mp2kmobile;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Window;

public class Splash extends Window {

	private static final long serialVersionUID = 1L;
	private Image img = null;

	private String message = "Initializing Application. Please wait...";

	public Splash(String imageFile) {
		super(new Frame());

		try {
			Dimension scrSize = getToolkit().getScreenSize();

			MediaTracker mt = new MediaTracker(this);
			img = getToolkit().getImage(imageFile);

			mt.addImage(img, 0);
			// Blocks the constructor for up to two minutes until the image loads, so its width and
			// height are known before the window is sized.
			mt.waitForAll(120000);

			if (mt.isErrorID(0)) {
				img = null;
			}

			int imgWidth = img.getWidth(this);
			int imgHeight = img.getHeight(this);

			// Centres the window; for example, a 400x300 image on a 1920x1080 screen lands at
			// (760, 390).
			setBounds((scrSize.width - imgWidth) / 2, (scrSize.height - imgHeight) / 2, imgWidth, imgHeight);
			setVisible(true);
		} catch (Exception e) {
		}

	}

	public void exit() {
		setVisible(false);
		dispose();
	}

	public void showMessage(String m) {
		this.message = m;
		repaint();
	}

	public void paint(Graphics g) {
		try {
			g.drawImage(img, 0, 0, getBounds().width, getBounds().height, this);

			if (message != null) {
				g.setColor(Color.red);
				// The text starts a quarter of the window width in and 20 pixels down.
				g.drawString(message, getBounds().width / 4, 20);
			}
		} catch (Exception e) {
		}
	}
}
