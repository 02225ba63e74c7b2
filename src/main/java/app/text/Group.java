/*
 * Copies every group of a successful find out of a Matcher into an unmodifiable list of Capture
 * values, indexed like the Matcher's groups, so the match keeps its values after the Matcher moves
 * on.
 */
package app.text;

import app.codec8.IntRange;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;

/**
 * A match with its groups: groups.get(0) is the whole match, groups.get(i) group i (null when it
 * took no part).
 */
public final class Group implements Match {
    public final List<Capture> groups;

    Group(Matcher matcher) {
        List<Capture> captured = new ArrayList<>();
        for (int i = 0; i <= matcher.groupCount(); i++) {
            int start = matcher.start(i);
            // start -1 means the group took no part; end is exclusive, so last is end - 1, and
            // "cat" found at 2 becomes range 2..4.
            captured.add(start < 0 ? null : new Capture(matcher.group(i), new IntRange(start, matcher.end(i) - 1)));
        }
        this.groups = Collections.unmodifiableList(captured);
    }

    @Override
    public List<String> groupValues() {
        List<String> values = new ArrayList<>(groups.size());
        // A group that took no part reads as "" here, unlike the null kept in groups.
        for (Capture capture : groups) values.add(capture == null ? "" : capture.value);
        return values;
    }
}
