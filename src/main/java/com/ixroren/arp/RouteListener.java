package com.ixroren.arp;

/**
 * ArpManager's handler treats a new state of 0 as the sender closing.
 */
public interface RouteListener
{
	/** 状态码 */
	int NONE_CHANGE = 0;

	int FLAG_UNUSED = -1;

	int ERR_CODE_2 = -2;

	int ERR_CODE_3 = -3;

	int ERR_CODE_4 = -4;

	int ERR_CODE_5 = -5;

	/**
	 * 处理发送器状态变化事件
	 *
	 * @param sender 发送器
	 * @param oldState 旧状态
	 * @param newState 新状态
	 */
	void onRouteChanged(JxRoute sender, int oldState, int newState);
}
