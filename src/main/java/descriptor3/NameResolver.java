/*
 * Maps a class name to a replacement; callers treat null as meaning no mapping.
 */
package descriptor3;

public interface NameResolver {
    String lookup(String str);
}
