package com.belmebex.tradeanywhere.httptradingserver;

import com.belmebex.util.ConnectionPool;

/**
 * <p>
 * This abstract class provides the functionality to authenticate the users.
 * It is to be extended by the actual authenticator implementation.
 * </p>
 */
public abstract class FeedUserAuthenticator {

	protected IniReader iniReader;
	protected String errMessage;
	
	/**
	 * errMessage starts as null, so a non-null value means something set it after construction.
	 */
	public FeedUserAuthenticator(){
		errMessage = null;
	}
	public abstract boolean authenticate(IniReader iniRead, ConnectionPool connPool,
			String user, String password, String IPAddress, long userID, String flag) throws Exception;

}
