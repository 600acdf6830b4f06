/*
 * Reads and writes fixed-width numbers, booleans, strings with a two-byte length and byte arrays
 * with a four-byte length on plain streams. Every number goes through writeNumber or readNumber,
 * which pack and unpack the value with ByteUtil in a buffer of the given size, so writer and
 * reader must agree on the size and order of every field.
 */
package com.obmevel.util.net;

import com.obmevel.util.ByteUtil;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtil {
	public static void readFully(InputStream istream, byte[] b, int off, int len)  throws IOException {
    	// Loops because one read may return fewer bytes than asked for; end of stream before len
    	// bytes raises EOFException.
    	if(len<0) throw new IndexOutOfBoundsException();
        int n = 0;
        while (n < len) {
            int count = istream.read(b, off + n, len - n);
            if (count < 0) throw (new EOFException());
            n += count;
        }
    }

	public static void writeNumber(OutputStream ostream, long lValue, int iSize) throws IOException {
		// The same iSize must be used with readNumber to read the value back.
		byte[] writeBuffer = new byte[iSize];
		ByteUtil.putLong(writeBuffer, lValue, 0, writeBuffer.length);
		ostream.write(writeBuffer, 0, writeBuffer.length);
	}
	
	public static long readNumber(InputStream istream, int iSize) throws IOException {
		byte[] bytes = new byte[iSize];
		readFully(istream, bytes, 0, iSize);
		return ByteUtil.toLong(bytes, 0, bytes.length);
	}
	
	
	/**
	 * Checks that putLong followed by toLong on eight bytes gives back the same value.
	 */
	public static void main(String[] args) {
		long lValue=1171041183484L; 
		byte[] buf=new byte[8];
		ByteUtil.putLong(buf, lValue, 0, buf.length);
		long lResult=ByteUtil.toLong(buf, 0, buf.length);
		System.out.println("lValue="+lValue+", lResult="+lResult);
	}
	
	
	
	
	public StreamUtil() {
		
	}
	
	public static void writeLong(OutputStream ostream, long lValue) throws IOException {
		writeNumber(ostream, lValue, 8);
	}
	
	public static long readLong(InputStream istream) throws IOException {
		return readNumber(istream, 8);
	}
	
	public static void writeShort(OutputStream ostream, int iValue) throws IOException {
		writeNumber(ostream, iValue, 2);
	}
	
	public static int readShort(InputStream istream) throws IOException {
		return (int) readNumber(istream, 2);
	}
	
	public static void writeByte(OutputStream ostream, int iValue) throws IOException {
		writeNumber(ostream, iValue, 1);
	}
	
	public static int readByte(InputStream istream) throws IOException {
		return (int)readNumber(istream, 1);
	}
	
	public static void writeInt(OutputStream ostream, int iValue) throws IOException {
		writeNumber(ostream, iValue, 4);
	}
	
	public static int readInt(InputStream istream) throws IOException {
		return (int) readNumber(istream, 4);
	}
	
	public static void writeBoolean(OutputStream ostream, boolean bValue) throws IOException {
		long lValue= (bValue)?1:0;
		writeNumber(ostream, lValue, 1);
	}
	
	public static boolean readBoolean(InputStream istream) throws IOException {
		long lResult=readNumber(istream, 1);
		// Only a byte of 1 reads as true; any other value reads as false.
		return (lResult==1);
	}
	
	/**
	 * Null and empty both write a zero length, and readString returns "" for either. The length
	 * counts the bytes written; more than 32000 is rejected before anything is written.
	 */
	public static void writeString(OutputStream os, String strData) throws IOException {
		// getBytes here and new String in readString both use the platform default charset, so
		// both ends need the same default for text to survive.
		byte[] bytes = (strData!=null) ? strData.getBytes() : new byte[0];
		int iLength = bytes.length;
			
		// The limit counts bytes, so 16001 characters that each encode to two bytes make 32002 and
		// are rejected.
		if(iLength>32000) {
	        throw new IOException("writeUTF failed: invalid size '"+iLength+"'");
		}
		
		writeShort(os, iLength);
		if(iLength>0) {
			os.write(bytes, 0, bytes.length );
		}
	}
	
	public static String readString(InputStream is) throws IOException {
		int iLength=readShort(is);
		// Checked before allocating, so a bad length cannot lead to a huge or negative array size.
		if(iLength<0 || iLength>32000) {
	        throw new IOException("readString failed: invalid size '"+iLength+"'");
		}
		byte[] bytes=new byte[iLength];
        readFully(is, bytes, 0, bytes.length);
		return new String(bytes);
	}
	
	public static void writeBytes(OutputStream os, byte[] data ) throws IOException {
		int iLength= (data!=null) ? data.length : 0;
		writeInt(os, iLength);
		if ( iLength > 0 ) os.write(data, 0, iLength);
	}
	
	public static byte[] readBytes(InputStream is) throws IOException {
		byte[] data=null;
		int iLength= readInt(is);
		// A length of 0 or less returns null, not an empty array, so writeBytes of null and of an
		// empty array both read back as null.
		if(iLength>0) {
			// Reads chunks of at most 8192 bytes into a growing buffer, so memory is taken only as
			// data arrives rather than in one allocation sized by the length field.
			int iChunkSize=Math.min(iLength, 8192);
			ByteArrayOutputStream buffer=new ByteArrayOutputStream(iChunkSize);
			byte[] chunk=new byte[iChunkSize];
			int remaining=iLength;
			while(remaining>0) {
				int count=is.read(chunk, 0, Math.min(chunk.length, remaining));
				// End of stream before iLength bytes arrive raises EOFException.
				if(count<0) throw (new EOFException());
				buffer.write(chunk, 0, count);
				remaining-=count;
			}
			data=buffer.toByteArray();
		}
		return data;
	}
}
