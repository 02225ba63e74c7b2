/*
 * An ordered list of Descriptive terms that acts as a single nested Term. Visitors receive it
 * through visitBoundedType, and matching compares it element by element with another list of
 * exactly the same class.
 */
package descriptor2;

import app.util7.ItemList;
import java.util.Iterator;
import java.util.Map;

public class TermList extends ItemList<Descriptive>
        implements Term {
    public TermList() {
    }

    public TermList(int capacity) {
        super(capacity);
    }

    /**
     * Returns the first element of the list as the representative term.
     */
    @Override
    public Descriptive asTerm() {
        return getFirst();
    }

    @Override
    public ItemList<Descriptive> asTermView() {
        return this;
    }

    @Override
    public void acceptVisitor(Visitor visitor) {
        visitor.visitBoundedType(this);
    }

    /**
     * The other term must be exactly a TermList, so subclasses fail, and it must have the same
     * size. Elements are then matched pairwise in order, with this list's element as the receiver,
     * and the first mismatch returns false. For example, [A, B] against [A, C] stops at
     * B.matches(p, C). Two empty lists match.
     */
    @Override
    public boolean matches(Map<String, Element> p,Term term){
        if(term.getClass() != TermList.class) return false;
        TermList other = (TermList) term;
        if(this.size() != other.size()) return false;
        Iterator<Descriptive> t = this.iterator();
        Iterator<Descriptive> o = other.iterator();
        while (t.hasNext()) {
            Descriptive tt = t.next();
            Descriptive ot = o.next();
            if(!tt.matches(p,ot)) return false;
        }
        return true;
    }
    @Override
    public boolean isNested() {
        return true;
    }
}
