/*
 * Generates a key file at a fresh temporary path with a password, reads the key back through
 * BELMEBEXKeyStore with the same password, checks it is DES, and deletes the file in every case.
 */
package com.belmebex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.File;

import javax.crypto.SecretKey;

import org.junit.Test;

public class BELMEBEXKeyGeneratorTest {

	@Test
	public void keyStoreIsWrittenAndReadBack() throws Exception {
		File keyFile = File.createTempFile("Key", ".lic");
		// Only the unique name is kept; the empty file is removed so generateKey creates it.
		keyFile.delete();
		try {
			new BELMEBEXKeyGenerator().generateKey(keyFile.getPath(), "secret");
			SecretKey key = new BELMEBEXKeyStore().getKeyEntry(keyFile.getPath(), "secret");
			assertNotNull(key);
			assertEquals("DES", key.getAlgorithm());
		} finally {
			keyFile.delete();
		}
	}
}
