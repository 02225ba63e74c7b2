/*
 * Fills one menu section for a tab. Given the ChainList that ActionChainBuilder passes in, it adds
 * three items in a fixed order: LoadTabsAction, CreateTabsAction and ResetTabAction. Each item is
 * built from the stored activity and tab.
 */
package app.settings;

import com.google.android.material.tabs.TabLayout;

import app.lambda.Lambda;
import app.rewrite.NodeRewriter;
import app.text3.Function1;
import app.util3.Marker;
import app.util8.ActionChainBuilder;

import ma.dexter.ui.activity.MainActivity;

public final class BuildTabsAction extends Lambda implements Function1 {
    private static short[] encodedChars = {7030, 6950, 6970, 6971, 6945, 7030, 6945, 6967, 6961, 6950, 6971, 6973, 6972};
    public final MainActivity activity;
    public final TabLayout.f_2 tab;

    public BuildTabsAction(MainActivity activity, TabLayout.f_2 tab) {
        super(1);
        this.activity = activity;
        this.tab = tab;
    }

    /**
     * Returns end - start chars, each the short at encodedChars[start + i] XORed with key; start
     * and end must lie inside the 13-entry table.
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
        NodeRewriter.checkNotNullMessage(list, decodeString(0, 13, 6994));
        list.item(new LoadTabsAction(this.activity, this.tab));
        list.item(new CreateTabsAction(this.activity, this.tab));
        list.item(new ResetTabAction(this.activity));
        return Marker.INSTANCE;
    }
}
