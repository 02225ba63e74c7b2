/*
 * Declares a node with a changeable name that writes itself to a CodeWriter, with or without a
 * flag.
 */
package app.graph4;

import app.output.CodeWriter;
import app.output.Transform;

public interface NamedNode extends Transform {
    String getName();
    void setName(String name);
    @Override
    CodeWriter apply(CodeWriter writer);
    boolean isNameOverridden();
    CodeWriter attachWithFlag(CodeWriter writer, boolean flag);
}
