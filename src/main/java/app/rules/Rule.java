package app.rules;

import app.config.Collation;
import app.config.Directive;
import app.functional.Function2;
import app.resolve.Key;
import app.resolve.OverrideResolver;
import app.resolve.SimpleKey;

import java.util.List;

/**
 * A behavioral rule.
 */
public abstract class Rule<T> {

    public final SimpleKey<T> key;
    public final T value;
    public final Directive tag;
    public final Function2<Limits, Boolean> condition;

    public Rule(SimpleKey<T> key, T value, Function2<Limits, Boolean> condition, Directive tag) {
        this.key = key;
        this.value = value;
        this.tag = tag;
        this.condition = condition;
    }

    /**
     * Apply these properties to the overrides.
     * When a condition is set, checks it against the label state first.
     *
     * @return true if any property changed
     */
    public abstract boolean apply(OverrideResolver overrides, List<Directive> clonedEntries, Limits labels);

    /**
     * An unchanged value adds nothing and gives false. A changed rule without a tag gives true but
     * records no entry.
     */
    public boolean addIfChanged(boolean changed, List<Directive> clonedEntries) {
        if (!changed) return false;
        if (tag == null) return true;
        clonedEntries.add(tag);
        return true;
    }

    public static class EnumRule extends Rule<Collation> {
        public EnumRule(SimpleKey<Collation> key, Collation value, Function2<Limits, Boolean> condition, Directive tag) {
            super(key, value, condition, tag);
        }
        public EnumRule(SimpleKey<Collation> key, Collation value, Directive tag) {
            this(key, value, null, tag);
        }
        public EnumRule(SimpleKey<Collation> key, Collation value) {
            this(key, value, null, null);
        }
        public EnumRule(SimpleKey<Collation> key, Collation value, Function2<Limits, Boolean> condition) {
            this(key, value, condition, null);
        }

        @Override
        public boolean apply(OverrideResolver overrides, List<Directive> clonedEntries, Limits labels) {
            // When the condition is false the rule is skipped: nothing is written and no entry is
            // added.
            if (condition != null && !(Boolean) condition.apply(labels)) return false;
            boolean changed = false;
            SimpleKey<Collation> key = this.key;
            Collation current = (Collation) overrides.parent.resolveVoid(key);
            // Only a parent value of DEFAULT is replaced, and the override is stored as the enum's
            // toString.
            if (current == Collation.DEFAULT) {
                overrides.overrides.put(key.key, this.value.toString());
                changed = true;
            }
            return addIfChanged(changed, clonedEntries);
        }
    }

    public static class BooleanRule extends Rule<Boolean> {
        public BooleanRule(SimpleKey<Boolean> key, boolean value, Function2<Limits, Boolean> condition, Directive tag) {
            super(key, value, condition, tag);
        }
        public BooleanRule(SimpleKey<Boolean> key, boolean value) {
            this(key, value, null, null);
        }

        @Override
        public boolean apply(OverrideResolver overrides, List<Directive> clonedEntries, Limits labels) {
            if (condition != null && !(Boolean) condition.apply(labels)) return false;
            boolean changed = false;
            SimpleKey<Boolean> key = this.key;
            // The parent value is unboxed, so a null there throws NullPointerException.
            boolean current = (Boolean) overrides.parent.resolveVoid(key);
            if (current != this.value) {
                overrides.overrides.put(key.key, Boolean.toString(this.value));
                changed = true;
            }
            return addIfChanged(changed, clonedEntries);
        }
    }

    public static class IntRule extends Rule<Integer> {
        public IntRule(SimpleKey<Integer> key, int value) {
            super(key, value, null, null);
        }

        @Override
        public boolean apply(OverrideResolver overrides, List<Directive> clonedEntries, Limits labels) {
            if (condition != null && !(Boolean) condition.apply(labels)) return false;
            // Skip if the key is already overridden
            if (overrides.contains(key)) return false;
            boolean changed = false;
            SimpleKey<Integer> key = this.key;
            int current = (Integer) overrides.parent.resolveVoid(key);
            // The comparison is against the parent value, not against overrides set earlier in the
            // chain.
            if (current != (int) this.value) {
                overrides.overrides.put(key.key, Integer.toString(this.value));
                changed = true;
            }
            return addIfChanged(changed, clonedEntries);
        }
    }

}
