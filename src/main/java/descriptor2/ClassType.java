/*
 * Models a reference type or an array type as an internal name, an optional single type argument,
 * a dimension count and a descriptor computed once in the constructor. The three- and
 * five-argument constructors wrap the name in a one-character lead and ';'. The
 * name-and-dimensions constructor is for arrays of a primitive and takes its kind from
 * PrimitiveType.forChar. withTypeArgument and withDimensions return this when nothing changes and
 * otherwise build a copy; withDimensions down to zero on a primitive-element array yields a
 * PrimitiveType. matches tests pattern terms, resolving a Literal through the element map, while
 * equals and hashCode give value equality.
 */
package descriptor2;

import app.util7.SingleItem;

import java.util.Map;

public class ClassType implements Type {
    /**
     * Coded text for every name and fixed string in this class; decodeString XORs a slice of it
     * with a per-call key. It is declared before the static block because static initializers run
     * in source order, and that block already decodes from it.
     */
    private static short[] encodedStrings = {8097, 8106, 8125, 8106, 8164, 8103, 8106, 8101, 8108, 8164, 8073, 8100, 8100, 8103,
            8110, 8106, 8101, 5714, 5721, 5710, 5721, 5654, 5716, 5721, 5718, 5727, 5654, 5754, 5719, 5719, 5716, 5725,
            5721, 5718, 11458, 11503, 11503, 11500, 11493, 11489, 11502, 2105, 2098, 2085, 2098, 2172, 2111, 2098, 2109,
            2100, 2172, 2065, 2090, 2087, 2102, 2213, 2222, 2233, 2222, 2273, 2211, 2222, 2209, 2216, 2273, 2189, 2230,
            2235, 2218, 10494, 10437, 10440, 10457, 4827, 4816, 4807, 4816, 4766, 4829, 4816, 4831, 4822, 4766, 4850,
            4825, 4816, 4803, 4816, 4818, 4805, 4820, 4803, 2170, 2161, 2150, 2161, 2110, 2172, 2161, 2174, 2167, 2110,
            2131, 2168, 2161, 2146, 2161, 2163, 2148, 2165, 2146, 3301, 3278, 3271, 3284, 3271, 3269, 3282, 3267, 3284,
            2354, 2361, 2350, 2361, 2423, 2356, 2361, 2358, 2367, 2423, 2331, 2356, 2361, 2347, 2347, 2401, 2410, 2429,
            2410, 2341, 2407, 2410, 2405, 2412, 2341, 2376, 2407, 2410, 2424, 2424, 6718, 6673, 6684, 6670, 6670, 2030,
            2021, 2034, 2021, 1963, 2024, 2021, 2026, 2019, 1963, 1984, 2027, 2033, 2022, 2024, 2017, 7698, 7705, 7694,
            7705, 7766, 7700, 7705, 7702, 7711, 7766, 7740, 7703, 7693, 7706, 7700, 7709, 11403, 11424, 11450, 11437,
            11427, 11434, 11923, 11928, 11919, 11928, 11990, 11925, 11928, 11927, 11934, 11990, 11964, 11905, 11930,
            11932, 11913, 11917, 11920, 11926, 11927, 215, 220, 203, 220, 147, 209, 220, 211, 218, 147, 248, 197, 222,
            216, 205, 201, 212, 210, 211, 1703, 1690, 1665, 1671, 1682, 1686, 1675, 1677, 1676, 5405, 5398, 5377, 5398,
            5464, 5403, 5398, 5401, 5392, 5464, 5425, 5403, 5400, 5398, 5379, 10753, 10762, 10781, 10762, 10821, 10759,
            10762, 10757, 10764, 10821, 10797, 10759, 10756, 10762, 10783, 10408, 10370, 10369, 10383, 10394, 11521,
            11530, 11549, 11530, 11588, 11527, 11530, 11525, 11532, 11588, 11554, 11525, 11551, 11534, 11532, 11534,
            11545, 920, 915, 900, 915, 988, 926, 915, 924, 917, 988, 955, 924, 902, 919, 917, 919, 896, 2733, 2698,
            2704, 2689, 2691, 2689, 2710, 3515, 3504, 3495, 3504, 3582, 3517, 3504, 3519, 3510, 3582, 3480, 3493, 3508,
            3491, 3504, 3507, 3517, 3508, 6971, 6960, 6951, 6960, 7039, 6973, 6960, 6975, 6966, 7039, 6936, 6949, 6964,
            6947, 6960, 6963, 6973, 6964, 10368, 10429, 10412, 10427, 10408, 10411, 10405, 10412, 5773, 5766, 5777,
            5766, 5832, 5771, 5766, 5769, 5760, 5832, 5803, 5768, 5769, 5760, 187, 176, 167, 176, 255, 189, 176, 191,
            182, 255, 157, 190, 191, 182, 1814, 1845, 1844, 1853, 6528, 6539, 6556, 6539, 6597, 6534, 6539, 6532, 6541,
            6597, 6567, 6539, 6558, 6530, 1324, 1319, 1328, 1319, 1384, 1322, 1319, 1320, 1313, 1384, 1291, 1319, 1330,
            1326, 4397, 4353, 4372, 4360, 4549, 4558, 4569, 4558, 4480, 4547, 4558, 4545, 4552, 4480, 4576, 4557, 4549,
            4554, 4556, 4571, 5853, 5846, 5825, 5846, 5785, 5851, 5846, 5849, 5840, 5785, 5880, 5845, 5853, 5842, 5844,
            5827, 2130, 2175, 2167, 2168, 2174, 2153, 2188, 2183, 2192, 2183, 2249, 2186, 2183, 2184, 2177, 2249, 2228,
            2195, 2184, 2194, 2191, 2187, 2179, 2211, 2206, 2181, 2179, 2198, 2194, 2191, 2185, 2184, 5726, 5717, 5698,
            5717, 5658, 5720, 5717, 5722, 5715, 5658, 5734, 5697, 5722, 5696, 5725, 5721, 5713, 5745, 5708, 5719, 5713,
            5700, 5696, 5725, 5723, 5722, 6485, 6514, 6505, 6515, 6510, 6506, 6498, 6466, 6527, 6500, 6498, 6519, 6515,
            6510, 6504, 6505, 5426, 5433, 5422, 5433, 5495, 5428, 5433, 5430, 5439, 5495, 5387, 5424, 5431, 5418, 5420,
            6941, 6934, 6913, 6934, 7001, 6939, 6934, 6937, 6928, 7001, 6948, 6943, 6936, 6917, 6915, 810, 785, 790,
            779, 781, 2143, 2132, 2115, 2132, 2074, 2137, 2132, 2139, 2130, 2074, 2150, 2113, 2119, 2140, 2139, 2130,
            7368, 7363, 7380, 7363, 7308, 7374, 7363, 7372, 7365, 7308, 7409, 7382, 7376, 7371, 7372, 7365, 3009, 3046,
            3040, 3067, 3068, 3061, 2742, 2749, 2730, 2749, 2803, 2736, 2749, 2738, 2747, 2803, 2703, 2728, 2734, 2741,
            2738, 2747, 2718, 2729, 2746, 2746, 2745, 2734, 3272, 3267, 3284, 3267, 3212, 3278, 3267, 3276, 3269, 3212,
            3313, 3286, 3280, 3275, 3276, 3269, 3296, 3287, 3268, 3268, 3271, 3280, 11727, 11752, 11758, 11765, 11762,
            11771, 11742, 11753, 11770, 11770, 11769, 11758, 4305, 4314, 4301, 4314, 4244, 4311, 4314, 4309, 4316, 4244,
            4328, 4303, 4297, 4306, 4309, 4316, 4345, 4302, 4306, 4311, 4319, 4318, 4297, 10363, 10352, 10343, 10352,
            10303, 10365, 10352, 10367, 10358, 10303, 10306, 10341, 10339, 10360, 10367, 10358, 10323, 10340, 10360,
            10365, 10357, 10356, 10339, 363, 332, 330, 337, 342, 351, 378, 333, 337, 340, 348, 349, 330, 10861, 10854,
            10865, 10854, 10792, 10859, 10854, 10857, 10848, 10792, 10836, 10878, 10868, 10867, 10850, 10858, 6158,
            6149, 6162, 6149, 6218, 6152, 6149, 6154, 6147, 6218, 6199, 6173, 6167, 6160, 6145, 6153, 11112, 11074,
            11080, 11087, 11102, 11094, 2635, 2624, 2647, 2624, 2574, 2637, 2624, 2639, 2630, 2574, 2677, 2633, 2643,
            2628, 2624, 2629, 691, 696, 687, 696, 759, 693, 696, 695, 702, 759, 653, 689, 683, 700, 696, 701, 2966,
            2986, 2992, 2983, 2979, 2982, 2341, 2350, 2361, 2350, 2400, 2339, 2350, 2337, 2344, 2400, 2331, 2343, 2365,
            2336, 2360, 2350, 2349, 2339, 2346, 10834, 10841, 10830, 10841, 10774, 10836, 10841, 10838, 10847, 10774,
            10860, 10832, 10826, 10839, 10831, 10841, 10842, 10836, 10845, 7323, 7335, 7357, 7328, 7352, 7342, 7341,
            7331, 7338, 4374, 3677, 8012, 4003, 4442, 4077, 11981, 11043, 5062, 6725, 5586, 6699, 8764, 8764, 24941,
            24934, 24945, 24934, 24872, 24939, 24934, 24937, 24928, 24872, 24900, 24939, 24934, 24948, 24948, 18617,
            18580, 18588, 18579, 18581, 18562, 18594, 18575, 18566, 18579, 18573, 29913, 29909, 29841, 29852, 29848,
            29840, 29851, 29830, 29852, 29850, 29851, 29896};
    /**
     * Shared instances assigned in the static block below; being final, each must be set exactly
     * once there.
     */
    public static final ClassType commonTypeM;
    public static final ClassType commonTypeN;
    public static final ClassType commonTypeO;
    public static final ClassType commonTypeP;
    public static final ClassType commonTypeQ;
    public static final ClassType commonTypeR;
    public static final ClassType commonTypeS;
    public static final ClassType commonTypeT;
    public static final ClassType commonTypeU;
    public static final ClassType commonTypeV;
    public static final ClassType commonTypeW;
    public static final ClassType commonTypeX;
    public static final ClassType commonTypeY;
    public static final ClassType commonTypeZ;
    public static final ClassType commonTypeA;
    public static final ClassType commonTypeB;
    public static final ClassType commonTypeC;
    public static final ClassType commonTypeD;
    public static final ClassType commonTypeE;
    public static final ClassType commonTypeF;
    public static final ClassType commonTypeG;
    public static final ClassType commonTypeH;
    public static final ClassType commonTypeI;
    public static final ClassType commonTypeJ;
    public static final ClassType commonTypeK;
    public static final ClassType commonTypeL;
    /**
     * Slash-separated name such as java/lang/Object for reference types; for primitive-element
     * arrays it is the single descriptor character that PrimitiveType.withDimensions passes in.
     */
    public String internalName;
    /**
     * Short name returned by getKind: the third constructor argument, or the primitive keyword for
     * primitive-element arrays.
     */
    public String kind;
    /**
     * Second constructor argument, the dotted name in the named constants; for primitive-element
     * arrays it copies kind. Within this class it is only carried into the copies made by
     * withTypeArgument and withDimensions.
     */
    public String prefix;
    /**
     * Array depth, where 0 means not an array; a negative value makes prependArrayDims throw when
     * it allocates its char array.
     */
    public int dimensions;
    /**
     * Computed only in the constructors from internalName and dimensions, so reassigning those
     * public fields later leaves it unchanged.
     */
    public String descriptor;
    /**
     * Single generic argument or null; compared by matches and equals and folded into hashCode.
     */
    public Term typeArgument;

    static {
        // some instances are built without being kept
        new ClassType(decodeString(0, 17, 8139), decodeString(17, 34, 5688), decodeString(34, 41, 11392));
        // Each named constant takes three adjacent table slices, internal name, prefix and kind,
        // each decoded with its own key; every slice ends where the next begins.
        commonTypeM = new ClassType(decodeString(41, 55, 2131), decodeString(55, 69, 2255), decodeString(69, 73, 10428));
        commonTypeN = new ClassType(decodeString(73, 92, 4785), decodeString(92, 111, 2064), decodeString(111, 120, 3238));
        commonTypeO = new ClassType(decodeString(120, 135, 2392), decodeString(135, 150, 2315), decodeString(150, 155, 6781));
        // commonTypeO has no type argument, so withTypeArgument sees a different reference and
        // returns a new instance carrying the wildcard.
        commonTypeP = commonTypeO.withTypeArgument(WildcardTerm.INSTANCE);
        commonTypeQ = new ClassType(decodeString(155, 171, 1924), decodeString(171, 187, 7800), decodeString(187, 193, 11471));
        commonTypeR = new ClassType(decodeString(193, 212, 12025), decodeString(212, 231, 189), decodeString(231, 240, 1762));
        commonTypeS = new ClassType(decodeString(240, 255, 5495), decodeString(255, 270, 10859), decodeString(270, 275, 10478));
        commonTypeT = new ClassType(decodeString(275, 292, 11627), decodeString(292, 309, 1010), decodeString(309, 316, 2788));
        commonTypeU = new ClassType(decodeString(316, 334, 3537), decodeString(334, 352, 6993), decodeString(352, 360, 10441));
        commonTypeV = new ClassType(decodeString(360, 374, 5863), decodeString(374, 388, 209), decodeString(388, 392, 1882));
        commonTypeW = new ClassType(decodeString(392, 406, 6634), decodeString(406, 420, 1350), decodeString(420, 424, 4448));
        // These locals keep the three strings decoded for commonTypeX so commonTypeL can be built
        // from the very same values.
        String sharedInternalName;
        String sharedPrefix;
        String sharedKind;
        commonTypeX = new ClassType(sharedInternalName = decodeString(424, 440, 4527),
                sharedPrefix = decodeString(440, 456, 5815), sharedKind = decodeString(456, 462, 2077));
        new ClassType(decodeString(462, 488, 2278), decodeString(488, 514, 5684), decodeString(514, 530, 6407));
        commonTypeY = new ClassType(decodeString(530, 545, 5464), decodeString(545, 560, 7031), decodeString(560, 565, 889));
        commonTypeZ = new ClassType(decodeString(565, 581, 2101), decodeString(581, 597, 7330), decodeString(597, 603, 2962));
        new ClassType(decodeString(603, 625, 2780), decodeString(625, 647, 3234), decodeString(647, 659, 11676));
        new ClassType(decodeString(659, 682, 4283), decodeString(682, 705, 10257), decodeString(705, 718, 312));
        commonTypeA = new ClassType(decodeString(718, 734, 10759), decodeString(734, 750, 6244), decodeString(750, 756, 11067));
        new ClassType(decodeString(756, 772, 2593), decodeString(772, 788, 729), decodeString(788, 794, 3010));
        commonTypeB = new ClassType(decodeString(794, 813, 2383), decodeString(813, 832, 10808), decodeString(832, 841, 7375));
        // These one-character names go through the primitive-array constructor at depth 0, so each
        // descriptor is just that character; a character with no slot in
        // PrimitiveType.primitivesByChar would fail inside the constructor.
        commonTypeC = new ClassType(decodeString(841, 842, 4428), 0);
        commonTypeD = new ClassType(decodeString(842, 843, 3615), 0);
        commonTypeE = new ClassType(decodeString(843, 844, 7951), 0);
        commonTypeF = new ClassType(decodeString(844, 845, 4071), 0);
        commonTypeG = new ClassType(decodeString(845, 846, 4380), 0);
        commonTypeH = new ClassType(decodeString(846, 847, 4004), 0);
        commonTypeI = new ClassType(decodeString(847, 848, 11911), 0);
        commonTypeJ = new ClassType(decodeString(848, 849, 11120), 0);
        commonTypeK = new ClassType(decodeString(849, 850, 5008), 0);
        // Same strings as commonTypeX but an anonymous subclass, so equals, which compares
        // getClass, never reports them equal, and matches rejects it as a term because its class
        // is neither ClassType nor Group.
        commonTypeL = new ClassType(sharedInternalName, sharedPrefix, sharedKind) {

            // Separate coded table read only by this subclass.
            private static short[] encodedNames = {30538, 30577, 30587, 30586, 30585, 30582, 30577, 30586, 30587,
                    30544, 30589, 30581, 30586, 30588, 30571, 30539, 30566, 30575, 30586};

            // Shadows the outer decodeString inside this body and reads encodedNames with the same
            // XOR scheme.
            private static String decodeString(int start, int end, int key) {
                char[] chars = new char[end - start];
                for (int index = 0; index < end - start; index++) {
                    chars[index] = (char) (encodedNames[start + index] ^ key);
                }
                return new String(chars);
            }

            @Override
            public String toString() {
                // Returns a fixed decoded string instead of the description that
                // ClassType.toString builds.
                return decodeString(0, 19, 30495);
            }
        };
    }

    /*
     * The types the engine names by meaning: the object type, the undefined object type (the
     * type of a variable not typed yet; a distinct class, so it never equals OBJECT), Class,
     * Class<?>, String and Throwable.
     */
    public static final ClassType OBJECT = new ClassType("java/lang/Object", "java.lang.Object", "Object");
    /**
     * The empty body is what gives it its own class; matches also tests classes exactly, so it is
     * not accepted as a ClassType term there either.
     */
    public static final ClassType UNDEFINED_OBJECT = new ClassType("java/lang/Object", "java.lang.Object", "Object") {
    };
    public static final ClassType CLASS = new ClassType("java/lang/Class", "java.lang.Class", "Class");
    /**
     * Built from CLASS, so CLASS must already be assigned; static fields are initialized in source
     * order.
     */
    public static final ClassType CLASS_WILDCARD = CLASS.withTypeArgument(WildcardTerm.INSTANCE);
    public static final ClassType STRING = new ClassType("java/lang/String", "java.lang.String", "String");
    public static final ClassType THROWABLE = new ClassType("java/lang/Throwable", "java.lang.Throwable", "Throwable");
    /** The box classes whose constants stand for narrowed integer values (Character.MAX_VALUE, ...). */
    public static final ClassType CHAR_OWNER = new ClassType("java/lang/Character", "java.lang.Character", "Character");
    public static final ClassType BYTE_OWNER = new ClassType("java/lang/Byte", "java.lang.Byte", "Byte");
    public static final ClassType SHORT_OWNER = new ClassType("java/lang/Short", "java.lang.Short", "Short");
    public static final ClassType INT_OWNER = new ClassType("java/lang/Integer", "java.lang.Integer", "Integer");
    /** The boxed char: an integer constant of this type is a char constant. */
    public static final ClassType CHAR_ALIAS = CHAR_OWNER;

    /**
     * Constructor for arrays of a primitive, for example "I" with dimensions 1. The first
     * character indexes PrimitiveType.primitivesByChar, and that entry's keyword becomes both kind
     * and prefix. A character below 'B' or above 'Z' throws an index exception, and an empty slot
     * gives null, so reading keyword throws. The descriptor has no lead and no ';', which
     * withDimensions relies on to tell these types apart; typeArgument stays null.
     */
    public ClassType(String internalName, int dimensions) {
        this.internalName = internalName;
        this.kind = PrimitiveType.forChar(this.internalName.charAt(0)).keyword;
        this.prefix = this.kind;
        this.dimensions = dimensions;
        this.descriptor = ClassType.prependArrayDims(this.internalName, dimensions);
    }

    /**
     * A ClassType or Group term must have the same depth, the same internal name and matching type
     * arguments. A Literal term is resolved through elements by its text, and any other term gives
     * false.
     */
    @Override
    public boolean matches(Map<String, Element> elements, Term term) {
        Class termClass = term.getClass();
        // Classes are compared exactly, so subclass instances such as UNDEFINED_OBJECT land in
        // this branch and, not being Literals, return false.
        if (termClass != ClassType.class && termClass != Group.class) {
            if (termClass == Literal.class) {
                // A missing key yields null and the loop is skipped, giving false; elements itself
                // must not be null on this path.
                SingleItem candidates = (SingleItem) elements.get(((Literal) term).text);
                if (candidates != null) {
                    for (Type candidate : (SingleItem<Type>) candidates) {
                        // Only depth and internal name are compared for a candidate, and its type
                        // argument is ignored: CLASS, tested against a Literal whose candidates
                        // include CLASS_WILDCARD, returns true.
                        if (this.dimensions == candidate.getDimensions()) {
                            Class candidateClass = candidate.getClass();
                            // A candidate of another Type class, such as a PrimitiveType, is
                            // skipped even at the right depth; the first qualifying candidate ends
                            // the search with true.
                            if (candidateClass != ClassType.class && candidateClass != Group.class) {
                                continue;
                            }

                            if (!this.internalName.equals(((ClassType) candidate).internalName)) {
                                continue;
                            }

                            return true;
                        }
                    }
                }
            }

            return false;
        }

        // A Group term passes the class test above and is read through the ClassType fields after
        // this cast.
        ClassType other = (ClassType) term;
        if (this.dimensions == other.dimensions) {
            if (this.internalName.equals(other.internalName)) {
                // Both arguments absent matches and exactly one absent does not; when both are
                // present, the argument's own matches decides, using the same elements map.
                if (other.typeArgument == null) {
                    return this.typeArgument == null;
                }

                if (this.typeArgument == null) {
                    return false;
                }

                return this.typeArgument.matches(elements, other.typeArgument);
            }

            return false;
        }

        return false;
    }

    public ClassType(String internalName, String prefix, String kind) {
        this(internalName, prefix, kind, null, 0);
    }

    public ClassType(String internalName, String prefix, String kind, Term typeArgument, int dimensions) {
        this.internalName = internalName;
        this.prefix = prefix;
        this.kind = kind;
        this.typeArgument = typeArgument;
        this.dimensions = dimensions;
        // Reference descriptor: a one-character lead from the table, the internal name, then ';',
        // with array markers prepended by prependArrayDims. The trailing ';' is what
        // withDimensions tests to recognise reference element types.
        String name = decodeString(850, 851, 6665) + internalName + ";";
        this.descriptor = ClassType.prependArrayDims(name, dimensions);
    }

    /**
     * Depths 0, 1 and 2 are handled directly, with depth 2 using a two-character table string.
     * Larger depths build a string of dimensions NUL characters and let replaceAll rewrite it,
     * using a one-character pattern and the single marker. A negative depth reaches new
     * char[dimensions] and throws NegativeArraySizeException.
     */
    public static String prependArrayDims(String name, int dimensions) {
        if (dimensions == 0) {
            return name;
        }

        // Decoded before the depth checks because depth 1 and depths of 3 or more both use it.
        String marker = decodeString(851, 852, 5513);
        if (dimensions == 1) {
            return marker + name;
        }

        if (dimensions == 2) {
            marker = decodeString(853, 855, 8807);
            return marker + name;
        }

        // one marker per dimension
        return new String(new char[dimensions]).replaceAll(decodeString(852, 853, 6699), marker) + name;
    }

    /**
     * Decodes encodedStrings from start up to end, exclusive, by XORing each entry with key and
     * narrowing it to char. The result has end - start characters, and indexes outside the table
     * throw.
     */
    private static String decodeString(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encodedStrings[start + index] ^ key);
        }
        return new String(chars);
    }

    /**
     * Double dispatch: the visitor's visitClass receives this instance.
     */
    @Override
    public void acceptVisitor(Visitor visitor) {
        visitor.visitClass(this);
    }

    @Override
    public String getLabel() {
        // The label is the internal name, not the kind that Type's default getLabel would return.
        return this.internalName;
    }

    @Override
    public String getKind() {
        return this.kind;
    }

    @Override
    public boolean isClass() {
        return true;
    }

    @Override
    public boolean equals(Object other) {
        // Value equality over exact class, depth, internal name and type argument; prefix, kind
        // and descriptor are not compared.
        boolean equal = true;
        if (this == other) {
            return true;
        }

        // Exact class comparison keeps anonymous-subclass constants such as UNDEFINED_OBJECT and
        // commonTypeL apart from plain instances with the same name.
        if (other != null && this.getClass() == other.getClass()) {
            ClassType that = (ClassType) other;
            if (this.dimensions != that.dimensions) {
                return false;
            }

            if (!this.internalName.equals(that.internalName)) {
                return false;
            }

            // for this type a missing and a wildcard type argument count as equal
            if (decodeString(855, 870, 24839).equals(this.internalName)) {
                // Null and a WildcardTerm instance both count as unbounded. A wildcard on one side
                // and a concrete argument on the other falls through to the ordinary comparison
                // below.
                boolean thisUnbounded = this.typeArgument == null || this.typeArgument.getClass() == WildcardTerm.class;
                boolean thatUnbounded = that.typeArgument == null || that.typeArgument.getClass() == WildcardTerm.class;
                if (thisUnbounded && thatUnbounded) {
                    return true;
                }
            }

            // Ordinary argument rule: both null are equal, exactly one null is not, and otherwise
            // the argument's own equals decides.
            Term thisArgument = this.typeArgument;
            Term thatArgument = that.typeArgument;
            if (thisArgument != null) {
                equal = thisArgument.equals(thatArgument);
            } else if (thatArgument != null) {
                equal = false;
            }

            return equal;
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Folds internal name, type argument (0 when null) and depth together with the factor 31.
        return ((this.internalName.hashCode() + 735485092) * 31 + (this.typeArgument != null ? this.typeArgument.hashCode() : 0)) * 31 + this.dimensions;
    }

    @Override
    public int getDimensions() {
        return this.dimensions;
    }

    @Override
    public String getDescriptor() {
        return this.descriptor;
    }

    public Term getTypeArgument() {
        return this.typeArgument;
    }

    public ClassType withTypeArgument(Term typeArgument) {
        // Identity, not equals, decides reuse. Passing the very same argument object returns this,
        // any other value, even an equal one, yields a copy with the other fields kept, and null
        // drops an existing argument.
        return this.typeArgument == typeArgument ? this : new ClassType(this.internalName, this.prefix, this.kind, typeArgument, this.dimensions);
    }

    @Override
    public String toString() {
        // Output is a table prefix, the internal name, and the argument in angle brackets when
        // present. A table separator and the depth follow only when the depth is above 0, and '}'
        // closes it.
        StringBuilder builder = new StringBuilder(decodeString(870, 881, 18678));
        builder.append(this.internalName);
        if (this.typeArgument != null) {
            builder.append('<');
            builder.append(this.typeArgument);
            builder.append('>');
        }

        if (this.dimensions > 0) {
            builder.append(decodeString(881, 893, 29941));
            builder.append(this.dimensions);
        }

        builder.append('}');
        return builder.toString();
    }

    @Override
    public boolean isRoot() {
        return true;
    }

    @Override
    public void accept(PatternVisitor visitor) {
        visitor.visitClass(this);
    }

    @Override
    public Type withDimensions(int newDimensions) {
        if (this.dimensions == newDimensions) {
            return this;
        }

        // descriptors not ending in ';' belong to primitive element types
        if (this.descriptor.charAt(this.descriptor.length() - 1) != ';') {
            // Returning a primitive-element array to depth 0 reads the character at index
            // dimensions, after the markers, and looks it up again. Example:
            // PrimitiveType.LONG.withDimensions(2) gives ClassType("J", 2), whose descriptor is
            // the two-character depth-2 string plus "J". Index 2 is 'J', so PrimitiveType.LONG
            // comes back.
            if (newDimensions == 0) {
                return PrimitiveType.forChar(this.descriptor.charAt(this.dimensions));
            }

            // Any other non-zero depth is rebuilt through the primitive-array constructor from the
            // same one-character name.
            return new ClassType(this.internalName, newDimensions);
        }

        // Reference element type: every field, type argument included, carries over to the new
        // depth.
        return new ClassType(this.internalName, this.prefix, this.kind, this.typeArgument, newDimensions);
    }
}
