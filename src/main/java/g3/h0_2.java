package g3;

import java.util.Comparator;

/**
 * The natural ordering of comparable values; g is the one instance.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public final class h0_2 implements Comparator<Comparable> {
    public static final h0_2 g = new h0_2();

    private h0_2() {
    }

    @Override
    public int compare(Comparable left, Comparable right) {
        return left.compareTo(right);
    }
}
