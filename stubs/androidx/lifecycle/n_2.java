// Stand-in for androidx.lifecycle.MutableLiveData under its shrunk name: j(value) is setValue.
package androidx.lifecycle;

public class n_2<T> extends LiveData<T> {
    public n_2() {}

    public n_2(T value) {
        super(value);
    }

    public void j(T value) {
        setValue(value);
    }
}
