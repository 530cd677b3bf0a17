/*
 * Turns a click on one of the two option dialog's buttons into a DialogAction written to the
 * dialog fragment's view model result. Index 0 gives POSITIVE_ACTION and every other index gives
 * NEGATIVE_ACTION. The fragment and index are fixed at construction, but viewModel is read at
 * click time, so it must be assigned before a button can be pressed.
 */
package app.ui;

import android.view.View;

import app.dialog.DialogAction;
import app.viewmodel.DialogViewModel;
import kotlin.jvm.internal.Intrinsics;

// Reports the positive (index 0) or negative button choice to the two option dialog's view model
public final class DialogActionListener implements View.OnClickListener {

    /**
     * Only 0 is positive; 1, negative numbers or any other value reach the default branch.
     */
    public final int buttonIndex;
    public final TwoOptionDialogFragment dialogFragment;


    public DialogActionListener(TwoOptionDialogFragment argFragment, int iButton) {
        this.buttonIndex = iButton;
        this.dialogFragment = argFragment;
    }

    @Override
    public final void onClick(View v) {

        switch (buttonIndex) {
            case 0:
                Intrinsics.checkNotNullParameter(dialogFragment, "this$0");
                DialogViewModel twoOption = this.dialogFragment.viewModel;
                // With no view model, nothing is posted: throwUninitializedPropertyAccessException
                // throws, so the click ends in an exception.
                if (twoOption == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("twoOptionDialogViewModel");
                    throw null;
                }
                // The return ends the switch; without it case 0 would fall into default and
                // overwrite the result with NEGATIVE_ACTION.
                twoOption.result.setValue(DialogAction.POSITIVE_ACTION);
                return;

            default:
                Intrinsics.checkNotNullParameter(dialogFragment, "this$0");
                DialogViewModel twoOption2 = this.dialogFragment.viewModel;
                if (twoOption2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("twoOptionDialogViewModel");
                    throw null;
                }
                twoOption2.result.setValue(DialogAction.NEGATIVE_ACTION);
                return;
        }
    }
}
