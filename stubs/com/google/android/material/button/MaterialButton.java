// Stand-in for com.google.android.material.button.MaterialButton: a Button with an icon drawn
// before its text.
package com.google.android.material.button;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

public class MaterialButton extends Button {
    private Drawable icon;

    public MaterialButton(Context context) {
        super(context);
    }

    public MaterialButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Empty bounds become 24 dp and no tint is set; the library sizes icons by iconSize or
     * intrinsic size and tints them.
     */
    public void setIcon(Drawable icon) {
        this.icon = icon;
        if (icon != null && icon.getBounds().isEmpty()) {
            int size = (int) (24 * getResources().getDisplayMetrics().density);
            icon.setBounds(0, 0, size, size);
        }
        setCompoundDrawablesRelative(icon, null, null, null);
    }

    /** Sets the background that the button's helper builds (its shape, stroke and ripple). */
    public void setInternalBackground(Drawable background) {
        super.setBackground(background);
    }

    public Drawable getIcon() {
        return icon;
    }
}
