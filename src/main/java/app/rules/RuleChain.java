package app.rules;

import app.config.Directive;
import app.resolve.OverrideResolver;
import app.resolve.Resolver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Ordered list of behavioral rules.
 *
 * <p>A RuleChain applied to a Resolver produces a new OverrideResolver
 * with the accumulated overrides; each {@link Rule#apply} sets overrides
 * on top of the parent.
 */
public class RuleChain {

    /** The rules, in application order. */
    public final List<Rule<?>> rules;

    public RuleChain(Rule... rules) {
        // Arrays.asList gives a fixed-size list backed by the array, so this chain's rules cannot
        // be added to.
        this.rules = Arrays.asList(rules);
    }

    /**
     * Build a chain from accumulated rules plus additional rules.
     */
    public RuleChain(RuleChain accumulated, Rule... additional) {
        List<Rule<?>> list = Arrays.asList(additional);
        // The copy keeps the accumulated chain unchanged, with its rules placed before the
        // additional ones.
        this.rules = new ArrayList<>();
        rules.addAll(accumulated.rules);
        rules.addAll(list);
    }

    /**
     * Apply all rules to the parent Resolver, producing an OverrideResolver.
     * Rules that have conditions are evaluated against the label state.
     *
     * @return the overrides and list of directive entries that changed
     */
    public Outcome evaluate(Resolver parentContext, Limits labels) {
        // Each evaluation starts a fresh override layer, so overrides from earlier calls never
        // carry over.
        OverrideResolver overrides = new OverrideResolver(parentContext);
        List<Directive> clonedEntries = new ArrayList<>();
        boolean anyChanged = false;

        // Every rule runs in list order, even after one has already changed a value.
        for (Rule<?> rule : rules) {
            boolean changed = rule.apply(overrides, clonedEntries, labels);
            if (changed) anyChanged = true;
        }

        return new Outcome(overrides, clonedEntries, anyChanged);
    }

    /**
     * Result of evaluating a rule chain.
     */
    public static class Outcome {
        /** The overrides on top of the parent. */
        public Resolver context;
        /** Directive entries of the rules that changed a value. */
        public List<Directive> entries;
        /** Whether any rule changed its overridden value. */
        public boolean matched;

        public Outcome(Resolver context, List<Directive> entries, boolean matched) {
            this.context = context;
            this.entries = entries;
            this.matched = matched;
        }
    }
}
