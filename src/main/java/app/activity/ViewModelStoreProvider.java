/*
 * Zero-argument action that fetches h() from the stored activity and passes it to
 * NodeRewriter.checkNotNullParam. That call also receives text built by decode from all 14 entries
 * of encodedKeys. The same object is then returned.
 */
package app.activity;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.a0_2;

import app.lambda.Lambda;
import app.rewrite.NodeRewriter;
import app.text3.Action;

public final class ViewModelStoreProvider extends Lambda implements Action {
    /**
     * Character table read only through decode, each entry XORed with a key.
     */
    private static short[] encodedKeys = {1314, 1341, 1329, 1315, 1305, 1339, 1328, 1329, 1336, 1287, 1312, 1339, 1318, 1329};
    public final ComponentActivity activity;

    public ViewModelStoreProvider(ComponentActivity componentActivity) {
        super(0);
        this.activity = componentActivity;
    }

    @Override // app.text3.Action
    public Object invoke() {
        a0_2 h = this.activity.h();
        // The check runs before the return, so the value is passed through it before reaching any
        // caller.
        NodeRewriter.checkNotNullParam(h, decode(0, 14, 1364));
        return h;
    }

    // XOR-decodes the given range of encodedKeys
    private static String decode(int i, int i2, int i3) {
        // Builds i2 - i characters, each an entry of encodedKeys from index i onward XORed with
        // i3.
        char[] cArr = new char[i2 - i];
        for (int i4 = 0; i4 < i2 - i; i4++) {
            cArr[i4] = (char) (encodedKeys[i + i4] ^ i3);
        }
        return new String(cArr);
    }
}
