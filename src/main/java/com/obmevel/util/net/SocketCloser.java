/*
 * Runnable that closes one socket through SocketUtil.closeSocket, for use on another thread.
 */
package com.obmevel.util.net;

import java.net.Socket;

public class SocketCloser implements Runnable {
	  private Socket socket;
	
	  public SocketCloser(Socket socket) {
		  this.socket = socket;
	  }

	  @Override
	  public void run() {
		  SocketUtil.closeSocket(socket);  
	  }
}
