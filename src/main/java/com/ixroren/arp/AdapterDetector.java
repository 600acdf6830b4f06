package com.ixroren.arp;

import com.obmevel.util.Diagnostics;
import com.obmevel.util.SystemUtil;
import com.obmevel.util.log.ActivityLogger;
import com.obmevel.util.net.IpAddress;
import com.obmevel.util.net.MacAddress;
import com.ixroren.transport.Subnet;

import java.net.Inet4Address;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;

import net.obmevel.network.NetworkUtil;
import net.obmevel.xjpcap.NetworkAdapter;
import net.obmevel.xjpcap.NetworkAdapterHook;
import net.sourceforge.jpcap.CaptureDeviceLookupException;

/**
 * 检测网络适配器是否联机
 */
public class AdapterDetector
{
	private static final ActivityLogger log = new ActivityLogger("com.ixroren.B.H");

	/**
	 * 把掩码位数变成掩码
	 *
	 * @param numericMask 掩码数字
	 * @return 掩码
	 */
	public static long prefixToMask(int numericMask)
	{
		// bits is the host part. For example, prefix 24 gives bits 8, and 2^24 - 1 shifted left by
		// 8 has low 32 bits 0xFFFFFF00, which is 255.255.255.0. Prefix 0 gives 0.
		int bits = 32 - numericMask;
		// 以long计算，避免掩码位数为31、32时溢出int
		long res = (1L << numericMask) - 1;
		return (int)(res << bits);
	}

	/**
	 * 测试是否包含这个网络的接口
	 *
	 * @param subnet IP地址
	 * @return 如果包含则返回true
	 */
	public static boolean isNetworkUsedByInterface(Subnet subnet)
	{
		boolean result = false;
		long subnetAddr = subnet.getNetworkAddress();
		try
		{
			Enumeration interfaces = NetworkInterface.getNetworkInterfaces();
			if (interfaces != null)
			{
				while (interfaces.hasMoreElements())
				{
					NetworkInterface netInterface = (NetworkInterface)interfaces.nextElement();
					if (netInterface.isUp())
					{
						InterfaceAddress[] addrs = netInterface.getInterfaceAddresses().toArray(new InterfaceAddress[0]);
						for (InterfaceAddress ia:addrs)
						{
							if (ia!=null)
							{
								long interfaceSubnet = 0;
								// IPv6 addresses are skipped.
								if (ia.getAddress() instanceof Inet4Address)
								{
									interfaceSubnet =
											IpAddress.bytesToLong
											(((Inet4Address)ia.getAddress()).getAddress())&prefixToMask(ia.getNetworkPrefixLength());
									if (subnetAddr==interfaceSubnet)
									{
										result = true;
										// The break leaves only the address loop. Other interfaces
										// are still enumerated, but they cannot clear result.
										break;
									}
								}
							}
						}
					}

				}
			}
		}
		catch (SocketException e)
		{
			// An enumeration failure yields false, which addAddress reads as the network not being
			// in use.
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 测试计算机是否有可用的网络接口
	 *
	 * @return 如果有则返回true
	 */
	public static boolean hasUsableInterface()
	{
		return (findUsableInterface() != null);
	}

	/**
	 * 找到可用的NetworkInterface
	 *
	 * @return 找到则返回NetworkInterface
	 */
	public static NetworkInterface findUsableInterface()
	{
		NetworkInterface result = null;
		// 测试地址
		try
		{
			Enumeration interfaces = NetworkInterface.getNetworkInterfaces();
			if (interfaces != null)
			{
				while (interfaces.hasMoreElements())
				{
					NetworkInterface netInterface = (NetworkInterface)interfaces.nextElement();
					// The first usable interface in enumeration order wins.
					if (isUsableInterface(netInterface))
					{
						result = netInterface;
						break;
					}
				}
			}
		}
		catch (SocketException e)
		{
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 判断一个网络接口是否可用
	 *
	 * @param netInterface 网络接口
	 * @return 可用则返回true
	 */
	public static boolean isUsableInterface(NetworkInterface netInterface)
	{
		boolean result = false;
		if (netInterface != null)
		{
			try
			{
				boolean loopback = netInterface.isLoopback();
				boolean pointToPoint = netInterface.isPointToPoint();
				boolean up = netInterface.isUp();
				List interfaceAddrs = netInterface.getInterfaceAddresses();
				// Usable means up, neither loopback nor point-to-point, and holding at least one
				// IPv4 address.
				result = !loopback && !pointToPoint && up &&
					interfaceAddrs != null && interfaceAddrs.size() > 0;
				// 继续测试是否有IPv4地址
				if (result)
				{
					boolean hasIpv4 = false;
					InterfaceAddress[] addrs = (InterfaceAddress[])interfaceAddrs
						.toArray(new InterfaceAddress[0]);
					for (InterfaceAddress ia : addrs)
					{
						if (ia != null && (ia.getAddress() instanceof Inet4Address))
						{
							hasIpv4 = true;
							break;
						}
					}
					result = hasIpv4;
				}
			}
			catch (SocketException e)
			{
				// Any SocketException makes the interface count as unusable.
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 测试网卡上是否有上面分配的IP地址,若IP地址与用户选择的不同测试为true
	 *
	 * @param adapter 网络适配器
	 * @return 如果网络适配器在Java中的IP地址与用户选择时分配的IP
	 * 地址不一致，返回true，否则返回false
	 */
	public static boolean isIpMissingOnInterface(NetworkAdapter adapter)
	{
		// result starts as true. No interface with this MAC, an unusable interface, or a MAC
		// mismatch all count as the address missing. It becomes false only when an IPv4 address
		// equals the adapter's IP. ArpRefresher stops the router when this returns true.
		boolean result = true;

		NetworkInterface netInterface = NetworkUtil.findByMac(adapter.getMacAddress());
		if (netInterface != null && isUsableInterface(netInterface))
		{
			try
			{
				long mac = MacAddress.bytesToLong(netInterface.getHardwareAddress());
				if (mac == adapter.getMacAddress())
				{
					List interfaceAddrs = netInterface.getInterfaceAddresses();
					if (interfaceAddrs != null)
					{
						InterfaceAddress[] addrs = (InterfaceAddress[])
							interfaceAddrs.toArray(new InterfaceAddress[0]);
						for (InterfaceAddress ia : addrs)
						{
							if (ia != null && (ia.getAddress() instanceof Inet4Address))
							{
								long adapterAddr = IpAddress.
									bytesToLong(ia.getAddress().getAddress());
								if (adapterAddr == adapter.getIPAddress())
								{
									result = false;
									break;
								}
							}
						}
					}
				}
			}
			catch (SocketException ex)
			{
				ex.printStackTrace();
			}
		}

		return result;
	}

	private static boolean isValidAdapter(NetworkAdapter adapter)
	{
		boolean result = false;
		// Invalid adapters are dropped silently. Only a valid adapter with no matching Java
		// interface is logged.
		if (adapter.isValid())
		{
			NetworkInterface netInterface = NetworkUtil.findByMac(adapter.getMacAddress());
			if (netInterface != null)
			{
				result = isUsableInterface(netInterface);
			}
			else
			{
				log.log(Level.WARNING, "Detect",
						"Invalid Interface", "Address", IpAddress.longToIp(adapter.getIPAddress()));
			}
		}
		return result;
	}

	/**
	 * 用于获取综合评价最佳的适配器:这没有平台关系
	 * 最佳标准为：有私有IP地址且有网关，其次是有私有IP地址
	 *
	 * @return 最佳的适配器
	 */
	public static NetworkAdapter findBestAdapter()
	{
		NetworkAdapter result = null;
		NetworkAdapter[] adapters = null;
		try
		{
			// On lookup failure the error is reported, adapters stays null, and null is returned.
			adapters = NetworkAdapterHook.getNetworkAdapters();
		}
		catch (CaptureDeviceLookupException ex)
		{
			Diagnostics.error("Cannot Find Valid Adapter: " + ex.getMessage());
		}

		// 1. 排除无效的适配器
		Vector validAdapters = null;
		if (adapters != null)
		{
			for (NetworkAdapter candidate : adapters)
			{
				if (isValidAdapter(candidate))
				{
					if (validAdapters == null)
					{
						validAdapters = new Vector();
					}
					// The computer name is set only on valid adapters.
					candidate.setComputerName(SystemUtil.getComputerName());
					validAdapters.addElement(candidate);
				}
			}
		}

		if (validAdapters != null)
		{
			log.trace("Detect", "Valid Adapters Detected",
					new String[]{"Size"}, new Object[]{Integer.valueOf(validAdapters.size())});
		}
		else
		{
			log.debug("Detect", "No Valid Adapter Detected");
		}

		if (validAdapters != null && validAdapters.size() > 0)
		{
			// 2. 遍历选定最佳的
			NetworkAdapter bestAdapterA = null; // 有私有IP地址及网关
			NetworkAdapter bestAdapterB = null; // 有私有IP地址
			for (Iterator iter = validAdapters.iterator(); iter.hasNext(); )
			{
				NetworkAdapter adapter = (NetworkAdapter)iter.next();
				boolean hasPrivateIP = IpAddress.isPrivateAddress(adapter.getIPAddress(), false);
				boolean hasGateway = adapter.getGatewayAddress() != 0;
				// An adapter with a private address and a gateway wins immediately. Among
				// private-only adapters each later one overwrites the earlier, so the last one is
				// kept.
				if (hasPrivateIP && hasGateway)
				{
					bestAdapterA = adapter;
					break;
				}
				else if (hasPrivateIP)
				{
					bestAdapterB = adapter;
				}
			}

			// 根据评估标准挑出接口
			if (bestAdapterA != null)
			{
				result = bestAdapterA;
			}
			else if (bestAdapterB != null)
			{
				result = bestAdapterB;
			}
			else
			{
				// 如果都没有，用第一个有效的适配器
				result = (NetworkAdapter)validAdapters.elementAt(0);
			}
		}
		return result;
	}

	public static void runSelfTest(String[] args)
	{
		// test isNetworkUsedByInterface()
		long ip = IpAddress.ipToLong("192.168.2.10");
		long mask = IpAddress.ipToLong("255.255.255.0");
		System.out.println("isNetworkUsedByInterface(" + IpAddress.longToIp(ip) + ", "
			+ IpAddress.longToIp(mask) + ") = " + isNetworkUsedByInterface(new Subnet(ip, mask)));
	}

}
