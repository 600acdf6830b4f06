/*
 * Collects the string constants that name message fields and the task, action and status codes
 * exchanged between networking components. Each value is a literal, so it is a compile-time
 * constant that the compiler copies into every class using it, and a changed value takes effect
 * only in classes recompiled afterwards. Values group by prefix: task actions carry
 * "<TASK>_ACTION_" and outcomes "<AREA>_STATUS_", so the string alone shows which group it belongs
 * to.
 */
package com.obmevel.net.keys;

/**
 * Holds only constants; a class can implement it to use the names unqualified, or refer to them as
 * KeyNames.NAME.
 */
public interface KeyNames {
    /**
     * Each field key's value is the upper-case field name with no separator, e.g. PORT_NAME_KEY is
     * "PORTNAME".
     */
    public static final String PORT_KEY = "PORT";
    public static final String PORT_NAME_KEY = "PORTNAME";
    public static final String PORT_DESC_KEY = "PORTDESC";
    public static final String USER_NAME_KEY = "USERNAME";
    public static final String HOST_KEY = "HOST";
    public static final String PUBLISHER_KEY = "PUBLISHER";


    public static final String CODE_KEY = "CODE";
    public static final String MSG_KEY = "MSG";
    public static final String NAME_KEY = "NAME";
    public static final String ADDRESS_KEY = "ADDRESS";
    public static final String BLOW_KEY = "BLOW";
    public static final String BUP_KEY = "BUP";
    public static final String ID_KEY = "ID";
    /**
     * SOURCE_KEY and DESTINATION_KEY are sent as the short values "SRC" and "DST", so the constant
     * name is not the string a receiver sees.
     */
    public static final String SOURCE_KEY = "SRC";
    public static final String DESTINATION_KEY = "DST";


    // status
    public static final String UNKNOWN_STATUS_KEY = "UNKNOWN_STATUS";
    /**
     * The value's wording differs from the constant name, so code matching on it must use
     * "RPCSERVICE_NOT_REACHEABLE" exactly.
     */
    public static final String RPC_SERVICE_UNREACHABLE_KEY = "RPCSERVICE_NOT_REACHEABLE";

    // admin task
    public static final String ADMIN_TASK_KEY = "ADMIN_TASK";
    /**
     * Each admin action value begins with "ADMIN_TASK", the value of ADMIN_TASK_KEY, so a prefix
     * test against the task key matches all five actions.
     */
    public static final String ADMIN_TASK_CONNECT_KEY = "ADMIN_TASK_ACTION_CONNECT";
    public static final String ADMIN_TASK_DISCONNECT_KEY = "ADMIN_TASK_ACTION_DISCONNECT";
    public static final String ADMIN_TASK_ACCEPT_KEY = "ADMIN_TASK_ACTION_ACCEPT_CONNECTION";
    public static final String ADMIN_TASK_OPEN_KEY = "ADMIN_TASK_ACTION_OPEN_CONNECTION";
    public static final String ADMIN_TASK_CLOSE_KEY = "ADMIN_TASK_ACTION_CLOSE_CONNECTION";

    // account task
    public static final String ACCOUNT_TASK_KEY = "ACCOUNT_TASK";
    /**
     * The two actions use "ACCOUNT_TASK_ACTION_", while the two failures below start with
     * "ACCOUNT_" only, so a prefix test on "ACCOUNT_TASK" separates actions from failures.
     */
    public static final String ACCOUNT_SIGN_IN_KEY = "ACCOUNT_TASK_ACTION_SIGN_IN";
    public static final String ACCOUNT_SIGN_OUT_KEY = "ACCOUNT_TASK_ACTION_SIGN_OUT";
    public static final String ACCOUNT_USER_NOT_FOUND_KEY = "ACCOUNT_USER_NOT_FOUND";
    public static final String ACCOUNT_INVALID_PASSWORD_KEY = "ACCOUNT_INVALID_PASSWORD";

    // bridge task
    public static final String BRIDGE_TASK_KEY = "BRIDGE_TASK";
    public static final String BRIDGE_DNS_REGISTER_KEY = "BRIDGE_TASK_ACTION_DNS_REGISTER";
    public static final String BRIDGE_DNS_UNREGISTER_KEY = "BRIDGE_TASK_ACTION_DNS_UNREGISTER";
    public static final String BRIDGE_TCP_ACCEPTED_KEY = "BRIDGE_TASK_ACTION_TCP_SOCKET_ACCEPTED";
    public static final String BRIDGE_TCP_OPENED_KEY = "BRIDGE_TASK_ACTION_TCP_SOCKET_OPENED";

    // router task
    public static final String ROUTER_TASK_KEY = "ROUTER_TASK";
    /**
     * Enable and disable are actions, but the two NIC values use "ROUTER_STATUS_", so they do not
     * start with the value of ROUTER_TASK_KEY.
     */
    public static final String ROUTER_ENABLE_KEY = "ROUTER_TASK_ACTION_ENABLE";
    public static final String ROUTER_DISABLE_KEY = "ROUTER_TASK_ACTION_DISABLE";
    public static final String ROUTER_NIC_DETECTED_KEY = "ROUTER_STATUS_NIC_DETECTED";
    public static final String ROUTER_NO_NIC_KEY = "ROUTER_STATUS_NO_NIC_AVAILABLE";

    // signin status
    public static final String SIGNIN_KEYSTORE_FAILED_KEY = "SIGNIN_STATUS_CREATE_KEYSTORE_FAILED";

    // dns status
    public static final String DNS_REGISTER_FAILED_KEY = "DNS_STATUS_REGISTER_ADDRESS_FAILED";

    // network manager status
    public static final String NETWORK_AUTO_ASSIGN_FAILED_KEY = "NETWORK_MANAGER_STATUS_AUTO_ASSIGN_FAILED";
    public static final String NETWORK_REMOTE_INFO_FAILED_KEY = "NETWORK_MANAGER_STATUS_CANNOT_GET_REMOTE_INFO";
    public static final String NETWORK_SEND_INFO_FAILED_KEY = "NETWORK_MANAGER_STATUS_SEND_INFO_FAILED";
    public static final String NETWORK_ADDRESS_IN_USE_KEY = "NETWORK_MANAGER_STATUS_ADDRESS_IN_USE";

    // connection status
    public static final String CONNECTION_MAX_BRIDGES_KEY = "CONNECTION_STATUS_MAX_BRIDGES_REACHED";
    public static final String CONNECTION_NOT_AUTHORIZED_KEY = "CONNECTION_STATUS_USER_NOT_AUTHORIZED";
    public static final String CONNECTION_ALREADY_CONNECTED_KEY = "CONNECTION_STATUS_ALREADY_CONNECTED";
    public static final String CONNECTION_MAX_SOCKETS_KEY = "CONNECTION_STATUS_MAX_SOCKET_REACHED";
    public static final String CONNECTION_AUTH_FAILED_KEY = "CONNECTION_STATUS_AUTH_FAILED";

    /**
     * The value contains "OSERVICE", which the constant name leaves out.
     */
    public static final String CONNECTION_NO_SERVER_KEY = "CONNECTION_STATUS_OSERVICE_NO_SERVER";

    public static final String CONNECTION_HOST_UNREACHABLE_KEY = "CONNECTION_STATUS_HOST_UNREACHEABLE";

    public static final String CONNECTION_PROXY_UNREACHABLE_KEY = "CONNECTION_STATUS_PROXY_UNREACHEABLE";
    public static final String CONNECTION_PROXY_AUTH_FAILED_KEY = "CONNECTION_STATUS_PROXY_AUTH_FAILED";

    public static final String CONNECTION_HTTP_ERROR_KEY = "CONNECTION_STATUS_HTTP_SERVER_ERROR";
    public static final String CONNECTION_SOCKET_TIMEOUT_KEY = "CONNECTION_STATUS_SOCKET_TIMEOUT";


    public static final String CONNECTION_UNTRUSTED_KEY = "CONNECTION_STATUS_UNTRUSTED_SERVER";
    public static final String CONNECTION_HANDSHAKE_FAILED_KEY = "CONNECTION_STATUS_HANDSHAKE_FAILED";
    public static final String CONNECTION_INIT_FAILED_KEY = "CONNECTION_STATUS_INIT_FAILED";

    /**
     * Socket statuses use "SOCKET_STATUS_", so a test on the "CONNECTION_STATUS_" prefix does not
     * match them.
     */
    public static final String SOCKET_REFUSED_KEY = "SOCKET_STATUS_REFUSED";
    public static final String SOCKET_OPEN_FAILED_KEY = "SOCKET_STATUS_OPEN_FAILED";

}
