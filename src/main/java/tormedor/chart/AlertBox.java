package tormedor.chart;

import java.awt.Button;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;

public class AlertBox extends Frame {
	private String Text;

	private Label label;

	private Button btn;

	AlertBox(String Msg) {
		super("AlertBox!");
		// A frame has a font only once it is displayable, so it is made displayable first.
		addNotify();
		// The message width, measured with the frame's current font, sizes the label; the frame
		// takes the size that its label, button and insets need.
		int Width = getFontMetrics(getFont()).stringWidth(Msg);

		label = new Label(Msg);
		label.setSize(Width, getFontMetrics(getFont()).getHeight() + 10);
		label.setAlignment(Label.CENTER);
		add("North", label);

		Panel tmpPanel = new Panel();
		btn = new Button("Ok");
		tmpPanel.add("South", btn);
		add("South", tmpPanel);

		pack();

	}

	/**
	 * Uses the old AWT event model; returning true marks every action as handled.
	 */
	public boolean action(Event e, Object arg) {
		if ("Ok".equals(arg)) {
			dispose();
		}
		return true;
	}

}
