package net.obmevel.network;

import com.obmevel.util.log.ActivityLogger;
import com.obmevel.util.net.IpAddress;
import com.obmevel.util.net.MacAddress;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.logging.Level;

/**
 * Utility functions for connecting to devices and networks.
 */
public class NetworkUtil {
    
	/**
	 * Logger for the reachability checks below. Its name is passed as a plain string and is not
	 * derived from this class.
	 */
	private static final ActivityLogger LOG	 = new ActivityLogger("com.obmevel.net.NetworkUtil");
	
	/** Socket timeout */
	public static final int	 SOCKET_TIMEOUT_MS	 = 4000;
   
	public static final int UNSET = -1;

    
    /*
     *  Network Interfaces and IP Addresses
     */
    
    /** 
     * Find a {@link NetworkInterface} from the given MAC address.
     * @param mac with which to find the {@link NetworkInterface}.
     * @return the {@link NetworkInterface} or null if it cannot be found.
     */
    public static NetworkInterface findByMac(long mac) {
        // Stays null unless a matching interface is found, so both "no match" and a
        // SocketException return null.
        NetworkInterface candidateNI = null;
       
        try {
            Enumeration<NetworkInterface> e = NetworkInterface.getNetworkInterfaces();
                   
            // An absent interface list is treated like an empty one.
            if (e != null) {
                while (e.hasMoreElements()) {
                    NetworkInterface ni = e.nextElement();
                    
                    // Get the MAC and check for a match
                    byte[] macBytes = ni.getHardwareAddress();
                    // Interfaces that report no hardware address are skipped rather than compared.
                    if (macBytes != null) {
                        long liMac  = MacAddress.bytesToLong(macBytes);
                        if (liMac == mac) {
                            candidateNI = ni; 
                            // The first interface with this MAC wins; later interfaces are not
                            // examined.
                            break;
                        }
                    }
                }
            }           
            
        } catch (SocketException ex) {
            ex.printStackTrace();
        }    
        
        return candidateNI;
    }
    
    /**
     * Find a {@link NetworkInterface} from the given name.
     * @param ifaceName with which to find the {@link NetworkInterface}.
     * @return the {@link NetworkInterface} or null if it cannot be found or more than one matches.
     */
    public static NetworkInterface findByName(String ifaceName) {
        NetworkInterface candidateNI = null;
        String ifName;
        
        try {
            Enumeration<NetworkInterface> e = NetworkInterface.getNetworkInterfaces();
                   
            if (e != null) {
                while (e.hasMoreElements()) {
                    NetworkInterface ni = e.nextElement();
                    // Names are compared lowercased. When a '-' appears after the first character,
                    // the name is cut before it and trimmed, so "Eth0 - Extra" becomes "eth0".
                    ifName = ni.getDisplayName().toLowerCase();
                    
                    // Clean up if needed
                    if (ifName.indexOf('-') > 0) ifName = ifName.substring(0, ifName.indexOf('-')).trim();                
                    
                    // Check for match: either name contains the other
                    String target = ifaceName.toLowerCase();
                    if (ifName.indexOf(target) >= 0 || target.indexOf(ifName) >= 0) {
                    	// A second match makes the name ambiguous, and the method returns null
                    	// instead of picking one.
                    	if (candidateNI == null) candidateNI = ni;
                    	else return null;
                    }
                }
            }           
            
        } catch (SocketException ex) {
            ex.printStackTrace();
        }    
        
        return candidateNI;
    }
        
    /*
     *  Reachability and connectivity
     */
    
    /**
     * Ping a specific address on the local LAN.
     * 
     * @param ip to ping.
     * @param timeoutMs within which to evaluate the action. 
     * @return true if successful, false otherwise.
     */
    public static boolean isReachablePing(long ip, int timeoutMs) {
        // Any exception during the check leaves this false, so errors read as unreachable.
        boolean reachable = false;           
        LOG.trace("isAccessibleFromLAN", "JavaCheck...", "Address",  IpAddress.longToIp(ip));    
        String ipStr = IpAddress.longToIp(ip);   
        
        try {
            // The long goes through its dotted string form to get the raw bytes, so no name lookup
            // happens.
            InetAddress target = InetAddress.getByAddress(IpAddress.parseIpBytes(ipStr));
            // A null interface and a ttl of 0 let the JDK choose the interface and hop limit. The
            // whole attempt is bounded by timeoutMs.
            if (target.isReachable(null, 0, timeoutMs)) reachable = true;            
        } catch (final Exception e1) { }        
        LOG.debug("isAccessibleFromLAN", "JavaCheck: " + (reachable ? "Yes" : "No"), "Address", IpAddress.longToIp(ip));           
        return reachable;
    }    
    
    /**
     * Ping a specific port on a specific address on the local LAN.
     * 
     * @param ip to ping.
     * @param port to ping. 
     * @param timeoutMs within which to evaluate the action. 
     * @return true if successful, false otherwise.
     */
    public static boolean isReachableTcp(long ip, int port, int timeoutMs) {
        boolean reachable = false;           
        LOG.trace("isAccessibleFromLAN", "TCP Check (" + port + ")...", "Address",  IpAddress.longToIp(ip));          

        try {
            final Socket socket = new Socket();
            // This timeout only bounds reads. The connect below is bounded by timeoutMs instead.
            socket.setSoTimeout(SOCKET_TIMEOUT_MS);
            socket.connect(new InetSocketAddress(IpAddress.longToIp(ip), port), timeoutMs);
            // Closed right away because only a completed connect is wanted.
            socket.close();
            reachable = true;
        }
        catch (final Exception e2){
            // A refused connection still means the host answered
            if (e2.getMessage().indexOf("refused") > 0) {
                LOG.log(Level.FINE, "isAccessibleFromLAN", "Yes : Details", 
                        "Address", IpAddress.longToIp(ip) + ":" + port, e2);
                reachable = true; 
                LOG.debug("isAccessibleFromLAN", "TCP Check (" + port + "): Yes", "Address", IpAddress.longToIp(ip));     
            } else LOG.log(Level.FINE, "isAccessibleFromLAN", "TCP Check (" + port + "): No", 
                        "Address", IpAddress.longToIp(ip) + ":" + port, e2);
        }
        return reachable;
    } 
    
    /** 
     * Resolve a host/IP to a long.
     * @param host or address to resolve.
     * @return resolved long address, 0 if the host cannot be resolved.
     */
    public static long resolveHostToLong(String host) {
    	// 0 is the failure value, so callers cannot tell an unresolvable host from an address
    	// whose long form is 0.
    	long ip = 0; 	
    	
    	try {
    		// A literal address is parsed without a lookup, but a host name may block on a DNS
    		// query.
    		InetAddress ia = InetAddress.getByName(host);
    		String address = ia.getHostAddress();
    		if (address != null) ip = IpAddress.ipToLong(address);
    		
    	} catch (Exception ex) { }
   
    	return ip;
    }
    
    /**
     * Main; does nothing.
     * @param args ignored.
     */
    public static void main(final String[] args){
        }
    }
