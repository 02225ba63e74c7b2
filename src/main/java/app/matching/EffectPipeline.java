package app.matching;

import app.coverage.Coverage;
import app.crypto3.TypeCache;
import app.expr.Accessor;
import app.expr.ExprOp;
import app.expr.Expression;
import app.expr.BinaryOp;
import app.expr.Guarded;
import app.expr.KeyedNode;
import app.expr.ListWrapExpr;
import app.expr.PairNode;
import app.expr.RefNode;
import app.expr.ValueExpr;
import app.expr.WrapperNode;
import app.expr.WrapperNode2;
import app.model.ClassType;
import app.model.MemberType;
import app.model.TypeMembers;
import app.typemodel.ColumnRef;
import app.typemodel.Type;
import analysis.ConstraintMap;
import app.typeref.TypeRef;
import app.access.AccessMode;
import codec.BaseVisitor;

import java.util.ArrayList;
import java.util.List;

/**
 * Recognises eight fixed expression shapes, four per direction, and routes matches to keyed
 * references built from the forward and backward descriptors.
 */
public class EffectPipeline {

	public final List<PipelineStage> stages;
	public final TypeCache pathCache;
	public final MemberType source;
	public final TypeCache.TypeDescriptor forward;
	public final TypeCache.TypeDescriptor backward;
	public static final TypeRef defaultRenderer;
	private static short[] encoded = { (short) 0x1172, (short) 0x117f,
			(short) 0x1177, (short) 0x0151, (short) 0x0148, (short) 0x0155 };

	/**
	 * len is an end index: forward uses entries 0..2, backward 3..5.
	 */
	private static String decodeName(int offset, int len, int key) {
		char[] chars = new char[len - offset];
		for (int i = 0; i < len - offset; i++) {
			chars[i] = (char) (encoded[offset + i] ^ key);
		}
		return new String(chars);
	}

	/**
	 * Replaces any expression equal to a stage with a keyed reference, then keeps rewriting inside
	 * the result.
	 */
	public class ReplaceRouter extends BaseVisitor {
		public ReplaceRouter() {
			super(8);
		}

		@Override
		public Expression transformExpression(Expression expr, ConstraintMap f,
				TypeMembers fn2, AccessMode acc2) {
			ClassType result = expr;
			PipelineStage stage = findStage(expr);
			if (stage != null) {
				WrapperNode2 wrapped = null;
				// Kind 1 refers to forward alone; any other kind pairs backward with forward.
				if (stage.kind == 1) {
					MemberType ref = forward.cached;
					KeyedNode keyed = new KeyedNode(Coverage.ABSENT,
							new TypeRef(ColumnRef.ROOT, 10), new RefNode(ref),
							source.getMetadata().getType(), source);
					wrapped = new WrapperNode2(keyed);
				} else {
					MemberType ref = forward.cached;
					MemberType backRef = backward.cached;
					KeyedNode keyed = new KeyedNode(Coverage.ABSENT,
							new TypeRef(ColumnRef.ROOT, 10), new PairNode(
									Coverage.ABSENT, backRef, new RefNode(
											Coverage.ABSENT, ref)), source
									.getMetadata().getType(), source);
					wrapped = new app.expr.WrapperNode2(keyed);
				}
				// Non-lazy stages were registered unwrapped, so the replacement is unwrapped to
				// keep the same shape.
				if (!stage.lazy) {
					result = wrapped.simplify();
				} else {
					result = wrapped;
				}
			}
			return (Expression) result
					.withArguments(this, f, fn2, acc2);
		}
	}

	public static class PipelineStage {
		public final Expression node;
		public final boolean lazy;
		public final int kind;

		public PipelineStage(Expression node, boolean lazy, int kind) {
			super();
			this.node = node;
			this.lazy = lazy;
			this.kind = kind;
		}
	}

	/**
	 * Once a WrapperNode is reached, every later node is returned untouched; the flag never
	 * resets, so an instance serves one pass.
	 */
	public static class StopAtSource extends BaseVisitor {
		public boolean stopped;

		public StopAtSource() {
			super(8);
			this.stopped = false;
		}

		@Override
		public Expression transformExpression(Expression expr, ConstraintMap f,
				TypeMembers fn2, AccessMode acc2) {
			if (stopped) {
				return expr;
			}
			return super.transformExpression(expr, f, fn2, acc2);
		}

		@Override
		public ClassType rewriteExpression(ClassType expr, ConstraintMap f,
				TypeMembers fn2, AccessMode acc2) {
			if (stopped) {
				return expr;
			}
			if (expr instanceof WrapperNode) {
				stopped = true;
				return expr;
			} else {
				return super.rewriteExpression(expr, f, fn2, acc2);
			}
		}
	}

	/**
	 * Stops at the first expression matching a stage and does not descend into it; like
	 * StopAtSource, one pass per instance.
	 */
	public class SkipAfterMatch extends BaseVisitor {
		public boolean matched;

		public SkipAfterMatch() {
			super(8);
			this.matched = false;
		}

		@Override
		public Expression transformExpression(Expression expr, ConstraintMap f,
				TypeMembers fn2, AccessMode acc2) {
			if (matched) {
				return expr;
			}
			if (findStage(expr) != null) {
				matched = true;
				return expr;
			}
			return super.transformExpression(expr, f, fn2, acc2);
		}

		@Override
		public ClassType rewriteExpression(ClassType expr, ConstraintMap f,
				TypeMembers fn2, AccessMode acc2) {
			if (matched) {
				return expr;
			}
			return super.rewriteExpression(expr, f, fn2, acc2);
		}
	}

	/**
	 * Linear scan in insertion order; the first equal stage wins. The cache is reset before each
	 * comparison.
	 */
	public PipelineStage findStage(Expression node) {
		for (PipelineStage stage : stages) {
			pathCache.resetAll();
			if (stage.node.equals(node)) {
				return stage;
			}
		}
		return null;
	}

	/**
	 * The TypeRef(ROOT, 10) built here matches the one ReplaceRouter builds.
	 */
	public EffectPipeline(MemberType key) {
		Type type = key.getMetadata().getType();
		source = key;
		TypeRef identInfo = new TypeRef(type, 10);
		pathCache = new TypeCache();
		forward = pathCache.objectType(decodeName(0, 3, 0x111d));
		backward = pathCache.objectType(decodeName(3, 6, 0x0125));
		RefNode forwardRef = new RefNode(forward);
		ValueExpr access = new ValueExpr(Coverage.ABSENT, identInfo,
				forwardRef);
		stages = new ArrayList<>();
		ExprOp op = ExprOp.PRIMARY;
		Guarded rootEffect = new Guarded(Coverage.UNKNOWN, new WrapperNode2(
				new WrapperNode(Coverage.UNKNOWN, defaultRenderer, forwardRef,
						type)), new Accessor(Coverage.UNKNOWN,
				new PairNode(Coverage.UNKNOWN, key, access), access, op),
				BinaryOp.AND);
		ListWrapExpr rootPipeline = new ListWrapExpr(Coverage.UNKNOWN,
				rootEffect.withListWrap(true));
		// Per direction, four stages: the guarded effect and its list form (lazy), then their
		// unwrapped and inner forms (not lazy).
		stages.add(new PipelineStage(rootEffect, true, 1));
		stages.add(new PipelineStage(rootPipeline, true, 1));
		stages.add(new PipelineStage(rootEffect.simplify(), false, 1));
		stages.add(new PipelineStage(rootPipeline.inner, false, 1));
		// Kind 2 reuses the forward reference but reads from backward, and its wrapper carries the
		// pair (backward, forward).
		access = new ValueExpr(Coverage.UNKNOWN, identInfo,
				new RefNode(backward));
		rootEffect = new Guarded(Coverage.UNKNOWN, new WrapperNode2(
				new WrapperNode(Coverage.UNKNOWN, defaultRenderer, new PairNode(
						Coverage.UNKNOWN, backward, forwardRef), type)),
				new Accessor(Coverage.UNKNOWN, new PairNode(Coverage.UNKNOWN,
						key, access), access, op), BinaryOp.AND);
		rootPipeline = new ListWrapExpr(Coverage.UNKNOWN,
				rootEffect.withListWrap(true));
		stages.add(new PipelineStage(rootEffect, true, 2));
		stages.add(new PipelineStage(rootPipeline, true, 2));
		stages.add(new PipelineStage(rootEffect.simplify(), false, 2));
		stages.add(new PipelineStage(rootPipeline.inner, false, 2));
	}

	static {
		defaultRenderer = new TypeRef(ColumnRef.ROOT, 10);
	}
}
