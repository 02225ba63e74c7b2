/*
 * Gathers bindings in two ways. register appends a member type, paired with its argument
 * expression and members, to pending in call order. track files members under their member type in
 * byKey, but only when the class type is an EmptyNode and the member type is a Key or an Event.
 */
package analysis;

import androidx.appcompat.widget.y_2;

import app.expr.ArgListExpr;
import app.expr.EmptyNode;
import app.event.Event;
import app.binding.Key;
import app.model.ClassType;
import app.model.MemberType;
import app.model.TypeMembers;
import app.functional.Function2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EventRegistry {
    public final List<Pair<MemberType, Binding<ArgListExpr>>> pending = new ArrayList();
    /**
     * The factory returns a fresh empty list for any key; track appends to the result of get
     * directly, so it relies on this map supplying a list for keys not yet seen.
     */
    public final Map<MemberType, List<TypeMembers>> byKey = Checks.lazyMap(new Function2() {
        @Override // app.functional.Function2
        public Object apply(Object obj) {
            MemberType key = (MemberType) obj;
            return new ArrayList();
        }
    });
    public final y_2 dispatcher;

    public EventRegistry(y_2 dispatcher) {
        this.dispatcher = dispatcher;
    }

    /**
     * Pairs a value with the TypeMembers it was registered alongside.
     */
    public static class Binding<X> {
        public final TypeMembers matcher;
        public final X value;

        public Binding(X x, TypeMembers matcher) {
            this.value = x;
            this.matcher = matcher;
        }
    }

    public final void register(MemberType memberType, ArgListExpr argListExpr, TypeMembers members) {
        this.pending.add(new Pair<>(memberType, new Binding(argListExpr, members)));
    }

    public void track(MemberType memberType, ClassType classType, TypeMembers members) {
        // Any class type other than an EmptyNode leaves byKey unchanged.
        if (!(classType instanceof EmptyNode)) {
            return;
        }
        if ((memberType instanceof Key) || (memberType instanceof Event)) {
            this.byKey.get(memberType).add(members);
        }
    }
}
