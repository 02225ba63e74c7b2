/*
 * Single-argument action applied to an ActionChainBuilder.ChainList: after a null check it sets
 * the list title from decoded text and adds one item built by SetupRequestAction, forming a chain
 * of list, item and click action that ends in OpenSettingsAction.
 */
package app.settings;

import app.util8.ActionChainBuilder;
import app.text3.Function1;
import app.lambda.Lambda;
import ma.dexter.ui.activity.MainActivity;
import app.rewrite.NodeRewriter;
import app.util3.Marker;

public final class SetupRequestStepAction extends Lambda implements Function1 {
    private static short[] encodedChars = new short[]{5196, 5148, 5120, 5121, 5147, 5196, 5147, 5133, 5131, 5148, 5121, 5127, 5126, 3329, 3428, 3432};

    public final MainActivity activity;

    @Override
    public Object invoke(Object receiver) {
        ActionChainBuilder.ChainList list = (ActionChainBuilder.ChainList) receiver;
        NodeRewriter.checkNotNullMessage(list, decodeString(0, 13, 5224));
        list.title = decodeString(13, 16, 2860);
        // The item action keeps the activity so its click handler can start the new activity from
        // it.
        list.item(new SetupRequestAction(this.activity));
        return Marker.INSTANCE;
    }

    public SetupRequestStepAction(MainActivity activity) {
        super(1);
        this.activity = activity;
    }

    // Decodes an XOR-masked slice of the table.
    private static String decodeString(int start, int end, int key) {
        final char[] out = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            int n = encodedChars[start + i];
            out[i] = (char)(n ^ key);
        }
        return new String(out);
    }
}
