package app.rules;

import app.functional.Function2;
import app.resolve.SimpleKey;

/**
 * Function that reads the value of a key from a label state as a Boolean.
 */
public class ValueMatcher implements Function2 {

    public final SimpleKey matcher;

    public ValueMatcher(SimpleKey matcher) {
        this.matcher = matcher;
    }

    @Override
    public Object apply(Object labelState) {
        // The argument must be a Limits, and the resolved value must be a Boolean or null, or
        // a ClassCastException follows.
        Limits ls = (Limits) labelState;
        Object labelKey = ls.labels.resolveVoid(matcher);

        return (Boolean) labelKey;
    }

}
