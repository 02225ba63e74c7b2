/*
 * A list of Type values built on ItemList that is itself an Element. It reports itself as a leaf
 * and sends visitors to visitPatternList.
 */
package descriptor2;

import app.util7.ItemList;
import java.util.Collection;

public class PatternList extends ItemList<Type> implements Element {
    public PatternList() {
    }

    public PatternList(int capacity) {
        super(capacity);
    }

    /**
     * The first type is required and any others follow it, so this constructor never builds an
     * empty list.
     */
    public PatternList(Type type, Type... type1) {
        super(type, type1);
    }

    public PatternList(Collection<Type> types) {
        super(types);
    }


    @Override
    public boolean isLeaf() {
        return true;
    }

    @Override
    public void accept(PatternVisitor visitor) {
        visitor.visitPatternList(this);
    }
}
