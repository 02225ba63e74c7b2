/*
 * Label is a typed node carrying a ClassType target and a text string. getKind returns the class
 * type, getSuffix returns the text, and accept dispatches to visitLabel.
 */
package nodes;

import descriptor2.ClassType;
import descriptor2.Type;

public class Label extends TypedNode
{
    public ClassType target;
    
    public String text;
    
    public Label(final int pos, final Type type, final ClassType target, final String text) {
        super(pos, type);
        this.target = target;
        this.text = text;
    }
    
    @Override
    public void accept(final Visitor visitor) {
        visitor.visitLabel(this);
    }
    
    @Override
    public String getSuffix() {
        return this.text;
    }
    
    @Override
    public ClassType getKind() {
        return this.target;
    }
}
