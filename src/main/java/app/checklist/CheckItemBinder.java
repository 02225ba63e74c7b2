/*
 * Sets up one checklist row: the caller's function fills a fresh CheckItem, then the config gets a
 * layout id and a binder that copies the item into the row's check box, image and text views. The
 * binder captures that single item, so every view it binds shows the same title, icon and state.
 * Toggles made in the row reach the item's callback through CheckChangeListener.
 */
package app.checklist;

import app.rewrite.NodeRewriter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import app.util3.Marker;

import app.text3.Function1;
import app.text3.Function2;

import app.lambda.Lambda;

public final class CheckItemBinder {
    public static final void bind(app.util8.ActionChainBuilder.ItemBuilderConfig config, Function1<? super CheckItem, Marker> function1) {
        CheckItem item = new CheckItem();
        function1.invoke(item);
        config.b = false;
        config.d = 2131427434;

        // Binds the item's title, icon and check state to the row views.
        final class CheckItemViewBinder extends Lambda implements Function2 {
            public CheckItemViewBinder() {
                super(2);
            }

            @Override
            public Object c(Object o1, Object o2) {
                // Throws ClassCastException unless called with an e_2 and a View.
                app.util8.e_2 holder = (app.util8.e_2) o1;
                View itemView = (View) o2;
                NodeRewriter.checkNotNullMessage(holder, decodeRange(0, 15, 106));
                NodeRewriter.checkNotNullMessage(itemView, decodeRange(15, 16, 8272));

                // id of the view currently looked up, reported if it is missing
                int missingId = 2131230817;
                // The check box, image and text view are looked up in that order. missingId is
                // advanced before each lookup, so the exception names the first view not found,
                // and no later lookups run once one returns null.
                CheckBox checkBox = (CheckBox) app.binding.ViewFinder.findChildViewById(itemView, 2131230817);
                if (checkBox != null) {
                    missingId = 2131230915;
                    AppCompatImageView appCompatImageView = (AppCompatImageView) app.binding.ViewFinder.findChildViewById(itemView, 2131230915);
                    if (appCompatImageView != null) {
                        missingId = 2131230937;
                        TextView textView = (TextView) app.binding.ViewFinder.findChildViewById(itemView, 2131230937);
                        if (textView != null) {
                            // the row root must be a LinearLayout
                            LinearLayout root = (LinearLayout) itemView;
                            CheckItem checkItem = item;
                            textView.setText(checkItem.title);
                            appCompatImageView.setImageDrawable(checkItem.icon);
                            // setChecked runs before this bind's listener is attached, so
                            // restoring the state does not reach this item's callback. A listener
                            // left on the same view by an earlier bind would still fire.
                            checkBox.setChecked(checkItem.checked);
                            checkBox.setOnCheckedChangeListener(new CheckChangeListener(checkItem, holder));
                            return Marker.INSTANCE;
                        }
                    }
                }
                // Reached only when a lookup returned null; getResourceName turns the id into its
                // resource name for the message and throws Resources.NotFoundException itself if
                // the id is unknown.
                String resourceName = itemView.getResources().getResourceName(missingId);
                throw new NullPointerException(decodeRange(16, 47, 5033).concat(resourceName));
            }

            private static short[] encodedStrings = {(short) 78,(short) 30,(short) 2,(short) 3,(short) 25,(short) 78,
                    (short) 78,(short) 24,(short) 15,(short) 9,(short) 15,(short) 3,(short) 28,(short) 15,(short) 24,(short) 8230, (short) 5092, (short) 5056, (short) 5082,
                    (short) 5082, (short) 5056, (short) 5063, (short) 5070, (short) 5001, (short) 5083, (short) 5068, (short) 5080, (short) 5084, (short) 5056, (short) 5083, (short) 5068, (short) 5069, (short) 5001, (short) 5087, (short) 5056, (short) 5068, (short) 5086, (short) 5001, (short) 5086, (short) 5056, (short) 5085, (short) 5057, (short) 5001, (short) 5088, (short) 5101, (short) 5011, (short) 5001};


            /**
             * XORs encodedStrings[start, end) with xor; the two null-check messages and the
             * missing-view prefix are separate slices of this one table.
             */
            private static String decodeRange(int start, int end, int xor) {
                char[] buf = new char[(end - start)];
                for (int i = 0; i < end - start; i++) {
                    buf[i] = (char) (encodedStrings[start + i] ^ xor);
                }
                return new String(buf);
            }
        }
        // Each bind call installs a new binder that holds the item filled by this call.
        config.c_4 = new app.util8.e_2(new CheckItemViewBinder());
    }
}
