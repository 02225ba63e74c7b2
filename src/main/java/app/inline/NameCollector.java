/*
 * Adds type-variable text and class and inner-class kind strings to the set the caller passes in;
 * the constructor stores that set itself, so the caller sees each addition.
 */
package app.inline;

import androidx.activity.result.d_2;

import descriptor2.ClassType;
import descriptor2.Group;
import descriptor2.Literal;

import java.util.HashSet;

public class NameCollector extends d_2 {
    public HashSet<String> names;

    public NameCollector(HashSet<String> names) {
        super(7);
        this.names = names;
    }

    @Override
    public void visitTypeVariable(Literal node) {
        names.add(node.text);
    }

    @Override
    public void visitClass(ClassType node) {
        names.add(node.kind);
    }

    @Override
    public void visitInnerClass(Group node) {
        names.add(node.kind);
    }
}
