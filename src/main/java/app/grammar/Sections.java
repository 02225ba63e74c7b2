/*
 * Wraps the tree produced by the parser's file rule so it can be handed to the tree walker.
 */
package app.grammar;

import org.antlr.runtime.tree.CommonTree;

/**
 * What the parser's file rule yields.
 */
public final class Sections {
    private Sections() {
    }

    /** The parsed file: the tree that the tree walker reads. */
    public static final class Header {
        public final CommonTree rest;

        public Header(CommonTree rest) {
            this.rest = rest;
        }
    }
}
