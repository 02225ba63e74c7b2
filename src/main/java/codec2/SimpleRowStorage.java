/*
 * Stores one row's coefficients sparsely and keeps each variable's row-use list in step: every
 * nonzero coefficient stored calls addTo, and removals may call removeFrom. Sums and normalize
 * treat values within EPSILON (0.001) of zero as zero, so such terms vanish instead of lingering.
 * Index access rebuilds a list from the map on each call, in insertion order.
 */
package codec2;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The coefficients of one solver row by variable, in the order the variables were added.
 */
public class SimpleRowStorage implements LinearRow.RowStorage {
    private static final float EPSILON = 0.001f;
    private final LinearRow row;
    public final ResolverState cache;
    private final LinkedHashMap<NodeOrder, Float> values = new LinkedHashMap<>();

    public SimpleRowStorage(LinearRow row, ResolverState cache) {
        this.row = row;
        this.cache = cache;
    }

    @Override
    public void setCoefficient(NodeOrder variable, float value) {
        // An exact zero removes the variable instead of storing it, and always detaches the
        // variable from the row.
        if (value == 0) {
            removeVariable(variable, true);
            return;
        }
        values.put(variable, value);
        variable.addTo(row);
    }

    @Override
    public void addVariableWithSign(NodeOrder variable, float value, boolean removeFromDefinition) {
        // Example: 0.5 plus -0.4999 sums to 0.0001, which is under EPSILON, so the variable is
        // dropped.
        float sum = getVariableValue(variable) + value;
        if (Math.abs(sum) < EPSILON) {
            removeVariable(variable, removeFromDefinition);
        } else {
            values.put(variable, sum);
            // addTo ignores a row it has already recorded, so repeated sums leave refCount steady.
            variable.addTo(row);
        }
    }

    @Override
    public float getCoefficient(int index) {
        // The order matches getVariable, because both come from the same insertion-ordered map.
        return new ArrayList<>(values.values()).get(index);
    }

    @Override
    public float removeVariable(NodeOrder variable, boolean removeFromDefinition) {
        Float old = values.remove(variable);
        // An absent variable reads as 0 and changes nothing.
        if (old == null) return 0;
        if (removeFromDefinition) variable.removeFrom(row);
        return old;
    }

    @Override
    public boolean hasVariable(NodeOrder variable) {
        return values.containsKey(variable);
    }

    @Override
    public int size() {
        return values.size();
    }

    @Override
    public float getVariableValue(NodeOrder variable) {
        Float value = values.get(variable);
        return value == null ? 0 : value;
    }

    @Override
    public NodeOrder getVariable(int index) {
        return new ArrayList<>(values.keySet()).get(index);
    }

    /** Drops coefficients that have become (about) zero. */
    @Override
    public void normalize() {
        List<NodeOrder> zero = new ArrayList<>();
        for (Map.Entry<NodeOrder, Float> entry : values.entrySet()) {
            if (Math.abs(entry.getValue()) < EPSILON) zero.add(entry.getKey());
        }
        for (NodeOrder variable : zero) removeVariable(variable, true);
    }

    /** Replaces the candidate row's variable in this row by the rest of that row; returns its coefficient. */
    @Override
    public float addRowScaled(LinearRow candidate, boolean removeFromDefinition) {
        // Example: this row holds 2x, and the candidate row for x holds 3y - z; afterwards x is
        // gone, the row gains 6y and -2z, and 2 is returned.
        float value = getVariableValue(candidate.variable);
        removeVariable(candidate.variable, removeFromDefinition);
        LinearRow.RowStorage other = candidate.storage;
        for (int i = 0; i < other.size(); i++) {
            addVariableWithSign(other.getVariable(i), other.getCoefficient(i) * value, removeFromDefinition);
        }
        return value;
    }

    @Override
    public void clear() {
        // Every variable is detached from this row before its coefficients are dropped.
        for (NodeOrder variable : new ArrayList<>(values.keySet())) variable.removeFrom(row);
        values.clear();
    }

    /** Divides every coefficient by the divisor (the row is solved for its new basis). */
    @Override
    public void scaleAll(float divisor) {
        // A zero divisor gives infinities or NaN under float rules rather than throwing an
        // exception.
        for (Map.Entry<NodeOrder, Float> entry : values.entrySet()) entry.setValue(entry.getValue() / divisor);
    }
}
