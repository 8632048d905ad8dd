package com.belmebex.util.licensing;

/*
 * interface declares the decryption process
 */

public interface Decryptable {

	/*
	 * decrypt takes input value as decrypt string,
	 * performs des algorithm and
	 * @return the decrypted String value.
	 */
	public String decrypt(String dataToCrypt);
}
