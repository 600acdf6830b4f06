package com.ixroren.wallcooler.bridge2;

import com.obmevel.util.Diagnostics;
import com.obmevel.util.StringPadder;
import com.obmevel.util.status.OperationStatus;
import com.ixroren.model.DeviceInfo;
import com.ixroren.wallcooler.core.AppComponent;
import com.ixroren.wallcooler.core.WallCoolerSettings;
import com.ixroren.wallcooler.core.service.ServiceBase;
import com.ixroren.wallcooler.rpc.bridge.BridgeConstants;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The BridgeManager administrates the reference to all registered Bridges.
 */
public class BridgeManager extends AppComponent {

	/*---------------------------------------------------------------------
	 * 
	 * Bridge Manager Implementation
	 * 
	 *--------------------------------------------------------------------*/
	private final Hashtable<Integer, BridgeController> bridges = 
		new Hashtable<Integer, BridgeController>();
	

	/**
	 * Find the Bridge with the given Id.
	 * 
	 * @param hashId
	 * @return
	 */
	public BridgeController getBridge(int hashId) {
		return bridges.get(hashId);
	}
	
	/*---------------------------------------------------------------------
	 * 
	 * Automatic Connect
	 * 
	 *--------------------------------------------------------------------*/
	
	private static final String DISABLED_STATE = "DISABLED";

	private String accountId = null;
	
	private String accountHash = null;

	
	/**
	 * Disable AutoConnect.
	 */
	public void disableAutoConnect() {
		setAccountId(DISABLED_STATE);
		setAccountHash(null);
		
		Diagnostics.log("Bridge AutoConnect: Off");
	}
	
	/**
	 * Enable AutoConnect.
	 */
	public void enableAutoConnect(String accUid, String accHash) {

		/* Only update, if the account changed */
		if(!StringPadder.isEqual(accUid, getAccountId())
				|| !StringPadder.isEqual(accHash, getAccountHash())) {

			setAccountId(accUid);
			setAccountHash(accHash);
			
			Diagnostics.log("Bridge AutoConnect: On");
		}
	}

	
	private String getAccountId() {
		return accountId;
	}

	/**
	 * @param accountId
	 * 		The accountId to set.
	 */
	private void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	private String getAccountHash() {
		return accountHash;
	}			
	
	/**
	 * @param accountHash
	 * 		The accountHash to set.
	 */
	private void setAccountHash(String accountHash) {
		this.accountHash = accountHash;
	}
	
	
	/*---------------------------------------------------------------------
	 * 
	 * Connection Manager Implementation
	 * 
	 *--------------------------------------------------------------------*/
	
	public void closeAll() {
		Hashtable<Integer, BridgeController> copy = null;
		
		synchronized (bridges) {
			copy = (Hashtable<Integer, BridgeController>)bridges.clone();			
			bridges.clear();
		}
		
		for (BridgeController bridge : copy.values()) {
			bridge.close();
		}
		
		Diagnostics.refresh();
		
		notifyBridgeRemoved(null);
	}

	/**
	 * 
	 * @param conn
	 * @return
	 */
	public BridgeController createBridge(AdminConnection conn) {
		return createBridge(conn, true);
	}
	
	/**
	 * 
	 * @param conn
	 * @param register
	 * @return
	 */
	public BridgeController createBridge(
			AdminConnection conn, boolean register) {
		
		BridgeController bridge = new BridgeController(this);
		bridge.attach(conn);
		
		conn.setBridge(bridge);

		/* register the Services */
		bridge.registerService(
				ServiceBase.create(BridgeConstants.SERVICE_NETWORK));

		bridge.registerService(
				ServiceBase.create(BridgeConstants.SERVICE_RESERVED));

		bridge.registerService(
				ServiceBase.create(BridgeConstants.SERVICE_SOCKETS));
		
		bridge.registerService(
				ServiceBase.create(BridgeConstants.SERVICE_NAMES));		
		
		/* and add it to the list */
		if(register)
			addBridge(bridge);

		return bridge;
	}

	/**
	 * 
	 * @param cuid
	 * @return
	 */
	public BridgeController findBridge(String cuid) {
		synchronized (bridges) {
			for (BridgeController bridge : bridges.values()) {
				if(StringPadder.isEqual(
						bridge.getSettings().getCuid(), cuid)) {
					return bridge;
				}
			}
		}
		
		return null;
	}

	/**
	 * @return
	 */
	public Collection<BridgeController> getBridges() {
		return bridges.values();
	}

	/**
	 * @return
	 */
	public int getBridgeCount() {
		return bridges.size();
	}

	/**
	 * 
	 * @return
	 */
	public int[] getBridgeIds() {
		int[] ids = null;
		
		synchronized (bridges) {
			ids = new int[bridges.size()];
			
			int i=0;
			for (BridgeController bridge : bridges.values()) {
				ids[i] = bridge.getHashId();
				i++;
			}
		}

		return ids;
	}

	
	/**
	 * 
	 * @param bridge
	 */
	public boolean addBridge(BridgeController bridge) {
		
		boolean ok = false;
		synchronized (bridges) {
			int id = bridge.getHashId();
			if(bridges.get(id) == null) {
				bridges.put(id, bridge);
				ok = true;
			}
		}
		
		if(ok)
			notifyBridgeAdded(bridge);
		
		return ok;
	}

	/**
	 * 
	 * @param bridge
	 * @return
	 */
	public boolean removeBridge(BridgeController bridge) {
		
		boolean ok = false;
		synchronized (bridges) {
			int id = bridge.getHashId();
			if(bridges.get(id) != null) {
				bridges.remove(id);
				ok = true;
			}
		}
		
		Diagnostics.refresh();
		
		if(ok)
			notifyBridgeRemoved(bridge);
		
		return ok;
	}
	
	/**
	 * 
	 * @param bridges
	 */
	public void autoConnect(DeviceInfo[] bridges) {
		String accUid = getAccountId();
		
		if(bridges == null
				|| bridges.length <= 0 
				|| StringPadder.isEqual(accUid, DISABLED_STATE)
				|| getSettings().getAccountManager()
						.getAccountInfo().getMaxBridgeConnections() != 1) {
			
			return;
		}
		
		/* Open the first ILU */
		if(accUid == null) {
			for (DeviceInfo bridge : bridges) {
				if(bridge.isIlu()) {
					
					connectTo(true, bridge, bridge.getCuid(), null);
					break;
				}
			}
			
			return;
		}

		/* Login to the bridge of the account */
		for (DeviceInfo bridge : bridges) {
			if(StringPadder.isEqual(bridge.getCuid(), accUid)) {
				
				connectTo(bridge.isIlu(), bridge, accUid, getAccountHash());
				break;
			}
		}
	}

	/**
	 * 
	 * @param ilu
	 * @param bridge
	 * @param cuid
	 * @param hash
	 */
	private void connectTo(boolean ilu, 
			DeviceInfo bridge, String cuid, String hash) {

		int limit = WallCoolerSettings.getInstance()
			.getConnectionManager().getMinCxnAdminId();
		
		/* check Target Port */
		if(ilu && limit > bridge.getCxnAdminId()) {
			return;
		}
		
		OperationStatus resp = new OperationStatus();

		getSettings().getConnectionAcceptor().openConnection(
				resp, cuid, hash, true);
	}	
	

	/*---------------------------------------------------------------------
	 * 
	 * Load / Save Settings
	 * 
	 *--------------------------------------------------------------------*/
	
	/**
	 * Name of the Settings.
	 */
	public static final String BRIDGES_NAME = "Bridges";
	
	
	/** The account id */
	public static final String ACCOUNT_ID_ATTR = "ACCUID";

	/** The account hash */
	public static final String ACCOUNT_HASH_ATTR = "ACHASH";

	@Override
	public void writeConfig(Document doc, Element elem) {
	
		if(getAccountId() != null) {
			elem.setAttribute(ACCOUNT_ID_ATTR, getAccountId());			
		}
		if(getAccountHash() != null) {
			elem.setAttribute(ACCOUNT_HASH_ATTR, getAccountHash());
		}
	}

	@Override
	public void readConfig(Document doc, Element elem) {
		
		/* a missing attribute reads as "", written for a null value */
		String accountId = StringPadder.emptyToNull(elem.getAttribute(ACCOUNT_ID_ATTR));
		String accountHash = StringPadder.emptyToNull(elem.getAttribute(ACCOUNT_HASH_ATTR));
		
		if(StringPadder.isEqual(accountId, DISABLED_STATE)) {
			disableAutoConnect();
		} 
		else {
			enableAutoConnect(accountId, accountHash);
		}
	}

	@Override
	public String getName() {
		return BRIDGES_NAME;
	}	
	

	/*---------------------------------------------------------------------
	 * 
	 * Listener Implementation
	 * 
	 *--------------------------------------------------------------------*/
	
    private Vector<BridgeManagerListener> listeners
        = new Vector<BridgeManagerListener>();


    /**
     * @param l
     */
    public synchronized void addListener(BridgeManagerListener l) {
        if (!listeners.contains(l))
            listeners.addElement(l);
    }

    /**
     * 
     * @param l
     */
    public synchronized void removeListener(BridgeManagerListener l) {
        listeners.remove(l);
    }

	
    /**
     * 
     * @param bridge
     */
	private void notifyBridgeAdded(BridgeController bridge) {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.elementAt(i).onBridgeAdded(bridge);
        }
    }

	/**
	 * 
	 * @param bridge
	 */
	private void notifyBridgeRemoved(BridgeController bridge) {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.elementAt(i).onBridgeRemoved(bridge);
        }
    }
	
    /**
     * 
     * @param bridge
     * 		The bridge whose status changed.
     * @param serviceId
     */
    void notifyStatusChanged(
            BridgeController bridge, int serviceId) {
    	
        for(int i = 0; i < listeners.size(); i++) {
            listeners.elementAt(i).onBridgeStatusChange(
            		bridge, serviceId);
        }
    }


}
