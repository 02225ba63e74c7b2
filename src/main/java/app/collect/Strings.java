/*
 * Gathers string helpers for comparison, escaping, splitting and trimming. Case-aware comparisons
 * meet in regionMatches, which startsWith, endsWith and startsWithIgnoreCase call with a
 * CaseSensitivity, while equalsWith picks a StringEquivalence from comparators by that same enum.
 * Escaping is driven by needsEscape, which escape, escapeChar and quoteChar consult for each
 * character before choosing an escape sequence. Argument checks go through CoreUtils before any
 * work is done.
 */
package app.collect;

import app.util8.CoreUtils;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Utilities for strings.
 */
public final class Strings {

    /**
     * equalsWith indexes this array by CaseSensitivity ordinal, so the entry order must match the
     * order of that enum's constants.
     */
    public static final StringEquivalence[] comparators = {
        StringEquivalence.CASE_SENSITIVE,
        StringEquivalence.CASE_INSENSITIVE
    };

    public static boolean endsWith(CharSequence str, CharSequence substr) {
        CoreUtils.checkNotNull(str, decodeString(0, 5, 4364));

        int last = str.length();
        int substrCount = substr.length();

        // A suffix longer than str cannot match. Otherwise the tail is compared. Example: "abcde"
        // and "de" give last 5 and substrCount 2, so characters are compared from position 3.
        if (last - substrCount < 0) {
            return false;
        } else {
            return regionMatches(str, last - substrCount, substr, 0, substrCount, CaseSensitivity.CASE_SENSITIVE);
        }
    }

    public static boolean equals(String str, String other) {
        return StringEquivalence.CASE_SENSITIVE.equivalent(str, other);
    }

    public static boolean equalsWith(String str, String other, CaseSensitivity mode) {
        Equivalence<String> eq = comparators[mode.ordinal()];

        return eq.equivalent(str, other);
    }

    public static String escape(String str, boolean inStringLiteral, boolean unicode) {
        // The builder is created lazily. Without quoting and with nothing to escape it stays null,
        // and the original string is returned unchanged. A null input also comes back as null.
        StringBuilder sb = null;

        if (str != null) {
            if (inStringLiteral) {
                sb = new StringBuilder(str.length());

                sb.append('"');
            }

            int length = str.length();

            for (int i = 0; i < length; i++) {
                char ch = str.charAt(i);

                if (!needsEscape(ch, inStringLiteral, unicode)) {
                    if (sb != null) {
                        sb.append(ch);
                    }
                } else {
                    if (sb == null) {
                        sb = new StringBuilder();

                        // On the first character that needs escaping, the untouched prefix before
                        // it is copied in one step.
                        if (i != 0) {
                            sb.append(str, 0, i);
                        }
                    }

                    switch (ch) {
                    // This case and the default case append a full replacement and skip the
                    // backslash-plus-letter step below with continue.
                    case '\0':
                        sb.append(decodeString(76, 82, 886));

                        continue;
                    case '\b':
                        ch = 'b';
                        break;
                    case '\t':
                        ch = 't';
                        break;
                    case '\n':
                        ch = 'n';
                        break;
                    case 12:
                        ch = 'f';
                        break;
                    case '\r':
                        ch = 'r';
                        break;
                    case '"':
                        ch = '"';
                        break;
                    case '\\':
                        ch = '\\';
                        break;
                    default:
                        sb.append(String.format(decodeString(68, 76, 6663), (int)ch));

                        continue;
                    }

                    // Every other escaped character becomes a backslash plus a letter. Example
                    // with quoting on: a, tab, b becomes quote, a, backslash, t, b, quote.
                    sb.append('\\');
                    sb.append(ch);
                }
            }

            if (inStringLiteral) {
                sb.append('"');
            }
        }

        if (sb == null) {
            return str;
        } else {
            return sb.toString();
        }
    }

    public static String escapeChar(char ch, boolean inStringLiteral, boolean unicode) {
        if (inStringLiteral) {
            // The single-quote character, code 39, gets its own fixed result before any other
            // check.
            if (ch == 39) {
                return decodeString(21, 25, 8500);
            } else if (!needsEscape(ch, true, unicode)) {
                // Characters that need no escape are wrapped in a quote string on both sides.
                String quote = decodeString(67, 68, 6282);

                return quote + ch + quote;
            } else {
                String str;

                switch (ch) {
                case '\0':
                    str = decodeString(63, 67, 5509);
                    break;
                case '\b':
                    str = decodeString(43, 47, 5158);
                    break;
                case '\t':
                    str = decodeString(39, 43, 1853);
                    break;
                case '\n':
                    str = decodeString(35, 39, 2442);
                    break;
                case 12:
                    str = decodeString(51, 55, 5951);
                    break;
                case '\r':
                    str = decodeString(47, 51, 5538);
                    break;
                case '"':
                    str = decodeString(59, 63, 3571);
                    break;
                case '\\':
                    str = decodeString(55, 59, 193);
                    break;
                default:
                    str = String.format(decodeString(25, 35, 5609), (int)ch);
                }

                return str;
            }
        } else {
            // Outside a literal the work is left to quoteChar, which escapes fewer characters.
            return quoteChar(ch);
        }
    }

    public static boolean isNullOrEmpty(String str) {
        return (str == null) || (str.length() == 0);
    }

    public static boolean isBlank(String str) {
        if (isNullOrEmpty(str)) {
            return true;
        }

        int length = str.length();

        // Null and empty strings were already reported as blank; otherwise each character must be
        // whitespace by Character.isWhitespace.
        for (int i = 0; i < length; i++) {
            if (!Character.isWhitespace(str.charAt(i))) {
                return false;
            }
        }

        return true;
    }

    public static boolean needsEscape(char ch, boolean inStringLiteral, boolean unicode) {
        // needs stays true; it is returned only when the whitespace check below breaks out of the
        // switch.
        boolean needs = true;

        switch (ch) {
        case '\0':
        case '\b':
        // NUL, backspace and form feed (12) always need escaping, inside or outside a literal.
        case 12:
            return true;
        // Tab, newline, carriage return, double quote and backslash need escaping only inside a
        // string literal.
        case '\t':
        case '\n':
        case '\r':
            return inStringLiteral;
        case '"':
        case '\\':
            return inStringLiteral;
        default:
            int type = Character.getType(ch);

            // types 0, 15 and 16 are unassigned, control and format characters
            if ((type != 0) && (type != 15) && (type != 16) && (unicode || (ch < 192))) {
                // Inside a literal, any whitespace other than a plain space still needs escaping.
                // Outside, with unicode false, characters from 192 upward need escaping, so 'é'
                // (233) does and 'A' (65) does not.
                if (inStringLiteral && Character.isWhitespace(ch) && (ch != ' ')) {
                    break;
                }

                return false;
            }
        }

        return needs;
    }

    public static String quoteChar(char ch) {
        String str;

        // The single quote always gets a fixed replacement, even though needsEscape would pass it
        // through.
        if (ch == '\'') {
            str = decodeString(5, 7, 7871);
        } else if (!needsEscape(ch, false, false)) {
            // Outside a literal, tab, newline, carriage return, double quote and backslash pass
            // through as themselves.
            str = String.valueOf(ch);
        } else {
            switch (ch) {
            case '\0':
                str = decodeString(19, 21, 1724);
                break;
            case '\b':
                str = decodeString(17, 19, 9839);

                break;
            case 12:
                str = decodeString(15, 17, 1049);
                break;
            default:
                str = String.format(decodeString(7, 15, 2507), (int)ch);
            }
        }

        return str;
    }

    public static String removePrefix(String str, String prefix, boolean caseInsensitive) {
        CoreUtils.checkNotNull(str, decodeString(82, 87, 9829));

        boolean removing;
        int length = str.length();

        // A null or empty prefix leaves str unchanged.
        if (isNullOrEmpty(prefix)) {
            removing = false;
        } else {
            int prefixCount = prefix.length();

            if (length - prefixCount < 0) {
                removing = false;
            } else if (length == prefixCount) {
                removing = caseInsensitive ? str.equalsIgnoreCase(prefix) : str.equals(prefix);
            } else {
                removing = caseInsensitive ? startsWithIgnoreCase(str, prefix) : str.startsWith(prefix);
            }
        }

        if (removing) {
            // Example: "FooBar" with prefix "foo" and caseInsensitive true matches through
            // startsWithIgnoreCase and returns "Bar".
            str = str.substring(prefix.length());
        }

        return str;
    }

    public static String repeat(char ch, int n) {
        // A negative n is rejected before allocation; n = 0 gives an empty string.
        CoreUtils.checkNonNegative(n, decodeString(87, 93, 781));

        char[] buffer = new char[n];

        Arrays.fill(buffer, 0, n, ch);

        return new String(buffer);
    }

    public static boolean startsWith(CharSequence str, CharSequence substr) {
        CoreUtils.checkNotNull(str, decodeString(98, 103, 1115));
        CoreUtils.checkNotNull(substr, decodeString(103, 109, 2827));

        return regionMatches(str, 0, substr, 0, substr.length(), CaseSensitivity.CASE_SENSITIVE);
    }

    public static boolean startsWithIgnoreCase(CharSequence str, String substr) {
        // No null checks here: a null substr throws when its length is read.
        return regionMatches(str, 0, substr, 0, substr.length(), CaseSensitivity.CASE_INSENSITIVE);
    }

    public static boolean regionMatches(CharSequence str, int strOffset, CharSequence other, int otherOffset, int num, CaseSensitivity caseSensitivityMode) {
        CoreUtils.checkNonNegative(strOffset, decodeString(109, 115, 5124));
        CoreUtils.checkNonNegative(otherOffset, decodeString(115, 130, 5114));
        CoreUtils.checkNonNegative(num, decodeString(130, 145, 216));

        // A region that would run past either sequence's end is reported as a mismatch instead of
        // throwing.
        if (strOffset + num > str.length()) {
            return false;
        } else if (otherOffset + num > other.length()) {
            return false;
        }

        boolean ignoreCase = caseSensitivityMode == CaseSensitivity.CASE_INSENSITIVE;

        for (int i = 0; i < num; i++) {
            char ch = str.charAt(strOffset + i);
            char otherCh = other.charAt(otherOffset + i);

            // Equal characters pass at once. In case-insensitive mode unequal ones are compared
            // lower-cased, so 'A' and 'a' match; in case-sensitive mode any difference fails.
            if ((ch != otherCh) && (!ignoreCase || (Character.toLowerCase(ch) != Character.toLowerCase(otherCh)))) {
                return false;
            }
        }

        return true;
    }

    public static List<String> split(String str, boolean removeEmpty, char firstSeparator, char ... otherSeparators) {
        CoreUtils.checkNotNull(str, decodeString(93, 98, 7890));

        int length = str.length();
        ArrayList<String> l = new ArrayList<>();

        // An empty input gives an empty list even when empty pieces are kept.
        if (length == 0) {
            return l;
        }

        int currentOffset = 0;

        for (int i = 0; i < length; ) {
            char ch = str.charAt(i);

            if (ch == firstSeparator) {
                // An empty piece is added only when removeEmpty is false. Example: "a,,b," split
                // on ',' gives [a, "", b, ""] when keeping empties and [a, b] when removing them.
                if ((i != currentOffset) || !removeEmpty) {
                    l.add(str.substring(currentOffset, i));
                }

                currentOffset = i + 1;

                // A separator as the last character ends on an empty trailing piece, which the
                // final check below would not add.
                if (!removeEmpty) {
                    if (currentOffset == length) {
                        l.add("");
                    }
                }

                i++;
            } else {
                boolean separator = false;

                for (char otherSeparator : otherSeparators) {
                    if (otherSeparator == ch) {
                        separator = true;

                        break;
                    }
                }

                if (separator) {
                    if ((i != currentOffset) || !removeEmpty) {
                        l.add(str.substring(currentOffset, i));
                    }

                    currentOffset = i + 1;

                    if (!removeEmpty) {
                        if (currentOffset == length) {
                            l.add("");
                        }
                    }
                }

                i++;
            }
        }

        // The text after the last separator is added when it is non-empty.
        if (currentOffset < length) {
            l.add(str.substring(currentOffset, length));
        }

        return l;
    }

    public static String trimEnd(String str) {
        CoreUtils.checkNotNull(str, decodeString(145, 150, 4753));

        int length = str.length();
        int padSize = length;

        // Walks back over trailing characters whose code is 32 or below, which covers space and
        // the control characters. Example: "ab \t" stops at padSize 2 and yields "ab"; nothing to
        // trim returns the same instance.
        for (; padSize > 0; padSize--) {
            if (str.charAt(padSize - 1) > 32) {
                break;
            }
        }

        if (padSize == length) {
            return str;
        } else {
            return str.substring(0, padSize);
        }
    }

    private static short[] encoded = {4474, 4461, 4448, 4473, 4457, 7907, 7832, 2455, 2494, 2542, 2554, 2543, 2555, 2559, 2483, 1093, 1151, 9779, 9741, 1760, 1676, 8467, 8552, 8467, 8467, 5582, 5557, 5532, 5580, 5592, 5581, 5593, 5597, 5521, 5582, 2477, 2518, 2532, 2477, 1818, 1889, 1865, 1818, 5121, 5242, 5188, 5121, 5509, 5630, 5584, 5509, 5912, 5987, 5977, 5912, 230, 157, 157, 230, 3540, 3503, 3537, 3540, 5538, 5593, 5557, 5538, 6317, 6747, 6770, 6690, 6710, 6691, 6711, 6707, 6783, 810, 771, 838, 838, 838, 838, 9747, 9732, 9737, 9744, 9728, 865, 872, 867, 874, 889, 869, 7844, 7859, 7870, 7847, 7863, 1069, 1082, 1079, 1070, 1086, 2939, 2937, 2926, 2925, 2914, 2931, 5227, 5218, 5218, 5239, 5217, 5232, 5017, 5013, 5015, 5002, 5019, 5000, 5019, 5012, 5022, 5045, 5020, 5020, 5001, 5023, 5006, 171, 173, 186, 171, 172, 170, 177, 182, 191, 148, 189, 182, 191, 172, 176, 4839, 4848, 4861, 4836, 4852};

    /**
     * Builds a string by XOR-ing each short in encoded[start, end) with xor and casting the result
     * to char.
     */
    private static String decodeString(int start, int end, int xor) {
        char[] chars = new char[end - start];

        for (int i = 0; i < end - start; i++) {
            chars[i] = (char)(encoded[start + i] ^ xor);
        }

        return new String(chars);
    }
}
