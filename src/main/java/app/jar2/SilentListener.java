/*
 * Passed by JarAttributeReader.load to ClassRemapper; onFailed drops the Throwable it receives, so
 * failures reported here are neither logged nor rethrown.
 */
package app.jar2;

import app.scan.ScanListener;

// Listener that ignores every scan event.
public final class SilentListener extends ScanListener {
    @Override
    public void onVisited(String name, ScanListener.ModifierFlags flags) {
    }

    @Override
    public void onFailed(String name, ScanListener.ModifierFlags flags, Throwable throwable) {
    }
}
