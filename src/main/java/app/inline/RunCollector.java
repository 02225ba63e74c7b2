/*
 * Gathers one Slot per text node of a block into results. visitValue makes the block current,
 * clears results, walks parameters then definitions, and restores the previous block afterwards.
 * visitText clears parent, walks its child so that any declaration inside sets depth, index,
 * pending and parent, then records a Slot from those fields. Other visits only set bits in
 * position or index fields. Because results is cleared on every block visit, a nested block
 * discards what the outer one had gathered so far.
 */
package app.inline;

import java.util.Comparator;

import holder.BaseVisitor;
import app.layout.tree.Block;
import app.layout.tree.ExpressionNode;
import app.layout.tree.ModelDefinition;
import app.layout.tree.ParameterNode;
import app.tree.ClassNode;
import app.layout.tree.ReferenceNode.Slot;
import app.layout.tree.Term;
import app.layout.tree.VariableNode;
import app.tree.ExprList;
import app.tree.LinkNode;
import app.tree.TextNode;
import app.tree.ValueNode;
import app.util7.ItemList;
import nodes.Declaration;
import nodes.ExpressionList;
import nodes.ExprNode;
import nodes.Expression;
import nodes.IntLiteral;

public class RunCollector extends BaseVisitor {
    /**
     * Read only through decode below, which takes non-overlapping slices of it.
     */
    private static short[] encodedTable = {
            11438, 11449, 11444, 11437, 11453, 11435,
            498, 485, 488, 497, 481, 459, 482
    };
    // XOR-decodes the table slice [start, end) with the given key
    private static String decode(int start, int end, int key) {
        char[] result = new char[end - start];
        for (int i = 0; i < end - start; i++)
            result[i] = (char) (encodedTable[start + i] ^ key);
        return new String(result);
    }
    public Block current = null;
    public ValueNode parent = null;
    public ExprNode pending;
    public int index;
    public int depth;
    public ItemList<ClassNode.FieldNode> results = new ItemList<>();

    @Override
    public void visitDeclaration(Declaration declaration) {
        // The owner must be an expression list of at least two entries whose second entry is an
        // int literal, possibly wrapped in a variant.
        ExpressionList list = (ExpressionList) declaration.owner;
        ExprNode first = (Expression) list.get(1);
        IntLiteral literal = (IntLiteral) (first.isVariant() ? first.getChild() : first);
        depth = declaration.index;
        index = literal.value;
        // The first two entries are consumed: a list of exactly two leaves nothing pending, while
        // a list of five is cut in place to its last three, which become pending.
        if (list.size() == 2) {
            list = null;
        } else {
            list.subList(0, 2).clear();
        }
        pending = list;
        String name = declaration.type.internalName;
        // Parent is looked up only when the declared type differs from the current block;
        // otherwise, or when lookup returns null, parent keeps its value.
        if (!name.equals(current.name)) {
            Term term = current.lookup(name);
            if (term != null)
                parent = term.getInfo();
        }
    }

    @Override
    public void visitCallback(VariableNode definition) {
    }

    @Override
    public void visitLink(LinkNode variable) {
        // Bit 16384 marks a parameter; its parent is walked first and bit 4096 is then added.
        if ((variable.index & 16384) != 0) {
            ParameterNode parameter = (ParameterNode) variable;
            parameter.parent.accept(this);
            parameter.index |= 4096;
        }
    }

    @Override
    public void visitValue(ValueNode n) {
        Block save = current;
        current = (Block) n;
        results.clear();
        walk(current.parameters);
        walk(current.definitions);
        current = save;
    }

    @Override
    public void visitExpression(ExpressionNode expression) {
        // Mask 9 tests bits 1 and 8; either one being set is enough.
        if ((expression.position & 9) != 0) {
            String name = expression.name;
            // The two slices, 6 and 7 characters long, cover the whole table.
            if (name.equals(decode(0, 6, 11480)) || name.equals(decode(6, 13, 388)))
                expression.position |= 4096;
        }
    }

    @Override
    public void visitText(TextNode text) {
        parent = null;
        walk(text.child);
        results.add(new Slot(depth, text.text, index, pending, parent));
    }

    @Override
    public void visitModelDefinition(ModelDefinition profile) {
        // With bit 512 set or at most one meta entry, position is replaced outright by 4096,
        // dropping any other bits.
        if ((profile.position & 512) != 0 || profile.meta.size() <= 1) {
            profile.position = 4096;
        } else {
            ((ExprList) profile.owner).subList(0, 2).clear();
            profile.meta.toList().remove(0);
            profile.position = 0;
        }
    }

    public static class IndexComparator implements Comparator {

        @Override
        public int compare(Object x, Object y) {
            // Orders slots by ascending index: indexes 3 and 7 give -4, so 3 sorts first.
            return ((Slot) x).index - ((Slot) y).index;
        }
    }

}
