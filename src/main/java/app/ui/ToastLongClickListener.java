/*
 * Shows its fixed message as a short toast through the application context on long click, and
 * returns true so the long press is consumed.
 */
package app.ui;

import android.view.View;
import android.widget.Toast;

import fensator.library.application.FensaTorApplication;

public final class ToastLongClickListener implements View.OnLongClickListener {
    public final String message;

    public ToastLongClickListener(String message) {
        this.message = message;
    }

    @Override // android.view.View.OnLongClickListener
    public boolean onLongClick(View view) {
        Toast.makeText(FensaTorApplication.instance, this.message, Toast.LENGTH_SHORT).show();
        return true;
    }
}
