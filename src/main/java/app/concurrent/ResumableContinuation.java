/*
 * A DispatchedTask that also acts as its own Continuation: a() hands back this same instance. The
 * static initializer builds a field updater for _reusableCancellableContinuation. toString joins
 * decoded text with fixed null-based parts.
 */
package app.concurrent;

import b7.DispatchedTask;

import n6.Continuation;
import n6.CoroutineContext;

import app.util3.Result;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class ResumableContinuation<T> extends DispatchedTask<T> implements Continuation<T> {

	private static short[] encodedTable = {6344, 6373, 6386, 6370, 6372, 6390, 6389, 6395, 6386, 6356, 6390, 6393, 6388, 6386, 6395, 6395, 6390, 6389, 6395, 6386, 6356, 6392, 6393, 6371, 6398, 6393, 6370, 6390, 6371, 6398, 6392, 6393, 29294, 29251, 29273, 29274, 29259, 29278, 29257, 29250, 29263, 29262, 29289, 29253, 29252, 29278, 29251, 29252, 29279, 29259, 29278, 29251, 29253, 29252, 29297, 21612, 21600};

	static {
		// newUpdater checks the field's name, type and volatility by reflection, so any mismatch
		// fails class initialisation.
		AtomicReferenceFieldUpdater.newUpdater(ResumableContinuation.class, Object.class, decodeTable(0, 32, 6295));
	}

	public volatile Object _reusableCancellableContinuation;

	@Override
	public String toString() {
		// Appending (Object) null writes the four characters "null" between the decoded prefix and
		// suffix.
		StringBuilder append = new StringBuilder().append(decodeTable(32, 55, 29226)).append((Object) null).append(decodeTable(55, 57, 21568));
		Object name;
		try {
			// Concatenating null gives "null", and System.identityHashCode(null) is 0, so name
			// becomes "null@0".
			name = null + "@" + Integer.toHexString(System.identityHashCode(null));
		} catch (Throwable throwable) {
			name = new Result.Failure(throwable);
		}

		// Only the catch branch can produce a Failure; in that case throw null raises a
		// NullPointerException.
		if ((name instanceof Result.Failure && ((Result.Failure) name).throwable != null)) {
			throw null;
		}

		return append.append((String) name).append(']').toString();
	}

	/**
	 * XORs table entries start to end (exclusive) with key.
	 */
	private static String decodeTable(int start, int end, int key) {
		char[] chars = new char[(end - start)];
		for (int i = 0; i < end - start; i++) {
			chars[i] = (char) (encodedTable[start + i] ^ key);

		}
		return new String(chars);
	}

	@Override
	public Continuation<T> a() {
		return this;
	}

	@Override
	public CoroutineContext c() {
		throw null;
	}

}
