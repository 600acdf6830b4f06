package com.ixroren.cache;

import com.obmevel.util.Diagnostics;
import com.obmevel.util.StringPadder;
import com.obmevel.util.log.ActivityLogger;
import com.obmevel.util.net.IpAddress;
import com.obmevel.util.timer.ControlledThread;
import com.ixroren.arp.IpRouter;
import com.ixroren.wallcooler.core.WallCoolerSettings;

import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;

import net.obmevel.network.NetworkUtil;

/**
 * Coordinates requests to resolve host names and determine 
 * whether an IP address is reachable. It uses three threads 
 * to achieve this. 
 *  
 */
public class AddressChecker
{
  private final ActivityLogger log = new ActivityLogger("com.ixroren.B.B.B");

  /** Number of working threads when active */
  private static final int WORKER_COUNT = 3;

  /** What to process */
  private ArrayBlockingQueue<CheckRequest> queue = new ArrayBlockingQueue<CheckRequest>(50);

  /** Worker threads, when active */
  private CheckWorker[] workers = null;

  /** Events to be broadcast */
  private Vector<ValueListener> listeners = new Vector<ValueListener>();

  /** Action being performed */
  class CheckRequest
  {
    /** Name of host to check (optional) */
    private String name = null;

    /** Address of host to query (optional) */
    private long address = -1;

    /** Port known for this address */
    private int port = -1;

    /** Object that queued this request */
    private Object owner = null;

    /** Constructor */
    public CheckRequest(String name) { this.name = name; }

    /** Constructor */
    public CheckRequest(long address, int port) 
    { 
      this.address = address;
      this.port = port;
    }

    /** Set owner */
    public void setOwner(Object owner) { this.owner = owner; }

    /** Get owner */
    public Object getOwner() { return owner; }

    /** Whether this is an address reachability request */
    public boolean hasAddress() { return address != -1; }

    /** Whether this is a host name request */
    public boolean hasName() { return name != null; }

    /** Retrieve address */
    public long getAddress() { return this.address; }

    /** Retrieve known port */
    public int getPort() { return this.port; }

    /** Retrieve name */
    public String getName() { return this.name; }

    /** Equality test */
    @Override
    public boolean equals(Object inst) 
    {
      boolean result = false;

      if (inst instanceof CheckRequest) {

        CheckRequest val = (CheckRequest)inst;

        // Name requests keep address -1 and address requests keep name null, so the two kinds
        // never compare equal.
        result = StringPadder.isEqual(getName(), val.getName()) && 
                 (getAddress() == val.getAddress());

      }

      return result;
    }
  }

  /** Worker thread for host checks */
  class CheckWorker extends ControlledThread
  {
    private CheckRequest current = null;
 
    /** Retrieves the current request being processed */
    public CheckRequest getCurrent() { return current; }    

    /** Logic to perform on command */
    @Override
    public void execute() 
    {
      Diagnostics.log("AsyncChecker (start)");

      try {

        while (isRunning()) {

          // current is cleared before take, so the queued checks do not report a finished request
          // while this worker waits.
          current = null;

          // Block if need be
          CheckRequest action = queue.take();

          current = action;

          // Each constructor sets only one of address or name, so at most one branch runs.
          if (action.hasAddress()) {
      
           // Do the job
            checkAddress(action.getOwner(), action.getAddress(), action.getPort());
     
          } else if (action.hasName()) {

           // Do the job
            checkName(action.getOwner(), action.getName());
     
          }
        }
      } catch (InterruptedException e) {} // Stop quietly

      Diagnostics.log("AsyncChecker (stop)");
    }  
  }

  /** Retrieves the number of objects pending validation */
  public int queueSize() { return queue.size(); }

  /** Retrieves the parent runtime context */
  public IpRouter getContext() 
	{
  	return WallCoolerSettings.getInstance().getRouter();
	}
  
  /*
   * Public Async Control
   */

  /** Adds item to the work list */
  public void queueAddress(Object owner, long address) 
  {
    // Port -1 means the address is only pinged.
    queueAddressPort(owner, address, -1);
  }

  /** Adds item to the work list */
  synchronized public void queueAddressPort(Object owner, long address, int port) 
  {
    CheckRequest action = new CheckRequest(address, port);

    action.setOwner(owner);

    // Duplicates are judged by name and address only. A second request from another owner is
    // dropped, and only the first owner is passed to the listeners.
    if (queue.contains(action)) {
      return;
    }

    try {

      // put waits while the queue holds 50 requests, and this method keeps the checker's lock for
      // the whole wait.
      queue.put(action); 

      log.debug(
        "DNSChecker", "Add Address", new String[] {"Address", "Size"},
        new Object[] {IpAddress.longToIp(address), queueSize()}
      );

    } catch (InterruptedException e) {
      e.printStackTrace();
    }
  }

  /** Adds item to the work list */
  synchronized public void queueName(Object owner, String name) 
  {
    CheckRequest action = new CheckRequest(name);

    action.setOwner(owner);

    if (queue.contains(action)) {
      return;
    }

    try {

      queue.put(action); 

      log.debug(
        "DNSChecker", "Add DNSName", new String[] {"Name", "Size"}, 
        new Object[] {name, queueSize()}
      );

    } catch (InterruptedException e) {
      e.printStackTrace();
    }
  }

  /** Checks to see if any worker thread is assigned this address */
  synchronized public boolean isAddressQueued(long address) 
  {
    boolean inList = false;

    // Scan the list
    for (CheckRequest action : queue) {

      // Name requests carry address -1, so passing -1 matches every queued name request.
      if (action.getAddress() == address) {
        inList = true;
        break;
      }
    }

    // workers is null while stopped, and then only the queue is scanned.
    CheckWorker[] list = workers;

    if (list != null) {

      for (CheckWorker worker : list) {

        CheckRequest action = worker.getCurrent();

        if (action != null && action.getAddress() == address) {

          return true;
        }
      }
    }

    return inList;
  }

  /** Checks to see if any worker thread is assigned this name */
  synchronized public boolean isNameQueued(String name) 
  {
    boolean inList = false;

    // Scan the list
    for (CheckRequest action : queue) {

      if (StringPadder.equalsIgnoreCase(action.getName(), name)) {
        inList = true;
        break;
      }
    }

    CheckWorker[] list = workers;

    if (list != null) {

      for (CheckWorker worker : list) {

        CheckRequest action = worker.getCurrent();

        if (action != null && StringPadder.equalsIgnoreCase(action.getName(), name)) 
        {
          return true;
        }
      }
    }

    return inList;
  }

  /** Initialize the async technology */
  synchronized public void start() 
  {
    // Start always stops first, so the workers are new and earlier queued requests are discarded.
    stop();

    if (this.workers == null) {

      this.workers = new CheckWorker[WORKER_COUNT];

      for (int loop = 0; loop < workers.length; loop++) {

        workers[loop] = new CheckWorker();
        workers[loop].start();
      }
    }
  }

  /** Decommission the async technology */
  synchronized public void stop() 
  {
    if (this.workers != null) {

      for (CheckWorker worker : workers) {

        if (worker != null) {
          worker.stop();
        }
      }

      this.workers = null;

      // Cleared requests never produce callbacks.
      queue.clear();
    }
  }

  /*
   * Undercover Work
   */

  /** Helper method for address tests */
  private void checkAddress(Object owner, long address, int port) 
  {
    long startTime = System.currentTimeMillis();

    log.trace("Check", "IP Check...", "Address", IpAddress.longToIp(address));

    int timeout = 1000;

    boolean canConnect = false;

    // Port -1 skips the TCP attempt.
    if (port != -1) {

      canConnect = NetworkUtil.isReachableTcp(address, port, timeout);

    }

    // A ping is tried only when TCP was skipped or failed.
    if (!canConnect) {

      canConnect = NetworkUtil.isReachablePing(address, timeout);
    }

    // Log final result
    log.debug(
      "Check", "IP Check OK", new String[] {"Address", "Access", "Duration"},
      new Object[] {IpAddress.longToIp(address), canConnect, ActivityLogger.formatElapsed(startTime)}
    );   

    notifyAddressResult(owner, address, canConnect);
  }

  /** Helper method for name tests */
  private void checkName(Object owner, String name) 
  {
    long startTime = System.currentTimeMillis();

    log.trace("Check", "DNS Check...", "Name", name);

    // The result goes to listeners unchanged, and DnsManager.CheckListener reads 0 as unresolved.
    long address = NetworkUtil.resolveHostToLong(name);

    // Log final result
    log.debug(
      "Check", "DNS Check OK", new String[] {"Name", "Address", "Duration"},
      new Object[] {name, IpAddress.longToIp(address), ActivityLogger.formatElapsed(startTime)}
    );  

    notifyNameResult(owner, name, address);
  }

  /*
   * Listener Processing
   */

  /** Adds an interested listener */
  synchronized public void addCheckListener(ValueListener listener) 
  {
    if (!listeners.contains(listener)) {
      listeners.addElement(listener);
    }
  }

  /** Removes an interested listener */
  synchronized public void removeCheckListener(ValueListener listener) 
  {
    if (listeners.contains(listener)) {
      listeners.removeElement(listener);
    }
  }

  /** Notifies all listners of a CheckWorker event */
  public void notifyAddressResult(Object owner, long address, boolean canConnect) 
  {
    // Listeners run on the worker thread without the checker's lock, so a producer waiting in
    // put with the lock does not stop the workers that drain the queue.
    ValueListener[] list = listeners.toArray(new ValueListener[0]);
    for (int loop = 0; loop < list.length; loop++) {
      list[loop].onValueChanged(owner, address, canConnect);
    }
  }

  /** Notifies all listners of a CheckWorker event */
  public void notifyNameResult(Object owner, String name, long address) 
  {
    ValueListener[] list = listeners.toArray(new ValueListener[0]);
    for (int loop = 0; loop < list.length; loop++) {
      list[loop].onValueSet(owner, name, address);
    }
  }
}
