package model;

import java.util.HashSet;
import java.util.Set;

import app.router.Marker;

/**
 * A region between a start and an end marker, together with the sets of markers entering and
 * leaving it.
 */
public final class Scope {
    /**
     * Encoded string data, read through {@link #decode(int, int, int)}.
     */
    private static short[] encoded = {18769, 18814, 18769, 18806, 18814, 18807, 18722, 18744, 18796, 18800, 18813, 18806,
            18722, 18744, 18549, 18553, 18492, 18485, 18474, 18492, 18531, 18553};

    public Marker target;

    @Deprecated
    public Marker alias;

    public final Tracker parent;

    public final Marker start;

    public final Marker end;

    public final Set<Marker> incoming;

    public final Set<Marker> outgoing;

    public Scope(Tracker parent, Marker start, Marker end) {
        // Starts with fresh empty sets that belong to this scope alone.
        this(parent, start, end, new HashSet<>(), new HashSet<>());
    }

    public Scope(Tracker parent, Marker start, Marker end, Set<Marker> incoming, Set<Marker> outgoing) {
        this.parent = parent;
        this.start = start;
        this.end = end;
        this.incoming = incoming;
        this.outgoing = outgoing;
    }

    public Scope(Scope un, Marker start, Marker end) {
        // The incoming and outgoing sets are the same objects as in un, so adding to one scope
        // changes the other.
        this(un.parent, start, end, un.incoming, un.outgoing);
    }

    /**
     * Copies the given scope with start and end swapped.
     */
    public static Scope copy(Scope un) {
        // Start and end are swapped, and the incoming and outgoing sets are the same objects as in
        // un.
        Scope copy = new Scope(Tracker.copy(un.parent), un.end, un.start, un.incoming, un.outgoing);
        copy.alias = un.alias;
        return copy;
    }

    private static String decode(int offset, int end, int key) {
        char[] chars = new char[end - offset];
        for (int i = 0; i < end - offset; i++) {
            chars[i] = (char) (encoded[offset + i] ^ key);
        }
        return new String(chars);
    }

    @Override
    public String toString() {
        return androidx.activity.result.a_2.a(decode(0, 14, 18712)).append(start).append(decode(14, 22, 18521))
                .append(end).toString();
    }

    /**
     * Merge incoming and outgoing nodes of an arbitrary number of scopes into this one.
     */
    public void merge(Scope... inputs) {
        // Sets drop duplicates, and calling this with no inputs leaves the scope unchanged.
        for (Scope scope : inputs) {
            incoming.addAll(scope.incoming);
            outgoing.addAll(scope.outgoing);
        }
    }
}
