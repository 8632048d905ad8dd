/*
 * Declares encryption of a string and configuration from a named file.
 */
package com.belmebex.util.licensing;

public interface Encryptable {
	
		public String encrypt(String dataToCrypt);
        
        public boolean setConfiguration(String fileName);
}
