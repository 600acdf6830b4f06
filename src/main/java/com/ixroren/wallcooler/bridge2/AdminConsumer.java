package com.ixroren.wallcooler.bridge2;

import com.ixroren.wallcooler.message.Message2;

/**
 * The AdminConsumer handles a given message.
 */
public interface AdminConsumer {

	/**
	 * Handles the given message.
	 * 
	 * @param conn
	 * @param msg
	 */
	public void handleMessage(AdminConnection conn, Message2 msg);

}
