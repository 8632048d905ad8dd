/*
 * Stand-in for the charting library that tormedor.chart was built on (no registry serves it).
 * Written from the callers in tormedor.chart: the hit-test registry of drawn objects.
 */
package tormedor.chart;

import java.awt.Point;
import java.awt.Polygon;
import java.util.Vector;

/**
 * Shapes are registered in y-up chart coordinates (as Transform returns them); contains() takes
 * a screen point (y down) and flips it before testing.
 */
public class DisplayList {

	private static final int TOLERANCE = 3;
	private static final int RECT = 0, LINE = 1, ARC = 2, POLY = 3;

	private Globals globals;
	private Vector entries = new Vector();

	private static class Entry {
		int type;
		Object obj;
		Point p1, p2;
		int start, arc;
		Polygon poly;
	}

	public DisplayList(Globals g) {
		globals = g;
	}

	private void add(int type, Object o, Point p1, Point p2, int start, int arc, Polygon poly) {
		Entry e = new Entry();
		e.type = type;
		e.obj = o;
		e.p1 = p1 == null ? null : new Point(p1);
		e.p2 = p2 == null ? null : new Point(p2);
		e.start = start;
		e.arc = arc;
		e.poly = poly;
		synchronized (entries) {
			entries.addElement(e);
		}
	}

	public void addRectangle(Object o, Point p1, Point p2) {
		add(RECT, o, p1, p2, 0, 0, null);
	}

	public void addLine(Object o, Point p1, Point p2) {
		add(LINE, o, p1, p2, 0, 0, null);
	}

	/** center and size (width, height) of the arc's ellipse, angles in degrees */
	public void addArc(Object o, Point center, Point size, int start, int arc) {
		add(ARC, o, center, size, start, arc, null);
	}

	public void addPolygon(Object o, Point[] pts) {
		Polygon p = new Polygon();
		for (int i = 0; pts != null && i < pts.length; i++) {
			if (pts[i] != null)
				p.addPoint(pts[i].x, pts[i].y);
		}
		add(POLY, o, null, null, 0, 0, p);
	}

	public void clear() {
		synchronized (entries) {
			entries.removeAllElements();
		}
	}

	/** Fills out with every object registered under the point; true if there was one. */
	public boolean contains(Point screenPt, Vector out) {
		Point p = new Point(screenPt.x, globals == null ? screenPt.y : globals.maxY - screenPt.y);
		boolean found = false;
		synchronized (entries) {
			for (int i = 0; i < entries.size(); i++) {
				Entry e = (Entry) entries.elementAt(i);
				if (hit(e, p)) {
					found = true;
					if (out != null && !out.contains(e.obj))
						out.addElement(e.obj);
				}
			}
		}
		return found;
	}

	private boolean hit(Entry e, Point p) {
		switch (e.type) {
			case RECT:
				return p.x >= Math.min(e.p1.x, e.p2.x) - TOLERANCE && p.x <= Math.max(e.p1.x, e.p2.x) + TOLERANCE
						&& p.y >= Math.min(e.p1.y, e.p2.y) - TOLERANCE && p.y <= Math.max(e.p1.y, e.p2.y) + TOLERANCE;
			case LINE:
				return java.awt.geom.Line2D.ptSegDist(e.p1.x, e.p1.y, e.p2.x, e.p2.y, p.x, p.y) <= TOLERANCE;
			case ARC: {
				double rx = Math.max(e.p2.x / 2.0, 1), ry = Math.max(e.p2.y / 2.0, 1);
				double dx = p.x - e.p1.x, dy = p.y - e.p1.y;
				if ((dx * dx) / (rx * rx) + (dy * dy) / (ry * ry) > 1.0)
					return false;
				if (Math.abs(e.arc) >= 360)
					return true;
				double ang = Math.toDegrees(Math.atan2(dy, dx));
				double from = e.arc >= 0 ? e.start : e.start + e.arc;
				double rel = ((ang - from) % 360 + 360) % 360;
				return rel <= Math.abs(e.arc);
			}
			default:
				return e.poly.contains(p);
		}
	}
}
