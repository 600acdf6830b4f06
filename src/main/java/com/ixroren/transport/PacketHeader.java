package com.ixroren.transport;

import com.obmevel.util.ByteUtil;
import com.obmevel.util.NumberUtil;
import com.obmevel.util.log.ActivityLogger;
import com.obmevel.util.net.StreamUtil;

import java.io.IOException;
import java.io.InputStream;

/**
 * Packet header
 */
public class PacketHeader 
{
	/** Packet header format:
	 *   2 bytes for size and flags
	 *   1 byte for data type.
	 */
	public final static int HEADER_SIZE = 10;	// Header size

	/** Types of packet */
	public final static byte TYPE_NONE = 0;
	public final static byte TYPE_RAW = 1;			// Raw data type
	public final static byte TYPE_TEXT = 2;			// Text data type 
	public final static byte TYPE_BINARY = 3;		// Pure binary data type
	public final static byte TYPE_OTHER = 4;		// Other data type

	/* -----------------------------------------------------------------------
	 * Header information
	 * -----------------------------------------------------------------------*/
	
	/** Size of wired packet */
	private int wiredSize = 0;
	
	/** Original size of packet */
	private int origSize = 0;
	
	/** Packet size */
	private int size = 0;
	
	/** Packet type */
	private byte dataType = TYPE_NONE;

	/** Packet is compressed */
	private boolean compressed = false;
	
	/* -----------------------------------------------------------------------
	 * Header Info Interface
	 * -----------------------------------------------------------------------*/
	public void setCompressed(boolean compressed)
	{
		this.compressed = compressed;
	}

	public boolean isCompressed()
	{
		return compressed;
	}

	public void setSize(int size)
	{
		this.size = size;
	}

	public int getSize()
	{
		return size;
	}
	
	public void setDataType(byte dataType)
	{
		this.dataType = dataType;
	}
	
	public byte getDataType()
	{
		return dataType;
	}
	
	/**
	 * PacketStream sets this to the payload bytes on the wire, i.e. the compressed size when
	 * compressed.
	 */
	public void setWiredSize(int size)
	{
		this.wiredSize = size;
	}
	
	public int getWiredSize()
	{
		return wiredSize;
	}

	/**
	 * PacketStream sets this to the uncompressed payload length, both on write and after inflating
	 * on read.
	 */
	public void setOrigSize(int size)
	{
		this.origSize = size;
	}
	
	public int getOrigSize()
	{
		return origSize;
	}

	/** Encoded data type is valid */
	public boolean hasValidType()
	{
		// Strict bounds: only RAW, TEXT and BINARY count as valid; NONE and OTHER do not.
		return (getDataType() > TYPE_NONE) && 
			   (getDataType() < TYPE_OTHER);
	}
	/* -----------------------------------------------------------------------
	 * Packet header
	 * -----------------------------------------------------------------------*/
	
	/** Constructor */
	public PacketHeader()
	{
	}
	
	/**
	 * Encode packet header info to bytes 
	 * @return array of byte for the header
	 */
	public byte[] toBytes()
	{
		// The header on the wire is three bytes: two for size and flag, one for data type.
		byte[] header = new byte[HEADER_SIZE - 7];
		
		// Encode size and flags
		int sizeAndFlags = NumberUtil.packHeader(getSize(), isCompressed(), 0x8000);
		// readFrom expects the size in the low 15 bits of these two bytes and the compressed flag
		// in bit 0x8000.
		ByteUtil.encodeNumber(header, sizeAndFlags, 0, 2);
		header[2] = getDataType();
		
		// All done
		return header;
	}
	
	/** 
	 * Read packet header
	 * @return the number of read bytes
	 */
	public int readFrom(InputStream in) throws IOException 
	{
		// Read header
		byte[] header = new byte[HEADER_SIZE - 7];
		// The return value is the byte count PacketStream adds to its received total.
		StreamUtil.readFully(in, header, 0, header.length);

		// Decode size and flags
		int sizeAndFlags = ByteUtil.decodeNumber(header, 0, 2);
		// Size is the low 15 bits, so at most 32767, matching PacketStream.MAX_PACKET_SIZE.
		// Example: 0x8123 gives size 291, compressed.
		setSize(sizeAndFlags & 0x7FFF);
		setCompressed((sizeAndFlags & 0x8000) == 0x8000);
		
		// Decode data type
		setDataType(header[2]);
		
		// Done
		return header.length;
	}
	
	/* -----------------------------------------------------------------------
	 * Formatting
	 * -----------------------------------------------------------------------*/
	/**
	 * Get the formatting of socket tracing
	 */
	@Override
	public String toString() 
	{
		String sText = "";

		sText += "Size=" + ActivityLogger.formatIntWidth3(getSize());
		sText += ", OrigSize=" + ActivityLogger.formatIntWidth3(getOrigSize());
		sText += ", WiredSize=" + ActivityLogger.formatIntWidth3(getWiredSize());
		sText += ", DataType=" + ActivityLogger.formatIntWidth3(getDataType());
		sText += ", Compressed=" + isCompressed();
		
		// All done
		return sText;
	}
}
