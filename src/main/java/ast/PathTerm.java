/*
 * Stores a dotted path as NameExpr children under TAIL_KEY, one per segment. The text constructor
 * splits its input into those segments, and getPath joins them back with '.'. matches2 therefore
 * compares two paths as joined strings. NULL is a shared top-level sentinel, which isEmpty
 * reports.
 */
package ast;

import java.util.ArrayList;
import java.util.List;
import app.collect.ArrayUtils;
import app.collect.Iterables;
import html.select.BaseEvaluator;
import html.select.EvalContext;
import html.select.Evaluator;

public class PathTerm extends Node2 {
    private static short[] DATA = {7978, 8024};

    public PathTerm() {
    }

    public PathTerm(String text) {
        if (text == null) {
            // A null text leaves the path with no segments, so getPath returns an empty string.
            new TypedChildren<>(this, Terms.TAIL_KEY).clear();
        } else {
            // String.split treats the decoded separator as a regular expression and drops trailing
            // empty segments, while leading empty segments are kept.
            String[] parts = text.split(decode(0, 2, 8054));
            int length = parts.length;
            NameExpr[] names = new NameExpr[length];
            for (int i = 0; i < length; i++) {
                names[i] = NameExpr.of(parts[i]);
            }
            TypedChildren tails = new TypedChildren<>(this, Terms.TAIL_KEY);
            List list = Iterables.toList(ArrayUtils.asList(names));
            // Existing TAIL_KEY children are cleared before the new segments are added, so segment
            // order follows the split order.
            tails.clear();
            for (Node2 item : (ArrayList<Node2>) list) {
                tails.add(item);
            }
        }
    }

    // Decodes an XOR-masked slice of DATA.
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (DATA[start + i] ^ key);
        }
        return new String(chars);
    }

    @Override
    public <T, R> R accept(SelectorVisitor<? super T, ? extends R> visitor, T arg) {
        return visitor.visitPathTerm(this, arg);
    }

    @Override
    public boolean matches2(Evaluator evaluator, EvalContext context) {
        if (evaluator instanceof PathTerm) {
            PathTerm as = (PathTerm) evaluator;
            return !evaluator.isTopLevel() &&
                    BaseEvaluator.valuesMatch(getPath(), as.getPath());
        }
        return false;
    }

    /** Whether this is the null sentinel (no package declaration). */
    public final boolean isEmpty() {
        return isTopLevel();
    }

    public final String getPath() {
        StringBuilder sw = new StringBuilder();
        for (NameExpr next : new TypedChildren<NameExpr>(this, Terms.TAIL_KEY)) {
            // A dot is written before each segment except the first, so segments a, b and c give
            // a.b.c.
            if (sw.length() > 0) {
                sw.append('.');
            }
            sw.append(next.text);
        }
        return sw.toString();
    }

    @Override
    public int nodeKind() {
        return 1;
    }

    public static final PathTerm NULL = new NullPath();

    public static final class NullPath extends PathTerm {
        public NullPath() {
        }

        @Override
        public final boolean isTopLevel() {
            return true;
        }

        @Override
        public <T, R> R accept(SelectorVisitor<? super T, ? extends R> visitor, T arg) {
            return null;
        }

        @Override
        public boolean matches2(Evaluator evaluator, EvalContext context) {
            return evaluator == null || evaluator.isTopLevel();
        }
    }
}
