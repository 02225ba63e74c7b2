/*
 * Parses smali text into a DexBuilder for API level 15 in three stages: the lexer, a token-level
 * header parse by LineCollector, and a tree parse by LineCollectorAlt over header.rest, which
 * interns one class definition. Each stage's syntax-error count is checked in turn. The first
 * stage with errors ends the call with a failed ParseResult whose message is a stage-specific
 * prefix followed by that stage's output text.
 */
package app.parse2;

import com.android.tools.smali.dexlib2.writer.builder.DexBuilder;
import com.android.tools.smali.dexlib2.writer.builder.BuilderField;
import com.android.tools.smali.dexlib2.writer.builder.BuilderMethod;

import com.android.tools.smali.smali.SmaliOptions;
import app.grammar.ParseError;
import app.grammar.Rules;
import app.grammar.Sections;

import java.io.StringReader;
import java.util.List;
import java.util.Set;

import org.antlr.runtime.CommonTokenStream;

import org.antlr.runtime.tree.CommonTree;
import org.antlr.runtime.tree.CommonTreeNodeStream;
import org.antlr.runtime.tree.TreeNodeStream;

import com.android.tools.smali.dexlib2.Opcodes;

import app.text6.LineCollector;
import app.text6.LineCollectorAlt;
import app.text6.PositionTrackingReader;

import app.rewrite.NodeRewriter;

import com.android.tools.smali.dexlib2.iface.Annotation;

public final class TextParser {
    /**
     * Shared instance; parse keeps all its state in locals, so one instance serves every caller.
     */
    public static final TextParser instance = new TextParser();

    public ParseResult<DexBuilder> parse(String input, SmaliOptions context) {
        // The same level 15 goes to Opcodes, the reader, the collector and the tree parser, so
        // changing one alone would let them disagree.
        Opcodes root = Opcodes.forApi(15);
        DexBuilder builder = new DexBuilder(root);

        PositionTrackingReader reader = new PositionTrackingReader(new StringReader(input), 15);
        CommonTokenStream text = new CommonTokenStream(reader);
        LineCollector collector = new LineCollector(text);
        collector.setVerboseErrors(false);
        collector.setAllowOdex(false);
        collector.setApiLevel(15);
        Sections.Header header = collector.parseHeader();

        // errors while reading the header stop the parse before the rest is read
        int lexerErrors = reader.getNumberOfSyntaxErrors();
        // Decoded once and reused as the name for all three null checks below.
        String nullCheckMessage = decode(0, 17, 1218);
        if (lexerErrors > 0) {
            String out = reader.output.toString();
            NodeRewriter.checkNotNullParam(out, nullCheckMessage);
            String msg = NodeRewriter.concat(decode(17, 24, 6207), out);
            // Mask 1 forces a null value, and the call reports failure with the prefixed lexer
            // output.
            return new ParseResult<>(null, false, msg, 1);
        }
        if (collector.getNumberOfSyntaxErrors() > 0) {
            String out = collector.output.toString();
            NodeRewriter.checkNotNullParam(out, nullCheckMessage);
            String msg = NodeRewriter.concat(decode(24, 32, 8114), out);
            return new ParseResult<>(null, false, msg, 1);
        }

        CommonTree rest = header.rest;
        CommonTreeNodeStream access = new CommonTreeNodeStream(rest);
        // Lets the tree stream reach the original tokens behind each tree node.
        access.setTokenStream(text);
        LineCollectorAlt parser = new LineCollectorAlt(access);
        parser.setApiLevel(15);
        parser.setVerboseErrors(false);
        parser.setDexBuilder(builder);
        try {
            // Nodes are consumed in fixed order: the start node of type 109, then DOWN (2), four
            // sections each between a matching enter and leave, then UP (3). Reordering these
            // steps breaks the match.
            parser.expect(parser.node, 109, Rules.start);
            parser.expect(parser.node, 2, null);
            parser.enter(Rules.declarationInfo);
            Rules.DeclarationInfo declarationInfo = parser.parseDeclarationInfo();
            parser.leave();
            parser.enter(Rules.securityDeclarations);
            List<BuilderMethod> securityDeclarations = parser.parseSecurityDeclarations();
            parser.leave();
            parser.enter(Rules.compilerDeclarations);
            List<BuilderField> compilerDeclarations = parser.parseCompilerDeclarations();
            parser.leave();
            parser.enter(Rules.dependencyDescriptors);
            Set<Annotation> dependencyDescriptors = parser.parseDependencyDescriptors();
            parser.leave();
            parser.expect(parser.node, 3, null);
            // Arguments go in the order dependency descriptors as the annotation set, then
            // compiler declarations as the field list, then security declarations as the method
            // list.
            parser.builder.internClassDef(declarationInfo.kind, declarationInfo.name, declarationInfo.modifiers,
                    declarationInfo.annotations, declarationInfo.comment,
                    dependencyDescriptors, compilerDeclarations, securityDeclarations);
        } catch (Exception e) {
            if (parser.debug) {
                e.printStackTrace(System.err);
            }
            TreeNodeStream node = parser.node;
            parser.reportError(new ParseError(node, e));
        }


        if (parser.getNumberOfSyntaxErrors() > 0) {
            String out = parser.output.toString();
            NodeRewriter.checkNotNullParam(out, nullCheckMessage);
            String msg = NodeRewriter.concat(decode(32, 45, 215), out);
            return new ParseResult<>(null, false, msg, 1);
        }

        // Mask 4 turns the null message into "", so a success carries the builder and an empty
        // message.
        return new ParseResult<>(builder, true, null, 4);
    }

    /**
     * Result of a parse: a value that is null on failure, a success flag, and a message.
     */
    public static final class ParseResult<T> {
        public final T value;
        public final boolean success;
        public final String message;

        public ParseResult(T v, boolean success, String msg) {
            // The message passes through NodeRewriter.checkNotNullMessage before any field is set.
            NodeRewriter.checkNotNullMessage(msg, decode(0, 5, (char)0x12));
            this.value = v;
            this.success = success;
            this.message = msg;
        }

        // bit 1 of the mask drops the value, bit 4 replaces the message with ""
        public ParseResult(Object value, boolean success, String message, int mask) {
            // The value is cast to T without checking. parse passes mask 1 on failure and mask 4
            // on success.
            this((T) ((mask & 1) != 0 ? null : value), success, (mask & 4) != 0 ? "" : message);
        }

        private static String decode(int start, int end, int key) {
            var sb = new char[end - start];
            for (var i = 0; i < end - start; i++) {
                sb[i] = (char)(encoded[start + i] ^ key);
            }
            return new String(sb);
        }

        private static short[] encoded = { 119, 96, 96, 125, 96 };
    }

    /**
     * Sliced by the outer decode: the first 17 entries give the null-check name, and entries
     * 17-24, 24-32 and 32-45 give the three stage prefixes, each with its own key.
     */
    private static short[] encoded = { 1191, 1200, 1200, 1197, 1200, 1201, 1260, 1206, 1197, 1169, 1206, 1200, 1195, 1196, 1189, 1258, 1259, 6259, 6234, 6215, 6234, 6221, 6149, 6197, 8162, 8147, 8128, 8129, 8151, 8128, 8072, 8120, 131, 165, 178, 178, 247, 160, 182, 187, 188, 178, 165, 237, 221 };

    private static String decode(int start, int end, int key) {
        var sb = new char[end - start];
        for (var i = 0; i < end - start; i++) {
            sb[i] = (char)(encoded[start + i] ^ key);
        }
        return new String(sb);
    }

}
