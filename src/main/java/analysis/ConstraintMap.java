package analysis;

import app.functional.BiPredicate;

import java.util.BitSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Keeps two per-key marker maps, primary and secondary, plus an alias map. The alias map decides
 * which keys keys() reports and which secondary entries merges may write.
 */
public class ConstraintMap<KEYTYPE> {

    public final Map<KEYTYPE, Marker> primary;
    public final Map<KEYTYPE, Marker> secondary;

    public final Map<KEYTYPE, KEYTYPE> aliases;

    /** The places this map has a version for. */
    public Set<KEYTYPE> getKeys() {
        return primary.keySet();
    }

    public ConstraintMap() {
        this.primary = new HashMap<>();
        this.secondary = new HashMap<>();
        this.aliases = new HashMap<>();
    }

    /**
     * Helper method for assembling primary and secondary constraints.
     *   1. if there are no existing constraints (i.e. this is the first assembly), then assemble.
     *   2. if there is a pre-existing constraint.
     *          a. if the pre-existing is the same type as the latest, then merge with .or() clause.
     *          b. if the pre-existing is a diff type as latest, mark "empty".
     * @param map the map to merge into
     * @param name the key into the map
     * @param filter - this is the constraint, that is, the filter being applied.
     * @return - true iff something changed.
     */
    public final boolean mergeEntry(Map<KEYTYPE, Marker> map, KEYTYPE name, Marker filter) {

        // The first marker for a key is stored as given and counts as a change.
        if (!map.containsKey(name)) {
            map.put(name, filter);
            return true;
        }

        Marker otra;
        Marker preexisting = map.get(name);
        // Markers of the same type are unioned bit by bit. Markers of different types collapse to
        // Marker.EMPTY.
        if (preexisting.type == filter.type) {
            if (preexisting.bits.equals(filter.bits)) {
                otra = preexisting;
            } else {
                // The bits are cloned so the stored marker is replaced, not mutated. Copies made
                // by the copy constructor share Marker instances with their source.
                BitSet bitset = (BitSet) preexisting.bits.clone();
                bitset.or(filter.bits);
                otra = new Marker(bitset, preexisting.type);
            }
        }
        else {
            otra = Marker.EMPTY;
        }
        // A change is reported only when the result differs by equals. For example, merging bits
        // {1} into {1,2} of the same type leaves {1,2}, so this returns false.
        if (!otra.equals(preexisting)) {
            map.put(name, otra);
            return true;
        }
        return false;
    }

    /**
     * The marker goes into secondary only, and the key is aliased to itself. mergeFrom never
     * overwrites it, and mergeWith updates its secondary only when the discriminator accepts the
     * key.
     */
    public ConstraintMap(KEYTYPE key, Filter<KEYTYPE, ?> filter) {
        Marker marker = filter.apply(key);
        this.primary = new HashMap<>();
        this.secondary = new HashMap<>();
        this.secondary.put(key, marker);
        this.aliases = new HashMap<>();
        this.aliases.put(key, key);
    }

    /**
     * Both maps start with the same markers, and there are no aliases.
     */
    public ConstraintMap(Map<KEYTYPE, Marker> preconstrainted) {
        this.primary = new HashMap<>();
        this.secondary = new HashMap<>();
        this.aliases = new HashMap<>();
        this.primary.putAll(preconstrainted);
        this.secondary.putAll(preconstrainted);
    }

    /**
     * The copy gets new maps but shares Marker values with the source.
     */
    public ConstraintMap(ConstraintMap<KEYTYPE> preconstrainted) {
        this.aliases = new HashMap<>();
        this.aliases.putAll(preconstrainted.aliases);

        this.primary = new HashMap<>();
        this.primary.putAll(preconstrainted.primary);

        this.secondary = new HashMap<>();
        this.secondary.putAll(preconstrainted.secondary);
    }

    private static short[] scrambled = new short[]{19335, 21849, 24298, 24295, 24308, 24298};
    private static String decode(int start, int end, int mask) {
        char[] script = new char[end-start];
        for (int i = 0; i < end-start; ++i) {
            script[i] = (char)(scrambled[start+i] ^ mask);
        }
        return new String(script);
    }

    /**
     * Secondary entries of non-aliased keys are overwritten, not merged. Primary is untouched and
     * no change flag is returned.
     */
    public final void mergeFrom(Map<KEYTYPE, Marker> from) {
        for (Map.Entry<KEYTYPE, Marker> marker : from.entrySet()) {
            KEYTYPE key = marker.getKey();
            Marker filter = marker.getValue();
            if (!this.aliases.containsKey(key)) {
                this.secondary.put(key, filter);
            }
        }
    }

    /**
     * Only aliased keys are returned. Keys present only in primary or secondary are not.
     */
    public Set<KEYTYPE> keys() { return this.aliases.keySet(); }

    public Marker getPrimary(KEYTYPE key) {
        return this.primary.get(key);
    }

    public Marker getSecondary(KEYTYPE key) {
        return this.secondary.get(key);
    }

    /**
     * Return true iff this key's primary constraint in "this" equals or covers its secondary
     * constraint in "other". For the case where neither has an entry, this returns true.
     * @param key key to get
     * @param other other ConstraintMap to check
     */
    public boolean isSameInPrimary(KEYTYPE key, ConstraintMap<KEYTYPE> other) {
        // This compares this primary against the other map's secondary.
        Marker mine = this.primary.get(key);
        Marker theirs = other.secondary.get(key);
        // If exactly one side has an entry, the result is false.
        if ((mine == null) && (theirs == null)) return true;
        if ((mine != null) && (theirs != null)) {
            if (mine.equals(theirs)) return true;
            if (mine.covers(theirs)) return true;
        }
        return false;
    }

    /**
     * Return true iff this key's secondary constraint in "this" equals or covers its secondary
     * constraint in "other". For the case where neither has an entry, this returns true.
     * @param key key to get
     * @param other other ConstraintMap to check
     */
    public boolean isSameInSecondary(KEYTYPE key, ConstraintMap<KEYTYPE> other) {
        Marker mine = this.secondary.get(key);
        Marker theirs = other.secondary.get(key);
        if ((mine == null) && (theirs == null)) return true;
        if ((mine != null) && (theirs != null)) {
            if (mine.equals(theirs)) return true;
            if (mine.covers(theirs)) return true;
        }
        return false;
    }


    /**
     * Merge ConstraintMap<KEYTYPE> other with this, and testify whether any changes.
     */
    public boolean isChangedBy(ConstraintMap<KEYTYPE> other) {
        // With a null discriminator, aliased keys never have their secondary merged.
        return this.mergeWith(other, null);
    }

    /**
     * Merge ConstraintMap<KEYTYPE> other with this, and testify whether any changes.
     * @param discriminator If you wish to preserve secondary aliasing, the discriminator decides which keys to preserve.
     */
    public boolean mergeWith(ConstraintMap<KEYTYPE> other, BiPredicate<KEYTYPE, KEYTYPE> discriminator) {
        // Only other.secondary is read. Its primary and aliases play no part.
        boolean result = false;

        //
        //  START WITH THE SECONDARIES
        //

        for (Map.Entry<KEYTYPE, Marker> otherEntry : other.secondary.entrySet()) {
            KEYTYPE key = otherEntry.getKey();
            Marker otherFilter = otherEntry.getValue();

            //
            //  EVALUATE A POTENTIAL CHANGE TO PRIMARY
            //
            boolean primaryChanged = mergeEntry(this.primary, key, otherFilter);

            //
            //  EVALUATE A POTENTIAL CHANGE TO SECONDARY
            //      - unless this map has an alias for the key that the discriminator does not preserve.
            //
            boolean secondaryChanged = false;
            // The merge into primary always happens. An aliased key merges into secondary only if
            // the discriminator accepts (key, alias) and the incoming marker is not the EMPTY
            // instance, compared by reference.
            if (!this.aliases.containsKey(key) || (discriminator != null && discriminator.test(key, this.aliases.get(key)) && otherFilter != Marker.EMPTY)) {
                secondaryChanged = mergeEntry(this.secondary, key, otherFilter);
            }

            //
            //   WE DETECT A CHANGE IF EITHER PRIMARY IS CHANGED, OR SECONDARY IS CHANGED
            //
            if (primaryChanged || secondaryChanged) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public String toString() {
        // Primary entries are written first, then a separator, then secondary entries, each in
        // HashMap iteration order.
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<KEYTYPE, Marker> entry : this.primary.entrySet()) {
            sb.append(entry.getKey()).append(ConstraintMap.decode(1, 2, 21785)).append(entry.getValue()).append(ConstraintMap.decode(0, 1, 19367));
        }
        sb.append(ConstraintMap.decode(2, 6, 24266));
        for (Map.Entry<KEYTYPE, Marker> entry : this.secondary.entrySet()) {
            sb.append(entry.getKey()).append(ConstraintMap.decode(1, 2, 21785)).append(entry.getValue()).append(ConstraintMap.decode(0, 1, 19367));
        }
        return sb.toString();
    }
}
