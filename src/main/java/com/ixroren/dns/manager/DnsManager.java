package com.ixroren.dns.manager;

import com.obmevel.util.log.ActivityLogger;
import com.obmevel.util.net.IpAddress;
import com.obmevel.util.status.OperationStatus;
import com.ixroren.hosts.HostNameUtils;
import com.ixroren.hosts.HostsFileEditor;
import com.ixroren.arp.IpRouter;
import com.ixroren.arp.JxRoute;
import com.ixroren.arp.PacketHandler;
import com.ixroren.cache.AddressChecker;
import com.ixroren.cache.CacheEntry;
import com.ixroren.cache.CacheListener;
import com.ixroren.cache.TtlCache;
import com.ixroren.cache.ValueListener;
import com.ixroren.wallcooler.core.AppComponent;
import com.ixroren.wallcooler.format.StatusFormatter;

import java.io.IOException;
import java.text.MessageFormat;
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
import org.xbill.DNS.Flags;
import org.xbill.DNS.Header;
import org.xbill.DNS.Message;
import org.xbill.DNS.Rcode;
import org.xbill.DNS.Record;
import org.xbill.DNS.Section;
import org.xbill.DNS.Type;

/**
 * DnsManager wraps the packet filter chain and maintains the state
 * information about known addresses. Its main task is to track the
 * hosts queried from this PC and to check their reachability and
 * port availability to groom the cache.
 *
 */
public class DnsManager extends AppComponent
{
  private final ActivityLogger log = new ActivityLogger("com.ixroren.B.A.A");

  /** Capture filter format */
  private static final String filterFormat = 
    "(net {0}) and ((udp port 53) || (tcp[tcpflags] & tcp-syn > 0) || icmp)";

  /** Host names mapped to IP addresses */
  private TtlCache cache = new TtlCache();

  /** Async checker for name and port */
  private AddressChecker checker = new AddressChecker();

  /** Whitelist of host names */
  private HostsFileEditor accessList = new HostsFileEditor();

  /** Jpcap chain */
  private JxRoute filterChain = new JxRoute();

  /** Parent runtime context */
  private IpRouter context = null;

  /** Display constants */
  private static final String dnsLabel  = "DNS    ";
  private static final String echoLabel = "Echo   ";
  private static final String tcpSynLabel = "TCPSyn ";

  /** Named event listeners */
  private final Vector<ManagerListener> listeners = new Vector<ManagerListener>();

  public static final String MANAGER_NAME = "DNSManager";

  /*
   * Public Control
   */

  /** Primary constructor */
  public DnsManager() 
  {
    // Subscribe to packet events
    getFilterChain().addPacketListener(
      new PacketFilterHook()
    );

    // Subscribe to check events
    checker.addCheckListener(
      new CheckListener()
    );

    // Subsctibe to cache events
    cache.addListener(
      new TtlCacheListener()
    );

    // The TTL is in seconds: CacheEntry.refresh multiplies it by 1000, so 300 gives an expiry
    // 300000 ms after the entry becomes cached.
    cache.setTtl(300);
    cache.setDynamic(true);
    cache.setEnabled(true);
  } 

  /** Provides parent runtime context */
  public void setContext(IpRouter context) 
  {
    this.context = context; 
  }

  /** Returns parent runtime context */
  public IpRouter getContext() { return context; }

  /** Returns the packet filter chain */
  public JxRoute getFilterChain() { return filterChain; }

  /** Returns the host cache */
  public TtlCache getCache() { return cache; }

  /** Returns the access list */
  public HostsFileEditor getAccessList() { return accessList; }

  /** Starts packet capture and the async checker */
  public void start(OperationStatus status) 
  {
    // Reset runs first, so a restart drops all cached entries, access-list entries and queued
    // checks, and stops the old workers before new ones start.
    reset();

    // Attach to network adapter
    getContext().getForwarder().addSender(filterChain);

    // Initialize
    getAccessList().removeAllEntries();

    // reset() has already closed the chain, so this only matters if it is open again by this
    // point.
    if (filterChain.isOpen()) { filterChain.close(); }

    // Setup packet filter
    NetworkAdapter adapter = getContext().getAdapter();

    // start needs a context with a non-null adapter; unlike handlePacket, it does not check for
    // null here.
    String ipString = IpAddress.longToIp(adapter.getIPAddress());

    filterChain.setFilter(MessageFormat.format(filterFormat, ipString));

    filterChain.open(status);

    if (status.isOk()) { filterChain.startCapture(status); }

    // A failed status leaves the chain closed after this call. The checker below starts either
    // way.
    if (!status.isOk()) { filterChain.close(); }

    // Start async checker
    checker.start();
  }

  /** Reset parameters and abort active threads */
  public void reset() 
  {
    // Initialize
    this.getAccessList().removeAllEntries();

    // Initialize
    this.getCache().clear();

    // Abort checker
    checker.stop();

    getFilterChain().close();
  }

  /** Queue a name to check */
  synchronized public void queueNameCheck(ManagerListener listener, String name) 
  { 
    checker.queueName(listener, name);
  }

  /** Queue an address to check */
  synchronized public void queueAddressCheck(ManagerListener listener, long address, int port) 
  {
    checker.queueAddressPort(listener, address, port);
  }

  /*
   * Private Processing
   */

  private void notifyIfDenied(CacheEntry entry) 
  {
    if (entry.getState() == CacheEntry.STATE_BLOCKED) {
      notifyListeners(entry);
    }
  } 

  /** Core method for processing incoming queries - DNS only */
  synchronized private boolean handleDnsQuery(String name, String zoneName) 
  {
    // Check switch performance
    getContext().getScheduler().increment("DNS", "RCV");    // Received by java layer

    // Skip if already allowed
    if (getAccessList().hasEntry(name)) {
      // false only means no cache work was needed. handlePacket returns this value as its own
      // result.
      return false;
    }

    // Skip if already pending
    if (checker.isNameQueued(name)) {
      return false;
    }

    // Check switch performance
    getContext().getScheduler().increment("DNS", "PRC");    // Received by cache logic

    // Find and update cache entry
    CacheEntry entry = getCache().findByName(name);

    if (entry == null) {
      // A first sighting only creates the entry. entry stays null here, so the log below uses
      // FINER.
      getCache().getOrCreate(name);
    } else {
      // A repeat query bumps the access count. An entry that is already blocked notifies listeners
      // again on every repeat.
      entry.touch();
      notifyIfDenied(entry);
    }

    // Log progress
    if (log.isLoggable(Level.FINER)) {

      log.log(
        (entry == null) ? Level.FINER : Level.FINEST, 
        "DNSQuery", "Received", new String[] {"Type", "Name"}, new Object[] {zoneName, name}
      );
        
    }

    return true;
  }

  /** Core method for processing incoming query responses - DNS only */
  synchronized private boolean handleDnsResponse(String name, String zoneName) 
  {
    // Log progress
    if (log.isLoggable(Level.FINEST)) {
      log.verbose("DNSResponse", "Received", new String[] {"Type", "Name"}, new Object[] {zoneName, name});
    }

    // A successful answer marks the name's entry as expiring. onEntryExpired then decides whether
    // to remove it or re-check it.
    getCache().markExpiringByName(name);

    return true;
  }

  /** Core method for processing incoming queries - TcpSYN and ICMP Echo only */
  synchronized private boolean handleIpQuery(long address, String zoneName, int port) 
  {
    // Check switch performance
    getContext().getScheduler().increment("IP", "RCV");  // Received by java layer

    // Abort of no adapter information
    NetworkAdapter adapter = getContext().getAdapter();

    if (adapter == null) return false;

    // Skip public addresses
    if (IpAddress.isPublicAddress(address)) return false;

    // Skip if already allowed
    if (getContext().getArpManager().hasAddress(address)) return false;

    // Skip if on the same subnet
    if (IpAddress.sameSubnet(address, adapter.getIPAddress(), adapter.getSubnetMask())) return false;

    // Skip if already pending
    if (checker.isAddressQueued(address)) {
      return false;
    }

    // Check switch performance
    getContext().getScheduler().increment("IP", "PRC");  // Received by cache logic

    // Find and update the entry
    CacheEntry entry = getCache().findById(address);
    
    if (entry == null) {
      // Echo requests pass port -1, so the checker only pings these addresses.
      getCache().putEntry(address, port);
    } else {
      // The port is replaced only once the entry has expired, so a live entry keeps the port from
      // its first sighting.
      if (entry.isExpired()) {
        entry.setPort(port);  // Update in case of change 
      }
      entry.touch();
      notifyIfDenied(entry);
    }

    // Log progress
    if (log.isLoggable(Level.FINER)) {

      log.log(
        (entry == null) ? Level.FINER : Level.FINEST, 
        "IPQuery", "Received", new String[] {"Type", "Address"}, new Object[] {zoneName, IpAddress.longToIp(address)});
        
    }

    return true;
  }

  /** Core method for processing incoming query responses - TcpSYN and ICMP Echo only */
  synchronized private boolean handleIpResponse(long address, String zoneName) 
  {
    // Skip public addresses
    if (IpAddress.isPublicAddress(address)) return false;

    // Log progress 
    if (log.isLoggable(Level.FINEST)) {
      log.verbose("IPResponse", "Received", new String[] {"Type", "Address"}, new Object[] {zoneName, IpAddress.longToIp(address)});
    }

    // Mark matching expiring
    getCache().markExpiringById(address);

    return true;
  }

  /*
   * Listener Processing
   */

  /** Directly subscribe a listener */
  public void addListener(ManagerListener listener) 
  {
    synchronized(listeners) {
      if (!listeners.contains(listener)) {
        listeners.addElement(listener);
      }
    }
  }

  /** Directly unsubscribe a listener */
  public void removeListener(ManagerListener listener) 
  {
    synchronized(listeners) {
      if (listeners.contains(listener)) {
        listeners.removeElement(listener);
      }
    }
  }

  /** Atomic copy of listener vector */
  @SuppressWarnings("unchecked")
  private Vector<ManagerListener> copyListeners() 
  {
    Vector<ManagerListener> list = null;

    synchronized(listeners) {
      // Listeners are cloned under the lock so the loop works on a snapshot. Adding or removing a
      // listener during a callback takes effect at the next notification.
      list = (Vector<ManagerListener>)listeners.clone();
    }

    return list;
  }

  /** Notifies all subscribers of a blocked connection */
  private void notifyListeners(CacheEntry entry) 
  {
    Vector<ManagerListener> list = copyListeners();

    // The try covers the whole loop, so a listener that throws stops delivery to the rest of the
    // snapshot.
    try {

      for (ManagerListener listener : list) {
        listener.onEntryChanged(this, entry);
      }

    } catch (Throwable t) {
      t.printStackTrace();
    }
  }

  /*
   * Packet Processing
   */

  /** Our packet handling logic */
  protected boolean handlePacket(d packet) 
  {
    // Abort if of no relevance
    if (!(packet instanceof G)) 
    {
      return false;
    } 

    // Abort if no adapter info
    NetworkAdapter adapter = getContext().getAdapter();

    if (adapter == null) return false;

    // Packets that pass the address checks but match no branch below are returned as allowed.
    boolean allow = true;
    G pkt = (G)packet;

    // Get IP address of PC
    long adapterIP = adapter.getIPAddress();
    long srcAddr   = pkt.Z();
    long destAddr  = pkt.T();

    // Skip if not either side of our PC
    if ((srcAddr != adapterIP) && (destAddr != adapterIP)) {
      return false;
    }

    // Skip if this thang is talking to itself
    if (destAddr == srcAddr) {
      return false;
    }

    /*
     * DNS
     */
    if (packet instanceof T) {

      T udp = (T)pkt;

      int srcPort = udp.l();
      int dstPort = udp.j();

      // If matching port
      if ((srcPort == 53) || (dstPort == 53)) {

        // Decode the DNS message
        byte[] msgdata = udp.D();

        Message msg = null;

        try {
          // A payload that does not parse is printed and skipped, and allow stays true.
          msg = new Message(msgdata);
        } 
        catch (IOException e) {
          e.printStackTrace();
        }

        if (msg != null) {

          // Extract the interesting information

          // Get the question from the request message 
          Record record = msg.getQuestion();

          // Check if A record
          if (record != null && (record.getType() == Type.A)) {

            // Get the host name being queried 
            String name = record.getName().toString();

            if (name.lastIndexOf('.') == (name.length() - 1)) {
              name = name.substring(0, (name.length() - 1));
            }

            // Get flags and opcode from the response message Header
            Header header = msg.getHeader();

            // If it's a response message
            if (header.getFlag(Flags.QR)) {

              // Extract IP addresses from the response message
              Record[] addrs = msg.getSectionArray(Section.ANSWER);

              // If we have extracted some IP addresses
              if (addrs != null && addrs.length >= 1) {

                // If the request was successful (error code is NoError)
                if (header.getRcode() == Rcode.NOERROR) {

                  // Only responses with QR set, at least one answer record and NOERROR are
                  // handled. Any other response leaves allow true.
                  allow = handleDnsResponse(name, dnsLabel);
                }
              }

            } else {

              // Check queue, update cache, and log
              allow = handleDnsQuery(name, dnsLabel);

              // If a subzone exists, update both sub zone and zone
              String startLabel = HostNameUtils.getFirstLabel(name);

              // The label is checked only when it differs from the full name, ignoring case. Its
              // result does not change allow.
              if ((startLabel != null) && !startLabel.equalsIgnoreCase(name)) {

                handleDnsQuery(startLabel, dnsLabel);
              }
            }
          }
        }
      }
    }

    /*
     * ICMP
     */
    else if (packet instanceof Y) 
    {
      Y icmp = (Y)pkt;

      // If Echo Request from the PC
      if ((icmp.Ä() == 2048) && (srcAddr == adapterIP)) {
        // There is no TCP port for an echo, so -1 makes the checker ping only.
        allow = handleIpQuery(destAddr, echoLabel, -1);
      }

      // If Echo Reply to the PC
      if ((icmp.Ä() == 0) && (destAddr == adapterIP)) {
        allow = handleIpResponse(srcAddr, echoLabel);
      }

    }

    /*
     * TCP SYN
     */
    else if (packet instanceof U) 
    {
      U tcp = (U)pkt;

      // If connection request from the PC
      if ((srcAddr == adapterIP) && tcp.À() && !tcp.w()) {
        allow = handleIpQuery(destAddr, tcpSynLabel, tcp.v());
      } 
     
      // If connection reply to the PC
      else if ((destAddr == adapterIP) && tcp.À() && tcp.w()) {
        allow = handleIpResponse(srcAddr, tcpSynLabel);
      }
    }

    return allow;
  }

  /*
   * Inner event handlers
   */

  /** Packet hook */
  class PacketFilterHook implements PacketHandler
  {
    /** Handles packet events */
    @Override
    public boolean handlePacket(JxRoute chain, d packet) 
    {
      return DnsManager.this.handlePacket(packet);
    }
  }

  /** Cache hook */
  class TtlCacheListener implements CacheListener
  {
    /** Cache changed */
    @Override
    public void onEntryAdded(TtlCache list, CacheEntry entry) 
    {
      log.verbose("TTLCache", "Entry Added", "Entry", StatusFormatter.describeCacheEntry(entry));
    }

    /** Cache changed */
    @Override
    public void onEntryExpired(TtlCache list, CacheEntry entry) 
    {
      log.verbose("TTLCache", "Entry Expired", "Entry", StatusFormatter.describeCacheEntry(entry));

      // Determine if reachable
      boolean isReachable = 
        entry.hasName() 
          ? getAccessList().hasEntry(entry.getName())
          : getContext().getArpManager().hasAddress(entry.getAddress());

      // Determing if recently accessed
      boolean isRecent = System.currentTimeMillis() - entry.getLastAccess() < (list.getTtl() * 1000 / 2);

      // Remove if already reachable or not recently accessed
      if (isReachable || !isRecent) {

        // An entry is dropped once it is reachable or idle. Otherwise STATE_CACHED refreshes its
        // expiry and, through onEntryUpdated, queues a new check. An entry already in STATE_CACHED
        // is left unchanged, because setState ignores a repeated state.
        list.removeEntry(entry);

      } 

      // Otherwise re-queue
      else {

        entry.setState(CacheEntry.STATE_CACHED);
      }
    }

    /** Cache changed */
    @Override
    public void onEntryRemoved(TtlCache list, CacheEntry entry) 
    { 
      log.verbose("TTLCache", "Entry Removed", "Entry", StatusFormatter.describeCacheEntry(entry));
    }

    /** Cache changed */
    @Override
    public void onEntryUpdated(TtlCache list, CacheEntry entry, int oldState, int newState) 
    {
      log.verbose("TTLCache", "Entry Update", "Entry", StatusFormatter.describeCacheEntry(entry));

      // Update switch performance
      if ((newState == CacheEntry.STATE_BLOCKED) || (newState == CacheEntry.STATE_ALLOWED)) {
        // Only final states are recorded, as YES or NO under "DNS" for named entries and "IP" for
        // address entries.
        getContext().getScheduler().increment(entry.hasName() ? "DNS" : "IP", (newState == CacheEntry.STATE_BLOCKED) ? "NO" : "YES");
      }

      // If moving to cached...
      if (newState == CacheEntry.STATE_CACHED) {

        // Queue up for resolution
        if (entry.hasName()) {

          // A null owner means the result updates only the cache entry. No ManagerListener gets
          // onNameResult or onAddressResult for it.
          checker.queueName(null, entry.getName());

        } else {

          checker.queueAddressPort(null, entry.getAddress(), entry.getPort());
        }
      } 

      // If moving to blocked...
      else if (newState == CacheEntry.STATE_BLOCKED) {

        // Notify listeners of the denied entry
        notifyIfDenied(entry);
      }
    }
  }

  /** Status check hook */
  class CheckListener implements ValueListener
  {
    /** Name lookup result */
    @Override
    public synchronized void onValueSet(Object owner, String name, long address) 
    {
      // The checker reports a failed resolution as address 0, so 0 means blocked.
      boolean canConnect = (address != 0);

      log.debug(
        "Check", "Check Done", new String[] {"Name", "Address", "Access"},
        new Object[] {name, IpAddress.longToIp(address), canConnect}
      );

      // Update cache entry
      CacheEntry entry = getCache().findByName(name);

      if (entry != null) {
        // Moving to ALLOWED or BLOCKED fires onEntryUpdated, unless the entry was still STATE_NEW
        // or already in that state. A BLOCKED entry is passed to the listeners from there.
        entry.setAddress(address);
        entry.setState(canConnect ? CacheEntry.STATE_ALLOWED : CacheEntry.STATE_BLOCKED);
      }

      // Update listener
      if (owner instanceof ManagerListener) {
        ((ManagerListener)owner).onNameResult(DnsManager.this, name, address, canConnect);
      }
    }

    /** Reachablity change */
    @Override
    public synchronized void onValueChanged(Object owner, long address, boolean canConnect) 
    {
      log.debug(
        "Check", "Check Done", new String[] {"Address", "Access"},
        new Object[] {IpAddress.longToIp(address), canConnect}
      );

      // Update cache entry
      CacheEntry entry = getCache().findById(address);

      if (entry != null) {
        entry.setAddress(address);
        entry.setState(canConnect ? CacheEntry.STATE_ALLOWED : CacheEntry.STATE_BLOCKED);
      }

      // Update listener
      if (owner instanceof ManagerListener) {
        ((ManagerListener)owner).onAddressResult(DnsManager.this, address, canConnect);
      }
    }
  }

	/**
	 * Settings are neither written nor read, so the access list is not persisted.
	 */
	@Override
	public void writeConfig(Document document, Element target)
	{
		// Leave the access list alone
	}

	@Override
	public void readConfig(Document document, Element node)
	{
		// Leave the access list alone
	}

	@Override
	public String getName()
	{
		return DnsManager.MANAGER_NAME;
	}

}
