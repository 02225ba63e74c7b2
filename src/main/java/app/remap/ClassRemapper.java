/*
 * Remaps and emits the classes of an archive source. The constructor lays caller options over
 * defaults and builds the loader, the lookup and, in one mode only, a renamer with a pluggable
 * naming strategy. It then installs a registry that later static ClassRegistry calls read, so it
 * must run before applyRemapping. applyRemapping runs the renamer phases and registers class
 * entries. It rebuilds the nesting tree from inner-class attributes, demoting anonymous classes
 * that fail checks. Finally it walks every archive, firing callbacks on its owner and using
 * mapFileName and describeClass for each class's output name and text.
 */
package app.remap;

import androidx.appcompat.widget.x_2;
import androidx.appcompat.widget.y_2;

import api.Defaults;
import app.scan.ByteSource;
import app.scan.Environment2;
import app.scan.ScanListener;
import naming.NameStrategy;
import app.archive2.ArchiveIndex;
import app.bytecode.Insn;
import app.bytecode.InsnList;
import app.model7.CopyContext;
import app.sets.Utils;
import app.sets.WrappingTextBuilder;
import app.pelvivik.ArchiveInfo;
import app.pelvivik.ArchiveLoader;
import app.pelvivik.ClassFile;
import app.pelvivik.LoaderConfig;
import app.pelvivik.MethodEntry;
import descriptor3.TypeDescriptor;
import renaming2.MappingRenamer;
import renaming2.NameGenerator;
import table.parse.NameTypeAttribute;
import table.parse.InnerClassesAttribute;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class ClassRemapper implements LoaderConfig {
   /**
    * Holds character codes read only through decodeString; each literal is a start/end slice of
    * this table with its own key.
    */
   private static short[] encodedStrings = {798, 797, 789, 5719, 5696, 5707, 9318, 5008, 5015, 4998, 942, 908, 899, 899, 898, 921,
         973, 897, 898, 908, 905, 973, 927, 904, 899, 908, 896, 904, 927, 973, 970, 1306, 8575, 8520, 8515, 8524,
         8512, 8516, 8515, 8522, 8461, 8523, 8524, 8516, 8513, 8520, 8521, 8460, 2156, 2145, 2150, 6726, 6737, 6739,
         7609, 7582, 7582, 7573, 7554, 7603, 7580, 7569, 7555, 7555, 7573, 7555, 8205, 8234, 8231, 8235, 8234, 8247,
         8237, 8247, 8240, 8225, 8234, 8240, 8292, 8237, 8234, 8234, 8225, 8246, 8292, 8231, 8232, 8229, 8247, 8247,
         8292, 8225, 8234, 8240, 8246, 8237, 8225, 8247, 8292, 8226, 8235, 8246, 8292, 9861, 3894, 3869, 3851, 3852,
         3869, 3868, 3928, 3867, 3860, 3865, 3851, 3851, 3928, 1597, 1648, 1652, 1646, 1646, 1652, 1651, 1658, 1596,
         23, 48, 61, 49, 48, 45, 55, 45, 42, 59, 48, 42, 126, 63, 48, 49, 48, 39, 51, 49, 43, 45, 126, 61, 50, 63,
         45, 45, 126, 58, 59, 56, 55, 48, 55, 42, 55, 49, 48, 100, 126, 121, 2433, 2440, 2438, 2539, 2515, 2506,
         2514, 2511, 2518, 2506, 2499, 2438, 2511, 2504, 2514, 2499, 2516, 2496, 2503, 2501, 2499, 2517, 2438, 2503,
         2504, 2498, 2441, 2505, 2516, 2438, 2517, 2515, 2518, 2499, 2516, 2438, 2501, 2506, 2503, 2517, 2517, 2438,
         2498, 2499, 2496, 2511, 2504, 2499, 2498, 2440, 9731, 9738, 9732, 9834, 9793, 9805, 9808, 9804, 9793, 9814,
         9732, 9805, 9802, 9808, 9793, 9814, 9794, 9797, 9799, 9793, 9732, 9802, 9803, 9814, 9732, 9815, 9809, 9812,
         9793, 9814, 9732, 9799, 9800, 9797, 9815, 9815, 9732, 9792, 9793, 9794, 9805, 9802, 9793, 9792, 9738, 3058,
         3033, 3028, 3035, 3032, 3012, 3038, 3033, 3024, 3066, 3026, 3011, 3039, 3032, 3027, 5688, 5663, 5650, 5662,
         5663, 5634, 5656, 5634, 5637, 5652, 5663, 5637, 5713, 5635, 5652, 5655, 5652, 5635, 5652, 5663, 5650, 5652,
         5634, 5713, 5637, 5662, 5713, 5637, 5657, 5652, 5713, 5650, 5661, 5648, 5634, 5634, 5713, 5718, 3102, 3097,
         3150, 3153, 3152, 3162, 3153, 3097, 3152, 3146, 3097, 3146, 3148, 3145, 3145, 3158, 3146, 3164, 3165, 3097,
         3149, 3158, 3097, 3163, 3164, 3097, 3160, 3159, 3158, 3159, 3136, 3156, 3158, 3148, 3146, 6011, 5975, 5965,
         5972, 5980, 5912, 5974, 5975, 5964, 5912, 5962, 5981, 5977, 5980, 5912, 5973, 5981, 5964, 5968, 5975, 5980,
         5912, 5967, 5968, 5969, 5972, 5981, 5912, 5979, 5968, 5981, 5979, 5971, 5969, 5974, 5983, 5912, 5977, 5974,
         5975, 5974, 5953, 5973, 5975, 5965, 5963, 5912, 5979, 5972, 5977, 5963, 5963, 5912, 5980, 5981, 5982, 5969,
         5974, 5969, 5964, 5969, 5975, 5974, 5890, 5912, 5919, 3753, 3746, 3758, 3753, 5787, 4352, 4420, 4431, 4421,
         4435, 4352, 4430, 4431, 4436, 4352, 4419, 4431, 4430, 4436, 4417, 4425, 4430, 4352, 4425, 4430, 4430, 4421,
         4434, 4352, 4419, 4428, 4417, 4435, 4435, 4421, 4435, 4353, 5144, 5136, 5121, 5140, 5240, 5148, 5147, 5139,
         5242, 5144, 5140, 5147, 5148, 5139, 5136, 5126, 5121, 5243, 5144, 5139, 5938, 5923, 5949, 7325, 7326, 7313,
         2339, 2316, 2305, 2323, 2323, 2368, 8352, 8419, 8431, 8437, 8428, 8420, 8430, 8359, 8436, 8352, 8418, 8421,
         8352, 8422, 8437, 8428, 8428, 8441, 8352, 8420, 8421, 8419, 8431, 8429, 8432, 8425, 8428, 8421, 8420, 8366,
         4326, 4258, 4265, 4286, 4265, 712, 645, 650, 647, 661, 661};
   /**
    * Loader built over the source's index; archives and class files are read from it during
    * applyRemapping.
    */
   public final ArchiveLoader mappingModel;
   /**
    * Holds the class entries and the archive's classes that applyRemapping fills and links into a
    * nesting tree.
    */
   public final ClassLookup state;
   /**
    * Null unless the renaming mode is selected; it also names inner classes during nesting
    * resolution.
    */
   public final NameStrategy nameMapper;
   /**
    * Null unless the renaming mode is selected; its null-ness also picks which branch mapFileName
    * takes.
    */
   public final MappingRenamer remapper;

   /**
    * Caller options override defaults because they are copied over a fresh copy of the defaults; a
    * null options map leaves the defaults alone.
    */
   public ClassRemapper(ByteSource source, Environment2 environment, Map<String,Object> options, ScanListener reporter) {
      Map settings = new HashMap<>(Defaults.DEFAULTS);
      if (options != null) {
         settings.putAll(options);
      }

      String level = (String)settings.get(decodeString(0, 3, 882));
      if (level != null) {
         try {
            // Upper-casing with Locale.ENGLISH keeps the enum lookup independent of the default
            // locale; an unknown level makes valueOf throw, which is swallowed.
            ScanListener.ModifierFlags.valueOf(level.toUpperCase(Locale.ENGLISH));
            reporter.getClass();
         } catch (IllegalArgumentException e) {
         }
      }

      ArchiveIndex index = new ArchiveIndex(source);
      // Passes this object as the loader's config, so the loader can call back into this class.
      this.mappingModel = new ArchiveLoader(environment, this, index);
      this.state = new ClassLookup(this.mappingModel);
      Object mode = settings.get(decodeString(3, 6, 5669));
      CopyContext copyContext;
      // The constant is the receiver of equals, so a missing mode falls into the else branch
      // instead of throwing.
      if (decodeString(6, 7, 9303).equals(mode)) {
         String mapperClass = (String)settings.get(decodeString(7, 10, 5093));
         NameStrategy mapper = null;
         if (mapperClass != null) {
            try {
               // The strategy class is loaded through this class's own loader and needs an
               // accessible no-argument constructor. Any failure, including a failed cast to
               // NameStrategy, is reported as a warning and leaves mapper null.
               Class<?> type = ClassRemapper.class.getClassLoader().loadClass(mapperClass);
               mapper = (NameStrategy)type.getDeclaredConstructor().newInstance();
            } catch (Exception e) {
               reporter.onFailed(Utils.concat3(decodeString(10, 31, 1005), mapperClass, decodeString(31, 32, 1341)), ScanListener.ModifierFlags.WARNING, e);
            }
         }

         // Falls back to the built-in generator when no class was named or loading failed, so the
         // renamer always gets a strategy.
         if (mapper == null) {
            mapper = new NameGenerator();
         }

         this.nameMapper = mapper;
         copyContext = new CopyContext(3);
         this.remapper = new MappingRenamer(this.mappingModel, mapper, copyContext);
      } else {
         this.nameMapper = null;
         this.remapper = null;
         copyContext = null;
      }

      // Created after every field is set and stored in ClassRegistry.current, where isEnabled,
      // reporter, settings and lookup read it during applyRemapping and describeClass.
      ClassRegistry registry = new ClassRegistry(settings, reporter, this.mappingModel, this.state, copyContext);
      ClassRegistry.current.set(registry);
   }

   /**
    * Runs in three stages: renamer phases, nesting resolution over the lookup, then per-archive
    * output callbacks that read the entries and kinds set earlier.
    */
   public void applyRemapping() {
      MappingRenamer renamer = this.remapper;
      if (renamer != null) {
         renamer.getClass();

         try {
            // The phases run in a fixed order, each using the previous result: hierarchy, class
            // names, rebuilt mappings, applied mappings, then a class-pool refresh.
            renamer.collectHierarchy();
            renamer.assignClassNames();
            renamer.rebuildMappings();
            renamer.applyMappings();
            renamer.classPool.refresh();
         } catch (IOException e) {
            // An IOException from any phase becomes an unchecked exception with a constant
            // message.
            throw new RuntimeException(decodeString(32, 48, 8493));
         }
      }

      ClassLookup lookup = this.state;
      NameStrategy mapper = this.nameMapper;
      lookup.getClass();
      ScanListener.ModifierFlags warning = ScanListener.ModifierFlags.WARNING;
      // mappings keeps one Mapping (name, kind, flags) per inner class name. The next two maps
      // hold the nesting relation in both directions. generatedNames caches one generated name per
      // inner class, so repeated entries across outers reuse it.
      Map<String, ClassLookup.Mapping> mappings = new HashMap<>();
      Map<String, Set<String>> innersByOuter = new HashMap<>();
      Map<String, Set<String>> outersByInner = new HashMap<>();
      Map<String, String> generatedNames = new HashMap<>();
      boolean resolveInner = ClassRegistry.isEnabled(decodeString(48, 51, 2056));
      boolean checkAnonymous = ClassRegistry.isEnabled(decodeString(51, 54, 6704));
      String attributeName = decodeString(54, 66, 7664);

      // First pass: each lazy class not yet registered gets a kind-0 entry with its own access
      // flags. With nesting resolution on, its inner-class attribute is also folded into the maps
      // above.
      for (ClassFile classFile : lookup.archive.classes.values()) {
         if (!classFile.lazy || lookup.entries.containsKey(classFile.className)) {
            continue;
         }

         if (resolveInner) {
            InnerClassesAttribute attribute = (InnerClassesAttribute)classFile.attributes.get(attributeName);
            if (attribute != null) {
               for (InnerClassesAttribute.InnerClass inner : attribute.classes) {
                  String innerName = inner.innerName;
                  String simpleName = inner.simpleName;
                  String name = generatedNames.get(innerName);
                  if (name == null) {
                     // A new name is generated only when a strategy exists and reports the simple
                     // name as legal. Otherwise the simple name is kept, and stays null for
                     // entries that have none.
                     if (simpleName != null && mapper != null) {
                        if (mapper.isLegalName(NameStrategy.Kind.CLASS, simpleName, null, null)) {
                           simpleName = mapper.generateName(innerName, simpleName);
                           generatedNames.put(innerName, simpleName);
                        }

                        name = simpleName;
                     } else {
                        name = simpleName;
                     }
                  }

                  ClassLookup.Mapping mapping = new ClassLookup.Mapping(null);
                  mapping.name = name;
                  // In the JVM InnerClasses format a zero inner-name index marks an anonymous
                  // class and a zero outer-class index a local one. So kind 2 is anonymous, 4
                  // local and 1 member; an entry with name index 5 and outer index 0 gets kind 4.
                  mapping.kind = inner.nameIndex == 0 ? 2 : (inner.outerIndex == 0 ? 4 : 1);
                  mapping.flags = inner.flags;
                  // A zero outer index means no outer is named, so the class carrying the
                  // attribute is taken as the outer.
                  String outerName = inner.outerIndex != 0 ? inner.outerName : classFile.className;
                  if (outerName == null) {
                     continue;
                  }

                  // Skips entries naming the class as its own outer, which would add a self-loop
                  // to the nesting maps.
                  if (innerName.equals(outerName)) {
                     continue;
                  }

                  // Member entries are kept only when the binary name matches outer plus "$" plus
                  // the original simple name. For outer a/B with simple name C, the inner must be
                  // a/B$C; the generated name is not used here.
                  if (mapping.kind == 1 && !innerName.equals(outerName + "$" + inner.simpleName)) {
                     continue;
                  }

                  ClassFile outer = lookup.archive.classes.get(outerName);
                  // Only outers present in the archive and lazy are linked, matching the classes
                  // that receive entries below.
                  if (outer != null && outer.lazy) {
                     ClassLookup.Mapping previous = mappings.get(innerName);
                     if (previous == null) {
                        mappings.put(innerName, mapping);
                     } else if (!(previous.kind == mapping.kind && previous.flags == mapping.flags && Utils.equalObjects(previous.name, mapping.name))) {
                        String message = Utils.concat3(decodeString(66, 103, 8260), innerName, decodeString(103, 104, 9892));
                        ClassRegistry.reporter().onVisited(message, warning);
                     }

                     // The relation is recorded even for a conflicting duplicate, so one inner may
                     // list several outers.
                     innersByOuter.computeIfAbsent(outerName, key -> new HashSet<>()).add(innerName);
                     outersByInner.computeIfAbsent(innerName, key -> new HashSet<>()).add(outerName);
                  }
               }
            }
         }

         ClassLookup.ClassEntry entry = new ClassLookup.ClassEntry(0, classFile);
         entry.flags = classFile.accessFlags;
         lookup.entries.put(classFile.className, entry);
      }

      // Second pass: a breadth-first walk starts at every registered class that is not itself
      // someone's inner class.
      if (resolveInner) {
         for (Map.Entry<String, ClassLookup.ClassEntry> root : lookup.entries.entrySet()) {
            if (mappings.containsKey(root.getKey())) {
               continue;
            }

            Set<String> visited = new HashSet<>();
            LinkedList<String> queue = new LinkedList<>();
            queue.add(root.getKey());
            visited.add(root.getKey());

            // Walk the nesting tree breadth-first from each top-level class
            while (!queue.isEmpty()) {
               String current = queue.removeFirst();
               ClassLookup.ClassEntry outerEntry = lookup.entries.get(current);
               Set<String> inners = innersByOuter.get(current);
               // A class with no recorded inner classes is reported as a warning and the walk does
               // not descend from it.
               if (inners == null) {
                  ClassRegistry.reporter().onVisited(current + decodeString(422, 454, 4384), warning);
                  continue;
               }

               ClassFile outerFile = outerEntry.classFile;
               InnerClassesAttribute attribute = (InnerClassesAttribute)outerFile.attributes.get(attributeName);
               if (attribute == null || attribute.classes.isEmpty()) {
                  continue;
               }

               for (InnerClassesAttribute.InnerClass inner : attribute.classes) {
                  String innerName = inner.innerName;
                  // Keeps only inners linked to this outer in the first pass; the visited set
                  // stops a class from being attached twice or a cycle from looping.
                  if (!inners.contains(innerName) || !visited.add(innerName)) {
                     continue;
                  }

                  // The inner may lack an entry when it is not lazy or was registered earlier, so
                  // it is reported and skipped.
                  ClassLookup.ClassEntry innerEntry = lookup.entries.get(innerName);
                  if (innerEntry == null) {
                     ClassRegistry.reporter().onVisited(decodeString(104, 117, 3960) + innerName + decodeString(117, 126, 1565), warning);
                     continue;
                  }

                  // Non-null here, because every name added to innersByOuter was also put into
                  // mappings or already had a mapping.
                  ClassLookup.Mapping mapping = mappings.get(innerName);
                  innerEntry.simpleName = mapping.name;
                  int kind = innerEntry.kind = mapping.kind;
                  innerEntry.flags = mapping.flags;
                  if (checkAnonymous && kind == 2) {
                     ClassFile innerFile = innerEntry.classFile;
                     int[] interfaces = innerFile.interfaceIndices;
                     String prefix = decodeString(126, 168, 94);
                     String message = null;
                     boolean valid = false;
                     // An anonymous class passes the shape check with exactly one interface and no
                     // superclass besides Object, or with no interfaces and some superclass. Any
                     // other shape sets a warning message and fails validation.
                     if (interfaces.length > 0) {
                        boolean hasSuperClass;
                        if (innerFile.superClass != null) {
                           hasSuperClass = !TypeDescriptor.OBJECT_TYPE_2.equals(new TypeDescriptor((String)innerFile.superClass.value, true));
                        } else {
                           hasSuperClass = false;
                        }

                        if (hasSuperClass || interfaces.length > 1) {
                           message = androidx.activity.result.a_2.a(prefix).append(innerFile.className).append(decodeString(168, 218, 2470)).toString();
                        }
                     } else if (innerFile.superClass == null) {
                        message = androidx.activity.result.a_2.a(prefix).append(innerFile.className).append(decodeString(218, 263, 9764)).toString();
                     }

                     if (message == null) {
                        y_2 pool = outerFile.loadConstantPool();
                        // When the enclosing-method attribute is present, only outer methods whose
                        // ownerName equals its typeDescriptor are scanned; otherwise every method
                        // is.
                        NameTypeAttribute enclosing = (NameTypeAttribute)innerFile.attributes.get(decodeString(263, 278, 2999));
                        String methodName = enclosing != null ? enclosing.typeDescriptor : null;
                        boolean usedOtherwise = false;
                        // Both counters live outside the method loop, so uses add up across all
                        // scanned methods.
                        int references = 0;
                        valid = true;
                        for (MethodEntry method : outerFile.methods) {
                           if (methodName != null && !methodName.equals(method.ownerName)) {
                              continue;
                           }

                           try {
                              method.parseCode();
                              InsnList code = method.graph;
                              if (code != null) {
                                 int size = code.size();
                                 for (int i = 0; i < size; i++) {
                                    Insn insn = code.get(i);
                                    int opcode = insn.opcode;
                                    // Only creation opcodes add to the count alone. Field accesses
                                    // and casts also mark the class as used otherwise, which fails
                                    // validation at once.
                                    if (opcode == 178 || opcode == 179) {
                                       // getstatic, putstatic
                                       if (innerFile.className.equals(pool.R(insn.operands[0]).owner)) {
                                          references++;
                                          usedOtherwise = true;
                                       }
                                    } else if (opcode == 187 || opcode == 189 || opcode == 197) {
                                       // new, anewarray, multianewarray
                                       if (innerFile.className.equals((String)pool.T(insn.operands[0]).value)) {
                                          references++;
                                       }
                                    } else if (opcode == 192 || opcode == 193) {
                                       // checkcast, instanceof
                                       if (innerFile.className.equals((String)pool.T(insn.operands[0]).value)) {
                                          references++;
                                          usedOtherwise = true;
                                       }
                                    }
                                 }
                              }

                              method.releaseCode();
                              // A single creation and no other use passes, so the next method is
                              // scanned. A second creation, even in another method, reaches 2 and
                              // invalidates the class.
                              if (references <= 1 && !usedOtherwise) {
                                 continue;
                              }

                              message = androidx.activity.result.a_2.a(decodeString(278, 316, 5745)).append(innerFile.className).append(decodeString(316, 351, 3129)).toString();
                           } catch (Exception e) {
                              message = androidx.activity.result.a_2.a(decodeString(351, 417, 5944))
                                    .append(outerFile.className).append(decodeString(417, 421, 3726))
                                    .append(Utils.concat(method.ownerName, method.descriptor))
                                    .append(decodeString(421, 422, 5820)).toString();
                           }

                           // Reached once a message is set, so scanning stops at the first
                           // offending method.
                           valid = false;
                           break;
                        }
                     }

                     if (message != null) {
                        ClassRegistry.reporter().onVisited(message, warning);
                     }

                     if (!valid) {
                        // An anonymous class that failed validation is treated as local from here
                        // on.
                        innerEntry.kind = 4;
                     }
                  }

                  int finalKind = innerEntry.kind;
                  if (finalKind == 2) {
                     ClassFile innerFile = innerEntry.classFile;
                     // Anonymous classes lose bit 8, the JVM ACC_STATIC flag. Their super type is
                     // the first interface when any exists, else the superclass.
                     innerEntry.flags &= ~8;
                     innerEntry.superType = innerFile.interfaceIndices.length > 0 ? new TypeDescriptor(innerFile.interfaceNames[0], true)
                           : new TypeDescriptor((String)innerFile.superClass.value, true);
                  } else if (finalKind == 4) {
                     // Local classes keep only ACC_ABSTRACT (0x400) and ACC_FINAL (0x10); for
                     // example flags 0x19 become 0x10.
                     innerEntry.flags &= 0x410;
                  }

                  // Links both directions, copies every recorded outer, and enqueues the inner so
                  // its own inners are attached in turn.
                  outerEntry.children.add(innerEntry);
                  innerEntry.parent = outerEntry;
                  innerEntry.outerClasses.addAll(outersByInner.get(innerName));
                  queue.add(innerName);
               }
            }
         }
      }

      // Third stage: only compressed archives produce output. Flags 1 and 2 share one callback
      // sequence and flags 0 uses another; any other flag value is skipped.
      for (ArchiveInfo info : this.mappingModel.archives.values()) {
         if (!info.compressed) {
            continue;
         }

         int flags = info.flags;
         if (flags != 0) {
            if (flags != 1 && flags != 2) {
               continue;
            }

            // Callback order is package, manifest, one onClass per resource, references, one
            // onField per named class, then onResource.
            info.owner.onPackage(info.path);
            info.owner.onManifest(info.path, info.signature, info.manifest);
            for (String resource : info.resources) {
               info.owner.onClass(info.path, info.signature, resource);
            }

            for (String[] extra : info.extras) {
               // With flags 1, extras whose second element matches the constant, ignoring case,
               // are not forwarded.
               if (info.flags == 1 && decodeString(454, 474, 5205).equalsIgnoreCase(extra[1])) {
                  continue;
               }

               info.owner.onReference(extra[0], info.path, info.signature, extra[1]);
            }

            for (int i = 0; i < info.classFiles.size(); ++i) {
               ClassFile classFile = info.classFiles.get(i);
               // Relies on the archive's parent being a ClassRemapper. A null file name, given to
               // nested classes, means the class is not emitted on its own.
               String fileName = ((ClassRemapper)info.parent).mapFileName(classFile, info.entries.get(i));
               if (fileName != null) {
                  // A null description is passed to onField unchanged here, unlike the flags-0
                  // branch, which skips it.
                  String description = ((ClassRemapper)info.parent).describeClass(classFile);
                  info.owner.onField(info.path, info.signature, classFile.className, fileName, description);
               }
            }

            info.owner.onResource(info.path, info.signature);
            continue;
         }

         info.owner.onPackage(info.signature);
         for (String[] extra : info.extras) {
            info.owner.onOuterClass(extra[0], info.signature, extra[1]);
         }

         for (int i = 0; i < info.classFiles.size(); ++i) {
            ClassFile classFile = info.classFiles.get(i);
            // In this branch only lazy classes are considered, and a class needs both a file name
            // and a description to be emitted.
            if (classFile.lazy) {
               String fileName = ((ClassRemapper)info.parent).mapFileName(classFile, info.entries.get(i));
               if (fileName != null) {
                  String description = ((ClassRemapper)info.parent).describeClass(classFile);
                  if (description != null) {
                     // The registry's indices are passed only when that option is enabled;
                     // otherwise onMethod gets null.
                     int[] indices = ClassRegistry.isEnabled(decodeString(474, 477, 5968))
                        ? ClassRegistry.settings().indices()
                        : null;
                     info.owner.onMethod(info.signature, classFile.className, fileName, description, indices);
                  }
               }
            }
         }
      }
   }

   /**
    * Writes a registry-supplied header and the lookup's rendering of the class into a
    * 16384-character builder. Any Throwable is reported as an error and turned into null, which
    * callers use to skip or pass along.
    */
   public String describeClass(ClassFile classFile) {
      try {
         WrappingTextBuilder builder = new WrappingTextBuilder(16384);
         String header = ClassRegistry.lookup(decodeString(477, 480, 7423)).toString();
         builder.buffer.append(header);
         this.state.writeClass(classFile, builder);
         return builder.toString();
      } catch (Throwable e) {
         ClassRegistry.reporter().onFailed(x_2.a(androidx.activity.result.a_2.a(decodeString(480, 486, 2400)), classFile.className, decodeString(486, 516, 8320)), ScanListener.ModifierFlags.ERROR, e);
         return null;
      }
   }

   public String mapFileName(ClassFile classFile, String entryName) {
      // Expects the class to have an entry in state.entries; only kind 0 classes get a file name,
      // so nested classes yield null.
      if (this.state.entries.get(classFile.className).kind != 0) {
         return null;
      } else {
         String suffix = decodeString(516, 521, 4296);
         if (this.remapper != null) {
            String className = classFile.className;
            // 47 is '/'. The entry's directory is kept and the file name replaced by the last
            // segment of the class name plus the suffix: entry lib/p/Q.bin with class n/m/R gives
            // lib/p/R plus the suffix. A name with no '/' yields index 0 and is used whole.
            String simpleName = className.substring(className.lastIndexOf(47) + 1);
            return entryName.substring(0, entryName.lastIndexOf(47) + 1) + simpleName + suffix;
         } else {
            // Cuts the entry name at the last occurrence of a constant marker and appends the
            // suffix; the entry name must contain that marker, or substring gets -1 and throws.
            return entryName.substring(0, entryName.lastIndexOf(decodeString(521, 527, 742))) + suffix;
         }
      }
   }

   /**
    * XORs each table element in [start, end) with the key and narrows it to a char. An element of
    * 100 with key 1 becomes char 101; equal start and end give an empty string.
    */
   private static String decodeString(int start, int end, int key) {
      char[] chars = new char[end - start];

      for(int i = 0; i < end - start; ++i) {
         chars[i] = (char)(encodedStrings[start + i] ^ key);
      }

      return new String(chars);
   }
}
