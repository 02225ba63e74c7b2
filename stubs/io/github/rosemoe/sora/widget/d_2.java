// Stand-in for the code editor's symbol pair table (shrunk name d_2): the text the editor adds
// after an opening symbol that is typed; a_2 holds the default pairs.
package io.github.rosemoe.sora.widget;

import java.util.HashMap;
import java.util.Map;

public class d_2 {
    private final Map<Character, String> pairs = new HashMap<>();

    public void put(char open, String close) {
        pairs.put(open, close);
    }

    /** The closing text for an opening symbol, or null. */
    public String get(char open) {
        return pairs.get(open);
    }

    public static class a_2 extends d_2 {
        public a_2() {
            put('(', ")");
            put('[', "]");
            put('{', "}");
            put('"', "\"");
            put('\'', "'");
        }
    }
}
