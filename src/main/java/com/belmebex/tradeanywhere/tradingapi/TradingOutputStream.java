package com.belmebex.tradeanywhere.tradingapi;

import jcifs.util.Base64;
import jcifs.util.DES;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Writing side of TradingInputStream: Java-serialized objects (or ASCII strings) that are GZIP
 * compressed, DES/TripleDES encrypted and Base64 encoded as the session asks.
 * An object frame is a marker byte (0x26 alone for a keep-alive), then writeUTF(Base64) when
 * encoded or a short length and the bytes when not. An ASCII frame is SOH 0x19, the payload, ETX 0x1A.
 */
public class TradingOutputStream extends DataOutputStream
{
	private boolean isCompressed=false;
	/**
	 * Encryption applies only when this is "DES" or "TripleDES", ignoring case. "None" or any
	 * other text sends the data unencrypted.
	 */
	private String encryptionType="None";
	private byte[] key1 = {
		0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };

	private byte[] key2 = {
		0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };

	private byte[] key3 = {
		0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };

	private byte SOH=0x19;
	private byte ETX=0x1A;
	private byte OBJECT=0x25;
	private byte ISALIVE=0x26;
	private boolean isAscii=false;
	private boolean isEncoded=true;

	/**
	 * A null encryption keeps "None", and a null compressed flag keeps compression off. Only the
	 * text "true", ignoring case, turns compression on.
	 */
	public TradingOutputStream(OutputStream out, String encryption, String compressed)
	{
		super(out);
		if(encryption!=null)
			encryptionType=encryption;
		if(compressed!=null)
			isCompressed=compressed.equalsIgnoreCase("true");
	}

	public TradingOutputStream(OutputStream out, String encryption, String compressed, boolean ascii)
	{
		this(out, encryption, compressed);
		isAscii=ascii;
	}

	public TradingOutputStream(OutputStream out, String encryption, String compressed, boolean ascii, boolean aEncoded)
	{
		this(out, encryption, compressed, ascii);
		isEncoded=aEncoded;
	}

	public boolean isAscii()
	{
		return isAscii;
	}

	public synchronized void writeObject(Object obj) throws IOException
	{
		// A keep-alive carries no payload, so nothing is serialized, compressed or encrypted for
		// it.
		if(obj instanceof Response && ((Response)obj).isIsAliveResponse())
		{
			writeByte(ISALIVE);
			flush();
			return;
		}
		byte[] buffer=encode(serialize(obj));
		writeByte(OBJECT);
		// writeUTF writes a 2-byte length first and rejects text longer than 65535 encoded bytes,
		// so a large enough Base64 string throws UTFDataFormatException.
		if(isEncoded)
			writeUTF(Base64.encode(buffer));
		else
		{
			// Only the low 16 bits of the length are written, so the reader can recover lengths up
			// to 65535.
			writeShort(buffer.length);
			write(buffer,0,buffer.length);
		}
		flush();
	}

	public synchronized void writeString(String data) throws IOException
	{
		byte[] buffer=encode(data.getBytes());
		// Base64 output holds only printable ASCII, so it never contains the SOH or ETX control
		// bytes that frame it.
		writeByte(SOH);
		if(isEncoded)
			write(Base64.encode(buffer).getBytes());
		else
			write(buffer,0,buffer.length);
		writeByte(ETX);
		flush();
	}

	/**
	 * Base64 of the Java-serialized object; TradingInputStream.getObject reads it back.
	 */
	public static String getString(Object obj) throws IOException
	{
		// Being static, this never compresses or encrypts, whatever a session's settings are.
		return Base64.encode(serialize(obj));
	}

	private static byte[] serialize(Object obj) throws IOException
	{
		ByteArrayOutputStream os=new ByteArrayOutputStream();
		ObjectOutputStream oos=new ObjectOutputStream(os);
		oos.writeObject(obj);
		oos.close();
		return os.toByteArray();
	}

	private byte[] encode(byte[] buffer) throws IOException
	{
		// Compression runs before encryption, so the reader must decrypt first and then
		// decompress.
		if(isCompressed)
			buffer=compress(buffer);
		if(encryptionType.equalsIgnoreCase("TripleDES"))
		{
			// The length prefix and padding are added once, before the first stage. The decrypt
			// and encrypt stages that follow work on the same whole blocks.
			buffer=new DES(key1).encrypt(withLength(buffer));
			buffer=new DES(key2).decrypt(buffer);
			buffer=new DES(key3).encrypt(buffer);
		}else if(encryptionType.equalsIgnoreCase("DES"))
			buffer=new DES(key1).encrypt(withLength(buffer));
		return buffer;
	}

	/**
	 * The data behind its 4-byte little-endian length, zero padded to whole DES blocks.
	 */
	private byte[] withLength(byte[] data)
	{
		// For 10 bytes of data the block is (10+4+7)/8*8 = 16 bytes: 4 of length, 10 of data and 2
		// of zero padding, which the new array already holds.
		byte[] block=new byte[(data.length+4+7)/8*8];
		block[0]=(byte)data.length;
		block[1]=(byte)(data.length>>8);
		block[2]=(byte)(data.length>>16);
		block[3]=(byte)(data.length>>24);
		System.arraycopy(data,0,block,4,data.length);
		return block;
	}

	private byte[] compress(byte[] data) throws IOException
	{
		ByteArrayOutputStream os=new ByteArrayOutputStream();
		GZIPOutputStream gos=new GZIPOutputStream(os);
		gos.write(data);
		gos.close();
		return os.toByteArray();
	}
}
