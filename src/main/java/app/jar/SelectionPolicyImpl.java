/*
 * Selection policy backed by a text buffer. In CODE mode it prefers SIGNAL when that is offered.
 * Only that pairing gets a TouchHandler bound to this instance, which appends each signal's text
 * to buffer. JarFileScanner returns the buffer's contents after processing.
 */
package app.jar;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import app.collect2.Utils;
import app.rewrite.NodeRewriter;
import app.router.ExportTask;
import app.store.SelectionPolicy;

public final class SelectionPolicyImpl implements SelectionPolicy {
    private static short[] encodedChars = {5705, 5701, 5702, 5702, 5711, 5705, 5726, 5699, 5701, 5700, 2638, 2623,
            2581, 2581, 2581, 2581, 2581, 2581, 2581, 2581, 2581, 2581, 2581, 2581, 2678, 2650, 2649, 2649, 2640, 2646,
            2625, 2652, 2650, 2651, 10771, 2651, 2654, 2678, 2649, 2644, 2630, 2630, 2587, 2662, 2657, 2663, 2684, 2683,
            2674, 2588, 2623, 2581, 2581, 2581, 2581, 2581, 2581, 2581, 2581, 2632};
    /**
     * Appended to by every TouchHandler this instance hands out, and read once as the final
     * result.
     */
    public final StringBuilder buffer = new StringBuilder();

    private static String decodeChars(int start, int end, int key) {
        char[] result = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            result[i] = (char) (encodedChars[start + i] ^ key);
        }
        return new String(result);
    }

    /**
     * CODE with SIGNAL on offer yields SIGNAL then TEXT, in that order. Every other
     * case yields TEXT alone, even when options lacks it.
     */
    @Override
    public List<Option> choose(SelectionPolicy.Mode mode,
                               Collection<? extends Option> options) {
        SelectionPolicy.Option fallback = SelectionPolicy.Option.TEXT;
        // A null options collection fails this check before mode is looked at.
        NodeRewriter.checkNotNullMessage(options, decodeChars(0, 10, 5674));

        if (mode == SelectionPolicy.Mode.CODE) {
            SelectionPolicy.Option preferred = SelectionPolicy.Option.SIGNAL;
            // A CODE request without SIGNAL on offer falls through to the single-TEXT list below.
            if (options.contains(preferred)) {
                return Utils.listOfVarargs(new SelectionPolicy.Option[]{preferred, fallback});
            }
        }

        List list = Collections.singletonList(fallback);
        NodeRewriter.checkNotNullParam(list, decodeChars(10, 60, 2613));
        return list;
    }

    /**
     * Only CODE with SIGNAL gets a handler that writes into this buffer. All other cases share
     * ExportTask.oneTask.
     */
    @Override
    public <T> SelectionPolicy.Callback<T> callbackFor(SelectionPolicy.Mode mode, SelectionPolicy.Option option) {
        if (mode == SelectionPolicy.Mode.CODE && option == SelectionPolicy.Option.SIGNAL) {
            // Each call builds a new handler, and every one appends to this same buffer.
            return new TouchHandler(this);
        } else {
            // The same shared instance is returned for every other mode and option pair.
            return ExportTask.oneTask;
        }
    }
}
