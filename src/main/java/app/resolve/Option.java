/*
 * Declares every option key the engine reads, each pairing a lower-case name with a converter, and
 * resolves keys against a name-to-string map supplied at construction. Resolution looks the key's
 * name up in the map and hands the converter the raw string, or null when the name is absent,
 * together with the optional argument and this option set. The converter alone decides both the
 * parsing and the default. Plain keys are OptionKeys read through resolveVoid, while versioned
 * keys are Keys with an Object argument read through resolve. The key constants are static and
 * shared; only the value map belongs to each instance.
 */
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
			// Only a missing name yields the default. A given value goes through
			// Boolean.parseBoolean, which is true only for "true" in any case, so "TRUE" gives
			// true while "yes" or "1" gives false, even when the default is true.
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
			// arg is never read, so every class-file version or other argument gets the same
			// result; parsing matches BooleanDefault, including false for any text other than
			// "true".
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
			// The text is trimmed first, so " 42 " gives 42; text that is not a decimal int makes
			// parseInt throw NumberFormatException, which reaches the caller of resolve or
			// resolveVoid.
			return from == null ? value : Integer.parseInt(((String) from).trim());
		}
	}

	/** Three-way option: DEFAULT when not given. */
	public static class CollationDefault implements VoidConverter<Collation> {
		@Override
		public Object convert(Object from, Object arg, Object resolver) {
			// A missing name and the word "default" in any case both give DEFAULT. Any other text
			// is read as a boolean, so "true" gives Collation.of(true) and "yes" gives
			// Collation.of(false).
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
			// Trimming and upper-casing make the match case-insensitive, e.g. " abc " is compared
			// as "ABC"; the comparison with each constant's name is then exact.
			String name = ((String) from).trim().toUpperCase();
			for (Status status : Status.values())
				if (status.name().equals(name))
					return status;
			// A name that is given but matches no constant yields UNKNOWN rather than null, so an
			// unrecognised value stays distinct from an absent one, which gives null.
			return Status.UNKNOWN;
		}
	}

	/** A class-file version forced by name (registered Kinds); null when not given. */
	public static class KindConverter implements VoidConverter<Kind> {
		@Override
		public Object convert(Object from, Object arg, Object resolver) {
			// The name is passed to the registry exactly as given, with no trimming or case
			// folding, unlike StatusConverter.
			return from == null ? null : Kind.registry.get((String) from);
		}
	}

	/**
	 * The factories below fix one converter type for each kind of key and pass null as the doc
	 * text for every key they build.
	 */
	private static OptionKey<Boolean> flag(String name, boolean value) {
		return new OptionKey<>(name, new BooleanDefault(value), null);
	}

	/**
	 * Returns a plain Key with an Object argument rather than an OptionKey, so these options are
	 * read through resolve with an argument; they cannot be passed to resolveVoid, which needs a
	 * Void argument type.
	 */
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
	public static final OptionKey<Boolean> SKIP_BATCH_INNER_CLASSES = flag("skipbatchinnerclasses", true);
	/**
	 * ANALYSE_AS and FORCE_CLASS_FILE_VER are built directly because their converters return null
	 * when the option is absent, not a fixed default.
	 */
	public static final OptionKey<Status> ANALYSE_AS = new OptionKey<>("analyseas", new StatusConverter(), null);
	public static final OptionKey<Boolean> INNER_CLASSES = flag("innerclasses", true);
	public static final OptionKey<Boolean> RENAME_DUP_MEMBERS = flag("renamedupmembers", false);
	public static final OptionKey<Boolean> RENAME_ILLEGAL_IDENTS = flag("renameillegalidents", false);
	public static final OptionKey<Boolean> TRACK_BYTECODE_LOC = flag("trackbytecodeloc", false);
	public static final OptionKey<String> METHOD_NAME = text("methodname");
	/**
	 * Absent, this resolves to 13000; a given value is trimmed and parsed as an int.
	 */
	public static final OptionKey<Integer> AGGRESSIVE_SIZE_THRESHOLD = number("aggressivesizethreshold", 13000);
	public static final OptionKey<String> JAR_FILTER = text("jarfilter");
	public static final OptionKey<Boolean> LENIENT = flag("lenient", false);
	public static final OptionKey<Boolean> SILENT = flag("silent", false);
	public static final OptionKey<Boolean> ANALYSE_INNER_CLASSES = flag("analyseinnerclasses", false);

	// reading and naming
	public static final OptionKey<Kind> FORCE_CLASS_FILE_VER = new OptionKey<>("forceclassfilever", new KindConverter(), null);
	public static final OptionKey<Boolean> ALLOW_CORRECTING = flag("allowcorrecting", true);
	public static final OptionKey<Boolean> CASE_INSENSITIVE_FS = flag("caseinsensitivefs", false);
	public static final OptionKey<Integer> MAX_NAME_LENGTH = number("maxnamelength", 0);
	public static final OptionKey<String> OBFUSCATION_PATH = text("obfuscationpath");
	public static final OptionKey<Boolean> REMOVE_INNER_CLASS_SYNTHETICS = flag("removeinnerclasssynthetics", true);
	public static final OptionKey<Boolean> REMOVE_BAD_GENERICS = flag("removebadgenerics", true);
	public static final OptionKey<Boolean> USE_NAME_TABLE = flag("usenametable", true);
	public static final OptionKey<Boolean> RECOVER_TYPE_CLASH = flag("recovertypeclash", false);
	public static final OptionKey<Boolean> HIDE_BRIDGE_METHODS = flag("hidebridgemethods", true);
	public static final OptionKey<Boolean> REMOVE_DEAD_METHODS = flag("removedeadmethods", true);
	public static final OptionKey<Boolean> HIDE_LONG_STRINGS = flag("hidelongstrings", true);
	public static final OptionKey<Boolean> RELINK_CONST_STRING = flag("relinkconststring", true);
	public static final OptionKey<Boolean> HIDE_LANG_IMPORTS = flag("hidelangimports", true);
	public static final OptionKey<Boolean> HIDE_UTF = flag("hideutf", true);
	public static final OptionKey<Boolean> INNER_CLASS_DOLLAR = flag("innerclassdollar", false);
	public static final OptionKey<Boolean> SHOW_INFERRABLE = flag("showinferrable", false);
	public static final OptionKey<Boolean> HIDE_UTF8 = flag("hideutf8", false);

	// per class, by version
	public static final Key<Boolean, Object> DECODE_LAMBDAS = versioned("decodelambdas", true);
	public static final Key<Boolean, Object> DECODE_FINALLY = versioned("decodefinally", true);
	public static final Key<Boolean, Object> OVERRIDE = versioned("override", true);
	public static final Key<Boolean, Object> SUGAR_ASSERTS = versioned("sugarasserts", true);
	public static final Key<Boolean, Object> DECODE_STRING_SWITCH = versioned("decodestringswitch", true);
	public static final Key<Boolean, Object> SUGAR_BOXING = versioned("sugarboxing", true);
	public static final Key<Boolean, Object> RECORD_TYPES = versioned("recordtypes", true);
	public static final Key<Boolean, Object> DECODE_ENUM_SWITCH = versioned("decodeenumswitch", true);
	public static final Key<Boolean, Object> COLLECTION_ITER = versioned("collectioniter", true);
	public static final Key<Boolean, Object> ARRAY_ITER = versioned("arrayiter", true);

	// class rewriting
	public static final OptionKey<Boolean> SUGAR_ENUMS = flag("sugarenums", true);
	public static final OptionKey<Boolean> REMOVE_BOILERPLATE = flag("removeboilerplate", true);
	public static final OptionKey<Boolean> LIFT_CONSTRUCTOR_INIT = flag("liftconstructorinit", true);
	public static final OptionKey<Boolean> STATIC_INIT_RETURN = flag("staticinitreturn", true);
	public static final OptionKey<Boolean> HIDE_BRIDGES = flag("hidebridges", true);
	public static final OptionKey<Boolean> DECODE_INNER_CLASSES = flag("decodeinnerclasses", true);
	public static final OptionKey<Boolean> FOR_LOOP_AGG_CAPTURE = flag("forloopaggcapture", false);
	public static final OptionKey<Boolean> TIDY_MONITORS = flag("tidymonitors", true);

	// method analysis
	public static final OptionKey<Collation> forceTopSort = three("forcetopsort");
	public static final OptionKey<Collation> forceTopSortAggress = three("forcetopsortaggress");
	public static final OptionKey<Collation> forceTopSortNoPull = three("forcetopsortnopull");
	public static final OptionKey<Collation> forceCondPropagate = three("forcecondpropagate");
	public static final OptionKey<Collation> forceReturningIfs = three("forcereturningifs");
	public static final OptionKey<Collation> forceExceptionPrune = three("forceexceptionprune");
	public static final OptionKey<Collation> forceAggressiveExceptionAgg = three("forceaggressiveexceptionagg");
	public static final OptionKey<Collation> recoveryTypeClash = three("recoverytypeclash");
	public static final OptionKey<Collation> recoveryTypeHints = three("recoverytypehints");
	public static final OptionKey<Collation> ignoreExceptionsAlways = three("ignoreexceptionsalways");
	public static final OptionKey<Collation> antiObf = three("antiobf");
	public static final OptionKey<Collation> forLoopsReorder = three("forloopsreorder");
	public static final OptionKey<Collation> allowMalformedSwitch = three("allowmalformedswitch");
	public static final OptionKey<Collation> sortOrder = three("sortorder");
	public static final OptionKey<Collation> fillNulls = three("fillnulls");
	public static final OptionKey<Collation> outputLayout = three("outputlayout");
	public static final OptionKey<Boolean> commentMonitors = flag("commentmonitors", false);
	public static final OptionKey<Boolean> ignoreExceptions = flag("ignoreexceptions", false);
	public static final OptionKey<Boolean> allowCycles = flag("allowcycles", false);
	public static final OptionKey<Boolean> cycles = flag("cycles", false);
	public static final OptionKey<Boolean> comments = flag("comments", true);
	public static final OptionKey<Boolean> debugTrace = flag("debugtrace", false);
	public static final OptionKey<Boolean> emitCoverage = flag("emitcoverage", false);
	public static final OptionKey<Boolean> pruneExceptions = flag("pruneexceptions", false);
	public static final OptionKey<Boolean> retry = flag("retry", true);
	public static final OptionKey<Boolean> mergeSwitches = flag("mergeswitches", true);
	public static final OptionKey<Boolean> visibleOnly = flag("visibleonly", false);
	public static final OptionKey<Boolean> slotMode = flag("slotmode", false);
	public static final OptionKey<Integer> repeatCount = number("repeatcount", 4);
	public static final OptionKey<Integer> selectedIndex = number("selectedindex", 0);
	public static final OptionKey<Integer> maxTokens = number("maxtokens", 15000);
	/**
	 * Versioned keys again, read through resolve with an argument.
	 */
	public static final Key<Boolean, Object> hoist = versioned("hoist", true);
	public static final Key<Boolean, Object> reorder = versioned("reorder", true);
	public static final Key<Boolean, Object> cut = versioned("cut", true);
	public static final Key<Boolean, Object> insert = versioned("insert", true);
	public static final Key<Boolean, Object> split = versioned("split", true);
	public static final Key<Boolean, Object> tripleRewrite = versioned("triplerewrite", true);

	/** The values given by option name. */
	public final Map<String, String> values;

	/**
	 * The map is copied, so later changes to the caller's map do not reach the options, though the
	 * copy can still be changed through the public field. A null map makes the HashMap constructor
	 * throw NullPointerException.
	 */
	public Option(Map<String, String> values) {
		this.values = new HashMap<>(values);
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T, A> T resolve(Key<T, A> key, A arg) {
		// A name missing from the map gives null, which each converter turns into its default. For
		// example, with values {"silent": "true"}, resolving SILENT passes "true" and yields true,
		// while LENIENT passes null and yields its default, false. The cast to T is unchecked, so
		// a converter that returns another type fails only where the caller uses the value.
		return (T) key.converter.convert(values.get(key.key), arg, this);
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T resolveVoid(Key<T, Void> key) {
		// Uses the same lookup as resolve, with null as the argument because the key's argument
		// type is Void.
		return (T) key.converter.convert(values.get(key.key), null, this);
	}

	@Override
	public boolean contains(Key<?, ?> key) {
		// True only when the name was given, even if its text converts to the default value; a
		// name mapped to a null value still counts as given, while resolving it yields the
		// default.
		return values.containsKey(key.key);
	}
}
