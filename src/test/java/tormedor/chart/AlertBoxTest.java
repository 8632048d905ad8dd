package tormedor.chart;

import static org.junit.Assert.assertTrue;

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
			} finally {
				box.dispose();
			}
		}
	}
}
