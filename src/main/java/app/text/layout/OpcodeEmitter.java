/*
 * Collects layout output as one flat token list. A fragment writes straight into output, or
 * replays its tokens through sink, whose every visit method just appends its node in call order.
 * emit puts a keyword list ahead of a block's own opening, and newLines turns a line count into a
 * break token, reusing shared tokens for the common counts.
 */
package app.text.layout;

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
import app.core.Emittable;
import app.core.Linked;
import app.util7.ItemList;
import java.util.Collections;
import java.util.List;

/**
 * Turns the layout fragments into the token list that the token writer prints: each fragment
 * writes its tokens here (see app.core.Visitor).
 */
public class OpcodeEmitter implements Emittable {
    /** The keyword in front of a do-while body (TopLink). */
    public static final List<Action> leadingTokens = Collections.singletonList(new FlagTag("do", 0));
    /** The keyword in front of a try body (BottomLink). */
    public static final List<Action> trailingTokens = Collections.singletonList(new FlagTag("try", 0));

    /**
     * The tokens in the order written; the token writer prints from this list.
     */
    public final ItemList<Action> output;

    /** Appends every token it is given to output, so a fragment can replay its tokens into it. */
    public final Sink sink = new Sink() {
        @Override
        public void visitPlainReference(Text node) {
            // No filtering or reordering happens here, so the printed order is exactly the order
            // of the visits.
            output.add(node);
        }

        @Override
        public void visitPlainText(FlagTag node) {
            output.add(node);
        }

        @Override
        public void visitNamedDeclaration(Label node) {
            output.add(node);
        }

        @Override
        public void visitDeclaration(DescriptorTag node) {
            output.add(node);
        }

        @Override
        public void visitLambda(EndOp node) {
            output.add(node);
        }

        @Override
        public void visitTextNode(FlagTag node) {
            output.add(node);
        }

        @Override
        public void visitReference(Text node) {
            output.add(node);
        }

        @Override
        public void visitCount(CloseOp node) {
            output.add(node);
        }

        @Override
        public void visitTag(Count node) {
            output.add(node);
        }

        @Override
        public void visitBoolLiteral(Break node) {
            output.add(node);
        }

        @Override
        public void visitKeyword(Instr node) {
            output.add(node);
        }

        @Override
        public void visitFlag(Indent node) {
            output.add(node);
        }

        @Override
        public void visitIntNode(Event node) {
            output.add(node);
        }

        @Override
        public void visitMarker(FlagOp node) {
            output.add(node);
        }
    };

    public OpcodeEmitter(int capacity) {
        this.output = new ItemList<>(capacity);
    }

    /** A statements block opened by keywords: the keywords, then the block's own opening. */
    public void emit(Linked block, List<Action> keywords) {
        // Keywords come first, so emit(block, leadingTokens) yields do and then whatever the block
        // writes as its opening.
        this.output.addAll(keywords);
        block.emitOpening(this);
    }

    /** The line break tokens for count lines: a space when count is 0. */
    public void newLines(int count) {
        // Counts 1 and 2 reuse Count.ONE and Count.TWO; every other count, including a negative
        // one, gets a new Count.
        switch (count) {
            case 0:
                // No line break still leaves a space between the tokens on either side.
                this.output.add(Instr.SPACE);
                break;
            case 1:
                this.output.add(Count.ONE);
                break;
            case 2:
                this.output.add(Count.TWO);
                break;
            default:
                this.output.add(new Count(count));
                break;
        }
    }
}
