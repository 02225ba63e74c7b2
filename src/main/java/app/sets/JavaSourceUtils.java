/*
 * Static helpers for producing Java source text: checking whether a name can be printed as a
 * member identifier, writing a class reference through the registry's name mapper, fixed-width hex
 * text, indentation, and a visible-character test. Every fixed string these helpers use is kept as
 * XOR-masked shorts in one table and rebuilt by decodeString from a slice and a key. The static
 * initializer decodes the reserved-name set and the word list once, when the class loads. The
 * other helpers decode their strings again on every call.
 */
package app.sets;

import app.remap.ClassLookup;
import app.remap.ClassRegistry;
import decompile.fold.CodeGenUtils;
import text.StringUtils;
import java.util.Arrays;
import java.util.HashSet;

/**
 * Declares no constructor, so the implicit public one exists. All state is static and is set once
 * by the field initializers and the static block, in textual order.
 */
public final class JavaSourceUtils {

    /**
     * Returns true only when name is a lexically valid Java identifier, is not in reservedNames,
     * and, when version is 49 or more, also differs from one more decoded string. A null name
     * throws NullPointerException at isEmpty.
     */
    public static boolean isValidMemberName(String name, int version) {
        // The isEmpty test comes first so that charAt(0) is never reached for an empty string. The
        // first character gets the stricter identifier-start test.
        boolean invalid = name.isEmpty() || !Character.isJavaIdentifierStart(name.charAt(0));

        // Starts at index 1 because index 0 was already checked. The loop condition also tests
        // invalid, so scanning stops at the first bad character.
        for(int i = 1; !invalid && i < name.length(); ++i) {
            if (!Character.isJavaIdentifierPart(name.charAt(i))) {
                invalid = true;
            }
        }

        // The version test short-circuits, so below 49 the extra string is not decoded at all. For
        // example, a name that passes the character checks and is not in reservedNames is valid at
        // version 48 whatever its text; at 49 it must also not equal the decoded string.
        return !invalid && !reservedNames.contains(name) && (version < 49 || !decodeString(1573, 1577, 7133).equals(name));
    }

    /**
     * Writes into out.buffer. If className is not the class currently being emitted, it first
     * writes the mapped package of className and a dot. It then always writes one fixed decoded
     * string. A null className throws NullPointerException at equals.
     */
    public static void appendQualifiedName(WrappingTextBuilder out, String className) {
        // Compares against the class file name of the registry context's current class. A
        // reference to the class being printed therefore gets no package prefix.
        if(!className.equals(ClassRegistry.context().currentClass.classFile.className)) {
            // Takes the package part of className through CodeGenUtils.packageOf, then passes it
            // through the registry mapper. The text written is the mapped name, not the raw
            // package from className.
            String packageName = ClassRegistry.mapper().mapName(CodeGenUtils.packageOf(className));
            out.buffer.append(packageName);
            out.buffer.append('.');
        }

        // Decoded again on each call, because decodeString does no caching.
        out.buffer.append(decodeString(1595, 1600, 1109));
    }

    /**
     * Appends text count times. A zero or negative count appends nothing. For count 3, the
     * post-decrement test sees 3, 2 and 1, giving three appends, and stops at 0.
     */
    public static void appendRepeated(StringBuilder builder, String text, int count) {
        while(count-- > 0) {
            builder.append(text);
        }

    }

    /**
     * Returns a fixed two-character prefix followed by exactly four characters built from the hex
     * digits of x. Integer.toHexString treats x as unsigned and drops leading zeros, so a negative
     * x yields eight digits.
     */
    public static String toPaddedHex(int x) {
        String hex = Integer.toHexString(x);
        // Concatenates a four-character decoded pad with the hex digits, then drops as many
        // leading characters as there are digits, which always leaves four. For x = 0x1f, hex is
        // "1f" (length 2): the 6-character concatenation minus its first 2 characters leaves the
        // pad's last two characters plus "1f". For x = 0x12345, 9 characters minus 5 leaves
        // "2345".
        String finalString = StringUtils.concat(decodeString(1564, 1568, 1241), hex).substring(hex.length());
        // Prepends a second decoded string, two characters long (slice 1568 to 1570), to the
        // four-character result.
        return StringUtils.concat(decodeString(1568, 1570, 7), finalString);
    }

    /**
     * Builds the indent text for a nesting depth by repeating the configured indent unit level
     * times. Level 0 returns at once without reading the setting. A negative level reaches
     * appendRepeated and also yields an empty string.
     */
    public static String indent(int level) {
        if(level == 0) {
            return "";
        } else {
            StringBuilder returnValue = new StringBuilder();
            // Reads the unit from ClassRegistry.textSetting on every call, passing a decoded key
            // and ClassRegistry.DEFAULT_INDENT. A change to that setting is therefore seen by the
            // next call.
            appendRepeated(returnValue, ClassRegistry.textSetting(decodeString(1570, 1573, 1842), ClassRegistry.DEFAULT_INDENT), level);
            return returnValue.toString();
        }
    }

    /**
     * Rejects characters whose Character.getType is UNASSIGNED (0), LINE_SEPARATOR (13),
     * PARAGRAPH_SEPARATOR (14), CONTROL (15), FORMAT (16), PRIVATE_USE (18) or SURROGATE (19).
     * Everything else passes, including SPACE_SEPARATOR (12). For example, '\n' is CONTROL and
     * returns false, while ' ' returns true.
     */
    public static boolean isVisibleChar(char c) {
        int type = Character.getType(c);
        return type != 0 && type != 13 && type != 14 && type != 15 && type != 16 && type != 18 && type != 19;
    }

    /**
     * Shared store for every decoded string. Each string is a run of consecutive entries, each
     * XORed with that string's key. The static block reads this array, so this declaration must
     * stay above the block; otherwise the block would see a null array at class load.
     */
    private static short[] encodedChars = {2918, 2917, 2932, 2931, 2933, 2918, 2916, 2931, 6863, 6862, 6861, 6858, 6878, 6855,
            6879, 7174, 7177, 11919, 11917, 11926, 11913, 11934, 11915, 11930, 2454, 2442, 2443, 2449, 4587, 4582, 4582,
            4581, 4588, 4584, 4583, 3908, 3919, 7110, 7106, 7135, 7107, 7114, 7106, 7114, 7105, 7131, 7132, 7395, 7393,
            7420, 7399, 7414, 7408, 7399, 7414, 7415, 6837, 6825, 6835, 6830, 6838, 807, 823, 800, 804, 814, 1909, 1918,
            1892, 1907, 1917, 1908, 4453, 4449, 4476, 4451, 4478, 4472, 1589, 1584, 1575, 1577, 1580, 1574, 10712,
            10692, 10718, 10691, 10715, 10719, 557, 566, 571, 554, 7900, 7893, 7882, 7900, 6645, 6642, 6639, 6632, 6653,
            6642, 6655, 6649, 6643, 6650, 6341, 6354, 6339, 6338, 6341, 6361, 7310, 7304, 7323, 7316, 7305, 7315, 7327,
            7316, 7310, 2922, 2920, 2938, 2924, 7647, 7618, 7630, 7647, 7636, 7646, 7625, 5120, 5127, 5149, 4279, 4268,
            4267, 4278, 4272, 3017, 3023, 3012, 6795, 6793, 6812, 6795, 6784, 3261, 3250, 3253, 3258, 3255, 755, 756,
            750, 767, 744, 764, 763, 761, 767, 3417, 3422, 3403, 3422, 3395, 3401, 4998, 5023, 5017, 5012, 6986, 6977,
            6984, 7003, 7256, 7255, 7248, 7263, 7250, 7250, 7239, 4308, 4311, 4310, 4319, 3023, 3016, 3022, 3029, 3039,
            3016, 3034, 3020, 2391, 2382, 2381, 2368, 2389, 2376, 2381, 2372, 8097, 8110, 8099, 8113, 8113, 7173, 7183,
            7180, 7170, 7191, 12018, 12029, 12008, 12021, 12010, 12025, 11467, 11469, 11464, 11485, 11466, 2313, 2326,
            2327, 2322, 2331, 10792, 10788, 10789, 10808, 10815, 8118, 8127, 8098, 7485, 7478, 7460, 6394, 6398, 6368,
            6397, 6378, 6369, 1053, 1041, 1040, 1034, 1047, 1040, 1035, 1051, 3848, 3840, 3867, 3840, 4258, 4275, 4273,
            4281, 4275, 4277, 4279, 4950, 4956, 4939, 4934, 4941, 4951, 4938, 4939, 4940, 4959, 4928, 4929, 7320, 7326,
            7321, 7305, 4683, 4684, 4673, 4702, 4680, 2615, 2604, 2613, 2613, 1425, 1411, 1411, 1429, 1410, 1412, 12075,
            12074, 12085, 11819, 11817, 11813, 11812, 11833, 11838, 11797, 11812, 11839, 11814, 11814, 594, 600, 596,
            597, 584, 591, 612, 598, 522, 11322, 11312, 11324, 11325, 11296, 11303, 11276, 11363, 1394, 1400, 1396,
            1397, 1384, 1391, 1348, 1322, 11463, 11469, 11457, 11456, 11485, 11482, 11505, 11420, 4891, 4881, 4893,
            4892, 4865, 4870, 4909, 4929, 7028, 7038, 7026, 7027, 7022, 7017, 6978, 6953, 4988, 4982, 4986, 4987, 4966,
            4961, 4938, 4896, 3486, 3473, 3485, 3484, 3457, 3462, 3501, 3522, 346, 341, 345, 344, 325, 322, 361, 263,
            12094, 12091, 12087, 12086, 12075, 12076, 12039, 12136, 7046, 7043, 7055, 7054, 7059, 7060, 7103, 7121,
            2925, 2920, 2916, 2917, 2936, 2943, 2900, 2873, 12002, 12005, 12009, 12008, 12021, 12018, 11993, 11958,
            1598, 1593, 1589, 1588, 1577, 1582, 1541, 1643, 5417, 5410, 5435, 5438, 5432, 5411, 7040, 7066, 7043, 7046,
            7040, 7067, 3772, 3764, 3763, 7291, 7283, 7284, 7240, 7264, 2993, 3001, 3006, 3055, 2946, 2986, 7445, 7440,
            7443, 7453, 7448, 6334, 6334, 6333, 6323, 6326, 2677, 2687, 2684, 2674, 2679, 11313, 11321, 11322, 11316,
            11313, 1935, 1922, 1921, 1935, 1930, 4101, 4096, 4099, 4109, 4104, 4147, 4188, 5287, 5282, 5281, 5295, 5290,
            5265, 5375, 2789, 2784, 2787, 2797, 2792, 2771, 2750, 11026, 11031, 11028, 11034, 11039, 11044, 11080, 175,
            175, 172, 162, 167, 156, 243, 4407, 4407, 4404, 4410, 4415, 4356, 4458, 4713, 4713, 4714, 4708, 4705, 4698,
            4663, 7179, 7179, 7176, 7174, 7171, 7224, 7252, 10753, 10763, 10760, 10758, 10755, 10808, 10839, 1097, 1091,
            1088, 1102, 1099, 1136, 1054, 7383, 7389, 7390, 7376, 7381, 7406, 7299, 3647, 3637, 3638, 3640, 3645, 3590,
            3690, 7087, 7079, 7076, 7082, 7087, 7060, 7163, 5662, 5654, 5653, 5659, 5662, 5669, 5707, 8113, 8121, 8122,
            8116, 8113, 8074, 8167, 4367, 4359, 4356, 4362, 4367, 4404, 4440, 6087, 6090, 6089, 6087, 6082, 6137, 6038,
            11207, 11210, 11209, 11207, 11202, 11257, 11159, 4283, 4278, 4277, 4283, 4286, 4229, 4328, 1742, 1731, 1728,
            1742, 1739, 1776, 1692, 2619, 2611, 2622, 2621, 2611, 2614, 2717, 2704, 2717, 2718, 2704, 2709, 2138, 2141,
            2128, 2131, 2141, 2136, 3750, 3747, 3758, 3757, 3747, 3750, 12005, 12005, 12008, 12011, 12005, 12000, 10925,
            10926, 10915, 10912, 10926, 10923, 3207, 3205, 3208, 3211, 3205, 3200, 185, 171, 166, 165, 171, 174, 6880,
            6906, 6909, 6886, 6907, 6892, 4188, 4163, 4164, 4191, 4162, 4181, 1895, 1906, 1909, 1902, 1907, 1892, 11039,
            11016, 11023, 11028, 11017, 11038, 21, 7, 0, 27, 6, 17, 12087, 12077, 12074, 12081, 12076, 12091, 12033,
            12142, 5736, 5746, 5749, 5742, 5747, 5732, 5726, 5680, 2572, 2582, 2577, 2570, 2583, 2560, 2618, 2647, 589,
            599, 592, 587, 598, 577, 635, 535, 5113, 5094, 5089, 5114, 5095, 5104, 5066, 5029, 3153, 3150, 3145, 3154,
            3151, 3160, 3170, 3084, 11623, 11640, 11647, 11620, 11641, 11630, 11604, 11577, 5106, 5101, 5098, 5105,
            5100, 5115, 5057, 5037, 6522, 6511, 6504, 6515, 6510, 6521, 6467, 6444, 12060, 12041, 12046, 12053, 12040,
            12063, 12069, 12107, 1651, 1638, 1633, 1658, 1639, 1648, 1610, 1575, 10759, 10770, 10773, 10766, 10771,
            10756, 10814, 10834, 12158, 12137, 12142, 12149, 12136, 12159, 12101, 12074, 4768, 4791, 4784, 4779, 4790,
            4769, 4763, 4853, 7763, 7748, 7747, 7768, 7749, 7762, 7784, 7685, 11449, 11438, 11433, 11442, 11439, 11448,
            11394, 11502, 11834, 11816, 11823, 11828, 11817, 11838, 11780, 11883, 5289, 5307, 5308, 5287, 5306, 5293,
            5271, 5369, 2396, 2382, 2377, 2386, 2383, 2392, 2402, 2319, 12269, 12287, 12280, 12259, 12286, 12265, 12243,
            12223, 11927, 11935, 11917, 11914, 11921, 11916, 11931, 7988, 7993, 7979, 7980, 7991, 7978, 7997, 4233,
            4238, 4252, 4251, 4224, 4253, 4234, 602, 607, 589, 586, 593, 588, 603, 5064, 5064, 5082, 5085, 5062, 5083,
            5068, 2084, 2087, 2101, 2098, 2089, 2100, 2083, 7837, 7839, 7821, 7818, 7825, 7820, 7835, 2748, 2734, 2748,
            2747, 2720, 2749, 2730, 7064, 7047, 7064, 11981, 11986, 11981, 11919, 3915, 3930, 3935, 5635, 5650, 5655,
            5688, 5663, 5718, 410, 395, 398, 417, 390, 460, 7647, 7630, 7627, 7561, 96, 113, 116, 54, 91, 124, 53, 2146,
            2163, 2166, 2100, 2137, 2174, 2100, 8153, 8157, 8139, 8154, 3457, 3465, 3468, 3468, 7860, 7865, 7868, 7868,
            5290, 5293, 5288, 5288, 2627, 2630, 2627, 2627, 965, 991, 985, 974, 11485, 11458, 11460, 11475, 7957, 7936,
            7942, 7953, 4955, 4940, 4938, 4957, 5711, 5707, 5715, 5706, 3070, 3071, 3047, 3070, 417, 426, 434, 427,
            3275, 3266, 3290, 3267, 1343, 1330, 1343, 1312, 2447, 2439, 2442, 2453, 6026, 6024, 6021, 6042, 11939,
            11939, 11950, 11953, 4648, 4659, 4644, 4652, 7779, 7805, 7786, 7778, 11912, 11932, 11915, 11907, 7678, 7656,
            7679, 7671, 7947, 7948, 7943, 7941, 6682, 6680, 6675, 6673, 3771, 3763, 3768, 3770, 1922, 1928, 1923, 1921,
            6398, 6372, 6399, 6395, 10289, 10286, 10293, 10289, 8169, 8179, 8168, 8178, 5983, 5952, 5979, 5953, 8099,
            8127, 8121, 8098, 8120, 7176, 7185, 7191, 7180, 7190, 789, 797, 786, 792, 4358, 4363, 4356, 4366, 3509,
            3507, 3502, 4436, 4439, 4426, 386, 403, 388, 409, 5206, 5186, 5205, 5192, 4079, 4079, 4072, 4069, 5494,
            5421, 5491, 3654, 3613, 3657, 396, 471, 385, 7941, 8027, 7936, 3413, 3339, 3423, 3521, 3487, 3529, 334, 282,
            321, 12188, 12232, 12182, 327, 275, 325, 5704, 5662, 5701, 7261, 7179, 7253, 802, 884, 800, 11727, 11668,
            11716, 936, 1011, 930, 191, 228, 165, 5935, 5920, 5934, 5939, 624, 629, 635, 614, 634, 1274, 1279, 1265,
            1260, 1275, 7382, 7377, 7391, 7362, 7390, 7226, 7229, 7219, 7214, 7225, 1670, 1673, 1674, 1694, 147, 156,
            148, 159, 284, 275, 281, 257, 1624, 1623, 1622, 1620, 2637, 2626, 2627, 2640, 11894, 11897, 11891, 11898,
            5184, 5199, 5238, 5184, 5194, 5188, 5209, 5196, 5208, 678, 681, 656, 678, 684, 674, 703, 673, 682, 4649,
            4646, 4639, 4649, 4643, 4653, 4656, 4652, 4660, 1928, 1927, 1982, 1928, 1922, 1932, 1937, 1926, 1924, 5173,
            5178, 5123, 5173, 5183, 5169, 5164, 5179, 5160, 7534, 7521, 7512, 7534, 7524, 7530, 7543, 7531, 7522, 741,
            746, 723, 749, 751, 737, 764, 745, 765, 3448, 3447, 3406, 3440, 3442, 3452, 3425, 3455, 3444, 2721, 2729,
            2738, 2729, 362, 371, 370, 12155, 12140, 12157, 1177, 1164, 1167, 1153, 1160, 1182, 1178, 1156, 1177, 1166,
            1157, 2889, 2890, 2890, 2894, 2896, 2901, 2902, 2898, 2892, 2897, 2886, 2893, 7595, 7600, 7591, 7606, 7607,
            7600, 7596, 12094, 12064, 12087, 12070, 12071, 12064, 12092, 2138, 2126, 2137, 2120, 2121, 2126, 2130, 1609,
            1631, 1608, 1625, 1624, 1631, 1603, 6703, 6716, 6699, 6714, 6715, 6716, 6688, 5799, 5808, 5793, 5792, 5799,
            5819, 1697, 1699, 1714, 1717, 1714, 1703, 1714, 1711, 1701, 3407, 3402, 3403, 3404, 3403, 3422, 3403, 3414,
            3420, 6597, 6599, 6614, 6596, 6603, 6599, 6606, 6598, 8153, 8156, 8157, 8143, 8128, 8140, 8133, 8141, 5252,
            5251, 5275, 5250, 5254, 5256, 5275, 5252, 5279, 5273, 5272, 5260, 5249, 4689, 4694, 4686, 4695, 4691, 4701,
            4683, 4680, 4701, 4699, 4689, 4697, 4692, 6509, 6506, 6514, 6507, 6511, 6497, 6519, 6512, 6501, 6512, 6509,
            6503, 1222, 1217, 1241, 1216, 1220, 1226, 1222, 1217, 1243, 1226, 1245, 1225, 1230, 1228, 1226, 595, 596,
            588, 597, 593, 607, 606, 579, 596, 603, 599, 595, 601, 3308, 3303, 3317, 381, 374, 356, 370, 353, 353, 370,
            362, 351, 336, 347, 329, 351, 332, 332, 351, 327, 3285, 3270, 3270, 3285, 3277, 3288, 3281, 3290, 3283,
            3264, 3292, 2813, 2792, 2804, 2798, 2803, 2795, 1400, 1395, 1406, 1400, 1392, 1400, 1402, 1384, 1391, 1805,
            1802, 1815, 1808, 1797, 1802, 1799, 1793, 1803, 1794, 1575, 1573, 1572, 1571, 1598, 1573, 1592, 1583, 1572,
            1598, 1583, 1592, 2147, 2145, 2144, 2151, 2170, 2145, 2172, 2155, 2166, 2151, 2170, 966, 984, 981, 980,
            1351, 1375, 1350, 1374, 1347, 1355, 1348, 1359, 1373, 1355, 1368, 1368, 1355, 1363, 1634, 1645, 1637, 1662,
            1639, 1639, 3626, 3621, 3629, 3628, 3629, 3629, 3638, 3631, 3631, 11846, 11854, 11861, 11854, 11902, 11862,
            10911, 10886, 10887, 10922, 10882, 1257, 1257, 1257, 1257, 91, 114, 1883, 1884, 1878, 7096, 7091, 7080,
            7088, 3592, 3614, 3609, 3609, 3598, 3589, 3615, 3604, 3592, 3591, 3594, 3608, 3608, 3604, 3589, 3588, 3599,
            3598, 1062, 1056, 1061, 1072, 1063};
    /**
     * Filled once from decoded slices 0 to 298. Because it is a HashSet, a repeated decoded entry
     * would simply collapse. Being a public final reference, its contents can still be changed by
     * any caller, and isValidMemberName would see that change.
     */
    public static final HashSet<String> reservedNames;
    /**
     * Public array filled from the consecutive decoded slices between 298 and 1564. Its elements
     * can be replaced by callers, since only the reference is final.
     */
    public static final String[] words;

    static {
        // Slices are laid out back to back, each ending where the next begins, and each has its
        // own key. Inserting or resizing a string in encodedChars therefore shifts every later
        // start and end index here, in the word list, and in the single-string calls, which start
        // at 1564.
        reservedNames = new HashSet<>(Arrays.asList(new String[]{decodeString(0, 8, 2823), decodeString(8, 15, 6827),
                decodeString(15, 17, 7279), decodeString(17, 24, 12031), decodeString(24, 28, 2530), decodeString(28, 35, 4489),
                decodeString(35, 37, 3872), decodeString(37, 47, 7087), decodeString(47, 56, 7315), decodeString(56, 61, 6849),
                decodeString(61, 66, 837), decodeString(66, 72, 1809), decodeString(72, 78, 4364), decodeString(78, 84, 1605),
                decodeString(84, 90, 10668), decodeString(90, 94, 591), decodeString(94, 98, 7865), decodeString(98, 108, 6556),
                decodeString(108, 114, 6327), decodeString(114, 123, 7418), decodeString(123, 127, 2825),
                decodeString(127, 134, 7610), decodeString(134, 137, 5225), decodeString(137, 142, 4292),
                decodeString(142, 145, 3005), decodeString(145, 150, 6888), decodeString(150, 155, 3291),
                decodeString(155, 164, 666), decodeString(164, 170, 3370), decodeString(170, 174, 5104),
                decodeString(174, 178, 6953), decodeString(178, 185, 7230), decodeString(185, 189, 4280),
                decodeString(189, 197, 3004), decodeString(197, 205, 2337), decodeString(205, 210, 8130),
                decodeString(210, 215, 7267), decodeString(215, 221, 11932), decodeString(221, 226, 11448),
                decodeString(226, 231, 2430), decodeString(231, 236, 10827), decodeString(236, 239, 8144),
                decodeString(239, 242, 7507), decodeString(242, 248, 6281), decodeString(248, 256, 1150),
                decodeString(256, 260, 3951), decodeString(260, 267, 4306), decodeString(267, 279, 4901),
                decodeString(279, 283, 7404), decodeString(283, 288, 4653), decodeString(288, 292, 2649),
                decodeString(292, 298, 1520)}));
        // Built in the same static block, right after reservedNames. Its order follows the table's
        // slice order, so an index into words depends on the slice layout.
        words = new String[]{decodeString(298, 301, 12101), decodeString(301, 312, 11850), decodeString(312, 321, 571),
                decodeString(321, 329, 11347), decodeString(329, 337, 1307), decodeString(337, 345, 11438),
                decodeString(345, 353, 4978), decodeString(353, 361, 6941), decodeString(361, 369, 4885),
                decodeString(369, 377, 3570), decodeString(377, 385, 310), decodeString(385, 393, 12120),
                decodeString(393, 401, 7136), decodeString(401, 409, 2827), decodeString(409, 417, 11910),
                decodeString(417, 425, 1626), decodeString(425, 431, 5451), decodeString(431, 437, 7155),
                decodeString(437, 440, 3792), decodeString(440, 445, 7191), decodeString(445, 451, 3037),
                decodeString(451, 456, 7548), decodeString(456, 461, 6354), decodeString(461, 466, 2579),
                decodeString(466, 471, 11349), decodeString(471, 476, 2030), decodeString(476, 483, 4204),
                decodeString(483, 490, 5326), decodeString(490, 497, 2700), decodeString(497, 504, 11131),
                decodeString(504, 511, 195), decodeString(511, 518, 4443), decodeString(518, 525, 4613),
                decodeString(525, 532, 7271), decodeString(532, 539, 10855), decodeString(539, 546, 1071),
                decodeString(546, 553, 7345), decodeString(553, 560, 3673), decodeString(560, 567, 7115),
                decodeString(567, 574, 5754), decodeString(574, 581, 8149), decodeString(581, 588, 4459),
                decodeString(588, 595, 6054), decodeString(595, 602, 11174), decodeString(602, 609, 4314),
                decodeString(609, 616, 1711), decodeString(616, 622, 2642), decodeString(622, 628, 2801),
                decodeString(628, 634, 2108), decodeString(634, 640, 3778), decodeString(640, 646, 11908),
                decodeString(646, 652, 10959), decodeString(652, 658, 3300), decodeString(658, 664, 202),
                decodeString(664, 670, 6793), decodeString(670, 676, 4144), decodeString(676, 682, 1793),
                decodeString(682, 688, 11131), decodeString(688, 694, 116), decodeString(694, 702, 12126),
                decodeString(702, 710, 5633), decodeString(710, 718, 2661), decodeString(718, 726, 548),
                decodeString(726, 734, 5013), decodeString(734, 742, 3133), decodeString(742, 750, 11531),
                decodeString(750, 758, 5022), decodeString(758, 766, 6428), decodeString(766, 774, 12154),
                decodeString(774, 782, 1557), decodeString(782, 790, 10849), decodeString(790, 798, 12058),
                decodeString(798, 806, 4804), decodeString(806, 814, 7735), decodeString(814, 822, 11485),
                decodeString(822, 830, 11867), decodeString(830, 838, 5320), decodeString(838, 846, 2365),
                decodeString(846, 854, 12172), decodeString(854, 861, 12030), decodeString(861, 868, 8024),
                decodeString(868, 875, 4335), decodeString(875, 882, 574), decodeString(882, 889, 5033),
                decodeString(889, 896, 2118), decodeString(896, 903, 7934), decodeString(903, 910, 2767),
                decodeString(910, 913, 7144), decodeString(913, 917, 11965), decodeString(917, 920, 3887),
                decodeString(920, 926, 5735), decodeString(926, 932, 510), decodeString(932, 936, 7611),
                decodeString(936, 943, 4), decodeString(943, 950, 2054), decodeString(950, 954, 8106),
                decodeString(954, 958, 3560), decodeString(958, 962, 7896), decodeString(962, 966, 5324),
                decodeString(966, 970, 2599), decodeString(970, 974, 940), decodeString(974, 978, 11441),
                decodeString(978, 982, 8051), decodeString(982, 986, 4927), decodeString(986, 990, 5670),
                decodeString(990, 994, 2962), decodeString(994, 998, 455), decodeString(998, 1002, 3247),
                decodeString(1002, 1006, 1366), decodeString(1006, 1010, 2531), decodeString(1010, 1014, 6124),
                decodeString(1014, 1018, 11975), decodeString(1018, 1022, 4673), decodeString(1022, 1026, 7695),
                decodeString(1026, 1030, 12014), decodeString(1030, 1034, 7578), decodeString(1034, 1038, 8034),
                decodeString(1038, 1042, 6774), decodeString(1042, 1046, 3805), decodeString(1046, 1050, 2022),
                decodeString(1050, 1054, 6295), decodeString(1054, 1058, 10333), decodeString(1058, 1062, 8064),
                decodeString(1062, 1066, 5939), decodeString(1066, 1071, 8138), decodeString(1071, 1076, 7268),
                decodeString(1076, 1080, 892), decodeString(1080, 1084, 4458), decodeString(1084, 1087, 3548),
                decodeString(1087, 1090, 4408), decodeString(1090, 1094, 491), decodeString(1094, 1098, 5178),
                decodeString(1098, 1102, 3974), decodeString(1102, 1105, 5407), decodeString(1105, 1108, 3631),
                decodeString(1108, 1111, 485), decodeString(1111, 1114, 8041), decodeString(1114, 1117, 3385),
                decodeString(1117, 1120, 3501), decodeString(1120, 1123, 296), decodeString(1123, 1126, 12282),
                decodeString(1126, 1129, 289), decodeString(1129, 1132, 5676), decodeString(1132, 1135, 7225),
                decodeString(1135, 1138, 838), decodeString(1138, 1141, 11686), decodeString(1141, 1144, 961),
                decodeString(1144, 1147, 214), decodeString(1147, 1151, 5955), decodeString(1151, 1156, 534),
                decodeString(1156, 1161, 1180), decodeString(1161, 1166, 7346), decodeString(1166, 1171, 7262),
                decodeString(1171, 1175, 1775), decodeString(1175, 1179, 250), decodeString(1179, 1183, 373),
                decodeString(1183, 1187, 1585), decodeString(1187, 1191, 2596), decodeString(1191, 1195, 11807),
                decodeString(1195, 1204, 5161), decodeString(1204, 1213, 719), decodeString(1213, 1222, 4672),
                decodeString(1222, 1231, 2017), decodeString(1231, 1240, 5212), decodeString(1240, 1249, 7431),
                decodeString(1249, 1258, 652), decodeString(1258, 1267, 3345), decodeString(1267, 1271, 2758),
                decodeString(1271, 1274, 256), decodeString(1274, 1277, 12041), decodeString(1277, 1288, 1261),
                decodeString(1288, 1300, 2853), decodeString(1300, 1307, 7618), decodeString(1307, 1314, 12114),
                decodeString(1314, 1321, 2108), decodeString(1321, 1328, 1581), decodeString(1328, 1335, 6734),
                decodeString(1335, 1341, 5845), decodeString(1341, 1350, 1734), decodeString(1350, 1359, 3391),
                decodeString(1359, 1367, 6562), decodeString(1367, 1375, 8105), decodeString(1375, 1388, 5357),
                decodeString(1388, 1401, 4664), decodeString(1401, 1413, 6404), decodeString(1413, 1428, 1199),
                decodeString(1428, 1441, 570), decodeString(1441, 1444, 3202), decodeString(1444, 1452, 275),
                decodeString(1452, 1461, 318), decodeString(1461, 1472, 3252), decodeString(1472, 1478, 2716),
                decodeString(1478, 1487, 1307), decodeString(1487, 1497, 1892), decodeString(1497, 1509, 1610),
                decodeString(1509, 1520, 2062), decodeString(1520, 1524, 945), decodeString(1524, 1538, 1322),
                decodeString(1538, 1544, 1547), decodeString(1544, 1553, 3651), decodeString(1553, 1559, 11809),
                decodeString(1559, 1564, 10997)};
    }

    /**
     * Copies entries start (inclusive) to end (exclusive) of encodedChars, XORs each with key, and
     * keeps the low 16 bits as a char. For example, an entry 5 with key 3 gives char 6. start
     * equal to end gives an empty string. end below start throws NegativeArraySizeException. end
     * past the table throws ArrayIndexOutOfBoundsException.
     */
    private static String decodeString(int start, int end, int key) {
        char[] decodedChars = new char[end - start];

        for(int i = 0; i < end - start; ++i) {
            // The short is widened to int before the XOR. The cast back to char keeps only the low
            // 16 bits, which covers every value a short can hold combined with these keys.
            decodedChars[i] = (char)(JavaSourceUtils.encodedChars[start + i] ^ key);
        }

        // Returns a new String on each call. Callers such as indent and appendQualifiedName pay
        // the decoding cost every time.
        return new String(decodedChars);
    }
}
