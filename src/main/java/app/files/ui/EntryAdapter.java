/*
 * Backs a list view with one row per CacheEntry and reuses recycled rows. Each getView sets the
 * row's name and icon and decides whether the check box shows. It sets the box's checked state by
 * whether CacheRegistry.cache holds the entry's path. It then attaches a fresh CheckListener, so a
 * reused row never reports to the entry it showed before. The listener writes the box's state into
 * the entry's pinned flag.
 */
package app.files.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.cache.CacheEntry;
import app.cache.CacheFiles;
import app.cache.CacheRegistry;
import com.github.angads25.filepicker.widget.MaterialCheckbox;
import ui.filepicker.CheckboxClickListener;

import java.util.List;

/**
 * The file picker's rows: name, a folder or file mark, and a check box where the entry can be
 * chosen (files, folders or both, by the properties' errorCount).
 */
public class EntryAdapter extends BaseAdapter {

    /** What a row's check box changes: its entry, in this adapter. */
    public static final class CheckListener implements MaterialCheckbox.OnCheckedChangedListener {
        public final CacheEntry entry;
        public final EntryAdapter adapter;

        public CheckListener(CacheEntry entry, EntryAdapter adapter) {
            this.entry = entry;
            this.adapter = adapter;
        }

        @Override
        public void onCheckedChanged(MaterialCheckbox checkbox, boolean isChecked) {
            // Sets pinned on the entry object that the adapter's list also holds, so the list sees
            // the change directly.
            entry.pinned = isChecked;
        }
    }

    public final Context context;
    public final List<CacheEntry> entries;
    public final CacheFiles properties;
    public Object listener;

    public EntryAdapter(Context context, List<CacheEntry> entries, CacheFiles properties) {
        this.context = context;
        this.entries = entries;
        this.properties = properties;
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public CacheEntry getItem(int position) {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so they shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row still shows its earlier entry, so every view below must be set again on
        // each call.
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(ma.dexter.R.layout.picker_item, parent, false);
        CacheEntry entry = entries.get(position);
        ((TextView) row.findViewById(ma.dexter.R.id.picker_item_name)).setText(entry.name);
        ((ImageView) row.findViewById(ma.dexter.R.id.picker_item_icon))
                .setImageResource(entry.directory ? ma.dexter.R.drawable.ic_folder : ma.dexter.R.drawable.ic_file);
        MaterialCheckbox checkbox = row.findViewById(ma.dexter.R.id.picker_item_check);
        // errorCount acts as a mode here: 2 allows both kinds, 1 only folders, and any other value
        // only files; e.g. with 1, a file row gets no box.
        int type = properties.errorCount;
        // The ".." parent row can never be chosen, whatever the mode.
        boolean selectable = !"..".equals(entry.name)
                && (type == 2 || (type == 1) == entry.directory);
        // INVISIBLE rather than GONE keeps the row layout the same whether or not the box shows.
        checkbox.setVisibility(selectable ? View.VISIBLE : View.INVISIBLE);
        checkbox.setChecked(CacheRegistry.cache.containsKey(entry.path));
        // Replaced on every bind, so a recycled box reports to the entry it now shows.
        checkbox.l = new CheckListener(entry, this);
        checkbox.setOnClickListener(new CheckboxClickListener(checkbox));
        return row;
    }
}
