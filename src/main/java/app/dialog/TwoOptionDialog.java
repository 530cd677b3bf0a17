package app.dialog;

import android.os.Bundle;

import app.ui.TwoOptionDialogFragment;

/**
 * Builds the two-option dialog with its texts; a null text leaves the layout's own.
 */
public final class TwoOptionDialog {
    private TwoOptionDialog() {
    }

    public static TwoOptionDialogFragment newInstance(String title, String message, String button1Text, String button2Text) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putString("button1Text", button1Text);
        args.putString("button2Text", button2Text);
        TwoOptionDialogFragment fragment = new TwoOptionDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
