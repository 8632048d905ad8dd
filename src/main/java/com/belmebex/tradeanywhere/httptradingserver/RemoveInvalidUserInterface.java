package com.belmebex.tradeanywhere.httptradingserver;

/**
 * This provides the Interface function to remove any invalid user.
 * 
 */
public interface RemoveInvalidUserInterface {
	/**
	 * Removes the user from the authorized list. 
	 * 
	 * @param user the user name
	 */
	public void removeInvalidUser(String user);
}
