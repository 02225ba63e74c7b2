/*
 * Builds the main screen by inflating activity_main, wrapping its toolbar, tab strip and pager in
 * a j0_2 binding, and joining the pager to the TabLayout through c_2. The TagListViewModel
 * supplies the tabs: its items and selectedIndex are observed through TabDiffDispatcher modes 0
 * and 1. Page and tab changes go to PageChangeListener and TabSelectionListener. The options menu
 * has one handled item, which opens a popup built by ActionChainBuilder.
 */
package ma.dexter.ui.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.activity.ComponentActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.j0_2;
import androidx.lifecycle.u_2;
import androidx.viewpager2.widget.ViewPager2;

import app.activity.ActivityProvider;
import app.activity.ViewModelStoreProvider;
import app.items.FixedListItem;
import app.pager2.ItemAdapter;
import app.reflection.ClassReference;
import app.settings.ExportTabsAction;
import app.settings.PageChangeListener;
import app.settings.SetupRequestStepAction;
import app.settings.TabDiffDispatcher;
import app.settings.TabPlaceholder;
import app.settings.TabSelectionListener;
import app.util3.TypeRef;
import app.util8.ActionChainBuilder;
import app.viewmodel.TagListViewModel;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.c_2;

import ma.dexter.R;

/**
 * The app's one screen: a toolbar with the menu, a tab strip and a pager. The first tab is the
 * class tree; the others are opened classes and Java results, kept in the activity's view model.
 */
public class MainActivity extends TabPlaceholder {
    public static int state;

    /** The activity the view model producers read from. */
    public static final class ActivityHolder {
        public final ComponentActivity activity;

        public ActivityHolder(ComponentActivity activity) {
            this.activity = activity;
        }
    }

    public final ActivityHolder holder = new ActivityHolder(this);
    /** The view model, made on first use from the activity's store and factory. */
    public final TypeRef typeRef = new u_2<>(ClassReference.of(TagListViewModel.class),
            new ViewModelStoreProvider(holder.activity), new ActivityProvider(holder.activity));
    /** The view binding: root, tab strip (i) and pager (j). */
    public j0_2 binding;
    /**
     * Refers to the same j0_2 object as binding; onCreate sets both together.
     */
    public j0_2 fragmentHost;
    public ItemAdapter itemAdapter;

    /**
     * Casts whatever typeRef yields; every call goes through the same typeRef, so all callers
     * share one model.
     */
    public TagListViewModel getViewModel() {
        return (TagListViewModel) typeRef.getValue();
    }

    /**
     * Static form of getViewModel for callers that hold an activity reference.
     */
    public static TagListViewModel access$getVp(MainActivity activity) {
        return activity.getViewModel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with no parent; setContentView below attaches the binding's root.
        LinearLayout root = (LinearLayout) getLayoutInflater().inflate(R.layout.activity_main, null);
        Toolbar toolbar = root.findViewById(R.id.toolbar);
        TabLayout tabs = root.findViewById(R.id.tabs);
        ViewPager2 pager = root.findViewById(R.id.pager);
        binding = new j0_2(root, tabs, pager);
        fragmentHost = binding;
        setContentView(binding.e0());
        // Makes the toolbar the action bar, which then hosts the menu inflated in
        // onCreateOptionsMenu.
        setSupportActionBar(toolbar);

        TagListViewModel viewModel = getViewModel();
        // Adds the fixed first tab only when the list is empty. This means a view model that
        // already has items, such as one kept across recreation, does not get a second
        // FixedListItem.
        if (viewModel.items.d().isEmpty()) {
            viewModel.addOrReplace(new FixedListItem());
        }

        itemAdapter = new ItemAdapter(this);
        pager.setAdapter(itemAdapter);
        // Links tabs and pager through c_2 with its own mode-0 TabDiffDispatcher, separate from
        // the one that observes items below.
        new c_2(tabs, pager, new TabDiffDispatcher(this, 0)).a();

        // Passes this activity to e() alongside each dispatcher; the int argument 0 or 1 separates
        // the items observer from the selection observer.
        viewModel.items.e(this, new TabDiffDispatcher(this, 0));
        viewModel.selectedIndex.e(this, new TabDiffDispatcher(this, 1));
        pager.registerOnPageChangeCallback(new PageChangeListener(this));
        tabs.addOnTabSelectedListener(new TabSelectionListener(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /** The menu item opens a popup with the export section and the outside-screen section. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the item with id main_menu is handled here; other ids go to the superclass.
        if (item.getItemId() == R.id.main_menu) {
            ActionChainBuilder builder = new ActionChainBuilder();
            builder.section(new ExportTabsAction(this));
            builder.section(new SetupRequestStepAction(this));
            // The popup anchors to the menu item's view when findViewById finds it, and otherwise
            // to the binding's root view.
            View anchor = findViewById(R.id.main_menu);
            builder.build().show(this, anchor != null ? anchor : binding.e0());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
