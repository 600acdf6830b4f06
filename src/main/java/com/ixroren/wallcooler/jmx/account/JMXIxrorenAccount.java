package com.ixroren.wallcooler.jmx.account;

import com.obmevel.util.StringPadder;
import com.obmevel.util.status.OperationStatus;
import com.ixroren.transport.data.AccountProfile;
import com.ixroren.transport.info.convert.ErrorConverter;
import com.ixroren.wallcooler.core.WallCoolerSettings;
import com.ixroren.wallcooler.vpn.AccountManager;
import com.ixroren.wallcooler.vpn.ConnectionManager;
import com.ixroren.wallcooler.vpn.VpnListListener;
import com.ixroren.wallcooler.jmx.JMXBase;
import com.ixroren.wallcooler.rpc.RPCGenericProtocolInfo;
import com.ixroren.wallcooler.rpc.util.RPCInfoConvertUtil;

import javax.management.Notification;

public class JMXIxrorenAccount extends JMXBase implements JMXIxrorenAccountMXBean {

    // Ссылка на аккаунта
    private AccountManager account = null;

    private AccountManager getAccount() {
        return account;
    }

    public void initialize() {
        // Инициализировать ссылку на аккаунт
        account = WallCoolerSettings.getInstance().getAccountManager();
        // Установить наблюдателя
        WallCoolerSettings.getInstance().getAccountManager().addListener(new AccountWatcher());
    }

    public RPCGenericProtocolInfo signIn(String login, String password) {
        AccountManager account = getAccount();

        if (account.isSigningIn()) {
            account.cancelSignIn();
        }

        OperationStatus info = account.signIn(login, password);
        return RPCInfoConvertUtil.fromStatus(info);

    }

    public void signOut() {
        AccountManager account = getAccount();

        if (account.isSigningIn()) {
            account.cancelSignIn();
        } else {
            account.signOut();
        }
    }

    public RPCGenericProtocolInfo[] getAvailableVPNList() {
        return RPCGenericProtocolInfo.toRPCGenericInfoList(getAccount().getVpnListManager().getVpnList());
    }

    public void updateVPNList() {
        getAccount().getVpnListManager().start();
    }

    public RPCGenericProtocolInfo connectToVPN(String cuid, String networkPassword) {
        OperationStatus status = new OperationStatus();
        WallCoolerSettings.getInstance().getConnectionAcceptor().openConnection(status, cuid, networkPassword, false);
        return RPCInfoConvertUtil.fromStatus(status);
    }

    public RPCGenericProtocolInfo load() {
        AccountProfile profile = new AccountProfile();
        AccountManager account = getAccount();

        profile.putString("CUID", WallCoolerSettings.getInstance().getUid());
        profile.putInt("Status", account.getStatus());
        profile.putProfile("MsgInfo", account.getMsgInfo());
        profile.putProfile("DetailInfo", account.getAccountInfo());
        profile.putList("FeatureList", account.getVpnProfiles());
        profile.putString("Login", account.getUsername());
        profile.putBoolean("AutoSigningIn", account.isSigningIn());

        OperationStatus lastError = null;

        if (account.isIdle()) {
            lastError = account.getLastError();
        } else if (account.getStatus() == 2) {
            lastError = WallCoolerSettings.getInstance().getConnectionManager().getLastFailure();
        }

        profile.putProfile("LastError", ErrorConverter.convert(lastError));

        return RPCGenericProtocolInfo.toRPCGenericInfo(profile);
    }

    public void save(RPCGenericProtocolInfo state) {
    }

    public RPCGenericProtocolInfo getSocketStatistics() {
        RPCGenericProtocolInfo info = null;

        ConnectionManager manager = WallCoolerSettings.getInstance().getConnectionManager();
        if (manager != null) {
            info = RPCGenericProtocolInfo.toRPCGenericInfo(ErrorConverter.convert(manager.getConnectionInfo()));
        }

        return info;
    }

    public RPCGenericProtocolInfo allowOC(String password) {
        OperationStatus status = new OperationStatus();
        AccountManager account = getAccount();

        if (account.isBusy() && !StringPadder.isEqual(account.getPassword(), password)) {
            status.setStatus("ACCOUNT_INVALID_PASSWORD", 0, null);
        }

        return RPCInfoConvertUtil.fromStatus(status);
    }

    class AccountWatcher implements VpnListListener {

        public void onStatusChanged(AccountManager sender, int oldStatus, int newStatus) {
            sendNotification(new Notification(NOTIFY_STATUS_CHANGE, NOTIFY_TYPE, 0, "" + oldStatus + " => " + newStatus));
        }

        public void onAvailableVPNListChanged(AccountManager sender) {
            sendNotification(new Notification(NOTIFY_VPNLIST_CHANGE, NOTIFY_TYPE, 1, ""));
        }

    }


}
