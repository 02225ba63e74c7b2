/*
 * A visitor that prints a syntax tree as Java source into an Emitter. Each visit method writes its
 * own tokens and calls print on its parts; print skips null and top-level nodes. Spacing rests on
 * one flag: visitChildren sets spacePending after each child, and the next write, keyword or
 * literal emits that one space first. Blocks clear the flag so statements start flush. Keywords,
 * literals and comments go through the Emitter's writeKeyword, writeLiteral and writeComment, and
 * plain text through append, so the Emitter receives each kind separately. Every visit returns
 * null.
 */
package app.format3;

import app.codec2.Emitter;
import app.codec2.PrintContext;
import ast.Application2;
import ast.BaseVisitor;
import ast.Call;
import ast.CompoundSelector;
import ast.DisjunctionNode;
import ast.LeafNode;
import ast.ListTerm;
import ast.Node;
import ast.NodeTerm;
import ast.NotNode;
import ast.PairTerm;
import ast.TripleTerm;
import ast.ChainNode;
import ast.Condition;
import ast.Conditional;
import ast.ConstantNode;
import ast.ExprNode;
import ast.MapNode;
import ast.NameExpr;
import ast.NamedGroupNode;
import ast.NamedPair;
import ast.Node2;
import ast.OperationNode;
import ast.Parameterized;
import ast.RefNode;
import ast.ScopedTerm;
import ast.StringLiteralNode;
import ast.SymbolNode;
import ast.TypedNode;
import ast.ValueNode;
import ast.WildcardTerm;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Writes syntax-tree nodes as Java source text into an Emitter. Expressions and type expressions
 * are written in their Java form; any other node writes its children in order, separated by
 * single spaces.
 */
public class CodeFormatter extends BaseVisitor<Void, Void> {

    /** The settings a formatter uses when none are given. */
    public static final PrintContext DEFAULT = new PrintContext();

    /**
     * Includes true, false, null and "_", so visitParameterized writes such names with keyword
     * styling.
     */
    private static final Set<String> KEYWORDS = new HashSet<>(Arrays.asList(
            "abstract", "assert", "boolean", "break", "byte", "case", "catch", "char", "class", "const",
            "continue", "default", "do", "double", "else", "enum", "extends", "final", "finally", "float",
            "for", "goto", "if", "implements", "import", "instanceof", "int", "interface", "long", "native",
            "new", "package", "private", "protected", "public", "return", "short", "static", "strictfp",
            "super", "switch", "synchronized", "this", "throw", "throws", "transient", "try", "void",
            "volatile", "while", "true", "false", "null", "_"));

    /** The assignment operators; OperationNode.operation counts from 1 ("="), 13 is any. */
    private static final String[] ASSIGNMENTS = {
            "=", "+=", "-=", "*=", "/=", "%=", "<<=", ">>=", ">>>=", "&=", "|=", "^="};

    public final Emitter output;

    /**
     * Never null; the constructor falls back to DEFAULT.
     */
    public final PrintContext settings;

    /** A space is owed before the next token (fallback layout). */
    private boolean spacePending;

    public CodeFormatter(Emitter output, PrintContext settings) {
        super(0);
        this.output = output;
        this.settings = settings != null ? settings : DEFAULT;
    }

    /** Whether name is a reserved word of Java (keywords and the literals true, false, null). */
    public static boolean isKeyword(String name) {
        // Accepts null and returns false for it, so callers need no check of their own.
        return name != null && KEYWORDS.contains(name);
    }

    /** Writes the space owed before the next token. */
    private void space() {
        if (spacePending) {
            // At most one space is ever owed, so several owed spaces in a row still give a single
            // space.
            output.writeChar(' ');
            spacePending = false;
        }
    }

    private void write(String text) {
        space();
        // Plain text goes through append, not one of the styled writes.
        output.append(text);
    }

    private void print(Node2 node) {
        // Null and top-level nodes print nothing, so call sites need no checks for optional parts.
        if (node != null && !node.isTopLevel()) {
            node.accept(this, null);
        }
    }

    /** target. before a member, when target names something. */
    private void qualify(Node2 target) {
        // With no target nothing is written, not even the dot, so the result is plain this rather
        // than .this.
        if (target != null && !target.isTopLevel()) {
            print(target);
            write(".");
        }
    }

    /** Explicit type arguments: <a, b>, nothing when there are none. */
    private void typeArguments(Iterable<ExprNode> arguments) {
        boolean first = true;
        for (ExprNode argument : arguments) {
            // The first argument opens with '<' and later ones with ", ", so an empty list writes
            // nothing; e.g. String and Integer give <String, Integer>.
            write(first ? "<" : ", ");
            first = false;
            print(argument);
        }
        // If first is still true the list was empty, so there is no closing '>'.
        if (!first) {
            write(">");
        }
    }

    /** Call arguments: (a, b). */
    private void arguments(Iterable<Condition> arguments) {
        // Unlike type arguments, the parentheses are always written, so an empty list gives ().
        write("(");
        boolean first = true;
        for (Condition argument : arguments) {
            if (!first) {
                write(", ");
            }
            first = false;
            print(argument);
        }
        write(")");
    }

    @Override
    public Void visitChildren(Node2 node, Void data) {
        for (Node2 child = node.firstChild; child != null; child = child.nextSibling) {
            child.accept(this, data);
            // Set after every child, the last one included, so the next token after this node also
            // gets a leading space.
            spacePending = true;
        }
        return null;
    }

    @Override
    public Void visitNameExpr(NameExpr node, Void data) {
        write(node.text);
        return null;
    }

    @Override
    public Void visitNamedPair(NamedPair node, Void data) {
        write(node.getName());
        return null;
    }

    @Override
    public Void visitWildcardTerm(WildcardTerm node, Void data) {
        // A WildcardTerm is always printed as the null literal.
        keyword("null");
        return null;
    }

    /** this, or Outer.this when it names its class. */
    @Override
    public Void visitValue(ValueNode node, Void data) {
        Condition target = node.getInner();
        qualify(target);
        keyword("this");
        return null;
    }

    /** super, or Outer.super when it names its class. */
    @Override
    public Void visitTypedNode(TypedNode node, Void data) {
        Condition target = node.operand();
        qualify(target);
        keyword("super");
        return null;
    }

    @Override
    public Void visitConstant(ConstantNode node, Void data) {
        Object value = node.value;
        space();
        if (value instanceof String) {
            // Strings and chars go through quote with their own quote character. Long and Float
            // get suffixes, e.g. 5L and 1.5f, while Integer and Double print as their toString
            // gives them.
            output.writeLiteral(quote((String) value, '"'));
        } else if (value instanceof Character) {
            output.writeLiteral(quote(String.valueOf(value), '\''));
        } else if (value instanceof Long) {
            output.writeLiteral(value + "L");
        } else if (value instanceof Float) {
            output.writeLiteral(value + "f");
        } else if (value instanceof Boolean) {
            // Booleans are styled as keywords, since true and false are reserved words.
            output.writeKeyword(value.toString());
        } else {
            // Any other value, null included, prints as String.valueOf gives it, so null becomes
            // the text null.
            output.writeLiteral(String.valueOf(value));
        }
        return null;
    }

    @Override
    public Void visitStringLiteral(StringLiteralNode node, Void data) {
        space();
        output.writeLiteral(quote(node.stringValue(), '"'));
        return null;
    }

    @Override
    public Void visitParameterized(Parameterized node, Void data) {
        String name = node.getName2();
        // Reserved names such as int or void get keyword styling; all other names are plain text.
        if (isKeyword(name)) {
            keyword(name);
        } else {
            write(name);
        }
        typeArguments(node.getParams());
        return null;
    }

    /** An array type: the element type, then one [] per specifier. */
    @Override
    public Void visitChain(ChainNode node, Void data) {
        for (Node2 child = node.firstChild; child != null; child = child.nextSibling) {
            // Only ExprNode children make up the element type and other children are skipped; the
            // number of getItems alone sets the brackets, e.g. two items give int[][].
            if (child instanceof ExprNode) {
                print(child);
            }
        }
        for (int i = 0, n = node.getItems().size(); i < n; i++) {
            write("[]");
        }
        return null;
    }

    @Override
    public Void visitRefNode(RefNode node, Void data) {
        print(node.getTarget());
        return null;
    }

    /** A cast: (Type) operand. */
    @Override
    public Void visitScopedTerm(ScopedTerm node, Void data) {
        write("(");
        print(node.getScope());
        // The closing ") " carries its own space, so the operand follows it directly.
        write(") ");
        print(node.getInner());
        return null;
    }

    /** A member reference: target.name, with explicit type arguments when present. */
    @Override
    public Void visitNamedGroupNode(NamedGroupNode node, Void data) {
        Condition base = node.getBase();
        qualify(base);
        typeArguments(node.getArguments());
        // Type arguments come between the qualifier and the name, as in target.<T>name.
        write(node.getGroupName());
        return null;
    }

    @Override
    public Void visitCall(Call node, Void data) {
        print(node.getCallee());
        arguments(node.getArgs());
        return null;
    }

    @Override
    public Void visitOperation(OperationNode node, Void data) {
        print(node.leftOperand());
        int operation = node.operation;
        // Codes 1 to 12 index ASSIGNMENTS, e.g. 2 gives " += "; 13 and any other value outside the
        // table fall back to plain "=".
        write(" " + (operation >= 1 && operation <= ASSIGNMENTS.length ? ASSIGNMENTS[operation - 1] : "=") + " ");
        print(node.rightOperand());
        return null;
    }

    /** A binary operation: left op right. */
    @Override
    public Void visitMapNode(MapNode node, Void data) {
        print(node.getKeyCondition());
        // The operator text comes from scope.token; when there is no scope, a literal "?" takes
        // its place.
        write(" " + (node.scope != null ? node.scope.token : "?") + " ");
        print(node.getValueCondition());
        return null;
    }

    /** expression instanceof Type. */
    @Override
    public Void visitApplication(Application2 node, Void data) {
        print(node.getFunction());
        write(" ");
        // writeKeyword is called directly, not through keyword, so it adds no owed space of its
        // own after the explicit one.
        output.writeKeyword("instanceof");
        write(" ");
        print(node.getArgument());
        return null;
    }

    @Override
    public Void visitConditional(Conditional node, Void data) {
        print(node.getFirst());
        write(" ? ");
        print(node.getSecond());
        write(" : ");
        print(node.getThird());
        return null;
    }

    private void keyword(String keyword) {
        space();
        output.writeKeyword(keyword);
    }

    /** A comment is written with its markers; other leaves write nothing. */
    @Override
    public Void visitLeaf(LeafNode node, Void data) {
        if (node instanceof NodeTerm) {
            // Only NodeTerm leaves write anything, and their toString, markers included, becomes
            // the comment text.
            output.writeComment(node.toString());
        }
        return null;
    }

    /** A block: its statements one a line, indented, between braces. */
    @Override
    public Void visitCompound(CompoundSelector node, Void data) {
        // Each statement starts on a fresh line at the block's indentation. dedent comes before
        // the closing brace, so the brace is written at the outer level.
        write("{");
        output.newLine();
        output.indent();
        for (Node statement : node.children()) {
            // The owed space is cleared before each statement so a line never begins with a space,
            // and cleared again before the closing brace.
            spacePending = false;
            print(statement);
            output.newLine();
        }
        output.dedent();
        spacePending = false;
        write("}");
        return null;
    }

    /** An expression statement: the expression and a semicolon. */
    @Override
    public Void visitSymbol(SymbolNode node, Void data) {
        print(node.getTarget());
        write(";");
        return null;
    }

    /** if (condition) then, with else when present. */
    @Override
    public Void visitTripleTerm(TripleTerm node, Void data) {
        keyword("if");
        write(" (");
        print(node.getFirst());
        write(") ");
        print(node.getSecond());
        // An else branch that is null or top-level is left out, together with its else keyword.
        Node otherwise = node.getThird();
        if (otherwise != null && !otherwise.isTopLevel()) {
            write(" ");
            keyword("else");
            write(" ");
            print(otherwise);
        }
        return null;
    }

    /** while (condition) body. */
    @Override
    public Void visitPairTerm(PairTerm node, Void data) {
        keyword("while");
        write(" (");
        print(node.getLeft());
        write(") ");
        print(node.getRight());
        return null;
    }

    /** do body while (condition); */
    @Override
    public Void visitDisjunction(DisjunctionNode node, Void data) {
        keyword("do");
        write(" ");
        print(node.getLeft());
        write(" ");
        keyword("while");
        write(" (");
        print(node.getRight());
        // Only do-while ends with a semicolon after its parenthesis, as Java requires.
        write(");");
        return null;
    }

    /** throw expression; */
    @Override
    public Void visitNot(NotNode node, Void data) {
        keyword("throw");
        write(" ");
        print(node.getInner());
        write(";");
        return null;
    }

    /** new Type(arguments), qualified by its outer instance when there is one. */
    @Override
    public Void visitListTerm(ListTerm node, Void data) {
        Condition outer = node.getRest();
        // An outer instance is printed first, giving outer.new Type(...).
        qualify(outer);
        keyword("new");
        write(" ");
        print(node.getHead());
        arguments(node.getChildren());
        return null;
    }

    /** text in quotes, with Java escapes for the quote, backslash and control characters. */
    public static String quote(String text, char quote) {
        // The initial capacity allows for no escapes; the builder grows if any are needed.
        StringBuilder sb = new StringBuilder(text.length() + 2).append(quote);
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            switch (ch) {
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                case '\b': sb.append("\\b"); break;
                case '\f': sb.append("\\f"); break;
                case '\\': sb.append("\\\\"); break;
                default:
                    // Only the chosen quote is escaped, so a ' inside a string literal stays bare;
                    // e.g. the text a"b quoted with a double quote becomes "a\"b".
                    if (ch == quote) {
                        sb.append('\\').append(ch);
                    } else if (ch < 0x20 || ch > 0x7e) {
                        sb.append(String.format("\\u%04x", (int) ch));
                    } else {
                        sb.append(ch);
                    }
            }
        }
        return sb.append(quote).toString();
    }
}
