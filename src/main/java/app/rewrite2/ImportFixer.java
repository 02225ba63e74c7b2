/*
 * Rewrites type references so that each resolves where it is written, and drops redundant set
 * entries. The walk started by visit fills unresolved with Parameterized nodes whose name does not
 * look up to exactly their expected type. visitSet meanwhile detaches set entries whose flagged
 * type is declared as an Attribute in the same set. Once the walk ends, visit replaces each
 * recorded node's tail with a name built by qualifiedName. It also inserts a NamedPair copy before
 * each group node in wrapTargets. The rewriting waits until the walk is over so the tree is not
 * changed while it is being traversed.
 */
package app.rewrite2;

import app.util8.CoreUtils;
import app.codec.TypedKey;
import app.codec2.ConnectionState;
import app.collect.Iterables;
import app.collect.Strings;
import app.text.StringConcat;
import app.types.AbstractClassType;
import app.types.TypeNode;
import app.types.TypeUtils;
import app.types.WildcardType;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

import ast.Attribute;
import ast.Condition;
import ast.ContextVisitor;
import ast.ListTerm;
import ast.LookupMode;
import ast.NameExpr;
import ast.NameLookup;
import ast.NameTerm;
import ast.NamedGroupNode;
import ast.NamedPair;
import ast.Node2;
import ast.Parameterized;
import ast.RefNode;
import ast.SetNode;
import ast.Terms;
import ast.TypeKeys;
import ast.TypedChildren;
import ast.TypedChildren.TypedChildIterator;

public class ImportFixer extends ContextVisitor<Void> {

	private static short[] encoded = {2884, 3160, 3140, 3166, 3161, 3144, 3150};

	/**
	 * Filled during the walk and read afterwards by visit. Being a LinkedHashSet, it ignores a
	 * node added twice and replays nodes in the order they were found.
	 */
	public final Set<Node2> unresolved = new LinkedHashSet<>();
	/**
	 * Group nodes before which visit inserts a NamedPair carrying the same keyed values.
	 */
	public final Set<Node2> wrapTargets = new LinkedHashSet<>();

	public ImportFixer(ConnectionState context) {
		super(context);
		// A null printContext fails here with a NullPointerException, at construction rather than
		// in the middle of a walk.
		Objects.requireNonNull(context.printContext);
	}

	/** A name used as the target of a reference is looked up as a qualifier. */
	public static LookupMode kindOf(Node2 n) {
		if(n != null) {Node2 p = n.parent; 
		if(p instanceof RefNode && ((RefNode) p).getTarget() == n) return LookupMode.QUALIFIED;}
		return LookupMode.PLAIN;
	}

	@Override
	public Void visitNamedGroupNode(NamedGroupNode w, Void v) {
		// Group nodes need no check of their own; only their children are visited.
		visitChildren(w, (Void) v);
		return null;
	}

	/** Drops imports of types that are declared in the same unit. */
	@Override
	public Void visitSet(SetNode n, Void v) {
		visitChildren(n, (Void) v);
		
		// First pass: collects the keys of the Attribute children held in the element slot of the
		// set.
		Set<String> fns = new LinkedHashSet<>();
        ArrayList<NameTerm> rem = new ArrayList<>();
        
		TypedChildren tyk = new TypedChildren<>(n, SetNode.ELEMENT_TYPE);
        TypedChildIterator tr =
                new TypedChildIterator(tyk);
        
		while(tr.hasNext()) {
			Node2 t = (Node2) tr.next();
			
			if(t instanceof Attribute) {
				Attribute m = (Attribute) t;
				fns.add(m.getKey());
        	}
        }
        // Second pass: checks the entries in the name slot against those keys. An entry whose
        // flagged type is null is always kept.
        TypedChildren names = new TypedChildren<>(n, SetNode.SET_TYPE);
        TypedChildIterator tr2 = new TypedChildIterator(names);
        
        while(tr2.hasNext()) {
        	NameTerm nt = (NameTerm) tr2.next();
            TypeNode st = nt.getValue(TypeKeys.FLAG_KEY);
            
            if(st != null) {
            	if(fns.contains(st.getName())) {
            		rem.add(nt);
            	}}
        }
        
		// Entries are detached only after the second pass, so the child iterator is not disturbed
		// by removals.
		for(NameTerm nt : rem) {
        	nt.detach();
        }
		return null;
        }

	@Override
	public Void visitParameterized(Parameterized node, Void v) {
		Void ctx = (Void) v;
		Node2 p = node.parent;
		// The check runs unless the node sits in a ListTerm whose rest is not top-level. Only the
		// children are visited in that case.
		if(!(p instanceof ListTerm) || ((ListTerm)p).getRest().isTopLevel()) {
			String fn = node.getName2();
			TypeNode expected = node.getValue(TypeKeys.FLAG_KEY);
			// With no usable expected type there is nothing to compare against. The children are
			// still visited.
			if(expected == null || expected.isStar() || expected.isError()) {
				visitChildren(node, ctx); return null;}
			// Trims one trailing dotted segment per outer level, so the outermost prefix is what
			// gets checked. For example, "a.B.C" with expected C nested in top-level B becomes
			// "a.B" checked against B. A name with no dot, or with a dot first or last, stops the
			// trimming.
			while(expected.hasOuter()) {
		            int d = fn.lastIndexOf('.');
		            if (d > 0 && d < fn.length() - 1) {
		                expected = expected.getOuter();
		                fn = fn.substring(0, d);
		            } else {
		                break;
		            }
		        }
			Object r = resolveSingle(node, fn, kindOf(node));
			Objects.requireNonNull(context.printContext);
			// Recorded when lookup finds nothing, finds several, finds a non-type, or finds a
			// different type.
			if(r == null || !(r instanceof TypeNode)
				|| !TypeUtils.isSameType(expected, (TypeNode) r)) {
				unresolved.add(node);
				}
			}
		visitChildren(node, ctx);
		return null;
	}

	/**
	 * Returns text that names t when written at ctx, or null when t is missing, an error or a
	 * wildcard.
	 */
	public final String qualifiedName(Node2 ctx, TypeNode t) {
		if(t == null || t.isError() || t instanceof WildcardType) return null;
		TypeNode c = t.getRawType();
		TypeNode noop = t;
		// The canonical type is preferred; an inner type without one keeps its own base type, which
		// is qualified through its outer class below when its name alone does not resolve to it.
		if(c != null) noop = c;
		else if(t.hasOuter()) {
			noop = t.getBaseType(); 
		}
		
		// The simple name is tried first and is returned only if it resolves to this very type.
		Object r = resolveSingle(ctx, noop.getName(), kindOf(ctx));
		Objects.requireNonNull(context.printContext);
		if(r instanceof TypeNode && TypeUtils.isSameType(noop, (TypeNode) r)) return noop.getName();
		// Otherwise an inner type is qualified through its outer type, which goes through the same
		// check recursively. The two names are joined by the separator that decode yields.
		if(noop.hasOuter()) {
			String pq = qualifiedName(ctx, noop.getOuter());
			if(pq != null) return StringConcat.builder(pq, decode(0, 1, 2922)).append(noop.getName()).toString();
		}
		// If the simple name resolved to some other element, the descriptor text is used. If
		// nothing resolved at all, null is returned.
		if(r != null) return noop.getDescriptorText();
	return null;
	}

	/** Returns the only element found for the name, or null when there is none or more than one. */
	public Object resolveSingle(Node2 ctx, String name, LookupMode k) {
		// A null or top-level context, or a null name, yields null without any lookup.
		if(ctx != null && !ctx.isTopLevel()) {
			if(name == null) return null;
			NameLookup.ResultHolder h;
			// Any mode other than PLAIN is looked up as QUALIFIED.
			if(k == LookupMode.PLAIN) {
				h = new NameLookup.ResultHolder(LookupMode.PLAIN,
					NameLookup.findNamedElements(ctx, name, LookupMode.PLAIN));
			} else { 
			h = new NameLookup.ResultHolder(LookupMode.QUALIFIED,
				NameLookup.findNamedElements(ctx, name, LookupMode.QUALIFIED)); }
			return h.results.isEmpty() || h.results.size() > 1 ? null : Iterables.getFirstFromList(h.results);
		}
		return null; 
	}
	
	@Override
	public void visit(ast.Node2 n) {
		// The walk runs first, so unresolved is complete before any rewriting starts.
		n.accept(this, null);
		
		for(Node2 i : unresolved) {
			if(i instanceof Parameterized) {
				final Parameterized node = (Parameterized) i;
				
				// The PATH_KEY type is preferred, and FLAG_KEY is the fallback.
				TypeNode resolved = node.getValue(TypeKeys.PATH_KEY);
				if(resolved == null) {
					resolved = node.getValue(TypeKeys.FLAG_KEY);
				}
			String ed = qualifiedName(i, resolved);
			// When no usable name is built, the node's tail is left unchanged.
			if(!Strings.isNullOrEmpty(ed)) {
				NameExpr identifier = NameExpr.of(ed);
				node.setChildOfType(Terms.TAIL_KEY, identifier);
			}}
		}
		for(Node2 pos : wrapTargets) {
			if(pos instanceof NamedGroupNode) {
				// Group nodes without a class value are skipped. The position of the new pair
				// comes from the node seen as a Condition.
				Object vt = pos.getValue(TypeKeys.CLASS_KEY);
				AbstractClassType src = (AbstractClassType) vt;
				if(src != null) {
				Node2 repl = new NamedPair(((Condition) pos).position, src.getName());
				CoreUtils.checkNotNull(pos, decode(1, 7, 3115));
				// Every key in ALL_KEYS is copied so the new pair carries the same data as the
				// node it replaces; that node ends detached.
				for(TypedKey k : (AbstractList<TypedKey>) (AbstractList) TypeKeys.ALL_KEYS) {
					repl.attributes.setValue(k, pos.attributes.getValue(k));
				}
			pos.insertBefore(repl);
				}
            }
        }
        }

	/**
	 * Builds end - start characters, each being encoded[start + i] XOR key. For example, start 0
	 * and end 1 give one character.
	 */
	private static String decode(int start, int end, int key) {
		char[] out = new char[end - start];
		for (int i = 0; i < end - start; i++) {
			out[i] = (char) (encoded[start + i] ^ key);
		}
		return new String(out);
	}
}
