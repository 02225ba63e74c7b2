/*
 * Defines ordered version markers, each a numeric code plus flags and an optional label, and keeps
 * a static registry of every labelled instance. The static blocks create a fixed series with codes
 * 45 to 59; some are held in named fields and others only in the registry, and INSERT_CASTS is
 * then pointed at FIRST. Ordering compares code first and uses flags only when codes are equal.
 */
package app.config;

import androidx.appcompat.widget.x_2;

import codec2.Formatter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A small comparable record of a code, flags and an optional label; labelled instances
 * register themselves on creation.
 */
public class Kind {
    private static short[] scrambled = new short[]{12189, 12162, 12188, 10916, 10939, 10919, 5112, 5095, 5114, 3276, 3283, 3273, 7204, 1156, 5680, 11813, 1622, 2891, 2890, 1679, 1679, 1798, 1797, 4409, 4411, 5529, 5532, 8126, 8122, 4555, 4694, 4692, 4675, 30682, 20695, 20703, 20669, 20630, 20609, 20630, 20695, 21124, 19626, 19706, 19704, 19695, 19708, 19683, 19695, 19709};
    private static String decode(int start, int end, int mask) {
        char[] script = new char[end-start];
        for (int i = 0; i < end-start; ++i) {
            script[i] = (char)(scrambled[start+i] ^ mask);
        }
        return new String(script);
    }

    /**
     * LinkedHashMap keeps registration order; keys are built from the label plus an optional flag
     * suffix, so a later instance with the same label and flags overwrites the earlier entry.
     */
    public final static Map<String, Kind> registry = new LinkedHashMap<>();
    /**
     * Static initializers run in declaration order, so NONE is created and registered before any
     * instance made in the static block.
     */
    public static Kind NONE = new Kind(45, 3, Kind.decode(0, 3, 12204));
    public static Kind FIRST;
    public static Kind SECOND;
    public static Kind THIRD;
    public static Kind FOURTH;
    public static Kind FIFTH;
    public static Kind SIXTH;
    public static Kind SEVENTH;
    public static Kind EIGHTH;
    public static Kind NINETH;

    public final int code;
    public final int flags;
    public final String label;

    static {
        new Kind(46, 0, Kind.decode(3, 6, 10901));
        new Kind(47, 0, Kind.decode(6, 9, 5065));
        new Kind(48, 0, Kind.decode(9, 12, 3325));
        FIRST = new Kind(49, 0, Kind.decode(12, 13, 7185));
        SECOND = new Kind(50, 0, Kind.decode(13, 14, 1202));
        THIRD = new Kind(51, 0, Kind.decode(14, 15, 5639));
        FOURTH = new Kind(52, 0, Kind.decode(15, 16, 11805));
        FIFTH = new Kind(53, 0, Kind.decode(16, 17, 1647));
        SIXTH = new Kind(54, 0, Kind.decode(17, 19, 2938));
        new Kind(55, 0, Kind.decode(19, 21, 1726));
        SEVENTH = new Kind(56, 0, Kind.decode(21, 23, 1847));
        // Same code and label as SEVENTH but with flags 65535, so it ranks above SEVENTH in
        // isAtLeast and is stored under a separate registry key that carries the extra suffix.
        new Kind(56, 65535, Kind.decode(21, 23, 1847));
        EIGHTH = new Kind(57, 0, Kind.decode(23, 25, 4360));
        NINETH = new Kind(58, 0, Kind.decode(25, 27, 5544));
        new Kind(58, 65535, Kind.decode(25, 27, 5544));
        new Kind(59, 0, Kind.decode(27, 29, 8079));
    }

    public Kind(int code, int flags, String label) {
        this.code = code;
        this.flags = flags;
        this.label = label;
        // Registration happens in the constructor, so every labelled instance is added whenever
        // and wherever it is built, while instances with a null label are never registered; the
        // key is a decoded prefix plus the label, plus a decoded suffix when flags is 65535.
        if (label!=null) registry.put(Formatter.concat(Kind.decode(29, 30, 4513), label).append(flags == 65535 ? Kind.decode(30, 33, 4646) : "").toString(), this);
    }

    public boolean isBelow(Kind other) {
        return !this.isAtLeast(other);
    }

    /**
     * Code decides first and flags only break ties; for SEVENTH (56, 0) against its twin (56,
     * 65535) the codes tie and 0 >= 65535 is false, so SEVENTH is below its twin.
     */
    public boolean isAtLeast(Kind other) {
        if (this.code < other.code) return false;
        else if (this.code > other.code) return true;
        else {
            return this.flags >= other.flags;
        }
    }

    @Override
    public String toString() {
        // Builds code, a decoded separator and flags, then the label wrapped in decoded delimiters
        // when one is present, then a decoded marker when flags is 65535.
        return androidx.activity.result.a_2.a("").append(this.code).append(Kind.decode(33, 34, 30708)).append(this.flags)
                .append(this.label == null ? "" : x_2.a(androidx.activity.result.a_2.a(Kind.decode(34, 41, 20727)), this.label, Kind.decode(41, 42, 21165)))
                .append(this.flags == 65535 ? Kind.decode(42, 50, 19594) : "").toString();
    }

    /** The first version with generic signatures; classes below it get casts inserted. */
    public static Kind INSERT_CASTS;

    static {
        INSERT_CASTS = FIRST;
    }

    /** True when this version is below the other. */
    public boolean hasFlag(Kind other) {
        return this.isBelow(other);
    }

    /** True when this version is the other or later. */
    public boolean supports(Kind other) {
        return this.isAtLeast(other);
    }
}
