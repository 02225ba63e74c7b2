/*
 * A base visitor that writes into a shared ConnectionState the signature or annotation of the node
 * being walked while its children are visited. Type and equality nodes set the signature from
 * their ID value and clear it afterward. Attribute nodes set the annotation, clear the signature,
 * and restore both earlier values when done. visit(Node2) starts the double dispatch with a null
 * context.
 */
package ast;

import app.codec2.ConnectionState;
import app.rewrite2.NodeVisitor;
import app.types.Annotation;
import app.types.MethodSignature;
import app.util8.CoreUtils;
import ast.BaseVisitor;

public abstract class ContextVisitor<TResult> extends BaseVisitor<Void, TResult> implements NodeVisitor {

    private static short[] encodedChars = {2606, 2594, 2595, 2617, 2600, 2613, 2617};

    /**
     * Shared mutable state. Code running during a child visit reads the enclosing node's values
     * from it.
     */
    public final ConnectionState context;

    public TResult evaluateSimple(Equality node, Void ctx) {
        try {
            this.context.signature = node.getValue(TypeKeys.ID_KEY);
            return (TResult) visitChildren(node, ctx);
        } finally {
            this.context.signature = null;
        }
    }

    public TResult evaluateComposite(TypeNode node, Void ctx) {
        try {
            this.context.signature = node.getValue(TypeKeys.ID_KEY);
            return (TResult) visitChildren(node, ctx);
        } finally {
            this.context.signature = null;
        }
    }

    // Sets the annotation for the children and restores the previous state afterwards.
    public TResult evaluateWithReset(Attribute node, Void ctx) {
        ConnectionState connectionState = this.context;
        Annotation keep = connectionState.annotation;
        MethodSignature pid = connectionState.signature;
        try {
            this.context.annotation = node.getValue(TypeKeys.KIND_KEY);
            // The signature is cleared so that children of the attribute do not see a signature
            // from an outer node.
            this.context.signature = null;
            return (TResult) visitChildren(node, ctx);
        } finally {
            ConnectionState connectionState2 = this.context;
            connectionState2.annotation = keep;
            connectionState2.signature = pid;
        }
    }

    public ContextVisitor(ConnectionState context) {
        super(6);
        // The context must not be null, which is checked before it is stored.
        CoreUtils.checkNotNull(context, decodeString(0, 7, 2637));
        this.context = context;
    }

    // Decodes an XOR-encoded string from the table.
    private static String decodeString(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encodedChars[start + i] ^ key);
        }
        return new String(chars);
    }

    @Override
    public TResult visitTypeNode(TypeNode node, Void ctx) {
        return evaluateComposite(node, ctx);
    }

    @Override
    public TResult visitAttribute(Attribute node, Void ctx) {
        return evaluateWithReset(node, ctx);
    }

    @Override
    public TResult visitEquality(Equality node, Void ctx) {
        return evaluateSimple(node, ctx);
    }

    @Override
    public void visit(Node2 node) {
        // Passes null as the Void context expected by the visit methods.
        node.accept(this, null);
    }
}
