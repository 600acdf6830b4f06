package com.obmevel.ws.client;

import com.obmevel.util.Info;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebServiceException;

/**
 * Holds the web service coordinates and SSL setup, and caches the one port proxy created by
 * initPort.
 */
public abstract class WebServicePort {

    /**
     * Creates a random secure
     */
    public static SecureRandom createSecureRandom() {
        SecureRandom ret = new SecureRandom();
        // Drawing one int forces self-seeding now instead of during the first TLS handshake.
        ret.nextInt();
        return ret;
    }

    /**
     * Converts time to xml format
     * @throws Exception
     */
    public static XMLGregorianCalendar toXmlCalendar(long timeInMillis) throws Exception {
        XMLGregorianCalendar ret = null;
        GregorianCalendar gregorianCalendar = new GregorianCalendar();
        // Uses the JVM default time zone, so the XML value carries that offset.
        gregorianCalendar.setTimeInMillis(timeInMillis);
        ret = DatatypeFactory.newInstance().newXMLGregorianCalendar(gregorianCalendar);
        return ret;
    }

    /**
     * Converts xml calendar date to java date
     */
    public static Date toDate(XMLGregorianCalendar xmlCalendar) {
        // Null input, a null calendar or a conversion error all give null. Errors are printed, not
        // thrown.
        Date ret = null;
        if (xmlCalendar != null) {
            try {
                GregorianCalendar calendar = xmlCalendar.toGregorianCalendar();
                if (calendar != null) {
                    ret = calendar.getTime();
                }
            } catch (Exception e) {
                System.out.println("Error while getting Date from XMLGregorianCalendar [" + xmlCalendar + "]");
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Create ssl context using the specified store settings
     * @throws java.security.GeneralSecurityException
     * @throws java.io.IOException
     */
    public static SSLContext createSslContext(String keyStoreUrl, String keyStorePassword, SecureRandom random) throws GeneralSecurityException, IOException {
        // Uses one JKS file and password as both keystore and truststore.
        return createSslContext(keyStoreUrl, keyStorePassword, keyStoreUrl, keyStorePassword, random);
    }

    /**
     * Create ssl context using the specified store settings
     * @throws java.security.GeneralSecurityException
     * @throws java.io.IOException
     */
    public static SSLContext createSslContext(String keyStoreUrl, String keyStorePassword, String trustStoreUrl, String trustStorePassword, SecureRandom random) throws GeneralSecurityException, IOException {
        // Both stores must be JKS. Each private key must use the store password, because that
        // password is also passed to KeyManagerFactory.init.
        SSLContext ret = null;

        // init ssl
        ret = SSLContext.getInstance("TLS");
        KeyStore keyStore = KeyStore.getInstance("JKS");
        KeyStore trustStore = KeyStore.getInstance("JKS");
        KeyManagerFactory keyManagerFactory = null;
        TrustManagerFactory trustManagerFactory = null;
        InputStream inputStream = null;

        // load keystore
        URL k = new URL(keyStoreUrl);
        if (k != null) {
            inputStream = k.openStream();
            if (inputStream != null) {
                keyStore.load(inputStream, keyStorePassword.toCharArray());
                keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                keyManagerFactory.init(keyStore, keyStorePassword.toCharArray());
                inputStream.close();
                // load truststore
                URL t = new URL(trustStoreUrl);
                if (t != null) {
                    inputStream = t.openStream();
                    if (inputStream != null) {
                        trustStore.load(inputStream, trustStorePassword.toCharArray());
                        trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                        trustManagerFactory.init(trustStore);
                        inputStream.close();

                        // Init needs both manager arrays, so it comes after both stores load. Any
                        // earlier failure throws, and no context is returned.
                        ret.init(keyManagerFactory.getKeyManagers(), trustManagerFactory.getTrustManagers(), random);
                    } else {
                        throw new IOException("Cannot load SSL Truststore '" + trustStoreUrl + "'");
                    }
                } else {
                    throw new IOException("Cannot load SSL Truststore '" + trustStoreUrl + "'");
                }
            } else {
                throw new IOException("Cannot load SSL Keystore '" + keyStoreUrl + "'");
            }
        } else {
            throw new IOException("Cannot load SSL Keystore '" + keyStoreUrl + "'");
        }
        return ret;
    }

    /**
     * Create QName (for ws settings)
     */
    public static QName createQName(String namespaceUri, String localPart) {
        return new QName(namespaceUri, localPart);
    }

    /**
     * Create URL from String
     */
    public static URL toUrl(String urlStr) throws MalformedURLException {
        URL ret = null;
        // Failures propagate: a malformed string throws MalformedURLException instead of returning
        // null.
        ret = new URL(urlStr);
        return ret;
    }

    /**
     * Creates a new service
     */
    public static Service createService(URL wsdlUrl, QName serviceQName) throws WebServiceException {
        // Service.create fetches and parses the WSDL at wsdlUrl, so this performs network I/O.
        return Service.create(wsdlUrl, serviceQName);
    }

    /**
     * Creates a new port
     * @param clazz
     * @param url
     * @param serviceName
     * @param portName
     * @param namespace
     * @throws MalformedURLException
     * @throws IllegalArgumentException
     * @throws WebServiceException
     */
    public static Object createPort(Class clazz, String url, String serviceName, String portName, String namespace) throws MalformedURLException, IllegalArgumentException, WebServiceException {
        // Service and port names share one namespace. Each call builds a new Service and so
        // fetches the WSDL again.
        Object ret = null;

        URL _wsdlUrl = toUrl(url);
        QName _serviceName = createQName(namespace, serviceName);
        QName _portName = createQName(namespace, portName);

        Service service = createService(_wsdlUrl, _serviceName);
        ret = service.getPort(_portName, clazz);

        return ret;
    }

    // common
    private Class portClass;

    // web service
    private String url;
    private String namespace;
    private String serviceName;
    private String portName;

    // ssl
    private SSLContext sslContext;
    private SecureRandom secureRandom;

    // Holds the port reference
    private Object port;

    /**
     * Creates a new WebServicePort with the specified web service settings
     * @param portClass
     * @param serviceName
     * @param namespace
     * @param url
     * @param portName
     */
    public WebServicePort(Class portClass, String serviceName, String namespace, String url, String portName) {
        // The SecureRandom is created here so that configureSsl works without further setup.
        super();
        // set secure random instance
        setSecureRandom(createSecureRandom());
        setPortClass(portClass);
        setServiceName(serviceName);
        setNamespace(namespace);
        setUrl(url);
        setPortName(portName);
    }

    /**
     * Sets the ssl context and installs its socket factory as the default for HTTPS connections
     *
     * @throws IllegalArgumentException
     */
    public void setSslContext(SSLContext sslContext) throws IllegalArgumentException {
        // Replaces the process-wide default HTTPS socket factory, so it affects every
        // HttpsURLConnection opened later in the JVM, other instances included. Configure SSL
        // before initPort so an https WSDL download uses it.
        this.sslContext = sslContext;
        HttpsURLConnection.setDefaultSSLSocketFactory(this.sslContext.getSocketFactory());
    }

    /**
     * Configure the SSL keystores
     *
     * @throws GeneralSecurityException
     * @throws IOException
     * @throws IllegalArgumentException
     */
    public void configureSsl(String keyStoreUrl, String keyStorePassword, String trustStoreUrl, String trustStorePassword) throws GeneralSecurityException, IOException, IllegalArgumentException {
        // Uses whatever getSecureRandom returns now, including a value replaced through
        // setSecureRandom.
        setSslContext(createSslContext(keyStoreUrl, keyStorePassword, trustStoreUrl, trustStorePassword, getSecureRandom()));
    }

    /**
     * Configure the SSL keystore using the same password for the keystore and the truststore
     *
     * @throws GeneralSecurityException
     * @throws IOException
     * @throws IllegalArgumentException
     */
    public void configureSsl(String keyStoreUrl, String keyStorePassword) throws GeneralSecurityException, IOException, IllegalArgumentException {
        setSslContext(createSslContext(keyStoreUrl, keyStorePassword, getSecureRandom()));
    }

    /**
     * Gets the sslContext
     */
    public SSLContext getSslContext() {
        return sslContext;
    }

    /**
     * Get the port using the value of the url, namespace, serviceName and portName fields
     *
     * @throws MalformedURLException
     * @throws IllegalArgumentException
     * @throws WebServiceException
     */
    protected Object getPort(Class cls) throws MalformedURLException, IllegalArgumentException, WebServiceException {
        // Reads the fields at call time, so setters used after construction take effect on the
        // next call.
        return createPort(cls, getUrl(), getServiceName(), getPortName(), getNamespace());
    }

    /**
     * Checks if the web service is correctly configured
     */
    public boolean isConfigured() {
        // Checks only for nulls. A malformed url still passes here and fails later in initPort
        // with MalformedURLException.
        boolean ret = true;
        ret = ret && (getPortName() != null);
        ret = ret && (getUrl() != null);
        ret = ret && (getServiceName() != null);
        ret = ret && (getNamespace() != null);
        return ret;
    }

    /**
     * Returns the service information
     */
    public Info getInfo() {
        return createInfo(getPortClass());
    }

    /**
     * Initialize the connection
     *
     * @throws MalformedURLException
     * @throws IllegalArgumentException
     * @throws WebServiceException
     */
    public void initPort() throws MalformedURLException, IllegalArgumentException, WebServiceException {
        // If getPort throws, the previously cached port is kept because the assignment never
        // happens. Each call fetches the WSDL again.
        this.port = getPort(getPortClass());
    }

    /**
     * Checks if the port is initialized
     */
    public boolean isPortInitialized() {
        return (this.port != null);
    }

    /**
     * Gets the initilized port
     *
     * @return the initialized port or null if the port was not initialized
     *
     */
    public Object getInitializedPort() {
        // Returns null until initPort has succeeded.
        return isPortInitialized() ? this.port : null;
    }

    /**
     * Create a new Info
     */
    public Info createInfo() {
        return createInfo(getPortClass());
    }

    /**
     * Create a new Info specifying the valid class for it
     */
    public Info createInfo(Class cls) {
        Info ret = new Info();
        ret.setSourceClass(cls);
        return ret;
    }

    // Getters & Setters
    /**
     * @return the portClass
     */
    public Class getPortClass() {
        return portClass;
    }

    /**
     * @param portClass the portClass to set
     */
    public void setPortClass(Class portClass) {
        this.portClass = portClass;
    }

    /**
     * @return the url
     */
    public String getUrl() {
        return url;
    }

    /**
     * @param url the url to set
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * @return the namespace
     */
    public String getNamespace() {
        return namespace;
    }

    /**
     * @param namespace the namespace to set
     */
    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    /**
     * @return the serviceName
     */
    public String getServiceName() {
        return serviceName;
    }

    /**
     * @param serviceName the serviceName to set
     */
    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    /**
     * @return the portName
     */
    public String getPortName() {
        return portName;
    }

    /**
     * @param portName the portName to set
     */
    public void setPortName(String portName) {
        this.portName = portName;
    }

    /**
     * @return the secureRandom
     */
    public SecureRandom getSecureRandom() {
        return secureRandom;
    }

    /**
     * @param secureRandom the secureRandom to set
     */
    public void setSecureRandom(SecureRandom secureRandom) {
        this.secureRandom = secureRandom;
    }

}
