/*
 * Parses one class file laid out in the standard binary format (magic, version, constant pool,
 * access flags, this and super class, interfaces, fields, methods, attributes) into a model of the
 * class, and records any problems as directives in a lazily created set. The constructor walks the
 * byte layout by computed offsets, derives option flags, picks the emitter that later writes the
 * class, and applies option-driven rewrites to fields and methods. Later calls look members up
 * through lazily built caches (member index, methods by name, constraint graph) and walk the
 * superclass and interfaces through the type graph to find overrides and overloads. Nested classes
 * are attached by linkOverrides and then take part in prepare, visitAll, writeLinked and onResult.
 * link runs the fixed sequence: prepare, a visiting pass, header emission, and a second visiting
 * pass.
 */
package app.layout;

import app.io.ByteCursor;
import app.io.ByteReader;
import app.collect2.Utils;
import app.config.ChainedException;
import app.config.Directive;
import app.config.DirectiveSet;
import app.config.Kind;
import app.config.LoadException;
import app.config.ResultListener;
import app.element.Element;
import annotation.Pipeline;
import app.emit.AbstractEmitter;
import app.emit.ClassEmitter;
import app.emit.ClassHeaderPrinter;
import app.records.Emitter;
import app.emit.EnumBodyPrinter;
import app.emit.OverloadResolver;
import app.emit.RecordComponentPrinter;
import app.expr.Annotation;
import app.expr.ResultNode;
import app.format2.ItemList;
import app.functional.Function2;
import app.functional.Predicate2;
import functional.Visitor;
import app.transport.HandleProvider;
import app.format.Messages;
import app.output.ClassNameUtil;
import app.output.CodeWriter;
import app.output.Transform;
import app.records.Body;
import app.records.FixedRecord;
import app.records.Filter;
import app.records.LinkRecord;
import app.records.LabelState;
import app.records.RecordRegistry;
import app.records.ReferenceRecord;
import app.records.TextRecord;
import app.request.RequestFactory;
import app.resolve.Option;
import app.resolve.Resolver;
import app.rewrite4.Linker;
import app.rules.ModuleRewriter;
import app.serial.ClassRef;
import app.serial.MethodRef2;
import app.serial.SignatureParser;
import app.serial.Table;
import app.serial.Utf8Entry;
import app.sort.Sorter;
import app.text.StringUtils;
import app.tracking.TypeTracker;
import app.tree7.FlowNode;
import app.typemodel.Binding;
import app.typemodel.BindingSet;
import app.typemodel.ClassType;
import app.typemodel.ColumnRef;
import app.typemodel.Constraint;
import app.typemodel.Defaults;
import app.typemodel.Expression;
import app.typemodel.Generic;
import app.typemodel.Scope;
import app.typemodel.Specialization;
import app.typemodel.Substitution;
import app.typemodel.Type;
import renaming.Config;
import renaming.Context2;
import renaming.DispatchCache;
import renaming.RenameRequest;
import util.collect.CollectionUtils;
import util.collect.FlowTransforms;
import analysis.Checks;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import analysis.Pair;
import analysis.Triple;

public class ClassInfo implements Transform, ResultListener {
   /**
    * Table of 16-bit values that decode turns into the message texts and attribute names used
    * below; each call picks a slice by start and end index and XORs it with its own key, so the
    * slices share one array and must not overlap their bounds.
    */
   private static short[] ENCODED = {4190, 4107, 4108, 4107, 4118, 4188, 2838, 2889, 2886, 2883, 2884, 2883, 2910, 2836,
         4392, 4354, 4373, 4367, 4371, 4382, 4367, 4370, 4376, 7486, 7428, 7434, 7427, 7436, 7449, 7448, 7455, 7432,
         280, 290, 300, 293, 298, 319, 318, 313, 302, 363, 296, 295, 298, 290, 294, 312, 363, 312, 318, 315, 302,
         313, 363, 290, 312, 363, 8064, 8076, 8130, 8131, 8152, 8076, 7963, 7958, 7963, 8031, 8018, 8008, 8024, 8026,
         8009, 8031, 8018, 8021, 8028, 7963, 8008, 8018, 8028, 8021, 8026, 8015, 8014, 8009, 8030, 7957, 9994, 10021,
         10024, 10042, 10042, 10089, 10031, 10016, 10021, 10028, 10089, 10020, 10024, 10043, 10018, 10028, 10029,
         10089, 10024, 10042, 10089, 10020, 10022, 10029, 10044, 10021, 10028, 10085, 10089, 10027, 10044, 10045,
         10089, 10017, 10024, 10042, 10089, 10020, 10028, 10045, 10017, 10022, 10029, 10042, 10088, 10089, 10013,
         10043, 10028, 10024, 10045, 10028, 10029, 10089, 10024, 10042, 10089, 10024, 10089, 10026, 10021, 10024,
         10042, 10042, 10089, 10031, 10016, 10021, 10028, 5514, 5544, 5539, 5554, 5547, 5538, 6188, 6147, 6158, 6172,
         6172, 6223, 6153, 6150, 6147, 6154, 6223, 6146, 6158, 6173, 6148, 6154, 6155, 6223, 6158, 6172, 6223, 6146,
         6144, 6155, 6170, 6147, 6154, 6211, 6223, 6157, 6170, 6171, 6223, 6145, 6144, 6223, 6146, 6144, 6155, 6170,
         6147, 6154, 6223, 6158, 6171, 6171, 6173, 6150, 6157, 6170, 6171, 6154, 6222, 1883, 1895, 1894, 1916, 1839,
         1900, 1891, 1902, 1916, 1916, 1839, 1916, 1919, 1898, 1900, 1894, 1897, 1894, 1898, 1916, 1839, 1900, 1891,
         1902, 1916, 1916, 1839, 1897, 1894, 1891, 1898, 1839, 1913, 1898, 1917, 1916, 1894, 1888, 1889, 1839, 5711,
         5645, 5658, 5659, 5711, 5658, 5660, 5642, 5660, 5711, 5669, 5646, 5657, 5646, 5711, 5721, 5711, 5660, 5638,
         5640, 5633, 5646, 5659, 5658, 5661, 5642, 5660, 5697, 5711, 5711, 5678, 5660, 5660, 5658, 5634, 5642, 5643,
         5711, 5669, 5646, 5657, 5646, 5711, 5721, 5697, 5898, 5925, 5928, 5946, 5946, 5993, 5935, 5920, 5925, 5932,
         5993, 5951, 5932, 5947, 5946, 5920, 5926, 5927, 5993, 9756, 9804, 9806, 9817, 9816, 9821, 9800, 9817, 9807,
         9756, 7794, 7806, 7724, 7739, 7741, 7729, 7731, 7726, 7735, 7730, 7743, 7722, 7735, 7729, 7728, 7806, 7731,
         7743, 7719, 7806, 7730, 7729, 7725, 7739, 7806, 7741, 7729, 7731, 7726, 7743, 7722, 7735, 7740, 7735, 7730,
         7735, 7722, 7719, 7807, 1543, 1568, 1568, 1579, 1596, 1549, 1570, 1583, 1597, 1597, 1579, 1597, 6286, 6296,
         6287, 6292, 6300, 6289, 6315, 6296, 6287, 6286, 6292, 6290, 6291, 6312, 6324, 6329, 4127, 4152, 4131, 4153,
         4132, 4128, 4136, 4123, 4132, 4158, 4132, 4143, 4129, 4136, 4108, 4131, 4131, 4130, 4153, 4140, 4153, 4132,
         4130, 4131, 4158, 7517, 7530, 7521, 7534, 7522, 7530, 7531, 7471, 7529, 7549, 7520, 7522, 7471, 1957, 1929,
         1935, 1921, 1931, 1992, 1993, 2005, 1992, 1963, 1929, 1934, 1933, 1930, 1929, 1930, 1933, 1992, 1934, 1927,
         1946, 1992, 1931, 1924, 1929, 1947, 1947, 1992, 1934, 1921, 1924, 1933, 1992, 1999, 1969, 1913, 1858, 1870,
         1859, 1881, 1858, 1864, 1804, 1884, 1869, 1886, 1869, 1857, 1865, 1880, 1865, 1886, 1804, 1865, 1876, 1884,
         1865, 1871, 1880, 1865, 1864, 1804, 1880, 1859, 1804, 1870, 1865, 1804, 1884, 1856, 1869, 1871, 1865, 1860,
         1859, 1856, 1864, 1865, 1886, 1805, 69, 102, 116, 98, 39, 100, 107, 102, 116, 116, 39, 110, 116, 39, 105,
         104, 115, 39, 96, 98, 105, 98, 117, 110, 100, 7074, 7151, 7136, 7149, 7167, 7167, 1521, 1494, 1494, 1501,
         1482, 1531, 1492, 1497, 1483, 1483, 1501, 1483, 6838, 1036, 1031, 1040, 1031, 1096, 1034, 1031, 1032, 1025,
         1096, 1065, 1028, 1036, 1027, 1029, 1042, 4116, 4177, 4172, 4160, 4177, 4186, 4176, 4167, 4116, 406, 7882,
         7905, 7916, 7907, 7904, 7932, 7910, 7905, 7912, 7874, 7914, 7931, 7911, 7904, 7915, 1093, 1122, 1145, 1123,
         1150, 1146, 1138, 1089, 1150, 1124, 1150, 1141, 1147, 1138, 1110, 1145, 1145, 1144, 1123, 1142, 1123, 1150,
         1144, 1145, 1124, 325, 354, 377, 355, 382, 378, 370, 350, 377, 353, 382, 356, 382, 373, 379, 370, 342, 377,
         377, 376, 355, 374, 355, 382, 376, 377, 356, 10032, 10007, 10015, 10010, 10003, 10002, 10070, 9986, 10009,
         10070, 10007, 10008, 10007, 10010, 9999, 9989, 10003, 10070, 10009, 9984, 10003, 9988, 9988, 10015, 10002,
         10003, 9989, 24096, 24173, 24162, 24175, 24189, 24189, 8429, 8400, 8395, 8397, 8408, 8412, 8385, 8391, 8390,
         8328, 8408, 8397, 8410, 8398, 8391, 8410, 8389, 8385, 8390, 8399, 8328, 8415, 8384, 8391, 8388, 8397, 8328,
         8395, 8388, 8393, 8411, 8411, 8328, 8393, 8390, 8393, 8388, 8401, 8411, 8385, 8411, 8328, 8385, 8399, 8390,
         8391, 8410, 8397, 8396, 8326};
   /**
    * Maps a field label to its fields keyed by layout type; null until buildIndex runs, which
    * getField, hasMember and hasMemberNamed trigger on first use.
    */
   public Map<String, Map<Type, ElementWriter>> memberIndex;
   public ResourceRegistry extra;
   /**
    * Built once by the first getMethodsByName call from the methods list and not rebuilt
    * afterwards, so methods added later are not found through it.
    */
   public Map<String, List<ExecutionContext>> methodsByName;
   /**
    * Created on first use by addError, report or getDirectives, so it stays null for a class that
    * never records a problem.
    */
   public DirectiveSet errors;
   /**
    * Set at the start of prepare so a second call, including one reached again through nested
    * children, returns at once.
    */
   public boolean linked;
   /**
    * Children with this set are skipped by writeLinked.
    */
   public boolean detached;
   /**
    * Cache for getGraph; computed on the first call and reused afterwards.
    */
   public Constraint graph;
   public List<Annotation> extraFields = new ArrayList<>();
   public List<ResultNode> extraMethods = new ArrayList<>();
   public final String className;
   /**
    * Holds the version Kind taken from the file or forced by configuration, not the access flags;
    * the constructor overwrites it at the end with the possibly lowered value also stored in kind.
    */
   public Kind accessFlags;
   public final Table constantPool;
   public final ClassRef selfRef;
   public final List<ClassRef> superTypes;
   /**
    * Starts as the decoded access flags and is changed later: the constructor may add ROOT, and
    * linkOverrides merges handlers and adds or removes KEY, JOINED and HIDDEN.
    */
   public final Set<Modifier2> options;
   public final List<ElementWriter> fields;
   public final RecordRegistry attributes;
   public final boolean verified;
   public final ClassRef superRef;
   public final Specialization resolvedType;
   /**
    * The constructor assigns the same list object to methods and allMethods, so a change through
    * one is seen through the other.
    */
   public final List<ExecutionContext> methods;
   /** The methods, as the class-level rewrites read them. */
   public final List<ExecutionContext> allMethods;
   /** The class-file version, as the class-level rewrites read it (see accessFlags). */
   public Kind kind;
   /**
    * Nested classes attached by linkOverrides, keyed by their type; insertion order follows the
    * order of the group entries, and writeLinked, visitAll and onResult walk them in that order.
    */
   public final Map<Type, Pair<app.binding2.Binding, ClassInfo>> children;
   /**
    * Chosen in the constructor from the PLAIN, TERMINAL and VERBOSE options; link and apply emit
    * the header through it and writeLinked emits nested bodies through each child's own
    * dispatcher.
    */
   public Emitter dispatcher;

   public ClassInfo(ByteReader reader, String entry, Config cfg) {
      this.className = entry;
      Resolver r = cfg.resolver;
      ByteReader slr = reader;
      // class file magic number
      if (slr.readInt(0L) != -889275714) {
         // A file that does not start with the expected magic value is rejected before anything
         // else is read, with the entry name placed into the formatted message.
         throw new LoadException(Messages.format(decode(435, 469, 2024), entry, decode(469, 470, 1942)));
      }

      // Bytes 4 to 5 hold the minor version and bytes 6 to 7 the major version, both unsigned.
      int minorVersion = slr.readUnsignedShort(4L);
      int majorVersion = slr.readUnsignedShort(6L);
      Kind configured = r.resolveVoid(Option.FORCE_CLASS_FILE_VER);
      // A version forced through FORCE_CLASS_FILE_VER replaces the one in the file; the local kind
      // can still be lowered further down before it is stored.
      Kind kind = this.accessFlags = configured == null ? new Kind(majorVersion, minorVersion, null) : configured;
      // The pool count sits at offset 8 and the pool itself starts at 10; the Table reports its
      // end relative to that slice, which is why 10 is added back below.
      int poolCount = slr.readUnsignedShort(8L);
      ByteReader slicer = reader;
      this.constantPool = new Table(this, cfg, slicer.sliceAt(10L), poolCount);
      // Access flags, this class, super class and interface count follow the pool, two bytes each.
      // For example, if the pool ends 100 bytes into its slice, these sit at 110, 112, 114 and
      // 116, and the interface indices start at 118.
      long accessOffset = this.constantPool.endOffset + 10L;
      long thisOffset = accessOffset + 2L;
      long superOffset = thisOffset + 2L;
      long interfacesCountOffset = superOffset + 2L;
      long interfacesOffset = 2L + interfacesCountOffset;
      int numInterfaces = slr.readUnsignedShort(interfacesCountOffset);
      List<ClassRef> interfaces = new ArrayList<>();
      ByteReader interfaceReader = slicer.sliceAt(interfacesOffset);
      short interfaceCount = (short)numInterfaces;
      ByteCursor cur = interfaceReader.cursorAt(0L);

      for (int i = 0; i < interfaceCount; i = (short)(i + 1)) {
         // Each interface entry is a two-byte constant pool index resolved to its ClassRef; the
         // cursor is advanced by hand after each read.
         interfaces.add((ClassRef)this.constantPool.entryAt(cur.readUnsignedShort(0L)));
         cur.skip(2);
      }

      this.selfRef = (ClassRef)this.constantPool.entryAt(slr.readUnsignedShort(thisOffset));
      this.superTypes = interfaces;
      // The decoded flag set stays mutable because later steps add to and remove from it.
      this.options = Modifier2.decode(slr.readUnsignedShort(accessOffset));
      // The field table starts after two bytes per interface; with 3 interfaces the field count is
      // read 6 bytes past interfacesOffset.
      long fieldsCountOffset = interfacesOffset + numInterfaces * 2;
      long fieldsOffset = 2L + fieldsCountOffset;
      int numFields = slr.readUnsignedShort(fieldsCountOffset);
      ArrayList<ContentBlock> samples = new ArrayList<>();
      ByteCursor fieldCursor = slicer.sliceAt(fieldsOffset).cursorAt(0L);

      // Field entries vary in size, so each ContentBlock parses one and reports its length, and
      // the cursor skips exactly that many bytes to reach the next.
      for (int i = 0; i < numFields; i++) {
         ContentBlock sampler = new ContentBlock(fieldCursor, this.constantPool, kind);
         samples.add(sampler);
         fieldCursor.skip(sampler.getLength());
      }

      // The cursor position after the loop is the total byte length of all fields, measured from
      // fieldsOffset, which locates the method table.
      long fieldsLength = fieldCursor.getPosition();
      this.fields = new ArrayList<>();
      // One TypeTracker is shared by every field writer of this class.
      TypeTracker typeTracker = new TypeTracker(this.getSelf());

      for (ContentBlock s : samples) {
         this.fields.add(new ElementWriter(s, typeTracker));
      }

      long methodsCountOffset = fieldsOffset + fieldsLength;
      long methodsOffset = methodsCountOffset + 2L;
      int numMethods = slr.readUnsignedShort(methodsCountOffset);
      ArrayList<ExecutionContext> overloads = new ArrayList<>(numMethods);
      ByteCursor methodCursor = slicer.sliceAt(methodsOffset).cursorAt(0L);

      for (int i = 0; i < numMethods; i++) {
         // Methods are parsed the same way as fields, each wrapper reporting its own length so the
         // cursor lands on the next method.
         ExecutionContext wrapper = new ExecutionContext(methodCursor, this, this.constantPool, cfg, kind);
         overloads.add(wrapper);
         methodCursor.skip(wrapper.getLength());
      }

      long methodsLength = methodCursor.getPosition();
      // With STRIP_DELTA set, the DELTA modifier is removed from every method.
      if (this.options.contains(Modifier2.STRIP_DELTA)) {
         for (ExecutionContext e : overloads) {
            e.modifiers.remove(StyleFlag.DELTA);
         }
      }

      // Unless ALLOW_CORRECTING is set, one error is enough. The loop stops at the first method name
      // that passes isValidName and is neither of the two names excluded here.
      if (!r.resolveVoid(Option.ALLOW_CORRECTING)) {
         Iterator<ExecutionContext> iterator = overloads.iterator();

         while (iterator.hasNext()) {
            String name = iterator.next().expression.methodName;
            Map<String, Boolean> nameCache = ClassNameUtil.cache;
            if (!name.equals(decode(0, 6, 4194)) && !name.equals(decode(6, 14, 2858))
               && ClassNameUtil.isValidName(name)) {
               this.addError(Directive.proxyAuthorization);
               break;
            }
         }
      }

      // The attribute table follows the methods; its records are parsed through a RequestFactory
      // bound to this pool and version.
      long attributesCountOffset = methodsOffset + methodsLength;
      long attributesOffset = 2L + attributesCountOffset;
      int numAttributes = slr.readUnsignedShort(attributesCountOffset);
      ArrayList samples2 = new ArrayList<>();
      samples2.ensureCapacity(numAttributes);
      Utils.readRecords(slicer.sliceAt(attributesOffset), numAttributes, samples2, new RequestFactory(this.constantPool, kind));
      this.attributes = new RecordRegistry(samples2);
      // The presence of this one attribute is what adds ROOT to the options.
      if (this.attributes.recordsByName.containsKey(decode(14, 23, 4475))) {
         this.options.add(Modifier2.ROOT);
      }

      // verified becomes true only when some group entry names this exact resolved type, compared
      // by identity; with no groups at all it stays false.
      List<app.binding2.Binding> annotations = this.getMethodGroups(cfg);
      boolean b = false;
      if (annotations != null) {
         Type selfType = this.selfRef.resolve();

         for (app.binding2.Binding entry1 : annotations) {
            if (entry1.first == selfType) {
               b = true;
               break;
            }
         }
      }

      this.verified = b;
      int superIndex = slr.readUnsignedShort(superOffset);
      // A super index of 0 means the class names no superclass, and superRef is then null.
      this.superRef = superIndex == 0 ? null : (ClassRef)this.constantPool.entryAt(superIndex);
      String signatureName = decode(23, 32, 7533);
      ReferenceRecord attr = (ReferenceRecord)this.attributes.findByName(signatureName);
      Specialization resolved;
      // The parsed signature is kept when there is no superclass or its raw type equals the
      // declared one. On a mismatch a message is reported and, as when parsing throws, control
      // falls through to build the type from the raw class references instead.
      label177: {
         if (attr != null) {
            try {
               resolved = SignatureParser.parseClassSignature(attr.text, this.constantPool);
               if (this.superRef == null) {
                  break label177;
               }

               Type superType = this.superRef.resolve();
               if (resolved.body.getRawType().equals(superType)) {
                  break label177;
               }

               this.report(decode(32, 58, 331) + resolved.body.getQualifiedName() + decode(58, 64, 8108)
                  + superType.getQualifiedName() + decode(64, 88, 7995));
            } catch (Exception e) {
            }
         }

         // Fallback type: no type parameters, the declared superclass (or null) as body, and the
         // interfaces in file order as arguments.
         ArrayList<Type> types = new ArrayList<>();
         for (ClassRef ir : this.superTypes) {
            types.add(ir.resolve());
         }

         resolved = new Specialization(null, this.superRef == null ? null : this.superRef.resolve(), types);
      }

      this.resolvedType = resolved;
      this.methods = overloads;
      this.allMethods = overloads;
      this.children = new LinkedHashMap<>();
      // Emitter choice: PLAIN with TERMINAL gives ClassEmitter, PLAIN alone gives EnumBodyPrinter,
      // VERBOSE gives RecordComponentPrinter only if it survives both checks below, and everything
      // else gives ClassHeaderPrinter.
      boolean isClassicClass = this.options.contains(Modifier2.PLAIN);
      boolean isRecord = this.options.contains(Modifier2.TERMINAL);
      boolean isInterface = this.options.contains(Modifier2.VERBOSE);
      AbstractEmitter dispatch;
      if (isClassicClass) {
         if (isRecord) {
            dispatch = new ClassEmitter(cfg);
         } else {
            dispatch = new EnumBodyPrinter(cfg);
         }
      } else {
         if (isInterface) {
            // A VERBOSE class that declares any methods is demoted with an error, so it falls back
            // to ClassHeaderPrinter.
            if (!this.methods.isEmpty()) {
               // getDirectives is called for its side effect of creating errors before add is used
               // on it.
               this.getDirectives();
               this.errors.add(decode(88, 157, 10057));
               isInterface = false;
            }

            // A VERBOSE class also needs this attribute; without it the class is demoted with a
            // second error.
            if (this.attributes.findByName(decode(157, 163, 5575)) == null) {
               this.getDirectives();
               this.errors.add(decode(163, 216, 6255));
               isInterface = false;
            }
         }

         if (isInterface) {
            dispatch = new RecordComponentPrinter(cfg);
         } else {
            dispatch = new ClassHeaderPrinter(cfg);
         }
      }

      this.dispatcher = dispatch;
      // When the version carries SECOND and a signature attribute exists on the class or on any
      // method, a message is reported and the local kind is lowered to SECOND; that lowered value
      // is what accessFlags and kind receive below.
      if (kind.hasFlag(Kind.SECOND)) {
         boolean hasSignature = this.attributes.findByName(signatureName) != null;
         if (!hasSignature) {
            for (ExecutionContext m : this.methods) {
               if ((ReferenceRecord)m.attributes.findByName(signatureName) != null) {
                  hasSignature = true;
                  break;
               }
            }
         }

         if (hasSignature) {
            this.report(decode(216, 256, 1807) + kind + decode(256, 301, 5743));
            kind = Kind.SECOND;
         }
      }

      // A version still carrying the NONE flag is recorded as an error that includes the version
      // and Kind.NONE.
      if (kind.hasFlag(Kind.NONE)) {
         this.addError(new Directive(decode(301, 320, 5961) + kind + decode(320, 330, 9788) + Kind.NONE + decode(330, 369, 7774)));
      }

      this.accessFlags = kind;
      this.kind = kind;
      LinkRecord linkSelector = (LinkRecord)this.attributes.findByName(decode(369, 381, 1614));
      ClassType selfNode = (ClassType)this.selfRef.resolve();
      // For a nested self type not listed in the link attribute's pairs, and when
      // INNER_CLASS_DOLLAR is off, the scope is cleared and the simple name recomputed from the
      // qualified name; the cached simple name is reset so it is derived again.
      if (selfNode.qualifier.isClosed()) {
         boolean listed = false;
         if (linkSelector != null) {
            for (app.binding2.Binding pair : linkSelector.pairs) {
               if (pair.first.equals(selfNode)) {
                  listed = true;
                  break;
               }
            }
         }

         if (!listed && !cfg.resolver.resolveVoid(Option.INNER_CLASS_DOLLAR)) {
            selfNode.qualifier = Scope.EMPTY;
            selfNode.simpleName = ClassType.simpleNameOf(selfNode.qualifiedName);
            selfNode.cachedSimpleName = null;
         }
      }

      Directive renameError = null;
      // Unless CASE_INSENSITIVE_FS is set, the class needs at least one method of arity 1 that
      // carries neither ALPHA nor BETA; a class whose methods all have arity 0, for example, gets
      // the authorization directive.
      if (!r.resolveVoid(Option.CASE_INSENSITIVE_FS)) {
         List<ExecutionContext> accessList = new ArrayList<>();

         for (ExecutionContext m : this.methods) {
            if (m.arity == 1
               && !m.modifiers.contains(StyleFlag.ALPHA)
               && !m.modifiers.contains(StyleFlag.BETA)) {
               accessList.add(m);
            }
         }

         if (accessList.isEmpty()) {
            this.addError(Directive.authorization);
         }
      }

      // SUGAR_ASSERTS is resolved against the possibly lowered version, and the rewrite applies
      // only to UNIQUE classes whose superclass is Object.
      if (r.resolve(Option.SUGAR_ASSERTS, kind)
         && this.options.contains(Modifier2.UNIQUE)
         && Defaults.OBJECT_TYPE.equals(this.resolvedType.body)) {
         // index 0 is removed twice, which drops the first two arguments of every method
         // getVirtualMethods returns that has two; one with fewer is left as it is.
         for (ExecutionContext e8 : this.getVirtualMethods()) {
            Expression expr = e8.expression;
            if (expr.arguments.size() < 2) continue;
            expr.arguments.remove(0);
            expr.arguments.remove(0);
         }
      }

      // With REMOVE_INNER_CLASS_SYNTHETICS set, one named long field is hidden if present; when
      // getField finds no such field, its exception is swallowed and the step is skipped.
      if (r.resolveVoid(Option.REMOVE_INNER_CLASS_SYNTHETICS)) {
         try {
            this.getField(decode(381, 397, 6397), ColumnRef.LONG).hidden = true;
         } catch (Exception e) {
         }

         // Entries of this attribute whose type equals ROOT_KIND are collected first and then
         // un-hidden.
         LabelState textRecord = (TextRecord)this.attributes.findByName(decode(397, 422, 4173));
         if (textRecord != null) {
            ClassType rootKind = Defaults.ROOT_KIND;
            Collection items = textRecord.entries;
            ArrayList<Element> matches = new ArrayList<>();
            for (Object item : items) {
               if (((Element)item).type.equals(rootKind)) {
                  matches.add((Element)item);
               }
            }

            for (Element decoration : matches) {
               decoration.hidden = false;
            }
         }
      }

      // A flag raised while the constant pool was parsed becomes the host directive.
      if (this.constantPool.hasFlag) {
         this.addError(Directive.host);
      }

      // A class whose own type is listed in the configuration entries gets the connection
      // directive.
      if (cfg.entries.contains(this.getSelf())) {
         this.addError(Directive.connection);
      }

      String qualifiedName = this.getSelf().getQualifiedName();
      // A rename message is built only when mapping is enabled and maps this type to a different
      // type; the message embeds the mapped qualified name.
      String finalizedNewName = cfg.mapping.isEnabled() && !cfg.mapping.resolve(this.getSelf()).equals(this.getSelf()) ? cfg.mapping.resolve(this.getSelf()).getQualifiedName() : null;
      if (finalizedNewName != null) {
         renameError = new Directive(format.MessageFormatter.format(decode(422, 435, 7439), finalizedNewName));
      }

      if (renameError != null) {
         this.addError(renameError);
      }
   }

   /**
    * Returns the first type argument when there is one, otherwise the body; for a type built from
    * raw references that is the first interface if any, else the superclass, which may be null.
    */
   public static Type getPrimaryMember(ClassInfo node) {
      Specialization type = node.resolvedType;
      if (type.arguments.isEmpty()) {
         return type.body;
      }
      return type.arguments.get(0);
   }

   /**
    * Built on first call and cached. A generic self type has each type argument registered as a
    * variable under its qualified name, and self is bound with the DIRECT relation. The superclass
    * is then walked as PARENT and each interface as INNER, each walk with its own visited set.
    * With no superclass the result holds this class and empty maps, so neither the self entry nor
    * the interfaces appear in it.
    */
   public Constraint getGraph() {
      if (this.graph == null) {
         Constraint.Relation direct = Constraint.Relation.DIRECT;
         BindingSet bindings = new BindingSet(this);
         Type selfType = this.resolvedType.specialize(this.getSelf(), this.constantPool);
         Substitution substitution;
         if (selfType instanceof Generic) {
            Generic generic = (Generic)selfType;
            List<Type> args = generic.args;
            HashMap<String, Type> variables = new HashMap<>();
            int size = args.size();

            for (int i = 0; i < size; i++) {
               Type arg = args.get(i);
               // Every type argument of a generic self type must be a type variable (Leaf). The variables are
               // keyed by qualified name.
               if (!(arg instanceof app.typemodel.Leaf)) {
                  throw new LoadException(decode(470, 515, 1836));
               }

               variables.put(arg.getQualifiedName(), arg);
            }

            substitution = new Substitution(variables);
            ClassType base = generic.base;
            bindings.bindings.put(base, generic);
            bindings.results.put(base, direct);
         } else {
            ClassType classType = (ClassType)selfType;
            bindings.bindings.put(classType, null);
            bindings.results.put(classType, direct);
            substitution = null;
         }

         Type superType = this.resolvedType.body;
         Constraint constraint;
         if (superType == null) {
            constraint = new Constraint(this, new HashMap<>(), new HashMap<>());
         } else {
            this.collectNode(superType, substitution, bindings, Constraint.Relation.PARENT, new HashSet<>());
            for (Type argument : this.resolvedType.arguments) {
               this.collectNode(argument, substitution, bindings, Constraint.Relation.INNER, new HashSet<>());
            }

            constraint = new Constraint(bindings.context, bindings.bindings, bindings.results);
         }

         this.graph = constraint;
      }

      return this.graph;
   }

   /**
    * Called from collectNode once a supertype resolves to a class; the substitution maps this
    * class's own type parameters to the arguments given in the type at hand, so inherited
    * supertypes come out in terms of the caller's types.
    */
   public final void collectInto(Type type, BindingSet bindings, Constraint.Relation relation, Set<Type> visited) {
      Type selfType = this.resolvedType.specialize(this.getSelf(), this.constantPool);
      Substitution substitution = null;
      if (selfType instanceof Generic && type instanceof Generic) {
         substitution = Substitution.fromTemplate((Generic)selfType, type);
      }

      Type superType = this.resolvedType.body;
      if (superType == null) {
         return;
      }

      // Each branch gets a copy of visited, so a type reached through the superclass is not
      // thereby skipped on an interface branch, while cycles along one path still stop.
      this.collectNode(superType, substitution, bindings, relation, new HashSet<>(visited));
      for (Type argument : this.resolvedType.arguments) {
         this.collectNode(argument, substitution, bindings, Constraint.Relation.INNER, new HashSet<>(visited));
      }
   }

   /**
    * Builds memberIndex from scratch on each call and records directives for collisions and names;
    * callers run it lazily when the index is null.
    */
   public final void buildIndex() {
      Resolver resolver = this.constantPool.config.resolver;
      boolean checkNames = !resolver.resolveVoid(Option.ALLOW_CORRECTING);
      this.memberIndex = new HashMap<>();
      boolean invalidName = false;
      // Unless ALLOW_CORRECTING is set, a single field whose raw name passes isValidName is enough
      // to add proxyAuthorization at the end.
      if (checkNames) {
         for (ElementWriter field : this.fields) {
            if (ClassNameUtil.isValidName(field.getRawName())) {
               invalidName = true;
               break;
            }
         }
      }

      int maxLength = resolver.resolveVoid(Option.MAX_NAME_LENGTH);
      // A MAX_NAME_LENGTH of 0 or less turns length-based numbering off; with 2, for example,
      // labels of one or two characters are numbered.
      boolean numberShortNames = maxLength > 0;

      for (ElementWriter field : this.fields) {
         String label = field.getLabel();
         Type layout = field.node.getLayout();
         Map<Type, ElementWriter> members = this.memberIndex.get(label);
         if (members == null) {
            members = new LinkedHashMap<>();
            this.memberIndex.put(label, members);
         }

         // Two fields with the same label and layout share one key, so the later one replaces the
         // earlier in the index.
         members.put(layout, field);
         if (numberShortNames && label.length() <= maxLength) {
            field.node.numbered = true;
         }
      }

      boolean collision = false;
      for (Map<Type, ElementWriter> members : this.memberIndex.values()) {
         // A label held by more than one layout is a collision: on a case-insensitive file system
         // all its fields are numbered and no error is raised; otherwise the authorization
         // directive is added once.
         if (members.size() > 1) {
            if (this.constantPool.config.resolver.resolveVoid(Option.CASE_INSENSITIVE_FS)) {
               for (ElementWriter field : members.values()) {
                  field.node.numbered = true;
               }
               continue;
            }

            collision = true;
         }
      }

      if (collision) {
         this.addError(Directive.authorization);
      }

      if (invalidName) {
         this.addError(Directive.proxyAuthorization);
      }
   }

   /**
    * Records a type in bindings with the given relation and recurses into its class. A plain class
    * type is bound to null; a generic type is rewritten by the substitution first and bound to the
    * result. The visited check stops cycles.
    */
   public final void collectNode(Type type, Substitution substitution, BindingSet bindings, Constraint.Relation relation, Set<Type> visited) {
      if (visited.contains(type)) {
         return;
      }

      visited.add(type);
      if (type instanceof ClassType) {
         ClassType classType = (ClassType)type;
         bindings.bindings.put(classType, null);
         bindings.results.put(classType, relation);
         ClassInfo info = classType.resolveEntity();
         if (info != null) {
            // The resolved class continues the walk with its own supertypes, keeping the same
            // relation.
            info.collectInto(type, bindings, relation, visited);
         }
         return;
      }

      if (!(type instanceof Generic)) {
         // Only class types and generic types are expected in a supertype position; anything else
         // stops the walk with an exception.
         throw new IllegalStateException(decode(515, 540, 7));
      }

      Generic generic = (Generic)type;
      Generic substituted = generic.rewrite(substitution);
      ClassType base = substituted.base;
      bindings.bindings.put(base, substituted);
      bindings.results.put(base, relation);
      ClassInfo info = null;

      // A generic whose class cannot be resolved is kept in bindings but not walked further; for a
      // plain class type, a failure in resolveEntity is not caught here.
      try {
         info = generic.base.resolveEntity();
      } catch (ChainedException e) {
      }

      if (info == null) {
         return;
      }

      info.collectInto(substituted, bindings, relation, visited);
   }

   /**
    * Collects candidate methods for expr from this class, then from its superclass and interfaces
    * in turn; visited is shared across the whole walk, so each class contributes at most once.
    */
   public final void collectOverrides(Expression expr, List<ExecutionContext> list, Set<Type> visited) {
      list.addAll(CollectionUtils.filter(this.methods, new QueryFilter(this, expr)));
      Specialization type = this.resolvedType;
      if (type == null) {
         return;
      }

      this.collectFrom(expr, list, visited, type.body);
      for (Type argument : this.resolvedType.arguments) {
         this.collectFrom(expr, list, visited, argument);
      }
   }

   /**
    * Keeps the methods for which Checks.isNotSynthetic is true, in declaration order.
    */
   public List<ExecutionContext> getVirtualMethods() {
      ArrayList<ExecutionContext> list = new ArrayList<>();

      for (ExecutionContext method : this.methods) {
         if (Checks.isNotSynthetic(method.flags)) {
            list.add(method);
         }
      }

      return list;
   }

   /**
    * The raw name from the pool entry of this class followed by a fixed suffix.
    */
   public String getTypeName() {
      return this.selfRef.nameAt(this.selfRef.index) + decode(540, 546, 7052);
   }

   /**
    * Null when this class is not generic; otherwise the substitution that maps this class's type
    * variables to the arguments of the given generic.
    */
   public Substitution findLinkedMember(Generic generic) {
      Type selfType = this.resolvedType.specialize(this.getSelf(), this.constantPool);
      if (!(selfType instanceof Generic)) {
         return null;
      }
      return Substitution.fromTemplate((Generic)selfType, generic);
   }

   /**
    * The link attribute takes precedence; the configured mapping is asked only when the attribute
    * is absent, and the result can be null.
    */
   public final List<app.binding2.Binding> getMethodGroups(Config cfg) {
      LinkRecord record = (LinkRecord)this.attributes.findByName(decode(546, 558, 1464));
      List<app.binding2.Binding> list = record == null ? null : record.pairs;
      if (list != null) {
         return list;
      }
      return cfg.mapping.getChildren(this.getSelf());
   }

   /**
    * Steps into one supertype for collectOverrides. Only class types are followed, and visited.add
    * returning false means the class was already searched; a class the configuration cannot find
    * is skipped.
    */
   public final void collectFrom(Expression expr, List<ExecutionContext> list, Set<Type> visited, Type type) {
      if (type == null) {
         return;
      }

      Type raw = type.getRawType();
      if (!(raw instanceof ClassType)) {
         return;
      }

      if (!visited.add(raw)) {
         return;
      }

      Config config = this.constantPool.config;
      ClassInfo info = null;

      try {
         info = config.findClass(raw);
      } catch (ChainedException e) {
      }

      if (info != null) {
         info.collectOverrides(expr, list, visited);
      }
   }

   /**
    * Writes the class type, then any type parameters between decoded delimiters, separated through
    * Checks.writeSeparator driven by first. For each parameter the attribute items are filtered by
    * index into renderers and bounds; when either list is non-empty the first renderer, the name
    * and the bound items are written by hand, otherwise the parameter writes itself.
    */
   public void writeSignature(CodeWriter writer) {
      writer.writeNode(this.selfRef.resolve());
      Filter[] filters = new Filter[2];
      filters[0] = Filter.CLASS_TYPE_PARAMETER;
      filters[1] = Filter.CLASS_TYPE_PARAMETER_BOUND;
      boolean first = true;
      ItemList items = ItemList.collect(this.attributes, filters);
      Function2 rendererFilter = new Function2() {
         @Override
         public Object apply(Object value) {
            Integer index = (Integer)value;
            return new ChildIdFilter(this, index);
         }
      };
      Function2 boundFilter = new Function2() {
         @Override
         public Object apply(Object value) {
            Integer index = (Integer)value;
            return new TypeIdFilter(this, index);
         }
      };
      List<Binding> parameters = this.resolvedType.parameters;
      if (parameters != null && !parameters.isEmpty()) {
         writer.writeRaw(decode(558, 559, 6794));
         int size = parameters.size();
         int i = 0;

         while (i < size) {
            Binding parameter = parameters.get(i);
            Checks.writeSeparator(first, writer);
            if (items != null) {
               List renderers = CollectionUtils.filter(items.getItems(), (Predicate2)rendererFilter.apply(i));
               List bounds = CollectionUtils.filter(items.getItems(), (Predicate2)boundFilter.apply(i));
               if (!renderers.isEmpty() || !bounds.isEmpty()) {
                  Type bound = parameter.resolve();
                  if (!renderers.isEmpty()) {
                     ((Pipeline)renderers.get(0)).apply(writer);
                     writer.writeChar(' ');
                  }

                  writer.write(parameter.name);
                  if (bound != null) {
                     HandleProvider handle = bound.buildPrefix();
                     DirectiveSet boundItems = new DirectiveSet();
                     ItemList.apply(handle, bounds, boundItems);
                     writer.apply(boundItems);
                     String boundName = bound.getQualifiedName();
                     // The bound's handle is written after a decoded keyword unless its qualified
                     // name equals one fixed decoded name, in which case only the bound items are
                     // written.
                     if (!decode(559, 575, 1126).equals(boundName)) {
                        writer.write(decode(575, 584, 4148)).apply(handle);
                     }
                  }
               } else {
                  parameter.apply(writer);
               }
            } else {
               parameter.apply(writer);
            }

            i++;
            first = false;
         }

         writer.write(decode(584, 585, 424));
      }
   }

   /**
    * Among methods with the same name, the first exact match wins; failing that, the last
    * compatible candidate in declaration order is returned, tested with an empty substitution;
    * null when neither exists.
    */
   public ExecutionContext findOverride(Expression expr) {
      ArrayList<ExecutionContext> candidates = new ArrayList<>();
      for (ExecutionContext method : this.methods) {
         if (method.expression.methodName.equals(expr.methodName)) {
            candidates.add(method);
         }
      }

      ExecutionContext compatible = null;

      for (ExecutionContext method : candidates) {
         Expression candidate = method.expression;
         if (candidate.matches(expr)) {
            return method;
         }

         if (candidate.isCompatible(expr, new Substitution(new HashMap<>()))) {
            compatible = method;
         }
      }

      return compatible;
   }

   /**
    * Returns null for a name with no methods; findMethods turns that null into an exception.
    */
   public List<ExecutionContext> getMethodsByName(String name) {
      if (this.methodsByName == null) {
         this.methodsByName = new HashMap<>();

         for (ExecutionContext method : this.methods) {
            List<ExecutionContext> list = this.methodsByName.get(method.expression.methodName);
            if (list == null) {
               list = new ArrayList<>();
               this.methodsByName.put(method.expression.methodName, list);
            }

            list.add(method);
         }
      }

      return this.methodsByName.get(name);
   }

   /**
    * Resolvers are cached per class and expression in the configuration's dispatch cache; the
    * per-class map must already exist there, since get(this) is used without a null check.
    */
   public OverloadResolver getOrCreateDispatch(Expression expr) {
      DispatchCache cache = this.constantPool.config.dispatchCache;
      OverloadResolver resolver = cache.entries.get(this).get(expr);
      if (resolver == null) {
         ClassType self = this.getSelfNode();
         boolean variadic = expr.variadic;
         int size = expr.arguments.size();
         ArrayList<ExecutionContext> candidates = new ArrayList<>();
         // Candidates come from the whole hierarchy, then SizeFilter keeps those fitting the
         // argument count, variadic flag, static context and calling class.
         this.collectOverrides(expr, candidates, FlowTransforms.newIdentitySet());
         boolean isStatic = !expr.isInstance;
         List<ExecutionContext> filtered = CollectionUtils.filter(candidates, new SizeFilter(this, variadic, self, isStatic, size));
         ArrayList<Expression> expressions = new ArrayList<>();

         for (ExecutionContext method : filtered) {
            expressions.add(method.expression);
         }

         // expr itself always comes first and duplicates are dropped by signature: with expr of
         // signature S and candidates S, T, T, the list is expr followed by the first T.
         ArrayList<Expression> unique = new ArrayList<>();
         HashSet signatures = new HashSet<>();
         unique.add(expr);
         signatures.add(expr.signature());

         for (Expression candidate : expressions) {
            if (signatures.add(candidate.signature())) {
               unique.add(candidate);
            }
         }

         resolver = new OverloadResolver(this, expr, unique);
         cache.entries.get(this).put(expr, resolver);
      }

      return resolver;
   }

   /**
    * A name with no field here is looked up in the superclass chain only; interfaces are not
    * searched.
    */
   public boolean hasMember(String name, ClassType from) {
      if (this.memberIndex == null) {
         this.buildIndex();
      }

      Map<Type, ElementWriter> members = this.memberIndex.get(name);
      if (members == null) {
         Type superType = this.resolvedType.body;
         if (superType == null) {
            return false;
         }

         Type raw = superType.getRawType();
         if (raw instanceof ClassType) {
            ClassInfo info = ((ClassType)raw).resolveEntity();
            if (info == null) {
               return false;
            }
            return info.hasMember(name, from);
         }
         return false;
      }

      // Returns true as soon as one field with that name passes the access check for the caller,
      // given its private, public and protected flags.
      for (ElementWriter writer : members.values()) {
         ContentBlock node = writer.node;
         boolean hidden = node.flags.contains(Modifier.PRIVATE);
         boolean internal = node.flags.contains(Modifier.PUBLIC);
         if (Checks.matchesTarget(from, this, hidden, internal, node.flags.contains(Modifier.PROTECTED))) {
            return true;
         }
      }

      return false;
   }

   /**
    * Writes the body of each attached nested class under a scope renamed for that child; children
    * with an empty or local qualifier are not written here, nor are detached ones.
    */
   public void writeLinked(CodeWriter writer) {
      Map<Type, Pair<app.binding2.Binding, ClassInfo>> linkedChildren = this.children;
      if (linkedChildren != null && !linkedChildren.isEmpty()) {
         for (Pair<app.binding2.Binding, ClassInfo> pair : this.children.values()) {
            Scope scope = pair.first.first.getQualifier();
            if (scope.isEmpty() || scope.isLocal()) {
               continue;
            }

            ClassInfo child = pair.second;
            if (child.detached) {
               continue;
            }

            Context2 context = writer.getScope();
            RenameRequest request = new RenameRequest(context, (ClassType)child.getSelf());
            writer.writeSeparator();
            CodeWriter childWriter = writer.withScope(request);
            child.dispatcher.emit(child, Emitter.Phase.BODY, childWriter);
         }
      }
   }

   /**
    * Checks this class's own fields only, unlike hasMember.
    */
   public boolean hasMemberNamed(String name) {
      if (this.memberIndex == null) {
         this.buildIndex();
      }

      return this.memberIndex.containsKey(name);
   }

   public void addError(Directive directive) {
      if (this.errors == null) {
         this.errors = new DirectiveSet();
      }

      this.errors.directives.add(directive);
   }

   /**
    * Walks the group entries. The entry for this class itself merges its handlers into options and
    * settles KEY, JOINED and HIDDEN. Entries qualified by this class are nested classes: each is
    * looked up, linked recursively and stored in children. Lookup failures skip the entry.
    */
   public void linkOverrides(Config cfg) {
      Modifier2 key = Modifier2.KEY;
      List<app.binding2.Binding> entries = this.getMethodGroups(cfg);
      if (entries == null) {
         return;
      }

      Type self = this.selfRef.resolve();

      for (app.binding2.Binding entry : entries) {
         Type target = entry.first;
         if (target == null) {
            continue;
         }

         if (target == self) {
            this.options.addAll(entry.handlers);
            // A nested class without KEY takes it from its outer class, but only when the version
            // supports FOURTH: either the outer class already has KEY, or the enclosing method
            // found there carries it.
            if (!this.options.contains(key)) {
               boolean annotated = target.getQualifier().isClosed();
               boolean inherits = false;
               if (annotated && this.accessFlags.supports(Kind.FOURTH)) {
                  ClassType owner = self.getQualifier().getParent();
                  ClassInfo outer = owner.resolveEntity();
                  if (outer != null) {
                     if (outer.options.contains(key)) {
                        inherits = true;
                     } else {
                        // the enclosing method decides whether the flag is inherited
                        FixedRecord enclosing = (FixedRecord)this.attributes.findByName(decode(585, 600, 7823));
                        // Both indices must be non-zero and the enclosing class must be the outer
                        // class itself before the method reference is parsed and looked up in the
                        // outer class.
                        if (enclosing != null
                           && enclosing.firstIndex != 0
                           && this.constantPool.classAt(enclosing.firstIndex).resolve() == owner
                           && enclosing.secondIndex != 0) {
                           MethodRef2 ref = this.constantPool.refAt(enclosing.secondIndex);
                           Utf8Entry descriptor = ref.resolveName();
                           String methodName = ref.resolveClass().text;
                           androidx.appcompat.widget.y_2 options = new androidx.appcompat.widget.y_2(13);
                           Expression expr = SignatureParser.parseMethodSignature(
                              cfg, null, owner, methodName, false, 1, descriptor, this.constantPool, false, false, options, descriptor.text
                           );
                           ExecutionContext method = outer.findOverride(expr);
                           if (method != null && method.modifiers.contains(StyleFlag.KEY)) {
                              inherits = true;
                           }
                        }
                     }
                  }
               }

               if (inherits) {
                  this.options.add(key);
               }
            }

            // INTERNAL overrides the others and clears JOINED and HIDDEN; JOINED on its own clears
            // HIDDEN.
            if (this.options.contains(Modifier2.INTERNAL)) {
               this.options.remove(Modifier2.JOINED);
               this.options.remove(Modifier2.HIDDEN);
            } else if (this.options.contains(Modifier2.JOINED)) {
               this.options.remove(Modifier2.HIDDEN);
            }
         }

         if (!target.getQualifier().matches(self)) {
            continue;
         }

         try {
            ClassInfo child = cfg.findClass(target);
            child.linkOverrides(cfg);
            this.children.put(target, new Pair<>(entry, child));
         } catch (ChainedException e) {
         }
      }
   }

   /**
    * Does nothing for a verified class; otherwise drops each method's computed layout result and
    * all of its attribute records.
    */
   public void clearCache() {
      if (this.verified) {
         return;
      }

      for (ExecutionContext method : this.methods) {
         Body body = method.body;
         if (body != null) {
            body.layout.result = null;
         }

         method.attributes.recordsByName.clear();
      }
   }

   public final void prepare(Config cfg) {
      Resolver resolver = cfg.resolver;
      if (this.linked) {
         return;
      }

      // The flag is set before nested classes are prepared, so a path that leads back here stops.
      this.linked = true;
      // Nested classes are prepared first only when REMOVE_BAD_GENERICS is set.
      if (resolver.resolveVoid(Option.REMOVE_BAD_GENERICS)) {
         Map<Type, Pair<app.binding2.Binding, ClassInfo>> linkedChildren = this.children;
         if (linkedChildren != null) {
            for (Pair<app.binding2.Binding, ClassInfo> pair : linkedChildren.values()) {
               pair.second.prepare(cfg);
            }
         }
      }

      ArrayList<ExecutionContext> flagged = new ArrayList<>();
      ArrayList<ExecutionContext> others = new ArrayList<>();
      // BETA methods are prepared before the rest so their flow can be inspected right after.
      for (ExecutionContext method : this.methods) {
         if (method.modifiers.contains(StyleFlag.BETA)) {
            flagged.add(method);
            continue;
         }
         others.add(method);
      }

      Pair<List<ExecutionContext>, List<ExecutionContext>> partition = new Pair<>(flagged, others);

      for (ExecutionContext method : partition.first) {
         method.prepare();

         try {
            FlowNode flow = method.getFlow();
            // EPSILON is added only when a flow exists, DECODE_FINALLY applies to this version and
            // the flow matches the loop pattern; a failure while analysing one method is ignored
            // and the loop moves on.
            if (flow == null
               || !resolver.resolve(Option.DECODE_FINALLY, this.accessFlags)
               || !FlowNode.isLoopPattern(method, flow)) {
               continue;
            }

            method.modifiers.add(StyleFlag.EPSILON);
         } catch (Exception e) {
         }
      }

      for (ExecutionContext method : partition.second) {
         method.prepare();
      }

      // Any runtime failure in override marking or module rewriting becomes the contentType
      // directive instead of escaping.
      try {
         if (resolver.resolve(Option.OVERRIDE, this.accessFlags)) {
            this.markOverridden();
         }

         ModuleRewriter.applyOptions(this, cfg);
      } catch (RuntimeException e) {
         this.addError(Directive.contentType);
      }
   }

   /**
    * Reports every type this class touches to the listener: its own type, resolved supertypes,
    * fields, methods, extra resources, nested classes with their contents, the emitter and two
    * attribute records when present.
    */
   @Override
   public void onResult(androidx.activity.result.d_2 listener) {
      ClassRef self = this.selfRef;
      if (self != null) {
         listener.x(self.resolve());
      }

      Specialization type = this.resolvedType;
      if (type != null) {
         type.onResult(listener);
      }

      for (ElementWriter writer : this.fields) {
         ContentBlock node = writer.node;
         if (node != null) {
            node.onResult(listener);
         }

         ResultListener icon = writer.icon;
         if (icon != null) {
            icon.onResult(listener);
         }
      }

      listener.y(this.methods);
      ResourceRegistry registry = this.extra;
      if (registry != null) {
         registry.onResult(listener);
      }

      for (Map.Entry<Type, Pair<app.binding2.Binding, ClassInfo>> entry : this.children.entrySet()) {
         listener.x(entry.getKey());
         entry.getValue().second.onResult(listener);
      }

      ResultListener emitter = this.dispatcher;
      if (emitter != null) {
         emitter.onResult(listener);
      }

      ResultListener record = this.attributes.findByName(decode(600, 625, 1047));
      if (record != null) {
         record.onResult(listener);
      }

      ResultListener record2 = this.attributes.findByName(decode(625, 652, 279));
      if (record2 != null) {
         record2.onResult(listener);
      }
   }

   /**
    * Uses the constraint graph to find supertypes that resolve to other classes, each with the
    * substitution for its type arguments. A method is marked overridden when any such class yields
    * a match through findOverloadOrThrow.
    */
   public final void markOverridden() {
      try {
         Map<ClassType, Generic> types = this.getGraph().rules;
         ArrayList<Triple> targets = new ArrayList<>();

         for (Map.Entry<ClassType, Generic> entry : types.entrySet()) {
            ClassType key = entry.getKey();
            if (key.equals(this.getSelf())) {
               continue;
            }

            ClassInfo info;
            try {
               info = key.resolveEntity();
            } catch (ChainedException e) {
               info = null;
            }

            // Unresolvable types and this class itself are skipped.
            if (info == null || info == this) {
               continue;
            }

            Generic value = entry.getValue();
            Substitution substitution = null;
            if (value != null) {
               substitution = info.findLinkedMember(value);
            }

            targets.add(new Triple(key, info, substitution));
         }

         for (ExecutionContext method : this.methods) {
            // Methods for which isNotSynthetic is false are skipped, as are those already marked
            // KEY.
            if (!Checks.isNotSynthetic(method.flags)) {
               continue;
            }

            if (method.modifiers.contains(StyleFlag.KEY)) {
               continue;
            }

            Expression expr = method.expression;
            ExecutionContext found = null;

            for (Triple target : targets) {
               ClassInfo info = (ClassInfo)target.y;
               Substitution substitution = (Substitution)target.z;

               try {
                  found = info.findOverloadOrThrow(expr, substitution, (ClassType)this.getSelf().getRawType());
               } catch (NoSuchMethodException e) {
               }

               // The search stops at the first supertype that yields a match; a
               // NoSuchMethodException just moves on to the next.
               if (found != null) {
                  break;
               }
            }

            if (found != null) {
               method.overridden = true;
            }
         }
      } catch (RuntimeException e) {
         this.addError(new Directive(decode(652, 679, 10102), e));
      }
   }

   @Override
   public String toString() {
      // Dotted form of the internal class name followed by a fixed suffix.
      return Utils.slashesToDots(this.selfRef.nameAt(this.selfRef.index)) + decode(679, 685, 24078);
   }

   /**
    * Pre-order walk over this class and its nested classes at any depth; a runtime failure in the
    * visitor is recorded on the class where it happened and the walk goes on.
    */
   public final void visitAll(Visitor<ClassInfo> visitor) {
      try {
         visitor.accept(this);
      } catch (RuntimeException e) {
         this.addError(new Directive(decode(685, 735, 8360), e));
      }

      Map<Type, Pair<app.binding2.Binding, ClassInfo>> linkedChildren = this.children;
      if (linkedChildren == null) {
         return;
      }

      for (Pair<app.binding2.Binding, ClassInfo> pair : linkedChildren.values()) {
         pair.second.visitAll(visitor);
      }
   }

   /**
    * prepare must finish before the first visiting pass, and the header is emitted between the two
    * passes.
    */
   public void link(Config cfg, Linker linker) {
      this.prepare(cfg);
      this.visitAll(new Processor(this, cfg));
      this.dispatcher.emit(this, Emitter.Phase.HEADER, linker);
      this.visitAll(new ItemActionHandler(this, cfg, linker));
   }

   /**
    * Like findOverride, but it considers only methods visible from the given class and tests
    * compatibility only when a substitution is given; the first exact match wins, otherwise the
    * last compatible one, and if neither is found it throws.
    */
   public final ExecutionContext findOverloadOrThrow(Expression expr, Substitution substitution, ClassType from) throws NoSuchMethodException {
      ArrayList<ExecutionContext> candidates = new ArrayList<>();
      for (ExecutionContext method : this.methods) {
         if (method.expression.methodName.equals(expr.methodName)) {
            candidates.add(method);
         }
      }

      ExecutionContext compatible = null;

      for (ExecutionContext method : candidates) {
         if (!method.isVisibleFrom(from)) {
            continue;
         }

         Expression candidate = method.expression;
         if (candidate.matches(expr)) {
            return method;
         }

         if (substitution != null && candidate.isCompatible(expr, substitution)) {
            compatible = method;
         }
      }

      if (compatible == null) {
         throw new NoSuchMethodException();
      }

      return compatible;
   }

   /**
    * Adds this type and then those of the nested classes at any depth, in pre-order.
    */
   public final void collectAll(List<Type> list) {
      list.add(this.getSelf());

      for (Pair<app.binding2.Binding, ClassInfo> pair : this.children.values()) {
         pair.second.collectAll(list);
      }
   }

   /**
    * Each output character is the stored value XOR key, so decode(start, end, key) returns end -
    * start characters; decode(0, 6, k), for example, yields six.
    */
   private static String decode(int start, int end, int key) {
      char[] chars = new char[end - start];
      for (int i = 0; i < end - start; i++) {
         chars[i] = (char)(ENCODED[start + i] ^ key);
      }
      return new String(chars);
   }

   public Type getSelf() {
      return this.selfRef.resolve();
   }

   /**
    * When no field has the requested type, the first field stored under the name is returned; the
    * index keeps insertion order, so that is the earliest such field in the class file.
    */
   public ElementWriter getField(String name, Type type) throws NoSuchFieldException {
      if (this.memberIndex == null) {
         this.buildIndex();
      }

      Map<Type, ElementWriter> members = this.memberIndex.get(name);
      if (members == null || members.isEmpty()) {
         throw new NoSuchFieldException(name);
      }

      ElementWriter writer = members.get(type);
      return writer == null ? members.values().iterator().next() : writer;
   }

   /**
    * Wraps getMethodsByName so an unknown name throws instead of returning null.
    */
   public List<ExecutionContext> findMethods(String name) throws NoSuchMethodException {
      List<ExecutionContext> list = this.getMethodsByName(name);
      if (list == null) {
         throw new NoSuchMethodException(name);
      }
      return list;
   }

   /**
    * Same lookup as findOverride, with null turned into an exception.
    */
   public ExecutionContext findMethodOrThrow(Expression expr) throws NoSuchMethodException {
      ExecutionContext method = this.findOverride(expr);
      if (method == null) {
         throw new NoSuchMethodException();
      }
      return method;
   }

   /**
    * Writing the class through this method emits only the HEADER phase.
    */
   @Override
   public CodeWriter apply(CodeWriter writer) {
      return this.dispatcher.emit(this, Emitter.Phase.HEADER, writer);
   }

   /** A nested class is written inside its outer class, so it is skipped where classes are written one by one. */
   public boolean isSkipped() {
      return this.getSelfNode().qualifier.isClosed();
   }

   /**
    * The cast throws when the resolved self type is not a plain class type, for example a generic
    * one.
    */
   public ClassType getSelfNode() {
      return (ClassType)this.selfRef.resolve();
   }

   /**
    * Adds a plain message to the directives, creating the set first if needed.
    */
   public void report(String message) {
      this.getDirectives();
      this.errors.add(message);
   }

   /**
    * True for a verified class, and otherwise true when its own type is nested; false when there
    * is no self reference.
    */
   public boolean isAbstract() {
      if (this.verified) {
         return true;
      }

      ClassRef self = this.selfRef;
      if (self == null) {
         return false;
      }

      return self.resolve().getQualifier().isClosed();
   }

   /**
    * Tests only the PLAIN option, the same flag that selects the enum or class emitter in the
    * constructor.
    */
   public boolean isSealed() {
      return this.options.contains(Modifier2.PLAIN);
   }

   /** Adds every type this class uses (as onResult reports them) to the list. */
   public void getAllDependencies(final List<Type> types) {
      this.onResult(new androidx.activity.result.d_2<Object, Object>(6) {
         @Override
         public void x(Type type) {
            types.add(type);
         }
      });
   }

   /** This class's type and those of the classes nested in it, at any depth (they need no import). */
   public void getClassTypes(List<Type> types) {
      types.add(this.getSelf());
      if (this.children != null) {
         for (Pair<app.binding2.Binding, ClassInfo> child : this.children.values()) {
            child.second.getClassTypes(types);
         }
      }
   }

   /**
    * Lazily creates the directive set so callers can add to it without a null check.
    */
   public DirectiveSet getDirectives() {
      if (this.errors == null) {
         this.errors = new DirectiveSet();
      }

      return this.errors;
   }

   /** The class's own type. */
   public Type getType() {
      return this.getSelf();
   }

   /** The constructors (the <init> methods); the class-level rewrites walk these. */
   public List<ExecutionContext> getMethods() {
      List<ExecutionContext> constructors = new ArrayList<>();
      for (ExecutionContext method : this.methods) {
         if (method.expression.methodName.equals("<init>")) {
            constructors.add(method);
         }
      }
      return constructors;
   }

   /** True when the class file names a superclass (every class but java.lang.Object). */
   public boolean hasSuperclass() {
      return this.superRef != null;
   }
}
