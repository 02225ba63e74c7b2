// Stand-in for com.github.angads25.filepicker.widget.MaterialCheckbox: a drawn check box whose
// state is k (checked) and whose listener is l; the list row's click listener toggles it.
package com.github.angads25.filepicker.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class MaterialCheckbox extends View {

    public interface OnCheckedChangedListener {
        void onCheckedChanged(MaterialCheckbox checkbox, boolean isChecked);
    }

    public boolean k;
    public OnCheckedChangedListener l;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MaterialCheckbox(Context context) {
        this(context, null);
    }

    public MaterialCheckbox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setOnCheckedChangedListener(OnCheckedChangedListener listener) {
        l = listener;
    }

    public boolean isChecked() {
        return k;
    }

    /**
     * Only stores the state and redraws; the library's setChecked also calls the
     * OnCheckedChangedListener with the new state, but l is never called here.
     */
    public void setChecked(boolean checked) {
        k = checked;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (24 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float inset = size / 6f;
        paint.setStrokeWidth(size / 12f);
        paint.setColor(k ? 0xFF3F51B5 : 0xFF757575);
        paint.setStyle(k ? Paint.Style.FILL : Paint.Style.STROKE);
        canvas.drawRect(inset, inset, size - inset, size - inset, paint);
        if (k) {
            paint.setColor(0xFFFFFFFF);
            paint.setStyle(Paint.Style.STROKE);
            Path tick = new Path();
            tick.moveTo(size * 0.3f, size * 0.5f);
            tick.lineTo(size * 0.45f, size * 0.65f);
            tick.lineTo(size * 0.72f, size * 0.35f);
            canvas.drawPath(tick, paint);
        }
    }
}
