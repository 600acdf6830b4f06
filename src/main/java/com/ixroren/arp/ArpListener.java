package com.ixroren.arp;

import com.ixroren.transport.Subnet;

/**
 * ArpManager calls these synchronously after its table or address list has changed, on the thread
 * that made the change.
 */
public interface ArpListener
{
	/**
	 * 获得了一个新的ARP映射
	 *
	 * @param manager ARP管理器
	 * @param mac MAC地址
	 * @param ip IP地址
	 */
	void onEntryAdded(ArpManager manager, long mac, long ip);

	/**
	 * 删除了一个ARP映射
	 *
	 * @param manager ARP管理器
	 * @param mac MAC地址
	 * @param ip IP地址
	 */
	void onEntryRemoved(ArpManager manager, long mac, long ip);

	/**
	 * 获取了IP地址
	 *
	 * @param manager ARP管理器
	 * @param addressInfo 地址
	 */
	void onAddressAdded(ArpManager manager, Subnet addressInfo);

	/**
	 * 删除了IP地址
	 *
	 * @param manager ARP管理器
	 * @param addressInfo 地址
	 */
	void onAddressRemoved(ArpManager manager, Subnet addressInfo);
}
