/*
 * Gathers the settings of one scan run as public mutable fields with defaults, and renders them in
 * toString. The text joins 22 XOR-masked fragments, each decoded with its own key. Each fragment
 * is followed by a field value or a fixed literal: twelve positions print fields, while eight
 * print a constant false and one prints 0, so those positions never change with the object's
 * state. Nothing in the class checks its values, so callers must keep counts and paths sensible
 * themselves.
 */
package app.project;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Options for a scan run.
 */
public class ScanOptions {
    /**
     * Default thread count (half of available processors, minimum 1).
     */
    public static final int DEFAULT_THREADS =
            Math.max(1, Runtime.getRuntime().availableProcessors() / 2);
    /**
     * Starts empty with room for one file, and callers add inputs to it. toString prints the whole
     * list after the fragment for range 9-20.
     */
    public List<File> inputFiles = new ArrayList<>(1);
    /**
     * Null until set; printed after range 20-29.
     */
    public File outputDir;

    /**
     * Null until set; printed after range 29-41.
     */
    public File cacheDir;
    /**
     * Null until set; printed after range 41-53.
     */
    public File tempDir;
    /**
     * Defaults to DEFAULT_THREADS, computed once at class load: 8 processors give 4, and 1
     * processor gives max(1, 0) = 1. Printed after range 53-68.
     */
    public int threadCount = DEFAULT_THREADS;
    /**
     * Printed after range 95-110.
     */
    public boolean dryRun = false;
    /**
     * Printed after range 110-133.
     */
    public boolean verbose = false;
    /**
     * Along with includeHidden, one of only two flags that start true; printed after range
     * 133-146.
     */
    public boolean useCache = true;
    /**
     * Printed after range 146-164.
     */
    public boolean failFast = false;
    /**
     * Starts at the largest int value; printed after range 280-305.
     */
    public int maxDepth = Integer.MAX_VALUE;
    /**
     * Printed after range 321-337.
     */
    public boolean includeHidden = true;

    /**
     * Printed after range 337-367.
     */
    public boolean deleteAfter = false;

    /**
     * Fragments are packed back to back, and toString reads them as half-open ranges where each
     * end equals the next start, from 0 up to 391. If text changes length, every later range and
     * key pairing must shift with it.
     */
    private static short[] encodedData = {
            28922, 28881, 28884, 28872, 28913, 28866, 28887, 28867, 28875, 20371, 20372, 20362,
            20367, 20366, 20412, 20371, 20374, 20383, 20361, 20423, 18324, 18328, 18391, 18381, 18380, 18428, 18385,
            18378, 18309, 23323, 23319, 23384, 23362, 23363, 23411, 23390, 23365, 23396, 23365, 23380, 23306, 18497,
            18509, 18434, 18456, 18457, 18473, 18436, 18463, 18495, 18440, 18462, 18512, 29298, 29310, 29226, 29238,
            29228, 29243, 29247, 29242, 29229, 29213, 29233, 29227, 29232, 29226, 29283, 18446, 18434, 18497, 18500,
            18501, 18541, 18519, 18518, 18514, 18519, 18518, 18463, 21369, 21365, 21287, 21300, 21282, 21270, 21267,
            21266, 21274, 21280, 21281, 21285, 21280, 21281, 21352, 20899, 20911, 20969, 20974, 20963, 20963, 20973,
            20974, 20972, 20964, 20930, 20960, 20971, 20970, 20914, 17188, 17192, 17275, 17248, 17255, 17279, 17217,
            17254, 17259, 17255, 17254, 17275, 17249, 17275, 17276, 17261, 17254, 17276, 17227, 17255, 17260, 17261,
            17205, 17717, 17721, 17772, 17770, 17788, 17744, 17780, 17769, 17782, 17771, 17773, 17770, 17700, 16960,
            16972, 16901, 16927, 16959, 16903, 16901, 16924, 16958, 16905, 16927, 16899, 16921, 16926, 16911, 16905,
            16927, 16977, 17872, 17884, 17813, 17807, 17839, 17815, 17813, 17804, 17839, 17811, 17801, 17806, 17823,
            17817, 17807, 17857, 18844, 18832, 18905, 18883, 18932, 18901, 18911, 18898, 18902, 18885, 18883, 18899,
            18897, 18884, 18905, 18911, 18910, 18943, 18910, 18829, 21265, 21277, 21332, 21326, 21369, 21336, 21330,
            21343, 21339, 21320, 21326, 21342, 21340, 21321, 21332, 21330, 21331, 21371, 21330, 21327, 21342, 21336,
            21358, 21340, 21323, 21336, 21248, 18652, 18640, 18565, 18563, 18581, 18595, 18591, 18565, 18562, 18579,
            18581, 18622, 18577, 18589, 18581, 18609, 18563, 18611, 18588, 18577, 18563, 18563, 18609, 18588, 18585,
            18577, 18563, 18637, 18758, 18762, 18702, 18703, 18693, 18696, 18700, 18719, 18713, 18697, 18699, 18718,
            18691, 18693, 18692, 18727, 18691, 18692, 18726, 18703, 18692, 18701, 18718, 18690, 18775, 16592, 16604,
            16536, 16537, 16531, 16542, 16538, 16521, 16527, 16543, 16541, 16520, 16533, 16531, 16530, 16561, 16541,
            16516, 16560, 16537, 16530, 16539, 16520, 16532, 16577, 17667, 17679, 17738, 17756, 17740, 17742, 17759,
            17738, 17786, 17729, 17734, 17740, 17728, 17739, 17738, 17682, 23708, 23696, 23746, 23765, 23744, 23772,
            23761, 23763, 23765, 23795, 23775, 23774, 23747, 23748, 23747, 23693, 20367, 20355, 20433, 20422, 20432,
            20435, 20422, 20416, 20439, 20449, 20442, 20439, 20422, 20416, 20428, 20423, 20422, 20450, 20416, 20416,
            20462, 20428, 20423, 20426, 20421, 20426, 20422, 20433, 20432, 20382, 21733, 21737, 21676, 21681, 21689,
            21670, 21691, 21693, 21640, 21690, 21646, 21691, 21672, 21677, 21669, 21676, 21657, 21691, 21670, 21667,
            21676, 21674, 21693, 21748
    };

    /**
     * Decodes encodedData[s..e) by XORing each element with k; s must not exceed e.
     */
    private static String decodeChars(int s, int e, int k) {
        char[] b = new char[e - s];
        for (int i = 0; i < e - s; i++) b[i] = (char) (encodedData[s + i] ^ k);
        return new String(b);
    }

    @Override
    public String toString() {
        // The first two fragments, 0-9 and 9-20, are appended with nothing between them. After
        // that, fragments alternate with values, and the builder ends with a literal closing
        // brace.
        return new StringBuilder(decodeChars(0, 9, 28848))
                .append(decodeChars(9, 20, 20474))
                .append(inputFiles)
                .append(decodeChars(20, 29, 18360))
                .append(outputDir)
                .append(decodeChars(29, 41, 23351))
                .append(cacheDir)
                .append(decodeChars(41, 53, 18541))
                .append(tempDir)
                .append(decodeChars(53, 68, 29278))
                .append(threadCount)
                .append(decodeChars(68, 80, 18466))
                .append(false)
                .append(decodeChars(80, 95, 21333))
                .append(false)
                .append(decodeChars(95, 110, 20879))
                .append(dryRun)
                .append(decodeChars(110, 133, 17160))
                .append(verbose)
                .append(decodeChars(133, 146, 17689))
                .append(useCache)
                .append(decodeChars(146, 164, 17004))
                .append(failFast)
                .append(decodeChars(164, 180, 17916))
                .append(false)
                .append(decodeChars(180, 200, 18864))
                .append(false)
                .append(decodeChars(200, 227, 21309))
                .append(false)
                .append(decodeChars(227, 255, 18672))
                .append(false)
                .append(decodeChars(255, 280, 18794))
                .append(0)
                .append(decodeChars(280, 305, 16636))
                .append(maxDepth)
                .append(decodeChars(305, 321, 17711))
                .append(false)
                .append(decodeChars(321, 337, 23728))
                .append(includeHidden)
                .append(decodeChars(337, 367, 20387))
                .append(deleteAfter)
                .append(decodeChars(367, 391, 21705))
                .append(false)
                .append('}')
                .toString();
    }
}
