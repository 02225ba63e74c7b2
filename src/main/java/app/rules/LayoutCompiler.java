/*
 * Compiles a method body's bytes into a FlowNode tree and caches it in result. compile decodes the
 * bytes into Instruction tokens and runs buildPass through tryPass, either once, for a chosen
 * RuleChain, or with a retry over every matching chain in passes, keeping the best RuleContext.
 * buildPass links tokens into a Token graph and splices each surviving DependencyNode range in as
 * HEAD and TAIL tokens. It then detaches unreachable tokens and pushes the graph through a fixed
 * sequence of GraphNode and FlowNode passes. buildPass reads this.state.classInfo, and compile
 * merges the winning directives into state.directiveSet, so state must be assigned before compile
 * runs.
 */
package app.rules;

import androidx.appcompat.widget.y_2;

import access.AccessFilter;
import access.ModifierFilter;
import analysis.Checks;
import analysis.Pair;
import analysis.PrioritizedItem;
import app.ast2.TextNode;
import app.graph4.GraphBuilder;
import app.rewrite3.CallRule;
import app.rewrite3.ChainCollapser;
import app.rewrite3.IndexRule;
import app.rewrite3.NoopVisitor;
import app.rewrite3.ReplaceVisitor;
import chains.RuleApplier;
import app.rewrite3.Visitor;
import app.config.Collation;
import app.config.Directive;
import app.config.DirectiveSet;
import app.config.FilterException;
import app.config.Kind;
import app.config.LoadException;
import app.collect.IntBox;
import app.coverage.Coverage;
import app.coverage.CoverageSource;
import app.coverage.DefaultCoverageSource;
import app.coverage.NullCoverageSource;
import app.expr.Annotation;
import app.expr.ResultNode;
import flags.FlagVisitor;
import app.layout.ClassInfo;
import app.layout.ExecutionContext;
import util.collect.LoadingMap;
import app.rules3.PairRewrite;
import app.rules3.TripleRewrite;
import app.opcode.TokenType;
import app.io.ByteCursor;
import app.io.ByteReader;
import app.records.Body;
import renaming.Config;
import app.resolve.Key;
import app.resolve.Option;
import app.resolve.Resolver;
import app.resolve.SimpleKey;
import resolver.DependencyNode;
import resolver.RangeBuilder;
import resolver.Version;
import rewrite.BlockGraphRewriter;
import rewrite.ChainRewriter;
import rewrite.ConstantSplitter;
import rewrite.DeadChainRemover;
import rewrite.DispatchVisitor;
import rewrite.GraphFinalizer;
import rewrite.GraphRewriter;
import rewrite.GraphRewriter2;
import rewrite.GraphRewriter3;
import rewrite.ModifierVisitor;
import rewrite.NodeListUtils;
import rewrite.PathUtils;
import rewrite.RangeAnalysis;
import rewrite.SegmentUtil;
import rewrite.TreeRewriter;
import rewrite.WrapperCollapser;
import app.serial.Table;
import app.collect2.Utils;
import app.graph3.NodeStack;
import structure.ExprFolder;
import app.rewrite4.ExprRewriter;
import app.rewrite4.RuleCompiler;
import text.Descriptors;
import transform.Transforms;
import app.tree7.ChunkScheduler;
import app.tree7.ClosureCollector;
import app.tree7.EdgeLinker;
import app.tree7.FlowNode;
import app.tree7.GraphNode;
import app.tree7.Instruction;
import app.tree7.OpcodeTranslator;
import app.tree7.LinkListFactory;
import app.tree7.Token;
import app.rewrite.NodeRewriter;
import app.worklist.SingleWorklist;
import app.worklist.Worklist;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Logger;

/**
 * Builds the flow result for a body, optionally retrying with the further rule chains.
 */
public class LayoutCompiler {

	/**
	 * Every message text used here is a slice of this table, produced by decode with its own key.
	 * A slice is given as a half-open range of indices, for example entries 0 to 44 for
	 * emptyResult.
	 */
	private static short[] encoded = {7523, 7500, 7491, 7502, 7515, 7505, 7499, 7505, 7426, 7511, 7510, 7510, 7495, 7504,
			7502, 7515, 7426, 7492, 7491, 7499, 7502, 7495, 7494, 7426, 7434, 7536, 7495, 7489, 7511, 7504, 7505, 7499,
			7508, 7495, 7426, 7499, 7500, 7502, 7499, 7500, 7499, 7500, 7493, 7453, 7435, 9527, 9490, 9490, 9499, 9497,
			9503, 9490, 9566, 9484, 9499, 9501, 9489, 9480, 9499, 9484, 9479, 9566, 9486, 9503, 9485, 9485, 9566, 9495,
			9498, 9478, 5424, 5383, 5377, 5399, 5392, 5393, 5387, 5396, 5383, 5442, 5379, 5388, 5379, 5390, 5403, 5393,
			5387, 5393, 9836, 9811, 9792, 9804, 9799, 9798, 9731, 9792, 9804, 9814, 9805, 9815, 9731, 9804, 9797, 9731,
			9686, 9602, 9604, 9631, 9617, 9617, 9619, 9604, 9619, 9618, 9686, 9623, 9617, 9617, 9604, 9619, 9605, 9605,
			9631, 9600, 9619, 9686, 9621, 9625, 9618, 9619, 9686, 9604, 9619, 9618, 9603, 9621, 9602, 9631, 9625, 9624,
			9688, 9686, 9686, 9657, 9600, 9619, 9604, 9604, 9631, 9618, 9619, 9686, 9601, 9631, 9602, 9630, 9686, 9691,
			9691, 8410, 6744, 6778, 6773, 6716, 6767, 6715, 6776, 6766, 6761, 6761, 6782, 6773, 6767, 6775, 6754, 6715,
			6761, 6782, 6776, 6772, 6765, 6782, 6761, 6715, 6781, 6761, 6772, 6774, 6715, 6777, 6761, 6778, 6773, 6776,
			6771, 6770, 6773, 6780, 6715, 6766, 6773, 6765, 6782, 6761, 6770, 6781, 6770, 6778, 6777, 6775, 6782, 6715,
			6770, 6773, 6760, 6767, 6761, 6766, 6776, 6767, 6770, 6772, 6773, 6760, 6709, 603, 633, 630, 575, 620, 568,
			618, 637, 635, 631, 622, 637, 618, 568, 638, 618, 631, 629, 568, 621, 630, 622, 637, 618, 625, 638, 625,
			633, 634, 628, 637, 568, 626, 621, 629, 616, 619, 568, 633, 620, 568, 63, 28, 30, 22, 93, 23, 8, 16, 13, 93,
			18, 19, 93, 28, 93, 9, 15, 4, 93, 31, 17, 18, 30, 22, 93, 4197, 4196, 4197, 4139, 4200, 4202, 4223, 4200,
			4195, 4139, 4201, 4206, 4205, 4196, 4217, 4206, 4139, 4206, 4211, 4200, 4206, 4219, 4223, 4194, 4196, 4197,
			4139, 4200, 4202, 4223, 4200, 4195, 4139, 4201, 4199, 4196, 4200, 4192, 4467, 4472, 4463, 4472, 4407, 4469,
			4472, 4471, 4478, 4407, 4429, 4465, 4459, 4470, 4462, 4472, 4475, 4469, 4476, 2974, 3005, 3000, 3068, 2988,
			2990, 3001, 3007, 3005, 2984, 3007, 2996, 3068, 2995, 2988, 3068, 2991, 2984, 3005, 2984, 3001, 3058, 630,
			577, 585, 587, 594, 589, 586, 579, 516, 592, 598, 605, 516, 579, 598, 587, 593, 596, 516, 589, 576, 577,
			586, 592, 589, 578, 589, 577, 598, 516, 5776, 5849, 5844, 5832, 5776, 2247, 2250, 2250, 2265};

	/**
	 * Sentinel compared by identity: compile stores it in result while work is in progress, so a
	 * nested call on the same instance throws LoadException instead of recursing.
	 */
	public static final FlowNode emptyResult = new FlowNode( new TextNode( decode( 0, 45, 7458 ) ) );

	/**
	 * Ordered chains, ten in all. Option.selectedIndex picks one by position; the retry loop in
	 * compile evaluates them in this order.
	 */
	public static final RuleChain[] passes;

	/**
	 * Never assigned in this class. buildPass reads classInfo from it and hands it to most graph
	 * passes, and compile merges each winning DirectiveSet into its directiveSet.
	 */
	public ExecutionContext state;

	/**
	 * Null until the first compile, then emptyResult while compiling, then the final FlowNode. An
	 * exception thrown out of compile itself, rather than inside tryPass, leaves the sentinel in
	 * place, so later calls on this instance throw LoadException.
	 */
	public FlowNode result;

	/**
	 * Source of the byte reader, the body length, the version list and the chain limit used by
	 * compile and buildPass.
	 */
	public final Body config;

	/**
	 * The body's table, passed to every instruction decoder and node constructor.
	 */
	public final Table input;

	static {
		// The options below all default to the same DEFAULT collation. buildPass tests many of
		// them with identity comparisons against that value, so a chain switches a stage on or off
		// by pairing a key with DEFAULT or not.
		Collation defaultValue = Collation.DEFAULT;
		SimpleKey<Collation> primaryLayout = Option.forceTopSort;
		SimpleKey<Collation> secondaryLayout = Option.forceTopSortAggress;
		SimpleKey<Collation> nodeLayout = Option.forceTopSortNoPull;
		Limits.ChangeFlag size = Limits.ChangeFlag.SIZE;
		Limits.ChangeFlag order = Limits.ChangeFlag.ORDER;
		Limits.ChangeFlag shape = Limits.ChangeFlag.SHAPE;

		// Root chain: the two top-sort options, each with a filter built from one
		// Limits.ChangeFlag, plus commentMonitors fixed to false.
		RuleChain base = new RuleChain( new Rule[]{
			new Rule.EnumRule( primaryLayout, defaultValue, Limits.toFilter( size ) ),
			new Rule.EnumRule( secondaryLayout, defaultValue, Limits.toFilter( order ) ),
			new Rule.BooleanRule( Option.commentMonitors, false )
		} );

		// Unlike the chains that follow, this one is built from scratch rather than from base, and
		// adds the no-pull top-sort option tied to Directive.tertiary.
		RuleChain shapeChain = new RuleChain( new Rule[]{
			new Rule.EnumRule( primaryLayout, defaultValue, Limits.toFilter( size ) ),
			new Rule.EnumRule( secondaryLayout, defaultValue, Limits.toFilter( order ) ),
			new Rule.EnumRule( nodeLayout, defaultValue, Limits.toFilter( shape ), Directive.tertiary )
		} );

		SimpleKey<Collation> wrapMode = Option.forceCondPropagate;
		SimpleKey<Collation> packMode = Option.forceReturningIfs;
		// Extends base with the two options that gate Utils.simplifyGraph, removeTrivial and the
		// setOrder calls in buildPass.
		RuleChain wrapChain = new RuleChain( base, new Rule[]{
			new Rule.EnumRule( wrapMode, defaultValue, Directive.quinary ),
			new Rule.EnumRule( packMode, defaultValue, Directive.senary )
		} );

		// Extends base with the recovery and exception options. buildPass reads recoveryTypeClash
		// and ignoreExceptions directly, so this chain changes both the restructure flag and the
		// acceptance of backward range targets.
		RuleChain inlineChain = new RuleChain( base, new Rule[]{
			new Rule.EnumRule( Option.recoveryTypeClash, defaultValue, Directive.secondary ),
			new Rule.EnumRule( Option.recoveryTypeHints, defaultValue ),
			new Rule.EnumRule( Option.ignoreExceptionsAlways, defaultValue ),
			new Rule.EnumRule( Option.antiObf, defaultValue ),
			new Rule.BooleanRule( Option.ignoreExceptions, true ),
			new Rule.EnumRule( wrapMode, defaultValue ),
			new Rule.EnumRule( Option.forLoopsReorder, defaultValue ),
			new Rule.EnumRule( Option.allowMalformedSwitch, defaultValue, Limits.toFilter( shape ), Directive.septenary ),
			new Rule.EnumRule( nodeLayout, defaultValue, Limits.toFilter( shape ), Directive.tertiary )
		} );

		// Each chain below takes an earlier chain as its first argument, so several of them share
		// the rules of inlineChain through sortChain.
		RuleChain sortChain = new RuleChain( inlineChain, new Rule[]{
			new Rule.EnumRule( Option.sortOrder, defaultValue )
		} );

		SimpleKey<Collation> groupMode = Option.forceExceptionPrune;
		SimpleKey<Collation> spacing = Option.forceAggressiveExceptionAgg;
		RuleChain groupChain = new RuleChain( sortChain, new Rule[]{
			new Rule.EnumRule( groupMode, defaultValue ),
			new Rule.EnumRule( spacing, defaultValue, Limits.toFilter( shape ) )
		} );

		RuleChain verboseChain = new RuleChain( sortChain, new Rule[]{
			new Rule.BooleanRule( Option.comments, true, Limits.toFilter( Limits.ChangeFlag.LAYOUT ), Directive.octonary ),
			new Rule.EnumRule( packMode, defaultValue, Directive.senary )
		} );

		RuleChain repeatChain = new RuleChain( sortChain, new Rule[]{
			new Rule.IntRule( Option.repeatCount, 4 ),
			new Rule.EnumRule( Option.fillNulls, defaultValue ),
			new Rule.EnumRule( groupMode, defaultValue ),
			new Rule.EnumRule( spacing, defaultValue, Limits.toFilter( shape ) )
		} );

		// The allowCycles rule carries a ValueMatcher on Option.cycles. When allowCycles is true,
		// buildPass hands RangeBuilder an empty version list.
		RuleChain dedupeChain = new RuleChain( verboseChain, new Rule[]{
			new Rule.BooleanRule( Option.allowCycles, true, new ValueMatcher( Option.cycles ), Directive.nonary )
		} );

		// Position 0 is base. The last chain is built inline from groupChain and adds outputLayout
		// filtered on the BOUNDS change flag.
		passes = new RuleChain[]{
			base, wrapChain, inlineChain, sortChain, groupChain, shapeChain, verboseChain, repeatChain, dedupeChain,
			new RuleChain( groupChain, new Rule[]{
				new Rule.EnumRule( Option.outputLayout, defaultValue, Limits.toFilter( Limits.ChangeFlag.BOUNDS ) )
			} )
		};
	}

	/**
	 * Keeps the body and its table. Tokens are decoded only when compile runs.
	 */
	public LayoutCompiler( Body config ) {
		this.config = config;
		this.input = config.table;
	}

	/**
	 * Returns the cached FlowNode when there is one. Otherwise it decodes the body, chooses and
	 * runs passes, merges the winning directives into state and attaches the extra fields and
	 * methods the pass produced to their ClassInfo owners.
	 */
	public FlowNode compile( Config config ) {
		FlowNode current = this.result;
		FlowNode empty = emptyResult;
		if( current == empty ) {
			// Reached only when compile is re-entered on this instance before the first call
			// finished.
			throw new LoadException( decode( 70, 88, 5474 ) );
		}
		if( current != null ) {
			return current;
		}

		// Marks the compilation as in progress so that re-entry is detected.
		this.result = empty;
		Resolver env = config.resolver;
		Body body = this.config;
		ByteReader reader = body.reader;
		long length = body.length;
		ArrayList<Instruction> tokens = new ArrayList<>();
		ByteCursor buffer = reader.cursorAt( 0L );
		// A synthetic START token at address -1 heads the list, so index 0 is always the entry and
		// decoded instruction n sits at index n+1.
		tokens.add( TokenType.START.create( null, input, -1 ) );
		int address = 0;

		// A do-while, so at least one instruction is decoded even when length is 0. The address
		// advances by each instruction's size; for example, sizes 1, 3 and 2 with a length of 6
		// give addresses 0, 1 and 4, and the loop stops at 6.
		do {
			TokenType type = TokenType.fromCode( buffer.readUnsignedByte( 0L ) );
			Instruction operation = type.decoder.decode( type, buffer, input, address );
			int offset = operation.getSize();
			tokens.add( operation );
			address += offset;
			buffer.skip( offset );
		} while( address < length );

		// Limits is built once from the full token list and shared by every pass and every chain
		// evaluation.
		Limits limits = new Limits( tokens, this.config, env );
		SimpleKey<Integer> selectedIndex = Option.selectedIndex;
		RuleContext solution;
		select:
		{
			// An explicit selectedIndex runs only that chain, with its evaluated context and
			// entries, and passes the chain position on as the pass index. An out-of-range value
			// throws here, outside tryPass, so it propagates to the caller.
			if( env.contains( selectedIndex ) ) {
				int index = env.resolveVoid( selectedIndex ).intValue();
				if( index >= 0 && index < passes.length ) {
					RuleChain.Outcome outcome = passes[index].evaluate( env, limits );
					solution = this.tryPass( index, tokens, config, outcome.context, outcome.entries, limits );
					break select;
				}
				throw new IllegalArgumentException( decode( 45, 70, 9598 ) );
			}

			// The default first attempt uses the caller's resolver unchanged and no exclusion
			// list, as pass index 0. buildPass adds some directives only for index 0.
			solution = this.tryPass( 0, tokens, config, env, null, limits );
			// A retry happens only when this first result is matched and Option.retry is true.
			// Otherwise the first result is final.
			if( solution.isAnyMatched() && env.resolveVoid( Option.retry ).booleanValue() ) {
				int n = passes.length;
				// passIndex counts passes actually run, starting at 1, and is separate from the
				// chain position k. A chain whose outcome is unmatched is skipped without
				// consuming an index.
				int passIndex = 1;
				RuleContext best = solution;

				for( int k = 0; k < n; k++ ) {
					RuleChain.Outcome outcome = passes[k].evaluate( env, limits );
					if( outcome.matched ) {
						int nextIndex = passIndex + 1;
						solution = this.tryPass( passIndex, tokens, config, outcome.context, outcome.entries, limits );
						// When both results are matched, the new result wins only when best is
						// unresolved and the new one is not, or when neither is unresolved and
						// best carries Directive.primary while the new one does not. In every
						// other such case best is kept.
						if( best.isAnyMatched() && solution.isAnyMatched() ) {
							if( !solution.isUnresolved() ) {
								if( !best.isUnresolved() ) {
									Directive primary = Directive.primary;
									if( !best.getConfig().directives.contains( primary ) || solution.getConfig().directives.contains( primary ) ) {
										solution = best;
									}
								}
							} else {
								solution = best;
							}
						}

						if( !solution.isAnyMatched() ) {
							break select;
						}

						best = solution;
						passIndex = nextIndex;
					}
				}

				solution = best;
			}
		}

		// The first winning DirectiveSet is adopted as the state's set. Later ones are merged into
		// it with addAll, so directives accumulate over every body compiled with the same state.
		if( solution.getConfig() != null ) {
			ExecutionContext state = this.state;
			DirectiveSet found = solution.getConfig();
			DirectiveSet existing = state.directiveSet;
			if( existing == null ) {
				state.directiveSet = found;
			} else {
				existing.directives.addAll( found.directives );
			}
		}

		y_2 source = solution.getSource();
		// Each pair from the solution's source lists a ClassInfo owner and an Annotation to add to
		// that owner's extraFields. The loop below does the same for ResultNode entries and
		// extraMethods.
		for( Pair field : ( List<Pair> )source.h ) {
			ClassInfo owner = ( ClassInfo )field.first;
			Annotation annotation = ( Annotation )field.second;
			owner.extraFields.add( annotation );
		}

		for( Pair method : ( List<Pair> )source.i ) {
			ClassInfo owner = ( ClassInfo )method.first;
			ResultNode node = ( ResultNode )method.second;
			owner.extraMethods.add( node );
		}

		// Replaces the sentinel, so later calls return this same node.
		return this.result = solution.getPolicy();
	}

	/**
	 * Runs one complete pass for one resolver configuration. It builds and links the token graph,
	 * prunes and splices ranges, then converts the graph to GraphNodes and FlowNodes through a
	 * fixed order of passes. Every issue it finds is recorded in the returned directive set.
	 */
	public final RuleContext buildPass( List<Instruction> tokens, Config config, Resolver env, Limits limits, int index ) {
		Collation defaultValue = Collation.DEFAULT;
		Object inlineMode = env.resolveVoid( Option.recoveryTypeClash );
		int count = 0;
		Integer zero = 0;
		// inlined is true when recoveryTypeClash is DEFAULT. Its negation, restructure, is what
		// several selectConnected calls receive.
		boolean inlined = inlineMode == defaultValue;
		ClassInfo owner = this.state.classInfo;
		Kind context = owner.accessFlags;
		DirectiveSet directives = new DirectiveSet();
		SimpleKey boundsKey = Option.maxTokens;
		boolean overLimit = ( ( Integer )env.resolveVoid( boundsKey ) ).intValue() < tokens.size();
		if( overLimit ) {
			directives.add( androidx.activity.result.a_2.a( decode( 88, 104, 9763 ) ).append( tokens.size() ).append( decode( 104, 159, 9718 ) )
					.append( boundsKey.key ).append( decode( 159, 160, 8436 ) ).toString() );
		}

		// offsetToIndex is sorted by offset; indexToOffset is its inverse. Offsets start at -1 for
		// START and grow by each token's size; for example, with sizes s0 and s1, index 2 maps to
		// -1+s0+s1.
		TreeMap<Integer, Integer> offsetToIndex = new TreeMap<>();
		HashMap<Integer, Integer> indexToOffset = new HashMap<>();
		int offset = -1;
		for( Instruction token : tokens ) {
			offsetToIndex.put( offset, count );
			indexToOffset.put( count, offset );
			offset += token.getSize();
			count++;
		}

		// Re-pins the entry at -1, so index 0 keeps that offset even if a later token of size 0
		// produced the same offset and overwrote it.
		indexToOffset.put( zero, -1 );
		offsetToIndex.put( -1, zero );
		ArrayList<Instruction> instructions = new ArrayList<>();
		ArrayList nodeList = new ArrayList<>();
		CoverageSource fallback;
		if( env.resolveVoid( Option.visibleOnly ).booleanValue() ) {
			fallback = DefaultCoverageSource.INSTANCE;
		} else {
			fallback = NullCoverageSource.INSTANCE;
		}

		// Creates one node per token at the same index. instructions and nodeList stay parallel
		// through the recovery below, which always appends to both.
		for( int i = 0; i < tokens.size(); i++ ) {
			Instruction instruction = tokens.get( i );
			instructions.add( instruction );
			nodeList.add( instruction.createNode( input, i, fallback, this.state ) );
		}

		int size = instructions.size();
		// size is refreshed after each recovery, so instructions appended during the loop are also
		// visited and linked by later iterations.
		for( int i = 0; i < size; i++ ) {
			int baseOffset = indexToOffset.get( i );
			int[] targets;
			try {
				// mapIndices turns the instruction's relative targets into list indices through
				// offsetToIndex. It throws FilterException when a target offset is not a known
				// instruction start.
				targets = instructions.get( i ).mapIndices( baseOffset, offsetToIndex );
			} catch( FilterException e ) {
				directives.directives.add( Directive.lenient );
				Instruction failed = instructions.get( i );
				int absoluteBase = failed.level;
				// Each entry of offsets plus the failing instruction's level gives an absolute
				// start offset. Only starts that are not yet mapped are decoded.
				int[] offsets = failed.offsets;
				// Decode the code reached only through the unresolved jump targets.
				for( int relative : offsets ) {
					int start = relative + absoluteBase;
					if( offsetToIndex.get( start ) == null ) {
						Body body = this.config;
						ByteReader reader = body.reader;
						int end = body.length;
						do {
							ByteCursor buffer = reader.cursorAt( start );
							TokenType type = TokenType.fromCode( buffer.readUnsignedByte( 0L ) );
							Instruction material = type.decoder.decode( type, buffer, input, start );
							int[] materialOffsets = material.offsets;
							boolean isTerminal;
							if( materialOffsets != null ) {
								if( materialOffsets.length != 0 ) {
									throw new LoadException( decode( 160, 225, 6683 ) );
								}
								isTerminal = true;
							} else {
								isTerminal = false;
							}

							int added = instructions.size();
							instructions.add( material );
							indexToOffset.put( added, start );
							offsetToIndex.put( start, added );
							nodeList.add( material.createNode( input, added, fallback, this.state ) );
							if( isTerminal ) {
								break;
							}

							start += material.getSize();
							if( offsetToIndex.containsKey( start ) ) {
								// Joins the decoded run back to already known code.
								int skipIndex = instructions.size();
								// The SKIP gets the negative offset -index. Because its index is
								// at least the original token count, this offset never collides
								// with a real offset or with the -1 entry. Example: index 12 gives
								// offset -12, and joining start 40 gives jump 52, since -12+52=40.
								int skipOffset = -instructions.size();
								indexToOffset.put( skipIndex, skipOffset );
								offsetToIndex.put( skipOffset, skipIndex );
								int[] jump = { start - skipOffset };
								Instruction skip = new Instruction( TokenType.SKIP, null, jump, skipOffset );
								instructions.add( skip );
								nodeList.add( skip.createNode( input, skipIndex, fallback, this.state ) );
								break;
							}
						} while( start < end );
					}
				}

				try {
					// The second attempt runs after recovery. A second failure aborts the pass,
					// and the message carries the base offset.
					targets = instructions.get( i ).mapIndices( baseOffset, offsetToIndex );
				} catch( FilterException retryFailure ) {
					throw new LoadException( Descriptors.concat( decode( 225, 266, 536 ), baseOffset ) );
				}

				size = instructions.size();
			}

			Token node = ( Token )nodeList.get( i );
			int targetCount = targets.length;
			for( int k = 0; k < targetCount; k++ ) {
				int target = targets[k];
				// Targets at or beyond the current size are ignored rather than linked.
				if( target < size ) {
					Token successor = ( Token )nodeList.get( target );
					node.successors.add( successor );
					successor.predecessors.add( node );
				}
			}
		}

		// A single id counter starting at 1, shared by RangeBuilder and many later passes so their
		// ids do not overlap.
		IntBox ids = new IntBox( 1 );
		List<Version> versions = this.config.versions;
		List protocols = env.resolveVoid( Option.allowCycles ).booleanValue() ? new ArrayList<>() : versions;
		RangeBuilder compiler = new RangeBuilder( protocols, ids, offsetToIndex, tokens, env, input, directives );
		// A change reported by RangeBuilder is recorded as Directive.duodenary.
		if( compiler.hasChanged ) {
			directives.directives.add( Directive.duodenary );
		}

		// The three pruning steps below run only when allowMalformedSwitch is DEFAULT.
		if( env.resolveVoid( Option.allowMalformedSwitch ) == defaultValue ) {
			// Drops ranges whose single edge leads straight to a label.
			Iterator<DependencyNode> iterator = compiler.ranges.iterator();
			while( iterator.hasNext() ) {
				List<DependencyNode.Edge> edges = iterator.next().edges;
				if( edges.size() != 1 ) {
					continue;
				}

				// The edge target is looked up through RangeBuilder's own offsets and token list,
				// not through offsetToIndex. An unknown target keeps the range.
				int patch = edges.get( 0 ).version.patch;
				Integer from = compiler.offsets.get( patch );
				if( from == null || compiler.tokens.get( from ).type != TokenType.LABEL ) {
					continue;
				}

				iterator.remove();
			}

			if( env.resolveVoid( Option.pruneExceptions ).booleanValue() ) {
				// Maps each token level to the last token at that level, giving a sorted view for
				// range scans.
				TreeMap<Integer, Instruction> byLevel = new TreeMap<>();
				for( Instruction token : compiler.tokens ) {
					byLevel.put( token.level, token );
				}

				// Keeps only ranges that cover at least one emitting instruction.
				Iterator<DependencyNode> rangeIterator = compiler.ranges.iterator();
				while( rangeIterator.hasNext() ) {
					DependencyNode range = rangeIterator.next();
					int startLevel = range.level;
					int endLevel = range.offset;
					// The scan starts at the closest level at or below the range start, so a token
					// just before the start can count. Example: for a range from 10 to 20 with
					// tokens at 8, 12 (non-emitting) and 18, the scan visits 8 first; if that
					// token emits, the range is kept at once.
					Iterator<Instruction> covered = byLevel.tailMap( byLevel.floorKey( startLevel ), true ).values().iterator();
					while( true ) {
						if( covered.hasNext() ) {
							Instruction target = covered.next();
							if( target.level < endLevel ) {
								if( !target.type.nonEmitting ) {
									break;
								}
								continue;
							}
						}

						rangeIterator.remove();
						break;
					}
				}
			}

			// An edge is removed when its target token has one of the ordinals 12 to 17 and is
			// followed by one or more pairs of (literal or MARK) then COPY, and then by a literal
			// equal to that symbol followed by LABEL. A range that loses all its edges is removed.
			Iterator<DependencyNode> rangeIterator = compiler.ranges.iterator();
			while( rangeIterator.hasNext() ) {
				DependencyNode range = rangeIterator.next();
				Map<Integer, Integer> offsets = compiler.offsets;
				List<Instruction> rangeTokens = compiler.tokens;
				Iterator<DependencyNode.Edge> edgeIterator = range.edges.iterator();
				while( edgeIterator.hasNext() ) {
					Integer targetIndex = offsets.get( edgeIterator.next().version.patch );
					boolean cannotRemove = false;
					if( targetIndex != null ) {
						int position = targetIndex;
						if( position < rangeTokens.size() ) {
							Instruction tokenx = rangeTokens.get( position );
							Integer symbol;
							// Ordinal 12 takes its symbol from data[0], ordinals 14 to 17 map to 0
							// to 3, and 13 is rejected. Trace: ordinal 15 gives symbol 1; literal,
							// COPY, then literal 1 and LABEL sets cannotRemove, so the edge is
							// removed.
							switch( tokenx.type.ordinal() ) {
								case 12:
									symbol = ( int )tokenx.data[0];
									break;
								case 13:
									throw new UnsupportedOperationException();
								case 14:
									symbol = zero;
									break;
								case 15:
									symbol = 1;
									break;
								case 16:
									symbol = 2;
									break;
								case 17:
									symbol = 3;
									break;
								default:
									symbol = null;
									break;
							}

							if( symbol != null ) {
								position++;
								int loads = 0;
								while( true ) {
									int next = position + 1;
									if( next >= rangeTokens.size() ) {
										break;
									}

									Instruction x = rangeTokens.get( position );
									if( ( x.getLiteral() != null || x.type == TokenType.MARK ) && rangeTokens.get( next ).type == TokenType.COPY ) {
										loads++;
										position += 2;
										continue;
									}

									if( loads != 0 && symbol.equals( rangeTokens.get( position ).getLiteral() )
											&& rangeTokens.get( next ).type == TokenType.LABEL ) {
										cannotRemove = true;
									}
									break;
								}
							}
						}
					}

					if( cannotRemove ) {
						edgeIterator.remove();
					}
				}

				if( range.edges.isEmpty() ) {
					rangeIterator.remove();
				}
			}
		}

		// IndexRule runs only when tripleRewrite resolves true for the owner's access flags and
		// Limits reports a SPACING change. CallRule always runs.
		if( env.resolve( Option.tripleRewrite, context ).booleanValue() ) {
			if( limits.changes.contains( Limits.ChangeFlag.SPACING ) ) {
				RuleApplier.rewrite( owner, nodeList, IndexRule.INSTANCE );
			}
		}

		RuleApplier.rewrite( owner, nodeList, CallRule.INSTANCE );
		long length = this.config.length;
		// mergeSwitches runs both rewrites, triple before pair, before merging segments.
		if( env.resolveVoid( Option.mergeSwitches ).booleanValue() ) {
			TripleRewrite.instance.applyRewrite( compiler, nodeList, offsetToIndex );
			PairRewrite.instance.applyRewrite( compiler, nodeList, offsetToIndex );
			Transforms.mergeSegments( this.state, nodeList );
		}

		Table table = input;
		Logger log = Token.LOG;
		// nodeCount is taken before HEAD and TAIL tokens are appended, so endOffsetOf computes
		// range ends over the original list only.
		int nodeCount = nodeList.size();
		if( !compiler.ranges.isEmpty() ) {
			LoadingMap candidates = Checks.newLoadingMap( new LinkListFactory() );
			// First pass: each node from a range's start index up to its end index gets the
			// range's scope as a label. The splitting below relies on these labels.
			for( DependencyNode range : compiler.ranges ) {
				PrioritizedItem scope = range.scope;
				int start = offsetToIndex.get( range.level );
				int end = Token.endOffsetOf( offsetToIndex, nodeCount, length, range.offset );
				for( ; start < end; start++ ) {
					( ( Token )nodeList.get( start ) ).labels.add( scope );
				}
			}

			for( DependencyNode range : compiler.ranges ) {
				List<DependencyNode.Edge> edges = range.edges;
				int start = offsetToIndex.get( range.level );
				Token first = ( Token )nodeList.get( start );
				Token last = ( Token )nodeList.get( Token.endOffsetOf( offsetToIndex, nodeCount, length, range.offset ) );
				ArrayList targets = new ArrayList<>();
				for( DependencyNode.Edge edge : edges ) {
					int target = offsetToIndex.get( edge.version.patch );
					// A target at or before the range start is rejected unless ignoreExceptions is set.
					if( target <= start && !env.resolveVoid( Option.ignoreExceptions ).booleanValue() ) {
						throw new LoadException( decode( 266, 291, 125 ) + edge );
					}

					Token top = ( Token )nodeList.get( target );
					targets.add( new Pair( top, edge ) );
				}

				// The HEAD takes over the incoming edges of the range's first node. It carries the
				// split node's labels minus this range's scope, and records the range as its
				// source.
				Token head = new Token( TokenType.HEAD, null, first.instruction.keys(), table, null, -1, Coverage.UNKNOWN );
				Token split = Token.splitFrom( candidates, first, range, head );
				head.labels.addAll( split.labels );
				head.labels.remove( range.scope );
				head.sources.add( range );
				ArrayList moved = new ArrayList<>();
				for( Token predecessor : split.predecessors ) {
					// A predecessor moves to the HEAD when it lies outside the first instruction's
					// coverage, or when it is covered by the last instruction. That includes a
					// jump back from the end of the range.
					if( !split.instruction.covers( predecessor.instruction ) || last.instruction.covers( predecessor.instruction ) ) {
						predecessor.redirectTo( split, head );
						moved.add( predecessor );
						head.predecessors.add( predecessor );
					}
				}

				// Unlinking is done in a second loop so that split.predecessors is not modified
				// while the loop above iterates over it.
				for( Token predecessor : ( ArrayList<Token> )moved ) {
					split.unlink( predecessor );
				}

				for( Pair pair : ( ArrayList<Pair> )targets ) {
					Token param = ( Token )pair.first;
					List<Token> predecessors = param.predecessors;
					boolean isValid;
					Token tail;
					// A target with no predecessors gets a new TAIL. Otherwise an existing TAIL
					// predecessor is reused and any other predecessor is rejected unless ignoreExceptions
					// is set. isValid is true only when no TAIL was found.
					if( predecessors.isEmpty() ) {
						isValid = true;
						tail = null;
					} else {
						tail = null;
						for( Token clause : predecessors ) {
							if( clause.opcode == TokenType.TAIL ) {
								tail = clause;
							} else if( !env.resolveVoid( Option.ignoreExceptions ).booleanValue() ) {
								throw new LoadException( decode( 291, 329, 4107 ) );
							}
						}
						isValid = tail == null;
					}

					if( isValid ) {
						DependencyNode.Edge edge = ( DependencyNode.Edge )pair.second;
						// The TAIL carries an empty byte array when the edge's resolved version
						// has a given major name, and null data otherwise.
						byte[] data = edge.version.resolve( edge.owner.session ).major.equals( decode( 329, 348, 4377 ) ) ? new byte[0] : null;
						tail = new Token( TokenType.TAIL, data, param.instruction.keys(), table, null, -1, Coverage.UNKNOWN );
						Token splitTarget = Token.splitFrom( candidates, param, range, tail );
						tail.labels.addAll( splitTarget.labels );
						tail.successors.add( splitTarget );
						boolean loadsConstant;
						// A TAIL placed before a token with ordinal 12 to 17 marks that token as
						// wrapped.
						switch( splitTarget.opcode.ordinal() ) {
							case 12:
							case 13:
							case 14:
							case 15:
							case 16:
							case 17:
								loadsConstant = true;
								break;
							default:
								loadsConstant = false;
								break;
						}

						if( loadsConstant ) {
							splitTarget.wrapped = true;
						}

						splitTarget.predecessors.add( tail );
						nodeList.add( tail );
					}

					if( tail == null ) {
						throw new IllegalStateException( decode( 348, 370, 3036 ) );
					}

					// Each edge of the range links HEAD to a TAIL, and the edge is appended to the
					// TAIL's origins. A TAIL reused by several ranges therefore collects several
					// origins.
					tail.predecessors.add( head );
					head.successors.add( tail );
					( ( List )tail.origins ).add( pair.second );
				}

				// The split body is inserted as HEAD's first successor, ahead of all TAILs.
				head.successors.add( 0, split );
				split.predecessors.add( head );
				nodeList.add( head );
			}

			// Third pass: the scope is extended to the node right after a range. This happens only
			// when the last node falls through to it alone, every predecessor of that node has the
			// same label set as the last node, its opcode ordinal is in the listed set, and its
			// labels equal the last node's labels minus the scope.
			for( DependencyNode range : compiler.ranges ) {
				PrioritizedItem scope = range.scope;
				int endX = Token.endOffsetOf( offsetToIndex, nodeCount, length, range.offset ) - 1;
				Token lastNode = ( Token )nodeList.get( endX );
				List lastLabels = lastNode.labels;
				Set labelSet = new HashSet<>( lastLabels );
				int next = endX + 1;
				if( lastNode.successors.size() == 1 && nodeList.get( next ) == lastNode.successors.get( 0 ) ) {
					Token following = ( Token )nodeList.get( next );
					boolean sameLabels;
					if( following.predecessors.size() > 1 ) {
						sameLabels = true;
						for( Token predecessor : following.predecessors ) {
							List labels = predecessor.labels;
							if( !labelSet.equals( new HashSet<>( labels ) ) ) {
								sameLabels = false;
							}
						}
					} else {
						sameLabels = true;
					}

					HashSet outer = new HashSet<>( labelSet );
					outer.remove( scope );
					if( sameLabels ) {
						int ordinal = following.opcode.ordinal();
						if( ordinal == 10 || ordinal == 45 || ordinal == 80 || ordinal == 144 || ordinal == 183
								|| ordinal == 207 || ordinal == 90 || ordinal == 91 ) {
							List labels = following.labels;
							if( outer.equals( new HashSet<>( labels ) ) ) {
								following.labels.add( scope );
							}
						}
					}
				}
			}

			// Last pass: within each candidate group of two or more, every valid candidate removes
			// its scope from the tokens of all earlier candidates. Example: with [c0, c1, c2]
			// where c2 is valid, c2's scope is removed from c0 and c1.
			for( List group : ( Collection<List> )candidates.values() ) {
				if( group.size() <= 1 ) {
					continue;
				}

				for( int i = 0; i < group.size(); i++ ) {
					Token.Candidate candidate = ( Token.Candidate )group.get( i );
					if( candidate.valid ) {
						PrioritizedItem scope = candidate.node.scope;
						Token.LOG.finer( decode( 370, 400, 548 ) + scope + decode( 400, 405, 5808 ) + i );
						for( int j = 0; j < i; j++ ) {
							Logger logger = Token.LOG;
							logger.finest( androidx.activity.result.a_2.a( "" ).append( ( ( Token.Candidate )group.get( j ) ).token ).toString() );
							logger.finest( ( ( Token.Candidate )group.get( j ) ).token.labels + decode( 405, 409, 2279 ) );
							( ( Token.Candidate )group.get( j ) ).token.labels.remove( scope );
							logger.finest( "" + ( ( Token.Candidate )group.get( j ) ).token.labels );
						}
					}
				}
			}
		}

		if( overLimit ) {
			ChainCollapser.collapse( nodeList, this.config.limit );
		}

		// When needsRetry reports true, validation runs again and only the second result counts.
		Directive problem = Token.validate( nodeList, this.state );
		if( Token.needsRetry( nodeList ) ) {
			problem = Token.validate( nodeList, this.state );
		}

		if( problem != null ) {
			directives.directives.add( problem );
		}

		// Detaches every token that cannot be reached from the entry.
		HashSet reachable = new HashSet<>();
		new Worklist<>( nodeList.get( 0 ), new ClosureCollector( reachable ) ).traverse();
		// Unreachable tokens stay in nodeList as START tokens with no successors. They are not
		// removed, so list positions recorded in offsetToIndex still point at the same entries.
		for( Token token : ( ArrayList<Token> )nodeList ) {
			if( !reachable.contains( token ) ) {
				for( Token successor : token.successors ) {
					successor.unlink( token );
				}

				token.opcode = TokenType.START;
				token.successors.clear();
			}
		}

		Token.finish( this.state, directives, nodeList, limits );
		GraphBuilder builder = new GraphBuilder( this.state, limits );
		// The check is on the key's presence in the resolver, not on its value.
		Visitor adapter = env.contains( Option.forceTopSortAggress ) ? new ReplaceVisitor( limits ) : NoopVisitor.INSTANCE;
		ExecutionContext state = this.state;
		ArrayList accumulator = new ArrayList<>();
		EdgeLinker linker = new EdgeLinker<>();
		// The translator walks from the entry token and fills accumulator with GraphNodes. Edges
		// are queued in linker, so linkAll must follow the traversal.
		new SingleWorklist<>( nodeList.get( 0 ), new OpcodeTranslator( state, directives, builder, ids, config, adapter, linker, accumulator ) ).traverse();
		linker.linkAll();
		List<GraphNode> roots = NodeListUtils.filterRoots( accumulator );
		PathUtils.splitCompound( roots );
		Transforms.runVisitor( roots, new ModifierVisitor( 1 ) );
		Transforms.runVisitor( roots, new ModifierVisitor( 0 ) );
		RangeAnalysis.mergeCompatible( roots );
		List<GraphNode> merged = NodeListUtils.filterRoots( roots );
		if( overLimit ) {
			merged = rewrite.Annotation.mergeChains( merged );
		}

		Transforms.cleanup( merged );
		GraphNode.propagateStates( this.state, merged );
		Transforms.pruneEmpty( merged );
		GraphFinalizer.finish( merged );
		// Dead nodes are filtered first only when forLoopsReorder is DEFAULT.
		List<GraphNode> rewritten = GraphRewriter3.rewrite( NodeListUtils.filterRoots( env.resolveVoid( Option.forLoopsReorder ) == defaultValue ? Transforms.filterDead( merged ) : merged ), limits );
		GraphRewriter.transformPhis( this.state, rewritten, ids, env, directives, limits );
		List<GraphNode> clean = NodeListUtils.filterRoots( rewritten );
		Transforms.normalize( clean );
		List<GraphNode> split = Transforms.splitBlocks( clean );
		Transforms.assignIds( split, ids );
		Transforms.foldConstants( split );
		if( env.resolveVoid( Option.comments ).booleanValue() ) {
			Transforms.simplifyBoolean( split );
		}

		// stats is filled by collectStats and later passed to addCopyNode and into the returned
		// result.
		y_2 stats = new y_2( 8 );
		Transforms.collectStats( config, this.state, split, stats );
		List<GraphNode> linked = NodeListUtils.filterRoots( split );
		GraphFinalizer.finish( linked );
		Transforms.markEntry( linked );
		Transforms.applyRules( env, this.state, linked );
		List<GraphNode> flat = Transforms.flatten( linked );
		GraphRewriter2.rewriteLoops( env, this.state, flat, ids );
		boolean restructure = !inlined;
		List<GraphNode> connected = NodeListUtils.filterRoots( NodeListUtils.selectConnected( flat, restructure ) );
		Transforms.resolveLabels( config, connected );
		Transforms.simplifyJumps( connected );
		Transforms.expandCalls( connected );
		List<GraphNode> reordered = NodeListUtils.selectConnected( connected, restructure );
		Transforms.reorderCases( reordered );
		Transforms.sortBlocks( reordered );
		Transforms.removeNops( reordered );
		Transforms.applyDirectives( reordered, env, context );
		GraphFinalizer.finish( reordered );
		List tmp = NodeListUtils.filterRoots( reordered );
		Key wrapMode = Option.forceCondPropagate;
		if( env.resolveVoid( wrapMode ) == defaultValue ) {
			tmp = Utils.simplifyGraph( this.state, tmp );
		}

		// This restructuring block runs only when recoveryTypeClash is DEFAULT, the same condition
		// that makes inlined true.
		if( env.resolveVoid( Option.recoveryTypeClash ) == defaultValue ) {
			Key packMode = Option.forceReturningIfs;
			if( env.resolveVoid( packMode ) == defaultValue ) {
				Transforms.setOrder( tmp, true );
			}

			if( env.resolveVoid( wrapMode ) == defaultValue ) {
				Transforms.removeTrivial( tmp );
			}

			SegmentUtil.insertCopies( tmp );
			List<GraphNode> scheduled = ChunkScheduler.scheduleChunks( NodeListUtils.selectConnected( tmp, false ), directives, env );
			Transforms.normalize( scheduled );
			GraphRewriter.processBlocks( scheduled, env, directives, limits );
			Transforms.sortKeys( scheduled );
			Transforms.resolveLabels( config, scheduled );
			tmp = ChunkScheduler.schedule( scheduled );
			Transforms.simplifyJumps( tmp );
			Transforms.rebuildChains( tmp );
			GraphRewriter2.rewriteLoops( env, this.state, tmp, ids );
			if( env.resolveVoid( packMode ) == defaultValue ) {
				Transforms.setOrder( tmp, true );
			}
		}

		if( env.resolveVoid( Option.ignoreExceptionsAlways ) == defaultValue ) {
			if( limits.changes.contains( Limits.ChangeFlag.GROUPS ) ) {
				tmp = GraphRewriter.splitSwitchCases( NodeListUtils.filterRoots( tmp ), builder, directives );
			}
		}

		if( env.resolveVoid( wrapMode ) == defaultValue ) {
			Utils.simplifyChains( this.state, tmp );
		}

		// Repeats until no pass reports a change. The non-short-circuit | makes foldAll, dropDead
		// and mergeLinear all run in every round, and GraphFinalizer runs only after a round that
		// changed something.
		boolean toggle;
		do {
			Transforms.setPinned( tmp, true );
			Transforms.applyDirectives( tmp, env, context );
			WrapperCollapser.collapseWrappers( tmp );
			toggle = Transforms.foldAll( tmp ) | Transforms.dropDead( tmp ) | Transforms.mergeLinear( tmp );
			if( toggle ) {
				GraphFinalizer.finish( tmp );
			}

			tmp = NodeListUtils.selectConnected( tmp, true );
		} while( toggle );

		WrapperCollapser.collapseWrappers( tmp );
		// A rebuilt array initializer leaves its stack value one read: it is folded into that use.
		GraphNode.propagateStates( this.state, tmp );
		Transforms.pruneEmpty( tmp );
		Transforms.renumber( tmp, false, this.state );
		List<GraphNode> renumbered = NodeListUtils.filterRoots( tmp );
		Transforms.setPinned( renumbered, false );
		Transforms.dedupe( renumbered );
		if( env.resolveVoid( Option.debugTrace ).booleanValue() ) {
			Transforms.hoistDeclarations( renumbered );
		}

		List<GraphNode> blocks = NodeListUtils.selectConnected( renumbered, true );
		BlockGraphRewriter.rewriteBlocks( this.state, blocks, ids );
		Transforms.bindLabels( builder, blocks );
		List<GraphNode> unwrapped = Transforms.unwrapAll( blocks );
		if( env.resolveVoid( Option.forceReturningIfs ) == defaultValue ) {
			Transforms.setOrder( unwrapped, false );
		}

		List<GraphNode> selected = NodeListUtils.selectConnected( NodeListUtils.filterRoots( unwrapped ), true );
		Transforms.markReachable( selected );
		Transforms.pruneUnused( selected );
		Transforms.rewriteNames( env, selected );
		Transforms.rewriteOperands( env, selected );
		List<GraphNode> expanded = Transforms.expandRanges( selected );
		Transforms.normalize( expanded );
		Transforms.inlineConstants( expanded );
		Transforms.normalizeFlags( expanded );
		List<GraphNode> chains = NodeListUtils.selectConnected( expanded, true );
		ChainRewriter.rewriteChains( chains, ids, env );
		if( env.contains( Option.repeatCount ) ) {
			Transforms.applyLimits( chains, env, directives );
		}

		if( env.resolveVoid( Option.fillNulls ) == defaultValue ) {
			Transforms.inlineTemplates( builder, chains, directives );
		}

		GraphFinalizer.finish( chains );
		if( env.resolveVoid( Option.forceCondPropagate ) == defaultValue ) {
			Transforms.removeTrivial( chains );
		}

		List<GraphNode> output = Transforms.expandRanges( chains );
		Transforms.normalize( output );
		Transforms.markReachable( output );
		Transforms.compactIds( output );
		// changed starts false on both branches; only the split and cut rewrites below set it.
		SimpleKey<Boolean> slotMode = Option.slotMode;
		boolean changed;
		if( env.resolveVoid( slotMode ).booleanValue() ) {
			changed = false;
			Transforms.stripDebug( output, false );
		} else {
			changed = false;
		}

		ChainRewriter.rewriteChains( output, ids, env );
		ConstantSplitter.splitTargets( output );
		if( env.resolve( Option.split, context ).booleanValue() ) {
			TreeRewriter.rewriteFirstPass( output );
			changed = true;
		}

		if( env.resolve( Option.cut, context ).booleanValue() ) {
			TreeRewriter.rewriteSecondPass( output );
			changed = true;
		}

		DeadChainRemover.pruneChains( output );
		GraphNode.linkNeighbours( output );
		List<GraphNode> visited = Transforms.expandRanges( output );
		Transforms.runVisitor( visited, new AccessFilter( env, context ) );
		Transforms.runVisitor( visited, new NodeRewriter( 16 ) );
		List<GraphNode> finalNodes = NodeListUtils.selectConnected( visited, true );
		if( env.resolveVoid( slotMode ).booleanValue() ) {
			Transforms.assignSlots( finalNodes, ids );
		}

		Transforms.renumber( finalNodes, true, this.state );
		Transforms.finalizeNodes( finalNodes );
		Transforms.normalize( finalNodes );
		Transforms.collapseSingle( finalNodes );
		Transforms.linkNodes( this.state, finalNodes );
		if( env.resolve( Option.insert, context ).booleanValue() ) {
			Transforms.runVisitor( finalNodes, new ModifierFilter() );
		}

		// Only the first pass adds these two directives, and only after split or cut changed the
		// tree.
		if( index == 0 && changed ) {
			if( Transforms.checkReachable( finalNodes, limits ) ) {
				directives.directives.add( Directive.tredenary );
			}

			if( limits.changes.contains( Limits.ChangeFlag.ORDER ) ) {
				directives.directives.add( Directive.quattuordenary );
			}
		}

		if( env.resolveVoid( slotMode ).booleanValue() ) {
			Transforms.stripDebug( finalNodes, true );
			Transforms.assignSlots( finalNodes, ids );
		}

		Transforms.runVisitor( finalNodes, new DispatchVisitor() );
		NodeListUtils.linkNodes( finalNodes );
		GraphNode.propagateSets( finalNodes );
		// Schedules the GraphNode list into one FlowNode, then applies FlowNode passes in a fixed
		// order.
		FlowNode node = GraphNode.schedule( finalNodes );
		FlowNode.addBreakNode( node );
		FlowNode.addContinueNode( node );
		FlowNode.addReturnNode( node );
		FlowNode.addSequenceNode( node );
		FlowNode.addConditionalJumps( node );
		FlowNode.addSequenceVisitor( node );
		FlowNode.removeEmptyTail( node );
		FlowNode.addReplaceNode( node );
		FlowNode.addOptionalPass( env, node );
		if( env.resolveVoid( slotMode ).booleanValue() ) {
			FlowNode.addNestedNode( node );
		}

		FlowNode.addFrameNode( node );
		node.applyVisitor( new NodeRewriter( 14 ), new NodeStack() );
		// An unstructured tree adds Directive.primary and skips all the structuring passes.
		// compile's retry loop prefers a result without primary.
		if( !node.isStructured() ) {
			directives.directives.add( Directive.primary );
		} else {
			FlowNode.addFlagNode( node );
			FlowNode.isStructured( node );
			new RuleCompiler( env, context, limits ).rewrite( node );
			new ExprRewriter( config, owner, ids ).rewriteTree( node );
			FlowNode.addCopyNode( node, stats, owner );
			FlowNode.addOptionalNode( node, env, context );
			FlowNode.applyRenames( this.state, node, builder, env, context, limits );
			if( limits.changes.contains( Limits.ChangeFlag.STAGES ) ) {
				FlowNode.removeRedundantBlocks( node );
			}

			if( env.resolve( Option.hoist, context ).booleanValue() ) {
				FlowNode.addConditionalNode( this.state.classInfo, node );
			}

			if( env.resolve( Option.reorder, context ).booleanValue() ) {
				FlowNode.insertBranches( this.state, node, directives );
			}

			FlowNode.addSwitchCase( config, this.state, node );
			FlowNode.applyStructuring( this.state, node, builder, env );
			if( env.resolveVoid( Option.emitCoverage ).booleanValue() && this.state.hasCoverage() ) {
				new ExprFolder().run( node );
			}

			FlowNode.addLinearFlags( node );
			FlowNode.addOptionalPass( env, node );
			FlowNode.addDefaultBreak( node );
			FlowNode.fixSwitchTargets( node );
			FlowNode.addLabels( this.state, node, limits, directives, this.input.settings );
			FlowNode.addLoopNode( env, node );
			FlowNode.addDefaultNodes( builder, node );
			FlowNode.addSwitchFlags( new FlagVisitor( 4 ), node, directives );
			FlowNode.addSwitchFlags( new FlagVisitor( 5 ), node, directives );
			FlowNode.addSwitchFlags( new FlagVisitor( 3 ), node, directives );
			// The rewriter with 14 runs a second time here, after the structuring passes have
			// changed the tree.
			node.applyVisitor( new NodeRewriter( 14 ), new NodeStack() );
			FlowNode.addKeyNode( node, limits );
			FlowNode.addSwitchBlock( this.config, node, offsetToIndex, directives );
		}

		// Only the first pass checks key usage; other pass indexes never add tredenary here.
		if( index == 0 && FlowNode.collectUsedKeys( node, limits ) ) {
			directives.directives.add( Directive.tredenary );
		}

		// Bundles the directives, the final FlowNode and stats into the RuleContext that compile
		// compares and unpacks.
		return new ClassFilter( directives, node, stats );
	}

	/**
	 * Runs buildPass and adds the chain's excluded directives to the result. Any RuntimeException,
	 * including one from a bug in a pass, is wrapped in a y_2 built from the exception, so
	 * compile's retry loop keeps going instead of aborting.
	 */
	public final RuleContext tryPass( int passIndex, List<Instruction> tokens, Config config, Resolver env, List<Directive> excluded, Limits limits ) {
		try {
			RuleContext ctx = this.buildPass( tokens, config, env, limits, passIndex );
			if( excluded != null ) {
				( ( DirectiveSet )( ( ClassFilter )ctx ).excluded ).directives.addAll( excluded );
			}
			return ctx;
		} catch( RuntimeException e ) {
			return new y_2( e );
		}
	}

	// XOR-decodes a slice of the encoded table.
	private static String decode( int start, int end, int key ) {
		// The slice runs from start inclusive to end exclusive. Each char is the table entry XORed
		// with key, so decode(400, 405, k) yields a five-char string.
		char[] chars = new char[end - start];
		for( int i = 0; i < end - start; i++ ) {
			chars[i] = ( char )( encoded[start + i] ^ key );
		}
		return new String( chars );
	}

}
