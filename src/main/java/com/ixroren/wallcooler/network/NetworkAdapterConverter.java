package com.ixroren.wallcooler.network;

import com.obmevel.util.net.IpAddress;
import com.obmevel.util.net.MacAddress;
import com.ixroren.arp.TrafficCounter;
import com.ixroren.transport.data.AccountProfile;
import com.ixroren.transport.model.stats.BridgeStatisticsInfo;
import com.ixroren.transport.model.stats.NetworkAdapterInfo;

import net.obmevel.xjpcap.NetworkAdapter;

/**
 * Converts NetworkAdapter-related structures
 */
public class NetworkAdapterConverter {

    public static NetworkAdapterInfo toInfo(NetworkAdapter adapter) {
        NetworkAdapterInfo adapterInfo = null;

        if (adapter != null) {
            adapterInfo = new NetworkAdapterInfo();
            adapterInfo.setIpAddress(adapter.getIPAddress());
            adapterInfo.setSubnetMask(adapter.getSubnetMask());
            adapterInfo.setName(adapter.getName());
            adapterInfo.setDescription(adapter.getDescription());
            adapterInfo.setMacAddress(adapter.getMacAddress());
            adapterInfo.setGatewayAddress(adapter.getGatewayAddress());
            adapterInfo.setComputerName(adapter.getComputerName());
        }

        return adapterInfo;
    }

    public static NetworkAdapter toAdapter(AccountProfile profile) {
        if (profile == null) return null;

        NetworkAdapterInfo networkAdapterInfo = new NetworkAdapterInfo();
        networkAdapterInfo.copyFrom(profile);

        return NetworkAdapterConverter.toAdapter(networkAdapterInfo);
    }

    public static NetworkAdapter toAdapter(NetworkAdapterInfo adapterInfo) {
        if (adapterInfo == null) return null;

        NetworkAdapter adapter = new NetworkAdapter();
        adapter.setIPAddress(IpAddress.longToIp(adapterInfo.getIpAddress()));
        adapter.setSubnetMask(IpAddress.longToIp(adapterInfo.getSubnetMask()));
        adapter.setName(adapterInfo.getName());
        adapter.setDescription(adapterInfo.getDescription());
        adapter.setMacAddress(MacAddress.longToMac(adapterInfo.getMacAddress()));
        adapter.setGatewayAddress(IpAddress.longToIp(adapterInfo.getGatewayAddress()));
        adapter.setComputerName(adapterInfo.getComputerName());

        return adapter;
    }

    public static void fillStatistics(TrafficCounter trafficCounter, BridgeStatisticsInfo statisticsInfo) {
        statisticsInfo.setKind(trafficCounter.getKind());
        statisticsInfo.setCount(TrafficCounter.ALL_TRAFFIC, trafficCounter.getCount(TrafficCounter.ALL_TRAFFIC));
        statisticsInfo.setCount(TrafficCounter.FORWARDED_TRAFFIC, trafficCounter.getCount(TrafficCounter.FORWARDED_TRAFFIC));
        statisticsInfo.setCount(TrafficCounter.LOCAL_TRAFFIC, trafficCounter.getCount(TrafficCounter.LOCAL_TRAFFIC));
        statisticsInfo.setCount(TrafficCounter.REMOTE_TRAFFIC, trafficCounter.getCount(TrafficCounter.REMOTE_TRAFFIC));
        statisticsInfo.setByteCount(TrafficCounter.ALL_TRAFFIC, trafficCounter.getByteCount(TrafficCounter.ALL_TRAFFIC));
        statisticsInfo.setByteCount(TrafficCounter.FORWARDED_TRAFFIC, trafficCounter.getByteCount(TrafficCounter.FORWARDED_TRAFFIC));
        statisticsInfo.setByteCount(TrafficCounter.LOCAL_TRAFFIC, trafficCounter.getByteCount(TrafficCounter.LOCAL_TRAFFIC));
        statisticsInfo.setByteCount(TrafficCounter.REMOTE_TRAFFIC, trafficCounter.getByteCount(TrafficCounter.REMOTE_TRAFFIC));
    }

}
