/*
 * Returns a new empty ArrayList on each call, after casting the argument to PrioritizedItem.
 */
package rewrite;

import analysis.PrioritizedItem;
import app.functional.Function2;

import java.util.ArrayList;

public class ListFactory implements Function2 {

    @Override
    public Object apply(Object o) {
        PrioritizedItem item = (PrioritizedItem) o;
        return new ArrayList<>();
    }
}
