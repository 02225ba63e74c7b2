/*
 * Callback for the save path of EditorFragment3, receiving a TextParser.ParseResult. On success
 * with a value, that ClassDef replaces the same-typed entry in the first ComponentCache registry
 * that knows its type name, or is appended there. The editor text is then parsed again and stored
 * in ComponentCache.entries under a CacheKey made from the unquoted type and the class. A short
 * message follows through ByteReader. Otherwise an alert shows the parse result's message.
 */
package app.editor;

import android.app.ProgressDialog;
import android.content.Context;

import androidx.appcompat.app.AlertController;

import app.activity.ComponentCache;
import app.checklist.ParserPatterns;
import com.android.tools.smali.dexlib2.iface.ClassDef;
import app.format2.ItemList;
import app.text3.Function1;
import app.lambda.Lambda;
import app.model5.ParsedDocument;
import app.parse2.TextParser;
import app.registry.ComponentRegistry;
import app.rewrite.NodeRewriter;
import app.text2.CacheKey;
import app.util3.ByteReader;
import app.util3.Marker;
import ui.dialog.RoundedAlertDialog;

import java.util.Iterator;
import java.util.List;

public final class SaveResultHandler
        extends Lambda
        implements Function1 {

    private static short[] encoded = {5897, 5908, 8929, 8942, 8931, 8945, 8945, 8902, 8935, 8932, 8918, 8941, 8912, 8935,
            8946, 8942, 8931, 8929, 8935, 6598, 6601, 6596, 6614, 6614, 6625, 6592, 6595, 6641, 6602, 6647, 6592, 6613,
            6601, 6596, 6598, 6592, 6539, 6609, 6620, 6613, 6592, 6259, 6268, 6257, 6243, 6243, 6228, 6261, 6262, 6212,
            6271, 6225, 6260, 6260, 7711, 7682, 7768, 7680, 7703, 7706, 7683, 7699, 7768, 7682, 7695, 7686, 7699, 5652,
            5656, 5651, 5650, 5682, 5651, 5662, 5635, 5656, 5637, 5721, 5635, 5650, 5647, 5635, 5721, 5635, 5656, 5668,
            5635, 5637, 5662, 5657, 5648, 5727, 5726, 9381, 9380, 9401, 9346, 9389, 9376, 9394, 9394, 9352, 9397, 9380,
            9388, 4393, 4407, 4411, 4406, 4403, 4377, 4405, 4414, 4415, 1844, 1810, 1796, 1796, 1794, 1812, 1812, 3631,
            3623, 3633, 3633, 3619, 3621, 3623, 4380, 4395, 4395, 4406, 4395};

    public final ProgressDialog dialog;
    /**
     * Source of the editor text and of the alert's context.
     */
    public final EditorFragment3 fragment;

    public SaveResultHandler(ProgressDialog progressDialog, EditorFragment3 fragment) {
        super(1);
        this.dialog = progressDialog;
        this.fragment = fragment;
    }

    @Override
    public Object invoke(Object arg) {
        String message;
        TextParser.ParseResult result = (TextParser.ParseResult) arg;
        NodeRewriter.checkNotNullMessage(result, SaveResultHandler.decode(0, 2, 5984));
        this.dialog.dismiss();
        // Both conditions must hold. A successful result with a null value takes the else branch
        // and shows result.message.
        if ((result.success) && result.value != null) {
            // The value is cast to ClassDef below; any other type throws ClassCastException.
            Object value = result.value;
            ComponentCache cache = ComponentCache.INSTANCE;

            ItemList registries = ComponentCache.lock;
            NodeRewriter.checkNotNullMessage(((ClassDef) value), SaveResultHandler.decode(2, 19, 8834));
            // Registries are tried in list order, and the loop breaks after the first one that
            // recognises the name, so at most one registry changes. If none recognises it, no
            // registry changes.
            for (Object registry : ((List) registries.items)) {
                String name = ((ClassDef) value).getType();
                NodeRewriter.checkNotNullParam(name, SaveResultHandler.decode(19, 41, 6565));
                if (((ComponentRegistry) registry).findByName(name) != null) {
                    NodeRewriter.checkNotNullMessage(((ClassDef) value), SaveResultHandler.decode(41, 54, 6160));
                    Iterator<ClassDef> entryIterator = ((ComponentRegistry) registry).entries.iterator();
                    // found stays -1 until an entry with the same type string is seen; position
                    // counts the entries already passed.
                    int found = -1;
                    int position = 0;
                    while ((entryIterator.hasNext())) {
                        if (NodeRewriter.nullSafeEquals(entryIterator.next().getType(), ((ClassDef) value).getType())) {
                            found = position;
                            break;
                        }
                        ++position;
                    }

                    List<ClassDef> entries = ((ComponentRegistry) registry).entries;
                    // Example: entries typed La;, Lb;, Lc; and a value typed Lb; give found 1, so
                    // entry 1 is replaced. A value typed Ld; leaves found at -1 and is appended,
                    // making four entries.
                    if (found == -1) {
                        entries.add(((ClassDef) value));
                    } else {
                        entries.set(found, ((ClassDef) value));
                    }
                    break;
                }
            }

            ComponentCache cacheInstance = ComponentCache.INSTANCE;
            String memberLabel = ((ClassDef) value).getType();
            NodeRewriter.checkNotNullParam(memberLabel, SaveResultHandler.decode(54, 67, 7798));
            String label = ParserPatterns.unquote(memberLabel);
            // The key pairs the unquoted type string with the class itself.
            CacheKey cacheKey = new CacheKey(label, ((ClassDef) value));
            // Read now, when the result arrives, not the copy onReset sent. Edits made while the
            // task ran therefore go into the cache.
            String text = this.fragment.getEditor().getText().toString();
            NodeRewriter.checkNotNullParam(text, SaveResultHandler.decode(67, 93, 5751));
            NodeRewriter.checkNotNullMessage(cacheKey, SaveResultHandler.decode(93, 105, 9409));
            NodeRewriter.checkNotNullMessage(text, SaveResultHandler.decode(105, 114, 4442));
            ComponentCache.entries.put(cacheKey, ParsedDocument.parse(text));
            message = SaveResultHandler.decode(114, 121, 1895);
            NodeRewriter.checkNotNullMessage(message, SaveResultHandler.decode(121, 128, 3650));
            ByteReader.showMessage(message, 0, 2);
        } else {
            // Failure path: a fixed title, with result.message as the body.
            Context context = this.fragment.Z();
            androidx.appcompat.app.b_2.a_2 builder = new RoundedAlertDialog(context);
            AlertController.b_2 params = builder.a;
            params.d = SaveResultHandler.decode(128, 133, 4441);
            params.f = result.message;
            builder.b();
        }
        return Marker.INSTANCE;
    }

    // XOR-decodes the slice [start, end) of the encoded table
    private static String decode(int start, int end, int key) {

        // Length is end minus start. For example, start 128 and end 133 give five characters, each
        // encoded[start+i] XOR key.
        int length = end - start;
        char[] chars = new char[length];
        for (int index = 0; index < end - start; ++index) {
            chars[index] = (char) (encoded[start + index] ^ key);
        }
        return new String(chars);
    }
}
