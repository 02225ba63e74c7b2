/*
 * Builds string predicates from a filter text. A null filter matches everything, and a leading
 * marker character flips the test. The rest of the text is either wrapped in fixed prefix and
 * suffix text or used as a raw regular expression. Every predicate compiles its pattern once and
 * requires matches() on the whole value.
 */
package app.config;

import app.functional.Predicate2;
import app.util.StringUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringFilter {
    public static Predicate2<String> regexPredicate(final String filter,
                                                    boolean isglob) {
        if (filter == null) {
            return new Predicate2<String>() {
                @Override
                public boolean test(String value) {
                    return true;
                }
            };
        }


        String str = filter;
        // a leading marker character inverts the match
        final boolean invert = !str.startsWith(decode(0,1,1348));

        // invert is true when the marker is absent. After the marker is stripped, a marked filter
        // yields predicates that return the opposite of matches().
        if(!invert)
            str = str.substring(1);

        if(isglob){
            // Compiled once when the predicate is built, so a malformed filter throws
            // PatternSyntaxException here rather than on each test.
            final Pattern globPattern = Pattern.compile(StringUtil.concat(decode(1,4,6669), str, decode(4,7,7178)));
            return new Predicate2<String>() {
                @Override
                public boolean test(String value) {
                    Matcher m = globPattern.matcher(value);
                    boolean ret = m.matches();
                    // With no marker, invert is true and a full match returns true. With the
                    // marker, a full match returns false and a non-match returns true.
                    return invert == ret;
                }
            };
        }
        final Pattern pattern = Pattern.compile(str);

        return new Predicate2<String>() {
            @Override
            public boolean test(String value) {
                Matcher m = pattern.matcher(value);
                boolean ret = m.matches();

                return invert == ret;
            }
        };
    }



    private static short[] xorTable = {1381, 6739, 6691, 6695, 7204, 7200, 7214};

    /**
     * Builds to-from characters, where each character is xorTable[from+i] XOR key.
     */
    private static String decode(int from, int to, int key) {
        char[] chars = new char[(to)-(from)];
        for (int i = 0; i < (to)-(from); i++) {
            chars[i] = (char) (xorTable[from + i] ^ key);
        }

        return new String(chars);
    }
}
