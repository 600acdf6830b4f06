package com.ixroren.cache;

/**
 * CacheListener defines an interface to subscribe for cache events
 */
public interface CacheListener
{
	/**
	 * Fired when a cache entry is created
	 * @param cache
	 * @param entry
	 */
	public void onEntryAdded(TtlCache cache, CacheEntry entry);

	/**
	 * Fired when a cache entry's discovery state changes
	 * @param cache
	 * @param entry
	 * @param oldState
	 * @param newState
	 */
	public void onEntryUpdated(TtlCache cache, CacheEntry entry, int oldState, int newState);

	/**
	 * Fired when a cache entry is invalidated
	 * @param cache
	 * @param entry
	 */
	public void onEntryExpired(TtlCache cache, CacheEntry entry);

	/**
	 * Fired when a cache entry is removed from the cache
	 * @param cache
	 * @param entry
	 */
	public void onEntryRemoved(TtlCache cache, CacheEntry entry);
}
