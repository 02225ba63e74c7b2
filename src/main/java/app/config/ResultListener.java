/*
 * Callback that receives one result object through onResult.
 */
package app.config;

public interface ResultListener {
    void onResult(androidx.activity.result.d_2 result);
}
