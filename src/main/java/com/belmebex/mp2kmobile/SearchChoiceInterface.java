/*
 * Callback that fills a Choice with items for the named window.
 */
package com.belmebex.mp2kmobile;

import java.awt.Choice;

public interface SearchChoiceInterface {

	public void fillChoiceBox(Choice ch,
																	String windowName);

}
