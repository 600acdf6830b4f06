package com.ixroren.wallcooler.bridge2;

import com.obmevel.client.web.message.ServerSettings;
import com.obmevel.util.task.Task;
import com.obmevel.util.status.OperationStatus;
import com.obmevel.util.log.ActivityLogger;
import com.ixroren.transport.data.AccountProfile;
import com.ixroren.model.DeviceInfo;
import com.ixroren.wallcooler.bridge.NetworkBridge;
import com.ixroren.wallcooler.core.WallCoolerSettings;
import com.ixroren.wallcooler.core.service.ServiceBase;
import com.ixroren.wallcooler.format.StatusFormatter;
import com.ixroren.wallcooler.message.Message2;
import com.ixroren.wallcooler.policy.AccessModePolicy;
import com.ixroren.wallcooler.rpc.bridge.BridgeConstants;
import com.ixroren.wallcooler.task.TaskFactory;

import java.util.Collection;
import java.util.Hashtable;
import java.util.logging.Level;

/**
 * Manages the lifecycle of a bridge to a remote application:
 * the connection handshake, the authorization of the remote user and the bridge services.
 */
public class BridgeController implements BridgeConstants {
		private ActivityLogger log = new ActivityLogger("com.ixroren.wallcooler.A.E.F");
		
		private static final String BRIDGE_NAME = "BRIDGE";
		private ConnectHandler connectHandler = new ConnectHandler();
	    private AdminConnection bridge = null;
	    /**
	     * 0 closed, 1 opening, 2 closing, 3 open
	     */
	    private int status = 0;
	    private BridgeManager manager = null;
	    
	    
	    /**
	     * Device settings of the remote host
	     */
	    private DeviceInfo settings = new DeviceInfo();
	    
	    /**
	     * Session information received from the remote side
	     */
	    private ServerSettings sessionData = new ServerSettings();
	    
	    /**
	     * Access policy received from the remote application during the handshake.
	     */
	    private AccessModePolicy inboundPolicy = new AccessModePolicy();
	    
	    /**
	     * Access policy for the remote user, restored from the local settings when the bridge opens.
	     */
	    private AccessModePolicy outboundPolicy = new AccessModePolicy();
	    
	    /**
	     * Set for accepted (inbound) bridges; the remote user is then checked against the allowed users.
	     */
	    private boolean ready = false;
	    
	    private final Object lock = new Object();
	    
        private static final int STATE_OPENING = 1;

	    
	    private static final String CIF_KEY = "CIF";
	    private static final String AIF_KEY = "AIF";
	    private static final String ATF_KEY = "ATF";
	    private static final String UID_KEY = "UID";

	    
	    /**
	     * Registered services keyed by service type.
	     */          
        private final Hashtable<Byte,ServiceBase> services = new Hashtable<Byte,ServiceBase>();
	    
	    public BridgeController(BridgeManager manager) {
	        super();
	        this.manager = manager;
	    }


    
	    /**
	     * Returns device settings information for this remote host
	     * 
	     * @return DeviceInfo
	     */
	    public DeviceInfo getSettings() {
	        return settings;
	    }
	
	    /**
	     * Returns the session data received from the remote side
	     * 
	     * @return ServerSettings
	     */
	    public ServerSettings getSessionData() {
	        return sessionData;
	    }
	    
	    /**
	     * Return AccessModePolicy policy received from the remote machine.
	     * 
	     * @return AccessModePolicy
	     */
	    public AccessModePolicy getInboundPolicy() {
	        return inboundPolicy;
	    }
	    
	    /**
	     * AccessModePolicy policy that the local machine applies to the remote user.
	     * 
	     * @return AccessModePolicy
	     */
	    public AccessModePolicy getOutboundPolicy() {
	        return outboundPolicy;
	    }



        public String getUserId() {
            return getSettings().getString("USERID");
        }

        /**
         * Bind currently connected Bridge network connection to Message Bridge
         * 
         * @param newBridge Network message bridge
         */
        public void attach(AdminConnection newBridge) {
            bridge = newBridge;
            newBridge.registerConsumer(BRIDGE_NAME,connectHandler);
        }
        
        
        
        /**
         * Fetch currently connected Network Bridge bridge
         * 
         * @return bridge Network bridge
         */
        public AdminConnection getBridge() {
            return bridge;
        }
        
        public BridgeManager getManager() {
            return manager;
        }
        
        private void setStatus(int newStatus) {
            int oldStatus = status;
            status = newStatus;
            
            if(oldStatus != newStatus)
                log.info("Status", "Update", new String[] { "Status" }, new Object[] { StatusFormatter.describeWorkerState(oldStatus) + "->" + StatusFormatter.describeWorkerState(newStatus) });
        }
        
        private void notifyManager() {
            getManager().notifyStatusChanged(this,getStatus());
        }
        
        public void setReady(boolean value) { ready = value; }
        public boolean isReady() { return ready; }
    
        public int getStatus() { return status; }
        
        public boolean isOpen() { 
            return getStatus() == 3;
        }
        
        public boolean isClosing() {
            return getStatus() == 2;
        }
        
        public boolean isOpening() {
            return getStatus() == STATE_OPENING;
        }

        public boolean isClosed() {
            return getStatus() == 0;
        }
        
        public int getHashId() { return hashCode(); }
        
        /**
         * True when the bridge channel is open.
         */
        public boolean isConnected() {
            return getBridge() != null && getBridge().isConnected();
        }
        
        /**
         * Fetch primary (required) service
         * @return NetworkBridge 
         */
        public NetworkBridge getMainService() {
            return (NetworkBridge)getService(SERVICE_NETWORK);
        }
        
        /**
         * Start and initialize this class.
         * 
         * @see NetworkBridge
         */
        public void open(OperationStatus operation) {
            boolean initiated = false;
            synchronized(lock) {
            	if(isClosed()) {
            		initiated = true;
            		setStatus(STATE_OPENING);
            	}
            }
            
            if(initiated) {
                notifyManager();

                // exchange connection info with the remote side
                if(!handshake())
                	operation.setStatus("CONNECTION_STATUS_INIT_FAILED",0,null);

                if(operation.isOk() && isReady()) {
                	String userId = getUserId();
                	if(WallCoolerSettings.getInstance().getNetworkSettings().hasUser(userId) == false) {
                    	operation.setStatus("CONNECTION_STATUS_USER_NOT_AUTHORIZED",0,null);
                    	operation.putString("USERNAME",userId);
                	}
                }

                // do a basic initialization
                if(operation.isOk()) {
                	// restore the access policy for this user
                	restorePolicy(getUserId(),getOutboundPolicy());

                    initialize(operation);
                }

                if(operation.isOk()) {
                	setStatus(3);
	                notifyManager();
                } else {
                	close();
                }
            } else {
            	operation.setStatus("CONNECTION_STATUS_INIT_FAILED",0,null);
            	log.log(Level.SEVERE,"Open","Start Failed: Invalid Status", new String[] { "Status" }, new Object[] { StatusFormatter.describeBridge(this) });
            }
        }
        
        private void restorePolicy(String userId, AccessModePolicy policy) { 
            // reset old configuration
            AccessModePolicy savedPolicy = WallCoolerSettings.getInstance().getNetworkSettings().getUser(userId);
        	policy.reset();
        	
        	// if none recalled, then fill with default policy
        	if(savedPolicy != null)
        		policy.copyFrom(savedPolicy);
        	else {
                policy.setAllowLanConnect(true);
                policy.setAllowLanAccess(true);
                policy.setRestrictNonClient(false);
        	}
        }
        
        /**
         * Close the bridge, stop its services and remove it from the manager.
         */
        public void close() {
        	boolean done = false;
        	synchronized(lock) {
                if(!isClosed() && !isClosing()) {
                    setStatus(2);
                    done = true;
                }
        	}
        	
        	if(done) {
	        	Task task = TaskFactory.createAdminTask("ADMIN_TASK_ACTION_CLOSE_CONNECTION");
	            
	            notifyManager();
	
	            // now, shut down the connection channel
	            getBridge().stop();
	
	            // now stop all services
	            uninitialize();

	            getManager().removeBridge(this);
                setStatus(0);
	            notifyManager();
	            
	            task.stop();
        	}
        }

        
        
        
        
        
        /**
         * Restart all services, then initialize the network service.
         */
        private void initialize(OperationStatus status) {
            log.trace("Initialize","Initializing...");
                    
            // re-initialize all active services
            stopServices();
            startServices(status);
            
            if(!status.isOk()) {
                log.info("Initialize","Initialize Failed","Status",StatusFormatter.describeParameters(status));
                return; // abort
            }
            
            // now initialize network
            getMainService().initialize(status);
            log.info("Initialize","Initialize OK");

        }
        
        /**
         * Un-Initialize bridge and all its activeServices.
         */
        private void uninitialize() {
        	log.trace("Initialize","Uninitializing...");
        	stopServices();
        	log.info("Initialize","Uninitialized");
        }

        /**
         * startServices each individual service, stopping at the first failure
         */
        private void startServices(OperationStatus status) {
            if(!startService(status,SERVICE_NETWORK))
                return;

            if(!startService(status,SERVICE_RESERVED))
                return;

            if(!startService(status,SERVICE_SOCKETS))
                return;
            
            if(!startService(status,SERVICE_NAMES))
                return;
        }

        /**
         * Start a single service; the status fails if the service is missing or already active.
         */
        private boolean startService(OperationStatus status, byte serviceId) {
            boolean result = false;
            ServiceBase service = getService(serviceId);
            
            if(service != null && !service.isActive()) {
                service.start(status);
                if(status.isOk()) {
                    log.debug("Start Service","OK","Service",service.getType());
                    result = true;
                } else {
                    log.warn("Start","Start Service Failed","Service",service.getType());
                }
            } else {
                log.log(Level.SEVERE,"Start","Unknown Service","ID",serviceId);
                status.setStatus("UNKNOWN_STATUS",0,null);
            }
            
            return result;
        }
        
        
        private void stopServices() {
            // stop each service
            stopService(SERVICE_RESERVED);
            stopService(SERVICE_SOCKETS);
            stopService(SERVICE_NETWORK);
            stopService(SERVICE_NAMES);
        }

        private void stopService(byte serviceId) {
            ServiceBase service = getService(serviceId);
            
            if(service != null && service.isActive()) {
                service.stop();
                log.debug("Stop Service","OK","Service",service.getType());
            }
        }


	    
        //=======================================================================================
        // Connection Handling Section
        //=======================================================================================
        
	    /**
	     * Sends a connect request to the remote side and waits for the reply.
	     * 
	     * @return true if the remote device profile was received, false otherwise.
	     */
	    private boolean handshake() {
	        boolean result = false;
	        Message2 msg = new Message2();
	        
	        msg.setDestination(BRIDGE_NAME);
	        // connect request
	        msg.setType(1);
	        msg.putString(UID_KEY,WallCoolerSettings.getInstance().getAccountManager().getUsername());
	        
	        // send the message, and wait for response
	        msg = getBridge().sendSync(msg,BRIDGE_NAME);

	        if(msg != null) {
		        AccountProfile cif = msg.getProfile(CIF_KEY);
		        
		        // user info must now be set
		        if(cif != null) {
			        getSettings().copyFrom(cif);
			        result = true;
		        } 
		        
	            msg.readInto(AIF_KEY,getSessionData());
	            msg.readInto(ATF_KEY,getInboundPolicy());
	        }
	        
	        return result;
	    }
	    
	    class ConnectHandler implements AdminConsumer {
	        @Override
	        public void handleMessage(AdminConnection source, Message2 msg) {        
	            // answer connect requests from the remote side
	            if(msg.getType() == 1 && msg.isRequest()) {
	                String userId = msg.getString(UID_KEY);
	                
	                Message2 reply = new Message2();
	                reply.setId(msg.getId());
	                
                    DeviceInfo remoteInfo = WallCoolerSettings.getInstance().getNetworkSettings().buildClientInfo();
                    remoteInfo.putString("USERID",WallCoolerSettings.getInstance().getAccountManager().getUsername());
                    
	                reply.putProfile(CIF_KEY,remoteInfo);
			        reply.putProfile(AIF_KEY,WallCoolerSettings.getInstance().getAccountManager().getAccountInfo());
			        
			        AccessModePolicy policy = new AccessModePolicy();
			        restorePolicy(userId,policy);
			        
			        reply.putProfile(ATF_KEY,policy);
			        
			        source.reply(msg,reply);
	            }
	        }        
	    }
	    
	    
	    //=======================================================================================
	    // Services Implementation Section
	    //=======================================================================================
        
       
        
	    
	    /**
	     * Return a list of all registered services.
	     * 
	     * @return Collection<ServiceBase>
	     */
	    public Collection<ServiceBase> getServices() {
	        return services.values();
	    }
	    
	    public int getServiceCount() {
	        return services.size();
	    }
	                
	    /**
	     * Register a service unless one of the same type is already registered.
	     */
	    public void registerService(ServiceBase service) {
	        boolean result = false;
	        synchronized(services) {
	            if(services.get(service.getType()) == null) {
	                result = true;
	                services.put(service.getType(),service);
	                service.setBridge(this);
	            }
	        }
	        
	        if(result)
	            log.debug("Service","Registered OK","Service",StatusFormatter.describeParameters(service));
	    }
        
        
        public void unregisterService(ServiceBase service) {
            boolean result = false;
            synchronized(services) {
                result = (services.remove(service.getType()) != null);
            }
            
            if(result)
                log.debug("Service","Unegistered OK","Service",StatusFormatter.describeParameters(service));
        }
        
	    public ServiceBase getService(byte id) {
	        return services.get(id);
	    }

}
