/*
 * Wraps a java.util.regex Pattern compiled once in the constructor, optionally with an Option's
 * flags; match runs a new Matcher's find and wraps a hit in a Group.
 */
package app.text;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A regular expression; match finds its first match in a text (or null).
 */
public final class Pattern2 {

    /** Options of a pattern. */
    public enum Option {
        DOT_MATCHES_ALL(Pattern.DOTALL);

        final int flags;

        Option(int flags) {
            this.flags = flags;
        }
    }

    public final Pattern pattern;

    public Pattern2(String pattern) {
        this.pattern = Pattern.compile(pattern);
    }

    public Pattern2(String pattern, Option option) {
        this.pattern = Pattern.compile(pattern, option.flags);
    }

    public Match match(CharSequence input) {
        Matcher matcher = pattern.matcher(input);
        // Each call makes its own Matcher, so one Pattern2 can serve many inputs; no match gives
        // null.
        return matcher.find() ? new Group(matcher) : null;
    }

    @Override
    public String toString() {
        return pattern.toString();
    }
}
