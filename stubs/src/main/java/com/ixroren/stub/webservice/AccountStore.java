/*
 * Stand-in for the account database of the online web service of WallCooler, an outside server
 * that cannot be had: the accounts read from the data file, and the devices, permissions and
 * connection requests that the clients send while the stand-in runs.
 */
package com.ixroren.stub.webservice;

import com.obmevel.client.web.message.Connection;
import com.obmevel.client.web.message.ParameterEntry;
import com.obmevel.client.web.message.ProductInfo;
import com.obmevel.client.web.message.ServerSettings;
import com.ixroren.model.DeviceInfo;
import com.ixroren.transport.data.AccountProfile;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The data file:
 * <pre>
 * &lt;Accounts&gt;
 *   &lt;Account Login="alice" Password="(PasswordEncoder form)" UserId="1001"&gt;
 *     &lt;Plan NAME="..." WC_MX_BDTH="..." .../&gt;   the ACC_DETAIL keys
 *     &lt;Message LABEL="..." URL="..."/&gt;           ACC_MSG
 *     &lt;Feature NAME="..." VALUE="..." DESC="..."/&gt; one per ACC_FEATURE_LST entry
 *     &lt;User Login="bob"/&gt;                          one per login known to CheckUser
 *   &lt;/Account&gt;
 * &lt;/Accounts&gt;
 * </pre>
 */
class AccountStore
{
	static class Account
	{
		String login;
		String password;
		int userId;
		final ServerSettings plan = new ServerSettings();
		final ProductInfo message = new ProductInfo();
		final Vector<AccountProfile> features = new Vector<AccountProfile>();
		final Vector<String> users = new Vector<String>();
	}

	/** One computer of an account: its admin connection id and what it published */
	static class Device
	{
		Account account;
		String cuid;
		int adminId;
		/** The published CINFO, null before the first PublishConfig */
		DeviceInfo info = null;
		/** The logins of the published CPERMS */
		final Vector<String> allowed = new Vector<String>();
	}

	private final Hashtable<String, Account> accounts = new Hashtable<String, Account>();

	private final Vector<Device> devices = new Vector<Device>();

	/** Connection requests waiting for AcceptConnection, by target CUID */
	private final Hashtable<String, Vector<AccountProfile>> queued = new Hashtable<String, Vector<AccountProfile>>();

	/** Last connection id given */
	private int lastId = 0;

	AccountStore(File dataFile) throws IOException
	{
		Document doc;
		try
		{
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(dataFile);
		}
		catch (Exception e)
		{
			throw new IOException("Cannot read " + dataFile + ": " + e.getMessage(), e);
		}
		NodeList list = doc.getDocumentElement().getElementsByTagName("Account");
		for (int i = 0; i < list.getLength(); i++)
		{
			Element e = (Element) list.item(i);
			Account a = new Account();
			a.login = e.getAttribute("Login");
			a.password = e.getAttribute("Password");
			a.userId = Integer.parseInt(e.getAttribute("UserId"));
			readChildren(e, "Plan", a.plan, null);
			readChildren(e, "Message", a.message, null);
			readChildren(e, "Feature", null, a.features);
			NodeList users = e.getElementsByTagName("User");
			for (int j = 0; j < users.getLength(); j++)
				a.users.addElement(((Element) users.item(j)).getAttribute("Login"));
			accounts.put(a.login, a);
		}
	}

	/** Reads each child element of that name into the profile, or as a new entry of the list */
	private static void readChildren(Element parent, String tag, AccountProfile target, Vector<AccountProfile> list)
	{
		NodeList nodes = parent.getElementsByTagName(tag);
		for (int i = 0; i < nodes.getLength(); i++)
		{
			AccountProfile p = (target != null) ? target : new ParameterEntry();
			AccountProfile.readElement((Element) nodes.item(i), p);
			if (list != null)
				list.addElement(p);
		}
	}

	int getAccountCount()
	{
		return accounts.size();
	}

	/** The account of that login when the encoded password matches, else null */
	Account authenticate(String login, String password)
	{
		Account a = (login != null) ? accounts.get(login) : null;
		return (a != null && a.password.equals(password)) ? a : null;
	}

	/** A new connection id */
	synchronized int nextId()
	{
		return ++lastId;
	}

	/** The device of the account with that CUID, made (with a new admin id) when unknown */
	synchronized Device getDevice(Account a, String cuid)
	{
		for (Device d : devices)
		{
			if (d.account == a && d.cuid.equals(cuid))
				return d;
		}
		Device d = new Device();
		d.account = a;
		d.cuid = cuid;
		d.adminId = nextId();
		devices.addElement(d);
		return d;
	}

	/** True when the account may see and connect to the device: its own, or one that lists its login */
	static boolean canSee(Account a, Device d)
	{
		return d.account == a || d.allowed.contains(a.login);
	}

	/** The published devices that the account sees, but the one of that CUID */
	synchronized Vector<Device> getVisibleDevices(Account a, String cuid)
	{
		Vector<Device> list = new Vector<Device>();
		for (Device d : devices)
		{
			if (d.info != null && !d.cuid.equals(cuid) && canSee(a, d))
				list.addElement(d);
		}
		return list;
	}

	/** The other devices, with an account that the published device concerns */
	synchronized Vector<Device> getWatchers(Device published, Vector<String> formerlyAllowed)
	{
		Vector<Device> list = new Vector<Device>();
		for (Device d : devices)
		{
			if (!d.cuid.equals(published.cuid)
					&& (canSee(d.account, published) || formerlyAllowed.contains(d.account.login)))
				list.addElement(d);
		}
		return list;
	}

	/** Keeps a connection request for the next AcceptConnection of that CUID */
	synchronized void queue(String cuid, Connection cxn)
	{
		Vector<AccountProfile> list = queued.get(cuid);
		if (list == null)
		{
			list = new Vector<AccountProfile>();
			queued.put(cuid, list);
		}
		list.addElement(cxn);
	}

	/** The connection requests queued for that CUID, which are then cleared */
	synchronized Vector<AccountProfile> takeQueued(String cuid)
	{
		Vector<AccountProfile> list = queued.remove(cuid);
		return (list != null) ? list : new Vector<AccountProfile>();
	}
}
