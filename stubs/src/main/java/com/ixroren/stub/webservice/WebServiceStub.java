/*
 * Stand-in for the online web service of WallCooler and its connection relay, which are outside
 * servers that cannot be had. It answers the service's requests with the project's own message
 * classes, from the accounts of its data file and what earlier requests stored, and relays the
 * admin sockets and bridge connections on this machine.
 */
package com.ixroren.stub.webservice;

import com.obmevel.security.crypto.PasswordEncoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * Starts the stand-in: the HTTPS request dispatcher and the TLS relay.
 *
 * Settings, each given as argument name=value or as system property wcstub.name:
 * address (127.0.0.1) and port (8443) of the HTTPS server; relayAddress (the address) and
 * relayPort (8444) of the relay, handed out in CXN; data (stubs/webservice/data/accounts.xml);
 * keystore (stubs/webservice/keys/server.p12) and storepass (stubpassword), made by make-keys.sh.
 *
 * "encode PASSWORD" prints the PasswordEncoder form of a password, as the data file holds it.
 */
public class WebServiceStub
{
	/** Request path of the dispatcher, followed by the ATYPE */
	public static final String DISPATCHER_PATH = "/WebClients/ClientRequestDispatcher/";

	private final String[] args;

	private WebServiceStub(String[] args)
	{
		this.args = args;
	}

	/** A setting: the last argument name=value, else the system property, else the default */
	private String get(String name, String def)
	{
		String value = System.getProperty("wcstub." + name, def);
		for (String arg : args)
		{
			if (arg.startsWith(name + "="))
				value = arg.substring(name.length() + 1);
		}
		return value;
	}

	private SSLContext createSslContext() throws IOException, GeneralSecurityException
	{
		char[] pass = get("storepass", "stubpassword").toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream(get("keystore", "stubs/webservice/keys/server.p12"));
		try
		{
			ks.load(in, pass);
		}
		finally
		{
			in.close();
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass);
		SSLContext sc = SSLContext.getInstance("TLS");
		sc.init(kmf.getKeyManagers(), null, null);
		return sc;
	}

	private void start() throws IOException, GeneralSecurityException
	{
		String address = get("address", "127.0.0.1");
		int port = Integer.parseInt(get("port", "8443"));
		SSLContext sc = createSslContext();

		AccountStore store = new AccountStore(new File(get("data", "stubs/webservice/data/accounts.xml")));
		Relay relay = new Relay(sc, get("relayAddress", address), Integer.parseInt(get("relayPort", "8444")));

		HttpsServer server = HttpsServer.create(new InetSocketAddress(address, port), 50);
		server.setHttpsConfigurator(new HttpsConfigurator(sc));
		server.createContext(DISPATCHER_PATH, new RequestDispatcher(store, relay));
		server.setExecutor(Executors.newCachedThreadPool());

		relay.start();
		server.start();
		System.out.println("Web service stand-in on https://" + address + ":" + server.getAddress().getPort()
				+ DISPATCHER_PATH + ", relay on " + relay.getEndpoint() + ", "
				+ store.getAccountCount() + " accounts");
	}

	public static void main(String[] args) throws Exception
	{
		if (args.length == 2 && args[0].equals("encode"))
		{
			System.out.println(PasswordEncoder.encode(args[1]));
			return;
		}
		new WebServiceStub(args).start();
	}
}
