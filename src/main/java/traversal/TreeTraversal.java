/*
 * Records frames for types met during a walk. A type whose qualifier is closed is keyed by that
 * qualifier's parent, so types of one closed scope share an entry. BindingMarker members seen by
 * collect are tracked as forced. Result types reported to the Callback are tracked unforced when
 * ResultNode.isDefinitelyNotNull holds. track keeps one frame per key, and a forced request can
 * override an unforced one.
 */
package traversal;

import app.expr.ResultNode;

import app.binding.BindingWrapper;
import app.event.Event;
import app.binding.BindingMarker;

import app.graph3.Node;
import app.graph4.GraphBuilder;
import app.graph4.NamedNode;

import app.layout.ExecutionContext;

import app.model.ClassType;
import app.model.MemberType;
import app.model.TypeMembers;

import app.output.CodeWriter;

import app.resolve.Resolver;

import app.tree7.FlowNode;

import app.typemodel.Scope;
import app.typemodel.Type;

import analysis.RefKind;

import java.util.IdentityHashMap;
import java.util.Map;

public class TreeTraversal extends TraversalBase {
    public final Type rootNode;
    /**
     * Identity-keyed. FALSE makes the callback skip a type, and TRUE means it was tracked or
     * passed the check. A missing type has not been checked yet.
     */
    public final Map<Type, Boolean> visited = new IdentityHashMap<Type, Boolean>();

    public final Callback listener = new Callback();

    public TreeTraversal(Resolver context, ExecutionContext c, GraphBuilder options) {
        super(context, c.expression, options);
        this.rootNode = c.expression.ownerType;
        // Trace: for self S inside closed scope P inside open scope Q, S and P are marked FALSE,
        // and the walk stops at P's open qualifier. A repeated type or a null parent also ends it.
        for (Type current = c.classInfo.getSelf(); current != null; ) {
            if (visited.put(current, Boolean.FALSE) != null) {
                break;
            }
            Scope next = current.getQualifier();
            if (next.isClosed()) {
                current = next.getParent();
            } else {
                break;
            }
        }

    }

    @Override
    public void collect(MemberType member, RefKind label) {
        Class derivedType = member.getClass();
        if (derivedType == BindingMarker.class) {
            BindingMarker event = (BindingMarker)member;
            Type ref = event.type;
            // Markers whose type sits directly in a closed scope owned by rootNode are not
            // tracked.
            if (!ref.getQualifier().isClosed() || ref.getQualifier().getParent() != this.rootNode) {
                this.track(member, ref, true);
            }
        } else if (derivedType == BindingWrapper.class) {
            member.collectDependencies(this);
        }
    }

    @Override
    public void handle(Event event, TypeMembers<Node> source, ClassType nodeRef) {
        // Events go through the same exact-class checks, so only BindingMarker or BindingWrapper
        // instances have any effect.
        collect(event, RefKind.READ);
    }

    @Override
    public boolean isTreeMode() {
        return true;
    }

    public class Callback extends androidx.activity.result.d_2 {

        public Callback() {
            super(6);
        }

        @Override
        public void z(app.typemodel.ClassType ref) {
            x(ref);
        }

        @Override
        public boolean B() {
            return false;
        }

        @Override
        public void x(Type ref) {
            if (ref == null) {
                return;
            }
            // The null check runs once per type and is cached in visited. Types the constructor
            // preset to FALSE are never checked.
            Boolean context = visited.get(ref);
            if (context == null) {
                context = ResultNode.isDefinitelyNotNull(ref);
                visited.put(ref, context);
            }
            if (context == Boolean.FALSE) return;
            BindingMarker event = new BindingMarker(ref);
            track(event, ref, false);
        }
    }

    @Override
    public void accept(FlowNode path) {
        Node data = path.payload;
        data.onResult(listener);
        super.accept(path);
    }

    public final void track(MemberType member, Type ref, boolean forced) {
        NodeKey source = new NodeKey(ref);
        // Example: a type T whose qualifier is closed with parent P is stored under NodeKey(P),
        // while the frame's own key is NodeKey(T).
        NodeKey key = new NodeKey(ref.getQualifier().isClosed() ? ref.getQualifier().getParent() : ref);
        Frame rec = entriesByKey.get(key);
        if (rec != null) {
            // An existing forced frame is never replaced, and an unforced request never replaces
            // anything.
            if (rec.forced || !forced) {
                return;
            }
            // a frame from an outer level is only marked as forced
            if (rec.depth < this.depth) {
                rec.forced = true;
                return;
            }
            // A same-level unforced frame is unlisted and dropped from frames before its forced
            // replacement is added.
            if (!rec.forced) {
                keysByDepth.get(this.depth).remove(key);
                this.frames.remove(rec);
            }
        }
        // pathStack.peek() needs a non-empty stack, and this.current becomes the frame's anchor.
        Frame frame = new Frame(this.depth, pathStack, pathStack.peek(), member, ref, source, this.current, forced);

        this.entriesByKey.put(key, frame);
        keysByDepth.get(this.depth).put(key, Boolean.TRUE);
        this.frames.add(frame);
        visited.put(ref, Boolean.TRUE);
    }

    /**
     * Names a Type by its qualified name. Equality follows the wrapped type, so fresh keys find
     * frames stored under earlier equal keys in entriesByKey.
     */
    public static class NodeKey implements NamedNode {
        public final Type node;

        public NodeKey(Type node) {
            this.node = node;
        }

        @Override
        public String getName() {
            return node.getQualifiedName();
        }

        @Override
        public void setName(String name) {

        }

            @Override
            public CodeWriter apply(CodeWriter column) {
                return null;
            }

        @Override
        public boolean isNameOverridden() {
            return true;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (o == null || getClass() != o.getClass())
                return false;

            NodeKey nodeKey = (NodeKey) o;

            if (node != null ? !node.equals(nodeKey.node) : nodeKey.node != null)
                return false;

            return true;
        }

        @Override
        public int hashCode() {
            return node != null ? node.hashCode() : 0;
        }
            @Override
            public CodeWriter attachWithFlag(CodeWriter writer, boolean y) {
                return null;
            }
        }
}
