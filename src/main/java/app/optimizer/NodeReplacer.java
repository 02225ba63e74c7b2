package app.optimizer;

import java.util.List;

import s3.Invocation;
import s3.Location;
import s3.Target;

import t3.Request;

import u3.Algorithms;

/**
 * Replaces an array local with a node built from the array's elements.
 */
public class NodeReplacer implements Algorithms.ReplacerHook
{
    // Constructor.
    public NodeReplacer(ArrayOptimizer optimizer,
                        Location target, ArrayOptimizer.ArrayInfo array,
                        Target[] replacements,
                        List collector)
    {
        this.target = target;
        this.info = array;
        this.replacements = replacements;
        this.collector = collector;
    }

    // If the given value is the array local, replace it.
    @Override
    public Target replaceIfTarget(Location value)
    {
        // Identity, not equals: only this exact Location object is replaced.
        if (target == value) {
            // Create an invocation node and add it to the collector.
            Invocation container =
                new Invocation(replacements, info.name);
            // Every match builds a new Invocation, and the collector keeps it so ArrayOptimizer
            // can later replace uses inside it.
            collector.add(container);
            return container;
        }
        else {
            return value;
        }
    }

    // Leaves the value unchanged.
    @Override
    public Target replaceInRequest(Location value, Request request)
    {
        // Uses inside requests are never replaced.
        return value;
    }

    /**
     * The array local.
     */
    public final Location target;

    /**
     * The array info.
     */
    public final ArrayOptimizer.ArrayInfo info;

    /**
     * The replacement targets.
     */
    public final Target[] replacements;

    /**
     * The collector for the current method.
     */
    public final List collector;
}
