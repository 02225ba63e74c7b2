/*
 * Static helpers grouped in one class: argument checks that throw IllegalArgumentException,
 * null-tolerant equality, ordering and hashing, saturating conversion, message formatting, parsing
 * of JVM type descriptors and zero-terminated modified UTF-8, stack-trace capture, Android theme
 * and toolbar lookups, and writing code comments to a code writer. Every fixed message and name
 * fragment the methods use is read from the encodedStrings table through decode, and no method
 * writes to that table. The methods hold no other state, so they may be called in any order. Each
 * check helper returns its argument, so a call can wrap an expression.
 */
package app.util8;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import text.StringUtils;

import app.collect.Strings;

import app.node.Node;

import jadx.api.ICodeWriter;
import jadx.core.codegen.utils.CodeComment;
import jadx.core.dex.attributes.AType;
import jadx.core.dex.attributes.AttrNode;

import span.Span;

import v2.MaterialAttributes;

import fileio.a_2;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.io.UTFDataFormatException;
import java.lang.reflect.UndeclaredThrowableException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.RandomAccess;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CoreUtils {

    /**
     * Each message or fragment is a slice of this table that decode reads with a start, an
     * exclusive end and a key. The ranges used in this class run back to back from 0, so inserting
     * or removing entries shifts every later slice, and the indices of each call must be changed
     * with it.
     */
    private static short[] encodedStrings = {795, 800, 829, 827, 830, 830, 801, 828, 826, 811, 810, 878, 800, 801, 810, 811, 878,
            826, 823, 830, 811, 884, 878, 8296, 8301, 8295, 5306, 5296, 5301, 1541, 1578, 1636, 1585, 1578, 1580, 1573,
            1578, 1568, 1576, 1569, 1568, 1636, 1575, 1580, 1569, 1575, 1583, 1569, 1568, 1636, 1569, 1596, 1575, 1569,
            1588, 1584, 1581, 1579, 1578, 1636, 1579, 1575, 1575, 1585, 1590, 1590, 1569, 1568, 1642, 4289, 4342, 4347,
            4322, 4338, 4324, 4279, 4346, 4322, 4324, 4323, 4279, 4341, 4338, 4279, 4340, 4344, 4346, 4327, 4342, 4325,
            4342, 4341, 4347, 4338, 4281, 1772, 1775, 1770, 1710, 1789, 1771, 1773, 1761, 1760, 1770, 1710, 1772, 1783,
            1786, 1771, 2115, 2112, 2117, 2049, 2130, 2116, 2114, 2126, 2127, 2117, 2049, 2126, 2131, 2049, 2133, 2121,
            2120, 2131, 2117, 2049, 2115, 2136, 2133, 2116, 6085, 6086, 6083, 6023, 6085, 6110, 6099, 6082, 9921, 9842,
            9793, 9812, 9798, 9822, 9814, 9821, 9799, 9747, 9748, 9750, 9792, 9748, 9747, 9822, 9798, 9792, 9799, 9747,
            9809, 9814, 9747, 9818, 9821, 9747, 9799, 9819, 9814, 9747, 9793, 9810, 9821, 9812, 9814, 9747, 9832, 9750,
            9792, 9759, 9747, 9750, 9792, 9838, 9759, 9747, 9809, 9798, 9799, 9747, 9797, 9810, 9823, 9798, 9814, 9747,
            9796, 9810, 9792, 9737, 9747, 9750, 9815, 9757, 2592, 2588, 2577, 2644, 2567, 2564, 2577, 2583, 2589, 2578,
            2589, 2577, 2576, 2644, 2585, 2581, 2572, 2589, 2585, 2561, 2585, 2644, 2562, 2581, 2584, 2561, 2577, 2644,
            2652, 2641, 2576, 2653, 2644, 2589, 2567, 2644, 2584, 2577, 2567, 2567, 2644, 2560, 2588, 2581, 2586, 2644,
            2560, 2588, 2577, 2644, 2567, 2564, 2577, 2583, 2589, 2578, 2589, 2577, 2576, 2644, 2585, 2589, 2586, 2589,
            2585, 2561, 2585, 2644, 2562, 2581, 2584, 2561, 2577, 2644, 2652, 2641, 2576, 2653, 2650, 5182, 5133, 5144,
            5130, 5138, 5146, 5137, 5131, 5215, 5208, 5210, 5132, 5208, 5215, 5138, 5130, 5132, 5131, 5215, 5149, 5146,
            5215, 5137, 5136, 5137, 5202, 5137, 5146, 5144, 5150, 5131, 5142, 5129, 5146, 5203, 5215, 5149, 5130, 5131,
            5215, 5129, 5150, 5139, 5130, 5146, 5215, 5128, 5150, 5132, 5189, 5215, 5210, 5147, 5201, 6194, 6206, 6204,
            6271, 6198, 6206, 6206, 6198, 6205, 6196, 6271, 6194, 6206, 6204, 6204, 6206, 6207, 6271, 6195, 6192, 6178,
            6196, 6271, 6146, 6181, 6179, 6200, 6207, 6198, 6178, 2652, 2657, 2682, 2684, 2665, 2669, 2672, 2678, 2679,
            2617, 2685, 2668, 2667, 2672, 2679, 2686, 2617, 2677, 2684, 2679, 2672, 2684, 2679, 2669, 2655, 2678, 2667,
            2676, 2680, 2669, 2617, 2687, 2678, 2667, 2617, 7120, 6665, 6749, 6721, 6747, 6732, 6750, 6665, 2305, 9014,
            9056, 5868, 5783, 4691, 4703, 3923, 3936, 3957, 3943, 3967, 3959, 3964, 3942, 3890, 3893, 3895, 3937, 3893,
            3890, 3967, 3943, 3937, 3942, 3890, 3964, 3965, 3942, 3890, 3962, 3955, 3940, 3959, 3890, 3955, 3964, 3947,
            3890, 3964, 3943, 3966, 3966, 3890, 3959, 3966, 3959, 3967, 3959, 3964, 3942, 3937, 3900, 2568, 2619, 2606,
            2620, 2596, 2604, 2599, 2621, 2665, 2670, 2668, 2618, 2670, 2665, 2596, 2620, 2618, 2621, 2665, 2599, 2598,
            2621, 2665, 2593, 2600, 2623, 2604, 2665, 2600, 2599, 2608, 2665, 2599, 2620, 2597, 2597, 2665, 2604, 2597,
            2604, 2596, 2604, 2599, 2621, 2618, 2663, 8386, 8433, 8420, 8438, 8430, 8422, 8429, 8439, 8355, 8356, 8358,
            8432, 8356, 8355, 8430, 8438, 8432, 8439, 8355, 8429, 8428, 8439, 8355, 8427, 8418, 8437, 8422, 8355, 8418,
            8429, 8442, 8355, 8429, 8438, 8431, 8431, 8355, 8422, 8431, 8422, 8430, 8422, 8429, 8439, 8432, 8365, 9284,
            9335, 9314, 9328, 9320, 9312, 9323, 9329, 9253, 9250, 9248, 9334, 9250, 9253, 9320, 9328, 9334, 9329, 9253,
            9319, 9312, 9253, 9316, 9253, 9323, 9322, 9323, 9256, 9312, 9320, 9333, 9329, 9340, 9253, 9318, 9322, 9321,
            9321, 9312, 9318, 9329, 9324, 9322, 9323, 9259, 5219, 5200, 5189, 5207, 5199, 5191, 5196, 5206, 5122, 5125,
            5127, 5201, 5125, 5122, 5199, 5207, 5201, 5206, 5122, 5196, 5197, 5206, 5122, 5184, 5191, 5122, 5187, 5196,
            5122, 5195, 5196, 5201, 5206, 5187, 5196, 5185, 5191, 5122, 5197, 5188, 5122, 5206, 5211, 5202, 5191, 5122,
            5127, 5201, 5132, 9277, 9230, 9243, 9225, 9233, 9241, 9234, 9224, 9308, 9307, 9305, 9231, 9307, 9308, 9247,
            9245, 9234, 9234, 9235, 9224, 9308, 9246, 9241, 9308, 9234, 9225, 9232, 9232, 9298, 8902, 8909, 8919, 8896,
            8910, 8903, 2916, 2927, 2918, 2933, 4685, 4694, 4699, 4682, 2327, 2321, 4848, 4861, 4861, 4862, 4855, 4851,
            4860, 5410, 5409, 5408, 5417, 9382, 9377, 9403, 752, 745, 751, 738, 1362, 1353, 1358, 1363, 1365, 9033,
            9027, 9024, 9038, 9051, 4376, 4404, 4415, 4414, 4475, 4392, 4398, 4395, 4395, 4404, 4392, 4414, 4415, 4475,
            4399, 4404, 4475, 4409, 4414, 4475, 4398, 4405, 4393, 4414, 4410, 4408, 4403, 4410, 4409, 4407, 4414, 7887,
            7923, 7934, 7867, 7913, 7934, 7914, 7918, 7934, 7912, 7919, 7934, 7935, 7867, 7924, 7915, 7934, 7913, 7930,
            7919, 7922, 7924, 7925, 7867, 7922, 7912, 7867, 7925, 7924, 7919, 7867, 7912, 7918, 7915, 7915, 7924, 7913,
            7919, 7934, 7935, 7861};

    /**
     * Writes each code comment of the node on its own indented line, between two fixed
     * fragments.
     */
    public static void writeNameList(ICodeWriter metadata, AttrNode scope) {
        // Nothing is written when the node holds no code comments. Otherwise each comment starts
        // with a line break, so the output begins on a new line rather than continuing the current
        // one.
        for (CodeComment comment : scope.getAll(AType.CODE_COMMENTS)) {
            metadata.newLine();

            metadata.addIndent();
            // A three-character fragment opens each comment and the three-character fragment at
            // decode(26, 29) closes it; the indent comes first so the prefix lines up with the
            // surrounding code.
            metadata.add(decode(23, 26, 8263));

            metadata.add(comment.getComment());
            metadata.add(decode(26, 29, 5274));

        }
    }

    /**
     * first must be non-null because its class is read before anything else. Two Object arrays
     * compare element by element, recursing so nested arrays of any depth compare by content.
     * Primitive arrays of the same component type go to Arrays.equals. Any other pair, including
     * arrays of different component types such as int[] against long[], falls through to
     * first.equals(second), which for arrays is reference identity.
     */
    public static final boolean deepEquals(Object first, Object second) {
        if (first.getClass().isArray()) {
            if ((first instanceof Object[]) && (second instanceof Object[])) {
                Object[] firstArray = (Object[]) first;
                Object[] secondArray = (Object[]) second;
                // The same array reference is equal without its elements being scanned.
                if (firstArray != secondArray) {
                    if (secondArray == null) {
                        return false;
                    }
                    if (firstArray.length != secondArray.length) {
                        return false;
                    }
                    for (int i = 0; i < firstArray.length; i++) {
                        Object left = firstArray[i];
                        Object right = secondArray[i];
                        // Identical or both-null elements pass, and a null left element against a
                        // non-null right one fails. Otherwise the recursive call decides; for
                        // example, {new int[]{1}} against {new int[]{1}} is equal through the
                        // int[] branch.
                        if ((left != right) && ((left == null) || (!deepEquals(left, right)))) {
                            return false;
                        }
                    }
                }
                return true;
            }
            if ((first instanceof byte[]) && (second instanceof byte[])) {
                return Arrays.equals(((byte[]) first), ((byte[]) second));
            }
            if ((first instanceof short[]) && (second instanceof short[])) {
                return Arrays.equals(((short[]) first), ((short[]) second));
            }
            if ((first instanceof int[]) && (second instanceof int[])) {
                return Arrays.equals(((int[]) first), ((int[]) second));
            }
            if ((first instanceof long[]) && (second instanceof long[])) {
                return Arrays.equals(((long[]) first), ((long[]) second));
            }
            if ((first instanceof char[]) && (second instanceof char[])) {
                return Arrays.equals(((char[]) first), ((char[]) second));
            }
            if ((first instanceof float[]) && (second instanceof float[])) {
                return Arrays.equals(((float[]) first), ((float[]) second));
            }
            if ((first instanceof double[]) && (second instanceof double[])) {
                return Arrays.equals(((double[]) first), ((double[]) second));
            }
            if ((first instanceof boolean[]) && (second instanceof boolean[])) {
                return Arrays.equals(((boolean[]) first), ((boolean[]) second));
            }
        }
        return first.equals(second);
    }

    public static int resolveViewAttr(View v, int attr) {
        // Passes the view's context, the attribute id and the view's canonical class name to
        // MaterialAttributes.c, and returns its int unchanged.
        return MaterialAttributes.c(v.getContext(), attr, v.getClass().getCanonicalName());
    }

    public static int blendColors(int background, int over, float f) {
        // The overlay's own alpha is scaled by f and rounded; for example, alpha 200 with f 0.5
        // gives 100. That alpha goes with over to a_2.c, and its result goes with background to
        // a_2.a.
        int alpha = Math.round(((float) Color.alpha(over)) * f);
        return a_2.a(a_2.c(over, alpha), background);
    }

    public static String formatMessage(String template, Object ... arguments) {
        // A null template becomes the text String.valueOf gives for null rather than failing.
        template = String.valueOf(template);
        // The loop replaces each entry of the caller's arguments array with its string form, so
        // the array holds strings after the call.
        for (int index = 0; index < arguments.length; index++) {
            Object argument = arguments[index];
            try {
                argument = String.valueOf(argument);
            } catch (Exception e) {
                String identity = argument.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(argument));
                Logger.getLogger(decode(339, 369, 6225)).log(Level.WARNING, decode(369, 404, 2585) + identity, e);
                argument = decode(404, 405, 7148) + identity + decode(405, 412, 6697) + e.getClass().getName() + decode(412, 413, 2367);
            }
            arguments[index] = argument;
        }
        // The builder is sized for the template plus 16 characters per argument; for example, a
        // 20-character template with 3 arguments starts at 68.
        int capacity = (template.length() + (16 * arguments.length));
        StringBuilder builder = new StringBuilder(capacity);
        int start = 0;
        int argumentIndex = 0;
        for (; argumentIndex < arguments.length; argumentIndex++) {
            // Each pass finds the next two-character placeholder from start, then copies the text
            // before it followed by one argument; start then skips the 2 marker characters. When
            // the markers run out, the loop breaks with argumentIndex at the first unused
            // argument.
            int placeholder = template.indexOf(decode(413, 415, 8979), start);
            if (placeholder == -1) {
                break;
            }
            builder.append(template, start, placeholder);
            builder.append(arguments[argumentIndex]);
            start = placeholder + 2;
        }
        // Markers beyond the last argument stay as literal text. For example, with one marker and
        // three arguments, the first argument fills the marker, the search for a second marker
        // fails, and the other two arguments go into the trailing list.
        builder.append(template, start, template.length());
        // Arguments without a placeholder are appended in a trailing bracketed list.
        if (argumentIndex < arguments.length) {
            // The trailing list opens with a two-character fragment, puts a two-character
            // separator before each later argument and closes with ']'.
            builder.append(decode(415, 417,  5836));
            builder.append(arguments[argumentIndex]);
            int rest = (argumentIndex + 1);
            while (rest < arguments.length) {
                builder.append(decode(417, 419, 4735));
                builder.append(arguments[rest]);
                rest++;
            }
            builder.append(']');
        }
        return builder.toString();
    }

    public static <T> T[] checkNonEmptyElementsNotNull(T[] array, String name) {
        // A null array fails in checkNotNull first. An empty array fails after that with its own
        // message, and a non-empty one fails at its first null element.
        checkNotNull(array, name);
        if (((array.length) != 0)) {
            int index = 0;

            while (index < array.length) {
                if ((array[index]) == null) {
                    throw new IllegalArgumentException(String.format(decode(511, 557, 8323), name));
                }

                index++;
            }

            return array;
        }

        throw new IllegalArgumentException(String.format(decode(557,602, 9221), name));
    }

    public static <T> T checkNotInstanceOf(Class<T> SelectedClassKey, Object constants, String constraints) {
        // isInstance on a primitive class never matches a value, so primitive types are first
        // mapped to their wrapper classes. For example, int.class becomes Integer.class, so an
        // Integer value is caught.
        Class boxedClass = SelectedClassKey;
        if (SelectedClassKey.isPrimitive()) {
            if (SelectedClassKey == boolean.class) {
                boxedClass = Boolean.class;
            } else if (SelectedClassKey == char.class) {
                boxedClass = Character.class;
            } else if (SelectedClassKey == byte.class) {
                boxedClass = Byte.class;
            } else if (SelectedClassKey == short.class) {
                boxedClass = Short.class;
            } else if (SelectedClassKey == int.class) {
                boxedClass = Integer.class;
            } else if (SelectedClassKey == long.class) {
                boxedClass = Long.class;
            } else if (SelectedClassKey == float.class) {
                boxedClass = Float.class;
            } else if (SelectedClassKey == double.class) {
                boxedClass = Double.class;
            }
        }

        // Throws when the value is an instance of the boxed type, naming the given description and
        // the type's canonical name. Any other value, including null, is returned through an
        // unchecked cast.
        if (boxedClass.isInstance(constants)) {
            throw new IllegalArgumentException(String.format(decode(602, 651, 5154), constraints, SelectedClassKey.getCanonicalName()));
        }

        return (T) constants;
    }

    public static RuntimeException unexpectedClassException(Node node) {
        // The exception is returned, not thrown, so the caller writes throw. Its message is a
        // fixed prefix followed by the node's runtime class name.
        String name = node.getClass().getName();
        return new IllegalStateException(StringUtils.concat(decode(0, 23,  846), name));
    }


    // Decodes a string stored XOR-masked in the encodedStrings table.
    private static String decode(int start, int end, int key) {
        // end is exclusive, so the result has end - start characters; for example, decode(413,
        // 415, key) gives two. Each entry is combined with the key and cut to a char.
        char[] decoded = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            decoded[i] = (char) (encodedStrings[start + i] ^ key);
        }
        return new String(decoded);
    }


    public static RuntimeException asRuntimeException(Throwable throwable) {
        // Unchecked exceptions are returned as they are. Checked exceptions and Errors are wrapped
        // in UndeclaredThrowableException with a fixed message and the original as cause, and the
        // caller throws the result.
        if ((throwable instanceof RuntimeException)) {
            return ((RuntimeException) throwable);
        }
        return new UndeclaredThrowableException(throwable, decode(29, 69, 1604));
    }

    public static int compareInts(int first, int second) {
        // Plain comparisons are used instead of subtraction, which would overflow:
        // Integer.MIN_VALUE minus 1 wraps to a positive difference, while here the result is -1.
        int result = first < second ? -1 : first > second ? 1 : 0;

        return result;
    }


    public static int compareComparables(Object first, Object second) {
        int result;
        // The same reference, including two nulls, compares as 0, and null sorts before any
        // non-null value.
        if (first != second) {
            if (first == null) {
                result = -1;
            } else if (second == null) {
                result = 1;
            } else {
                Class firstClass = first.getClass();
                Class secondClass = second.getClass();
                // The comparison is done by whichever value's class is the same as, or a supertype
                // of, the other's, so compareTo never receives an argument outside its own class
                // hierarchy. Two unrelated classes, such as an Integer and a String, throw.
                if (Comparable.class.isInstance(first) && firstClass.isAssignableFrom(secondClass)) {
                    result = ((Comparable) first).compareTo(second);
                } else if (Comparable.class.isInstance(second) && secondClass.isAssignableFrom(firstClass)) {
                    // signum keeps the reversed result in -1..1, so negating it cannot overflow
                    // when compareTo returns Integer.MIN_VALUE.
                    result = -Integer.signum(((Comparable) second).compareTo(first));
                } else {
                    throw new IllegalArgumentException(decode(69, 95, 4247));
                }
            }
        } else {
            result = 0;
        }
        return result;
    }

    // Reads a zero-terminated modified UTF-8 string (one to three bytes per char).
    public static String readModifiedUtf8(ByteBuffer buffer, StringBuilder builder) throws UTFDataFormatException {
        while (true) {
            // Bytes are masked to 0..255. The loop needs a zero byte to end, and reading past the
            // buffer's limit raises BufferUnderflowException. Characters are appended to the given
            // builder, and its whole content, including anything already in it, is returned.
            char current = (char) (buffer.get() & 0xff);
            if (current == '\0') {
                break;
            }

            // ASCII bytes are used directly. A lead byte 110xxxxx takes one continuation byte and
            // 1110xxxx takes two; a stray continuation byte or a four-byte lead is rejected.
            if (current >= '\u0080') {
                if ((current & 0xe0) == 0xc0) {
                    int second = (buffer.get() & 0xff);
                    if ((second & 0xc0) != 0x80) {
                        throw new UTFDataFormatException(decode(95, 110, 1678));
                    }

                    // For example, bytes C3 A9 give (0x03 << 6) | 0x29 = 0xE9. The two-byte form
                    // C0 80 yields char 0, which is appended rather than ending the string,
                    // because only a single zero byte terminates it.
                    current = (char) (((current & 0x1f) << 6) | (second & 0x3f));
                } else if ((current & 0xf0) == 0xe0) {
                    int second = (buffer.get() & 0xff);
                    int third = (buffer.get() & 0xff);
                    if ((second & 0xc0) != 0x80 || (third & 0xc0) != 0x80) {
                        throw new UTFDataFormatException(decode(110, 134,  2081));
                    }

                    // Three bytes carry 4 + 6 + 6 = 16 bits. For example, E2 82 AC give (0x2 <<
                    // 12) | (0x02 << 6) | 0x2C = 0x20AC.
                    current = (char) (((current & 0x0f) << 12) | ((second & 0x3f) << 6) | (third & 0x3f));
                } else {
                    throw new UTFDataFormatException(decode(134, 142,6055));
                }
            }

            builder.append(current);
        }

        return builder.toString();
    }

    public static <T> boolean nullSafeEquals(T value, T other) {
        // Two nulls are equal, and a null value against a non-null other is not; otherwise the
        // value's equals decides.
        boolean equal = value == null ? other == null : value.equals(other);
        return equal;
    }

    public static int indexOfStartAtLeast(List<Span> list, int startWith, int end) {
        // Scans linearly from startWith, which must be non-negative, and returns the first index
        // whose span begins at or past end. For example, spans starting at 0, 5 and 9 with
        // startWith 0 and end 6 give 2; -1 means no span qualifies.
        for (int index = startWith; index < list.size(); index++) {
            if (list.get(index).start >= end) {
                return index;
            }
        }

        return -1;
    }

    public static int resolveThemeInt(Context context, int attr, int defaultValue) {
        int result = defaultValue;
        // The attribute's raw data field is returned when MaterialAttributes.a yields a value; a
        // null result falls back to defaultValue.
        TypedValue value = MaterialAttributes.a(context, attr);
        if (value != null) {
            result = value.data;
        }

        return result;
    }

    public static String stackTraceToString(Throwable throwable) {
        // A null throwable fails here with IllegalArgumentException before any stream is made.
        checkNotNull(throwable, decode(142, 143, 9909));
        try {
            // 1024 bytes is only the starting size; the stream grows for longer traces.
            ByteArrayOutputStream stream = new ByteArrayOutputStream(1024);
            Throwable failure;

            try {
                PrintWriter printWriter = new PrintWriter(stream);

                String trace;
                try {
                    throwable.printStackTrace(printWriter);
                    printWriter.flush();
                    stream.flush();
                    // Both writers are flushed before reading, so the buffered trace reaches the
                    // byte stream; the text is then passed through Strings.trimEnd.
                    trace = Strings.trimEnd(stream.toString());
                } catch (Throwable printFailure) {
                    // When printing fails, any failure while closing the writer is attached as
                    // suppressed, and the original is rethrown to the handler below, which also
                    // closes the stream. Each failure path ends at the throwable.toString()
                    // fallback rather than propagating.
                    failure = printFailure;

                    try {
                        printWriter.close();
                    } catch (Throwable closeFailure) {
                        failure.addSuppressed(closeFailure);
                    }

                    throw failure;
                }

                printWriter.close();
                stream.close();
                return trace;
            } catch (Throwable writeFailure) {
                failure = writeFailure;

                try {
                    stream.close();
                } catch (Throwable closeFailure) {
                    failure.addSuppressed(closeFailure);
                }

            }
        } catch (Throwable ignored) {
            return throwable.toString();
        }

        return throwable.toString();
    }

    public static TextView findTitleTextView(Toolbar toolbar, CharSequence title) {
        // Only direct children are checked. The first TextView whose text matches the title by
        // content, through TextUtils.equals (which accepts nulls), is returned, or null when none
        // matches.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if ((child instanceof TextView)) {
                TextView textView = ((TextView) child);
                if (TextUtils.equals(textView.getText(), title)) {
                    return textView;
                }
            }
        }

        return null;
    }

    public static int setHashCode(Set<?> set) {
        // The hash is the sum of the element hash codes, with null counted as 0, as java.util.Set
        // specifies. It is therefore independent of iteration order, and equal sets hash alike.
        // For example, the Integers {1, 2} give 3, and large sums wrap on overflow.
        int hash = 0;
        for (Object element : set) {
            int elementHash = element != null ? element.hashCode() : 0;
            elementHash += hash;
            hash = elementHash;
        }

        return hash;
    }

    public static int checkIndexInRange(int fromIndex, int toIndex, int value, String description) {
        // Bounds are inclusive at both ends and must not be reversed: from 0 to 10 accepts 0 and
        // 10 and rejects 11. The reversed-bounds message takes toIndex first, then fromIndex.
        if (toIndex < fromIndex) {
            throw new IllegalArgumentException(String.format(decode(206, 285, 2676), toIndex, fromIndex));
        }

        if (value < fromIndex || value > toIndex) {
            throw new IllegalArgumentException(String.format(decode(143, 206, 9779), description, fromIndex, toIndex, value));
        }

        return value;
    }

    public static int checkNonNegative(int num, String description) {
        if (num < 0) {
            // Zero passes; the message is formatted with the description and the offending value.
            throw new IllegalArgumentException(String.format(decode(285, 339, 5247), description, num));
        }

        return num;
    }

    public static <T extends Iterable<?>> T checkIterableElementsNotNull(T iterable, String description) {
        checkNotNull(iterable, description);
        // Random-access lists are read by index with the size taken once, which avoids an
        // iterator; other iterables are walked with for-each. Both paths use the same message, and
        // an empty iterable passes.
        if ((iterable instanceof List) && (iterable instanceof RandomAccess)) {
            List list = (List) iterable;
            int size = list.size();
            for (int i = 0; i < size; ++i) {
                if (list.get(i) == null) {
                    throw new IllegalArgumentException(String.format(decode(419,465,3858), description));
                }
            }
        } else {
            for (Object element : iterable) {
                if (element == null) {
                    throw new IllegalArgumentException(String.format(decode(419,465,3858), description));
                }
            }
        }

        return iterable;
    }

    public static <T> T[] checkArrayElementsNotNull(T[] array, String description) {
        checkNotNull(array, description);

        // Unlike checkNonEmptyElementsNotNull, an empty array passes here.
        for (Object item : array) {
            if (item == null) {
                throw new IllegalArgumentException(String.format(decode(465,511,2633), description));
            }
        }

        return array;
    }

    public static <T> T checkNotNull(T value, String description) {
        if (value == null) {
            // Null is reported with IllegalArgumentException rather than NullPointerException,
            // with the message formatted using the description.
            throw new IllegalArgumentException(String.format(decode(651,680,9340), description));
        }
        return value;
    }

    public static int toIntSaturated(long num) {
        int result;
        // Values outside the int range clamp to the nearest bound instead of wrapping: 3000000000L
        // gives Integer.MAX_VALUE, where a plain cast would give -1294967296.
        if (num > 2147483647L) {
            result = Integer.MAX_VALUE;
        } else if (num < -2147483648L) {
            result = Integer.MIN_VALUE;
        } else {
            result = ((int) num);
        }

        return result;
    }


    // Turns a JVM type descriptor into its simple name; arrays get one suffix per dimension.
    public static String getSimpleNameFromDescriptor(String descriptor) {
        // Null and empty descriptors give an empty string rather than an error; an unrecognised
        // first character throws UnsupportedOperationException.
        if ((descriptor == null) || (descriptor.isEmpty())) {
            return "";
        }

        switch (descriptor.charAt(0)) {
            // Each primitive code maps to a fixed name from the table.
            case 'F': return decode(719,724,9007);
            case 'V': return decode(710,714,646);
            case 'S': return decode(714,719,1313);
            case 'I': return decode(707,710,9423);
            case 'J': return decode(703,707,5454);
            case 'Z': return decode(696,703,4754);
            case 'B': return decode(690,694,4655);
            case 'C': return decode(686,690,2823);
            case 'D': return decode(680,686,8866);
            case 'L': {
                // The package path and the trailing semicolon are cut off. In "Ljava/lang/String;"
                // the last slash is at 10, so substring(11, 17) gives "String"; "LFoo;" has no
                // slash and gives "Foo".
                int slashIndex = descriptor.lastIndexOf('/');
                return descriptor.substring(slashIndex < 0 ? 1 : slashIndex + 1, descriptor.length() - 1);
            }
            case '[': {
                int arrayIndex = 1;
                // The count of leading brackets is the number of dimensions; for example, "[[I"
                // stops at 2. The rest is resolved recursively, and a two-character suffix is
                // appended once per dimension.
                while (arrayIndex < descriptor.length() && descriptor.charAt(arrayIndex) == '[') {
                    ++arrayIndex;
                }

                StringBuilder builder = new StringBuilder();
                builder.append(getSimpleNameFromDescriptor(descriptor.substring(arrayIndex)));
                for (int i = 0; i < arrayIndex; i++) {
                    builder.append(decode(694,696,2380));
                }
                return builder.toString();
            }
            default:
                throw new UnsupportedOperationException();
        }
    }

    /** The position of a 1-based kind number among its kinds (kind 1 is at 0). */
    public static int ordinal(int kind) {
        // There is no range check; kind 3 gives 2.
        return kind - 1;
    }

    /** Whether a conversion of this kind happens without a cast: identity (1) or widening (2). */
    public static boolean isAllowed(int kind) {
        // Any other kind number, including 0 and negatives, gives false.
        return kind == 1 || kind == 2;
    }

    /** The error for a value that none of the branches of a complete switch handles. */
    public static IllegalStateException noWhenBranchMatched() {
        // It carries no message, and the caller throws it.
        return new IllegalStateException();
    }

    public static IllegalStateException createIllegalStateException() {
        // Both factories return, rather than throw, an exception with a fixed message from the
        // table.
        return new IllegalStateException(decode(724,755, 4443));
    }

    public static UnsupportedOperationException createUnsupportedOperationException() {
        return new UnsupportedOperationException(decode(755,796, 7835));
    }
}
