/*
 * Declares the text output that printers write Java source through. Text is split into kinds
 * (keywords, symbols, names with their owners, literals with their values, comments), so an
 * implementation can treat each kind differently. Most calls return a writer to chain from. The
 * default methods are aliases that forward to one abstract method, so an implementation supplies
 * only the abstract ones. The writer also carries line and indent state, per-class bookkeeping
 * (visited types, recorded problems, element positions) and side streams.
 */
package app.output;

import app.coverage.Coverable;
import app.layout.ExecutionContext;
import app.loader.Resolver;
import app.typemodel.ClassType;
import app.typemodel.Expression;
import app.typemodel.Type;
import java.io.BufferedOutputStream;
import renaming.Context2;

/**
 * The engine's text sink: every printer writes Java text through it. Fluent calls return the
 * writer to continue with.
 */
public interface CodeWriter {
	/** Plain text. */
	CodeWriter write(String text);

	/** One character, as plain text. */
	CodeWriter writeChar(char c);

	/** A keyword. */
	CodeWriter writeToken(String token);

	/** An operator or other symbol. */
	CodeWriter writeSymbol(String symbol);

	/** Text written as it is (comments, summaries). */
	CodeWriter writeRaw(String text);

	/** A name declared or used; the type is its owner where known. */
	CodeWriter writeField(String name, Type owner, boolean isStatic, boolean hidden, boolean defines);

	/** A method name with its declaring expression. */
	CodeWriter writeProperty(String name, Expression method, boolean special, boolean defines);

	/** A field name with its owner. */
	CodeWriter writeKeyed(String name, Object owner, boolean defines);

	/** A literal with the value it stands for. */
	CodeWriter writeAttr(String text, Object value);

	/** A label, either inline or on its own line. */
	CodeWriter writeLabel(String label, boolean inline);

	/** The null literal. */
	CodeWriter writeNull();

	/** A package line for the class. */
	CodeWriter writeLiteral(ClassType type);

	/** A line break. */
	CodeWriter writeSeparator();

	/** Plain text (the same as write). */
	default CodeWriter append(String text) {
		// Because append forwards to write, overriding write changes append too, while overriding
		// append alone leaves write untouched; the same holds for every alias here.
		return write(text);
	}

	/** Plain text (the same as write). */
	default CodeWriter add(String text) {
		return write(text);
	}

	/** The package line for the class (the same as writeLiteral). */
	default CodeWriter writeReference(ClassType type) {
		// writeReference and attach both forward to writeLiteral, so the package line comes out
		// the same whichever name the caller uses.
		return writeLiteral(type);
	}

	/** The package line for the class, after the header (the same as writeLiteral). */
	default CodeWriter attach(ClassType type) {
		return writeLiteral(type);
	}

	/** A line break (the same as writeSeparator). */
	default CodeWriter endLine() {
		// endLine and newLine are plain aliases of writeSeparator and add nothing of their own.
		return writeSeparator();
	}

	/** A line break (the same as writeSeparator). */
	default CodeWriter newLine() {
		return writeSeparator();
	}

	/** Modifier words: written with a space after them, nothing when the text is empty. */
	default CodeWriter writeIndented(String text) {
		// For example, "public static" is written as a keyword followed by one space, giving
		// "public static "; an empty string returns this writer with nothing written.
		return text.isEmpty() ? this : writeToken(text).writeChar(' ');
	}

	/** Drops the pending line break, so the next text joins the previous line (as resetState). */
	default CodeWriter trimEnd() {
		return resetState();
	}

	/** The end of a statement: the terminator and a line break. */
	CodeWriter writeSpace();

	/** A comment line. */
	CodeWriter writeName(String text);

	/** Opens a comment block, inline or on its own lines. */
	CodeWriter beginBlock(boolean inline);

	/** Closes the comment block opened by beginBlock. */
	CodeWriter endObject();

	/** Closes the comment block opened by beginBlock (the same as endObject). */
	default CodeWriter endBlock() {
		return endObject();
	}

	/** Forgets a deferred line break and the line start. */
	CodeWriter resetState();

	/** Defers a line break to the next text. */
	void markPending();

	/** A type, in the writer's default context. */
	CodeWriter writeNode(Type type);

	/** A type in the given context. */
	CodeWriter writeValue(Type type, FlowUtil context);

	/** Lets the transform write itself; a null one writes a placeholder. */
	CodeWriter apply(Transform transform);

	/** A writer for the same output seen through another scope. */
	CodeWriter withScope(Context2 scope);

	/**
	 * The scope this writer resolves names through; withScope gives another writer over the same
	 * output with a different scope.
	 */
	Context2 getScope();

	Resolver getFormat();

	/** Records a problem found while writing this method. */
	void bindName(ExecutionContext method, String message);

	/** True the first time a type is offered, so each class is written once. */
	boolean addVisited(Type type);

	/** A stream beside the main output, for extra files. */
	BufferedOutputStream openStream(String name);

	/** Records the position of an element for the line maps. */
	void visit(Coverable element);

	void indent(int delta);

	int getIndentLevel();

	/** How many lines are written so far. */
	int getCount();

	/** How many write calls were made. */
	int getLength();

	void close();

	/** A writer could not be made for a class (its output could not be opened). */
	class WriteException extends RuntimeException {
		/**
		 * Unchecked, so callers of createWriter need not declare it; the cause keeps the failure
		 * that stopped the output from opening.
		 */
		public WriteException(String message, Throwable cause) {
			super(message, cause);
		}
	}
}
