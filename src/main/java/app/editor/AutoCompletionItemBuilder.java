package app.editor;

import android.content.Context;

import app.checklist.CheckItem;
import app.resources.ResourceHelper;
import app.rewrite.NodeRewriter;
import app.lambda.Lambda;
import app.text3.Function1;
import app.util3.Marker;

/**
 * Builds the auto-completion check item. Its initial checked state is copied from the editor's J
 * at build time, so each rebuilt menu shows the current setting.
 */
public final class AutoCompletionItemBuilder extends Lambda implements Function1 {

    public final EditorFragment fragment;

    @Override
    public Object invoke(Object p1) {
        CheckItem item = (CheckItem) p1;
        NodeRewriter.checkNotNullMessage(item, decode(0, 19, 9462));

        String title = decode(19, 31, 1858);
        String paramName = decode(31, 38, 6562);
        NodeRewriter.checkNotNullMessage(title, paramName);
        item.title = title;
        Context ctx = fragment.Z();
        item.icon = ResourceHelper.getDrawable(ctx, 2131165293);
        // This is a snapshot only. Later changes reach the editor through the toggle, not through
        // this field.
        item.checked = fragment.getEditor().J;
        AutoCompletionToggle toggle = new AutoCompletionToggle(fragment);
        // The same name is reused for the title and toggle checks, so a failure message cannot
        // tell them apart.
        NodeRewriter.checkNotNullMessage(toggle, paramName);
        item.onCheckedChange = toggle;

        return Marker.INSTANCE;
    }

    public AutoCompletionItemBuilder(EditorFragment fragment) {
        super(1);

        this.fragment = fragment;
    }

    private static short[] encodedStrings = {9426, 9346, 9374, 9375, 9349, 9426, 9365, 9374, 9363, 9365, 9373, 9367, 9364, 9370, 9363, 9407, 9346, 9363, 9371, 359, 257, 263, 357, 262, 1890, 360, 262, 256, 357, 356, 264, 6558, 6609, 6599, 6614, 6543, 6557, 6556};

    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (key ^ encodedStrings[start + i]);
        }
        return new String(chars);
    }

}
