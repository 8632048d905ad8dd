package com.belmebex.mp2kmobile;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;

/** Panel that draws one image centered and another in its bottom right corner. */
public class CenterPanel extends Panel {

	private static final long	serialVersionUID	= 1L;
	Image	                     centerImg	      = null;
	Image	 bottomRightImage	  = null;

	/** Creates a new instance of CenterPanel */
	public CenterPanel(Image img, Image imgRight) {
		centerImg = img;
		bottomRightImage = imgRight;
	}

	/**
	 * Spins until the image reports its size; an image that never loads keeps this busy forever on
	 * the calling thread.
	 */
	private Dimension calculateImageDimension(Image img) {
		int nHeight = -1;
		int nWidth = -1;

		try {
			// wait until the image size is known
			while (nHeight == -1) {
				nHeight = img.getHeight(this);
			}
			while (nWidth == -1) {
				nWidth = img.getWidth(this);
			}
		} catch (NullPointerException ne) {
		}
		return new Dimension(nWidth, nHeight);
	}

	@Override
	public void paint(Graphics g) {
		if (centerImg != null) {
			Dimension imgDimension = calculateImageDimension(centerImg);
			int x = (getBounds().width - imgDimension.width) / 2;
			int y = (getBounds().height - imgDimension.height) / 2;
			// Redraws repeatedly until drawImage reports that the image is complete.
			while (!g.drawImage(centerImg, x, y, null)) {
			}
		}
		if (bottomRightImage != null) {
			Dimension imgDimension = calculateImageDimension(bottomRightImage);
			int x = getBounds().width - imgDimension.width;
			int y = getBounds().height - imgDimension.height;
			while (!g.drawImage(bottomRightImage, x, y, null)) {
			}
		}

		// paint all child components as well
		for (int i = 0; i < getComponentCount(); i++)
			if (getComponent(i).getGraphics() != null) {
				getComponent(i).paint(getComponent(i).getGraphics());
			}
	}
}
