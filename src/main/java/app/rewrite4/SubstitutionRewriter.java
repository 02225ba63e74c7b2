/*
 * Rewrites expression trees during a visit, replacing a call whose target method has a short,
 * recognised body with an equivalent expression built from that body. rewriteExpression first
 * rewrites the call's children, then checks that the target type and selfType have related type
 * sets via ancestorsOf. It then loads the target class and method through classProvider and
 * matches the method body against two pattern families in turn: single-expression bodies recorded
 * by TypeSiteRecorder, then delegating calls recorded by CallSiteRecorder. When a pattern matches,
 * parameters are mapped to the call's arguments through CopyContext, the method's state is set,
 * and ReceiverFixer adjusts static-field receivers in the result; otherwise the rewritten call is
 * kept.
 */
package app.rewrite4;

import analysis.Checks;
import analysis.ConstraintMap;

import androidx.appcompat.widget.y_2;
import androidx.fragment.app.j0_2;

import app.ast2.DeclNode;
import app.ast2.FlagStep;
import app.ast2.ScanPlan;

import app.codec.ValueCursor;

import app.config.Maybe;

import app.model7.CopyContext;

import app.coverage.Coverage;

import java.util.Set;
import app.serial.ClassRef;
import app.expr.BinaryExpr;
import app.expr.BinaryOp;
import app.expr.ColumnRef;
import app.expr.ColumnSpec;
import app.expr.ConstantNode;
import app.expr.ExternalType;
import app.expr.KeyedExpr;
import app.expr.NewObjectNode;
import app.expr.PairNode;
import app.expr.RefNode;
import app.expr.TableRef;
import app.expr.ValueExpr;

import app.fold.Literal;

import app.graph3.Node;

import app.layout.ClassInfo;
import app.layout.ExecutionContext;
import app.layout.StyleFlag;

import app.location.TaggedNode;

import app.match.Matcher;

import app.model.ClassType;
import app.model.MemberType;
import app.model.TypeMembers;

import app.crypto3.TypeCache;

import renaming.Config;

import app.rewrite.NodeRewriter;

import app.rules2.DistinctKeyedRule;
import app.rules2.KeyedRule;

import app.event.Event;
import app.binding.StaticFieldRef;

import app.access.AccessMode;
import app.access.AccessVisitor;

import app.tree7.FlowNode;

import app.typemodel.Expression;
import app.typemodel.Type;

import app.tree7.ByteReader;

import codec.BaseVisitor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class SubstitutionRewriter extends BaseVisitor {
	/**
	 * Every string this class uses is a slice of this table, recovered by decode with a per-call
	 * key; slices are addressed by start and end index, so inserting or removing entries shifts
	 * every later slice.
	 */
	private static short[] encodedStrings = { 5926, 5948, 5931, 5926, 5951, 5935, 79, 88, 73, 72, 79, 83, 81, 75, 92, 81, 72, 88, 7462, 7458, 7477, 7480, 7457, 7473, 3546, 3522, 3523, 3542, 3523, 3550, 3544, 3545, 3462, 6483, 6465, 6465, 6491, 6485, 6492, 6495, 6487, 6492, 6470, 6403, 8112, 8104, 8105, 8124, 8105, 8116, 8114, 8115, 8175, 4947, 4939, 4938, 4959, 4938, 4951, 4945, 4944, 10446, 10454, 10455, 10434, 10455, 10442, 10444, 10445, 10384, 4138, 4136, 4159, 4147, 4148, 4153, 11995, 11993, 11982, 11983, 11982, 11976, 997, 1018, 998, 993, 1020, 1019, 1014, 2276, 2299, 2279, 2272, 2288, 2289, 2295, 1923, 1946, 1927, 7365, 7363, 7366, 7379, 7364, 5818, 5820, 5817, 5804, 5819, 5792, 5799, 5823, 5151, 5145, 5148, 5129, 5150, 5150, 5129, 5144, 5125, 5122, 5146, 1647, 1660, 1639, 1642, 7541, 7531, 7533, 7546, 7465, 1581, 1598, 1573, 1576, 2036, 2036, 2034, 2021, 1974, 10450, 10433, 10458, 10455, 6624, 6635, 6648, 6627, 6588, 1060, 1079, 1068, 1057, 5357, 5368, 5355, 5360, 5295 };
	/**
	 * Applied to each replacement expression before it is returned; as an inner class it reads the
	 * enclosing instance's selfType.
	 */
	public final AccessVisitor emptyTransform = new ReceiverFixer();
	public final Config classProvider;
	public final Type selfType;
	/**
	 * Sends this visitor to each node in the root's value list; a null list means nothing is
	 * visited.
	 */
	public void applyToAll(FlowNode root) {
		List<Node> children = ByteReader.valuesOf(root);
		if (children == null) {
			return;
		}
		for (Node child : children) {
			child.onEvent(this);
		}
	}
	/**
	 * Receives the callback for the delegating-call patterns: onWarning gets the name of the
	 * matching case and the cache holding the values bound during matching, and stores the call
	 * expression later copied as the replacement.
	 */
	public class CallSiteRecorder extends NodeRewriter {
		private CallSiteRecorder() {
			super(9);
		}
		@Override
		public void onWarning(String text, TypeCache cache) {
			name = text;
			// name is assigned first, so both tests look at the incoming text; names that neither
			// equal nor end with the two decoded strings read the method-type binding and the
			// object binding, the rest read the method-reference binding under the same key and
			// leave target unset.
			if (!text.equals(decode(0, 5, 1684)) && !name.endsWith(decode(9, 14, 2983))) {
				resolved = cache.methodTypes.get(decode(5, 9, 3753)).cached;
				target = cache.objectType(decode(14, 20, 3775)).cached;
			} else {
				resolved = cache.methodRefs.get(decode(5, 9, 3753)).cached;
			}
		}
		private static short[] encodedChars = { 1767, 1778, 1761, 1786, 1701, 3791, 3804, 3783, 3786, 3028, 3028, 3026, 3013, 2966, 3795, 3785, 3806, 3795, 3786, 3802 };
		/**
		 * XORs each entry of encodedChars in [from, to) with key; to must not be below from and
		 * must stay within the array, or the allocation or indexing throws.
		 */
		private static String decode(int from, int to, int key) {
			char[] chars = new char[to - from];
			for (int i = 0; i < to - from; i++) {
				chars[i] = (char) (encodedChars[from + i] ^ key);
			}
			return new String(chars);
		}
		public ClassType resolved;
		public MemberType target;
		/**
		 * Stays null until onWarning runs, so rewriteExpression uses it to tell whether a case
		 * actually matched.
		 */
		public String name;
	}
	/**
	 * Receives the callback for the single-expression patterns; receiver is always read from the
	 * object binding, while argument and argumentType are filled only for the handler names tested
	 * below and otherwise stay null.
	 */
	public class TypeSiteRecorder extends NodeRewriter {
		private TypeSiteRecorder() {
			super(9);
		}
		@Override
		public void onWarning(String text, TypeCache cache) {
			name = text;
			this.receiver = cache.objectType(decode(0, 6, 789)).cached;
			if (name.equals(decode(6, 15, 218)) || name.equals(decode(21, 30, 4859)) || name.equals(decode(30, 41, 7496))) {
				argument = cache.typeReference(decode(15, 21, 5105)).cached;
			}
			if (name.equals(decode(41, 50, 892))) {
				argument = cache.typeReference(decode(15, 21, 5105)).cached;
				// The keyed case also needs the operator, read from the third matcher slot of the
				// composite binding and cast to BinaryOp; rewriteExpression passes it to
				// KeyedExpr.
				this.argumentType = (BinaryOp) cache.compositeRef(decode(50, 58, 5081), Maybe.EMPTY, Maybe.EMPTY, Maybe.EMPTY).thirdMatcher.i;
			}
			// These names bind argument to the tuple binding; rewriteExpression later casts that
			// value to ExternalType for the two external handlers.
			if (name.equals(decode(58, 66, 4420)) || name.equals(decode(66, 77, 5119))) {
				argument = cache.tupleType(decode(77, 82, 5298), null).cached;
			}
		}
		public MemberType receiver;
		public BinaryOp argumentType;
		private static short[] encodedNames = { 889, 867, 884, 889, 864, 880, 183, 175, 174, 187, 174, 179, 181, 180, 235, 4995, 4999, 5008, 5021, 4996, 5012, 4758, 4750, 4751, 4762, 4751, 4754, 4756, 4757, 4809, 7465, 7483, 7483, 7457, 7471, 7462, 7461, 7469, 7462, 7484, 7545, 785, 777, 776, 797, 776, 789, 787, 786, 847, 5044, 5036, 5037, 5048, 5037, 5040, 5046, 5047, 4407, 4401, 4404, 4385, 4406, 4397, 4394, 4402, 5004, 5002, 5007, 5018, 5005, 5005, 5018, 5003, 5014, 5009, 5001, 5313, 5319, 5314, 5335, 5312 };
		private static String decode(int from, int to, int key) {
			char[] chars = new char[to - from];
			for (int i = 0; i < to - from; i++) {
				chars[i] = (char) (encodedNames[from + i] ^ key);
			}
			return new String(chars);
		}
		public String name;
		public ClassType argument;
	}
	/**
	 * Same XOR scheme as the inner decode helpers, reading encodedStrings instead.
	 */
	private static String decode(int from, int to, int key) {
		char[] chars = new char[to - from];
		for (int i = 0; i < to - from; i++) {
			chars[i] = (char) (encodedStrings[from + i] ^ key);
		}
		return new String(chars);
	}
	@Override
	public MemberType visitMember(MemberType handlers, ConstraintMap s, TypeMembers index, AccessMode mode) {
		// Passes this visitor into withTypeArgs so the member's nested parts are visited by the
		// same rewriter.
		return handlers.withTypeArgs(this, s, index, mode);
	}
	// Wraps an argument in a ValueExpr when the parameter has the given type but the argument is declared otherwise.
	public final ClassType wrapReceiverArg(Type self, Event param, ClassType arg) {
		return param.type.getType().equals(self) && !arg.getDeclaredKind().getType().equals(self) ? new ValueExpr(Coverage.UNKNOWN, param.type, arg) : arg;
	}
	@Override
	public ClassType rewriteExpression(ClassType receiver, ConstraintMap sink, TypeMembers endpoints, AccessMode superName) {
		// Children are rewritten first; only a NewObjectNode result is considered for inlining,
		// and any other node is returned as rewritten.
		ClassType m = receiver.withArguments(this, sink, endpoints, superName);
		if (m instanceof NewObjectNode) {
			NewObjectNode mutation = (NewObjectNode) m;
			Type targetType = mutation.meta.ownerType;
			Type type = this.selfType;
			HashSet<Type> selfTypes = new HashSet<>();
			// Each set holds a type plus its transitive supertypes; inlining is attempted only
			// when Checks.containsLabel accepts the pair of sets.
			ancestorsOf(type, selfTypes);
			selfTypes.add(type);
			HashSet<Type> targetTypes = new HashSet<>();
			ancestorsOf(targetType, targetTypes);
			targetTypes.add(targetType);
			ClassType inlined = null;
			// Every break from this block leaves inlined null, which the code after the block
			// turns back into the rewritten call.
			inline: {
				if (!Checks.containsLabel(selfTypes, targetTypes)) {
					break inline;
				}
				ClassInfo manager;
				try {
					// A RuntimeException here is treated as the class not being available and
					// simply skips inlining.
					manager = this.classProvider.findClass(targetType);
				} catch (RuntimeException notLoaded) {
					break inline;
				}
				Type oldInternalName = manager.getSelf();
				Expression callee = mutation.meta;
				List<ClassType> sites = mutation.args;
				ExecutionContext method;
				try {
					method = manager.findMethodOrThrow(callee);
				} catch (NoSuchMethodException none) {
					// the target class has no such method: the call stays as it is
					break inline;
				}
				// All three conditions are required: both flags on the method and isReady();
				// missing any one keeps the call.
				if (!method.flags.contains(StyleFlag.INLINE_CANDIDATE) || !method.flags.contains(StyleFlag.SIMPLE_BODY) || !method.isReady()) {
					break inline;
				}
				FlowNode root = method.getRoot();
				if (root == null) {
					break inline;
				}
				List<Event> paramList = method.expression.parameters();
				List<Node> bodyNodes = ByteReader.valuesOf(root);
				if (bodyNodes == null) {
					break inline;
				}
				BinaryOp minus = BinaryOp.MINUS;
				BinaryOp plus = BinaryOp.PLUS;
				TypeCache cache = new TypeCache();
				ArrayList<ClassType> extraArgs = new ArrayList<>();
				// extraArgs holds references to every parameter except the first, e.g. parameters
				// (p0, p1, p2) give [Ref(p1), Ref(p2)]; they become the tuple arguments of cases
				// 12 and 13.
				ArrayList<Event> params = (ArrayList<Event>) paramList;
				for (int i = 1; i < params.size(); i++) {
					extraArgs.add(new RefNode(params.get(i)));
				}

				// patterns for method bodies that reduce to a single expression on the receiver
				Matcher[] rules = new Matcher[3];
				// The three rules are applied in order to one shared cursor: the keyed rule, then
				// exactly one of the fourteen cases, then the distinct keyed rule.
				rules[0] = new KeyedRule(null);
				Matcher[] cases = new Matcher[14];
				Coverage unknown = Coverage.UNKNOWN;
				// These decoded names are the binding keys registered in cache; each case pairs a
				// handler name with a step pattern, and the branch that builds the replacement
				// later compares typeSite.name with these same handler names.
				String valueBinding = decode(0, 6, 5962);
				String refHandler = decode(6, 18, 61);
				cases[0] = new j0_2(cache, refHandler, new ScanPlan(unknown, new RefNode(cache.objectType(valueBinding)), null));
				String targetBinding = decode(18, 24, 7508);
				Matcher[] pairSteps = new Matcher[2];
				pairSteps[0] = new DeclNode(unknown, cache.objectType(valueBinding), cache.typeReference(targetBinding));
				pairSteps[1] = new ScanPlan(unknown, new RefNode(cache.objectType(valueBinding)), null);
				String pairHandler = decode(24, 33, 3511);
				cases[1] = new j0_2(cache, pairHandler, new y_2(pairSteps));
				Matcher[] pairDeclSteps = new Matcher[1];
				pairDeclSteps[0] = new DeclNode(unknown, cache.objectType(valueBinding), cache.typeReference(targetBinding));
				String pairDeclHandler = decode(33, 44, 6450);
				cases[2] = new j0_2(cache, pairDeclHandler, new y_2(pairDeclSteps));
				Matcher[] pairReturnSteps = new Matcher[2];
				pairReturnSteps[0] = new DeclNode(unknown, cache.objectType(valueBinding), cache.typeReference(targetBinding));
				pairReturnSteps[1] = new ScanPlan(unknown, cache.typeReference(targetBinding), null);
				String pairReturnHandler = decode(44, 53, 8157);
				cases[3] = new j0_2(cache, pairReturnHandler, new y_2(pairReturnSteps));
				Maybe valueOption = new Maybe<>(cache.objectType(valueBinding));
				Maybe targetOption = new Maybe<>(cache.typeReference(targetBinding));
				String keyedHandler = decode(61, 70, 10403);
				cases[4] = new j0_2(cache, keyedHandler, new ScanPlan(unknown, cache.compositeRef(decode(53, 61, 4926), valueOption, targetOption, Maybe.EMPTY), null));
				String tablePlusHandler = decode(70, 76, 4186);
				cases[5] = new j0_2(cache, tablePlusHandler, new ScanPlan(unknown, new TableRef(unknown, cache.objectType(valueBinding), plus), null));
				String tableMinusHandler = decode(76, 82, 11947);
				cases[6] = new j0_2(cache, tableMinusHandler, new ScanPlan(unknown, new TableRef(unknown, cache.objectType(valueBinding), minus), null));
				String columnPlusHandler = decode(82, 89, 917);
				cases[7] = new j0_2(cache, columnPlusHandler, new ScanPlan(unknown, new ColumnRef(unknown, cache.objectType(valueBinding), plus), null));
				String columnMinusHandler = decode(89, 96, 2196);
				cases[8] = new j0_2(cache, columnMinusHandler, new ScanPlan(unknown, new ColumnRef(unknown, cache.objectType(valueBinding), minus), null));
				Matcher[] columnPlusSteps = new Matcher[2];
				columnPlusSteps[0] = new FlagStep(unknown, new ColumnRef(unknown, cache.objectType(valueBinding), plus), false);
				columnPlusSteps[1] = new ScanPlan(unknown, new RefNode(cache.objectType(valueBinding)), null);
				// Cases 9, 10 and 11 reuse the column handler names, so these longer body shapes
				// yield the same replacement as cases 7 and 8.
				cases[9] = new j0_2(cache, columnPlusHandler, new y_2(columnPlusSteps));
				Matcher[] moduleSteps = new Matcher[3];
				String moduleBinding = decode(96, 99, 2039);
				moduleSteps[0] = new DeclNode(unknown, cache.moduleType(moduleBinding), new RefNode(cache.objectType(valueBinding)));
				// reads ConstantNode.DEFAULT; the value is not used
				Object constantDefault = ConstantNode.ZERO_INT;
				// The module pattern has three steps: declare the module binding from the value,
				// assign the value the module column plus one, then return the module column; it
				// maps to the column-plus replacement.
				moduleSteps[1] = new DeclNode(unknown, cache.objectType(valueBinding), new BinaryExpr(unknown, new ColumnSpec(unknown, cache.moduleType(moduleBinding)), new ConstantNode(Literal.ofInt(1)), plus));
				moduleSteps[2] = new ScanPlan(unknown, new ColumnSpec(unknown, cache.moduleType(moduleBinding)), null);
				cases[10] = new j0_2(cache, columnPlusHandler, new y_2(moduleSteps));
				Matcher[] columnMinusSteps = new Matcher[2];
				columnMinusSteps[0] = new FlagStep(unknown, new ColumnRef(unknown, cache.objectType(valueBinding), minus), false);
				columnMinusSteps[1] = new ScanPlan(unknown, new RefNode(cache.objectType(valueBinding)), null);
				cases[11] = new j0_2(cache, columnMinusHandler, new y_2(columnMinusSteps));
				String tupleBinding = decode(99, 104, 7350);
				String externalFlagHandler = decode(104, 112, 5833);
				cases[12] = new j0_2(cache, externalFlagHandler, new FlagStep(unknown, cache.tupleType(tupleBinding, extraArgs), false));
				String externalReturnHandler = decode(112, 123, 5228);
				cases[13] = new j0_2(cache, externalReturnHandler, new ScanPlan(unknown, cache.tupleType(tupleBinding, extraArgs), null));
				rules[1] = new TaggedNode(cases);
				rules[2] = new DistinctKeyedRule(null);
				TypeSiteRecorder typeSite = new TypeSiteRecorder();
				int start = (-1 >= bodyNodes.size() ? 1 : 0) == 0 ? 0 : -1;
				bodyNodes.size();
				ValueCursor cursor = new ValueCursor<>(bodyNodes, start);
				boolean matched = true;
				// The loop stops at the first rule that fails, so matched is true only when all
				// three rules succeed in order.
				for (int i = 0; i < 3; i++) {
					if (!rules[i].matchesNode(cursor, typeSite)) {
						matched = false;
						break;
					}
				}
				// After a full match the cursor must still hold the same body list; anything else
				// is reported as IllegalStateException.
				if (matched && bodyNodes != cursor.value) {
					throw new IllegalStateException();
				}
				ClassType newArgument = null;
				// A match alone is not enough: typeSite.name is set only if onWarning was called
				// during matching.
				if (matched && typeSite.name != null) {
					MemberType receiverSite = typeSite.receiver;
					// A static field receiver is accepted only when its owner is the target class;
					// receivers of any other kind are always accepted.
					if (!(receiverSite instanceof StaticFieldRef) || oldInternalName.equals(((StaticFieldRef) receiverSite).type)) {
						String handler = typeSite.name;
						HashMap env = new HashMap<>();
						HashMap idMap = new HashMap<>();
						// params and sites are indexed together, so the call must supply an
						// argument for each parameter; env records the referenced target of
						// RefNode arguments, and idMap maps each parameter reference to its
						// argument, wrapped by wrapReceiverArg when needed.
						for (int i = 0; i < params.size(); i++) {
							Event param = params.get(i);
							ClassType site = sites.get(i);
							if (site instanceof RefNode) {
								env.put(param, ((RefNode) site).ref);
							}
							ClassType wrapped = wrapReceiverArg(oldInternalName, param, site);
							idMap.put(new RefNode(param), wrapped);
						}
						CopyContext context = new CopyContext(idMap, env);
						app.expr.Node node;
						// The three pair handlers share one PairNode shape; every other handler
						// builds its own node, and an unrecognised name throws.
						if (handler.equals(pairHandler) || handler.equals(pairReturnHandler) || handler.equals(pairDeclHandler)) {
							node = new PairNode(Coverage.ABSENT, typeSite.receiver, typeSite.argument);
							newArgument = context.mapElement(node);
						} else if (handler.equals(keyedHandler)) {
							node = new KeyedExpr(Coverage.ABSENT, typeSite.receiver, typeSite.argument, typeSite.argumentType);
							newArgument = context.mapElement(node);
						} else if (handler.equals(refHandler)) {
							node = new RefNode(typeSite.receiver);
							newArgument = context.mapElement(node);
						} else if (handler.equals(tableMinusHandler)) {
							node = new TableRef(Coverage.ABSENT, typeSite.receiver, minus);
							newArgument = context.mapElement(node);
						} else if (handler.equals(tablePlusHandler)) {
							node = new TableRef(Coverage.ABSENT, typeSite.receiver, plus);
							newArgument = context.mapElement(node);
						} else if (handler.equals(columnMinusHandler)) {
							node = new ColumnRef(Coverage.ABSENT, typeSite.receiver, minus);
							newArgument = context.mapElement(node);
						} else if (!handler.equals(columnPlusHandler)) {
							if (!handler.equals(externalFlagHandler) && !handler.equals(externalReturnHandler)) {
								throw new IllegalStateException();
							}
							ExternalType external = (ExternalType) context.mapElement((ExternalType) typeSite.argument);
							// Copies every field of the mapped ExternalType except the last, which
							// is replaced by the target class type.
							newArgument = new ExternalType(external.context, external.resolver, external.source, external.head, external.items, external.flags, external.optional, oldInternalName);
						} else {
							node = new ColumnRef(Coverage.ABSENT, typeSite.receiver, plus);
							newArgument = context.mapElement(node);
						}
					}
				}
				// The call patterns are tried only when the first family produced nothing; they
				// use a fresh cache, so no binding from the first attempt carries over.
				if (newArgument == null) {
					// patterns for method bodies that delegate to another call
					TypeCache callCache = new TypeCache();
					Matcher[] callRules = new Matcher[3];
					callRules[0] = new KeyedRule(null);
					Matcher[] callCases = new Matcher[4];
					// Four cases: two FlagStep and two ScanPlan forms, each wrapping either a
					// method type whose receiver is the value binding or a method reference owned
					// by the target class.
					callCases[0] = new j0_2(callCache, decode(127, 132, 7448), new FlagStep(unknown, callCache.methodTypeFull(decode(123, 127, 1545), null, false, new RefNode(callCache.objectType(valueBinding)), null), false));
					callCases[1] = new j0_2(callCache, decode(136, 141, 1927), new FlagStep(unknown, callCache.methodRefFull(decode(132, 136, 1611), oldInternalName, null, null, null), false));
					callCases[2] = new j0_2(callCache, decode(145, 150, 6541), new ScanPlan(unknown, callCache.methodTypeFull(decode(141, 145, 10420), null, false, new RefNode(callCache.objectType(valueBinding)), null), null));
					callCases[3] = new j0_2(callCache, decode(154, 159, 5278), new ScanPlan(unknown, callCache.methodRefFull(decode(150, 154, 1090), oldInternalName, null, null, null), null));
					callRules[1] = new TaggedNode(callCases);
					callRules[2] = new DistinctKeyedRule(null);
					CallSiteRecorder callSite = new CallSiteRecorder();
					int callStart = (-1 >= bodyNodes.size() ? 1 : 0) == 0 ? 0 : -1;
					bodyNodes.size();
					ValueCursor callCursor = new ValueCursor<>(bodyNodes, callStart);
					boolean callMatched = true;
					for (int i = 0; i < 3; i++) {
						if (!callRules[i].matchesNode(callCursor, callSite)) {
							callMatched = false;
							break;
						}
					}
					if (callMatched && bodyNodes != callCursor.value) {
						throw new IllegalStateException();
					}
					// No match or no recorded name leaves newArgument null, so the original call
					// is kept.
					if (!callMatched || callSite.name == null) {
						newArgument = null;
					} else {
						HashMap ownerMap = new HashMap<>();
						HashMap refMap = new HashMap<>();
						for (int i = 0; i < params.size(); i++) {
							Event field = params.get(i);
							ClassType arg = sites.get(i);
							if (arg instanceof RefNode) {
								ownerMap.put(field, ((RefNode) arg).ref);
							}
							ClassType wrapped = wrapReceiverArg(oldInternalName, field, arg);
							refMap.put(new RefNode(field), wrapped);
						}
						// Builds the replacement by copying the recorded call expression with
						// parameters mapped to the call's arguments, just as the first family
						// does.
						newArgument = new CopyContext(refMap, ownerMap).mapElement(callSite.resolved);
					}
				}
				if (newArgument != null) {
					// state is changed only when a replacement was built, and this happens before
					// the receivers are adjusted.
					method.state = 2;
					inlined = emptyTransform.rewriteExpression(newArgument, null, null, null);
				}
			}
			if (inlined == null) {
				inlined = mutation;
			}
			m = inlined;
		}
		return m;
	}
	/**
	 * Both fields are fixed here and never reassigned; classProvider serves every class lookup and
	 * selfType anchors the ancestor checks.
	 */
	public SubstitutionRewriter(Config provider, Type self) {
		super(8);
		this.classProvider = provider;
		this.selfType = self;
	}
	/**
	 * Adjusts each StaticFieldRef whose owner is not among selfType's supertypes: a resolved
	 * reference is returned as is, an unresolved one is rebuilt from its typeRef, type and name;
	 * other members pass through unchanged.
	 */
	public class ReceiverFixer extends BaseVisitor {
		private ReceiverFixer() {
			super(8);
		}
		@Override
		public MemberType visitMember(MemberType newBase, ConstraintMap s, TypeMembers index, AccessMode mode) {
			if (newBase instanceof StaticFieldRef) {
				StaticFieldRef ref = (StaticFieldRef) newBase;
				Type owner = ref.type;
				// The ancestor set is recomputed on each call and does not include selfType
				// itself, since only supertypes are added.
				if (!ancestorsOf(SubstitutionRewriter.this.selfType, new HashSet<>()).contains(owner)) {
					return ref.isResolved() ? ref : new StaticFieldRef(ref.typeRef, ref.type, ref.name);
				}
			}
			return newBase;
		}
	}

	/** Adds the supertypes of the type, transitively, that the loaded classes name; returns the set. */
	public final Set<Type> ancestorsOf(Type type, Set<Type> into) {
		ClassInfo info;
		try {
			// Lookup uses the raw type; a failed lookup or a null result returns the set gathered
			// so far without error.
			info = this.classProvider.findClass(type.getRawType());
		} catch (RuntimeException notLoaded) {
			return into;
		}
		if (info == null) {
			return into;
		}
		for (ClassRef parent : info.superTypes) {
			Type parentType = parent.resolve();
			// add returns false for a type already present, which stops recursion on repeats and
			// cycles; e.g. if C extends A and B and both extend Base, Base is added and explored
			// once.
			if (into.add(parentType)) {
				ancestorsOf(parentType, into);
			}
		}
		return into;
	}
}
