/*
 * Chooses local variable names for symbols and keeps them distinct by tracking, in counts, the
 * highest numeric suffix used for each base name. nameFor tries four sources in order: a single
 * letter for an int symbol tested in a condition, a name from the one value stored into the
 * symbol, a name from the one place it is passed as an argument, and finally a name from its type.
 * Every name it returns passes through makeUnique, which numbers clashes and records the result.
 * recordName registers names already in use so later picks avoid them. toPropertyName turns type,
 * method and parameter names into lower-camel identifiers.
 */
package ast;

import app.codec2.ConnectionState;
import app.collect.Iterables;
import app.collect.Pair;
import app.collect.Strings;
import app.format3.CodeFormatter;
import app.location.TaggedNode;
import app.lists.NodeList;
import app.text.StringConcat;
import app.node.CompositeNode;
import app.node.ExprStatement;
import app.node.NodeMatcher;
import app.node.Kind;
import app.node.ReferenceInfo;
import app.node.SyntaxNode;
import text.StringUtils;
import app.types.AbstractClassType;
import app.types.Annotation;
import app.types.Edge;
import app.types.ErrorType;
import app.types.MethodSignature;
import app.types.MethodType;
import app.types.NumericKind;
import app.types.ContainerNode;
import app.types.StandardTypes;
import app.types.TypeNode;
import app.types.TypeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UniqueNamer {
    /**
     * Encoded characters for decode36; each table string is a slice XORed with its own key.
     */
    private static short[] stringTable = new short[]{11312, 11314, 11299, 2004, 1998, 1103, 1116, 1099, 11607, 11596, 7554, 7568, 10286,
            10303, 10280, 10284, 10297, 10280, 971, 967, 973, 963, 5096, 5091, 5105, 8053, 8034, 8038, 8035, 481, 496,
            483, 482, 500, 6189, 6192, 6204, 6202, 6185, 6187, 6204, 2607, 2592, 2599, 2605, 643, 694, 1199, 1158, 1179,
            3276, 3320, 3301, 3303, 2161, 2136, 10384, 4229, 4238, 4249, 4238, 4288, 4227, 4238, 4225, 4232, 4288, 4269,
            4224, 4224, 4227, 4234, 4238, 4225, 259, 264, 287, 264, 326, 261, 264, 263, 270, 326, 299, 272, 285, 268,
            4610, 11155, 11160, 11151, 11160, 11222, 11157, 11160, 11159, 11166, 11222, 11178, 11153, 11158, 11147,
            11149, 3061, 3070, 3049, 3070, 2992, 3059, 3070, 3057, 3064, 2992, 3030, 3057, 3051, 3066, 3064, 3066, 3053,
            6371, 6376, 6399, 6376, 6310, 6373, 6376, 6375, 6382, 6310, 6341, 6374, 6375, 6382, 762, 753, 742, 753, 703,
            764, 753, 766, 759, 703, 726, 764, 767, 753, 740, 11752, 11747, 11764, 11747, 11693, 11758, 11747, 11756,
            11749, 11693, 11718, 11757, 11767, 11744, 11758, 11751, 11209, 3171, 3176, 3199, 3176, 3110, 3173, 3176,
            3175, 3182, 3110, 3143, 3196, 3172, 3179, 3180, 3195, 3644, 3639, 3616, 3639, 3705, 3647, 3641, 3705, 3589,
            3635, 3620, 3647, 3639, 3642, 3647, 3628, 3639, 3636, 3642, 3635, 11445, 5806, 5797, 5810, 5797, 5867, 5800,
            5797, 5802, 5795, 5867, 5767, 5804, 5797, 5814, 5797, 5799, 5808, 5793, 5814, 11371, 11360, 11383, 11360,
            11310, 11373, 11360, 11375, 11366, 11310, 11342, 11363, 11371, 11364, 11362, 11381, 7125, 843, 832, 855,
            832, 782, 845, 832, 847, 838, 782, 882, 853, 851, 840, 847, 838, 4000, 4011, 4028, 4011, 4069, 4006, 4011,
            4004, 4013, 4069, 3993, 4030, 4024, 4003, 4004, 4013, 3976, 4031, 4003, 4006, 4014, 4015, 4024, 1123, 1138,
            12078, 12069, 12082, 12069, 12139, 12072, 12069, 12074, 12067, 12139, 12055, 12080, 12086, 12077, 12074,
            12067, 12038, 12081, 12066, 12066, 12065, 12086, 5418, 5409, 5430, 5409, 5487, 5420, 5409, 5422, 5415, 5487,
            5379, 5420, 5409, 5427, 5427, 6106, 6101, 6104, 6083, 6083, 758, 756, 741, 5503, 5480, 5477, 5500, 5484,
            6317, 6303, 8042, 9320, 9317, 9325, 8342, 7576, 7569, 7578, 7571, 7552, 7580, 2878, 2856, 2873, 7268, 7287,
            7287, 7268, 7292, 2350, 2341, 2354, 2341, 2411, 2344, 2341, 2346, 2339, 2411, 2320, 2348, 2358, 2347, 2355,
            2341, 2342, 2344, 2337, 8517, 5697, 5756, 5735, 5729, 5748, 5744, 5741, 5739, 5738, 7837, 7808, 8434, 8407,
            8397, 8394, 1820, 1817, 1795, 1796, 8324, 8370, 8355, 4393, 4357, 4358, 4358, 4367, 4361, 4382, 4355, 4357,
            4356, 3696, 3708, 3711, 3711, 3702, 3696, 3687, 3706, 3708, 3709};

    // Prefixes and suffixes stripped from method names when deriving a variable name
    public static final String[] prefixes = new String[]{decode36(0, 3, 11351), decode36(3, 5, 1981), decode36(5, 8, 1070),
            decode36(8, 10, 11555), decode36(10, 12, 7651), decode36(12, 18, 10317), decode36(18, 22, 934),
            decode36(22, 25, 4998), decode36(25, 29, 7943), decode36(29, 34, 401), decode36(34, 41, 6216),
            decode36(41, 45, 2633)};
    /**
     * nameFor removes at most one prefix and then at most one suffix, taking the first match in
     * array order.
     */
    public static final String[] suffixes = new String[]{decode36(45, 47, 706), decode36(47, 50, 1257),
            decode36(50, 54, 3210), decode36(54, 56, 2110)};

    // Transformations for fixed names
    public final static Map<String, String> fixedNames;
    static {
        // Keys are type descriptors, looked up by nameFor for primitives and well-known types, and
        // several keys share one short name; LinkedHashMap keeps insertion order.
        Map<String, String> mmap = new LinkedHashMap();

        // Primitive types
        String boolean_fn = decode36(56, 57, 10482);
        mmap.put(StandardTypes.BOOLEAN_TYPE.getDescriptor(), boolean_fn);
        mmap.put(decode36(57, 74, 4335), boolean_fn);
        mmap.put(StandardTypes.BYTE_TYPE.getDescriptor(), boolean_fn);
        mmap.put(decode36(74, 88, 361), boolean_fn);

        String num_fn = decode36(88, 89, 4716);
        mmap.put(StandardTypes.DOUBLE_TYPE.getDescriptor(), num_fn);
        mmap.put(decode36(89, 104, 11257), num_fn);
        mmap.put(StandardTypes.FLOAT_TYPE.getDescriptor(), num_fn);
        mmap.put(decode36(104, 121, 2975), num_fn);
        mmap.put(StandardTypes.INT_TYPE.getDescriptor(), num_fn);
        mmap.put(decode36(121, 135, 6281), num_fn);
        mmap.put(StandardTypes.LONG_TYPE.getDescriptor(), num_fn);
        mmap.put(decode36(135, 150, 656), num_fn);
        mmap.put(StandardTypes.SHORT_TYPE.getDescriptor(), num_fn);
        mmap.put(decode36(150, 166, 11650), num_fn);

        String char_fn = decode36(166, 167, 11178);
        mmap.put(StandardTypes.CHAR_TYPE.getDescriptor(), char_fn);
        mmap.put(decode36(167, 183, 3081), num_fn);

        String sharedName = decode36(203, 204, 11462);
        mmap.put(decode36(183, 203, 3670), sharedName);
        mmap.put(decode36(204, 223, 5828), char_fn);
        mmap.put(decode36(223, 239, 11265), decode36(239, 240, 7098));
        mmap.put(decode36(240, 256, 801), sharedName);

        String pairedName = decode36(279, 281, 1040);
        mmap.put(decode36(256, 279, 4042), pairedName);
        mmap.put(decode36(281, 303, 12100), pairedName);
        mmap.put(decode36(303, 318, 5440), decode36(318, 323, 6073));

        fixedNames = Collections.unmodifiableMap(mmap);

        // extraNames maps a whole method name to a replacement and is consulted before any prefix
        // or suffix stripping.
        Map<String, String> mmap2 = new LinkedHashMap<>();
        mmap2.put(decode36(323, 326, 657), decode36(326, 331, 5385));
        // Writing a static field declared further down is legal here because the block assigns it
        // without reading it.
        extraNames = mmap2;
    }
    public final static Map<String, String> extraNames;

    /**
     * Base name, trailing digits removed, mapped to the highest number handed out or recorded for
     * it; a name without digits counts as 1.
     */
    public final Map<String, Integer> counts = new HashMap();
    public final ArrayList<String> names = new ArrayList<>();

    // Names of the current type's fields
    public UniqueNamer(ConnectionState state) {
        // Simple names are collected in declaration order, duplicates included. counts starts empty.
        for (Edge clazz : state.annotation.members) {
            names.add(clazz.simpleName);
        }
    }

    // Records a name, keeping the highest numeric suffix seen for its base
    public final void recordName(String name) {
        // Null and empty names are ignored.
        if (Strings.isNullOrEmpty(name)) return;

        int index;
        // Walks back over trailing ASCII digits, so index stops at the first digit of the suffix,
        // or at the length if there is none. For "item12" it stops at 4, giving base "item" and
        // count 12.
        for (index = name.length(); index > 0 && name.charAt(index - 1) >= '0' && name.charAt(index - 1) <= '9'; index--);

        int count;
        if (index < name.length()) {
            // A digit run beyond the int range makes Integer.parseInt throw NumberFormatException;
            // an all-digit name leaves an empty base.
            count = Integer.parseInt(name.substring(index));
            name = name.substring(0, index);
        } else {
            // A bare name counts as 1, so a later makeUnique of the same base appends 2.
            count = 1;
        }

        Integer existingCount = counts.get(name);
        if (existingCount != null) {
            // Keeping the maximum means recording "item3" then "item" leaves 3, and the next
            // makeUnique of "item" gives "item4".
            counts.put(name, Math.max(count, existingCount));
        } else {
            counts.put(name, count);
        }
    }

    /**
     * Tries the sources in order and keeps the first non-empty result; every path ends in
     * makeUnique, which also records the chosen name in counts.
     */
    public final String nameFor(ReferenceInfo symbol, CompositeNode root) {
        // A symbol of this kind that is compared in a condition gets a free one of i, j, k, l
        String i = null;

        // Only symbols whose type kind is NumericKind.INT are eligible for a single-letter name.
        if (symbol.category.getKind() == NumericKind.INT) {
            // anyMatch stops at the first matching statement; the boolean is then turned into 1 or
            // 0.
            int loadCount = root.findAll(ExprStatement.class).stream().anyMatch((ExprStatement f) -> {
                SyntaxNode condition;
                // Follows the first child of each LOGICAL_NOT, however deep the nesting, so a
                // negated condition is judged by its inner node.
                for (condition = f.expression; condition != null && condition.kind == Kind.LOGICAL_NOT; condition = condition.children.get(0));

                if (condition != null) {
                    // Only these six kind ordinals qualify. For them the first child must match
                    // the LOAD pattern, and the payload captured into tag must be this symbol
                    // itself, compared by identity.
                    switch (condition.kind.ordinal()) {
                        case 234:
                        case 235:
                        case 236:
                        case 237:
                        case 238:
                        case 239:
                            TaggedNode tag = new TaggedNode(9, null);
                            if (!NodeMatcher.matchPattern(condition.children.get(0), Kind.LOAD, tag)) {
                                return false;
                            }
                            return tag.payload == symbol;
                    }
                }
                return false;
            }) ? 1 : 0;

            if (loadCount != 0) {
                // Picks the first of i, j, k and l with no entry in counts; if all four are taken,
                // i stays null and the next source is tried.
                for (char idx = 'i'; idx < 'm'; idx++) {
                    String maybeName = String.valueOf(idx);
                    if (!this.counts.containsKey(maybeName)) {
                        i = maybeName;
                        break;
                    }
                }
            }
        }

        // Name after the single value stored into the symbol
        if (Strings.isNullOrEmpty(i)) {
            // byReference keeps a candidate only while exactly one store has produced a name.
            String byReference = null;
            // Stores are found by kind STORE and a value identical to this symbol.
            List<SyntaxNode> stores = root.findAll(SyntaxNode.class).stream()
                    .filter((SyntaxNode f) -> f.kind == Kind.STORE && f.value == symbol)
                    .toList();

            for (SyntaxNode store : stores) {
                // The kind ordinal of the store's first child selects the naming rule; any other
                // kind gives no name.
                SyntaxNode child = store.children.get(0);

                String s = switch (child.kind.ordinal()) {
                    case 178, 180 -> {
                        // The child's value is read as a class type, and its name becomes the
                        // candidate.
                        AbstractClassType refType = (AbstractClassType) child.value;
                        String refName = refType.getName();
                        yield toPropertyName(refName);
                    }
                    // The child's value is read as a method type. An extraNames entry wins
                    // outright; otherwise the name is stripped and converted. A null method gives
                    // no name.
                    case 182, 183, 184, 185 -> {
                        MethodType methodRef = (MethodType) child.value;
                        if (methodRef != null) {
                            String methodName = methodRef.getName();

                            String overrideName = extraNames.get(methodName);
                            if (overrideName != null) {
                                yield toPropertyName(overrideName);
                            }
                            for (String prefix : prefixes) {
                                // A prefix is removed only if the name is longer than it and an
                                // uppercase letter follows it. So a name equal to the prefix, or
                                // one where a lowercase letter follows it, is kept whole.
                                if (methodName.length() > prefix.length() && methodName.startsWith(prefix)
                                        && Character.isUpperCase(methodName.charAt(prefix.length())))
                                {
                                    methodName = methodName.substring(prefix.length());
                                    break;
                                }
                            }
                            for (String suffix : suffixes) {
                                // A suffix is removed only if a lowercase letter precedes it, so a
                                // suffix preceded by an uppercase letter or a digit stays.
                                if (methodName.length() > suffix.length() && methodName.endsWith(suffix)
                                        && Character.isLowerCase(methodName.charAt((methodName.length() - suffix.length()) - 1)))
                                {
                                    methodName = methodName.substring(0, methodName.length() - suffix.length());
                                    break;
                                }
                            }
                            yield toPropertyName(methodName);
                        } else {
                            yield null;
                        }
                    }
                    // This kind yields one fixed table string run through toPropertyName.
                    case 190 -> {
                        String fixedName = decode36(338, 344, 7668);
                        yield toPropertyName(fixedName);
                    }
                    default -> null;
                };

                if (s != null) {
                    // A second store with a name clears the candidate and ends the scan, so a
                    // symbol with two named stores, even equal ones, falls through to the next
                    // source.
                    if (byReference != null) {
                        byReference = null;
                        break;
                    } else {
                        byReference = s;
                    }
                }
            }

            if (byReference != null) {
                i = byReference;
            }
        }

        // Name after the places where the symbol is passed as an argument
        String accessorPrefix = decode36(344, 347, 2893);
        // Runs only if no earlier source gave a name; the accessorPrefix string is also reused as
        // a type-based name further down.
        if (Strings.isNullOrEmpty(i)) {
            String arg = null;
            for (SyntaxNode node : root.findAll(SyntaxNode.class)) {
                NodeList children = node.children;
                // Each child of every node is checked; when it loads this symbol, the parent's
                // kind ordinal and the child's position j decide the name.
                for (int j = 0; j < children.size; j++) {
                    SyntaxNode c = (SyntaxNode) children.get(j);
                    if (c.kind == Kind.LOAD && c.value == symbol) {
                        final String argName = switch (node.kind.ordinal()) {
                            case 179, 181 -> {
                                // Only the last child counts here, and the parent's value is read
                                // as a class type whose name is used.
                                if (j == node.children.size - 1) {
                                    AbstractClassType type = (AbstractClassType) node.value;

                                    String arrayName = type.getName();
                                    yield toPropertyName(arrayName);
                                } else {
                                    yield null;
                                }
                            }
                            case 182, 183, 184, 185, 247 -> {
                                MethodType methodType = (MethodType) node.value;
                                if (methodType != null) {
                                    String methodName = methodType.getName();
                                    // Suppose the method type has exactly one child, the symbol is
                                    // the last child, and the name starts with accessorPrefix
                                    // followed by an uppercase letter. Then the text after the
                                    // first three characters is used; otherwise the matching
                                    // parameter's name is tried.
                                    if (methodType.getChildren().size() == 1 && j == node.children.size - 1
                                            && methodName.length() > 3
                                            && Strings.startsWith(methodName, accessorPrefix)
                                            && Character.isUpperCase(methodName.charAt(3)))
                                    {
                                        yield toPropertyName(methodName.substring(3));
                                    } else {
                                        MethodSignature methodSignature = methodType.asParameterized();
                                        if (methodSignature != null) {
                                            int index = j;
                                            // Except for InitObject nodes and static signatures,
                                            // child j corresponds to parameter j - 1.
                                            if (node.kind != Kind.INIT_OBJECT && !methodSignature.isStatic()) {
                                                index -= 1;
                                            }
                                            // A missing parameter, or one without a non-empty
                                            // display name, gives no name.
                                            ContainerNode parameter = Iterables.getOrNull(methodSignature.children, index);
                                            if (parameter != null && parameter.hasName() && !Strings.isNullOrEmpty(parameter.getDisplayName())) {
                                                yield toPropertyName(parameter.getDisplayName());
                                            } else {
                                                yield null;
                                            }
                                        } else {
                                            yield null;
                                        }
                                    }
                                } else {
                                    yield null;
                                }
                            }
                            default -> null;
                        };

                        if (argName != null) {
                            if (arg != null) {
                                arg = null;
                                // This break leaves only the child loop; the scan goes on with
                                // later nodes, where another named use finds arg null and sets it
                                // again.
                                break;
                            } else {
                                arg = argName;
                            }
                        }
                    }
                }
            }

            if (arg != null) {
                i = arg;
            }
        }


        // Type fallback: primitives look up fixedNames with a default, then one descriptor test
        // and four name-suffix tests pick fixed names, and any other type is named after itself.
        if (Strings.isNullOrEmpty(i)) {
            TypeNode type = symbol.category;
            String finalName;
            if (type.isPrimitive()) {
                finalName = fixedNames.getOrDefault(type.getDescriptor(), decode36(347, 352, 7173));
            } else if (Strings.equals(type.getDescriptor(), decode36(352, 371, 2372))) {
                finalName = decode36(371, 372, 8497);
            } else if (Strings.endsWith(type.getName(), decode36(372, 381, 5636))) {
                finalName = decode36(381, 383, 7928);
            } else if (Strings.endsWith(type.getName(), decode36(383, 387, 8382))) {
                finalName = decode36(387, 391, 1904);
            } else if (Strings.endsWith(type.getName(), decode36(391, 394, 8407))) {
                finalName = accessorPrefix;
            } else if (Strings.endsWith(type.getName(), decode36(394, 404, 4458))) {
                finalName = decode36(404, 414, 3603);
            } else {
                // Well-known types have fixed names
                finalName = fixedNames.get(type.getDescriptor());
                // A fixedNames hit returns at once, skipping anonymous-class resolution and prefix
                // dropping.
                if (finalName != null) {
                    return makeUnique(finalName);
                }

                // An anonymous class is named after its first interface (else its superclass)
                ThreadLocal<HashSet<Pair<TypeNode, TypeNode>>> substituted = TypeUtils.inProgressSubstitutions;
                Annotation af = type.getClassData();
                // For an anonymous class type, names come from its first interface, or from its
                // superclass when it has none. If no supertype match is found, that type itself is
                // used, wrapped in ErrorType (its raw form) when it has type variables.
                if (af != null && af.isAnonymous()) {
                    List<TypeNode> typeArgs = af.interfaces;
                    TypeNode nonnull;
                    if (typeArgs.isEmpty()) {
                        nonnull = af.superclass;
                    } else {
                        nonnull = typeArgs.get(0);
                    }
                    if (nonnull != null) {
                        type = TypeUtils.findBoundMatch(nonnull, type);
                        if (type == null) {
                            if (nonnull.hasUnresolvedPart()) {
                                type = new ErrorType(nonnull);
                            } else {
                                type = nonnull;
                            }
                        }
                    }
                }

                // When a non-primitive type has class data, that class data object supplies the
                // name.
                if (!type.isPrimitive()) {
                    Annotation af2 = type.getClassData();
                    if (af2 != null) {
                        type = af2;
                    }
                }
                final String typeName = type.getName();

                // Drop a leading 'I' or 'J' before a capitalised word
                final String withoutPrefix = ((typeName.length() > 2)
                        && (typeName.charAt(0) == 'I' || typeName.charAt(0) == 'J')
                        && Character.isUpperCase(typeName.charAt(1))
                        && Character.isLowerCase(typeName.charAt(2))
                )
                        ? typeName.substring(1)
                        : typeName;

                finalName = toPropertyName(withoutPrefix);
            }

            return makeUnique(finalName);
        } else {
            return makeUnique(i);
        }
    }

    /**
     * Create a unique name by adding a number suffix if necessary
     * @param name The base name to make unique
     * @return A unique identifier name; either the original name (if unique) or
     *         a name with a numeric suffix appended (if necessary)
     */
    public String makeUnique(String name) {
        int count;
        String rawName = name;
        int index;
        for (index = name.length(); index > 0 && name.charAt(index - 1) >= '0' && name.charAt(index - 1) <= '9'; index--) {
        }
        if (index < name.length()) {
            count = Integer.parseInt(name.substring(index));
            name = name.substring(0, index);
        } else {
            count = 1;
        }
        // A clash is a base already in counts or a raw name that is a keyword; names without a
        // clash are kept as given.
        if (counts.containsKey(name) || CodeFormatter.isKeyword(rawName)) {
            // A single letter from i to m first takes the first of i to m with no entry, marking
            // it with count 1.
            if (rawName.length() == 1 && rawName.charAt(0) >= 'i' && rawName.charAt(0) <= 'm') {
                for (char i = 'i'; i <= 'm'; i = (char) (i + 1)) {
                    String variableName = String.valueOf(i);
                    if (!counts.containsKey(variableName)) {
                        counts.put(variableName, 1);
                        return variableName;
                    }
                }
            }

            if (!counts.containsKey(name)) {
                counts.put(name, count - 1);
            }
            // An unseen keyword base is first set to count - 1, so next equals its own suffix;
            // being a keyword, it still gets the number appended, so a bare keyword comes back
            // with 1 added. A seen base steps past its stored count: with "item" at 2, "item"
            // gives "item3".
            int next = counts.get(name) + 1;
            counts.put(name, next);
            if (next == 1 && !CodeFormatter.isKeyword(name)) {
                return name;
            } else {
                return StringConcat.concat(name, next);
            }
        } else {
            // "row5" with no entry stores row = 5 and is returned as is, so a later "row" becomes
            // "row6"; a suffix of 0 is stored as 1.
            counts.put(name, Math.max(count, 1));
            return rawName;
        }
    }



    // Decode encoded strings using bitwise XOR
    private static String decode36(int start, int end, int key) {
        // XORs each table entry from start up to end with key into one character; start must not
        // exceed end, and end must stay within the table.
        char[] chars = new char[end - start];
        for (int j = 0; j < end - start; j++) {
            chars[j] = (char)(stringTable[start + j] ^ key);
        }
        return new String(chars);
    }

    /**
     * Drops one of two fixed leading markers when the name is longer than the marker, lower-cases
     * the leading run of capitals, and appends a fixed suffix to keywords; a null input gives
     * null.
     */
    public static String toPropertyName(String varName) {
        if (varName == null) return null;
        final int len = varName.length();

        // Discard some prefixes
        String var;
        if (len > 2 && varName.startsWith(decode36(331, 333, 6336))) {
            var = varName.substring(2);
        } else if (varName.length() > 1 && varName.startsWith(decode36(333, 334, 7989))) {
            var = varName.substring(1);
        } else {
            var = varName;
        }

        int len2 = var.length();
        // Only an empty input arrives here empty, since each marker is stripped only from a longer
        // name; it gets a fixed fallback string.
        if (len2 == 0) return decode36(334, 337, 9223);

        // Find the end of the leading run of uppercase letters
        int i;
        // The loop stops before the last capital of a run that a lowercase letter follows, or just
        // past a capital followed by a non-letter. For a remaining var of "URLPath" this gives
        // "urlPath", "Value" gives "value", "ABC" gives "abc" and "AB1" gives "ab1".
        for (i = 1; i < len2; i++) {
            if (Character.isUpperCase(var.charAt(i))) {
                if ((i < len2 - 1)) {
                    char ch = var.charAt(i + 1);
                    if (Character.isLowerCase(ch)) {
                        break;
                    } else if (!Character.isAlphabetic(ch)) {
                        i++;
                        break;
                    }
                }
            } else {
                break;
            }
        }

        // Only characters before i are lower-cased; the rest is kept, so inner capitals of later
        // words stay.
        var = var.substring(0, i).toLowerCase() + var.substring(i);

        // Prevent keywords
        if (CodeFormatter.isKeyword(var)) {
            // A keyword result gets a fixed suffix from the table, keeping the name usable as an
            // identifier.
            var = StringUtils.appendSuffix(var, decode36(337, 338, 8359));
        }

        return var;
    }
}
