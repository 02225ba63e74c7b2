/*
 * Serves NamedNodes for a position by searching sorted RangeEntry records for that position's
 * file, and falls back to a delegate store when no entry applies. A node built from an entry is
 * cached in loaded, so each entry yields one node object. insertNode checks both the cache and the
 * delegate's nodes so it can choose a name that is not yet in use. Entries are grouped by file and
 * ordered by EntryComparator on file, then start.
 */
package app.graph4;

import androidx.appcompat.widget.y_2;

import app.records.RangeEntry;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import analysis.Checks;
import text.Descriptors;
import app.output.ClassNameUtil;
import app.serial.Table;

/**
 * A NodeStore optimization that maintains a cache of NamedNodes
 * with a fast way of finding a node from a given position.
 */
public class PageCache implements NodeStore {
    /**
     * Receives the createNode calls the entry index cannot answer, and every addNote call.
     */
    public final NodeStore delegate = new y_2(13);
    public final EntryComparator comparator = new EntryComparator();
    /**
     * Each per-file set is ordered by the comparator; entries with the same file and start compare
     * equal, so the set keeps only the first one added.
     */
    public final Map<Integer, TreeSet<RangeEntry>> entriesByFile = Checks.lazyMap(
            position -> new TreeSet<>(comparator));
    /**
     * Cache from entry to the node built for it; getNodes reports only these nodes.
     */
    public final Map<RangeEntry, NamedNode> loaded = new HashMap<>();
    public final Table stringTable;

    /**
     * Constructor.
     */
    public PageCache(List<RangeEntry> sortedEntries, Table stringTable) {
        // Input order does not matter, because each TreeSet sorts by file and start.
        for (final RangeEntry entry : sortedEntries) {
            entriesByFile.get(entry.file).add(entry);
        }
        this.stringTable = stringTable;
    }

    @Override
    public NamedNode createNode(int minPrecedence, IntRange path, long position, boolean limitToFile) {
        // Positive precedences are shifted up by two and all others become 0, so 3 gives 5 while 0
        // or -1 give 0. The delegate also receives slack rather than minPrecedence.
        final int slack = minPrecedence > 0 ? minPrecedence + 2 : 0;
        // The low 32 bits of position select the file.
        final int file = (int)position;
        if (!limitToFile && entriesByFile.containsKey(file)) {
            final RangeEntry searchEntry = new RangeEntry(slack, 1, -1, -1, (short)file);
            final TreeSet<RangeEntry> entries = entriesByFile.get(file);
            // floor returns the greatest entry that is not above the probe in file-then-start
            // order.
            final RangeEntry foundEntry = entries.floor(searchEntry);
            // The entry is accepted when slack is at most its start plus length, or when some
            // entry at or above the probe exists; otherwise the delegate answers.
            if (foundEntry != null && (slack <= foundEntry.start + foundEntry.length || entries.ceiling(searchEntry) != null)) {
                NamedNode foundNode = loaded.get(foundEntry);
                if (foundNode == null) {
                    final String fqn = stringTable.constAt(foundEntry.nameIndex).text;
                    // Names that fail the check become NamedTag nodes, and valid ones become
                    // NamedVersion nodes carrying the entry's file.
                    if (!ClassNameUtil.isValidName(fqn)) {
                        final String availableClassTitle = decodeString(0, 4, 1881);
                        final NamedTag tag = new NamedTag(fqn);
                        // Only a name equal to one fixed string, with path.end equal to 0, gets
                        // its name set and is marked overridden.
                        if (fqn.equals(availableClassTitle) && path.end == 0) {
                            tag.name = availableClassTitle;
                            tag.overridden = true;
                        }
                        foundNode = tag;
                    }
                    else {
                        foundNode = new NamedVersion(fqn, foundEntry.file, 0);
                    }
                    loaded.put(foundEntry, foundNode);
                }
                return foundNode;
            }
        }
        return delegate.createNode(slack, path, file, limitToFile);
    }

    @Override
    public void insertNode(final NamedNode node) {
        // Names from the cache and from the delegate share one map; a repeated name just replaces
        // the earlier node, because only the keys are checked.
        final Map<String, NamedNode> nodeFingerprints = new HashMap<>();
        for (final NamedNode n : loaded.values()) {
            nodeFingerprints.put(n.getName(), n);
        }
        for (final NamedNode n : delegate.getNodes()) {
            nodeFingerprints.put(n.getName(), n);
        }
        int counter = 2;
        String baseName = node.getName();
        // A name that matches the fixed pattern is split into a base (group 1) and a trailing
        // number (group 2), and counting resumes one past that number.
        final Matcher m = Pattern.compile(decodeString(4, 23, 9299)).matcher(baseName);
        if (m.matches()) {
            baseName = m.group(1);
            counter = Integer.parseInt(m.group(2)) + 1;
        }
        // Tries counters upward until Descriptors.concat gives an unused name. A group 2 of 4
        // starts at 5, and if the name for 5 is taken, 6 is tried. Names that do not match start
        // at 2. The node is renamed only and is not added to either store.
        while (true) {
            final String name = Descriptors.concat(baseName, counter);
            if (!nodeFingerprints.containsKey(name)) {
                node.setName(name);
                break;
            }
            ++counter;
        }
    }

    @Override
    public List<NamedNode> getNodes() {
        // Returns a fresh list, so callers can change it without touching the cache; nodes held by
        // the delegate are not included.
        return new ArrayList<>(loaded.values());
    }

    /**
     * Encoded fragments
     */
    private static short[] encoded = {1837, 1841, 1840, 1834, 9229, 9339, 9341, 9337, 9224, 9229, 9231, 9271, 9230, 9336, 9338, 9339, 9224, 9231, 9271, 9230, 9336, 9338, 9335};

    /**
     * Decodes a string from a key
     */
    private static String decodeString(int start, int end, int key) {
        final char[] chars = new char[end - start]; 
        // Each output char is the XOR of one encoded entry in start..end-1 with key.
        for (int i=0; i < end - start; i++) {
            chars[i] = (char)(encoded[start + i] ^ key);
        }
        return new String(chars);
    }

    @Override
    public void addNote(IntRange path, long position, String item) {
        delegate.addNote(path, position, item);
    }

    /**
     * Compares range entries by file, then by start position.
     */
    public static class EntryComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            final RangeEntry e1 = (RangeEntry)o1;
            final RangeEntry e2 = (RangeEntry)o2;
            // Orders by file first, then by start, by subtracting the fields.
            final int f = e1.file - e2.file;
            if (f == 0) {
                return e1.start - e2.start;
            }
            return f;
        }
    }
}
