/*
 * Represents one row of a linear system: an optional basis variable, a constant term, and
 * per-variable coefficients held in a RowStorage. The create* methods fill in the coefficients for
 * a relation between variables. setBasis solves the row for one variable, and updateFromVariable
 * and updateFromRow substitute a known value or another row into this one. toString assembles a
 * readable expression, taking its separators and placeholders from decode.
 */
package codec2;

import text.StringUtils;

import java.util.ArrayList;

public class LinearRow implements LabelState.Row {

    /**
     * Holds every coefficient. It stays null after the no-argument constructor, so any method
     * touching it needs the ResolverState constructor first.
     */
    public RowStorage storage;
    /**
     * Basis variable the row is solved for. It is null until setBasis assigns it, and clear resets
     * it.
     */
    public NodeOrder variable = null;
    public float constant = 0;
    public ArrayList<NodeOrder> variables = new ArrayList<>();
    public boolean dirty = false;
    @Override
    public String toString() {
        // Starts from the basis variable's text, or a decoded placeholder when there is no basis,
        // passed through StringUtils.valueOr with a second decoded string.
        String out = StringUtils.valueOr(variable == null ? decode(4,5,30581) : "" + variable, decode(5,8,29530));
        boolean addedVar = false;
        // A zero constant is left out. A nonzero one marks the output as started, so every later
        // term gets a separator.
        if (constant != 0) {
            out += constant;
            addedVar = true;
        }

        int len = storage.size();
        for (int i = 0; i < len; i++) {
            NodeOrder v = storage.getVariable(i);
            if (v != null) {
                float amount = storage.getCoefficient(i);
                if (amount != 0) {
                    String name = v.toString();
                    // Only the first written term can carry a leading decoded prefix, and its sign
                    // is moved into that prefix. Later terms pick one of two decoded separators by
                    // sign. In both cases the printed amount is made positive, so -2 for x
                    // followed by 3 for y prints the magnitudes 2.0 and 3.0.
                    if (!addedVar) {
                        if (amount < 0) {
                            out += decode(8,10,24383);
                            amount *= -1;
                        }
                    } else {
                        if (amount > 0) {
                            out += decode(10,13,18096);
                        } else {
                            out += decode(13,16,17102);
                            amount *= -1;
                        }
                    }
                    // A coefficient of exactly 1 prints as the bare name. Any other amount is
                    // joined to the name by a decoded separator.
                    if (amount == 1) {
                        out += name;
                    } else {
                        out += amount + decode(16,17,21767) + name;
                    }
                    addedVar = true;
                }
            }
        }
        // When neither the constant nor any term was written, the text goes through valueOr once
        // more with a decoded fallback.
        if (!addedVar) {
            out = StringUtils.valueOr(out, decode(17,20,24030));
        }
        return out;
    }

    private static short[] encoded = {1802, 1823, 5518, 5510, 30533, 29562, 29543, 29562, 24338, 24351, 18064, 18075, 18064, 17134, 17123, 17134, 21799, 24046, 24048, 24046};
    /**
     * XORs each short in encoded from start (inclusive) to end (exclusive) with key to make one
     * char, so the result has end - start characters.
     */
    private static String decode(int start, int end, int key) {
        char[] out = new char[end - start];
        int runs = end - start;
        for (int i = 0; i < runs; i++) {
            out[i] = (char)(key ^ encoded[i+start]);
        }
        return new String(out);
    }

    public LinearRow() {

    }

    /**
     * Binds a new SimpleRowStorage to this row and to the shared cache.
     */
    public LinearRow(ResolverState cache) {
        storage = new SimpleRowStorage(this, cache);
    }

    @Override
    public NodeOrder pickPivot(LabelState vars, boolean[] skip) {
        return getPivotCandidate(skip, null);
    }

    @Override
    public void addSlack(NodeOrder slack) {
        // The weight grows by a factor of 1000 per exponent step from 1 to 5, so exponent 3 gives
        // 1e6. Any other exponent keeps the weight 1.
        float coefficient = 1.0f;
        int exponent = slack.exponent;
        if (exponent == 1) {
            coefficient = 1.0F;
        } else if (exponent == 2) {
            coefficient = 1000.0F;
        } else if (exponent == 3) {
            coefficient = 1000000.0F;
        } else if (exponent == 4) {
            coefficient = 1000000000.0F;
        } else if (exponent == 5) {
            coefficient = 1.0E12F;
        }

        storage.setCoefficient(slack, coefficient);
    }

    /**
     * Creates two variables with the same count and different decoded names, giving the first +1
     * and the second -1.
     */
    public LinearRow setSlackPair(LabelState labelState, int count) {
        NodeOrder zero = labelState.createVariable(count, decode(0,2,1903));
        storage.setCoefficient(zero, 1);
        NodeOrder one = labelState.createVariable(count, decode(2,4,5611));
        storage.setCoefficient(one, -1);
        return this;
    }

    @Override
    public void clear() {
        // The variables list and the dirty flag are not reset here.
        storage.clear();
        variable = null;
        constant = 0;

    }

    /**
     * Sets the terms -target + a + m·b − m·c. For example, m = 2 gives b the coefficient 2 and c
     * the coefficient -2.
     */
    public LinearRow createRowDefinition(NodeOrder target,
                                         NodeOrder a, NodeOrder b, NodeOrder c, float m) {
        storage.setCoefficient(target, -1);
        storage.setCoefficient(a, 1);
        storage.setCoefficient(b, m);
        storage.setCoefficient(c, -m);
        return this;
    }

    /**
     * The magnitude of z becomes the constant. A negative z flips all three signs instead, so z =
     * -3 gives constant 3, a = +1, b = -1, slack = -1. When z is 0 the existing constant is left
     * untouched.
     */
    public LinearRow createRowGreaterOrEqual(NodeOrder a, NodeOrder b, NodeOrder slack, int z) {
        boolean reverse = false;
        if (z != 0) {
            if (z < 0) {
                z *= -1;
                reverse = true;
            }
            constant = z;
        }
        if (!reverse) {
            storage.setCoefficient(a, -1);
            storage.setCoefficient(b, 1);
            storage.setCoefficient(slack, 1);
        } else {
            storage.setCoefficient(a, 1);
            storage.setCoefficient(b, -1);
            storage.setCoefficient(slack, -1);
        }

        return this;
    }

    /**
     * Same sign handling as createRowGreaterOrEqual, except the slack's sign is opposite in both
     * branches: -1 when z ≥ 0, +1 when z is negative.
     */
    public LinearRow createRowLowerOrEqual(NodeOrder a, NodeOrder b, NodeOrder slack, int z) {
        boolean reverse = false;
        if (z != 0) {
            if (z < 0) {
                z *= -1;
                reverse = true;
            }
            constant = z;
        }
        if (!reverse) {
            storage.setCoefficient(a, -1);
            storage.setCoefficient(b, 1);
            storage.setCoefficient(slack, -1);
        } else {
            storage.setCoefficient(a, 1);
            storage.setCoefficient(b, -1);
            storage.setCoefficient(slack, 1);
        }

        return this;
    }

    /**
     * Writes half the sum of d and e minus half the sum of a and b, with the constant set to -f.
     * For example, f = 4 stores -4.
     */
    public LinearRow createRowBetween(NodeOrder a, NodeOrder b, NodeOrder d, NodeOrder e, float f) {
        storage.setCoefficient(d, 0.5F);
        storage.setCoefficient(e, 0.5F);
        storage.setCoefficient(a, -0.5F);
        storage.setCoefficient(b, -0.5F);
        constant = -f;
        return this;
    }

    /**
     * True when the variable's refCount is 0 or 1.
     */
    public final boolean isSimpleVariable(NodeOrder u) {
        return u.refCount <= 1;
    }

    // Picks the variable of type 3 or 4 with the most negative coefficient, ignoring skipped ones and t.
    public final NodeOrder getPivotCandidate(boolean[] skip, NodeOrder t) {
        NodeOrder p = null;
        int n = storage.size();
        // b starts at 0, so only strictly negative coefficients qualify. A tie keeps the earlier
        // index. If nothing qualifies, the result is null.
        float b = 0;
        for(int c = 0; c < n; c++) {
            float acoefficient_c = storage.getCoefficient(c);
            if (acoefficient_c < 0) {
                NodeOrder j = storage.getVariable(c);
                // skip is indexed by the variable's index field and may be null. Entries whose
                // coefficient is negative must have a non-null variable here.
                if ((skip == null || !skip[j.index]) && j != t) {
                    if ((j.type == 3 || j.type == 4) && acoefficient_c < b) {
                        b = acoefficient_c;
                        p = j;
                    }
                }
            }
        }
        return p;
    }

    public void setBasis(NodeOrder x) {
        // A previous basis goes back into the expression with coefficient -1 before the new one is
        // taken out.
        if (!(variable == null)) {
            storage.setCoefficient(variable, -1);
            variable = null;
        }

        // d is the negated value returned when x is removed. The constant is divided by d, and d
        // is passed to scaleAll as its divisor. When d is exactly 1, both steps are skipped
        // because they would change nothing.
        float d = storage.removeVariable(x, true);
        d *= -1;

        variable = x;

        if (d == 1.0f) {
            return;
        }
        constant /= d;
        storage.scaleAll(d);
    }

    public void updateFromVariable(NodeOrder update, boolean jammed) {
        // Inactive variables leave the row unchanged.
        if (!update.active) {
            return;
        }
        float tempValue = storage.getVariableValue(update);

        // The variable's known value is folded into the constant before the variable is removed. A
        // coefficient 2 and value 5 add 10.
        constant += tempValue * update.value;
        storage.removeVariable(update, jammed);
        if (jammed) {
            update.addTo(this);
        }
    }

    public void updateFromRow(LinearRow r, boolean jammed) {
        // The factor returned by addRowScaled also scales r's constant. When jammed is true, r
        // must have a basis variable, because that variable is passed addTo.
        float tempValue = storage.addRowScaled(r, jammed);

        constant += tempValue * r.constant;
        if (jammed) {
            NodeOrder v = r.variable;
            v.addTo(this);
        }

    }

    /**
     * Index-based access runs from 0 to size() - 1. toString checks getVariable for null at an
     * index, so callers should allow for it.
     */
    public interface RowStorage {
        void setCoefficient(NodeOrder variable, float value);

        void addVariableWithSign(NodeOrder vari, float value, boolean rand);

        float getCoefficient(int idx);

        float removeVariable(NodeOrder vari, boolean nj);

        boolean hasVariable(NodeOrder var);

        int size();

        float getVariableValue(NodeOrder var);

        NodeOrder getVariable(int idx);

        void normalize();

        float addRowScaled(LinearRow candidate, boolean nj);

        void clear();

        void scaleAll(float divisor);

    }
}
