/*
 * Provides an immutable empty Set as a single shared instance. Every query answers as for a set
 * with no elements, every mutator throws UnsupportedOperationException, and iteration and array
 * conversion go to a shared EmptyIterator and ArrayUtil. Messages and the toString text are built
 * by decode from one short table, using fixed ranges and keys for each call site.
 */
package app.collect2;

import app.runtime.ArrayUtil;
import app.rewrite.NodeRewriter;
import java.util.Collection;
import java.util.Iterator;

public final class EmptySet implements java.util.Set, java.io.Serializable 
{
	/**
	 * Assigned once in the static block below, after BEEFU has been initialised, so decode works
	 * for any call made through it.
	 */
	public static final EmptySet INSTANCE;	

	public final boolean contains(Object element) 
	{
		// Answers false for any argument; only a Void-typed element is also passed to
		// checkNotNullMessage.
		if (element instanceof Void) { NodeRewriter.checkNotNullMessage((Void) element, decode(153, 160, 24953)); }
		return false;
	}

	public boolean add(Object element) 
	{
		// All of add, addAll, clear, remove, removeAll and retainAll throw without looking at
		// their argument, so even addAll of an empty collection fails.
		throw new UnsupportedOperationException(decode(0, 51, 31912));
	}

	public boolean addAll(Collection elements) 
	{
		throw new UnsupportedOperationException(decode(51, 102, -19495));
	}

	public void clear() 
	{
		throw new UnsupportedOperationException(decode(102, 153, -20330));
	}

	public boolean containsAll(Collection elements) 
	{
		// A null collection is rejected before anything else. Otherwise the empty set contains
		// exactly the empty collections: an empty list gives true and a one-element list gives
		// false.
		NodeRewriter.checkNotNullMessage(elements, decode(160, 168, -2846));
		return elements.isEmpty();
	}

	public boolean equals(Object other) 
	{
		// Follows the Set contract, so this set equals any empty java.util.Set of any class.
		return (other instanceof java.util.Set) && ((java.util.Set)other).isEmpty();
	}

	public int hashCode() 
	{
		// Zero matches the Set contract's sum of element hash codes taken over no elements.
		return 0;
	}

	public boolean isEmpty() 
	{
		return true;
	}

	public Iterator iterator() 
	{
		return EmptyIterator.INSTANCE;
	}

	public boolean remove(Object element) 
	{
		throw new UnsupportedOperationException(decode(168, 219, -2448));
	}

	public boolean removeAll(Collection elements) 
	{
		throw new UnsupportedOperationException(decode(219, 270, 75));
	}

	public boolean retainAll(Collection elements) 
	{
		throw new UnsupportedOperationException(decode(270, 321, -26740));

	}

	public final int size() 
	{
		return 0;
	}

	public Object[] toArray() 
	{
		// Both toArray forms delegate to ArrayUtil, passing this set, which reports size 0.
		return ArrayUtil.toArray(this);
	}

	public Object[] toArray(Object[] array) 
	{
		return ArrayUtil.toArray(this, array);
	}

	public java.lang.String toString() 
	{
		// Decodes the two shorts at positions 321 and 322 of BEEFU.
		return decode(321, 323, 29682);
	}

	private static short[] BEEFU = new short[] {31975, 31960, 31949, 31962, 31945, 31964, 31937, 31943, 31942, 31880, 31937, 31963, 31880, 31942, 31943, 31964, 31880, 31963, 31965, 31960, 31960, 31943, 31962, 31964, 31949, 31948, 31880, 31950, 31943, 31962, 31880, 31962, 31949, 31945, 31948, 31877, 31943, 31942, 31940, 31953, 31880, 31947, 31943, 31940, 31940, 31949, 31947, 31964, 31937, 31943, 31942, -19562, -19543, -19524, -19541, -19528, -19539, -19536, -19530, -19529, -19463, -19536, -19542, -19463, -19529, -19530, -19539, -19463, -19542, -19540, -19543, -19543, -19530, -19541, -19539, -19524, -19523, -19463, -19521, -19530, -19541, -19463, -19541, -19524, -19528, -19523, -19468, -19530, -19529, -19531, -19552, -19463, -19526, -19530, -19531, -19531, -19524, -19526, -19539, -19536, -19530, -19529, -20263, -20250, -20237, -20252, -20233, -20254, -20225, -20231, -20232, -20298, -20225, -20251, -20298, -20232, -20231, -20254, -20298, -20251, -20253, -20250, -20250, -20231, -20252, -20254, -20237, -20238, -20298, -20240, -20231, -20252, -20298, -20252, -20237, -20233, -20238, -20293, -20231, -20232, -20230, -20241, -20298, -20235, -20231, -20230, -20230, -20237, -20235, -20254, -20225, -20231, -20232, 24860, 24853, 24860, 24852, 24860, 24855, 24845, -2937, -2930, -2937, -2929, -2937, -2932, -2922, -2927, -2497, -2560, -2539, -2558, -2543, -2556, -2535, -2529, -2530, -2480, -2535, -2557, -2480, -2530, -2529, -2556, -2480, -2557, -2555, -2560, -2560, -2529, -2558, -2556, -2539, -2540, -2480, -2538, -2529, -2558, -2480, -2558, -2539, -2543, -2540, -2467, -2529, -2530, -2532, -2551, -2480, -2541, -2529, -2532, -2532, -2539, -2541, -2556, -2535, -2529, -2530, 4, 59, 46, 57, 42, 63, 34, 36, 37, 107, 34, 56, 107, 37, 36, 63, 107, 56, 62, 59, 59, 36, 57, 63, 46, 47, 107, 45, 36, 57, 107, 57, 46, 42, 47, 102, 36, 37, 39, 50, 107, 40, 36, 39, 39, 46, 40, 63, 34, 36, 37, -26685, -26628, -26647, -26626, -26643, -26632, -26651, -26653, -26654, -26708, -26651, -26625, -26708, -26654, -26653, -26632, -26708, -26625, -26631, -26628, -26628, -26653, -26626, -26632, -26647, -26648, -26708, -26646, -26653, -26626, -26708, -26626, -26647, -26643, -26648, -26719, -26653, -26654, -26656, -26635, -26708, -26641, -26653, -26656, -26656, -26647, -26641, -26632, -26651, -26653, -26654, 29609, 29615};

    static {
        INSTANCE = new EmptySet();
    }

    /**
     * Returns end - start characters, each being BEEFU[start + i] XORed with key.
     */
    private static String decode(int start, int end, int key) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < end - start; i++) {
            char c = (char)(BEEFU[start + i] ^ key);
            sb.append(c);
        }
        return sb.toString();
    }
}
