/*
 * Renders the code attribute of a parsed class file as indented text: one line per instruction
 * with its offset, mnemonic and decoded operands, followed by optional tables read from the same
 * attribute. disassemble walks the instruction bytes once. The unsigned opcode picks a name from
 * decodedStrings and selects a switch arm, which consumes that instruction's operand bytes and
 * moves pc past them. Constant-pool operands are resolved through the class's TaggedNode, and
 * appendOperand formats the entries loaded by the ldc family. Every literal piece of output comes
 * from decode, which XORs a slice of the shared encoded array with a key given at each call site.
 * This includes the mnemonic table that the static initializer fills before any call.
 */
package app.frames;

import app.attribute.Annotation;
import app.location.TaggedNode;
import app.model9.Response;
import app.model9.Edge;
import app.model9.Segment;
import app.model9.SegmentArrayHolder;
import app.model9.SegmentListHolder;
import app.model9.TypedArrayHolder;
import classfile.ClassFile;
import app.value.ByteValue;
import app.value.DoubleValue;
import app.value.FloatValue;
import app.value.IntValue;
import app.value.LabelValue;
import app.value.LongValue;
import app.value.PairValue;
import app.value.RangeValue;
import app.value.StringValue;
import app.value.ValueNode;

/**
 * A stateless utility: every member is static and disassemble keeps all of its working state in
 * locals, so separate calls share only the static string tables.
 */
public class BytecodeDisassembler {
    /**
     * Character data for every literal the class prints, read by decode as [off, end) slices with
     * a per-call XOR key. The static initializer's slices run back to back from 0 up to 1293, and
     * the slices that disassemble and appendOperand use continue from there.
     */
    private static short[] encoded = {783, 782, 785, 6108, 6110, 6098, 6099, 6094, 6089, 6114, 6099, 6088, 6097, 6097, 3090,
            3096, 3092, 3093, 3080, 3087, 3108, 3094, 3146, 6664, 6658, 6670, 6671, 6674, 6677, 6718, 6737, 4233, 4227,
            4239, 4238, 4243, 4244, 4287, 4305, 5436, 5430, 5434, 5435, 5414, 5409, 5386, 5479, 4034, 4040, 4036, 4037,
            4056, 4063, 4084, 3992, 4327, 4333, 4321, 4320, 4349, 4346, 4305, 4282, 4169, 4163, 4175, 4174, 4179, 4180,
            4223, 4117, 11287, 11288, 11284, 11285, 11272, 11279, 11300, 11339, 952, 951, 955, 954, 935, 928, 907, 997,
            8141, 8136, 8132, 8133, 8152, 8159, 8180, 8091, 905, 908, 896, 897, 924, 923, 944, 990, 11874, 11879, 11883,
            11882, 11895, 11888, 11867, 11830, 445, 442, 438, 439, 426, 429, 390, 489, 11135, 11128, 11124, 11125,
            11112, 11119, 11076, 11050, 4096, 4107, 4114, 4119, 4113, 4106, 11025, 11019, 11026, 11031, 11025, 11018,
            11936, 11944, 11951, 5571, 5579, 5580, 5616, 5592, 10850, 10858, 10861, 10812, 10833, 10873, 1748, 1745,
            1746, 1756, 1753, 3830, 3830, 3829, 3835, 3838, 3066, 3056, 3059, 3069, 3064, 2281, 2273, 2274, 2284, 2281,
            6029, 6016, 6019, 6029, 6024, 4887, 4882, 4881, 4895, 4890, 4897, 4942, 7745, 7748, 7751, 7753, 7756, 7799,
            7705, 2271, 2266, 2265, 2263, 2258, 2281, 2180, 2464, 2469, 2470, 2472, 2477, 2454, 2554, 1957, 1957, 1958,
            1960, 1965, 1942, 2041, 5497, 5497, 5498, 5492, 5489, 5450, 5412, 7686, 7686, 7685, 7691, 7694, 7733, 7768,
            5250, 5250, 5249, 5263, 5258, 5297, 5341, 5006, 4996, 4999, 5001, 5004, 5047, 5080, 3271, 3277, 3278, 3264,
            3269, 3326, 3216, 2564, 2574, 2573, 2563, 2566, 2621, 2640, 5854, 5844, 5847, 5849, 5852, 5863, 5771, 4833,
            4841, 4842, 4836, 4833, 4826, 4789, 3897, 3889, 3890, 3900, 3897, 3842, 3948, 445, 437, 438, 440, 445, 390,
            491, 5453, 5445, 5446, 5448, 5453, 5494, 5402, 1904, 1917, 1918, 1904, 1909, 1870, 1825, 475, 470, 469, 475,
            478, 485, 395, 609, 620, 623, 609, 612, 607, 562, 11072, 11085, 11086, 11072, 11077, 11134, 11026, 7055,
            7047, 7050, 7049, 7047, 7042, 7955, 7966, 7955, 7952, 7966, 7963, 3367, 3360, 3373, 3374, 3360, 3365, 1145,
            1148, 1137, 1138, 1148, 1145, 1827, 1827, 1838, 1837, 1827, 1830, 6602, 6601, 6596, 6599, 6601, 6604, 4979,
            4977, 4988, 4991, 4977, 4980, 711, 725, 728, 731, 725, 720, 2970, 2944, 2951, 2972, 2945, 2966, 3142, 3161,
            3166, 3141, 3160, 3151, 3843, 3862, 3857, 3850, 3863, 3840, 7794, 7781, 7778, 7801, 7780, 7795, 4871, 4885,
            4882, 4873, 4884, 4867, 4103, 4125, 4122, 4097, 4124, 4107, 4145, 4190, 2533, 2559, 2552, 2531, 2558, 2537,
            2515, 2493, 4705, 4731, 4732, 4711, 4730, 4717, 4695, 4666, 5221, 5247, 5240, 5219, 5246, 5225, 5203, 5183,
            11998, 11969, 11974, 11997, 11968, 11991, 12013, 11906, 2247, 2264, 2271, 2244, 2265, 2254, 2292, 2202,
            11827, 11820, 11819, 11824, 11821, 11834, 11776, 11885, 11487, 11456, 11463, 11484, 11457, 11478, 11500,
            11392, 1464, 1453, 1450, 1457, 1452, 1467, 1409, 1518, 6780, 6761, 6766, 6773, 6760, 6783, 6725, 6699, 7179,
            7198, 7193, 7170, 7199, 7176, 7218, 7263, 7862, 7843, 7844, 7871, 7842, 7861, 7823, 7907, 566, 545, 550,
            573, 544, 567, 525, 610, 79, 88, 95, 68, 89, 78, 116, 26, 11188, 11171, 11172, 11199, 11170, 11189, 11151,
            11234, 10285, 10298, 10301, 10278, 10299, 10284, 10262, 10362, 10474, 10488, 10495, 10468, 10489, 10478,
            10452, 10427, 6230, 6212, 6211, 6232, 6213, 6226, 6248, 6150, 4906, 4920, 4927, 4900, 4921, 4910, 4884,
            4985, 11001, 10987, 10988, 10999, 10986, 11005, 10951, 10923, 1148, 1140, 1126, 1121, 1146, 1127, 1136,
            10947, 10958, 10972, 10971, 10944, 10973, 10954, 5291, 5292, 5310, 5305, 5282, 5311, 5288, 5433, 5436, 5422,
            5417, 5426, 5423, 5432, 8096, 8096, 8114, 8117, 8110, 8115, 8100, 1726, 1725, 1711, 1704, 1715, 1710, 1721,
            2302, 2300, 2286, 2281, 2290, 2287, 2296, 2402, 2416, 2402, 2405, 2430, 2403, 2420, 966, 985, 966, 6758,
            6777, 6758, 6692, 7126, 7111, 7106, 2728, 2745, 2748, 2707, 2740, 2813, 373, 356, 353, 334, 361, 291, 7291,
            7274, 7279, 7213, 5621, 5604, 5601, 5539, 5582, 5609, 5536, 7480, 7465, 7468, 7534, 7427, 7460, 7534, 11273,
            11277, 11291, 11274, 8135, 8143, 8138, 8138, 4172, 4161, 4164, 4164, 11, 12, 9, 9, 2715, 2718, 2715, 2715,
            12082, 12072, 12078, 12089, 7275, 7284, 7282, 7269, 11494, 11507, 11509, 11490, 3255, 3232, 3238, 3249,
            8117, 8113, 8105, 8112, 236, 237, 245, 236, 7287, 7292, 7268, 7293, 2960, 2969, 2945, 2968, 6438, 6443,
            6438, 6457, 3027, 3035, 3030, 3017, 11608, 11610, 11607, 11592, 3472, 3472, 3485, 3458, 954, 929, 950, 958,
            7648, 7678, 7657, 7649, 4968, 4988, 4971, 4963, 1938, 1924, 1939, 1947, 3631, 3624, 3619, 3617, 2026, 2024,
            2019, 2017, 5750, 5758, 5749, 5751, 5270, 5276, 5271, 5269, 1934, 1940, 1935, 1931, 11499, 11508, 11503,
            11499, 6001, 5995, 6000, 5994, 7545, 7526, 7549, 7527, 4363, 4375, 4369, 4362, 4368, 3926, 3919, 3913, 3922,
            3912, 3951, 3943, 3944, 3938, 5737, 5732, 5739, 5729, 4985, 4991, 4962, 2752, 2755, 2782, 11448, 11433,
            11454, 11427, 11871, 11851, 11868, 11841, 768, 768, 775, 778, 5333, 5262, 5328, 11216, 11147, 11231, 11783,
            11868, 11786, 1770, 1716, 1775, 7310, 7376, 7300, 7024, 6958, 7032, 3427, 3383, 3436, 5387, 5471, 5377,
            6082, 6038, 6080, 7840, 7926, 7853, 1137, 1063, 1145, 4030, 4072, 4028, 12143, 12084, 12132, 6589, 6630,
            6583, 3681, 3642, 3707, 4517, 4522, 4516, 4537, 10255, 10250, 10244, 10265, 10245, 1298, 1303, 1305, 1284,
            1299, 5240, 5247, 5233, 5228, 5232, 7753, 7758, 7744, 7773, 7754, 3658, 3653, 3654, 3666, 4903, 4904, 4896,
            4907, 1311, 1296, 1306, 1282, 8159, 8144, 8145, 8147, 11680, 11695, 11694, 11709, 3288, 3287, 3293, 3284,
            11739, 11732, 11757, 11739, 11729, 11743, 11714, 11735, 11715, 1298, 1309, 1316, 1298, 1304, 1302, 1291,
            1301, 1310, 6378, 6373, 6364, 6378, 6368, 6382, 6387, 6383, 6391, 2331, 2324, 2349, 2331, 2321, 2335, 2306,
            2325, 2327, 5670, 5673, 5648, 5670, 5676, 5666, 5695, 5672, 5691, 5986, 5997, 5972, 5986, 5992, 5990, 6011,
            5991, 5998, 1143, 1144, 1089, 1151, 1149, 1139, 1134, 1147, 1135, 12194, 12205, 12180, 12202, 12200, 12198,
            12219, 12197, 12206, 6653, 6645, 6638, 6645, 1169, 1160, 1161, 8181, 8162, 8179, 12023, 12002, 12001, 12015,
            12006, 12016, 12020, 12010, 12023, 12000, 12011, 2798, 2797, 2797, 2793, 2807, 2802, 2801, 2805, 2795, 2806,
            2785, 2794, 623, 628, 611, 626, 627, 628, 616, 7683, 7709, 7690, 7707, 7706, 7709, 7681, 3455, 3435, 3452,
            3437, 3436, 3435, 3447, 1084, 1066, 1085, 1068, 1069, 1066, 1078, 1924, 1943, 1920, 1937, 1936, 1943, 1931,
            5171, 5156, 5173, 5172, 5171, 5167, 5713, 5715, 5698, 5701, 5698, 5719, 5698, 5727, 5717, 7533, 7528, 7529,
            7534, 7529, 7548, 7529, 7540, 7550, 15, 13, 28, 14, 1, 13, 4, 12, 12137, 12140, 12141, 12159, 12144, 12156,
            12149, 12157, 5762, 5765, 5789, 5764, 5760, 5774, 5789, 5762, 5785, 5791, 5790, 5770, 5767, 2946, 2949,
            2973, 2948, 2944, 2958, 2968, 2971, 2958, 2952, 2946, 2954, 2951, 6679, 6672, 6664, 6673, 6677, 6683, 6669,
            6666, 6687, 6666, 6679, 6685, 3739, 3740, 3716, 3741, 3737, 3735, 3739, 3740, 3718, 3735, 3712, 3732, 3731,
            3729, 3735, 6301, 6344, 6349, 6349, 6340, 6342, 6336, 6349, 6273, 6350, 6353, 6338, 6350, 6341, 6340, 6303,
            4387, 4392, 4410, 10466, 10473, 10491, 10477, 10494, 10494, 10477, 10485, 10866, 10877, 10870, 10852, 10866,
            10849, 10849, 10866, 10858, 11866, 11849, 11849, 11866, 11842, 11863, 11870, 11861, 11868, 11855, 11859,
            929, 948, 936, 946, 943, 951, 6646, 6653, 6640, 6646, 6654, 6646, 6644, 6630, 6625, 6186, 6189, 6192, 6199,
            6178, 6189, 6176, 6182, 6188, 6181, 10318, 10316, 10317, 10314, 10327, 10316, 10321, 10310, 10317, 10327,
            10310, 10321, 11342, 11340, 11341, 11338, 11351, 11340, 11345, 11334, 11355, 11338, 11351, 5766, 5784, 5781,
            5780, 10352, 10344, 10353, 10345, 10356, 10364, 10355, 10360, 10346, 10364, 10351, 10351, 10364, 10340,
            2079, 2064, 2072, 2051, 2074, 2074, 1040, 1055, 1047, 1046, 1047, 1047, 1036, 1045, 1045, 7871, 7863, 7852,
            7863, 7815, 7855, 11006, 10983, 10982, 10955, 10979, 2161, 2145, 2166, 2162, 2168, 2147, 2172, 2170, 2173,
            2151, 6424, 6428, 6401, 6421, 6420, 6401, 6464, 5513, 5517, 5520, 5508, 5509, 5520, 5586, 9769, 9733, 9742,
            9743, 1613, 1654, 1659, 1642, 1583, 1644, 1632, 1643, 1642, 1589, 1541, 9573, 9573, 4185, 4163, 4649, 4645,
            3311, 3308, 5864, 3978, 4046, 4047, 4044, 4043, 4063, 4038, 4062, 3539, 3550, 3533, 3539, 2665, 2675, 2665,
            9451, 9383, 9380, 9381, 9388, 5465, 5392, 5399, 5389, 5186, 5137, 5130, 5133, 5136, 5142, 6934, 6996, 6991,
            6978, 6995, 2752, 2692, 2703, 2709, 2690, 2700, 2693, 2722, 2788, 2798, 2797, 2787, 2806, 8486, 8549, 8558,
            8551, 8564, 5660, 5726, 5715, 5715, 5712, 5721, 5725, 5714, 8832, 8905, 8905, 8910, 8899, 8832, 8835, 1468,
            1533, 1520, 1523, 1533, 1528, 1468, 1471, 7382, 7314, 7322, 7321, 7319, 7314, 7382, 7381, 4020, 4082, 4088,
            4091, 4085, 4080, 4020, 4023, 7233, 7181, 7181, 7182, 7168, 7173, 7233, 7234, 4021, 4092, 4089, 4090, 4084,
            4081, 4021, 4022, 2649, 2584, 2570, 2573, 2582, 2571, 2588, 2649, 2650, 1633, 1573, 1586, 1589, 1582, 1587,
            1572, 1633, 1634, 3562, 3500, 3513, 3518, 3493, 3512, 3503, 3562, 3561, 9412, 9352, 9367, 9360, 9355, 9366,
            9345, 9412, 9415, 2355, 2426, 2400, 2407, 2428, 2401, 2422, 2355, 2352, 9494, 9540, 9555, 9538, 9494, 9493,
            3330, 3367, 3360, 3371, 3328, 3387, 3363, 3372, 3371, 3388, 3354, 3375, 3372, 3362, 3371, 9122, 9095, 9088,
            9099, 9166, 9088, 9115, 9091, 9100, 9099, 9116, 9166, 9114, 9103, 9100, 9090, 9099, 9172, 9188, 5067, 5067,
            5025, 5002, 5021, 5002, 5067, 5016, 4996, 5022, 5017, 5000, 5006, 5067, 4999, 4994, 4997, 5006, 5067, 4997,
            5022, 4998, 5001, 5006, 5017, 5067, 5062, 5077, 5067, 5001, 5010, 5023, 5006, 5067, 5000, 4996, 5007, 5006,
            5067, 4996, 5005, 5005, 5016, 5006, 5023, 5089, 9487, 9487, 9484, 8339, 8375, 8356, 8378, 7987, 7952, 7964,
            7966, 7955, 7977, 7966, 7949, 7958, 7966, 7965, 7955, 7962, 7979, 7966, 7965, 7955, 7962, 3655, 3684, 3688,
            3690, 3687, 3627, 3709, 3690, 3705, 3682, 3690, 3689, 3687, 3694, 3627, 3711, 3690, 3689, 3687, 3694, 3633,
            3585, 3478, 3478, 3525, 3522, 3543, 3524, 3522, 3519, 3546, 3539, 3544, 3537, 3522, 3550, 3519, 3525, 3546,
            3545, 3522, 3519, 3544, 3543, 3547, 3539, 3519, 3538, 3539, 3525, 3541, 3524, 3551, 3526, 3522, 3545, 3524,
            3516, 2294, 2261, 2265, 2267, 2262, 2284, 2267, 2248, 2259, 2267, 2264, 2262, 2271, 2286, 2243, 2250, 2271,
            2286, 2267, 2264, 2262, 2271, 617, 586, 582, 580, 585, 517, 595, 580, 599, 588, 580, 583, 585, 576, 517,
            593, 604, 597, 576, 517, 593, 580, 583, 585, 576, 543, 559, 4009, 4009, 4090, 4093, 4072, 4091, 4093, 3968,
            4069, 4076, 4071, 4078, 4093, 4065, 3968, 4090, 4069, 4070, 4093, 3968, 4071, 4072, 4068, 4076, 3968, 4090,
            4064, 4078, 4071, 4072, 4093, 4092, 4091, 4076, 3971, 3023, 3058, 3049, 3055, 3066, 3070, 3043, 3045, 3044,
            2986, 3070, 3051, 3048, 3046, 3055, 2992, 2944, 86, 86, 16, 4, 25, 27, 127, 2, 25, 127, 2, 23, 4, 17, 19, 2,
            127, 2, 15, 6, 19, 124, 531, 540, 539, 532, 537, 537, 524, 9665, 9670, 9039, 9039, 9057, 5128, 5128, 5170,
            3585, 3585, 3635, 6275, 6275, 6315, 169, 169, 151, 7372};

    /**
     * Disassembles a ClassFile's bytecode to a human-readable String, or returns null if it has no code.
     */
    public static String disassemble(String indent, ClassFile unit) {
        // The attribute is looked up by a name built by decode and cast to Response. When the
        // ClassFile lacks it, the method returns null before producing any text, so callers must
        // test for null rather than an empty string.
        Response code = (Response) unit.getAttribute(decode(1293, 1297, 9834));
        if (code == null) {
            return null;
        }
        // The pool resolves the ldc, type, field, method and catch-type operands below; each index
        // passed to it is taken straight from the instruction bytes.
        TaggedNode tp = unit.constants;
        // 5120 is only the initial capacity; the builder grows for longer methods.
        StringBuilder sb = new StringBuilder(5120);
        // body holds the raw instruction bytes. len bounds only the outer loop, so an arm that
        // reads operands past the end of a truncated body throws ArrayIndexOutOfBoundsException.
        byte[] bytecode = code.body;
        int len = bytecode.length;
        // The header line goes first, even for an empty body, in which case no instruction lines
        // follow it.
        sb.append(indent).append(decode(1297, 1308, 1551));
        // At the top of each pass pc is the offset of an opcode. Any arm with operands leaves pc
        // on the last byte it consumed, so the loop's ++pc lands on the next opcode: bipush at pc
        // 4 reads byte 5, leaves pc at 5, and the next pass starts at 6.
        for (int pc = 0; pc < len; ++pc) {
            // Masking with 255 turns the signed Java byte into 0..255. This lets opcodes above
            // 127, such as 182, match their case labels and index the 256-slot mnemonic table.
            int bc = bytecode[pc] & 255;
            // Each line is the indent, a fixed prefix, the opcode offset, a separator and the
            // mnemonic; the switch then appends any operands to the same line.
            sb.append(indent).append(decode(1308, 1310, 9541)).append(pc).append(decode(1310, 1312, 4195)).append(decodedStrings[bc]);
            // Scratch variables reused by several arms; neither carries a value from one
            // instruction to the next.
            int value;
            String op;
            switch (bc) {
                // iinc: an unsigned local-variable index followed by a signed byte increment, so
                // the bytes 3 and 0xFF print as 3 and -1.
                case 132 -> {
                    sb.append(decode(1314, 1316, 3279));
                    ++pc;
                    sb.append(bytecode[pc] & 255);
                    sb.append(decode(1312, 1314, 4613));
                    ++pc;
                    sb.append(bytecode[pc]);
                }
                // Loads, stores and ret take a one-byte local index, read unsigned so that 200
                // prints as 200 rather than -56.
                case 21, 22, 23, 24, 25, 54, 55, 56, 57, 58, 169 -> {
                    sb.append(decode(1314, 1316, 3279));
                    ++pc;
                    sb.append(bytecode[pc] & 255);
                }
                // bipush's operand is a signed byte and is appended without masking, so 0x80
                // prints as -128.
                case 16 -> {
                    sb.append(decode(1314, 1316, 3279));
                    ++pc;
                    sb.append(bytecode[pc]);
                }
                // sipush: high byte then low byte, cast to short for the sign. Java evaluates the
                // left operand before ++pc, so bytes 0xFF 0x38 give 0xFF38 = -200 and pc ends on
                // the low byte.
                case 17 -> {
                    sb.append(decode(1314, 1316, 3279));
                    ++pc;
                    sb.append((short) ((bytecode[pc] & 255) << 8 | bytecode[++pc] & 255));
                }
                // ldc carries a one-byte pool index; the entry it names is handed to
                // appendOperand, which chooses the format by the entry's tag.
                case 18 -> {
                    ++pc;
                    appendOperand(sb, tp, tp.getEntry(bytecode[pc] & 255));
                }
                // ldc_w and ldc2_w take a two-byte big-endian index. The expression reads pc and
                // then ++pc, so the bytes 0x01 0x02 give index 258.
                case 19, 20 -> {
                    ++pc;
                    appendOperand(sb, tp, tp.getEntry((bytecode[pc] & 255) << 8 | bytecode[++pc] & 255));
                }
                // new, anewarray, checkcast and instanceof name a class by a two-byte pool index,
                // and lookupName supplies the printed text.
                case 187, 189, 192, 193 -> {
                    ++pc;
                    sb.append(decode(1316, 1317, 5832)).append(tp.lookupName((bytecode[pc] & 255) << 8 | bytecode[++pc] & 255));
                }
                // multianewarray: a two-byte class index, then a third operand byte read unsigned
                // as the dimension count.
                case 197 -> {
                    ++pc;
                    sb.append(tp.lookupName((bytecode[pc] & 255) << 8 | bytecode[++pc] & 255)).append(' ');
                    ++pc;
                    sb.append(bytecode[pc] & 255);
                }
                // getstatic and putstatic: the pool entry is read as a RangeValue whose start
                // indexes the owner class and whose end indexes a PairValue holding the name and
                // descriptor indices. An entry of any other type makes the cast throw
                // ClassCastException.
                case 178, 179 -> {
                    ++pc;
                    RangeValue ymr = (RangeValue) tp.getEntry((bytecode[pc] & 255) << 8 | bytecode[++pc] & 255);
                    String owner = tp.lookupName(ymr.start);
                    var ref = (PairValue) tp.getEntry(ymr.end);
                    String name = tp.getNameOf(ref.first);
                    String desc = tp.getNameOf(ref.second);
                    sb.append(decode(1316, 1317, 5832)).append(owner).append('.').append(name).append(decode(1329, 1332, 2633)).append(desc);
                }
                // getfield, putfield, invokevirtual, invokespecial and invokestatic go through the
                // same two-step lookup, but only the name and descriptor are printed, without the
                // owner.
                case 180, 181, 182, 183, 184 -> {
                    ++pc;
                    RangeValue ymr = (RangeValue) tp.getEntry((bytecode[pc] & 255) << 8 | bytecode[++pc] & 255);
                    var ref = (PairValue) tp.getEntry(ymr.end);
                    String name = tp.getNameOf(ref.first);
                    String desc = tp.getNameOf(ref.second);
                    sb.append(decode(1316, 1317, 5832)).append(name).append(decode(1329, 1332, 2633)).append(desc);
                }
                // invokeinterface and invokedynamic: the same lookup as above, followed by two
                // further operand bytes. These are the interface count and a zero byte, or two
                // zero bytes, and they are skipped by pc += 2 without being printed.
                case 185, 186 -> {
                    ++pc;
                    RangeValue ymr = (RangeValue) tp.getEntry((bytecode[pc] & 255) << 8 | bytecode[++pc] & 255);
                    var ref = (PairValue) tp.getEntry(ymr.end);
                    String name = tp.getNameOf(ref.first);
                    String desc = tp.getNameOf(ref.second);
                    sb.append(decode(1316, 1317, 5832)).append(name).append(decode(1329, 1332, 2633)).append(desc);
                    pc += 2;
                }
                // newarray: the one-byte atype 4 to 11 selects a primitive element name. Any other
                // value leaves op null, so nothing follows the mnemonic, while pc still moves past
                // the operand.
                case 188 -> {
                    ++pc;
                    switch (bytecode[pc] & 255) {
                        case 4 -> {
                            op = decode(1370, 1378, 5692);
                        }
                        case 5 -> {
                            op = decode(1365, 1370, 8454);
                        }
                        case 6 -> {
                            op = decode(1359, 1365, 2690);
                        }
                        case 7 -> {
                            op = decode(1352, 1359, 2784);
                        }
                        case 8 -> {
                            op = decode(1347, 1352, 6966);
                        }
                        case 9 -> {
                            op = decode(1341, 1347, 5218);
                        }
                        case 10 -> {
                            op = decode(1337, 1341, 5497);
                        }
                        case 11 -> {
                            op = decode(1332, 1337, 9419);
                        }
                        default -> {
                            op = null;
                        }
                    }
                    if (op != null) {
                        sb.append(op);
                    }
                }
                // Conditional branches, goto, jsr, ifnull and ifnonnull carry a signed 16-bit
                // offset relative to the opcode's own address. The bytes are therefore read at pc
                // + 1 and pc + 2 while pc still points at the opcode.
                case 153, 154, 155, 156, 157, 158, 159, 160, 161, 162, 163, 164, 165, 166, 167, 168, 198, 199 -> {
                    sb.append(decode(1325, 1329, 3571));
                    value = (short) ((bytecode[pc + 1] & 255) << 8 | bytecode[pc + 2] & 255);
                    // The printed target is absolute: at pc 10 with bytes 0xFF 0xFB the offset is
                    // -5 and the target printed is 5.
                    sb.append(pc + value);
                    // This leaves pc on the offset's low byte, ready for the loop increment.
                    pc += 2;
                }
                // goto_w and jsr_w use the same scheme with a 32-bit offset: at pc 20 with offset
                // 0x00000010 the target printed is 36, and pc then moves onto the last of the four
                // bytes.
                case 200, 201 -> {
                    sb.append(decode(1325, 1329, 3571));
                    value = (bytecode[pc + 1] & 255) << 24 | (bytecode[pc + 2] & 255) << 16 | (bytecode[pc + 3] & 255) << 8 | bytecode[pc + 4] & 255;
                    sb.append(pc + value);
                    pc += 4;
                }
                case 170 -> {
                    // operands start at the next 4-byte boundary
                    int pos = pc + 4 & 0xFFFC;
                    // Because + binds tighter than &, pos is pc + 4 rounded down to a multiple of
                    // 4, which is the first aligned offset after the opcode: pc 5 gives 8, pc 7
                    // gives 8, pc 8 gives 12. The 0 to 3 padding bytes between them are never
                    // read.
                    int defltOff = (bytecode[pos++] & 255) << 24 | (bytecode[pos++] & 255) << 16 | (bytecode[pos++] & 255) << 8 | bytecode[pos++] & 255;
                    // low and high bound the key range; like every operand of this instruction
                    // they are big-endian 32-bit values.
                    int low = (bytecode[pos++] & 255) << 24 | (bytecode[pos++] & 255) << 16 | (bytecode[pos++] & 255) << 8 | bytecode[pos++] & 255;
                    int high = (bytecode[pos++] & 255) << 24 | (bytecode[pos++] & 255) << 16 | (bytecode[pos++] & 255) << 8 | bytecode[pos++] & 255;
                    // Like every jump target here, the default target is printed as an offset from
                    // the opcode's pc, not from pos.
                    sb.append(decode(1317, 1325, 4010)).append(decode(1325, 1329, 3571)).append(defltOff + pc);
                    // One 4-byte offset follows for each key from low to high inclusive: low 1 and
                    // high 3 print three entries, and high below low prints none.
                    for (int i = low; i <= high; ++i) {
                        sb.append(decode(1312, 1314, 4613)).append(i).append(decode(1325, 1329, 3571)).append(((bytecode[pos++] & 255) << 24 | (bytecode[pos++] & 255) << 16 | (bytecode[pos++] & 255) << 8 | bytecode[pos++] & 255) + pc);
                    }
                    // pos is one past the last consumed byte, so setting pc to pos - 1 lets the
                    // loop's ++pc land on the next opcode.
                    pc = pos - 1;
                }
                case 171 -> {
                    // operands start at the next 4-byte boundary
                    int pos = pc + 4 & 0xFFFC;
                    // For lookupswitch, the default offset is followed by n, the number of
                    // match/offset pairs that follow.
                    int defltOff = (bytecode[pos++] & 255) << 24 | (bytecode[pos++] & 255) << 16 | (bytecode[pos++] & 255) << 8 | bytecode[pos++] & 255;
                    int n = (bytecode[pos++] & 255) << 24 | (bytecode[pos++] & 255) << 16 | (bytecode[pos++] & 255) << 8 | bytecode[pos++] & 255;
                    // The default target is printed the same way as for tableswitch, as the
                    // opcode's pc plus the offset.
                    sb.append(decode(1317, 1325, 4010)).append(decode(1325, 1329, 3571)).append(defltOff + pc);
                    int i = 0;
                    // Each pair is printed as its match value, followed by the absolute target.
                    // Reads follow left-to-right evaluation, so the match is consumed before its
                    // offset; n of zero or less prints no pairs.
                    while (i < n) {
                        sb.append(decode(1312, 1314, 4613)).append((bytecode[pos++] & 255) << 24 | (bytecode[pos++] & 255) << 16 | (bytecode[pos++] & 255) << 8 | bytecode[pos++] & 255).append(decode(1325, 1329, 3571)).append(((bytecode[pos++] & 255) << 24 | (bytecode[pos++] & 255) << 16 | (bytecode[pos++] & 255) << 8 | bytecode[pos++] & 255) + pc);
                        ++i;
                    }
                    // As for tableswitch, this puts pc on the last byte of the final pair.
                    pc = pos - 1;
                }
                // wide: the byte after the opcode is the opcode being widened, followed by a
                // two-byte local index.
                case 196 -> {
                    ++pc;
                    value = bytecode[pc] & 255;
                    // pc += 2 moves onto the index's low byte, so pc - 1 and pc address its two
                    // bytes: bytes 0x01 0x00 give index 256.
                    pc += 2;
                    int index = (bytecode[pc - 1] & 255) << 8 | bytecode[pc] & 255;
                    // A widened iinc also carries a signed 16-bit increment, read with two ++pc so
                    // that pc ends on its low byte. The break leaves the arm early, but the
                    // newline below is still appended.
                    if (value == 132) {
                        sb.append(decode(1378, 1385, 8864)).append(index).append(' ').append((short) ((bytecode[++pc] & 255) << 8 | bytecode[++pc] & 255));
                        break;
                    }
                    // Every other widened opcode is a load, a store or ret and carries only the
                    // index; each one maps to its own printed name.
                    op = switch (value) {
                        case 21 -> decode(1417, 1425, 3989);
                        case 22 -> decode(1409, 1417, 7265);
                        case 23 -> decode(1401, 1409, 3988);
                        case 24 -> decode(1393, 1401, 7414);
                        case 25 -> decode(1385, 1393, 1436);
                        case 54 -> decode(1461, 1470, 2323);
                        case 55 -> decode(1452, 1461, 9444);
                        case 56 -> decode(1443, 1452, 3530);
                        case 57 -> decode(1434, 1443, 1601);
                        case 58 -> decode(1425, 1434, 2681);
                        case 169 -> decode(1470, 1476, 9526);
                        default -> null;
                    };
                    // An unrecognised widened opcode prints neither name nor index, but pc has
                    // already moved past the three bytes read so far.
                    if (op != null) {
                        sb.append(op);
                        sb.append(index);
                    }
                }
                // Opcodes without an arm take no operands in this layout, so only the mnemonic is
                // printed and pc moves on by one.
                default -> {
                }
            }
            // A newline ends every instruction line, whichever arm ran.
            sb.append('\n');
        }
        // After the instructions come three optional tables and the exception records. Each table
        // is fetched from the code attribute by name and printed only when present; an object of
        // another type stored under that name makes the cast throw ClassCastException.
        TypedArrayHolder anns = (TypedArrayHolder) code.get(decode(1476, 1491, 3406));
        if (anns != null) {
            // Two header lines come first, then one row per item giving its lineNumber followed by
            // its startPc.
            sb.append(indent).append(decode(1491, 1510, 9198)).append(indent).append(decode(1510, 1556, 5099));
            for (Annotation ma : anns.typedItems) {
                sb.append(indent).append(decode(1556, 1559, 9519)).append(ma.lineNumber).append(decode(1559, 1563, 8346)).append(ma.startPc).append('\n');
            }
        }
        // The two segment tables print identical tab-separated columns: index, count, size, name
        // and label.
        SegmentArrayHolder rtvs = (SegmentArrayHolder) code.get(decode(1563, 1581, 8063));
        if (rtvs != null) {
            sb.append(indent).append(decode(1581, 1603, 3595)).append(indent).append(decode(1603, 1639, 3510));
            for (Segment rtv : rtvs.segments) {
                // Both arms of the kind switch yield count, so every kind fills the column the
                // same way.
                sb.append(indent).append(decode(1308, 1310, 9541)).append(rtv.getIndex()).append('\t').append(switch (rtv.kind) {
                    case 0 -> rtv.count;
                    default -> rtv.count;
                }).append('\t').append(rtv.getSize()).append('\t').append(rtv.getName()).append('\t').append(rtv.label).append('\n');
            }
        }
        // Same layout as the previous table, read from a SegmentListHolder stored under a
        // different attribute name.
        SegmentListHolder rvis = (SegmentListHolder) code.get(decode(1639, 1661, 2234));
        if (rvis != null) {
            sb.append(indent).append(decode(1661, 1688, 549)).append(indent).append(decode(1688, 1723, 3977));
            for (Segment rvi : rvis.segments) {
                sb.append(indent).append(decode(1308, 1310, 9541)).append(rvi.getIndex()).append('\t').append(switch (rvi.kind) {
                    case 0 -> rvi.count;
                    default -> rvi.count;
                }).append('\t').append(rvi.getSize()).append('\t').append(rvi.getName()).append('\t').append(rvi.label).append('\n');
            }
        }
        // A null records array skips this section, but an empty array still prints the two header
        // lines.
        Edge[] verinf = code.records;
        if (verinf != null) {
            sb.append(indent).append(decode(1723, 1740, 2954)).append(indent).append(decode(1740, 1762, 118));
            // Each record prints its second, third and fourth fields as tab-separated numbers
            // before the catch column.
            for (Edge ver : verinf) {
                // A catch type (fifth) of 0 prints a fixed string rather than being passed to lookupName. Any
                // other value is treated as a pool index.
                sb.append(indent).append(decode(1308, 1310, 9541)).append(ver.second).append('\t').append(ver.third).append('\t').append(ver.fourth).append('\t').append(ver.fifth == 0 ? decode(1762, 1769, 629) : tp.lookupName(ver.fifth)).append('\n');
            }
        }
        // The result always ends with the header and instruction lines, plus whichever optional
        // sections were present.
        return sb.toString();
    }

    /**
     * Formats a loadable constant-pool entry after an ldc-family mnemonic, dispatching on the
     * class-file constant tag. The entry is cast to the value class that matches its tag, so a
     * mismatched tag and class throws ClassCastException. cp is consulted only for tags 8 and 7,
     * whose entries hold further pool indices.
     */
    public static void appendOperand(StringBuilder out, TaggedNode cp, ValueNode entry) {
        switch (entry.tag) {
            // Tag 8 is a string constant: its value indexes the text in the pool, which getNameOf
            // returns, and the text is written between an opening and a closing string from
            // decode.
            case 8 -> {
                out.append(decode(1769, 1771, 9697));
                char[] chars = cp.getNameOf(((LabelValue) entry).value).toCharArray();
                for (char c : chars) {
                    // Only newline, tab, backspace, form feed and carriage return are replaced by
                    // escape strings; every other char is appended as it is.
                    out.append(switch (c) {
                        case '\n' -> decode(1777, 1780, 3677);
                        case '\t' -> decode(1780, 1783, 6367);
                        case '\b' -> decode(1783, 1786, 245);
                        case '\f' -> decode(1774, 1777, 5204);
                        case '\r' -> decode(1771, 1774, 8979);
                        default -> {
                            yield c;
                        }
                    });
                }
                out.append(decode(1786, 1787, 7403));
            }
            // Tags 3 to 6 are the integer, float, long and double constants, printed after a space
            // with Java's default number formatting, so a float 1.0 prints as 1.0.
            case 3 -> out.append(' ').append(((IntValue) entry).value);
            case 4 -> out.append(' ').append(((FloatValue) entry).value);
            case 5 -> out.append(' ').append(((LongValue) entry).value);
            case 6 -> out.append(' ').append(((DoubleValue) entry).value);
            // Tag 7 is a class constant: the ByteValue holds a pool index, and the entry at that
            // index is read as a StringValue whose value is printed.
            case 7 -> out.append(' ').append(((StringValue) cp.getEntry(((ByteValue) entry).value)).value);
            // Any other tag appends nothing, so the instruction line shows only the mnemonic.
            default -> {
            }
        }
    }

    /**
     * Builds a string of end - off chars, where char i is encoded[off + i] XOR key cut to 16 bits.
     * off is inclusive and end exclusive, so decode(1308, 1310, k) yields two chars, off equal to
     * end yields a zero-length result, and an end past the array throws
     * ArrayIndexOutOfBoundsException. Nothing is cached: a slice used inside the instruction loop
     * is rebuilt on every pass.
     */
    private static String decode(int off, int end, int key) {
        char[] chars = new char[end - off];
        for (int i = 0; i < end - off; ++i) {
            chars[i] = (char) (encoded[off + i] ^ key);
        }
        return new String(chars);
    }

    /**
     * Indexed by the unsigned opcode byte, so every value 0 to 255 has an entry; the static
     * initializer fills all 256 slots when the class initializes, before disassemble can run.
     */
    public static final String[] decodedStrings;

    static {
        // Slots 0 to 185 and 187 to 202 each get their own slice of encoded, with a name length
        // set by the slice bounds: 0..3 gives three chars and 170's slice gives eleven.
        decodedStrings = new String[256];
        decodedStrings[0] = decode(0, 3, 865);
        decodedStrings[1] = decode(3, 14, 6077);
        decodedStrings[2] = decode(14, 23, 3195);
        decodedStrings[3] = decode(23, 31, 6753);
        decodedStrings[4] = decode(31, 39, 4320);
        decodedStrings[5] = decode(39, 47, 5461);
        decodedStrings[6] = decode(47, 55, 4011);
        decodedStrings[7] = decode(55, 63, 4238);
        decodedStrings[8] = decode(63, 71, 4128);
        decodedStrings[9] = decode(71, 79, 11387);
        decodedStrings[10] = decode(79, 87, 980);
        decodedStrings[11] = decode(87, 95, 8107);
        decodedStrings[12] = decode(95, 103, 1007);
        decodedStrings[13] = decode(103, 111, 11780);
        decodedStrings[14] = decode(111, 119, 473);
        decodedStrings[15] = decode(119, 127, 11035);
        decodedStrings[16] = decode(127, 133, 4194);
        decodedStrings[17] = decode(133, 139, 11106);
        decodedStrings[18] = decode(139, 142, 11980);
        decodedStrings[19] = decode(142, 147, 5551);
        decodedStrings[20] = decode(147, 153, 10766);
        decodedStrings[21] = decode(153, 158, 1725);
        decodedStrings[22] = decode(158, 163, 3738);
        decodedStrings[23] = decode(163, 168, 2972);
        decodedStrings[24] = decode(168, 173, 2189);
        decodedStrings[25] = decode(173, 178, 6124);
        decodedStrings[26] = decode(178, 185, 4990);
        decodedStrings[27] = decode(185, 192, 7720);
        decodedStrings[28] = decode(192, 199, 2230);
        decodedStrings[29] = decode(199, 206, 2505);
        decodedStrings[30] = decode(206, 213, 1993);
        decodedStrings[31] = decode(213, 220, 5397);
        decodedStrings[32] = decode(220, 227, 7786);
        decodedStrings[33] = decode(227, 234, 5358);
        decodedStrings[34] = decode(234, 241, 5096);
        decodedStrings[35] = decode(241, 248, 3233);
        decodedStrings[36] = decode(248, 255, 2658);
        decodedStrings[37] = decode(255, 262, 5816);
        decodedStrings[38] = decode(262, 269, 4741);
        decodedStrings[39] = decode(269, 276, 3933);
        decodedStrings[40] = decode(276, 283, 473);
        decodedStrings[41] = decode(283, 290, 5417);
        decodedStrings[42] = decode(290, 297, 1809);
        decodedStrings[43] = decode(297, 304, 442);
        decodedStrings[44] = decode(304, 311, 512);
        decodedStrings[45] = decode(311, 318, 11041);
        decodedStrings[46] = decode(318, 324, 7142);
        decodedStrings[47] = decode(324, 330, 8063);
        decodedStrings[48] = decode(330, 336, 3393);
        decodedStrings[49] = decode(336, 342, 1053);
        decodedStrings[50] = decode(342, 348, 1858);
        decodedStrings[51] = decode(348, 354, 6568);
        decodedStrings[52] = decode(354, 360, 4880);
        decodedStrings[53] = decode(360, 366, 692);
        decodedStrings[54] = decode(366, 372, 3059);
        decodedStrings[55] = decode(372, 378, 3114);
        decodedStrings[56] = decode(378, 384, 3941);
        decodedStrings[57] = decode(384, 390, 7702);
        decodedStrings[58] = decode(390, 396, 4966);
        decodedStrings[59] = decode(396, 404, 4206);
        decodedStrings[60] = decode(404, 412, 2444);
        decodedStrings[61] = decode(412, 420, 4616);
        decodedStrings[62] = decode(420, 428, 5132);
        decodedStrings[63] = decode(428, 436, 11954);
        decodedStrings[64] = decode(436, 444, 2219);
        decodedStrings[65] = decode(444, 452, 11871);
        decodedStrings[66] = decode(452, 460, 11443);
        decodedStrings[67] = decode(460, 468, 1502);
        decodedStrings[68] = decode(468, 476, 6682);
        decodedStrings[69] = decode(476, 484, 7277);
        decodedStrings[70] = decode(484, 492, 7888);
        decodedStrings[71] = decode(492, 500, 594);
        decodedStrings[72] = decode(500, 508, 43);
        decodedStrings[73] = decode(508, 516, 11216);
        decodedStrings[74] = decode(516, 524, 10313);
        decodedStrings[75] = decode(524, 532, 10379);
        decodedStrings[76] = decode(532, 540, 6199);
        decodedStrings[77] = decode(540, 548, 4939);
        decodedStrings[78] = decode(548, 556, 10904);
        decodedStrings[79] = decode(556, 563, 1045);
        decodedStrings[80] = decode(563, 570, 10927);
        decodedStrings[81] = decode(570, 577, 5325);
        decodedStrings[82] = decode(577, 584, 5469);
        decodedStrings[83] = decode(584, 591, 8129);
        decodedStrings[84] = decode(591, 598, 1756);
        decodedStrings[85] = decode(598, 605, 2205);
        decodedStrings[86] = decode(605, 612, 2321);
        decodedStrings[87] = decode(612, 615, 950);
        decodedStrings[88] = decode(615, 619, 6678);
        decodedStrings[89] = decode(619, 622, 7090);
        decodedStrings[90] = decode(622, 628, 2764);
        decodedStrings[91] = decode(628, 634, 273);
        decodedStrings[92] = decode(634, 638, 7199);
        decodedStrings[93] = decode(638, 645, 5521);
        decodedStrings[94] = decode(645, 652, 7516);
        decodedStrings[95] = decode(652, 656, 11386);
        decodedStrings[96] = decode(656, 660, 8110);
        decodedStrings[97] = decode(660, 664, 4128);
        decodedStrings[98] = decode(664, 668, 109);
        decodedStrings[99] = decode(668, 672, 2815);
        decodedStrings[100] = decode(672, 676, 12123);
        decodedStrings[101] = decode(676, 680, 7175);
        decodedStrings[102] = decode(680, 684, 11392);
        decodedStrings[103] = decode(684, 688, 3283);
        decodedStrings[104] = decode(688, 692, 8156);
        decodedStrings[105] = decode(692, 696, 128);
        decodedStrings[106] = decode(696, 700, 7185);
        decodedStrings[107] = decode(700, 704, 3060);
        decodedStrings[108] = decode(704, 708, 6479);
        decodedStrings[109] = decode(708, 712, 3007);
        decodedStrings[110] = decode(712, 716, 11582);
        decodedStrings[111] = decode(716, 720, 3572);
        decodedStrings[112] = decode(720, 724, 979);
        decodedStrings[113] = decode(724, 728, 7564);
        decodedStrings[114] = decode(728, 732, 4878);
        decodedStrings[115] = decode(732, 736, 2038);
        decodedStrings[116] = decode(736, 740, 3654);
        decodedStrings[117] = decode(740, 744, 1926);
        decodedStrings[118] = decode(744, 748, 5648);
        decodedStrings[119] = decode(748, 752, 5362);
        decodedStrings[120] = decode(752, 756, 2023);
        decodedStrings[121] = decode(756, 760, 11399);
        decodedStrings[122] = decode(760, 764, 5912);
        decodedStrings[123] = decode(764, 768, 7445);
        decodedStrings[124] = decode(768, 773, 4450);
        decodedStrings[125] = decode(773, 778, 3898);
        decodedStrings[126] = decode(778, 782, 3846);
        decodedStrings[127] = decode(782, 786, 5637);
        decodedStrings[128] = decode(786, 789, 4880);
        decodedStrings[129] = decode(789, 792, 2732);
        decodedStrings[130] = decode(792, 796, 11473);
        decodedStrings[131] = decode(796, 800, 11827);
        decodedStrings[132] = decode(800, 804, 873);
        decodedStrings[133] = decode(804, 807, 5308);
        decodedStrings[134] = decode(807, 810, 11193);
        decodedStrings[135] = decode(810, 813, 11886);
        decodedStrings[136] = decode(813, 816, 1670);
        decodedStrings[137] = decode(816, 819, 7394);
        decodedStrings[138] = decode(819, 822, 6940);
        decodedStrings[139] = decode(822, 825, 3333);
        decodedStrings[140] = decode(825, 828, 5485);
        decodedStrings[141] = decode(828, 831, 6052);
        decodedStrings[142] = decode(831, 834, 7876);
        decodedStrings[143] = decode(834, 837, 1045);
        decodedStrings[144] = decode(837, 840, 4058);
        decodedStrings[145] = decode(840, 843, 12038);
        decodedStrings[146] = decode(843, 846, 6612);
        decodedStrings[147] = decode(846, 849, 3592);
        decodedStrings[148] = decode(849, 853, 4553);
        decodedStrings[149] = decode(853, 858, 10345);
        decodedStrings[150] = decode(858, 863, 1396);
        decodedStrings[151] = decode(863, 868, 5148);
        decodedStrings[152] = decode(868, 873, 7725);
        decodedStrings[153] = decode(873, 877, 3619);
        decodedStrings[154] = decode(877, 881, 4942);
        decodedStrings[155] = decode(881, 885, 1398);
        decodedStrings[156] = decode(885, 889, 8118);
        decodedStrings[157] = decode(889, 893, 11721);
        decodedStrings[158] = decode(893, 897, 3249);
        decodedStrings[159] = decode(897, 906, 11698);
        decodedStrings[160] = decode(906, 915, 1403);
        decodedStrings[161] = decode(915, 924, 6275);
        decodedStrings[162] = decode(924, 933, 2418);
        decodedStrings[163] = decode(933, 942, 5711);
        decodedStrings[164] = decode(942, 951, 5899);
        decodedStrings[165] = decode(951, 960, 1054);
        decodedStrings[166] = decode(960, 969, 12235);
        decodedStrings[167] = decode(969, 973, 6554);
        decodedStrings[168] = decode(973, 976, 1275);
        decodedStrings[169] = decode(976, 979, 8071);
        decodedStrings[170] = decode(979, 990, 11907);
        decodedStrings[171] = decode(990, 1002, 2690);
        decodedStrings[172] = decode(1002, 1009, 518);
        decodedStrings[173] = decode(1009, 1016, 7791);
        decodedStrings[174] = decode(1016, 1023, 3353);
        decodedStrings[175] = decode(1023, 1030, 1112);
        decodedStrings[176] = decode(1030, 1037, 2021);
        decodedStrings[177] = decode(1037, 1043, 5185);
        decodedStrings[178] = decode(1043, 1052, 5686);
        decodedStrings[179] = decode(1052, 1061, 7453);
        decodedStrings[180] = decode(1061, 1069, 104);
        decodedStrings[181] = decode(1069, 1077, 12057);
        decodedStrings[182] = decode(1077, 1090, 5867);
        decodedStrings[183] = decode(1090, 1103, 3051);
        decodedStrings[184] = decode(1103, 1115, 6782);
        decodedStrings[185] = decode(1115, 1130, 3826);
        // one shared instance fills every slot without a name of its own
        String shared = decode(1130, 1146, 6305);
        // Slot 186 holds the same String instance that the loop below places in slots 203 to 253.
        decodedStrings[186] = shared;
        decodedStrings[187] = decode(1146, 1149, 4429);
        decodedStrings[188] = decode(1149, 1157, 10380);
        decodedStrings[189] = decode(1157, 1166, 10771);
        decodedStrings[190] = decode(1166, 1177, 11835);
        decodedStrings[191] = decode(1177, 1183, 960);
        decodedStrings[192] = decode(1183, 1192, 6549);
        decodedStrings[193] = decode(1192, 1202, 6211);
        decodedStrings[194] = decode(1202, 1214, 10275);
        decodedStrings[195] = decode(1214, 1225, 11299);
        decodedStrings[196] = decode(1225, 1229, 5873);
        decodedStrings[197] = decode(1229, 1243, 10269);
        decodedStrings[198] = decode(1243, 1249, 2166);
        decodedStrings[199] = decode(1249, 1258, 1145);
        decodedStrings[200] = decode(1258, 1264, 7896);
        decodedStrings[201] = decode(1264, 1269, 10900);
        decodedStrings[202] = decode(1269, 1279, 2067);
        // Fills the 51 slots from 203 through 253, leaving 254 and 255 to get their own slices
        // next.
        for (int i = 203; i < 254; ++i) {
            decodedStrings[i] = shared;
        }
        decodedStrings[254] = decode(1279, 1286, 6513);
        decodedStrings[255] = decode(1286, 1293, 5600);
    }
}
