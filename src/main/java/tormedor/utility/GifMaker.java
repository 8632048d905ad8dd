/*
 * Encodes an AWT image as GIF onto a stream given beforehand. setImage and setOutputStream must
 * both be called before write, which first copies any image that is not already a BufferedImage
 * into an RGB one.
 */
package tormedor.utility;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * Writes an AWT image to a stream as a GIF.
 */
public class GifMaker {

	private OutputStream out;
	private Image image;

	public void setOutputStream(OutputStream os) {
		out = os;
	}

	public void setImage(Image img) {
		image = img;
	}

	public void write() throws IOException {
		BufferedImage bi;
		if (image instanceof BufferedImage)
			bi = (BufferedImage) image;
		else {
			// getWidth(null) and getHeight(null) give -1 for an image whose size is not yet known,
			// and the BufferedImage constructor then throws rather than drawing.
			bi = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_RGB);
			bi.getGraphics().drawImage(image, 0, 0, null);
		}
		// ImageIO.write returns false when it finds no writer for the format.
		if (!ImageIO.write(bi, "gif", out))
			throw new IOException("no GIF writer");
	}
}
