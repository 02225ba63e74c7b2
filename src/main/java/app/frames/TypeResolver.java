/*
 * Turns class names, descriptors and generic signatures into descriptor2 type objects and answers
 * type questions about them. Class bytes are read on demand from the supplied ResourceSource first
 * and from bundled classpath resources second. readConstants parses the constant pool and records
 * supertype names; loadClassType, loadClassInfo and loadMembers then fill the name, class-info,
 * field and method caches. The parse methods share one SignatureReader cursor. A list ends when a
 * parse call returns null, having stepped back over or left unread the character it could not use.
 * Subtype, field and method queries walk supertypes through these caches, binding class type
 * parameters to the owner's type arguments.
 */
package app.frames;

import androidx.appcompat.widget.x_2;

import app.inline.ReferenceResolver;
import app.inline.ValueResolver;
import app.io.ResourceException;
import app.io.ResourceSource;
import app.model9.Label;
import app.text5.ElementInfo;
import bytecode.format.ClassFormatException;
import bytes.ByteStream;
import descriptor2.BoundText;
import descriptor2.ClassType;
import descriptor2.Element;
import descriptor2.Group;
import descriptor2.ImmutablePatternList;
import descriptor2.Literal;
import descriptor2.NegatedTerm;
import descriptor2.PrimitiveType;
import descriptor2.Term;
import descriptor2.TermList;
import descriptor2.TextList;
import descriptor2.TextNode;
import descriptor2.Type;
import descriptor2.Descriptive;
import descriptor2.OptionalTerm;
import descriptor2.Visitable;
import descriptor2.WildcardTerm;
import nodes.ExprNode;
import nodes.Expression;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UTFDataFormatException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Every cache is a plain HashMap written during lookups with no locking, so calls from several
 * threads need outside synchronization.
 */
public class TypeResolver {

   /**
    * String constants are stored here as shorts. decodeString XORs a half-open range with a key,
    * so each start, end and key used in this class is tied to this table's exact layout.
    */
   private static short[] encodedStrings = new short[] {
      5046, 241, 2113, 454, 7096, 2245, 1409, 9802,
      2562, 8834, 8868, 8879, 8888, 8879, 8929, 8866,
      8879, 8864, 8873, 8929, 8845, 8866, 8879, 8893,
      8893, 8949, 1957, 1923, 1928, 1951, 1928, 1990,
      1925, 1928, 1927, 1934, 1990, 1964, 1937, 1930,
      1932, 1945, 1949, 1920, 1926, 1927, 2002, 7388,
      7418, 7409, 7398, 7409, 7359, 7420, 7409, 7422,
      7415, 7359, 7391, 7410, 7418, 7413, 7411, 7396,
      7339, 5499, 5469, 5462, 5441, 5462, 5400, 5467,
      5462, 5465, 5456, 5400, 5475, 5471, 5445, 5464,
      5440, 5462, 5461, 5467, 5458, 5388, 399, 425,
      418, 437, 418, 492, 431, 418, 429, 420,
      492, 400, 439, 433, 426, 429, 420, 504,
      2210, 2180, 2191, 2200, 2191, 2241, 2178, 2191,
      2176, 2185, 2241, 2237, 2199, 2205, 2202, 2187,
      2179, 2261, 6353, 6362, 6349, 6362, 6292, 6359,
      6362, 6357, 6364, 6292, 6392, 6359, 6362, 6344,
      6344, 8432, 8443, 8428, 8443, 8373, 8438, 8443,
      8436, 8445, 8373, 8415, 8418, 8441, 8447, 8426,
      8430, 8435, 8437, 8436, 7540, 7551, 7528, 7551,
      7473, 7538, 7551, 7536, 7545, 7473, 7505, 7548,
      7540, 7547, 7549, 7530, 6113, 6122, 6141, 6122,
      6052, 6119, 6122, 6117, 6124, 6052, 6111, 6115,
      6137, 6116, 6140, 6122, 6121, 6119, 6126, 6848,
      6859, 6876, 6859, 6789, 6854, 6859, 6852, 6861,
      6789, 6905, 6878, 6872, 6851, 6852, 6861, 2424,
      2419, 2404, 2419, 2365, 2430, 2419, 2428, 2421,
      2365, 2369, 2411, 2401, 2406, 2423, 2431, 800,
      3592, 3634, 3644, 3637, 3642, 3631, 3630, 3625,
      3646, 726, 733, 714, 733, 659, 720, 733,
      722, 731, 659, 755, 734, 726, 729, 735,
      712, 3771, 3753, 5892, 5922, 5929, 5950, 5929,
      5991, 5924, 5929, 5926, 5935, 5991, 5895, 5930,
      5922, 5933, 5931, 5948, 6003, 9576, 9571, 9588,
      9571, 9517, 9582, 9571, 9580, 9573, 9517, 9549,
      9568, 9576, 9575, 9569, 9590, 9013, 8978, 8970,
      8989, 8976, 8981, 8984, 9052, 8991, 8979, 8978,
      8975, 8968, 8989, 8978, 8968, 9052, 8972, 8979,
      8979, 8976, 9052, 8985, 8978, 8968, 8974, 8965,
      2632, 2671, 2679, 2656, 2669, 2664, 2661, 2593,
      2626, 2637, 2624, 2642, 2642, 2593, 2663, 2664,
      2669, 2660, 4632, 4642, 4652, 4645, 4650, 4671,
      4670, 4665, 4654, 100, 89, 66, 68, 81,
      85, 72, 78, 79, 82, 8432, 8407, 8407,
      8412, 8395, 8442, 8405, 8408, 8394, 8394, 8412,
      8394, 9610, 9648, 9662, 9655, 9656, 9645, 9644,
      9643, 9660, 5769
   };
    /**
     * Static and shared by all instances. The static initializer fills it with nine common class
     * types keyed by internal name, and classTypeForDescriptor consults it before resolving any
     * class.
     */
    public static final HashMap<String, ClassType> BUILTIN_TYPES = new HashMap();
    /**
     * Despite the name, typeForDescriptor caches every parsed descriptor or signature here. The
     * constructor seeds nine one-character keys with primitive types and void, and six longer keys
     * with shared class types.
     */
    public HashMap<String, Type> primitiveTypes = new HashMap(1024);
    public HashMap<String, Type> fieldTypes = new HashMap(1024);
    /**
     * getArrayType keys this map by full descriptor strings, so array descriptors map to array
     * types. The constructor seeds the six shared class types under the same keys they have in
     * primitiveTypes.
     */
    public HashMap<String, ClassType> classTypesByShortName = new HashMap(1024);
    /**
     * Maps an internal name to its class type. getClassType, classTypeFor and the constructor
     * write here, and a later classTypeFor call for the same name replaces the entry.
     */
    public HashMap<String, ClassType> classTypesByName = new HashMap(1024);
    /**
     * Maps an internal name to its class info. It may hold null for a class whose source gave no
     * bytes; getClassInfo tests containsKey, so it returns that null without another load.
     */
    public HashMap<String, ClassInfo> classInfos = new HashMap(1024);
    /**
     * Maps the key owner:name:arity to the set of parameter lists of methods with that arity,
     * filled by loadMembers. Zero-arity methods are recorded as an empty set rather than as a
     * parameter list.
     */
    public HashMap<String, Set<Element>> methodsByArity = new HashMap(1024);
    /**
     * Maps the owner followed by the method key to the combined set built by getMethodSet. Unless
     * declaredOnly is set, the set includes superclass methods, and empty results are cached too.
     */
    public HashMap<String, Set<Element>> methodSetCache = new HashMap(1024);
    /**
     * Keyed by owner:name followed by the descriptor. Holds declared methods from loadMembers,
     * inherited ones that lookupMethodInfo finds, and fallbacks from getMethodInfo.
     */
    public HashMap<String, MethodInfo> methodInfos = new HashMap(1024);
    /**
     * Holds the parsed MethodInfo for each descriptor text, extended by the thrown class names
     * when the text has no '^'. Every method with the same key shares one entry, so entries must
     * not be modified.
     */
    public HashMap<String, MethodInfo> methodInfosByDescriptor = new HashMap(1024);
    /**
     * Memo for isSubtypeByName. The key is the candidate name's hash code plus a seed that callers
     * derive from the target name.
     */
    public HashMap<Long, Boolean> subtypeCache = new HashMap(1024);
    /**
     * Memo for resolveInheritedType, keyed by the type's hash code plus the same kind of seed.
     * Null results are stored too, so containsKey is used rather than a null check.
     */
    public HashMap<Long, ClassType> lookupCache = new HashMap(1024);
    /**
     * Maps an internal name to an array whose slot 0 holds the superclass name, or null when there
     * is none, followed by the interface names. readConstants writes it on every class read.
     */
    public HashMap<String, String[]> supertypeNames = new HashMap(1024);
    /**
     * Fallback source for class bytes, tried after loader in each load method.
     */
    public ClasspathResourceSource resources = new ClasspathResourceSource();
    public ResourceSource loader;

   /**
    * Builds a string of end minus start chars, each one being the table entry at the same offset
    * XORed with key and cast to char. start is inclusive and end is exclusive.
    */
   private static String decodeString(int start, int end, int key) {
      char[] chars = new char[end - start];

      for (int index = 0; index < end - start; index++) {
         chars[index] = (char)(encodedStrings[start + index] ^ key);
      }

      return new String(chars);
   }

   /**
    * Skips a table made of a two-byte count and then entries of six fixed bytes, a two-byte
    * attribute count, and attributes of a two-byte name index and a four-byte length followed by
    * that many bytes. After readConstants, two calls pass over the field table and then the method
    * table, leaving the stream at the class attribute count.
    */
   public static void skipAnnotations(ByteStream stream) {
      int count = stream.readUnsignedShort();

      for (int i = 0; i < count; i++) {
         stream.skip(6);
         int attributeCount = stream.readUnsignedShort();

         for (int j = 0; j < attributeCount; j++) {
            stream.skip(2);
            stream.skip(stream.readInt());
         }
      }
   }

    /**
     * Seeds primitiveTypes, classTypesByShortName and classTypesByName with fixed entries, so
     * lookups of these keys return the shared types without reading any class data.
     */
    public TypeResolver(ResourceSource loader) {
        this.loader = loader;
        // Nine single-character keys map to the primitive types and void.
        this.primitiveTypes.put(decodeString(0, 1, 5108), PrimitiveType.BYTE);
        this.primitiveTypes.put(decodeString(1, 2, 178), PrimitiveType.CHAR);
        this.primitiveTypes.put(decodeString(2, 3, 2053), PrimitiveType.DOUBLE);
        this.primitiveTypes.put(decodeString(3, 4, 384), PrimitiveType.FLOAT);
        this.primitiveTypes.put(decodeString(4, 5, 7153), PrimitiveType.INT_FLAGGED);
        this.primitiveTypes.put(decodeString(5, 6, 2191), PrimitiveType.LONG);
        this.primitiveTypes.put(decodeString(6, 7, 1490), PrimitiveType.SHORT);
        this.primitiveTypes.put(decodeString(7, 8, 9756), PrimitiveType.VOID);
        this.primitiveTypes.put(decodeString(8, 9, 2648), PrimitiveType.BOOLEAN);
        // Each shared class type's key is decoded once into a local because it is stored in both
        // primitiveTypes and classTypesByShortName below.
        ClassType typeO = ClassType.commonTypeO;
        String keyO = decodeString(9, 26, 8910);
        this.primitiveTypes.put(keyO, typeO);
        ClassType typeR = ClassType.commonTypeR;
        String keyR = decodeString(26, 47, 2025);
        this.primitiveTypes.put(keyR, typeR);
        ClassType typeX = ClassType.commonTypeX;
        String keyX = decodeString(47, 65, 7312);
        this.primitiveTypes.put(keyX, typeX);
        ClassType typeB = ClassType.commonTypeB;
        String keyB = decodeString(65, 86, 5431);
        this.primitiveTypes.put(keyB, typeB);
        ClassType typeZ = ClassType.commonTypeZ;
        String keyZ = decodeString(86, 104, 451);
        this.primitiveTypes.put(keyZ, typeZ);
        ClassType typeA = ClassType.commonTypeA;
        String keyA = decodeString(104, 122, 2286);
        this.primitiveTypes.put(keyA, typeA);
        this.classTypesByShortName.put(keyO, typeO);
        this.classTypesByShortName.put(keyR, typeR);
        this.classTypesByShortName.put(keyX, typeX);
        this.classTypesByShortName.put(keyB, typeB);
        this.classTypesByShortName.put(keyZ, typeZ);
        this.classTypesByShortName.put(keyA, typeA);
        // These names differ from the keys above and register the same six types by name, so
        // getClassType finds them in the cache.
        this.classTypesByName.put(decodeString(122, 137, 6331), typeO);
        this.classTypesByName.put(decodeString(137, 156, 8346), typeR);
        this.classTypesByName.put(decodeString(156, 172, 7454), typeX);
        this.classTypesByName.put(decodeString(172, 191, 6027), typeB);
        this.classTypesByName.put(decodeString(191, 207, 6826), typeZ);
        this.classTypesByName.put(decodeString(207, 223, 2322), typeA);
    }

    /**
     * Counts the methods in owner's method set that have args.size() parameters and whose
     * parameter types accept the argument types under typeBindings. With no arguments, or with one
     * or no candidates, the set size is returned without comparing types; otherwise each candidate
     * is checked. For example, with candidates (int) and (p/A) and one int argument, (int) matches
     * by equality, and if (p/A) fails typesMatch the result is 1.
     */
    public int countMatchingMethods(Map<String, Element> typeBindings, String owner, String name, ExprNode args, boolean declaredOnly) {
        int argCount = args.size();
        // The key combines a decoded prefix, the name, a colon and the argument count.
        // getMethodSet puts the owner in front and looks the result up in methodsByArity.
        Set<Element> methodSet = this.getMethodSet(owner, decodeString(223, 224, 794) + name + ":" + argCount, declaredOnly);

        if (argCount == 0) {
            return methodSet.size();
        } else if (methodSet.size() <= 1) {
            return methodSet.size();
        } else {
            Iterator<Element> candidates = methodSet.iterator();
            int matches = 0;

            while (candidates.hasNext()) {
                Element candidate = candidates.next();
                boolean matched = false;
                // Each set comes from an arity-keyed entry, so this size test guards the casts and
                // the paired iteration below.
                if (candidate.size() == args.size()) {
                    switch (candidate.size()) {
                        case 0: {
                            matched = true;
                            break;
                        }
                        case 1: {
                            matched = this.typesMatch(typeBindings, (Type) candidate.getFirst(), args.getFirst().type());
                            break;
                        }
                        default: {
                            // Walks parameters and arguments in step; the first mismatch clears
                            // matched and stops the walk.
                            Iterator parameters = candidate.toList().iterator();
                            Iterator<Expression> arguments = args.toList().iterator();
                            matched = true;

                            while (parameters.hasNext()) {
                                if (!this.typesMatch(typeBindings, (Type) parameters.next(), arguments.next().type())) {
                                    matched = false;
                                    break;
                                }
                            }
                        }
                    }
                }

                if (matched) {
                    matches++;
                }
            }

            return matches;
        }
    }

    /**
     * Builds and caches a ClassInfo from an already-parsed ElementInfo instead of class bytes.
     * Without the attribute named by the decoded text, the superclass comes from element.label and
     * the interfaces from element.tags. With that attribute, its text is parsed for type
     * parameters, superclass and interfaces. The result replaces any earlier classInfos entry for
     * the name.
     */
    public ClassInfo buildClassInfo(ElementInfo element) {
        ClassInfo info = new ClassInfo();
        String name = element.name;
        info.type = this.resolveClassName(name);
        Label signature = (Label)element.getAttribute(decodeString(224, 233, 3675));
        if (signature == null) {
            String superName = element.label;
            String[] interfaceNames = element.tags;
            // When the super name equals this decoded name, no superclass is set and superclass
            // stays null.
            if (!decodeString(233, 249, 700).equals(superName)) {
                info.superclass = this.resolveClassName(superName);
            }

            if (interfaceNames != null) {
                int count = interfaceNames.length;
                // A single interface is stored as the bare ClassType and two or more as a list;
                // consumers tell them apart with isList. An empty tags array gives an empty list.
                if (count == 1) {
                    info.interfaces = this.resolveClassName(interfaceNames[0]);
                } else {
                    ImmutablePatternList interfaces = new ImmutablePatternList(count);

                    for (int index = 0; index < interfaceNames.length; index++) {
                        interfaces.add(this.resolveClassName(interfaceNames[index]));
                    }

                    info.interfaces = interfaces;
                }
            }
        } else {
            // The text is read in order: optional type parameters, then the superclass, then
            // interface class types until parseClassType finds no 'L'.
            SignatureReader reader = new SignatureReader(signature.name);
            info.typeParameters = this.parseTypeParameters(reader);
            info.superclass = this.parseClassType(reader, 0);
            ClassType first = this.parseClassType(reader, 0);
            if (first != null) {
                ClassType next = this.parseClassType(reader, 0);
                if (next == null) {
                    info.interfaces = first;
                } else {
                    // Capacity comes from the tag count, and interfaces keep the order of the
                    // text.
                    ImmutablePatternList interfaces = new ImmutablePatternList(element.tags.length);
                    interfaces.add(first);

                    do {
                        interfaces.add(next);
                        next = this.parseClassType(reader, 0);
                    } while (next != null);

                    info.interfaces = interfaces;
                }
            }
        }

        this.classInfos.put(name, info);
        return info;
    }

   /**
    * Parses a class type starting at 'L', or returns null without moving when the next character
    * differs, which ends interface and bound lists. The outer name runs to the first '.', ';' or
    * '<'. Arguments between '<' and '>' attach to it, and each '.' section adds a nested class
    * whose internal name is joined with '$'. For example 'Lp/Outer<TT;>.Inner;' yields Inner
    * nested in p/Outer with argument T, internal name p/Outer$Inner. When dimensions is nonzero,
    * the result becomes an array type.
    */
   public final ClassType parseClassType(SignatureReader reader, int dimensions) {
      if (!reader.peekIs('L')) {
         return null;
      } else {
         int start = ++reader.pos;
         // A zero result means the text ended before any delimiter, which is reported as a format
         // error.
         char delimiter = reader.scanToDelimiter();
         if (delimiter == 0) {
            throw new ClassFormatException(reader.text, 4);
         } else {
            String name = reader.substringFrom(start);
            // Known or loadable types are reused; otherwise classTypeFor creates one from the name
            // alone and caches it.
            ClassType type = this.getClassType(name);
            if (type == null) {
               type = this.classTypeFor(name);
            }

            if (delimiter == '<') {
               // Steps over '<'. parseTypeArguments stops on '>' by pushing it back, so next()
               // must return it.
               reader.pos++;
               Term arguments = this.parseTypeArguments(reader);
               type = type.withTypeArgument(arguments);
               if (reader.next() != '>') {
                  throw new ClassFormatException(reader.text, 4);
               }
            }

            // Nested classes follow the outer class after '.'.
            while (reader.peekIs('.')) {
               start = ++reader.pos;
               delimiter = reader.scanToDelimiter();
               if (delimiter == 0) {
                  throw new ClassFormatException(reader.text, 4);
               }

               String simpleName = reader.substringFrom(start);
               name = name + "$" + simpleName;

               String qualifiedName;
               // A section starting with a digit gets no qualified name and loses its leading
               // digits: '1Local' becomes 'Local' and '1' becomes null.
               if (Character.isDigit(simpleName.charAt(0))) {
                  simpleName = stripNumericSuffix(simpleName);
                  qualifiedName = null;
               } else {
                  qualifiedName = type.prefix + "." + simpleName;
               }

               if (delimiter == '<') {
                  reader.pos++;
                  Term arguments = this.parseTypeArguments(reader);
                  if (reader.next() != '>') {
                     throw new ClassFormatException(reader.text, 4);
                  }

                  type = new Group(name, qualifiedName, simpleName, arguments, type);
               } else {
                  type = new Group(name, qualifiedName, simpleName, type);
               }
            }

            // Consumes the ';' that scanToDelimiter stopped on.
            ++reader.pos;
            return dimensions != 0 ? (ClassType)type.withDimensions(dimensions) : type;
         }
      }
   }

   /**
    * Parses one type at the cursor. It returns null at the end of the text or on a character that
    * starts no type, stepping back over that character so the caller can read it; '(' ')' '>' '^'
    * and ':' end lists this way. Leading '[' characters count array dimensions, e.g. '[[I' gives
    * INT_FLAGGED with two dimensions.
    */
   public final Type parseType(SignatureReader reader) {
      if (reader.pos >= reader.length) {
         return null;
      } else {
         int dimensions = 0;

         char tag;
         for (tag = reader.next(); tag == '['; ++dimensions) {
            tag = reader.next();
         }

         PrimitiveType primitive;
         switch (tag) {
            case 'B':
               primitive = PrimitiveType.BYTE;
               return dimensions != 0 ? primitive.withDimensions(dimensions) : primitive;
            case 'C':
               primitive = PrimitiveType.CHAR;
               return dimensions != 0 ? primitive.withDimensions(dimensions) : primitive;
            case 'D':
               primitive = PrimitiveType.DOUBLE;
               return dimensions != 0 ? primitive.withDimensions(dimensions) : primitive;
            case 'E':
            case 'G':
            case 'H':
            case 'K':
            case 'M':
            case 'N':
            case 'O':
            case 'P':
            case 'Q':
            case 'R':
            case 'U':
            case 'W':
            case 'X':
            case 'Y':
            default:
               // Only the tag is pushed back; any '[' characters read before it stay consumed.
               --reader.pos;
               return null;
            case 'F':
               primitive = PrimitiveType.FLOAT;
               return dimensions != 0 ? primitive.withDimensions(dimensions) : primitive;
            case 'I':
               primitive = PrimitiveType.INT_FLAGGED;
               return dimensions != 0 ? primitive.withDimensions(dimensions) : primitive;
            case 'J':
               primitive = PrimitiveType.LONG;
               return dimensions != 0 ? primitive.withDimensions(dimensions) : primitive;
            case 'L':
               // Steps back so parseClassType sees the 'L' it checks for.
               --reader.pos;
               return this.parseClassType(reader, dimensions);
            case 'S':
               primitive = PrimitiveType.SHORT;
               return dimensions != 0 ? primitive.withDimensions(dimensions) : primitive;
            // A type variable. Its name runs from after 'T' to the next ';', which is then
            // skipped. With no ';' left, the result is null and the cursor stays after 'T'.
            case 'T':
               int start = reader.pos;
               if (!reader.seekTo(';')) {
                  return null;
               }

               String name = reader.substringFrom(start);
               ++reader.pos;
               return new Literal(name, dimensions);
            // Void ignores any counted dimensions.
            case 'V':
               return PrimitiveType.VOID;
            case 'Z':
               primitive = PrimitiveType.BOOLEAN;
               return dimensions != 0 ? primitive.withDimensions(dimensions) : primitive;
         }
      }
   }

   /**
    * Walks the supertypes of {@code type} until the class named {@code target} is found,
    * substituting the type arguments along the way.
    */
   public final ClassType resolveInheritedType(long seed, String target, ClassType type) {
      // commonTypeX ends this branch of the walk with no match.
      if (type.equals(ClassType.commonTypeX)) {
         return null;
      } else {
         // Results are memoized per type and seed. Callers derive the seed from the target name,
         // so the key depends on both the type and the target.
         Long key = type.hashCode() + seed;
         if (this.lookupCache.containsKey(key)) {
            return this.lookupCache.get(key);
         } else {
            String name = type.internalName;
            if (!target.equals(name)) {
               ClassInfo info = this.getClassInfo(name);
               if (info != null) {
                  ReferenceResolver resolver = new ReferenceResolver();
                  Map bindings;
                  // Class type parameters are bound to this type's arguments, by position when
                  // both are lists, else the first parameter to the single argument. Raw types and
                  // non-generic classes get no bindings.
                  if (info.typeParameters != null && type.typeArgument != null) {
                     bindings = new HashMap();
                     if (info.typeParameters.isList() && type.typeArgument.isNested()) {
                        Iterator parameters = info.typeParameters.iterator();
                        Iterator arguments = type.typeArgument.asTermView().iterator();

                        while (parameters.hasNext()) {
                           bindings.put(((TextNode)parameters.next()).text, arguments.next());
                        }
                     } else {
                        bindings.put(((TextNode)info.typeParameters.getFirst()).text, type.typeArgument.asTerm());
                     }
                  } else {
                     bindings = Collections.emptyMap();
                  }

                  // The bindings apply to each supertype visited below, so the type the recursion
                  // receives is whatever the resolver produces for that supertype under them.
                  resolver.setBindings(bindings);
                  ClassType found;
                  if (info.superclass != null) {
                     // Clearing result before each visit makes each visit start with no result.
                     resolver.result = null;
                     info.superclass.accept(resolver);
                     // The superclass chain is searched before the interfaces, and the first hit
                     // is cached for this type and returned.
                     found = this.resolveInheritedType(seed, target, (ClassType)resolver.result);
                     if (found != null) {
                        this.lookupCache.put(key, found);
                        return found;
                     }
                  }

                  if (info.interfaces != null) {
                     Iterator interfaces = info.interfaces.iterator();

                     while (interfaces.hasNext()) {
                        Type superType = (Type)interfaces.next();
                        resolver.result = null;
                        superType.accept(resolver);
                        found = this.resolveInheritedType(seed, target, (ClassType)resolver.result);
                        if (found != null) {
                           this.lookupCache.put(key, found);
                           return found;
                        }
                     }
                  }
               }

               // A failed search is cached as null, so the same type and seed are not walked
               // again.
               this.lookupCache.put(key, null);
               return null;
            } else {
               this.lookupCache.put(key, type);
               return type;
            }
         }
      }
   }

   /**
    * Returns the supertype of other whose internal name equals type's, reached through other's
    * type arguments, or null when other does not inherit from it. The special commonTypeL or
    * commonTypeX as type makes other the answer, and arrays match only by equality.
    */
   public ClassType resolveCommonType(ClassType type, ClassType other) {
      if (type != ClassType.commonTypeL && !type.equals(ClassType.commonTypeX)) {
         if (type.equals(other)) {
            return other;
         } else if (type.dimensions <= 0 && other.dimensions <= 0) {
            String name = type.internalName;
            // The seed is 31 times the target's hash, the same seed isAssignable uses for this
            // target.
            return this.resolveInheritedType(31 * name.hashCode(), name, other);
         } else {
            return null;
         }
      } else {
         return other;
      }
   }

   /**
    * Builds a ClassType from an internal name alone, without reading class bytes, and caches it in
    * classTypesByName. A '$' after the last '/' makes a nested type whose outer part is built
    * recursively: 'p/A$B' gives B inside p/A, and 'p/A$1Local' gives Local with no qualified name.
    */
   public final ClassType classTypeFor(String name) {
      int slash = name.lastIndexOf(47);
      int dollar = name.lastIndexOf(36);
      ClassType type;
      if (slash < dollar) {
         String outerName = name.substring(0, dollar);
         ClassType outer = this.classTypeFor(outerName);
         String simpleName = name.substring(outerName.length() + 1);
         // A name ending in '$' leaves an empty nested part and is built as a top-level name.
         if (simpleName.isEmpty()) {
            String dotted = name.replace('/', '.');
            type = new ClassType(name, dotted, dotted.substring(slash + 1));
         } else if (Character.isDigit(simpleName.charAt(0))) {
            type = new Group(name, null, stripNumericSuffix(simpleName), outer);
         } else {
            String qualifiedName = outer.prefix + "." + simpleName;
            type = new Group(name, qualifiedName, simpleName, outer);
         }
      } else {
         String dotted = name.replace('/', '.');
         String simpleName = dotted.substring(slash + 1);
         type = new ClassType(name, dotted, simpleName);
      }

      // Replaces any entry for this name; the recursive call has already stored the outer type.
      this.classTypesByName.put(name, type);
      return type;
   }

    /**
     * Collects the parameter lists of methods matching methodKey in owner, and in its superclass
     * chain unless declaredOnly is set. methodKey is appended to each class name to form the
     * methodsByArity key, and interfaces are not searched. Results, empty ones included, are
     * memoized in methodSetCache. The returned set is the cached instance, so callers must not
     * change it.
     */
    public final Set<Element> getMethodSet(String owner, String methodKey, boolean declaredOnly) {
        String key = owner + methodKey;
        Set methods = this.methodSetCache.get(key);
        if (methods == null) {
            methods = new HashSet();
            if (!declaredOnly) {
                ClassInfo info = this.getClassInfo(owner);
                if (info != null && info.superclass != null) {
                    methods.addAll(this.getMethodSet(info.superclass.internalName, methodKey, declaredOnly));
                }
            }

            Set<Element> declared = this.methodsByArity.get(key);
            // Only loadMembers writes arity entries, so a miss triggers loadClassData and one
            // retry.
            if (declared == null && this.loadClassData(owner)) {
                declared = this.methodsByArity.get(key);
            }

            if (declared != null) {
                methods.addAll(declared);
            }

            this.methodSetCache.put(key, methods);
        }

        return methods;
    }

    /**
     * Decides whether other can be used where type is expected. The special commonTypeL on either
     * side, commonTypeX as type, or equal types succeed. Otherwise other's supertype with type's
     * name is found. When both sides have generic arguments, those must satisfy matches under
     * typeBindings; a raw type on either side passes. Arrays that are not equal fail.
     */
    public boolean isAssignable(Map<String, Element> typeBindings, ClassType type, ClassType other) {
        if (other != ClassType.commonTypeL && type != ClassType.commonTypeL) {
            if (type.equals(ClassType.commonTypeX)) {
                return true;
            } else if (type.equals(other)) {
                return true;
            } else if (type.dimensions <= 0 && other.dimensions <= 0) {
                String name = type.internalName;
                ClassType inherited = this.resolveInheritedType(31 * name.hashCode(), name, other);
                if (inherited == null) {
                    return false;
                } else {
                    return !name.equals(inherited.internalName) ? false : (type.typeArgument == null || inherited.typeArgument == null || type.typeArgument.matches(typeBindings, inherited.typeArgument));
                }
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Returns whether other inherits from type, tested by internal names through supertypeNames
     * with type arguments ignored. The special commonTypeL or commonTypeX as type succeeds, and
     * arrays succeed only when equal.
     */
    public boolean isSubclass(ClassType type, ClassType other) {
        if (type != ClassType.commonTypeL && !type.equals(ClassType.commonTypeX)) {
            if (type.equals(other)) {
                return true;
            } else if (type.dimensions <= 0 && other.dimensions <= 0) {
                String name = type.internalName;
                String otherName = other.internalName;
                return name.equals(otherName) ? true : this.isSubtypeByName(name.hashCode() * 31, name, otherName);
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Reads the constant pool, keeping UTF-8 entries and class name indices, and records
     * the superclass and interface names of the class.
     */
    public final Object[] readConstants(String className, ByteStream stream) throws UTFDataFormatException {
        // Reads from the start of the class bytes. After the magic value, four bytes are skipped
        // and then the pool count and entries are read. Slot 0 and the second slot of each 8-byte
        // entry stay null. Tag 1 stores its string, and tag 7 stores its name index as an Integer,
        // so class names need a double lookup. Other listed tags are skipped by size, and unlisted
        // tags throw. The stream ends at the field count, which later readers depend on.
        if (stream.readInt() != -889275714) {
            throw new ClassFormatException(decodeString(312, 330, 2561), 5);
        } else {
            stream.skip(4);
            int count = stream.readUnsignedShort();
            Object[] constants = null;
            if (count != 0) {
                constants = new Object[count];

                for (int index = 1; index < count; index++) {
                    int skip = 0;
                    switch (stream.readByte()) {
                        case 1:
                            constants[index] = stream.readUTF();
                            break;
                        case 2:
                        case 13:
                        case 14:
                        default:
                            throw new ClassFormatException(decodeString(285, 312, 9084), 5);
                        case 3:
                        case 4:
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                        case 17:
                        case 18:
                            skip = 4;
                            break;
                        case 5:
                        case 6:
                            // Long and double entries take two slots.
                            stream.skip(8);
                            index++;
                            break;
                        case 7:
                            constants[index] = stream.readUnsignedShort();
                            break;
                        case 8:
                        case 16:
                        case 19:
                        case 20:
                            skip = 2;
                            break;
                        case 15:
                            skip = 3;
                    }

                    if (skip > 0) {
                        stream.skip(skip);
                    }
                }
            }

            stream.skip(4);
            int superIndex = stream.readUnsignedShort();
            // A superclass index of 0 means there is none and leaves slot 0 null.
            String superName = superIndex != 0 ? (String)constants[(Integer)constants[superIndex]] : null;
            int interfaceCount = stream.readUnsignedShort();
            // Slot 0 holds the superclass and slots 1 to n the interfaces in file order, so a
            // class with two interfaces yields a three-element array.
            String[] names = new String[interfaceCount + 1];
            names[0] = superName;

            for (int index = 1; index <= interfaceCount; index++) {
                names[index] = (String)constants[(Integer)constants[stream.readUnsignedShort()]];
            }

            // Recorded on every call, so any class read leaves its supertype names for
            // isSubtypeByName.
            this.supertypeNames.put(className, names);
            return constants;
        }
    }

    /**
     * Looks up a field's type in owner or its supertypes. When owner carries type arguments and
     * its class declares type parameters, the type is rewritten under parameter-to-argument
     * bindings. For example, a field declared T in p/Box<T>, looked up through p/Box<p/A>, is
     * rewritten with T bound to p/A. The cached declared type stays untouched.
     */
    public final Type findFieldType(ClassType owner, String name, String descriptor) {
        String ownerName = owner.internalName;
        Term arguments = owner.typeArgument;
        Type fieldType = this.lookupFieldType(ownerName, name, descriptor);
        if (fieldType != null && arguments != null) {
            ClassInfo info = this.getClassInfo(ownerName);
            if (info != null && info.typeParameters != null) {
                ReferenceResolver resolver = new ReferenceResolver();
                HashMap bindings = new HashMap();
                // Parameters and arguments pair by position when both are lists; otherwise only
                // the first parameter is bound, to the whole argument.
                if (info.typeParameters.isList() && arguments.isNested()) {
                    Iterator parameters = info.typeParameters.iterator();
                    Iterator values = arguments.asTermView().iterator();

                    while (parameters.hasNext()) {
                        bindings.put(((TextNode)parameters.next()).text, values.next());
                    }
                } else {
                    bindings.put(((TextNode)info.typeParameters.getFirst()).text, arguments.asTerm());
                }

                // The resolver and its evaluator receive the same bindings map before the visit.
                ValueResolver evaluator = resolver.evaluator;
                resolver.bindings = bindings;
                evaluator.valueMap = bindings;
                resolver.result = null;
                fieldType.accept(resolver);
                fieldType = (Type)resolver.result;
            }
        }

        return fieldType;
    }

    /**
     * Works like findFieldType for methods. The lookup result is returned as is unless owner has
     * type arguments and its class has type parameters. In that case a new MethodInfo holds the
     * rewritten parameter and return types, and the cached info is not modified.
     */
    public final MethodInfo findMethodInfo(ClassType owner, String name, String descriptor) {
        String ownerName = owner.internalName;
        Term arguments = owner.typeArgument;
        MethodInfo info = this.lookupMethodInfo(ownerName, name, descriptor);
        if (info != null && arguments != null) {
            ClassInfo classInfo = this.getClassInfo(ownerName);
            if (classInfo != null && classInfo.typeParameters != null) {
                ReferenceResolver resolver = new ReferenceResolver();
                HashMap bindings = new HashMap();
                MethodInfo resolved = new MethodInfo();
                if (classInfo.typeParameters.isList() && arguments.isNested()) {
                    Iterator parameters = classInfo.typeParameters.iterator();
                    Iterator values = arguments.asTermView().iterator();

                    while (parameters.hasNext()) {
                        bindings.put(((TextNode)parameters.next()).text, values.next());
                    }
                } else {
                    bindings.put(((TextNode)classInfo.typeParameters.getFirst()).text, arguments.asTerm());
                }

                ValueResolver evaluator = resolver.evaluator;
                resolver.bindings = bindings;
                evaluator.valueMap = bindings;
                Element parameterTypes = info.parameterTypes;
                if (parameterTypes == null) {
                    resolved.parameterTypes = null;
                } else {
                    resolver.result = null;
                    parameterTypes.accept(resolver);
                    Element result = resolver.result;
                    // A rewritten parameter list that is a leaf list is wrapped again as an
                    // ImmutablePatternList; other results are kept as produced.
                    resolved.parameterTypes = result.isList() && result.isLeaf() ? new ImmutablePatternList(result.toList()) : result;
                }

                resolver.result = null;
                info.returnType.accept(resolver);
                resolved.returnType = (Type)resolver.result;
                // Method type parameters are dropped, and thrown types are copied without
                // rewriting.
                resolved.typeParameters = null;
                resolved.exceptionTypes = info.exceptionTypes;
                info = resolved;
            }
        }

        return info;
    }

    /**
     * Reads class bytes only far enough to name the class and find its enclosing class. After the
     * constant pool and the field and method tables, class attributes are scanned for one whose
     * name matches the decoded text. Its entries hold an inner index, an outer index and four
     * skipped bytes, and the entry whose inner name is this class gives the outer name. With an
     * outer type the result is a nested Group, otherwise a top-level ClassType. Null bytes give
     * null.
     */
    public final ClassType loadClassType(String name, byte[] bytes) throws UTFDataFormatException {
        if (bytes == null) {
            return null;
        } else {
            ByteStream stream = new ByteStream(bytes, 1);
            Object[] constants = this.readConstants(name, stream);
            skipAnnotations(stream);
            skipAnnotations(stream);
            int attributeCount = stream.readUnsignedShort();
            ClassType outer = null;
            String outerName = null;

            for (int attribute = 0; attribute < attributeCount; attribute++) {
                int attributeName = stream.readUnsignedShort();
                int length = stream.readInt();
                if (!decodeString(349, 361, 8377).equals(constants[attributeName])) {
                    stream.skip(length);
                } else {
                    int classCount = stream.readUnsignedShort();

                    for (int entry = 0; entry < classCount; entry++) {
                        int innerIndex = stream.readUnsignedShort();
                        int outerIndex = stream.readUnsignedShort();
                        stream.skip(4);
                        // The inner and outer indices point at class entries, so the name is found
                        // through the stored name index.
                        if (((String)constants[(Integer)constants[innerIndex]]).equals(name)) {
                            // An outer index of 0 falls back to the part before the last '$'; a
                            // name with no '$' stays top-level.
                            if (outerIndex == 0) {
                                int dollar = name.lastIndexOf(36);
                                if (dollar == -1) {
                                    break;
                                }

                                outerName = name.substring(0, dollar);
                            } else {
                                outerName = (String)constants[(Integer)constants[outerIndex]];
                            }

                            // getClassType may load the outer class. If it yields null, the class
                            // is built as top-level below.
                            outer = this.getClassType(outerName);
                            break;
                        }
                    }
                    // Scanning stops after the matching attribute whether or not an entry named
                    // this class.
                    break;
                }
            }

            if (outer == null) {
                int slash = name.lastIndexOf(47);
                String dotted = name.replace('/', '.');
                String simpleName = dotted.substring(slash + 1);
                return new ClassType(name, dotted, simpleName);
            } else {
                // The simple name starts after the outer name and its separator, so 'p/A$B' with
                // outer 'p/A' gives 'B'. If the name is no longer than the outer name plus one
                // character, the part after the last '$' is used instead.
                int separator = name.length() > outerName.length() + 1 ? outerName.length() : name.lastIndexOf(36);
                String simpleName = name.substring(separator + 1);
                if (Character.isDigit(simpleName.charAt(0))) {
                    return new Group(name, null, stripNumericSuffix(simpleName), outer);
                } else {
                    String qualifiedName = outer.prefix + "." + simpleName;
                    return new Group(name, qualifiedName, simpleName, outer);
                }
            }
        }
    }

    /**
     * Array descriptors starting with '[' go through getArrayType. Other names are looked up or
     * loaded, and classTypeFor synthesizes a type as a last resort.
     */
    public ClassType resolveType(String name) {
        ClassType type;
        if (name.charAt(0) == '[') {
            type = this.getArrayType(name);
        } else {
            type = this.getClassType(name);
            if (type == null) {
                type = this.classTypeFor(name);
            }
        }

        return type;
    }

    /**
     * Builds a ClassInfo from class bytes. readConstants must run first because it stores the
     * supertype names used below when the text attribute is absent. Class attributes are scanned
     * for the one named by the decoded text. When found, its two-byte value indexes the text
     * string and scanning stops, leaving the rest of the bytes unread. Null bytes give null.
     */
    public final ClassInfo loadClassInfo(String name, byte[] bytes) throws UTFDataFormatException {
        if (bytes == null) {
            return null;
        } else {
            ByteStream stream = new ByteStream(bytes, 1);
            Object[] constants = this.readConstants(name, stream);
            skipAnnotations(stream);
            skipAnnotations(stream);
            int attributeCount = stream.readUnsignedShort();
            String signature = null;

            for (int attribute = 0; attribute < attributeCount; attribute++) {
                int attributeName = stream.readUnsignedShort();
                int length = stream.readInt();
                if (decodeString(361, 370, 9689).equals(constants[attributeName])) {
                    signature = (String)constants[stream.readUnsignedShort()];
                    break;
                }

                stream.skip(length);
            }

            String[] supertypes = this.supertypeNames.get(name);
            ClassInfo info = new ClassInfo();
            ClassType known = this.getClassType(name);
            // Reuses a known type for the class itself and otherwise synthesizes one.
            info.type = known == null ? this.classTypeFor(name) : known;
            if (signature != null) {
                SignatureReader reader = new SignatureReader(signature);
                info.typeParameters = this.parseTypeParameters(reader);
                info.superclass = this.parseClassType(reader, 0);
                ClassType first = this.parseClassType(reader, 0);
                // When the text names no interfaces, the info is returned at once with interfaces
                // null.
                if (first == null) {
                    return info;
                }

                ClassType next = this.parseClassType(reader, 0);
                if (next != null) {
                    // Capacity comes from the recorded interface count, and the order follows the
                    // text.
                    ImmutablePatternList interfaces = new ImmutablePatternList(supertypes.length - 1);
                    interfaces.add(first);

                    do {
                        interfaces.add(next);
                        next = this.parseClassType(reader, 0);
                    } while (next != null);

                    info.interfaces = interfaces;
                    return info;
                }

                info.interfaces = first;
            } else {
                String superName = supertypes[0];
                ClassType superclass = null;
                if (superName != null) {
                    superclass = this.getClassType(superName);
                    if (superclass == null) {
                        superclass = this.classTypeFor(superName);
                    }
                }

                info.superclass = superclass;
                int count = supertypes.length;
                // A length of 1 means no interfaces and 2 means one, stored bare. Larger lengths
                // build a list, so length 4 gives a list of three.
                if (count == 0 || count == 1) {
                    return info;
                }

                if (count == 2) {
                    info.interfaces = this.resolveClassName(supertypes[1]);
                    return info;
                }

                ImmutablePatternList interfaces = new ImmutablePatternList(count - 1);

                for (int index = 1; index < count; index++) {
                    interfaces.add(this.resolveClassName(supertypes[index]));
                }

                info.interfaces = interfaces;
            }

            return info;
        }
    }

    /**
     * Matches an argument type against a parameter type. Equal types match. When both report
     * isOptional, they are read as PrimitiveType and match if either access value is nonzero. When
     * both report isRoot, isAssignable compares them as class types. Other pairs fail.
     */
    public final boolean typesMatch(Map<String, Element> typeBindings, Type expected, Type actual) {
        if (expected.equals(actual)) {
            return true;
        } else if (expected.isOptional() && actual.isOptional()) {
            return (((PrimitiveType)expected).access | ((PrimitiveType)actual).access) != 0;
        } else {
            return expected.isRoot() && actual.isRoot() ? this.isAssignable(typeBindings, (ClassType)expected, (ClassType)actual) : false;
        }
    }

    /**
     * Despite the name, removes leading digits: '12Foo' gives 'Foo', a name of only digits gives
     * null, and a name not starting with a digit is returned unchanged. The name must not be
     * empty.
     */
    public static String stripNumericSuffix(String name) {
        String result = name;
        int index = 0;
        if (Character.isDigit(name.charAt(0))) {
            int length = name.length();
            while (index < length && Character.isDigit(name.charAt(index))) {
                index++;
            }
            result = index == length ? null : name.substring(index);
        }
        return result;
    }

    /**
     * Reads one thrown type after a '^' marker. When no marker follows, it returns null without
     * moving, which ends the thrown-type list.
     */
    public final Type parseExceptionType(SignatureReader reader) {
        if (reader.peekIs('^')) {
            reader.pos++;
            return this.parseType(reader);
        }
        return null;
    }

    /**
     * Parses the descriptor and the signature of a method; leading parameters that only
     * the descriptor has are kept in front of the signature's parameters.
     */
    public final MethodInfo mergeMethodInfo(String descriptor, String signature, String[] exceptions) {
        // For example, descriptor (Lp/O;I)V with signature (I)V gives 2 minus 1 leading descriptor
        // parameters, here p/O, in front of the signature's I. Cached infos from parseMethodInfo
        // are never changed; a new MethodInfo is built whenever parts are combined.
        MethodInfo fromDescriptor = this.parseMethodInfo(descriptor, exceptions);
        if (signature == null) {
            return fromDescriptor;
        }

        MethodInfo fromSignature = this.parseMethodInfo(signature, exceptions);
        Element parameters = fromDescriptor.parameterTypes;
        if (parameters == null) {
            return fromSignature;
        }

        MethodInfo merged;
        // When the signature has no parameters, the descriptor's list is kept with the signature's
        // type parameters, return type and thrown types.
        if (fromSignature.parameterTypes == null) {
            merged = new MethodInfo();
        } else {
            if (parameters.size() == fromSignature.parameterTypes.size()) {
                return fromSignature;
            }

            ImmutablePatternList combined = new ImmutablePatternList(fromDescriptor.parameterTypes.toList().subList(0, fromDescriptor.parameterTypes.size() - fromSignature.parameterTypes.size()));
            parameters = combined;
            combined.addAll(fromSignature.parameterTypes.toList());
            merged = new MethodInfo();
        }

        merged.typeParameters = fromSignature.typeParameters;
        merged.parameterTypes = parameters;
        merged.returnType = fromSignature.returnType;
        merged.exceptionTypes = fromSignature.exceptionTypes;
        return merged;
    }

    /**
     * Parses a method descriptor or signature into a MethodInfo and memoizes it per key. The text
     * is read as optional type parameters, '(', parameters until parseType returns null, ')', the
     * return type, and then '^' thrown types; without those, the exceptions names supply the
     * thrown types. For example '(IJ)V' gives parameters INT_FLAGGED and LONG and return VOID. A
     * missing '(' or ')' throws.
     */
    public final MethodInfo parseMethodInfo(String descriptor, String[] exceptions) {
        String key = descriptor;
        // Without '^' entries the thrown types come from the exceptions and belong in the key.
        if (descriptor.indexOf(94) == -1 && exceptions != null) {
            StringBuilder builder = new StringBuilder(descriptor);
            for (String exception : exceptions) {
                builder.append(decodeString(249, 251, 3813));
                builder.append(exception);
                builder.append(';');
            }
            key = builder.toString();
        }

        // The returned instance is shared through the cache; callers that need changes build a new
        // MethodInfo, as mergeMethodInfo and findMethodInfo do.
        MethodInfo info = this.methodInfosByDescriptor.get(key);
        if (info == null) {
            SignatureReader reader = new SignatureReader(descriptor);
            info = new MethodInfo();
            info.typeParameters = this.parseTypeParameters(reader);
            if (reader.next() != '(') {
                throw new ClassFormatException(descriptor, 4);
            }

            Type first = this.parseType(reader);
            if (first == null) {
                // No parameters are stored as null, not as an empty list, while a single parameter
                // is still stored in a list.
                info.parameterTypes = null;
            } else {
                Type next = this.parseType(reader);
                ImmutablePatternList parameters = new ImmutablePatternList();
                parameters.add(first);
                for (; next != null; next = this.parseType(reader)) {
                    parameters.add(next);
                }
                info.parameterTypes = parameters;
            }

            if (reader.next() != ')') {
                throw new ClassFormatException(descriptor, 4);
            }

            info.returnType = this.parseType(reader);
            // Thrown types written in the text take precedence, and the exceptions array is then
            // ignored.
            Element thrown = this.parseExceptionType(reader);
            if (thrown == null) {
                // Names from exceptions: one becomes a bare type and more become a list. A null
                // array leaves exceptionTypes null.
                if (exceptions != null) {
                    if (exceptions.length == 1) {
                        thrown = this.resolveClassName(exceptions[0]);
                    } else {
                        ImmutablePatternList thrownTypes = new ImmutablePatternList(exceptions.length);
                        thrown = thrownTypes;
                        for (int index = 0; index < exceptions.length; index++) {
                            thrownTypes.add(this.resolveClassName(exceptions[index]));
                        }
                    }
                    info.exceptionTypes = thrown;
                }
            } else {
                // Two or more '^' types form a list, and a single one is stored alone.
                Type next = this.parseExceptionType(reader);
                if (next != null) {
                    ImmutablePatternList thrownTypes = new ImmutablePatternList();
                    thrownTypes.add((Type) thrown);
                    do {
                        thrownTypes.add(next);
                        next = this.parseExceptionType(reader);
                    } while (next != null);
                    info.exceptionTypes = thrownTypes;
                } else {
                    info.exceptionTypes = thrown;
                }
            }

            this.methodInfosByDescriptor.put(key, info);
        }

        return info;
    }

    /**
     * Reads one type argument. '*' is a wildcard, and '+' and '-' wrap the type that follows. Any
     * other character is stepped back over and parsed as a type, which yields null at '>'.
     */
    public final Descriptive parseTypeArgument(SignatureReader reader) {
        char tag = reader.next();
        if (tag == '*') {
            return WildcardTerm.INSTANCE;
        }
        if (tag == '+') {
            return new OptionalTerm(this.parseType(reader));
        }
        if (tag == '-') {
            return new NegatedTerm(this.parseType(reader));
        }
        reader.pos--;
        return this.parseType(reader);
    }

    /**
     * At least one argument is required. A single argument is returned alone, and two or more come
     * back as a TermList in order.
     */
    public final Term parseTypeArguments(SignatureReader reader) {
        Descriptive first = this.parseTypeArgument(reader);
        if (first == null) {
            throw new ClassFormatException(reader.text, 4);
        }

        Descriptive next = this.parseTypeArgument(reader);
        if (next == null) {
            return first;
        }

        TermList arguments = new TermList();
        arguments.add(first);
        do {
            arguments.add(next);
            next = this.parseTypeArgument(reader);
        } while (next != null);
        return arguments;
    }

    /**
     * Reads a type parameter made of a name and then one or more ':' each followed by an optional
     * bound. Returns null without moving when no ':' remains in the text, which ends the parameter
     * list. For example 'T::Lp/I;' has an empty first bound, because parseType steps back over the
     * second ':', and one bound p/I, giving a BoundText for T.
     */
    public final TextNode parseTypeParameter(SignatureReader reader) {
        int start = reader.pos;
        // seekTo searches the rest of the text; on failure the cursor is unchanged.
        boolean found = reader.seekTo(':');
        Type bound = null;
        if (found) {
            String name = reader.substringFrom(start);
            ImmutablePatternList bounds = null;
            while (reader.peekIs(':')) {
                reader.pos++;
                Type type = this.parseType(reader);
                // Bounds whose descriptor matches the encoded one are dropped. One remaining
                // bound is stored alone; two or more form a list headed by the first.
                if (type != null && !type.getDescriptor().equals(decodeString(251, 269, 5960))) {
                    if (bound == null) {
                        bound = type;
                        continue;
                    }
                    if (bounds == null) {
                        bounds = new ImmutablePatternList();
                        bounds.add(bound);
                    }
                    bounds.add(type);
                }
            }

            if (bound == null) {
                return new TextNode(name);
            }
            if (bounds == null) {
                return new BoundText(name, bound);
            }
            return new BoundText(name, bounds);
        }
        return null;
    }

    /**
     * Parses '<', parameters and '>' when the cursor is at '<'; otherwise it returns null without
     * moving. One parameter is returned alone and two or more as a TextList. An empty list or a
     * missing '>' throws.
     */
    public final Visitable parseTypeParameters(SignatureReader reader) {
        if (reader.peekIs('<')) {
            reader.pos++;
            Visitable parameters = this.parseTypeParameter(reader);
            if (parameters == null) {
                throw new ClassFormatException(reader.text, 4);
            }

            TextNode next = this.parseTypeParameter(reader);
            if (next != null) {
                TextList list = new TextList();
                list.add((TextNode) parameters);
                do {
                    list.add(next);
                    next = this.parseTypeParameter(reader);
                } while (next != null);
                parameters = list;
            }

            if (reader.next() != '>') {
                throw new ClassFormatException(reader.text, 4);
            }
            return parameters;
        }
        return null;
    }

    /**
     * Returns whether name inherits from target, directly or through any chain of supertype names,
     * loading classes as needed to learn their supertypes. The walk stops with false at the
     * decoded name. Direct supertypes are checked before recursing, and each answer for this name
     * and seed is cached.
     */
    public final boolean isSubtypeByName(long seed, String target, String name) {
        if (name.equals(decodeString(269, 285, 9474))) {
            return false;
        }

        Long key = name.hashCode() + seed;
        if (this.subtypeCache.containsKey(key)) {
            return this.subtypeCache.get(key).booleanValue();
        }

        String[] supertypes = this.supertypeNames.get(name);
        if (supertypes == null) {
            // Loading the class records its supertype names.
            this.getClassType(name);
            supertypes = this.supertypeNames.get(name);
        }

        if (supertypes != null) {
            for (String supertype : supertypes) {
                if (target.equals(supertype)) {
                    this.subtypeCache.put(key, Boolean.TRUE);
                    return true;
                }
            }

            // Each supertype is searched depth-first with the same seed, so its cached answers
            // stay tied to this target.
            for (String supertype : supertypes) {
                if (this.isSubtypeByName(seed, target, supertype)) {
                    this.subtypeCache.put(key, Boolean.TRUE);
                    return true;
                }
            }
        }

        // A class with no known supertypes, or a search that found nothing, caches false.
        this.subtypeCache.put(key, Boolean.FALSE);
        return false;
    }

    /**
     * Finds a field's declared type by owner:name; descriptor is only passed along. On a miss the
     * class members are loaded. If the field is still absent, the superclass and then the
     * interfaces are searched through findFieldType, which also applies each supertype's type
     * arguments. Only found types are stored, so a later miss repeats the load and search. If the
     * class cannot be loaded, null is returned without a supertype search.
     */
    public final Type lookupFieldType(String owner, String name, String descriptor) {
        String key = owner + ":" + name;
        Type type = this.fieldTypes.get(key);
        if (type == null && this.loadClassData(owner)) {
            type = this.fieldTypes.get(key);
            if (type == null) {
                ClassInfo info = this.getClassInfo(owner);
                if (info != null) {
                    ClassType superclass = info.superclass;
                    if (superclass != null) {
                        type = this.findFieldType(superclass, name, descriptor);
                    }

                    if (type == null) {
                        Element interfaces = info.interfaces;
                        if (interfaces != null) {
                            // Interfaces may be one bare type or a list, and both forms are
                            // handled.
                            if (interfaces.isList()) {
                                Iterator iterator = interfaces.iterator();
                                while (type == null && iterator.hasNext()) {
                                    type = this.findFieldType((ClassType)iterator.next(), name, descriptor);
                                }
                            } else {
                                type = this.findFieldType((ClassType)interfaces.getFirst(), name, descriptor);
                            }
                        }
                    }
                }
            }

            if (type != null) {
                this.fieldTypes.put(key, type);
            }
        }

        return type;
    }

    /**
     * Reads the field and method tables of a class and records the field types,
     * method infos and parameter lists by arity.
     */
    public final void loadMembers(String owner, byte[] bytes) throws UTFDataFormatException {
        // Null bytes record nothing.
        if (bytes != null) {
            ByteStream stream = new ByteStream(bytes, 1);
            // Leaves the stream at the field count, the next part this method reads.
            Object[] constants = this.readConstants(owner, stream);
            String signatureAttribute = decodeString(330, 339, 4683);
            int fieldCount = stream.readUnsignedShort();

            for (int field = 0; field < fieldCount; field++) {
                // Skips two bytes before the name index.
                stream.skip(2);
                int nameIndex = stream.readUnsignedShort();
                int descriptorIndex = stream.readUnsignedShort();
                int attributeCount = stream.readUnsignedShort();
                String signature = null;

                for (int attribute = 0; attribute < attributeCount; attribute++) {
                    int attributeName = stream.readUnsignedShort();
                    int length = stream.readInt();
                    // The attribute named by the decoded text holds a two-byte index of a string,
                    // which replaces the descriptor when present.
                    if (signatureAttribute.equals(constants[attributeName])) {
                        signature = (String)constants[stream.readUnsignedShort()];
                    } else {
                        stream.skip(length);
                    }
                }

                String fieldName = (String)constants[nameIndex];
                String descriptor = (String)constants[descriptorIndex];
                String key = owner + ":" + fieldName;
                if (signature == null) {
                    // typeForDescriptor caches by text, so fields with equal descriptor text share
                    // one type object.
                    this.fieldTypes.put(key, this.typeForDescriptor(descriptor));
                } else {
                    this.fieldTypes.put(key, this.typeForDescriptor(signature));
                }
            }

            int methodCount = stream.readUnsignedShort();

            // Method entries use the same layout as field entries.
            for (int method = 0; method < methodCount; method++) {
                stream.skip(2);
                int nameIndex = stream.readUnsignedShort();
                int descriptorIndex = stream.readUnsignedShort();
                int attributeCount = stream.readUnsignedShort();
                String[] exceptions = null;
                String signature = null;

                for (int attribute = 0; attribute < attributeCount; attribute++) {
                    int attributeIndex = stream.readUnsignedShort();
                    int length = stream.readInt();
                    String attributeName = (String)constants[attributeIndex];
                    if (!attributeName.equals(signatureAttribute)) {
                        // A second attribute name selects a two-byte count followed by class-entry
                        // indices, which are resolved to the thrown class names.
                        if (!attributeName.equals(decodeString(339, 349, 33))) {
                            stream.skip(length);
                        } else {
                            int exceptionCount = stream.readUnsignedShort();
                            if (exceptionCount > 0) {
                                exceptions = new String[exceptionCount];
                                for (int index = 0; index < exceptionCount; index++) {
                                    exceptions[index] = (String)constants[(Integer)constants[stream.readUnsignedShort()]];
                                }
                            }
                        }
                    } else {
                        signature = (String)constants[stream.readUnsignedShort()];
                    }
                }

                String methodName = (String)constants[nameIndex];
                String descriptor = (String)constants[descriptorIndex];
                // Method keys include the descriptor, so overloads get separate entries.
                String key = owner + ":" + methodName + descriptor;
                MethodInfo info;
                if (signature == null) {
                    info = this.parseMethodInfo(descriptor, exceptions);
                } else {
                    info = this.mergeMethodInfo(descriptor, signature, exceptions);
                }

                this.methodInfos.put(key, info);
                Element parameters = info.parameterTypes;
                int arity;
                if (parameters == null) {
                    arity = 0;
                } else {
                    // Arity comes from the parsed info, so when a signature is present it counts
                    // the merged parameter list.
                    arity = parameters.size();
                }

                String arityKey = owner + ":" + methodName + ":" + arity;
                Set<Element> methods = this.methodsByArity.get(arityKey);
                // A non-empty parameter list is added to the set for its arity. A zero-arity
                // method stores an empty set if none exists yet, so getMethodSet still finds the
                // key.
                if (arity > 0) {
                    if (methods == null) {
                        methods = new HashSet<>();
                        this.methodsByArity.put(arityKey, methods);
                    }
                    methods.add(info.parameterTypes);
                } else if (methods == null) {
                    this.methodsByArity.put(arityKey, Collections.emptySet());
                }
            }
        }
    }

    /**
     * Loads a class's members from the loader, or from bundled resources if the loader lacks the
     * class, and returns true once loadMembers has run. Any exception, including a format error,
     * is swallowed and gives false. Members already recorded are written again on every call.
     */
    public final boolean loadClassData(String name) {
        try {
            if (this.loader.exists(name)) {
                this.loadMembers(name, this.loader.readBytes(name));
                return true;
            }
            if (this.resources.exists(name)) {
                this.loadMembers(name, this.resources.readBytes(name));
                return true;
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * Runs the same search as lookupFieldType for a method, keyed by owner:name plus the
     * descriptor. findMethodInfo rewrites inherited results for the supertype's type arguments,
     * and they are cached under the subclass key.
     */
    public final MethodInfo lookupMethodInfo(String owner, String name, String descriptor) {
        String key = owner + ":" + name + descriptor;
        MethodInfo info = this.methodInfos.get(key);
        if (info == null && this.loadClassData(owner)) {
            info = this.methodInfos.get(key);
            if (info == null) {
                ClassInfo classInfo = this.getClassInfo(owner);
                if (classInfo != null) {
                    ClassType superclass = classInfo.superclass;
                    if (superclass != null) {
                        info = this.findMethodInfo(superclass, name, descriptor);
                    }

                    if (info == null) {
                        Element interfaces = classInfo.interfaces;
                        if (interfaces != null) {
                            if (interfaces.isList()) {
                                Iterator iterator = interfaces.iterator();
                                while (info == null && iterator.hasNext()) {
                                    info = this.findMethodInfo((ClassType)iterator.next(), name, descriptor);
                                }
                            } else {
                                info = this.findMethodInfo((ClassType)interfaces.getFirst(), name, descriptor);
                            }
                        }
                    }
                }
            }

            if (info != null) {
                this.methodInfos.put(key, info);
            }
        }

        return info;
    }

    /**
     * Returns the cached type for an internal name, or reads it from the loader and then bundled
     * resources and caches the result. When neither source has the class, or reading throws, null
     * is returned and nothing is cached, so the next call tries again. Reading also records
     * supertype names through readConstants.
     */
    public final ClassType getClassType(String name) {
        ClassType type = this.classTypesByName.get(name);
        if (type == null) {
            try {
                if (this.loader.exists(name)) {
                    type = this.loadClassType(name, this.loader.readBytes(name));
                } else {
                    if (!this.resources.exists(name)) {
                        return type;
                    }
                    type = this.loadClassType(name, this.resources.readBytes(name));
                }
                // A null from null bytes is stored, but since lookups test for null it does not
                // stop a later reload.
                this.classTypesByName.put(name, type);
            } catch (Exception ignored) {
            }
        }
        return type;
    }

    /**
     * Falls back to the type written in the descriptor when no declaration is found, and caches it
     * under the same owner:name key so later lookups hit it.
     */
    public Type getFieldType(String owner, String name, String descriptor) {
        Type type = this.lookupFieldType(owner, name, descriptor);
        if (type == null) {
            String key = owner + ":" + name;
            type = this.typeForDescriptor(descriptor);
            this.fieldTypes.put(key, type);
        }
        return type;
    }

    /**
     * Resolves a class or array descriptor, caching by the full text. Leading '[' characters are
     * counted and the element descriptor is resolved, so '[[Lp/A;' gives p/A with two dimensions.
     */
    public ClassType getArrayType(String descriptor) {
        ClassType type = this.classTypesByShortName.get(descriptor);
        if (type == null) {
            if (descriptor.charAt(0) == '[') {
                int dimensions;
                for (dimensions = 1; descriptor.charAt(dimensions) == '['; dimensions++) {
                }
                type = (ClassType)this.classTypeForDescriptor(descriptor.substring(dimensions)).withDimensions(dimensions);
            } else {
                type = this.classTypeForDescriptor(descriptor);
            }
            this.classTypesByShortName.put(descriptor, type);
        }
        return type;
    }

    /**
     * BUILTIN_TYPES is checked with the whole text first; otherwise the first and last characters
     * are dropped, so 'Lp/A;' resolves as 'p/A'.
     */
    public final ClassType classTypeForDescriptor(String descriptor) {
        ClassType type = BUILTIN_TYPES.get(descriptor);
        return type == null ? this.resolveClassName(descriptor.substring(1, descriptor.length() - 1)) : type;
    }

    /**
     * Prefers a known or loadable type and otherwise synthesizes one from the name, so the result
     * is not null.
     */
    public ClassType resolveClassName(String name) {
        ClassType type = this.getClassType(name);
        return type == null ? this.classTypeFor(name) : type;
    }

    /**
     * Parsed descriptors are cached beside the seeded entries. A descriptor that parses to null is
     * stored as null and parsed again on the next call.
     */
    public Type typeForDescriptor(String descriptor) {
        Type type = this.primitiveTypes.get(descriptor);
        if (type == null) {
            type = this.parseType(new SignatureReader(descriptor));
            this.primitiveTypes.put(descriptor, type);
        }
        return type;
    }

    /**
     * Falls back to parsing the descriptor with no thrown types, and caches that info under the
     * method key.
     */
    public MethodInfo getMethodInfo(String owner, String name, String descriptor) {
        MethodInfo info = this.lookupMethodInfo(owner, name, descriptor);
        if (info == null) {
            String key = owner + ":" + name + descriptor;
            info = this.parseMethodInfo(descriptor, null);
            this.methodInfos.put(key, info);
        }
        return info;
    }

    /**
     * containsKey makes a stored null count as a known miss. Reading follows getClassType: the
     * loader first, then bundled resources. When neither has the class or reading throws, null is
     * returned without caching.
     */
    public ClassInfo getClassInfo(String name) {
        if (this.classInfos.containsKey(name)) {
            return this.classInfos.get(name);
        }
        ClassInfo info = null;
        try {
            if (this.loader.exists(name)) {
                info = this.loadClassInfo(name, this.loader.readBytes(name));
            } else {
                if (!this.resources.exists(name)) {
                    return info;
                }
                info = this.loadClassInfo(name, this.resources.readBytes(name));
            }
            this.classInfos.put(name, info);
        } catch (Exception ignored) {
        }
        return info;
    }

    /**
     * Counts methods of the given arity without checking parameter types.
     */
    public int countMethodsWithArity(String owner, String name, int arity, boolean declaredOnly) {
        return this.getMethodSet(owner, decodeString(370, 371, 5811) + name + ":" + arity, declaredOnly).size();
    }

    /**
     * Finds class bytes through resource lookup on ClasspathResourceSource.class, building each
     * resource name from a decoded prefix, the internal name and a decoded suffix.
     */
    public static class ClasspathResourceSource implements ResourceSource {
      /**
       * Copy buffer shared by every readBytes call on this instance, so calls must not overlap.
       */
      public byte[] buffer;
       private static short[] encodedStrings = new short[]{
          6136, 6917, 6984, 6983, 6986, 7000, 7000, 8850,
          8672, 8621, 8610, 8623, 8637, 8637
       };

         private static String decodeString(int start, int end, int key) {
            char[] chars = new char[end - start];

            for(int index = 0; index < end - start; ++index) {
               chars[index] = (char)(encodedStrings[start + index] ^ key);
            }

            return new String(chars);
         }

        /**
         * Private, so instances are created from within TypeResolver; the buffer holds 5120 bytes
         * per read.
         */
        private ClasspathResourceSource() {
            this.buffer = new byte[5120];
        }

        /**
         * True when Class.getResource finds the built name.
         */
        @Override
        public boolean exists(String name) {
            String prefix = decodeString(0, 1, 6103);
            String suffix = decodeString(1, 7, 6955);
            return ClasspathResourceSource.class.getResource(prefix + name + suffix) != null;
        }

        /**
         * Returns the resource's bytes, or null when it cannot be opened. An IOException while
         * reading is wrapped in ResourceException, and try-with-resources closes both streams.
         */
        @Override
        public byte[] readBytes(String name) throws ResourceException {
            try {
                String prefix = decodeString(7, 8, 8893);
                String suffix = decodeString(8, 14, 8654);
                InputStream input = ClasspathResourceSource.class.getResourceAsStream(prefix + name + suffix);
                if (input == null) {
                    return null;
                } else {
                    try (InputStream source = input; ByteArrayOutputStream output = new ByteArrayOutputStream()) {
                        // Reads until read returns 0 or -1, appending each chunk.
                        for (int read = source.read(this.buffer); read > 0; read = source.read(this.buffer)) {
                            output.write(this.buffer, 0, read);
                        }

                        return output.toByteArray();
                    }
                }
            } catch (IOException e) {
                throw new ResourceException(e);
            }
        }
    }

   static {
      // Registers nine shared class types by internal name once per class load, before any
      // instance exists.
      ClassType type = ClassType.commonTypeC;
      BUILTIN_TYPES.put(type.internalName, type);
      type = ClassType.commonTypeD;
      BUILTIN_TYPES.put(type.internalName, type);
      type = ClassType.commonTypeE;
      BUILTIN_TYPES.put(type.internalName, type);
      type = ClassType.commonTypeF;
      BUILTIN_TYPES.put(type.internalName, type);
      type = ClassType.commonTypeG;
      BUILTIN_TYPES.put(type.internalName, type);
      type = ClassType.commonTypeH;
      BUILTIN_TYPES.put(type.internalName, type);
      type = ClassType.commonTypeI;
      BUILTIN_TYPES.put(type.internalName, type);
      type = ClassType.commonTypeJ;
      BUILTIN_TYPES.put(type.internalName, type);
      type = ClassType.commonTypeK;
      BUILTIN_TYPES.put(type.internalName, type);
   }

   /**
    * Result of buildClassInfo or loadClassInfo. superclass is null when there is none. interfaces
    * is null, an empty list, one bare ClassType or a list, and typeParameters is null, one
    * TextNode or a TextList.
    */
   public static class ClassInfo {
      public ClassType type;
      public Visitable typeParameters;
      public ClassType superclass;
      public Element interfaces;
   }

   /**
    * Parsed method shape. parameterTypes is null when there are no parameters. exceptionTypes is
    * null when nothing is thrown, otherwise one type or a list. Instances from parseMethodInfo are
    * cached and shared.
    */
   public static class MethodInfo {
      public Visitable typeParameters;
      public Element parameterTypes;
      public Type returnType;
      public Element exceptionTypes;
   }

   /**
    * Cursor over descriptor or signature text; the parse methods advance pos directly and index
    * chars.
    */
   public static class SignatureReader {
      private static short[] encodedStrings = new short[] {
               28696, 28706, 28716, 28709, 28714, 28735, 28734, 28729,
               28718, 28697, 28718, 28714, 28719, 28718, 28729, 28720,
               28706, 28709, 28719, 28718, 28723, 28790, 29350, 29354,
               29412, 29423, 29426, 29438, 29385, 29410, 29419, 29432,
               29433, 29367, 19804
      };
      /**
       * pos may reach length; next() reads without checking it.
       */
      public int pos = 0;
      public String text;
      public char[] chars;
      public int length;

         private static String decodeString(int start, int end, int key) {
            char[] result = new char[end - start];

            for(int index = 0; index < end - start; ++index) {
               result[index] = (char)(encodedStrings[start + index] ^ key);
            }

            return new String(result);
         }

        public SignatureReader(String text) {
            this.text = text;
            this.length = (this.chars = text.toCharArray()).length;
            this.pos = 0;
        }

        /**
         * Bounds-checked, so it returns false at the end of the text.
         */
        public boolean peekIs(char expected) {
            return this.pos < this.length && this.chars[this.pos] == expected;
        }

        /**
         * Not bounds-checked: reading past the end throws ArrayIndexOutOfBoundsException.
         */
        public char next() {
            return this.chars[this.pos++];
        }

        /**
         * Moves pos to the first target at or after it, and leaves pos unchanged when none is
         * found.
         */
        public boolean seekTo(char target) {
            int end = this.chars.length;
            for (int index = this.pos; index < end; index++) {
                if (this.chars[index] == target) {
                    this.pos = index;
                    return true;
                }
            }

            return false;
        }

        /**
         * Advances pos to the first '.', ';' or '<' and returns it without consuming it. At the
         * end of the text pos equals length and 0 is returned.
         */
        public char scanToDelimiter() {
            for (int end = this.chars.length; this.pos < end; ++this.pos) {
                char current;
                switch (current = this.chars[this.pos]) {
                    case '.':
                    case ';':
                    case '<':
                        return current;
                }
            }

            return 0;
        }

        /**
         * Returns the text from start up to, but not including, pos.
         */
        public String substringFrom(int start) {
            return new String(this.chars, start, this.pos - start);
        }

        /**
         * The result uses pos and the unread text from pos to length, and building it throws if
         * pos is beyond length.
         */
        @Override
        public String toString() {
            return x_2.a(androidx.activity.result.a_2.a(decodeString(0, 22, 28747)).append(this.pos).append(decodeString(22, 34, 29322)),
                    new String(this.chars, this.pos, this.length - this.pos),
                    decodeString(34, 35, 19745));
        }
    }
}
