package app.ui;

import android.view.View;

import dialog.DialogResult;
import dialog.TwoOptionViewModel;
import y8.a_2;

// Reports the positive (index 0) or negative button choice to the two option dialog's view model
public final class DialogActionListener implements View.OnClickListener {

    public final int buttonIndex;
    public final TwoOptionDialogFragment dialogFragment;


    public DialogActionListener(TwoOptionDialogFragment argFragment, int iButton) {
        this.buttonIndex = iButton;
        this.dialogFragment = argFragment;
    }

    @Override
    public final void onClick(View v) {

        // Index 0 posts POSITIVE_ACTION. Any other index posts NEGATIVE_ACTION.
        switch (buttonIndex) {
            case 0:
                int requestCode = TwoOptionDialogFragment.DEFAULT_REQUEST_CODE;
                a_2.k(dialogFragment, "this$0");
                TwoOptionViewModel twoOption = this.dialogFragment.viewModel;
                // With no view model, nothing is posted. a_2.W is called and the click ends in a
                // NullPointerException.
                if (twoOption == null) {
                    a_2.W("twoOptionDialogViewModel");
                    throw null;
                }
                twoOption.result.setValue(DialogResult.POSITIVE_ACTION);
                return;

            default:
                requestCode = TwoOptionDialogFragment.DEFAULT_REQUEST_CODE;
                a_2.k(dialogFragment, "this$0");
                TwoOptionViewModel twoOption2 = this.dialogFragment.viewModel;
                if (twoOption2 == null) {
                    a_2.W("twoOptionDialogViewModel");
                    throw null;
                }
                twoOption2.result.setValue(DialogResult.NEGATIVE_ACTION);
                return;
        }
    }
}
