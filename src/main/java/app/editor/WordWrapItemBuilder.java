package app.editor;

import android.content.Context;

import app.checklist.CheckItem;
import app.resources.ResourceHelper;
import app.rewrite.NodeRewriter;
import app.lambda.Lambda;
import app.text3.Function1;
import app.util3.Marker;

/**
 * Builds the word-wrap check item. Its initial checked state is copied from the editor's C at
 * build time, so each rebuilt menu shows the current setting.
 */
public final class WordWrapItemBuilder extends Lambda implements Function1 {

    public final EditorFragment fragment;

    @Override
    public Object invoke(Object p1) {
        CheckItem item = (CheckItem) p1;
        NodeRewriter.checkNotNullMessage(item, decode(0, 19, 4475));

        String title = decode(19, 32, 7277);
        String paramName = decode(32, 39, 7999);
        NodeRewriter.checkNotNullMessage(title, paramName);
        item.title = title;
        Context ctx = fragment.Z();
        item.icon = ResourceHelper.getDrawable(ctx, 2131165301);
        // This is a snapshot only. Later changes reach the editor through the toggle, not through
        // this field.
        item.checked = fragment.getEditor().C;
        WordWrapToggle toggle = new WordWrapToggle(fragment);
        // The same name is reused for the title and toggle checks, so a failure message cannot
        // tell them apart.
        NodeRewriter.checkNotNullMessage(toggle, paramName);
        item.onCheckedChange = toggle;

        return Marker.INSTANCE;
    }

    public WordWrapItemBuilder(EditorFragment fragment) {
        super(1);

        this.fragment = fragment;
    }

    private static short[] encodedStrings = {4447, 4367, 4371, 4370, 4360, 4447, 4376, 4371, 4382, 4376, 4368, 4378, 4377, 4375, 4382, 4402, 4367, 4382, 4374, 6728, 6697, 6727, 6700, 6730, 6700, 7245, 6730, 6697, 6702, 6697, 6696, 6724, 7939, 8012, 8026, 8011, 7954, 7936, 7937};

    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (key ^ encodedStrings[start + i]);
        }
        return new String(chars);
    }

}
