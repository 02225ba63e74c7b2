/*
 * Single-argument action applied to an ActionChainBuilder.ChainItem: after a null check it sets
 * the item's title from decoded text and installs an OpenSettingsAction for the same activity as
 * its click handler, returning Marker.INSTANCE.
 */
package app.settings;

import app.util8.ActionChainBuilder;
import app.text3.Function1;
import app.lambda.Lambda;
import ma.dexter.ui.activity.MainActivity;
import app.rewrite.NodeRewriter;
import app.util3.Marker;

public final class SetupRequestAction extends Lambda implements Function1 {
    private static short[] encodedChars = new short[] {56, 104, 116, 117, 111, 56, 117, 104, 121, 113, 1393, 1298,
        1299, 1377, 1310, 1383, 876, 886, 1391, 1406, 1401, 886, 1393, 1298, 1403, 1308, -9365,
        -8872, -9365, -8199, -9365, -8205
     };

    public final MainActivity activity;

    @Override
    public Object invoke(Object receiver) {
        ActionChainBuilder.ChainItem item = (ActionChainBuilder.ChainItem) receiver;
        // A receiver of another type fails at the cast above with ClassCastException before this
        // null check.
        NodeRewriter.checkNotNullMessage(item, decodeString(0, 10, 28));
        item.title = decodeString(10, 32, 854);
        // The same activity is passed on, so the click opens the new activity from it.
        item.onClick(new OpenSettingsAction(this.activity));
        return Marker.INSTANCE;
    }

    public SetupRequestAction(MainActivity activity) {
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
