/*
 * Prints a method as source text through an Emitter. It writes either a keyword, for a reserved
 * name, or the modifiers, type parameters, return type, name and parameters. It then resolves the
 * method's code. Without code it ends the line. Otherwise it opens an indented block, builds a
 * syntax tree with Processor, optionally rewrites it for a dialect, lists references that have no
 * target, and renders the tree. Any Throwable raised while building or rendering is written into
 * the output as comment lines, and the finally block closes the block in every case.
 */
package app.format2;

import app.node.CompositeNode;
import app.node.Dialect;
import ast.DialectRewriter;
import app.node.Processor;
import app.node.ReferenceInfo;
import app.node.SyntaxNode;
import app.collect.Strings;
import app.crypto2.Modifier2;
import app.types.BitFlags;
import app.types.ClassData2;
import app.types.ContainerNode;
import app.types.MethodSignature;
import app.types.TypeNode;
import app.types.TypeVariable;
import app.codec2.ConnectionState;
import app.codec2.DescriptorPrinter;
import app.codec2.Emitter;
import app.codec2.LazyHolder;
import app.codec2.StringEmitter;
import app.codec2.Style;
import app.util8.CoreUtils;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class MemberFormatter extends BaseFormatter {
    private static short[] encoded = {8705, 8705, 8718, 3390, 6847, 6847, 6847, 6847, 6290, 792, 784, 769, 797, 794, 785,
            3618, 3645, 3641, 3620, 3618, 3619, 3646, 399, 392, 413, 392, 405, 415, 3121, 3133, 2492, 2157, 6697, 3353,
            9815, 2020, 1983, 9354, 9360, 9354, 2207, 2276, 2264, 2266, 2257, 2266, 2253, 2270, 2251, 2266, 2267, 2274};

    /**
     * A null style makes write skip the dialect rewrite step, and enabled is passed straight to
     * Processor.build.
     */
    public final Dialect style;
    public final boolean enabled;

    public MemberFormatter(String name, boolean enabled, Dialect style) {
        this.enabled = enabled;
        this.style = style;
    }

    /**
     * Enabled formatter bound to Dialect.R.
     */
    public MemberFormatter() {
        this.enabled = true;
        this.style = Dialect.R;
    }

    @Override
    public void write(MethodSignature signature, Emitter emitter, LazyHolder holder) {
        // Computed up front but written only as the closing line in the finally block, after the
        // dedent.
        String header = decode(8, 9, 6383);
        CoreUtils.checkNotNull(signature, decode(9, 15, 885));

        CoreUtils.checkNotNull(holder, decode(15, 22, 3661));

        Style printStyle = Style.QUALIFIED;

        // A reserved name gets a single keyword instead of the whole signature: no modifiers, type
        // parameters or parameter list.
        if (signature.isReservedName()) {
            emitter.writeKeyword(decode(22, 28, 508));
        } else {
            // Modifiers are skipped for interface owners; for other owners, only flag bits inside
            // the mask become modifier keywords, each followed by a space.
            if (!signature.owner.isInterface()) {
                for (Modifier2 modifier : BitFlags.modifiersOf(signature.flags & 0xd3fL)) {
                    emitter.keyword(modifier.toString());
                    emitter.writeChar(' ');
                }
            }
            List<TypeVariable> typeVariables = signature.typeVariables;
            // Type variables are wrapped in opening and closing characters and joined by a
            // two-character separator. Two variables print as open, T1, separator, T2, close, then
            // a space.
            if (!typeVariables.isEmpty()) {
                emitter.append(decode(30, 31, 2432));

                for (int i = 0; i < typeVariables.size(); i++) {
                    TypeVariable typeVariable = typeVariables.get(i);
                    if (i != 0) {
                        emitter.append(decode(28, 30, 3101));
                    }
                    DescriptorPrinter.printType(emitter, typeVariable, printStyle);
                }
                emitter.append(decode(31, 32, 2131));
                emitter.writeChar(' ');
            }
            if (!signature.isReservedName()) {
                DescriptorPrinter.printType(emitter, signature.returnType, printStyle);
                emitter.writeChar(' ');
                // For this case the owner's source name is emitted as the definition in place of
                // the method name.
                if (signature.isOtherReservedName()) {
                    emitter.appendDefinition(signature.owner.getSourceName(), signature.owner);
                } else {
                    emitter.declaration(signature.methodName, signature);
                }
                emitter.append(decode(32, 33, 6657));
                List<ContainerNode> parameters = signature.children;
                // Each parameter prints as type, space and name, with the same separator used
                // between type variables.
                for (int i = 0; i < parameters.size(); i++) {
                    ContainerNode node = parameters.get(i);
                    if (i != 0) {
                        emitter.append(decode(28, 30, 3101));
                    }
                    DescriptorPrinter.printType(emitter, node.type, printStyle);
                    emitter.writeChar(' ');
                    emitter.declaration(node.getName(), node);
                }
                emitter.append(decode(33, 34, 3376));
            }
        }

        ClassData2 code = signature.resolveCached();
        // No resolved code means there is no block: one character and a newline end the
        // declaration. Returning before indent means no dedent is needed.
        if (code == null) {
            emitter.append(decode(34, 35, 9836));
            emitter.newLine();
            return;
        }
        ConnectionState state = new ConnectionState();
        state.signature = signature;
        state.annotation = signature.owner;
        CompositeNode tree = new CompositeNode();

        // From here on the finally block pairs this indent with a dedent and writes the closing
        // header, even if building or rendering throws.
        emitter.writeLine(decode(35, 37, 1988));

        emitter.indent();

        try {
            tree.items.addAll(Processor.build(code, this.enabled, state));
            if(this.style != null) {
                // The rewrite runs on the built tree before the reference scan, so the references
                // listed reflect the dialect's output.
                DialectRewriter.rewrite(state, tree, this.style);
            }
            // LinkedHashSet drops repeated references and keeps the order in which they were first
            // found.
            Set<ReferenceInfo> seen = new LinkedHashSet<>();
            for(SyntaxNode syntaxNode : tree.findAll(SyntaxNode.class)) {
                Object ref = syntaxNode.value;
                if(ref instanceof ReferenceInfo) {
                    if(((ReferenceInfo)ref).hasTarget() == false) {
                        seen.add((ReferenceInfo) ref);
                    }
                }
            }
            if(seen.isEmpty() == false) {
                // Each unresolved reference gets its own line: the title, then an optional
                // separator and the category's simple type name, then an optional comment when
                // redirect is set. One blank line follows the whole list.
                for(ReferenceInfo ref : seen) {
                    emitter.appendReference(ref.title, ref);
                   TypeNode category = ref.category;
                   if(category != null) {
                       emitter.append(decode(37, 40, 9386));

                       DescriptorPrinter.printType(emitter, category, Style.SIMPLE);
                   }

                   if(ref.redirect) {
                       emitter.writeComment(decode(40, 52, 2239));
                   }
                   emitter.newLine();
                }
                emitter.newLine();
            }
            tree.render(emitter);
        } catch (Throwable ex) {
            writeStackTrace(emitter, ex);
        } finally {
            emitter.dedent();
            emitter.writeLine(header);
        }
    }

    @Override
    public String formatType(TypeNode t, boolean qualified) {
        StringEmitter emitter = new StringEmitter();
        DescriptorPrinter.printType(emitter, t, qualified ? Style.QUALIFIED : Style.SIMPLE);
        return emitter.toString();
    }

    public static void writeStackTrace(Emitter emitter, Throwable t) {
        // The trace text is split on both CR and LF. Each line becomes its own comment, with a
        // short prefix and one character replaced by a four-character string.
        List<String> lines = Strings.split(CoreUtils.stackTraceToString(t), true, '\r', '\n');
        for (String line : lines) {
            emitter.writeComment(androidx.activity.result.a_2.a(decode(0, 3, 8750))
                    .append(line.replace(decode(3, 4, 3383), decode(4, 8, 6815)))
                    .toString());
            emitter.newLine();
        }
    }

    // Decodes a slice of the XOR-encoded string table.
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encoded[start + i] ^ key);
        }
        return new String(chars);
    }
}
