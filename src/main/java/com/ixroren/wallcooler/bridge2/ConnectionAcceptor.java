package com.ixroren.wallcooler.bridge2;

import com.obmevel.client.web.message.AcceptConnectionRequest;
import com.obmevel.client.web.message.Connection;
import com.obmevel.client.web.message.ConnectionMessage;
import com.obmevel.client.web.message.CxnListMessage;
import com.obmevel.client.web.message.OpenConnectionRequest;
import com.obmevel.client.web.message.StatusMessage;
import com.obmevel.net.format.LogFormatter;
import com.obmevel.util.task.Task;
import com.obmevel.util.status.OperationStatus;
import com.obmevel.util.log.ActivityLogger;
import com.obmevel.util.timer.ControlledThread;
import com.ixroren.bandwidth.BandwidthManager;
import com.ixroren.net.connection.ConnectionSettings;
import com.ixroren.wallcooler.core.WallCoolerSettings;
import com.ixroren.wallcooler.rpc.bridge.BridgeConstants;
import com.ixroren.wallcooler.socket.SocketBridgeHandler;
import com.ixroren.wallcooler.task.TaskFactory;
import com.ixroren.wallcooler.vpn.AccountManager;

import java.util.Iterator;
import java.util.Vector;

/**
 * Accept new connection from the remote systems.
 */
public class ConnectionAcceptor {      
    private ActivityLogger log = new ActivityLogger("com.ixroren.wallcooler.A.E.G");
    private BandwidthManager stats = new BandwidthManager();
  
    // how many bridges we expect to be created from connection
    // thread slot request messages
    private int pendingCount = 0;
    
    private WallCoolerSettings getApp() { return WallCoolerSettings.getInstance(); }
    
    public BandwidthManager getStats() { return stats; }
    
    /**
     * Called when the account session is reset; clears the pending count.
     */
    public void onReset(AccountManager account) { 
    	resetPending();
    }
    
    
    
    
    
    
    /**
     * Request a list of connected clients from the server,
     * attempt to open a bridges for all connected clients
     */
    public void acceptConnections() {
        AccountManager auth = getApp().getAccountManager();
        AcceptConnectionRequest request = new AcceptConnectionRequest();
        CxnListMessage response = new CxnListMessage();
        OperationStatus status = new OperationStatus();
        
        auth.executeDefaultRequest(status,request,response);
        
        if(status.isOk() && response.getStatus() != StatusMessage.STATUS_OK) {
        	status.setStatus("UNKNOWN_STATUS",0,null);
            log.info("Accept","Get List Failed",new String[] { "Status","Response" },new Object[] { LogFormatter.describeParameters(status),LogFormatter.describeParameters(response) });
        }
        
        if(status.isOk()) {
            log.debug("Accept","Get List OK",new String[] { "Status","Response" },new Object[] { LogFormatter.describeParameters(status),LogFormatter.describeParameters(response) });

            Vector list = response.getConnections();
            
            if(list != null) {
                Iterator iter = list.iterator();
                Connection msg = null;
                AcceptTask task = null;
                
                while(iter.hasNext()) {
                    msg = (Connection)iter.next();
                    // ensure we do not exceed MAX allowed bridge connections
                    if(!isLimitReached()) {
		                incrementPending();
		                
		                task = new AcceptTask(msg);
		                task.start();
                    } else {
	                	Task m_task = TaskFactory.createAdminTask("ADMIN_TASK_ACTION_ACCEPT_CONNECTION");
	                    m_task.setStatus(new OperationStatus("CONNECTION_STATUS_MAX_BRIDGES_REACHED",0,null));
	                    m_task.stop();
                    }
                }
            }
        }
    }
    
    
    private boolean isLimitReached() {
        WallCoolerSettings app = getApp();
        boolean result = false;
                    
        // ensure we do not exceed MAX allowed bridge connections
        int maxLimit = app.getAccountManager().getAccountInfo().getMaxBridgeConnections();
        
        if((app.getBridgeManager().getBridgeCount() + getPendingCount()) >= maxLimit) {
            result = true;
        }
        
        return result;
    }
    
    private synchronized void incrementPending() { 
    	pendingCount++;
    }
    
    private synchronized void decrementPending() { 
    	pendingCount--;
    	if(pendingCount < 0) 
    		pendingCount = 0;
    }
    
    private int getPendingCount() { return pendingCount; }
    
    private synchronized void resetPending() { 
    	pendingCount = 0;
    }
    
    /**
     * open bridge, and add this connection to AutoConnectSettings
     * 
     * @param userId
     * @param pass
     */
    public void openConnection(OperationStatus status, String userId, String pass,boolean initiateOnly) {
        Task task = TaskFactory.createAdminTask("ADMIN_TASK_ACTION_OPEN_CONNECTION");

        WallCoolerSettings app = getApp();

        if(app.getBridgeManager().findBridge(userId) != null) {
            status.setStatus("CONNECTION_STATUS_ALREADY_CONNECTED",0,null);
        } else if(isLimitReached()) {
        	status.setStatus("CONNECTION_STATUS_MAX_BRIDGES_REACHED",0,null);
        } else {
            incrementPending();
            
            AccountManager auth = app.getAccountManager();
            OpenConnectionRequest request = new OpenConnectionRequest();
            ConnectionMessage response = new ConnectionMessage();
            
            request.setTargetCuid(userId);
            request.setTargetPassword(pass);
            
            auth.executeDefaultRequest(status,request,response);
            
            if(status.isOk() && response.getStatus() != StatusMessage.STATUS_OK) {
                if(response.getStatus() == ConnectionMessage.STATUS_NO_SERVER)
                    status.setStatus("CONNECTION_STATUS_OSERVICE_NO_SERVER",0,null);
                else
                	status.setStatus("UNKNOWN_STATUS",0,null);
                
                log.info("Connection","Open Failed.",new String[] { "Status","Response" },new Object[] { LogFormatter.describeParameters(status),LogFormatter.describeParameters(response) });
            }
            
            // instantiate a new user bridge, and activate it.
            if(status.isOk()) {
                log.debug("Connection","Open OK.",new String[] { "Status","Response" },new Object[] { LogFormatter.describeParameters(status),LogFormatter.describeParameters(response) });
                startConnection(status,response.getConnection(),true);
                
                // add to autoconnect only if we successfully created the bridge
                // and initiateOnly is not set
                if(status.isOk() && !initiateOnly) {
                    WallCoolerSettings.getInstance().getBridgeManager().enableAutoConnect(userId,pass);
                }
            }
            
            decrementPending();
        }
        
        if(!status.isOk())
            task.setStatus(status);
            
        task.stop();
    }
    
    /**
     * Open Bridge and start its execution
     * @param msg
     */
    private void startConnection(OperationStatus operation, Connection msg, boolean sender) {
        int cxnId = msg.getCxnId();
        String serverHost = msg.getToken();
        long serverIp = msg.getAddress();
        int serverPort = msg.getPort();

        // connect to admin and open a bridge
        ConnectionSettings settings = new ConnectionSettings();
        
        settings.setVerifier(null);
        settings.setOutbound(sender);
        settings.getHostInfo().setHost(serverHost);
        settings.setAddress(serverIp,serverPort);
        settings.setCxnId(cxnId);
        settings.setVerifier(new BridgeCertificateVerifier(null));
        
        settings.setStatus(operation);
        
        if(operation.isOk()) {
            // create a bridge, add it to bridge manager,
            // then connect and open it
            AdminConnection connection = new AdminConnection();
            BridgeController bridge = getApp().getBridgeManager().createBridge(connection);
            
            bridge.setReady(!sender);
            
            connection.connect(operation,settings);
            bridge.open(operation);
            
            if(operation.isOk()) {
                // compression and socket limit come from the remote session (outbound)
                // or from the local account (inbound)
                boolean compression = false;
                int maxTcpCount = 0;
                
                if(sender) {
                    compression = bridge.getSessionData().isCompressed();
                    maxTcpCount = bridge.getSessionData().getMaxBridgeTcpConnections();
                } else {
                    compression = WallCoolerSettings.getInstance().getAccountManager().getAccountInfo().isCompressed();
                    maxTcpCount = WallCoolerSettings.getInstance().getAccountManager().getAccountInfo().getMaxBridgeTcpConnections();
                }
                
                settings.setCompressed(compression);
                ((SocketBridgeHandler)bridge.getService(BridgeConstants.SERVICE_SOCKETS)).setMaxSockets(maxTcpCount);
            }
            
            if(!sender) {
                settings.setBandwidth(getStats());
                settings.getBandwidth().setQuota((int)msg.getMaxBandwidth());
            }
        }
    }
    
    
	// ====================================================================
	class AcceptTask extends ControlledThread {
        private Connection request = null;
        
        public AcceptTask(Connection req) {
            request = req;
        }
        
        @Override
        public void execute() {        
            Connection msg = request;
            
            Task task = TaskFactory.createAdminTask("ADMIN_TASK_ACTION_ACCEPT_CONNECTION");
            OperationStatus status = new OperationStatus();
            startConnection(status,msg,false);
            
            if(!status.isOk())
                task.setStatus(status);
            task.stop();        
            
            decrementPending();
        }    
    }
	    
	    
}
