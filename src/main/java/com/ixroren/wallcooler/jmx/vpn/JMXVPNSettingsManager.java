/*
 * Maps the VPN settings of WallCoolerSettings to JMX. load copies the name, description, hash,
 * type and NRCA flag into a profile, and save writes them back, publishes permissions and persists
 * the result. getUsers and setUsers convert the whole user list in each direction, and checkUser
 * returns a user check as a status. Each call fetches the settings object afresh through
 * getVPNSettingsManager.
 */
package com.ixroren.wallcooler.jmx.vpn;

import com.ixroren.transport.data.AccountProfile;
import com.ixroren.wallcooler.core.WallCoolerSettings;
import com.ixroren.wallcooler.core.vpn.VpnSettings;
import com.ixroren.wallcooler.jmx.JMXBase;
import com.ixroren.wallcooler.rpc.RPCGenericProtocolInfo;
import com.ixroren.wallcooler.rpc.util.RPCInfoConvertUtil;

public class JMXVPNSettingsManager extends JMXBase implements JMXVPNSettingsManagerMXBean
{
	public VpnSettings getVPNSettingsManager() {
		return WallCoolerSettings.getInstance().getNetworkSettings();
	}

	public void initialize() {}

	public RPCGenericProtocolInfo load() {
		AccountProfile p = new AccountProfile();
		VpnSettings settings = getVPNSettingsManager();
		p.putString("VPNName", settings.getVpnName());
		p.putString("VPNDesc", settings.getVpnDesc());
		p.putString("VPNHash", settings.getVpnHash());
		p.putInt("VPNType", settings.getVpnType());
		p.putBoolean("VPNAllowNRCA", settings.isAllowNrca());
		return RPCGenericProtocolInfo.toRPCGenericInfo(p);
	}

	public void save(RPCGenericProtocolInfo info) {
		AccountProfile p = RPCGenericProtocolInfo.toGenericInfo(info);
		VpnSettings settings = getVPNSettingsManager();
		settings.setVpnName(p.getString("VPNName"));
		settings.setVpnDesc(p.getString("VPNDesc"));
		settings.setVpnHash(p.getString("VPNHash"));
		// A missing type becomes 0, and a missing NRCA flag becomes false.
		settings.setVpnType(p.getInt("VPNType", 0));
		settings.setAllowNrca(p.getBoolean("VPNAllowNRCA", false));
		// Permissions are published only after every field has been set and before persisting, so
		// they reflect the new values.
		settings.publishPermissions();
		WallCoolerSettings.saveQuietly();
	}

	public RPCGenericProtocolInfo[] getUsers() {
		return RPCGenericProtocolInfo.toRPCGenericInfoList(getVPNSettingsManager().getUsers());
	}
	
	public void setUsers(RPCGenericProtocolInfo[] infos)
	{
		// The whole user list is replaced by the converted array rather than merged, and the
		// result is then persisted.
		getVPNSettingsManager().replaceUsers(RPCInfoConvertUtil.toAccountUserList(infos));
		WallCoolerSettings.saveQuietly();
	}
	
	public RPCGenericProtocolInfo checkUser(String userName)
	{
		return RPCInfoConvertUtil.fromStatus(getVPNSettingsManager().checkUser(userName));
	}
}
