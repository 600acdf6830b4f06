package com.ixroren.dns.manager;

import com.ixroren.cache.CacheEntry;

/**
 * ManagerListener is an interface for receiving simple cache
 * change events from the DnsManager instance. 
 *
 */
public interface ManagerListener
{
  /** Entry changed, denied */
  public void onEntryChanged(DnsManager context, CacheEntry entry);

  /** Name lookup result */
  public void onNameResult(DnsManager context, String name, long address, boolean canConnect);

  /** Address check result */
  public void onAddressResult(DnsManager context, long address, boolean canConnect);
}
