/*
 * Reacts to range events of a fixed set of event kinds by dropping cached state that belongs to
 * the session's owner. For a matching event it builds a key from the second and third names and
 * removes that key from the pending map. It also clears the data of any entry under that key in
 * the active map. Both maps are the caller's own objects, so the caller sees these changes.
 */
package app.transfer;

import app.extraction.CacheEntry;
import app.extraction.ExtractionSession;
import app.location.TaggedNode;
import app.model2.NameTriple;

import data.index.EventKind;

import java.util.Map;

public final class CacheEvictionListener extends TaggedNode {
    private static short[] ENCODED_STRINGS = {10863};
    public final ExtractionSession session;

    public final Map pending, active;

    public CacheEvictionListener(ExtractionSession session, Map pending, Map active) {
        super(6, null);
        this.session = session;
        this.pending = pending;
        this.active = active;
    }

    @Override
    public void reportRange(EventKind id, int depth, int unit, NameTriple data) {
        // Only ordinals 97 to 103 act; every other kind falls to default and is ignored.
        switch (id.ordinal()) {
        case 97:
        case 98:
        case 99:
        case 100:
        case 101:
        case 102:
        case 103:
            if (data.first.equals(session.owner)) {
                // The separator comes from one decoded character, so the key reads second,
                // separator, third.
                String key = data.second + decode(0, 1, 10837) + data.third;
                pending.remove(key);
                CacheEntry release = (CacheEntry) active.get(key);
                // The active entry stays in the map with its data nulled; a missing entry is
                // skipped.
                if (release != null)
                    release.data = null;
            }
            break;
        default:
            break;
        }
    }

    /**
     * Each char is the stored short XOR key, taken from start inclusive to end exclusive.
     */
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++)
            chars[i] = (char) (ENCODED_STRINGS[start + i] ^ key);
        return new String(chars);
    }
}
