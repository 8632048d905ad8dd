/*
 * Draws a clickable toolbar image sized by the applet's measurements and swaps to a disabled image
 * while disabled. On a press it either opens an HTML report URL or passes an action name to the
 * applet. Hovering shows a hand cursor and puts the help text in the applet's status display;
 * leaving clears both.
 */
package com.belmebex.mp2kmobile;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

public class ToolbarIcon extends Panel implements MouseListener {
	
	private Image image = null;

	private Image disabledImage = null;

	private Image enabledImage = null;
	
	private String url = null;
	
	private MPApplet mpApplet = null;
	
	private String action = null;
	
	private String helpText = "";

	ToolbarIcon(Image image, Image disabledImage,
			String url, String action, MPApplet mpApplet) {
		this.image = image;
		this.disabledImage = disabledImage;
		this.url = url;
		this.action = action;
		this.mpApplet = mpApplet;
		
		// The panel takes the image's size as the applet measures it, and setImage recomputes that
		// size for each new image.
		this.setSize(mpApplet.calculateImageWidth(image),	mpApplet.calculateImageHeight(image));
		addMouseListener(this);
	}

	public void setImage(Image img) {
		image = img;
		this.setSize(mpApplet.calculateImageWidth(image), mpApplet.calculateImageHeight(image));
		repaint();
	}

	/**
	 * Disabling keeps the normal image aside so that enabling again restores it.
	 */
	public void setEnabled(boolean b) {
		super.setEnabled(b);
		if (b) {
			this.setImage(enabledImage != null ? enabledImage : image);
			enabledImage = null;
		} else {
			// The guard means disabling twice does not overwrite the saved normal image with the
			// disabled one.
			if (enabledImage == null) {
				enabledImage = image;
			}
			this.setImage(disabledImage);
		}
	}

	public void paint(Graphics g) {
		if (g != null && image != null) {
			// Draws what has loaded so far; this panel, as observer, is repainted as more arrives.
			g.drawImage(image, 0, 0, this);
			super.paint(g);
		}
	}
	
	public void mouseClicked(MouseEvent me) {}


	public void mousePressed(MouseEvent me) {
		// A URL takes precedence, so when both are set the action never runs; only the action path
		// consumes the event.
		if (this.url != null ){
			mpApplet.showHTMLReports(url);
		}else{
			if (action != null){
				mpApplet.toolBarAction(action);
				me.consume();
			}
		}
	}


	public void mouseReleased(MouseEvent me) {}


	public void mouseEntered(MouseEvent me) {
		setCursor(new Cursor(Cursor.HAND_CURSOR));
		mpApplet.showStatus.setMessage(helpText);
	}


	public void mouseExited(MouseEvent me) {
		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		mpApplet.showStatus.setMessage("");
	}
	
	public String getAction() {
		return action;
	}
	public void setAction(String action) {
		this.action = action;
	}
	public String getHelpText() {
		return helpText;
	}
	public void setHelpText(String helpText) {
		this.helpText = helpText;
	}
	
}
