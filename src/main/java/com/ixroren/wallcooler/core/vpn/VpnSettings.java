package com.ixroren.wallcooler.core.vpn;

import com.obmevel.net.format.LogFormatter;
import com.obmevel.client.web.message.CheckUserRequest;
import com.obmevel.client.web.message.ExtendedStatusCodes;
import com.obmevel.client.web.message.PublishConfigRequest;
import com.obmevel.client.web.message.StatusCodes;
import com.obmevel.client.web.message.StatusMessage;
import com.obmevel.client.web.message.UserPermissions;
import com.obmevel.util.StringPadder;
import com.obmevel.util.SystemUtil;
import com.obmevel.util.log.ActivityLogger;
import com.obmevel.util.status.OperationStatus;
import com.obmevel.util.xml.XmlHelper;
import com.ixroren.transport.data.AccountProfile;
import com.ixroren.model.DeviceInfo;
import com.ixroren.wallcooler.core.AppComponent;
import com.ixroren.wallcooler.core.WallCoolerSettings;
import com.ixroren.wallcooler.vpn.AccountManager;
import com.ixroren.wallcooler.policy.AccessModePolicy;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Level;

import net.obmevel.xjpcap.NetworkAdapter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Holds the VPN identity and per-login access policies. They are saved as XML attributes plus one
 * UserPerms child per user, and changes to the user set are sent through the account settings.
 */
public class VpnSettings extends AppComponent {
	private final ActivityLogger log = new ActivityLogger("com.ixroren.wallcooler.A.B.A");

	private String vpnName = null;

	private String vpnDesc = null;

	private int vpnType = 0;

	private String vpnHash = null;

	private boolean addRootUser = true;

	private boolean allowNrca = false;

	private final Hashtable<String, AccessModePolicy> users = new Hashtable<String, AccessModePolicy>();

	public static final String SETTINGS_TAG = "VPNSettings";

	public static final String NAME_ATTR = "VPNName";

	public static final String DESC_ATTR = "VPNDesc";

	public static final String TYPE_ATTR = "VPNType";

	public static final String HASH_ATTR = "VPNHash";

	public static final String USER_PERMS_TAG = "UserPerms";

	public static final String ADD_ROOT_USER_ATTR = "AddRootUser";

	public static final String ALLOW_NRCA_ATTR = "AllowNRCA";

	public void setVpnName(String vpnName) {
		this.vpnName = vpnName;
	}

	public String getVpnName() {
		return vpnName;
	}

	public void setVpnDesc(String vpnDesc) {
		this.vpnDesc = vpnDesc;
	}

	public String getVpnDesc() {
		return vpnDesc;
	}

	public void setVpnType(int vpnType) {
		this.vpnType = vpnType;
	}

	public int getVpnType() {
		return vpnType;
	}

	public void setVpnHash(String vpnHash) {
		this.vpnHash = vpnHash;
	}

	public String getVpnHash() {
		return vpnHash;
	}

	private void setAddRootUser(boolean addRootUser) {
		this.addRootUser = addRootUser;
	}

	private boolean isAddRootUser() {
		return addRootUser;
	}

	public void setAllowNrca(boolean allowNrca) {
		this.allowNrca = allowNrca;
	}

	public boolean isAllowNrca() {
		return allowNrca;
	}

	/**
	 * The admin connection id of this computer in the last VPN list, 0 if it is not listed.
	 */
	public int getAdminId() {
		String uid = getSettings().getUid();
		DeviceInfo[] list = getSettings().getAccountManager().getVpnListManager().getVpnList();
		for (DeviceInfo info : list) {
			if (StringPadder.isEqual(info.getCuid(), uid)) {
				return info.getCxnAdminId();
			}
		}
		return 0;
	}

	/**
	 * The address of the router's adapter, 0 without one.
	 */
	public long getRealIp() {
		NetworkAdapter adapter = getSettings().getRouter().getAdapter();
		return (adapter != null) ? adapter.getIPAddress() : 0;
	}

	public void publishPermissions() { 
		PublishConfigRequest req = new PublishConfigRequest();
		req.setConfigInfo(buildClientInfo());
		req.setConfigPermissions(buildUserList());
		
		StatusCodes res = new StatusCodes();
		OperationStatus status = new OperationStatus();
		
		getSettings().getAccountManager().executeDefaultRequest(status, req, res);
		
		// validate status code
		if ((status.isOk()) && 
				(res.getStatus() != StatusMessage.STATUS_OK)) {
			status.setStatus("UNKNOWN_STATUS", 0, null); 
		} 
		
		if (status.isOk()) {
			log.debug("Publish", "Publish Permissions Done.",
					new String []{"Response"},
					new Object [] {LogFormatter.describeParameters(res)});
		} else {
			log.warn("Publish", "Publish Permissions Failed.", new String []{"Status", "Response"}, 
					new Object[]{LogFormatter.describeParameters(status),
					LogFormatter.describeParameters(res)});
		}
	}

	public void addUserFromPolicy(AccountManager man) {
		String userName = man.getUsername();
		// Adds the account user with allow-all mode only when absent and AddRootUser is set; an
		// existing entry is never overwritten.
		if ((getUser(userName) == null) && (isAddRootUser())) {
			AccessModePolicy policy = new AccessModePolicy();
			policy.setGroup(userName);
			policy.setMode(AccessModePolicy.MODE_ALLOW_ALL);
			addUser(policy);
		}
	}

	public DeviceInfo buildClientInfo() {
		DeviceInfo ci = new DeviceInfo();

		WallCoolerSettings settings = getSettings();

		ci.setCvs(WallCoolerSettings.getInstance().getVersionInfo().getVersion());
		ci.setCuid(settings.getUid());

		ci.setName(getVpnName());
		ci.setDescription(getVpnDesc());
		ci.setType(getVpnType());
		ci.setPassword(getVpnHash());
		ci.setPcName(SystemUtil.getHostName());
		ci.setLang(SystemUtil.getLanguage());
		ci.setOs(SystemUtil.getOsName() + " " + SystemUtil.getOsVersion());

		// Without an active adapter the network fields stay unset.
		NetworkAdapter adapter = settings.getRouter().getAdapter();

		if (adapter != null) {
			ci.setNic(adapter.getDescription());
			ci.setAddress(adapter.getIPAddress());
			ci.setSubnet(adapter.getSubnetMask());
			ci.setMac(adapter.getMacAddress());
			ci.setGateway(adapter.getGatewayAddress());
		}

		return ci;
	}

	public UserPermissions buildUserList() {
		UserPermissions req = new UserPermissions();

		AccessModePolicy [] policies = getUsers();

		Vector<AccountProfile> list = new Vector<AccountProfile>();

		if (policies != null) {
			// Only each login is sent; modes and groups are not part of the request.
			for (AccessModePolicy profile : policies) {
				AccountProfile vpnProfile = new AccountProfile();

				vpnProfile.putString("LOGIN", profile.getGroup());

				list.addElement(vpnProfile);
			}
		}

		req.setVpnList(list);

		return req;

	}

	// /////////////////////////////////////////////////////////////
	// Accessors
	// /////////////////////////////////////////////////////////////

	public void addUser(AccessModePolicy policy) {
		// Keyed by login, and Hashtable throws on a null login. A repeated login copies the new
		// policy into the stored object, so references already held see the update.
		synchronized (users) {
			String userName = policy.getGroup();
			AccessModePolicy currPolicy = users.get(userName);
			if (currPolicy == null) {
				users.put(userName, policy);
			} else {
				currPolicy.copyFrom(policy);
			}
		}
	}

	public boolean hasUser(String userName) {
		boolean result = false;
		
		if (getUser(userName) != null) {
			result = true;
		} 
		
		return result;
	}

	public AccessModePolicy getUser(String userName) {

		// Hashtable rejects null keys, so a null name is answered here.
		return (userName != null) ? users.get(userName)
				: null;
	}

	public void removeUser(String userName) {
		synchronized (users) {
			users.remove(userName);

		}
	}

	public void clearUsers() {
		synchronized (users) {
			users.clear();
		}
	}

	public AccessModePolicy [] getUsers() {
		synchronized (users) {
			// Returns a new array, so callers can iterate without holding the lock.
			return users.values().toArray(new AccessModePolicy[] {});
		}
	}

	public void replaceUsers(AccessModePolicy[] list) {
		int userMax = WallCoolerSettings.getInstance().getAccountManager().getAccountInfo()
				.getUserCount();
		// An oversized list is rejected whole, leaving the current users untouched.
		if ((list != null) && (list.length > userMax)) {
			log.log(Level.SEVERE, "Add", "Cannot add users, max reached", "Size", Integer.valueOf(
					userMax));
			return;
		}

		boolean changed = false;

		// Only additions and removals set changed; updating an existing login alone does not
		// publish.
		synchronized (users) {
			// add or update users
			if (list != null) {
				for (AccessModePolicy policy : list) {
					AccessModePolicy currPolicy = getUser(policy.getGroup());
					if (currPolicy == null) {
						addUser(policy);
						changed = true;
					} else {
						currPolicy.copyFrom(policy);
					}
				}
				
				// drop users missing from the new list
				Iterator<AccessModePolicy> itr = users.values().iterator();
				while (itr.hasNext()) {
					AccessModePolicy currPolicy = itr.next();
					boolean found = false;
					for (AccessModePolicy policy : list) {
						if (StringPadder.isEqual(currPolicy.getGroup(), policy.getGroup())) {
							found = true;
							break;
						}
					}
					
					if (!found) {
						itr.remove();
						changed = true;
					} 
				}
			} else if (users.size() > 0) {
				users.clear();
				changed = true;
			}
		}
		
		// Publishing runs outside the lock, so the network call does not hold up access to users.
		if (changed) {
			publishPermissions();
		}
	}

	public OperationStatus checkUser(String userName) {
		OperationStatus status = new OperationStatus();

		CheckUserRequest req = new CheckUserRequest();
		req.setUserLogin(userName);

		ExtendedStatusCodes res = new ExtendedStatusCodes();

		getSettings().getAccountManager().executeDefaultRequest(status, req, res);

		// Captured before the status code check, so the logging below follows the transport result
		// only.
		boolean done = status.isOk();
		// validate status code
		if ((status.isOk()) && (res.getStatus() != StatusMessage.STATUS_OK)) {
			// STATUS_USER_NOT_FOUND gets its own error key and carries the name; any other non-zero code
			// becomes UNKNOWN_STATUS.
			if (res.getStatus() == ExtendedStatusCodes.STATUS_USER_NOT_FOUND) {
				status.setStatus("ACCOUNT_USER_NOT_FOUND", -1, null); 
				status.putString("NAME", userName);
			} else {
				status.setStatus("UNKNOWN_STATUS", 0, null); 
			}
		} 

		// log response
		if (done) {
			log.debug("Publish", "Check user Done.",
					new String []{"Response"},
					new Object [] {LogFormatter.describeParameters(res)});
		} else {
			log.warn("Publish", "Check User Failed.", new String []{"Status", "Response"}, 
					new Object[]{LogFormatter.describeParameters(status),
					LogFormatter.describeParameters(res)});
		}

		return status;
	}

	@Override
	public void writeConfig(Document document, Element currentEl) {
		currentEl.setAttribute(NAME_ATTR, getVpnName());
		currentEl.setAttribute(DESC_ATTR, getVpnDesc());
		currentEl.setAttribute(HASH_ATTR, getVpnHash());
		XmlHelper.setIntAttribute(currentEl, TYPE_ATTR, getVpnType());
		XmlHelper.setBooleanAttribute(currentEl, ADD_ROOT_USER_ATTR, isAddRootUser());
		XmlHelper.setBooleanAttribute(currentEl, ALLOW_NRCA_ATTR, isAllowNrca());
		
		// The lock is held so concurrent changes cannot alter the map during iteration.
		synchronized (users) {
			for (AccessModePolicy policy : users.values()) {
				Element userPermsEl = document.createElement(USER_PERMS_TAG);
				currentEl.appendChild(userPermsEl);
				AccountProfile.writeElement(userPermsEl, policy);
			}
		}
	}

	@Override
	public void readConfig(Document document, Element currentEl) {
		// Clears first so that loading replaces the users instead of merging with them.
		clearUsers();
		setVpnName(currentEl.getAttribute(NAME_ATTR));
		setVpnDesc(currentEl.getAttribute(DESC_ATTR));
		setVpnHash(currentEl.getAttribute(HASH_ATTR));
		// Missing attributes default to type 0, AddRootUser true and AllowNRCA false.
		setVpnType(XmlHelper.getIntAttribute(currentEl, TYPE_ATTR, 0));
		setAddRootUser(XmlHelper.getBooleanAttribute(currentEl, ADD_ROOT_USER_ATTR,
				true));
		setAllowNrca(XmlHelper.getBooleanAttribute(currentEl, ALLOW_NRCA_ATTR,
				false));
		
		NodeList permEls = XmlHelper.getChildElements(currentEl, USER_PERMS_TAG);
		if (permEls != null) {
			for (int i = 0; i < permEls.getLength(); i++) {
				Element userPermsEl = (Element) permEls.item(i);
				AccessModePolicy policy = new AccessModePolicy();
				AccountProfile.readElement(userPermsEl, policy);
				// Duplicate logins merge through addUser, with the later element copied onto the
				// earlier entry.
				addUser(policy);
			}
		}
	}

	@Override
	public String getName() { 
		return SETTINGS_TAG;
	}

}
