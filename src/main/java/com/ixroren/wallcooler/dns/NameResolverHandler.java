package com.ixroren.wallcooler.dns;

import com.obmevel.util.status.OperationStatus;
import com.obmevel.util.StringPadder;
import com.obmevel.util.log.ActivityLogger;
import com.obmevel.util.net.IpAddress;
import com.ixroren.cache.CacheEntry;
import com.ixroren.cache.TtlCache;
import com.ixroren.dns.manager.DnsManager;
import com.ixroren.dns.manager.ManagerListener;
import com.ixroren.transport.Subnet;
import com.ixroren.wallcooler.bridge.NetworkBridge;
import com.ixroren.wallcooler.core.WallCoolerSettings;
import com.ixroren.wallcooler.core.service.ServiceBase;
import com.ixroren.wallcooler.message.Message2;
import com.ixroren.wallcooler.rpc.bridge.BridgeConstants;

import net.obmevel.xjpcap.NetworkAdapter;

/**
 * Relays name and address checks between the DnsManager and the peer. Local cache misses or
 * expiries become requests to the peer. Peer requests are queued on the DnsManager, and its
 * results go back as responses. Peer responses update the adapter state.
 */
public class NameResolverHandler extends ServiceBase implements ManagerListener {

	private final ActivityLogger log = new ActivityLogger("com.ixroren.wallcooler.A.A.A.A");
	
	private final TtlCache cache = new TtlCache();
	
	/**
	 * These keys are shared by requests and responses. A request carries a name or an address with
	 * a port; a response carries a name or an address with a status.
	 */
	private static final String NAME_KEY		= "NAM";
	private static final String STATUS_KEY		= "STS";
	private static final String ADDRESS_KEY		= "ADD";
	private static final String PORT_KEY		= "PRT";
	
	
	private TtlCache getCache() {
		return cache;
	}

	private DnsManager getDnsManager( ) {
		return WallCoolerSettings.getInstance().getRouter().getDnsManager();
	}

	public NetworkBridge getAdapterState() {
		return (NetworkBridge) getBridge().getService( BridgeConstants.SERVICE_NETWORK );
	}

	@Override
	public void onEntryChanged( DnsManager manager, CacheEntry entry )  {

		boolean sameSubnet;
		
		NetworkAdapter activeAdapter;
		
		// Entries are forwarded only when DHCP is off and automatic IP registration is enabled.
		if( getAdapterState().getDhcpEnabled() ) return;
		if( !getBridge().getSettings().isAutoRegisterIp() ) return;

		// An unnamed entry on the local adapter's subnet needs no peer check. With no local
		// adapter, sameSubnet stays true, so every unnamed entry is dropped.
		if( !entry.hasName() ) {
			
			sameSubnet = true;
			activeAdapter = getAdapterState().getLocalAdapter();
			if( activeAdapter != null ) {
				long address = activeAdapter.getIPAddress();
				long mask = activeAdapter.getSubnetMask();
				sameSubnet = IpAddress.sameSubnet( entry.getAddress(), address, mask );
			}

			if( sameSubnet ) return;
		}
		
		// The lookup and create steps run under the cache lock, so two notifications for the same
		// key cannot both see a miss and both send a request.
		synchronized( this.cache ) {
			
			CacheEntry cached = null;
			TtlCache cache = getCache();
			
			if( entry.hasName() )
				cached = cache.findByName( entry.getName() );
			else
				cached = getCache().findById( entry.getAddress() );
			
			// A new entry sends one request and an expired entry sends another. A live entry sends
			// nothing.
			if( cached == null ) {
				if( entry.hasName() ) { 
					cache.getOrCreate( entry.getName() );
					cached = cache.findByName( entry.getName() );
				}
				else {
					getCache().putEntry( entry.getAddress(), entry.getPort() );
					cached = getCache().findById( entry.getAddress() );
				}
				
				// If the created entry cannot be found again, no request is sent.
				if( cached != null ) {
					sendRequest( cached.getName(), cached.getAddress(), cached.getPort() );
				}
			}
			else if( cached.isExpired() ) {
				sendRequest( cached.getName(), cached.getAddress(), cached.getPort() );
			}
		}
	}

	
	@Override
	public void onAddressResult( DnsManager manager, long address, boolean good )  {
		// A null name makes the peer look up its cache entry by address instead of by name.
		sendResponse( null, address, good );
	}

	@Override
	public void onNameResult( DnsManager manager, String name, long address, boolean good )  {
		sendResponse( name, address, good );
	}

	@Override
	public byte getType() {
		return BridgeConstants.SERVICE_NAMES;
	}

	@Override
	protected void onStart( OperationStatus operation )  {
		
		boolean ok;
		boolean autoRegisterUser;
		boolean autoRegisterIp;
		
		NetworkAdapter adapter;
		
		// The cache is cleared before the listener is added, so no leftover entry from an earlier
		// run can answer a new notification.
		getCache().clear();
		getDnsManager().addListener( this );
				
		ok = false;
		autoRegisterUser = getBridge().getSettings().isAutoRegisterUser();
		autoRegisterIp = getBridge().getSettings().isAutoRegisterIp();
		
		adapter = getAdapterState().getLocalAdapter();
		
		// With DHCP or routing on, only the lease is requested. The host name is registered only
		// when DHCP itself is off.
		if( getAdapterState().getDhcpEnabled() || getAdapterState().getRoutingEnabled() ) {

			ok = getAdapterState().requestAddress( getAdapterState().getLeaseAddress(), true );
			if( ok && autoRegisterUser && !getAdapterState().getDhcpEnabled() ) {
				if( adapter != null ) {
						
					String host = adapter.getComputerName();
					long address = getAdapterState().getLeaseAddress();
					
					getAdapterState().registerHost( host, address );
				}					
			}
		}
		else if( adapter != null ) {

			// Without DHCP or routing, the adapter's own subnet is registered before the lease is
			// requested.
			if( autoRegisterIp ) {
				getAdapterState().registerAddress( 
						new Subnet( adapter.getIPAddress(), adapter.getSubnetMask() ), true );
			}

			ok = getAdapterState().requestAddress( getAdapterState().getLeaseAddress(), true );
			if( ok && autoRegisterUser ) {
						
				String host = adapter.getComputerName();
				long address = getAdapterState().getLeaseAddress();
				
				getAdapterState().registerHost( host, address );
			}					
		}

		// ok stays false when there is no adapter and neither DHCP nor routing is on, so that case
		// is also reported as a failure.
		if( !ok ) operation.setStatus( "DNS_STATUS_REGISTER_ADDRESS_FAILED", 0, null );
		
	}

	@Override
	protected void onStop()  {
		getCache().clear();
		getDnsManager().removeListener( this );
	}

	@Override
	public void onData( byte[] buffer, int size ) {
		// Not used
	}
	
	@Override
	protected void onMessage( Message2 message )  {
		
		// Missing fields fall back to address 0, port -1 and not accessible. A missing name gives
		// a null host.
		String host = StringPadder.asString( message.getString( NAME_KEY ) );
		long address = message.getLong( ADDRESS_KEY, 0 );
		int port = message.getInt( PORT_KEY, -1 );
		boolean accessible = message.getBoolean( STATUS_KEY, false );
		
		// On a request, a present name takes precedence, and address and port are used only when
		// the name is absent.
		if( message.isRequest() ) {
			
			DnsManager dnsManager = getDnsManager();
			if( host != null ) {
				log.debug(
						"Admin",
						"Request recv OK",
						new String[] { "Name" },
						new Object[] { host } );
				dnsManager.queueNameCheck( this, host );
			}
			else {
				log.debug(
						"Admin",
						"Request recv OK",
						new String[] { "Address", "Port" },
						new Object[] { IpAddress.longToIp( address ), port } );
				dnsManager.queueAddressCheck( this, address, port );
			}
		}
		else {
			
			log.debug(
					"Admin",
					"Response recv OK",
					new String[] { "Name", "Address", "Accessible" },
					new Object[] { host, IpAddress.longToIp( address ), accessible } );

			TtlCache cache = getCache();
			CacheEntry entry = ( host != null ) ? 
					cache.findByName( host ) :
					cache.findById( address );
			
			// A response that matches no cache entry is ignored.
			if( entry != null ) {

				if( accessible ) {
					// A named entry takes the returned address and registers the host. An unnamed
					// one requests that address. On failure, the host is unregistered or the
					// address is reserved.
					if( entry.hasName() )  {
						entry.setAddress( address );
						getAdapterState().registerHost( host, address );
					}
					else {
						getAdapterState().requestAddress(
								address, false );
					}
				}
				else {
					if( entry.hasName() ) 
						getAdapterState().unregisterHost( host );
					else 
						getAdapterState().reserveAddress( address );
				}
				// The state is set on both outcomes, so a failed check also leaves the entry out
				// of the waiting state.
				entry.setState( accessible ? CacheEntry.STATE_ALLOWED : CacheEntry.STATE_BLOCKED );
			}
		}
	}
	
	/**
	 * host is null for address-only entries, and the receiver uses that null to choose an address
	 * lookup.
	 */
	private void sendRequest( String host, long address, int port )  {

		Message2 message = new Message2();
		message.setRequest( true );
		message.putString( NAME_KEY, host );
		message.putLong( ADDRESS_KEY, address );
		message.putInt( PORT_KEY, port );
		sendMessage( message );

		log.debug(
				"Admin",
				"Request sent OK",
				new String[] { "Name", "Address", "Port" },
				new Object[] { host, IpAddress.longToIp( address ), port } );
		
	}

	private void sendResponse( String host, long address, boolean good )  {
		
		Message2 message = new Message2();
		message.setRequest( false );
		message.putString( NAME_KEY, host );
		message.putLong( ADDRESS_KEY, address );
		message.putBoolean( STATUS_KEY, good );
		sendMessage( message );

		log.debug(
				"Admin",
				"Response sent OK",
				new String[] { "Name", "Address", "Accessible" },
				new Object[] { host, IpAddress.longToIp( address ), good } );
		
	}

}
