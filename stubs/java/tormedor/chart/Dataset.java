/*
 * Stand-in for the charting library that tormedor.chart was built on (no registry serves it).
 * Written from the callers in tormedor.chart: a named series of data points.
 */
package tormedor.chart;

import java.io.Serializable;
import java.util.Vector;

/**
 * x is the date (or the index when only y values are given); y, y2, y3 hold the values in the
 * order the constructors receive them.
 */
public class Dataset implements Serializable {

	public Vector data = new Vector();
	public Globals globals;
	private String name;
	private Gc gc;

	public Dataset() {
	}

	public Dataset(String name, double[] y, boolean clone, Globals g) {
		this(name, g);
		for (int i = 0; i < y.length; i++)
			data.addElement(new Datum(i, y[i], g));
	}

	public Dataset(String name, double[] y, String[] labels, boolean clone, Globals g) {
		this(name, g);
		for (int i = 0; i < y.length; i++)
			data.addElement(new Datum(i, y[i], label(labels, i), true, g));
	}

	public Dataset(String name, double[] x, double[] y, double[] y2, double[] y3, int type, Globals g) {
		this(name, g);
		for (int i = 0; i < x.length; i++)
			data.addElement(new Datum(x[i], y[i], y2[i], y3[i], g));
	}

	public Dataset(String name, double[] x, double[] y, double[] y2, int type, Globals g) {
		this(name, g);
		for (int i = 0; i < x.length; i++)
			data.addElement(new Datum(x[i], y[i], y2[i], type, g));
	}

	public Dataset(String name, double[] x, double[] y, double[] y2, String[] labels, int type, Globals g) {
		this(name, g);
		for (int i = 0; i < x.length; i++)
			data.addElement(new Datum(x[i], y[i], y2[i], label(labels, i), type, g));
	}

	public Dataset(String name, double[] x, double[] y, String[] labels, int type, Globals g) {
		this(name, g);
		for (int i = 0; i < x.length; i++)
			data.addElement(new Datum(x[i], y[i], label(labels, i), type, g));
	}

	public Dataset(String name, double[] x, String[] labels, int type, Globals g) {
		this(name, g);
		for (int i = 0; i < x.length; i++)
			data.addElement(new Datum(x[i], label(labels, i), type, g));
	}

	public Dataset(String name, double[] x, int type, Globals g) {
		this(name, g);
		for (int i = 0; i < x.length; i++)
			data.addElement(new Datum(x[i], 0, type, g));
	}

	public Dataset(String name, double[] x, double[] y, int type, Globals g) {
		this(name, g);
		for (int i = 0; i < x.length; i++)
			data.addElement(new Datum(x[i], y[i], type, g));
	}

	public Dataset(String name, double[] x, double[] y, Globals g) {
		this(name, g);
		for (int i = 0; i < x.length; i++)
			data.addElement(new Datum(x[i], y[i], g));
	}

	private Dataset(String name, Globals g) {
		this.name = name;
		globals = g;
	}

	private static String label(String[] labels, int i) {
		return labels != null && i < labels.length ? labels[i] : null;
	}

	public Vector getData() {
		return data;
	}

	public Datum getDataElementAt(int i) {
		return (Datum) data.elementAt(i);
	}

	public String getName() {
		return name;
	}

	public void setName(String n) {
		name = n;
	}

	public Globals getGlobals() {
		return globals;
	}

	public Gc getGc() {
		if (gc == null)
			gc = new Gc(globals);
		return gc;
	}
}
