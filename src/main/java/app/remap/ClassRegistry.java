/*
 * Holds the state of one run, reachable from any code on the same thread through the ThreadLocal
 * current: the settings, reporter, loader, lookup and interceptor given at construction, the
 * properties the passes set, three counters, and the class, method and variable table being
 * processed or written. The static accessors all read current.get(), so they work only after the
 * thread has stored its registry there. lookup and textSetting read properties before settings,
 * while isEnabled reads settings only.
 */
package app.remap;

import app.model7.CopyContext;
import app.rename.ClassContext;
import graph.Context2;
import mapping.NameMapper;
import app.pelvivik.ArchiveLoader;
import app.scan.ScanListener;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * The engine's context for one run, kept per thread: the merged settings, the logger, the loaded
 * classes, the classes processor, the renaming interceptor, the properties that the passes set
 * while a class or method is written, and the counters that number statements, expressions and
 * variables.
 */
public class ClassRegistry {
   /**
    * Every static accessor below reads this; on a thread that never set it, get() returns null and
    * each accessor throws NullPointerException.
    */
   public static final ThreadLocal<ClassRegistry> current = new ThreadLocal<>();

   public final Map<String, Object> settings;
   public final ScanListener reporter;
   public final ArchiveLoader loader;
   public final ClassLookup lookup;
   public final CopyContext interceptor;
   /**
    * Values set through register, which lookup consults before the settings of the same name.
    */
   public final Map<String, Object> properties = new HashMap<>();
   /** Counters: 0 statements, 1 expressions, 2 variables. */
   public final int[] state = new int[3];
   /** The class being written and, while a method is written, that method and its variables. */
   public ClassLookup.ClassEntry currentClass;
   public ClassContext currentMethod;
   /**
    * Swapped in and restored by MethodProcessor.processMethod and by InvokeEmitter around each
    * method, so code reached through owner() sees the current method's table.
    */
   public Context2 variables;
   /** The imports of the top-level class being written. */
   public NameMapper importer;
   /** Original line numbers of the written text, filled while classes are written. */
   public final LineMapping lines = new LineMapping();

   public ClassRegistry(Map<String, Object> settings, ScanListener reporter, ArchiveLoader loader, ClassLookup lookup, CopyContext interceptor) {
      this.settings = settings;
      this.reporter = reporter;
      this.loader = loader;
      this.lookup = lookup;
      this.interceptor = interceptor;
   }

   /** The variables of the method being written. */
   public static Context2 owner() {
      return current.get().variables;
   }

   public static NameMapper mapper() {
      return current.get().importer;
   }

   public static LineMapping settings() {
      // Returns the thread's LineMapping.
      return current.get().lines;
   }

   public static ClassRegistry context() {
      return current.get();
   }

   /** A property set by the passes, else the setting of that name. */
   public static Object lookup(String key) {
      ClassRegistry registry = current.get();
      Object value = registry.properties.get(key);
      // A property shadows a setting of the same key, so a pass can override an option for the
      // rest of the run.
      return value != null ? value : registry.settings.get(key);
   }

   /** The indent unit when the options name none: three spaces. */
   public static final String DEFAULT_INDENT = "   ";

   /** A text setting, or the fallback when neither a property nor an option gives it. */
   public static String textSetting(String key, String fallback) {
      Object value = lookup(key);
      return value != null ? value.toString() : fallback;
   }

   public static void register(String key, Object value) {
      ClassRegistry registry = current.get();
      // A null value removes the property, so lookup falls back to the setting again.
      if (value == null) {
         registry.properties.remove(key);
      } else {
         registry.properties.put(key, value);
      }
   }

   /** A setting is on when its value is "1" (or the boolean true). */
   public static boolean isEnabled(String key) {
      Object value = current.get().settings.get(key);
      // Only settings are read, never properties; the String "true" counts as off.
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
      // Always a single line feed, whatever the platform's separator.
      return "\n";
   }

   /** Returns the counter of the given kind and moves it on by one. */
   public int takeAndIncrement(int type) {
      // Post-increment: with state[0] at 5 this returns 5 and leaves 6. processMethod raises
      // state[0] past the block numbers before labels are drawn from it.
      return this.state[type]++;
   }

   /** Written line to original source line, as pairs in written-line order. */
   public static class LineMapping {
      public final Map<Integer, Integer> lines = new TreeMap<>();

      public void add(int writtenLine, int sourceLine) {
         // The first source line recorded for a written line is kept; later ones for the same line
         // are ignored.
         this.lines.putIfAbsent(writtenLine, sourceLine);
      }

      public int[] indices() {
         // Two ints per entry with the source line first: {3=10, 5=12} gives [10, 3, 12, 5], in
         // written-line order because the map is a TreeMap.
         int[] pairs = new int[this.lines.size() * 2];
         int i = 0;
         for (Map.Entry<Integer, Integer> entry : this.lines.entrySet()) {
            pairs[i++] = entry.getValue();
            pairs[i++] = entry.getKey();
         }
         return pairs;
      }
   }
}
