/*
 * Fills in the chain item passed to it with a title, an icon drawable looked up through the
 * owner's context, and a click action. That action is a new ChooserDialogTask bound to the same
 * fragment, so clicking the item shows the node chooser. Returns Marker.INSTANCE.
 */
package app.editor;

import android.content.Context;
import app.rewrite.NodeRewriter;
import app.text3.Function1;
import app.util3.Marker;
import app.util8.ActionChainBuilder;
import app.resources.ResourceHelper;
import app.lambda.Lambda;

public final class SettingsTask extends Lambda implements Function1 {
    private static short[] ENCODED = {4637, 4685, 4689, 4688, 4682, 4637, 4688, 4685, 4700, 4692, 3783, 3755, 3759, 3753};

    public final EditorFragment3 owner;

    @Override
    public Object invoke(Object param) {
        // The argument must be a ChainItem; any other type fails here with ClassCastException.
        ActionChainBuilder.ChainItem chainItem = (ActionChainBuilder.ChainItem) param;
        NodeRewriter.checkNotNullMessage(chainItem, decode(0, 10, 4665));
        chainItem.title = decode(10, 14, 2285);

        // The owner's context is read at each invoke, so the fragment must be able to supply it
        // when the item is configured.
        Context context = owner.Z();
        Object resourceHelper = ResourceHelper.INSTANCE;
        chainItem.icon = ResourceHelper.getDrawable(context, 2131165300);
        // Each call makes a fresh task, and each task reads the editor text only when it runs.
        chainItem.onClick(new ChooserDialogTask(owner));
        return Marker.INSTANCE;
    }

    /**
     * Holds the fragment that both the icon lookup and the chooser task use.
     */
    public SettingsTask(EditorFragment3 owner) {
        super(1);
        this.owner = owner;
    }

    // XOR-decodes a slice of ENCODED
    private static String decode(int start, int end, int key) {
        // Returns end - start chars, each ENCODED[start + i] XORed with key.
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (ENCODED[start + i] ^ key);
        }
        return new String(chars);
    }
}
