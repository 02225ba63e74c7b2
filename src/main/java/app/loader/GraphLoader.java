/*
 * Reads the mapping file named by the options line by line. Each unindented class line starts a
 * ReferenceCache, and the indented field and method lines after it are added to that cache. typeOf
 * turns the type names in those lines into Type objects, looking up classes in the Config's shared
 * ResolverState. The caches then go to a Substitutor; with no file configured, the identity
 * mapping is returned and nothing is read.
 */
package app.loader;

import app.resolve.Option;
import app.resolve.OptionSet;
import app.typemodel.ColumnRef;
import app.typemodel.Repetition;
import app.typemodel.Type;
import codec2.ResolverState;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import renaming.Config;

/**
 * Loads the name mapping of an obfuscated input: the file the mapping option names lists each
 * class as "original.Name -> obfuscated.Name:" followed by its members, indented, as
 * "type field -> name" and "[first:last:]returnType method(argTypes) -> name". The result writes
 * the original names in place of the obfuscated ones; without the option nothing is mapped.
 */
public class GraphLoader {
	public static Resolver load(OptionSet options, Config context) {
		// A null path and an empty path both mean no mapping.
		String path = options.resolveVoid(Option.OBFUSCATION_PATH);
		if (path == null || path.isEmpty())
			return IdentityResolver.INSTANCE;
		List<String> lines;
		try {
			lines = Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8);
		} catch (IOException e) {
			// A missing or unreadable file ends the whole load with an unchecked exception.
			throw new UncheckedIOException("cannot read the mapping file " + path, e);
		}
		ResolverState classes = context.state;
		List<ReferenceCache> caches = new ArrayList<>();
		ReferenceCache current = null;
		for (String line : lines) {
			if (line.trim().isEmpty() || line.trim().startsWith("#"))
				continue;
			// Lines without the " -> " separator are skipped.
			int arrow = line.indexOf(" -> ");
			if (arrow < 0)
				continue;
			String left = line.substring(0, arrow).trim();
			String right = line.substring(arrow + 4).trim();
			// Column 0 decides the kind: a class line starts with a non-space character, and
			// member lines are indented. For example, "a.B -> c.D:" gives left "a.B" and right
			// "c.D" once the colon is stripped.
			if (!Character.isWhitespace(line.charAt(0))) {
				if (right.endsWith(":"))
					right = right.substring(0, right.length() - 1);
				current = new ReferenceCache(classes.getClassNode(left), classes.getClassNode(right));
				caches.add(current);
				continue;
			}
			// Member lines that come before any class line have no owner and are dropped.
			if (current == null)
				continue;
			// Line numbers in front of a method ("12:15:") are not part of its declaration.
			left = left.replaceFirst("^[0-9]+:[0-9]+:", "");
			int paren = left.indexOf('(');
			// The last space before the parenthesis (or in the whole text, for a field) splits the
			// type from the name. "int count" gives type "int" and name "count"; "java.lang.String
			// get(int,long)" gives type "java.lang.String" and name "get".
			int space = (paren < 0 ? left : left.substring(0, paren)).lastIndexOf(' ');
			// A member line with no space has no type and is skipped.
			if (space < 0)
				continue;
			String type = left.substring(0, space).trim();
			if (paren < 0) {
				String field = left.substring(space + 1);
				// Fields are keyed by their right-hand name.
				current.entriesByName.put(right, new CacheEntry(field, type, typeOf(type, classes)));
			} else {
				String method = left.substring(space + 1, paren);
				// The argument text runs from the parenthesis to the first ")" after it.
				String args = left.substring(paren + 1, left.indexOf(')', paren));
				List<Type> argTypes = new ArrayList<>();
				// "()" splits into one empty string, which the isEmpty test drops, leaving an
				// empty argument list.
				for (String arg : args.split(","))
					if (!arg.trim().isEmpty())
						argTypes.add(typeOf(arg.trim(), classes));
				current.addOverride(new ResolverState(method, right, typeOf(type, classes), argTypes));
			}
		}
		return new Substitutor(options, caches, new HashMap<>());
	}

	/** A type as the mapping file writes it: a primitive, a class name, each followed by [] per array level. */
	static Type typeOf(String name, ResolverState classes) {
		// For example, "int[][]" strips to base "int" with 2 dimensions and becomes a Repetition
		// of 2 around the int primitive; "a.B" with no brackets returns the class node itself.
		int dimensions = 0;
		String base = name;
		while (base.endsWith("[]")) {
			base = base.substring(0, base.length() - 2);
			dimensions++;
		}
		// "void" is taken directly as ColumnRef.VOID; other bases go through fromType, whose null
		// result means no primitive.
		ColumnRef primitive = base.equals("void") ? ColumnRef.VOID : ColumnRef.fromType(base);
		// Only the source names count ("int"), not one-letter descriptors that a class may share.
		Type element = primitive != null && base.equals(primitive.name) ? primitive : classes.getClassNode(base);
		return dimensions == 0 ? element : new Repetition(dimensions, element);
	}
}
