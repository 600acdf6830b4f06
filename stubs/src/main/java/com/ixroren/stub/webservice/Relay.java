/*
 * Stand-in for the connection relay of the online web service of WallCooler, an outside server
 * that cannot be had. A channel connects over TLS, gets GET /Web/wc/WCConnect.html, then sends a
 * RequestInfo (HOST = the TOKEN, PORT = the CXNID handed out in CXN), gets a ResponseInfo and
 * acknowledges with one byte. An admin socket then stays open and carries AdminMessage packets;
 * the two ends of one bridge connection (same CXNID) are paired and their bytes passed both ways.
 */
package com.ixroren.stub.webservice;

import com.obmevel.client.web.message.Connection;
import com.obmevel.connection.handshake.RequestInfo;
import com.obmevel.connection.handshake.ResponseInfo;
import com.obmevel.util.net.IpAddress;
import com.ixroren.model.AdminMessage;
import com.ixroren.transport.PacketHeader;
import com.ixroren.transport.PacketStream;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Hashtable;

import javax.net.ssl.SSLContext;

class Relay implements Runnable
{
	private static final String PAGE_PATH = "/Web/wc/WCConnect.html";

	private static final String PAGE = "<html><body>WCConnect</body></html>";

	/** Time allowed for the page and the handshake */
	private static final int HANDSHAKE_TIMEOUT = 30000;

	/** Time the first end of a bridge waits for the other */
	private static final long PAIR_TIMEOUT = 120000L;

	/** An accepted CXNID: its token, and the CUID for an admin socket (null for a bridge) */
	private static class Ticket
	{
		final String token;
		final String adminCuid;

		Ticket(String token, String adminCuid)
		{
			this.token = token;
			this.adminCuid = adminCuid;
		}
	}

	/** An open admin socket */
	private static class AdminLink
	{
		final Socket socket;
		final PacketStream stream = new PacketStream();

		AdminLink(Socket socket)
		{
			this.socket = socket;
		}
	}

	private final ServerSocket server;

	private final long address;

	private final Hashtable<Integer, Ticket> tickets = new Hashtable<Integer, Ticket>();

	/** Open admin sockets by CUID */
	private final Hashtable<String, AdminLink> admins = new Hashtable<String, AdminLink>();

	/** First ends of bridges, by CXNID, until the other end comes */
	private final Hashtable<Integer, Socket> waiting = new Hashtable<Integer, Socket>();

	private final SecureRandom random = new SecureRandom();

	Relay(SSLContext sc, String host, int port) throws IOException
	{
		InetAddress bind = InetAddress.getByName(host);
		server = sc.getServerSocketFactory().createServerSocket(port, 50, bind);
		address = IpAddress.ipToLong(bind.getHostAddress());
	}

	String getEndpoint()
	{
		return IpAddress.longToIp(address) + ":" + server.getLocalPort();
	}

	void start()
	{
		new Thread(this, "Relay").start();
	}

	@Override
	public void run()
	{
		while (true)
		{
			try
			{
				final Socket s = server.accept();
				new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						serve(s);
					}
				}, "Relay " + s.getRemoteSocketAddress()).start();
			}
			catch (IOException e)
			{
				System.out.println("Relay: accept failed: " + e.getMessage());
			}
		}
	}

	/** Accepts the CXNID with a new token; the CXN to hand out, without MX_BDTH */
	Connection admit(int cxnId, String adminCuid)
	{
		byte[] bytes = new byte[12];
		random.nextBytes(bytes);
		StringBuilder token = new StringBuilder();
		for (byte b : bytes)
			token.append(String.format("%02x", b & 0xFF));
		tickets.put(cxnId, new Ticket(token.toString(), adminCuid));

		Connection cxn = new Connection();
		cxn.setAddress(address);
		cxn.setPort(server.getLocalPort());
		cxn.setCxnId(cxnId);
		cxn.setToken(token.toString());
		return cxn;
	}

	/** True while the computer's admin socket is open */
	boolean isOnline(String cuid)
	{
		return admins.containsKey(cuid);
	}

	/** Sends the flags on the computer's admin socket, if open */
	void notify(String cuid, int flags)
	{
		AdminLink link = admins.get(cuid);
		if (link == null)
			return;
		AdminMessage m = new AdminMessage();
		m.putInt(AdminMessage.FLAGS_KEY, flags);
		byte[] data = m.toBytes();
		PacketHeader header = new PacketHeader();
		header.setDataType(PacketHeader.TYPE_BINARY);
		try
		{
			synchronized (link)
			{
				OutputStream out = link.socket.getOutputStream();
				link.stream.writePacket(null, null, out, data, 0, data.length, false, header);
				out.flush();
			}
			System.out.println("Relay: admin " + cuid + " <- FLAGS " + flags);
		}
		catch (IOException e)
		{
			close(link.socket);
		}
	}

	private void serve(Socket s)
	{
		try
		{
			s.setSoTimeout(HANDSHAKE_TIMEOUT);
			InputStream in = s.getInputStream();
			OutputStream out = s.getOutputStream();
			if (!answerPage(in, out))
			{
				close(s);
				return;
			}

			RequestInfo request = new RequestInfo();
			request.readFrom(in);
			int cxnId = request.getPort();
			Ticket ticket = tickets.get(cxnId);
			ResponseInfo response = new ResponseInfo();
			response.setResult((ticket != null && ticket.token.equals(request.getHost())) ? 0 : 1);
			response.writeTo(out);
			if (response.getResult() != 0 || in.read() != 1)
			{
				System.out.println("Relay: CXNID " + cxnId + " refused");
				close(s);
				return;
			}
			s.setSoTimeout(0);

			if (ticket.adminCuid != null)
				holdAdmin(ticket.adminCuid, s);
			else
				pair(cxnId, s);
		}
		catch (IOException e)
		{
			// a peer that closes during the TLS handshake (the service's reachability probe) is not told
			if (!(e.getCause() instanceof EOFException))
				System.out.println("Relay: " + e.getMessage());
			close(s);
		}
	}

	/** Reads the HTTP request head; answers the connect page with 200, anything else with 404 */
	private boolean answerPage(InputStream in, OutputStream out) throws IOException
	{
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		int matched = 0;
		while (matched < 4)
		{
			int c = in.read();
			if (c < 0 || head.size() > 8192)
				return false;
			head.write(c);
			matched = (c == "\r\n\r\n".charAt(matched)) ? matched + 1 : ((c == '\r') ? 1 : 0);
		}
		String line = head.toString("ISO-8859-1");
		line = line.substring(0, line.indexOf('\r'));
		boolean page = line.startsWith("GET " + PAGE_PATH + " ");
		byte[] body = page ? PAGE.getBytes(StandardCharsets.US_ASCII) : new byte[0];
		String status = page ? "200 OK" : "404 Not Found";
		out.write(("HTTP/1.1 " + status + "\r\nContent-Type: text/html\r\nContent-Length: " + body.length + "\r\n\r\n")
				.getBytes(StandardCharsets.US_ASCII));
		out.write(body);
		out.flush();
		return page;
	}

	/** Keeps the admin socket until the computer closes it */
	private void holdAdmin(String cuid, Socket s)
	{
		AdminLink link = new AdminLink(s);
		AdminLink old = admins.put(cuid, link);
		if (old != null)
			close(old.socket);
		System.out.println("Relay: admin " + cuid + " online");
		try
		{
			InputStream in = s.getInputStream();
			while (in.read() >= 0)
			{
				// the computer sends nothing on its admin socket
			}
		}
		catch (IOException e)
		{
			// closed
		}
		admins.remove(cuid, link);
		close(s);
		System.out.println("Relay: admin " + cuid + " offline");
	}

	/** Pairs the socket with the other end of the bridge, then passes bytes both ways */
	private void pair(int cxnId, Socket s)
	{
		final Socket peer;
		synchronized (waiting)
		{
			peer = waiting.remove(cxnId);
			if (peer == null)
			{
				// First end: wait; the thread of the other end passes the bytes
				waiting.put(cxnId, s);
				long end = System.currentTimeMillis() + PAIR_TIMEOUT;
				try
				{
					long left;
					while (waiting.get(cxnId) == s && (left = end - System.currentTimeMillis()) > 0)
						waiting.wait(left);
				}
				catch (InterruptedException e)
				{
					// give up below
				}
				if (waiting.remove(cxnId, s))
				{
					System.out.println("Relay: bridge " + cxnId + " not paired in time");
					close(s);
				}
				return;
			}
			waiting.notifyAll();
		}
		System.out.println("Relay: bridge " + cxnId + " paired");
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				pass(peer, s);
			}
		}, "Relay bridge " + cxnId).start();
		pass(s, peer);
		System.out.println("Relay: bridge " + cxnId + " closed");
	}

	/** Copies bytes from one end to the other until either closes, then closes both */
	private void pass(Socket from, Socket to)
	{
		byte[] buffer = new byte[16384];
		try
		{
			InputStream in = from.getInputStream();
			OutputStream out = to.getOutputStream();
			int n;
			while ((n = in.read(buffer)) >= 0)
			{
				out.write(buffer, 0, n);
				out.flush();
			}
		}
		catch (IOException e)
		{
			// one end closed
		}
		close(from);
		close(to);
	}

	private static void close(Socket s)
	{
		try
		{
			s.close();
		}
		catch (IOException e)
		{
			// already closed
		}
	}
}
