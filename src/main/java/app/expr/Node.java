/*
 * Base for expression nodes. It keeps a coverage value and type info, supplies defaults for the
 * ClassType operations, and renders text. apply and wrapWith are final and call the subclass's
 * writeBody, optionally surrounded by two decoded symbols. Whether they are added depends on how
 * the subclass's getStyle ranks against the enclosing order and collation. toString goes through
 * TextEmitter.render, so text output rests on writeBody as well.
 */
package app.expr;

import app.coverage.DefaultCoverageSource;
import app.coverage.CoverageSource;
import app.coverage.Coverable;
import androidx.activity.result.d_2;
import app.access.TypeKey;
import app.config.Collation;
import app.config.LoadException;
import app.coverage.Coverage;
import app.model.ClassType;
import app.model.MemberType;
import app.model7.CopyContext;
import app.output.CodeWriter;
import app.output.TextEmitter;
import app.typeref.TypeRef;
import java.util.Map;
import java.util.Objects;
import resolver.FeatureFilter;
import text.codec.Order;

public abstract class Node implements ClassType {

	private static short[] encodedChars = {11667, 5648, 10508, 10537, 10543, 10548, 10620, 10552, 10547, 10539,
			10546, 10620, 10546, 10547, 10536, 10620, 10543, 10537, 10540, 10540, 10547, 10542, 10536, 10553,
			10552, 10610};

	/**
	 * Not final, because attach replaces it with a merged coverage.
	 */
	public Coverage context;
	public final TypeRef info;

	public Node(Coverage context, TypeRef info) {
		this.context = context;
		this.info = info;
	}

	private static String decode(int from, int to, int key) {

		char[] chars = new char[to-from];

		for (int k = 0; k < (to-from); k++)
			chars[k] = (char) (encodedChars[from + k] ^ key);

		return new String(chars);
	}

	@Override
	public <T> T resolve(TypeKey<T> key) {
		// Rejects a null key, even though every key resolves to null here.
		Objects.requireNonNull(key);

		return null;
	}

	@Override
	public ConstantNode lookupInstance(Map<MemberType, ConstantNode> instances) {
		return null;
	}

	@Override
	public boolean isAbstract() {
		return false;
	}

	@Override
	public boolean isSubclassOf(FeatureFilter filter) {
		// RefNode is the only type rejected by default; subclasses may override this.
		return !(this instanceof RefNode);
	}

	@Override
	public TypeRef getDeclaredKind() {
		return info;
	}

	@Override
	public final CodeWriter apply(CodeWriter writer) {
		wrapWith(writer, Order.DEFAULT, Collation.STANDARD);
		return writer;
	}

	@Override
	public final CodeWriter wrapWith(CodeWriter writer, Order parent, Collation mode) {

		Order style = getStyle();

		// A style that ranks above the parent is always wrapped; one that ranks below never is.
		int result = style.compareTo(parent);

		boolean wrap;

		if (result > 0)
			wrap = true;
		else if (result == 0) {

			// At equal rank, an identical exact style stays bare; otherwise the collation decides.
			// For example, ordinal 2 wraps only reversed styles, and ordinals 0 and 1 wrap only
			// non-reversed ones.
			if (style == parent && style.exact)
				wrap = false;
			else {
				int ordinal = mode.ordinal();

				if ((ordinal == 0) || (ordinal == 1))
					wrap = !style.reversed;
				else if (ordinal == 2)
					wrap = style.reversed;
				else
					wrap = false;
			}

		}
		else
			wrap = false;

		if (wrap) {

			writer.writeSymbol(decode(0, 1, 11707));
			writeBody(writer);
			writer.writeSymbol(decode(1, 2, 5689));
		}
		else
			writeBody(writer);
		return writer;
	}

	@Override
	public Object accept(CopyContext context) {
		return context.mapElement(this);
	}

	@Override
	public boolean isRaw() {
		return (this instanceof PairNode);
	}

	@Override
	public abstract boolean equals(Object o);

	@Override
	public ClassType intersect(ClassType a1, ClassType a2) {
		// Intersection is unsupported on these nodes and always throws.
		throw new LoadException(decode(2, 26, 10588));
	}

	@Override
	public void onResult(d_2 demux) {
		demux.x(info.getType());
	}

	public abstract CodeWriter writeBody(CodeWriter writer);

	@Override
	public abstract Order getStyle();

	@Override
	public boolean isNullable() {
		return (this instanceof ColumnSpec);
	}

	@Override
	public Coverage getOwnCoverage() {
		return context;
	}

	/** Adds the bytecode positions of the origin to this node's, as the statement base does. */
	@Override
	public void attach(Coverable origins) {
		// A constant origin coverage leaves this node unchanged.
		if (origins.getOwnCoverage().isConstant()) {
			return;
		}
		Coverable[] items = new Coverable[] { origins };
		Coverage current = this.context;
		Coverage merged = CoverageSource.EMPTY;
		// An EMPTY context stays EMPTY. Otherwise the origin and the current coverage are combined
		// through DefaultCoverageSource.firstMatch, with the collected parts used as fallback when
		// that returns null.
		if (current != merged) {
			androidx.lifecycle.m_2 parts = new androidx.lifecycle.m_2(1);
			current.addTo(parts);
			merged = DefaultCoverageSource.firstMatch(items, parts);
			if (merged == null) {
				merged = parts.b();
			}
		}
		this.context = merged;
	}

	// "Creates a text representation of this node.
	// Returns the rendered text string"
	@Override
	public final String toString() {
		return TextEmitter.render(this);
	}

}
