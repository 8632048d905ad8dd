package com.belmebex.tradeanywhere.exchanges;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/*
 * Input stream for parsing exchange data files whose numeric values may be stored
 * with reversed byte order. Depending on the swap mode, integers are read either
 * little-endian (bytes reversed) or big-endian.
 */
public class BelmebexInputStream extends FilterInputStream {
	
	private int count;
	private int swapMode;

	/**
	 * The mode is stored without checking. Every read method tests it again on each call.
	 */
	public BelmebexInputStream(InputStream in, int sMode) {
		super(in);
		/*
		 * Set swap Mode
		 * 1 = Little-endian (byte-swapped) short, int and long
		 * 2 = Big-endian short, int and long
		 * Any other mode makes the reads return fixed sentinel values
		 */
		setSwapMode(sMode);
	}

	/**
	 * In modes 1 and 2 this passes straight through with no byte reordering. Any other mode
	 * returns Integer.MIN_VALUE without reading.
	 */
	public final int read(byte b[]) throws IOException {
		
		InputStream me = in;
		if (swapMode == 1 || swapMode == 2) {		
			count++;
			return me.read(b);
		}
		else {			
			return Integer.MIN_VALUE;
		}
	}

	public final int read(byte b[], int off, int len) throws IOException {
		
		InputStream me = in;
		if (swapMode == 1 || swapMode == 2) {
			count++;
			return me.read(b, off, len);
		}
		else {			
			return Integer.MIN_VALUE;
		}
	}
	
	/**
	 * See the general contract of the <code>readBoolean</code>
	 * method of <code>DataInput</code>.
	 *
	 * @return     the <code>boolean</code> value read.
	 * @exception  EOFException  if this stream reaches the end before reading
	 *               all the bytes.
	 * @exception  IOException   if an I/O error occurs.
	 * @see        java.io.FilterInputStream#in
	 */
	public final boolean readBoolean() throws IOException {
		
		InputStream me = in;
		if (swapMode == 1 || swapMode == 2) {
			
			int ch = me.read();
			count++;
			
			// read() returns -1 at end of stream, so a negative value means no byte was available.
			if (ch < 0)
				throw new EOFException();
			
			if (ch != 0)
				return true;
			else
				return false;
		}
		else {			
			return false;
		}
	}

	/**
	 * See the general contract of the <code>readByte</code>
	 * method of <code>DataInput</code>.
	 *
	 * @return     the next byte of this stream.
	 * @exception  EOFException  if this stream has reached the end of the stream.
	 * @exception  IOException   if an I/O error occurs.
	 * @see        java.io.FilterInputStream#in
	 */
	public final byte readByte() throws IOException {
		
		InputStream me = in;
		if (swapMode == 1 || swapMode == 2) {	
			
			int ch = me.read();
			count++;
			
			if (ch < 0)
				throw new EOFException();
			
			return (byte)(ch);
		}
		else {			
			// Outside modes 1 and 2, each single-value reader returns a fixed value and consumes
			// no input.
			return Byte.MAX_VALUE;
		}
	}

	/**
	 * Reads a short in the byte order given by the swap mode.
	 *
	 * @return     the next two bytes of this stream, interpreted as a signed
	 *             16-bit number.
	 * @exception  EOFException  if this stream reaches the end before reading
	 *               two bytes.
	 * @exception  IOException   if an I/O error occurs.
	 * @see        java.io.FilterInputStream#in
	 */
	public final short readShort() throws IOException {
		
		InputStream me = in;
		if (swapMode == 1) {
			
			int ch1 = me.read();
		    int ch2 = me.read();
		    
		    count += 2;
		    
		    // Valid bytes are 0 to 255, so the OR is negative only if some read returned -1. One
		    // test therefore covers every byte.
		    if ((ch1 | ch2) < 0)
		    	throw new EOFException();
		    
		    // Mode 1 takes the first byte as the low byte: 0x34, 0x12 gives 0x1234 = 4660. The
		    // short cast keeps the sign, so 0xFF, 0xFF gives -1.
		    return (short)((ch1 << 0) + (ch2 << 8));
		}
		else if (swapMode == 2) {
			
			// A fresh DataInputStream per call reads big-endian from the same inner stream: 0x12,
			// 0x34 gives 4660. These reads do not add to count.
			DataInputStream tempDIS = new DataInputStream(me);
			return tempDIS.readShort();
		}
		else {			
			return Short.MAX_VALUE;
		}
	}

	/**
	 * Reads a short in the byte order given by the swap mode, as an unsigned value.
	 *
	 * @return     the next two bytes of this stream, interpreted as an unsigned
	 *             16-bit number.
	 * @exception  EOFException  if this stream reaches the end before reading
	 *               two bytes.
	 * @exception  IOException   if an I/O error occurs.
	 * @see        java.io.FilterInputStream#in
	 */
	public final int readUnsignedShort() throws IOException {
		// The signed short is masked to 16 bits, so bytes 0xFF, 0xFF give 65535, not -1.
		return readShort() & 0xFFFF;
	}

	/**
	 * Reads a single byte as a character.
	 *
	 * @return     the next byte of this stream as a character.
	 * @exception  EOFException  if this stream reaches the end before reading
	 *               a byte.
	 * @exception  IOException   if an I/O error occurs.
	 * @see        java.io.FilterInputStream#in
	 */
	public final char readChar() throws IOException {
		
		InputStream me = in;
		if (swapMode == 1 || swapMode == 2) {
			
			int ch1 = me.read();
		    count++;
		    
		    if (ch1 < 0)
		    	throw new EOFException();
		    
		    // Consumes exactly one byte and maps it to char 0 to 255, with no charset decoding.
		    return (char)(ch1 << 0);
		}
		else {			
			return Character.MAX_VALUE;
		}
	}

	/**
	   * See the general contract of the <code>readInt</code>
	   * method of <code>DataInput</code>.
	   * <p>
	   * Bytes
	   * for this operation are read from the contained
	   * input stream.
	   *
	   * @return     the next four bytes of this stream, interpreted as an
	   *             <code>int</code>.
	   * @exception  EOFException  if this stream reaches the end before reading
	   *               four bytes.
	   * @exception  IOException   if an I/O error occurs.
	   * @see        java.io.FilterInputStream#in
	   */
	public final int readInt() throws IOException {
		
		InputStream me = in;
		if (swapMode == 1) {
			
			int ch1 = me.read();
		    int ch2 = me.read();
		    int ch3 = me.read();
		    int ch4 = me.read();
		    
		    count += 4;
		    
		    if ((ch1 | ch2 | ch3 | ch4) < 0)
		    	throw new EOFException();
		    
		    // The four bytes occupy separate bit ranges, so + acts like |. Bytes 01 00 00 00 give
		    // 1, and 00 00 00 80 give Integer.MIN_VALUE.
		    return ((ch1 + (ch2 << 8) + (ch3 << 16) + (ch4 << 24)));
		}
		else if (swapMode == 2) {
			
			DataInputStream tempDIS = new DataInputStream(me);
			return tempDIS.readInt();
		}
		else {			
			return Integer.MAX_VALUE;
		}
	}

	/**
	   * See the general contract of the <code>readLong</code>
	   * method of <code>DataInput</code>.
	   * <p>
	   * Bytes
	   * for this operation are read from the contained
	   * input stream.
	   *
	   * @return     the next eight bytes of this stream, interpreted as a
	   *             <code>long</code>.
	   * @exception  EOFException  if this stream reaches the end before reading
	   *               eight bytes.
	   * @exception  IOException   if an I/O error occurs.
	   * @see        java.io.FilterInputStream#in
	   */
	public final long readLong() throws IOException {
		
		InputStream me = in;
		if (swapMode == 1) {
			
			// Bytes are held as long so that shifts of 32 to 56 work. On an int, Java takes the
			// shift count modulo 32.
			long ch1 = me.read();
		    long ch2 = me.read();
		    long ch3 = me.read();
		    long ch4 = me.read();
		    long ch5 = me.read();
		    long ch6 = me.read();
		    long ch7 = me.read();
		    long ch8 = me.read();
		    
		    count += 8;
		    
		    if ((ch1 | ch2 | ch3 | ch4 | ch5 | ch6 | ch7 | ch8) < 0)
		    	throw new EOFException();
		    
		    return (ch1 + (ch2 << 8) + (ch3 << 16) + (ch4 << 24) +
		            (ch5 << 32) + (ch6 << 40) + (ch7 << 48) + (ch8 << 56));
		}
		else if (swapMode == 2) {
			
			DataInputStream tempDIS = new DataInputStream(me);
			return tempDIS.readLong();
		}
		else {			
			return Long.MAX_VALUE;
		}
	}
	
	/**
	 * See the general contract of the <code>readFloat</code>
	 * method of <code>DataInput</code>.
	 * <p>
	 * Bytes
	 * for this operation are read from the contained
	 * input stream.
	 *
	 * @return     the next four bytes of this stream, interpreted as a
	 *             <code>float</code>.
	 * @exception  EOFException  if this stream reaches the end before reading four bytes.
	 * @exception  IOException   if an I/O error occurs.
	 * @see        java.io.DataInputStream#readInt()
	 * @see        java.lang.Float#intBitsToFloat(int)
	 */
	public final float readFloat() throws IOException {
		
		// The swap mode applies through readInt. Outside modes 1 and 2 the bits are
		// Integer.MAX_VALUE, which decodes to NaN. readDouble behaves the same way through
		// readLong.
		return Float.intBitsToFloat(readInt());
	}
	
	/**
	   * See the general contract of the <code>readDouble</code>
	   * method of <code>DataInput</code>.
	   * <p>
	   * Bytes
	   * for this operation are read from the contained
	   * input stream.
	   *
	   * @return     the next eight bytes of this stream, interpreted as a
	   *             <code>double</code>.
	   * @exception  EOFException  if this stream reaches the end before reading
	   *               eight bytes.
	   * @exception  IOException   if an I/O error occurs.
	   * @see        java.io.FilterInputStream#in
	   */
	public final double readDouble() throws IOException {
		
		return Double.longBitsToDouble(readLong());
	}
	
	public void setSwapMode(int smode) {
		
		swapMode = smode;
	}
	
	/**
	 * Type names are matched ignoring case, and an unknown type returns "" without reading. Any
	 * exception, including end of stream, also returns "".
	 */
	public synchronized String readValues(String dtype) {
		
		int strlen = 0;
		String value = "";
		
		try 
		{
			// "CHAR(n)" reads n single-byte characters
			if (dtype.startsWith("c")|| dtype.startsWith("C")) {
	            String tmp = dtype;
	            // Any type starting with c and longer than four characters is treated as CHAR(n).
	            // The substring drops "CHAR(" and ")", so "CHAR(12)" gives 12, and a non-numeric n
	            // returns "". Plain "CHAR" reads one byte.
	            if (tmp.length() > 4)
	            strlen = Integer.parseInt(tmp.substring(5,tmp.length()-1));
	            dtype = "char";
			}
			if ( dtype.equalsIgnoreCase("char") ) {
				
				value = "";
				if (strlen != 0) {
					for (int i=0;i<strlen;i++)
					value += readChar();
				}
				else {
					value = String.valueOf(readChar());
				}
				if (value == null) {
					value = new String();
				}
				else {
					// trim() removes padding and control characters up to U+0020, so an all-blank
					// field becomes "".
					value = value.trim();
				}
			}
			else if ( dtype.equalsIgnoreCase("int") ) {
				
				value = String.valueOf(readInt());
				if (value == null) {
					value = new String();
				}
			}
			else if ( dtype.equalsIgnoreCase("short") ) {
				
				value = String.valueOf(readShort());
				if (value == null) {
					value = new String();
				}
			}
			else if ( dtype.equalsIgnoreCase("byte") ) {
				
				value = String.valueOf(readByte());
				if (value == null) {
					value = new String();
				}
			}
			else if ( dtype.equalsIgnoreCase("long") ) {
				
				value = String.valueOf(readLong());
				if (value == null) {
					value = new String();
				}
			}
		} 
		catch(Exception ex) {			
			return new String();
		}
		return value;
	}
}
