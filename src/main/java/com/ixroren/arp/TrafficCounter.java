package com.ixroren.arp;

import com.obmevel.stats.BaseCounter;
import net.sourceforge.jpcap.B.d;

/**
 * Holds packet and byte totals per traffic type. The constants 0 to 3 index both arrays, and any
 * other type throws ArrayIndexOutOfBoundsException.
 */
public class TrafficCounter extends BaseCounter
{
	/** 本地流量 */
	public static final int LOCAL_TRAFFIC = 0;

	/** 全部流量 */
	public static final int ALL_TRAFFIC = 1;

	/** 远程流量 */
	public static final int REMOTE_TRAFFIC = 2;

	/** 转发流量 */
	public static final int FORWARDED_TRAFFIC = 3;

	/** 种别 */
	private int kind = -1;

	/** 统计数组 */
	private int[] counts = new int[4];

	/** 字节数统计 */
	private long[] byteCounts = new long[4];

	/**
	 * 构造函数
	 *
	 * @param sender 发送器
	 */
	public TrafficCounter(JxRoute sender)
	{
		kind = sender.getHookId();
	}

	/**
	 * 获取分组统计
	 *
	 * @param type 种别
	 * @return 统计数据
	 */
	public int getCount(int type)
	{
		return counts[type];
	}

	/**
	 * 获取字节数统计
	 *
	 * @param type 种别
	 * @return 统计数据
	 */
	public long getByteCount(int type)
	{
		return byteCounts[type];
	}

	/**
	 * 获取数据包流动种别
	 *
	 * @return 种别
	 */
	public int getKind()
	{
		return kind;
	}

	/**
	 * 统计发送数据包
	 *
	 * @param packet 数据包
	 * @param addressNextHop 下一跳的MAC地址
	 * @param fromLocal 来自本地的包
	 */
	public void countOutgoing(d packet, long addressNextHop, boolean fromLocal)
	{
		// Outgoing packets go only into LOCAL_TRAFFIC or REMOTE_TRAFFIC, so ALL_TRAFFIC counts
		// incoming packets alone.
		int type = (fromLocal ? LOCAL_TRAFFIC : REMOTE_TRAFFIC);
		counts[type]++;
		byteCounts[type] += packet.L().length;
	}

	/**
	 * 统计接受到的数据包
	 *
	 * @param packet 数据包
	 * @param addressLastHop 上一跳的MAC地址
	 * @param fromLocal 来自本地的包
	 */
	public void countIncoming(d packet, long addressLastHop, boolean fromLocal)
	{
		// 转发的包及进入本地IP的包
		int type = ALL_TRAFFIC;
		counts[type]++;
		byteCounts[type] += packet.L().length;

		// Forwarded packets are counted twice, once in ALL_TRAFFIC and once in FORWARDED_TRAFFIC.
		if (!fromLocal)
		{
			// 转发的包
			counts[FORWARDED_TRAFFIC]++;
			byteCounts[FORWARDED_TRAFFIC] += packet.L().length;
		}
	}

	/**
	 * 撤消统计
	 */
	@Override
	public void reset()
	{
		// Superclass state is reset first, then both arrays are zeroed, and kind is kept.
		super.reset();
		for (int i = 0; i < counts.length; i++)
		{
			counts[i] = 0;
		}

		for (int i = 0; i < byteCounts.length; i++)
		{
			byteCounts[i] = 0;
		}
	}
}
