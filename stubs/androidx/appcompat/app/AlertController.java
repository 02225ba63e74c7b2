// Stand-in for androidx.appcompat.app.AlertController: only its nested b_2, the AlertParams that
// a dialog builder fills (a context, d title, f message, h items, j item click listener).
package androidx.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;

public class AlertController {

    public static class b_2 {
        public final Context a;
        public CharSequence d;
        public CharSequence f;
        public CharSequence[] h;
        public DialogInterface.OnClickListener j;

        public b_2(Context context) {
            this.a = context;
        }
    }
}
