package net.obmevel.xjpcap;

import com.obmevel.util.Diagnostics;
import com.obmevel.util.net.MacAddress;

import java.net.NetworkInterface;
import java.net.SocketException;

import net.obmevel.network.NetworkUtil;
import net.sourceforge.jpcap.B.C;
import net.sourceforge.jpcap.B.G;
import net.sourceforge.jpcap.B.L;
import net.sourceforge.jpcap.B.d;
import net.sourceforge.jpcap.CaptureDeviceLookupException;
import net.sourceforge.jpcap.CaptureDeviceOpenException;
import net.sourceforge.jpcap.CapturePacketException;
import net.sourceforge.jpcap.InvalidFilterException;

/**
 * Wraps a native capture library. Each open instance holds one slot of a process-wide route table.
 * The slot index is the id passed to every native call, and -1 means closed.
 */
public class NetworkAdapterHook {
    
    
    //**************************************************************************
    //**                         Class Constants
    //**************************************************************************
    public static final int TIMEOUT_NONE    = 0;    
    public static final int TIMEOUT_SMALL   = 200; 
    /**
     * Used both as the snap length given to the native open and as the size of packetBuffer, so
     * the two stay equal.
     */
    public static final int MAX_PACKET_SIZE = 65536;
    
    
    //**************************************************************************
    //**                          Class Variables
    //**************************************************************************    
    private static final int MAX_ROUTES          = 55;
    private static final int FLAG_DEFAULT        = 1;
    private static final int RESERVED_A          = -10;
    private static final int ZERO_A              = 0;
    private static final int ZERO_B              = 0;    
    private static final int RESERVED_B          = -10;    
    private static final int NO_ROUTE            = -1;
    
    /**
     * Declared before the static block so it is already set when the block loads the library,
     * because static initializers run in textual order.
     */
    protected static String XLIB_PCAP_WRAPPER    = "xjpcap";    
      
    /**
     * Lock order is openLock then captureLock (see close). capturePacket takes only captureLock.
     */
    private final Object   openLock             = new Object(); 
    private final Object   captureLock          = new Object(); // cleanup lock
    private  int            id                   = -1;
    /**
     * One buffer per instance, reused by every capturePacket. captureLock keeps captures from
     * overlapping in it.
     */
    private  byte[]         packetBuffer         = new byte[MAX_PACKET_SIZE];
    
    /**
     * Shared by all instances: true marks a free slot and false a taken one. Created by the first
     * constructor.
     */
    private static boolean[] routeInUse     = null;
    private static final Object ROUTE_LOCK  = new Object();
    
    public  int              linkType;
    
    
    
    
    // native method loader
    static {
        System.err.print("NetworkAdapterHook: loading native library " + XLIB_PCAP_WRAPPER + ".. ");
        // The library must load before initializeLibrary runs. If loading throws, the class fails
        // to initialize and cannot be used.
        System.loadLibrary(XLIB_PCAP_WRAPPER);
        initializeLibrary();
        System.err.println("ok");
        routeInUse          = null;
        }
    
    public NetworkAdapterHook(){
        // The table is shared, so only the first construction creates it. Later instances keep the
        // existing slot states.
        initRouteTable();
    	}
    
    
    //**************************************************************************
    //**                          Methods
    //**************************************************************************
    /**
     * return my id
     * @return int with id
     */
    public int getID(){return this.id;}

    private void setId(int id){
        this.id=id;
        }
    
    
    //**************************************************************************
    //**                          getNetworkAdapters
    //**************************************************************************
    /**
     * Get network adapters
     * @return NetworkAdapter[] array of all network adapters with a non-zero IP address
     * @throws CaptureDeviceLookupException
     */
    static public NetworkAdapter[] getNetworkAdapters() throws CaptureDeviceLookupException {
        // Dimension local adapters
        NetworkAdapter[] intfs1  =  new NetworkAdapter[10];
        for (int i=0;i<intfs1.length;i++) {
            intfs1[i]=new NetworkAdapter();
            }
        
        // The native call fills the preallocated adapters and returns how many it used. Only the
        // first nAdapts entries are read.
        int nAdapts = getNetworkAdapters(intfs1);
        
        // Calculate number of "good" adapters. 
        int nGoodAdapts = 0;
        for (int i = 0; i < nAdapts; i++) {
                // Adapters with IP 0 are dropped. The two passes size the result array exactly.
                if (intfs1[i].getIPAddress()!=0) {
                    nGoodAdapts++;
                    }
                }
         
        NetworkAdapter[] intfs  =  new NetworkAdapter[nGoodAdapts];
        int iN = 0;
        for (int i = 0; i < nAdapts; i++) {
            if (intfs1[i].getIPAddress()!=0) {
                intfs[iN] = intfs1[i];
                String strDesc = intfs[iN].getDescription();

                // Extract the text between the single quotes
                String guid = strDesc.substring(
                          strDesc.indexOf('\'') + 1
                        , strDesc.lastIndexOf('\'')
                        );
                // Update description and MAC 
                NetworkInterface ni = NetworkUtil.findByName(guid);
                // The MAC reported by the native layer is kept unless exactly one Java interface
                // matches the extracted name and reports a hardware address.
                long mac = intfs1[i].getMacAddress();
                if (ni != null) {
                	try {
						byte[] macBytes = ni.getHardwareAddress();
						if (macBytes != null) mac = MacAddress.bytesToLong(macBytes);
					} catch (SocketException ex) {
						ex.printStackTrace();
					}
                }
                intfs[iN].setDescription(guid);
                intfs[iN].setMacAddress(MacAddress.longToMac(mac));
                iN++;
                }
            }
        return intfs;
        }
    
    
    
    //**************************************************************************
    //**                        open
    //**************************************************************************
    /**
     * Open the network adapter pointed to by device.
     * @param device Device name
     */
    public void open(String device) throws CaptureDeviceOpenException {
        // The slot is taken before the native open. -1 means all 55 slots are in use across all
        // instances.
        int localid = acquireRoute();
        if (localid == -1) {
            throw new CaptureDeviceOpenException(
                "Unable to open device: too many routes already open.");    
            }
        // use localid for native calls, use instancevar to test if a route is open
        try {
            synchronized (openLock) {
                open(localid, device, MAX_PACKET_SIZE, false, TIMEOUT_NONE);
                // The id is set only after the native open returns, so isOpen stays false if the
                // open throws.
                setId(localid);
                }
        }catch (CaptureDeviceOpenException e) {
            // Returns the slot so it is not held by an adapter that never opened.
            releaseRoute(localid);
            throw e;
            }

        Diagnostics.log("NetworkAdapterHook (open) : " + localid);        
    }
    
    public boolean isOpen(){
    	return getID()!=-1;
    }
    
    //**************************************************************************
    //**                           close
    //************************************************************************** 
    /**
     * Close the open network adapter pointed to by the current id
     */
    public void close(){
        int localId;
        // only close if open        
        synchronized (openLock) {
            // Read under the lock, so of two concurrent closes only the first sees the id.
            localId = getID(); // use localid for native calls, use instancevar to test if a route is open
            if (localId == -1) return;
            // Marked closed before the native close, so setFilter, sendPacket and capturePacket
            // called afterwards see -1 and throw.
            setId(-1);
            close(localId);        
            // cleanup while holding cleanup lock- 
            // don't close during a capture cleanup
            synchronized (captureLock) {
                // Taking captureLock waits for a capturePacket in progress, which holds it across
                // its native read, before the route storage is cleaned up.
                closeCleanup(localId);
                }
            }
        // The slot is freed only after the native close and cleanup, so a new open cannot reuse it
        // while teardown is pending.
        releaseRoute(localId);
        Diagnostics.log("NetworkAdapterHook (close) : " +localId);
        }
    
    
    //**************************************************************************
    //**                          setFilter
    //**************************************************************************
    /**
     * Set a filter (in pcap filter lang) on the open network adapter.
     * @param filter BPF filter program expression
     * @param optimize If true, optimize expression
     * @throws InvalidFilterException
     */
    public void setFilter(String filter, boolean optimize) throws InvalidFilterException{
        int localId = getID();
        synchronized (openLock) {
            if (localId == -1) {
                throw new InvalidFilterException("SetFilter Failed: NetworkAdapter '" +
                    localId + "' Closed");
            }
            setFilter(localId, filter, optimize);
        }
        Diagnostics.log("NetworkAdapterHook (filter) : " + localId + " => " + filter);
    }
    
    
    //**************************************************************************
    //**                         capturePacket
    //**************************************************************************
    /**
     * Capture a packet on specified network adapter
     * @return Packet if read, null if time expired
     * @throws CapturePacketException
     */
    public L capturePacket() throws CapturePacketException {
        L packet = null;
        // The whole native read runs under captureLock, which close also needs for cleanup.
        synchronized (captureLock) {
            int localId = getID();
            if (localId == -1) {
                throw new CapturePacketException("CapturePacket Failed: NetworkAdapter '" +
                    localId + "' Closed");
                }
            
            int res = capturePacket(localId, packetBuffer);
            // A result of 1 means a packet is in packetBuffer, and 0 means none arrived and null
            // is returned. Any other value is an error.
            if(res==1){                
                packet=C.A(linkType, packetBuffer);
                }
            else if(res!=0){
                throw new CapturePacketException("CapturePacket Failed: NetworkAdapter '" +
                    localId + "' returned " + res);
                }
            }
        return packet;
        }
    
    
    //**************************************************************************
    //**                         sendPacket
    //**************************************************************************
    /**
     * Send packet
     * @param packet packet to send
     * @throws CapturePacketException
     */
    public void sendPacket(d packet) throws CapturePacketException{
        synchronized (openLock) {
            int localId = getID();
            if (localId == -1) {
                throw new CapturePacketException("SendPacket Failed: NetworkAdapter '" +
                    localId + "' Closed");
            }
            
            byte[] packetBytes = packet.L();
            int packetLen = packetBytes.length;
            if(packet instanceof G) {
                G ipPacket = (G)packet;
                packetLen = ipPacket.M() + ipPacket.X();
                }
            
            int res=sendPacket(localId, packetBytes, packetLen);
            if(res!=0){ //error code was returned from sendpacket
                throw new CapturePacketException("SendPacket Failed: NetworkAdapter '" +
                    getID() + "' returned " + res);
                }
            }
        }
    
    
    //**************************************************************************
    //**                          finalize
    //**************************************************************************
    /**
     * Close adapter if garbage collected and still open
     */
    @Override
    protected void finalize() throws Throwable {
        // close returns early once the id is -1, so this does nothing for adapters already closed.
        close();
        super.finalize();
        }
    
    
    //**************************************************************************
    //**                          initRouteTable
    //**************************************************************************
    /**
     * init the adapter routing table
     */
    private static void initRouteTable(){        
        // mark every route as available
        synchronized(ROUTE_LOCK) {
            // Built only once, with every slot starting free.
            if(routeInUse==null){
                routeInUse=new boolean[MAX_ROUTES];
                for (int i = 0; i < routeInUse.length; i++)
                    routeInUse[i] = true;
                }
            }
        }
    
    
    //**************************************************************************
    //**                          acquireRoute
    //**************************************************************************
    /**
     * find the first available route and assign it to caller
     * @return value of the first available adapter route
     */
    private static int acquireRoute(){
        int slot=-1;
        synchronized(ROUTE_LOCK) {
            // The first free slot wins, so ids are reused from the lowest index.
            for(int i=0;i<routeInUse.length;i++){
                if (routeInUse[i]) {
                 slot=i;
                 routeInUse[i]=false;
                 break;
                 }
               }
            }
  
        if(slot!=-1)
        Diagnostics.log("NetworkAdapterHook (Locked ): " + slot);
 
        return (slot);
        }
    
    
    //**************************************************************************
    //**                          releaseRoute
    //**************************************************************************
    /**
     * release the adapter that was previously taken by acquireRoute()
     * @param id int of adapter to be released
     */
    private static void releaseRoute(int id){
        // Out-of-range ids, including -1, are ignored, so releasing a closed adapter's id does
        // nothing.
        if (id >= 0 && id < routeInUse.length) {
            synchronized(ROUTE_LOCK) {
                routeInUse[id] = true;
            	}
            Diagnostics.log("NetworkAdapterHook (Release): " +id);
        	}
        }
    
    
    //**************************************************************************
    //**                          Native Methods
    //**************************************************************************
    // Initialize pcap
    /**
     *  initializeLibrary
     * 
     */
    public static native void   initializeLibrary();
    
    // Get adapter
    public static native int    getNetworkAdapters(NetworkAdapter[] adapters) throws CaptureDeviceLookupException;
    
    // Open specified capture device
    public native void   open(int localId, String device, int snapLen, boolean promiscious,
                               int to_ms) throws CaptureDeviceOpenException;
    
    // Set filter for capture
    public native void   setFilter(int localId, String filter, boolean optimize) throws InvalidFilterException;
    
    // Capture packet from descriptor id, place into capbuf
    public native int    capturePacket(int localId, byte[] capbuf);
    
    // Send the provided packet of length len on descriptor localId
    public native int    sendPacket(int localId, byte[] packet, int len);
    
    // Close interface
    public native void   close(int localId);
    
    // Cleanup route storage
    public native void   closeCleanup(int localId);
    
    
}
