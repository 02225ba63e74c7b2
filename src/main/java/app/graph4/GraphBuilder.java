package app.graph4;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.layout.ExecutionContext;
import app.model.MemberType;
import app.rules.Limits;
import app.typeref.TypeRef;
import app.typemodel.ColumnRef;
import app.typemodel.Expression;
import app.typemodel.Type;
import app.event.Event;

/**
 * Builds interned nodes for one expression, with argument types indexed by slot.
 */
public class GraphBuilder {

    private static short[] encodedData = { 8731, 8734, 8714, 8743, 8716, 8733, 8725, 8712, 8743 };

    private static String decodeText(int start, int end, int seed) {
        char[] data = new char[end - start];
        for (int i = 0; i < end - start; i++) data[i] = (char) ((int) encodedData[start + i] ^ seed);
        return new String(data);
    }

    public final NodeStore store;
    public final ExecutionContext context;
    public final Map<MemberType, MemberType> interned = new HashMap<>();
    /** The place of each variable by slot and version (the range's start and end). */
    public final Map<List<Integer>, MemberType> byIdent = new HashMap<>();
    public final Map<Integer, TypeRef> slots;
    public final Set<Integer> flaggedIds;
    public int nextId;

    public GraphBuilder(ExecutionContext context, Limits state) {
        this.store = context.expression.namer;

        this.flaggedIds = state.flagged;

        Expression expr = context.expression;
        List<Type> argTypes = expr.arguments;
        this.slots = new HashMap<>();

        // Slot 0 holds the receiver when there is one; arguments follow by layout size.
        int slot = 0;
        if (expr.isInstance) {
            slot = 1;
            // The receiver takes slot 0, so arguments start at slot 1.
            slots.put(0, new TypeRef(context.classInfo.getSelf(), 2, true));
        }
        for (Type t : argTypes) {
            slots.put(slot, new TypeRef(t, 2, true));
            // For example, a receiver plus arguments of layout size 2 and 1 fill slots 0, 1 and 3.
            slot += t.getTypeKind().slotSize;
        }

        if (expr.parameterLocals != null) {
            for (Event ev : expr.parameters()) {
                // Each event is its own canonical instance, so internNode returns the existing
                // event for an equal key.
                interned.put(ev, ev);
            }
        }

        // Every read and write of one variable (slot and version) is the one place: the
        // parameters, and in an instance method the receiver, are the places of version 0.
        for (Event ev : expr.parameters())
            byIdent.put(Arrays.asList(ev.slot, ev.ident.start, ev.ident.end), ev);
        if (expr.isInstance)
            byIdent.put(Arrays.asList(0, 0, 0), new Event("this", slots.get(0)));

        this.context = context;
    }

    // Returns the shared instance for an equal node, registering the new one if none exists yet.
    public MemberType internNode(int id, IntRange range, int state) {
        // A null range becomes (id, -1). Its end is not 0, so it never picks up a slot type.
        if (range == null) range = new IntRange(id, -1);
        List<Integer> ident = Arrays.asList(id, range.start, range.end);
        MemberType known = byIdent.get(ident);
        if (known != null) return known;
        // Only ranges with end 0 take their type from the argument slots.
        TypeRef ref = range.end == 0 ? slots.get(id) : null;
        if (ref == null) ref = new TypeRef(ColumnRef.UNKNOWN, 2);
        MemberType key = new Event(
            id, range, this.store, state,
            flaggedIds.contains(id) && slots.get(id) == null,
            ref);

        // Lookup relies on Event's equals and hashCode.
        MemberType old = interned.get(key);
        if (old == null) {
            interned.put(key, key);
            byIdent.put(ident, key);
            return key;
        }
        return old;
    }

    public MemberType newUnnamedNode(TypeRef ref) {
        // The counter is never reset, so names stay distinct for the life of this builder.
        return new Event(decodeText(0, 9, 8824) + (this.nextId++), ref);
    }
}
