/*
 * One line of the message list: text, a foreground colour and an optional background fill. paint
 * measures the line from the current font, records the height MessageControl uses to step to the
 * next row, fills the background if one is set, and draws the text up to the first carriage
 * return.
 */
package com.belmebex.ui.message.control;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;

public class MessageRow {
	private String displayString;
	private Color fg;
	private Color bg=null;
	private int height;
	
	public MessageRow(Color foreground,String str ){
		fg = foreground;
		displayString = str;
	}
	
	public MessageRow(Color foreground,Color background,String str ){
		fg = foreground;
		bg = background;
		displayString = str;
	}

	public int getHeight(){
		return height;
	}

	public void paint(Graphics g,int x,int y,int width ){
		FontMetrics fm = g.getFontMetrics();
		// height stays 0 until the row is first painted.
		height= fm.getHeight() +  fm.getDescent();
		if(bg != null){
			g.setColor(bg);
			g.fillRect(x,y,width,height);
		}
		g.setColor(fg);
		
		int idx;

		// The stored text itself is shortened, so later paints draw the cut string.
		if((idx = displayString.indexOf("\r")) != -1) {
			displayString = displayString.substring(0,idx);
		}

		// The baseline sits one font height below y, inside the filled band.
		g.drawString(displayString ,x,y + g.getFontMetrics().getHeight());
	}
}
