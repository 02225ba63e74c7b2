// Stand-in for androidx.appcompat.app.AlertDialog under its shrunk name, on the framework's
// AlertDialog; its builder is a_2 (a the params, a() create, b() show).
package androidx.appcompat.app;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class b_2 extends android.app.AlertDialog {

    protected b_2(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class a_2 {
        public final AlertController.b_2 a;
        private final int theme;

        public a_2(Context context) {
            this(context, 0);
        }

        public a_2(Context context, int themeResId) {
            this.a = new AlertController.b_2(context);
            this.theme = themeResId;
        }

        /** Builds the dialog from the params: title, message, and the items as a tappable list. */
        public b_2 a() {
            b_2 dialog = new b_2(a.a, theme);
            if (a.d != null) dialog.setTitle(a.d);
            if (a.f != null) dialog.setMessage(a.f);
            if (a.h != null) {
                ListView list = new ListView(a.a);
                // AppCompat lists items with its own dialog row layout and style, not this plain
                // platform row.
                list.setAdapter(new ArrayAdapter<>(a.a, android.R.layout.simple_list_item_1, a.h));
                list.setOnItemClickListener((parent, view, position, id) -> {
                    if (a.j != null) a.j.onClick(dialog, position);
                    dialog.dismiss();
                });
                dialog.setView(list);
            }
            return dialog;
        }

        public b_2 b() {
            b_2 dialog = a();
            dialog.show();
            return dialog;
        }
    }
}
