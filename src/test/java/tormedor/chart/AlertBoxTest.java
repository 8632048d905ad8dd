package tormedor.chart;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Insets;
import java.awt.Point;

import org.junit.Test;

/** The alert box shown on a display (the tests run under Xvfb). */
public class AlertBoxTest {

	@Test
	public void alertBoxIsShown() {
		for (String message : new String[] {"Price alert: RELIANCEEQ above 2500", "Ok"}) {
			AlertBox box = new AlertBox(message);
			try {
				box.setVisible(true);
				assertTrue(message, box.isShowing());
				Insets in = box.getInsets();
				Component label = box.getComponent(0), btn = ((Container) box.getComponent(1)).getComponent(0);
				Point b = btn.getLocationOnScreen(), f = box.getLocationOnScreen();
				// the Ok button lies whole inside the frame, and the label has its full width
				assertTrue(message, btn.getWidth() > 0 && btn.getHeight() > 0);
				assertTrue(message, b.y + btn.getHeight() <= f.y + box.getHeight() - in.bottom);
				assertTrue(message, b.x + btn.getWidth() <= f.x + box.getWidth() - in.right);
				assertTrue(message, label.getWidth() >= label.getPreferredSize().width);
			} finally {
				box.dispose();
			}
		}
	}
}
