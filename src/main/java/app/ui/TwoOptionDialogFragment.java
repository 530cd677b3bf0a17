/*
 * Shows a dialog with an optional title and message and two action buttons, taking all texts from
 * the argument keys "title", "message", "button1Text" and "button2Text". onCreateView inflates the
 * layout into customView and makes the window background transparent. onViewCreated then looks up
 * each view, fills or hides the texts, gets a DialogViewModel scoped to the parent fragment, and
 * attaches DialogActionListener with action 0 to the first button's container and action 1 to the
 * second button. updateAction1State lets callers switch the first button's spinner, its text and
 * whether the dialog can be cancelled. The dialog must be shown as a child fragment, since
 * requireParentFragment throws otherwise.
 */
package app.ui;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import app.viewmodel.DialogViewModel;
import net.ixrivan.vetanatomy.R;

public final class TwoOptionDialogFragment extends AppCompatDialogFragment {

  public static final int DEFAULT_REQUEST_CODE = 0;

  public TextView titleTextView;

  public TextView messageTextView;

  public TextView buttonAction1;

  public TextView buttonAction2;

  public RelativeLayout buttonAction1Relative;

  public ContentLoadingProgressBar loadingProgressBarAction1;

  /**
   * Set in onViewCreated and null before it.
   */
  public DialogViewModel viewModel;

  /**
   * Root view set in onCreateView; read through getCustomView, which throws if it is unset.
   */
  public View customView;

  /**
   * {@inheritDoc}
   */
  @Override
  public final View onCreateView( final LayoutInflater inflater, final ViewGroup container,
      final Bundle savedInstanceState) {
    Intrinsics.checkParameterIsNotNull(inflater, "inflater");
    LayoutInflater layoutInflater = requireActivity().getLayoutInflater();
    Intrinsics.checkExpressionValueIsNotNull(layoutInflater, "requireActivity().layoutInflater");
    View inflate = layoutInflater.inflate(R.layout.fragment_two_option_dialog, container, false);
    Intrinsics.checkExpressionValueIsNotNull(inflate, "inflater.inflate(R.layou\u2026dialog, container, false)");
    customView = inflate;
    final Dialog dialog = getDialog();
    // getDialog is non-null here only when the fragment is shown as a dialog, so using it as a
    // plain embedded fragment makes this check throw.
    Intrinsics.checkNotNull(dialog);
    Window window = dialog.getWindow();
    Intrinsics.checkNotNull(window);
    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    return getCustomView();
  }

  @Override
  public final void onViewCreated(final View view, final Bundle savedInstanceState) {
    Intrinsics.checkParameterIsNotNull(view, "view");
    super.onViewCreated(view, savedInstanceState);
    View found = this.getCustomView().findViewById(R.id.title_text);
    Intrinsics.checkExpressionValueIsNotNull(found, "customView.findViewById(R.id.title_text)");
    this.titleTextView = (TextView)found;
    found = this.getCustomView().findViewById(R.id.message_text);
    Intrinsics.checkExpressionValueIsNotNull(found, "customView.findViewById(R.id.message_text)");
    this.messageTextView = (TextView)found;
    found = this.getCustomView().findViewById(R.id.button_action_1);
    Intrinsics.checkExpressionValueIsNotNull(found, "customView.findViewById(R.id.button_action_1)");
    this.buttonAction1 = (TextView)found;
    found = this.getCustomView().findViewById(R.id.button_action_2);
    Intrinsics.checkExpressionValueIsNotNull(found, "customView.findViewById(R.id.button_action_2)");
    this.buttonAction2 = (TextView)found;
    found = this.getCustomView().findViewById(R.id.button_action_1_relative);
    Intrinsics.checkExpressionValueIsNotNull(found, "customView.findViewById(\u2026button_action_1_relative)");
    this.buttonAction1Relative = (RelativeLayout)found;
    found = this.getCustomView().findViewById(R.id.loading_button_action_1);
    Intrinsics.checkExpressionValueIsNotNull(found, "customView.findViewById(\u2026.loading_button_action_1)");
    this.loadingProgressBarAction1 = (ContentLoadingProgressBar)found;
    TextView textView = this.titleTextView;
    if(textView == null){
      Intrinsics.throwUninitializedPropertyAccessException("titleTextView");
    }

    this.setTextIfPresent(textView, "title");
    textView = this.messageTextView;
    if(textView == null){
      Intrinsics.throwUninitializedPropertyAccessException("messageTextView");
    }

    this.setTextIfPresent(textView, "message");
    textView = this.buttonAction1;
    if(textView == null){
      Intrinsics.throwUninitializedPropertyAccessException("buttonAction1");
    }

    this.setTextIfPresent(textView, "button1Text");
    textView = this.buttonAction2;
    if(textView == null){
      Intrinsics.throwUninitializedPropertyAccessException("buttonAction2");
    }

    this.setTextIfPresent(textView, "button2Text");
    Fragment parentFragment = this.requireParentFragment();
    // Scoping the provider to the parent fragment means the parent and this dialog get the same
    // DialogViewModel instance.
    ViewModelProvider provider = new ViewModelProvider(parentFragment);
    Object model = provider.get(DialogViewModel.class);
    DialogViewModel viewModel = (DialogViewModel)model;
    this.viewModel = viewModel;
    View clickTarget = this.buttonAction1Relative;
    if(clickTarget == null){
      Intrinsics.throwUninitializedPropertyAccessException("buttonAction1Relative");
    }

    // The listener goes on the RelativeLayout around the first button rather than on its text
    // view.
    clickTarget.setOnClickListener(new DialogActionListener(this, 0));
    clickTarget = this.buttonAction2;
    if(clickTarget == null){
      Intrinsics.throwUninitializedPropertyAccessException("buttonAction2");
    }

    clickTarget.setOnClickListener(new DialogActionListener(this, 1));
  }

  /**
   * Throws UninitializedPropertyAccessException instead of returning null when called before
   * onCreateView.
   */
  public final View getCustomView(){
    View view = this.customView;
    if(view == null){
      Intrinsics.throwUninitializedPropertyAccessException("customView");
    }

    return view;
  }

  /**
   * Shows the view with the argument text only when the key holds a non-empty string; a missing
   * bundle, a missing key or an empty string all hide it. Example: with arguments holding only
   * "title", the title is shown and the message view is set to GONE, taking no space.
   */
  public final void setTextIfPresent(final TextView textView, final String key) {
    Bundle arguments = this.getArguments();
    String text = arguments != null?arguments.getString(key):null;
    if(text != null) {
      arguments = this.getArguments();
      String current = arguments != null?arguments.getString(key):null;
      if(!StringsKt.equals(current, "", false)) {
        textView.setVisibility(View.VISIBLE);
        arguments = this.getArguments();
        String str = arguments != null?arguments.getString(key):null;
        textView.setText(str);
        return;
      }
    }

    textView.setVisibility(View.GONE);
  }

  /**
   * Updates the loading indicator and the text of the first action button.
   * @param loading Whether the loading indicator of the first action is shown
   * @param cancelable The value passed to setCancelable(boolean)
   * @param text The new button text
   */
  public final void updateAction1State(boolean loading, boolean cancelable, String text) {
    // Example: ResponseCallback's error path passes false, true and the yes label. The spinner
    // hides, the dialog can be dismissed again, and the button shows the yes text.
    if(loading) {
      ContentLoadingProgressBar progressBar = this.loadingProgressBarAction1;
      if(progressBar == null){
        Intrinsics.throwUninitializedPropertyAccessException("loadingProgressBarAction1");
      }
      progressBar.setVisibility(View.VISIBLE);
    } else {
      ContentLoadingProgressBar progressBar = this.loadingProgressBarAction1;
      if(progressBar == null){
        Intrinsics.throwUninitializedPropertyAccessException("loadingProgressBarAction1");
      }
      progressBar.setVisibility(View.GONE);
    }

    // Passing false blocks dismissal by back press or outside touch until a later call passes
    // true.
    this.setCancelable(cancelable);
    TextView button = this.buttonAction1;
    if(button == null){
      Intrinsics.throwUninitializedPropertyAccessException("buttonAction1");
    }
    button.setText(text);
  }
}
