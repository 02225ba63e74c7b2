/*
 * Builds an in-memory catalogue of class files found in a directory tree, either loose or inside
 * zip and jar archives. scanPath walks the tree recursively, sends files with either archive
 * suffix to loadArchive, and parses loose files with the class suffix itself. Each parsed
 * ClassFile is stored in three places: in the shared classes map by class name, in the ArchiveInfo
 * for its archive or directory, and in the index's entries map with its location. refresh later
 * re-reads every known class through that index and rebuilds those maps.
 */
package app.pelvivik;

import app.archive2.ArchiveIndex;
import app.remap.ClassRegistry;
import app.sets.ExactSkipInputStream;
import app.sets.Utils;
import app.scan.Environment2;
import app.scan.ScanListener.ModifierFlags;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ArchiveLoader
{

  /**
   * Keyed by path, separator and file name for archives, or by the containing directory path for
   * loose files; the constructor seeds the empty key.
   */
  public final Map<String, ArchiveInfo> archives = new HashMap<>();

  public ArchiveLoader(Environment2 interf, LoaderConfig cfg, ArchiveIndex index)
  {
    this.resolver = interf;
    this.config = cfg;
    this.classSource = index;
    archives.put("", new ArchiveInfo(0, null, "", true, interf, cfg));
  }


  // type 1 opens the file as a jar (and keeps its manifest), any other type as a plain zip
  public final void loadArchive(String path, File file, int type, boolean parse) throws IOException
  {

    // This one-character separator joins path and file name into the archive key, so a key built
    // here can't clash with a directory key built in scanPath unless the two separators decode
    // alike.
    String internalSeparator = s(0, 1, 8099);

    try (ZipFile zip = (type == 1 ? new JarFile(file) : new ZipFile(file)))
    {
      Enumeration<? extends ZipEntry> entries = zip.entries();
      while (entries.hasMoreElements())
      {
        ZipEntry entry = entries.nextElement();

        // The lookup repeats for every entry, but only the first entry creates the ArchiveInfo, so
        // an archive with no entries is never registered.
        ArchiveInfo ai = archives.get(path + internalSeparator + file.getName());

        if (ai == null)
        {
          ai = new ArchiveInfo(type, path, file.getName(), parse, resolver, config);

          if (type == 1)
          {
            // Read only when the info is created; the cast holds because type 1 built a JarFile
            // above.
            ai.manifest = ((JarFile) zip).getManifest();
          }
          archives.put(path + internalSeparator + file.getName(), ai);
        }



        String entryName = entry.getName();
        if (entry.isDirectory())
        {
          ai.resources.add(entryName);
        }
        else
        {
          if (entryName.endsWith(s(1, 7, 6918)))
          {
            boolean assertionsEnabled = Utils.assertionsEnabled;
            final byte[] contents;
            try (InputStream in = zip.getInputStream(entry))
            {
              contents = Utils.readFully(in, (int) entry.getSize());
            }

            // The bytes are fully read and the entry stream closed before parsing starts.
            ClassFile cf = new ClassFile(new ExactSkipInputStream(contents), parse, classSource);
            // Class names are unique here only per map: a later class with the same name replaces
            // the earlier one in classes, while both stay in their ArchiveInfo lists.
            classes.put(cf.className, cf);

            ai.classFiles.add(cf);
            ai.entries.add(entryName);

            // The archive's absolute path plus the entry name lets refresh reopen this class
            // through the index later.
            classSource.entries.put(cf.className, new ArchiveIndex.IndexEntry(file
                .getAbsolutePath(), entryName));
          }
          else
          {
            ai.extras.add(new String[] {file.getAbsolutePath(), entryName});
          }



        }
      }
    }
  }

  /**
   * Directory keys grow with depth. For example, scanPath("", root, p, 0) keeps "" for root, gives
   * "a" to its child directory a at depth 1, and gives "a", separator, "b" at depth 2. Files are
   * keyed by the path of the directory holding them.
   */
  public final void scanPath(String path, File file, boolean parse, int depth)
  {
    String newPath = path;
    ModifierFlags flags = ModifierFlags.ERROR;

    if (file.isDirectory())
    {
      if (depth == 1)
      {
        newPath = path + file.getName();
      }
      else if (depth > 1)
      {
        newPath = path + s(7, 8, 7358) + file.getName();
      }

      // listFiles yields null on an I/O error, and then the directory is skipped silently;
      // children are visited from last to first.
      File[] children = file.listFiles();
      if (children != null)
      {
        for (int i = children.length - 1; i >= 0; i--)
        {
          scanPath(newPath, children[i], parse, depth + 1);
        }
      }
    }
    else
    {
      String name = file.getName();

      // true once the file was handled as an archive, whether loading it worked or not
      boolean pos;


      try
      {
        if (name.endsWith(s(8, 12, 1448)))
        {
          pos = true;
          loadArchive(path, file, 1, parse);
        }
        else if (name.endsWith(s(12, 16, 6651)))
        {
          pos = true;
          loadArchive(path, file, 2, parse);
        }
        else
        {
          pos = false;
        }
      }
      catch (IOException exc)
      {
        // A failed archive is reported and then returned from like a loaded one, so it is never
        // reparsed as a loose file.
        pos = true;
        String msg = s(16, 40, 9156) + file;
        ClassRegistry.reporter().onFailed(msg, flags, exc);
      }
      if (pos)
      {
        return;
      }


      ArchiveInfo ai = archives.get(path);

      if (ai == null)
      {
        // Loose files share one type-0 entry per directory path, created on first use.
        ai = new ArchiveInfo(0, null, path, parse, resolver, config);
        archives.put(path, ai);
      }


      if (name.endsWith(s(40, 46, 3678)))
      {

        final ExactSkipInputStream in;
        try
        {


          // The null entry name makes the source read the file itself; the same null goes into the
          // index entry so refresh can reopen it.
          final byte[] content = classSource.source.readEntry(file.getAbsolutePath(), null);
          in = new ExactSkipInputStream(content);
          try
          {

            ClassFile cf = new ClassFile(in, parse, classSource);

            classes.put(cf.className, cf);
            ai.classFiles.add(cf);

            ai.entries.add(name);
            classSource.entries
                .put(cf.className, new ArchiveIndex.IndexEntry(file.getAbsolutePath(), null));
          }
          catch (Throwable throwable)
          {
            try
            {
              in.close();
            }
            catch (Throwable suppressed)
            {
              throwable.addSuppressed(suppressed);
            }
            throw throwable;
          }
          in.close();
        }
        catch (IOException exc)
        {

          String msg = s(46, 68, 7902) + file;
          ClassRegistry.reporter().onFailed(msg, flags, exc);
        }

      }
      else
      {
        ai.extras.add(new String[] {file.getAbsolutePath(), name});
      }
    }

  }

  public void refresh() throws IOException
  {

    // If opening or parsing throws part-way, this archive's names are already gone from classes
    // while ai.classFiles still holds the old list.
    for (ArchiveInfo ai : archives.values())
    {

      for (ClassFile cf : ai.classFiles)
      {
        classes.remove(cf.className);
      }

      ArchiveIndex index = classSource;

      {
        ArrayList<ClassFile> temp = new ArrayList<>();
        for (ClassFile cf1 : ai.classFiles)
        {
          String metSig = cf1.className;
          ClassFile cf;
          try (ExactSkipInputStream in = index.open(metSig))
          {
            // The reparse keeps each class's original lazy flag.
            cf = new ClassFile(in, cf1.lazy, index);
          }

          temp.add(cf);
          ArchiveIndex.IndexEntry val = index.entries.get(metSig);
          index.entries.remove(metSig);
          // The location moves from the old name to the parsed name; when the two names match, the
          // map ends up unchanged.
          index.entries.put(cf.className, val);

        }
        ai.classFiles = temp;
      }

      for (ClassFile c : ai.classFiles)
      {
        classes.put(c.className, c);
      }

    }

  }

  public final LoaderConfig config;
  public final Environment2 resolver;
  public final ArchiveIndex classSource;
  public final Map<String, ClassFile> classes = new HashMap<>();
  /**
   * The call sites read end-to-end ranges from 0 to 68, so changing one string shifts every later
   * range and mask pairing.
   */
  private static short encodedChars[] = {
          8076
      , 6952
      , 7013
      , 7018
      , 7015
      , 7029
      , 7029
      , 7313
      , 1414
      , 1474
      , 1481
      , 1498
      , 6613
      , 6529
      , 6546
      , 6539
      , 9095
      , 9131
      , 9142
      , 9142
      , 9137
      , 9140
      , 9136
      , 9121
      , 9120
      , 9188
      , 9125
      , 9142
      , 9127
      , 9132
      , 9133
      , 9138
      , 9121
      , 9188
      , 9122
      , 9133
      , 9128
      , 9121
      , 9214
      , 9188
      , 3696
      , 3645
      , 3634
      , 3647
      , 3629
      , 3629
      , 7837
      , 7857
      , 7852
      , 7852
      , 7851
      , 7854
      , 7850
      , 7867
      , 7866
      , 7934
      , 7869
      , 7858
      , 7871
      , 7853
      , 7853
      , 7934
      , 7864
      , 7863
      , 7858
      , 7867
      , 7908
      , 7934
  };

  // Decodes the slice [from, to) of encodedChars by XOR with mask.
  private static String s(int from, int to, int mask)
  {
    final char[] out = new char[to - from];

    for (int i = 0; i < to - from; i++)
    {
      out[i] = (char) (encodedChars[from + i] ^ mask);
    }

    return new String(out);
  }

  /**
   * Returns null for a name no archive or directory has supplied.
   */
  public ClassFile findClass(String name)
  {
    return classes.get(name);
  }

}
