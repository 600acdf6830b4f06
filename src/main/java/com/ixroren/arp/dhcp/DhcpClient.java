/*
 * Obtains and renews an IPv4 lease by exchanging DHCP messages over a raw capture route,
 * assembling each Ethernet/IP/UDP frame itself. The constructor registers a JxRoute with the
 * router's forwarder and attaches a ResponseHandler that captures client-port traffic. Each
 * exchange publishes the outgoing message and its accepted reply types in shared fields, sends the
 * frame, and waits on a lock until the handler matches a reply by transaction id and type or the
 * timeout passes. discoverLease runs DISCOVER, OFFER, then REQUEST or DECLINE, with ARP checks on
 * the offered address, while renewLease unicasts a REQUEST to the known server. start must open
 * the route before any exchange can receive a reply.
 */
package com.ixroren.arp.dhcp;

import com.obmevel.net.AddressRange;
import com.obmevel.util.Diagnostics;
import com.obmevel.util.net.IpAddress;
import com.obmevel.util.net.MacAddress;
import com.obmevel.util.status.OperationStatus;
import com.ixroren.arp.IpRouter;
import com.ixroren.arp.JxRoute;
import com.ixroren.arp.PacketHandler;
import com.ixroren.arp.RouteListener;
import com.ixroren.transport.dhcp.DhcpLease;
import com.ixroren.wallcooler.format.StatusFormatter;

import java.io.IOException;
import java.security.SecureRandom;

import net.obmevel.dhcp.DhcpMessage;
import net.obmevel.xjpcap.NetworkAdapter;
import net.obmevel.xjpcap.util.PacketUtil;
import net.sourceforge.jpcap.B.T;
import net.sourceforge.jpcap.B.d;

public class DhcpClient 
{	
	private static final int DEFAULT_TIMEOUT_MS = 3000;
	private static final String DHCP_CLIENT_FILTER = "udp dst port 68";
	private static final int RESPONSE_TIMEOUT_MS = 5000;
	private static final int DHCP_OFFER_TYPE = 2;
	private static final int MAX_RETRIES = 4;
	private static final SecureRandom XID_RANDOM = new SecureRandom();
	/**
	 * Private capture route for this client; the constructor adds it to the router's forwarder as
	 * a sender, then gives it the response listener and a filter for UDP traffic to the DHCP
	 * client port 68.
	 */
	private JxRoute route = new JxRoute();
	private IpRouter router = null;
	private DhcpMessage pendingMessage = null;
	private int expectedTypes[] = null;
	private DhcpMessage response = null;
	private final Object lock = new Object();
	private boolean useDhcp = false;
	private boolean useStatic = false;
	private final AddressRange ipRange = new AddressRange();
	
	public DhcpClient(IpRouter router)
	{
		this.router = router;
		router.getForwarder().addSender(route);
		getRoute().addPacketListener(new ResponseHandler());
		getRoute().setFilter(DHCP_CLIENT_FILTER);
	}
	
	private IpRouter getRouter()
	{
		return router;
	}
	
	public JxRoute getRoute()
	{
		return route;
	}
	
	public boolean isUseDhcp()
	{
		return useDhcp;
	}
	
	public void setUseDhcp(boolean useDhcp)
	{
		this.useDhcp = useDhcp;
	}
	
	public boolean isUseStatic()
	{
		return useStatic;
	}
	
	public void setUseStatic(boolean useStatic)
	{
		this.useStatic = useStatic;
	}
	
	// The static address range; callers fill this object in place.
	public AddressRange getIpRange()
	{
		return ipRange;
	}
	
	// True when some host on the network answers ARP for the address.
	public boolean isIpUsed(long ip)
	{
		// A zero MAC from the blocking ARP lookup means no host answered within the default
		// timeout, so the address counts as free.
		return getRouter().getArpManager().resolveMacBlocking(ip, DEFAULT_TIMEOUT_MS) != 0;
	}
	
	private NetworkAdapter currentAdapter()
	{
		return getRouter().getAdapter();
	}
	
	
	
	public synchronized void start(OperationStatus status)
	{	
		// The status is preset before opening, and any open route is closed first so each start
		// reopens from scratch; if capture fails to start, the route is closed again rather than
		// left open without capture.
		status.setResult(RouteListener.ERR_CODE_2);
		if(route.isOpen())
			route.close();
		route.open(status);
		if(status.isOk())
			route.startCapture(status);
		if(!status.isOk())
			route.close();
		if(status.isOk()) System.out.println("DHCPClient start OK");
			else System.out.println("DHCPClient start Failed: " + StatusFormatter.describeParameters(status));

	}
	
	public synchronized void stop()
	{
		if(route.isOpen())
			route.close();
		// Clearing the pending message makes the handler ignore replies that arrive after
		// stopping.
		clearPending();
	}
	
	public void clearPending()
	{
		pendingMessage = null;
	}
	
	private DhcpMessage sendAndAwait(DhcpMessage message, int types[])
	{
		return sendAndAwait(message, types, 0, IpAddress.BROADCAST_IP);
	}
	
	/**
	 * Synchronizing on this serializes exchanges, so only one message is pending at a time, while
	 * lock.wait releases the inner lock so onResponse can notify. The result is null on timeout,
	 * interrupt or a send IOException, which is logged rather than thrown. The response field is
	 * cleared after it is read so a later exchange cannot pick it up.
	 */
	private synchronized DhcpMessage sendAndAwait(DhcpMessage message, int types[], long srcIp, long destIp) 
	{
		synchronized (lock) 
		{
			pendingMessage = message;
			expectedTypes = types;
			response = null;
			try 
			{
				sendMessage(message, srcIp, destIp);
				try 
				{
					lock.wait(RESPONSE_TIMEOUT_MS);
				} 
				catch (InterruptedException e) 
				{
					// Kept, so the retries end at once instead of waiting as on a timeout
					Thread.currentThread().interrupt();
				}
			} 
			catch (IOException e) 
			{
				System.out.println("DHCP sendMessageRequest Failed: " + e.getMessage());
			}
		}
		pendingMessage = null;
		DhcpMessage r = response;
		response = null;
		return r;
	}
	
	private DhcpMessage getPending()
	{
		return pendingMessage;
	}
	
	private int[] getExpectedTypes()
	{
		return expectedTypes;
	}
	
	private void onResponse(DhcpMessage message)
	{
		// The reply is stored before notifyAll, so the woken sender finds it when it reads the
		// response field.
		response = message;
		System.out.println("Response Received: " + message);
		synchronized (lock) 
		{
			lock.notifyAll();
		}
	}
	
	private DhcpMessage sendWithRetry(DhcpMessage message, int types[]) throws IOException 
	{
		return sendWithRetry(message, types, 0, IpAddress.BROADCAST_IP);
	}
		
	/**
	 * The same message, with the same transaction id, is resent up to MAX_RETRIES times, each
	 * waiting up to RESPONSE_TIMEOUT_MS, so a silent server costs about 4 × 5 s = 20 s before the
	 * IOException.
	 */
	private DhcpMessage sendWithRetry(DhcpMessage message, int types[], long srcIp, long destIp) throws IOException 
	{
		DhcpMessage r = null;
		for (int n = 0; n < MAX_RETRIES; n++) 
		{
			r = sendAndAwait(message, types, srcIp, destIp);
			if (r != null)
				break;
			Diagnostics.log("DHCPMessage received timeout: " + ((n < MAX_RETRIES-1)?"Try again":"Abandon"));
		}
		if (r == null)
			throw new IOException("Maximum number of retry (" + MAX_RETRIES + ") done, no response received.");
		return r;
	}
	
	
	private void sendMessage(DhcpMessage message) throws IOException 
	{
		sendMessage(message, 0, IpAddress.BROADCAST_IP);
	}
			
	/**
	 * The DHCP payload is copied in after the 42 header bytes, then the header values are set on
	 * the frame. Both checksums are computed only after every header value is in place, because
	 * they depend on them. A non-zero status from sendPacket becomes an IOException, which
	 * sendAndAwait catches.
	 */
	private void sendMessage(DhcpMessage message, long srcIp, long destIp) throws IOException 
	{
		byte[] dhcp = message.toBytes();
		NetworkAdapter adapter = currentAdapter();
		if (adapter == null)
			throw new IOException("No Valid Adpater to send DHCP Message");
		// room for the Ethernet (14), IP (20) and UDP (8) headers
		byte data[] = new byte[42 + dhcp.length];
		System.arraycopy(dhcp, 0, data, 42, dhcp.length);	
		T udp = new T(14, data);
		udp.A(0x0800);
		udp.B(currentAdapter().getMacAddress());
		// A unicast (renew) goes to the server's MAC; broadcast when it cannot be resolved.
		long destMac = MacAddress.BROADCAST_MAC;
		// Only a non-broadcast destination is resolved by ARP; a zero result keeps the broadcast
		// MAC.
		if (destIp != IpAddress.BROADCAST_IP)
		{
			long serverMac = getRouter().getArpManager().resolveMacBlocking(destIp, DEFAULT_TIMEOUT_MS);
			if (serverMac != 0)
				destMac = serverMac;
		}
		udp.A(destMac);
		udp.C(4);
		udp.H(20);
		udp.E(1);
		udp.K(20 + 8 + dhcp.length);
		udp.J(0);
		udp.I(0);
		udp.B(0);
		udp.D(128);
		udp.F(17);
		udp.D(srcIp);
		udp.C(destIp);
		udp.L(68);
		udp.N(67);
		udp.O(8 + dhcp.length);
		PacketUtil.updateIpChecksum(udp);		
		PacketUtil.updateUdpChecksum(udp);						
		int status = getRoute().sendPacket(udp);
		if (status != 0)
			throw new IOException("DHCP SendMessage Failed (Status:" + status + ")");
	}

	/**
	 * Returns the lease from the first ACK, or null when the attempts run out, a NAK is the last
	 * answer, or an unexpected message type arrives; IOExceptions from the exchanges propagate.
	 * Addresses in exclude, or ones that answer ARP, are declined and discovery is retried. Up to
	 * exclude.length + 2 attempts run, so two excluded addresses allow four.
	 */
	public DhcpLease discoverLease(long exclude[]) throws IOException 
	{
		DhcpLease lease = null;			
		boolean reTry = true;
		if (exclude == null)
			exclude = new long[0];
		String mac = currentAdapter().getMacAddressAsString();
		int maxRetry = exclude.length + 2;
		long waitTime = 4 * 1000;
		int otherOfferSameCount = 0;
		long lastProposedIp = 0;		
		for (int n = 0; (n < maxRetry) && reTry == true; n++) 
		{			
			reTry = false;
			System.out.println("Sending Discover Message...");
			DhcpMessage offer = sendDiscover(MacAddress.parseMac(mac, ':'));
			if (messageType(offer) == DHCP_OFFER_TYPE) 
			{
				long proposedIp = IpAddress.bytesToLong(offer.getYiaddr());
				System.out.println("Offer Message Received:");
				System.out.println("   IP Address=" + IpAddress.bytesToIp(offer.getYiaddr()));
				System.out.println("   Subnet    =" + IpAddress.bytesToIp(offer.getOption(DhcpClient.SUBNET_OPTION)));
				System.out.println("   Lease Time=" + leaseTime(offer));
				
				boolean alreadyUsed = false;
				if (exclude.length > 0) 
				{
					for (long x : exclude)
						if (proposedIp == x) 
						{
							alreadyUsed = true;
							break;
						}			
				}
				// Repeated offers of the same excluded address end the search. With X excluded,
				// the first offer of X sets lastProposedIp to X and the count to 0, the second
				// raises the count to 1, and the third reaches 2 and returns null.
				if (alreadyUsed)
				{
					if (lastProposedIp == proposedIp)
					{
						if (++otherOfferSameCount >= 2)
							return null;
					}
					else
					{
						lastProposedIp = proposedIp;
						otherOfferSameCount = 0;
					}
				}
				else
				{
					// After a half-second pause, the offered address is probed by ARP, and an
					// answer marks it as used.
					Diagnostics.sleep(0,500);
					if(getRouter().getDhcpClient().isIpUsed(proposedIp))
					{
						System.out.println("Proposed IP already used (on the network)");
						alreadyUsed = true;
					}
					
				}
				
			
				if (alreadyUsed) 
				{
					// Send DhcpDECLINE.
					System.out.println("Proposed IP already used (by other adapter), Sending DHCPDECLINE...");
					sendDecline(offer);				
					System.out.println("DHCPDECLINE Sent.");
					reTry = true;
				} 
				else 
				{
					// Request IP ADDRESS
					System.out.println("Requesting IP Address '" + IpAddress.bytesToIp(offer.getYiaddr()) + "'...");				
					// sendRequest reuses the offer object, so the REQUEST carries the offer's
					// transaction id, which the handler then matches against the ACK or NAK.
					DhcpMessage ack = sendRequest(offer);
					if (messageType(ack) == 5) 
					{
						System.out.println("Request Accepted (ACK):");
						System.out.println("   IP Address=" + IpAddress.bytesToIp(ack.getYiaddr()));
						System.out.println("   Subnet    =" + IpAddress.bytesToIp(offer.getOption(DhcpClient.SUBNET_OPTION)));
						System.out.println("   Lease Time=" + leaseTime(ack));
						lease = new DhcpLease();
						lease.setIpAddress(IpAddress.bytesToLong(ack.getYiaddr()));
						// The subnet mask is read from the offer and the server id from the ACK.
						lease.setSubnetMask(IpAddress.bytesToLong(offer.getOption(DhcpClient.SUBNET_OPTION)));
						lease.setLeaseTime(leaseTime(ack));
						lease.setServerIp(IpAddress.bytesToLong(ack.getOption(DhcpClient.SERVER_ID_OPTION)));
						return lease;
					} 
					else if (messageType(ack) == 6) 
					{
						System.out.println("Request for IP Address '" + IpAddress.bytesToIp(ack.getYiaddr()) + "' Refused (NAK).");
						reTry = true;
					} 
					else 
					{					
						// With reTry still false, this ends the loop and null is returned.
						System.out.println("Non-ACK/NAK Message Received: Type=" + messageType(ack));
					}					
				}				
			} 
			else 
			{				
				System.out.println("Non-Offer Message Received: Type=" + messageType(offer));
			}
			// The 4 s pause runs only when another attempt remains, so no time is lost after the
			// final one.
			if (reTry && (n+1 < maxRetry)) 
			{				
				System.out.println("Wait " + (waitTime/1000) + "s before re-trying...");
				try 
				{
					Thread.sleep(waitTime);
				} 
				catch (InterruptedException e) 
				{
					Thread.currentThread().interrupt();
				}
			}				
		}		
		return lease;
	}
	
	/**
	 * Returns true only for an ACK that confirms the current address; the lease start and time are
	 * then updated in place. A NAK, a different address or another message type leaves the lease
	 * unchanged and returns false.
	 */
	public boolean renewLease(DhcpLease lease) throws IOException 
	{
		boolean renewed = false;
		long currentIp = lease.getIpAddress();				
		String mac = currentAdapter().getMacAddressAsString();
		DhcpMessage renew = buildMessage(MacAddress.parseMac(mac, ':'), 3);
		long serverIp = lease.getServerIp();
		if (serverIp != 0)
			renew.setDestinationHost(IpAddress.longToIp(serverIp));
		renew.setCiaddr(IpAddress.ipToBytes(currentIp));			
		
		System.out.println("Renewing IP Address '" + currentIp + "'...");				
		// Uses the leased address as source and the server address as destination, so sendMessage
		// resolves the server's MAC for a unicast frame.
		DhcpMessage ack = sendRenew(renew, currentIp, serverIp);
		if (messageType(ack) == 5) 
		{
			System.out.println("Renew Accepted (ACK):");
			System.out.println("   IP Address=" + IpAddress.bytesToIp(ack.getYiaddr()));
			System.out.println("   Lease Time=" + leaseTime(ack));
			if(currentIp == IpAddress.bytesToLong(ack.getYiaddr()))
			{
				lease.setLeaseStart(System.currentTimeMillis());
				lease.setLeaseTime(leaseTime(ack));			
				lease.update();
				renewed = true;
			}
			else
				System.out.println("Renew IP Address '" + IpAddress.longToIp(currentIp) + "' Failed (Info differ).");		
		} 
		else if (messageType(ack) == 6) 
		{
			System.out.println("Renew IP Address '" + IpAddress.longToIp(currentIp) + "' Refused (NAK).");
		} 
		else 
		{					
			System.out.println("Non-ACK/NAK Message Received: Type=" + messageType(ack));
		}					
		return renewed;
	}		
	
	private DhcpMessage buildMessage(byte mac[], int type) 
	{
		
		// The chaddr field is 16 bytes in DHCP, so a shorter address is copied into its first six
		// bytes and the rest is zero-filled.
		if (mac.length < 16) {
			byte m[] = new byte[16];
			for (int i = 0; i < 6; i++)
				m[i] = mac[i];
			for (int i = 6; i < m.length; i++)
				m[i] = 0;
			mac = m;
		}
		DhcpMessage message = new DhcpMessage(DhcpMessage.DEFAULT_HOST, 67);
		message.setOp((byte)1);
		message.setHtype((byte)1);
		message.setHlen((byte)6);
		message.setHops((byte)0);
		// A fresh random transaction id per message is what ResponseHandler matches replies
		// against.
		message.setXid(XID_RANDOM.nextInt());			
		message.setSecs((short)0);
		message.setFlags((short)0);		
		message.setChaddr(mac);
		byte b[] = new byte[1];
		b[0] = (byte)type;
		message.setOption(DhcpClient.MESSAGE_TYPE_OPTION, b);
		return message;
	}
	
	private DhcpMessage sendDiscover(byte mac[]) throws IOException 
	{
		DhcpMessage m = buildMessage(mac, 1);
		// Types follow the DHCP message-type option: 1 DISCOVER, 2 OFFER, 3 REQUEST, 4 DECLINE, 5
		// ACK, 6 NAK.
		int types[] = {DHCP_OFFER_TYPE};
		return sendWithRetry(m,types);	
	}
	
	private DhcpMessage sendRequest(DhcpMessage offer) throws IOException 
	{
		DhcpMessage message = offer;
		message.setOp((byte)1);
		byte b[] = new byte[1];
		b[0] = (byte)3;
		message.setOption(DhcpClient.MESSAGE_TYPE_OPTION, b);
		message.setOption(DhcpClient.REQUESTED_IP_OPTION,offer.getYiaddr());
		System.out.println("Sending DHCPREQUEST for '" + IpAddress.bytesToIp(offer.getOption(DhcpClient.REQUESTED_IP_OPTION)) + "'...");
		int types[] = {5, 6};
		return sendWithRetry(message, types);		
	}
	
	private DhcpMessage sendRenew(DhcpMessage renew,  long srcIp, long destIp) throws IOException 
	{
		DhcpMessage message = renew;
		message.setOp((byte)1);
		byte b[] = new byte[1];
		b[0] = (byte)3;
		message.setOption(DhcpClient.MESSAGE_TYPE_OPTION, b);
		System.out.println("Sending DHCPRenew for '" + IpAddress.longToIp(srcIp) + "'...");
		int types[] = {5, 6};
		return sendWithRetry(message, types, srcIp, destIp);		
	}
	
	/**
	 * Modifies the offer in place and sends it once without waiting, since a DECLINE gets no
	 * reply.
	 */
	private void sendDecline(DhcpMessage offer) throws IOException 
	{
		DhcpMessage message = offer;
		message.setOp((byte)1);
		byte b[] = new byte[1];
		b[0] = (byte)4;
		message.setOption(DhcpClient.MESSAGE_TYPE_OPTION, b);
		message.setOption(DhcpClient.REQUESTED_IP_OPTION,offer.getYiaddr());
		System.out.print("Sending DHCPDECLINE for '" + IpAddress.bytesToIp(offer.getOption(DhcpClient.REQUESTED_IP_OPTION)) + "'");					
		sendMessage(message);				
	}

	public int messageType(DhcpMessage message) 
	{
		byte r[] = message.getOption(DhcpClient.MESSAGE_TYPE_OPTION);
		return r[0];
	}
	
	public long leaseTime(DhcpMessage message) 
	{
		byte[] r = message.getOption(DhcpClient.LEASE_TIME_OPTION);
		// Returns -1 when the lease-time option is missing or shorter than four bytes.
		if (r != null && r.length >= 4)
			return net.sourceforge.jpcap.A.B.A(r, 0, 4);
		return -1L;
	}

	/**
	 * Standard DHCP option codes used as keys into the message's option table.
	 */
	static final int SUBNET_OPTION 			= 1;
	static final int REQUESTED_IP_OPTION 	= 50;
	static final int LEASE_TIME_OPTION 		= 51;
	static final int MESSAGE_TYPE_OPTION	= 53;
	static final int SERVER_ID_OPTION 		= 54;	
	static final int RENEWAL_TIME_OPTION	= 58;
	static final int REBINDING_TIME_OPTION	= 59;
	
	/**
	 * Accepts a captured packet only while a message is pending, and only when the packet is a T,
	 * its transaction id matches the pending one, and its type is in the expected list. Only
	 * accepted packets reach onResponse, and the return value reports whether this happened.
	 */
	class ResponseHandler implements PacketHandler
    {
		@Override
		public boolean handlePacket(JxRoute route, d packet) 
		{
			boolean handled = false;
			// Pending and expected types are read once, so a reply is checked against a single
			// consistent exchange even if it ends meanwhile.
			DhcpMessage pending = getPending();
			int expected[] = getExpectedTypes();
			if (packet instanceof T && pending != null) 
			{
				T rec = (T) packet;
				DhcpMessage response = new DhcpMessage();
				response.parse(rec.m());
				System.out.println("DHCPMessage received: " + response);
				if (response.getXid() == pending.getXid())
				{
					int type = messageType(response);
					for (int i = 0; i < expected.length; i++) {
						if (type == expected[i]) {
							handled = true;
							break;
						}
					}
					if (!handled) 
					{	
						System.out.println("DHCPMessage outside of accepted ResponseTypes (" + type + ")");
					}
				}
				else
				{
					
					System.out.println("DHCPMessage with wrong ID received (" + response.getXid() + " instead of " + pending.getXid() + ")");
				}
				if (handled)
					onResponse(response);	
			}
			return handled;
		}
    }

}
