package webdialog;

import android.view.View;

import app.ui.PdfWebViewFragment;

/**
 * Click listener whose work is chosen by kind. Kind 6 is the accept button of the PDF terms view,
 * which closes it.
 */
public final class WebDialogClickListener implements View.OnClickListener {
    public final Object target;
    public final int kind;

    public WebDialogClickListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 6:
                ((PdfWebViewFragment) target).close();
                break;
            default:
                break;
        }
    }
}
