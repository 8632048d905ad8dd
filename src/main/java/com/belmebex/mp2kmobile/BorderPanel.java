package com.belmebex.mp2kmobile;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Panel;

/** Panel that draws a gray 3D border around its edges. */
public class BorderPanel extends Panel {

	private static final long	serialVersionUID	= 1L;

	@Override
	public void paint(Graphics g) {
		g.setColor(Color.gray);
		// Drawn one pixel inside the bounds, with the width and height reduced by two.
		g.draw3DRect(1, 1, getBounds().width - 2, getBounds().height - 2, true);
	}
}
