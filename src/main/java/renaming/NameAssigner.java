/*
 * Computes a name for every class type once, in the constructor, and answers the Context2 naming
 * queries from those results. Nodes are sorted by renamed simple name, and those whose qualifier
 * contains the global scope are kept as local. Nodes are then grouped into buckets keyed by
 * candidate name. A bucket of one keeps its key. In a larger bucket, NameCandidate ranking lets
 * the best node and any priority-1 nodes keep the key, and the rest fall back to a qualified or
 * renamed simple name. describe reads these results and falls back when no name exists or the name
 * clashes with a reserved member.
 */
package renaming;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import analysis.Checks;
import analysis.Pair;
import app.collect2.Utils;
import app.config.StringFilter;
import app.functional.Function2;
import app.functional.Predicate2;
import app.layout.ClassInfo;
import app.output.FlowUtil;
import app.output.Strategy;
import app.resolve.Option;
import app.resolve.Resolver;
import app.typemodel.ClassType;
import app.typemodel.Scope;
import app.typemodel.Type;
import util.collect.CollectionUtils;

public class NameAssigner implements Context2 {
	
	/**
	 * All input nodes in name order, as returned by getNodes.
	 */
	public final Set<ClassType> sortedNodes = new LinkedHashSet<>();
	/**
	 * Nodes that keep a bucket key or take a qualified name, returned by getExports.
	 */
	public final Set<ClassType> uniqueNodes = new LinkedHashSet<>();
	/**
	 * Final name per node, written only by the constructor and read by describe.
	 */
	public final Map<ClassType, String> assignedNames = new HashMap<>();
	/**
	 * The function yields an empty list for any name. The constructor adds to the result of get
	 * directly, relying on that.
	 */
	public final Map<String, LinkedList<ClassType>> nameBuckets = Checks.lazyMap(new Function2() {
		
		@Override
		public Object apply(final Object name) {
			final String str = (String) name;
			return new LinkedList<ClassType>();
		}
	});
	/**
	 * Maps a name to whether the global scope's class info has a member of that name, as computed
	 * by ReservedCheck.
	 */
	public final Map<String, Boolean> reservedMap;
	public final Predicate2<String> nameFilter;
	public final ClassType globalScope;
	public final Strategy context;
	public final Set<ClassType> localNodes = new LinkedHashSet<>();
	/**
	 * Pairs of type and name, checked by contains and returned by getImports.
	 */
	public Set<Pair> keepList;
	
	public NameAssigner(final Resolver resolver, final ClassType globalScope, final Set<ClassType> nodes, final Set<Pair> keepList) {
		reservedMap = Checks.lazyMap(new ReservedCheck());
		nameFilter = StringFilter.regexPredicate(resolver.resolveVoid(Option.OBFUSCATION_PATH), true);
		this.globalScope = globalScope;
		this.context = Strategy.Factory.create((app.resolve.OptionSet) resolver);
		this.keepList = keepList;
		final List<ClassType> list2 = new ArrayList<ClassType>(nodes);
		// Sorting first fixes the iteration order of sortedNodes and localNodes, since both keep
		// insertion order.
		Collections.sort(list2, new NameComparator(NameAssigner.this));
		sortedNodes.addAll(list2);
		final List<ClassType> localList = new ArrayList<ClassType>();
		final List<ClassType> nonLocalList = new ArrayList<ClassType>();
		for (Object obj : list2) {
			final ClassType node = (ClassType) obj;
			if (node.qualifier.contains(this.globalScope)) {
				localList.add(node);
			} else {
				nonLocalList.add(node);
			}
		}
		localNodes.addAll(localList);
		if (!nameBuckets.isEmpty()) {
			throw new IllegalStateException();
		}
		// closed-scope nodes go first in their bucket, filtered open ones are appended
		for (ClassType node3 : nodes) {
			final Scope qualifier = node3.qualifier;
			if (qualifier.isClosed()) {
				nameBuckets.get(Utils.relativeName(context, node3, this.globalScope, false)).addFirst(node3);
			} else {
				// An open-scope node whose renamed simple name fails the path filter gets no
				// bucket and so no assigned name. describe later gives it its renamed simple name.
				if (!nameFilter.test(node3.renameSimpleName(context))) {
					continue;
				}
				nameBuckets.get(node3.mapSimpleName(context)).addLast(node3);
			}
		}
		for (final Map.Entry<String, LinkedList<ClassType>> entry : nameBuckets.entrySet()) {
			final LinkedList<ClassType> value = entry.getValue();
			final String key = entry.getKey();
			// A name claimed by one node goes to it unchanged. For example, a bucket "Foo" holding
			// one type assigns "Foo".
			if (value.size() == 1) {
				assignedNames.put(value.get(0), key);
				uniqueNodes.add(value.get(0));
			} else {
				final List<NameCandidate> factoryList = CollectionUtils.map(value, new CandidateFactory(NameAssigner.this));
				// An ascending sort on priority puts the global scope (0) first, then closed
				// scopes containing it (1), prefix-related open types (2) and all others (3). The
				// sort is stable, so ties keep bucket order.
				Collections.sort(factoryList);
				final ArrayList<NameCandidate> ambiguityList = (ArrayList<NameCandidate>) factoryList;
				assignedNames.put(ambiguityList.get(0).node, key);
				uniqueNodes.add(ambiguityList.get(0).node);
				// Nulling the winner's slot marks it handled, so both loops below skip it.
				ambiguityList.set(0, null);
				for (int k = 0; k < ambiguityList.size(); ++k) {
					final NameCandidate nodeName = ambiguityList.get(k);
					if (nodeName != null) {
						// Example: priorities 3, 1, 1 sort to 1, 1, 3. The first 1 takes the key
						// above, this loop gives the key to the second 1 as well, and the 3 falls
						// through to the fallback below.
						if (nodeName.priority == 1) {
							assignedNames.put(nodeName.node, key);
							uniqueNodes.add(nodeName.node);
							ambiguityList.set(k, null);
						}
					}
				}
				for (final NameCandidate ambiguity : ambiguityList) {
					if (ambiguity == null) {
						continue;
					}
					String guessedName;
					// Closed-scope candidates get a name qualified relative to the global scope
					// and count as unique. Open ones get their renamed simple name and are not
					// added to uniqueNodes.
					if (ambiguity.external) {
						guessedName = Utils.relativeName(context, ambiguity.node, this.globalScope, true);
						uniqueNodes.add(ambiguity.node);
					} else {
						guessedName = ambiguity.node.renameSimpleName(context);
					}
					assignedNames.put(ambiguity.node, guessedName);
				}
			}
		}
	}
	
	@Override
	public String getName(final ClassType obj) {
		final Scope qualifier = obj.qualifier;
		// Closed-scope types get a name relative to the global scope with the flag true. All
		// others get their renamed simple name.
		if (qualifier.isClosed()) {
			return Utils.relativeName(context, obj, globalScope, true);
		}
		return obj.renameSimpleName(context);
	}
	
	@Override
	public boolean isAccessible(final Type type, final String s, final FlowUtil changes) {
		// True only for the RESERVED flow value and only when the global scope's class info has a
		// member by that name.
		return changes == FlowUtil.RESERVED && reservedMap.get(s);
	}
	
	@Override
	public Set<Pair> getImports() {
		return keepList;
	}
	
	@Override
	public boolean contains(final Type type, final String s) {
		return keepList.contains(new Pair(type, s));
	}
	
	@Override
	public Strategy getTypeInfo() {
		return context;
	}
	
	@Override
	public ClassType getRoot() {
		return globalScope;
	}
	
	@Override
	public Set<ClassType> getNodes() {
		return sortedNodes;
	}
	
	@Override
	public boolean hasNode(final ClassType node) {
		return false;
	}
	
	@Override
	public String describe(final Type obj, final FlowUtil changes) {
		final String str = assignedNames.get(obj);
		// Falls back to the renamed simple name when nothing was assigned, or when the assigned
		// name is reserved under RESERVED.
		if (str == null || isAccessible(obj, str, changes)) {
			return obj.renameSimpleName(context);
		}
		return str;
	}
	
	@Override
	public String getLabel(final ClassType obj) {
		// Same relative name as getName gives closed scopes, but with the flag false.
		return Utils.relativeName(context, obj, globalScope, false);
	}
	
	@Override
	public Set<ClassType> getAllNodes() {
		return localNodes;
	}
	
	@Override
	public Set<ClassType> getExports() {
		return uniqueNodes;
	}
	
	/**
	 * Resolves the global scope's class info on each call and answers false when it is null.
	 */
	public class ReservedCheck implements Function2 {
		@Override
		public Object apply(final Object name) {
			final String str = (String) name;
			final ClassInfo resolveEntity = globalScope.resolveEntity();
			return resolveEntity != null && resolveEntity.hasMember(str, globalScope);
		}
	}
}
