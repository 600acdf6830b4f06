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
        statisticsInfo.setCount(1, trafficCounter.getCount(1));
        statisticsInfo.setCount(3, trafficCounter.getCount(3));
        statisticsInfo.setCount(0, trafficCounter.getCount(0));
        statisticsInfo.setCount(2, trafficCounter.getCount(2));
        statisticsInfo.setByteCount(1, trafficCounter.getByteCount(1));
        statisticsInfo.setByteCount(3, trafficCounter.getByteCount(3));
        statisticsInfo.setByteCount(0, trafficCounter.getByteCount(0));
        statisticsInfo.setByteCount(2, trafficCounter.getByteCount(2));
    }

}
