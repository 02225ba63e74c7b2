/*
 * Section builder that adds exactly one item, an ExportTabAction for the stored activity, to the
 * ChainList it is invoked with, after checking that list through NodeRewriter.
 */
package app.settings;

import app.lambda.Lambda;
import app.rewrite.NodeRewriter;
import app.text3.Function1;
import app.util3.Marker;
import app.util8.ActionChainBuilder;

import ma.dexter.ui.activity.MainActivity;

public final class ExportTabsAction extends Lambda implements Function1 {
    private static short[] encodedChars = {1388, 1340, 1312, 1313, 1339, 1388, 1339, 1325, 1323, 1340, 1313, 1319, 1318};
    public final MainActivity activity;

    public ExportTabsAction(MainActivity activity) {
        super(1);
        this.activity = activity;
    }

    /**
     * Produces end - start chars by XORing encodedChars entries with key; the only call reads the
     * whole 13-entry table.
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
        ActionChainBuilder.ChainList list = (ActionChainBuilder.ChainList) x;
        NodeRewriter.checkNotNullMessage(list, decodeString(0, 13, 1352));
        list.item(new ExportTabAction(this.activity));
        return Marker.INSTANCE;
    }
}
