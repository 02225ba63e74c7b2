/*
 * Decides how class names are written from inside one class: the short simple name when no clash
 * is possible, otherwise a qualified form. The constructor records the class's package, then walks
 * the class and its supertypes through the loaded classes, putting field names into innerNames and
 * the simple names of directly nested classes into memberNames. mapClassName checks each simple
 * name against the same package, the default package, memberNames and earlier choices, and records
 * each accepted name with its package in renames. writeRenames prints the accepted entries that
 * Edge lets through as sorted lines.
 */
package mapping;

import app.remap.ClassLookup;
import app.remap.ClassRegistry;
import app.sets.WrappingTextBuilder;
import app.transfer.StreamMapper;
import app.pelvivik.ArchiveLoader;
import app.pelvivik.ClassFile;
import app.pelvivik.MemberRef;
import filter.Edge;
import table.parse.InnerClassesAttribute;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class NameMapper {
   
   private static short[] ENCODED = {1810, 1845, 1845, 1854, 1833, 1816, 1847, 1850, 1832, 1832, 1854, 1832, 1742, 9606, 9602, 9631, 9600, 9629, 9627, 9679};
   /**
    * Maps a simple name to the package it was first accepted for; the same simple name from
    * another package must then stay qualified.
    */
   public final Map<String, String> renames;
   /**
    * Holds the simple names accepted while skipUsage was false.
    */
   public final Set<String> usedNames;
   public final Set<String> innerNames;
   public final Set<String> memberNames;
   public final String packagePrefix;
   public final String packageName;

   public NameMapper(ClassLookup.ClassEntry classinfo) {
      super();
      this.renames = new HashMap<>();
      this.usedNames = new HashSet<>();
      this.innerNames = new HashSet<>();
      this.memberNames = new HashSet<>();
      // Internal names use '/': a/b/C gives prefix "a/b/" and package "a.b", while a name without
      // a slash gives an empty prefix and an empty package.
      String name = classinfo.classFile.className;
      String prefix = "";
      int slash = name.lastIndexOf('/');
      if (slash >= 0) {
         prefix = name.substring(0, slash) + "/";
         name = name.substring(0, slash).replace('/', '.');
      } else {
         name = "";
      }
      this.packagePrefix = prefix;
      this.packageName = name;
      Map<String, ClassFile> classes = ClassRegistry.getLoader().classes;
      LinkedList<String> pending = new LinkedList<>();
      ClassFile current = classinfo.classFile;
      while (current != null) {
         // Supertypes are added at the end of pending and taken from the front, so the walk visits
         // them level by level.
         if (current.superClass != null) {
            pending.add((String)current.superClass.value);
         }
         Collections.addAll(pending, current.interfaceNames);
         for (MemberRef memberref : current.fields) {
            this.innerNames.add(memberref.name);
         }
         // An inner class counts only when its outer name is the type being visited, so classes
         // nested deeper are not collected.
         InnerClassesAttribute attribute = (InnerClassesAttribute)current.attributes.get(decodeString(0, 12, 1883));
         if (attribute != null) {
            for (InnerClassesAttribute.InnerClass innerclass : attribute.classes) {
               if (innerclass.outerName != null && innerclass.outerName.equals(current.className)) {
                  this.memberNames.add(innerclass.simpleName);
               }
            }
         }
         // continue with the next queued type that is known, stop when none is left
         current = null;
         while (current == null && !pending.isEmpty()) {
            current = classes.get(pending.removeFirst());
         }
      }
   }

   public String mapClassName(String className, boolean skipUsage) {
      ClassLookup.ClassEntry entry = ClassRegistry.lookup().entries.get(className.replace('.', '/'));
      String nestedName = null;
      String fullName;
      // For lazy entries the dotted nested name is rebuilt by prefixing parents' simple names
      // while the entry has kind 1 and a parent, for example Outer and then Inner gives
      // Outer.Inner.
      if (entry != null && entry.classFile.lazy) {
         nestedName = entry.simpleName;
         for (; entry.parent != null && entry.kind == 1; entry = entry.parent) {
            nestedName = entry.parent.simpleName + "." + nestedName;
         }
         // If the chain ends on an entry whose kind is not 0, the nested name is returned without
         // any package.
         if (entry.kind != 0) {
            return nestedName;
         }
         fullName = entry.classFile.className.replace('/', '.');
      } else {
         // Otherwise '$' becomes '.', so a.b.C$D becomes a.b.C.D, which splits below into package
         // a.b.C and simple name D.
         fullName = className.replace('$', '.');
      }
      String simpleName;
      String pkg;
      int dot = fullName.lastIndexOf('.');
      if (dot >= 0) {
         simpleName = fullName.substring(dot + 1);
         pkg = fullName.substring(0, dot);
      } else {
         pkg = "";
         simpleName = fullName;
      }
      ArchiveLoader filemanager = ClassRegistry.getLoader();
      // Qualifies when a class of that simple name is in this package but the name comes from
      // elsewhere; when a class of that simple name is in the default package and this package is
      // not default; when it matches a nested class of this type; or when it was already accepted
      // for another package.
      if (filemanager.findClass(this.packagePrefix + simpleName) != null && !pkg.equals(this.packageName) || filemanager.findClass(simpleName) != null && !this.packageName.isEmpty() || this.memberNames.contains(simpleName) || this.renames.containsKey(simpleName) && !pkg.equals(this.renames.get(simpleName))) {
         // A nested name is qualified by joining the package and the nested name with a single
         // separator character.
         return nestedName != null ? pkg + decodeString(12, 13, 1760) + nestedName : fullName;
      }
      // Only the first acceptance is recorded, so a name first seen with skipUsage true stays out
      // of usedNames even when it is later mapped with false.
      if (!this.renames.containsKey(simpleName)) {
         this.renames.put(simpleName, pkg);
         if (!skipUsage) {
            this.usedNames.add(simpleName);
         }
      }
      return nestedName == null ? simpleName : nestedName;
   }

   public int writeRenames(WrappingTextBuilder builder) {
      int count = 0;
      // Edge decides which entries print, and the result is sorted by package, then by simple
      // name.
      Stream<Map.Entry<String, String>> star = this.renames.entrySet().stream().filter(new Edge(this));
      for (String line : (List<String>)(star.sorted(Map.Entry.<String, String>comparingByValue().thenComparing(Map.Entry.comparingByKey()))).map(StreamMapper.JOIN_ENTRY).collect(Collectors.toList())) {
         // Each line is a fixed prefix, the entry joined by StreamMapper.JOIN_ENTRY and a ';'; the
         // number of lines written is returned.
         builder.buffer.append(decodeString(13, 20, 9711) + line + ';');
         builder.newLine();
         ++count;
      }
      return count;
   }

   private static String decodeString(int start, int end, int key) {
      return (new Function<int[], String>() {
         public String apply(int[] args) {
            char[] chars = new char[args[1] - args[0]];
            for (int index = 0; index < args[1] - args[0]; ++index) {
               chars[index] = (char)(ENCODED[args[0] + index] ^ args[2]);
            }
            return new String(chars);
         }
      }).apply(new int[]{start, end, key});
   }

   /**
    * Calls mapClassName with skipUsage true, so the name is never added to usedNames.
    */
   public String mapName(String string) {
      return this.mapClassName(string, true);
   }
}
