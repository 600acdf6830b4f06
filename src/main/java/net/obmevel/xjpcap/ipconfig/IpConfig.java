package net.obmevel.xjpcap.ipconfig;

import com.obmevel.util.SystemUtil;
import com.obmevel.util.net.IpAddress;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.obmevel.xjpcap.NetworkAdapter;

/**
 * Fills in the subnet mask, gateway and computer name that the native adapter list left empty.
 * The mask comes from the interface holding the adapter's address; the gateway from the kernel
 * routing table (/proc/net/route) or, where that is missing, from the output of "ipconfig /all".
 * A missing table or tool leaves the value as it was.
 */
public class IpConfig {

    private static final Pattern IPV4 = Pattern.compile("(\\d{1,3}\\.){3}\\d{1,3}");

    public static void update(NetworkAdapter[] adapters) {
        for (NetworkAdapter adapter : adapters) {
            NetworkInterface ni = null;
            try {
                ni = NetworkInterface.getByInetAddress(IpAddress.toInetAddress(adapter.getIPAddress()));
            } catch (Exception ex) {
                // no interface: only the computer name is filled in
            }
            if (adapter.getSubnetMask() == 0 && ni != null) {
                for (InterfaceAddress ia : ni.getInterfaceAddresses()) {
                    if (ia.getAddress() instanceof Inet4Address && ia.getNetworkPrefixLength() > 0) {
                        long mask = (0xFFFFFFFFL << (32 - ia.getNetworkPrefixLength())) & 0xFFFFFFFFL;
                        adapter.setSubnetMask(IpAddress.longToIp(mask));
                        break;
                    }
                }
            }
            if (adapter.getGatewayAddress() == 0) {
                String gateway = routeGateway(ni != null ? ni.getName() : adapter.getName());
                if (gateway == null) gateway = ipconfigGateway(adapter.getIPAddressAsString());
                if (gateway != null) adapter.setGatewayAddress(gateway);
            }
            if (adapter.getComputerName().length() == 0) {
                adapter.setComputerName(SystemUtil.getComputerName());
            }
        }
    }

    /** The default route of an interface in /proc/net/route (hex, little-endian), null if none. */
    private static String routeGateway(String iface) {
        BufferedReader in = null;
        try {
            in = new BufferedReader(new FileReader("/proc/net/route"));
            for (String line; (line = in.readLine()) != null; ) {
                String[] f = line.trim().split("\\s+");
                if (f.length > 2 && f[0].equals(iface) && f[1].equals("00000000")) {
                    long le = Long.parseLong(f[2], 16);
                    return IpAddress.longToIp(Long.reverseBytes(le) >>> 32);
                }
            }
        } catch (Exception ex) {
            // no routing table
        } finally {
            close(in);
        }
        return null;
    }

    /**
     * The first IPv4 address on or after the "Gateway" line of the "ipconfig /all" block that lists
     * the given address, null if none.
     */
    private static String ipconfigGateway(String ip) {
        if (ip.length() == 0) return null;
        BufferedReader in = null;
        try {
            Process p = new ProcessBuilder("ipconfig", "/all").redirectErrorStream(true).start();
            boolean inBlock = false, gatewayLine = false;
            in = new BufferedReader(new InputStreamReader(p.getInputStream()));
            for (String line; (line = in.readLine()) != null; ) {
                if (line.length() > 0 && !Character.isWhitespace(line.charAt(0))) {
                    inBlock = false;
                    gatewayLine = false;
                }
                if (line.contains(ip)) inBlock = true;
                if (line.contains("Gateway")) gatewayLine = true;
                else if (line.contains(" : ")) gatewayLine = false;
                Matcher m = IPV4.matcher(line);
                if (inBlock && gatewayLine && m.find()) return m.group();
            }
        } catch (Exception ex) {
            // no ipconfig tool
        } finally {
            close(in);
        }
        return null;
    }

    private static void close(BufferedReader in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                // just close
            }
        }
    }
}
