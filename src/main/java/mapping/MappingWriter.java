/*
 * Holds integer key→value mappings and renders them as text: named sections of named subsection
 * tables, then a flat table from values, then keys from unmapped that have no value. write sends
 * all of it to a WrappingTextBuilder, and toPairArray flattens values into key/value pairs. Every
 * output value is shifted by delta, and the flat table and the pair array add a further 1.
 * toPairArray removes the keys it returns from unmapped, so calling it before write shortens the
 * unmapped listing. Header text comes from the ENCODED table via decodeString.
 */
package mapping;

import app.remap.ClassRegistry;
import app.sets.WrappingTextBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Function;

public class MappingWriter {
   
   private static short[] ENCODED = {6728, 6727, 6730, 6744, 6744, 6667, 6668, 7119, 7112, 7059, 9875, 696, 688, 673, 701, 698, 689, 757, 754, 1727, 1690, 1693, 1686, 1664, 1747, 1694, 1682, 1667, 1667, 1690, 1693, 1684, 1737, 9777, 9773, 9788, 9775, 9777, 7551, 7518, 7493, 7441, 7516, 7504, 7489, 7489, 7508, 7509, 7435};
   /**
    * Insertion-ordered, so sections and subsections print in the order they were added; the keys
    * inside each table are sorted only when printed.
    */
   public final Map<String, Map<String, Map<Integer, Integer>>> sections;
   /**
    * Flat key→value table, printed in ascending key order through a TreeMap copy.
    */
   public final Map<Integer, Integer> values;
   /**
    * A sorted set, so unmapped keys print in ascending order.
    */
   public final Set<Integer> unmapped;
   public int delta;

   public MappingWriter() {
      super();
      this.sections = new LinkedHashMap<>();
      this.values = new HashMap<>();
      this.unmapped = new TreeSet<>();
   }

   public void write(WrappingTextBuilder sb, boolean hexKeys) {
      // With no sections and no values nothing is written, even when unmapped has entries.
      if (!this.sections.isEmpty() || !this.values.isEmpty()) {
         String newline = ClassRegistry.lineSeparator();
         for (Map.Entry<String, Map<String, Map<Integer, Integer>>> section : this.sections.entrySet()) {
            Map<String, Map<Integer, Integer>> subsections = section.getValue();
            String header = decodeString(0, 7, 6699) + section.getKey() + decodeString(7, 10, 7144) + newline;
            sb.buffer.append(header);
            boolean first = true;
            for (Map.Entry<String, Map<Integer, Integer>> subsection : subsections.entrySet()) {
               Map<Integer, Integer> ids = subsection.getValue();
               // Puts a blank line between subsections but not before the first one.
               if (!first) {
                  sb.newLine();
               }
               sb.pad(1);
               String subHeader = decodeString(11, 19, 725) + subsection.getKey() + decodeString(7, 10, 7144) + newline;
               sb.buffer.append(subHeader);
               List<Integer> sortedKeys = new ArrayList<>(ids.keySet());
               Collections.sort(sortedKeys);
               for (Integer key : sortedKeys) {
                  Integer value = ids.get(key);
                  // Without hexKeys the first column shows the key in decimal.
                  String label = hexKeys ? Integer.toHexString(key) : key.toString();
                  sb.pad(2);
                  sb.buffer.append(label);
                  sb.pad(2);
                  // Evaluation runs left to right, so the numbers are added before the newline is
                  // concatenated: value 10 with delta 5 prints 15, with no extra 1 added here.
                  String line = value + this.delta + newline;
                  sb.buffer.append(line);
               }
               sb.pad(1);
               sb.buffer.append(decodeString(10, 11, 9966));
               sb.newLine();
               first = false;
            }
            sb.buffer.append(decodeString(10, 11, 9966));
            sb.newLine();
            sb.newLine();
         }
         sb.buffer.append(decodeString(19, 33, 1779));
         sb.newLine();
         Map<Integer, Integer> sorted = new TreeMap<>(this.values);
         for (Map.Entry<Integer, Integer> entry : sorted.entrySet()) {
            int number = entry.getKey();
            sb.buffer.append(number);
            sb.buffer.append(decodeString(33, 38, 9745));
            // The flat table adds 1 on top of delta: value 10 with delta 5 prints 16.
            number = entry.getValue() + this.delta + 1;
            sb.buffer.append(number);
            sb.newLine();
         }
         if (!this.unmapped.isEmpty()) {
            sb.buffer.append(decodeString(38, 49, 7473));
            sb.newLine();
            for (Integer key : this.unmapped) {
               // keys that already have a value are not listed again
               if (!this.values.containsKey(key)) {
                  sb.buffer.append(key);
                  sb.newLine();
               }
            }
         }
      }
   }

   /**
    * Returns the ENCODED entries from start, inclusive, to end, exclusive, each XORed with key.
    */
   private static String decodeString(int start, int end, int key) {
         return new String((new Function<int[], char[]>() {
            public char[] apply(int[] args) {
               char[] chars = new char[args[1] - args[0]];
               for (int index = 0; index < args[1] - args[0]; ++index) {
                  chars[index] = (char)(MappingWriter.ENCODED[args[0] + index] ^ args[2]);
               }
               return chars;
            }
         }).apply(new int[]{start, end, key}));
      }

   /**
    * Lays out pairs as key, value, key, value in HashMap iteration order, so the pairs are not
    * sorted. Each value gets delta + 1, matching the flat table in write.
    */
   public int[] toPairArray() {
      int[] arr = new int[this.values.size() * 2];
      int index = 0;
      for (Map.Entry<Integer, Integer> entry : this.values.entrySet()) {
         arr[index] = entry.getKey();
         // Removing the key here means a later write lists only keys that were never given a
         // value.
         this.unmapped.remove(entry.getKey());
         arr[index + 1] = entry.getValue() + this.delta + 1;
         index += 2;
      }
      return arr;
   }
}
