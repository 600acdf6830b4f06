package com.ixroren.wallcooler.console.format;

import com.obmevel.stats.HeartbeatStats;
import com.obmevel.util.StringPadder;
import com.obmevel.util.date.DateFormatter;
import com.obmevel.util.net.IpAddress;
import com.ixroren.network.address.AddressInfo;
import com.ixroren.wallcooler.core.connection.Connection;
import com.ixroren.wallcooler.router.RouterMonitor;
import com.ixroren.wallcooler.console.Icons;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class ConnectionText
{
  public static int getPacketCount(Connection c)
  {
    int count = 0;
    HeartbeatStats stats = c.getStats();
    if (stats != null)
    {
      count = count + stats.getCount(0);
      count = count + stats.getCount(1);
    }
    return count;
  }

  public static String getLabel(Connection c)
  {
    String label = "";

    String name = ConnectionText.getName(c);
    String address = ConnectionText.getAddress(c);

    if (name != null)
    {
      label = name;
      if (address != null)
        label = label + " (" + address + ")";
    }
    else if (address != null)
    {
      label = label + address;
    }

    return label;
  }

  public static String getName(Connection c)
  {
    String name = null;
    if (c != null)
      name = StringPadder.emptyToNull(c.getRemoteInfo().getName());
    return name;
  }

  public static long getStartTime(Connection c)
  {
    HeartbeatStats stats = null;
    if (c != null)
      stats = c.getStats();

    long startTime = 0;
    if (stats != null)
      startTime = stats.getStartTime();

    return startTime;
  }

  public static String getAddress(Connection c)
  {
    String address = null;
    if (c != null)
      address = c.getRemoteInfo().getAddress() != 0 ? IpAddress.longToIp(c.getRemoteInfo().getAddress()) : null;
    return address;
  }

  public static String getUptime(Connection c)
  {
    String uptime = null;
    if (c != null)
    {
      long elapsed = c.getStats().getElapsed();
      if( elapsed != 0)
        uptime = new DateFormatter().formatDuration(elapsed);
    }
    return uptime;
  }

  public static String getAddressDetail(Connection c)
  {
    String addr = ConnectionText.getAddress(c);
    String uptime = ConnectionText.getUptime(c);

    String rc = "(None)";
    if (addr != null)
    {
      rc = addr;
      if (uptime != null)
        rc = rc + " (" + uptime + ")";
    }
    return rc;
  }

  public static String getConfigType(int config)
  {
    String name = "<None>";
    if (config == AddressInfo.CONFIG_DHCP)
    {
      name = "DHCP";
    } else if (config == AddressInfo.CONFIG_STATIC)
    {
      name = "Static";
    } else if (config == AddressInfo.CONFIG_ZERO_CONF)
    {
      name = "Zero Conf";
    }
    return name;
  }

  public static Icon getSslIcon(Connection c, String size)
  {
    return Icons.getIcon("icons/ssl", size);
  }

  public static String getSslName(Connection c)
  {
    return "Dual SSL";
  }

  public static String getProtocolName(int ipProtocol)
  {
    String protocol = "<Unknown>";
    if (ipProtocol == 2)
    {
      protocol = "TCP";
    } else if (ipProtocol == 1)
    {
      protocol = "UDP";
    } else if (ipProtocol == 4)
    {
      protocol = "ICMP";
    }
    return protocol;
  }

  public static Icon getBridgeIcon(Connection c, String size)
  {
    String resource = c.isInbound() ? "icons/bridge/bridge_in" : "icons/bridge/bridge_out";
    return Icons.getIcon(resource, size);
  }

  public static Icon getBridgeStateIcon(Connection c, String size)
  {
    if (c == null)
      return null;
    int state = c.getState();
    int config = c.getRemoteInfo().getType();

    String state_str = "";
    if(state == 0)
    {
      state_str = "on";
    } else if(state == 2)
    {
      state_str = "on";
    } else if(state == 1)
    {
      state_str = "server";
    } else if(state == Connection.STATE_OPEN)
    {
      state_str = "con";
    }

    String config_str = "";
    if (config == 0)
    {
      config_str = "home";
    } else if (config == 2)
    {
      config_str = "mobile";
    } else if (config == 1)
    {
      config_str = "office";
    }

    String resource = "icons/bridge/bridge_" + config_str + "_" + state_str;
    return Icons.getIcon(resource, size);
  }

  public static String getConnectionStatus(Connection c)
  {
    int state = c.getState();

    String status = "(Unknown)";
    if (state == 0)
    {
      status = "Disconnected";
    } else if (state == 1)
    {
      status = "Starting...";
    } else if (state == 2)
    {
      status = "Stopping...";
    } else if (state == Connection.STATE_OPEN)
    {
      status = "Connected";
    }
    return status;
  }

  public static String getStatusLabel(int state)
  {
    String label = "Disabled";
    if (state == 1)
    {
      label = "Disconnected";
    } else if (state == 0)
    {
      label = "Started";
    } else if (state == 2)
    {
      label = "Connected";
    }
    return label;
  }

  public static Icon getRouterIcon(RouterMonitor state, String size)
  {
    ImageIcon icon;
    if (state.isBusy())
    {
      icon = Icons.getIcon("icons/iprouter", size);
    } else
    {
      icon = Icons.getIcon("icons/iprouter_off", size);
    }
    return icon;
  }

  public static String getRouterStatus(RouterMonitor state)
  {
    int rc = state.getStatus();

    String status = "Unknown";
    if (rc == 0)
    {
      status = "Stopped";
    } else if (rc == 1)
    {
      status = "Disabled";
    } else if (rc == 2)
    {
      status = "Enabling...";
    } else if (rc == 3)
    {
      status = "Enabled";
    }
    return status;
  }
}
