/*
 * Writes one import line for each class it receives. It reaches the class root through a jadx
 * ClassGen to resolve the imported class, and writes the line into the header writer.
 */
package app.callback;

import jadx.api.ICodeWriter;
import jadx.core.codegen.ClassGen;
import jadx.core.dex.info.ClassInfo;
import jadx.core.dex.nodes.ClassNode;

import java.util.function.Consumer;

/**
 * Writes one import line of the class being generated: the imported class's full name, linked to
 * that class when the decompiler knows it.
 */
public class Callback implements Consumer<ClassInfo> {
    public final ClassGen writer;
    public final ICodeWriter header;

    public Callback(ClassGen writer, ICodeWriter header) {
        this.writer = writer;
        this.header = header;
    }

    @Override
    public void accept(ClassInfo imported) {
        header.startLine("import ");
        // Resolution yields null for a class that is not among the loaded classes, so only known
        // classes get an annotation that links the name to their node.
        ClassNode node = writer.getClassNode().root().resolveClass(imported);
        if (node != null) {
            header.attachAnnotation(node);
        }
        // The alias full name is written, so a renamed class appears under its alias.
        header.add(imported.getAliasFullName());
        header.add(';');
    }
}
