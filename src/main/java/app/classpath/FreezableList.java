/*
 * Keeps a list in items that refuses null elements and refuses every change once frozen.
 * Subclasses watch changes through four hooks: onAdd runs after an insertion, onRemove after a
 * removal, while onSet and onClear run before the change. Freezing is one-way; setFrozen throws if
 * called twice, and release freezes and releases every Releasable element, then does nothing on
 * later calls.
 */
package app.classpath;

import app.collect.Releasable;

import app.util8.CoreUtils;

import java.util.AbstractList;
import java.util.ArrayList;

@SuppressWarnings({"null", "unused", "UnusedReturnValue", "ForLoopReplaceableByForEach"})
public class FreezableList<E> extends AbstractList<E> implements Releasable
{
    // Character table read by decode, which XORs a slice with a per-call key to build the argument
    // names and exception messages.
    private static short[] encodedStrings = {23413, 23420, 23413, 23421, 23413, 23422, 23396, 11265, 11309, 11310, 11310, 11303,
            11297, 11318, 11307, 11309, 11308, 11362, 11297, 11299, 11308, 11308, 11309, 11318, 11362, 11296, 11303,
            11362, 11300, 11312, 11309, 11320, 11303, 11308, 11372, 11362, 11362, 11264, 11303, 11362, 11313, 11319,
            11312, 11303, 11362, 11318, 11309, 11362, 11297, 11306, 11303, 11297, 11305, 11362, 11297, 11299, 11308,
            11268, 11312, 11303, 11303, 11320, 11303, 11370, 11371, 11362, 11296, 11303, 11300, 11309, 11312, 11303,
            11362, 11297, 11299, 11310, 11310, 11307, 11308, 11301, 11362, 11300, 11312, 11303, 11303, 11320, 11303,
            11370, 11371, 11374, 11362, 11309, 11312, 11362, 11319, 11313, 11303, 11362, 11318, 11306, 11303, 11362,
            11318, 11312, 11323, 11268, 11312, 11303, 11303, 11320, 11303, 11370, 11371, 11362, 11311, 11303, 11318,
            11306, 11309, 11302, 11362, 11307, 11308, 11313, 11318, 11303, 11299, 11302, 11372, 2850, 2838, 2827, 2846,
            2817, 2826, 2884, 2823, 2827, 2824, 2824, 2817, 2823, 2832, 2829, 2827, 2826, 2839, 2884, 2823, 2821, 2826,
            2826, 2827, 2832, 2884, 2822, 2817, 2884, 2825, 2827, 2816, 2829, 2818, 2829, 2817, 2816, 2890, -23986,
            -23993, -23986, -23994, -23986, -23995, -23969};
    public final ArrayList<E> items = new ArrayList<>();
    // Once true, every mutator throws IllegalStateException through checkNotFrozen; reads still
    // work.
    public boolean frozen;

    @Override
    public final void release()
    {
        if (frozen)
            return;
        freezeAll();
    }

    @Override
    public void add(int index, E element)
    {
        checkNotFrozen();
        CoreUtils.checkNotNull(element, decode(0, 7, 23312));
        // Tells onAdd whether the element was appended at the end rather than inserted.
        boolean end = index == size();
        items.add(index, element);
        onAdd(index, element, end);
    }

    public void onAdd(int index, E element, boolean end) {}
    public void onSet(int index, E element) {}
    public void onRemove(int index, E element) {}
    public void onClear() {}

    public final void setFrozen(boolean releaseAll)
    {
        // Throws on a second call; release checks frozen first, so repeated release calls are
        // harmless.
        if (frozen)
            throw new IllegalStateException(decode(7, 129, 11330));
        // Elements are released before the flag is set, so releasing an element does not see this
        // list frozen.
        if (releaseAll)
            for (E element : items)
                if (element instanceof Releasable)
                    ((Releasable) element).release();
        frozen = true;
    }

    public final void freezeAll()
    {
        setFrozen(true);
    }

    @Override
    public final boolean add(E e)
    {
        checkNotFrozen();
        // Delegates to the indexed add so the null check and onAdd hook also apply to appends.
        add(size(), e);
        return true;
    }

    @Override
    public final void clear()
    {
        checkNotFrozen();
        onClear();
        items.clear();
    }

    @Override
    public final E get(int index)
    {
        return items.get(index);
    }

    @Override
    public final E remove(int index)
    {
        checkNotFrozen();
        E old = items.remove(index);
        // onRemove is skipped when the removed element is null.
        if (old != null)
            onRemove(index, old);
        return old;
    }

    @Override
    public final boolean remove(Object o)
    {
        checkNotFrozen();
        int i = items.indexOf(o);
        // Removes only the first element equal to o, through remove(int), so onRemove still runs.
        return i >= 0 && remove(i) != null;
    }

    @Override
    public final E set(int index, E element)
    {
        checkNotFrozen();
        CoreUtils.checkNotNull(element, decode(167, 174, -24021));
        // onSet runs before items.set, so it is called even when the index is then rejected as out
        // of range.
        onSet(index, element);
        return items.set(index, element);
    }

    @Override
    public final int size()
    {
        return items.size();
    }

    public final void checkNotFrozen()
    {
        if (frozen)
            throw new IllegalStateException(decode(129, 167, 2916));
    }

    // Decodes the characters [start, end) of the table with the given key
    private static String decode(int start, int end, int key)
    {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++)
            chars[i] = (char) (encodedStrings[start + i] ^ key);
        return new String(chars);
    }
}
