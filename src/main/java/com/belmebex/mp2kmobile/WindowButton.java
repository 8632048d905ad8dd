package com.belmebex.mp2kmobile;

import java.awt.Canvas;
import java.awt.Graphics;
import java.awt.Image;

/**
 * Title-bar button of a child window (minimize, maximize, close): draws its image; the window
 * listens to its mouse clicks.
 */
public class WindowButton extends Canvas {

	private static final long serialVersionUID = 1L;

	private Image image = null;

	public WindowButton(Image image, Window window) {
		this.image = image;
		addMouseListener(window);
	}

	public void changeImage(Image image) {
		this.image = image;
		repaint();
	}

	public void paint(Graphics g) {
		// Without an image a raised outline is drawn. Width and height minus one keep its right
		// and bottom edges inside the canvas.
		if (image != null)
			g.drawImage(image, 0, 0, getSize().width, getSize().height, this);
		else
			g.draw3DRect(0, 0, getSize().width - 1, getSize().height - 1, true);
	}
}
