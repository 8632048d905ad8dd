package com.belmebex.mp2kmobile;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**
 * Toolbar button that shows an image and either opens a report URL or forwards an action name when
 * pressed.
 */
public class ToolbarIcon extends Panel implements MouseListener {
	
	private Image image = null;

	private Image disabledImage = null;
	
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
		
		// Sizes the panel to the image so each icon takes exactly its image's area in the layout.
		this.setSize(mpApplet.calculateImageWidth(image),	mpApplet.calculateImageHeight(image));
		addMouseListener(this);
	}

	public void setImage(Image img) {
		image = img;
		this.setSize(mpApplet.calculateImageWidth(image), mpApplet.calculateImageHeight(image));
		repaint();
	}

	/**
	 * Enabling again reuses the current image, so after setEnabled(false) the normal image is
	 * replaced by the disabled one and not restored.
	 */
	public void setEnabled(boolean b) {
		if (b) {
			this.setImage(image);
		} else {
			this.setImage(disabledImage);
		}
	}

	public void paint(Graphics g) {
		if (g != null && image != null) {
			// Spins until drawImage reports the image fully drawn, which blocks the painting
			// thread while the image is still loading.
			while (true) {
				if (g.drawImage(image, 0, 0, null)) {
					break;
				}
			}
			super.paint(g);
		}
	}
	
	public void mouseClicked(MouseEvent me) {}


	public void mousePressed(MouseEvent me) {
		// A URL takes precedence; the action is used only when no URL was given.
		if (this.url != null ){
			mpApplet.showHTMLReports(url);
		}else{
			if (action != null){
				mpApplet.toolBarAction(action);
				// Consumed so that containers do not process the same press.
				me.consume();
			}
		}
	}


	public void mouseReleased(MouseEvent me) {}


	public void mouseEntered(MouseEvent me) {
		setCursor(new Cursor(Cursor.HAND_CURSOR));
		// Shows this icon's help text in the status bar while the pointer is over it.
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
