package app.descriptor;

import app.collect.IndexedList;

import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * class that represents a method descriptor
 */
public final class MethodDescriptor implements Comparable<MethodDescriptor> {

    /** Cache for static use */
    public static final ConcurrentMap<String,MethodDescriptor> cache =
        new ConcurrentHashMap<>(10_000, 0.75f);

    /** non-null; the descriptor string */
    public final String descriptor;

    /** non-null; the return type */
    public final Type owner;

    /** non-null; the list of parameter types */
    public final TypeList parameters;

    /** null-able; the erased parameter list; lazily initialized */
    public TypeList erasedParameters;

    /**
     * Parses a method descriptor.
     *
     * @param descriptor non-null; the descriptor string
     * @return non-null; the parsed instance
     * @throws IllegalArgumentException thrown if {@code descriptor} has a syntax error
     */
    public static MethodDescriptor parse(String descriptor) {
        // This only reads the cache. parse never adds to it; intern and prependParameter do.
        MethodDescriptor cd = cache.get(descriptor);
        if (cd != null) {
            return cd;
        }

        int at0 = 0;
        // An empty descriptor fails on charAt(0) with StringIndexOutOfBoundsException, not
        // IllegalArgumentException.
        int length = descriptor.length();

        // First we find out at most how many parameters the descriptor has
        if (descriptor.charAt(at0) != '(') {
            throw new IllegalArgumentException(decodeString(36, 50, 1606));
        }

        int at1 = -1;
        int parameterCount = 0;
        for (int i = at0 + 1; i < length; ) {
            char c = descriptor.charAt(i);
            if (c == ')') {
                // We are done, at1 has the index of the closing parenthesis
                at1 = i;
                break;
            }

            if ((c >= 65) && (c <= 90)) {
                // Every upper-case letter may start a parameter
                parameterCount++;
            }
            // Move on to next character
            i++;
        }

        // Rejects a missing ')' and a ')' in the last position, which would leave no return type.
        // A second ')' is rejected next.
        if ((at1 == -1) || (at1 == length - 1)) {
            throw new IllegalArgumentException(decodeString(36, 50, 1606));
        }
        if (descriptor.indexOf(')', at1 + 1) != -1) {
            throw new IllegalArgumentException(decodeString(36, 50, 1606));
        }

        Type[] params = new Type[parameterCount];

        // Skips the opening character checked above.
        at0++;
        int params_index = 0;
        while (true) {
            char c = descriptor.charAt(at0);

            if (c == ')') {
                break;
            }

            at1 = at0;

            // Array dimensions belong to the same parameter, so "[[I" becomes one type spanning
            // three characters.
            while (c == '[') {
                at1++;
                c = descriptor.charAt(at1);
            }

            // An object type runs up to and including the next ';'. A primitive type is one
            // character, so at1 stays on it.
            if (c == 'L') {
                at1 = descriptor.indexOf(';', at1);
                if (at1 == -1) {
                    throw new IllegalArgumentException(decodeString(36, 50, 1606));
                }
            }

            params[params_index++] = Type.intern(descriptor.substring(at0, at1 + 1));
            at0 = at1 + 1;
        }

        // parse the return type that follows the parameters
        Type ret = Type.internReturnType(descriptor.substring(at0 + 1)); // Skip ')'

        // Copies only the parameters actually found, because params may have been sized too large
        // by the first pass.
        TypeList ret_params = new TypeList(params_index);
        for (int i = 0; i < params_index; i++) {
            ret_params.setElement(i, params[i]);
        }

        return new MethodDescriptor(descriptor, ret, ret_params);
    }

    /**
     * Returns the canonical cached instance for the given descriptor, parsing it if needed.
     */
    public static MethodDescriptor intern(String descriptor) {
        // Two threads may both parse the same descriptor. putIfAbsent keeps the first instance
        // stored, and both callers get it back.
        Objects.requireNonNull(descriptor, decodeString(50, 68, 6560));

        MethodDescriptor existing = cache.get(descriptor);
        if (existing != null) {
            return existing;
        } else {
            MethodDescriptor built = parse(descriptor);
            MethodDescriptor winner = cache.putIfAbsent(built.descriptor, built);
            return winner != null ? winner : built;
        }
    }

    @Override
    public int compareTo(MethodDescriptor other) {
        if (this == other) {
            return 0;
        }

        // Ordering compares the return type first, then parameter descriptors pairwise, then the
        // count. A shorter prefix sorts first, so "(I)V" comes before "(II)V".
        int rc = owner.compareTo(other.owner);
        if (rc != 0) {
            return rc;
        }

        int ourSize = parameters.elements.length;
        int theirSize = other.parameters.elements.length;
        int min = Math.min(ourSize, theirSize);

        for (int i = 0; i < min; i++) {
            Type a = parameters.typeAt(i);
            Type b = other.parameters.typeAt(i);
            rc = a.descriptor.compareTo(b.descriptor);
            if (rc != 0) {
                return rc;
            }
        }

        if (ourSize < theirSize) {
            return -1;
        } else if (ourSize > theirSize) {
            return 1;
        }

        return 0;
    }

    /**
     * Returns the parameter types with every int-like type replaced
     * by {@link Type#INT}.
     *
     * @return non-null; the erased parameter list
     */
    public TypeList erasure() {
        // The result is cached without synchronization. Concurrent first callers may each build a
        // list with equal contents.
        if (erasedParameters != null) {
            return erasedParameters;
        }

        int elen = parameters.elements.length;
        TypeList eretArgs = new TypeList(elen);
        boolean common = true;
        for (int i = 0; i < elen; i++) {
            Type t = parameters.typeAt(i);
            // Every int-like type becomes Type.INT and all other types are kept unchanged.
            if (t.isIntLike()) {
                t = Type.INT;
                common = false;
            }
            eretArgs.setElement(i, t);
        }

        // Reuse the original list when nothing was replaced
        erasedParameters = common ? parameters : eretArgs;
        // When no type was replaced, the original parameters list is returned, not a copy.
        return erasedParameters;
    }

    /**
     * makes a new MethodDescriptor with an extra parameter at the beginning of the descriptor
     * list.
     *
     * @param type non-null; the type of the parameter
     * @return non-null; the canonical instance with the parameter prepended
     */
    public MethodDescriptor prependParameter(Type type) {
        // substring(1) drops the first character of the old descriptor, so the new type's
        // descriptor follows the decoded prefix directly.
        String newDescriptor = androidx.activity.result.a_2.a(decodeString(68, 69, 1149))
            .append(type.descriptor).append(descriptor.substring(1)).toString();

        // copy the existing parameters after the new one
        IndexedList params = this.parameters;
        int oldSize = params.elements.length;
        TypeList newOrder = new TypeList(oldSize + 1);
        // The new type goes at index 0, and every old element shifts up by one.
        newOrder.setElement(0, type);

        int i = 0;
        while (i < oldSize) {
            newOrder.setElement(i + 1, params.elements[i]);
            i++;
        }

        // The list is frozen before it can be shared through the cache.
        newOrder.mutable = false;
        MethodDescriptor outc = new MethodDescriptor(newDescriptor, this.owner, newOrder);
        // If another thread cached an equal instance first, that one is returned
        MethodDescriptor winner = cache.putIfAbsent(outc.descriptor, outc);
        return winner != null ? winner : outc;
    }

    /**
     * constructor.
     * 
     * @param descriptor non-null; the descriptor string
     * @param owner non-null; the return type
     * @param parameters non-null; list of parameter types
     */
    public MethodDescriptor(String descriptor, Type owner, TypeList parameters) {
        // descriptor and owner are checked here. parameters is stored without a check.
        Objects.requireNonNull(descriptor, decodeString(0, 18, 2357));
        Objects.requireNonNull(owner, decodeString(18, 36, 6100));

        this.descriptor = descriptor;
        this.owner = owner;
        this.parameters = parameters;
        // null makes erasure() build the list on its first call.
        this.erasedParameters = null;
    }

    /**
     * end is exclusive, so decodeString(68, 69, k) yields one character.
     */
    private static String decodeString(int start, int end, int k) {
        char[] ret = new char[end - start];
        for (int n = 0; n < end - start; n++) {
            ret[n] = (char) (encodedStrings[start + n] ^ k);
        }
        return new String(ret);
    }
    private static short[] encodedStrings = {2385, 2384, 2374, 2390, 2375, 2396, 2373, 2369, 2394, 2375, 2325, 2312, 2312, 2325,
            2395, 2368, 2393, 2393, 6054, 6065, 6048, 6049, 6054, 6074, 6016, 6061, 6052, 6065, 6132, 6121, 6121, 6132,
            6074, 6049, 6072, 6072, 1572, 1575, 1570, 1638, 1570, 1571, 1589, 1573, 1588, 1583, 1590, 1586, 1577, 1588,
            6596, 6597, 6611, 6595, 6610, 6601, 6608, 6612, 6607, 6610, 6528, 6557, 6557, 6528, 6606, 6613, 6604, 6604,
            1109};

    /**
     * Returns whether this object equals another. It does a simple
     * string equality check on the two descriptors.
     *
     * @param other object to compare to
     * @return {@code true} if this object equals the other, or {@code false} if not
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof MethodDescriptor)) {
            return false;
        }
        MethodDescriptor otherCast = (MethodDescriptor) other;
        // Equality and hashCode depend only on the descriptor string, the same key the cache uses.
        return descriptor.equals(otherCast.descriptor);
    }

    /**
     * Returns the hash code of the descriptor string
     *
     * @return the hash code
     */
    @Override
    public int hashCode() {
        return descriptor.hashCode();
    }

    /**
     * Returns the String representation
     *
     * @return the string
     */
    @Override
    public String toString() {
        return descriptor;
    }

}
