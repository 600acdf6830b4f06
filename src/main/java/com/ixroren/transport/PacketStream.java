package com.ixroren.transport;

import com.obmevel.util.Diagnostics;
import com.obmevel.util.buffer.ReplayBuffer;
import com.obmevel.util.net.StreamUtil;
import com.ixroren.bandwidth.BandwidthManager;
import com.ixroren.bandwidth.QuotaState;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * Packet stream.
 *
 * Wrap a packet compressed connection to send data or receive data.
 * Compression/decompression depending on parameters
 */
public class PacketStream
{
	/** Size of buffer to recover lost data */
	private static final int BUFFER_SIZE = 256000;

	/** Max data size of a packet */
	public static final int MAX_PACKET_SIZE = 32767;
	
	/** Replay buffer */
	private ReplayBuffer sendHistory = new ReplayBuffer(BUFFER_SIZE);
	
    /** Position in data stream */
    private long bytesSent = 0;
    /**
     * Both counters count wire bytes, headers included, and compressed sizes when compressed.
     */
    private long bytesReceived = 0;	

	/** Buffers */
	private byte[] compressBuffer = new byte[MAX_PACKET_SIZE*2];
	/**
	 * Holds compressed bytes read from the wire; the header's 15-bit size keeps them within
	 * MAX_PACKET_SIZE.
	 */
	private byte[] inflateBuffer = new byte[MAX_PACKET_SIZE];
	
	/** Min packet size to compress */
	public static final int MIN_COMPRESS_SIZE = 50;

    // -----------------------------------------------------------------------
    // Constructor
    // -----------------------------------------------------------------------
    /**
     * Construct a packet stream.
     */
    public PacketStream() 
    {
      // Pre-initialize
      init();
    }

    // ------------------------------------------------------------------------
    // Class public methods
    // ------------------------------------------------------------------------
    /**
     * Bytes sent
     */
    public long getBytesSent()
    {
    	return bytesSent;
    }

    /**
     * Bytes received
     */
    public long getBytesReceived()
    {
    	return bytesReceived;
    }

    /**
     * Write raw data to socket.
     */
    public void writePacket(BandwidthManager gManager, QuotaState cStatistics, OutputStream cOut, byte[] iData, int iOffset, int iDataSize, boolean fCompress, PacketHeader pHeader) throws IOException
    {
		// Check size
		if (iDataSize > PacketStream.MAX_PACKET_SIZE)
			throw new IOException("JxSocket Write too big (" + iDataSize + ">" + 
		                         PacketStream.MAX_PACKET_SIZE + ")");

		// Initialize default packet
		pHeader.setCompressed(false);
		pHeader.setSize(iDataSize);
		pHeader.setOrigSize(iDataSize);
		pHeader.setWiredSize(iDataSize);
		byte[] iPacketData = iData;
		int iPacketOffset = iOffset;
    	int iPacketSize = iDataSize;
		int iCMPSize = -1;

		// Try to compress packet
		if (fCompress && iDataSize > PacketStream.MIN_COMPRESS_SIZE)
		{
			// Compress packet
			byte[] iCompressed = compressBuffer;
			// deflate returns -1 unless the result is strictly smaller than the input, so
			// incompressible data goes out raw.
			iCMPSize = deflate(iData, iOffset, iDataSize, iCompressed);
			
			// Use compressed size if smaller
			if (iCMPSize < iPacketSize && iCMPSize > 0)
			{
				// Update packet info
				pHeader.setCompressed(true);
				pHeader.setSize(iCMPSize);
				pHeader.setWiredSize(iCMPSize);
				
				// Update packet data
				iPacketData = iCompressed;
				iPacketOffset = 0;
				iPacketSize = iCMPSize;
			}
		}

		// Save current send data position
		long lSavePosition = bytesSent;
               
		// Build header
        byte [] iHeader = pHeader.toBytes();
        
		// Buffer packets
		sendHistory.append(iHeader, 0, iHeader.length);
		// bytesSent is the end position in sendHistory, header plus payload; recoverData replays
		// backwards from it.
		bytesSent += iHeader.length;

		// Append packet data to history
		if (iPacketSize > 0)
        {
			sendHistory.append(iPacketData, iPacketOffset, iPacketSize);
			bytesSent += iPacketSize;
        }

		// Write packet
		int iPSize = iHeader.length + iPacketSize;
		// Bytes go out from the history rather than from iData, so the data sent matches what
		// recoverData can replay. Example: a 3-byte header plus 200 payload bytes sends 203 bytes
		// starting at lSavePosition.
		sendHistory.writeTo(cOut, lSavePosition, iPSize); 
    }
    
    /**
     * Recover lost buffered data
     */
    public void recoverData(OutputStream cOut, int iErrorSize) throws IOException
    {
		// Check error size
		if (iErrorSize >= BUFFER_SIZE)
			throw new IOException("Recover Data Failed: Too much data lost (" + iErrorSize + ")");
    	
		// Resend data
		sendHistory.writeTo(cOut, bytesSent - iErrorSize, iErrorSize);
    }
    
    /**
     * Read a packet from the socket.
     */
    public void readPacket(InputStream cIn, byte[] iBuffer, int iOffset, int iMaxSize, PacketHeader pHeader) throws IOException
    {
    	// Read header
    	int iRBytes = pHeader.readFrom(cIn);
        // Header bytes count toward the received total, as on the send side.
        bytesReceived += iRBytes;
		// The wire size is the payload length before inflation.
		pHeader.setWiredSize(pHeader.getSize());
		
		// Read data
		int iDataRealSize = pHeader.getSize();
    	// A size of 0 reads no payload; the header alone is the packet.
    	if (iDataRealSize > 0)
    	{
			// Count data bytes
			bytesReceived += iDataRealSize;

			// Socket data
			int iInflatedSize = iDataRealSize;
        
			// Inflate
			if (pHeader.isCompressed())
			{
				// Read compressed data
				byte[] iCompressed = inflateBuffer;
				// Compressed bytes are read into the shared inflateBuffer first, then inflated
				// into the caller's buffer.
				StreamUtil.readFully(cIn, iCompressed, 0, iInflatedSize);
				
				// Uncompress data
				iInflatedSize = inflate(iCompressed, 0, iInflatedSize, iBuffer, iOffset, iMaxSize);
			}
			else
			{
				// Read packet data directly
				StreamUtil.readFully(cIn, iBuffer, iOffset, iInflatedSize);
			}
			// From here the size is the delivered length; inflate throws rather than return 0 or
			// less.
			iDataRealSize = iInflatedSize;
    	}

		// Done
		if (iDataRealSize < 0)
			throw new IOException("readData failed: invalid data size (" + iDataRealSize+ ")");
		else
		{
			// Update header
			pHeader.setOrigSize(iDataRealSize);
			// Both sizes now give the length of the data placed in iBuffer.
			pHeader.setSize(iDataRealSize);
		}
    }

	// ------------------------------------------------------------------------
	// Local methods
	// ------------------------------------------------------------------------
    /**
     * Reset statistics
     */
    public synchronized void reset()
    {
    	// Positions restart at 0 together with the history, keeping recoverData offsets
    	// consistent.
    	bytesSent = 0;
    	bytesReceived = 0;
    	
    	// Reset buffers
    	sendHistory.reset();
    }

    /**
     * Pre-init hook, currently does nothing.
     */
    private void init()
	{
	}
    
    /**
     * Data compress using algorithm ZLIB
     */
	private int deflate(byte[] iData, int iOffset, int iDataSize, byte[] iCompressed) throws IOException
	{
		// Get compress size
		int iCMPSize = -1;
		
		// Check min size for compress
		if (iDataSize > PacketStream.MIN_COMPRESS_SIZE)
		{
			// Start compress
			Deflater cDeflater = new Deflater();
			cDeflater.setInput(iData, iOffset, iDataSize);
			cDeflater.finish();
			// finish() before deflate lets the whole input compress in one call into the output
			// buffer.
			iCMPSize = cDeflater.deflate(iCompressed);
			cDeflater.end();
			if (iCMPSize >= iDataSize ||
			    iCMPSize <= 0)
				iCMPSize = -1;
		}
		
		// Done
		return iCMPSize;
    }
	
	
	/**
	 * Data decompress using algorithm ZLIB
	 */
	private int inflate(byte[] iData, int iOffset, int iDataSize, byte[] iUncompressed, int iUOffset, int iUCMPSize) throws IOException
	{
    	// Uncompress
		int iInflatedSize = -1;
		Inflater cInflater = new Inflater();
		try 
		{
			// Uncompress data
			cInflater.setInput(iData, iOffset, iDataSize);
			// Inflation stops at iUCMPSize bytes, so output never goes past the caller's limit.
			iInflatedSize = cInflater.inflate(iUncompressed, iUOffset, iUCMPSize);
			cInflater.end();
			
			// Check if inflated size is in an acceptable range
			if (iInflatedSize <= 0)
				throw new IOException("Inflater Error: InflateSize (" + iInflatedSize + ")");
		} 
		catch (DataFormatException e)
		{
			// The format error becomes an IOException carrying only the message, so callers handle
			// a single exception type.
			throw new IOException("DataFormatException: " + e.getMessage());
		}

		// All done
		return iInflatedSize;
	}

	
	/**
	 * Test packet compression
	 */
	public static void main(String [] arg) throws Exception
	{
		// Create packet stream
		PacketStream cStream = new PacketStream();

		// Initialize
		cStream.init();
        
        // Test compress
        String strDataTest = "Hello les enfants, ca roule? moi ca va plutot pas mal, mais vous les enfant, ca roule vraiment?";
        // Uses the platform default charset for both encoding and the printed decoding.
        byte[] strData = strDataTest.getBytes();
        byte[] cmpData = new byte[MAX_PACKET_SIZE*2];
        Diagnostics.log("Before Compression (" + strData.length + ")");
        Diagnostics.log(" => " + new String(strData));
        int iDataSize = cStream.deflate(strData, 0, strData.length, cmpData);
        Diagnostics.log("After Compression (" + iDataSize + ")");
        // deflate returns -1 when compression does not shrink the sample, and then the decompress
        // test is skipped.
        if (iDataSize > 0)
        {
	        Diagnostics.log(new String(cmpData, 0, iDataSize));
	        
	        // Test decompress
	        int iOutSize = cStream.inflate(cmpData, 0, iDataSize, strData, 0, strData.length);
	        Diagnostics.log("After Decompression (" + iOutSize + ")");
	        Diagnostics.log(new String(strData));
        }
	}
}
