/*
 * Configures one menu item. invoke null-checks the ChainItem through NodeRewriter, sets its title
 * from a decoded slice of encodedChars, and attaches a SelectTabAction built from the stored
 * activity and tab as its click handler.
 */
package app.settings;

import com.google.android.material.tabs.TabLayout;

import app.lambda.Lambda;
import app.rewrite.NodeRewriter;
import app.text3.Function1;
import app.util3.Marker;
import app.util8.ActionChainBuilder;

import ma.dexter.ui.activity.MainActivity;

public final class CreateTabsAction extends Lambda implements Function1 {
    private static short[] encodedChars = {6896, 6816, 6844, 6845, 6823, 6896, 6845, 6816, 6833, 6841, 5619, 5596, 5599,
            5571, 5589, 5520, 5599, 5572, 5592, 5589, 5570, 5571};
    public final MainActivity activity;
    public final TabLayout.f_2 tab;

    public CreateTabsAction(MainActivity activity, TabLayout.f_2 tab) {
        super(1);
        this.activity = activity;
        this.tab = tab;
    }

    /**
     * Maps each i below end - start to (char) (encodedChars[start + i] ^ key); the check message
     * uses entries 0 to 9 and the title entries 10 to 21 of the 22-entry table.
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
        NodeRewriter.checkNotNullMessage(item, decodeString(0, 10, 6868));
        item.title = decodeString(10, 22, 5552);
        item.onClick(new SelectTabAction(this.activity, this.tab));
        return Marker.INSTANCE;
    }
}
