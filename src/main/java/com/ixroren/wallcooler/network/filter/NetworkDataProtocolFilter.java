package com.ixroren.wallcooler.network.filter;

import com.obmevel.util.StringPadder;
import com.obmevel.util.log.ActivityLogger;
import com.obmevel.util.net.IpAddress;
import com.obmevel.util.net.MacAddress;
import com.obmevel.util.xml.XmlHelper;
import com.ixroren.wallcooler.capture.filter.PacketFilter;
import com.ixroren.wallcooler.format.StatusFormatter;

import java.util.Hashtable;
import java.util.logging.Level;

import net.sourceforge.jpcap.B.G;
import net.sourceforge.jpcap.B.T;
import net.sourceforge.jpcap.B.d;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 
 * The NetworkDataProtocolFilter is for creating protocol filters, such as TcpFilter.
 * It is owned by a NetworkDataFilter, which provides the addresses it works with.
 */
public abstract class NetworkDataProtocolFilter {

	/**
	 * Flag for no accept
	 */
	private static final int FLAG_NONE = 0; 
	/** 
	 * Flag for accept inbound packets
	 */
	private static final int FLAG_INBOUND = 1;
	/**
	 * Flag for accept outbound packets
	 */
	private static final int FLAG_OUTBOUND = 2; 
	/**
	 * Flag for accept local packets
	 */
	private static final int FLAG_LOCAL = 4; 
	/**
	 * Flag for accept remote computer packets
	 */
	private static final int FLAG_REMOTE = 8; 
	/**
	 * Flag for accept broadcast packets
	 */
	private static final int FLAG_BROADCAST = 16;
	
	protected ActivityLogger logger = new ActivityLogger();

	private int protocolType = 0;

	private boolean enabled = true;

	private NetworkDataFilter owner = null;

	/**
	 * All access flags start cleared. The whole bit set is stored as the NetworkAccess attribute.
	 */
	private int flags = FLAG_NONE;

	/**
	 * Keyed by port. One PacketFilter can appear under several ports.
	 */
	private Hashtable<Integer,PacketFilter> rules = new Hashtable<Integer,PacketFilter>();
 
	/**
	 * Creates a protocol filter for the specified protocol type
	 *
	 * @param protocol the protocol constant, or 0 for none
	 */
	public NetworkDataProtocolFilter(int protocol) {
		setProtocolType(protocol);
	}
	
	/**
	 * A route other than the local address is decided by the outbound flag. The local address is
	 * decided by the inbound flag, unless it also equals the remote address, in which case the
	 * result is false.
	 */
	public boolean acceptsRoute(long route) {
		boolean accept = false;
		
		// The owner must be set, normally by addProtocolFilter, or this throws
		// NullPointerException.
		long remoteAddress = getOwner().getAddress(NetworkDataFilter.REMOTE_ADDRESS);
		long localAddress = getOwner().getAddress(NetworkDataFilter.LOCAL_ADDRESS);
		
		if (localAddress != route) {
			accept = isAllowOutbound(); 
		} else if (remoteAddress != route) {
			accept = isAllowInbound(); 
		}

		return accept;
	}
	
	private void setFlag(int flag, boolean isOn) {
		if (isOn)
			flags |= flag;
		else
			flags &= ~flag;
	}
	
	/**
	 * Gets whether the specified flag is set
	 * 
	 * @param flag one of FLAG_LOCAL, FLAG_NONE, etc.
	 * @return true if the flag is set
	 */
	private boolean hasFlag(int flag) {
		// A multi-bit mask requires every bit. hasFlag(FLAG_NONE) is always true, because flags &
		// 0 == 0.
		return (flags & flag) == flag;
	}
	
	/**
	 * Sets all the flags to the specified flags
	 * 
	 * @param flags the flags to use 
	 */
	private void setFlags(int flags) {
		this.flags = flags;
	}

	private int getFlags() {
		return flags;
	}

	/**
	 * Sets whether inbound packets are allowed
	 * @param enable if true allows inbound packets to this filter
	 */
	public void setAllowInbound(boolean enable) {
		setFlag(FLAG_INBOUND, enable);
	}

	/**
	 * Gets whether inbound packets are allowed by this filter
	 * @return if true allows inbound packets to this filter
	 */
	public boolean isAllowInbound() {
		return hasFlag(FLAG_INBOUND);
	}

	/**
	 * Sets whether outbound packets are allowed
	 * @param enable if true allows outbound packets from this filter
	 */
	public void setAllowOutbound(boolean enable) {
		setFlag(FLAG_OUTBOUND, enable);
	}

	/**
	 * Gets whether outbound packets are allowed by this filter
	 * @return true if allowed
	 */
	public boolean isAllowOutbound() {
		return hasFlag(FLAG_OUTBOUND);
	}

	/**
	 * Sets whether data to/from the local computer is handled by this filter
	 * @param enable if true allows data from the local computer to be handled by this filter
	 */
	public void setAllowLocal(boolean enable) {
		setFlag(FLAG_LOCAL, enable);
	}

	/**
	 * Gets whether data to/from the local computer is allowed by this filter
	 * @return true if allowed
	 */
	public boolean isAllowLocal() {
		return hasFlag(FLAG_LOCAL);
	}

	/**
	 * Sets whether data to/from the remote computer is handled by this filter
	 * @param enable if true allows data from the remote computer to be handled by this filter
	 */
	public void setAllowRemote(boolean enable) {
		setFlag(FLAG_REMOTE, enable);
	}

	/**
	 * Gets whether data to/from the remote computer is allowed by this filter
	 * @return true if allowed
	 */
	public boolean isAllowRemote() {
		return hasFlag(FLAG_REMOTE);
	}

	/**
	 * Sets whether data to/from broadcasts are allowed by this filter
	 * @param enable if true allows data broadcasts to be handled by this filter
	 */
	public void setAllowBroadcast(boolean enable) {
		setFlag(FLAG_BROADCAST, enable);
	}

	/**
	 * Gets whether data broadcasts are allowed by this filter
	 * @return true if allowed
	 */
	public boolean isAllowBroadcast() {
		return hasFlag(FLAG_BROADCAST);
	}
	
	/**
	 * Sets the owning filter for this protocol filter
	 * @param filter the NetworkDataFilter that owns this ProtocolFilter
	 */
	public void setOwner(NetworkDataFilter filter) {
		owner = filter;
	}

	/**
	 * Gets the filter that owns this ProtocolFilter
	 * @return this protocolFilter's NetworkDataFilter owner
	 */
	public NetworkDataFilter getOwner() {
		return owner;
	}

	/**
	 * Sets the protocol type this filter uses to determine how to handle packets
	 * @param protocol Sets the protocol type for this NetworkDataProtocolFilter
	 */
	public void setProtocolType(int protocol) {
		protocolType = protocol;
	}

	/**
	 * Gets the protocol type used by this filter to determine how to handle packets
	 * @return the protocol type of this NetworkDataProtocolFilter
	 */
	public int getProtocolType() {
		return protocolType;
	}

	/**
	 * Sets whether this filter is enabled
	 * @param enabled if true is enabled
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Gets whether this filter is enabled
	 * @return true if enabled
	 */
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Determines whether the specified type matches one used by this filter
	 * @param type the protocol type bits to match
	 * @return true if the specified protocol type matches one used by this filter
	 */
	public boolean matchesProtocolType(int type) {
		// Any shared bit matches. For example, type 3 matches 1 and 2, and type 0 matches nothing.
		return (getProtocolType() & type) > 0;
	}

	/**
	 * Notifies all listeners of the owner of changes to this filter
	 */
	public void register() {
		// Requires an owner; without one this throws NullPointerException.
		getOwner().notifyListeners(this);
	}

	/**
	 * Adds a packet filter for each of its ports
	 * @param filter the PacketFilter to add to this filter's chain
	 */
	protected void addRule(PacketFilter filter) {
		// A later rule replaces an earlier one for the same port.
		int[] ports = filter.getPorts();
		for (int i = 0; i < ports.length; i++)
			rules.put(ports[i], filter);
		filter.setParent(this);
	}

	/**
	 * Obtains the packet filter for the specified port
	 * @param port the port associated with the desired packet filter
	 * @return the packet filter associated with the specified port
	 */
	protected PacketFilter getRule(int port) {
		return rules.get(port);
	}

	/**
	 * Finds the packet filter associated with one of the packet's ports,
	 * trying the second port if the first has none
	 * 
	 * @param packet the packet containing the port information for the desired packet filter
	 * @return the associated packet filter for the specified packet, or null
	 */
	protected PacketFilter findRule(G packet) {
		PacketFilter rule = null;
		// Only T packets are looked up by port. All other packets get no rule.
		if (packet instanceof T) {
			T udpPacket = (T) packet;
			rule = getRule(udpPacket.j());
			if (rule == null) rule = getRule(udpPacket.l());
		}
		return rule;
	}

	/**
	 * Identifies whether to accept the specified broadcast packet based on its rule
	 *
	 * @param packet the IP or MAC packet to analyze
	 * @return true if the packet is Acceptable, otherwise false
	 */
	public boolean acceptsPacket(G packet) {
		boolean accept = false;
		PacketFilter rule = findRule(packet);
		// Broadcast acceptance needs all of these: neither includeBroadcast nor ignoreLocal set on
		// the owner, a rule for the packet's port, and a broadcast MAC destination. The rule's
		// enabled state then decides.
		if (!(getOwner().isIncludeBroadcast() || getOwner().isIgnoreLocal())) 
			if (rule != null && MacAddress.isBroadcast(packet.H()))
				accept = rule.isEnabled();

		return accept;
	}

	/**
	 * Reroutes this packet to the local address.
	 * @param packet the packet whose route we are changing
	 */
	private void applyRoute(G packet) {
		NetworkDataFilter ownerFilter = getOwner();
		long localAddress = ownerFilter.getAddress(NetworkDataFilter.LOCAL_ADDRESS);
		long localNetmask = ownerFilter.getAddress(NetworkDataFilter.LOCAL_MASK);
		packet.C(localAddress);
	}

	/**
	 * Decides whether to accept a packet between the local network and the remote
	 * computer when outbound data is allowed
	 * 
	 * @param packet the packet to accept or block
	 * @return true if accepted
	 */
	protected abstract boolean acceptsOutbound(G packet);

	/**
	 * Decides whether to accept a packet between the local network and the remote
	 * computer when local data is allowed
	 * 
	 * @param packet the packet to accept or block
	 * @return true if accepted
	 */
	protected abstract boolean acceptsLocal(G packet);

	/**
	 * Analyzes the packet to determine if it should be accepted (incoming or outgoing)
	 * 
	 * @param basePacket a jpcap packet, such as U or T
	 * @param isOutgoing true if the packet is outgoing
	 * @return true if the packet is accepted
	 */
	public boolean acceptPacket(d basePacket, boolean isOutgoing) {
		boolean accept = false;

		if (!(basePacket instanceof G)) return accept;

		G packet = (G) basePacket;

		long source = packet.Z();
		long destination = packet.T();

		NetworkDataFilter ownerFilter = getOwner();
		long localAddress = ownerFilter.getAddress(NetworkDataFilter.LOCAL_ADDRESS);
		long localNetmask = ownerFilter.getAddress(NetworkDataFilter.LOCAL_MASK);
		long networkAddress = ownerFilter.getAddress(NetworkDataFilter.NETWORK_ADDRESS);
		long networkMask = ownerFilter.getAddress(NetworkDataFilter.NETWORK_MASK);
		long remoteAddress = ownerFilter.getAddress(NetworkDataFilter.REMOTE_ADDRESS);

		// Read from the base packet, before the cast is used.
		long macDestination = basePacket.H();

		boolean debug = logger.isLoggable(Level.FINE);
		boolean verbose = logger.isLoggable(Level.FINEST);
		// A disabled filter refuses everything, including broadcasts, and logs nothing.
		if (!isEnabled()) return false;
		
		if (isOutgoing) {
			// Treat packets to the network address as packets to the remote computer
			if (destination == networkAddress) destination = remoteAddress;

			// Local Computer -> Broadcast
			if (source == localAddress && MacAddress.isBroadcast(macDestination)) {
				// acceptsPacket runs before C rewrites the packet. In the Local Network ->
				// Broadcast branch the order is reversed.
				accept = acceptsPacket(packet);
				packet.C(IpAddress.wildcardMask(networkAddress, networkMask));
				if (accept) if (verbose) logger.verbose("Filter", "Packet Accepted.", new String[] { "Type", "Packet" },
						new Object[] {
						StringPadder.pad("Local Computer -> Broadcast", 35, false),
						StatusFormatter.describePacket(packet) });
				if (!accept) if (debug) logger.debug("Filter", "Packet Refused.", new String[] { "Type", "Packet" },
						new Object[] {
						StringPadder.pad("Local Computer -> Broadcast", 35, false),
						StatusFormatter.describePacket(packet) });
			}

			// Local Computer -> Remote Computer
			else if (source == localAddress && destination == remoteAddress) {
				// Reached only for non-broadcast MAC destinations, because the broadcast branch is
				// tested first.
				accept = isAllowRemote();
				if (verbose) logger.verbose("Filter", "Packet Accepted.", new String[] { "Type", "Packet" },
						new Object[] {
						StringPadder.pad("Local Computer -> Remote Computer", 35, false),
						StatusFormatter.describePacket(packet) });
			}

			// Local Computer -> Remote Network
			else if (source == localAddress) {
				// Catches every other destination from the local address, so it must stay after
				// the remote check. It is decided by the broadcast flag.
				accept = isAllowBroadcast();
				if (verbose) logger.verbose("Filter", "Packet Accepted.", new String[] { "Type", "Packet" },
						new Object[] {
						StringPadder.pad("Local Computer -> Remote Network", 35, false),
						StatusFormatter.describePacket(packet) });
			}

			// Local Network => Remote Computer
			else if (destination == remoteAddress) {
				// With both flags set the packet is accepted without the subclass hook. With one
				// flag, that flag's hook decides. With neither, the packet is refused.
				if (isAllowOutbound() && isAllowLocal()) accept = true;
				else if (isAllowOutbound()) accept = acceptsOutbound(packet);
				else if (isAllowLocal()) accept = acceptsLocal(packet);
				if (accept) if (verbose) logger.verbose("Filter", "Packet Accepted.", new String[] { "Type", "Packet" },
						new Object[] {
						StringPadder.pad("Local Network -> Remote Computer", 35, false),
						StatusFormatter.describePacket(packet) });
				if (!accept) if (debug) logger.debug("Filter", "Packet Refused.", new String[] { "Type", "Packet" },
						new Object[] {
						StringPadder.pad("Local Network -> Remote Computer", 35, false),
						StatusFormatter.describePacket(packet) });
			}

			// Local Network -> Broadcast
			else if (MacAddress.isBroadcast(macDestination)) {
				// Here C runs before acceptsPacket, so the rule lookup and the log see the
				// rewritten packet.
				packet.C(IpAddress.wildcardMask(networkAddress, networkMask));
				accept = acceptsPacket(packet);
				if (accept) if (verbose) logger.verbose("Filter", "Packet Accepted.", new String[] { "Type", "Packet" },
						new Object[] {
						StringPadder.pad("Local Network -> Broadcast", 35, false),
						StatusFormatter.describePacket(packet) });
				if (!accept) if (debug) logger.debug("Filter", "Packet Refused.", new String[] { "Type", "Packet" },
						new Object[] {
						StringPadder.pad("Local Network -> Broadcast", 35, false),
						StatusFormatter.describePacket(packet) });
			} else if (debug) logger.debug("Filter", "Packet Refused.", new String[] { "Type", "Packet" }, new Object[] {
					StringPadder.pad("Local Network -> Remote Network", 35, false),
					StatusFormatter.describePacket(packet) });

		} else { // incoming

			// Remote Computer -> Local Computer
			if (destination == localAddress && source == remoteAddress) {
				accept = isAllowInbound();
				if (verbose) logger.verbose("Filter", "Packet Accepted.", new String[] { "Type", "Packet" },
						new Object[] {
						StringPadder.pad("Remote Computer -> Local Computer", 35, false),
						StatusFormatter.describePacket(packet) });
			}

			// Remote Network => Local Computer
			else if (destination == localAddress) {
				accept = isAllowInbound();
				if (verbose) logger.verbose("Filter", "Packet Accepted.", new String[] { "Type", "Packet" },
						new Object[] {
						StringPadder.pad("Remote Network -> Local Computer", 35, false),
						StatusFormatter.describePacket(packet) });
			}

			// Remote Computer => Broadcast
			else if (source == remoteAddress && MacAddress.isBroadcast(macDestination)) {
				// A refused packet is left unchanged. An accepted one is rewritten: with outbound
				// allowed, to the wildcard mask of the local address and netmask; otherwise
				// through applyRoute.
				accept = acceptsPacket(packet);
				if (accept) {
					if (isAllowOutbound()) {
						packet.C(IpAddress.wildcardMask(localAddress, localNetmask));
						accept = true;
					} else {
						applyRoute(packet);
						accept = true;
					}
				}
				if (accept) if (verbose) logger.verbose("Filter", "Packet Accepted.", new String[] { "Type", "Packet" },
						new Object[] {
						StringPadder.pad("Remote Computer -> Broadcast", 35, false),
						StatusFormatter.describePacket(packet) });
				if (!accept) if (debug) logger.debug("Filter", "Packet Refused.", new String[] { "Type", "Packet" },
						new Object[] {
						StringPadder.pad("Remote Computer -> Broadcast", 35, false),
						StatusFormatter.describePacket(packet) });
			}

			// Remote Computer -> Local Network
			else if (source == remoteAddress) {
				// Same flag rules as Local Network -> Remote Computer.
				if (isAllowOutbound() && isAllowLocal()) accept = true;
				else if (isAllowOutbound()) accept = acceptsOutbound(packet);
				else if (isAllowLocal()) accept = acceptsLocal(packet);
				if (accept) if (verbose) logger.verbose("Filter", "Packet Accepted.", new String[] { "Type", "Packet" },
						new Object[] {
						StringPadder.pad("Remote Computer -> Local Network", 35, false),
						StatusFormatter.describePacket(packet) });
				if (!accept) if (debug) logger.debug("Filter", "Packet Refused.", new String[] { "Type", "Packet" },
						new Object[] {
						StringPadder.pad("Remote Computer -> Local Network", 35, false),
						StatusFormatter.describePacket(packet) });
			}

			// Remote Network -> Broadcast
			else if (MacAddress.isBroadcast(macDestination)) {
				// The packet is rewritten only when accepted.
				accept = acceptsPacket(packet);
				if (accept) {
					applyRoute(packet);
					accept = true;
				}
				if (accept) if (verbose) logger.verbose("Filter", "Packet Accepted.", new String[] { "Type", "Packet" },
						new Object[] {
						StringPadder.pad("Remote Network -> Broadcast", 35, false),
						StatusFormatter.describePacket(packet) });
				if (!accept) if (debug) logger.debug("Filter", "Packet Refused.", new String[] { "Type", "Packet" },
						new Object[] {
						StringPadder.pad("Remote Network -> Broadcast", 35, false),
						StatusFormatter.describePacket(packet) });
			} else if (debug) logger.debug("Filter", "Packet Refused.", new String[] { "Type", "Packet" }, new Object[] {
					StringPadder.pad("Remote Network -> Local Network", 35, false),
					StatusFormatter.describePacket(packet) });
		}

		// An accepted packet must also pass the rule for its port, if there is one
		if (accept) {
			// A port rule can veto an accepted packet but never turns a refusal into an
			// acceptance. It sees the packet after any rewrite above.
			PacketFilter rule = findRule(packet);
			if (rule != null) accept = rule.filter(packet, isOutgoing);
		}

		return accept;
	}

	/**
	 * Checks to see is this filter will match this route
	 * 
	 * @param route the address of the data
	 * @return true if this filter matches the route
	 */
	public boolean acceptsAddress(long route) {
		// The default implementation matches any route
		return true;
	}
	
	public void serialize(Document owner, Element node) {
		// ProtocolType is written so that NetworkDataFilter.readConfig can match this element to
		// a registered filter.
		XmlHelper.setIntAttribute(node, ATTR_PROTOCOL_TYPE, getProtocolType());
		XmlHelper.setBooleanAttribute(node, ATTR_ENABLED, isEnabled());
		XmlHelper.setIntAttribute(node, ATTR_NETWORK_ACCESS, getFlags());
		logger.debug("Serialize", "OK");
	}
	
	// Reads the protocol type written by serialize
	public static int readProtocolType(Element node) {
		// Returns 0 when the attribute is absent.
		return XmlHelper.getIntAttribute(node, ATTR_PROTOCOL_TYPE, 0);
	}
	
	public void deserialize(Document owner, Element node) {
		// the protocol type is read by the caller to find this filter
		setEnabled(XmlHelper.getBooleanAttribute(node, ATTR_ENABLED));
		// The current flags are the default, so a missing attribute keeps them.
		setFlags(XmlHelper.getIntAttribute(node, ATTR_NETWORK_ACCESS, getFlags()));
		logger.debug("Unserialize", "OK");
	}

	public String getTagName() {
		return TAG;
	}
	
	/**
	 * Must equal the tag name NetworkDataFilter.readConfig searches for, or saved filters are not
	 * read back.
	 */
	public static final String TAG = "NetworkDataProtocolFilter";
	public static final String ATTR_PROTOCOL_TYPE = "ProtocolType";
	public static final String ATTR_ENABLED = "Enabled";
	public static final String ATTR_NETWORK_ACCESS = "NetworkAccess";

}
