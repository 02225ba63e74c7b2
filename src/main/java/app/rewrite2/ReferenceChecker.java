/*
 * Appends BinaryNode attributes to declarations whose owning class has a class-file version of at
 * least 49. checkRedundant adds one when a declaration's signature carries flag 0x20000, and it is
 * called for pairs, rules, equalities and type nodes. collectCandidates adds one to a method that
 * clashes with a same-named method found by TypeUtils.collectMethods. collectFieldCandidates adds
 * one to a field whose flags carry 0x20000. Each attribute names a type parsed from a descriptor
 * and is built through resolver when one exists.
 */
package app.rewrite2;

import app.codec2.ConnectionState;
import app.collect.Iterables;
import app.collect.Filter;
import app.collect.Strings;
import app.types.Annotation;
import app.types.BitFlags;
import app.types.ClassVersion;
import app.types.ContainerNode;
import app.types.MethodSignature;
import app.types.MethodType;
import app.types.SignatureParser;
import app.types.TypeNode;
import app.types.TypeUtils;
import app.types.TypeVisitor;

import java.util.List;

import ast.Attribute;
import ast.BinaryNode;
import ast.Clause;
import ast.ContextVisitor;
import ast.Equality;
import ast.ExprNode;
import ast.Node2;
import ast.PairNode;
import ast.Parameterized;
import ast.Root;
import ast.RuleNode;
import ast.Terms;
import ast.TypeKeys;
import ast.TypedChildren;

public final class ReferenceChecker extends ContextVisitor {

	/**
	 * Taken from the context's OWNER_KEY. When it is null, a Parameterized named after the type
	 * stands in for resolver.toExpression.
	 */
	public final Root resolver;

	/**
	 * True for a BinaryNode whose left side has a flagged type with the decoded name. A null
	 * flagged type gives false.
	 */
	public static final Filter<BinaryNode> TYPE_FILTER = //
			new Filter() {

				private static short[] encoded = { 18930, 18937, 18926, 18937,
						18871, 18932, 18937, 18934, 18943, 18871, 18903, 18926,
						18941, 18922, 18922, 18929, 18940, 18941 };

				@Override
				public boolean test(Object input) {
					BinaryNode decision = (BinaryNode) input;

					final Node2 subject = decision.getLeft();
					TypeNode c = subject.getValue(TypeKeys.FLAG_KEY);
					if (c == null) {
						return false;
					}
					String r = c.getName();
					return Strings.equals(r, decodeTypeString(0, 18, 18840));
				}

				private static String decodeTypeString(int start, int end, int key) {
					char[] out = new char[end - start];
					for (int i = 0; i < end - start; i++) {
						out[i] = (char) (encoded[start + i] ^ key);
					}
					return new String(out);
				}

			};

	/**
	 * Works like TYPE_FILTER but compares against its own decoded name.
	 */
	public static final Filter<BinaryNode> LEGACY_FILTER = //
			new Filter() {

				private static short[] encoded = { 19607, 19612, 19595, 19612,
						19666, 19601, 19612, 19603, 19610, 19666, 19641, 19608,
						19597, 19599, 19608, 19614, 19612, 19593, 19608, 19609 };

				@Override
				@Deprecated
				public boolean test(Object input) {
					BinaryNode decision = (BinaryNode) input;
					Node2 subject = decision.getLeft();
					TypeNode c = subject.getValue(TypeKeys.FLAG_KEY);
					if (c == null) {
						return false;
					}
					String r = c.getName();
					return Strings.equals(r, decodeLegacyString(0, 20, 19709));
				}

				private static String decodeLegacyString(int start, int end, int key) {
					char[] out = new char[end - start];
					for (int i = 0; i < end - start; i++) {
						out[i] = (char) (encoded[start + i] ^ key);
					}
					return new String(out);
				}
			};

	public ReferenceChecker(ConnectionState context) {
		super(context);
		this.resolver = context.getValue(TypeKeys.OWNER_KEY);
	}

	@Override
	public Object visitPairNode(PairNode n, Object v) {
		Void ctx = (Void) v;
		checkRedundant(n);
		visitChildren(n, ctx);
		return null;
	}

	@Override
	public Object visitRule(RuleNode n, Object v) {
		Void ctx = (Void) v;
		checkRedundant(n);
		visitChildren(n, ctx);
		return null;
	}

	@Override
	public Object evaluateSimple(Equality n, Void v) {
		checkRedundant(n);
	return super.evaluateSimple(n, v);
	}

	/**
	 * Parses descriptor r with probe and appends a BinaryNode naming the result to stmt's
	 * attribute list. A null probe adds nothing.
	 */
	public final void emitImport(Clause stmt, TypeVisitor probe, String r) {
		if (probe == null) {
			return;
		}

		Node2 para = new BinaryNode();
		SignatureParser w = new SignatureParser(probe);
		TypeNode expr = w.parseDescriptor(r);
		if (this.resolver != null) {
			ExprNode resolve = this.resolver.toExpression(expr);
			para.setChildOfType(Terms.NAME_KEY, resolve);
		} else {
			Parameterized body = new Parameterized(expr.getName());
			para.setChildOfType(Terms.NAME_KEY, body);
		}

		TypedChildren a = stmt.getAttrs();
		a.owner.appendChild(para, a.nodeType);
	}

	public final void checkRedundant(Clause node) {
		// A node that already has an attribute matched by LEGACY_FILTER is left alone.
		if (Iterables.any(node.getAttrs(), LEGACY_FILTER)) {
			return;
		}
		// The ID_KEY value is used first and LABEL_KEY second; with neither, nothing happens.
		app.types.Attribute next = node.getValue(TypeKeys.ID_KEY);
		if (next == null) {
			next = node.getValue(TypeKeys.LABEL_KEY);
		}
		if (next == null) {
			return;
		}

		long r = ((app.types.Sized) next).getSize();
		// 0x20000 is 131072, bit 17; flags 0x20001 pass, while flags 0x1 return here.
		if ((r & 0x20000L) != 131072L) {
			return;
		}

        TypeNode target = next.getOuter();
		// The outer type is used directly when it is an Annotation, and its class data otherwise.
		Annotation v = target instanceof Annotation ? (Annotation) target
		        : target.getClassData();
		if (v == null) {
			return;
		}

        // The version is the upper 16 bits of the class-file version: 0x00310000 gives 49. Versions below 49
        // stop here.
        int version = v.version >>> 16;
		ClassVersion required = ClassVersion.V1_5;
		if (version < 49) {
			return;
		}

		// The descriptor from table entries 0 to 19 is parsed with the class's own resolver.
		String f = decode(0, 20, 10488);
		TypeVisitor probe = v.resolver;
		emitImport(node, probe, f);
	}

	/**
	 * Adds the attribute when the method is not static, abstract or a constructor, no TYPE_FILTER
	 * attribute exists, and the owner version is at least 49. It also needs a same-named member
	 * that conflicts with it. All paths then run checkRedundant and the superclass evaluation.
	 */
	public Void collectCandidates(ast.TypeNode decl, Void ctx) {
		if (!Iterables.any(decl.getAttrs(), TYPE_FILTER)) {
		MethodSignature method = decl.getValue(TypeKeys.ID_KEY);
		// Static, abstract and reserved-name methods, and nodes without a signature, skip the
		// search but still reach checkRedundant.
		if (method != null && !method.isStatic() && !method.isAbstract() && !method.isOtherReservedName()) {

		Annotation start = method.owner;
        int version = start.version >>> 16;
		ClassVersion required = ClassVersion.V1_5;
		if (version >= 49) {

		String descriptor = decode(20, 38,
		        7096);
		// The descriptor is parsed once, before the candidate loop.
		SignatureParser parser = new SignatureParser(start);
		TypeNode klass = parser.parseDescriptor(descriptor);

		// TargetPredicate limits the candidates to methods named like this one.
		for (MethodType mc : TypeUtils.collectMethods(start, new TargetPredicate(this, method),
		        false, true)) {
			MethodSignature resolved = mc.asParameterized();

			boolean conflict = false;
			if (resolved != null) {
				// The candidate must have flag bits 16 and 2 clear and must not be static.
				if (!BitFlags.hasFlag(resolved.flags, 16L)
						&& !BitFlags.hasFlag(resolved.flags, 2L)
						&& !resolved.isStatic()) {
					// Only the low three visibility bits are compared; for example 0x9 and 0x1
					// both give 1 and match.
					long left = method.getVisibility() & 7;
					long right = resolved.getVisibility() & 7;
					if (left == right && Strings.equals(method.methodName, mc.getName())
							&& !method.owner.isInterface()) {
						MethodSignature s = method.asParameterized();
						// The owner of the declaration it resolves to is compared when there is one.
						Annotation owner = s != null ? s.owner : method.owner;
                        TypeNode a = TypeUtils.rawErasure(owner);
                        TypeNode b = TypeUtils.rawErasure(resolved.owner);
						// Candidates whose erased owner equals this method's owner are not
						// conflicts.
						if (!TypeUtils.isSameType(a, b)) {
							// An identical signature conflicts at once. Otherwise the owners must
							// be strictly the same type, the parameter counts must match, the
							// return type must be a subtype, and every erased parameter must
							// match.
							if (Strings.equals(method.getSignature(),
									mc.getSignature())) {
								conflict = true;
							} else if (TypeUtils.isStrictSameType(a, b)) {
                                List<ContainerNode> srcParams = method.children;
                                List<ContainerNode> members = mc.getChildren();
								if (srcParams.size() == members.size()) {
                                    TypeNode ret = TypeUtils.rawErasure(
											mc.getType());
                                    TypeNode sourceReturn = TypeUtils.rawErasure(
											method.returnType);
									if (TypeUtils.checkSubtype(sourceReturn, ret, true)) {
										conflict = true;
										// conflict is set first and cleared at the first parameter
										// pair that differs.
										int i = 0, count = members.size();
										for (; i < count; i++) {
											TypeNode l = srcParams.get(i).type;
											TypeNode r = members.get(i).type;
											l = TypeUtils.rawErasure(l);
											r = TypeUtils.rawErasure(r);
											if (!TypeUtils.checkSameType(l, r,
													false)) {
												conflict = false;
												break;
											}
										}
									}
								}
							}
						}
					}
				}
			}

			if (conflict) {
				MethodSignature match = mc.asParameterized();
				// A clash with an interface method adds nothing when the version is below 50, and
				// the search moves on to the next candidate.
				if (match != null && match.owner.isInterface()) {
					int current = start.version >>> 16;
					ClassVersion interfaceVersion = ClassVersion.V1_6;
					if (current < 50) {
						continue;
					}
				}
				Node2 para = new BinaryNode();
				ExprNode resolve;
				if (this.resolver != null) {
					resolve = this.resolver.toExpression(klass);
				} else {
					resolve = new Parameterized(klass.getName());
				}
				para.setChildOfType(Terms.NAME_KEY, resolve);
				TypedChildren a = decl.getAttrs();
				a.owner.appendChild(para, a.nodeType);
				// At most one attribute is added per method.
				break;
				}
		}
		}
		}
		}
		// Runs on every path, after the conflict search, so a method can receive attributes from
		// both steps.
		checkRedundant(decl);
		return (Void) super.evaluateComposite(decl, ctx);
    }

	@Override
	public Object evaluateComposite(ast.TypeNode decl, Void ctx) {
		// Both type-node entry points route to collectCandidates.
		return collectCandidates(decl, ctx);
    }

	@Override
	public Object visitTypeNode(ast.TypeNode decl, Object v) {
		return collectCandidates(decl, (Void) v);
	}

	@Override
	public Object visitEquality(Equality n, Object v) {
		Void ctx = (Void) v;
		checkRedundant(n);
		return super.evaluateSimple(n, ctx);
	}

	public Void collectFieldCandidates(Attribute decl, Void ctx) {
		// Every path ends in super.evaluateWithReset, so the field's children are visited whether
		// or not an attribute is added.
		if (Iterables.any(decl.getAttrs(), LEGACY_FILTER)) {
			return (Void) super.evaluateWithReset(decl, ctx);
		}
		Annotation field = decl.getValue(TypeKeys.KIND_KEY);
        if (field == null) {
			return (Void) super.evaluateWithReset(decl, ctx);
		}
		long mask = field.flags;
		// The same bit 17 test as in checkRedundant, applied to the field's own flags.
		if ((mask & 0x20000L) != 131072L) {
			return (Void) super.evaluateWithReset(decl, ctx);
		}
        int version = field.version >>> 16;
		ClassVersion required = ClassVersion.V1_5;
		if (version < 49) {
			return (Void) super.evaluateWithReset(decl, ctx);
		}

		// The descriptor from table entries 38 to 57.
		String f = decode(38, 58, 3457);
		TypeVisitor probe = field.resolver;
		emitImport(decl, probe, f);
		return (Void) super.evaluateWithReset(decl, ctx);
    }

    @Override
	public Object evaluateWithReset(Attribute decl, Void ctx) {
		return collectFieldCandidates(decl, ctx);
	}

	@Override
	public Object visitAttribute(Attribute decl, Object v) {
		return collectFieldCandidates(decl, (Void) v);
	}

	private static String decode(int start, int end, int key) {
		char[] out = new char[end - start];
		for (int i = 0; i < end - start; i++) {
			out[i] = (char) (strTable[start + i] ^ key);
		}
		return new String(out);
	}

	private static short[] strTable = { 10386, 10393, 10382, 10393, 10455,
			10388, 10393, 10390, 10399, 10455, 10428, 10397, 10376, 10378,
			10397, 10395, 10393, 10380, 10397, 10396, 7122, 7129, 7118, 7129,
			7063, 7124, 7129, 7126, 7135, 7063, 7159, 7118, 7133, 7114, 7114,
			7121, 7132, 7133, 3563, 3552, 3575, 3552, 3502, 3565, 3552, 3567,
			3558, 3502, 3525, 3556, 3569, 3571, 3556, 3554, 3552, 3573, 3556,
			3557

	};
}
