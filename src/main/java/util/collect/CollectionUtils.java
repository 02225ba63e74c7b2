/*
 * Small static helpers over collections: each one walks the input once in iteration order and
 * returns a new ArrayList, HashSet or Pair of lists, leaving the input unchanged. loadingMap wraps
 * a fresh HashMap in a LoadingMap that fills itself from the loader on demand.
 */
package util.collect;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import analysis.Pair;

import app.functional.Predicate2;
import app.functional.Function2;

public class CollectionUtils {
    /**
     * Keeps, in iteration order, the elements for which test returns true; duplicates stay.
     */
    public static <X> List<X> filter(final Collection<X> collection, final Predicate2<X> predicate2) {
        final ArrayList<X> list = new ArrayList<X>();
        final Iterator<X> iterator = collection.iterator();
        while (iterator.hasNext()) {
            final X next = iterator.next();
            if (predicate2.test(next)) {
                list.add(next);
            }
        }
        return list;
    }

    /**
     * Same test as filter, but equal elements collapse into one and the HashSet gives no order.
     */
    public static <X> Set<X> filterToSet(final Collection<X> collection, final Predicate2<X> predicate2) {
        final Set hashSet = new HashSet();
        final Iterator<X> iterator = collection.iterator();
        while (iterator.hasNext()) {
            final X next = iterator.next();
            if (predicate2.test(next)) {
                hashSet.add(next);
            }
        }
        return (Set<X>)hashSet;
    }

    /**
     * Applies the function to each element in order; the result has one entry per element, nulls
     * included.
     */
    public static <X, Y> List<Y> map(final Collection<X> collection, final Function2<X, Y> function2) {
        final ArrayList<Y> list = new ArrayList<Y>();
        final Iterator<X> iterator = collection.iterator();
        while (iterator.hasNext()) {
            list.add(function2.apply((X)iterator.next()));
        }
        return list;
    }

    /**
     * The first list of the Pair holds the elements that pass the test and the second those that
     * fail, each in input order, so every element lands in exactly one of them.
     */
    public static <X> Pair<List<X>, List<X>> partition(final Collection<X> collection, final Predicate2<X> predicate2) {
        final ArrayList<X> list = new ArrayList<X>();
        final ArrayList<X> list2 = new ArrayList<X>();
        final Iterator<X> iterator = collection.iterator();
        while (iterator.hasNext()) {
            final X next = iterator.next();
            if (predicate2.test(next)) {
                list.add(next);
            }
            else {
                list2.add(next);
            }
        }
        return new Pair<List<X>, List<X>>(list, list2);
    }
    /** A map that makes and keeps the value of a key on its first read. */
    public static <X, Y> LoadingMap<X, Y> loadingMap(final Function2<X, Y> loader) {
        return new LoadingMap<X, Y>(new java.util.HashMap<X, Y>(), loader);
    }

    /** The items of the first collection that the second also holds, in the first's order. */
    public static <X> List<X> intersection(final Collection<X> first, final Collection<X> second) {
        final ArrayList<X> list = new ArrayList<X>();
        for (final X item : first) {
            // contains is called once per element of first, so its cost depends on what kind of
            // collection second is; duplicates in first are kept.
            if (second.contains(item)) {
                list.add(item);
            }
        }
        return list;
    }

    /** The first item in iteration order, or null for an empty collection. */
    public static <X> X first(final Collection<X> collection) {
        final Iterator<X> iterator = collection.iterator();
        return iterator.hasNext() ? iterator.next() : null;
    }
}
