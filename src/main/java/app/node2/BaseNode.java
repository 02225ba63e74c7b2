/*
 * Bounded integer counter node: value starts at initial and moves one step at a time, never past
 * min or max through increment or decrement. toString renders min, max, initial, the current
 * value, tag and the optional label, with its text fragments decoded from encodedChars. Subclasses
 * override accept to pick their own NodeVisitor callback, and some replace toString outright.
 * toString reads the value through getValue, so an override of getValue changes the rendered text
 * too.
 */
package app.node2;

import androidx.appcompat.widget.x_2;

// Node holding a value that moves between min and max.
public abstract class BaseNode implements Node {

    /**
     * Character data for decodeString: each text fragment is a slice of this array that is XORed
     * with its own key.
     */
    private static short[] encodedChars = {
            22043, 22029, 22025, 22030, 22025, 22029, 22017, 22028,
            22093, 22028, 22025, 22030, 22021, 22093, 22019, 22031,
            22037, 22030, 22036, 22109, 20931, 20943, 20866, 20878,
            20887, 20870, 20866, 20878, 20867, 20930, 20867, 20870,
            20865, 20874, 20930, 20876, 20864, 20890, 20865, 20891,
            20946, 21131, 21127, 21198, 21193, 21198, 21203, 21198,
            21190, 21195, 21130, 21195, 21198, 21193, 21186, 21130,
            21188, 21192, 21202, 21193, 21203, 21146, 22621, 22609,
            22557, 22552, 22559, 22548, 22620, 22546, 22558, 22532,
            22559, 22533, 22604, 18218, 18214, 18289, 18275, 18287,
            18273, 18286, 18290, 18235, 19124, 19128, 19188, 19193,
            19194, 19197, 19188, 19109, 19135, 24123, 24161, 23594
    };
    /**
     * Minimum allowed value.
     */
    public final int min;
    /**
     * Maximum allowed value.
     */
    public int max;
    /**
     * Initial value.
     */
    public int initial;
    /**
     * Current value.
     */
    public int value;
    /**
     * Tag value.
     */
    public final int tag;
    /**
     * Optional label.
     */
    public final String label;

    @Override
    public String toString() {
        // The label section is added only when label is non-null; otherwise a one-character
        // fragment closes the text.
        return androidx.activity.result.a_2.a(decodeString(0, 20, 22112)).append(min).append(decodeString(20, 41, 20975)).append(max)
                .append(decodeString(41, 62, 21159)).append(initial).append(decodeString(62, 75, 22641)).append(getValue()).append(decodeString(75, 84, 18182))
                .append(tag).append(label != null ? x_2.a(androidx.activity.result.a_2.a(decodeString(84, 93, 19096)), label, decodeString(93, 95, 24092)) : decodeString(95, 96, 23639)).toString();
    }

    /**
     * Parameter order is min, initial, max, tag, label, and the subclasses shown forward their own
     * arguments in position. Nothing checks min <= initial <= max, so value can start outside the
     * bounds, and increment and decrement then only move it back toward the range.
     */
    public BaseNode(int min, int initial, int max, int tag, String label) {
        this.min = min;
        this.max = max;
        this.value = initial;
        this.initial = initial;
        this.tag = tag;
        this.label = label;
    }

    /**
     * Builds end - start chars, each from encodedChars[start + k] XORed with key and narrowed to
     * char; decodeString(0, 20, 22112) yields 20 chars. If end < start it throws
     * NegativeArraySizeException, and if end is past the array it throws
     * ArrayIndexOutOfBoundsException.
     */
    private static String decodeString(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int k = 0; k < end - start; k++) {
            chars[k] = (char) (encodedChars[start + k] ^ key);
        }
        return new String(chars);
    }

    @Override
    public void accept(NodeVisitor v) {
        v.visitBase(this);
    }

    public int getValue() {
        return value;
    }

    // Lowers value by one unless it is already at min; returns whether it changed.
    public boolean decrement(boolean abort) {
        // With min 0 and value 1, one call gives 0 and true, and a second call returns false and
        // leaves value at 0.
        if (value <= min) return false;
        value--;
        return true;
    }

    // Raises value by one unless it is already at max; returns whether it changed.
    public boolean increment(boolean abort) {
        if (value >= max) return false;
        value++;
        return true;
    }
}
