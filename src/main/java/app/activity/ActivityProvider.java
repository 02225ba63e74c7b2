/*
 * Zero-argument action that, on each invoke, returns the result of calling m() on the activity
 * supplied at construction.
 */
package app.activity;

import androidx.activity.ComponentActivity;

import app.lambda.Lambda;
import app.text3.Action;

public final class ActivityProvider extends Lambda implements Action {
    public final ComponentActivity activity;

    public ActivityProvider(ComponentActivity componentActivity) {
        super(0);
        this.activity = componentActivity;
    }

    @Override // app.text3.Action
    public Object invoke() {
        return this.activity.m();
    }
}
