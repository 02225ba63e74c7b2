/*
 * Models a run of ints from first toward last by a fixed nonzero step, as an Iterable. The
 * constructor moves the given end onto the last value the step actually lands on, so last is
 * reachable from first whenever the run is not empty, and IntProgressionIterator relies on that to
 * stop exactly at last. Equality and hashing treat all empty progressions as one value, and
 * toString marks the direction by choosing between two separators.
 */
package app.codec8;

import java.util.Iterator;

import app.collect2.Utils;

public class IntProgression implements Iterable<Integer> {

    public final int first;
    public final int last;
    public final int step;

    @Override
    public Iterator<Integer> iterator() {
        // Each call makes a fresh iterator from the three fields, so separate loops over one
        // progression do not share a position.
        return (Iterator) (new IntProgressionIterator(this.first, this.last, this.step));
    }

    @Override
    public boolean equals(Object other) {
        // Two empty progressions are equal whatever their fields, e.g. 5..1 step 1 and 9..0 step
        // 2; non-empty ones need all three fields equal.
        return other instanceof IntProgression && (this.isEmpty() && ((IntProgression) other).isEmpty() || this.first == ((IntProgression) other).first && this.last == ((IntProgression) other).last && this.step == ((IntProgression) other).step);
    }

    @Override
    public int hashCode() {
        return this.isEmpty() ? -1 : (this.first * '\u001f' + this.last) * 31 + this.step;
    }

    public boolean isEmpty() {
        // With a negative step the run counts down, so it is empty when first is below last.
        return this.step > 0 ? this.first > this.last : this.first < this.last;
    }

    @Override
    public String toString() {
        String stepLabel = decodeText(105, 111, 20605);
        StringBuilder sb;
        int stepValue;
        if (this.step > 0) {
            sb = new StringBuilder();
            sb.append(this.first);
            sb.append(decodeText(111, 113, 21811));
            sb.append(this.last);
            sb.append(stepLabel);
            stepValue = this.step;
            return sb.append(stepValue).toString();
        } else {
            sb = new StringBuilder();
            sb.append(this.first);
            sb.append(decodeText(113, 121, 30330));
            sb.append(this.last);
            sb.append(stepLabel);
            // For a negative step the magnitude is printed, e.g. step -2 shows as 2, and the
            // separator above marks the direction; Integer.MIN_VALUE is rejected in the
            // constructor, so this negation cannot overflow.
            stepValue = -this.step;
            return sb.append(stepValue).toString();
        }
    }

    public IntProgression(int start, int endInclusive, int step) {
        if (step == 0) {
            throw new IllegalArgumentException(decodeText(83, 105, 889));
        } else if (step == Integer.MIN_VALUE) {
            // Integer.MIN_VALUE is refused because -step is used below, and negating it overflows
            // back to itself.
            throw new IllegalArgumentException(decodeText(13, 83, 8729));
        } else {
            this.first = start;
            if (step > 0) {
                if (start < endInclusive) {
                    // Pulls endInclusive down onto start plus a multiple of step. Taking
                    // floorModulo as a floor remainder, 1..9 step 3 gives floorModulo(0 - 1, 3) =
                    // 2, so last becomes 7; 1..10 step 3 gives 0 and keeps 10.
                    endInclusive -= Utils.floorModulo(Utils.floorModulo(endInclusive, step) - Utils.floorModulo(start, step), step);
                }
            } else {
                if (step >= 0) {
                    throw new IllegalArgumentException(decodeText(0, 13, 8639));
                }

                if (start > endInclusive) {
                    // Mirror of the rising case: endInclusive is raised onto the grid, e.g. 10
                    // down to 2 step -3 gives floorModulo(1 - 2, 3) = 2, so last becomes 4 and the
                    // run is 10, 7, 4.
                    endInclusive += Utils.floorModulo(Utils.floorModulo(start, -step) - Utils.floorModulo(endInclusive, -step), -step);
                }
            }

            this.last = endInclusive;
            this.step = step;
        }
    }

    private static short[] encodedChars = new short[]{
            8684, 8651, 8666, 8655, 8607, 8662, 8652, 8607,
            8645, 8666, 8653, 8656, 8593, 8778, 8813, 8828,
            8809, 8761, 8820, 8812, 8810, 8813, 8761, 8827,
            8828, 8761, 8830, 8811, 8828, 8824, 8813, 8828,
            8811, 8761, 8813, 8817, 8824, 8823, 8761, 8784,
            8823, 8813, 8759, 8788, 8784, 8791, 8774, 8783,
            8792, 8789, 8780, 8796, 8761, 8813, 8822, 8761,
            8824, 8815, 8822, 8816, 8829, 8761, 8822, 8815,
            8828, 8811, 8831, 8821, 8822, 8814, 8761, 8822,
            8823, 8761, 8823, 8828, 8830, 8824, 8813, 8816,
            8822, 8823, 8759, 810, 781, 796,
            777, 857, 788, 780, 778,
            781, 857, 795, 796, 857, 791,
            790, 791, 852, 771, 796, 779,
            790, 855, 20573, 20494, 20489, 20504,
            20493, 20573, 21789, 21789, 30298, 30238,
            30229, 30221, 30228, 30254, 30229, 30298
    };
    /**
     * Builds end - start chars, each the short at that index of encodedChars XORed with key and
     * narrowed to char.
     */
    private static String decodeText(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encodedChars[start + i] ^ key);
        }
        return new String(chars);
    }
}
