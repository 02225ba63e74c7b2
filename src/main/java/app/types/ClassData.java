/*
 * Holds one immutable record: access flags, an owner type pair, a value list, a label and a group.
 * The constructor rejects a null owner, list or label through CoreUtils.checkNotNull, while the
 * group may be null. Each check message is rebuilt from encodedStrings by decodeString.
 */
package app.types;

import app.util8.CoreUtils;
import java.util.List;

public final class ClassData {
    /**
     * Three slices of this table, each with its own key, give the constructor's three null-check
     * messages.
     */
    private static short[] encodedStrings = {9433, 9425, 9408, 9436, 9435, 9424, 9919, 9906, 9906, 9897, 9902, 9897,
            9903, 9916, 9901, 9884, 9903, 9914, 9896, 9904, 9912, 9907, 9897, 9902, 3230, 3222, 3207, 3227, 3228, 3223,
            3261, 3218, 3230, 3222};

    public final int flags;
    public final TypeDescriptorPair owner;
    public final List<Object> values;
    public final String label;
    public final Group visitor;

    public ClassData(int access, TypeDescriptorPair s, List<Object> list, String metaClassName, Group group) {
        this.flags = access;
        CoreUtils.checkNotNull(s, decodeString(0, 6, 9396));
        this.owner = s;
        CoreUtils.checkNotNull(list, decodeString(6, 24, 9949));
        this.values = list;
        CoreUtils.checkNotNull(metaClassName, decodeString(24, 34, 3315));
        this.label = metaClassName;
        this.visitor = group;
    }

    /**
     * Each short in encodedStrings from start up to end (exclusive) is XORed with key and becomes
     * one char, so the result is end minus start chars long.
     */
    private static String decodeString(int start, int end, int key) {
        char[] chars = new char[(end - start)];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encodedStrings[i + start] ^ key);
        }
        return new String(chars);
    }
}
