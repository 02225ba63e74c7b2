/*
 * Infers type bounds for variables in an expression tree. solve walks the tree bottom-up, asks
 * each node for its Constraints, and feeds each entry to propagate, which records upper and lower
 * TypeDescriptor bounds per variable key. Keys are IntPair values built from a constant's flags or
 * from a literal's kind and index, so constraints on one variable coming from different nodes land
 * in the same map entry. Upper bounds on constants are also written back into the ConstantNode's
 * type. When any upper-bound update returns false, solve returns false, and parents stop before
 * handling their own constraints.
 */
package graph;

import descriptor3.MethodDescriptor;
import descriptor3.TypeDescriptor;
import app.expr2.BaseNode;
import app.expr2.ConstantNode;
import app.expr2.Literal;
import app.expr2.Lookup;
import app.expr2.MethodSig;
import app.pelvivik.MethodEntry;

import java.util.HashMap;
import java.util.Map;

public class ConstraintSolver {
    /**
     * Upper bounds per variable key. solve seeds each constant's key with the constant's own type
     * before any of that node's constraints are applied.
     */
    public final Map<IntPair, TypeDescriptor> upperBounds = new HashMap<>();
    public final Map<IntPair, TypeDescriptor> lowerBounds = new HashMap<>();
    public final Map<IntPair, Integer> depths = new HashMap<>();
    public final MethodEntry environment;
    public final MethodDescriptor types;

    /**
     * Mode 0 narrows the upper bound of the node's variable; any other mode widens its lower bound.
     * Returns false when an upper bound had to be tightened.
     */
    public final boolean propagate(BaseNode node, TypeDescriptor type, int mode) {
        // Only wrappers (2), lookups (6), constants (3) and literals (12) affect the maps.
        // Wrappers and lookups forward the bound to their operands, and every other node type does
        // nothing and reports true.
        switch (node.nodeType) {
            case 0x02:
                return this.propagate(((MethodSig) node).right, type, mode);
            case 0x03:
                ConstantNode constant = (ConstantNode) node;
                int category = type.category;
                // Constants are left alone when either category is above 2. A category-2 type is
                // replaced by the type a fresh constant of the same int value gets, but only when
                // that type is assignable from the requested one.
                if (category > 2 || constant.type.category > 2) {
                    return true;
                }
                if (category == 2) {
                    // type of a fresh constant holding the same value
                    TypeDescriptor literalType = new ConstantNode(((Integer) constant.value).intValue(), false, null).type;
                    if (literalType.isAssignableFrom(type)) {
                        type = literalType;
                    }
                }
                break;
            case 0x06:
                Lookup lookup = (Lookup) node;
                int opcode = lookup.op;
                boolean first;
                Object second;
                // Opcodes 4, 5 and 6 pass the bound to operands 0 and 1, and opcode 36 passes it
                // to operands 1 and 2; any other opcode stops here. The non-short-circuit & on the
                // return line still updates the second operand when the first returns false.
                if (opcode != 4 && opcode != 5 && opcode != 6) {
                    if (opcode != 36) {
                        return true;
                    }

                    first = this.propagate(lookup.operands.get(1), type, mode);
                    second = lookup.operands.get(2);
                } else {
                    first = this.propagate(lookup.operands.get(0), type, mode);
                    second = lookup.operands.get(1);
                }

                return first & this.propagate((BaseNode) second, type, mode);
            case 0x0C:
                break;
            default:
                return true;
        }

        IntPair key;
        int level = node.nodeType;
        // Only node types 3 and 12 reach this point, so key is never null here. A constant keys on
        // (flags, -1), the same key solve uses when seeding.
        if (level != 3) {
            if (level != 12) {
                key = null;
            } else {
                key = new IntPair((Literal) node);
            }
        } else {
            key = new IntPair(node.flags, -1);
        }

        if (mode == 0) {
            TypeDescriptor existing = this.upperBounds.get(key);
            if (existing != null) {
                int newCategory = type.category;
                int oldCategory = existing.category;
                // Category is compared first. A new upper bound of lower category than the stored
                // one is ignored, a higher one replaces it, and equal categories are intersected.
                // Example: stored category 1 and new category 2 stores the new type as is and
                // returns false; stored 2 and new 1 returns true with no change.
                if (newCategory <= oldCategory) {
                    if (newCategory < oldCategory) {
                        return true;
                    }

                    type = TypeDescriptor.intersect(existing, type);
                }
            }

            this.upperBounds.put(key, type);
            if (node.nodeType == 3) {
                ((ConstantNode) node).type = type;
            }

            // False is returned only when a previous bound existed and the stored result either
            // has a higher category or is assignable from the previous bound.
            if (existing != null && (type.category > existing.category || type.isAssignableFrom(existing))) {
                return false;
            }
        } else {
            TypeDescriptor existing = this.lowerBounds.get(key);
            if (existing != null) {
                int newCategory = type.category;
                int oldCategory = existing.category;
                // Mirror of the upper case: a higher-category lower bound is ignored, a lower one
                // replaces the stored bound, and equal categories are merged.
                if (newCategory >= oldCategory) {
                    if (newCategory > oldCategory) {
                        return true;
                    }

                    type = TypeDescriptor.merge(existing, type);
                }
            }

            this.lowerBounds.put(key, type);
        }

        return true;
    }

    public final boolean solve(BaseNode node) {
        // Children are solved first, so a node's constraints see bounds already set by its
        // subtree. The first child that returns false ends the walk and skips this node entirely.
        for (BaseNode child : node.getChildren()) {
            if (!this.solve(child)) {
                return false;
            }
        }

        // Seeds the constant's upper bound with its declared type only when no bound is recorded
        // yet, so a bound set earlier is kept and later intersections start from it.
        if (node.nodeType == 3) {
            ConstantNode constant = (ConstantNode) node;
            if (constant.type.category <= 2) {
                IntPair key = new IntPair(constant.flags, -1);
                if (!this.upperBounds.containsKey(key)) {
                    this.upperBounds.put(key, constant.type);
                }
            }
        }

        Constraints constraints = node.createBuilder();
        boolean result = true;
        if (constraints != null) {
            // Lower bounds are applied before upper bounds, and their results are discarded; types
            // of category 6 are never recorded as lower bounds. Only upper-bound results feed the
            // return value, and &= still runs every remaining entry after one returns false.
            for (Constraints.Entry entry : constraints.lower) {
                TypeDescriptor type = entry.type;
                if (type.category != 6) {
                    this.propagate(entry.node, type, 1);
                }
            }

            for (Constraints.Entry entry : constraints.upper) {
                result &= this.propagate(entry.node, entry.type, 0);
            }
        }

        return result;
    }

    public ConstraintSolver(MethodEntry environment, MethodDescriptor types) {
        this.environment = environment;
        this.types = types;
    }
}
