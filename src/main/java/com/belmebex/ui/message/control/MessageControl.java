/*
 * Scrollable panel of coloured text lines drawn by hand in AWT. Rows live in a vector; currPos is
 * the index of the first visible row and blockIncrement the number of rows that fit, recomputed
 * from the font on each paint. Appending, prepending, clearing and scrolling all call the
 * overridden invalidate, which repaints; paint clears the inner panel, recalibrates the scrollbar,
 * then draws rows from currPos downward. The scrollbar and the key handler both move currPos, and
 * the scrollbar shows only when there are more rows than fit.
 */
package com.belmebex.ui.message.control;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.util.Vector;

public class MessageControl extends Panel implements AdjustmentListener{
	public String name;

	private Vector messages;
	private Scrollbar vScroll;
	private Scrollbar hScroll;
	private Panel mainPanel;
	/**
	 * Pixels between rows, also used as the top margin.
	 */
	private int lineSpacing=2;
	private int currPos=0;
	/**
	 * Rows per screen; stays 1 until the first paint runs calibrate.
	 */
	private int blockIncrement=1;

	// scrolls the message list with the keyboard
	private class myKeyHandler extends KeyAdapter {
		public void keyPressed(KeyEvent kE) {
			switch(kE.getKeyCode()) {
				case KeyEvent.VK_PAGE_UP   : // page up
												 if (currPos == 0) // already at the top
												 {
													 return;
												 }
												 vScroll.setValue(vScroll.getValue() - blockIncrement);
												 currPos = vScroll.getValue();
												 invalidate();
												 break;
				case KeyEvent.VK_PAGE_DOWN : // page down
												 if (currPos == vScroll.getMaximum() - blockIncrement) // already at the bottom
												 {
													 return;
												 }
												 vScroll.setValue(vScroll.getValue() + blockIncrement);
												 currPos = vScroll.getValue();
												 invalidate();
												 break;
				case KeyEvent.VK_UP        : // UP
												 if (currPos == 0) // already at the top
												 {
													 return;
												 }
												 vScroll.setValue(vScroll.getValue() - 1);
												 currPos = vScroll.getValue();
												 invalidate();
												 break;
				case KeyEvent.VK_DOWN      : // DOWN
												 if (currPos == vScroll.getMaximum() - blockIncrement) // already at the bottom
												 {
													 return;
												 }
												 
												 vScroll.setValue(vScroll.getValue() + 1);
												 currPos = vScroll.getValue();
												 invalidate();
												 break;
				case KeyEvent.VK_HOME      : // Go to top row
												 goTop();
												 break;
				case KeyEvent.VK_END       : // Go to bottom row
												 goBottom();
												 break;
			}
		}
	}

	public MessageControl(){
		init();
	}

	public MessageControl(String controlName){
		init();
		this.name = controlName;
	}

	private void init(){
		messages = new Vector();
		vScroll = new Scrollbar(Scrollbar.VERTICAL);
		hScroll = new Scrollbar(Scrollbar.HORIZONTAL);
		vScroll.setFocusable(false);  // to ensure key events go to the main control
		hScroll.setFocusable(false);  // to ensure key events go to the main control
		vScroll.addAdjustmentListener(this);
		vScroll.setMinimum(0);
		hScroll.addAdjustmentListener(this);
		hScroll = new Scrollbar(Scrollbar.HORIZONTAL);
		hScroll.setFocusable(false);
		mainPanel = new Panel();
		this.setLayout(new BorderLayout());
		this.add(mainPanel,"Center");
		// Keys go to the inner panel, which is where the rows are drawn and which holds focus.
		mainPanel.addKeyListener(new myKeyHandler());
		this.add(vScroll,"East");
		this.add(hScroll,"South");
		vScroll.setVisible(false);
		hScroll.setVisible(false);
	}

	public void setFont(Font f) {
		if(mainPanel == null || f == null)
			return;

		super.setFont(f);
		mainPanel.setFont(f);
	}

	/**
	 * Listeners are added to both the outer and inner panel so events reach them whichever one
	 * receives them.
	 */
	public void addKeyListener (KeyListener kl) {
		super.addKeyListener(kl);
		mainPanel.addKeyListener(kl);
	}

	public void addMouseListener(MouseListener mL){
		super.addMouseListener(mL);
		mainPanel.addMouseListener(mL);
	}


	public boolean isFocusTraversable(){
		return true;
	}

	// move to top most item in the screen
	public void goTop(){
		if(currPos == 0) {
			return;
		}
		vScroll.setValue(0);
		currPos = vScroll.getValue();
		invalidate();
	}

	// move to last visible screen at the bottom
	public void goBottom(){
		if(currPos == vScroll.getMaximum() - blockIncrement){
			return;
		}
		// With 30 rows and 10 visible this sets the value to 20, showing rows 20 to 29.
		vScroll.setValue(vScroll.getMaximum()-blockIncrement);
		currPos = vScroll.getValue();
		invalidate();
	}

	public void appendText(Color foreground,String text){
		MessageRow mRow = new MessageRow(foreground,text);
		messages.addElement(mRow);
		invalidate();
	}

	public void appendText(Color foreground,Color background,String text){
		MessageRow mRow = new MessageRow(foreground,background,text);
		messages.addElement(mRow);
		invalidate();
	}

	public void prependText(Color foreground,String text){
		MessageRow mRow = new MessageRow(foreground,text);
		// currPos is not changed, so the visible rows shift down by one in the content.
		messages.insertElementAt(mRow,0);
		invalidate();
	}

	public void prependText(Color foreground,Color background,String text){
		MessageRow mRow = new MessageRow(foreground,background,text);
		messages.insertElementAt(mRow,0);
		invalidate();
	}

	public void clearText(){
		messages.removeAllElements();
		currPos = 0;
		invalidate();
	}

	/**
	 * blockIncrement = panel height / (font height + descent + lineSpacing); a 200 px panel with
	 * height 15, descent 3 and spacing 2 fits 200 / 20 = 10 rows. That per-row height matches what
	 * paint advances per row.
	 */
	private void calibrate(Graphics g){
		if(g == null) {
			return;
		}
		FontMetrics fM = g.getFontMetrics();
		vScroll.setUnitIncrement(1);
			 
		blockIncrement = getSize().height / ( fM.getHeight() + fM.getDescent() + lineSpacing);
		vScroll.setBlockIncrement(blockIncrement);

		if(messages.size() > blockIncrement){
			vScroll.setVisible(true);
			// Maximum equals the row count, so the value ranges from 0 to size minus visible rows.
			vScroll.setValues(currPos,blockIncrement,0,messages.size());
		} else {
			vScroll.setVisible(false);
			// When all rows fit, scrolling is reset so drawing starts at the first row.
			currPos = 0;
		}
	}
	
	/**
	 * Overridden to repaint as well, so each data or scroll change redraws at once.
	 */
	public void invalidate(){
		super.invalidate();
		repaint();
	}
	
	/**
	 * Skips the default background clear; paint clears the inner panel itself.
	 */
	public void update(Graphics g){
		paint(g);
	}

	private void clearMainPanel() {
		Graphics g = mainPanel.getGraphics();

		if(g == null)
			return;

		g.setColor(this.getBackground());
		g.fillRect(0, 0, mainPanel.getSize().width, mainPanel.getSize().height);
	}

	public void paint(Graphics g){
		int vPos=lineSpacing;
		clearMainPanel();
		calibrate(g);
		super.paint(g);

		g.getFontMetrics();

		// Stops at a full screen or at the last row, whichever comes first.
		for(int i = currPos; i < (currPos + blockIncrement) && i < messages.size(); i++){
			((MessageRow)(messages.elementAt(i))).paint(mainPanel.getGraphics(),0,vPos,mainPanel.getSize().width);
			// Advances by the height each row recorded during its own paint, plus the spacing.
			vPos += ((MessageRow)(messages.elementAt(i))).getHeight() + lineSpacing;
		}
	}

	/**
	 * Dragging or clicking the scrollbar moves the first visible row and redraws.
	 */
	public void adjustmentValueChanged(AdjustmentEvent e){
		if(e.getSource() == vScroll){
			currPos = e.getValue();
			vScroll.setValue(currPos);
			invalidate();
		}
	}
}
