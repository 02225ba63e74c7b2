package app.editor;

import android.content.Context;

import app.resources.ResourceHelper;
import app.rewrite.NodeRewriter;
import app.lambda.Lambda;
import app.text3.Function1;
import app.util3.Marker;
import app.util8.ActionChainBuilder;

/**
 * Fills in one toolbar item: a label, an icon and a click action. The icon is loaded through Z()
 * at build time, so the menu must be built while the fragment can supply Z().
 */
public final class ToolbarIconConfigurator extends Lambda implements Function1 {

    public final EditorFragment fragment;

    @Override
    public Object invoke(Object p1) {
        ActionChainBuilder.ChainItem groupItem = (ActionChainBuilder.ChainItem) p1;
        NodeRewriter.checkNotNullMessage(groupItem, decode(0, 10, 5989));

        groupItem.title = decode(10, 13, 561);

        Context ctx = fragment.Z();
        groupItem.icon = ResourceHelper.getDrawable(ctx, 2131165298);
        // Every click creates its own action mode through ShowActionModeAction.
        groupItem.onClick(new ShowActionModeAction(fragment));

        return Marker.INSTANCE;
    }

    public ToolbarIconConfigurator(EditorFragment fragment) {
        super(1);

        this.fragment = fragment;
    }

    private static short[] encodedStrings = {5953, 5905, 5901, 5900, 5910, 5953, 5900, 5905, 5888, 5896, 1049, 1052, 1050};

    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (key ^ encodedStrings[start + i]);
        }
        return new String(chars);
    }

}
