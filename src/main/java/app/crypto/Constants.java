/*
 * Holds two shared static instances, a MetadataBuilder and a NodeRewriter built with 19, created
 * once at class load.
 */
package app.crypto;

import app.rewrite.NodeRewriter;
import ui.layout.MetadataBuilder;

public class Constants {
    public static final MetadataBuilder cipher = new MetadataBuilder();
    public static final NodeRewriter table = new NodeRewriter(19);
}
