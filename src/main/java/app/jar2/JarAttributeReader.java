/*
 * Reads one named value out of a jar file by running a ClassRemapper scan over it and listening to
 * the events it reports. load combines a JarEntryLoader, which supplies raw entry bytes, a
 * ManifestAttributeCollector, which watches field and method events for the requested name, and a
 * SilentListener, together with the settings map built by the constructor. The collector's value,
 * empty when nothing matched, is what load returns.
 */
package app.jar2;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import app.config2.FileImporter;
import app.collect2.Utils;
import app.remap.ClassRegistry;
import app.remap.ClassRemapper;
import app.rewrite.NodeRewriter;
import app.scan.ByteSource;
import app.scan.Environment2;
import app.util3.ByteReader;
import app.util3.Pair;

public final class JarAttributeReader implements FileImporter {
   private static short[] encodedData = new short[]{
      8212, 8216, 8223, 3844, 607, 7546, 7545, 7533, 7610, 7611, 7601, 7352, 7336, 7352, 3126, 3123, 3118, 899, 897, 926, 4105, 4108, 4140, 4102, 4108, 4102, 4194, 4163, 4165, 4169, 4171, 4182, 4175, 4170, 4163, 4162, 4102, 4177, 4175, 4178, 4174, 4102, 4192, 4163, 4180, 4168, 4160, 4170, 4169, 4177, 4163, 4180, 4102, 4221, 4163, 4119, 4127, 4167, 4167, 4164, 4112, 4119, 4165, 4163, 4219, 4104, 4140, 4102, 4108, 4105, 8917, 5663, 5660, 5651, 3416, 3397, 3416, 9466, 9466, 9457, 512, 529, 537, 514, 515, 173, 253, 225, 224, 250, 173, 253, 230, 196, 232, 249, 3220, 3221, 3203, 3204, 3225, 3230, 3217, 3204, 3225, 3231, 3230, 147, 195, 223, 222, 196, 147, 199, 194, 195, 246, 219, 219, 4493, 4526, 4537, 4517, 4525, 4519, 4516, 4540, 4526, 4537
   };
   /**
    * Fixed configuration handed to ClassRemapper by load; built once per instance in the
    * constructor.
    */
   public final Map<String, Object> settings;

   // Decodes an XOR-masked slice of encodedData.
   private static String decode(int from, int to, int key) {
      char[] chars = new char[to - from];
      for (int idx = 0; idx < to - from; idx++) {
         chars[idx] = (char) (encodedData[from + idx] ^ key);
      }
      return new String(chars);
   }

   @Override
   public String getLabel() {
      return decode(119, 129, 4555);
   }

   @Override
   public String load(String attributeName, File jarFile) {
      // Each call builds its own loader, collector and remapper, so no scan state carries over
      // between loads.
      JarAttributeReader.JarEntryLoader entryLoader = new JarAttributeReader.JarEntryLoader();
      JarAttributeReader.ManifestAttributeCollector visitor = new JarAttributeReader.ManifestAttributeCollector(attributeName);
      SilentListener listener = new SilentListener();
      ClassRemapper classRemapper = new ClassRemapper(entryLoader, visitor, this.settings, listener);
      classRemapper.mappingModel.scanPath("", jarFile, true, 0);

      try {
         classRemapper.applyRemapping();
      } finally {
         ClassRegistry.current.set(null);
      }

      return visitor.value;
   }

   public JarAttributeReader() {
      String firstKey = decode(0, 3, 8316);
      String firstValue = decode(3, 4, 3892);
      // Nine key/value pairs; one value is the Integer 60.
      Pair[] entries = new Pair[]{
         new Pair<>(firstKey, firstValue),
         new Pair<>(decode(5, 8, 7454), decode(4, 5, 622)),
         new Pair<>(decode(8, 11, 7624), decode(4, 5, 622)),
         new Pair<>(decode(11, 14, 7370), decode(4, 5, 622)),
         new Pair<>(decode(14, 17, 3162), decode(4, 5, 622)),
         new Pair<>(decode(17, 20, 1005), decode(4, 5, 622)),
         new Pair<>(
            decode(71, 74, 5757),
            NodeRewriter.concat(decode(20, 70, 4134), decode(70, 71, 8927))
         ),
         new Pair<>(decode(74, 77, 3381), Integer.valueOf(60)),
         new Pair<>(decode(77, 80, 9363), decode(4, 5, 622))
      };
      NodeRewriter.checkNotNullMessage(entries, decode(80, 85, 624));
      // Sized from the entry count, nine, before any put.
      int capacity = Utils.calculateCapacity(entries.length);
      LinkedHashMap<String, Object> map = new LinkedHashMap<>(capacity);
      NodeRewriter.checkNotNullMessage(entries, decode(85, 96, 137));
      NodeRewriter.checkNotNullMessage(map, decode(96, 107, 3312));
      NodeRewriter.checkNotNullMessage(map, decode(107, 119, 183));
      NodeRewriter.checkNotNullMessage(entries, decode(80, 85, 624));

      // LinkedHashMap keeps the pairs' order; a repeated key would keep its first position but
      // take the later value.
      for (Pair<String, Object> mapping : entries) {
         map.put(mapping.first, mapping.second);
      }

      this.settings = (Map<String, Object>)map;
   }

   public static final class JarEntryLoader implements ByteSource {
      private static short[] encodedData = new short[]{6481, 6476, 6464, 6481, 6470, 6490, 6485, 6488, 6500, 6485, 6464, 6492, 4461, 4464};

      @Override
      public byte[] readEntry(String jarLocation, String source) throws IOException {
         NodeRewriter.checkNotNullMessage(jarLocation, decode(0, 12, 6452));
         File file = new File(jarLocation);
         // try-with-resources closes the JarFile on both the success and the failure path.
         try (JarFile jar = new JarFile(file)) {
            JarEntry entry = jar.getJarEntry(source);
            InputStream input = jar.getInputStream(entry);

            byte[] entryData;
            try {
               NodeRewriter.checkNotNullParam(input, decode(12, 14, 4356));
               entryData = ByteReader.readAll(input);
            } catch (Throwable throwable) {
               // On any failure the stream is closed with the original throwable passed along, and
               // that throwable is then rethrown unchanged.
               Utils.closeSafely(input, throwable);
               throw throwable;
            }

            Utils.closeSafely(input, null);
            return entryData;
         }
      }

      private static String decode(int from, int to, int key) {
         char[] chars = new char[to - from];
         for (int idx = 0; idx < to - from; idx++) {
            chars[idx] = (char) (encodedData[from + idx] ^ key);
         }
         return new String(chars);
      }
   }

   /**
    * Event sink for the scan: only onField and onMethod feed captureValue, while resource,
    * reference, package, class, manifest and outer-class events are ignored.
    */
   public static final class ManifestAttributeCollector implements Environment2 {
       private static short[] encodedData = new short[]{6311, 6326, 6307, 6335};
      public final String attributeName;
      public String value;

      @Override
      public void onResource(String source, String name) {
      }

      @Override
      public void onReference(String source, String owner, String name, String descriptor) {
      }

      @Override
      public void onPackage(String name) {
      }

      @Override
      public void onField(String source, String owner, String name, String descriptor, String fieldValue) {
         // For a field, its name is the key and its value is the captured text.
         this.captureValue(name, fieldValue);
      }

      @Override
      public void onClass(String source, String className, String superName) {
      }

      @Override
      public void onManifest(String source, String name, Manifest manifest) {
      }

      @Override
      public void onMethod(String className, String methodName, String descriptor, String signature, int[] values) {
         NodeRewriter.checkNotNullMessage(className, decode(0, 4, 6359));
         // For a method, its name is the key and the signature string is the captured text.
         this.captureValue(methodName, signature);
      }

      @Override
      public void onOuterClass(String source, String owner, String name) {
      }

      // Keeps only the first value seen for the requested key.
      public final void captureValue(String key, String value) {
         // The guard tests for an empty string, so a match whose value is empty does not stop a
         // later match from replacing it.
         boolean valueEmpty = this.value.length() == 0;
         if (valueEmpty && NodeRewriter.nullSafeEquals(key, this.attributeName)) {
            // String.valueOf stores a null value as the four-character text null.
            this.value = String.valueOf(value);
         }
      }

      public ManifestAttributeCollector(String attributeName) {
         this.attributeName = attributeName;
         // Starts empty, which marks that no match has been seen yet.
         this.value = "";
      }

      private static String decode(int from, int to, int key) {
         char[] chars = new char[to - from];
         for (int idx = 0; idx < to - from; idx++) {
            chars[idx] = (char) (encodedData[from + idx] ^ key);
         }
         return new String(chars);
      }
   }
}
