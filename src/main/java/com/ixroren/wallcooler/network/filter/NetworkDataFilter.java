package com.ixroren.wallcooler.network.filter;

import com.obmevel.client.web.flags.PermissionFlags;
import com.obmevel.util.log.ActivityLogger;
import com.obmevel.util.net.IpAddress;
import com.obmevel.util.config.Configurable;
import com.ixroren.arp.IpRouter;
import com.ixroren.transport.Subnet;
import com.ixroren.wallcooler.core.WallCoolerSettings;
import com.ixroren.wallcooler.format.StatusFormatter;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Level;

import net.obmevel.xjpcap.NetworkAdapter;
import net.sourceforge.jpcap.B.G;
import net.sourceforge.jpcap.B.T;
import net.sourceforge.jpcap.B.U;
import net.sourceforge.jpcap.B.Y;
import net.sourceforge.jpcap.B.d;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The Network Data Filter is a class which contains a list of NetworkDataProtocolFilter's,
 * a mask, addresses, filter listeners who are notified when the filter is changed,
 * and the ability to serialize its protocol filters to XML.
 */
public class NetworkDataFilter implements PermissionFlags, Configurable {
	/**
	 * Index used to set or get the local address
	 */
	public static final int LOCAL_ADDRESS = 0;
	/**
	 * Index used to set or get the local mask
	 */
	public static final int LOCAL_MASK = 1;
	/**
	 * Index used to set or get the network address
	 */
	public static final int NETWORK_ADDRESS = 2; 
	/**
	 * Index used to set or get the network mask
	 */
	public static final int NETWORK_MASK = 3;
	/**
	 * Index used to set or get the remote address
	 */
	public static final int REMOTE_ADDRESS = 4;

	private ActivityLogger	logger	= new ActivityLogger();

	/**
	 * Slots are indexed by LOCAL_ADDRESS through REMOTE_ADDRESS. A value of 0 means unset:
	 * formatAddress turns 0 into null, so buildFilter returns null until both the local and remote
	 * addresses are set.
	 */
	private long[] addresses; // the addresses indexed by the constants above
	private boolean ignoreLocal;
	private boolean includeBroadcast;

	/** Protocol filters, keyed by their protocol type */
	private Hashtable<Integer,NetworkDataProtocolFilter> protocolFilters;
	private Vector<FilterListener> listeners;

	public static final String NAME = "NetworkDataFilter";

	/**
	 * Instantiates the filter
	 */
	public NetworkDataFilter() {
		protocolFilters = new Hashtable<Integer,NetworkDataProtocolFilter>();
		// Sized to the five index constants. A new index constant needs a larger array, or
		// setAddress and getAddress will throw ArrayIndexOutOfBoundsException for it.
		addresses = new long[5];
		for (int index = 0; index < addresses.length; index++)
			addresses[index] = 0;
		ignoreLocal = false;
		includeBroadcast = false;
		listeners = new Vector<FilterListener>();
	}

	/**
	 * Obtains the capture manager for this filter
	 * @return the capture manager (which is an IpRouter) for this filter
	 */
	public IpRouter getCaptureManager() {
		return WallCoolerSettings.getInstance().getRouter();
	}
	/**
	 * Sets one of the addresses for the filter
	 * 
	 * @param type one of LOCAL_ADDRESS, LOCAL_MASK, NETWORK_ADDRESS, NETWORK_MASK, REMOTE_ADDRESS
	 * @param address the address, in long format
	 */
	public void setAddress(int type, long address) {
		// There is no range check here, so a type outside 0..4 throws
		// ArrayIndexOutOfBoundsException.
		addresses[type] = address;
	}

	/**
	 * Obtains one of the addresses for the filter
	 * 
	 * @param type one of LOCAL_ADDRESS, LOCAL_MASK, NETWORK_ADDRESS, NETWORK_MASK, REMOTE_ADDRESS
	 * @return the address or mask for the specified type
	 */
	public long getAddress(int type) {
		return addresses[type];
	}

	/**
	 * Gets whether this filter ignores local connections
	 * @return true if this filter ignores local connections
	 */
	public boolean isIgnoreLocal() {
		return ignoreLocal;
	}

	/**
	 * Sets whether this filter ignores local connections
	 * 
	 * @param ignoreLocal 
	 */
	public void setIgnoreLocal(boolean ignoreLocal) {
		this.ignoreLocal = ignoreLocal;
	}

	/**
	 * Sets whether broadcast packets are included by this filter
	 * 
	 * @param includeBroadcast if true includes broadcast packets
	 */
	public void setIncludeBroadcast(boolean includeBroadcast) {
		this.includeBroadcast = includeBroadcast;
	}

	/**
	 * Gets whether this filter includes broadcast packets
	 * @return true if this filter includes broadcast packets
	 */
	public boolean isIncludeBroadcast() {
		return includeBroadcast;
	}

	/**
	 * Returns null for 0, so an unset address makes buildFilter give up instead of formatting it.
	 */
	private String formatAddress(long address) {
		String result = null;
		if (address != 0) result = IpAddress.longToIp(address);
		return result;
	}

	/**
	 * Gets whether the specified address is a network address or the address of the remote
	 * host for this filter
	 * 
	 * @param address address, in long format
	 * @return true if the specified address is a network address or the address of the remote
	 * host for this filter
	 */
	public boolean isNetworkOrRemote(long address) {
		return address == getAddress(NETWORK_ADDRESS) || address == getAddress(REMOTE_ADDRESS);
	}

	/**
	 * Creates a packet capture filter string from the parameters in this filter
	 * 
	 * @param protocolMask bit mask of protocols: 1 = udp, 2 = tcp, 4 = icmp, 8 = arp
	 * @param routes routes to include in the JPcap filter
	 * @return the filter specified by this filter and the input parameters, or null if none
	 */
	public String buildFilter(int protocolMask, Vector<Subnet> routes) {
		String filter = "";
		// The adapter comes from the settings singleton. A null adapter, like a missing local or
		// remote address, makes the result null.
		NetworkAdapter adapter = getCaptureManager().getAdapter();
		String localAddress = formatAddress(getAddress(LOCAL_ADDRESS));
		long remoteAddressLong = getAddress(REMOTE_ADDRESS);
		String remoteAddress = formatAddress(remoteAddressLong);

		if (!(localAddress == null || remoteAddress == null || adapter == null)) {
			String buffer = "";
			// Keywords are always emitted in the order arp, tcp, udp, icmp, whatever the bit
			// values are. They are joined with " or " and parenthesized only when there is more
			// than one. For example, mask 3 gives "(tcp or udp)" and mask 2 gives "tcp".
			if ((protocolMask & 8) > 0) buffer = buffer + (buffer.length() > 0 ? " or " : "") + "arp";
			if ((protocolMask & 2) > 0) buffer = buffer + (buffer.length() > 0 ? " or " : "") + "tcp";
			if ((protocolMask & 1) > 0) buffer = buffer + (buffer.length() > 0 ? " or " : "") + "udp";
			if ((protocolMask & 4) > 0) buffer = buffer + (buffer.length() > 0 ? " or " : "") + "icmp";
			if (buffer.indexOf("or") > 0) buffer = "(" + buffer + ")";
			String protocols = buffer;

			buffer = "";
			Subnet address;
			for (int index = 0; index < routes.size(); index++) {
				address = routes.elementAt(index);
				// Only network routes go here, each as "net <address> mask <netmask>" joined with
				// " or ". Host routes are collected by the next loop.
				if (!address.isHostRoute()) {
					if (buffer.length() > 0) buffer = buffer + " or ";
					buffer = buffer + "net " + address.getNetworkAddressString() + " mask " + address.getNetmask();
				}
			}
			String networks = buffer;

			buffer = "";
			for (int index = 0; index < routes.size(); index++) {
				address = routes.elementAt(index);
				// A host route to the remote address is skipped, because the remote address is
				// always added as its own dst clause below.
				if (address.isHostRoute() && address.getAddressValue() != remoteAddressLong) {
					if (buffer.length() > 0) buffer = buffer + " or ";
					buffer = buffer + address.getAddress();
				}
			}
			String hosts = buffer;

			buffer = "";
			// Traffic from the local computer to the listed networks and hosts,
			// ie, "(src net 192.168.2.100 and (dst net 192.168.5.3))"
			if (networks.length() > 0 || hosts.length() > 0) {
				buffer = buffer + "(src net " + localAddress + " and (";
				// Add any network addresses to the filter.
				if (networks.length() > 0) buffer = buffer + "(dst " + networks + ")";
				// Add any host addresses to the filter.
				if (hosts.length() > 0) buffer = buffer + (networks.length() > 0 ? " or " : "") + "(dst net " + hosts + ")";
				buffer = buffer + ")) or ";
			}

			buffer = buffer + "(";
			// Communicate normally with the remote address
			buffer = buffer + "dst net " + remoteAddress;
			// In addition, accept packets directed to the adapter's wildcard-masked address
			if (isIncludeBroadcast() && !isIgnoreLocal()) 
				buffer = buffer + " or dst net " + IpAddress.longToIp(IpAddress.wildcardMask(adapter.getIPAddress(), adapter.getSubnetMask()));
			buffer = buffer + ")";
			networks = buffer;

			// Final shape: protocols and (local-source clause or remote-destination clause).
			filter = protocols + " and " + "(" + networks + ")";
		}
		// Null tells the caller that no filter could be built.
		if (filter.length() == 0) filter = null;
		return filter;
	}

	/**
	 * Adds a reference to the specified NetworkDataProtocolFilter, keyed by its protocol type
	 * 
	 * @param protocolFilter the NetworkDataProtocolFilter instance to add
	 */
	public void addProtocolFilter(NetworkDataProtocolFilter protocolFilter) {
		// The owner is set first so the protocol filter can read this filter's addresses. A second
		// filter with the same protocol type replaces the first in the table.
		protocolFilter.setOwner(this);
		protocolFilters.put(protocolFilter.getProtocolType(), protocolFilter);
	}

	/**
	 * Obtains the protocol filter for the specified protocol
	 * 
	 * @param protocol the protocol type, e.g., 2 for TCP
	 * @return the NetworkDataProtocolFilter instance resolved from the protocol type, or null
	 */
	public NetworkDataProtocolFilter getProtocolFilter(int protocol) {
		// Returns null when no filter is registered for the type.
		return protocolFilters.get(protocol);
	}

	/**
	 * Take the packet and find a ProtocolFilter instance based on its protocol
	 * output from jpcap
	 * 
	 * @param packet a jpcap protocol packet
	 * @return the ProtocolFilter instance resolved from the packet
	 */
	public NetworkDataProtocolFilter findProtocolFilter(d packet) {
		// protocol types: 1 = UDP, 2 = TCP, 4 = ICMP (see protocolName)
		NetworkDataProtocolFilter protocolFilter = null;
		// Each packet class maps to one protocol type key. Any other class yields null, which
		// acceptPacket treats as a refusal.
		if (packet instanceof U) {
			protocolFilter = getProtocolFilter(2);
		} else if (packet instanceof T) {
			protocolFilter = getProtocolFilter(1);
		} else if (packet instanceof Y) {
			protocolFilter = getProtocolFilter(4);
		}
		return protocolFilter;
	}

	/**
	 * Obtains the ProtocolFilter instances of this filter
	 * @return the ProtocolFilter instances of this filter
	 */
	public Collection<NetworkDataProtocolFilter> getProtocolFilters() {
		return protocolFilters.values();
	}

	/**
	 * Converts the protocol constant to a human-readable string
	 * 
	 * @param constant the protocol constant
	 * @return the protcol name, or <code>"<Unknown>"</code>
	 */
	public static String protocolName(int constant) {
		String protocol = "<Unknown>";
		if (constant == 2) {
			protocol = "TCP";
		} else if (constant == 1) {
			protocol = "UDP";
		} else if (constant == 4) {
			protocol = "ICMP";
		}
		return protocol;
	}

	/**
	 * Passes the packet to the protocol filter for its protocol to determine whether it
	 * is accepted, e.g., a UDP packet is passed to a UDP filter, a TCP packet is passed to TCP filter...
	 * 
	 * @param packet a jpcap packet (T, U, etc)
	 * @param isOutgoing true if the packet is outgoing
	 * @return true if the packet was accepted by the filter
	 */
	public boolean acceptPacket(d packet, boolean isOutgoing) {
		boolean accept = false;
		// Packets that are not G are refused before lookup and are not logged.
		if (!(packet instanceof G)) return false;
		NetworkDataProtocolFilter protocolFilter = findProtocolFilter(packet);
		
		if (protocolFilter != null) {
			// With no protocol filter registered for the packet's type, accept stays false.
			accept = protocolFilter.acceptPacket(packet, isOutgoing);
		}

		// The level check avoids building the describe strings when FINE is off. protocolFilter
		// may be null at this point.
		if (!accept && logger.isLoggable(Level.FINE)) {
			logger.debug(
					"Protocol Filter",
					"Packet Refused",
					new String[] { "Protocol", "Packet" },
					new Object[] { StatusFormatter.describeBinding(protocolFilter), StatusFormatter.describePacket(packet) });
		}

		return accept;
	}

	/**
	 * Checks to see is at least 1 Protocol filter will allow for this address
	 * 
	 * @param address the address of the data
	 * @return true if the address is the remote address or a protocol filter accepts it
	 */
	public boolean acceptsAddress(long address) {
		boolean ok = false;
		// The remote address always passes, regardless of the protocol filters. Otherwise one
		// accepting protocol filter is enough. With no protocol filters the result is false.
		if (getAddress(REMOTE_ADDRESS) == address) ok = true;
		else {
			for (Iterator<NetworkDataProtocolFilter> i = getProtocolFilters().iterator(); i.hasNext();) {
				NetworkDataProtocolFilter protocolFilter = i.next();
				ok = protocolFilter.acceptsAddress(address);
				if (ok) break;
			}
		}
		return ok;
	}

	/**
	 * Adds a filter listener. Listeners will be notified of changes to this filter
	 *  
	 * @param listener a FilterListener who will receive notifications when the filter changes
	 */
	public synchronized void addListener(FilterListener listener) {
		// Duplicates are ignored, so a listener is notified once per change.
		if (!listeners.contains(listener)) listeners.addElement(listener);
	}

	/**
	 * Removes a filter listener. Listeners will be notified of changes to this filter
	 * @param listener a FilterListener who will no longer receive notifications when the filter changes
	 */
	public synchronized void removeListener(FilterListener listener) {
		if (listeners.contains(listener)) listeners.removeElement(listener);
	}

	/**
	 * Notifies all listeners of the source of any changes to the filter
	 * @param source a NetworkDataProtocolFilter instance, such as TcpFilter
	 */
	public void notifyListeners(NetworkDataProtocolFilter source) {
		// Listeners are called in the order they were added, on the caller's thread, from a copy
		// of the list, so a listener that is removed meanwhile does not skip another.
		FilterListener[] list = listeners.toArray(new FilterListener[0]);
		for (int index = 0; index < list.length; index++) {
			FilterListener listener = list[index];
			listener.onFilterChanged(this, source);
		}
	}

	 @Override
	 public void writeConfig(Document owner, Element node) {
		 Element e;
		 Collection<NetworkDataProtocolFilter> col = getProtocolFilters();
		 // Each protocol filter becomes a child element named by its getTagName. The order follows
		 // Hashtable iteration and is not fixed.
		 for (NetworkDataProtocolFilter f : col) {
			 e = owner.createElement(f.getTagName());
			 f.serialize(owner, e);
			 node.appendChild(e);
		 }
	 }
	 
	 @Override
	 public void readConfig(Document owner, Element node) {
		 // getElementsByTagName matches all descendants, not only direct children. Elements are
		 // matched to already registered filters by protocol type. Unknown types are skipped and
		 // nothing new is created, so filters must be added before this runs.
		 NodeList col = node.getElementsByTagName(NetworkDataProtocolFilter.TAG);
		 if (col != null) {
			 for (int i = 0; i < col.getLength(); i++) {
				 Element e = (Element)col.item(i);
				 int protocolType = NetworkDataProtocolFilter.readProtocolType(e); 
				 NetworkDataProtocolFilter f = getProtocolFilter(protocolType);
				 if (f != null) {
					 f.deserialize(owner, e);
				 }
			 }
		 }
	 }

	@Override
	public String getName() {
		return NAME;
	}

}
