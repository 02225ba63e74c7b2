package app.model4;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Objects;
import java.util.TreeMap;

import values.Site;

import base.BaseRecord;

/**
 * A collection of Manifests. The Site itself is used as the key for each
 * Manifest, thus there can be only one entry for a particular Site.
 */
public final class ManifestSet extends BaseRecord implements Comparable<ManifestSet> {

    /**
     * A shared ManifestSet that is empty.
     */
    public static final ManifestSet EMPTY;

    /**
     * The manifests, keyed to the Site for each.
     */
    public final TreeMap<Site, Manifest2> manifests;

    /**
     * Construct a new ManifestSet containing all of the manifests from the
     * *origin* plus the *addThis* Manifest.
     *
     * @param origin original set of Manifests
     * @param addThis Manifest to add
     * @return a new ManifestSet combining *origin* and *addThis*
     */
    public static ManifestSet withManifest(final ManifestSet origin, final Manifest2 addThis) {
        // The manifests are added first and the result frozen last, because the adds call
        // checkMutable. An origin that already holds the new manifest's site throws
        // IllegalArgumentException.
        final ManifestSet result = new ManifestSet();
        result.addAll(origin);
        result.addManifest(addThis);
        result.mutable = false;
        return result;
    }

    /**
     * Merge two ManifestSets into a new, combined one.
     *
     * @param one a ManifestSet to merge
     * @param two the other ManifestSet to merge
     * @return a new, combined ManifestSet; neither of the arguments will be
     * modified
     */
    public static ManifestSet merge(final ManifestSet one, final ManifestSet two) {
        // Only the new result is changed. If both sets hold the same site, the copy of two throws
        // IllegalArgumentException.
        final ManifestSet result = new ManifestSet();
        result.addAll(one);
        result.addAll(two);
        result.mutable = false;
        return result;
    }

    /**
     * Add the given Manifest to this collection. There can be only one manifest
     * per site.
     *
     * @param manifest to add
     */
    public void addManifest(final Manifest2 manifest) {
        // The null check comes before manifest.site is read. A second manifest for the same site
        // is rejected, not replaced.
        checkMutable();
        Objects.requireNonNull(manifest, decodeString(0, 18, 2468));
        final Site site = manifest.site;
        if (this.manifests.containsKey(site)) {
            throw new IllegalArgumentException(
                    androidx.activity.result.a_2.a(decodeString(18, 34, 9914))
                            .append(site.describe())
                            .toString());
        }
        this.manifests.put(site, manifest);
    }

    /**
     * Create an empty ManifestSet.
     */
    public ManifestSet() {
        // Starts mutable and empty. This constructor must not decode strings, because the static
        // block below builds EMPTY before encodedStrings is assigned.
        super(0);
        this.manifests = new TreeMap<>();
    }

    private static String decodeString(int start, int end, int key) {
        char[] result = new char[end - start];
        for (int k = 0; k < end - start; k++) {
            result[k] = (char) (encodedStrings[start + k] ^ key);
        }
        return new String(result);
    }

    /**
     * Add all of the Manifests from the given ManifestSet to this collection
     * (similar to Collection.addAll). If this collection already has an entry
     * for one of the Manifests, it will throw IllegalArgumentException.
     *
     * @param that a ManifestSet from which to copy all elements
     */
    public void addAll(final ManifestSet that) {
        // This is not atomic. If a duplicate site turns up partway through, the manifests copied
        // before it stay in this set.
        checkMutable();
        Objects.requireNonNull(that, decodeString(34, 47, 4698));
        for (final Manifest2 manifest : that.manifests.values()) {
            addManifest(manifest);
        }
    }

    @Override
    public int compareTo(final ManifestSet that) {
        // Walks both sets in site order. When every shared pair ties, the larger set sorts after
        // the smaller.
        final Iterator<Manifest2> thisIt = this.manifests.values().iterator();
        final Iterator<Manifest2> thatIt = that.manifests.values().iterator();
        while (thisIt.hasNext() && thatIt.hasNext()) {
            final Manifest2 thisManifest = thisIt.next();
            final Manifest2 thatManifest = thatIt.next();
            final int result = thisManifest.compareTo(thatManifest);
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
     * Return the Manifests in this collection.
     *
     * @return a Collection such that modifying it will throw
     * UnsupportedOperationException; the only way to change the elements in
     * this collection is via the addManifest() or addAll() methods
     */
    public Collection<Manifest2> getManifests() {
        return Collections.<Manifest2>unmodifiableCollection(this.manifests.values());
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ManifestSet)) {
            return false;
        }
        final ManifestSet that = (ManifestSet) o;
        // Two sets are equal when their site-to-manifest maps are equal.
        return this.manifests.equals(that.manifests);
    }

    @Override
    public int hashCode() {
        return this.manifests.hashCode();
    }

    /**
     * Return the number of Manifests in this collection.
     *
     * @return number of elements
     */
    public int size() {
        return this.manifests.size();
    }

    @Override
    public String toString() {
        final StringBuilder sb = androidx.activity.result.a_2.a(decodeString(47, 59, 28846));
        boolean first = true;
        // Manifests are listed in site order, with a separator only between them.
        for (final Manifest2 manifest : this.manifests.values()) {
            if (first) {
                first = false;
            } else {
                sb.append(decodeString(59, 61, 24100));
            }
            sb.append(manifest.describe());
        }
        sb.append(decodeString(61, 62, 22698));
        return sb.toString();
    }

    static {
        // Frozen here, so any add to the shared EMPTY fails checkMutable.
        EMPTY = new ManifestSet();
        EMPTY.mutable = false;
    }

    private static short[] encodedStrings = new short[]{
        (short) 2501, (short) 2506, (short) 2506, (short) 2507,
        (short) 2512, (short) 2501, (short) 2512, (short) 2509, (short) 2507, (short) 2506, (short) 2436, (short) 2457,
        (short) 2457, (short) 2436, (short) 2506, (short) 2513, (short) 2504, (short) 2504,
        (short) 9950, (short) 9935, (short) 9930, (short) 9942, (short) 9939, (short) 9945, (short) 9947, (short) 9934,
        (short) 9951, (short) 9882, (short) 9934, (short) 9923, (short) 9930, (short) 9951, (short) 9856, (short) 9882,
        (short) 4654, (short) 4661, (short) 4635, (short) 4670, (short) 4670, (short) 4730, (short) 4711, (short) 4711,
        (short) 4730, (short) 4660, (short) 4655, (short) 4662, (short) 4662, (short) 28879, (short) 28864,
        (short) 28864, (short) 28865,
        (short) 28890, (short) 28879, (short) 28890, (short) 28871, (short) 28865, (short) 28864, (short) 28893,
        (short) 28885, (short) 24072, (short) 24068, (short) 22743
    };
}
