package webdialog;

import android.os.Bundle;

import app.main.DialogException;

/**
 * Receives the response values; on success the exception is null.
 */
public interface CompleteListener {
    void onComplete(Bundle values, DialogException exception);
}
