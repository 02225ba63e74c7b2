/*
 * Sends everything to the standard streams. Each class writer goes to standard output, while
 * summary entries, progress and failures are printed to standard error with this backend's prefix
 * in front. Every writer and sink is made new on each call, and the options are read when the
 * progress output is made.
 */
package app.output;

import app.layout.ExecutionContext;
import app.resolve.Option;
import app.resolve.OptionSet;
import app.typemodel.Type;
import renaming.Context2;

/**
 * The backend used when no SelectionPolicy is given: class text goes to standard output, progress
 * (unless the options ask for silence), summaries and failures to standard error.
 */
public class DefaultBackend implements Backend {
	public final OptionSet options;
	public final String prefix;

	public DefaultBackend(OptionSet options) {
		this(options, "");
	}

	public DefaultBackend(OptionSet options, String prefix) {
		this.options = options;
		this.prefix = prefix;
	}

	@Override
	public CodeWriter createWriter(Type type, Sink summary, Context2 context, Strategy strategy) {
		// The type and the summary sink are not passed on, and each writer gets its own new
		// ValueNode, so no two writers share line or indent state.
		return new StdoutWriter(context, options, strategy, new ValueNode());
	}

	@Override
	public CodeWriter decorate(CodeWriter writer) {
		// The writer is returned as it is, so no line ranges are recorded.
		return writer;
	}

	@Override
	public Sink asWriter() {
		return new Sink() {
			@Override
			public void writeEntry(Type type, ExecutionContext context, String str) {
				// Example: with prefix "v2 ", type a.B and text "m", this prints "v2 a.B m".
				System.err.println(prefix + type.getQualifiedName() + " " + str);
			}

			@Override
			public void writeRaw(String str) {
				System.err.println(prefix + str);
			}

			@Override
			public void close() {
				// Standard error is only flushed, not closed, since later output still uses it.
				System.err.flush();
			}
		};
	}

	@Override
	public Edge asEventWriter() {
		// Read once, so an Edge made before the option changes keeps the old setting.
		final boolean silent = options.get(Option.SILENT).booleanValue();
		return new Edge() {
			@Override
			public void log(String path) {
				if (!silent)
					System.err.println(prefix + "Processing " + path);
			}

			@Override
			public void logSource(Type type) {
				if (!silent)
					System.err.println(prefix + "Processing " + type.getQualifiedName());
			}
		};
	}

	@Override
	public Operator asErrorWriter() {
		return new Operator() {
			@Override
			public void report(String path, String note, Exception error) {
				// A null note is left out: path "x.jar" with no note prints "x.jar: " followed by
				// the exception's toString.
				System.err.println(prefix + path + (note == null ? "" : " " + note) + ": " + error);
			}
		};
	}

	@Override
	public Backend derive(String prefix, int version) {
		// The version is not used, and the new prefix replaces this backend's prefix rather than
		// adding to it.
		return new DefaultBackend(options, prefix);
	}
}
