/*
 * Builds the shared formatter instances once, when the class loads. One MemberFormatter is made
 * per Dialect constant, with names assembled from the encoded table. defaultFormatter is taken
 * from that array, compactFormatter is a ClassPrinter, and fullFormatter is a MemberFormatter made
 * with its no-argument constructor. The list view from ArrayUtils is read back through its backing
 * array rather than copied.
 */
package app.format2;

import app.node.Dialect;
import app.collect.ArrayUtils;
import app.format3.DefaultLabel;

import java.util.List;

public final class Formatters {
    private static short[] encoded = {4386, 4377, 4372, 4357, 4355, 4367, 4356, 4357, 4416, 4385, 4403, 4404, 4416, 4424,
            4405, 4366, 4367, 4368, 4372, 4361, 4365, 4361, 4378, 4357, 4356, 4425, 2399, 2404, 2409, 2424, 2430, 2418,
            2425, 2424, 2365, 2396, 2382, 2377, 2365, 2357, 2379, 2428, 2415, 2420, 2428, 2431, 2417, 2424, 2365, 2382,
            2413, 2417, 2420, 2409, 2409, 2420, 2419, 2426, 2356, 10275, 10264, 10261, 10244, 10242, 10254, 10245,
            10244, 10305, 10272, 10290, 10293, 10305, 10313, 10272, 10247, 10261, 10244, 10259, 10305, 2693};

    public static final DefaultLabel empty;
    public static final BaseFormatter compactFormatter;
    public static final BaseFormatter defaultFormatter;
    public static final BaseFormatter fullFormatter;

    static {
        Dialect[] dialects = Dialect.values();
        MemberFormatter[] formatters = new MemberFormatter[dialects.length];
        // Slot 0 is the one disabled formatter, and it uses the first dialect, so at least one
        // Dialect constant must exist or this throws ArrayIndexOutOfBoundsException.
        formatters[0] = new MemberFormatter(decode(0, 26, 4448),
                false,
                dialects[0]
        );

        String name = decode(26, 59, 2333);
        // Slot i pairs the name computed in the previous pass with dialects[i - 1]. With dialects
        // A, B and C, slot 1 gets the initial name with A, and slot 2 gets a name built from A's
        // constant name with B, so the last dialect is never paired here.
        for (int i = 1; i < dialects.length; i++) {
            formatters[i] = new MemberFormatter(name, true, dialects[i - 1]);
            name = androidx.activity.result.a_2.a(decode(59, 79, 10337))
                    .append(dialects[i - 1].name())
                    .append(decode(79, 80, 2732))
                    .toString();
        }

        List styleFormatters = ArrayUtils.asList(formatters);

        empty = new DefaultLabel();
        compactFormatter = new ClassPrinter();
        // This cast relies on ArrayUtils.asList returning an ArrayView whose backing array
        // can be read directly.
        ArrayUtils.ArrayView backed = (ArrayUtils.ArrayView) styleFormatters;
        Object[] array = backed.array;
        // defaultFormatter is the disabled, dialect-0 formatter from slot 0.
        defaultFormatter = (BaseFormatter) array[0];
        fullFormatter = new MemberFormatter();

        // Each backing element is cast to BaseFormatter, which works because every slot was filled
        // with a MemberFormatter above.
        BaseFormatter[] temp = new BaseFormatter[array.length];
        for (int i = 0; i < temp.length; i++) {
            temp[i] = (BaseFormatter) backed.array[i];
        }
        ArrayUtils.asList(new BaseFormatter[]{
                empty,
                fullFormatter,
                defaultFormatter});
        ArrayUtils.asList(temp);
    }

    // Decodes a slice of the XOR-encoded string table.
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encoded[start + i] ^ key);
        }
        return new String(chars);
    }
}
