package com.belmebex.util;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.Test;

/**
 * A market monitor field's caption maps back to the field it was made from.
 */
public class ReverseConvertorTest {

	@Test
	public void priorPriceCaptionsMapBackToTheirFields() {
		Map captions = Convertor.getConvertor().getConvertorMap();
		Map fields = ReverseConvertor.getConvertor().getReverseConvertorMap();
		for (String field : new String[] {"PriorPrice", "PrevPriorPrice", "PriorClose"}) {
			assertEquals(field, fields.get(captions.get(field)));
		}
	}
}
