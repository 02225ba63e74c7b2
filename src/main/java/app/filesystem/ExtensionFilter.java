/*
 * Accepts readable directories, and other files whose lowercased name ends with one of the
 * CacheFiles entries, unless its error count is 1.
 */
package app.filesystem;

import app.cache.CacheFiles;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

public class ExtensionFilter implements FileFilter
{
	public final String[] extensions;
	public CacheFiles settings;


	public ExtensionFilter(CacheFiles prefix)
	{
		// A null entry list becomes one empty suffix, which every name matches.
		extensions = prefix.entries != null ? prefix.entries : new String[]{""};
		settings = prefix;
	}


	@Override
	public boolean accept(File file)
	{
		if (file.isDirectory() && file.canRead())
			return true;
		else if (settings.errorCount == 1)
			return false;
		else
		{
			String name = file.getName().toLowerCase(Locale.getDefault());
			for (String extension : extensions)
			{
				if (name.endsWith(extension))
					return true;
			}

			return false;
		}
	}
}
