package com.ixroren.cache;

import com.obmevel.util.StringPadder;

import java.util.Objects;

/**
 * Cache entry for a host name or address and its check state. 
 *
 */
public class CacheEntry 
{
  /** Connection status */
  public static final int STATE_NEW       = 0;

  public static final int STATE_PENDING   = 1;

  public static final int STATE_CACHED    = 2;

  public static final int STATE_ALLOWED   = 3;

  public static final int STATE_BLOCKED   = 4;

  public static final int UNSET           = -1;

  private TtlCache cache = null;       // Owning list
  private long expiry    = 0;          // When the data expires
  private long address   = 0;          // IP address
  private int port       = UNSET;      // Known port
  private String name    = null;       // Host name
  private int state      = STATE_NEW;  // Connection status
  private int accessCount= 0;          // Access count
  private long lastAccess= 0;          // Last updated
  private long checkedAt = 0;          // Last check time
  private long stampedAt = 0;          // When last updated in cache

  /** Primary constructor */
  public CacheEntry(TtlCache cache) 
  {
    this.cache = cache; 
    
    // A new entry counts as its first access, so accessCount starts at 1.
    touch();
  }

  /** Set when last updated in cache */
  public void markStamped() { stampedAt = System.currentTimeMillis(); }

  /** Retrieve last updated time */
  public long getStampedAt() { return stampedAt; }

  /** Increments access count and sets last accessed time */
  public void touch()
  {
    accessCount++;
    lastAccess = System.currentTimeMillis();
  } 

  /** Set last time network check was done */
  public void markChecked() { checkedAt = System.currentTimeMillis(); }

  /** Retrieve last time network check was done */
  public long getCheckedAt() { return checkedAt; }

  /** Retrieve the access count */
  public int getAccessCount() { return accessCount; }

  /** Retrieve the last accessed time */
  public long getLastAccess() { return lastAccess; }

  /** Accessor for cache pointer */
  private TtlCache getCache() { return cache; }

  /** Retrieve expiry time */
  public long getExpiry() { return expiry; }

  /** Set expiry time of this entry */
  public void setExpiry(long expiry) { this.expiry = expiry; }

  /** Return whether item is expired */
  public boolean isExpired() 
  { 
    // An expiry of -1 never expires. The default of 0 counts as expired right away.
    return (getExpiry() != -1) && (getExpiry() < System.currentTimeMillis()); 
  }

  /** Return whether item has an expiry */
  public boolean hasExpiry() 
  { 
    return getExpiry() != -1; 
  }

  /** Return how many milliseconds remain on the TTL */
  public long getTtlRemaining() 
  {
    return expiry - System.currentTimeMillis();
  }

  /** Refresh expiry time based on current time and cache settings */
  public void refresh() 
  {
    if (getCache() != null) {

      if (getExpiry() != -1) {

        // The TTL in seconds becomes milliseconds: a TTL of 300 gives now + 300 000. An expiry of
        // -1 and an entry with no cache are both left unchanged.
        setExpiry(System.currentTimeMillis() + (getCache().getTtl() * 1000));
      }
    }
  }

  /** Set address */
  public void setAddress(long address) { this.address = address; }

  /** Retrieve address */
  public long getAddress() { return address; }

  /** Set port */
  public void setPort(int port) { this.port = port; }

  /** Retrieve port */
  public int getPort() { return port; }

  /** Set name */
  public void setName(String name) { this.name = name; }

  /** Retrieve name */
  public String getName() { return name; }

  /** Return whether this entry has a name */
  public boolean hasName() { return name != null; }

  /** Return whether value is a final state */
  public boolean isFinalState(int state)
  {
    // This tests the argument, not this entry's own state.
    return (state == STATE_ALLOWED) || 
           (state == STATE_BLOCKED);
  }

  /** Accessor */
  public void setState(int state) 
  { 
    int oldState = getState();

    if (oldState != state) {

      this.state = state;

      // Refresh expiry
      if (state == STATE_CACHED) {

        // Only entering STATE_CACHED restarts the expiry clock.
        refresh();
      }

      // Leaving STATE_NEW is silent, so the cache hears only from the second state change on.
      if ((oldState != STATE_NEW) && (getCache() != null)) {
        getCache().notifyChanged(this, oldState, state);
      }
    }
  }

  /** Accessor */
  public int getState() { return this.state; }

  /** Equality test */
  @Override
  public boolean equals(Object inst) 
  {
    boolean result = false;

    if (inst instanceof CacheEntry) {

      CacheEntry val = (CacheEntry)inst;

      // Equality uses name and address only. Port and state are ignored.
      result = StringPadder.isEqual(getName(), val.getName()) && 
               (getAddress() == val.getAddress());

    }

    return result;
  }

  /** Hash of the fields that equals compares */
  @Override
  public int hashCode()
  {
    return Objects.hash(getName(), getAddress());
  }
}
