/*
 * Produces and reverses license strings with a three-step DES chain and Base64 text. encrypt first
 * asks the DataValidator whether licenses are available, then puts the broker code and secret text
 * in front of the input before ciphering. decrypt undoes the steps in reverse key order and
 * returns the plaintext with that prefix still attached. setConfiguration must load the JDBC
 * settings from an ini file before encrypt can reach the database.
 */
package com.belmebex.util.licensing;

import jcifs.util.Base64;
import jcifs.util.DES;

import java.io.RandomAccessFile;
import java.util.StringTokenizer;

public class DoLicensing implements Encryptable, Decryptable {
    
        /**
         * This field and finalBuffer are shared by every call, so calls on one instance must not
         * overlap.
         */
        private byte[] buffer = null;
         
        private byte[] finalBuffer = null;
        
        private Key key = null;
        
        private String userName = null;
        
        private String password = null;
        
        private String url = null;
        
        private String driver = null;
        
        private String fileName = null;
        
        private DataValidator dataVld = null;
        
        public DoLicensing() {
        	key = new Key();
                dataVld = new DataValidator();
        }

        public String encrypt(String dataToCrypt){
        	
                if ( dataToCrypt == null )
                        return null;
                
                /* first check whether any licenses are available or not
                 * if not return null
                 */
             
                if (!dataVld.isPowerTradeLicensesAvailable())
                        return null;
                
                String brokerCode = dataVld.getBrokerCode();
                String secretKey = dataVld.getSecretKey();
                // The bytes use the platform default charset, and decrypt decodes with the same
                // default.
                buffer = (new String(brokerCode+secretKey+dataToCrypt)).getBytes();
                
                
                // Encrypt with key 1, decrypt with key 2, encrypt with key 3; decrypt must apply
                // the inverse steps in the opposite order.
                String tmpKey = key.getKey(1);
                DES des = new DES(tmpKey.getBytes());
                buffer = des.encrypt(buffer);
                
                tmpKey = key.getKey(2);
                des = new DES(tmpKey.getBytes());
                buffer = des.decrypt(buffer);
                
                tmpKey = key.getKey(3);
                des = new DES(tmpKey.getBytes());
                finalBuffer = des.encrypt(buffer);
                 
                // Base64 makes the ciphertext storable as text.
                return Base64.encode(finalBuffer);
        }
        
        /* takes decrypt string as input 
         * does the decrypting and returns the result as a String.
         */
        
        public String decrypt(String dataToCrypt) {
                
        	// Unlike encrypt, this needs no configuration or database access.
        	if (dataToCrypt == null)
        		return null;

        	 buffer = Base64.decode(dataToCrypt);
        	 
        	 String tmpKey = key.getKey(3);
             DES des = new DES(tmpKey.getBytes());
             buffer = des.decrypt(buffer); 
             
             tmpKey = key.getKey(2);
             des = new DES(tmpKey.getBytes());
             buffer = des.encrypt(buffer);
             
             tmpKey = key.getKey(1);
             des = new DES(tmpKey.getBytes());
             finalBuffer = des.decrypt(buffer);
             
             return new String(finalBuffer);
        }
        
        /* accepts the name of the ini file holding the database driver, url, userName and password
         * and passes these settings to the data validator.
         */
        public boolean setConfiguration(String fileName) {
        	// The file name is kept so readIni can open it, and the validator is configured only
        	// when reading succeeds.
        	this.fileName = fileName;
        	if ( readIni()) {
        	    dataVld.setConfiguration(driver,url,userName,password);
                return true;
        	}
        	return false;
        }
        
        /* reads the jdbc settings from the ini file.
         * @return false if the file is not set or cannot be read
         */
        private boolean readIni() {

            try {
                    if (fileName == null)
                            return false;
                    // Each line is key=value; keys match case-insensitively but are not trimmed,
                    // so "URL = x" does not set url.
                    RandomAccessFile rFile = new RandomAccessFile(fileName,"r");
                    String tmp = null;
                    while((tmp = rFile.readLine()) != null) {
                            // Splitting on every "=" keeps only the text up to the next one; for
                            // example, "URL=a;b=c" gives "a;b", and a line with no "=" gives an
                            // empty value.
                            StringTokenizer st = new StringTokenizer(tmp, "=");
                            // An empty line has no token, so nextToken throws and the whole read
                            // returns false.
                            String key = st.nextToken();
                            String value  = "";
                            if (st.hasMoreTokens())
                                    value = st.nextToken();
                            if (key == null || value == null) return false;
                            if (key.equalsIgnoreCase("DRIVER")) {
                                    driver = value;
                            }else if ( key.equalsIgnoreCase("URL")) {
                                    url = value;
                            }else if ( key.equalsIgnoreCase("USERNAME")) {
                                    userName = value;
                            }else if ( key.equalsIgnoreCase("PASSWORD")) {
                                    // Unknown keys are ignored, and a missing key leaves its field
                                    // null while the read still returns true.
                                    password = value;
                            }
                    }
                    return true;
            } catch ( Exception e){
                    return false;
            }
        }    
}
