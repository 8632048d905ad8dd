/*
 * Stand-in for the charting library that tormedor.chart was built on (no registry serves it).
 * Written from the callers in tormedor.chart: one data point.
 */
package tormedor.chart;

import java.io.Serializable;

public class Datum implements Serializable {

	public double x, y, y2, y3;
	public Globals globals;
	private String label;
	private int labelNo;
	private Gc gc;

	public Datum(double x, double y, Globals g) {
		this.x = x;
		this.y = y;
		globals = g;
	}

	public Datum(double x, double y, double y2, double y3, Globals g) {
		this(x, y, g);
		this.y2 = y2;
		this.y3 = y3;
	}

	public Datum(double x, double y, double y2, int labelNo, Globals g) {
		this(x, y, g);
		this.y2 = y2;
		this.labelNo = labelNo;
	}

	public Datum(double x, double y, double y2, String label, int labelNo, Globals g) {
		this(x, y, y2, labelNo, g);
		this.label = label;
	}

	public Datum(double x, double y, String label, int labelNo, Globals g) {
		this(x, y, g);
		this.label = label;
		this.labelNo = labelNo;
	}

	public Datum(double x, String label, int labelNo, Globals g) {
		this(x, 0, label, labelNo, g);
	}

	public Datum(double x, double y, boolean labelsSpecified, Globals g) {
		this(x, y, g);
	}

	public Datum(double x, double y, String label, boolean labelsSpecified, Globals g) {
		this(x, y, g);
		this.label = label;
	}

	public Datum(double x, double y, int labelNo, Globals g) {
		this(x, y, g);
		this.labelNo = labelNo;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public double getY2() {
		return y2;
	}

	public Globals getGlobals() {
		return globals;
	}

	/** Each point has its own graphics context (for individually coloured bars). */
	public Gc getGc() {
		if (gc == null)
			gc = new Gc(globals);
		return gc;
	}
}
