// Stand-in for androidx.appcompat.widget.AppCompatCheckBox under its shrunk name, on the
// framework's CheckBox.
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class g_2 extends CheckBox {
    public g_2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
