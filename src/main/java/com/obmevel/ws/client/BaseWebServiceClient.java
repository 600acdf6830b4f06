/*
 * Serves as the base for web service clients that build a JAX-WS Service from a WSDL URL and
 * qualified names, then obtain a typed port from it. Construction seeds a SecureRandom and copies
 * the static defaults into service name, port name and namespace. Callers then set the URL and may
 * call configureSsl, which loads JKS stores, builds a TLS context and installs its socket factory
 * as the JVM-wide HTTPS default. createPort chains parseUrl, createService and getPort, reading
 * url, namespace, service name and port name on each call.
 */
package com.obmevel.ws.client;

import com.obmevel.util.Info;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.GregorianCalendar;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.namespace.QName;
import javax.xml.ws.Service;

public abstract class BaseWebServiceClient {

    // common
    public static String DEFAULT_SERVICE_NAME = "NOT SET";
    /**
     * These defaults are public and non-final; the constructor copies them, so assigning new
     * values changes only instances created afterwards.
     */
    public static String DEFAULT_PORT_NAME = "NOT SET";
    public static String DEFAULT_NAMESPACE = "NOT SET";

    /**
     * createInfo() stamps this class onto each Info; subclasses can reassign this protected field
     * so their Info objects carry their own class.
     */
    protected Class infoClass = BaseWebServiceClient.class;

    // web service
    protected String serviceName = null;
    protected String namespace = null;

    // ssl
    protected SSLContext sslContext = null;
    protected SecureRandom secureRandom = null;

    public static SecureRandom createSecureRandom() {
        SecureRandom ret = new SecureRandom();
        // One int is drawn and discarded so the generator seeds itself here rather than on its
        // first use by a TLS context.
        ret.nextInt();
        return ret;
    }

    public static XMLGregorianCalendar toXmlCalendar(long timeInMillis) throws Exception {
        XMLGregorianCalendar ret = null;
        GregorianCalendar gregorianCalendar = new GregorianCalendar();
        // The calendar uses the JVM default time zone, so the result carries that zone's offset;
        // e.g. 0 ms in a UTC JVM gives 1970-01-01T00:00:00.000Z.
        gregorianCalendar.setTimeInMillis(timeInMillis);
        ret = DatatypeFactory.newInstance().newXMLGregorianCalendar(gregorianCalendar);
        return ret;
    }

    public static SSLContext createSslContext(String keyStoreUrl, String keyStorePassword, SecureRandom random) throws GeneralSecurityException, IOException {
        // One store serves as both keystore and truststore, so the same URL is read twice with the
        // same password.
        return createSslContext(keyStoreUrl, keyStorePassword, keyStoreUrl, keyStorePassword, random);
    }

    public static SSLContext createSslContext(String keyStoreUrl, String keyStorePassword, String trustStoreUrl, String trustStorePassword, SecureRandom random) throws GeneralSecurityException, IOException {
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
                // keyStorePassword must be non-null; the same password unlocks the store and, in
                // init below, the private keys in it.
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

                        // The context is initialized only after both stores have loaded; if any
                        // earlier step throws, no SSLContext is returned.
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

    public static QName createQName(String namespaceUri, String localPart) {
        return new QName(namespaceUri, localPart);
    }

    public static URL toUrl(String urlStr) {
        URL ret = null;
        try {
            ret = new URL(urlStr);
        } catch (MalformedURLException e) {
            // A malformed URL is printed and turned into null instead of thrown, so isConfigured
            // reports false for it.
            e.printStackTrace();
        }
        return ret;
    }

    public BaseWebServiceClient() {
        super();

        // set secure random instance
        secureRandom = createSecureRandom();

        // init ws data
        setServiceName(DEFAULT_SERVICE_NAME);
        setPortName(DEFAULT_PORT_NAME);
        setNamespace(DEFAULT_NAMESPACE);
    }

    protected URL parseUrl() {
        // Reads url on each call, so setUrl takes effect at the next service creation.
        return toUrl(url);
    }

    protected QName createQName(String localPart) {
        return new QName(getNamespace(), localPart);
    }

    protected Service createService(URL url, QName qName) throws Exception {
        return Service.create(url, qName);
    }

    protected Service createService() throws Exception {
        URL wsdlURL = parseUrl();
        // Example: namespace "urn:x" and service name "Svc" give the QName {urn:x}Svc.
        QName serviceQName = createQName(getServiceName());
        return createService(wsdlURL, serviceQName);
    }

    public abstract boolean isAvailable();
    public abstract boolean isReady();

    protected Object getPort(Service service, Class cls) throws Exception {
        QName portQName = createQName(getPortName());
        // cls is the endpoint interface that the returned proxy implements; callers cast the
        // result to it.
        return service.getPort(portQName, cls);
    }

    protected Object createPort(Class cls) throws Exception {
        QName portQName = createQName(getPortName());
        // A fresh Service is built on every call; nothing is cached between calls.
        Service service = createService();
        return getPort(service, cls);
    }

    public void setSslContext(SSLContext sslContext) throws Exception {
        this.sslContext = sslContext;
        // The factory becomes the default for every HttpsURLConnection created afterwards anywhere
        // in the JVM, not only for this client; a null context throws NullPointerException here.
        HttpsURLConnection.setDefaultSSLSocketFactory(this.sslContext.getSocketFactory());
    }

    public void configureSsl(String keyStoreUrl, String keyStorePassword, String trustStoreUrl, String trustStorePassword) throws Exception {
        // The instance's own SecureRandom, created in the constructor, seeds the context.
        setSslContext(createSslContext(keyStoreUrl, keyStorePassword, trustStoreUrl, trustStorePassword, secureRandom));
    }

    public void configureSsl(String keyStoreUrl, String keyStorePassword) throws Exception {
        setSslContext(createSslContext(keyStoreUrl, keyStorePassword, secureRandom));
    }

    public SSLContext getSslContext() {
        return sslContext;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public String getNamespace() {
        return namespace;
    }

    protected String url = null;

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    protected String portName = null;

    public void setPortName(String portName) {
        this.portName = portName;
    }

    public String getPortName() {
        return portName;
    }

    /**
     * True only when the URL parses and service name, namespace and port name are non-null; the
     * "NOT SET" defaults are non-null and pass.
     */
    public boolean isConfigured() {
        boolean ret = true;

        ret = ret && (parseUrl() != null);
        ret = ret && (getServiceName() != null);
        ret = ret && (getNamespace() != null);
        ret = ret && (getPortName() != null);

        return ret;
    }

    public abstract Info getInfo();
    public abstract Info getDetailedInfo();

    public Info createInfo() {
        return createInfo(infoClass);
    }

    public Info createInfo(Class cls) {
        // Each call returns a new Info tagged with cls; no instance is shared between results.
        Info ret = new Info();
        ret.setSourceClass(cls);
        return ret;
    }

}
