/*
 * A CacheStore that can also return a j0_2 for a fragment class name and an initial Status.
 */
package app.crypto.hex;

import androidx.fragment.app.j0_2;

import app.config.Status;
import app.store.CacheStore;

public interface FragmentProvider extends CacheStore {
    j0_2 createFragment(String fragmentClassName, Status initialValue);
}
