/*
 * Assigns each Loadable an index from 0 to 6 by checking its runtime type against seven feed
 * types, and defines an exception that carries a rejected type id.
 */
package app.codes;

import app.feed.Author;
import app.feed.Feed;
import app.feed.Item;
import app.feed.Labeled;
import app.feed.Loadable;
import app.feed.Source;
import app.feed.Summary;
import app.feed.Valued;
import je.FormatException;

public final class TypeClassifier {
	public static class IllegalTypeException extends FormatException {
		/**
		 * Kept as a field so handlers can read the rejected id; it is also passed as the message's
		 * format argument.
		 */
		public final int typeId;

		public IllegalTypeException(int typeID) {
			super(null, decodeString(0, 26, 6538), new Object[]{typeID});
			this.typeId = typeID;
		}

		private static String decodeString(int from, int to, int key) {
			short[] encodedString = {6595, 6628, 6652, 6635, 6630, 6627, 6638, 6570, 6648, 6639, 6636, 6639, 6648, 6639, 6628, 6633, 6639, 6570, 6654, 6643, 6650, 6639, 6576, 6570, 6575, 6638};
			char[] res = new char[to-from];
			for(int i = 0; i < to-from; i++) {
				res[i] = (char) (encodedString[from+i] ^ key);
			}
			return new String(res);
		}
	}

	//具体的な型ごとの番号を返す
	public static int typeIndexOf(Loadable loadable) {
		// Checks run in a fixed order and the first match wins, so an object implementing several
		// of these types gets the lowest index; reordering changes the results.
		if (loadable instanceof Labeled) {
			return 0;
		}
		if (loadable instanceof Valued) {
			return 1;
		}
		if (loadable instanceof Item) {
			return 2;
		}
		if (loadable instanceof Summary) {
			return 3;
		}
		if (loadable instanceof Author) {
			return 4;
		}
		if (loadable instanceof Feed) {
			return 5;
		}
		if (loadable instanceof Source) {
			return 6;
		}
		// Also reached for null, since instanceof is false for null.
		throw new IllegalStateException(decodeString(0, 17, 6369));
	}

	//埋め込まれた値をキーでXORして文字列に戻す
	private static String decodeString(int from, int to, int key) {
		short[] encodedString = {6312, 6287, 6295, 6272, 6285, 6280, 6277, 6337, 6291, 6276, 6279, 6276, 6291, 6276, 6287, 6274, 6276};
		char[] res = new char[to-from];
		for(int i = 0; i < to-from; i++) {
			res[i] = (char) (encodedString[from+i] ^ key);
		}
		return new String(res);
	}
}
