/*
 * Loads class bytes from files into a DataBuffer and remembers what it finds. check is the entry
 * point: it validates its arguments, tries a suffixed name as a file path, rejects rooted paths,
 * then calls searchDirectories with a slash-separated name. searchDirectories tries the remembered
 * file for the class, then the remembered directories of its package and enclosing packages, then
 * the delegate, then paths built from the name. Each of these ends in loadFromFile, which reads
 * through readFile, reads the class name from the header and records the file in classFiles and
 * its directories in directories, so later lookups reuse them.
 */
package app.classpath;

import app.types.CheckNameEntryAware;
import app.types.DataBuffer;
import app.types.DefaultClassFinder;

import app.collect.CaseSensitivity;
import app.collect.Strings;

import app.io2.FileSeparators;

import analysis.frame.ClassFile;

import app.util8.CoreUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/** A class finder which works on the file system. It remembers the file
 *  of each class found, and per package the directories seen so far. */
public class FileClassFinder implements CheckNameEntryAware
{
    /**
     * Character table read by decode, which XORs a slice with a per-call key to build the log
     * texts, argument names and the six-character file suffix used below.
     */
    private static short[] encodedStrings = {662, 667, 658, 647, 684, 643, 655, 647, 685, 656, 690, 643, 662, 650, 3671, 3648, 3667,
            3667, 3664, 3655, 4683, 4734, 4734, 4719, 4711, 4730, 4734, 4707, 4708, 4717, 4650, 4734, 4709, 4650, 4710,
            4709, 4715, 4718, 4650, 4734, 4723, 4730, 4719, 4656, 4650, 2324, 2324, 2324, 9573, 9512, 9511, 9514, 9528,
            9528, 5494, 5473, 5484, 5493, 5477, 5337, 5343, 5324, 5324, 5315, 5330, 1109, 6769, 6742, 6750, 6747, 6738,
            6739, 6679, 6723, 6744, 6679, 6747, 6744, 6742, 6739, 6679, 6723, 6734, 6727, 6738, 6669, 6679, 2254, 4128,
            4098, 4127, 4114, 4121, 4126, 4119, 4176, 4118, 4127, 4098, 4176, 4118, 4121, 4124, 4117, 4170, 4176, 9351,
            9351, 9351, 2608, 2685, 2674, 2687, 2669, 2669, 8643, 8660, 8665, 8640, 8656, 3553, 3574, 3582, 3580, 3557,
            3574, 3536, 3579, 3570, 3553, 3552, 2709, 2694, 2694, 2709, 2701, 3198, 3155, 3162, 3151, 3082, 3142, 3141,
            3147, 3150, 3151, 3150, 3082, 3148, 3160, 3141, 3143, 3082, 5049, 2826, 2887, 2888, 2885, 2903, 2903, 2385,
            2428, 2421, 2400, 2341, 2409, 2410, 2404, 2401, 2400, 2401, 2341, 2403, 2423, 2410, 2408, 2341, 9406};
    public static final Logger LOG = Logger.getLogger(FileClassFinder.class.getSimpleName());
    /**
     * Maps a slash-separated package name ("" for the default package) to the directories that
     * held its classes; the linked set keeps first-seen order for searching and drops duplicates.
     */
    public final Map<String, LinkedHashSet<File>> directories = new LinkedHashMap<>();
    /**
     * Maps the class name read from a file's header to that file, so searchDirectories can reread
     * it directly on the next lookup.
     */
    public final Map<String, File> classFiles = new LinkedHashMap<>();

    /**
     * Consulted by searchDirectories only after every remembered file and directory has failed.
     */
    public final CheckNameEntryAware delegate = new DefaultClassFinder();

    /**
     * Returns true and records the file only if it could be read and either sits at the path
     * implied by the class name or holds the expected class; with checkName false or a null
     * expectedName, the name from the header decides.
     */
    public final boolean loadFromFile(String expectedName, String canonicalPath, DataBuffer buffer, boolean checkName)
    {
        String className = expectedName;
        File file = new File(canonicalPath);
        if (!readFile(file, buffer))
            return false;
        String name = null;
        // Read the class's own name if the data is a class file
        if ((buffer.readInt() & 0xFFFFFFFFL) == 0xCAFEBABEL)
        {
            buffer.readUnsignedShort(); // skip minor
            buffer.readUnsignedShort(); // skip major
            // The version shorts are consumed first, so this read starts at the data ClassFile
            // parses, after which the next short is the access flags.
            ClassFile stub = ClassFile.read(buffer);
            buffer.readUnsignedShort(); // skip access flags
            // this_class
            ClassFile.ClassFileEntry entry = (ClassFile.ClassFileEntry) stub.getEntry(buffer.readUnsignedShort());
            // Rewinds so that a caller receives the buffer from its first byte.
            buffer.seek(0);
            name = entry.getName();
        }
        // check passes a null expectedName, so the header name is used; if the data had no class
        // header, name is still null and the next test rejects it.
        if (!checkName || expectedName == null)
            className = name;
        if (className == null)
            return false;
        boolean checked = Strings.equals(name, expectedName);
        // For className "a/b/C" on Unix, a path such as "/src/a/b/C" plus the suffix matches.
        boolean directoryMatch = canonicalPath.endsWith(className.replace('/', File.separatorChar) + decode(109, 115, 2590));
        // Reject a file that neither sits at the expected path nor holds the expected class
        if (expectedName != null && !directoryMatch && !checked)
        {
            buffer.reset(0);
            return false;
        }
        // Remember the directory of this file under its package
        int slash = className.lastIndexOf('/');
        // The package part of the name, e.g. "a/b/C" gives "a/b"; a name with no slash falls in
        // the default package "".
        String canonicalClassName = slash >= 0 && slash < className.length()
                                    ? className.substring(0, slash) : "";
        File dir = file.getParentFile();
        if (dir != null && dir.exists())
        {
            LinkedHashSet<File> dirs = directories.get(canonicalClassName);
            if (dirs == null) directories.put(canonicalClassName, dirs = new LinkedHashSet<>());
            // Ancestors are walked only when this directory is new for the package and the file
            // sits at its expected path.
            if (dirs.add(dir) && directoryMatch)
            {
                // Also remember the ancestors whose names match the package's trailing segments
                try
                {
                    String canon = dir.getCanonicalPath();
                    // Strip trailing separators
                    char[] separators = {FileSeparators.dirSeparator, FileSeparators.altSeparator};
                    int end = canon.length();
                    trim:
                    while (end > 0)
                    {
                        char last = canon.charAt(end - 1);
                        for (char separator : separators)
                            if (last == separator)
                            {
                                end--;
                                continue trim;
                            }
                        break;
                    }
                    if (end != canon.length())
                        canon = canon.substring(0, end);
                    // Forward slashes let the loop below split and compare names the same way on
                    // every platform.
                    canon = canon.replace('\\', '/');
                    dir = new File(canon);
                    // Example: dir "/x/a/b" with package "a/b" matches segment "b", so "/x/a" is
                    // recorded under "a"; "a" has no slash, so the loop ends there.
                    while (true)
                    {
                        slash = canonicalClassName.lastIndexOf('/');
                        if (slash < 0 || !dir.exists() || slash >= canonicalClassName.length() - 1 ||
                            !Strings.equalsWith(dir.getName(), canonicalClassName.substring(slash + 1), CaseSensitivity.CASE_SENSITIVE))
                            break;
                        canonicalClassName = canonicalClassName.substring(0, slash);
                        dir = dir.getParentFile();
                        dirs = directories.get(canonicalClassName);
                        if (dirs == null) directories.put(canonicalClassName, dirs = new LinkedHashSet<>());
                        // Stops at an ancestor already recorded under that package.
                        if (!dirs.add(dir)) break;
                    }
                }
                catch (IOException ignored)
                { /**/ }
            }
        }
        // Recorded under the header name, so a file found through a fallback path is reused
        // directly next time.
        classFiles.put(name, file);
        if (LOG.isLoggable(Level.FINE))
            LOG.fine(decode(136, 153, 3114) + file.getAbsolutePath() + decode(153, 154, 5015));
        return true;
    }

    /**
     * Returns true once buffer holds the bytes of canonicalClassName from any of the sources tried
     * below, in order.
     */
    public final boolean searchDirectories(String canonicalClassName, DataBuffer buffer)
    {
        // See if we already remember the file associated with the class
        String name = canonicalClassName, baseName;
        // A remembered file that has since vanished or cannot be read falls through to the
        // directory search.
        File file = classFiles.get(canonicalClassName);
        String suffix = decode(154, 160, 2852);
        if (file == null || !readFile(file, buffer))
        {
            // Otherwise try the remembered directories of the class's package,
            // then of each enclosing package with the remainder as a relative path
            int slash = name.lastIndexOf('/');
            if (slash >= 0 && slash < name.length())
            {
                baseName = name.substring(slash + 1);
                name = name.substring(0, slash);
            }
            else
            {
                baseName = name;
                name = "";
            }
            // For "a/b/C" this tries the directories of "a/b" with "C" plus the suffix, then those
            // of "a" with "b/C"; the default package is searched only for names without a slash.
            while (true)
            {
                LinkedHashSet<File> dirs = directories.get(name);
                if (dirs != null)
                    for (File dir : dirs)
                        if (loadFromFile(canonicalClassName,
                                new File(dir, baseName + suffix).getAbsolutePath(), buffer, true))
                            return true;
                slash = name.lastIndexOf('/');
                if (slash <= 0)
                    break;
                baseName = name.substring(slash + 1) + "/" + baseName;
                name = name.substring(0, slash);
            }
        }
        else
        {
            if (LOG.isLoggable(Level.FINE))
                LOG.fine(decode(160, 177, 2309) + file.getAbsolutePath() + decode(177, 178, 9360));
            return true;
        }
        boolean checkName = true;
        if (delegate.check(canonicalClassName, buffer))
            return true;
        // Try the path derived from the class name, then its last segment alone
        name = canonicalClassName.replace('/', File.separatorChar) + suffix;
        // Passes false, so the header name, not the expected one, decides the path match for this
        // path relative to the working directory.
        if (loadFromFile(canonicalClassName, name, buffer, !checkName))
            return true;
        // Last resort: only the final segment, e.g. "C" plus the suffix, with the name checked
        // against the header.
        int slash = name.lastIndexOf(File.separatorChar);
        return slash >= 0 && loadFromFile(
                canonicalClassName, name.substring(slash + 1), buffer, checkName);
    }

    /**
     * Fills buffer from the start with the whole file and rewinds it; returns false for a missing
     * file, a directory or an I/O failure.
     */
    public final boolean readFile(File file, DataBuffer buffer)
    {
        if (LOG.isLoggable(Level.FINER))
            LOG.finer(decode(88, 106, 4208) + file.getAbsolutePath() + decode(106, 109, 9385));
        if (!file.exists() || file.isDirectory())
            return false;
        try (var input = new FileInputStream(file))
        {
            // The byte count from available() is taken as the file length and read in a loop,
            // since one read may return fewer bytes.
            int remaining = input.available();
            buffer.seek(0);
            buffer.reset(remaining);
            while (remaining > 0)
            {
                int read = input.read((byte[]) buffer.storage, buffer.position, remaining);
                if (read < 0)
                    break;
                remaining -= read;
                int position = buffer.position + read;
                int limit = buffer.limit;
                // Reading past the buffer's limit throws BufferUnderflowException, which the
                // IOException handler does not catch, so it reaches the caller.
                if (position > limit)
                {
                    buffer.position = limit;
                    throw new BufferUnderflowException();
                }
                buffer.position = position;
            }
            buffer.seek(0);
        }
        catch (IOException ignored)
        {
            return false;
        }
        return true;
    }

    @Override
    public boolean check(String canonicalClassName, DataBuffer buffer)
    {
        CoreUtils.checkNotNull(canonicalClassName, decode(0, 14, 738));
        CoreUtils.checkNotNull(buffer, decode(14, 20, 3637));
        {
            Logger log = LOG;
            if (log.isLoggable(Level.FINE))
                log.fine(decode(20, 45, 4618) + canonicalClassName + decode(45, 48, 2362));
        }
        String suffix = decode(48, 54, 9547);
        // Negative when the name is shorter than the suffix, which makes directoryMatch false.
        int offset = canonicalClassName.length() - suffix.length();
        boolean directoryMatch = offset >= 0 &&
                Strings.regionMatches(canonicalClassName, offset, suffix, 0, suffix.length(), CaseSensitivity.CASE_SENSITIVE);
        // A name with the suffix is first tried as a file path
        if (directoryMatch && loadFromFile(null, canonicalClassName, buffer, true))
            return true;
        char sep = FileSeparators.dirSeparator;
        // An absolute or drive-rooted path is not a class name
        boolean isPath = !Strings.isNullOrEmpty(canonicalClassName) &&
                (canonicalClassName.charAt(0) == sep || canonicalClassName.charAt(0) == FileSeparators.altSeparator ||
                        (FileSeparators.isWindows && canonicalClassName.length() > 1 &&
                                canonicalClassName.charAt(1) == FileSeparators.pathSeparator));
        if (isPath)
        {
            Logger log = LOG;
            if (log.isLoggable(Level.FINER))
                log.finer(decode(66, 87, 6711) + canonicalClassName + decode(65, 66, 1147));
            return false;
        }
        // Example: "a/b/C" plus the suffix becomes "a/b/C" by dropping six characters; "a.b.C"
        // becomes "a/b/C".
        String name = directoryMatch
                      ? canonicalClassName.substring(0, canonicalClassName.length() - 6)
                      : canonicalClassName.replace('.', '/');
        if (searchDirectories(name, buffer))
            return true;
        // File-based lookup didn't find it
        if (directoryMatch)
        {
            Logger log = LOG;
            if (log.isLoggable(Level.FINER))
                log.finer(decode(66, 87, 6711) + canonicalClassName + decode(65, 66, 1147));
            return false;
        }
        // Retry with each remaining slash replaced, from the last one backwards
        int slash;
        // Each pass replaces the last remaining slash with a one-character separator, e.g. "a/b/C"
        // is tried as "a/b" plus separator plus "C", then with both slashes replaced.
        while ((slash = name.lastIndexOf('/')) != -1)
        {
            name = name.substring(0, slash) + decode(87, 88, 2282) + name.substring(slash + 1);
            if (searchDirectories(name, buffer))
                return true;
        }
        if (LOG.isLoggable(Level.FINER))
            LOG.finer(decode(66, 87, 6711) + canonicalClassName + decode(65, 66, 1147));
        return false;
    }

    // Decodes the characters [start, end) of the table with the given key
    private static String decode(int start, int end, int key)
    {
        // Each output char is the table entry at start + i XORed with key, giving end - start
        // chars.
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++)
            chars[i] = (char) (encodedStrings[start + i] ^ key);
        return new String(chars);
    }
}
