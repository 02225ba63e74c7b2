package app.remap;

import app.model7.CopyContext;
import app.pelvivik.ArchiveLoader;
import app.scan.ScanListener;

import java.util.HashMap;
import java.util.Map;

/**
 * The engine's context for one run, kept per thread: the merged settings, the logger, the loaded
 * classes, the classes processor, the renaming interceptor, the properties that the passes set
 * while a class or method is written, and the counters that number statements, expressions and
 * variables.
 */
public class ClassRegistry {
   public static final ThreadLocal<ClassRegistry> current = new ThreadLocal<>();

   public final Map<String, Object> settings;
   public final ScanListener reporter;
   public final ArchiveLoader loader;
   public final ClassLookup lookup;
   public final CopyContext interceptor;
   public final Map<String, Object> properties = new HashMap<>();
   /** Counters: 0 statements, 1 expressions, 2 variables. */
   public final int[] state = new int[3];

   public ClassRegistry(Map<String, Object> settings, ScanListener reporter, ArchiveLoader loader, ClassLookup lookup, CopyContext interceptor) {
      this.settings = settings;
      this.reporter = reporter;
      this.loader = loader;
      this.lookup = lookup;
      this.interceptor = interceptor;
   }

   public static ClassRegistry context() {
      return current.get();
   }

   /** A property set by the passes, else the setting of that name. */
   public static Object lookup(String key) {
      ClassRegistry registry = current.get();
      Object value = registry.properties.get(key);
      return value != null ? value : registry.settings.get(key);
   }

   public static void register(String key, Object value) {
      ClassRegistry registry = current.get();
      if (value == null) {
         registry.properties.remove(key);
      } else {
         registry.properties.put(key, value);
      }
   }

   /** A setting is on when its value is "1" (or the boolean true). */
   public static boolean isEnabled(String key) {
      Object value = current.get().settings.get(key);
      return "1".equals(value) || Boolean.TRUE.equals(value);
   }

   public static ScanListener reporter() {
      return current.get().reporter;
   }

   public static ClassLookup lookup() {
      return current.get().lookup;
   }

   public static ArchiveLoader getLoader() {
      return current.get().loader;
   }

   public static CopyContext interceptor() {
      return current.get().interceptor;
   }

   public static String lineSeparator() {
      return "\n";
   }

   /** Returns the counter of the given kind and moves it on by one. */
   public int takeAndIncrement(int type) {
      return this.state[type]++;
   }
}
