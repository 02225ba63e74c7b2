/*
 * Declaration is a BaseNode built around a ClassType, which both type() and getKind() return,
 * along with an optional name and an annotation value. It reports isPure true and kind 0 and
 * dispatches to visitDeclaration. getScope returns owner, which neither constructor sets.
 */
package nodes;

import descriptor2.ClassType;
import descriptor2.Type;

public class Declaration extends BaseNode
{
    public ExprNode owner;
    
    public ClassType type;
    
    public String name;
    
    public app.tree.ValueNode annotation;
    
    /**
     * This constructor sets name but leaves annotation null.
     */
    public Declaration(final int pos, final ClassType type, final String name) {
        super(pos);
        this.type = type;
        this.name = name;
    }
    
    /**
     * The initializer parameter is not stored anywhere; only type and annotation are kept.
     */
    public Declaration(final int pos, final ClassType type, final String initializer, final app.tree.ValueNode annotation) {
        super(pos);
        this.type = type;
        this.name = null;
        this.annotation = annotation;
    }
    
    @Override
    public int kind() {
        return 0;
    }
    
    @Override
    public void accept(final Visitor visitor) {
        visitor.visitDeclaration(this);
    }
    
    @Override
    public boolean isPure() {
        return true;
    }
    
    @Override
    public Type type() {
        return this.type;
    }
    
    @Override
    public ExprNode getScope() {
        return this.owner;
    }
    
    /**
     * The annotated constructor leaves name null, so this is null there unless the field is assigned directly.
     */
    @Override
    public String getSuffix() {
        return this.name;
    }
    
    @Override
    public ClassType getKind() {
        return this.type;
    }
}
