/*
 * Produces one result per run and hands it to a callback by posting a Dispatch to the given
 * Handler. In mode 0 it renders a ClassDef as smali-style text, section by section: the class
 * line, superclass, source, interfaces, annotations, static fields, instance fields, direct
 * methods and virtual methods. It then parses that text into a ParsedDocument and caches it in
 * ComponentCache.entries under a CacheKey, so an equal key skips the rendering. In mode 1 it
 * assembles smali source into dex bytes, reads them back as a DexBackedDexFile and reports one
 * class, or a failure message, as a TextParser.ParseResult. The constructor that was used fixes
 * the mode, and all string literals come from a shared short table through decodeString.
 */
package app.loader2;

import android.os.Handler;
import android.util.Log;

import app.activity.ComponentCache;
import com.android.tools.smali.dexlib2.writer.io.MemoryDataStore;
import app.text3.Function1;
import app.checklist.ParserPatterns;
import app.collect2.CollectionUtils;
import com.android.tools.smali.dexlib2.iface.ClassDef;
import app.format.ValueWriter;
import com.android.tools.smali.baksmali.Adaptors.AnnotationFormatter;
import com.android.tools.smali.baksmali.Adaptors.FieldDefinition;
import com.android.tools.smali.dexlib2.AccessFlags;
import com.android.tools.smali.dexlib2.dexbacked.DexBackedClassDef;
import com.android.tools.smali.dexlib2.iface.Field;
import com.android.tools.smali.dexlib2.iface.Method;
import com.android.tools.smali.dexlib2.iface.MethodImplementation;
import app.model5.ParsedDocument;
import com.android.tools.smali.smali.SmaliOptions;
import app.parse2.TextParser;
import com.android.tools.smali.dexlib2.dexbacked.DexBackedDexFile;
import com.android.tools.smali.dexlib2.writer.builder.DexBuilder;
import app.rewrite.NodeRewriter;
import app.tagwriter.ClassScanner;
import app.tagwriter.MethodWriter;
import com.android.tools.smali.baksmali.BaksmaliOptions;
import app.text2.CacheKey;
import com.android.tools.smali.dexlib2.util.DexUtil;

import java.io.PrintStream;
import java.io.StringWriter;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * The four fields are final, set once by a constructor and read only in run(), so the same
 * instance can be run again; in mode 0 a repeated run is served from the cache.
 */
@SuppressWarnings("ALL")
public final class LoadTask implements Runnable {
   /**
    * Holds a ClassDef in mode 0 or smali source in mode 1. run() casts it according to mode, so
    * the pairing set by the constructors must hold.
    */
   public final Object argument;
   /**
    * run() only posts to this Handler, so the Dispatch runs on the thread that owns the Handler's
    * Looper, not on the thread calling run().
    */
   public final Handler handler;
   /**
    * Passed unchanged into the Dispatch together with the result; run() never invokes it directly.
    */
   public final Function1 callback;
   // 0: argument is a ClassDef, 1: argument is a String
   public final int mode;

   /**
    * Each mode first checks its three inputs for null, then does its work and posts at most one
    * Dispatch. In mode 0 any throwable escapes run() and nothing is posted. In mode 1 an Exception
    * from assembling becomes a failed ParseResult that is still posted. The outer catch rethrows
    * whatever it receives unchanged.
    */
   @Override
   public final void run() {
      try {
         switch (this.mode) {
         case 0: {
            ClassDef member = (ClassDef) this.argument;
            Handler handler = this.handler;
            Function1 callback = this.callback;
            // The member, handler and callback are checked before any work, each with its own
            // message taken from the string table.
            NodeRewriter.checkNotNullMessage(member, decodeString(17, 26, -18289));
            NodeRewriter.checkNotNullMessage(handler, decodeString(9, 17, -17782));
            NodeRewriter.checkNotNullMessage(callback, decodeString(0, 9, -20730));
            ComponentCache cacheInstance = ComponentCache.INSTANCE;
            String label = member.getType();
            NodeRewriter.checkNotNullParam(label, decodeString(26, 39, -18363));
            // The type is unquoted before the cache key is formed. The key also holds the ClassDef
            // itself, so a hit depends on how CacheKey compares both parts.
            String unquoted = ParserPatterns.unquote(label);
            CacheKey cacheKey = new CacheKey(unquoted, member);
            // On a hit, the whole rendering block is skipped and the cached ParsedDocument is
            // posted. On a miss, the document is built and stored at the end of the block, so a
            // rendering that throws leaves no entry.
            ParsedDocument document = (ParsedDocument) ((LinkedHashMap) ComponentCache.entries).get(cacheKey);
            if (document == null) {
               // Rendering reads the class back from the key rather than from member, and the null
               // check below guards that value.
               ClassDef scope = cacheKey.scope;
               BaksmaliOptions table = new BaksmaliOptions();
               NodeRewriter.checkNotNullMessage(scope, decodeString(39, 50, -20315));
               StringWriter writer = new StringWriter();
               // The scanner pairs a fresh BaksmaliOptions with the class. Later steps read the
               // class through scanner.classInfo and names through scanner.namer.
               ClassScanner scanner = new ClassScanner(table, scope);
               // All output goes into the StringWriter through this writer's out stream. The text
               // is read only after the last section has been written.
               ValueWriter valueWriter = new ValueWriter(writer, null);
               valueWriter.out.write(decodeString(50, 57, -24835));
               int modifiers = scope.getAccessFlags();

               // Collect the enabled entries whose mask matches the modifiers
               int count = 0;
               // The same flags are walked twice: the first pass only counts, so the array below
               // gets an exact length. Example: modifiers 0x11 has bits 0x1 and 0x10 set, so two
               // entries pass isSet. The count is then 2, and the second pass fills both slots in
               // the same order.
               for (AccessFlags entry : AccessFlags.getAccessFlagsForClass(modifiers)) {
                  if (entry.isSet(modifiers)) {
                     ++count;
                  }
               }

               AccessFlags[] matched = new AccessFlags[count];
               int index = 0;
               for (AccessFlags entry : AccessFlags.getAccessFlagsForClass(modifiers)) {
                  if (entry.isSet(modifiers)) {
                     matched[index] = entry;
                     ++index;
                  }
               }

               // Keywords follow the order of AccessFlags, and each is followed by a space
               // (32). The quoted label and a newline (10) come after the last one.
               for (int i = 0; i < count; ++i) {
                  // The text of each keyword comes from the flag's toString.
                  String keyword = matched[i].toString();
                  valueWriter.out.write(keyword);
                  valueWriter.out.write(32);
               }

               // The class type comes after the keywords, written quoted, and ends the first line.
               valueWriter.writeQuoted(scanner.classInfo.getType());
               valueWriter.out.write(10);
               // A null superclass skips this line entirely.
               String signature = scanner.classInfo.getSuperclass();
               if (signature != null) {
                  valueWriter.out.write(decodeString(57, 64, -24062));
                  valueWriter.writeQuoted(signature);
                  valueWriter.out.write(10);
               }

               // The source file line is optional too. Its value goes through writeOwner between
               // two fixed strings rather than through writeQuoted.
               String owner = scanner.classInfo.getSourceFile();
               if (owner != null) {
                  valueWriter.out.write(decodeString(64, 72, -22336));
                  valueWriter.writeOwner(owner);
                  valueWriter.out.write(decodeString(72, 73, -21734));
               }

               // The interface block, with a newline before its header, appears only when the list
               // is non-empty. Each interface gets its own prefixed, quoted line.
               List<String> exceptions = scanner.classInfo.getInterfaces();
               if (exceptions.size() != 0) {
                  valueWriter.out.write(10);
                  valueWriter.out.write(decodeString(73, 86, -18037));
                  for (String exception : exceptions) {
                     valueWriter.out.write(decodeString(86, 98, -19774));
                     valueWriter.writeQuoted(exception);
                     valueWriter.out.write(10);
                  }
               }

               Collection annotations = scanner.classInfo.getAnnotations();
               int annotationCount = annotations.size();
               // This short separator is reused before the annotation header and before the header
               // of each member section that has at least one entry.
               String separator = decodeString(98, 100, -21403);
               // The library formatter writes annotations only when at least one exists. An empty
               // collection writes nothing, not even the separator.
               if (annotationCount != 0) {
                  valueWriter.out.write(separator);
                  valueWriter.out.write(decodeString(100, 114, -22718));
                  AnnotationFormatter.writeTo(valueWriter, annotations);
               }

               // Holds names already written in the static section. A second field with the same
               // name is still written, but to a wrapped writer after a marker line, and a warning
               // naming the class type and field goes to standard error.
               HashSet<String> staticNames = new HashSet<>();
               ClassDef classInfo = scanner.classInfo;
               Iterable staticFields;
               // A DexBackedClassDef supplies its members through the getters with false. Any
               // other Member uses its plain getters. The same choice is repeated for every
               // section.
               if (classInfo instanceof DexBackedClassDef) {
                  staticFields = ((DexBackedClassDef) classInfo).getStaticFields(false);
               } else {
                  staticFields = classInfo.getStaticFields();
               }

               // The flag makes each section print its separator and header on its first element,
               // so an empty section produces no output at all. It is reset before each later
               // section.
               boolean headerWritten = false;
               Iterator staticIterator = staticFields.iterator();
               while (staticIterator.hasNext()) {
                  Field field = (Field) staticIterator.next();
                  if (!headerWritten) {
                     valueWriter.out.write(separator);
                     valueWriter.out.write(decodeString(172, 187, -24111));
                     headerWritten = true;
                  }

                  valueWriter.out.write(10);
                  // The namer supplies the name used both for duplicate detection and for the
                  // seen-names lookup.
                  String name = scanner.namer.nameOf(field);
                  ValueWriter target;
                  boolean seen;
                  // HashSet.add returns false for a repeat, which detects duplicates without a
                  // separate contains call.
                  if (!staticNames.add(name)) {
                     valueWriter.out.write(decodeString(146, 172, -20045));
                     target = scanner.wrapWriter(valueWriter);
                     System.err.println(String.format(decodeString(114, 146, -20277), scanner.classInfo.getType(), name));
                     // A duplicate always passes false as the third argument. A first occurrence
                     // passes whether scanner.seenNames holds the name.
                     seen = false;
                  } else {
                     seen = scanner.seenNames.contains(name);
                     target = valueWriter;
                  }

                  // The same call writes the field in both cases; only the destination writer and
                  // the flag differ.
                  FieldDefinition.writeTo(target, field, seen);
               }

               // Instance names are tracked in their own set. A name repeated across the two
               // sections is therefore not a duplicate here; it is checked against staticNames
               // below instead.
               HashSet<String> instanceNames = new HashSet<>();
               ClassDef fieldOwner = scanner.classInfo;
               Iterable instanceFields;
               if (fieldOwner instanceof DexBackedClassDef) {
                  instanceFields = ((DexBackedClassDef) fieldOwner).getInstanceFields(false);
               } else {
                  instanceFields = fieldOwner.getInstanceFields();
               }

               headerWritten = false;
               Iterator instanceIterator = instanceFields.iterator();
               while (instanceIterator.hasNext()) {
                  Field field = (Field) instanceIterator.next();
                  if (!headerWritten) {
                     valueWriter.out.write(separator);
                     valueWriter.out.write(decodeString(187, 204, -19176));
                     headerWritten = true;
                  }

                  valueWriter.out.write(10);
                  String name = scanner.namer.nameOf(field);
                  ValueWriter target;
                  // A repeated instance name gets the same marker, wrapped writer and warning as a
                  // repeated static name.
                  if (!instanceNames.add(name)) {
                     valueWriter.out.write(decodeString(146, 172, -20045));
                     target = scanner.wrapWriter(valueWriter);
                     System.err.println(String.format(decodeString(114, 146, -20277), scanner.classInfo.getType(), name));
                  } else {
                     // Also declared among the static fields
                     if (staticNames.contains(name)) {
                        // When an instance field shares a name with a static field, two messages
                        // go to standard error and a longer notice is written into the output. The
                        // field is then written normally to valueWriter.
                        PrintStream err = System.err;
                        String format = decodeString(204, 249, -22190);
                        Object[] formatArgs = new Object[]{scanner.classInfo.getType(), name};
                        err.println(String.format(format, formatArgs));
                        System.err.println(decodeString(249, 319, -21668));
                        valueWriter.out.write(decodeString(319, 457, -16448));
                     }

                     target = valueWriter;
                  }

                  // Instance fields always pass false as the third argument, unlike static fields.
                  FieldDefinition.writeTo(target, field, false);
               }

               // Direct methods are deduplicated by namer.keyOf rather than by name, so methods
               // that share a name but have different keys are not repeats.
               HashSet<String> methodKeys = new HashSet<>();
               ClassDef methodOwner = scanner.classInfo;
               Iterable methods;
               if (methodOwner instanceof DexBackedClassDef) {
                  methods = ((DexBackedClassDef) methodOwner).getDirectMethods(false);
               } else {
                  methods = methodOwner.getDirectMethods();
               }

               headerWritten = false;
               Iterator methodIterator = methods.iterator();
               while (methodIterator.hasNext()) {
                  Method method = (Method) methodIterator.next();
                  if (!headerWritten) {
                     valueWriter.out.write(separator);
                     valueWriter.out.write(decodeString(484, 500, -21405));
                     headerWritten = true;
                  }

                  valueWriter.out.write(10);
                  ValueWriter target;
                  // A repeated key writes its own marker line and uses the wrapped writer. Unlike
                  // fields, it sends no warning to standard error.
                  if (!methodKeys.add(scanner.namer.keyOf(method))) {
                     valueWriter.out.write(decodeString(457, 484, -24405));
                     target = scanner.wrapWriter(valueWriter);
                  } else {
                     target = valueWriter;
                  }

                  // A method without an implementation, such as an abstract or native one, is
                  // written by writeSimple. Otherwise a MethodWriter built from the scanner,
                  // method and body writes it. The continue skips the full writer.
                  MethodImplementation body = method.getImplementation();
                  if (body == null) {
                     MethodWriter.writeSimple(target, method, scanner);
                     continue;
                  }
                  new MethodWriter(scanner, method, body).writeTo(target);
               }

               // This section iterates getVirtualMethods. Its keys are kept apart from the direct
               // method keys, so a key found in both sections is reported below rather than
               // treated as a duplicate.
               HashSet<String> constructorKeys = new HashSet<>();
               ClassDef constructorOwner = scanner.classInfo;
               Iterable constructors;
               if (constructorOwner instanceof DexBackedClassDef) {
                  constructors = ((DexBackedClassDef) constructorOwner).getVirtualMethods(false);
               } else {
                  constructors = constructorOwner.getVirtualMethods();
               }

               headerWritten = false;
               Iterator constructorIterator = constructors.iterator();
               while (constructorIterator.hasNext()) {
                  Method method = (Method) constructorIterator.next();
                  if (!headerWritten) {
                     valueWriter.out.write(separator);
                     valueWriter.out.write(decodeString(500, 517, -25441));
                     headerWritten = true;
                  }

                  valueWriter.out.write(10);
                  String methodKey = scanner.namer.keyOf(method);
                  ValueWriter target;
                  if (!constructorKeys.add(methodKey)) {
                     valueWriter.out.write(decodeString(457, 484, -24405));
                     target = scanner.wrapWriter(valueWriter);
                  } else {
                     // Also declared among the methods above
                     if (methodKeys.contains(methodKey)) {
                        // A virtual method whose key is also a direct method key gets a notice in
                        // the output and two messages on standard error. It is then written
                        // normally.
                        valueWriter.out.write(decodeString(517, 656, -21493));
                        PrintStream err = System.err;
                        Object[] formatArgs = new Object[]{scanner.classInfo.getType(), methodKey};
                        err.println(String.format(decodeString(656, 701, -20544), formatArgs));
                        System.err.println(decodeString(701, 772, -25538));
                     }

                     target = valueWriter;
                  }

                  // This is the same implementation check as for direct methods, written as an
                  // if-else instead of with continue.
                  MethodImplementation body = method.getImplementation();
                  if (body == null) {
                     MethodWriter.writeSimple(target, method, scanner);
                  } else {
                     new MethodWriter(scanner, method, body).writeTo(target);
                  }
               }

               // Only now is the full text read from the StringWriter and parsed. The resulting
               // document is what gets cached and posted.
               String text = writer.toString();
               NodeRewriter.checkNotNullParam(text, decodeString(772, 789, -19776));
               document = ParsedDocument.parse(text);
               // The document is stored under the same key used for the lookup, so a later task
               // with an equal key finds it.
               ComponentCache.entries.put(cacheKey, document);
            }

            // The cached path and the newly built path meet here. The Dispatch carries the
            // callback and the document to the Handler.
            handler.post(new Dispatch(callback, document));
            return;
         }
         case 1: {
            String source = (String) this.argument;
            Handler handler = this.handler;
            Function1 callback = this.callback;
            // Mode 1 repeats the handler and callback checks of mode 0, with the same messages.
            NodeRewriter.checkNotNullMessage(source, decodeString(789, 799, -21569));
            NodeRewriter.checkNotNullMessage(handler, decodeString(9, 17, -17782));
            NodeRewriter.checkNotNullMessage(callback, decodeString(0, 9, -20730));
            TextParser parser = TextParser.instance;
            // A fresh SmaliOptions with default settings is created on every run.
            SmaliOptions context = new SmaliOptions();
            TextParser.ParseResult result;
            try {
               TextParser.ParseResult parsed = parser.parse(source, context);
               // A parse failure keeps only the parser's message, in a result with a null value
               // and false.
               if (!parsed.success) {
                  String message = parsed.message;
                  result = new TextParser.ParseResult<>(null, false, message);
               } else {
                  // The built dex is written into memory. If parsed.value is null, writeTo is
                  // skipped and the header check runs on the store's data as it stands.
                  MemoryDataStore sink = new MemoryDataStore();
                  DexBuilder message = (DexBuilder) parsed.value;
                  if (message != null) {
                     message.writeTo(sink);
                  }

                  byte[] bytes = sink.getData();
                  NodeRewriter.checkNotNullParam(bytes, decodeString(799, 821, -25644));
                  // The bytes are checked as a dex header at offset 0 before being wrapped. A bad
                  // header throws, and the catch below turns that into a failed result.
                  DexUtil.verifyDexHeader(bytes, 0);
                  // The dex file is created from the in-memory bytes with null opcodes, and its
                  // classes are copied into a list.
                  DexBackedDexFile pool = new DexBackedDexFile(null, bytes);
                  List classes = CollectionUtils.toList(pool.getClasses());
                  NodeRewriter.checkNotNullParam(pool.getClasses(), decodeString(821, 836, -24726));
                  Iterable iterable = classes;
                  Object first;
                  // The List branch takes the class through CollectionUtils.singleOf. The iterator
                  // branch takes the first element and throws NoSuchElementException on an empty
                  // iterable, which the catch below also converts.
                  if (iterable instanceof List) {
                     first = CollectionUtils.singleOf((List) iterable);
                  } else {
                     Iterator iterator = iterable.iterator();
                     if (!iterator.hasNext()) {
                        throw new NoSuchElementException(decodeString(836, 856, -24160));
                     }

                     first = iterator.next();
                  }

                  // Success wraps the chosen class with true and a null message.
                  result = new TextParser.ParseResult<>(first, true, null, 4);
               }
            } catch (Exception e) {
               String stackTrace = Log.getStackTraceString(e);
               NodeRewriter.checkNotNullParam(stackTrace, decodeString(856, 878, -17504));
               result = new TextParser.ParseResult<>(null, false, stackTrace);
            }

            // Mode 1 posts exactly one Dispatch per run, whether the result succeeded or failed.
            handler.post(new Dispatch(callback, result));
            return;
         }
         }
      } catch (Throwable thrown) {
         // sneakyThrow throws inside its own body, so this throw statement exists only to satisfy
         // the compiler. The original Throwable, checked or not, leaves run() unchanged.
         throw sneakyThrow(thrown);
      }
   }

   /**
    * This overload sets mode 1. A bare null literal as the first argument does not compile,
    * because String and ClassDef are both candidates, so a null must be typed.
    */
   public LoadTask(String argument, Handler handler, Function1 callback) {
      this.mode = 1;
      this.argument = argument;
      this.handler = handler;
      this.callback = callback;
   }

   /**
    * This overload sets mode 0, so run() treats argument as a ClassDef.
    */
   public LoadTask(ClassDef argument, Handler handler, Function1 callback) {
      this.mode = 0;
      this.argument = argument;
      this.handler = handler;
      this.callback = callback;
   }

   // Each character is the table entry XORed with the key
   private static String decodeString(int start, int end, int key) {
      // The result has exactly end minus start characters, read from encodedData[start] up to but
      // not including encodedData[end]. For example, decodeString(9, 17, key) reads entries 9
      // through 16 and returns 8 characters. A range outside the table throws
      // ArrayIndexOutOfBoundsException.
      char[] result = new char[end - start];
      for (int i = 0; i < end - start; i++) {
         // The int result of the XOR is narrowed to char, which keeps only its low 16 bits.
         result[i] = (char) (encodedData[start + i] ^ key);
      }
      return new String(result);
   }

   // Rethrows checked exceptions without declaring them
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast to T is erased, so the throwable is thrown as it is. At the call site T is
      // inferred as RuntimeException, which is why no throws clause is needed there.
      throw (T) thrown;
   }

   /**
    * Shared by every decodeString call. Each call site names its own start, end and key, and
    * several ranges are read from more than one place. Entries must not be moved, inserted or
    * removed without updating every caller.
    */
   private static short[] encodedData = {
           -20702, -20635, -20633, -20630, -20630, -20636, -20633, -20635, -20627, -17746, -17694, -17685, -17692, -17682, -17690, -17681, -17672, -18261, -18196, -18205, -18194, -18180, -18180, -18229, -18198, -18199, -18394, -18391, -18396, -18378, -18378, -18431, -18400, -18397, -18325, -18383, -18372, -18379, -18400, -20287, -20288, -20259, -20250, -20279, -20284, -20266, -20266, -20255, -20288, -20285, -24877, -24930, -24943, -24932, -24946, -24946, -24867, -24020, -23951, -23945, -23950, -23961, -23952, -24030, -22290, -22349, -22353, -22347, -22350, -22365, -22363, -22304, -21744, -18008, -18005, -17950, -17947, -17921, -17938, -17927, -17939, -17942, -17944, -17938, -17928, -18047, -19732, -19797, -19793, -19790, -19794, -19801, -19793, -19801, -19796, -19786, -19791, -19742, -21393, -21393, -22687, -22686, -22749, -22740, -22740, -22739, -22730, -22749, -22730, -22741, -22739, -22740, -22735, -22712, -20350, -20308, -20315, -20316, -20295, -20318, -20315, -20308, -20245, -20305, -20290, -20293, -20313, -20318, -20312, -20310, -20289, -20306, -20245, -20307, -20318, -20306, -20313, -20305, -20239, -20245, -20242, -20296, -20250, -20235, -20242, -20296, -20080, -20077, -20009, -20026, -20029, -20001, -20006, -20016, -20014, -20025, -20010, -20077, -20011, -20006, -20010, -20001, -20009, -20077, -20006, -20012, -20003, -20004, -20031, -20010, -20009, -20039, -24078, -24079, -24158, -24155, -24144, -24155, -24136, -24142, -24079, -24137, -24136, -24140, -24131, -24139, -24158, -19141, -19144, -19087, -19082, -19093, -19092, -19079, -19082, -19077, -19075, -19144, -19074, -19087, -19075, -19084, -19076, -19093, -22250, -22233, -22238, -22210, -22213, -22223, -22221, -22234, -22217, -22158, -22239, -22234, -22221, -22234, -22213, -22223, -22151, -22213, -22212, -22239, -22234, -22221, -22212, -22223, -22217, -22158, -22220, -22213, -22217, -22210, -22218, -22158, -22220, -22211, -22233, -22212, -22218, -22168, -22158, -22153, -22239, -22145, -22164, -22153, -22239, -21755, -21709, -21719, -21636, -21717, -21707, -21712, -21712, -21636, -21710, -21703, -21703, -21704, -21636, -21720, -21709, -21636, -21714, -21703, -21710, -21699, -21711, -21703, -21636, -21709, -21710, -21703, -21636, -21709, -21702, -21636, -21720, -21708, -21703, -21713, -21703, -21636, -21702, -21707, -21703, -21712, -21704, -21713, -21648, -21636, -21707, -21710, -21697, -21712, -21719, -21704, -21707, -21710, -21701, -21636, -21699, -21712, -21712, -21636, -21714, -21703, -21702, -21703, -21714, -21703, -21710, -21697, -21703, -21713, -21646, -16413, -16416, -16492, -16472, -16475, -16462, -16475, -16416, -16471, -16461, -16416, -16478, -16465, -16460, -16472, -16416, -16479, -16416, -16461, -16460, -16479, -16460, -16471, -16477, -16416, -16479, -16466, -16476, -16416, -16471, -16466, -16461, -16460, -16479, -16466, -16477, -16475, -16416, -16474, -16471, -16475, -16468, -16476, -16416, -16457, -16471, -16460, -16472, -16416, -16460, -16472, -16471, -16461, -16416, -16461, -16471, -16473, -16466, -16479, -16460, -16459, -16462, -16475, -16402, -16438, -16413, -16416, -16487, -16465, -16459, -16416, -16457, -16471, -16468, -16468, -16416, -16466, -16475, -16475, -16476, -16416, -16460, -16465, -16416, -16462, -16475, -16466, -16479, -16467, -16475, -16416, -16465, -16466, -16475, -16416, -16465, -16474, -16416, -16460, -16472, -16475, -16461, -16475, -16416, -16474, -16471, -16475, -16468, -16476, -16461, -16404, -16416, -16471, -16466, -16477, -16468, -16459, -16476, -16471, -16466, -16473, -16416, -16479, -16468, -16468, -16416, -16462, -16475, -16474, -16475, -16462, -16475, -16466, -16477, -16475, -16461, -16402, -16438, -24440, -24437, -24369, -24354, -24357, -24377, -24382, -24376, -24374, -24353, -24370, -24437, -24378, -24370, -24353, -24381, -24380, -24369, -24437, -24382, -24372, -24379, -24380, -24359, -24370, -24369, -24415, -21440, -21437, -21497, -21494, -21487, -21498, -21504, -21481, -21437, -21490, -21498, -21481, -21493, -21492, -21497, -21488, -25412, -25409, -25367, -25354, -25363, -25365, -25366, -25346, -25357, -25409, -25358, -25350, -25365, -25353, -25360, -25349, -25364, -21464, -21461, -21409, -21405, -21394, -21383, -21394, -21461, -21406, -21384, -21461, -21399, -21404, -21377, -21405, -21461, -21398, -21461, -21393, -21406, -21383, -21394, -21400, -21377, -21461, -21398, -21403, -21393, -21461, -21379, -21406, -21383, -21377, -21378, -21398, -21401, -21461, -21402, -21394, -21377, -21405, -21404, -21393, -21461, -21380, -21406, -21377, -21405, -21461, -21377, -21405, -21406, -21384, -21461, -21384, -21406, -21396, -21403, -21398, -21377, -21378, -21383, -21394, -21467, -21503, -21464, -21461, -21422, -21404, -21378, -21461, -21380, -21406, -21401, -21401, -21461, -21403, -21394, -21394, -21393, -21461, -21377, -21404, -21461, -21383, -21394, -21403, -21398, -21402, -21394, -21461, -21404, -21403, -21394, -21461, -21404, -21395, -21461, -21377, -21405, -21394, -21384, -21394, -21461, -21402, -21394, -21377, -21405, -21404, -21393, -21384, -21465, -21461, -21406, -21403, -21400, -21401, -21378, -21393, -21406, -21403, -21396, -21461, -21398, -21401, -21401, -21461, -21383, -21394, -21395, -21394, -21383, -21394, -21403, -21400, -21394, -21384, -21467, -21503, -20604, -20555, -20560, -20564, -20567, -20573, -20575, -20556, -20571, -20512, -20572, -20567, -20558, -20571, -20573, -20556, -20501, -20554, -20567, -20558, -20556, -20555, -20575, -20564, -20512, -20563, -20571, -20556, -20568, -20561, -20572, -20512, -20570, -20561, -20555, -20562, -20572, -20486, -20512, -20507, -20557, -20499, -20482, -20507, -20557, -25497, -25519, -25525, -25570, -25527, -25513, -25518, -25518, -25570, -25520, -25509, -25509, -25510, -25570, -25526, -25519, -25570, -25524, -25509, -25520, -25505, -25517, -25509, -25570, -25519, -25520, -25509, -25570, -25519, -25512, -25570, -25526, -25514, -25509, -25523, -25509, -25570, -25517, -25509, -25526, -25514, -25519, -25510, -25523, -25582, -25570, -25513, -25520, -25507, -25518, -25525, -25510, -25513, -25520, -25511, -25570, -25505, -25518, -25518, -25570, -25524, -25509, -25512, -25509, -25524, -25509, -25520, -25507, -25509, -25523, -25584, -19785, -19790, -19799, -19788, -19803, -19790, -19730, -19788, -19793, -19821, -19788, -19790, -19799, -19794, -19801, -19736, -19735, -21605, -21556, -21550, -21538, -21549, -21546, -21508, -21552, -21541, -21542, -25671, -25679, -25671, -25669, -25690, -25683, -25712, -25675, -25696, -25675, -25721, -25696, -25669, -25690, -25679, -25606, -25674, -25695, -25678, -25678, -25679, -25690, -24818, -24817, -24814, -24788, -24829, -24826, -24817, -24764, -24827, -24806, -24823, -24827, -24818, -24817, -24807, -24093, -24113, -24116, -24116, -24123, -24125, -24108, -24119, -24113, -24114, -24192, -24119, -24109, -24192, -24123, -24115, -24112, -24108, -24103, -24178, -17465, -17467, -17452, -17421, -17452, -17471, -17469, -17461, -17420, -17454, -17471, -17469, -17467, -17421, -17452, -17454, -17463, -17458, -17465, -17528, -17467, -17527
   };

}
