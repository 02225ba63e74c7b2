/*
 * Interface of default queries shared by expression nodes: type tests, child and parent accessors,
 * flags and scalar values. Each type test is an instanceof check against the class named in its
 * body. Accessors default to NullLiteral.INSTANCE instead of null, strings to empty, flags to
 * false and numbers to zero, so implementors override only what applies to them. accept is the one
 * abstract method.
 */
package nodes;

import app.util7.SingleItem;
import descriptor2.ClassType;

public interface ExprNode extends SingleItem<Expression> {
    default float getWeight() {
        return 0.0f;
    }

    default boolean isRepeated() {
        return false;
    }

    default boolean isLeaf() {
        return false;
    }

    default boolean isOptional() {
        return false;
    }

    default String getLabel() {
        return "";
    }

    default boolean isWrapper() {
        // Like the other type tests, this checks one concrete class: isBlock checks Marker,
        // isGroup checks TernaryNode, isRecord checks IntLiteral and isVariant checks Reference.
        return this instanceof WrapperNode;
    }

    default boolean isBlock() {
        return this instanceof Marker;
    }

    default boolean isGroup() {
        return this instanceof TernaryNode;
    }

    /**
     * The node classes here implement this by passing themselves to a single Visitor method, and
     * each class uses its own method.
     */
    public void accept(Visitor visitor);

    default boolean isSequence() {
        // This is true only for LongLiteral. Other tests pair a name with the class in their body
        // in the same way: isUnary checks DoubleLiteral, isEmptyNode checks Invocation and
        // isCallable checks Grouping.
        return this instanceof LongLiteral;
    }

    default boolean isNullable() {
        return false;
    }

    default String getText() {
        return "";
    }

    default Expression getRight() {
        // Callers can compare the result against NullLiteral.INSTANCE to detect an absent child.
        // TernaryNode overrides this method, and TaggedNode exposes its right side through
        // getAlternate instead.
        return NullLiteral.INSTANCE;
    }

    default boolean isPure() {
        return false;
    }

    default int getPriority() {
        return 0;
    }

    default boolean isBool() {
        return this instanceof BoolNode;
    }

    default boolean isComplete() {
        return false;
    }

    default int getIntValue() {
        return 0;
    }

    default boolean isRecord() {
        return this instanceof IntLiteral;
    }

    default boolean isVariant() {
        return this instanceof Reference;
    }

    default boolean isScoped() {
        return false;
    }

    default boolean isOpen() {
        return false;
    }

    default String getName() {
        return "";
    }

    default Expression getLeft() {
        return NullLiteral.INSTANCE;
    }

    default Expression getMiddle() {
        return NullLiteral.INSTANCE;
    }

    default boolean isString() {
        // This is true only for FloatLiteral instances.
        return this instanceof FloatLiteral;
    }

    default Expression getChild() {
        return NullLiteral.INSTANCE;
    }

    default boolean isNamedNode() {
        return this instanceof NamedNode;
    }

    default String getKey() {
        return "";
    }

    default boolean isEmptyNode() {
        return this instanceof Invocation;
    }

    default Expression getSecond() {
        return NullLiteral.INSTANCE;
    }

    default boolean isReady() {
        return false;
    }

    default boolean isValid() {
        return false;
    }

    /**
     * Unless overridden, this returns the shared NullLiteral.INSTANCE. ScopeNode returns the
     * parent node it stores.
     */
    default ExprNode getScope() {
        return NullLiteral.INSTANCE;
    }

    default Expression getAlternate() {
        return NullLiteral.INSTANCE;
    }

    default String getSuffix() {
        return "";
    }

    default boolean isTagged() {
        return false;
    }

    default boolean isBinary() {
        return this instanceof BinaryNode;
    }

    default boolean isUnary() {
        return this instanceof DoubleLiteral;
    }

    default ClassType getKind() {
        // The default is ClassType.commonTypeL. LeafNode overrides it to return its owner, so
        // getKind and type() agree there.
        return ClassType.commonTypeL;
    }

    default long getOffset() {
        return 0L;
    }

    default boolean isText() {
        return this instanceof TextNode;
    }

    default double getRatio() {
        return 0.0d;
    }

    default ExprNode getParent() {
        return NullLiteral.INSTANCE;
    }

    default boolean isCallable() {
        return this instanceof Grouping;
    }
}
