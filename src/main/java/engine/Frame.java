package engine;

/**
 * A frame that a TaggedNode of kind 28 carries; callers only hand it on, so it carries nothing
 * but its identity.
 */
public final class Frame {
}
