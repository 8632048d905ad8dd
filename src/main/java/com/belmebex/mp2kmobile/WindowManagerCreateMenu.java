/*
 * Callback that builds a menu for the given window manager.
 */
package com.belmebex.mp2kmobile;

public interface WindowManagerCreateMenu{ 
	public void createMenu(final WindowManager ptr);
}
