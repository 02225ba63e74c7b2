/*
 * ExpressionList is an ItemList of Expression that is itself an ExprNode, so a visitor reaches the
 * whole list at once through visitExpressionList. Its constructors only forward to ItemList.
 */
package nodes;

import app.util7.ItemList;
import java.util.Collection;

public class ExpressionList extends ItemList<Expression> implements ExprNode
{
    public ExpressionList() {
    }
    
    public ExpressionList(final int size) {
        super(size);
    }
    
    public ExpressionList(final Collection<Expression> items) {
        super(items);
    }
    
    @Override
    public void accept(final Visitor visitor) {
        visitor.visitExpressionList(this);
    }
}
