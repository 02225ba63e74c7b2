/*
 * Boots MainActivity under Robolectric with native graphics so that the decor view can really be
 * drawn. It checks the first page, then writes a PNG of the window and its visible texts to files
 * under target. start() is also the entry point of the other tests: it empties the process-wide
 * cache, lets setup() take the activity through create, start, resume and visible, and then drains
 * the main looper.
 */
package ma.dexter;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import ma.dexter.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's start under Robolectric, its host: the Application from the manifest, then the main
 * activity as the launcher opens it. Writes target/start.png and lists the texts the window shows in
 * target/start.txt (README: the start command runs this class alone).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    /** The app's start as in a new process: tests share one, so the class texts that an earlier test
     * opened (the app's process-wide cache) are dropped first. */
    static MainActivity start() {
        // The cache is cleared before buildActivity, so the new activity starts without classes
        // cached by an earlier test.
        app.activity.ComponentCache.entries.clear();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs everything the start posted to the main looper, so callers never see a half-started
        // window.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Walks the tree depth first in child order, adding the text of each visible TextView whose
     * text is not empty. A view that is not VISIBLE cuts off its whole subtree.
     */
    static void texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) texts(group.getChildAt(i), out);
        }
    }

    @Test
    public void startsWithTheTreePageAndItsOpenButton() throws Exception {
        MainActivity activity = start();
        assertTrue(activity.getApplication() instanceof App);
        View root = activity.getWindow().getDecorView();
        View open = root.findViewById(0x7f080058);
        // isShown also requires every ancestor to be visible, so a view that exists on a hidden
        // page fails this check.
        assertTrue(open != null && open.isShown());
        View menu = root.findViewById(R.id.main_menu);
        assertTrue(menu != null && menu.isShown());
        assertTrue(((com.google.android.material.tabs.TabLayout) root.findViewById(R.id.tabs)).getTabCount() == 1);
        // The decor view must already be laid out, because createBitmap throws
        // IllegalArgumentException for a width or height of 0.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream png = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        List<String> shown = new ArrayList<>();
        texts(root, shown);
        // App.onCreate routes System.out into the log, so the texts go to a file beside the picture.
        PrintStream out = new PrintStream(new FileOutputStream("target/start.txt"), true);
        out.println("window " + root.getWidth() + "x" + root.getHeight() + ", written to target/start.png; texts:");
        for (String text : shown) out.println("  " + text);
    }
}
