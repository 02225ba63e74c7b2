package app.resolve;

import app.config.Collation;
import app.config.Kind;
import app.config.Status;
import java.util.HashMap;
import java.util.Map;

/**
 * The engine's options: every key it reads, with its default, and the values given by name in a
 * map. A value given in the map is converted by the key's converter; a key not given gets the
 * converter's default.
 */
public class Option implements OptionSet {

	/** Boolean option; the default is used when the option is not given. */
	public static class BooleanDefault implements VoidConverter<Boolean> {
		public final boolean value;

		public BooleanDefault(boolean value) {
			this.value = value;
		}

		@Override
		public Object convert(Object from, Object arg, Object resolver) {
			return from == null ? value : Boolean.parseBoolean((String) from);
		}
	}

	/** Boolean option read for a class-file version (or other argument); the default holds for all. */
	public static class VersionedBoolean implements Converter<Boolean, Object> {
		public final boolean value;

		public VersionedBoolean(boolean value) {
			this.value = value;
		}

		@Override
		public Object convert(Object from, Object arg, Object resolver) {
			return from == null ? value : Boolean.parseBoolean((String) from);
		}
	}

	/** Integer option. */
	public static class IntDefault implements VoidConverter<Integer> {
		public final int value;

		public IntDefault(int value) {
			this.value = value;
		}

		@Override
		public Object convert(Object from, Object arg, Object resolver) {
			return from == null ? value : Integer.parseInt(((String) from).trim());
		}
	}

	/** Three-way option: DEFAULT when not given. */
	public static class CollationDefault implements VoidConverter<Collation> {
		@Override
		public Object convert(Object from, Object arg, Object resolver) {
			if (from == null || "default".equalsIgnoreCase((String) from))
				return Collation.DEFAULT;
			return Collation.of(Boolean.parseBoolean((String) from));
		}
	}

	/** The analysis type: null when not given, so the file's extension decides. */
	public static class StatusConverter implements VoidConverter<Status> {
		@Override
		public Object convert(Object from, Object arg, Object resolver) {
			if (from == null)
				return null;
			String name = ((String) from).trim().toUpperCase();
			for (Status status : Status.values())
				if (status.name().equals(name))
					return status;
			return Status.UNKNOWN;
		}
	}

	/** A class-file version forced by name (registered Kinds); null when not given. */
	public static class KindConverter implements VoidConverter<Kind> {
		@Override
		public Object convert(Object from, Object arg, Object resolver) {
			return from == null ? null : Kind.registry.get((String) from);
		}
	}

	private static OptionKey<Boolean> flag(String name, boolean value) {
		return new OptionKey<>(name, new BooleanDefault(value), null);
	}

	private static Key<Boolean, Object> versioned(String name, boolean value) {
		return new Key<>(name, new VersionedBoolean(value), null);
	}

	private static OptionKey<Collation> three(String name) {
		return new OptionKey<>(name, new CollationDefault(), null);
	}

	private static OptionKey<Integer> number(String name, int value) {
		return new OptionKey<>(name, new IntDefault(value), null);
	}

	private static OptionKey<String> text(String name) {
		return new OptionKey<>(name, new StringConverter(), null);
	}

	// driver
	public static final OptionKey<Boolean> SKIP_IN_BATCH = flag("skipbatchinnerclasses", true);
	public static final OptionKey<Status> INPUT_TYPE = new OptionKey<>("analyseas", new StatusConverter(), null);
	public static final OptionKey<Boolean> LINK_OVERRIDES = flag("innerclasses", true);
	public static final OptionKey<Boolean> SORT_CLASSES = flag("renamedupmembers", false);
	public static final OptionKey<Boolean> REORDER_CLASSES = flag("renameillegalidents", false);
	public static final OptionKey<Boolean> WRAP_OUTPUT = flag("trackbytecodeloc", false);
	public static final OptionKey<String> METHOD_NAME = text("methodname");
	public static final OptionKey<Integer> INT_OPTION = number("aggressivesizethreshold", 13000);
	public static final OptionKey<String> CLASS_FILTER = text("jarfilter");
	public static final OptionKey<Boolean> RELEASE_AFTER_DUMP = flag("lenient", false);
	public static final OptionKey<Boolean> SILENT = flag("silent", false);
	public static final OptionKey<Boolean> PRE_ANALYSE = flag("analyseinnerclasses", false);

	// reading and naming
	public static final OptionKey<Kind> KIND = new OptionKey<>("forceclassfilever", new KindConverter(), null);
	public static final OptionKey<Boolean> STRICT_NAMES = flag("allowcorrecting", true);
	public static final OptionKey<Boolean> ALLOW_COLLISIONS = flag("caseinsensitivefs", false);
	public static final OptionKey<Integer> MAX_NAME_LENGTH = number("maxnamelength", 0);
	public static final OptionKey<String> NAME_FILTER = text("obfuscationpath");
	public static final OptionKey<Boolean> ENABLE_REWRITE = flag("removeinnerclasssynthetics", true);
	public static final OptionKey<Boolean> RUN_ACCESSORS = flag("removebadgenerics", true);
	public static final OptionKey<Boolean> PARAMETER_NAMES = flag("usenametable", true);
	public static final OptionKey<Boolean> CONSTANT_REFS = flag("recovertypeclash", false);
	public static final OptionKey<Boolean> STRIP_MODIFIERS = flag("hidebridgemethods", true);
	public static final OptionKey<Boolean> PRUNE = flag("removedeadmethods", true);
	public static final OptionKey<Boolean> MARK_TRIVIAL = flag("hidelongstrings", true);
	public static final OptionKey<Boolean> FILL_MISSING_PAIR = flag("relinkconststring", true);
	public static final OptionKey<Boolean> KEEP_UNNAMED = flag("hidelangimports", true);
	public static final OptionKey<Boolean> EXCLUDE_TYPE = flag("hideutf", true);
	public static final OptionKey<Boolean> APPEND_NAME = flag("innerclassdollar", false);
	public static final OptionKey<Boolean> LIST_UNRESOLVED = flag("showinferrable", false);
	public static final OptionKey<Boolean> ESCAPE_NON_ASCII = flag("hideutf8", false);

	// per class, by version
	public static final Key<Boolean, Object> ENABLED = versioned("decodelambdas", true);
	public static final Key<Boolean, Object> DETECT_LOOPS = versioned("decodefinally", true);
	public static final Key<Boolean, Object> MARK_OVERRIDES = versioned("override", true);
	public static final Key<Boolean, Object> WRAP_MEMBERS = versioned("sugarasserts", true);
	public static final Key<Boolean, Object> STRING_SWITCH = versioned("decodestringswitch", true);
	public static final Key<Boolean, Object> LAZY_INIT = versioned("sugarboxing", true);
	public static final Key<Boolean, Object> RECORDS = versioned("recordtypes", true);
	public static final Key<Boolean, Object> RESTORE_ENUMS = versioned("decodeenumswitch", true);
	public static final Key<Boolean, Object> FLAG_KEY = versioned("collectioniter", true);
	public static final Key<Boolean, Object> NESTED_PAIRS = versioned("arrayiter", true);

	// class rewriting
	public static final OptionKey<Boolean> RENAME_ENUM_CONSTANTS = flag("sugarenums", true);
	public static final OptionKey<Boolean> RESOLVE_GENERICS = flag("removeboilerplate", true);
	public static final OptionKey<Boolean> INLINE_STATIC_FLAG = flag("liftconstructorinit", true);
	public static final OptionKey<Boolean> EXTRACT_FIELD_INIT = flag("staticinitreturn", true);
	public static final OptionKey<Boolean> HIDE_METHODS = flag("hidebridges", true);
	public static final OptionKey<Boolean> INNER_CLASSES = flag("decodeinnerclasses", true);
	public static final OptionKey<Boolean> LOOP_KEYS = flag("forloopaggcapture", false);
	public static final OptionKey<Boolean> STRUCTURE_PASS = flag("tidymonitors", true);

	// method analysis
	public static final OptionKey<Collation> primaryLayout = three("forcetopsort");
	public static final OptionKey<Collation> secondaryLayout = three("forcetopsortaggress");
	public static final OptionKey<Collation> nodeLayout = three("forcetopsortnopull");
	public static final OptionKey<Collation> wrapMode = three("forcecondpropagate");
	public static final OptionKey<Collation> packMode = three("forcereturningifs");
	public static final OptionKey<Collation> groupMode = three("forceexceptionprune");
	public static final OptionKey<Collation> spacing = three("forceaggressiveexceptionagg");
	public static final OptionKey<Collation> inlineMode = three("recoverytypeclash");
	public static final OptionKey<Collation> alignMode = three("recoverytypehints");
	public static final OptionKey<Collation> alignCheck = three("ignoreexceptionsalways");
	public static final OptionKey<Collation> tagMode = three("antiobf");
	public static final OptionKey<Collation> reorderMode = three("forloopsreorder");
	public static final OptionKey<Collation> flattenMode = three("allowmalformedswitch");
	public static final OptionKey<Collation> sortMode = three("sortorder");
	public static final OptionKey<Collation> fillMode = three("fillnulls");
	public static final OptionKey<Collation> outputLayout = three("outputlayout");
	public static final OptionKey<Boolean> strictMode = flag("commentmonitors", false);
	public static final OptionKey<Boolean> checkOnly = flag("ignoreexceptions", false);
	public static final OptionKey<Boolean> dedupeMode = flag("allowcycles", false);
	public static final OptionKey<Boolean> allowCycles = flag("cycles", false);
	public static final OptionKey<Boolean> verboseMode = flag("comments", true);
	public static final OptionKey<Boolean> debugTrace = flag("debugtrace", false);
	public static final OptionKey<Boolean> emitCoverage = flag("emitcoverage", false);
	public static final OptionKey<Boolean> pruneSegments = flag("pruneexceptions", false);
	public static final OptionKey<Boolean> retryEnabled = flag("retry", true);
	public static final OptionKey<Boolean> mergeFlag = flag("mergeswitches", true);
	public static final OptionKey<Boolean> visibleOnly = flag("visibleonly", false);
	public static final OptionKey<Boolean> slotMode = flag("slotmode", false);
	public static final OptionKey<Integer> repeatCount = number("repeatcount", 4);
	public static final OptionKey<Integer> selectedIndex = number("selectedindex", 0);
	public static final OptionKey<Integer> boundsKey = number("maxtokens", 15000);
	public static final Key<Boolean, Object> hoistPass = versioned("hoist", true);
	public static final Key<Boolean, Object> reorderPass = versioned("reorder", true);
	public static final Key<Boolean, Object> cutPass = versioned("cut", true);
	public static final Key<Boolean, Object> insertPass = versioned("insert", true);
	public static final Key<Boolean, Object> splitPass = versioned("split", true);
	public static final Key<Boolean, Object> tripleRewrite = versioned("triplerewrite", true);

	/** The values given by option name. */
	public final Map<String, String> values;

	public Option(Map<String, String> values) {
		this.values = new HashMap<>(values);
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T, A> T resolve(Key<T, A> key, A arg) {
		return (T) key.converter.convert(values.get(key.key), arg, this);
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T resolveVoid(Key<T, Void> key) {
		return (T) key.converter.convert(values.get(key.key), null, this);
	}

	@Override
	public boolean contains(Key<?, ?> key) {
		return values.containsKey(key.key);
	}
}
