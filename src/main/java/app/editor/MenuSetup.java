/*
 * Fills in one action-chain item for EditorFragment3. It sets the item's title, sets an icon
 * loaded from a drawable resource through ResourceHelper, and sets a click action that opens an
 * EditorOptionsDialog for the same fragment.
 */
package app.editor;

import android.content.Context;

import app.text3.Function1;
import app.lambda.Lambda;
import app.resources.ResourceHelper;
import app.rewrite.NodeRewriter;
import app.util3.Marker;
import app.util8.ActionChainBuilder;

public final class MenuSetup
        extends Lambda
        implements Function1 {

    private static short[] encoded = {6297, 6345, 6357, 6356, 6350, 6297, 6356, 6345, 6360, 6352, 4413, 4427, 4393, 4426,
            4420, 5934, 4395, 4426, 4423, 5934, 4386, 4393, 4522, 4393};

    public final EditorFragment3 fragment;

    public MenuSetup(EditorFragment3 fragment) {
        super(1);
        this.fragment = fragment;
    }

    @Override
    public Object invoke(Object arg) {
        // arg must be the ChainItem being configured; its fields are written directly.
        ActionChainBuilder.ChainItem item = (ActionChainBuilder.ChainItem) arg;
        NodeRewriter.checkNotNullMessage(item, decode(0, 10, 6333));
        item.title = decode(10, 24, 5902);

        Context context = fragment.Z();
        // Drawable resource id, passed unchanged to ResourceHelper.getDrawable.
        int resId = 2131165303;
        item.icon = ResourceHelper.getDrawable(context, resId);
        // Every invoke creates a new EditorOptionsDialog bound to this fragment.
        item.onClick(new EditorOptionsDialog(fragment));
        return Marker.INSTANCE;
    }

    // XOR-decodes the slice [start, end) of the encoded table
    private static String decode(int start, int end, int key) {

        // Same slice decoding as the other classes. For example, start 10 and end 24 give fourteen
        // characters.
        int length = end - start;
        char[] chars = new char[length];
        for (int index = 0; index < end - start; ++index) {
            chars[index] = (char) (encoded[start + index] ^ key);
        }
        return new String(chars);
    }
}
