package com.belmebex.mp2kmobile;

/**
 * Implemented by objects that need a callback when a confirmation dialogue is confirmed. */
public interface ConfirmationDialogueInterface {
	/**
	 * Receives the dialog so one listener can tell several dialogs apart; it is called only on
	 * confirmation, never on cancel.
	 */
	public void confirmationDialogueCommand(ConfirmationDialogue confirmationDialogue);
}
