/*
 * Holds one run's options, class source and name mapping, and caches the classes loaded so far
 * under their .class path. findClass normalizes a class name or path, returns the cached
 * ClassInfo, and on a miss fetches the bytes from the source, builds the class and caches it.
 * collect lists an input, groups its class files by multi-release version, and loads each through
 * findClass. The derived constructors share options, source and version set but start with fresh
 * caches and a fresh ResolverState.
 */
package renaming;

import analysis.Pair;
import app.config.ChainedException;
import app.config.Status;
import app.functional.Triad;
import app.io.ByteArrayReader;
import app.layout.ClassInfo;
import app.loader.IdentityResolver;
import app.loader.Resolver;
import app.resolve.OptionSet;
import app.source.SourceProvider;
import app.typemodel.Type;
import codec2.ResolverState;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * The state one run of the engine shares: the options, the class source, the name mapping, the
 * cache of class types by name (state) and of loaded classes (registry), and the classes that
 * an input holds in more than one version (entries).
 */
public class Config {
	/** The classes loaded so far, by the path they were loaded from. */
	public static class Registry {
		/**
		 * A LinkedHashMap, so iteration follows load order.
		 */
		public final Map<String, ClassInfo> entries = new LinkedHashMap<>();
	}

	public final OptionSet resolver;
	public final SourceProvider cache;
	public final Resolver mapping;
	public final ResolverState state;
	public final Registry registry = new Registry();
	/** The overload resolvers made so far, per class and method. */
	public final DispatchCache dispatchCache = new DispatchCache();
	/** Classes an input holds in more than one version. */
	public Set<Type> entries = Collections.emptySet();

	public Config(OptionSet options, SourceProvider source) {
		// Without a mapping, names stay as they are through IdentityResolver.INSTANCE.
		this(options, source, IdentityResolver.INSTANCE, Collections.emptySet());
	}

	/** The same run seen through a name mapping; classes are loaded again under it. */
	public Config(Config base, Resolver mapping) {
		// The registry, dispatch cache and state are new, so every class is loaded again under the
		// new mapping.
		this(base.resolver, base.cache, mapping, base.entries);
	}

	/** The state for one version of a multi-version input: same source and mapping, own caches. */
	public Config(Config base, Triad<String, Config, ClassInfo> versionLoader) {
		// Copies options, source, mapping and version set, and starts with a new registry,
		// dispatch cache and state.
		this(base.resolver, base.cache, base.mapping, base.entries);
	}

	private Config(OptionSet options, SourceProvider source, Resolver mapping, Set<Type> entries) {
		this.resolver = options;
		this.cache = source;
		this.mapping = mapping;
		this.entries = entries;
		// Built last, after every field it might read from this has been set.
		this.state = new ResolverState(this);
	}

	/** The class at the given path (a.b.C given as a/b/C.class), loaded once. */
	public ClassInfo findClass(String path) {
		// Normalized so "a.b.C", "a/b/C" and "La/b/C;" all hit the same cache entry,
		// "a/b/C.class".
		path = classPath(path);
		ClassInfo known = registry.entries.get(path);
		if (known != null)
			return known;
		Pair<byte[], String> content;
		try {
			// Both checked and runtime failures of the source become a ChainedException that names
			// the path.
			content = cache.fetchBytes(path);
		} catch (IOException | RuntimeException e) {
			throw new ChainedException("cannot load " + path, e);
		}
		// A source that has no such class returns null, which is reported as the same load
		// failure.
		if (content == null)
			throw new ChainedException("cannot load " + path, null);
		// The pair's second value, when present, is passed in place of the path.
		ClassInfo loaded = new ClassInfo(new ByteArrayReader(content.first), content.second == null ? path : content.second, this);
		// Cached only after the class was built, so a failed load is not remembered and a later
		// call tries again.
		registry.entries.put(path, loaded);
		return loaded;
	}

	/** A class named as a.b.C, a/b/C or La/b/C; as its path a/b/C.class; a path stays as it is. */
	public static String classPath(String name) {
		// A path already ending in .class is returned unchanged.
		if (name.endsWith(".class"))
			return name;
		// A descriptor is unwrapped only when it has both the leading L and the trailing
		// semicolon.
		if (name.startsWith("L") && name.endsWith(";"))
			name = name.substring(1, name.length() - 1);
		// "java.lang.String" becomes "java/lang/String.class".
		return name.replace('.', '/') + ".class";
	}

	/** The class of the given type. */
	public ClassInfo findClass(Type type) {
		// Uses the raw type, so List<String> and List<Integer> both load java/util/List.class.
		return findClass(type.getRawType().getQualifiedName().replace('.', '/') + ".class");
	}

	/**
	 * The types an input holds, by version: 0 for the plain classes, else the release number of
	 * a multi-release jar's META-INF/versions/N/ entries. A single class file gives version 0.
	 */
	public TreeMap<Integer, List<Type>> collect(String path, Status kind) {
		TreeMap<Integer, List<Type>> byVersion = new TreeMap<>();
		// A single .class path is taken as the only name; anything else is listed through the
		// source.
		Collection<String> names = path.endsWith(".class") ? Collections.singletonList(path) : cache.list(path);
		// A source that cannot list the path yields an empty map, not an error.
		if (names == null)
			return byVersion;
		for (String name : names) {
			if (!name.endsWith(".class"))
				continue;
			int version = 0;
			// "META-INF/versions/11/a/B.class" gets version 11. Names with a non-numeric version,
			// or with no folder after "versions/", are skipped.
			if (name.startsWith("META-INF/versions/")) {
				String rest = name.substring("META-INF/versions/".length());
				int slash = rest.indexOf('/');
				if (slash <= 0)
					continue;
				try {
					version = Integer.parseInt(rest.substring(0, slash));
				} catch (NumberFormatException e) {
					continue;
				}
			}
			// Loaded through findClass, so classes already in the registry are reused.
			ClassInfo info = findClass(name);
			// The TreeMap keeps versions in ascending order, with version 0 first.
			byVersion.computeIfAbsent(version, v -> new ArrayList<>()).add(info.getSelf());
		}
		return byVersion;
	}
}
