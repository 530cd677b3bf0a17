/*
 * Callback interface that hands a Bundle of values and a FacebookException to its implementer.
 */
package webdialog;

import android.os.Bundle;

import com.facebook.FacebookException;

public interface CompleteListener {
    void onComplete(Bundle values, FacebookException exception);
}
