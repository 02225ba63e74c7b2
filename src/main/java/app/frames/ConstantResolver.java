/*
 * Turns the integer labels in a definition's clauses into named operands typed by the definition's
 * record class. It first reads nodes from the iterator and builds a map from integer keys to names
 * out of statements with one fixed nested shape. It stops at the first node that does not match,
 * and that node has already been taken from the iterator. Only then does it rewrite the target's
 * clauses.
 */
package app.frames;

import app.tree3.Definition;
import app.tree3.Definition.Clause;
import app.tree3.Definition.Item;
import app.tree3.Definition.Single;
import app.tree3.Element;
import app.tree3.Node;
import app.util7.SingleItem;
import descriptor2.ClassType;
import nodes.ExprNode;
import nodes.Expression;
import nodes.IntLiteral;
import nodes.Invocation;
import nodes.Operand;

import java.util.HashMap;
import java.util.Iterator;

public class ConstantResolver {
    public static final Integer NONE = -1;
    
    /**
     * Collects index-to-name entries from the leading statements while they match the expected
     * shape, then replaces the integer labels of the target's clauses with named operands.
     */
    public static void resolveReferences(Definition target, Iterator<Node> iter) {
        // Keys are the tags' integer values. A later statement with the same key overwrites the
        // earlier name.
        HashMap<Integer, String> map = new HashMap();
        while (iter.hasNext()) {
            Element item = iter.next();
            // A statement is accepted only if all of these hold: it is visible, its parent is a
            // list, and that list's first node has a tagged name. The tag must be a record, which
            // supplies the key. The left side must be binary, with an optional second operand that
            // wraps an empty node. That node's invocation name becomes the value.
            if (!item.isVisible()) break;
            SingleItem parent = item.getParent();
            if (!parent.isList()) break;
            Expression decl = ((Node)parent.getFirst()).getName();
            if (!decl.isTagged()) break;
            Expression tag = decl.getAlternate();
            if (!tag.isRecord()) break;
            Integer key = tag.getIntValue();
            Expression expr = decl.getLeft();
            if (!expr.isBinary()) break;
            expr = expr.getSecond();
            if (!expr.isOptional()) break;
            expr = expr.getChild();
            if (!expr.isEmptyNode()) break;
            String name = ((Invocation)expr).name;
            map.put(key, name);
        }
        // The name is unwrapped two levels and its type must be a ClassType. It replaces
        // target.name only after all clauses have been rewritten with that type.
        Expression name = target.name.getSecond().getChild();
        ClassType rec = (ClassType)name.type();
        for (Clause clause : target.clauses) {
            if (clause instanceof Single) {
                Single sing = (Single)clause;
                Item item = sing.item;
                // EMPTY items are left as they are. Every other item must be a Definition.Leaf whose
                // source is an IntLiteral, or the casts throw ClassCastException.
                if (item != Definition.EMPTY) {
                    Definition.Leaf valued = (Definition.Leaf)item;
                    IntLiteral lit = (IntLiteral)valued.source;
                    // The literal's index is kept. A label missing from the map gives the operand
                    // a null name, because HashMap.get returns null for absent keys.
                    valued.source = new Operand(lit.index, rec, map.get(Integer.valueOf(lit.value)));
                }
                continue;
            }
            // Group clauses get the same rewrite for each item. Clauses that are neither Single
            // nor Group are left untouched.
            if (clause instanceof Definition.Group) {
                for (Item item2 : ((Definition.Group)clause).items) {
                    if (item2 != Definition.EMPTY) {
                        Definition.Leaf valued = (Definition.Leaf)item2;
                        IntLiteral lit = (IntLiteral)valued.source;
                        valued.source = new Operand(lit.index, rec, map.get(Integer.valueOf(lit.value)));
                    }
                }
            }
        }
        target.name = name;
    }
}
