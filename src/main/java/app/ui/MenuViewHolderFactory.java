/*
 * Creates MenuViewHolder rows, giving each one the listener and host held by this factory.
 * getItemType returns the same layout resource id for every position, so every row uses one view
 * type, and the int passed to createHolder becomes the row's indent.
 */
package app.ui;

import android.view.View;

import app.rewrite.NodeRewriter;
import app.recycler.SelectionFactory;
import app.recycler.ViewHolderBase;
import app.text2.Model;

public final class MenuViewHolderFactory extends SelectionFactory<Model>
{
    private static final short[] encodedStrings;
    public final MenuViewHolder.Listener listener;
    public final MenuViewHolder.Host host;
    
    @Override
    public int getItemType(final int n) {
        // The position n is ignored, so every item reports this one layout id.
        return 2131427381;
    }
    
    @Override
    public final ViewHolderBase createHolder(final View view, final int n) {
        NodeRewriter.checkNotNullMessage(view, decodeRange(0, 4, 2297));
        // n is passed on as the holder's indent, which bind multiplies by 20dp.
        return new MenuViewHolder(view, n, this.listener, this.host);
    }
    
    public MenuViewHolderFactory(final MenuViewHolder.Listener listener, final MenuViewHolder.Host host) {
        this.listener = listener;
        this.host = host;
    }
    
    // XOR-decodes encodedStrings[n..n2) with key n3
    private static String decodeRange(final int n, final int n2, final int n3) {
        final char[] value = new char[n2 - n];
        for (int i = 0; i < n2 - n; ++i) {
            value[i] = (char)(MenuViewHolderFactory.encodedStrings[n + i] ^ n3);
        }
        final String s = new String(value);
        return s;
    }
    
    static {
        encodedStrings = new short[] { 2191, 2192, 2204, 2190 };
    }
}
