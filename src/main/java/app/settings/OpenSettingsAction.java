/*
 * Zero-argument action that checks the hosting activity and a message for null, then starts an
 * activity from an intent whose action is decoded from the table, with an empty Uri, and returns
 * Marker.INSTANCE. SetupRequestAction attaches it as the click handler of a chain item.
 */
package app.settings;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.text3.Action;
import app.lambda.Lambda;
import ma.dexter.ui.activity.MainActivity;
import app.rewrite.NodeRewriter;
import app.util3.Marker;

public final class OpenSettingsAction extends Lambda implements Action {
    private static short[] encodedChars = new short[] {9213, 9201, 9200, 9194, 9211, 9190, 9194, 4679, 4672, 4702,
        8596, 8603, 8593, 8583, 8602, 8604, 8593, 8667, 8604, 8603, 8577, 8592, 8603,
        8577, 8667, 8596, 8598, 8577, 8604, 8602, 8603, 8667, 8611, 8636, 8624, 8610
     };

    /**
     * The activity is the Context used for both the null check and startActivity.
     */
    public final MainActivity activity;

    @Override
    public Object invoke() {
        Context context = this.activity;
        String message = decodeString(0, 7, 9118);
        NodeRewriter.checkNotNullMessage(context, message);
        String emptyMessage = decodeString(7, 10, 4658);
        NodeRewriter.checkNotNullMessage("", emptyMessage);
        Uri uri = Uri.parse("");
        // The intent carries the decoded action string and the empty Uri parsed above.
        context.startActivity(new Intent(decodeString(10, 36, 8693), uri));
        return Marker.INSTANCE;
    }

    public OpenSettingsAction(MainActivity activity) {
        super(0);
        this.activity = activity;
    }

    // Decodes an XOR-masked slice of the table.
    private static String decodeString(int start, int end, int key) {
        final char[] out = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            int n = encodedChars[start + i];
            out[i] = (char)(n ^ key);
        }
        return new String(out);
    }

}
