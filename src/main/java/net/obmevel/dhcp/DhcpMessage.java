package net.obmevel.dhcp;

import com.obmevel.util.ByteUtil;
import com.obmevel.util.net.IpAddress;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * BOOTP/DHCP message (RFC 2131): the 236-byte fixed part, the magic cookie and the options.
 */
public class DhcpMessage
{
	/** Limited broadcast address, the default destination */
	public static final String DEFAULT_HOST = "255.255.255.255";

	/** Length of the fixed part */
	private static final int FIXED_LENGTH = 236;

	/** Minimum BOOTP message length */
	private static final int MIN_LENGTH = 300;

	private static final byte[] MAGIC_COOKIE = { 99, (byte) 130, 83, 99 };

	private static final int OPTION_PAD = 0;
	private static final int OPTION_END = 255;
	private static final int OPTION_MESSAGE_TYPE = 53;

	private byte op;
	private byte htype;
	private byte hlen;
	private byte hops;
	private int xid;
	private short secs;
	private short flags;
	private byte[] ciaddr = new byte[4];
	private byte[] yiaddr = new byte[4];
	private byte[] siaddr = new byte[4];
	private byte[] giaddr = new byte[4];
	private byte[] chaddr = new byte[16];
	private byte[] sname = new byte[64];
	private byte[] file = new byte[128];

	/** Options in insertion order */
	private final LinkedHashMap<Integer, byte[]> options = new LinkedHashMap<Integer, byte[]>();

	/** Destination of the message */
	private String destinationHost = DEFAULT_HOST;
	private int destinationPort = 67;

	public DhcpMessage()
	{
	}

	public DhcpMessage(String host, int port)
	{
		this.destinationHost = host;
		this.destinationPort = port;
	}

	public void setOp(byte op) { this.op = op; }

	public void setHtype(byte htype) { this.htype = htype; }

	public void setHlen(byte hlen) { this.hlen = hlen; }

	public void setHops(byte hops) { this.hops = hops; }

	public void setXid(int xid) { this.xid = xid; }

	public int getXid() { return xid; }

	public void setSecs(short secs) { this.secs = secs; }

	public void setFlags(short flags) { this.flags = flags; }

	/** Client hardware address, 16 bytes (shorter arrays are zero-padded) */
	public void setChaddr(byte[] chaddr) { this.chaddr = copy(chaddr, 16); }

	/** Client IP address, 4 bytes */
	public void setCiaddr(byte[] ciaddr) { this.ciaddr = copy(ciaddr, 4); }

	/** 'Your' (offered) IP address, 4 bytes */
	public byte[] getYiaddr() { return yiaddr.clone(); }

	public void setDestinationHost(String host) { this.destinationHost = host; }

	/** Sets an option, replacing an existing one with the same code */
	public void setOption(int code, byte[] value)
	{
		options.put(code, value.clone());
	}

	/** Returns the value of an option, or null when it is absent */
	public byte[] getOption(int code)
	{
		byte[] value = options.get(code);
		return (value != null) ? value.clone() : null;
	}

	/**
	 * Encodes the message: the fixed part, the cookie, the options and the end option, padded to
	 * 300 bytes.
	 */
	public byte[] toBytes()
	{
		int length = FIXED_LENGTH + MAGIC_COOKIE.length + 1;
		for (byte[] value : options.values())
			length += 2 + value.length;
		byte[] b = new byte[Math.max(length, MIN_LENGTH)];

		b[0] = op;
		b[1] = htype;
		b[2] = hlen;
		b[3] = hops;
		ByteUtil.putLong(b, xid, 4, 4);
		ByteUtil.putLong(b, secs, 8, 2);
		ByteUtil.putLong(b, flags, 10, 2);
		System.arraycopy(ciaddr, 0, b, 12, 4);
		System.arraycopy(yiaddr, 0, b, 16, 4);
		System.arraycopy(siaddr, 0, b, 20, 4);
		System.arraycopy(giaddr, 0, b, 24, 4);
		System.arraycopy(chaddr, 0, b, 28, 16);
		System.arraycopy(sname, 0, b, 44, 64);
		System.arraycopy(file, 0, b, 108, 128);

		int pos = FIXED_LENGTH;
		System.arraycopy(MAGIC_COOKIE, 0, b, pos, MAGIC_COOKIE.length);
		pos += MAGIC_COOKIE.length;
		for (Map.Entry<Integer, byte[]> option : options.entrySet())
		{
			byte[] value = option.getValue();
			b[pos++] = (byte) option.getKey().intValue();
			b[pos++] = (byte) value.length;
			System.arraycopy(value, 0, b, pos, value.length);
			pos += value.length;
		}
		b[pos] = (byte) OPTION_END;
		return b;
	}

	/**
	 * Decodes a message. Options are read only after a valid cookie; a truncated option ends the
	 * list.
	 */
	public void parse(byte[] b)
	{
		options.clear();
		if (b == null || b.length < FIXED_LENGTH)
			return;

		op = b[0];
		htype = b[1];
		hlen = b[2];
		hops = b[3];
		xid = (int) ByteUtil.toLong(b, 4, 4);
		secs = (short) ByteUtil.toLong(b, 8, 2);
		flags = (short) ByteUtil.toLong(b, 10, 2);
		ciaddr = slice(b, 12, 4);
		yiaddr = slice(b, 16, 4);
		siaddr = slice(b, 20, 4);
		giaddr = slice(b, 24, 4);
		chaddr = slice(b, 28, 16);
		sname = slice(b, 44, 64);
		file = slice(b, 108, 128);

		int pos = FIXED_LENGTH;
		if (b.length < pos + 4 || b[pos] != MAGIC_COOKIE[0] || b[pos + 1] != MAGIC_COOKIE[1]
				|| b[pos + 2] != MAGIC_COOKIE[2] || b[pos + 3] != MAGIC_COOKIE[3])
			return;
		pos += 4;
		while (pos < b.length)
		{
			int code = b[pos++] & 0xFF;
			if (code == OPTION_END)
				break;
			if (code == OPTION_PAD)
				continue;
			if (pos >= b.length)
				break;
			int len = b[pos++] & 0xFF;
			if (pos + len > b.length)
				break;
			options.put(code, slice(b, pos, len));
			pos += len;
		}
	}

	@Override
	public String toString()
	{
		byte[] type = options.get(OPTION_MESSAGE_TYPE);
		StringBuilder sb = new StringBuilder();
		sb.append("[DHCP op=").append(op);
		sb.append(" xid=0x").append(Integer.toHexString(xid));
		sb.append(" type=").append((type != null && type.length > 0) ? String.valueOf(type[0]) : "-");
		sb.append(" yiaddr=").append(IpAddress.bytesToIp(yiaddr));
		sb.append(']');
		return sb.toString();
	}

	private static byte[] copy(byte[] src, int length)
	{
		byte[] b = new byte[length];
		System.arraycopy(src, 0, b, 0, Math.min(src.length, length));
		return b;
	}

	private static byte[] slice(byte[] src, int pos, int length)
	{
		byte[] b = new byte[length];
		System.arraycopy(src, pos, b, 0, length);
		return b;
	}
}
