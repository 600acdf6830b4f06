package com.ixroren.wallcooler.rpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixroren.model.DeviceInfo;
import com.ixroren.model.cert.CertificateInfo;
import com.ixroren.transport.data.AccountProfile;
import com.ixroren.wallcooler.policy.AccessModePolicy;
import com.ixroren.wallcooler.rpc.util.RPCInfoConvertUtil;
import com.obmevel.util.status.OperationStatus;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Vector;

import org.junit.Test;

/**
 * The generic info that every bean call carries, and its conversions to and from statuses, stores
 * and lists.
 */
public class RPCGenericProtocolInfoTest
{
	@Test
	public void statusRoundTripKeepsFailureAndParameters()
	{
		OperationStatus failed = new OperationStatus("ACCOUNT_USER_NOT_FOUND", -1, new IOException("no such user"));
		failed.putString("NAME", "bob");

		OperationStatus back = RPCInfoConvertUtil.toStatus(RPCInfoConvertUtil.fromStatus(failed));

		assertFalse(back.isOk());
		assertTrue(back.hasStatus("ACCOUNT_USER_NOT_FOUND"));
		assertEquals(-1, back.getInt(OperationStatus.RESULT_KEY, 0));
		assertEquals("no such user", back.getMessage());
		assertEquals("bob", back.getString("NAME"));
		assertTrue(RPCInfoConvertUtil.toStatus(RPCInfoConvertUtil.fromStatus(new OperationStatus())).isOk());
		assertNull(RPCInfoConvertUtil.toStatus(null));
	}

	@Test
	public void storeRoundTripKeepsNestedProfilesAndLists()
	{
		AccountProfile detail = new AccountProfile();
		detail.putInt("WC_MX_BDTH", 65536);
		Vector<AccountProfile> features = new Vector<AccountProfile>();
		for (String name : new String[] { "LAN, shared", "S2S" })
		{
			AccountProfile feature = new AccountProfile();
			feature.putString("NAME", name);
			features.addElement(feature);
		}
		AccountProfile profile = new AccountProfile();
		profile.putInt("Status", 2);
		profile.putProfile("DetailInfo", detail);
		profile.putList("FeatureList", features);

		RPCGenericProtocolInfo info = RPCGenericProtocolInfo.toRPCGenericInfo(profile);
		assertEquals(3, info.getKeys().length);
		assertEquals(3, info.getValues().length);

		AccountProfile target = new AccountProfile();
		target.putString("Stale", "x");
		RPCGenericProtocolInfo.toGenericInfo(info, target);
		assertNull(target.getString("Stale"));
		assertEquals(2, target.getInt("Status", 0));
		assertEquals(65536, target.getProfile("DetailInfo").getInt("WC_MX_BDTH", 0));
		Vector<AccountProfile> list = target.getList("FeatureList");
		assertEquals(2, list.size());
		assertEquals("LAN, shared", list.elementAt(0).getString("NAME"));
		assertEquals("S2S", list.elementAt(1).getString("NAME"));

		RPCGenericProtocolInfo.toGenericInfo(null, target);
		assertEquals(2, target.getInt("Status", 0));
		assertNull(RPCGenericProtocolInfo.toRPCGenericInfo(null));
		assertNull(RPCGenericProtocolInfo.toGenericInfo(null));
	}

	@Test
	public void listsConvertElementByElement()
	{
		AccessModePolicy alice = new AccessModePolicy();
		alice.setGroup("alice");
		alice.setMode(AccessModePolicy.MODE_ALLOW_CLIENT);
		RPCGenericProtocolInfo[] infos = RPCGenericProtocolInfo
				.toRPCGenericInfoList(new AccountProfile[] { alice, null });
		assertEquals(2, infos.length);
		assertNull(infos[1]);

		AccessModePolicy[] users = RPCInfoConvertUtil.toAccountUserList(new RPCGenericProtocolInfo[] { infos[0] });
		assertEquals("alice", users[0].getGroup());
		assertEquals(AccessModePolicy.MODE_ALLOW_CLIENT, users[0].getMode());
		assertNull(RPCInfoConvertUtil.toAccountUserList(null));
		assertNull(RPCGenericProtocolInfo.toRPCGenericInfoList(null));

		DeviceInfo device = new DeviceInfo();
		device.setCuid("CUID-1");
		device.setAddress(0x0A000001L);
		DeviceInfo[] devices = RPCInfoConvertUtil.toClientInfoList(
				RPCGenericProtocolInfo.toRPCGenericInfoList(new AccountProfile[] { device }));
		assertEquals("CUID-1", devices[0].getCuid());
		assertEquals(0x0A000001L, devices[0].getAddress());
		assertNull(RPCInfoConvertUtil.toCertificateInfoList(null));
	}

	/** A certificate listed through the bean keeps its whole serial, here 128 bits */
	@Test
	public void certificateInfoKeepsASerialLongerThan64Bits() throws Exception
	{
		String pem = "-----BEGIN CERTIFICATE-----\n"
				+ "MIIBgzCCASmgAwIBAgIQAQIDBAUGBwgJCgsMDQ4PEDAKBggqhkjOPQQDAjAZMRcw\n"
				+ "FQYDVQQDDA5TZXJpYWwgVGVzdCBDQTAeFw0yNjEyMTcxMzU5NTJaFw0zNjEyMTQx\n"
				+ "MzU5NTJaMBkxFzAVBgNVBAMMDlNlcmlhbCBUZXN0IENBMFkwEwYHKoZIzj0CAQYI\n"
				+ "KoZIzj0DAQcDQgAEnC0ZzpgxA7ZWF8POUihEYH5eCQSQjcAqos6PiASmqkaGtECd\n"
				+ "xqpwd5tGJR85ARmkD4Lf2PEkpLwtQR4hWYutHKNTMFEwHQYDVR0OBBYEFCNIn/xB\n"
				+ "B7FkmOcaPEukwhONdWBUMB8GA1UdIwQYMBaAFCNIn/xBB7FkmOcaPEukwhONdWBU\n"
				+ "MA8GA1UdEwEB/wQFMAMBAf8wCgYIKoZIzj0EAwIDSAAwRQIhAN/Pfl3D5tq+9o5k\n"
				+ "lAvEyxk6BRcG9oT715iLQIRDHJyfAiBcZFtZbIPU5A79Pwk+DGHljR88zGoNDRgl\n"
				+ "LCtLzRiyQA==\n"
				+ "-----END CERTIFICATE-----\n";
		X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(pem.getBytes()));
		CertificateInfo info = new CertificateInfo();
		info.loadCertificate("ONLINE_test", cert);
		CertificateInfo[] listed = RPCInfoConvertUtil.toCertificateInfoList(
				RPCGenericProtocolInfo.toRPCGenericInfoList(new AccountProfile[] { info }));
		assertEquals("102030405060708090A0B0C0D0E0F10", listed[0].getSerial());
	}
}
