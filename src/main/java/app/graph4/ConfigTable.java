/*
 * Fills a public map once, when the class is initialized, with 53 string keys and six string
 * values, each rebuilt from a slice of one shared short array. Every text comes from decodeText,
 * which XORs each element of a half-open index range with a seed given at the call site and turns
 * the results into chars. The slices follow one another without gaps from index 0 up to 342, and
 * each value's slice starts where its key's slice ends. Nothing else in this class writes the map,
 * so after loading it holds exactly these entries.
 */
package app.graph4;

import java.util.HashMap;
import java.util.Map;

public class ConfigTable {

    /**
     * Packed text for every key and value in the table; each put in the static block reads its own
     * slice, so changing one element changes only the text decoded from that slice.
     */
    private static short[] encodedData = { 3921, 3922, 3907, 3908, 3906, 3921, 3923, 3908, 6490, 6472, 6472, 6494, 6473, 6479, 189, 176, 176, 179, 186, 190, 177, 7290, 7274, 7293, 7289, 7283, 5920, 5947, 5942, 5927, 5298, 5289, 5284, 5301, 5254, 5297, 5308, 11054, 11052, 11070, 11048, 10920, 10922, 10943, 10920, 10915, 6746, 6737, 6744, 6731, 5263, 5248, 5261, 5279, 5279, 2559, 2544, 2557, 2534, 2534, 749, 737, 736, 765, 762, 5705, 5701, 5700, 5726, 5699, 5700, 5727, 5711, 2190, 2191, 2188, 2187, 2207, 2182, 2206, 7069, 7062, 6365, 6358, 6348, 6363, 6357, 6364, 2368, 2377, 2390, 2368, 2248, 2243, 2264, 2240, 6852, 6873, 6869, 6852, 6863, 6853, 6866, 6569, 6574, 6563, 6588, 6570, 2531, 2540, 2539, 2532, 2537, 5282, 5293, 5290, 5285, 5288, 5288, 5309, 6970, 6960, 6963, 6973, 6952, 1320, 1313, 1340, 11046, 11054, 11061, 11054, 4043, 4036, 5506, 5510, 5531, 5511, 5518, 5510, 5518, 5509, 5535, 5528, 4357, 4353, 4380, 4355, 4382, 4376, 11786, 11789, 11792, 11799, 11778, 11789, 11776, 11782, 11788, 11781, 3903, 3896, 3874, 11360, 11367, 11389, 11359, 11368, 11365, 1057, 1062, 1084, 1069, 1082, 1070, 1065, 1067, 1069, 1948, 1951, 1950, 1943, 5689, 5690, 5691, 5682, 5635, 5684, 5689, 4759, 4760, 4749, 4752, 4751, 4764, 3478, 3485, 3471, 12224, 12251, 12226, 12226, 986, 961, 984, 984, 994, 981, 984, 12269, 12284, 12286, 12278, 12284, 12282, 12280, 105, 107, 112, 111, 120, 109, 124, 4020, 4022, 4011, 4016, 4001, 4007, 4016, 4001, 4000, 3240, 3245, 3258, 3252, 3249, 3259, 7553, 7574, 7559, 7558, 7553, 7581, 7316, 7311, 7304, 7317, 7315, 2916, 2943, 2936, 2917, 2915, 2881, 2934, 2939, 3870, 3865, 3852, 3865, 3844, 3854, 12100, 12099, 12101, 12126, 12116, 12099, 12113, 12103, 7840, 7846, 7843, 7862, 7841, 946, 950, 936, 949, 930, 937, 6988, 6982, 6993, 7004, 6999, 6989, 6992, 6993, 6998, 6981, 7002, 7003, 3485, 3457, 3456, 3482, 3543, 3531, 3537, 3532, 3540, 2494, 2466, 2488, 2469, 2493, 2489, 4411, 4413, 4398, 4385, 4412, 4390, 4394, 4385, 4411, 572, 570, 573, 557, 7455, 7449, 7442, 5033, 5040, 5046, 5051, 4588, 4597, 4598, 4603, 4590, 4595, 4598, 4607, 981, 970, 971, 974, 967 };
    /**
     * Returns end minus start chars, one for each element in [start, end); for example a stored 5
     * with seed 3 gives char 6. An end below start makes the array size negative and throws, and a
     * range past the array end throws ArrayIndexOutOfBoundsException.
     */
    private static String decodeText(int start, int end, int seed) {
        char[] data = new char[end - start];
        // The XOR is done on int and then cast, so only the low 16 bits reach the char.
        for (int i = 0; i < end - start; i++) data[i] = (char) ((int) encodedData[start + i] ^ seed);
        return new String(data);
    }

    /**
     * A HashMap, so get returns null both for an absent key and for a key stored with null; use
     * containsKey to tell whether a key is present.
     */
    public static final Map<String, String> table = new HashMap<>();

    static {
        // Entries are put in source order, so if two slices decoded to equal text the later put
        // would replace the earlier value.
        table.put(decodeText(0, 8, 3888), null);
        table.put(decodeText(8, 14, 6459), null);
        table.put(decodeText(14, 21, 223), null);
        table.put(decodeText(21, 26, 7192), null);
        table.put(decodeText(26, 30, 5954), decodeText(30, 37, 5328));
        table.put(decodeText(37, 41, 11085), null);
        table.put(decodeText(41, 46, 10955), null);
        table.put(decodeText(46, 50, 6713), null);
        table.put(decodeText(50, 55, 5356), decodeText(55, 60, 2460));
        table.put(decodeText(60, 65, 654), null);
        table.put(decodeText(65, 73, 5674), null);
        table.put(decodeText(73, 80, 2282), null);
        table.put(decodeText(80, 82, 7161), null);
        table.put(decodeText(82, 88, 6329), null);
        table.put(decodeText(88, 92, 2341), null);
        table.put(decodeText(92, 96, 2221), null);
        table.put(decodeText(96, 103, 6817), null);
        table.put(decodeText(103, 108, 6607), null);
        table.put(decodeText(108, 113, 2437), null);
        table.put(decodeText(113, 120, 5316), null);
        table.put(decodeText(120, 125, 7004), null);
        table.put(decodeText(125, 128, 1358), null);
        table.put(decodeText(128, 132, 11073), null);
        table.put(decodeText(132, 134, 4002), null);
        table.put(decodeText(134, 144, 5611), null);
        table.put(decodeText(144, 150, 4460), null);
        table.put(decodeText(150, 160, 11875), null);
        table.put(decodeText(160, 163, 3926), decodeText(163, 169, 11273));
        table.put(decodeText(169, 178, 1096), null);
        table.put(decodeText(178, 182, 2032), decodeText(182, 189, 5717));
        table.put(decodeText(189, 195, 4857), null);
        table.put(decodeText(195, 198, 3576), null);
        table.put(decodeText(198, 202, 12206), decodeText(202, 209, 948));
        table.put(decodeText(209, 216, 12189), null);
        table.put(decodeText(216, 223, 25), null);
        table.put(decodeText(223, 232, 4036), null);
        table.put(decodeText(232, 238, 3288), null);
        table.put(decodeText(238, 244, 7667), null);
        table.put(decodeText(244, 249, 7399), decodeText(249, 257, 2839));
        table.put(decodeText(257, 263, 3949), null);
        table.put(decodeText(263, 271, 12087), null);
        table.put(decodeText(271, 276, 7891), null);
        table.put(decodeText(276, 282, 961), null);
        table.put(decodeText(282, 294, 6975), null);
        table.put(decodeText(294, 298, 3561), null);
        table.put(decodeText(298, 303, 3491), null);
        table.put(decodeText(303, 309, 2506), null);
        table.put(decodeText(309, 318, 4431), null);
        table.put(decodeText(318, 322, 584), null);
        table.put(decodeText(322, 325, 7531), null);
        table.put(decodeText(325, 329, 5087), null);
        table.put(decodeText(329, 337, 4506), null);
        table.put(decodeText(337, 342, 930), null);
    }
}
