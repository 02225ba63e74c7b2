// Stand-in for androidx.lifecycle.Observer under its shrunk name: a(value) is onChanged.
package androidx.lifecycle;

public interface o_2 extends Observer<Object> {
    void a(Object value);

    @Override
    default void onChanged(Object value) {
        a(value);
    }
}
