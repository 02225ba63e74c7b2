/*
 * Contract for typed expression nodes: a kind code, a Type and a depth.
 */
package nodes;

import descriptor2.Type;

public interface Expression extends ExprNode
{
    int kind();
    
    Type type();
    
    int depth();
}
