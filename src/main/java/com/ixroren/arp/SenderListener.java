package com.ixroren.arp;

/**
 * onSenderAdded fires once per sender, while onSenderRemoved fires on every removeSender call.
 */
public interface SenderListener
{
	/**
	 * 增加了一个发送器
	 *
	 * @param registry 发送器注册表
	 * @param sender 发送器
	 */
  void onSenderAdded(SenderRegistry registry, JxRoute sender);

	/**
	 * 删除了一个发送器
	 *
	 * @param registry 发送器注册表
	 * @param sender 发送器
	 */
  void onSenderRemoved(SenderRegistry registry, JxRoute sender);
}
