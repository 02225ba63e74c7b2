/*
 * Builds a deduplicated list of strings from several byte sources. Each entry holds a string's
 * record position and its source. Strings are read through 32-byte index records. Each onItem
 * visit is then fanned out to every entry's source.
 */
package data.index;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.frame.Frame;

public class UniqueStringIndex implements FrameVisitor {

    public final List<ByteArraySource> buffers = new ArrayList<>();
    public final List<IndexEntry> entries = new ArrayList<>();

    /**
     * Sources are scanned in collection order, so a string present in several sources keeps only
     * its first source and position.
     */
    public UniqueStringIndex(Collection<ByteArraySource> buffers) {
        this.buffers.addAll(buffers);
        Set<String> mark = new HashSet<>();
        for (ByteArraySource buffer : this.buffers) {
            List<String> strings = new ArrayList<>(buffer.count);
            ByteBuffer indexBuffer = buffer.indexBuffer;
            for (int i = 0; i < buffer.count; i++) {
                ((Buffer) indexBuffer).position((i * 32));
                strings.add(buffer.readString(indexBuffer.getInt()));
            }
            for (int i = 0; i < strings.size(); i++) {
                String s = strings.get(i);
                // Set.add returns false for a string already seen, so repeats within or across
                // sources add no entry.
                if (mark.add(s)) {
                    entries.add(new IndexEntry(i, buffer, s));
                }
            }
        }
    }

    public static class IndexEntry {
        public int index;
        public ByteArraySource buffer;

        /**
         * The string is used only for deduplication and is not stored.
         */
        public IndexEntry(int index, ByteArraySource buffer, String string) {
            this.index = index;
            this.buffer = buffer;
        }
    }

    @Override
    public void onItem(Frame frame, int index) {
        int size = entries.size();
        for (int i = 0; i < size; i++) {
            IndexEntry entry = entries.get(i);
            entry.buffer.visit(frame, entry.index, index);
        }
    }
}
