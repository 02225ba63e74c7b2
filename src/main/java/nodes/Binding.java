/*
 * Binding holds a target expression and three strings and maps them onto the generic accessors.
 * getChild gives target, getKey gives label, getName gives alias and getSuffix gives
 * annotationName.
 */
package nodes;

import descriptor2.Type;

public class Binding extends TypedNode
{
    public Expression target;
    
    public String label;
    
    public String alias;
    
    public String annotationName;
    
    /**
     * The parameter names differ from the fields: name is stored in label and key in
     * annotationName, so getKey returns what was passed as name.
     */
    public Binding(final int pos, final Type type, final Expression target, final String name, final String alias, final String key) {
        super(pos, type);
        this.target = target;
        this.label = name;
        this.alias = alias;
        this.annotationName = key;
    }
    
    @Override
    public void accept(final Visitor visitor) {
        visitor.visitBinding(this);
    }
    
    @Override
    public String getName() {
        return this.alias;
    }
    
    @Override
    public Expression getChild() {
        return this.target;
    }
    
    @Override
    public String getKey() {
        return this.label;
    }
    
    @Override
    public String getSuffix() {
        return this.annotationName;
    }
}
