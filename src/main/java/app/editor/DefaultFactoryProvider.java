package app.editor;

import androidx.fragment.app.n_2;

import app.lambda.Lambda;
import app.text3.Action;

/**
 * Returns Y().m() of the wrapped fragment on each invoke, with no null check.
 */
public final class DefaultFactoryProvider extends Lambda implements Action {

    public final n_2 fragment;

    @Override
    public Object invoke() {
        return fragment.Y().m();
    }

    public DefaultFactoryProvider(n_2 fragment) {
        super(0);

        this.fragment = fragment;
    }

}
