/*
 * Shows a full-screen file list that starts at the properties' dataFile folder, or at "/" when
 * that is missing. Tapping a folder opens it, and tapping a file clicks its check box. The marked
 * paths live as keys in the static CacheRegistry.cache. That map is reset when the dialog is
 * created, selected from or cancelled, so marks never carry over between pickers. The select
 * button copies the keys, dismisses, and passes them to selectionListener.
 */
package picker;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import app.cache.CacheEntry;
import app.cache.CacheFiles;
import app.cache.CacheRegistry;
import app.files.ui.EntryAdapter;
import app.filesystem.ExtensionFilter;
import app.filesystem.FileLister;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The file picker: lists a folder from the properties' root (dataFile), goes into folders, marks
 * files or folders (entries by extension, loadCount 0 single or 1 multiple, errorCount 0 files or
 * 1 folders) and hands the marked paths to selectionListener.
 */
public class PickerDialog extends Dialog implements AdapterView.OnItemClickListener {

    /** What the list's check boxes tell of a change: the dialog whose select button they update. */
    public static final class SelectionListener {
        /**
         * The adapter's check boxes reach this dialog through this reference.
         */
        public final PickerDialog dialog;

        public SelectionListener(PickerDialog dialog) {
            this.dialog = dialog;
        }
    }

    public final Context context;
    public final CacheFiles properties;
    public EntryAdapter adapter;
    public Button selectButton;
    public String buttonLabel;
    public Loader selectionListener;
    /**
     * Kept so a title set before the layout exists is still applied in onCreate.
     */
    private CharSequence title;
    private TextView pathView;
    private final ArrayList<CacheEntry> entries = new ArrayList<>();
    /**
     * The folder last passed to open; null until onCreate has run.
     */
    private File current;

    public PickerDialog(Context context, CacheFiles properties) {
        super(context);
        this.context = context;
        this.properties = properties;
        // Done in the constructor because a window feature must be requested before the content
        // view is set in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void setTitle(CharSequence title) {
        this.title = title;
        // Before the layout is set the view is not found; only the stored title changes, and
        // onCreate applies it.
        View view = findViewById(ma.dexter.R.id.picker_title);
        if (view != null) ((TextView) view).setText(title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ma.dexter.R.layout.dialog_picker);
        // Makes the dialog fill the screen instead of wrapping its content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ((TextView) findViewById(ma.dexter.R.id.picker_title)).setText(title);
        pathView = findViewById(ma.dexter.R.id.picker_path);
        selectButton = findViewById(ma.dexter.R.id.picker_select);
        buttonLabel = context.getResources().getString(ma.dexter.R.string.picker_select);
        // Starts disabled; nothing is marked yet.
        selectButton.setEnabled(false);
        adapter = new EntryAdapter(context, entries, properties);
        // Gives the adapter's check boxes a way back to this dialog and its select button.
        adapter.listener = new SelectionListener(this);
        ListView list = findViewById(ma.dexter.R.id.picker_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        selectButton.setOnClickListener(v -> {
            // The keys are copied first so they survive the map being replaced on the next line.
            String[] paths = CacheRegistry.cache.keySet().toArray(new String[0]);
            // Cleared before dismiss so a later picker starts with nothing marked.
            CacheRegistry.cache = new HashMap<>();
            dismiss();
            // Called after dismissal; with no listener set, the chosen paths are dropped.
            if (selectionListener != null) selectionListener.load(paths);
        });
        findViewById(ma.dexter.R.id.picker_cancel).setOnClickListener(v -> cancel());
        // Cancelling by button, back key or outside touch also drops every mark.
        setOnCancelListener(d -> CacheRegistry.cache = new HashMap<>());
        // Clears marks left from an earlier picker, since the map is static.
        CacheRegistry.cache = new HashMap<>();
        File root = properties.dataFile;
        // Falls back to "/" when dataFile is null or not a directory.
        open(root != null && root.isDirectory() ? root : new File("/"));
    }

    /** Lists a folder: its parent first (unless it is the root), then its entries, folders first. */
    private void open(File folder) {
        // Set before listing so getCurrentFolder reports the folder being shown.
        current = folder;
        entries.clear();
        File root = properties.dataFile;
        File parent = folder.getParentFile();
        // No ".." entry at the filesystem root or at dataFile. With root /sdcard, opening /sdcard
        // shows none, while /sdcard/Download gets ".." pointing to /sdcard. With no root, every
        // folder that has a parent gets one.
        if (parent != null && (root == null || !folder.equals(root))) {
            CacheEntry up = new CacheEntry();
            up.name = "..";
            up.directory = true;
            up.path = parent.getAbsolutePath();
            up.timestamp = parent.lastModified();
            entries.add(up);
        }
        // Entries are filtered by an ExtensionFilter built from the same properties.
        ArrayList<CacheEntry> listed = FileLister.listSortedFiles(new ArrayList<>(), folder, new ExtensionFilter(properties));
        entries.addAll(listed);
        pathView.setText(folder.getAbsolutePath());
        // Without this the ListView keeps drawing the old folder.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes entries directly, which holds because the list has no header rows.
        CacheEntry entry = entries.get(position);
        if (entry.directory) {
            File folder = new File(entry.path);
            // Unreadable folders are ignored without a message.
            if (folder.canRead()) open(folder);
        } else {
            View check = view.findViewById(ma.dexter.R.id.picker_item_check);
            // Clicks the file's check box, so its own handler marks the path; hidden check boxes
            // leave files unmarkable.
            if (check != null && check.getVisibility() == View.VISIBLE) check.performClick();
        }
    }

    /** The folder shown now. */
    public File getCurrentFolder() {
        // Null before onCreate has opened a folder.
        return current;
    }
}
