/*
 * Creates a random DES secret key, puts it in a new JCEKS key store under one alias protected by
 * the given password, and writes that store to the named file, which the key store reader later
 * loads.
 */
package com.belmebex.util;

import java.io.File;
import java.io.FileOutputStream;
import java.security.KeyStore;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public class BELMEBEXKeyGenerator {
	private SecretKey key = null;

	public void generateKey(String fileName, String password) {
		try {
			KeyGenerator keyGen = KeyGenerator.getInstance("DES");
			key = keyGen.generateKey();

			KeyStore ks = KeyStore.getInstance("JCEKS");
			KeyStore.SecretKeyEntry skEntry = new KeyStore.SecretKeyEntry(key);
			// Loading with a null stream sets up an empty store, which setEntry needs before it
			// can add the entry.
			ks.load(null, password.toCharArray());
			ks.setEntry("secretKeyAlias", skEntry, new KeyStore.PasswordProtection(password.toCharArray()));

			File keyFile = new File(fileName);
			if (!keyFile.exists()) {
				keyFile.createNewFile();
			}

			FileOutputStream fos = new FileOutputStream(fileName);
			ks.store(fos, password.toCharArray());
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void main(String[] args) {
		BELMEBEXKeyGenerator keyGenerator = new BELMEBEXKeyGenerator();
		keyGenerator.generateKey("Key.lic", "secret");

	}

}
