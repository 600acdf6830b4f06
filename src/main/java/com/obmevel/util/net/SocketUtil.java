/*
 * Small socket helpers: reading the local address as a long, checking liveness, and closing a
 * socket either at once or on a new thread through SocketCloser.
 */
package com.obmevel.util.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

public class SocketUtil {
	public static long localIpLong(Socket socket) {
		// Stays 0 when there is no socket or no local address.
		long lResult=0;
		if(socket!=null) {
		    InetAddress localAddress=socket.getLocalAddress();
		    if(localAddress!=null) {
			  byte[] bytes=localAddress.getAddress();
			  lResult=IpAddress.bytesToLong(bytes);
		    }
		}
		return lResult;
	}
	
	public static boolean isSocketAlive(Socket socket) {
		// All four state checks must pass; a socket that was never connected counts as not alive.
		return (socket!=null && socket.isConnected() && !socket.isClosed() && !socket.isInputShutdown() && !socket.isOutputShutdown());
	}
	
	public static void prepare(Socket socket) {
		
	}
	
	public static void closeAsync(Socket socket) {
		if( socket!=null ) {
		    SocketCloser closer=new SocketCloser( socket );
		    // Each call starts its own thread, so the caller does not wait for the close.
		    Thread t=new Thread( closer );
		    t.start(); 
		}
	}
	
	
	
	public static void closeSocket(Socket socket) {
		try {
			socket.close();
		}catch(IOException e) {
			// A failed close is only printed; the caller gets no exception.
			e.printStackTrace();
		}
	}
	
}
