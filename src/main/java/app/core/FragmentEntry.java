/*
 * Fixes its line count at construction from the spread of its line-number events. When written, it
 * replays its actions to the emitter's sink and adds breaks whenever a later event names a higher
 * line.
 */
package app.core;

import app.ast.Action;
import app.ast.Event;
import app.node2.BaseNode;
import app.text.layout.OpcodeEmitter;

import java.util.List;

/**
 * A tokens fragment that carries line numbers: it spans as many lines as lie between its first
 * and its last line-number token, and breaks the line before each later line-number token so the
 * tokens stay on the lines they came from.
 */
public class FragmentEntry extends BaseNode implements Visitor {
    public final List<Action> items;

    public FragmentEntry(List<Action> items) {
        super(lineSpan(items), lineSpan(items), lineSpan(items), 0, "FragmentEntry");
        this.items = items;
    }

    private static int lineSpan(List<Action> items) {
        int first = 0;
        int last = 0;
        for (Action item : items) {
            if (item instanceof Event) {
                int line = ((Event) item).value;
                if (first == 0) {
                    first = line;
                }
                last = line;
            }
        }
        return last - first;
    }

    @Override
    public void visit(Emittable writer) {
        OpcodeEmitter emitter = (OpcodeEmitter) writer;
        int line = 0;
        for (Action item : items) {
            if (item instanceof Event) {
                int next = ((Event) item).value;
                if (line != 0 && next > line) {
                    emitter.newLines(next - line);
                }
                line = next;
            }
            item.accept(emitter.sink);
        }
    }
}
