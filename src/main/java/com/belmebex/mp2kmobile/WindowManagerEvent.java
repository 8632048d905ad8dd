/*
 * Callback that receives a named window event and its component.
 */
package com.belmebex.mp2kmobile;

import java.awt.Component;

public interface WindowManagerEvent{
	public void windowEvent(String eventProcess,Component comp);
}
