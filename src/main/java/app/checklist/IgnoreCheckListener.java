package app.checklist;

import app.util3.Marker;

import app.text3.Function1;

import app.lambda.Lambda;

// Default check-change callback that does nothing.
public final class IgnoreCheckListener extends Lambda implements Function1 {
    public static final IgnoreCheckListener INSTANCE = new IgnoreCheckListener();

    public IgnoreCheckListener() {
        super(1);
    }

    /**
     * Unboxing throws on null or non-Boolean input; any Boolean is ignored and Marker.INSTANCE returned.
     */
    @Override
    public Object invoke(Object o) {
        ((Boolean) o).booleanValue();
        return Marker.INSTANCE;
    }
}
