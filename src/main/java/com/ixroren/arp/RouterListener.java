package com.ixroren.arp;

/**
 * Receives the status changes of an IpRouter (0 idle, 1 starting, 2 started, 3 failed).
 */
public interface RouterListener
{
	/**
	 * 处理路由器状态变化
	 *
	 * @param router 路由器
	 * @param newStatus 新状态
	 */
	void onRouterStatusChanged(IpRouter router, int newStatus);
}
