/*
 * Shows a full-screen notice, opened by ResponseCallback once an account deletion request
 * succeeds. onCreateView inflates the layout into customView, and onViewCreated reads that field
 * to find the close and back buttons. They get DialogDismissClickListener with actions 0 and 1.
 * The Intrinsics checks throw if the field or either view is missing.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;

import kotlin.jvm.internal.Intrinsics;
import net.ixrivan.vetanatomy.R;

public final class RequestDeletionAccountFragment extends AppCompatDialogFragment {
  public static final int DEFAULT_REQUEST_CODE = 0;
  public View customView;

  @Override
  public final View onCreateView( final LayoutInflater inflater, final ViewGroup container,
      final Bundle savedInstanceState) {
    Intrinsics.checkParameterIsNotNull(inflater, "inflater");
    // Inflates with the activity's inflater; the inflater passed in is only checked for null.
    LayoutInflater layoutInflater = requireActivity().getLayoutInflater();
    Intrinsics.checkExpressionValueIsNotNull(layoutInflater, "requireActivity().layoutInflater");
    View inflate = layoutInflater.inflate(R.layout.fragment_request_deletion_account, container, false);
    Intrinsics.checkExpressionValueIsNotNull(inflate, "inflater.inflate(R.layou\u2026ccount, container, false)");
    this.customView = inflate;
    return this.customView;
  }

  @Override
  public final void onViewCreated(final View view, final Bundle savedInstanceState) {
    Intrinsics.checkParameterIsNotNull(view, "view");
    super.onViewCreated(view, savedInstanceState);
    View found = this.customView;
    if(found == null){Intrinsics.throwUninitializedPropertyAccessException("customView");}
    found = found.findViewById(R.id.close_button);
      Intrinsics.checkExpressionValueIsNotNull(found, "customView.findViewById(R.id.close_button)");
      View closeButton = (ImageView)found;
    found = this.customView;
    if(found == null){Intrinsics.throwUninitializedPropertyAccessException("customView");}
    found = found.findViewById(R.id.back_button);
    Intrinsics.checkExpressionValueIsNotNull(found, "customView.findViewById(R.id.back_button)");
    View backButton = (TextView)found;
    ((ImageView)closeButton).setOnClickListener(new DialogDismissClickListener(this, 0));
    ((TextView)backButton).setOnClickListener(new DialogDismissClickListener(this, 1));
  }

  /**
   * The framework reads getTheme when it builds the dialog, so the full-screen style applies from
   * the start.
   */
  @Override
  public final int getTheme() {
    return R.style.FullScreenDialog;
  }
}
