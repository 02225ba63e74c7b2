/*
 * Holds one cached entry's name, timestamp, path and flags, and orders entries so that sorting a
 * list puts every directory ahead of every file, with names compared case-insensitively within
 * each group.
 */
package app.cache;

import java.util.Locale;

public class CacheEntry implements Comparable
{
	public String name;
	public long timestamp;
	public String path;
	public boolean directory;
	public boolean pinned;
	
	// Sorts directories before files, then by case-insensitive name.
	@Override
	public int compareTo(Object o)
	{
		// The cast throws ClassCastException when o is not a CacheEntry, so lists should hold only
		// this type.
		final CacheEntry entry = (CacheEntry) o;
		final boolean peerDirectory = entry.directory;
		
		// Two directories or two files compare by lowercased name; e.g. "b" against "A" compares
		// "b" to "a" and returns a positive value.
		if (peerDirectory && directory || !peerDirectory && !directory)
		{
			final String lowercaseName = name.toLowerCase();
			final String peerNameLowercase = entry.name.toLowerCase(Locale.getDefault());
			return lowercaseName.compareTo(peerNameLowercase);
		}
		else if (peerDirectory && !directory)
		{
			return +1;
		}
		return -1;
	}
}
