package app.editor;

import app.checklist.CheckItemBinder;
import app.rewrite.NodeRewriter;
import app.lambda.Lambda;
import app.text3.Function1;
import app.util3.Marker;
import app.util8.ActionChainBuilder;

/**
 * Builds one settings group by binding a word-wrap check item into the given config. Each invoke
 * creates its own WordWrapItemBuilder, so no item state is shared between menus.
 */
public final class SettingsGroupBuilder extends Lambda implements Function1 {

    public final EditorFragment fragment;

    @Override
    public Object invoke(Object p1) {
        // Throws ClassCastException unless the argument is an ItemBuilderConfig.
        ActionChainBuilder.ItemBuilderConfig groupItem = (ActionChainBuilder.ItemBuilderConfig) p1;
        NodeRewriter.checkNotNullMessage(groupItem, decode(0, 16, 9920));

        WordWrapItemBuilder builderConfig = new WordWrapItemBuilder(fragment);
        CheckItemBinder.bind(groupItem, (Function1) builderConfig);

        return Marker.INSTANCE;
    }

    public SettingsGroupBuilder(EditorFragment fragment) {
        super(1);

        this.fragment = fragment;
    }

    private static short[] encodedStrings = {9956, 9908, 9896, 9897, 9907, 9956, 9891, 9909, 9907, 9908, 9903, 9901, 9865, 9908, 9893, 9901};

    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (key ^ encodedStrings[start + i]);
        }
        return new String(chars);
    }

}
