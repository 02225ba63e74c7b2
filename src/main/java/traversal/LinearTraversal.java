/*
 * Records a frame for each event read during a walk of flow nodes, keeping at most one live frame
 * per event name and sometimes replacing the frame for a name that comes back. handle and collect
 * both add the new frame to entriesByKey, to keysByDepth under the current depth and to frames.
 * TraversalBase.resolve later reads frames to place handlers. isReusable follows the
 * COLLECTION_ITER option resolved in the constructor.
 */
package traversal;

import app.ast2.WrapperNode;

import app.config.Kind;

import app.binding.BindingWrapper;
import app.event.Event;

import app.graph3.Node;
import app.graph4.GraphBuilder;
import app.graph4.NamedNode;

import app.model.ClassType;
import app.model.MemberType;
import app.model.TypeMembers;

import app.resolve.Option;
import app.resolve.Resolver;

import app.typemodel.Expression;
import app.typemodel.Type;

import analysis.RefKind;

public class LinearTraversal extends TraversalBase {
    public final boolean eager;

    public LinearTraversal(Resolver context, Expression tree, GraphBuilder options, Kind kind) {
        super(context, tree, options);
        this.eager = context.resolve(Option.COLLECTION_ITER, kind).booleanValue();
    }

    @Override
    public boolean isReusable() {
        return eager;
    }

        @Override
        public void handle(Event event, TypeMembers<Node> source, ClassType nodeRef) {
            event.type.resolved.close();
            NamedNode key = event.name;
            Frame rec = entriesByKey.get(key);
            Type type = event.type.getType();
            Frame frame;
            TypeMembers<Node> node;
           // an existing frame is replaced only when its type changed
           if (rec != null && ((rec.depth != depth || !((node=rec.node) != null && node.getValue() instanceof WrapperNode))
           )) {
                // The old frame is kept when its type equals the event's type. In both cases this
                // branch returns before the unconditional registration below.
                if (!rec.nodeRef.equals(type)) {
                        // Removing the key from the depth where the old frame was recorded stops a
                        // later leave of that depth from deleting the replacement, which is listed
                        // under the current depth instead.
                        keysByDepth.get(rec.depth).remove(rec.key);
                        if (rec.depth == depth) {
                            this.options.store.insertNode(event.name);
                            key = event.name;
                        }
                        frame = new Frame(this.depth, pathStack, source, event, event.type, key);
                        this.entriesByKey.put(key, frame);
                        keysByDepth.get(this.depth).put(key, Boolean.TRUE);
                        this.frames.add(frame);
            }
            return;
        }
        // Reached when no frame exists for the name, or when one exists at this depth whose node
        // holds a WrapperNode. In that second case the new frame overwrites it in entriesByKey.
        frame = new Frame(this.depth, pathStack, source, event, type, key, null, true);
        this.entriesByKey.put(key, frame);
        keysByDepth.get(this.depth).put(key, Boolean.TRUE);
        this.frames.add(frame);
    }

    @Override
    public void collect(MemberType member, RefKind label) {
        Class derivedType = member.getClass();
        if (derivedType == Event.class) {
            Event event = (Event)member;
            NamedNode key = event.name;
            if (key.getName().equals(decodeString7(0, 4, 0x17))) {
                return;
            }
            Frame rec = entriesByKey.get(key);
            // The first frame recorded for a name wins. Later collects of the same name add
            // nothing while that frame is live.
            if (rec != null) {
                return;
            }
            // pathStack.peek() needs at least one entered node with an owner, because Stack.peek
            // throws EmptyStackException on an empty stack.
            rec = new Frame(this.depth, this.pathStack, this.pathStack.peek(), member, member.getMetadata(), key);
            this.entriesByKey.put(key, rec);
            keysByDepth.get(this.depth).put(key, Boolean.TRUE);
            this.frames.add(rec);
        } else if (derivedType == BindingWrapper.class) {
            BindingWrapper wrapper = (BindingWrapper)member;
            wrapper.collectDependencies(this);

        }
    }
    private static short[] encodedChars9 = { 0x63, 0x7F, 0x7E, 0x64 };
    /**
     * XORs each stored code from index i up to length with key and returns the resulting
     * characters.
     */
    private static String decodeString7(int i, int length, int key) {
        char[] chars = new char[length - i];
        for (int ii = 0; ii < length - i; ii++) {
            chars[ii] = (char) (key ^ encodedChars9[i + ii]);
        }
        return new String(chars);
    }

    @Override
    public boolean isTreeMode() {
        return false;
    }
}
