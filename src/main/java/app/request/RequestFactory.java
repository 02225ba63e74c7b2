/*
 * Builds a record object from a ByteReader. It reads an unsigned short index, takes the Utf8Entry
 * at that index in the Table, and compares the entry's text with names XOR-decoded from
 * encodedNames. The first name that matches picks the record class, and several names map to
 * ValueRecord with different int arguments. A tag that matches nothing, or a constructor inside
 * the try that throws any Exception, yields a NamedNode carrying the tag.
 */
package app.request;

import app.config.Kind;
import app.functional.Function2;
import app.io.ByteReader;
import app.records.Body;
import app.records.Node;
import app.records.EntryListRecord;
import app.records.ExtRecord;
import app.records.FieldRecord;
import app.records.FixedRecord;
import app.records.GroupListRecord;
import app.records.GroupRecord;
import app.records.LabelRecord;
import app.records.LinkRecord;
import app.records.MapRecord;
import app.records.MethodRecord;
import app.records.NamedNode;
import app.records.PlainRecord;
import app.records.RefListRecord;
import app.records.ReferenceRecord;
import app.records.BaseNode;
import app.records.TextRecord;
import app.records.MethodRecord;
import app.records.ValueRecord;
import app.records.WrappedRecord;
import app.serial.Table;
import app.serial.Utf8Entry;

/**
 * A Function2 whose apply takes a ByteReader and returns a BaseNode. client and config are fixed
 * at construction and passed to the records that need them.
 */
public class RequestFactory implements Function2 {
    public final Table client;
    public final Kind config;

    @Override
    public Object apply(Object arg) {
        // arg must be a ByteReader, or the cast throws ClassCastException.
        ByteReader reader = (ByteReader) arg;
        Table client = this.client;
        Kind config = this.config;
        // The Table entry at the read index must be a Utf8Entry, or the cast throws before any
        // name is tried. Its text is the tag matched below.
        String tag = ((Utf8Entry) client.entryAt(reader.readUnsignedShort(0L))).text;
        BaseNode record;
        // Only Body receives config, and it is built outside the try, so an exception from its
        // constructor reaches the caller instead of falling back to NamedNode.
        if (decode(0, 4, 5795).equals(tag)) {
            record = new Body(reader, client, config);
        } else {
            // Names are tested in a fixed order and decoded again on every call. The slices are
            // contiguous, each starting where the previous one ended, and they run from 4 up to
            // 423.
            try {
                if (decode(4, 22, 5817).equals(tag)) {
                    return new EntryListRecord(reader);
                }
                if (decode(22, 31, 1521).equals(tag)) {
                    return new ReferenceRecord(reader, client);
                }
                if (decode(31, 44, 4813).equals(tag)) {
                    return new FieldRecord(reader, client);
                }
                if (decode(44, 59, 706).equals(tag)) {
                    return new MapRecord(reader);
                }
                if (decode(59, 69, 9982).equals(tag)) {
                    return new RefListRecord(reader, client);
                }
                if (decode(69, 84, 292).equals(tag)) {
                    return new FixedRecord(reader);
                }
                if (decode(84, 94, 9528).equals(tag)) {
                    // ValueRecord serves eight names, told apart by the int argument: they pass 0
                    // through 7, and each value is used by exactly one name.
                    return new ValueRecord(reader, 0);
                }
                if (decode(94, 119, 8138).equals(tag)) {
                    return new TextRecord(reader, client);
                }
                if (decode(119, 148, 8348).equals(tag)) {
                    return new ExtRecord(reader, client);
                }
                if (decode(148, 179, 5396).equals(tag)) {
                    return new WrappedRecord(reader, client);
                }
                if (decode(179, 206, 3189).equals(tag)) {
                    return new LabelRecord(reader, client);
                }
                if (decode(206, 240, 2739).equals(tag)) {
                    return new GroupRecord(reader, client);
                }
                if (decode(240, 276, 9855).equals(tag)) {
                    return new GroupListRecord(reader, client);
                }
                if (decode(276, 286, 9261).equals(tag)) {
                    return new ValueRecord(reader, 6);
                }
                if (decode(286, 298, 6787).equals(tag)) {
                    return new LinkRecord(reader, client);
                }
                if (decode(298, 314, 941).equals(tag)) {
                    // This name and the next one both produce a MethodRecord with the same
                    // arguments.
                    return new MethodRecord(reader, client);
                }
                if (decode(314, 331, 7680).equals(tag)) {
                    return new MethodRecord(reader, client);
                }
                if (decode(331, 353, 3169).equals(tag)) {
                    return new ValueRecord(reader, 1);
                }
                if (decode(353, 366, 6857).equals(tag)) {
                    return new PlainRecord(reader);
                }
                if (decode(366, 375, 4667).equals(tag)) {
                    return new ValueRecord(reader, 7);
                }
                if (decode(375, 383, 9806).equals(tag)) {
                    return new ValueRecord(reader, 5);
                }
                if (decode(383, 388, 2480).equals(tag)) {
                    return new ValueRecord(reader, 4);
                }
                if (decode(388, 394, 7014).equals(tag)) {
                    // Node here is the app.records type imported above.
                    return new Node(reader, client);
                }
                if (decode(394, 408, 2913).equals(tag)) {
                    return new ValueRecord(reader, 3);
                }
                if (decode(408, 423, 2043).equals(tag)) {
                    return new ValueRecord(reader, 2);
                }
            } catch (Exception e) {
            }
            // Unknown tags, and records that fail to parse, fall back to a named node
            record = new NamedNode(reader, tag);
        }
        // Reached only on the Body and NamedNode paths; every other match returns directly from
        // inside the try.
        return record;
    }

    // XOR-decodes a slice of encodedNames
    private static String decode(int start, int end, int key) {
        // start is inclusive and end is exclusive, and each short is XORed with key and cut to a
        // char, so decode(0, 4, k) yields four chars.
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; ++i) {
            chars[i] = (char)(encodedNames[start + i] ^ key);
        }
        return new String(chars);
    }

    /**
     * Holds the encoded names back to back, one slice per tag compared in apply. Each slice
     * decodes only with the key that apply passes alongside its bounds.
     */
    private static short[] encodedNames = new short[] { 5856, 5836, 5831, 5830, 5877, 5846, 5850, 5848, 5845, 5871, 5848, 5835, 5840, 5848, 5851, 5845, 5852, 5869, 5848, 5851, 5845, 5852, 1442, 1432, 1430, 1439, 1424, 1413, 1412, 1411, 1428, 4750, 4770, 4771, 4798, 4793, 4780, 4771, 4793, 4763, 4780, 4769, 4792, 4776, 654, 683, 684, 679, 652, 695, 687, 672, 679, 688, 662, 675, 672, 686, 679, 9915, 9862, 9885, 9883, 9870, 9866, 9879, 9873, 9872, 9869, 353, 330, 327, 328, 331, 343, 333, 330, 323, 361, 321, 336, 332, 331, 320, 9596, 9565, 9544, 9546, 9565, 9563, 9561, 9548, 9565, 9564, 8088, 8127, 8100, 8126, 8099, 8103, 8111, 8092, 8099, 8121, 8099, 8104, 8102, 8111, 8075, 8100, 8100, 8101, 8126, 8107, 8126, 8099, 8101, 8100, 8121, 8398, 8425, 8434, 8424, 8437, 8433, 8441, 8394, 8437, 8431, 8437, 8446, 8432, 8441, 8392, 8421, 8428, 8441, 8413, 8434, 8434, 8435, 8424, 8445, 8424, 8437, 8435, 8434, 8431, 5446, 5473, 5498, 5472, 5501, 5497, 5489, 5469, 5498, 5474, 5501, 5479, 5501, 5494, 5496, 5489, 5440, 5485, 5476, 5489, 5461, 5498, 5498, 5499, 5472, 5493, 5472, 5501, 5499, 5498, 5479, 3111, 3072, 3099, 3073, 3100, 3096, 3088, 3132, 3099, 3075, 3100, 3078, 3100, 3095, 3097, 3088, 3124, 3099, 3099, 3098, 3073, 3092, 3073, 3100, 3098, 3099, 3078, 2785, 2758, 2781, 2759, 2778, 2782, 2774, 2789, 2778, 2752, 2778, 2769, 2783, 2774, 2787, 2770, 2753, 2770, 2782, 2774, 2759, 2774, 2753, 2802, 2781, 2781, 2780, 2759, 2770, 2759, 2778, 2780, 2781, 2752, 9773, 9738, 9745, 9739, 9750, 9746, 9754, 9782, 9745, 9737, 9750, 9740, 9750, 9757, 9747, 9754, 9775, 9758, 9741, 9758, 9746, 9754, 9739, 9754, 9741, 9790, 9745, 9745, 9744, 9739, 9758, 9739, 9750, 9744, 9745, 9740, 9342, 9282, 9304, 9311, 9294, 9288, 9323, 9284, 9281, 9288, 6858, 6893, 6893, 6886, 6897, 6848, 6895, 6882, 6896, 6896, 6886, 6896, 1007, 962, 962, 985, 990, 985, 991, 972, 989, 992, 968, 985, 965, 962, 969, 990, 7745, 7790, 7790, 7791, 7796, 7777, 7796, 7785, 7791, 7790, 7748, 7781, 7782, 7777, 7797, 7788, 7796, 3117, 3086, 3074, 3072, 3085, 3127, 3072, 3091, 3080, 3072, 3075, 3085, 3076, 3125, 3096, 3089, 3076, 3125, 3072, 3075, 3085, 3076, 6810, 6845, 6824, 6826, 6818, 6788, 6824, 6841, 6813, 6824, 6827, 6821, 6828, 4712, 4674, 4693, 4687, 4691, 4702, 4687, 4690, 4696, 9757, 9773, 9775, 9762, 9775, 9757, 9767, 9769, 2531, 2515, 2513, 2524, 2513, 6955, 6921, 6914, 6931, 6922, 6915, 2860, 2830, 2821, 2836, 2829, 2820, 2865, 2816, 2818, 2826, 2816, 2822, 2820, 2834, 1974, 1940, 1951, 1934, 1943, 1950, 1976, 1943, 1946, 1928, 1928, 1974, 1946, 1938, 1941 };

    /**
     * client is used on every apply call to resolve the tag, and config reaches only Body.
     */
    public RequestFactory(Table client, Kind config) {
        this.client = client;
        this.config = config;
    }
}
