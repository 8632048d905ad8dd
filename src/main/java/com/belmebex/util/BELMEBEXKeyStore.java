/*
 * Loads a DES secret key from a JCEKS key store file and uses it to encrypt text into a file, or
 * to decrypt such a file into a plain temporary file. The constructor builds both CBC ciphers
 * once, with the same key and fixed IV, and encrypt and decrypt depend on that shared state. If
 * the constructor fails, the exception is printed and the ciphers are left unusable.
 */
package com.belmebex.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

public class BELMEBEXKeyStore {

	private SecretKey key = null;
	private Cipher encryptCipher = null;
	private Cipher decryptCipher = null;

	public BELMEBEXKeyStore() {

		try {

			byte[] iv = new byte[] { (byte) 0x8E, 0x12, 0x39, (byte) 0x9C, 0x07, 0x72, 0x6F, 0x5A };
			AlgorithmParameterSpec paramSpec = new IvParameterSpec(iv);

			encryptCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			decryptCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");

			// Each call reads the key store file again. Both ciphers need the generator's key and
			// the same IV, or encrypted files cannot be decrypted.
			encryptCipher.init(Cipher.ENCRYPT_MODE, getKeyEntry("Key.lic", "secret"), paramSpec);
			decryptCipher.init(Cipher.DECRYPT_MODE, getKeyEntry("Key.lic", "secret"), paramSpec);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public SecretKey getKeyEntry(String fileName, String password) {
		try {
			KeyStore ks = KeyStore.getInstance("JCEKS");
			FileInputStream fis = new FileInputStream(fileName);
			ks.load(fis, password.toCharArray());
			fis.close();
			// The alias and password must match those used when the store was written. Any failure
			// is printed and null is returned.
			return (SecretKey) ks.getKey("secretKeyAlias", password.toCharArray());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public String encrypt(String fileName,String fileContents) {

		try {
			File file = new File(fileName);
			OutputStream fileOS = new FileOutputStream(file);
			
			// Every write passes through the encrypt cipher. Close flushes the final padded block,
			// so the output is incomplete without it.
			fileOS = new CipherOutputStream(fileOS, encryptCipher);
			fileOS.write(fileContents.toString().getBytes());
			fileOS.close();
			return "Successfully Configured. Please restart the application for changes to be effective.";
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return "File couldn't be found.";
		} catch (IOException e) {
			e.printStackTrace();
			return "File couldn't be written.";
		} 

	}

	public void decrypt(String fileName) {
		try {
			File file = new File(fileName);
			StringBuffer fileContents = new StringBuffer("");
			InputStream fileInStream = new FileInputStream(file);
			fileInStream = new CipherInputStream(fileInStream, decryptCipher);
			int readInt = 0;
			char currentChar=' ';
			// Each decrypted byte becomes one char, so only single-byte text comes back unchanged.
			while ((readInt = fileInStream.read()) != -1) {
				currentChar=(char)readInt;
				if(currentChar=='\n'){
					fileContents.append("\n");
				}else{
				fileContents.append((char) currentChar);}
			}
			fileInStream.close();

			// The decrypted contents are written to a plain temporary file
			File tmpFile = new File("config.tmp");
			if (!tmpFile.exists()) {
				tmpFile.createNewFile();
			}
			OutputStream fileOutStream = new FileOutputStream(tmpFile);
		
			fileOutStream.write(fileContents.toString().getBytes());
			fileOutStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

}
