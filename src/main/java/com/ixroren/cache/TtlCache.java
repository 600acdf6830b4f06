package com.ixroren.cache;

import java.util.Vector;

/**
 * Cache of host names and addresses with their check state. New entries do not expire until
 * they are marked expiring; while the cache is enabled and dynamic, a background sweep reports
 * expired entries to the listeners about once a second. Listeners are called without the cache
 * lock held.
 */
public class TtlCache
{
  /** Sweep period */
  private static final long SWEEP_INTERVAL_MS = 1000;

  /** Cached entries */
  private final Vector<CacheEntry> entries = new Vector<CacheEntry>();

  /** Event subscribers */
  private final Vector<CacheListener> listeners = new Vector<CacheListener>();

  /** Time to live in seconds */
  private int ttl = 0;

  private boolean dynamic = false;

  private boolean enabled = false;

  /** Background sweep, while running */
  private Thread sweeper = null;

  /** Primary constructor */
  public TtlCache()
  {
  }

  /** Subscribe a listener */
  public synchronized void addListener(CacheListener listener)
  {
    if (!listeners.contains(listener)) {
      listeners.addElement(listener);
    }
  }

  /** Set the time to live in seconds */
  public synchronized void setTtl(int seconds) { this.ttl = seconds; }

  /** Retrieve the time to live in seconds */
  public synchronized int getTtl() { return ttl; }

  /** Turns the background sweep on or off */
  public synchronized void setDynamic(boolean dynamic)
  {
    this.dynamic = dynamic;
    updateSweeper();
  }

  /** Enables or disables the cache's sweep */
  public synchronized void setEnabled(boolean enabled)
  {
    this.enabled = enabled;
    updateSweeper();
  }

  /** Drops all entries without notification */
  public synchronized void clear()
  {
    entries.clear();
  }

  /** Finds the entry of a host name, ignoring case */
  public synchronized CacheEntry findByName(String name)
  {
    if (name == null) return null;
    for (CacheEntry entry : entries) {
      if (name.equalsIgnoreCase(entry.getName())) {
        return entry;
      }
    }
    return null;
  }

  /** Finds the address entry (one without a name) of an address */
  public synchronized CacheEntry findById(long address)
  {
    for (CacheEntry entry : entries) {
      if (!entry.hasName() && entry.getAddress() == address) {
        return entry;
      }
    }
    return null;
  }

  /** Returns the entry of a host name, creating it if needed */
  public CacheEntry getOrCreate(String name)
  {
    CacheEntry entry;
    synchronized (this) {
      entry = findByName(name);
      if (entry != null) return entry;
      entry = new CacheEntry(this);
      entry.setName(name);
      add(entry);
    }
    fireAdded(entry);
    return entry;
  }

  /** Creates the entry of an address, or updates the port of an existing one */
  public void putEntry(long address, int port)
  {
    CacheEntry entry;
    synchronized (this) {
      entry = findById(address);
      if (entry != null) {
        entry.setPort(port);
        return;
      }
      entry = new CacheEntry(this);
      entry.setAddress(address);
      entry.setPort(port);
      add(entry);
    }
    fireAdded(entry);
  }

  /** Initializes a new entry and stores it; called under the lock */
  private void add(CacheEntry entry)
  {
    entry.setExpiry(-1);
    // Leaving STATE_NEW does not notify
    entry.setState(CacheEntry.STATE_PENDING);
    entry.markStamped();
    entries.addElement(entry);
  }

  /** Makes the entry of a name expire now */
  public synchronized void markExpiringByName(String name)
  {
    CacheEntry entry = findByName(name);
    if (entry != null) {
      entry.setExpiry(System.currentTimeMillis());
    }
  }

  /** Makes the entry of an address expire now */
  public synchronized void markExpiringById(long address)
  {
    CacheEntry entry = findById(address);
    if (entry != null) {
      entry.setExpiry(System.currentTimeMillis());
    }
  }

  /** Removes an entry and notifies the listeners */
  public void removeEntry(CacheEntry entry)
  {
    boolean removed;
    synchronized (this) {
      removed = entries.removeElement(entry);
    }
    if (removed) {
      for (CacheListener listener : copyListeners()) {
        listener.onEntryRemoved(this, entry);
      }
    }
  }

  /** Called by an entry whose state changed */
  public void notifyChanged(CacheEntry entry, int oldState, int newState)
  {
    for (CacheListener listener : copyListeners()) {
      listener.onEntryUpdated(this, entry, oldState, newState);
    }
  }

  private void fireAdded(CacheEntry entry)
  {
    for (CacheListener listener : copyListeners()) {
      listener.onEntryAdded(this, entry);
    }
  }

  @SuppressWarnings("unchecked")
  private synchronized Vector<CacheListener> copyListeners()
  {
    return (Vector<CacheListener>)listeners.clone();
  }

  /** Reports the expired entries to the listeners */
  private void sweep()
  {
    Vector<CacheEntry> expired = new Vector<CacheEntry>();
    synchronized (this) {
      for (CacheEntry entry : entries) {
        if (entry.hasExpiry() && entry.isExpired()) {
          expired.addElement(entry);
        }
      }
    }
    for (CacheEntry entry : expired) {
      for (CacheListener listener : copyListeners()) {
        listener.onEntryExpired(this, entry);
      }
    }
  }

  /** Starts or stops the sweep thread to match enabled and dynamic; called under the lock */
  private void updateSweeper()
  {
    if (enabled && dynamic) {
      if (sweeper == null) {
        sweeper = new Thread("TtlCache") {
          @Override
          public void run() {
            while (isSweeper(this)) {
              try {
                Thread.sleep(SWEEP_INTERVAL_MS);
              } catch (InterruptedException e) {
                break;
              }
              if (isSweeper(this)) {
                // A listener that throws ends only this round
                try {
                  sweep();
                } catch (RuntimeException e) {
                  e.printStackTrace();
                }
              }
            }
          }
        };
        sweeper.setDaemon(true);
        sweeper.start();
      }
    } else if (sweeper != null) {
      sweeper.interrupt();
      sweeper = null;
    }
  }

  private synchronized boolean isSweeper(Thread thread)
  {
    return sweeper == thread;
  }
}
