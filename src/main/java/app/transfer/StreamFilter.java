/*
 * Predicate whose test is chosen by the int kind fixed at construction; the four shared instances
 * cover kinds 0 to 3. Kind 0 matches an entry whose name equals a fixed decoded string. Kind 1
 * accepts elements that are not hidden. Kind 2 accepts valid tokens whose kind is STARTED or
 * RUNNING. Any other kind tests for node type 12. Each case casts its argument, so an object of
 * the wrong type throws ClassCastException.
 */
package app.transfer;

import java.util.Set;
import java.util.function.Predicate;

import app.element.Element;
import app.extraction.ExtractionEntry;
import org.slf4j.Logger;
import app.router.Token;
import app.model6.NodeKind;
import app.expr2.BaseNode;
import app.state.KindSets;
import app.state.StateLogHolder;

public final class StreamFilter implements Predicate {
    public static final StreamFilter MATCHING_KEY = new StreamFilter(0),

    NOT_HIDDEN = new StreamFilter(1), ACTIVE_STATE = new StreamFilter(2), TYPE_12 = new StreamFilter(3);

    public final int kind;

    public StreamFilter(int i) {
        this.kind = i;
    }
    private static short[] ENCODED_NAMES =
            {26095, 26055, 26050, 26063, 26069, 26058, 26056, 25996, 26050, 26061, 26061, 26060,
                    26071, 26050, 26071, 26058, 26060, 26061, 25996, 26086, 26061, 26048, 26063, 26060,
                    26064, 26058, 26061, 26052, 26094, 26054, 26071, 26059, 26060, 26055, 26008};
    @Override
    public final boolean test(Object t) {
        // Any kind above 2, not just 3, reaches the node-type test.
        switch (kind) {
        case 0:
            ExtractionEntry entry = (ExtractionEntry) t;
            // The string is decoded again on every call.
            return entry.name.equals(decode(0, 35, 26019));
        case 1:
            Element element = (Element) t;
            Logger log = StateLogHolder.LOG;
            return !element.hidden;
        case 2:
            Token token = (Token) t;
            Set<NodeKind> activeKinds = KindSets.ACTIVE_KINDS;
            // A valid token in any other kind, or an invalid one, is rejected.
            return token.isValid() && (token.kind == NodeKind.STARTED || token.kind == NodeKind.RUNNING);
        default:
            return ((BaseNode) t).nodeType == 12;
        }
    }

    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++)
            chars[i] = (char) (ENCODED_NAMES[start + i] ^ key);
        return new String(chars);
    }
}
