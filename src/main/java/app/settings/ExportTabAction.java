/*
 * Configures the single item of the export section. After a NodeRewriter null check on the
 * ChainItem, it sets a decoded title and makes an ExportFolderAction for the same activity its
 * click handler.
 */
package app.settings;

import app.lambda.Lambda;
import app.rewrite.NodeRewriter;
import app.text3.Function1;
import app.util3.Marker;
import app.util8.ActionChainBuilder;

import ma.dexter.ui.activity.MainActivity;

public final class ExportTabAction extends Lambda implements Function1 {
    private static short[] encodedChars = {501, 421, 441, 440, 418, 501, 440, 421, 436, 444, 9104, 9094, 9119, 9115,
            9092, 9106, 9113, 9621, 9713, 9680, 9677};
    public final MainActivity activity;

    public ExportTabAction(MainActivity activity) {
        super(1);
        this.activity = activity;
    }

    /**
     * Each output char is encodedChars[start + i] XOR key; entries 0 to 9 give the check message
     * and 10 to 20 the title.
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
        NodeRewriter.checkNotNullMessage(item, decodeString(0, 10, 465));
        item.title = decodeString(10, 21, 9653);
        item.onClick(new ExportFolderAction(this.activity));
        return Marker.INSTANCE;
    }
}
