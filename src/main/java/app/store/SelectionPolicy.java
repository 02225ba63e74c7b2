/*
 * Sets the contract between the engine and whoever consumes its output. For each Mode the engine
 * offers a collection of Options; choose answers with the ones it accepts, best first, and
 * callbackFor then gives the receiver for one mode and option pair. Callers should ask for a
 * callback only for a pair that choose accepted.
 */
package app.store;

import java.util.Collection;
import java.util.List;

/**
 * Decides where each kind of engine output goes: for a mode it picks, from the options the engine
 * offers, the ones it takes (in order of preference), and it hands out the callback for a chosen
 * mode and option.
 */
public interface SelectionPolicy {

	/** The kinds of output the engine produces. */
	enum Mode {
		/** the Java text of a class */
		CODE,
		/** progress lines */
		LOG,
		/** the summary of problems */
		EVENT,
		/** failures */
		RESULT,
		/** line-number ranges */
		RANGE
	}

	/** The forms an output can be delivered in; the engine switches on their ordinals. */
	enum Option {
		/** plain text */
		TEXT,
		/** a Signal holding the text of one class */
		SIGNAL,
		/** the text of one class for one version */
		CACHED,
		/** a Failure */
		FAILURE,
		/** a stream of values */
		VALUE,
		/** a Token per line range */
		TOKEN
	}

	/** Receives one output. */
	interface Callback<T> {
		void accept(T value);
	}

	/** The options this policy takes for the mode, best first; null for no preference. */
	List<Option> choose(Mode mode, Collection<? extends Option> offered);

	<T> Callback<T> callbackFor(Mode mode, Option option);
}
