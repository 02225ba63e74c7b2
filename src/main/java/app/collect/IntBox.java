package app.collect;

public class IntBox {

    public int value;

    /**
     * Holds the given starting value.
     */
    public IntBox(int value) {
        this.value = value;
    }
}
