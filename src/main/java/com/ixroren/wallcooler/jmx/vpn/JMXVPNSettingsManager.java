package com.ixroren.wallcooler.jmx.vpn;

import com.ixroren.transport.data.AccountProfile;
import com.ixroren.wallcooler.core.WallCoolerSettings;
import com.ixroren.wallcooler.core.vpn.VpnSettings;
import com.ixroren.wallcooler.jmx.JMXBase;
import com.ixroren.wallcooler.rpc.RPCGenericProtocolInfo;
import com.ixroren.wallcooler.rpc.util.RPCInfoConvertUtil;

/**
 * MBean that edits the VPN settings held by WallCoolerSettings and the VPN user list.
 */
public class JMXVPNSettingsManager extends JMXBase implements JMXVPNSettingsManagerMXBean
{
	public VpnSettings getVPNSettingsManager() {
		return WallCoolerSettings.getInstance().getNetworkSettings();
	}

	public void initialize() {}

	public RPCGenericProtocolInfo load() {
		AccountProfile p = new AccountProfile();
		VpnSettings f = getVPNSettingsManager();
		p.putString("VPNName", f.getVpnName());
		p.putString("VPNDesc", f.getVpnDesc());
		p.putString("VPNHash", f.getVpnHash());
		p.putInt("VPNType", f.getVpnType());
		p.putBoolean("VPNAllowNRCA", f.isAllowNrca());
		return RPCGenericProtocolInfo.toRPCGenericInfo(p);
	}

	public void save(RPCGenericProtocolInfo info) {
		AccountProfile k = RPCGenericProtocolInfo.toGenericInfo(info);
		VpnSettings f = getVPNSettingsManager();
		f.setVpnName(k.getString("VPNName"));
		f.setVpnDesc(k.getString("VPNDesc"));
		f.setVpnHash(k.getString("VPNHash"));
		// A missing VPNType resets to 0 and a missing VPNAllowNRCA resets to false. Current values
		// are not kept.
		f.setVpnType(k.getInt("VPNType", 0));
		f.setAllowNrca(k.getBoolean("VPNAllowNRCA", false));
		// Permissions are published after every field is set and before saving, so they reflect
		// the new values.
		f.publishPermissions();
		WallCoolerSettings.saveQuietly();
	}

	public RPCGenericProtocolInfo[] getUsers() {
		return RPCGenericProtocolInfo.toRPCGenericInfoList(getVPNSettingsManager().getUsers());
	}
	
	public void setUsers(RPCGenericProtocolInfo[] infos)
	{
		// The whole user list is replaced, not merged, then persisted.
		getVPNSettingsManager().replaceUsers(RPCInfoConvertUtil.toAccountUserList(infos));
		WallCoolerSettings.saveQuietly();
	}
	
	public RPCGenericProtocolInfo checkUser(String userName)
	{
		return RPCInfoConvertUtil.fromStatus(getVPNSettingsManager().checkUser(userName));
	}
}
