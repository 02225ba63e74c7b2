package app.output;

import app.typemodel.Type;
import renaming.Context2;

/**
 * Makes the writers of one run: the writer of each top-level class, the wrapper that records line
 * ranges, and the progress, summary and failure outputs.
 */
public interface Backend {
	/** The writer a top-level class is written to. */
	CodeWriter createWriter(Type type, Sink summary, Context2 context, Strategy strategy);

	/** Wraps a class writer to record line ranges where asked. */
	CodeWriter decorate(CodeWriter writer);

	/** The summary output. */
	Sink asWriter();

	/** The progress output. */
	Edge asEventWriter();

	/** The failure output. */
	Operator asErrorWriter();

	/** A backend for one version of a multi-version input. */
	Backend derive(String prefix, int version);
}
