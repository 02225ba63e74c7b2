/*
 * A Sink<V> that also maps T to V and hands out a Reader2 from reader().
 */
package app.stream;

import app.text3.Function1;

public interface Stream<T, V> extends Sink<V>, Function1<T, V> {
    Reader2<T, V> reader();

    public interface Reader2<T, V> extends LabelState, Function1<T, V> {
    }
}
