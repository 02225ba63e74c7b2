/*
 * Maps each identifier to the text written for it. Factory uses the RENAME_ILLEGAL_IDENTS option
 * to choose between leaving names alone and a Renaming that swaps illegal names for numbered
 * replacements.
 */
package app.output;

import app.resolve.Option;
import app.resolve.OptionSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Gives the name an identifier is written as: names that are not legal Java identifiers get a
 * stable legal stand-in when the option asks for it, else names stay as they are.
 */
public interface Strategy {

	String escape(String identifier);

	/** Picks the strategy the options ask for. */
	class Factory {
		public static Strategy create(OptionSet options) {
			if (options.get(Option.RENAME_ILLEGAL_IDENTS).booleanValue())
				return new Renaming();
			return new Identity();
		}
	}

	/** Leaves every name as it is. */
	class Identity implements Strategy {
		@Override
		public String escape(String identifier) {
			return identifier;
		}
	}

	/** Replaces each illegal name by a numbered stand-in, the same one each time it is met. */
	class Renaming implements Strategy {
		/**
		 * The map grows by one entry per distinct illegal name and is never cleared, so a mapping
		 * holds for this instance's lifetime; a new instance starts numbering from zero again.
		 */
		public final Map<String, String> replacements = new HashMap<>();

		@Override
		public String escape(String identifier) {
			if (isLegal(identifier))
				return identifier;
			String known = replacements.get(identifier);
			if (known == null) {
				// The number is the map's size before this entry, so replacements never repeat:
				// "a-b" gives illegalName0, then "1x" gives illegalName1, and "a-b" again gives
				// illegalName0.
				known = "illegalName" + replacements.size();
				replacements.put(identifier, known);
			}
			return known;
		}

		public static boolean isLegal(String identifier) {
			// Uses the same character rules as ClassNameUtil.isValidName, with the answer reversed
			// and no cache.
			if (identifier.isEmpty() || !Character.isJavaIdentifierStart(identifier.charAt(0)))
				return false;
			for (int i = 1; i < identifier.length(); i++)
				if (!Character.isJavaIdentifierPart(identifier.charAt(i)))
					return false;
			return true;
		}
	}
}
