/*
 * Stand-in for the request dispatcher of the online web service of WallCooler, an outside server
 * that cannot be had. POST /WebClients/ClientRequestDispatcher/<ATYPE>: the body is a UserRequest,
 * the answer the body of the StatusMessage subclass that the service reads for that ATYPE.
 */
package com.ixroren.stub.webservice;

import com.obmevel.client.web.message.AcceptConnectionRequest;
import com.obmevel.client.web.message.AccountDetailsMessage;
import com.obmevel.client.web.message.CheckConnectionRequest;
import com.obmevel.client.web.message.CheckUserRequest;
import com.obmevel.client.web.message.Connection;
import com.obmevel.client.web.message.ConnectionMessage;
import com.obmevel.client.web.message.CxnListMessage;
import com.obmevel.client.web.message.EmptyStatusMessage;
import com.obmevel.client.web.message.ExtendedStatusCodes;
import com.obmevel.client.web.message.GetAccountDetailsRequest;
import com.obmevel.client.web.message.GetAvailableVpnRequest;
import com.obmevel.client.web.message.OpenAdminConnectionRequest;
import com.obmevel.client.web.message.OpenConnectionRequest;
import com.obmevel.client.web.message.PublishConfigRequest;
import com.obmevel.client.web.message.StatusCodes;
import com.obmevel.client.web.message.StatusMessage;
import com.obmevel.client.web.message.UserPermissions;
import com.obmevel.client.web.message.UserRequest;
import com.obmevel.client.web.message.VpnListMessage;
import com.ixroren.model.AdminMessage;
import com.ixroren.model.DeviceInfo;
import com.ixroren.stub.webservice.AccountStore.Account;
import com.ixroren.stub.webservice.AccountStore.Device;
import com.ixroren.transport.data.AccountProfile;

import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormat;
import java.util.Date;
import java.util.Vector;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * Response STATUS: 0 ok, 1 user or password refused, 2 unknown or invalid request, 3 message
 * (MSG_LAB, MSG_DSC, MSG_HID), 101 target not online (OpenConnection) or user not found (CheckUser).
 */
class RequestDispatcher implements HttpHandler
{
	private final AccountStore store;

	private final Relay relay;

	RequestDispatcher(AccountStore store, Relay relay)
	{
		this.store = store;
		this.relay = relay;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException
	{
		try
		{
			if (!exchange.getRequestMethod().equals("POST"))
			{
				exchange.sendResponseHeaders(405, -1);
				return;
			}
			String path = exchange.getRequestURI().getPath();
			String atype = path.substring(WebServiceStub.DISPATCHER_PATH.length());

			UserRequest q = new UserRequest();
			try
			{
				q.read(exchange.getRequestBody());
			}
			catch (IOException e)
			{
				exchange.sendResponseHeaders(400, -1);
				return;
			}

			StatusMessage answer = answer(atype, q);
			byte[] body = answer.getBody();
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
			System.out.println(atype + " user=" + q.getUserName() + " cuid=" + q.getCuid()
					+ " -> STATUS " + answer.getStatus());
		}
		finally
		{
			exchange.close();
		}
	}

	private StatusMessage answer(String atype, UserRequest q)
	{
		if (atype.equals(CheckConnectionRequest.CHECK_CONNECTION_COMMAND))
		{
			EmptyStatusMessage r = new EmptyStatusMessage();
			r.setStatus((q.getAccountType() != null && q.getCuid() != null) ? 0 : 2);
			return r;
		}

		Account a = store.authenticate(q.getUserName(), q.getUserPassword());
		StatusMessage r;
		if (atype.equals(GetAccountDetailsRequest.GET_ACCOUNT_DETAILS_COMMAND))
			r = new AccountDetailsMessage();
		else if (atype.equals(GetAvailableVpnRequest.GET_AVAILABLE_VPN_COMMAND))
			r = new VpnListMessage();
		else if (atype.equals(OpenAdminConnectionRequest.OPEN_ADMIN_CONNECTION_COMMAND)
				|| atype.equals(OpenConnectionRequest.OPEN_CONNECTION_COMMAND))
			r = new ConnectionMessage();
		else if (atype.equals(AcceptConnectionRequest.ACCEPT_CONNECTION_COMMAND))
			r = new CxnListMessage();
		else if (atype.equals(PublishConfigRequest.PUBLISH_CONFIG_COMMAND))
			r = new StatusCodes();
		else if (atype.equals(CheckUserRequest.CHECK_USER_COMMAND))
			r = new ExtendedStatusCodes();
		else
			r = new EmptyStatusMessage();

		if (a == null)
		{
			r.setStatus(1);
			return r;
		}
		// Every other request concerns the computer that sends it
		if (q.getCuid() == null)
		{
			r.setStatus(2);
			return r;
		}
		r.setStatus(0);

		if (r instanceof AccountDetailsMessage)
			accountDetails(a, (AccountDetailsMessage) r);
		else if (r instanceof VpnListMessage)
			vpnList(a, q, (VpnListMessage) r);
		else if (atype.equals(OpenAdminConnectionRequest.OPEN_ADMIN_CONNECTION_COMMAND))
			openAdminConnection(a, q, (ConnectionMessage) r);
		else if (r instanceof ConnectionMessage)
			openConnection(a, q, (ConnectionMessage) r);
		else if (r instanceof CxnListMessage)
			((CxnListMessage) r).setConnections(store.takeQueued(q.getCuid()));
		else if (r instanceof StatusCodes)
			publishConfig(a, q);
		else if (r instanceof ExtendedStatusCodes)
			checkUser(a, q, r);
		else
			r.setStatus(2);
		return r;
	}

	private void accountDetails(Account a, AccountDetailsMessage r)
	{
		long end = a.plan.getEndDate();
		if (end > 0 && end < System.currentTimeMillis())
		{
			DateFormat format = DateFormat.getDateInstance(DateFormat.LONG);
			r.setStatus(3);
			r.putString(StatusMessage.MSG_LABEL_KEY, "Plan expired");
			r.putString(StatusMessage.MSG_DESCRIPTION_KEY, "The plan " + a.plan.getName() + " of " + a.login
					+ " ran from " + format.format(new Date(a.plan.getStartDate()))
					+ " to " + format.format(new Date(end)) + ".");
			r.putString(StatusMessage.MSG_HELP_ID_KEY, "PLAN_EXPIRED");
			return;
		}
		r.setUserId(a.userId);
		r.setAccountDetail(a.plan);
		r.setAccountMsg(a.message);
		r.setFeatureList(a.features);
	}

	private void vpnList(Account a, UserRequest q, VpnListMessage r)
	{
		Vector<AccountProfile> list = new Vector<AccountProfile>();
		for (Device d : store.getVisibleDevices(a, q.getCuid()))
		{
			DeviceInfo info = new DeviceInfo();
			info.copyFrom(d.info);
			info.setCxnAdminId(d.adminId);
			info.setIlu(d.account == a);
			list.addElement(info);
		}
		r.setVpns(list);
	}

	/** The admin socket of the computer: its admin id is the connection id */
	private void openAdminConnection(Account a, UserRequest q, ConnectionMessage r)
	{
		Device d = store.getDevice(a, q.getCuid());
		Connection cxn = relay.admit(d.adminId, d.cuid);
		cxn.setMaxBandwidth(a.plan.getMaxBandwidth(65536));
		r.setConnection(cxn);
	}

	/** A bridge to a device the account sees, queued for the target to accept */
	private void openConnection(Account a, UserRequest q, ConnectionMessage r)
	{
		OpenConnectionRequest oq = new OpenConnectionRequest();
		oq.copyFrom(q);

		Device target = null;
		for (Device d : store.getVisibleDevices(a, q.getCuid()))
		{
			if (d.cuid.equals(oq.getTargetCuid()))
				target = d;
		}
		if (target == null)
		{
			r.setStatus(2);
			return;
		}
		String pass = target.info.getPassword();
		if (pass != null && pass.length() > 0 && !pass.equals(oq.getTargetPassword()))
		{
			r.setStatus(1);
			return;
		}
		if (!relay.isOnline(target.cuid))
		{
			r.setStatus(ConnectionMessage.STATUS_NO_SERVER);
			return;
		}

		Connection cxn = relay.admit(store.nextId(), null);
		Connection accept = new Connection();
		accept.copyFrom(cxn);
		accept.setMaxBandwidth(target.account.plan.getMaxBandwidth(65536));
		store.queue(target.cuid, accept);
		relay.notify(target.cuid, AdminMessage.FLAG_ACCEPT);

		cxn.setMaxBandwidth(a.plan.getMaxBandwidth(65536));
		r.setConnection(cxn);
	}

	/** Stores CINFO and CPERMS; the devices concerned refresh their VPN list */
	private void publishConfig(Account a, UserRequest q)
	{
		PublishConfigRequest pq = new PublishConfigRequest();
		pq.copyFrom(q);

		Device d = store.getDevice(a, q.getCuid());
		Vector<String> former;
		synchronized (store)
		{
			former = new Vector<String>(d.allowed);
			DeviceInfo info = pq.getConfigInfo();
			d.info = (info != null) ? info : new DeviceInfo();
			d.allowed.clear();
			UserPermissions perms = pq.getConfigPermissions();
			Vector<AccountProfile> logins = (perms != null) ? perms.getVpnList() : null;
			if (logins != null)
			{
				for (AccountProfile p : logins)
					d.allowed.addElement(p.getString(UserPermissions.LOGIN_KEY));
			}
		}
		for (Device w : store.getWatchers(d, former))
			relay.notify(w.cuid, AdminMessage.FLAG_VPN_LIST);
	}

	private void checkUser(Account a, UserRequest q, StatusMessage r)
	{
		CheckUserRequest cq = new CheckUserRequest();
		cq.copyFrom(q);
		if (!a.users.contains(cq.getUserLogin()))
			r.setStatus(ExtendedStatusCodes.STATUS_USER_NOT_FOUND);
	}
}
