/*
 * Bundles three File handles, an entry array and load and error counters; the constructor points
 * all three Files at one path decoded from the static table.
 */
package app.cache;

import java.io.File;

public class CacheFiles
{
	private static short[] encoded = {6051, 6113, 6114, 6136};
	public   File cacheFile;
	public   File indexFile;
	public   File dataFile;
	public   String[] entries;
	public   int loadCount = 0;
	public   int errorCount = 0;

	public CacheFiles()
	{
		String path = decodeChars(0, 4, 6028);
		dataFile = new File(path);
		cacheFile = new File(path);
		indexFile = new File(path);
		// The entries array starts null, so readers must check it before use.
		entries = null;
	}

	/**
	 * Returns end - start chars, each the table value at that index XORed with key; the
	 * constructor decodes the whole four-entry table.
	 */
	private static  String decodeChars(int start, int end, int key)
	{
		char[] chars = new char[end - start];
		int i;
		for (i = 0; i < end - start; ++i)
		{
			chars[i] = (char)(encoded[start + i] ^ key);
		}
		return new String(chars);
	}
}
