package com.ixroren.arp;

import com.obmevel.util.log.ActivityLogger;
import com.obmevel.util.status.OperationStatus;
import com.obmevel.util.timer.ControlledThread;
import com.ixroren.wallcooler.format.StatusFormatter;

import java.util.Vector;
import java.util.logging.Level;

import net.obmevel.xjpcap.NetworkAdapter;
import net.obmevel.xjpcap.NetworkAdapterHook;
import net.sourceforge.jpcap.B.G;
import net.sourceforge.jpcap.B.L;
import net.sourceforge.jpcap.B.d;
import net.sourceforge.jpcap.CaptureDeviceOpenException;
import net.sourceforge.jpcap.CapturePacketException;
import net.sourceforge.jpcap.InvalidFilterException;

/**
 * One capture and send route on the router's adapter. open() opens a capture hook with the
 * route's filter, startCapture() runs a thread that hands every captured frame to the packet
 * listeners in order until one consumes it. States: 0 Close, 1 Open, 2 Capture; every change goes
 * to the status listeners after it is made.
 */
public class JxRoute
{
	/** 路由状态 */
	public static final int STATE_CLOSE = 0;

	public static final int STATE_OPEN = 1;

	public static final int STATE_CAPTURE = 2;

	/** 日志记录器 */
	private final ActivityLogger log = new ActivityLogger("com.ixroren.B.C");

	/** 捕获标志 (8 = ARP) */
	private int flags = 0;

	/** 捕获过滤器 (BPF) */
	private String filter = null;

	/** 路由器 */
	private IpRouter router = null;

	/** 抓包器, null when closed */
	private NetworkAdapterHook hook = null;

	/** 抓包线程 */
	private CaptureThread captureThread = null;

	/** 数据包处理器 */
	private final Vector<PacketHandler> packetListeners = new Vector<PacketHandler>();

	/** 状态监听器 */
	private final Vector<RouteListener> statusListeners = new Vector<RouteListener>();

	/** 统计 */
	private final TrafficCounter statistics = new TrafficCounter(this);

	/**
	 * 构造函数
	 */
	public JxRoute()
	{
	}

	/**
	 * 设置标志
	 *
	 * @param flags 标志 (8 = ARP)
	 */
	public void setFlags(int flags)
	{
		this.flags = flags;
	}

	/**
	 * 设置过滤器，打开时生效
	 *
	 * @param filter BPF过滤器
	 */
	public void setFilter(String filter)
	{
		this.filter = filter;
	}

	/**
	 * 设置路由器
	 *
	 * @param router 路由器
	 */
	public void setRouter(IpRouter router)
	{
		this.router = router;
	}

	/**
	 * 添加数据包处理器
	 *
	 * @param handler 处理器
	 */
	public void addPacketListener(PacketHandler handler)
	{
		if (!packetListeners.contains(handler))
		{
			packetListeners.addElement(handler);
		}
	}

	/**
	 * 添加状态监听器
	 *
	 * @param listener 监听器
	 */
	public void addStatusListener(RouteListener listener)
	{
		if (!statusListeners.contains(listener))
		{
			statusListeners.addElement(listener);
		}
	}

	/**
	 * 在路由器的网卡上打开路由。失败时status记录错误，值为-3 (打开) 或 -4 (过滤器)。
	 *
	 * @param status 操作状态
	 */
	public void open(OperationStatus status)
	{
		synchronized (this)
		{
			if (hook != null)
			{
				return;
			}

			NetworkAdapter adapter = (router != null ? router.getAdapter() : null);
			if (adapter == null)
			{
				status.setStatus("ROUTER_STATUS_NO_NIC_AVAILABLE", RouteListener.ERR_CODE_3, null);
				return;
			}

			NetworkAdapterHook newHook = new NetworkAdapterHook();
			try
			{
				newHook.open(adapter.getName());
			}
			catch (CaptureDeviceOpenException ex)
			{
				log.warn(StatusFormatter.ROUTE, "Open Failed", "Adapter", adapter.getName());
				status.setStatus("UNKNOWN_STATUS", RouteListener.ERR_CODE_3, ex);
				return;
			}

			if (filter != null)
			{
				try
				{
					newHook.setFilter(filter, true);
				}
				catch (InvalidFilterException ex)
				{
					log.warn(StatusFormatter.ROUTE, "Filter Failed", "Filter", filter);
					newHook.close();
					status.setStatus("UNKNOWN_STATUS", RouteListener.ERR_CODE_4, ex);
					return;
				}
			}

			hook = newHook;
			statistics.reset();
		}
		log.debug(StatusFormatter.ROUTE, "Open OK",
				new String[]{ "HookID", "Filter" }, new Object[]{ getHookId(), filter });
		notifyStatusChanged(STATE_CLOSE, STATE_OPEN);
	}

	/**
	 * 开始抓包。路由未打开时status记录错误，值为-5；成功时结果为0。
	 *
	 * @param status 操作状态
	 */
	public void startCapture(OperationStatus status)
	{
		synchronized (this)
		{
			if (hook == null)
			{
				status.setStatus("UNKNOWN_STATUS", RouteListener.ERR_CODE_5, null);
				return;
			}
			if (captureThread != null)
			{
				status.setResult(0);
				return;
			}

			captureThread = new CaptureThread(hook);
			captureThread.start();
		}
		status.setResult(0);
		notifyStatusChanged(STATE_OPEN, STATE_CAPTURE);
	}

	/**
	 * 是否已打开
	 *
	 * @return 已打开则返回true
	 */
	public synchronized boolean isOpen()
	{
		return hook != null;
	}

	/**
	 * 是否正在抓包
	 *
	 * @return 正在抓包则返回true
	 */
	public synchronized boolean isCapturing()
	{
		return captureThread != null;
	}

	/**
	 * 关闭路由，可重复调用
	 */
	public void close()
	{
		int oldState;
		synchronized (this)
		{
			if (hook == null)
			{
				return;
			}
			oldState = STATE_OPEN;
			if (captureThread != null)
			{
				captureThread.stop();
				captureThread = null;
				oldState = STATE_CAPTURE;
			}
			hook.close();
			hook = null;
		}
		log.debug(StatusFormatter.ROUTE, "Closed");
		notifyStatusChanged(oldState, STATE_CLOSE);
	}

	/**
	 * 发送数据包
	 *
	 * @param packet 数据包
	 * @return 0 成功，-1 未打开或发送失败
	 */
	public int sendPacket(d packet)
	{
		NetworkAdapterHook current;
		synchronized (this)
		{
			current = hook;
		}
		if (current == null)
		{
			return -1;
		}

		try
		{
			current.sendPacket(packet);
		}
		catch (CapturePacketException ex)
		{
			log.log(Level.WARNING, StatusFormatter.ROUTE, "Send Failed", ex);
			return -1;
		}

		statistics.countOutgoing(packet, packet.H(), isLocalSource(packet));
		return 0;
	}

	/**
	 * 获取统计
	 *
	 * @return 统计
	 */
	public TrafficCounter getStatistics()
	{
		return statistics;
	}

	/**
	 * 获取抓包器的ID
	 *
	 * @return ID，关闭时为-1
	 */
	public synchronized int getHookId()
	{
		return (hook != null ? hook.getID() : -1);
	}

	/**
	 * An IP packet is local when it comes from the adapter's address; other frames count as local.
	 */
	private boolean isLocalSource(d packet)
	{
		NetworkAdapter adapter = (router != null ? router.getAdapter() : null);
		return !(packet instanceof G) || adapter == null || ((G)packet).Z() == adapter.getIPAddress();
	}

	/**
	 * An IP packet is local when it goes to the adapter's address; other IP packets are forwarded.
	 */
	private boolean isLocalDestination(d packet)
	{
		NetworkAdapter adapter = (router != null ? router.getAdapter() : null);
		return !(packet instanceof G) || adapter == null || ((G)packet).T() == adapter.getIPAddress();
	}

	/**
	 * 分发捕获的数据包
	 *
	 * @param packet 数据包
	 */
	private void dispatch(d packet)
	{
		statistics.countIncoming(packet, packet.I(), isLocalDestination(packet));

		for (int i = 0; i < packetListeners.size(); i++)
		{
			PacketHandler handler = packetListeners.elementAt(i);
			if (handler.handlePacket(this, packet))
			{
				break;
			}
		}
	}

	/**
	 * 通知状态变化
	 */
	private void notifyStatusChanged(int oldState, int newState)
	{
		for (int i = 0; i < statusListeners.size(); i++)
		{
			RouteListener listener = statusListeners.elementAt(i);
			listener.onRouteChanged(this, oldState, newState);
		}
	}

	/**
	 * 抓包线程
	 */
	class CaptureThread extends ControlledThread
	{
		/** 抓包器 */
		private final NetworkAdapterHook captureHook;

		CaptureThread(NetworkAdapterHook captureHook)
		{
			this.captureHook = captureHook;
		}

		@Override
		public void execute()
		{
			try
			{
				while (isRunning())
				{
					// The native read waits a short time, so null (nothing arrived) loops without
					// spinning.
					L packet = captureHook.capturePacket();
					if (packet instanceof d)
					{
						dispatch((d)packet);
					}
				}
			}
			catch (Exception ex)
			{
				// A failure while this thread is still wanted closes the route, which the
				// status listeners see as state 0.
				if (isRunning())
				{
					log.log(Level.WARNING, StatusFormatter.CAPTURE, "Capture Failed", ex);
					close();
				}
			}
		}
	}
}
