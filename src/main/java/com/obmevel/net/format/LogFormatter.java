/*
 * Turns request, response, status, account, socket and connection-state values into short
 * fixed-form text for log lines, and supplies label constants for callers to place in those lines.
 * Each describe or format method takes one value, builds a string by concatenation, and hands
 * padding, hex and IP conversion to NumberUtil, StringPadder and IpAddress. Only two methods reuse
 * others: describeConnection goes through formatHostPort, and describeResponse goes through
 * describeResult. Nothing here reads the label constants, and no call depends on any other having
 * run first.
 */
package com.obmevel.net.format;

import com.obmevel.connection.handshake.RequestInfo;
import com.obmevel.connection.handshake.ResponseInfo;
import com.obmevel.net.state.StateCodes;
import com.obmevel.util.NumberUtil;
import com.obmevel.util.StringPadder;
import com.obmevel.util.net.IpAddress;
import com.obmevel.util.status.OperationStatus;
import com.ixroren.transport.data.AccountProfile;

import java.net.Socket;
import java.util.Enumeration;

/**
 * Builds fixed-form strings for log lines. Every method is static and keeps no state.
 */
public class LogFormatter {

    /**
     * Plain text only; no method in this class uses these labels, so the caller decides which ones
     * appear in a line and in what order.
     */
    public static final String STATUS_LABEL = "Status";
    public static final String SOCKET_LABEL = "Socket";
    public static final String READ_LABEL = "Read";
    public static final String WRITE_LABEL = "Write";
    public static final String INTERNAL_LABEL = "Internal";

    /**
     * CONNECT_LABEL and CONNECT_ACTION_LABEL share the value "Connect". Likewise the
     * *_ACTION_LABEL constants below repeat the text of plain labels.
     */
    public static final String CONNECT_LABEL = "Connect";
    public static final String CONNECT_ACTION_LABEL = "Connect";
    public static final String MESSAGE_LABEL = "Message";

    public static final String START_LABEL = "Start";
    public static final String STOP_LABEL = "Stop";
    public static final String ACCEPT_LABEL = "Accept";
    public static final String PARAMETER_LABEL = "Parameter";
    public static final String ACTIVITY_LABEL = "Activity";
    public static final String STATISTICS_LABEL = "Statistics";
    public static final String DISPATCH_LABEL = "Dispatch";
    public static final String COMPRESS_LABEL = "Compress";
    public static final String LOCK_LABEL = "Lock";
    public static final String REQUEST_LABEL = "Request";
    public static final String CONNECTION_LABEL = "Connection";
    public static final String TUNNEL_LABEL = "Tunnel";

    public static final String CHECK_LABEL = "Check";
    public static final String INFO_LABEL = "Info";
    public static final String FLUSH_LABEL = "Flush";
    public static final String GET_LABEL = "Get";
    public static final String ADD_LABEL = "Add";
    public static final String UPDATE_LABEL = "Update";
    public static final String DELETE_LABEL = "Delete";
    public static final String TEST_LABEL = "Test";
    public static final String RELEASE_LABEL = "Release";

    public static final String INIT_LABEL = "Init";
    public static final String HANDSHAKE_LABEL = "Handshake";
    public static final String HEARTBEAT_LABEL = "Heartbeat";
    public static final String CLEANUP_LABEL = "Cleanup";
    public static final String KILL_LABEL = "Kill";
    public static final String OPEN_LABEL = "Open";
    public static final String CLOSE_LABEL = "Close";

    public static final String DETECT_LABEL = "Detect";
    public static final String NOTIFY_LABEL = "Notify";
    public static final String FAILED_LABEL = "Failed";
    public static final String OK_LABEL = "OK";
    public static final String UPDATE_ACTION_LABEL = "Update";
    public static final String TIMEOUT_LABEL = "Timeout";
    public static final String START_ACTION_LABEL = "Start";
    public static final String STOP_ACTION_LABEL = "Stop";
    public static final String ACQUIRE_LABEL = "Acquire";
    public static final String RELEASE_ACTION_LABEL = "Release";
    public static final String ADD_ACTION_LABEL = "Add";
    public static final String REMOVE_LABEL = "Remove";
    public static final String KILL_ACTION_LABEL = "Kill";

    /**
     * These _2 constants hold the same text as earlier ones (Status, Message, Socket, Request,
     * Timeout, Connection), so a string comparison cannot tell them apart.
     */
    public static final String STATUS_LABEL_2 = "Status";
    public static final String MESSAGE_LABEL_2 = "Message";
    /**
     * Size, Flags and Zipped are the only new words in this group; the other three repeat earlier
     * text.
     */
    public static final String SIZE_LABEL = "Size";
    public static final String FLAGS_LABEL = "Flags";
    public static final String ZIPPED_LABEL = "Zipped";

    public static final String ADDRESS_LABEL = "Address";
    public static final String VIRTUAL_PORT_LABEL = "VirtualPort";
    public static final String TYPE_LABEL = "Type";
    public static final String ID_LABEL = "ID";
    public static final String PORT_LABEL = "Port";
    public static final String SOCKET_LABEL_2 = "Socket";

    public static final String REQUEST_LABEL_2 = "Request";
    public static final String RESPONSE_LABEL = "Response";
    public static final String TIME_LABEL = "Time";
    public static final String TIMEOUT_LABEL_2 = "Timeout";
    public static final String PROCESSING_TIME_LABEL = "ProcessingTime";

    public static final String CXN_ID_LABEL = "CxnID";
    public static final String CONNECTION_LABEL_2 = "Connection";
    public static final String INFORMATION_LABEL = "Information";
    public static final String USER_LABEL = "User";
    public static final String LOGIN_LABEL = "Login";
    public static final String SERVER_LABEL = "Server";
    public static final String AVAILABLE_LABEL = "Available";
    /**
     * Unlike most labels, this one and several further down contain a space, so the label spans
     * more than one space-separated token in a log line.
     */
    public static final String SQL_CONNECTION_LABEL = "SQL Connection";
    public static final String NAME_LABEL = "Name";
    public static final String CONTEXT_LABEL = "Context";
    public static final String HOST_LABEL = "Host";

    public static final String ONLINE_ACCOUNT_LABEL = "OnlineAccount";
    public static final String CONNECTION_INFO_LABEL = "ConnectionInfo";
    public static final String CONNECTION_BRIDGE_LABEL = "ConnectionBridge";
    public static final String CONNECTION_BRIDGE_PROPERTY_LABEL = "ConnectionBridgeProperty";
    public static final String CONNECTION_STATS_LABEL = "ConnectionStats";
    public static final String CONNECTION_STATS_HIST_LABEL = "ConnectionStatsHist";
    public static final String ONLINE_SERVER_LABEL = "OnlineServer";
    public static final String SERVER_INFO_LABEL = "ServerInfo";
    public static final String SERVER_INFO_HIST_LABEL = "ServerInfoHist";
    public static final String ONLINE_USER_LABEL = "OnlineUser";
    public static final String ONLINE_USER_ROLE_LABEL = "OnlineUserRole";
    public static final String SCHEME_ONLINE_LABEL = "Scheme Online";
    public static final String SCHEME_PASS_LABEL = "Scheme Pass";
    public static final String SCHEME_PASS_TRANSACTION_LABEL = "Scheme Pass Transaction";
    public static final String MAIL_SENT_LABEL = "Mail Sent";
    public static final String MAIL_PENDING_LABEL = "Mail Pending";
    public static final String MAIL_LABEL = "Mail";
    public static final String CLIENT_CPI_LABEL = "Acme CPI";
    public static final String CLIENT_CPI_COUNTRY_LABEL = "Acme CPI Country";
    public static final String CLIENT_CPI_RESULT_LABEL = "Acme CPI Result";
    public static final String COUNTRY_LABEL = "Country";

    public static final String CXN_ADMIN_STATUS_LABEL = "CxnAdminStatus";
    public static final String CXN_ADMIN_STATS_LABEL = "CxnAdminStats";
    public static final String CXN_ADMIN_DETAIL_LABEL = "CxnAdminDetail";
    public static final String CXN_ADMIN_PERMISSION_LABEL = "CxnAdminPermission";
    public static final String CXN_DATA_STATS_LABEL = "CxnDataStats";
    public static final String CXN_DATA_STATUS_LABEL = "CxnDataStatus";
    public static final String CXN_DATA_DETAIL_LABEL = "CxnDataDetail";
    public static final String GEO_CITY_LOCATION_LABEL = "GeoCityLocation";
    public static final String ONLINE_PROPERTY_LABEL = "OnlineProperty";
    public static final String PROCESSING_LABEL = "Processing";
    public static final String SECURITY_LABEL = "Security";
    public static final String SERVER_DETAIL_LABEL = "ServerDetail";
    public static final String SERVER_PROPERTY_LABEL = "ServerProperty";
    public static final String SERVER_STATUS_LABEL = "ServerStatus";

    /**
     * Only 0, 2 and 3 have names; 1, negatives and any other code yield "Unknown".
     */
    public static String describeResult(int result) {
        // The fallback is set first and is left in place when no case matches; each matching case
        // breaks, so no later case overwrites its value.
        String resultType = "Unknown";
        switch (result) {
            case 0: {
                resultType = "OK";
                break;
            }
            case 2: {
                resultType = "Invalid Request";
                break;
            }
            case 3: {
                resultType = "Failed";
                break;
            }
        }
        return resultType;
    }

    public static String formatDuration(long duration) {
        // The " ms" suffix assumes the caller passes milliseconds; the number is right-aligned
        // to width 4.
        return NumberUtil.pad(duration, 4) + " ms";
    }

    /**
     * Joins parameters as key=value separated by " | ", e.g. "a=1 | b=2". A null profile yields an
     * empty string. Order follows the enumeration returned by getParameters().keys().
     */
    public static String describeParameters(AccountProfile profile) {
        // Stays empty when profile is null or has no parameters, so both cases return the same
        // empty string.
        String ret = "";

        if (profile != null) {
            // A non-null profile must return a non-null parameter table, or this line throws
            // NullPointerException.
            Enumeration keys = profile.getParameters().keys();
            while (keys.hasMoreElements()) {
                // The separator goes before every entry except the first, so the result never
                // starts or ends with " | ". For example, keys a then b with values 1 and 2 give
                // "a=1", then "a=1 | b=2".
                if (ret.length() > 0) {
                    ret += " | ";
                }
                // Keys are cast to String, so a non-String key throws ClassCastException.
                String key = (String)keys.nextElement();
                // The value is read through getString, not taken from the parameter table
                // directly; a null result is printed as "null" by string concatenation.
                String valString = profile.getString(key);
                ret += key + "=" + valString;
            }
        }
        return ret;
    }

    /**
     * status must be non-null. A failure renders as "[<code>]", followed by " => <message>" only
     * when trimToNull returns a non-null message.
     */
    public static String describeStatus(OperationStatus status) {
        // Only one of the two branches runs: the OK branch replaces this empty start, and the
        // failure branch appends to it.
        String ret = "";
        if (status.isOk()) {
            ret = "[OK]";
        } else {
            // For example, code 5 with message "timeout" gives "[5] => timeout", and the same code
            // with a null or blank message gives just "[5]".
            ret += "[" + status.getCode() + "]";
            // The message is tested through trimToNull, but the string appended afterwards is the
            // raw getMessage value, not the trimmed one.
            if (StringPadder.trimToNull(status.getMessage()) != null) {
                ret += " => " + status.getMessage();
            }
        }
        return ret;
    }

    /**
     * connection must be non-null; the output is "host:port".
     */
    public static String describeConnection(RequestInfo connection) {
        // A null host is printed as "null", so the output would be, for example, "null:8080".
        return formatHostPort(connection.getHost(), connection.getPort());
    }

    public static String describeResponse(ResponseInfo response) {
        // response must be non-null. For example, result 2 gives "Result=Invalid Request" and
        // result 1 gives "Result=Unknown".
        return "Result=" + describeResult(response.getResult());
    }

    /**
     * The long goes through IpAddress.longToIp, and its result is joined to the port with ":".
     */
    public static String formatAddressPort(long address, int port) {
        // The port is appended as given with no range check, so a negative port or one above 65535
        // is printed unchanged.
        return IpAddress.longToIp(address) + ":" + port;
    }

    public static String formatHostPort(String host, int port) {
        // Nothing is added around the host, so an IPv6 literal produces a string with several
        // colons and the port cannot be told apart by position.
        return host + ":" + port;
    }

    /**
     * Null or blank names, as judged by trimToNull, become "(Admin)" before being padded to 16 by
     * StringPadder.pad.
     */
    public static String formatAdminName(String username) {
        // The name that gets padded is whatever trimToNull returns, not the argument as it was
        // passed in.
        username = StringPadder.trimToNull(username);
        if (username == null) {
            username = "(Admin)";
        }
        return StringPadder.pad(username, 16, false);
    }

    public static String describeSocket(Socket socket) {
        // Built by appending three parts: the hash, the remote end, then the local end.
        String ret = "";
        if (socket != null) {
            // The hex hash code lets separate log lines for the same socket object be matched up.
            ret += NumberUtil.toHex(socket.hashCode(), true);
            // Remote end first, then " -> " and the local end. An unconnected socket has no remote
            // address, so this part prints as "null:0".
            ret += " " + socket.getInetAddress() + ":" + socket.getPort();
            // InetAddress.toString prints "hostname/literal", or "/literal" when no host name is
            // known, so both ends usually show a slash before the address.
            ret += " -> " + socket.getLocalAddress() + ":" + socket.getLocalPort();
        } else {
            // This assigns rather than appends, replacing the empty starting value.
            ret = "(No Socket)";
        }
        return ret;
    }

    /**
     * Mirrors StateCodes; STATE_UNKNOWN and any unlisted value give "Unknown".
     */
    public static String describeState(int state) {
        // The checks run as an if-chain against the StateCodes constants, so if two of those
        // constants share a value, the first matching branch decides the text.
        String ret = "Unknown";
        if (state == StateCodes.STATE_CLOSED) {
            ret = "Closed";
        } else if (state == StateCodes.STATE_CONNECTED) {
            ret = "Connected";
        } else if (state == StateCodes.STATE_WAITING) {
            ret = "Waiting";
        }
        return ret;
    }

}
