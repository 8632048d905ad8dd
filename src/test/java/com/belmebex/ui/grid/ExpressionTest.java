/*
 * Parses caret-separated alert strings with Expression.createFromString: a name, a 1 or 0 that
 * selects filter or trigger, the expression, then for triggers a hex colour, an image that may be
 * empty and a sound flag. A string with no carets, or with a colour that is not hex, gives null.
 */
package com.belmebex.ui.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;

import org.junit.Test;

public class ExpressionTest {

	@Test
	public void alertStringsOfTheServerBecomeFiltersAndTriggers() {
		Expression filter = new Expression().createFromString("Gainers^1^NSE.%Change > 2", null);
		assertEquals("Gainers", filter.name);
		assertTrue(filter.filter);
		assertEquals("NSE.%Change > 2", filter.expression);

		Expression trigger = new Expression().createFromString("Breakout^0^NSE.LTP > NSE.High^00ff00^^true", null);
		assertFalse(trigger.filter);
		assertEquals(Color.green, trigger.triggerColor);
		assertNull(trigger.triggerImage);
		assertTrue(trigger.sound);

		assertNull(new Expression().createFromString("no expression", null));
		assertNull(new Expression().createFromString("Bad^0^NSE.LTP > 1^zz", null));
	}
}
