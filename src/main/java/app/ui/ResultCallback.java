/*
 * WebView ValueCallback in which every kind takes the same default branch. It casts the value to
 * String and reads WebDialogViewClient.state, but keeps and returns nothing.
 */
package app.ui;

import android.webkit.ValueCallback;

import webdialog.WebDialogViewClient;

public final class ResultCallback implements ValueCallback {
    public final int kind;

    public ResultCallback(final int kind) {

        super();
        this.kind = kind;
    }

    @Override
    public final void onReceiveValue(final Object value) {

        switch (this.kind) {
            default: {
                final String s = (String)value;
                final int state = WebDialogViewClient.state;
                return;
            }
        }
    }
}
