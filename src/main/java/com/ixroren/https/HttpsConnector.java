/*
 * Sends HTTP requests through Commons HttpClient with a custom TLS socket layer and an optional
 * proxy with credentials, and records request failures in an OperationStatus instead of throwing
 * them. Each executeMethod call builds a fresh HttpClient through createClient. createClient takes
 * its SSLContext from the connector's KeyStoreManager and a new PublisherCertificateVerifier, then
 * applies the proxy host, port and login held on this object. download posts a UserRequest body to
 * the online host and streams the reply into a StatusMessage. openConnectionWithTimeout issues a
 * GET through a SingleConnectionManager so the underlying connection can be handed to the caller
 * and later closed with closeConnection. Proxy settings, credentials and the key store settings
 * round-trip through XML in saveConfig and loadConfig.
 */
package com.ixroren.https;

import com.obmevel.client.web.message.StatusMessage;
import com.obmevel.client.web.message.UserRequest;
import com.obmevel.util.status.OperationStatus;
import com.obmevel.util.StringPadder;
import com.obmevel.util.xml.XmlConfigurable;
import com.obmevel.util.xml.XmlHelper;
import com.ixroren.transport.ProtocolConfig;

import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLKeyException;
import javax.net.ssl.SSLSocket;

import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpConnectionManager;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.HttpVersion;
import org.apache.commons.httpclient.NTCredentials;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.ByteArrayRequestEntity;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import org.apache.commons.httpclient.protocol.Protocol;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * HTTPS transport with optional proxy settings and publisher based
 * certificate verification.
 */
public class HttpsConnector extends ProtocolConfig implements XmlConfigurable {
    /**
     * Proxy host name; null means none is set, and saveConfig then omits the Host attribute.
     */
    private String host = null;
    /**
     * Proxy port, 80 until set; loadConfig also falls back to 80 when the Port attribute is
     * absent.
     */
    private int port = 80;
    private String login = null;
    private String password = null;
    /**
     * Both flags are read fresh on every request, so a change takes effect on the next
     * executeMethod call.
     */
    private boolean useProxy = false;
    private boolean useAuth = false;

    /**
     * Key store and SSL settings, created once per connector and kept for its life;
     * PublisherCertificateVerifier reads the instance of the default-id connector, which need not
     * be this one.
     */
    private KeyStoreManager sslConfig = null;
    public HttpsConnector()
    {
          sslConfig = new KeyStoreManager();
    }  
    public KeyStoreManager getSslConfig()
    {
          return this.sslConfig;
    }

    public void setUseProxy(boolean useProxy) {
        this.useProxy = useProxy;
    }

    public boolean isUseProxy() {
        return useProxy;
    }

    public void setUseAuth(boolean useAuth) {
        this.useAuth = useAuth;
    }

   public boolean isUseAuth() {
        return useAuth;
    }

    /**
     * Sets the proxy host.
     */
    public void setHost(String host) {
        this.host = host;
    }

    /**
     * Returns the proxy host.
     */
    public String getHost() {
        return host;
    }

    /**
     * Sets the proxy port.
     */
    public void setPort(int port) {
        this.port = port;
    }

    /**
     * Returns the proxy port.
     */
    public int getPort() {
        return port;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getLogin() {
        return login;
    }

    /**
     * Stores the password with surrounding whitespace removed.
     */
    public void setPassword(String password) {
        // Null skips trimming and clears the stored password; an all-blank value becomes the empty
        // string, which still counts as set when proxy credentials are built.
        if (password!=null) {
            password = password.trim();
        }
        this.password = password;
    }

    public String getPassword() {
        return password;
    }
    /**
     * A new verifier per request; it holds no fields and finds the key store through the default
     * connector at verify time.
     */
    private CertificateVerifier createTrustVerifier()
    {
		return new PublisherCertificateVerifier();
	}
	
	/**
	 * Posts the request to the online host with the default timeout
	 * and reads the answer into the response.
	 * 
	 * @param status
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	public void download(OperationStatus status, UserRequest request, StatusMessage response)
			throws IOException {
			downloadWithTimeout(status, request, response, DEFAULT_TIMEOUT);
	}

	/**
	 * Posts the request to the online host and reads the answer
	 * into the response.
	 * 
	 * @param status
	 * @param request
	 * @param response
	 * @param timeout
	 * @throws IOException
	 */
	public void downloadWithTimeout(OperationStatus status, UserRequest request, StatusMessage response, int timeout)
			throws IOException {
			byte[] data = request.getBody();
			// POST to the online host with the custom TLS protocol (directHost true) and doGet
			// false, so executeMethod neither buffers the body nor releases the connection; both
			// are left to this method.
			HttpMethod httpMethod = executeMethod(status, getOnlineHost(), getOnlinePort(), request.getRequestPath(), null, data, true, false, true, null, timeout);
			try {
				// A failed send still returns a method object, so the status, not the return
				// value, decides whether to read.
				if (status.isOk()) {
					InputStream body = httpMethod.getResponseBodyAsStream();
					if (body != null) {
						response.read(body);
					} 
					else {
						// A successful exchange with no body is reported as an unknown status
						// rather than as an empty response.
						status.setStatus("UNKNOWN_STATUS", 0, null);
					}
				}
			} 
			finally {
				// Must run on every path because executeMethod left the connection open for the
				// stream read above.
				httpMethod.releaseConnection();
			}
		}
    
	public HttpMethod executeGet(OperationStatus status, String host, int port,
			String path, NameValuePair[] params, boolean directHost,
			int timeout) {
			// GET with the body buffered and the connection released inside executeMethod, so the
			// returned method can still be queried for its status and buffered body but holds no
			// connection.
			return executeMethod(status, host, port, path, params, null, directHost,
					true, false, null, timeout);
	}

	/**
	 * Executes a GET or POST request and records failures in the status.
	 * 
	 * @param status
	 * @param host
	 * @param port
	 * @param path
	 * @param params
	 * @param data
	 * @param directHost
	 * @param doGet reads the response body and releases the connection
	 * @param doPost sends a POST instead of a GET
	 * @param connMgr
	 * @param timeout
	 * @return the executed method
	 */
	public HttpMethod executeMethod(OperationStatus status, String host, int port,
			String path, NameValuePair[] params, byte[] data, boolean directHost,
			boolean doGet, boolean doPost, HttpConnectionManager connMgr, int timeout) {
        // Read once so every error branch below names the proxy or the target consistently;
        // createClient reads the flag again on its own.
        boolean useProxyLocal = isUseProxy();
	      
		HttpMethod httpMethod = null;
		// directHost is passed as createClient's secure flag: true installs the custom https
		// protocol, false uses a plain host and port setup.
		HttpClient httpClient = createClient(status, createTrustVerifier(), host,
				port, directHost);
		// The supplied manager must be installed before the timeouts below, because the socket
		// timeout is set on whichever manager the client holds at that point.
		if (connMgr != null) {
			httpClient.setHttpConnectionManager(connMgr);
		}

		// timeout, in milliseconds, bounds both the wait for a connection from the manager and
		// each socket read.
		httpClient.getParams().setConnectionManagerTimeout(timeout);
		httpClient.getHttpConnectionManager().getParams().setSoTimeout(timeout);
		// Stays -1 only when the call throws; the status is then already failed, so the switch
		// below never sees it.
		int statusCode = -1;
		
		if (doPost) {
			httpMethod = new PostMethod(path);
			// A null body sends a POST with no entity.
			if (data!=null) {
				((PostMethod)httpMethod).setRequestEntity(
						new ByteArrayRequestEntity(data));
			}
		}
		else {
			httpMethod = new GetMethod(path);
		}

		httpMethod.getParams().setVersion(HttpVersion.HTTP_1_1);
		if (params != null) {
			// The pairs go to the server as the URL's query
			httpMethod.setQueryString(params);
		}

		// Catch order matters: the SSL and timeout exceptions are IOException subclasses and would
		// otherwise land in the generic IOException branch.
		try {
			statusCode = httpClient.executeMethod(httpMethod);
			// Buffering the body here lets the finally block release the connection without losing
			// the response.
			if (doGet) {
	        	httpMethod.getResponseBody();
			}
		} 
		catch(SSLHandshakeException sslE)
		{
	              status.setStatus("UNKNOWN_STATUS", 0, sslE);
	              // PublisherCertificateVerifier builds each TrustValidationException with the
	              // leaf certificate's CN as its second argument, which is reported here through
	              // getDetail as PUBLISHER.
	              if (sslE.getCause() instanceof TrustValidationException)
	              {
	            	    TrustValidationException cause = (TrustValidationException)sslE.getCause();
	                    status.setStatus("CONNECTION_STATUS_UNTRUSTED_SERVER", 0, cause);
	                    status.putString("HOST", host);
	                    status.putString("PUBLISHER", cause.getDetail());
	              }
	              else
	              {
	                    status.setStatus("UNKNOWN_STATUS", 0, sslE);
	              	
	              }
		}
		catch(SSLKeyException sslE)
		{
                 status.setStatus("UNKNOWN_STATUS", 0, sslE);
		}
	    catch(SocketTimeoutException stoe) {
                // With a proxy, any timeout is attributed to the proxy and its host and port are
                // reported; without one, the target's host and port are reported.
                status.setStatus(
                        useProxyLocal?
                                "CONNECTION_STATUS_PROXY_UNREACHEABLE":
                                "CONNECTION_STATUS_SOCKET_TIMEOUT", 
                                0, stoe);
                status.putString("HOST",useProxyLocal?getHost():host);
                status.putInt("PORT",useProxyLocal?getPort():port);
	    }
		catch(ConnectTimeoutException e) {
            status.setStatus(
                    useProxyLocal?
	                        "CONNECTION_STATUS_PROXY_UNREACHEABLE":
                            "CONNECTION_STATUS_SOCKET_TIMEOUT",
                            0, e);
            status.putString("HOST",useProxyLocal?getHost():host);
            status.putInt("PORT",useProxyLocal?getPort():port);
		}
		catch (IOException ioe) {
			// Only these three mean the endpoint could not be reached, e.g. a DNS failure for the
			// target with no proxy gives HOST_UNREACHEABLE with that host and port; any other I/O
			// error is printed and reported as unknown.
			if( ioe instanceof UnknownHostException ||
					ioe instanceof ConnectException ||
					ioe instanceof NoRouteToHostException){
				status.setStatus(
						useProxyLocal?
								"CONNECTION_STATUS_PROXY_UNREACHEABLE":
                                "CONNECTION_STATUS_HOST_UNREACHEABLE", 
                                0, ioe);
				status.putString("HOST",useProxyLocal?getHost():host);
	    	    status.putInt("PORT",useProxyLocal?getPort():port);
			}
			else {
				ioe.printStackTrace();
                status.setStatus("UNKNOWN_STATUS", 0, ioe);
			}
		} 
		catch (Throwable e) {
			e.printStackTrace();
            status.setStatus("UNKNOWN_STATUS", 0, e);
		}	
		finally {
			// Only the doGet path releases here; with doGet false the caller owns the open
			// connection and must call releaseConnection, as download does.
			if (doGet) {
				httpMethod.releaseConnection();
			}
		}

		// HTTP-level checks run only if the transport itself succeeded.
		if (status.isOk()) {
    		switch (statusCode) {
			// Only 200 counts as success; any other code, including other 2xx codes, falls to the
			// default branch, e.g. 404 gives CODE "404" with the reason phrase as MSG.
			case HttpStatus.SC_OK:
				break;
	        // 407 means the proxy refused the credentials, so the proxy's host and port are
	        // reported, not the target's.
	        case HttpStatus.SC_PROXY_AUTHENTICATION_REQUIRED:
                status.setStatus("CONNECTION_STATUS_PROXY_AUTH_FAILED", 0, null);
	            status.putString("HOST", getHost());
	            status.putInt("PORT", getPort());
	            break;

			default:
                status.setStatus("CONNECTION_STATUS_HTTP_SERVER_ERROR", 0, null);
				status.putString("CODE", Integer.toString(statusCode));
				status.putString("MSG", httpMethod.getStatusText());
				break;
			}
		}

		// Returned even on failure; callers must check the status before using it.
		return httpMethod;
	}

	/**
	 * Create a client for the given host, with proxy settings applied.
	 * 
	 * @param status the operation status
	 * @param verifier the certificate verifier
	 * @param host the host
	 * @param port the port
	 * @param secure do we want a secure connection
	 * @return HttpClient object that already has the host set
	 */
	private HttpClient createClient(OperationStatus status,
			CertificateVerifier verifier, String host, int port, boolean secure) {
		HttpClient client = new HttpClient();
		HostConfiguration hostConfiguration = new HostConfiguration();
        Protocol customProtocol = null;

		if (secure) {
			try {
				// A failure here leaves customProtocol null and the status failed, which skips all
				// host and proxy setup below.
				SSLContext sslContext = getSslConfig().createSslContext(verifier);

				// The Protocol is bound only to this client's HostConfiguration and not registered
				// globally, so other HttpClient users keep their own https handling.
				customProtocol = new Protocol("https", 
						new SslSocketFactory(sslContext), port);
			}
			catch(GeneralSecurityException gse) {
				status.setStatus("UNKNOWN_STATUS", 0, null);
			}
			catch(IllegalArgumentException iace)
			{
				status.setStatus("UNKNOWN_STATUS", 0, null);
			}
			
		}
		else {
			customProtocol = null;
		}

		// When the status was already failed on entry or the SSL setup failed, the client is
		// returned with no host configuration.
		if (status.isOk()) {
			// set the host
			if(secure){
				hostConfiguration.setHost(host, port, customProtocol);
			}
			else{
				// Without the secure flag, HttpClient's plain http protocol is used for this host
				// and port.
				hostConfiguration.setHost(host, port);
			}

			String proxy_name = getHost();
			int proxy_port = getPort();
			String proxy_user = getLogin();
			String proxy_pass = getPassword();
	        boolean useProxyLocal = isUseProxy();
	        boolean useAuthLocal = isUseAuth();

	        // if we have proxy -- set it
			if (useProxyLocal) {
				// Empty domain and workstation are passed to NTCredentials when the login has no
				// domain prefix or proxy auth is off.
				String ntdomain = "";
				String ntworkstation = "";
				String username = proxy_user;
				if (useAuthLocal && proxy_user != null) {
					// a login of the form DOMAIN\\user carries the NT domain
					int dpos = proxy_user.indexOf('\\');
					// dpos > 0 means a login starting with the backslash is used whole; e.g.
					// CORP\alice gives domain CORP and user alice.
					if (dpos > 0) {
						ntdomain = proxy_user.substring(0, dpos);
						username = proxy_user.substring(dpos + 1);
					}
					try {
						// The local host name serves as the NTLM workstation; a failed lookup
						// leaves it empty.
						ntworkstation = InetAddress.getLocalHost().getHostName();
					}
					catch (Exception ex) {
						// ignore
					}
				}

				hostConfiguration.setProxy(proxy_name, proxy_port);
				// Credentials are registered whenever both login and password are non-null, even
				// with UseAuth off, and an empty password still counts.
				if (proxy_user!=null && proxy_pass!=null) {
					// This entry applies to any scheme with the user name alone; the NTLM-specific
					// entry below adds domain and workstation.
					client.getState().setProxyCredentials(
						new AuthScope(proxy_name, proxy_port, AuthScope.ANY_REALM,
						AuthScope.ANY_SCHEME),
						new UsernamePasswordCredentials(username, proxy_pass));

					NTCredentials ntlmCreds = new NTCredentials(
						username, proxy_pass, ntworkstation, ntdomain);

					client.getState().setProxyCredentials(
						new AuthScope(proxy_name, proxy_port, AuthScope.ANY_REALM,
						"NTLM"), ntlmCreds);
				}
			}

			// set the configuration back into the client
			client.setHostConfiguration(hostConfiguration);
		}

		return client;
	}
  
    /*
     * Open connection to the host; one should close the connection after
     * the method is used.
     * @param status 
     * @param host 
     * @param port 
     * @return connection object or null if failed.
     */
    public HttpConnection openConnection(OperationStatus status, String host, int port) {
            return openConnectionWithTimeout(status, host, port,
                    getTimeout());
    }

	/**
	 * Open connection to the host; one should close the connection after
	 * the method is used.
	 * @param status
	 * @param host
	 * @param port
	 * @param timeout
	 * @return connection object or null if failed.
	 */
	public HttpConnection openConnectionWithTimeout(OperationStatus status,
			String host, int port, int timeout) {
        SingleConnectionManager connMgr = new SingleConnectionManager();
        HttpConnectionManagerParams params
            = connMgr.getParams();
        // The connect timeout is fixed at 15000 ms whatever timeout is passed; timeout only
        // governs the manager wait and socket reads through executeMethod.
        params.setConnectionTimeout(15000);
        // Linger 0 makes a close reset the socket instead of waiting to flush unsent data.
        params.setLinger(0);
        params.setReceiveBufferSize(getBufferSize());
        params.setSendBufferSize(getBufferSize());
        HttpConnection connection = null;
		// A GET of a fixed page over TLS with doGet true: the body is buffered and the connection
		// released to connMgr, which still holds the connection object for getConnection below.
		executeMethod(status, host, port, "/Web/wc/WCConnect.html", null, null, 
		        true, true, false, connMgr, timeout);
		// Null is returned when this request fails for any reason, including a non-200 reply.
		if (status.isOk()) {
	        connection = connMgr.getConnection();
		}
		return connection;
	}
	
	/*
	 * This method closes connection opened with openConnection()
	 * @param connection
	 */
	public void closeConnection(HttpConnection connection) {
	    // Closing first means the release hands back an already closed connection; passing null
	    // throws NullPointerException.
	    connection.close();
	    connection.releaseConnection();
	}
 
        /**
         * Wraps an already connected socket in TLS with the given verifier, naming the peer by its
         * IP address string and remote port; autoClose decides whether closing the TLS socket also
         * closes the underlying one, and each call builds a new SSLContext.
         */
        public SSLSocket createSslSocket(Socket socket, CertificateVerifier certificateVerifier, boolean autoClose) throws IOException, GeneralSecurityException
        {

             return  (SSLSocket)getSslConfig().createSslContext(certificateVerifier).
                                                getSocketFactory(). createSocket(socket, socket.getInetAddress().getHostAddress(), 
                                socket.getPort(), autoClose);

        }

    @Override
    public String getName()
    {
          return "HTTPS" ;
    }
    /**
     * Attribute names shared by saveConfig and loadConfig; Login and Password use literal names in
     * both.
     */
    private static final String HOST_ATTR = "Host";
    private static final String PORT_ATTR = "Port";
    private static final String USE_PROXY_ATTR = "UseProxy";
    private static final String USE_AUTH_ATTR = "UseAuth";

    @Override
    public void saveConfig(Document doc, Element config)
    {
          // Parent settings are written first, into the same element.
          super.saveConfig(doc,  config);
          XmlHelper.setBooleanAttribute(config, USE_AUTH_ATTR, isUseAuth());
          XmlHelper.setBooleanAttribute(config, USE_PROXY_ATTR, isUseProxy());
          // Blank host, login and password are omitted rather than written empty, so loadConfig
          // reads them back as null.
          String host = StringPadder.trimToNull(getHost());
          if (host!=null){ config.setAttribute(HOST_ATTR, host);}
          XmlHelper.setIntAttribute(config, PORT_ATTR, getPort());
          String login = StringPadder.trimToNull(getLogin());
          if (login!=null){ config.setAttribute("Login", login);}
          String password = StringPadder.trimToNull(getPassword());
          if (password!=null){ config.setAttribute("Password", password);}
          XmlHelper.setIntAttribute(config, PORT_ATTR, getPort());
    
          KeyStoreManager sslConfig = this.getSslConfig();
          // The SSL settings go into a child named by the key store manager, while loadConfig
          // looks for a child named SSLManager, so the two match only when getName returns that
          // name.
          Element element = doc.createElement(sslConfig.getName());
          sslConfig.writeConfig(doc, element);
          config.appendChild(element);
    }

    @Override
    public void loadConfig(Document doc, Element config)
    {
          super.loadConfig(doc,  config);
          // Values pass through the setters, so the password is trimmed again.
          setUseProxy(XmlHelper.getBooleanAttribute(config, USE_PROXY_ATTR));
          setUseAuth(XmlHelper.getBooleanAttribute(config, USE_AUTH_ATTR));
          setHost(StringPadder.trimToNull(config.getAttribute(HOST_ATTR)));
          // An absent Port attribute yields 80.
          setPort(XmlHelper.getIntAttribute(config, PORT_ATTR, 80));
          setLogin(StringPadder.trimToNull(config.getAttribute("Login")));
          setPassword(StringPadder.trimToNull(config.getAttribute("Password")));
          setPort(XmlHelper.getIntAttribute(config, PORT_ATTR, 80));

          KeyStoreManager sslConfig = this.getSslConfig();
          Element element = XmlHelper.getChild(config, "SSLManager");
          // Without an SSLManager child the current key store settings are left untouched.
          if (element!=null) {sslConfig.readConfig(doc, element);}
    }

}
