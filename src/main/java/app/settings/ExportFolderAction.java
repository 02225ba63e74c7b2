/*
 * Click action that opens a folder picker rooted at the device's primary external storage
 * directory. It fills a CacheFiles with that directory and an errorCount of 1, then hands it to a
 * PickerDialog together with the activity. The dialog gets a decoded title and the shared
 * PickerCallback.INSTANCE as its selection listener before it is shown.
 */
package app.settings;

import android.os.Environment;

import java.io.File;
import java.util.Objects;

import app.cache.CacheFiles;
import picker.PickerDialog;
import app.filepicker.PickerCallback;
import app.lambda.Lambda;
import app.rewrite.NodeRewriter;
import app.text3.Action;
import app.util3.Marker;

import ma.dexter.ui.activity.MainActivity;

public final class ExportFolderAction extends Lambda implements Action {
    private static short[] encodedChars = {7627, 7625, 7640, 7657, 7636, 7640, 7625, 7646, 7618, 7629, 7616, 7679, 7640,
            7619, 7646, 7629, 7627, 7625, 7656, 7621, 7646, 7625, 7631, 7640, 7619, 7646, 7637, 7556, 7557, 5080, 5102,
            5095, 5102, 5096, 5119, 5035, 5098, 5035, 5101, 5092, 5095, 5103, 5102, 5113, 5035, 5119, 5092, 5035, 5102,
            5107, 5119, 5113, 5098, 5096, 5119, 5035, 5071, 5070, 5075, 5035, 5101, 5090, 5095, 5102, 5112, 5035, 5119,
            5092};
    public final MainActivity activity;

    public ExportFolderAction(MainActivity activity) {
        super(0);
        this.activity = activity;
    }

    /**
     * XORs each short of encodedChars in [start, end) with key; entries 0 to 28 feed the
     * null-check message and 29 to 67 the dialog title.
     */
    private static String decodeString(int start, int end, int key) {
        char[] r = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            char orig = (char) (encodedChars[start + i] ^ key);
            r[i] = orig;
        }
        return new String(r);
    }

    @Override
    public Object invoke() {
        MainActivity mv = this.activity;
        int state = MainActivity.state;
        // Throws NullPointerException here, before any dialog is built, if the action was created
        // without an activity.
        Objects.requireNonNull(mv);
        CacheFiles cacheFile = new CacheFiles();
        File dir = Environment.getExternalStorageDirectory();
        NodeRewriter.checkNotNullParam(dir, decodeString(0, 29, 7596));
        cacheFile.dataFile = dir;
        cacheFile.errorCount = 1;
        PickerDialog fpd = new PickerDialog(mv, cacheFile);
        fpd.setTitle(decodeString(29, 68, 5003));
        fpd.selectionListener = PickerCallback.INSTANCE;
        fpd.show();
        return Marker.INSTANCE;
    }
}
