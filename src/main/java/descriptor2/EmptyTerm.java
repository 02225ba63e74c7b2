/*
 * Represents the diamond's empty argument list as one shared instance that reports isDiamond and
 * accepts every term it is matched against.
 */
package descriptor2;

import java.util.Map;

/**
 * The empty argument list of a diamond: it matches any argument.
 */
public class EmptyTerm implements Descriptive {
    /**
     * The class keeps no state, so every diamond can share this instance.
     */
    public static final EmptyTerm INSTANCE = new EmptyTerm();

    @Override
    public void acceptVisitor(Visitor visitor) {
        visitor.visitArrayType(this);
    }

    @Override
    public boolean isDiamond() {
        return true;
    }

    @Override
    public boolean matches(Map<String, Element> elements, Term term) {
        return true;
    }
}
