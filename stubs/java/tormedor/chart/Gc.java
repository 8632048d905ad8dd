/*
 * Stand-in for the charting library that tormedor.chart was built on (no registry serves it).
 * Written from the callers in tormedor.chart: a graphics context (colours, marker image) that
 * draws with y-up chart coordinates.
 */
package tormedor.chart;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.io.Serializable;

/**
 * Every point handed in counts y upward from the bottom of the chart; globals.maxY flips it to
 * AWT screen rows.
 */
public class Gc implements Serializable {

	public Globals globals;
	private Color lineColor = Color.black;
	private Color fillColor = Color.white;
	private transient Image image;

	public Gc(Globals g) {
		globals = g;
	}

	private int flip(int y) {
		return globals == null ? y : globals.maxY - y;
	}

	public Color getLineColor() {
		return lineColor;
	}

	public void setLineColor(Color c) {
		lineColor = c;
	}

	public Color getFillColor() {
		return fillColor;
	}

	public void setFillColor(Color c) {
		fillColor = c;
	}

	public Image getImage() {
		return image;
	}

	public void setImage(Image i) {
		image = i;
	}

	public void drawLine(Graphics g, Point p1, Point p2) {
		drawLine(g, p1.x, p1.y, p2.x, p2.y);
	}

	public void drawLine(Graphics g, int x1, int y1, int x2, int y2) {
		g.setColor(lineColor);
		g.drawLine(x1, flip(y1), x2, flip(y2));
	}

	public void drawPolyline(Graphics g, Point[] pts) {
		int[] xs = new int[pts.length];
		int[] ys = new int[pts.length];
		for (int i = 0; i < pts.length; i++) {
			xs[i] = pts[i].x;
			ys[i] = flip(pts[i].y);
		}
		g.setColor(lineColor);
		g.drawPolyline(xs, ys, pts.length);
	}

	/** center and size (width, height) of the ellipse, angles in degrees */
	public void drawArc(Graphics g, Point center, Point size, int start, int arc) {
		g.setColor(lineColor);
		g.drawArc(center.x - size.x / 2, flip(center.y) - size.y / 2, size.x, size.y, start, arc);
	}

	/** fills the rectangle between two opposite corners */
	public void fillRect(Graphics g, Point p1, Point p2) {
		int x = Math.min(p1.x, p2.x), y = Math.min(flip(p1.y), flip(p2.y));
		g.setColor(fillColor);
		g.fillRect(x, y, Math.abs(p2.x - p1.x), Math.abs(p2.y - p1.y));
	}

	/** draws the marker image centred on the point */
	public void drawImage(Graphics g, Point p) {
		if (image == null)
			return;
		g.drawImage(image, p.x - image.getWidth(null) / 2, flip(p.y) - image.getHeight(null) / 2, null);
	}

	public void drawString(Graphics g, int x, int y, String s) {
		if (s == null)
			return;
		g.setColor(lineColor);
		g.drawString(s, x, flip(y));
	}

	/**
	 * Draws a string aligned on (x,y): align 1 left, 2 centre, 3 right of x; angle is ignored
	 * (text is drawn unrotated).
	 */
	public void drawSmartString(Graphics g, int x, int y, int align, int angle, FontMetrics fm, String s) {
		if (s == null)
			return;
		int w = fm == null ? 0 : fm.stringWidth(s);
		int px = align == 2 ? x - w / 2 : (align == 3 ? x - w : x);
		drawString(g, px, y, s);
	}
}
