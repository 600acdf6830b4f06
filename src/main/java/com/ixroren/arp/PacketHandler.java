package com.ixroren.arp;

import net.sourceforge.jpcap.B.d;

/**
 * Returns true only when this handler consumed the packet.
 */
public interface PacketHandler
{
	/**
	 * 处理数据包
	 *
	 * @param sender 发送器
	 * @param packet 数据包
	 * @return 若处理该数据包，则返回true
	 */
	boolean handlePacket(JxRoute sender, d packet);
}
