/*
 * Writes types as tokens into the fragment held in current by visiting the type model. Each visit
 * method appends the tokens of one kind of type and recurses through accept or acceptVisitor for
 * nested types and arguments. Class references go through typeToken, which chooses between the
 * simple and the qualified name and counts uses in importCollector. maxLineNumber is shared by
 * every Fragment made from this compiler, so line tokens only rise across all of them.
 */
package codegen;

import app.ast.Action;
import app.ast.EndOp;
import app.ast.Event;
import app.ast.FlagOp;
import app.ast.FlagTag;
import app.ast.Instr;
import app.ast.Label;
import app.core.EntryCollector;
import app.io.ResourceSource;
import app.util7.ItemList;
import descriptor2.ClassType;
import descriptor2.Descriptive;
import descriptor2.EmptyTerm;
import descriptor2.Group;
import descriptor2.Literal;
import descriptor2.NegatedTerm;
import descriptor2.OptionalTerm;
import descriptor2.PatternList;
import descriptor2.PrimitiveType;
import descriptor2.Term;
import descriptor2.TermList;
import descriptor2.WildcardTerm;
import holder.BaseVisitor;
import nodes.Expression;

import java.util.HashMap;
import java.util.Iterator;

/**
 * The type writer under the fragment writers: turns the type model into tokens of the current
 * fragment (primitive keywords, type references counted as imports, type arguments, wildcards and
 * array dimensions) and keeps the line-number bookkeeping of the token lists.
 */
public class BaseCompiler extends BaseVisitor {
    public static final FlagTag EXTENDS_TAG = new FlagTag("extends", 0);
    /**
     * Written by visitIntersection before a wildcard's bound, giving "? super" followed by the
     * bound.
     */
    public static final FlagTag SEPARATOR = new FlagTag("super", 0);
    public static final FlagTag FINAL_TAG = new FlagTag("final", 0);
    /**
     * Joins the second and later bounds of a type parameter in visitBound.
     */
    public static final Instr BOUND_SEPARATOR = new Instr(" & ");

    public ResourceSource loader;
    /** The package of the unit being written, as an internal name prefix ("a/b/"), or "". */
    public String internalPackageName;
    /** True from class-file version 49 (Java 5): type arguments are written. */
    public boolean genericTypesSupported;
    /**
     * May be null; typeToken then writes every type outside the unit's package and java.lang with
     * its qualified name.
     */
    public EntryCollector importCollector;
    /**
     * Every append in this class goes to whichever Fragment this field holds at that moment; it is
     * public and can be replaced.
     */
    public Fragment current;
    /**
     * Highest line number written so far by any Fragment of this compiler; startLine drops lines
     * below it.
     */
    public int maxLineNumber = 0;
    /** Internal name of the type whose body is being written. */
    public String currentName;
    /**
     * Backs identifierToken, keyed by text; nothing here ever removes an entry.
     */
    public HashMap<String, Instr> tokenCache = new HashMap<>();

    public BaseCompiler(ResourceSource loader, String mainInternalName, int version, EntryCollector importCollector) {
        this.loader = loader;
        this.genericTypesSupported = version >= 49;
        this.importCollector = importCollector;
        // Example: "a/b/Main" has its last slash at index 3, so the prefix is "a/b/"; a name
        // without a slash gives the empty package.
        int index = mainInternalName.lastIndexOf('/');
        this.internalPackageName = index == -1 ? "" : mainInternalName.substring(0, index + 1);
        this.current = new Fragment();
    }

    /** A text token for a name, made once per text. */
    public Instr identifierToken(String text) {
        // The same text always yields the same Instr instance, so repeated names and bracket runs
        // are made only once.
        Instr token = tokenCache.get(text);
        if (token == null) {
            token = new Instr(text);
            tokenCache.put(text, token);
        }
        return token;
    }

    /** Writes n pairs of array brackets as one token (the new-array writer drops a type's last token). */
    public void popArgs(int dimensions) {
        // Zero or negative counts write nothing; two dimensions write the single token "[][]".
        if (dimensions > 0) {
            current.append(identifierToken("[]".repeat(dimensions)));
        }
    }

    /**
     * The reference token of a class type: its simple name when it is in the unit's package, in
     * java.lang or among the imports collected before writing (ReferenceCollector), else its
     * qualified name.
     */
    public Label typeToken(ClassType type, String ownerName) {
        String internalName = type.internalName;
        String text = type.kind;
        // Types in the unit's own package or directly in java.lang never consult the imports and
        // are not counted.
        if (!inPackage(internalPackageName, internalName) && !inPackage("java/lang/", internalName)) {
            EntryCollector.Entry entry = importCollector == null ? null : importCollector.entries.get(internalName);
            // A collected import is counted each time it is written; a type with no entry falls
            // back to type.prefix.
            if (entry != null) {
                entry.count++;
            } else {
                text = type.prefix;
            }
        }
        // The label carries the internal name and the owner type alongside the text written.
        return new Label(1, internalName, text, null, ownerName);
    }

    /** True when the type sits directly in the package (not in a sub-package). */
    public static boolean inPackage(String internalPackageName, String internalName) {
        // The default package holds only names without any slash.
        if (internalPackageName.isEmpty()) {
            return internalName.indexOf('/') == -1;
        }
        // Example: with "a/b/", "a/b/C" matches, while "a/b/c/D" fails because another slash
        // follows at index 5.
        return internalName.startsWith(internalPackageName)
                && internalName.indexOf('/', internalPackageName.length()) == -1;
    }

    @Override
    public void visitPrimitive(PrimitiveType type) {
        // Primitive keywords get a new FlagTag each time; they do not go through the token cache.
        current.append(new FlagTag(type.keyword, 0));
        popArgs(type.getDimensions());
    }

    @Override
    public void visitClass(ClassType type) {
        current.append(typeToken(type, currentName));
        // Order matters: name, then type arguments, then brackets, giving e.g. List<String>[].
        if (genericTypesSupported && type.typeArgument != null) {
            writeTypeArguments(type.typeArgument);
        }
        popArgs(type.getDimensions());
    }

    @Override
    public void visitInnerClass(Group type) {
        ClassType outer = type.inner;
        // The outer type is written only when the current type is neither it nor nested in it.
        // Example: inside "a/Outer$X", a member type of "a/Outer" is written by its own name
        // alone. With no current type, the name is always qualified.
        if (currentName == null || !currentName.equals(outer.internalName) && !currentName.startsWith(outer.internalName + '$')) {
            // Going through accept recurses, so deeper nestings and the outer type's own arguments
            // are written first.
            outer.accept(this);
            current.append(Instr.DOT);
        }
        // Unlike typeToken, the inner name is neither checked against the package nor counted as
        // an import.
        current.append(new Label(1, type.internalName, type.kind, null, currentName));
        if (genericTypesSupported && type.typeArgument != null) {
            writeTypeArguments(type.typeArgument);
        }
        popArgs(type.getDimensions());
    }

    @Override
    public void visitTypeVariable(Literal type) {
        current.append(identifierToken(type.text));
        popArgs(type.getDimensions());
    }

    @Override
    public void visitPatternList(PatternList list) {
        // Elements are separated by ", "; an empty list writes nothing.
        Iterator<?> iterator = list.iterator();
        if (iterator.hasNext()) {
            walk(iterator.next());
            while (iterator.hasNext()) {
                current.append(Instr.COMMA);
                current.append(Instr.SPACE);
                walk(iterator.next());
            }
        }
    }

    /** A type parameter: its name. */
    @Override
    public void visitText(descriptor2.TextNode parameter) {
        current.append(identifierToken(parameter.text));
    }

    /** A type parameter with bounds: its name, extends and the bounds joined by &. */
    @Override
    public void visitBound(descriptor2.BoundText parameter) {
        current.append(identifierToken(parameter.text));
        current.append(Instr.SPACE);
        current.append(EXTENDS_TAG);
        current.append(Instr.SPACE);
        // At least one bound is required, since the first next() has no hasNext check; the output
        // reads e.g. T extends Comparable<T> & Serializable.
        Iterator<descriptor2.Type> bounds = parameter.binding.iterator();
        bounds.next().accept(this);
        while (bounds.hasNext()) {
            current.append(BOUND_SEPARATOR);
            bounds.next().accept(this);
        }
    }

    /** The type parameters of a class or method, separated by commas. */
    @Override
    public void visitTextList(descriptor2.TextList list) {
        // Same comma layout as the other lists: "T, U"; no parameters write nothing.
        Iterator<descriptor2.TextNode> iterator = list.iterator();
        if (iterator.hasNext()) {
            iterator.next().accept(this);
            while (iterator.hasNext()) {
                current.append(Instr.COMMA);
                current.append(Instr.SPACE);
                iterator.next().accept(this);
            }
        }
    }

    /** Writes a type argument wrapped in angle brackets. */
    public void writeTypeArguments(Term argument) {
        current.append(Instr.OPEN_WRAP);
        // The argument's own visit writes what goes between the brackets: a list, a wildcard, or
        // nothing for the empty term.
        argument.acceptVisitor(this);
        current.append(Instr.CLOSE_WRAP);
    }

    @Override
    public void visitArrayType(EmptyTerm term) {
        // the diamond: nothing between the brackets
    }

    @Override
    public void visitBoundedType(TermList terms) {
        // Several type arguments, e.g. K and V, come out as "K, V" between the brackets that
        // writeTypeArguments adds.
        Iterator<Descriptive> iterator = terms.iterator();
        if (iterator.hasNext()) {
            iterator.next().acceptVisitor(this);
            while (iterator.hasNext()) {
                current.append(Instr.COMMA);
                current.append(Instr.SPACE);
                iterator.next().acceptVisitor(this);
            }
        }
    }

    @Override
    public void visitIntersection(NegatedTerm term) {
        // Writes "? super " and then the bound taken from getEmpty.
        current.append(Instr.QUESTION);
        current.append(Instr.SPACE);
        current.append(SEPARATOR);
        current.append(Instr.SPACE);
        term.getEmpty().acceptVisitor(this);
    }

    @Override
    public void visitUnbounded(WildcardTerm term) {
        current.append(Instr.QUESTION);
    }

    @Override
    public void visitWildcard(OptionalTerm term) {
        // Writes "? extends " and then the bound taken from getEmpty.
        current.append(Instr.QUESTION);
        current.append(Instr.SPACE);
        current.append(EXTENDS_TAG);
        current.append(Instr.SPACE);
        term.getEmpty().acceptVisitor(this);
    }

    /**
     * The tokens of one fragment. kind is the line number of the last line-number token written
     * into it (0 while none was), so the layout knows which fragments are tied to source lines.
     */
    public class Fragment extends ItemList<Action> {
        public int kind = 0;

        /**
         * Tokens are only ever added at the end; nothing here inserts or removes them.
         */
        public void append(Action token) {
            add(token);
        }

        /**
         * Writes the line number of an expression once, when it is past the last one written. A
         * local variable reference carries its bytecode offset there, not a line.
         */
        public void startNode(Expression expression) {
            // Expressions that are OwnedNode are skipped; for every other expression, depth() is
            // taken as its line.
            if (!(expression instanceof nodes2.OwnedNode)) {
                startLine(expression.depth());
            }
        }

        public void startLine(int lineNumber) {
            if (lineNumber != 0 && lineNumber >= maxLineNumber) {
                add(new Event(lineNumber));
                // Raising maxLineNumber affects every Fragment of this compiler, while kind
                // records the line only for this fragment.
                maxLineNumber = lineNumber;
                kind = lineNumber;
            }
        }
    }
}
