package com.ixroren.arp;

import com.obmevel.util.status.OperationStatus;
import com.obmevel.util.Diagnostics;
import com.obmevel.util.log.ActivityLogger;
import com.obmevel.util.net.IpAddress;
import com.obmevel.util.net.MacAddress;
import com.ixroren.transport.Subnet;
import com.ixroren.wallcooler.format.StatusFormatter;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Level;

import net.obmevel.xjpcap.NetworkAdapter;
import net.sourceforge.jpcap.B.G;
import net.sourceforge.jpcap.B.P;
import net.sourceforge.jpcap.B.d;

/**
 * Answers ARP requests for addresses added via addAddress, learns IP to MAC entries from replies,
 * and resolves next-hop MACs for outgoing packets. entries and entryTable hold the same IdleTimer
 * objects, and changes to both happen under the entryTable lock.
 */
public class ArpManager
{
	/** 日志记录器 */
	private final ActivityLogger log = new ActivityLogger("com.ixroren.B.A");

	/** 协议类型 */
	private static final String PROTOCOL_NAME = "ARP";

	/** 广播MAC地址 */
	public static byte[] BROADCAST_MAC = 
			{(byte)0xff, (byte)0xff, (byte)0xff, (byte)0xff, (byte)0xff, (byte)0xff};

	/** 传递目标 */
	private IpRouter context = null;

	/** 数据包处理器 */
	private ArpPacketHandler packetHandler = new ArpPacketHandler();

	/** 抓包器 */
	private JxRoute sender = new JxRoute();

  /** 映射表 */
  private Vector entries = new Vector();

	/** 映射表的散列形式 */
  private final Hashtable entryTable = new Hashtable();

	/** 锁 */
  private final Object requestLock = new Object();

	/** 等待回复的地址 */
	private long synchronIp = 0;

	/** 等待回复的结果 */
	private long synchronResult = 0;

	/** 本机接受ARP请求的地址列表 */
	private final Vector addresses = new Vector();

	/** 添加路由的格式串 */
	private static final String ROUTE_ADD_FORMAT = "route ADD {0} MASK {1} {2}";

	/** 删除路由的格式串 */
	private static final String ROUTE_DELETE_FORMAT = "route DELETE {0} MASK {1} {2}";

  /** 侦听器列表 */
  private Vector listeners = new Vector();

	/**
	 * 构造函数
	 */
	public ArpManager()
	{
		sender.setFlags(8);			// 捕获标志
		// With this filter, packetHandler receives ARP frames only.
		sender.setFilter("arp");										// 仅捕获ARP数据包
    sender.addPacketListener(packetHandler);		// 捕获数据包处理
		// A close of the sender is reported through this handler and stops the router.
		sender.addStatusListener(new RouteEventHandler());	// 状态处理
	}

	public JxRoute getSender()
	{
		return sender;
	}

	/**
	 * 启动ARP管理器
	 *
	 * @param status 操作状态
	 */
	public synchronized void start(OperationStatus status)
	{
		status.setResult(RouteListener.ERR_CODE_2);
		// An open sender is closed first, so calling start again reopens it instead of leaving a
		// second capture running.
		if (sender.isOpen())
		{
			sender.close();
		}

		// 打开发送器
		sender.open(status);

		// 检测
		if (status.isOk())
		{
			sender.startCapture(status);
		}
		// On any failure the sender is closed again, so start leaves no half-open sender behind.
		if (!status.isOk())
		{
			log.warn(PROTOCOL_NAME, "Unable to start packet capture",
					"Status", StatusFormatter.describeParameters(status));
			sender.close();
		}
	}

	/**
	 * 停止
	 */
	public synchronized void stop()
	{
		if (sender.isOpen())
		{
			 sender.close();
		}
		// Learned entries and added addresses are dropped, but the OS routes added by addAddress
		// stay in place.
		clearState();
	}

	/**
	 * 测试ARP管理器是否已经正常工作
	 *
	 * @return 若已经正常工作则返回true
	 */
  public boolean isRunning()
  {
    return (sender.isCapturing());
  }

	/**
	 * 遍历映射表，删除过期的项目
	 */
  void expireEntries()
  {
    // The lock keeps learnEntry and clearState from changing the table while the iterator runs.
    synchronized(entryTable)
    {
      long time = System.currentTimeMillis();

      Iterator iter = entryTable.values().iterator();
      while (iter.hasNext())
      {
        IdleTimer entry = (IdleTimer)iter.next();
        // Entries without a deadline never expire.
        if (!entry.hasDeadline())
        {
          continue;
        }

        // An entry that has already expired is kept for another 5 minutes (300000 ms) past its
        // deadline. It is then removed from entryTable only, and entries still holds it.
        if (entry.isExpired())
        {
          if (time - entry.getDeadline() > 5 * 60 * 1000)
          {
						// 过期5分钟后删除
						iter.remove();
						log.debug(PROTOCOL_NAME, "Entry Removed",
								"Entry", StatusFormatter.describeArpEntry(entry));
					}
        }
        else
        {
          // The first time an entry passes its deadline a request is sent, so a reply can renew
          // the entry through learnEntry before it is removed.
          entry.checkExpired(time);
          if (entry.isExpired())
          {
						log.debug(PROTOCOL_NAME, "Entry Expired",
								"Entry", StatusFormatter.describeArpEntry(entry));
            sendRequest(entry.getIp());
          }
        }
      }
    }
  }

	/**
	 * 清除状态
	 */
	private void clearState()
	{
		// This is the same lock as expireEntries, so a sweep never sees the two collections half
		// cleared.
		synchronized (entryTable)
		{
			entries.clear();
			entryTable.clear();
		}
		addresses.clear();
	}

	/**
	 * 设置传递目标
	 *
	 * @param context IPv4接口
	 */
	public void attach(IpRouter context)
	{
		// context must be non-null. sendRequest, addAddress and the packet handler all use it
		// without a check.
		this.context = context;
		context.getForwarder().addSender(sender);
	}

  /**
   * 获取传递目标
	 *
   * @return IPv4接口
   */
	public IpRouter getContext()
	{
		return context;
	}

	/**
	 * 获取映射表
	 *
	 * @return 映射表
	 */
	public Vector getEntries()
	{
		// This is the live Vector, not a copy, and it is changed under the entryTable lock.
		return entries;
	}

	/**
	 * 学习映射项
	 *
	 * @param mac MAC地址
	 * @param ip IP地址
	 * @param longDuration 映射项的时长标志
	 */
  public void learnEntry(long mac, long ip, boolean longDuration)
  {
    // Entries are keyed by IP, so a later reply for a known IP updates that entry instead of
    // adding a duplicate.
    IdleTimer entry = (IdleTimer)entryTable.get(ip);
    if (entry == null)
    {
			// 创建新的映射项
			synchronized (entryTable)
			{
				entry = new IdleTimer(mac, ip, longDuration);
				entries.addElement(entry);
				entryTable.put(ip, entry);
			}
			// Listeners run after the entry is visible in the table, outside the lock.
			notifyEntryAdded(mac, ip);
      log.debug(PROTOCOL_NAME, "Entry Added",
				"Entry", StatusFormatter.describeArpEntry(entry));
    }
    else
    {
			// 更新映射项
			entry.setMac(mac);
      entry.reset();
      log.debug(PROTOCOL_NAME, "Entry Updated",
				"Entry", StatusFormatter.describeArpEntry(entry));
    }
  }

  /**
   * 根据IP地址查找MAC地址
   *
   * @param ip IP地址
   * @return MAC地址
   */
	private long lookupMac(long ip)
	{
		IdleTimer entry = (IdleTimer)entryTable.get(ip);
		// A result of 0 means unknown, and callers treat a zero MAC as unresolved.
		return (entry != null ? entry.getMac() : 0);
	}

	/**
	 * 解决分组的IP地址到网卡MAC地址的转换
	 *
	 * @param packet IP分组
	 * @param adapter 本机的网卡
	 */
	public boolean resolvePacketMac(G packet, NetworkAdapter adapter)
	{
		// Resolution order is the cached entry, then broadcast for the subnet wildcard, then an
		// on-link lookup or the gateway's entry, and finally one ARP request with a 500 ms wait.
		boolean result = false;

		long ipDestination = packet.T();
		long myIp = adapter.getIPAddress();
		long netmask = adapter.getSubnetMask();

		long mac = lookupMac(ipDestination);
		if (mac == 0)
		{
			if (IpAddress.matchesWildcard(ipDestination, myIp, netmask))
			{
				// 广播地址
				mac = MacAddress.BROADCAST_MAC;
			}
			else if (IpAddress.sameSubnet(ipDestination, myIp, netmask))
			{
				// 其他主机，获取MAC地址
			}
			else
			{
				// 经由网关转发的，IP地址为网关的IP地址
				if (adapter.getGatewayAddress() != 0)
				{
					// With no gateway (0) the original destination is kept and resolved as if it
					// were on-link.
					ipDestination = adapter.getGatewayAddress();
				}
				mac = lookupMac(ipDestination);
			}

			if (mac == 0)
			{
				// 发送ARP请求
				sendRequest(ipDestination);
				// The reply is stored by packetHandler through learnEntry. If it arrives after 500
				// ms this packet fails, but later packets find it in the table.
				Diagnostics.sleep(500);
				mac = lookupMac(ipDestination);
				if (mac != 0)
				{
					log.debug(PROTOCOL_NAME, "Packet IP Resolution OK",
							new String[]{ "Address", "MAC" },
							new Object[]{
								IpAddress.longToIp(ipDestination),
								MacAddress.longToMac(mac)});
				}
				else
				{
					log.warn(PROTOCOL_NAME, "Packet IP Resolution Failed",
							new String[]{ "Address" },
							new Object[]{ IpAddress.longToIp(ipDestination) });
				}
			}
		}

		// When no MAC is found, false is returned and the packet is left as it was.
		if (mac != 0)
		{
			packet.A(mac);
			result = true;
		}

		return result;
	}

	/**
	 * 发送ARP请求
	 *
	 * @param ip ARP请求查询的IP地址
	 * @return 若成功则返回true
	 */
  public boolean sendRequest(long ip)
  {
		boolean result = false;

		// This throws if attach has not been called. It sends nothing and returns false when the
		// router has no adapter.
		NetworkAdapter adapter = getContext().getAdapter();
		if (adapter != null)
		{
			// This is a broadcast frame of type 2054 (0x0806) carrying an ARP request: hardware
			// type 1 with 6-byte addresses, protocol 2048 (0x0800) with 4-byte addresses, and
			// opcode 1.
			P request = new P();

			// 以太网帧
			request.A(2054);
			request.B(adapter.getMacAddress());
			request.A(MacAddress.bytesToLong(BROADCAST_MAC));

			// ARP数据包
			request.b(1);
			request.___2(6);
			request.Y(2048);
			request.a(4);
			request.Z(1);

			request.F(MacAddress.longToBytes(adapter.getMacAddress()));
			request.D(IpAddress.ipToBytes(adapter.getIPAddress()));
			request.C(MacAddress.longToBytes(MacAddress.ZERO_MAC));
			request.E(IpAddress.ipToBytes(ip));

			// Only a send result of 0 counts as success.
			result = sender.sendPacket(request) == 0;
		}

		if (result)
		{
			if (log.isLoggable(Level.FINE))
			{
				log.debug(PROTOCOL_NAME, "Send Request OK",
						new String[]{ "Address" },
						new Object[]{IpAddress.longToIp(ip)});
			}
		}
		else
		{
			log.warn(PROTOCOL_NAME, "Send Request Failed",
					new String[]{ "Address" },
					new Object[]{IpAddress.longToIp(ip)});
		}

		return result;
	}

	/**
	 * 同步阻塞型的ARP请求,阻塞时间由timeout限定
	 *
	 * @param ipAddress 要查询的IP地址
	 * @param timeout 超时时间，以ms计
	 * @return 查询结果，若查询失败则返回0
	 */
	public long resolveMacBlocking(long ipAddress, int timeout)
	{
		final Level level = Level.FINE;
		long result = 0;

		IpRouter router = getContext();
		NetworkAdapter adapter = (router != null ?
				router.getAdapter() : null);
		if (adapter == null)
		{
			return result;
		}

		// A query for our own address is answered from the adapter without sending a request.
		if (ipAddress == adapter.getIPAddress())
		{
			result = adapter.getMacAddress();
			return result;
		}

		long startTime = System.currentTimeMillis();

		// requestLock serialises blocking lookups, because synchronIp and synchronResult form a
		// single slot shared with packetHandler.
		synchronized (requestLock)
		{
			// The result must be cleared before the IP is set. setSynchronResult also zeroes
			// synchronIp, so the reverse order would lose the address being waited for.
			setSynchronResult(0L);					// 已开始查询
			setSynchronIp(ipAddress);				// 等待返回指定地址结果
			sendRequest(ipAddress);			// 发送ARP请求

			// 等待回复或超时
			long calcTime = System.currentTimeMillis();
			// Polling every 100 ms lets the wait overrun timeout by up to one poll. A timeout of 0
			// or less sends the request and returns 0 at once. Interrupts are ignored and polling
			// continues.
			while (System.currentTimeMillis() - calcTime < timeout)
			{
				try
				{
					Thread.sleep(100);
				}
				catch (InterruptedException ex)
				{
				}

				long n = getSynchronResult();
				if (n != 0)
				{
					// 收到回信，已经将结果写入synchronResult中
					result = n;
					break;
				}
			}

			// Clearing the slot lets later replies for this IP be learned normally.
			setSynchronIp(0L);				// 初始化为0
			setSynchronResult(0);
		}

		if (log.isLoggable(level))
		{
			log.debug(PROTOCOL_NAME, "RequestSynchron Sent OK",
					new String[] {"IPAddress", "MACAddress", "Time"},
					new Object[] {
					StatusFormatter.describeLongAddress(ipAddress),
							MacAddress.longToMac(result),
							ActivityLogger.formatElapsed(startTime)});
		}

		// The result is 0 on timeout, when there is no adapter, or when no router is attached.
		return result;
	}

	/**
	 * 获取同步回复的IP地址
	 *
	 * @return 地址
	 */
	private long getSynchronIp()
	{
		return synchronIp;
	}

	/**
	 * 设置同步时等待回复的IP地址，会写调试信息
	 *
	 * @param ipAddress IP地址
	 */
	private void setSynchronIp(long ipAddress)
	{
		if (log.isLoggable(Level.FINEST))
		{
			log.verbose(PROTOCOL_NAME, "setARPRequestSynchronIPAddress",
					new String[]{ "Old IP", "New IP" },
					new Object[]{ StatusFormatter.describeLongAddress(synchronIp),
					StatusFormatter.describeLongAddress(ipAddress) });
		}
		synchronIp = ipAddress;
	}

	/**
	 * 获取同步请求的查询结果
	 *
	 * @return 查询结果
	 */
	private long getSynchronResult()
	{
		return synchronResult;
	}

	/**
	 * 写入同步请求的查询结果，将等待回复的IP地址置为0
	 *
	 * @param mac 查询结果
	 */
	private void setSynchronResult(long mac)
	{
		synchronResult = mac;
		setSynchronIp(0L);
	}

  /**
	 * 增加IP地址，此后本机可以接受发向此IP地址的包
   *
   * @param addressInfo 地址
   * @return 若成功则返回true
   */
  public boolean addAddress(Subnet addressInfo)
  {
    boolean result = false;

		NetworkAdapter adapter = getContext().getAdapter();
		if (adapter != null &&
				!AdapterDetector.isNetworkUsedByInterface(addressInfo) &&
			(!addressInfo.isHostRoute() ||
				!hasAddress(addressInfo.getAddressValue())))
		{
			// 加入Vector
			synchronized (addresses)
			{
				if (!addresses.contains(addressInfo))
				{
					addresses.addElement(addressInfo);
					result = true;
				}
			}
		}

		if (result)
		{
			// 在客户端建立网络路由
			addRoute(addressInfo.getAddressValue(),
				addressInfo.getNetmaskValue(),
				adapter.getIPAddress());

			// 记录地址分配事件
			getContext().getScheduler().setCount(
					"IP", "ASS", addresses.size());

			notifyAddressAdded(addressInfo);
		}

    return result;
  }

  /**
	 * 删除IP地址
   *
   * @param addressInfo 地址
   * @return 若成功则返回true
   */
  public boolean removeAddress(Subnet addressInfo)
  {
    boolean result = false;

		NetworkAdapter adapter = getContext().getAdapter();
		if (adapter != null)
		{
			// 从Vector中去掉
			synchronized (addresses)
			{
				result = addresses.removeElement(addressInfo);
			}
		}

		if (result)
		{
			removeRoute(addressInfo.getAddressValue(),
				addressInfo.getNetmaskValue(),
				adapter.getIPAddress());

			// 记录地址分配事件
			getContext().getScheduler().setCount(
					"IP", "ASS", addresses.size());

			notifyAddressRemoved(addressInfo);
		}

    return result;
  }

  /**
	 * 测试是否含有指定的地址
   *
   * @param address IP地址
   * @return 若包含该地址，返回true
   */
  public boolean hasAddress(long address)
  {
    boolean result = false;

		synchronized (addresses)
		{
			Iterator iter = addresses.iterator();
			while (iter.hasNext())
			{
				Subnet addressInfo = (Subnet)iter.next();
				if (addressInfo.isInSubnet(address))
				{
					result = true;
					break;
				}
			}
		}

    return result;
  }

	/**
	 * 添加本机的路由
	 *
	 * @param address IP地址
	 * @param mask 子网掩码
	 * @param addressNextHop 网关
	 */
	private void addRoute(long address, long mask, long addressNextHop)
	{
    String addressStr = IpAddress.longToIp((address) & mask);
    String maskStr = IpAddress.longToIp(mask);
    String addressNextHopStr = IpAddress.longToIp(addressNextHop);

    String cmd = MessageFormat.format(ROUTE_ADD_FORMAT,
			addressStr, maskStr, addressNextHopStr);

    try
    {
      Runtime.getRuntime().exec (cmd);
			log.debug("Exec", ">> Address Added", "Address", addressStr);
    }
    catch (IOException ex)
    {
			log.log(Level.WARNING,
					"Exec", ">> Network Add Failed", "Address", addressStr, ex);
    }
	}

	/**
	 * 删除路由
	 */
	private void removeRoute(long address, long netmask, long addressNextHop)
	{
    String addressStr = IpAddress.longToIp(address & netmask);
		String maskStr = IpAddress.longToIp(netmask);
    String addressNextHopStr = IpAddress.longToIp(addressNextHop);

    String cmd = MessageFormat.format(ROUTE_DELETE_FORMAT,
			addressStr, maskStr, addressNextHopStr);

    try
    {
      Runtime.getRuntime().exec (cmd);
			log.debug("Exec", ">> Network Removed", "Address", addressStr);
    }
    catch (IOException ex)
    {
			log.log(Level.WARNING,
					"Exec", ">> Network Remove Failed", "Address", addressStr, ex);
    }
	}

	/**
	 * 增加监听器
	 *
	 * @param listener 监听器
	 */
  public synchronized void addListener(ArpListener listener)
  {
    if (!listeners.contains(listener))
    {
      listeners.addElement(listener);
    }
  }

	/**
	 * 删除监听器
	 *
	 * @param listener 监听器
	 */
  public synchronized void removeListener(ArpListener listener)
  {
    if (listeners.contains(listener))
    {
			listeners.removeElement(listener);
    }
  }

	/**
	 * 通知增加了MAC-IP映射项
	 */
  public void notifyEntryAdded(long mac, long ip)
  {
    for (int i = 0; i < listeners.size(); i++)
    {
      ArpListener listener = (ArpListener)listeners.elementAt(i);
      listener.onEntryAdded(this, mac, ip);
    }
  }

	/**
	 * 通知删除了MAC-IP映射项
	 */
  public void notifyEntryRemoved(long mac, long ip)
  {
    for (int i = 0; i < listeners.size(); i++)
    {
      ArpListener listener = (ArpListener)listeners.elementAt(i);
      listener.onEntryRemoved(this, mac, ip);
    }
  }

	/**
	 * 通知增加了IP项
	 */
  public void notifyAddressAdded(Subnet addressInfo)
  {
    for (int i = 0; i < listeners.size(); i++)
    {
      ArpListener listener = (ArpListener)listeners.elementAt(i);
      listener.onAddressAdded(this, addressInfo);
    }
  }

	/**
	 * 通知删除了IP项
	 */
  public void notifyAddressRemoved(Subnet addressInfo)
  {
    for (int i = 0; i < listeners.size(); i++)
    {
      ArpListener listener = (ArpListener)listeners.elementAt(i);
      listener.onAddressRemoved(this, addressInfo);
    }
  }

	// ----------------------------------------------------
  // ArpPacketHandler
	// ----------------------------------------------------

	class ArpPacketHandler implements PacketHandler
	{
		/**
		 * 处理数据包
		 *
		 * @param sender 发送器
		 * @param packet 数据包
		 * @return 若处理该数据包，则返回true
		 */
		public boolean handlePacket(JxRoute sender, d packet)
		{
			boolean result = false;

			// Non-ARP packets are ignored and reported as not handled.
			if (packet instanceof P)
			{
				P request = (P)packet;
				int command = request.Õ();
				long senderMac = MacAddress.bytesToLong(request.Í());
				long senderIp = IpAddress.bytesToLong(request.Ê());
				long destIp = IpAddress.bytesToLong(request.Ë());

				// Command 1 is a request and 2 is a reply, matching the opcodes this class sends.
				if (command == 1)
				{
					long synchronIp = getSynchronIp();
					NetworkAdapter adapter = getContext().getAdapter();
					long localIp = adapter.getIPAddress(); // 本机地址

					// This is our own blocking request for destIp. Answering it could hand our own
					// MAC back as its result.
					if ((synchronIp == destIp) && (senderIp == localIp))
					{
						// 与本机同步请求的IP地址相同，不响应
						if (log.isLoggable(Level.FINE))
						{
							log.debug(PROTOCOL_NAME, "Request dropped (Synchron request in progress)",
									"Address", IpAddress.longToIp(destIp));
						}
					}
					else
					{
						// Only addresses inside a subnet added through addAddress are answered,
						// and others are left to their owners.
						if (hasAddress(destIp))
						{
							// 有此IP地址，发送ARP回复
							if (log.isLoggable(Level.FINE))
							{
								log.debug(PROTOCOL_NAME, "Address In Use",
										"Address", IpAddress.longToIp(destIp));
							}

							// The reply goes straight to the requester. The requested address is
							// claimed with our MAC, and the requester's MAC and IP take the slots
							// our own values had in sendRequest.
							long dest = senderMac;
							long macSource = adapter.getMacAddress();		// 本机的MAC地址
							long ipSource = senderIp;
							long ipDest = destIp;

							// 创建ARP回复数据包
							P reply = new P();

							// 以太网帧
							reply.A(2054);
							reply.B(macSource);
							reply.A(dest);

							// ARP数据包
							reply.b(1);
							reply.___2(6);
							reply.Y(2048);
							reply.a(4);
							// Opcode 2 marks a reply, and the send result is not checked.
							reply.Z(2);

							reply.F(MacAddress.longToBytes(macSource));
							reply.D(IpAddress.ipToBytes(ipDest));
							reply.C(MacAddress.longToBytes(dest));
							reply.E(IpAddress.ipToBytes(ipSource));

							ArpManager.this.sender.sendPacket(reply);
							if (log.isLoggable(Level.FINE))
							{
								log.debug(PROTOCOL_NAME, "Response Sent OK",
										"Address", IpAddress.longToIp(destIp));
							}
							result = true;
						}
					} // 本机地址不同
				}
				else if (command == 2)
				{
					// 保存进入映射表
					long synchronIp = getSynchronIp();
					if (log.isLoggable(Level.FINE))
					{
						log.debug(PROTOCOL_NAME, "Response Received OK",
								new String[]{
									"Address", "NIC", "RequestSynchron"},
								new Object[]{
									IpAddress.longToIp(senderIp),
									MacAddress.longToMac(senderMac),
									IpAddress.longToIp(synchronIp)});
					}

					// A reply to the blocking lookup goes only into synchronResult and is not
					// learned into the table. The method then returns false.
					if (synchronIp == senderIp)
					{
						// 同步ARP请求的返回
						setSynchronResult(senderMac);
					}
					else
					{
						// 正常的ARP回复
						learnEntry(senderMac, senderIp, true);
						result = true;
					}
				}
			}

			return result;
		}
	}

	// ----------------------------------------------------
  // RouteEventHandler
	// ----------------------------------------------------

	/**
	 * 路由器事件监听器
	 */
	class RouteEventHandler implements RouteListener
	{
    /**
     * 处理状态变化
     *
     * @param sender 路由
     * @param lastFlag 原状态
     * @param flag 现状态
     */
		public void onRouteChanged(JxRoute sender, int lastFlag, int flag)
		{
			// Only the change to JxRoute.STATE_CLOSE is handled, and other states are ignored.
			if (flag == JxRoute.STATE_CLOSE)
			{
				// 发送器处于关闭状态
				IpRouter router = getContext();
				// Only a started router is stopped, so a router that is already stopped is left
				// alone.
				if (router != null && router.isStarted())
				{
					log.warn("Route Closed", "Disable IPRouter");
					router.stopAndNotify(true);
				}
			}
		}
	}
}
