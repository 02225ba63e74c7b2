/*
 * Wraps another writer and, on each visited Coverable, records for every coverage value the
 * delegate's current indent level and line count, grouped by execution context. On close it
 * reduces each context's records to the keys where the recorded line count changes, publishes them
 * to the listener, then closes the delegate, so visits must come before close to be reported.
 */
package app.output;

import app.coverage.Coverable;
import app.coverage.Coverage;
import app.functional.Function2;
import app.layout.ExecutionContext;
import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Objects;
import java.util.TreeMap;
import util.collect.LoadingMap;

public class RangeRecorder extends DelegatingWriter {
	public final Listener listener;
	/**
	 * Keyed by context identity; the loader creates an empty Counts for a context.
	 */
	public final Map<ExecutionContext, Counts> counts;

	public static class Hit {
		/**
		 * Indent level at the recorded visit.
		 */
		public int position;

		/**
		 * Line count from getCount at that visit.
		 */
		public int depth;

		public Hit(int position, int depth) {
			this.position = position;
			this.depth = depth;
		}
	}

	public RangeRecorder(CodeWriter codeWriter, Listener listener) {
		super(codeWriter);

		IdentityHashMap map = new IdentityHashMap<>();
		Function2 counts = new Function2() {
			@Override
			public Object apply(Object object) {
				ExecutionContext context = (ExecutionContext) object;
				return new Counts();
			}
		};

		this.counts = new LoadingMap<>(map, counts);

		this.listener = listener;
	}

	@Override
	public void close() {
		ArrayList<Listener.Span> spans = new ArrayList<>();
		for (Map.Entry<ExecutionContext, Counts> entry : this.counts.entrySet()) {
			Counts valueOnEntry = entry.getValue();
			Objects.requireNonNull(valueOnEntry);
			NavigableMap<Integer, Integer> ranges = new TreeMap<Integer, Integer>();

			// Keep only the entries where the recorded depth changes.
			int previousDepth = -1;
			// Hits run in ascending key order; e.g. {1→4, 2→4, 5→7} gives ranges {1→4, 5→7}.
			for (Map.Entry<Integer, Hit> entry2 : valueOnEntry.hits.entrySet()) {
				Hit hit = entry2.getValue();
				int depth = hit.depth;
				if (!Integer.valueOf(previousDepth).equals(depth)) {
					Object key = entry2.getKey();
					ranges.put((Integer) key, (Integer) depth);
					previousDepth = depth;
				}
			}
			ExecutionContext context = entry.getKey();
			spans.add(new Listener.Span() {
				@Override
				public ExecutionContext key() {
					return context;
				}

				@Override
				public NavigableMap<Integer, Integer> ranges() {
					return ranges;
				}
			});
		}
		// Spans are published before the delegate is closed.
		this.listener.publish(spans);
		((CodeWriter) this.delegate).close();
	}

	@Override
	public void visit(Coverable coverable) {
		Coverage coverage = coverable.getCoverage();
		// Both readings are taken once, before the loops, so every value in this visit shares
		// them.
		int indent = ((CodeWriter) this.delegate).getIndentLevel();
		int count = ((CodeWriter) this.delegate).getCount();
		for (ExecutionContext context : coverage.owners()) {
			Counts counts = this.counts.get(context);
			Collection values = coverage.valuesFor(context);

			Objects.requireNonNull(counts);
			Map hits = counts.hits;
			for (Object value : values) {
				Hit hit = (Hit) hits.get(value);
				if (hit == null) {
					counts.hits.put(((Integer) value).intValue(), new Hit(indent, count));
				} else {
					// A value seen again keeps the visit with the deeper indent; ties and
					// shallower visits leave the earlier record unchanged.
					if (indent > hit.position) {
						hit.position = indent;
						hit.depth = count;
					}
				}
			}
		}
	}

	public static class Counts {
		public Map<Integer, Hit> hits = new TreeMap<Integer, Hit>();
	}
}
