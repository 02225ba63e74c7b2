/*
 * Holds only the NilnessValue type, whose single state is its name; the outer class cannot be
 * instantiated.
 */
package app.flow;

/**
 * Nullness of values along a method's flow: each value is known by its name.
 */
public final class NilnessAnalysis {
    private NilnessAnalysis() {
    }

    /** A value whose nullness is tracked. */
    public static final class NilnessValue {
        public final String name;

        public NilnessValue(String name) {
            this.name = name;
        }
    }
}
