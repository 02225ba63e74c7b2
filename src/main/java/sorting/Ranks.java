/*
 * Holds one sort key, BY_OFFSET, which ranks a MemberRef by its id field; the class cannot be
 * instantiated.
 */
package sorting;

import entries.MemberRef;

import java.util.function.ToIntFunction;

/**
 * Sort keys of resource entries.
 */
public final class Ranks {
    /** By resource id. */
    public static final ToIntFunction<MemberRef> BY_OFFSET = member -> member.id;

    private Ranks() {
    }
}
