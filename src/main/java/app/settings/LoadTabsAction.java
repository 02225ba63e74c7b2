/*
 * Configures a menu item whose click handler is a RemoveTabAction built from the stored activity
 * and tab. invoke null-checks the ChainItem through NodeRewriter and then sets a decoded title on
 * it.
 */
package app.settings;

import com.google.android.material.tabs.TabLayout;

import app.lambda.Lambda;
import app.rewrite.NodeRewriter;
import app.text3.Function1;
import app.util3.Marker;
import app.util8.ActionChainBuilder;

import ma.dexter.ui.activity.MainActivity;

public final class LoadTabsAction extends Lambda implements Function1 {
    private static short[] encodedChars = {1222, 1174, 1162, 1163, 1169, 1222, 1163, 1174, 1159, 1167, 5154, 5133, 5134,
            5138, 5124};
    public final MainActivity activity;
    public final TabLayout.f_2 tab;

    public LoadTabsAction(MainActivity activity, TabLayout.f_2 tab) {
        super(1);
        this.activity = activity;
        this.tab = tab;
    }

    /**
     * XORs encodedChars[start + i] with key for each i below end - start; entries 0 to 9 form the
     * check message and 10 to 14 the five-char title.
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
        NodeRewriter.checkNotNullMessage(item, decodeString(0, 10, 1250));
        item.title = decodeString(10, 15, 5217);
        item.onClick(new RemoveTabAction(this.activity, this.tab));
        return Marker.INSTANCE;
    }
}
