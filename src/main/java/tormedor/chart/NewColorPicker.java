package tormedor.chart;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Panel;

import javax.swing.JColorChooser;

/**
 * Colour picker panel placed in the colour dialogs; SetButton starts it at the colour of the
 * swatch button that opened it.
 */
public class NewColorPicker extends Panel {

	/**
	 * One chooser per panel, placed in the centre so it fills the panel.
	 */
	private JColorChooser chooser = new JColorChooser();

	public NewColorPicker() {
		super(new BorderLayout());
		add(chooser, BorderLayout.CENTER);
	}

	public void SetButton(Button b) {
		chooser.setColor(b.getBackground());
	}

	public Color getColor() {
		// Returns whatever colour is selected in the chooser at the time of the call.
		return chooser.getColor();
	}
}
