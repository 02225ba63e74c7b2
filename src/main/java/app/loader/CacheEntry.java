/*
 * Holds one cached rename: a member signature, its replacement name and a target type, all final.
 */
package app.loader;

import app.typemodel.Type;

public class CacheEntry {
    public final String signature;
    public final String replacement;
    public final Type target;

    /**
     * The first argument is stored as replacement and the second as signature.
     */
    public CacheEntry(String s, String s1, Type target) {
        signature = s1;
        replacement = s;
        this.target = target;
    }
}
