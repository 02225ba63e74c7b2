/*
 * Keeps a process-wide static map of cache entries by key and reports its size.
 */
package app.cache;

import java.util.HashMap;

public class CacheRegistry
{
	public static HashMap<String , CacheEntry> cache = new HashMap<String , CacheEntry>();
	
	
	public static int entryCount()
	{
		return cache.size();
	}
}
