package app.text;

import java.util.List;

/**
 * A match of a pattern in a text.
 */
public interface Match {
    /** The match's text and groups, "" for a group that took no part. */
    List<String> groupValues();
}
