package com.ixroren.wallcooler.task;

import com.obmevel.net.keys.KeyNames;
import com.obmevel.util.config.Configurable;
import com.obmevel.util.net.IpAddress;
import com.obmevel.util.status.OperationStatus;
import com.obmevel.util.task.Task;
import com.obmevel.util.task.TaskManager;
import com.obmevel.util.xml.XmlHelper;
import com.ixroren.arp.IpRouter;
import com.ixroren.wallcooler.bridge2.BridgeController;

import java.util.Vector;

import net.obmevel.xjpcap.NetworkAdapter;
import net.sourceforge.jpcap.B.__;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Creates the bridge, account, admin and router tasks.
 */
public class TaskFactory extends TaskManager 
	implements KeyNames, Configurable {

	private static TaskFactory instance = new TaskFactory();

	/**
	 * Name of the Settings.
	 */
	public static final String HISTORY_MANAGER = "HistoryManager";
	
	/**
	 * Attribute holding the maximum number of tasks.
	 */
	public static final String MAX_TASKS_KEY = "MaxTasks";
	
	
	/**
	 * @return Returns the TaskFactory.
	 */
	public static TaskFactory getInstance() {
		return instance;
	}

	/**
	 * Constructor for TaskFactory.
	 */
	public TaskFactory() {
		setTaskNames(new Vector<String>());
	}
	
	/**
	 * @param bridge
	 * @param id
	 * @return
	 */
	public static Task createBridgeTask(BridgeController bridge, String id) {
		Task task = getInstance().createTask(
				"BRIDGE_TASK", id, bridge.getUserId(), bridge.getHashId());
		
		task.commit();
		return task;
	}

	/**
	 * @param id
	 * @param accountHash
	 * @return
	 */
	public static Task createAccountTask(String id, String accountHash) {
		Task task = getInstance().createTask(
				"ACCOUNT_TASK", id, accountHash, 0L);
		
		task.commit();
		return task;
	}	
	
	/**
	 * @param id
	 * @return
	 */
	public static Task createAdminTask(String id) {
		Task task = getInstance().createTask(
				"ADMIN_TASK", id, null, 0L);
		
		task.commit();
		return task;
	}	
	
	
	/**
	 * @param taskName
	 * @param bridge
	 * @param ip
	 * @param port
	 * @return
	 */
	public static Task createBridgeTaskWithPort(String taskName, 
			BridgeController bridge, long ip, int port) {
		
		Task task = getInstance().createTask(
				"BRIDGE_TASK", taskName, bridge.getUserId(), bridge.getHashId());
		
		task.setProperty("ADDRESS", IpAddress.longToIp(ip));
		task.setProperty("PORTNAME", __.B(port));
		task.setProperty("PORTDESC", __.A(port));
		
		task.commit();

		return task;
	}
	
	/**
	 * @param router
	 * @param taskId
	 * @return
	 */
	public static Task createRouterTask(IpRouter router, String taskId) {
		Task task = getInstance().createTask(
				"ROUTER_TASK", taskId, "Network", 0L);
		
		task.commit();

		return task;
	}	
	
	/**
	 * @param resp
	 * @param router
	 */
	public static void addAdapterName(OperationStatus resp, IpRouter router) {
		NetworkAdapter adapter = router.getAdapter();
		String name = adapter != null ? adapter.getDescription() : "<None>";
		resp.putString("NAME", name);		
	}



	@Override
	public String getName() {
		return HISTORY_MANAGER;
	}

	@Override
	public void writeConfig(Document doc, Element elem) {
		XmlHelper.setIntAttribute(elem, MAX_TASKS_KEY, getMaxTasks());		
	}

	@Override
	public void readConfig(Document doc, Element elem) {
		setMaxTasks(XmlHelper.getIntAttribute(elem, MAX_TASKS_KEY, getMaxTasks()));		
	}

}
