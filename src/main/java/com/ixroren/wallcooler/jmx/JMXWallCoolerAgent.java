package com.ixroren.wallcooler.jmx;

import com.obmevel.util.Diagnostics;
import com.obmevel.util.NumberUtil;
import com.ixroren.wallcooler.core.WallCoolerSettings;
import com.ixroren.wallcooler.jmx.account.JMXIxrorenAccount;
import com.ixroren.wallcooler.jmx.bridge.JMXBridgeManager;
import com.ixroren.wallcooler.jmx.history.JMXHistoryManager;
import com.ixroren.wallcooler.jmx.network.JMXRouter;
import com.ixroren.wallcooler.jmx.settings.JMXGeneralSettings;
import com.ixroren.wallcooler.jmx.vpn.JMXVPNSettingsManager;
import com.ixroren.wallcooler.session.JmxAgentClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.management.MBeanServer;
import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.management.remote.JMXConnectionNotification;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;

public class JMXWallCoolerAgent {

    private JMXIxrorenAccount account = new JMXIxrorenAccount();
    private JMXVPNSettingsManager vpnSettings = new JMXVPNSettingsManager();
    private JMXBridgeManager bridgeManager = new JMXBridgeManager();
    private JMXGeneralSettings generalSettings = new JMXGeneralSettings();
    private JMXRouter router = new JMXRouter();
    private JMXHistoryManager history = new JMXHistoryManager();

    private ConnectionNotificationWatcher connectionWatcher = new ConnectionNotificationWatcher();

    public final static int [] JMX_SERVER_PORTS = {13701, 4085, 8139, 2186};

    public boolean initialize() {
        boolean result = false;
        int port = 0;

        deleteStatusFile();

        // получить список кандидатов на порт для JMX сервиса.
        String filename = WallCoolerSettings.getInstance().getSettingsDir() + "/service.properties";
        Properties properties = new Properties();
        try {
            properties.load(new FileInputStream(filename));
        } catch (IOException e) {
            Diagnostics.error("No Service file: " + e.getMessage());
        }

        Vector<Integer> candidates = new Vector<Integer>();

        for (Object value : properties.values()) {
            int candidate = NumberUtil.parseInt("" + value, 10, -1);
            if (candidate > 1024 && candidate < 49151) {
                candidates.addElement(candidate);
            }
        }

        if (candidates.size() == 0) {
            // list default ports
            for (int candidate : JMX_SERVER_PORTS) {
                candidates.addElement(candidate);
            }
        }

        // Неизвесено какой порт взять, поэтому буду использовать первый попавшийся...
        for (int candidate : candidates) {
            result = startConnectorServer(candidate);
            if (result) {
                port = candidate;
                break;
            }
        }

        if (result) {
            result = registerAllBeans();
        }

        if (result) {
            writeStatusFile(port, "OK");
        }

        return  result;
    }

    private void deleteStatusFile() {
        String filename = "./service.status";
        File file = new File(filename);
        file.delete();
    }

    private void writeStatusFile(int port, String status) {
        String filename = "./service.status";
        Properties properties = new Properties();
        properties.put("PORT", "" + port);

        if (status != null) {
            properties.put("STATUS", status);
        }

        try {
            FileOutputStream stream = new FileOutputStream(filename);
            properties.store(stream, "");
            stream.close();

            File file = new File(filename);
            file.deleteOnExit();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private boolean registerAllBeans() {
        boolean hr = true;

        account.initialize();
        hr = registerBean(account, null, JmxAgentClient.ACCOUNT_BEAN_NAME);

        if (hr) {
            hr = registerBean(generalSettings, null, JmxAgentClient.GENERAL_SETTINGS_BEAN_NAME);
        }

        if (hr) {
            vpnSettings.initialize();
            hr = registerBean(vpnSettings, null, JmxAgentClient.USER_MANAGER_BEAN_NAME);
        }

        if (hr) {
            bridgeManager.initialize();
            hr = registerBean(bridgeManager, null, JmxAgentClient.BRIDGE_MANAGER_BEAN_NAME);
        }

        if (hr) {
            router.initialize();
            hr = registerBean(router, null, JmxAgentClient.ROUTER_BEAN_NAME);
        }

        if (hr) {
            history.initialize();
            hr = registerBean(history, null, JmxAgentClient.HISTORY_MANAGER_BEAN_NAME);
        }

        return hr;
    }

    private boolean startConnectorServer(int port) {
        boolean hr = false;
        long cookie = System.currentTimeMillis();

        Diagnostics.logStart("JMXWallCoolerAgent: Start Registry(" + port + ")...", cookie);

        try {

            MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
            Map<String, Object> environment = new HashMap<String, Object>();

            JMXConnectorServer cs = JMXConnectorServerFactory.newJMXConnectorServer(JmxAgentClient.createServiceUrl(port), environment, mbs);
            cs.addNotificationListener(connectionWatcher, null , null);
            cs.start();
            hr = true;

        } catch (Throwable e) {
            Diagnostics.error("Bind Error: " + e.getMessage());
        }

        Diagnostics.logEnd("JMXWallCoolerAgent: Start Registry(" + port + ") " + (hr ? "OK" : "FAILED"), cookie);

        return hr;
    }

    /* добавлять бины. */
    public static boolean registerBean(Object object, String name, String typeSuffix) {
        boolean result = false;
        MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();

        try {
            ObjectName objectName = JmxAgentClient.buildObjectName(name, typeSuffix);
            mbs.registerMBean(object, objectName);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static boolean unregisterBean(String name, String typeSuffix) {
        boolean result = false;
        MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();

        try {
            ObjectName objectName = JmxAgentClient.buildObjectName(name, typeSuffix);
            mbs.unregisterMBean(objectName);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    class ConnectionNotificationWatcher implements NotificationListener {

        @Override
        public void handleNotification(Notification notification, Object o) {
            if (notification instanceof JMXConnectionNotification) {
                JMXConnectionNotification connectionNotification = (JMXConnectionNotification) notification;
            }
        }

    }


}
