package com.ixroren.wallcooler.jmx.bridge;

import com.ixroren.arp.JxRoute;
import com.ixroren.arp.TrafficCounter;
import com.ixroren.transport.data.AccountProfile;
import com.ixroren.transport.info.convert.ErrorConverter;
import com.ixroren.transport.model.stats.BridgeStatisticsInfo;
import com.ixroren.wallcooler.core.WallCoolerSettings;
import com.ixroren.wallcooler.bridge2.BridgeController;
import com.ixroren.wallcooler.bridge2.BridgeManager;
import com.ixroren.wallcooler.bridge2.BridgeManagerListener;
import com.ixroren.wallcooler.socket.SocketBridgeHandler;
import com.ixroren.wallcooler.jmx.JMXBase;
import com.ixroren.wallcooler.network.NetworkAdapterConverter;
import com.ixroren.wallcooler.rpc.RPCGenericProtocolInfo;
import com.ixroren.wallcooler.rpc.bridge.BridgeConstants;

import javax.management.Notification;

public class JMXBridgeManager extends JMXBase implements JMXBridgeManagerMXBean {

    public void initialize() {
        getBridgeManager().addListener(new BridgeManagerWatcher());
    }

    public BridgeManager getBridgeManager() {
        return WallCoolerSettings.getInstance().getBridgeManager();
    }

    public RPCGenericProtocolInfo load() {
        return null;
    }

    public void save(RPCGenericProtocolInfo state) {
    }

    public int[] getBridgeIdList() {
        return getBridgeManager().getBridgeIds();
    }

    public RPCGenericProtocolInfo getBridgeInfo(int id) {
        AccountProfile info = null;
        BridgeController controller = getBridgeManager().getBridge(id);

        if (controller != null) {
            info = new AccountProfile();
            info.putInt("STS", controller.getStatus());
            info.putBoolean("ISI", controller.isReady());
            info.putBoolean("CNF", controller.isConnected());
            info.putInt("ICD", controller.getBridge().getHookId());
            info.putString("ISM", controller.getMainService().getServiceName());
            info.putProfile("LAI", controller.getOutboundPolicy());
            info.putProfile("RAI", controller.getInboundPolicy());
            info.putProfile("DNF", ErrorConverter.convert(controller.getMainService().getDetailStatus()));
            info.putProfile("CIF", controller.getSettings());
            info.putProfile("AIF", controller.getSessionData());
            info.putProfile("ADI", controller.getMainService().getAddressInfo());
        }

        return RPCGenericProtocolInfo.toRPCGenericInfo(info);
    }

    public RPCGenericProtocolInfo getBridgeStatistics(int id) {
        RPCGenericProtocolInfo info = null;
        BridgeController controller = getBridgeManager().getBridge(id);

        if (controller != null) {
            info = RPCGenericProtocolInfo.toRPCGenericInfo(ErrorConverter.convert(controller.getBridge().getStatus()));
        }

        return info;
    }

    public RPCGenericProtocolInfo getBridgePacketStatistics(int id) {
        RPCGenericProtocolInfo info = null;
        BridgeController controller = getBridgeManager().getBridge(id);

        if (controller != null) {
            SocketBridgeHandler handler = (SocketBridgeHandler) controller.getService(BridgeConstants.SERVICE_SOCKETS);
            JxRoute route = controller.getMainService().getRoute();

            if (route != null) {
                TrafficCounter trafficCounter = route.getStatistics();
                BridgeStatisticsInfo statisticsInfo = new BridgeStatisticsInfo();
                NetworkAdapterConverter.fillStatistics(trafficCounter, statisticsInfo);
                statisticsInfo.setIncomingSocketCount(handler.getSocketCount(true));
                statisticsInfo.setOutgoingSocketCount(handler.getSocketCount(false));
                info = RPCGenericProtocolInfo.toRPCGenericInfo(statisticsInfo);
            }
        }

        return info;
    }

    public void disconnectBridge(int id) {
        BridgeController controller = getBridgeManager().getBridge(id);

        if (controller != null) {
            controller.close();

            getBridgeManager().disableAutoConnect();
        }
    }

    class BridgeManagerWatcher implements BridgeManagerListener {

        public void onBridgeAdded(BridgeController bridge) {
            sendNotification(new Notification(NOTIFY_LIST_CHANGE, NOTIFY_TYPE, 0, "" + bridge.getHashId()));
        }

        public void onBridgeRemoved(BridgeController bridge) {
            sendNotification(new Notification(NOTIFY_LIST_CHANGE, NOTIFY_TYPE, 0, "" + (bridge != null ? bridge.getHashId() : "ALL")));
        }

        public void onBridgeStatusChange(BridgeController controller, int oldStatus) {
            sendNotification(new Notification(NOTIFY_STATUS_CHANGE, NOTIFY_TYPE, 0, "" + controller.getHashId()));
        }

    }

}
