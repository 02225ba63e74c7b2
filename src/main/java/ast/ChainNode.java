/*
 * Expression made of a head expression followed by a sequence of Atom items stored under the ITEMS
 * token. toString concatenates the head with each item in order. getTypeValue starts from the
 * head's type and applies asArray once per item. wrapAsChild inserts a fresh Atom after the first
 * item and, when a FLAG_KEY type is stored, replaces it with its asArray form, so the stored type
 * gains one array level for the added item.
 */
package ast;

import app.codec.TypedKey;
import app.collect.Iterables;
import app.types.TypeNode;
import html.select.EvalContext;
import html.select.Evaluator;
import html.select.TokenType;

public class ChainNode extends ExprNode {
    /**
     * Encoded table, decoded once in the static block to name the ITEMS token type.
     */
    private static short[] encodedChars16;

    @Override
    public <T, R> R accept(SelectorVisitor<? super T, ? extends R> visitor, T model) {
        return visitor.visitChain(this, model);
    }

    /**
     * Stores the head under ALIAS_KEY; getHead reads it back from there.
     */
    public ChainNode(ExprNode head) {
        super();
        setChildOfType(Terms.ALIAS_KEY, head);
    }

    /**
     * Leaves both the head and the items unset.
     */
    public ChainNode() {
    }

    static {
        short[] encodedData = new short[14];
        encodedData[0] = 1250;
        encodedData[1] = 1233;
        encodedData[2] = 1233;
        encodedData[3] = 1218;
        encodedData[4] = 1242;
        encodedData[5] = 1264;
        encodedData[6] = 1235;
        encodedData[7] = 1222;
        encodedData[8] = 1216;
        encodedData[9] = 1226;
        encodedData[10] = 1221;
        encodedData[11] = 1226;
        encodedData[12] = 1222;
        encodedData[13] = 1233;
        encodedChars16 = encodedData;

        // ITEMS is assigned only after the table it is decoded from is filled; decoding earlier in
        // this block would read a null array.
        ITEMS = new TokenType<>(decodeChars(0, 14, 1187), Atom.class, null);
    }

    @Override
    public ExprNode wrapAsChild() {
        // The new Atom goes after the first existing item; with no items getFirstOrNull gives
        // null, and insertAfter receives null as the anchor.
        Atom elem = Iterables.getFirstOrNull(getItems());

        TokenType<Atom> group = ITEMS;

        Atom item = new Atom();
        insertAfter(elem, item, group);
        TypedKey tvalue = TypeKeys.FLAG_KEY;
        ChainNode self = this;
        // Reads the type stored under FLAG_KEY, if any.
        TypeNode type = (TypeNode) self.getValue(tvalue);


        // Without a stored type nothing else changes; only the inserted Atom is added.
        boolean zero = (type != null);
        if (zero) {
            TypeNode derived = type.asArray();
            attributes.setValue(tvalue, derived);
        }
        return self;
    }

    /**
     * Token type that marks the Atom children of a chain.
     */
    public static final TokenType<Atom> ITEMS;
    public final TypedChildren<Atom> getItems() {
        TypedChildren<Atom> group = new TypedChildren<>(this, ITEMS);
        return group;
    }

    @Override
    public String toString() {
        TypedChildren<Atom> group = getItems();
        StringBuilder output = new StringBuilder();
        output.append(getHead());
        // Items are appended in sibling order after the head's string form.
        TypedChildren.TypedChildIterator iterator = new TypedChildren.TypedChildIterator(group);

        while( iterator.hasNext()) {
            Atom t = (Atom) iterator.next();
            output.append(t);
        }

        return output.toString();
    }

    @Override
    public boolean matches2(Evaluator other, EvalContext context) {
        // The heads and then the items of the two chains are compared.
        return other instanceof ChainNode && getHead().matches2(((ChainNode) other).getHead(), context)
                && getItems().sameShape(((ChainNode) other).getItems(), context);
    }
    /**
     * XORs each table entry in [beginIndex, endIndex) with key.
     */
    private static String decodeChars(int beginIndex, int endIndex, int key) {
        char[] arrChar = new char[(endIndex - beginIndex)];
        for (int i2 = 0; i2 < (endIndex - beginIndex); i2++) {
            arrChar[i2] = (char) (encodedChars16[beginIndex + i2] ^ key);
        }
        return new String(arrChar);
    }
    // each item in the chain derives the type once more from the head's type
    @Override
    public TypeNode getTypeValue() {
        // Example: with head type T and items a and b, the loop runs twice and returns
        // T.asArray().asArray(). With no items, the head's type is returned unchanged.
        TypeNode typeCursor = getHead().getTypeValue();
        Atom c = getItems().first();
        while (true) {
            boolean zero = c != null;
            if (!zero) {
                break;
            }
            typeCursor = typeCursor.asArray();
            // Moves to the next Atom under ITEMS; a null sibling ends the loop.
            c = c.nextSiblingOfType(ITEMS);
        }
        return  typeCursor;
    }

    public final ExprNode getHead() {
        return firstChildOfType(Terms.ALIAS_KEY);
    }
}
