/*
 * A singleton that passes the paths chosen in the picker straight to the shared export task, which
 * does all further work.
 */
package app.filepicker;

import app.router.ExportTask;
import picker.Loader;

/**
 * The export folder picker's selection: the chosen folder goes to the export.
 */
public final class PickerCallback implements Loader {
    public static final PickerCallback INSTANCE = new PickerCallback();

    private PickerCallback() {}

    @Override
    public void load(String[] paths) {
        ExportTask.zeroTask.execute(paths);
    }
}
