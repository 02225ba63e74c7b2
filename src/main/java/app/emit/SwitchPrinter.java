/*
 * Writes a type declaration whose body opens with one constant for each entry in clauses, in list
 * order. A ResultNode body contributes an argument list from its children starting at index 2. An
 * Annotation body is emitted through a new InterfaceEmitter using children from index 2. Constants
 * are followed by the visible fields, the methods in state 1 and the linked content, all inside
 * one indent level. onResult passes a result on to every non-null reference and body held in
 * clauses.
 */
package app.emit;

import app.records.Emitter;

import app.expr.Annotation;
import app.expr.ListNode;
import app.expr.ResultNode;
import app.layout.ClassInfo;
import app.layout.ElementWriter;
import app.layout.ExecutionContext;
import app.layout.Modifier2;
import app.model.ClassType;
import app.binding.StaticFieldRef;
import app.output.CodeWriter;
import app.typemodel.Type;
import analysis.Pair;
import renaming.Config;

import java.util.List;

public class SwitchPrinter extends AbstractEmitter {

    /**
     * The list passed to the constructor is stored as given, so its order is the output order, and
     * its last element gets a different terminator.
     */
    public final List<Pair<StaticFieldRef, ListNode>> clauses;

    private static short[] encodedStrings = { 11810, 11817, 11826, 11818, 11879, 1874, 7445, 7678, 7674, 7655,
            7675, 7666, 7674, 7666, 7673, 7651, 7652, 7607, 2845, 7719, 10484, 10488, 399, 7273 };

    /**
     * No ABSTRACT or FINAL here, so those options are never printed by this printer.
     */
    public static final Modifier2[] kinds = new Modifier2[] { Modifier2.PUBLIC, Modifier2.PROTECTED, Modifier2.PRIVATE, Modifier2.STRICTFP, Modifier2.STATIC };

    @Override
    public CodeWriter emit(ClassInfo classInfo, Emitter.Phase mode, CodeWriter out) {
        if (!mode.compact) {
            emitHeader(classInfo, out, true);
            emitImports(out, classInfo);
        }

        if (classInfo.errors != null) {
            classInfo.errors.apply(out);
        }

        emitSupertypes(classInfo, out);

        out.write(joinModifiers(classInfo.options, kinds));

        out.write(decodeString(0, 5, 11847)).writeNode(classInfo.getSelf()).write(decodeString(5, 6, 1906));

        List<Type> typeParams = classInfo.resolvedType.arguments;

        if (!typeParams.isEmpty()) {
            out.write(decodeString(7, 18, 7575));
            int tSize = typeParams.size();

            for (int t = 0; t < tSize; ++t) {
                // The decoded token (6, 7) that separates type arguments is the same one that
                // later separates clauses.
                out.writeNode(typeParams.get(t)).write(t < tSize - 1 ? decodeString(6, 7, 7481) : "").writeSeparator();
            }
        }

        out.writeToken(decodeString(18, 19, 2918)).writeSeparator();

        out.indent(1);

        Type selfType = classInfo.getSelf();
        int size = clauses.size();

        for (int s = 0; s < size; ++s) {
            Pair<StaticFieldRef, ListNode> pair = clauses.get(s);
            // For three clauses, s = 0 and s = 1 are followed by the decoded token and a
            // separator, and s = 2 only by a space.
            boolean last = s == size - 1;
            StaticFieldRef oper = pair.first;
            ListNode body = pair.second;

            // Each constant's name comes from its StaticFieldRef and is written against the self
            // type.
            out.writeField(oper.getName(), selfType, true, false, true);

            if (body instanceof ResultNode) {
                List<ClassType> args = body.children;
                int aSize = args.size();

                // The first two children are not printed as arguments.
                if (aSize > 2) {
                    // For aSize 4, the output is the opening token, child 2, the decoded (20, 22)
                    // token, child 3, then the closing token; with aSize 2 or less, nothing is
                    // written after the name.
                    out.writeToken(decodeString(19, 20, 7695));

                    for (int a = 2; a < aSize; ++a) {
                        if (a > 2) {
                            out.write(decodeString(20, 22, 10456));
                        }
                        out.apply(args.get(a));
                    }

                    out.writeToken(decodeString(22, 23, 422));
                }
            } else if (body instanceof Annotation) {
                Annotation anno = (Annotation) body;
                InterfaceEmitter _this = new InterfaceEmitter();
                List<ClassType> children = anno.children;
                // subList requires at least two children, else it throws
                // IndexOutOfBoundsException; null is passed as the second argument.
                _this.emitTypeBody(anno.target, null, children.subList(2, children.size()), true, out);
            }

            if (last) {
                out.writeSpace();
            } else {
                out.write(decodeString(6, 7, 7481)).writeSeparator();
            }
        }

        // A separator ends the clause block before any field or method is written.
        out.writeSeparator();

        for (ElementWriter fieldWriter : classInfo.fields) {
            if (!fieldWriter.isHidden()) {
                fieldWriter.write(out, classInfo);
            }
        }

        List<ExecutionContext> methods = classInfo.methods;

        if (!methods.isEmpty()) {
            for (ExecutionContext m : methods) {
                // Only methods whose state is 1 (shown) are written in this kind of type.
                if (m.state == 1) {
                    out.writeSeparator();
                    // Each written method is preceded by its own separator.
                    m.write(out, true);
                }
            }
        }

        classInfo.writeLinked(out);

        out.indent(-1);
        // Written after indent(-1), so the closing token is at the outer level.
        out.write(decodeString(23, 24, 7188)).writeSeparator();

        return out;
    }

    @Override
    public void onResult(androidx.activity.result.d_2 result) {
        // Each pair must be non-null, but either half may be null and is then skipped.
        for (Pair<StaticFieldRef, ListNode> pair : clauses) {
            StaticFieldRef oper = pair.first;

            if (oper != null) {
                oper.onResult(result);
            }

            ListNode body = pair.second;

            if (body != null) {
                body.onResult(result);
            }
        }
    }

    /**
     * Stores the given list directly, so later changes made by the caller show up in emit and
     * onResult.
     */
    public SwitchPrinter(Config config, List<Pair<StaticFieldRef, ListNode>> clauses) {
        super(config);
        this.clauses = clauses;
    }

    /**
     * XORs entries start through end-1 with key and returns a string of end - start characters.
     */
    private static String decodeString(int start, int end, int key) {
        char[] chars = new char[end - start];

        for (int i = 0; i < end - start; ++i) {
            chars[i] = (char) (encodedStrings[start + i] ^ key);
        }
        return new String(chars);
    }
}
