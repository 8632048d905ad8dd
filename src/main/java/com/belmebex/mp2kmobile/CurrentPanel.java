/*
 * Draws an optional image at the top-left corner and a text right-aligned 2 pixels from the right
 * edge; setData replaces both and repaints.
 */
package com.belmebex.mp2kmobile;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;

public class CurrentPanel extends Panel
{
	private static final long serialVersionUID = 1L;
	private Image img = null;
	private String data = "";
	
	public void setData(String data, Image img)
	{
		this.data = data;
		this.img = img;
		super.repaint();
	}
	public void paint(Graphics g)
	{
		int leftOffset = 0;
		FontMetrics f = g.getFontMetrics();
		if(img != null)
			g.drawImage(img, 0, 0, null);
		leftOffset = super.getSize().width - f.stringWidth(data) - 2;
		// The baseline is (height + ascent + descent) / 2; with ascent 12, descent 3 and height 15
		// it is (15 + 12 + 3) / 2 = 15.
		g.drawString(data, leftOffset, (f.getHeight() +  f.getAscent()+  f.getDescent()) / 2);
	}

}
