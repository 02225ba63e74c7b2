/*
 * Owns the solver's variable list and defines the Row contract; createVariable keeps each
 * variable's index equal to its position in that list.
 */
package codec2;

import java.util.ArrayList;
import java.util.List;

/**
 * The variables of a linear constraint system, and the row shape the solver works on.
 */
public class LabelState {

    /** A row of the system. */
    public interface Row {
        NodeOrder pickPivot(LabelState system, boolean[] skip);

        void addSlack(NodeOrder slack);

        void clear();
    }

    public final List<NodeOrder> variables = new ArrayList<>();

    /** A new error variable of the given strength, named after the prefix. */
    public NodeOrder createVariable(int strength, String prefix) {
        // Names count from 1 while indexes count from 0. Example: with two variables already
        // present, prefix "e" gives "e3" at index 2.
        NodeOrder variable = new NodeOrder(4, prefix + (variables.size() + 1));
        variable.exponent = strength;
        variable.index = variables.size();
        variables.add(variable);
        return variable;
    }
}
