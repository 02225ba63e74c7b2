package app.rules;

import androidx.appcompat.widget.y_2;

import app.config.ChainedException;
import app.config.Directive;
import app.config.DirectiveSet;
import app.expr.FunctionNode;
import app.expr.ResultNode;
import app.layout.ClassInfo;
import app.layout.ExecutionContext;
import app.tree7.FlowNode;
import app.typemodel.Constraint;
import app.typemodel.Generic;
import app.typemodel.Type;
import app.typeref.TypeRef;
import app.util.Sets;
import renaming.Config;
import resolver.FeatureFilter;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Filter that decides whether requests and call contexts need analysis.
 *
 * Targets whose rules contain the request class are kept as matched,
 * the others as excluded; targets without rules mark the filter unresolved.
 */
public class ClassFilter implements RuleContext, FeatureFilter {

    /** The source this filter reads class information from. */
    public final Object source;

    /**
     * In the rule-based constructor both flags are true when the request class cannot be looked
     * up, so every query then accepts.
     */
    public final boolean anyMatched;
    public final boolean unresolved;

    /**
     * The rule-based constructor stores Sets of Type here, while the branch constructor stores a
     * DirectiveSet and a FlowNode. The Set casts below fit only the first case, and getConfig and
     * getPolicy fit only the second.
     */
    public final Object excluded;
    public final Object matched;

    /**
     * Evaluate the rules of the given targets against the request class
     * looked up in the source.
     *
     * @param source the source to look up classes in
     * @param refs the targets whose rules are checked
     */
    public ClassFilter(Config source, Set refs) {
        this.excluded = new HashSet<>();
        this.matched = new HashSet<>();
        this.source = source;

        Type requestClass = null;
        // The lookup key comes from entries 0 to 31 of the table, XORed with the mask.
        String key = decodeString(0, 32, 7671);
        Objects.requireNonNull(source);
        // A failed lookup leaves requestClass null, which leads to the all-accepting else branch.
        try {
            requestClass = source.state.getClassNode(key);
        } catch (ChainedException e) {}

        if (requestClass != null) {
            boolean anyMatched_ = false;
            boolean unresolved_ = false;
            for (Type ref : (Set<Type>)refs) {
                Type targetClass = ref;
                Constraint ruleSet = targetClass.getRuleSet();
                // A target without rules sets both flags, so acceptsRequest and acceptsContext
                // accept everything.
                if (ruleSet == null || ruleSet.rules == null) {
                    // A target without rules counts as matched as well
                    unresolved_ = true; anyMatched_ = true; continue;
                }
                Map<? extends Type,Generic> rules = ruleSet.rules;
                // A target matches when the request class is one of its rule keys; every other
                // target goes to the excluded set.
                if (rules.containsKey(requestClass)) {
                    ((Set) matched).add(targetClass); anyMatched_ = true;
                } else { ((Set) excluded).add(targetClass); }
            }
            this.anyMatched = anyMatched_;
            this.unresolved = unresolved_;
        } else {
            this.anyMatched = true;
            this.unresolved = true;
        }
    }

    // ── Branch construction ──────────────────────────────────────────

    /// Creates a branch filter from a DirectiveSet selection.
    public ClassFilter(DirectiveSet branchRules, FlowNode matches, y_2 source) {
        this.source = source;
        this.excluded = branchRules;
        this.matched = matches;
        boolean anyTagged = false;
        boolean anyFailed = false;
        // An empty directive list leaves both flags false.
        for (Directive tag : branchRules.directives) {
            if (tag.enabled) anyTagged = true;
            if (tag.failed) anyFailed = true;
        }
        this.anyMatched = anyTagged;
        this.unresolved = anyFailed;
    }

    // ── Query methods ────────────────────────────────────────────────

    /**
     * Does the interpreter need to analyze calls to this target?
     *
     * Looks up the called method in the class of the target's result type
     * and checks the types it references against the excluded set.
     */
    @Override
    public boolean acceptsRequest(FunctionNode f) {
        // Because of this early return, the excluded set is consulted only when no target matched.
        if (this.anyMatched) return true;

        // Target class membership check
        Type requestClass = f.getResultType();

        try {
            ClassInfo classInfo = ((Config) source).findClass(requestClass);
            ExecutionContext mi = classInfo.findMethodOrThrow(f.meta);
            // The referenced types are collected once and cached on the MethodInfo, so later calls
            // reuse the first result in collection order.
            if (mi.referencedTypes == null) {
                mi.referencedTypes = new LinkedHashSet<>(mi.collectReferencedTypes());
            }
            return containsExcluded(mi.referencedTypes);
        } catch (NoSuchMethodException | ChainedException e) {
            // A missing method or failed lookup is answered with acceptance.
            return true;
        }
    }

    /**
     * Does this method's context warrant analysis?
     *
     * Only result nodes are checked: their owner's rules must overlap
     * the excluded or matched classes.
     */
    @Override
    public boolean acceptsContext(app.model.ClassType node) {
        if (this.unresolved) return true;

        // Only result nodes can be rejected; any other node is always accepted.
        if (!(node instanceof ResultNode)) return true;
        Type contextTarget = ((ResultNode) node).getOutputType();

        java.util.Map<? extends Type,Generic> contextRules = null;
        try {
            ClassInfo ci = ((Config) source).findClass(contextTarget);
            if (ci == null) return true;
            Constraint contextRuleSet = ci.getGraph();
            if (contextRuleSet == null || (contextRuleSet).rules == null) return true;
            contextRules = (contextRuleSet).rules;
        } catch (ChainedException e) { return true; }
        if (contextRules == null) return true;

        java.util.Set<? extends Type> contextClasses = contextRules.keySet();

        // The context is rejected only when its rule keys are disjoint from both the excluded and
        // the matched classes.
        if (Sets.overlaps((java.util.Set<Type>)this.excluded, contextClasses)) {
            return true;
        }

        if (Sets.overlaps((java.util.Set<Type>)this.matched, contextClasses)) {
            return true;
        }

        return false;
    }

    /**
     * An empty set gives false. Otherwise the first target that is unknown, has no rules, fails
     * lookup, or overlaps the excluded set gives true. False means every target was disjoint.
     */
    public boolean containsExcluded(java.util.Set<? extends Type> targets) {
        if (targets.isEmpty()) return false;
        for (Type target : targets) {
            try {
            ClassInfo ci = ((Config) source).findClass(target);
            if (ci == null) return true;
            Constraint ruleSet = ci.getGraph();
            if (ruleSet == null || (ruleSet).rules == null) return true;
            if (!Sets.overlaps((java.util.Set<Type>)excluded, ruleSet.rules.keySet())) continue;
        } catch (ChainedException e) {} return true; }
        return false;
    }

    // ── Scheme queries ───────────────────────────────────────────────

    /// Whether this filter has any rule involvement for the current scheme.
    @Override
    public boolean isUsable() { return anyMatched; }

    // ── RuleContext implementation ─────────────────────────────────

    @Override public boolean isAnyMatched() { return anyMatched; }
    @Override public app.tree7.FlowNode getPolicy() { return (app.tree7.FlowNode) matched; }
    @Override public boolean isUnresolved() { return unresolved; }

    @Override public y_2 getSource() { return (y_2) source; }
    @Override public app.config.DirectiveSet getConfig() { return (app.config.DirectiveSet) excluded; }

    @Override public boolean acceptsProviders(java.util.Set<? extends Type> providers) {
        // Any exception counts as acceptance.
        try { return containsExcluded(providers); } catch (Exception e) { return true; }
    }

    private static short[] encodedStrings = {7581, 7574, 7553, 7574, 7640, 7579, 7574, 7577, 7568, 7640, 7589, 7554,
            7577, 7555, 7582, 7578, 7570, 7602, 7567, 7572, 7570, 7559, 7555, 7582, 7576, 7577, 7641, 7572, 7579, 7574,
            7556, 7556};

    /**
     * The end index is exclusive; each entry is XORed with the mask.
     */
    private static String decodeString(int start, int end, int mask) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char)(encodedStrings[start + i] ^ mask);
        }
        return new String(chars);
    }
}
