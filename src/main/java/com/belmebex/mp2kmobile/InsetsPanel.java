/*
 * Lays out a ticker and an optional indices component by hand (null layout) each time the panel is
 * painted. With indicesFlag false the ticker fills the width and the indices are hidden. With it
 * true the ticker takes two thirds and the indices one third. toggleIndices flips the flag and
 * repaints.
 */
package com.belmebex.mp2kmobile;

import com.belmebex.ui.scrollingticker.HorizontalScrollApplet;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.Rectangle;

public class InsetsPanel extends Panel {

	private static final long serialVersionUID = 1L;
	private Component ticker = null;
	private Component indices = null;
	private int insetWidth = 0;
	public boolean indicesFlag = false;
	
	InsetsPanel(Component ticker,Component indices,int insetWidth) {
		this.ticker = ticker;
		this.indices = indices;
		this.insetWidth = insetWidth;
		setLayout(null);
	}
	
	public void toggleIndices() {
		if(indices == null)
			return;
		indicesFlag = !indicesFlag;
		repaint();
	}
	
	public void paint(Graphics g) {
		Rectangle r = getBounds();
		
		if(indicesFlag == false) {
			if(ticker != null) {
				ticker.setBounds(0,insetWidth,r.getBounds().width,r.getBounds().height);
			}
			if(indices != null) {
				indices.setVisible(false);
				
				// When indices are present, the ticker must be a HorizontalScrollApplet, because
				// its own indices and exchange-selector panels are shown or hidden here.
				if(((HorizontalScrollApplet)ticker).indicesPanel != null)
					((HorizontalScrollApplet)ticker).indicesPanel.setVisible(true);
				if(((HorizontalScrollApplet)ticker).exchangeSelecterPanel != null)
					((HorizontalScrollApplet)ticker).exchangeSelecterPanel.setVisible(true);
			}
		} else {
			if(indices == null)
				return;	
			// ticker takes two thirds of the width, indices the remaining third
			ticker.setBounds(0,insetWidth,r.getBounds().width*2/3,r.getBounds().height);
			if(indices != null) {
				indices.setVisible(true);				
				if(((HorizontalScrollApplet)ticker).indicesPanel != null)
					((HorizontalScrollApplet)ticker).indicesPanel.setVisible(false);
			}
			// For a width of 300, the indices start at x=200 and are 100 wide, and their height is
			// reduced by three times insetWidth.
			indices.setBounds(r.getBounds().width*2/3,insetWidth,r.getBounds().width*1/3,r.getBounds().height-(3*insetWidth));
			int tmp = 0;
			tmp = indices.getBounds().height;
			tmp = tmp;
		}

	}
}
