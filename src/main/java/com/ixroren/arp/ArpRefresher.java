package com.ixroren.arp;

import com.obmevel.util.status.OperationStatus;
import com.obmevel.util.timer.EventTimer;
import com.obmevel.util.timer.TimerListener;

import net.obmevel.xjpcap.NetworkAdapter;

/**
 * ARP刷新器
 */
public class ArpRefresher
{
	/** 刷新周期 */
	public static final long INTERVAL_MS = 30 * 1000; // 30秒

	/** 上下文 */
	private IpRouter context = null;

	/** 内部定时器 */
	private EventTimer timer = new EventTimer(INTERVAL_MS, true);

	/** 定时处理器 */
	private TickHandler tickHandler = new TickHandler();

	/**
	 * 构造函数
	 */
	public ArpRefresher()
	{
	}

	/**
	 * 设置上下文
	 *
	 * @param context 上下文
	 */
	public void setContext(IpRouter context)
	{
		this.context = context;
	}

	/**
	 * 获取上下文
	 *
	 * @return 上下文
	 */
	public IpRouter getContext()
	{
		return context;
	}

	/**
	 * 启动刷新器
	 */
	public void start()
	{
		// setContext must be called first, because onTimer uses the context without a null check.
		timer.addListener(tickHandler);
		timer.start();
	}

	/**
	 * 停止刷新器
	 */
	public void stop()
	{
		timer.removeListener(tickHandler);
		timer.stop();
	}

	/**
	 * 定时事件发生处理程序
	 */
	class TickHandler implements TimerListener
	{
		/**
		 * 处理定时事件
		 */
		public void onTimer()
		{
			// This runs every INTERVAL_MS (30 s).
			IpRouter router = getContext();
			NetworkAdapter adapter = router.getAdapter();
			if (router.isStarted())
			{
				// If the IP has vanished the router is stopped. Entries are expired only while the
				// router stays up.
				if (AdapterDetector.isIpMissingOnInterface(adapter))
				{
					router.stopAndNotify(true);
				}
				else
				{
					router.getArpManager().expireEntries();
				}
			}

			// This check comes after the block above, so a router stopped in this tick is
			// restarted in the same tick if a usable interface exists.
			if (!router.isStarted() && AdapterDetector.hasUsableInterface())
			{
				router.startAndReport(new OperationStatus());
			}
		}
	}
}
