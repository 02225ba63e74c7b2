package app.checklist;

import app.util3.k_2;

import app.text3.l_2;

import u6.g_2;

// Default check-change callback that does nothing.
public final class IgnoreCheckListener extends g_2 implements l_2 {
    public static final IgnoreCheckListener INSTANCE = new IgnoreCheckListener();

    public IgnoreCheckListener() {
        super(1);
    }

    /**
     * Unboxing throws on null or non-Boolean input; any Boolean is ignored and k_2.a returned.
     */
    @Override
    public Object b(Object o) {
        ((Boolean) o).booleanValue();
        return k_2.a;
    }
}
