/*
 * Writes a type body with a null Config, so the inherited header and import steps write nothing.
 * emitTypeBody writes a fixed note for a null class or for one the writer already marks as
 * visited. Otherwise it may write the primary member and a delimited type list, then the indented
 * fields and methods. Unflagged methods are written directly. Flagged ones are written only when
 * their body's flow holds a node outside the ignored kinds. Literal text comes from encodedText3
 * through decodeText3.
 */
package app.emit;

import app.records.Emitter;

import app.expr.ExternalType;

import java.util.ArrayList;
import java.util.List;

import app.layout.ClassInfo;
import app.layout.ElementWriter;
import app.layout.ExecutionContext;

import app.model.ClassType;

import app.records.Body;

import app.output.CodeWriter;

import app.tree7.FlowNode;

import app.graph3.Node;

import app.typemodel.Expression;

import app.rules2.KeyedRule;
import app.rules2.DistinctKeyedRule;

import app.ast2.TextNode;
import app.ast2.FlagStep;


import analysis.Checks;

public class InterfaceEmitter extends AbstractEmitter {
    public InterfaceEmitter() {
        super(null);
    }

    @Override
    public CodeWriter emit(ClassInfo classInfo, Emitter.Phase options, CodeWriter dest) {
        // Calls as a non-root with no expression and an empty list, so the primary member and
        // empty list delimiters are still written.
        return emitTypeBody(classInfo, null, new ArrayList<>(), false, dest);
    }

    public CodeWriter emitTypeBody(ClassInfo classInfo, Expression left, List<ClassType> typeDependencies, boolean isRoot, CodeWriter dest) {
        if(classInfo == null){
            dest.write(decodeText3(0, 41, 0xbe3));
            return dest;
        }
        // When the writer reports the class as already visited, a fixed note is written in place
        // of the body.
        if (!dest.addVisited(classInfo.getSelf())) {
            dest.write(decodeText3(41, 100, 0x39d));
            return dest;
        }
        if (!isRoot) {
            dest.writeNode(ClassInfo.getPrimaryMember(classInfo));
        }

        // List delimiters are written for every non-root call, and for a root call only when it
        // has dependencies.
        if (!isRoot || !typeDependencies.isEmpty()) {
            dest.write(decodeText3(100, 101, 0x1f64));

            int count = typeDependencies.size();
            boolean first = true;
            for (int i = 0; i < count; i++) {
                // Indices the expression marks as skipped are left out. first is cleared only
                // after a type is written, so skipped entries do not change the separator
                // handling.
                if (left != null && left.isSkipped(i)) continue;

                ClassType t = typeDependencies.get(i);
                Checks.writeSeparator(first, dest);
                dest.apply(t);
                first = false;
            }

            dest.write(decodeText3(101, 102, 0x26e1));
        }

        dest.write(decodeText3(102, 103, 0x134a)).writeSeparator();
        dest.indent(1);
        // Records the writer's length after the opening line, so an empty body can be detected at
        // the end.
        int endIndex, startIndex = dest.getLength();

        for (ElementWriter field : classInfo.fields) {
            // Hidden fields are not written.
            if (!field.isHidden()) {
                field.write(dest, classInfo);
            }
        }
        List<ExecutionContext> methods = classInfo.methods;

        if (!methods.isEmpty()){
            for (ExecutionContext method : methods) {
                if (method.state != 1) {
                    continue;
                }

                // Methods without the flag are written after a separator, with no content check.
                if (!Checks.hasFlag(method.flags)) {
                    dest.writeSeparator();
                    method.write(dest, true);
                    continue;
                }

                Body body = method.body;
                // A flagged method with no body is not written at all.
                if (body != null) {
                    FlowNode flow = body.getFlow();
                    List<Node> nodes = new ArrayList<>();
                    flow.addChildren(nodes);
                    // The body is written only if it holds a node other than the ignored kinds
                    boolean hasContent = false;
                    for (Node node : nodes) {
                        if (node instanceof KeyedRule || node instanceof DistinctKeyedRule || node instanceof TextNode) {
                            continue;
                        }
                        if (node instanceof FlagStep) {
                            ClassType type = ((FlagStep) node).value;
                            // A FlagStep whose value is an ExternalType from the source with the
                            // decoded name also counts as ignorable.
                            if (type instanceof ExternalType && ((ExternalType) type).source.getName().equals(decodeText3(103, 109, 0x1758))) {
                                continue;
                            }
                        }
                        hasContent = true;
                        break;
                    }
                    if (hasContent) {
                        method.write(dest.writeSeparator(), true);
                    }
                }
            }
        }

        classInfo.writeLinked(dest);
        dest.indent(-1);
        endIndex = dest.getLength();
        // If the length did not change since the opening line, trimEnd runs before the closing
        // text is written.
        if (endIndex == startIndex) {
            dest.trimEnd();
        }

        dest.write(decodeText3(109, 110, 0xc49)).writeSeparator();
        return dest;
    }
    private static short[] encodedText3 = {
            0xbcc, 0xbc9, 0xbc3, 0xbb6, 0xb8d, 0xb82, 0xb95, 0xb82, 0xb8a, 0xb8f,
            0xb82, 0xb81, 0xb8f, 0xb86, 0xbc3, 0xba2, 0xb8d, 0xb8c, 0xb8d, 0xb9a,
            0xb8e, 0xb8c, 0xb96, 0xb90, 0xbc3, 0xbaa, 0xb8d, 0xb8d, 0xb86, 0xb91,
            0xbc3, 0xba0, 0xb8f, 0xb82, 0xb90, 0xb90, 0xbc2, 0xbc2, 0xbc3, 0xbc9,
            0xbcc, 0x3b2, 0x3b7, 0x3bd, 0x3f4, 0x3f3, 0x3eb, 0x3fc, 0x3f1,
            0x3f4, 0x3f9, 0x3bd, 0x3f9, 0x3e8, 0x3ed, 0x3f1, 0x3f4, 0x3fe,
            0x3fc, 0x3e9, 0x3f8, 0x3bd, 0x3f9, 0x3f8, 0x3fb, 0x3f4, 0x3f3,
            0x3f4, 0x3e9, 0x3f4, 0x3f2, 0x3f3, 0x3bd, 0x3f2, 0x3fb, 0x3bd,
            0x3f4, 0x3f9, 0x3f8, 0x3f3, 0x3e9, 0x3f4, 0x3fe, 0x3fc, 0x3f1,
            0x3bd, 0x3f4, 0x3f3, 0x3f3, 0x3f8, 0x3ef, 0x3bd, 0x3fe, 0x3f1,
            0x3fc, 0x3ee, 0x3ee, 0x3bd, 0x3b7, 0x3b2, 0x1f4c, 0x26c8, 0x1331,
            0x1764, 0x1731, 0x1736, 0x1731, 0x172c, 0x1766, 0xc34
    };

    private static String decodeText3(int startIndex, int endIndex, int key) {
        char[] chars = new char[endIndex - startIndex];
        for (int i = 0; i < endIndex - startIndex; i++) {
            chars[i] = (char) (encodedText3[startIndex + i] ^ key);
        }
        return new String(chars);
    }

    @Override
    public void onResult(androidx.activity.result.d_2 l) {
    }
}
