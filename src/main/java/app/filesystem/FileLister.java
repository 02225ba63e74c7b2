/*
 * Appends a CacheEntry for each readable child the filter accepts to the given list, then sorts
 * that list in CacheEntry's natural order.
 */
package app.filesystem;

import app.cache.CacheEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class FileLister
{
	public static ArrayList<CacheEntry> listSortedFiles(ArrayList<CacheEntry> files, File subdirectory, ExtensionFilter filter)
	{
		try
		{
			// listFiles returns null for an unreadable or non-directory path; the loop then
			// throws, and a new empty list is returned instead.
			for (File file : subdirectory.listFiles(filter))
			{
				if (file.canRead())
				{
					CacheEntry data = new CacheEntry();
					data.name = file.getName();
					data.directory = file.isDirectory();
					data.path = file.getAbsolutePath();
					data.timestamp = file.lastModified();
					files.add(data);
				}
			}

			Collections.sort(files);
		}
		catch (NullPointerException e)
		{
			e.printStackTrace();
			files = new ArrayList<>();
		}

		return files;
	}
}
