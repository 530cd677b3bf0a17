/*
 * Callback interface that receives a boolean outcome and may throw JSONException.
 */
package webdialog;

import org.json.JSONException;

public interface ResultListener {
    void onResult(boolean result) throws JSONException;
}
