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
		// The frame is sized from the message width alone, measured with the frame's current font.
		int Width = getFontMetrics(getFont()).stringWidth(Msg);

		label = new Label(Msg);
		label.setSize(Width, getFontMetrics(getFont()).getHeight() + 10);
		label.setAlignment(Label.CENTER);
		add("North", label);

		Panel tmpPanel = new Panel();
		btn = new Button("Ok");
		tmpPanel.add("South", btn);
		add("South", tmpPanel);

		setSize(Width, btn.getSize().height + label.getSize().height + 15);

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
