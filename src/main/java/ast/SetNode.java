/*
 * Node with three child groups: Attribute elements under FIRST_KEY, NameTerm set types under
 * SET_TYPE and a PathTerm filter under RANGE_KEY. matches2 compares only the elements with another
 * non-top-level SetNode, so two sets that differ in types or filter can still match.
 */
package ast;

import html.select.EvalContext;
import html.select.Evaluator;
import html.select.TokenType;

public class SetNode extends Node2 {
    /**
     * Encoded table, decoded in the later static block to name SET_TYPE.
     */
    private static short[] encodedChars14;

    @Override
    public TokenType<? extends SetNode> getTokenType() {
        // Narrows the inherited token type with an unchecked cast.
        return (TokenType<? extends SetNode>) super.getTokenType();
    }

    @Override
    public int nodeKind() {
        return 1;
    }

    static {
        short[] encodedData = new short[6];
        encodedData[0] = 3730;
        encodedData[1] = 3766;
        encodedData[2] = 3755;
        encodedData[3] = 3764;
        encodedData[4] = 3753;
        encodedData[5] = 3759;
        encodedChars14 = encodedData;
    }

    /**
     * Elements use the shared FIRST_KEY token from Terms.
     */
    public static final TokenType<Attribute> ELEMENT_TYPE = Terms.FIRST_KEY;

    public static final TokenType<NameTerm> SET_TYPE;
    /**
     * Each call builds a new view over the children under SET_TYPE.
     */
    public final TypedChildren<NameTerm> getSetType() {
        TypedChildren<NameTerm> className = new TypedChildren<NameTerm>(this, SET_TYPE);
        TypedChildren<NameTerm> clazz = className;
        return clazz;
    }

    public final TypedChildren<Attribute> getElements() {
        TypedChildren<Attribute> collection = new TypedChildren<>(this, ELEMENT_TYPE);
        TypedChildren<Attribute> items = collection;
        return items;
    }

    public final PathTerm getFilter() {
        return firstChildOfType(Terms.RANGE_KEY);
    }

    @Override
    public boolean matches2(Evaluator other, EvalContext context) {
        SetNode setNode;
        boolean matches;
        if (other instanceof SetNode) {
            setNode = (SetNode) other;
            // A top-level other node never matches, whatever its elements.
            matches = (!other.isTopLevel()) && getElements().sameShape(((SetNode) setNode).getElements(), context);
        } else {
            matches = false;
        }
        return matches;
    }
    /**
     * XORs each table entry in [beginIndex, endIndex) with key.
     */
    private static String decodeChars(int beginIndex, int endIndex, int key) {
        char[] arrChar = new char[(endIndex - beginIndex)];
        for (int i2 = 0; i2 < (endIndex - beginIndex); i2++) {
            arrChar[i2] = (char) (encodedChars14[beginIndex + i2] ^ key);
        }
        return new String(arrChar);
    }

    static {
        // Static blocks run in textual order, so encodedChars14 is already filled when SET_TYPE is
        // built here with NameTerm.NULL as its third argument.
        Object object = TokenType.registry;
        Object key = NameTerm.NULL;
        Object type = NameTerm.class;
        String tokenName = decodeChars(0, 6, 3803);
        SET_TYPE = new TokenType<>(tokenName, (Class<NameTerm>) type, (NameTerm) key);
    }

    @Override
    public <T, R> R accept(SelectorVisitor<? super T, ? extends R> visitor, T model) {
        return visitor.visitSet(this, model);
    }
}
