package app.rules;

import androidx.appcompat.widget.y_2;

import app.config.DirectiveSet;
import app.tree7.FlowNode;

/**
 * Shared interface for rule evaluation contexts.
 */
public interface RuleContext {

    /** True if any rules matched. */
    boolean isAnyMatched();

    /** The policy held by this context. */
    FlowNode getPolicy();

    /** True if some rules could not be resolved. */
    boolean isUnresolved();

    /** The source object this implementation wraps. */
    y_2 getSource();

    /** The raw directive config used by this filter. */
    DirectiveSet getConfig();
}
