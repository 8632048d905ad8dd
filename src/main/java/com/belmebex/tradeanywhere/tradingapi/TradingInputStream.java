/*
 * Reads payloads that may be Base64-encoded, DES or triple-DES encrypted and gzip-compressed, and
 * turns them into deserialized objects or trimmed strings. readObject takes a one-byte marker,
 * then either a UTF string of Base64 text or a short-length-prefixed raw block. readString()
 * collects text between SOH and ETX bytes and passes it to readString(String), which repeats the
 * same decrypt and decompress steps. After decryption, the buffer carries a 4-byte little-endian
 * length followed by the payload. Object deserialization always applies the class filter.
 */
package com.belmebex.tradeanywhere.tradingapi;

import jcifs.util.Base64;
import jcifs.util.DES;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.util.zip.GZIPInputStream;


public class TradingInputStream extends DataInputStream
{
	// the classes that a request or response may hold; any other class from a peer is refused
	private static final ObjectInputFilter REQUEST_CLASSES = ObjectInputFilter.Config.createFilter("com.belmebex.**;java.lang.*;java.util.*;java.math.*;!*");
	private boolean isCompressed=false;
	/**
	 * Matched case-insensitively against "TripleDES" and "DES". Any other value leaves the bytes
	 * undecrypted.
	 */
	private String encryptionType="None";
	private byte[] key1 = {
		0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };

	private byte[] key2 = {
		0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };

	private byte[] key3 = {
		0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
		
	/**
	 * Frame delimiters used only by readString().
	 */
	private byte SOH=0x19;
	private byte ETX=0x1A;
	/**
	 * Static, so they are shared by every instance. readObject adds to them, while
	 * readString(String) overwrites them with the last sizes.
	 */
	private static long compressedSize;
	private static long uncompressedSize;
	/**
	 * Defaults to Base64 text. Only the four-argument constructor can switch to raw
	 * length-prefixed bytes.
	 */
	private boolean isEncoded=true;
	
	
	/**
	 * A null compressed string, or anything other than "true" in any case, leaves decompression
	 * off.
	 */
	public TradingInputStream(InputStream in, String encryption, String compressed) 
	{
		super(in);
		encryptionType=encryption;
		if(compressed!=null)
			isCompressed=compressed.equalsIgnoreCase("true");
	}
	
	public TradingInputStream(InputStream in, String encryption, String compressed, boolean aEncoded) 
	{
		super(in);
		encryptionType=encryption;
		if(compressed!=null)
			isCompressed=compressed.equalsIgnoreCase("true");
		isEncoded = aEncoded;
		
	}
	
	public Object readObject() throws Exception
	{
		
		byte[] buffer=(byte[])null;
		byte[] decryptBuffer=(byte[]) null;
		byte[] encryptBuffer=(byte[]) null;
		byte[] objBuffer=(byte[]) null;
		// A 0x26 byte returns a keep-alive Response at once and reads nothing further. Any other
		// marker byte is consumed and otherwise ignored.
		byte id=readByte();
		if(id==0x26)
		{
			Response isAlive=new Response(0,"",null);
			isAlive.setIsAliveResponse(true);
			return isAlive;
		}
		
		if(isEncoded)
		{
			// readUTF reads a 2-byte length followed by modified UTF-8, and this text carries the
			// Base64 payload.
			String tmp = readUTF();
			if(tmp==null)
				return null;
			buffer = tmp.getBytes();	
			buffer = Base64.decode(new String(buffer));
		}	
		else
		{
			// The prefix is read as a signed 16-bit value, so it describes at most 32767 bytes.
			int length=readShort();
			buffer = new byte[length];
			readFully(buffer,0,length);	
		}
		// Decrypts with key3, encrypts with key2 and decrypts with key1, the reverse of an
		// encrypt-decrypt-encrypt sequence.
		if(encryptionType.equalsIgnoreCase("TripleDES"))
		{
			DES des=new DES(key3);
			decryptBuffer=des.decrypt(buffer);
			des=new DES(key2);
			encryptBuffer=des.encrypt(decryptBuffer);
			decryptBuffer=null;
			des=new DES(key1);
			decryptBuffer=des.decrypt(encryptBuffer);
			// Little-endian length, with each negative byte made unsigned by adding 256. For
			// example, bytes 0x10, 0x02, 0, 0 give 16 + 2*256 = 528, so bytes 4 to 531 are copied.
			int objLength=((decryptBuffer[0]<0?decryptBuffer[0]+256:(int)decryptBuffer[0])<<0)+
				  ((decryptBuffer[1]<0?decryptBuffer[1]+256:(int)decryptBuffer[1])<<8)+
				  ((decryptBuffer[2]<0?decryptBuffer[2]+256:(int)decryptBuffer[2])<<16)+
				  ((decryptBuffer[3]<0?decryptBuffer[3]+256:(int)decryptBuffer[3])<<24);
			objBuffer=new byte[objLength];
			// Keeps exactly objLength bytes after the header and discards anything that follows
			// them in the decrypted block.
			for(int i=4;i<objLength+4;i++)
				objBuffer[i-4]=decryptBuffer[i];
			buffer=objBuffer;
		}else if(encryptionType.equalsIgnoreCase("DES"))
		{
			DES des=new DES(key1);
			decryptBuffer=des.decrypt(buffer);
			int objLength=((decryptBuffer[0]<0?decryptBuffer[0]+256:(int)decryptBuffer[0])<<0)+
						  ((decryptBuffer[1]<0?decryptBuffer[1]+256:(int)decryptBuffer[1])<<8)+
						  ((decryptBuffer[2]<0?decryptBuffer[2]+256:(int)decryptBuffer[2])<<16)+
						  ((decryptBuffer[3]<0?decryptBuffer[3]+256:(int)decryptBuffer[3])<<24);
			objBuffer=new byte[objLength];
			for(int i=4;i<objLength+4;i++)
				objBuffer[i-4]=decryptBuffer[i];
			buffer=objBuffer;
			
		}
		
		// Decompression runs after decryption, on the extracted payload only.
		if(isCompressed)
		{
			compressedSize=(compressedSize+buffer.length);
			buffer=decompress(buffer);					
			uncompressedSize=(uncompressedSize+buffer.length);
			if(uncompressedSize!=0)
				{
					
				}	
		}
		
		ByteArrayInputStream is=new ByteArrayInputStream(buffer);	
		ObjectInputStream ois=new ObjectInputStream(is);
		// The filter is set before readObject, so it applies to every object in the graph.
		ois.setObjectInputFilter(REQUEST_CLASSES);
		Object obj=ois.readObject();
		ois.close();
		is.close();
		buffer=(byte[])null;
		decryptBuffer=(byte[]) null;
		encryptBuffer=(byte[]) null;
		objBuffer=(byte[]) null;
		return obj;
	}
	
	
	public String readString(String data) throws Exception
	{
		
		
		byte[] buffer=new byte[5120];
		byte[] decryptBuffer=(byte[]) null;
		byte[] encryptBuffer=(byte[]) null;
		byte[] objBuffer=(byte[]) null;
		// Restores '+' characters that may have arrived as spaces before the Base64 decode.
		data = isEncoded ? data.replace(' ','+') : data;
		buffer = isEncoded ? Base64.decode(data.trim()) : data.getBytes();
		
		if(encryptionType.equalsIgnoreCase("TripleDES"))
		{
			DES des=new DES(key3);
			decryptBuffer=des.decrypt(buffer);
			des=new DES(key2);
			encryptBuffer=des.encrypt(decryptBuffer);
			decryptBuffer=null;
			des=new DES(key1);
			decryptBuffer=des.decrypt(encryptBuffer);
			int objLength=((decryptBuffer[0]<0?decryptBuffer[0]+256:(int)decryptBuffer[0])<<0)+
				  ((decryptBuffer[1]<0?decryptBuffer[1]+256:(int)decryptBuffer[1])<<8)+
				  ((decryptBuffer[2]<0?decryptBuffer[2]+256:(int)decryptBuffer[2])<<16)+
				  ((decryptBuffer[3]<0?decryptBuffer[3]+256:(int)decryptBuffer[3])<<24);
			objBuffer=new byte[objLength];
			for(int i=4;i<objLength+4;i++)
				objBuffer[i-4]=decryptBuffer[i];
			buffer=objBuffer;
		}else if(encryptionType.equalsIgnoreCase("DES"))
		{
			DES des=new DES(key1);
			decryptBuffer=des.decrypt(buffer);
			int objLength=((decryptBuffer[0]<0?decryptBuffer[0]+256:(int)decryptBuffer[0])<<0)+
						  ((decryptBuffer[1]<0?decryptBuffer[1]+256:(int)decryptBuffer[1])<<8)+
						  ((decryptBuffer[2]<0?decryptBuffer[2]+256:(int)decryptBuffer[2])<<16)+
						  ((decryptBuffer[3]<0?decryptBuffer[3]+256:(int)decryptBuffer[3])<<24);
			objBuffer=new byte[objLength];
			for(int i=4;i<objLength+4;i++)
				objBuffer[i-4]=decryptBuffer[i];
			buffer=objBuffer;
			
		}
		if(isCompressed)
		{
			// Unlike readObject, this overwrites the totals instead of adding to them.
			compressedSize=buffer.length;
			buffer=decompress(buffer);					
			uncompressedSize=buffer.length;
			if(uncompressedSize!=0)
				{
					
				}	
		}
		// trim drops leading and trailing characters up to space, including zero bytes.
		String decodedString = new String(buffer).trim(); 
	    buffer=(byte[])null;
		decryptBuffer=(byte[]) null;
		encryptBuffer=(byte[]) null;
		objBuffer=(byte[]) null;
		
		return decodedString;
		
	} 
	
	/**
	 * Bytes after SOH are stored until ETX, and the ETX itself is not kept. If the first byte is
	 * not SOH, it is dropped and the zero-filled buffer trims to an empty string. Unused buffer
	 * slots become NUL characters, which trim removes.
	 */
	public String readString() throws Exception
	{
		byte[] buffer=new byte[4096];
		int j=0;
		String data="";
		byte tmp;
		if((tmp=readByte())==SOH)
		{
			while((tmp = readByte())!=ETX)
			{
				buffer[j]=tmp;
				j++;
			}
			
		}
		data=new String(buffer).trim();
	
		return readString(data); 
	}
	

	
	/**
	 * Base64-decodes and deserializes with the same filter, but skips decryption and decompression
	 * and needs no instance.
	 */
	public static Object getObject(String aStr) throws Exception
	{
		byte[] buffer = Base64.decode(aStr);
		ByteArrayInputStream is=new ByteArrayInputStream(buffer);	
		ObjectInputStream ois=new ObjectInputStream(is);
		ois.setObjectInputFilter(REQUEST_CLASSES);
		Object obj=ois.readObject();
		ois.close();
		is.close();
		return obj;
	}
	
	/**
	 * Starts with five times the input size and grows by half whenever less than a tenth is free.
	 * For example, 100 input bytes give a 500-byte buffer; once 451 bytes are read, 49 free is
	 * under 50, so it grows to 750. Returns an exact-length copy, or null on any exception.
	 */
	private byte[] decompress(byte[] compressedData) 
	{
		byte[] buf = new byte[compressedData.length*5];
	  int l = 0;
	  int read=0;
	  try
	  {
		  	ByteArrayInputStream is=new ByteArrayInputStream(compressedData);
		    GZIPInputStream gis = new GZIPInputStream(is);
		    while ((l = gis.read(buf, read,buf.length-read)) != -1) 
		    {
		    	read+=l;
		    	if((buf.length-read)<0.1*buf.length)
		    	{
		    		byte[] t=new byte[(int)(buf.length*1.5)];
		    		System.arraycopy(buf, 0, t, 0, read);
		    		buf=t;
		    	}
		    }
		    gis.close();
		    compressedData=new byte[read];
		    System.arraycopy(buf, 0, compressedData, 0, compressedData.length);
		    buf=(byte[])null;
		    return compressedData;
	  }catch(Exception ex)
	  {
	  	return null;
	  }
 }
	
	
}
