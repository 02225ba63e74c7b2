/*
 * Receives the name given to each method while a class is written. Entry is the plain form that
 * tags each name with its class and passes it to a Sink.
 */
package app.output;

import app.layout.ExecutionContext;
import app.typemodel.Type;

/**
 * Where a writer reports the name it gives a method while writing a class (so a front end can
 * link the method to its place in the text).
 */
public interface Frame {
	void bindName(ExecutionContext method, String name);

	/** The frame of one class being written: each name goes to the sink as an entry of the type. */
	public static class Entry implements Frame {
		public final Type type;
		public final Sink sink;

		public Entry(Type type, Sink sink) {
			this.type = type;
			this.sink = sink;
		}

		@Override
		public void bindName(ExecutionContext method, String name) {
			// With DefaultBackend's sink, this prints the type's qualified name followed by the
			// name.
			sink.writeEntry(type, method, name);
		}
	}
}
