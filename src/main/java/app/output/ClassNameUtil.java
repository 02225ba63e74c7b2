/*
 * Decides whether a name from a class file can appear in Java source, using the reserved-word set
 * and the identifier rules of Character. Each verdict is memoized in one map that every caller
 * shares. The boolean that isValidName returns is true for a name that cannot be used.
 */
package app.output;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Tests names read from class files against Java source rules. isValidName answers the question
 * its callers ask before they flag a class: it is true when the name cannot be written in Java
 * source as it is (a reserved word, or not an identifier); answers are cached per name.
 */
public class ClassNameUtil {
  /**
   * Keyed by the exact name and holding the isValidName verdict, it grows by one entry for each
   * distinct name asked about.
   */
  public static final Map<String, Boolean> cache = new HashMap<>();

  private static final Set<String> RESERVED = Set.of("abstract", "assert", "boolean", "break", "byte", "case",
      "catch", "char", "class", "const", "continue", "default", "do", "double", "else", "enum", "extends", "final",
      "finally", "float", "for", "goto", "if", "implements", "import", "instanceof", "int", "interface", "long",
      "native", "new", "package", "private", "protected", "public", "return", "short", "static", "strictfp",
      "super", "switch", "synchronized", "this", "throw", "throws", "transient", "try", "void", "volatile",
      "while", "true", "false", "null", "_");

  /** True for the reserved words and literals of Java. */
  public static boolean isReserved(String name) {
    return RESERVED.contains(name);
  }

  /** True when the name cannot be written in Java source as it is. */
  public static boolean isValidName(String name) {
    Boolean known = cache.get(name);
    if (known != null) {
      return known;
    }
    // isEmpty is tested first, so charAt(0) is never called on an empty name. For example, "class"
    // and "_" are reserved and give true, "9a" fails the start rule, and "Foo" gives false.
    boolean illegal = name.isEmpty() || isReserved(name) || !Character.isJavaIdentifierStart(name.charAt(0));
    // The loop stops at the first bad character: for "a-b", the '-' at index 1 sets illegal to
    // true and ends it.
    for (int i = 1; !illegal && i < name.length(); i++) {
      illegal = !Character.isJavaIdentifierPart(name.charAt(i));
    }
    cache.put(name, illegal);
    return illegal;
  }
}
