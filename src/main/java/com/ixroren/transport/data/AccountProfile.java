package com.ixroren.transport.data;

import com.obmevel.util.log.ActivityLogger;
import com.obmevel.util.net.IpAddress;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.TreeMap;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

/**
 * Generic keyed store. Every value is kept as text under its key. A nested profile or a list of
 * profiles is kept as one escaped text value, so the store stays flat.
 *
 * Forms: a binary form for bridge admin frames (toBytes/encode/decode), an XML body for the
 * online service (getBody/read) and XML attributes for the settings file (writeElement/readElement).
 */
public class AccountProfile implements Serializable
{
	private static final long serialVersionUID = 1L;

	private static final String CHARSET = "UTF-8";

	/** Root tag of the HTTP body. */
	public static final String BODY_TAG = "Profile";

	private Hashtable<String, String> parameters = new Hashtable<String, String>();

	public AccountProfile()
	{
	}

	/**
	 * The entries themselves; changes to the table change the profile.
	 */
	public Hashtable<String, String> getParameters()
	{
		return parameters;
	}

	/**
	 * A null value removes the key.
	 */
	public void putString(String key, String value)
	{
		if (value == null)
		{
			parameters.remove(key);
		}
		else
		{
			parameters.put(key, value);
		}
	}

	public String getString(String key)
	{
		return parameters.get(key);
	}

	public String getString(String key, String def)
	{
		String value = parameters.get(key);
		return (value != null) ? value : def;
	}

	public void putInt(String key, int value)
	{
		putString(key, Integer.toString(value));
	}

	/**
	 * def when the key is absent or not a number.
	 */
	public int getInt(String key, int def)
	{
		String value = getString(key);
		if (value == null) return def;
		try
		{
			return Integer.parseInt(value.trim());
		}
		catch (NumberFormatException e)
		{
			return def;
		}
	}

	public void putLong(String key, long value)
	{
		putString(key, Long.toString(value));
	}

	public long getLong(String key, long def)
	{
		String value = getString(key);
		if (value == null) return def;
		try
		{
			return Long.parseLong(value.trim());
		}
		catch (NumberFormatException e)
		{
			return def;
		}
	}

	public void putBoolean(String key, boolean value)
	{
		putString(key, value ? "true" : "false");
	}

	public boolean getBoolean(String key, boolean def)
	{
		String value = getString(key);
		if (value == null) return def;
		return "true".equalsIgnoreCase(value.trim());
	}

	/**
	 * Secrets are kept as given (the caller passes an already encoded password).
	 */
	public void putSecret(String key, String value)
	{
		putString(key, value);
	}

	public String getSecret(String key)
	{
		return getString(key);
	}

	/**
	 * Stored as dotted text.
	 */
	public void putIpAddress(String key, long address)
	{
		putString(key, IpAddress.longToIp(address));
	}

	/**
	 * 0 when absent.
	 */
	public long getIpAddress(String key)
	{
		String value = getString(key);
		if (value == null || value.length() == 0) return 0L;
		return IpAddress.ipToLong(value);
	}

	/**
	 * A time stored as epoch milliseconds; 0 when absent.
	 */
	public long getTime(String key)
	{
		return getLong(key, 0L);
	}

	/**
	 * A null profile removes the key.
	 */
	public void putProfile(String key, AccountProfile profile)
	{
		putString(key, (profile != null) ? profile.toText() : null);
	}

	/**
	 * A plain profile, or null when absent.
	 */
	public AccountProfile getProfile(String key)
	{
		String value = getString(key);
		if (value == null) return null;
		AccountProfile profile = new AccountProfile();
		profile.fromText(value);
		return profile;
	}

	/**
	 * Copies the nested profile into target; target is left alone when the key is absent.
	 */
	public boolean readInto(String key, AccountProfile target)
	{
		AccountProfile profile = getProfile(key);
		if (profile == null || target == null) return false;
		target.copyFrom(profile);
		return true;
	}

	/**
	 * A null list removes the key.
	 */
	public void putList(String key, Vector<? extends AccountProfile> list)
	{
		if (list == null)
		{
			putString(key, null);
			return;
		}
		StringBuilder sb = new StringBuilder();
		sb.append(list.size());
		for (AccountProfile item : list)
		{
			sb.append(',');
			sb.append(escape((item != null) ? item.toText() : ""));
		}
		putString(key, sb.toString());
	}

	/**
	 * Plain profiles, or null when absent.
	 */
	public Vector<AccountProfile> getList(String key)
	{
		String value = getString(key);
		if (value == null) return null;
		Vector<AccountProfile> list = new Vector<AccountProfile>();
		String[] parts = value.split(",", -1);
		for (int i = 1; i < parts.length; i++)
		{
			AccountProfile item = new AccountProfile();
			item.fromText(unescape(parts[i]));
			list.addElement(item);
		}
		return list;
	}

	/**
	 * Copies every entry of source over this profile; a null source does nothing.
	 */
	public void copyFrom(AccountProfile source)
	{
		if (source == null || source == this) return;
		parameters.putAll(source.parameters);
	}

	/**
	 * Removes every entry.
	 */
	public void reset()
	{
		parameters.clear();
	}

	/**
	 * One line per entry.
	 */
	public void logTo(ActivityLogger log, Level level, String label)
	{
		if (log == null || !log.isLoggable(level)) return;
		for (Map.Entry<String, String> e : sorted().entrySet())
		{
			log.log(level, label, "Parameter", e.getKey(), e.getValue());
		}
	}

	// ---------------------------------------------------------------------
	// Escaped text form (nested profiles and lists)
	// ---------------------------------------------------------------------

	private TreeMap<String, String> sorted()
	{
		return new TreeMap<String, String>(parameters);
	}

	/**
	 * "key=value&key=value", each part URL-encoded.
	 */
	private String toText()
	{
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : sorted().entrySet())
		{
			if (sb.length() > 0) sb.append('&');
			sb.append(escape(e.getKey()));
			sb.append('=');
			sb.append(escape(e.getValue()));
		}
		return sb.toString();
	}

	private void fromText(String text)
	{
		if (text.length() == 0) return;
		String[] pairs = text.split("&");
		for (String pair : pairs)
		{
			int pos = pair.indexOf('=');
			if (pos < 0) continue;
			putString(unescape(pair.substring(0, pos)), unescape(pair.substring(pos + 1)));
		}
	}

	private static String escape(String s)
	{
		try
		{
			return URLEncoder.encode(s, CHARSET);
		}
		catch (UnsupportedEncodingException e)
		{
			throw new IllegalStateException(e);
		}
	}

	private static String unescape(String s)
	{
		try
		{
			return URLDecoder.decode(s, CHARSET);
		}
		catch (UnsupportedEncodingException e)
		{
			throw new IllegalStateException(e);
		}
	}

	// ---------------------------------------------------------------------
	// Binary form: int count, then for each entry key and value as
	// int length + UTF-8 bytes.
	// ---------------------------------------------------------------------

	public byte[] toBytes()
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bos);
		try
		{
			TreeMap<String, String> entries = sorted();
			out.writeInt(entries.size());
			for (Map.Entry<String, String> e : entries.entrySet())
			{
				writeText(out, e.getKey());
				writeText(out, e.getValue());
			}
			out.flush();
		}
		catch (IOException e)
		{
			throw new IllegalStateException(e);
		}
		return bos.toByteArray();
	}

	/**
	 * Writes the binary form into buf at off and returns the number of bytes written. Throws when
	 * it does not fit.
	 */
	public int encode(byte[] buf, int off) throws IOException
	{
		byte[] bytes = toBytes();
		if (off < 0 || off + bytes.length > buf.length)
		{
			throw new IOException("Buffer too small: " + bytes.length + " bytes at " + off);
		}
		System.arraycopy(bytes, 0, buf, off, bytes.length);
		return bytes.length;
	}

	/**
	 * Adds the entries read from len bytes of buf at off.
	 */
	public void decode(byte[] buf, int off, int len) throws IOException
	{
		DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(buf, off, len));
		int count = in.readInt();
		if (count < 0) throw new IOException("Invalid entry count: " + count);
		for (int i = 0; i < count; i++)
		{
			String key = readText(in);
			String value = readText(in);
			putString(key, value);
		}
	}

	/**
	 * Size of the binary form.
	 */
	public int getSize()
	{
		return toBytes().length;
	}

	private static void writeText(DataOutputStream out, String s) throws IOException
	{
		byte[] bytes = s.getBytes(CHARSET);
		out.writeInt(bytes.length);
		out.write(bytes);
	}

	private static String readText(DataInputStream in) throws IOException
	{
		int len = in.readInt();
		if (len < 0 || len > in.available()) throw new IOException("Invalid text size: " + len);
		byte[] bytes = new byte[len];
		in.readFully(bytes);
		return new String(bytes, CHARSET);
	}

	// ---------------------------------------------------------------------
	// XML forms
	// ---------------------------------------------------------------------

	/**
	 * One attribute per entry.
	 */
	public static void writeElement(Element element, AccountProfile profile)
	{
		for (Map.Entry<String, String> e : profile.sorted().entrySet())
		{
			element.setAttribute(e.getKey(), e.getValue());
		}
	}

	/**
	 * Adds every attribute of the element as an entry.
	 */
	public static void readElement(Element element, AccountProfile profile)
	{
		NamedNodeMap attrs = element.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++)
		{
			Attr attr = (Attr) attrs.item(i);
			profile.putString(attr.getName(), attr.getValue());
		}
	}

	/**
	 * The HTTP body: a UTF-8 XML document whose root element carries the entries as attributes.
	 */
	public byte[] getBody()
	{
		try
		{
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = doc.createElement(BODY_TAG);
			doc.appendChild(root);
			writeElement(root, this);
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.ENCODING, CHARSET);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			t.transform(new DOMSource(doc), new StreamResult(bos));
			return bos.toByteArray();
		}
		catch (Exception e)
		{
			throw new IllegalStateException("Cannot write profile body", e);
		}
	}

	/**
	 * Adds the entries of a body written by getBody.
	 */
	public void read(InputStream in) throws IOException
	{
		Document doc;
		try
		{
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		}
		catch (Exception e)
		{
			throw new IOException("Invalid profile body: " + e.getMessage(), e);
		}
		readElement(doc.getDocumentElement(), this);
	}
}
