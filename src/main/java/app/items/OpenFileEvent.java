/*
 * A tab holding a class's Java text, titled by the simple class name followed by ".java".
 */
package app.items;

import android.content.Context;

import app.model5.Pair;

/**
 * The tab of a class turned into Java: the pair holds the class name and the Java text.
 */
public final class OpenFileEvent extends ListItem {
    public final Pair pair;

    public OpenFileEvent(Pair pair) {
        // The id adds the text's hash in hex, so a different text for the same class opens a
        // different tab; for example, left "Lcom/x/Y;" with a hash of 255 gives
        // "Lcom/x/Y;#java#ff".
        super(pair.left + "#java#" + Integer.toHexString(pair.right.hashCode()));
        this.pair = pair;
    }

    @Override
    public Object getKey() {
        return pair.right;
    }

    @Override
    public CharSequence title(Context context) {
        return Action.simpleName(String.valueOf(pair.left)) + ".java";
    }
}
