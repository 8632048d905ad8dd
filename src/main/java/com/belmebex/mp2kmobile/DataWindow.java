/*
 * Lists lines of text as labels on a scrolling panel and grows its parent Window to fit them, up
 * to a text height of 300 pixels. setParentWindow must be called before setText, which otherwise
 * returns without showing anything. setText also reads font metrics from getGraphics, so the panel
 * must already be displayed. An entry may end in '^' followed by an RGB integer that sets its
 * colour; other entries use the default foreground.
 */
package com.belmebex.mp2kmobile;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.ScrollPane;

public class DataWindow extends Panel
{
	private static final long serialVersionUID = 1L;
	private String[] strArray;
	private Window parent;
	private ScrollPane scroll;
	private Color bg, fg;
	
	/**
	 * Limits on the text area used when resizing the parent. The inner panel keeps its full size
	 * and scrolls.
	 */
	private static final int MAXHEIGHT = 300;
	private static final int MAXWIDTH = 200;

	public DataWindow(Color background, Color defaultForeground) 
	{
		bg = background;
		fg = defaultForeground;
		setBackground(bg);
		setLayout(new GridLayout(1,1));
		scroll = new ScrollPane();
		scroll.setBackground(bg);
		add(scroll);
	}
	
        
	public void setParentWindow(Window wnd)
	{
		parent = wnd;
	}
	
	/**
	 * Integer.MAX_VALUE until text is set; after that it is the line height times the number of
	 * lines.
	 */
	public int getHeight()
	{
		if(strArray == null)
			return Integer.MAX_VALUE;
		return getGraphics().getFontMetrics().getHeight() * strArray.length;
	}
	
	public void setText(String[] str) 
	{
		int ht = getGraphics().getFontMetrics().getHeight();
		if(parent == null)
			return;
		strArray = str;
		Panel panel = new Panel();
		panel.setLayout(null);
		// Scrolling moves one line vertically and the width of "W" horizontally.
		scroll.getVAdjustable().setUnitIncrement(ht);
		scroll.getHAdjustable().setUnitIncrement(getGraphics().getFontMetrics().stringWidth("W"));
		scroll.add(panel);
		int maxWidth = 0;
		for (int i = 0; i < str.length; i++) 
		{
			// An entry may carry its colour after '^' as an RGB integer
			int index = str[i].indexOf("^");
			String tmp = null;
			Label lblString;
			if (index != -1) 
			{
				tmp = str[i].substring(0, index);
				lblString = new Label(tmp);
				String color = str[i].substring(index + 1);
				// For example, "Close^255" shows "Close" in RGB 0x0000FF. Text after '^' that is
				// not an integer makes parseInt throw.
				lblString.setForeground(new Color(Integer.parseInt(color)));
			} 
			else 
			{
				lblString = new Label(str[i]);
				lblString.setForeground(fg);
			}
			lblString.setBackground(bg);
			panel.add(lblString);
			lblString.setAlignment(Label.LEFT);
			int wd = lblString.getPreferredSize().width;
			maxWidth = Math.max(wd, maxWidth);
			// With a null layout, each label is placed by hand one line height below the previous
			// one.
			lblString.setBounds(0, i * ht, wd, ht);
		}
		panel.setSize(maxWidth, ht * str.length);
		
		// The width is capped only after the inner panel is sized, so wide labels can still be
		// reached by scrolling.
		maxWidth = Math.min(maxWidth, MAXWIDTH);

		// The parent is only ever enlarged, never shrunk. It is resized when it is shorter than
		// the capped text height plus the horizontal scrollbar and one line height and descent of
		// its own font; for example, 10 lines at 15 pixels need 150, while 30 lines are capped at
		// 300.
		if (parent.getSize().height < Math.min(ht * str.length, MAXHEIGHT)
				+ scroll.getHScrollbarHeight() + parent.getGraphics().getFontMetrics().getHeight()
				+ parent.getGraphics().getFontMetrics().getDescent())
		{
			parent.setSize(
					maxWidth + scroll.getVScrollbarWidth(),
					Math.min(ht * str.length, MAXHEIGHT)
							+ scroll.getHScrollbarHeight() + parent.getGraphics().getFontMetrics().getHeight()
							+ parent.getGraphics().getFontMetrics().getDescent());
		}
		parent.paintAll(parent.getGraphics());

		paintAll(getGraphics());
	}

}
