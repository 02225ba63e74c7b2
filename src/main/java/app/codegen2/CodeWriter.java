/*
 * Replays a list of AST nodes through double dispatch and turns each into calls on an EventSink.
 * Each visit method first flushes any pending count total, then fires its own event and advances
 * position, so position stays on the index of the node being visited as long as nodes are visited
 * in list order. Count nodes are only summed into pendingStack. The next flushing node turns that
 * total into reset, count and page events, and gets the depth from computeStackDepth, which scans
 * instructions around position with the shared StackTracker.
 */
package app.codegen2;

import app.ast.Action;
import app.ast.Break;
import app.ast.CloseOp;
import app.ast.Count;
import app.ast.DescriptorTag;
import app.ast.EndOp;
import app.ast.Event;
import app.ast.FlagOp;
import app.ast.FlagTag;
import app.ast.Indent;
import app.ast.Instr;
import app.ast.Label;
import app.ast.Sink;
import app.ast.Text;
import app.events.EventSink;

import java.util.List;

/**
 * Uses AST sink double dispatch to write out the final text representation of
 * an AST.
 */
public class CodeWriter implements Sink {
    /**
     * Sum of Count values seen since the last flush; zero means nothing is pending.
     */
    public int pendingStack;
    /**
     * Index into instructions of the node being visited; computeStackDepth scans outward from
     * here, so each visit method advances it exactly once.
     */
    public int position;
    /**
     * Reused by every computeStackDepth call, which clears both of its fields before each pass.
     */
    public StackTracker tracker = new StackTracker();
    public EventSink output;
    /**
     * Must be set before any flush with pending counts, because computeStackDepth reads it.
     */
    public List<Action> instructions;

    /**
     * Records the value of the nearest event and whether a count node was passed.
     */
    public static class StackTracker extends androidx.activity.result.d_2 {
        /**
         * Number of Count nodes passed during a pass; any value above zero ends that pass.
         */
        public int stackDelta;
        /**
         * Value of the last Event visited; zero is read as not found, so an Event holding 0 does
         * not end a pass.
         */
        public int maxStack;

        public StackTracker() {
            super(8);
        }

        @Override
        public void visitTag(final Count v) {
            ++stackDelta;
        }

        @Override
        public void visitIntNode(final Event v) {
            maxStack = v.value;
        }

    }

    /**
     * Finds the depth recorded by the nearest event, searching backwards and then
     * forwards from the current position.
     */
    public int computeStackDepth() {
        StackTracker tracker = this.tracker;
        tracker.maxStack = 0;
        tracker.stackDelta = 0;
        // Backward pass from position down to 0. For [Event 4, Text, Text] at position 2 it
        // reaches index 0 and returns 4; for [Event 4, Count, Text] it stops at the Count and
        // falls through to the forward pass.
        for (int pc = position; pc >= 0; --pc) {
            instructions.get(pc).accept(tracker);
            if (tracker.maxStack != 0) {
                return tracker.maxStack;
            }
            if (tracker.stackDelta > 0) {
                break;
            }
        }
        // The forward pass restarts at position itself, so the current node is checked again. It
        // ends at the first Event or Count, or at the end of the list, and 0 comes back when
        // neither pass finds a non-zero Event.
        tracker.maxStack = 0;
        tracker.stackDelta = 0;
        for (int cnt = instructions.size(), pc = position; pc < cnt; ++pc) {
            instructions.get(pc).accept(tracker);
            if (tracker.maxStack != 0) {
                return tracker.maxStack;
            }
            if (tracker.stackDelta > 0) {
                break;
            }
        }
        return 0;
    }

    @Override
    public void visitCount(final CloseOp v) {
        flushPending();
        output.onLevelChanged(v.value);
        ++position;
    }

    @Override
    public void visitIntNode(final Event v) {
        ++position;
    }

    @Override
    public void visitFlag(final Indent v) {
        flushPending();
        output.onIndexChanged(v.value);
        ++position;
    }

    @Override
    public void visitTag(Count v) {
        // Only accumulates and fires nothing, so a run of Count nodes merges into one flush;
        // Counts of 2 and 3 in a row leave pendingStack at 5.
        pendingStack += v.value;
        ++position;
    }

    @Override
    public void visitBoolLiteral(Break v) {
        flushPending();
        // The name is one of two fixed strings, chosen by the literal's boolean value.
        output.onNameChanged(v.value ? decodeString(0, 4, 3590)
                : decodeString(4, 9, 5468));
        ++position;
    }

    @Override
    public void visitDeclaration(DescriptorTag v) {
        flushPending();
        output.onItemBound(v.flags, v.name, v.getLabel(), v.owner);
        ++position;
    }

    @Override
    public void visitKeyword(Instr v) {
        flushPending();
        output.onTitleChanged(v.text);
        ++position;
    }

    @Override
    public void visitTextNode(FlagTag v) {
        flushPending();
        output.onMessage(v.name);
        ++position;
    }

    @Override
    public void visitPlainText(FlagTag v) {
        flushPending();
        output.onNameChanged(v.name);
        ++position;
    }

    @Override
    public void visitNamedDeclaration(Label v) {
        flushPending();
        output.onDetailsBound(v.flags, v.name, v.getLabel(), v.owner, v.tag);
        ++position;
    }

    @Override
    public void visitLambda(EndOp v) {
        // One start for every close, and a second for FIELD_ALIAS (the end of a resources block); both come before the pending flush.
        output.onStart();
        if (v == EndOp.FIELD_ALIAS) {
            output.onStart();
        }
        flushPending();
        output.onTitleChanged(v.text);
        ++position;
    }

    @Override
    public void visitMarker(FlagOp v) {
        // Stops follow the flush and the title, the reverse of visitLambda, where starts come
        // before the flush.
        flushPending();
        output.onTitleChanged(v.text);
        output.onStop();
        if (v == FlagOp.EPSILON) {
            output.onStop();
        }
        ++position;
    }

    @Override
    public void visitPlainReference(Text v) {
        flushPending();
        // Wraps the name in single quotes; visitReference is the same except that it uses double
        // quotes.
        output.onPairReady("'" + v.name + '\'',
                v.kind == 0
                        ? v.suffix
                        : v.suffix);
        ++position;
    }

    @Override
    public void visitReference(Text v) {
        flushPending();
        output.onPairReady("\"" + v.name + '"',
                v.kind == 0
                        ? v.suffix
                        : v.suffix);
        ++position;
    }

    /**
     * Emits the line breaks collected from count nodes, followed by the current depth.
     */
    public void flushPending() {
        // With no counts pending nothing is emitted, so repeated flushes add no events.
        if (this.pendingStack > 0) {
            output.onReset();
            int pending = this.pendingStack;
            // Totals above two collapse: the excess goes out as one count event and the total is
            // capped at 2. For example, 5 gives onReset, onCountChanged(3), onPageSelected(0),
            // onReset, then the depth page.
            if (pending > 2) {
                output.onCountChanged(pending - 2);
                this.pendingStack = 2;
            }
            if (this.pendingStack > 1) {
                output.onPageSelected(0);
                output.onReset();
            }
            // Position still points at the node that triggered the flush, because callers advance
            // it only afterwards.
            output.onPageSelected(computeStackDepth());
            this.pendingStack = 0;
        }
    }

    private static String decodeString(int start, int end, int key) {
        // Produces end minus start chars, each the XOR of one encoded entry with key.
        char[] chars = new char[end - start]; 
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char)(encoded[start + i] ^ key);
        }
        return new String(chars);
    }

    private static short[] encoded = {3698, 3700, 3699, 3683, 5434, 5437, 5424, 5423, 5433};

}
