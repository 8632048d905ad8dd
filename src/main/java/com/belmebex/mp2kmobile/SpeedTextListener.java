/*
 * Callback receiving the text to search for once typing has paused.
 */
package com.belmebex.mp2kmobile;

public interface SpeedTextListener {

	public void search(String searchTest);

}
