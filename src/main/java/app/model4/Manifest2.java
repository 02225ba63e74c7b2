/*
 * Records one owner's entries on one site, with each entry keyed by its Slot in a sorted TreeMap
 * and duplicate slots refused. The sorted order drives describe, which prints the owner, the site
 * and then each key and value pair, and it drives compareTo, which orders by site, then owner,
 * then the entries pairwise. Equality and hashing use the same three parts. All message text comes
 * from slices of one XOR-encoded table.
 */
package app.model4;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Objects;
import java.util.TreeMap;

import values.Slot;
import values.Site;

import base.BaseRecord;
import base.Keyed;

/**
 * A manifest for an owner on a site, holding its entries keyed by slot.
 */
public final class Manifest2 extends BaseRecord implements Comparable<Manifest2>, Keyed {

    /**
     * The site of this manifest.
     */
    public final Site site;
    /**
     * The specific owner this manifest is about.
     */
    public final Owner owner;

    /**
     * The entries of this manifest. Each entry is mapped from its key.
     */
    public final TreeMap<Slot, ManifestEntry> entries;

    /**
     * Add a single entry to this Manifest.
     *
     * @param entry an entry to add
     */
    public void addEntry(final ManifestEntry entry) {
        // The mutability check runs before the map is touched, so a frozen manifest is never
        // changed, even partly.
        checkMutable();
        final Slot key = entry.key;
        // put would silently replace an existing entry, so an occupied slot is rejected here with
        // the decoded message followed by the key.
        if (this.entries.get(key) != null) {
            throw new IllegalArgumentException(decodeString(30, 50, 6133) + key);
        }
        this.entries.put(key, entry);
    }

    @Override
    public String describe() {
        final StringBuilder sb = new StringBuilder();
        sb.append(this.owner.label);
        sb.append(decodeString(50, 62, 9464));
        sb.append(this.site.describe());
        sb.append(decodeString(62, 64, 2302));
        boolean first = true;
        for (final ManifestEntry entry : this.entries.values()) {
            // The first flag puts a separator only between entries; an empty manifest prints its
            // header and its closing text with nothing between them.
            if (first) {
                first = false;
            } else {
                sb.append(decodeString(64, 66, 9496));
            }
            sb.append(entry.key.describe());
            sb.append(decodeString(66, 68, 605));
            sb.append(entry.value.describe());
        }
        sb.append(decodeString(68, 69, 4172));
        return sb.toString();
    }

    /**
     * Construct an empty Manifest for the specified site and owner.
     *
     * @param site owning site
     * @param owner the data owner
     */
    public Manifest2(final Site site, final Owner owner) {
        super(0);
        // Both checks run before any field is set, so a manifest never holds a null site or owner.
        Objects.requireNonNull(site, decodeString(0, 12, 2526));
        Objects.requireNonNull(owner, decodeString(12, 30, 1994));
        this.site = site;
        this.owner = owner;
        this.entries = new TreeMap<>();
    }

    @Override
    public int compareTo(final Manifest2 that) {
        // Entries are compared pairwise in slot order. When one list is a prefix of the other, the
        // longer one sorts after it: [a] against [a, b] returns -1.
        int result = this.site.compareTo(that.site);
        if (result != 0) {
            return result;
        }
        result = this.owner.compareTo(that.owner);
        if (result != 0) {
            return result;
        }
        final Iterator<ManifestEntry> thisIt = this.entries.values().iterator();
        final Iterator<ManifestEntry> thatIt = that.entries.values().iterator();
        while (thisIt.hasNext() && thatIt.hasNext()) {
            final ManifestEntry thisEntry = thisIt.next();
            final ManifestEntry thatEntry = thatIt.next();
            result = thisEntry.compareTo(thatEntry);
            if (result != 0) {
                return result;
            }
        }
        if (thisIt.hasNext()) {
            return +1;
        }
        if (thatIt.hasNext()) {
            return -1;
        }
        return 0;
    }

    /**
     * Obtain all of the entries in this Manifest.
     *
     * @return all our entries
     */
    public Collection<ManifestEntry> getEntries() {
        // This is a read-only view of the live map values, so entries added later through addEntry
        // show up in it.
        return Collections.<ManifestEntry>unmodifiableCollection(this.entries.values());
    }

    @Override
    public boolean equals(final Object o) {
        if (!(o instanceof Manifest2)) {
            return false;
        }
        final Manifest2 that = (Manifest2) o;
        // The owner is compared by reference, so two manifests are equal only when they share the
        // same Owner instance, even if another owner would compare as equal.
        return this.site.equals(that.site)
                && this.owner == that.owner
                && this.entries.equals(that.entries);
    }

    @Override
    public int hashCode() {
        int code = this.site.hashCode();
        // Each step multiplies the running code by 31 before adding the next part, so site,
        // entries and owner all affect the hash.
        code = code * 31 + this.entries.hashCode();
        code = code * 31 + this.owner.hashCode();
        return code;
    }

    @Override
    public String toString() {
        // Delegates to describe, so printing and logging give the same text.
        return describe();
    }

    /**
     * Each char is encodedStrings[start + k] ^ key. The calls read the slices [0,12), [12,30),
     * [30,50), [50,62), [62,64), [64,66), [66,68) and [68,69).
     */
    private static String decodeString(int start, int end, int key) {
        char[] result = new char[end - start];
        for (int k = 0; k < end - start; k++) {
            result[k] = (char) (encodedStrings[start + k] ^ key);
        }
        return new String(result);
    }

    /**
     * This table comes after the methods in the source, but it is read only by constructors and
     * instance methods, which run after class initialization has filled it.
     */
    private static short[] encodedStrings = new short[]{
        (short) 2474, (short) 2471, (short) 2478, (short) 2491,
        (short) 2558, (short) 2531, (short) 2531, (short) 2558, (short) 2480, (short) 2475, (short) 2482, (short) 2482,
        (short) 1980, (short) 1955, (short) 1977, (short) 1955, (short) 1960, (short) 1955, (short) 1958, (short) 1955,
        (short) 1982, (short) 1971, (short) 2026, (short) 2039, (short) 2039, (short) 2026, (short) 1956, (short) 1983,
        (short) 1958, (short) 1958,
        (short) 6043, (short) 6036, (short) 6040, (short) 6032, (short) 6101, (short) 6036, (short) 6041, (short) 6023,
        (short) 6032, (short) 6036, (short) 6033, (short) 6028, (short) 6101, (short) 6036, (short) 6033, (short) 6033,
        (short) 6032, (short) 6033, (short) 6095, (short) 6101,
        (short) 9429, (short) 9369, (short) 9366, (short) 9366, (short) 9367, (short) 9356, (short) 9369, (short) 9356,
        (short) 9361, (short) 9367, (short) 9366, (short) 9432, (short) 2270, (short) 2181, (short) 9524, (short) 9528,
        (short) 615, (short) 637, (short) 4145
    };
}
