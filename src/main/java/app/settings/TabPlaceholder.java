/*
 * Fragment type that takes all its behaviour from BaseFragment unchanged.
 */
package app.settings;

import app.location.BaseFragment;

public class TabPlaceholder extends BaseFragment {
}
