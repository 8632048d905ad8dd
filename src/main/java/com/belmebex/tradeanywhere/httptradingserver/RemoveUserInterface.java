package com.belmebex.tradeanywhere.httptradingserver;

/**
 * Callers pass the user, a flag and the feed connection; the result reports whether the duplicate
 * check succeeded.
 */
public interface RemoveUserInterface {
	/**
	 * This method is used to find the duplicate users.
	 */
	public boolean removeDuplicateUser(String userID, boolean removeDuplicateUser, FeedConnect feedConnect);
	}
