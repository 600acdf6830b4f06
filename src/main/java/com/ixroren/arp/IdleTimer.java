package com.ixroren.arp;

/**
 * One entry of the ARP table: a MAC, an IP and the deadline after which the entry expires.
 */
public class IdleTimer
{
	/** 长时长 */
	public static final long LONG_LIFETIME_MS = 20 * 60 * 1000; // 20分钟

	/** 短时长 */
	public static final long SHORT_LIFETIME_MS = 2 * 60 * 1000; // 2分钟

	/** MAC地址 */
	private long mac;

	/** IP地址 */
	private final long ip;

	/** 时长 */
	private final long lifetime;

	/** 期限 */
	private long deadline;

	/** 过期标志 */
	private boolean expired = false;

	/**
	 * 构造函数
	 *
	 * @param mac MAC地址
	 * @param ip IP地址
	 * @param longDuration 映射项的时长标志
	 */
	public IdleTimer(long mac, long ip, boolean longDuration)
	{
		this.mac = mac;
		this.ip = ip;
		this.lifetime = (longDuration ? LONG_LIFETIME_MS : SHORT_LIFETIME_MS);
		reset();
	}

	/**
	 * 是否有期限
	 *
	 * @return 有期限则返回true
	 */
	public boolean hasDeadline()
	{
		return deadline != 0;
	}

	/**
	 * 获取期限
	 *
	 * @return 期限 (ms)
	 */
	public long getDeadline()
	{
		return deadline;
	}

	/**
	 * 检查是否过期，结果由isExpired返回
	 *
	 * @param now 当前时间 (ms)
	 */
	public void checkExpired(long now)
	{
		expired = hasDeadline() && now > deadline;
	}

	/**
	 * 返回最后一次检查的结果
	 *
	 * @return 已过期则返回true
	 */
	public boolean isExpired()
	{
		return expired;
	}

	/**
	 * 重新开始计时
	 */
	public void reset()
	{
		deadline = System.currentTimeMillis() + lifetime;
		expired = false;
	}

	/**
	 * 获取IP地址
	 *
	 * @return IP地址
	 */
	public long getIp()
	{
		return ip;
	}

	/**
	 * 获取MAC地址
	 *
	 * @return MAC地址
	 */
	public long getMac()
	{
		return mac;
	}

	/**
	 * 设置MAC地址
	 *
	 * @param mac MAC地址
	 */
	public void setMac(long mac)
	{
		this.mac = mac;
	}
}
