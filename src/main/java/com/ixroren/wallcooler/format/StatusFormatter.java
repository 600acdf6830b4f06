package com.ixroren.wallcooler.format;

import com.obmevel.net.format.LogFormatter;
import com.obmevel.util.NumberUtil;
import com.obmevel.util.StringPadder;
import com.obmevel.util.net.IpAddress;
import com.obmevel.util.net.MacAddress;
import com.obmevel.util.log.ActivityLogger;
import com.obmevel.util.status.OperationStatus;
import com.ixroren.arp.IdleTimer;
import com.ixroren.cache.CacheEntry;
import com.ixroren.transport.ConnectionManager;
import com.ixroren.transport.Subnet;
import com.ixroren.network.address.AddressInfo;
import com.ixroren.connection.ConnectionHandler;
import com.ixroren.tcp.PacketState;
import com.ixroren.tcp.TcpConnection;
import com.ixroren.wallcooler.bridge2.BridgeController;
import com.ixroren.wallcooler.message.Message2;
import com.ixroren.wallcooler.core.service.ServiceBase;
import com.ixroren.wallcooler.network.filter.NetworkDataFilter;
import com.ixroren.wallcooler.network.filter.NetworkDataProtocolFilter;

import java.net.Socket;

import net.obmevel.xjpcap.NetworkAdapter;
import net.sourceforge.jpcap.B.L;
import net.sourceforge.jpcap.B.P;
import net.sourceforge.jpcap.B.U;

/**
 * Static helpers that turn state codes and objects into short log text. Each method has its own
 * code table, and the tables do not agree with one another: 0 means Stopped for adapters and
 * workers, Started for the run state, and Opening for TCP.
 */
public class StatusFormatter extends LogFormatter {

    // Body Constants
    public static final String SEND = "Send";
    public static final String CAPTURE = "Capture";
    public static final String OPEN = "Open";
    public static final String CLOSE = "Close";
    public static final String FILTER = "Filter";
    public static final String STATUS = "Status";
    public static final String RECEIVE = "Receive";
    public static final String PUBLISH = "Publish";
    public static final String CONNECTION = "Connection";
    public static final String SOCKET_READER = "SocketReader";
    public static final String START = "Start";
    public static final String STOP = "Stop";
    public static final String CREATE_CONNECTION = "Create Connection";
    public static final String INITIALIZE_CONNECTION = "Initialize Connection";
    public static final String ACCEPT_CONNECTION = "Accept Connection";
    public static final String SOCKET = "Socket";
    public static final String SERIALIZE = "Serialize";
    public static final String UNSERIALIZE = "Unserialize";
    public static final String REQUEST_CONNECTION = "Request Connection";
    public static final String REQUEST_CLOSE = "Request Close";
    public static final String SERVICE = "Service";
    public static final String ROUTE = "Route";
    public static final String PACKET = "Packet";
    public static final String EXEC = "Exec";
    public static final String ADMIN = "Admin";
    public static final String CHECK = "Check";
    public static final String ADDRESS = "Address";
    public static final String DATA = "Data";
    public static final String HANDSHAKE = "Handshake";
    public static final String INITIALIZE = "Initialize";
    public static final String TTL_CACHE = "TTL Cache";
    public static final String ACCEPT = "Accept";
    public static final String ADAPTER = "Adapter";
    public static final String FAILED = "Failed";
    public static final String OK = "OK";
    /**
     * This has the same text as START, and STATUS_TEXT has the same text as STATUS. A log line
     * cannot show which constant produced it.
     */
    public static final String START_EVENT = "Start";
    public static final String STOP_EVENT = "Stop";
    public static final String UPDATE = "Update";
    public static final String CORRUPTED_STREAM_FAILURE = "Failed: corrupted stream";
    public static final String ATTACH = "Attach";
    public static final String DETACH = "Detach";
    public static final String SENT = "Sent";
    public static final String RECEIVED = "Received";
    public static final String ID = "ID";
    public static final String FLAGS = "Flags";
    public static final String STATUS_TEXT = "Status";
    public static final String HOOK_ID = "HookID";
    public static final String NETWORK = "Network";
    public static final String TCP_SOCKET = "TCPSocket";
    public static final String OLD = "Old";
    public static final String NEW = "New";
    public static final String BRIDGE = "Bridge";
    public static final String USER = "User";
    public static final String RESULT = "Result";
    public static final String SERVICE_LABEL = "Service";
    public static final String CONNECTION_LABEL2 = "Connection";
    public static final String TYPE = "Type";
    public static final String ADDRESS_LABEL = "Address";
    public static final String NIC = "NIC";
    public static final String SOCKET_LABEL2 = "Socket";
    public static final String COUNT = "Count";
    public static final String DURATION = "Duration";
    public static final String SIZE = "Size";
    public static final String INDEX = "Index";
    public static final String SPEED = "Speed";
    public static final String DESTINATION = "Destination";
    public static final String PACKET_LABEL = "Packet";
    public static final String NOTIFY = "Notify";
    public static final String ACCESS = "Access";
    public static final String NAME = "Name";
    public static final String STEP = "Step";
    public static final String PORT = "Port";
    public static final String CHUNK = "Chunk";
    public static final String MESSAGE = "Msg";
    public static final String ENTRY = "Entry";
    public static final String LOCATION = "Location";

    /**************************************************************************
     * Returns the description of the socket state
     *
     * @param state
     * @return
     *************************************************************************/
    public static String connectionStateName(int state) {
        // Codes 0 to 5 have names. Any other value, including negative ones, returns "Unknown".
        String result = "Unknown";
        if (state == 0) {
            result = "Closed";
        } else if (state == 1) {
            result = "Opening";
        } else if (state == 2) {
            result = "Open";
        } else if (state == 3) {
            result = "Connected";
        } else if (state == 4) {
            result = "Closing";
        } else if (state == 5) {
            result = "Reconnect";
        }
        return result;
    }

    /**************************************************************************
     * Returns the normalized name of the message type
     *
     * @param type
     * @return
     *************************************************************************/
    public static String messageTypeName(byte type) {
        String result = null;
        if (type == 1) {
            // The trailing space pads this to three characters, the same width as "EOS" and "ADM".
            result = "HB ";
        } else if (type == 2) {
            result = "EOS";
        } else if (type == 3) {
            result = "ADM";
        } else {
            // Other codes print as "D" plus the signed decimal value of the byte. For example, 7
            // gives "D7" and (byte) 200 gives "D-56".
            result = "D" + type;
        }
        return result;
    }

    /**************************************************************************
     * Returns the description of the connection channel
     *
     * @param socket
     * @return
     *************************************************************************/
    public static String describeChannel(ConnectionManager socket) {
        String result = "";
        if (socket != null) {
            result += "ID=" + socket.getId();
            // A ConnectionHandler is labelled ADMIN. Every other ConnectionManager is labelled
            // DATA.
            result += " | Type=" + (socket instanceof ConnectionHandler ? ADMIN : DATA);
            result += " | Status=" + connectionStateName(socket.getStatus());
        } else {
            result = "(No Socket)";
        }
        return result;
    }

    /**************************************************************************
     * Returns the description of the session state
     *
     * @param state
     * @return
     *************************************************************************/
    public static String sessionStateName(int state) {
        // "Signed Out" is the default, so it covers 0 and every code not listed below. The order
        // of the checks does not matter because each one tests equality.
        String result = "Signed Out";
        if (state == 1) {
            result = "SigningIn";
        } else if (state == 3) {
            result = "Connecting";
        } else if (state == 2) {
            result = "Offline";
        } else if (state == 4) {
            result = "Online";
        }
        return result;
    }

    /**************************************************************************
     * Returns the description of the filter
     *
     * @param filter
     * @return
     *************************************************************************/
    public static String describeBinding(NetworkDataProtocolFilter filter) {
        // A null filter gives "<None>" instead of a protocol name.
        String result = "<None>";
        if (filter != null) {
            result = NetworkDataFilter.protocolName(filter.getProtocolType());
        }
        return result;
    }

    /**************************************************************************
     * Returns the display text for the ArpIP entry
     *
     * @param entry
     * @return
     *************************************************************************/
    public static String describeArpEntry(IdleTimer entry) {
        String result = "";
        if (entry != null) {
            // Each choice is five characters wide ("Yes  ", "No   ", "Never"), so the fields that
            // follow stay aligned. A null entry returns an empty string.
            result += "Expired=" + (entry.hasDeadline() ? entry.isExpired() ? "Yes  " : "No   " : "Never");
            result += " | ";
            result += "Address=" + IpAddress.longToIp(entry.getIp());
            result += " | ";
            result += "MAC=" + MacAddress.longToMac(entry.getMac());
        }
        return result;
    }

    /**************************************************************************
     * Returns the description of the specified packet
     *
     * @param packet
     * @return
     *************************************************************************/
    public static String describePacket(L packet) {
        String result = "";
        // instanceof is false for null, so a null packet falls through both type checks and is
        // handled in the last branch.
        if (packet instanceof U) {
            U pkt = (U) packet;
            result += "[IP";
            result += " id=" + ActivityLogger.formatIntDefault(pkt.N());
            result += " " + IpAddress.longToIp(pkt.Z());
            result += " > " + IpAddress.longToIp(pkt.T());
            result += "]";
            result += "[TCP";
            result += " " + ActivityLogger.formatIntWidth6(pkt.q());
            result += " > " + ActivityLogger.formatIntWidth6(pkt.v());
            result += " (";
            if (pkt.w()) {
                result += "ACK";
            }
            if (pkt.¤()) {
                result += ",FIN";
            }
            if (pkt.À()) {
                result += ",SYN";
            }
            if (pkt.¢()) {
                result += ",PSH";
            }
            if (pkt.z()) {
                result += ",RST";
            }
            if (pkt.Á()) {
                result += ",URG";
            }
            result += ")";
            result += " Seq=" + pkt.u();
            result += " Ack=" + pkt.ª();
            result += " Win=" + pkt.µ();
            result += " Len=" + pkt.y();
            result += "]";
        } else if (packet instanceof P) {
            P arpPkt = (P) packet;
            result += "[ETH";
            result += " Dst=" + MacAddress.longToMac(arpPkt.H());
            result += " Src=" + MacAddress.longToMac(arpPkt.I());
            result += "]";
            result += "[ARP";
            result += " Opcode=" + (arpPkt.Õ() == 1 ? "request" : "reply") + "(" + arpPkt.Õ() + ")";
            result += " Sender MAC=" + arpPkt.Ñ();
            result += " Sender IP=" + arpPkt.Ð();
            result += " Target MAC=" + arpPkt.Ó();
            result += " Target IP=" + arpPkt.Ö();
            result += "]";
        } else {
            // A packet of any other type is shown through its own toString.
            if (packet == null) {
                result = "(No Packet)";
            } else {
                result = packet.toString();
            }
        }
        return result;
    }

    /**************************************************************************
     * Returns the description of the packet state
     *
     * @param state
     * @return
     *************************************************************************/
    public static String describePacketState(PacketState state) {
        // state must not be null, because it is dereferenced with no check.
        String result = "";
        result += state.getState();
        result += " | ";
        result += "Flags=" + state.getSequence();
        result += " | ";
        result += "SeqNumber=" + state.getTimestamp();
        result += " | ";
        result += "AckNumber=" + state.getAckNumber();
        result += " | ";
        result += "DataSize=" + state.getFlags();
        result += " | ";
        result += "SendCount=" + state.getSendCount();
        result += " | ";
        // Both send times are shown as ages in milliseconds, measured from the moment this method
        // runs. Calling it again later gives larger numbers.
        result += "FirstSent=" + (System.currentTimeMillis() - state.getFirstSendTime()) + " ms";
        result += " | ";
        result += "LastSent=" + (System.currentTimeMillis() - state.getLastSendTime()) + " ms";
        return result;
    }
    
    /**************************************************************************
     * Returns the formatted address
     * 
     * @param address
     * @return 
     *************************************************************************/
    public static String describeLongAddress(long address) {
        return StringPadder.pad(IpAddress.longToIp(address), 15, false);
    }
    
    /**************************************************************************
     * Returns the description of the network adapter
     * 
     * @param adapter
     * @return 
     *************************************************************************/
    public static String describeAdapter(NetworkAdapter adapter) {
        String result = "(None)";
        if (adapter != null) {
            result = "";
            // Each value is wrapped in single quotes so that an empty value still shows up as ''.
            result += "[MAC='" + adapter.getMacAddressAsString() + "']";
            result += "[IP='" + adapter.getIPAddressAsString() + "']";
            result += "[Mask='" + adapter.getSubnetMask() + "']";
            result += "[Gateway='" + adapter.getGatewayAddressAsString() + "']";
            result += "[Desc='" + adapter.getDescription() + "']";
        }
        return result;
    }

    /**************************************************************************
     * Returns the textual description of the service parameters
     *
     * @param parms
     * @return
     *************************************************************************/
    public static String describeParameters(ServiceBase parms) {
        String result = "";
        if (parms != null) {
            // A null parms gives an empty string.
            result += parms.getType();
        }
        return result;
    }

    /**************************************************************************
     * Returns the socket description
     *
     * @param socket
     * @return
     *************************************************************************/
    public static String describeSocket(Socket socket) {
        String result = "";
        if (socket != null) {
            // The hex identity hash tells socket instances apart. The remote end is printed first
            // and the local end after the arrow. For an unconnected socket, java.net.Socket
            // reports a null address, which prints as "null", and port 0.
            result += NumberUtil.toHex(socket.hashCode(), true)
                    + " " + socket.getInetAddress() + ":" + socket.getPort()
                    + " -> " + socket.getLocalAddress() + ":" + socket.getLocalPort();
        } else {
            result = "(No Socket)";
        }
        return result;
    }

    /**************************************************************************
     * Returns the description of the cache entry status
     *
     * @param status
     * @return
     *************************************************************************/
    public static String describeLookupStatus(int status) {
        // Any code not listed returns an empty string, not "Unknown".
        String result = "";
        if (status == 0) {
            result = "Unknown ";
        } else if (status == 2) {
            result = "Checking";
        } else if (status == 1) {
            result = "Pending ";
        } else if (status == 3) {
            // The text is padded to eight characters, the length of "Checking", so the status
            // column keeps one width.
            result = "Yes     ";
        } else if (status == 4) {
            result = "No      ";
        }
        return result;
    }

    /**************************************************************************
     * Returns the description of a cache entry
     *
     * @param entry
     * @return
     *************************************************************************/
    public static String describeCacheEntry(CacheEntry entry) {
        String result = null;
        if (entry == null) {
            result = "NONE";
        } else {
            result = "";
            // A non-null name marks the entry as a DNS entry, and the name is then also printed at
            // the end.
            boolean hasName = entry.getName() != null;
            // "DNS    " is seven characters, the same width as "Address".
            result += hasName ? "DNS    " : "Address";
            // The eight-character status text is padded again here to 10.
            result += " | Status=" + StringPadder.pad(describeLookupStatus(entry.getState()), 10, false);
            result += " | Hits=" + ActivityLogger.formatIntWidth6(entry.getAccessCount());
            result += " | Address=" + IpAddress.longToIp(entry.getAddress());
            if (hasName) {
                result += " | DNS=" + entry.getName();
            }
        }
        return result;
    }

    /**************************************************************************
     * Returns the description of the message
     *
     * @param message
     * @return
     *************************************************************************/
    public static String describeMessage(Message2 message) {
        String result = "";
        // The first "Type" field holds the request or response direction. The second holds the
        // numeric message type.
        result += "Type=" + describeDirection(message);
        // message must not be null, because every field is read without a check.
        result += " | ID=" + ActivityLogger.formatIntWidth9(message.getId());
        result += " | Type=" + ActivityLogger.formatIntWidth3(message.getType());
        result += " | Size=" + ActivityLogger.formatIntWidth6(message.getSize());
        result += " | Destination=" + message.getDestination();
        return result;
    }

    /**************************************************************************
     * Returns the field description
     *
     * @param value
     *************************************************************************/
    public static String describeRole(boolean value) {
        return value ? "Server" : "Client";
    }

    /**************************************************************************
     * Returns the endpoint as string according to its type
     *
     * @param endpoint
     * @return
     *************************************************************************/
    public static String describeEndpoint(Subnet endpoint) {
        String result = "";
        // A host route prints the bare address. Anything else prints network/netmask. A null
        // endpoint throws.
        if (endpoint.isHostRoute()) {
            result += endpoint.getAddress();
        } else {
            result += endpoint.getNetworkAddressString() + "/" + endpoint.getNetmask();
        }
        return result;
    }

    /**************************************************************************
     * Returns the description of the completion status
     *
     * @param status
     * @return
     *************************************************************************/
    public static String describeOperationStatus(OperationStatus status) {
        // status must not be null.
        return status.isOk() ? OK : FAILED;
    }

    /**************************************************************************
     * Returns the socket failure description
     *
     * @param value
     * @return
     *************************************************************************/
    public static String describeFailure(int value) {
        String result = "";
        // Every name is six characters wide so the column stays aligned. Unknown codes return an
        // empty string.
        if (value == 3) {
            result = "Closed";
        } else if (value == 1) {
            result = "EoS   ";
        } else if (value == 2) {
            result = "Reset ";
        } else if (value == 0) {
            result = "Open  ";
        }
        return result;
    }

    /**************************************************************************
     * Returns the description of the connection state.
     *
     * @param connection
     * @return
     *************************************************************************/
    public static String describeConnection(TcpConnection connection) {
        String result = "";
        if (connection != null) {
            // A null connection returns an empty string.
            result += ActivityLogger.formatInt(connection.getSocketId());
            result += " | Hash=" + ActivityLogger.formatInt(connection.hashCode());
            result += " | Type=" + describeRole(connection.isPassive());
            result += " | Status=" + describeTcpState(connection.getStatus());
            // The remote address and port come before the arrow and the local ones after it, in
            // the same order as describeSocket.
            result += " | "
                    + IpAddress.longToIp(connection.getRemoteAddress()) + ":" + connection.getRemotePort()
                    + "->"
                    + IpAddress.longToIp(connection.getLocalAddress()) + ":" + connection.getLocalPort();
        }
        return result;
    }

    /**************************************************************************
     * Returns the description of a bridge
     *
     * @param bridge
     * @return
     *************************************************************************/
    public static String describeBridge(BridgeController bridge) {
        // bridge must not be null. Its status is decoded with the worker state table.
        return "" + bridge.getHashId() + "|Status=" + describeWorkerState(bridge.getStatus());
    }

    /**************************************************************************
     * Returns the engine status text
     *
     * @param status
     * @return
     *************************************************************************/
    public static String describeRunState(int status) {
        String result = "Unknown";
        // In this table 0 means Started and 1 means Stopped. Do not reuse describeAdapterState or
        // describeWorkerState for these codes.
        if (status == 1) {
            result = "Stopped";
        } else if (status == 0) {
            result = "Started";
        } else if (status == 2) {
            result = "Running";
        }
        return result;
    }

    /**************************************************************************
     * Returns the textual description of the filter mode
     *
     * @param mode
     * @return
     *************************************************************************/
    public static String describeFilterMode(int mode) {
        String result = "Unknown";
        if (mode == 0) {
            result = "Close";
        } else if (mode == 1) {
            result = "Open";
        } else if (mode == 2) {
            result = "Capture";
        }
        return result;
    }

    /**************************************************************************
     * Returns the adapter state in textual form
     *
     * @param state
     * @return
     *************************************************************************/
    public static String describeAdapterState(int state) {
        String result = "Unknown";
        if (state == 0) {
            result = "Stopped";
        } else
            if (state == 1) {
            result = "Started";
        } else
                if (state == 2) {
            result = "Enabling";
        } else
                    if (state == 3) {
            result = "Enabled";
        }
        return result;
    }

    /**************************************************************************
     * Returns the description of the binder state
     *
     * @param value
     *************************************************************************/
    public static String describeWorkerState(int value) {
        String result = "Unknown";
        if (value == 0) {
            result = "Stopped";
        } else
            if (value == 1) {
            result = "Starting";
        } else
                if (value == 2) {
            result = "Stopping";
        } else
                    if (value == 3) {
            result = "Running";
        }
        return result;
    }

    /**************************************************************************
     * Returns the description of a state value
     *
     * @param state
     * @return
     *************************************************************************/
    public static String describeTcpState(int state) {
        String result = "Unknown";
        // In this table 10 means Closed and 0 means Opening. Codes 4 to 7 are labelled as
        // client-side closing states, and 8 and 9 as server-side ones.
        if (state == 10) {
            result = "Closed";
        } else
            if (state == 0) {
            result = "Opening";
        } else
                if (state == 3) {
            result = "Established";
        } else
                    if (state == 1) {
            result = "Syn Sent";
        } else
                        if (state == 2) {
            result = "Syn Received";
        } else
                            if (state == 4) {
            result = "Client FIN-WAIT-1";
        } else
                                if (state == 5) {
            result = "Client CLOSING";
        } else
                                    if (state == 6) {
            result = "Client FIN-WAIT-2";
        } else
                                        if (state == 7) {
            result = "Client TIME-WAIT";
        } else
                                            if (state == 8) {
            result = "Server CLOSE-WAIT";
        } else
                                                if (state == 9) {
            result = "Server LAST-ACK";
        }
        return result;
    }

    /**************************************************************************
     * Returns the textual direction of the message
     *
     * @param message
     * @return
     *************************************************************************/
    public static String describeDirection(Message2 message) {
        // "Request " has a trailing space so it is as wide as "Response".
        return message.isRequest() ? "Request " : "Response";
    }

    /**************************************************************************
     * Returns the description of the address mode
     *
     * @param mode
     * @return
     *************************************************************************/
    public static String describeAddressMode(int mode) {
        // "<None>" covers every code other than 0, 1 and 2.
        String result = "<None>";
        if (mode == 1) {
            result = "DHCP";
        } else if (mode == 0) {
            result = "Static";
        } else if (mode == 2) {
            result = "Zero Conf";
        }
        return result;
    }

    /**************************************************************************
     * Returns the address info
     *
     * @param entry
     * @return
     *************************************************************************/
    public static String describeAddressInfo(AddressInfo entry) {
        String result = "";
        // A null entry returns an empty string.
        if (entry != null) {
            result += "Address=" + IpAddress.longToIp(entry.getIpAddress());
            result += " | Type=" + describeAddressMode(entry.getConfigType());
        }
        return result;
    }
}
