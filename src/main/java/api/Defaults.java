/*
 * Holds the engine defaults as an empty map, and the private constructor keeps the class from
 * being created.
 */
package api;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** The engine's default settings; the options a caller passes override a copy of them. */
public final class Defaults {
   /**
    * The map is unmodifiable, so putting a value into it throws UnsupportedOperationException.
    */
   public static final Map<String, Object> DEFAULTS = Collections.unmodifiableMap(new HashMap<>());

   private Defaults() {
   }
}
