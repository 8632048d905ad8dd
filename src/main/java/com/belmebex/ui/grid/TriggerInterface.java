/*
 * Contract for adding and removing Trigger objects.
 */
package com.belmebex.ui.grid;

interface TriggerInterface {
	public abstract void addTrigger(Trigger T);
	public abstract void deleteTrigger(Trigger T);
}
