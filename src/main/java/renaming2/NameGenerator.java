package renaming2;

import naming.NameStrategy;

import codec2.Formatter;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Reports which names must be replaced and hands out replacement names built from counters.
 */
public class NameGenerator implements NameStrategy {

    private static short[] encodedStrings= {5660, 5663, 5646, 5641, 5647, 5660, 5662, 5641, 11645, 11638, 6615, 6616, 1684, 1669, 1671, 1679, 1669, 1667, 1665, 1296, 1306, 1293, 1280, 1291, 1297, 1292, 1293, 1290, 1305, 1286, 1287, 7776, 7789, 7789, 7790, 7783, 7779, 7788, 10291, 10296, 10274, 10293, 10299, 10290, 2292, 2288, 2285, 2289, 2296, 2288, 2296, 2291, 2281, 2286, 7132, 7134, 7109, 7130, 7117, 7128, 7113, 1843, 1839, 1838, 1844, 10774, 10758, 10769, 10773, 10783, 3625, 3616, 3647, 3625, 6109, 6105, 6084, 6107, 6086, 6080, 2012, 2014, 1987, 2008, 1993, 1999, 2008, 1993, 1992, 212, 200, 210, 207, 215, 214, 205, 192, 209, 6730, 6743, 6747, 6730, 6721, 6731, 6748, 1778, 1781, 1768, 1775, 1786, 1781, 1784, 1790, 1780, 1789, 2888, 2893, 2906, 2900, 2897, 2907, 10977, 11005, 10983, 11002, 10978, 10982, 4573, 4575, 4557, 4571, 690, 693, 696, 679, 689, 10457, 10462, 10436, 7763, 7748, 7765, 7764, 7763, 7759, 5322, 5324, 5343, 5328, 5325, 5335, 5339, 5328, 5322, 2700, 2702, 2715, 2700, 2695, 7988, 7995, 7996, 7987, 7998, 2545, 2550, 2540, 2557, 2538, 2558, 2553, 2555, 2557, 3042, 3065, 3070, 3043, 3045, 6876, 6874, 6877, 6861, 981, 990, 983, 964, 6691, 6700, 6699, 6692, 6697, 6697, 6716, 3419, 3416, 3417, 3408, 4087, 4080, 4069, 4080, 4077, 4071, 951, 945, 954, 11328, 11343, 11330, 11344, 11344, 4951, 4957, 4958, 4944, 4933, 2479, 2464, 2485, 2472, 2487, 2468, 12143, 12136, 12142, 12149, 12159, 12136, 12154, 12140, 11296, 11321, 11327, 11314, 1084, 1072, 1073, 1068, 1067, 2281, 2272, 2301, 2082, 2089, 2107, 4703, 4697, 4700, 4681, 4702, 434, 427, 424, 421, 432, 429, 424, 417, 4088, 4084, 4085, 4079, 4082, 4085, 4078, 4094, 11079, 11087, 11092, 11087, 5207, 5196, 5205, 5205, 2675, 2679, 2665, 2676, 2659, 2664, 4503, 4488, 4489, 4492, 4485, 4623, 4622, 4621, 4618, 4638, 4615, 4639, 2460, 2446, 2446, 2456, 2447, 2441, 12247, 12252, 12231, 12255, 788, 792, 793, 6674, 6672, 6668, 3437, 3449, 3444, 2602, 2609, 2600, 2780, 2768, 2770, 2702, 11308, 11296, 11298, 11389, 6170, 6166, 6164, 6218, 10974, 10962, 10960, 10889, 715, 711, 709, 669, 6484, 6488, 6490, 6401, 11266, 11278, 11276, 11350, 7724, 7712, 7714, 7799, 7386, 7382, 7380, 7296, 4960, 4988, 4984, 4925, 6957, 6961, 6965, 7027, 4128, 4156, 4152, 4223, 5307, 5287, 5283, 5347, 5331, 5327, 5323, 5258, 6381, 6385, 6389, 6327, 3502, 3506, 3510, 3573, 6519, 6507, 6511, 6435, 538, 518, 514, 591, 7599, 7584, 7596, 7589, 7597, 7574, 320, 335, 322, 336, 336, 380, 5281, 5254, 5254, 5261, 5274, 6296, 8421, 8368, 8375, 8368, 8365, 8423, 9433, 9350, 9353, 9356, 9355, 9356, 9361, 9435, 4867, 4875, 4890, 4870, 4865, 4874, 4913};

    /**
     * These are matched exactly against the checked name. Any hit forces a rename. The set is
     * built once, when the class is initialised.
     */
    public static final Set<String> reservedWords = new HashSet<String>(Arrays.asList(
            new String[]{decodeString(0, 8, 5757), decodeString(8, 10, 11545), decodeString(10, 12, 6590), decodeString(12, 19, 1764), decodeString(19, 31, 1379), decodeString(31, 38, 7682), decodeString(38, 44, 10327), decodeString(44, 54, 2205), decodeString(54, 61, 7084), decodeString(61, 65, 1863), decodeString(65, 70, 10868), decodeString(70, 74, 3660), decodeString(74, 80, 6068), decodeString(80, 89, 1964), decodeString(89, 94, 160), decodeString(94, 98, 180), decodeString(98, 105, 6703), decodeString(105, 115, 1691), decodeString(115, 121, 2872), decodeString(121, 127, 10901), decodeString(127, 131, 4542), decodeString(131, 136, 724), decodeString(136, 139, 10416), decodeString(139, 145, 7713), decodeString(145, 154, 5310), decodeString(154, 159, 2799), decodeString(159, 164, 8018), decodeString(164, 173, 2456), decodeString(173, 178, 2961), decodeString(178, 182, 6824), decodeString(182, 186, 950), decodeString(186, 193, 6725), decodeString(193, 197, 3383), decodeString(197, 203, 3972), decodeString(203, 206, 963), decodeString(206, 211, 11299), decodeString(211, 216, 4913), decodeString(216, 222, 2497), decodeString(222, 230, 12060), decodeString(230, 234, 11350), decodeString(234, 239, 1119), decodeString(239, 242, 2191), decodeString(242, 245, 2124), decodeString(245, 250, 4652), decodeString(250, 258, 452), decodeString(258, 266, 3995), decodeString(266, 270, 11040), decodeString(270, 274, 5177), decodeString(274, 280, 2560), decodeString(280, 285, 4576), decodeString(285, 292, 4715), decodeString(292, 298, 2557), decodeString(298, 302, 12210)}
    ));

    /**
     * Checked only for class simple names, after lowercasing, so every case variant of an entry
     * also triggers a rename.
     */
    public static final Set<String> reservedWordsLower = new HashSet<String>(Arrays.asList(
            new String[]{decodeString(302, 305, 887), decodeString(305, 308, 6754), decodeString(308, 311, 3340), decodeString(311, 314, 2628), decodeString(314, 318, 2751), decodeString(318, 322, 11343), decodeString(322, 326, 6265), decodeString(326, 330, 10941), decodeString(330, 334, 680), decodeString(334, 338, 6455), decodeString(338, 342, 11361), decodeString(342, 346, 7759), decodeString(346, 350, 7353), decodeString(350, 354, 4876), decodeString(354, 358, 6977), decodeString(358, 362, 4172), decodeString(362, 366, 5335), decodeString(366, 370, 5311), decodeString(370, 374, 6273), decodeString(374, 378, 3522), decodeString(378, 382, 6427), decodeString(382, 386, 630)}
    ));
    /**
     * Each counter only ever grows, so repeated calls on one instance give distinct numbered
     * names. genericCounter is shared by both fallback paths in generateName.
     */
    public int genericCounter = 0;
    public int methodCounter = 0;
    public int fieldCounter = 0;
    /**
     * Digit-stripped class-name suffixes already handed out. A repeat gets a separator and a
     * counter appended.
     */
    public final Set<String> usedSuffixes = new HashSet<String>();

    // Returns true when the name has to be replaced
    @Override
    public boolean isLegalName(Kind name, String s2, String s3, String desc) {
        boolean endorse = false;
        // Classes are judged by s2, the simple name. Methods and fields are judged by s3, the
        // member name.
        String obtainLow = (name == Kind.CLASS ? s2 : s3);
        // Null names and names of at most two chars are always replaced, e.g. "ab".
        if (obtainLow == null || obtainLow.length() <= 2) {
            return true;
        }
        // Two fixed method names skip the character check, but they still face the reserved-word
        // test below.
        if ((name == Kind.METHOD) && (obtainLow.equals(decodeString(404, 410, 8409))
                || obtainLow.equals(decodeString(410, 418, 9445)))) {
            endorse = true;
        } else {
            char[] charArray = obtainLow.toCharArray();
            // The first char must be able to start an identifier, and every later char must be a
            // non-ignorable identifier part. For example, "1abc" fails.
            endorse = Character.isJavaIdentifierStart(obtainLow.charAt(0));
            if (endorse) {
                for (int i = 1; i < charArray.length; i++) {
                    Character character = charArray[i];
                    if (!Character.isJavaIdentifierPart(character) ||
                            Character.isIdentifierIgnorable(character)) {
                        endorse = false;
                        break;
                    }
                }
            }
        }

        if (!endorse || reservedWords.contains(obtainLow)) {
            return true;
        }

        // Locale.ENGLISH keeps lowercasing independent of the default locale, such as the Turkish
        // dotless i. Class names over 249 chars are also replaced.
        if (name == Kind.CLASS &&
                (reservedWordsLower.contains(s2.toLowerCase(Locale.ENGLISH))
                        || s2.length() > 249)) {
            return true;
        }

        return false;
    }

    /**
     * Decodes encodedStrings[offset, end) with key. It is used during static init, so the array
     * must be initialised first.
     */
    private static String decodeString(int offset, int end, int key) {
        char[] result = new char[end - offset];
        for (int i = 0; i < (end - offset); i++) {
            result[i] = (char) (encodedStrings[offset + i] ^ key);
        }
        return String.valueOf(result);
    }

    @Override
    public String nextMethodName(String owner, String name, String desc) {
        return androidx.activity.result.a_2.a(decodeString(386, 392, 7625)).append(methodCounter++).toString();
    }

    @Override
    public String generateName(String s2, String name) {
        // With no name, only the generic prefix plus a counter is possible.
        if (name == null) return decodeString(392, 398, 291) + (genericCounter++);
        int skipDigits = 0;
        // Counts leading digits. For "12Foo", skipDigits is 2 and the suffix is "Foo".
        while (skipDigits < name.length() && Character.isDigit(name.charAt(skipDigits)))
            skipDigits++;
        // An all-digit name or one without leading digits gets the generic name.
        if (skipDigits != 0 && skipDigits != name.length()) {
            String nameSuffix = name.substring(skipDigits);
            boolean suffixUsed = usedSuffixes.contains(nameSuffix);
            if (!suffixUsed) {
                usedSuffixes.add(nameSuffix);
                // The first class with this suffix gets prefix + suffix with no counter.
                return decodeString(398, 403, 5352) + nameSuffix;
            }
            return Formatter.concat(decodeString(398, 403, 5352), nameSuffix)
                    .append(decodeString(403, 404, 6343)).append(genericCounter++).toString();
        } else {
            return decodeString(392, 398, 291) + (genericCounter++);
        }
    }

    @Override
    public String nextFieldName(String owner, String name, String desc) {
        return androidx.activity.result.a_2.a(decodeString(418, 425, 4974)).append(fieldCounter++).toString();
    }
}
