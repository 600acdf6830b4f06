package com.ixroren.arp;

import com.obmevel.net.keys.KeyNames;
import com.obmevel.util.log.ActivityLogger;
import com.obmevel.util.status.OperationStatus;
import com.obmevel.util.task.Task;
import com.ixroren.arp.dhcp.DhcpClient;
import com.ixroren.dns.manager.DnsManager;
import com.ixroren.wallcooler.counter.ConnectionCounters;
import com.ixroren.wallcooler.format.StatusFormatter;
import com.ixroren.wallcooler.task.TaskFactory;

import java.util.Vector;

import net.obmevel.xjpcap.NetworkAdapter;

/**
 * The capture engine on the best network adapter: proxy ARP, the DHCP client and the DNS sniffer,
 * each on its own route. start() enables it and the 30 s ArpRefresher, which restarts it when an
 * adapter appears. Status, as the console labels it: 0 stopped, 1 failed, 2 starting, 3 started;
 * every change goes to the RouterListeners.
 */
public class IpRouter
{
	/** 路由器状态 */
	public static final int STATUS_IDLE = 0;

	public static final int STATUS_FAILED = 1;

	public static final int STATUS_STARTING = 2;

	public static final int STATUS_STARTED = 3;

	/** 日志记录器 */
	private final ActivityLogger log = new ActivityLogger("com.ixroren.B");

	/** 发送器注册表 */
	private final SenderRegistry forwarder = new SenderRegistry();

	/** ARP管理器 */
	private final ArpManager arpManager = new ArpManager();

	/** ARP刷新器 */
	private final ArpRefresher refresher = new ArpRefresher();

	/** DHCP客户端 */
	private final DhcpClient dhcpClient;

	/** DNS管理器 */
	private final DnsManager dnsManager = new DnsManager();

	/** 分配统计 */
	private final ConnectionCounters scheduler = new ConnectionCounters();

	/** 网卡, null = none */
	private volatile NetworkAdapter adapter = null;

	/** 状态 */
	private volatile int status = STATUS_IDLE;

	/** 已启用 */
	private volatile boolean running = false;

	/** 监听器列表 */
	private final Vector<RouterListener> listeners = new Vector<RouterListener>();

	/**
	 * 构造函数
	 */
	public IpRouter()
	{
		// The registry needs its context before the DHCP client registers its route.
		forwarder.setContext(this);
		arpManager.attach(this);
		dhcpClient = new DhcpClient(this);
		refresher.setContext(this);
		dnsManager.setContext(this);
	}

	public NetworkAdapter getAdapter()
	{
		return adapter;
	}

	public SenderRegistry getForwarder()
	{
		return forwarder;
	}

	public ArpManager getArpManager()
	{
		return arpManager;
	}

	public DhcpClient getDhcpClient()
	{
		return dhcpClient;
	}

	public DnsManager getDnsManager()
	{
		return dnsManager;
	}

	/**
	 * 获取DNS/IP分配统计
	 *
	 * @return 统计
	 */
	public ConnectionCounters getScheduler()
	{
		return scheduler;
	}

	/**
	 * 获取状态
	 *
	 * @return 0 stopped, 1 failed, 2 starting, 3 started
	 */
	public int getStatus()
	{
		return status;
	}

	/**
	 * 是否已启动：网卡已打开，ARP正在抓包
	 *
	 * @return 已启动则返回true
	 */
	public boolean isStarted()
	{
		return status == STATUS_STARTED && arpManager.isRunning();
	}

	/**
	 * 是否已启用 (start()之后，即使没有网卡)
	 *
	 * @return 已启用则返回true
	 */
	public boolean isRunning()
	{
		return running;
	}

	/**
	 * 启用路由器
	 */
	public void start()
	{
		running = true;
		refresher.start();

		Task task = TaskFactory.createRouterTask(this, KeyNames.ROUTER_ENABLE_KEY);
		OperationStatus status = new OperationStatus();
		startAndReport(status);
		TaskFactory.addAdapterName(status, this);
		if (!status.isOk())
		{
			task.setStatus(status);
		}
		task.stop();
	}

	/**
	 * 停用路由器
	 */
	public void stop()
	{
		running = false;
		refresher.stop();

		Task task = TaskFactory.createRouterTask(this, KeyNames.ROUTER_DISABLE_KEY);
		stopAndNotify(true);
		task.stop();
	}

	/**
	 * 在最佳网卡上启动ARP、DHCP和DNS
	 *
	 * @param status 操作状态
	 */
	public void startAndReport(OperationStatus status)
	{
		changeStatus(STATUS_STARTING, true);

		int result;
		synchronized (this)
		{
			NetworkAdapter found = null;
			try
			{
				found = AdapterDetector.findBestAdapter();
			}
			catch (LinkageError ex)
			{
				// The capture library is missing: there is no usable adapter.
				log.warn("Start", "Capture Library Unavailable", "Error", ex.toString());
			}
			adapter = found;

			if (found == null)
			{
				status.setStatus(KeyNames.ROUTER_NO_NIC_KEY, 0, null);
				result = STATUS_FAILED;
			}
			else
			{
				arpManager.start(status);
				dhcpClient.start(status);
				dnsManager.start(status);
				// Each component closes its own route when it fails to start.
				result = (status.isOk() ? STATUS_STARTED : STATUS_FAILED);
			}
			changeStatus(result, false);
		}

		log.info("Start", (result == STATUS_STARTED ? "OK" : "Failed"),
				new String[]{ "Adapter", "Status" },
				new Object[]{ StatusFormatter.describeAdapter(adapter), StatusFormatter.describeParameters(status) });
		notifyListeners(result);
	}

	/**
	 * 停止ARP、DHCP和DNS
	 *
	 * @param notify 是否通知监听器
	 */
	public void stopAndNotify(boolean notify)
	{
		synchronized (this)
		{
			// The status drops first: closing the ARP route calls back here only while started.
			changeStatus(STATUS_IDLE, false);
			dnsManager.reset();
			dhcpClient.stop();
			arpManager.stop();
			getForwarder().stopAll();
		}
		log.info("Stop", "OK");
		if (notify)
		{
			notifyListeners(STATUS_IDLE);
		}
	}

	/**
	 * 设置状态
	 */
	private void changeStatus(int newStatus, boolean notify)
	{
		status = newStatus;
		if (notify)
		{
			notifyListeners(newStatus);
		}
	}

	/**
	 * 添加监听器
	 *
	 * @param listener 监听器
	 */
	public void addListener(RouterListener listener)
	{
		addListener(listener, false);
	}

	/**
	 * 添加监听器
	 *
	 * @param listener 监听器
	 * @param notifyNow 若为true则立即通知当前状态
	 */
	public void addListener(RouterListener listener, boolean notifyNow)
	{
		synchronized (listeners)
		{
			if (!listeners.contains(listener))
			{
				listeners.addElement(listener);
			}
		}
		if (notifyNow)
		{
			listener.onRouterStatusChanged(this, getStatus());
		}
	}

	/**
	 * 通知全部的监听器
	 */
	@SuppressWarnings("unchecked")
	private void notifyListeners(int newStatus)
	{
		Vector<RouterListener> list;
		synchronized (listeners)
		{
			list = (Vector<RouterListener>)listeners.clone();
		}
		for (RouterListener listener : list)
		{
			listener.onRouterStatusChanged(this, newStatus);
		}
	}
}
