/*
 * Configures a menu item whose click handler is a ClearTabSelectionAction for the stored activity.
 * invoke null-checks the ChainItem via NodeRewriter and sets a decoded title.
 */
package app.settings;

import app.lambda.Lambda;
import app.rewrite.NodeRewriter;
import app.text3.Function1;
import app.util3.Marker;
import app.util8.ActionChainBuilder;

import ma.dexter.ui.activity.MainActivity;

public final class ResetTabAction extends Lambda implements Function1 {
    private static short[] encodedChars = {1640, 1592, 1572, 1573, 1599, 1640, 1573, 1592, 1577, 1569, 2187, 2212, 2215,
            2235, 2221, 2280, 2217, 2212, 2212};
    public final MainActivity activity;

    public ResetTabAction(MainActivity activity) {
        super(1);
        this.activity = activity;
    }

    /**
     * Returns the chars encodedChars[start + i] ^ key for each i below end - start; entries 0 to 9
     * make the check message and 10 to 18 the nine-char title.
     */
    private static String decodeString(int start, int end, int key) {
        char[] result = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            char original = (char) (encodedChars[start + i] ^ key);
            result[i] = original;
        }
        return new String(result);
    }

    @Override
    public Object invoke(Object x) {
        ActionChainBuilder.ChainItem item = (ActionChainBuilder.ChainItem) x;
        NodeRewriter.checkNotNullMessage(item, decodeString(0, 10, 1612));
        item.title = decodeString(10, 19, 2248);
        item.onClick(new ClearTabSelectionAction(this.activity));
        return Marker.INSTANCE;
    }
}
