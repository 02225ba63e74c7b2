package app.editor;

import app.checklist.CheckItemBinder;
import app.rewrite.NodeRewriter;
import app.lambda.Lambda;
import app.text3.Function1;
import app.util3.Marker;
import app.util8.ActionChainBuilder;

/**
 * Builds the settings section. Items are added in this order: the toolbar item, the word-wrap
 * group, then the auto-completion group.
 */
public final class EditorSettingsBuilder extends Lambda implements Function1 {

    public final EditorFragment fragment;

    @Override
    public Object invoke(Object p1) {
        ActionChainBuilder.ChainList customConfig = (ActionChainBuilder.ChainList) p1;
        NodeRewriter.checkNotNullMessage(customConfig, decode(0, 13, 7414));

        customConfig.title = decode(13, 19, 4474);
        customConfig.item(new ToolbarIconConfigurator(fragment));
        SettingsGroupBuilder groupConfig = new SettingsGroupBuilder(fragment);
        NodeRewriter.checkNotNullMessage(groupConfig, decode(19, 23, 7866));

        // The word-wrap group is filled by running SettingsGroupBuilder on a fresh config. That
        // does the same bind that the auto-completion group does directly below.
        ActionChainBuilder.ItemBuilderConfig groupItem = new ActionChainBuilder.ItemBuilderConfig();
        groupConfig.invoke(groupItem);
        // Each group config is added only after it has been filled in.
        customConfig.items.add(groupItem);
        EditorFragment fragment2 = fragment;
        ActionChainBuilder.ItemBuilderConfig groupItem2 = new ActionChainBuilder.ItemBuilderConfig();
        NodeRewriter.checkNotNullMessage(groupItem2, decode(23, 39, 6683));

        AutoCompletionItemBuilder builderConfig2 = new AutoCompletionItemBuilder(fragment2);
        CheckItemBinder.bind(groupItem2, (Function1) builderConfig2);
        customConfig.items.add(groupItem2);

        return Marker.INSTANCE;
    }

    public EditorSettingsBuilder(EditorFragment fragment) {
        super(1);

        this.fragment = fragment;
    }

    private static short[] encodedStrings = {7378, 7298, 7326, 7327, 7301, 7378, 7301, 7315, 7317, 7298, 7327, 7321, 7320, 4415, 4382, 4371, 4366, 4373, 4360, 7891, 7892, 7891, 7886, 6719, 6767, 6771, 6770, 6760, 6719, 6776, 6766, 6760, 6767, 6772, 6774, 6738, 6767, 6782, 6774};

    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (key ^ encodedStrings[start + i]);
        }
        return new String(chars);
    }

}
