/*
 * Click action that deletes the entry at the tab's d index from the view model's items and
 * republishes the list.
 */
package app.settings;

import com.google.android.material.tabs.TabLayout;

import app.lambda.Lambda;
import app.items.ListItem;
import app.text3.Action;
import app.util3.Marker;
import app.viewmodel.TagListViewModel;

import java.util.List;

import ma.dexter.ui.activity.MainActivity;

public final class RemoveTabAction extends Lambda implements Action {
    public final MainActivity activity;
    public final TabLayout.f_2 tab;

    public RemoveTabAction(MainActivity activity, TabLayout.f_2 tab) {
        super(0);
        this.activity = activity;
        this.tab = tab;
    }

    @Override
    public Object invoke() {
        MainActivity activity = this.activity;
        int state = MainActivity.state;
        TagListViewModel vm = activity.getViewModel();
        // tab.d is read when the click runs, not when the action is built.
        final int finalPosition = this.tab.d;

        // Remove a single item from a list and observify it again
        final List<ListItem> list = vm.items.d();
        if (list != null) { // test for null
            // finalPosition is an int, so List.remove(int) removes by index and throws
            // IndexOutOfBoundsException when the index is outside the list.
            list.remove(finalPosition);
            vm.items.j(list);
        }

        return Marker.INSTANCE;
    }
}
