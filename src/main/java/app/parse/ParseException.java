/*
 * Exception that records where parsing failed, taking the position from whatever kind of Operator
 * it is given. A TokenStream supplies the lookahead token directly. A TreeAccess supplies the next
 * child and uses that child's token position; it falls back to earlier children when the token has
 * zero length, and to the child's own bounds or a Diagnostic when there is no token. A Span or any
 * other operator gives a lookahead index, and getPosition later reads the fields that match the
 * source type.
 */
package app.parse;

import app.tree6.Bounded;
import app.tree6.Holder;
import app.tree6.Index;
import app.tree6.KeyedIndex;
import app.tree6.TreeAccess;

public class ParseException extends Exception {

	/**
	 * Transient, so it is not serialized; after deserialization getPosition falls through to
	 * index.
	 */
	public transient Operator source;

	public Token current;

	public Object key;

	public int count;

	public int offset;

	public int index;

	public ParseException(Operator source) {
		this.source = source;
		source.index();

		if (source instanceof TokenStream) {
			// The token one place ahead supplies length and start; if tokenAt(1) returns null, the
			// next line throws NullPointerException.
			this.current = ((TokenStream) source).tokenAt(1);
			this.count = current.getLength();
			this.offset = current.getStart();
		}
		if (source instanceof TreeAccess) {
			TreeAccess tokens = (TreeAccess) source;
			this.key = tokens.childAt(1);

			Object alt = null;
			if (tokens instanceof KeyedIndex) {
				KeyedIndex map = (KeyedIndex) tokens;
				// knownElement(false) is tried first and knownElement(true) only if that gives
				// null; a non-null result replaces key when looking up the token.
				alt = map.knownElement(false);
				if (alt == null) {
					alt = map.knownElement(true);
				}
			}

			Index tree = tokens.getTree();
			Token current = tree.tokenOf(alt != null ? alt : this.key);
			if (current != null) {

				this.current = current;

				// A zero-length token has no usable span, so the else branch searches earlier
				// children for one.
				if (current.getLength() > 0) {
					this.count = current.getLength();
					this.offset = current.getStart();
				} else {

					Object lower = tokens.childAt(-1);

					// look back for the nearest earlier node that has a position
					int i = -1;
					// Starts from childAt(-1) and steps back one child at a time. It stops at the
					// first token with positive length, or when childAt returns null or throws
					// UnsupportedOperationException; in those last two cases count and offset keep
					// their earlier values.
					while (lower != null) {
						Token prev = tree.tokenOf(lower);
						if (prev != null && prev.getLength() > 0) {
							this.count = prev.getLength();
							this.offset = prev.getStart();
							return;
						}
						i--;
						lower = null;
						try {
							lower = tokens.childAt(i);
						} catch (UnsupportedOperationException e) {
							// no earlier node can be reached
						}
					}
				}

			} else {
				Object key = this.key;
				// Without a token, a Bounded key gives its own length and start, and a Holder also
				// supplies its token; any other key becomes a Diagnostic built from the tree's
				// typeOf and textOf.
				if (key instanceof Bounded) {
					this.count = ((Bounded) key).getLength();
					this.offset = ((Bounded) key).getStart();
					if (key instanceof Holder) {
						this.current = ((Holder) key).token;
					}
				} else {
					int pos = tree.typeOf(key);
					String msg = tree.textOf(this.key);
					this.current = new Diagnostic(pos, msg);
				}
			}
		} else if (source instanceof Span) {
			// A Span gives both a lookahead index and its own length and start.
			this.index = source.lookAhead(1);
			this.count = ((Span) source).getLength();
			this.offset = ((Span) source).getStart();
		} else {
			this.index = source.lookAhead(1);
		}
	}

	/**
	 * Leaves source null, so getPosition returns index, which is 0.
	 */
	public ParseException() {

	}

	public int getPosition() {
		if (this.source instanceof TokenStream) {
			// For a TokenStream the position is the end of the recorded token, not its start.
			return current.getEnd();
		} else if (this.source instanceof TreeAccess) {
			Index context = ((TreeAccess) this.source).getTree();
			// Uses the same typeOf lookup that supplies a Diagnostic's position.
			return context.typeOf(this.key);
		} else {
			return this.index;
		}
	}
}
