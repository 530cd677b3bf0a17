/*
 * Full-screen dialog that confirms account deletion. The constructor sets up a DialogViewModel
 * through createViewModelLazy, where StoreSupplier, StoreProvider and DefaultViewModelFactory
 * share one Lazy that resolves to this fragment. onCreateView inflates the layout into customView.
 * onViewCreated then reads customView to find the buttons and texts, observes the view model's
 * result, builds styled warning and data-erased texts containing SupportLinkSpan links, and
 * attaches a DeleteAccountClickListener with code 0 to the delete button and code 1 to cancel.
 */
package app.ui;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelLazy;

import app.callbacks.FragmentCallback;
import app.support.UserSession;
import app.viewmodel.DialogViewModel;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.text.StringsKt;

import net.ixrivan.vetanatomy.R;

public final class DeleteAccountFragment extends AppCompatDialogFragment {
  /**
   * Only wraps the creation. The DialogViewModel itself is built on the first getValue call, which
   * happens in onViewCreated.
   */
  public final ViewModelLazy viewModel;
  public TwoOptionDialogFragment delegate;
  /**
   * Set by onCreateView. Every lookup in onViewCreated requires it to be non-null and throws
   * UninitializedPropertyAccessException otherwise.
   */
  public View customView;
  public boolean confirmed;

  public static final int DEFAULT_STYLE = 0;

  public DeleteAccountFragment() {
    // o returns this fragment. Wrapping it in LazyKt.lazy gives the store supplier, the extras
    // provider and the factory one shared owner.
    Function0 o = () -> this;
    Lazy ownerLazy = LazyKt.lazy(() -> o.invoke());
    this.viewModel = (ViewModelLazy) FragmentViewModelLazyKt.createViewModelLazy(this, Reflection.getOrCreateKotlinClass(DialogViewModel.class), new StoreSupplier(ownerLazy, 0), new StoreProvider(0, null, ownerLazy), new DefaultViewModelFactory(this, ownerLazy, 0));
  }

  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    Intrinsics.checkNotNullParameter(inflater, "inflater");
    // Inflates with the activity's LayoutInflater; the inflater parameter is only null-checked.
    LayoutInflater layoutInflater = this.requireActivity().getLayoutInflater();
    Intrinsics.checkNotNullExpressionValue(layoutInflater, "requireActivity().layoutInflater");
    // attachToRoot is false because the dialog fragment attaches the returned view itself.
    View view = layoutInflater.inflate(R.layout.fragment_delete_account, container, false);
    Intrinsics.checkNotNullExpressionValue(view, "inflater.inflate(R.layou…ccount, container, false)");
    this.customView = view;
    return view;
  }

  public final void onViewCreated(View view, Bundle savedInstanceState) {
    Intrinsics.checkNotNullParameter(view, "view");
    super.onViewCreated(view, savedInstanceState);
    View deleteRoot = this.customView;
    if (deleteRoot == null) {
      // throwUninitializedPropertyAccessException always throws, so the following throw null is
      // never reached.
      Intrinsics.throwUninitializedPropertyAccessException("customView");
      throw null;
    } else {
      // Each lookup re-reads customView and repeats its null check. Every id must exist in
      // fragment_delete_account, or checkNotNullExpressionValue throws.
      View deleteButtonView = deleteRoot.findViewById(R.id.button_delete_account);
      Intrinsics.checkNotNullExpressionValue(deleteButtonView, "customView.findViewById(…id.button_delete_account)");
      View deleteButton = (Button)deleteButtonView;
      View cancelRoot = this.customView;
      if (cancelRoot == null) {
        Intrinsics.throwUninitializedPropertyAccessException("customView");
        throw null;
      } else {
        View cancelButtonView = cancelRoot.findViewById(R.id.button_cancel_delete_dialog);
        Intrinsics.checkNotNullExpressionValue(cancelButtonView, "customView.findViewById(…ton_cancel_delete_dialog)");
        View cancelButton = (Button)cancelButtonView;
        View layout = this.customView;
        if (layout == null) {
          Intrinsics.throwUninitializedPropertyAccessException("customView");
          throw null;
        } else {
          View found = layout.findViewById(R.id.text_about_to_delete);
          Intrinsics.checkNotNullExpressionValue(found, "customView.findViewById(R.id.text_about_to_delete)");
          TextView aboutToDeleteText = (TextView)found;
          layout = this.customView;
          if (layout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("customView");
            throw null;
          } else {
            found = layout.findViewById(R.id.text_warning_delete);
            Intrinsics.checkNotNullExpressionValue(found, "customView.findViewById(R.id.text_warning_delete)");
            TextView warningText = (TextView)found;
            layout = this.customView;
            if (layout == null) {
              Intrinsics.throwUninitializedPropertyAccessException("customView");
              throw null;
            } else {
              found = layout.findViewById(R.id.text_data_erased);
              Intrinsics.checkNotNullExpressionValue(found, "customView.findViewById(R.id.text_data_erased)");
              TextView dataErasedText = (TextView)found;
              layout = this.customView;
              if (layout == null) {
                Intrinsics.throwUninitializedPropertyAccessException("customView");
                throw null;
              } else {
                found = layout.findViewById(R.id.relative_disclaimer_delete);
                Intrinsics.checkNotNullExpressionValue(found, "customView.findViewById(…lative_disclaimer_delete)");
                View disclaimerLayout = (RelativeLayout)found;
                // Reading viewModel.getValue here creates the view model on first use. Its result
                // LiveData is observed with the view's lifecycle owner, so the observer is removed
                // when the view is destroyed, and updates reach a FragmentCallback with code 2
                // through DualObserver.
                LiveData deleteStatus = ((DialogViewModel)this.viewModel.getValue()).result;
                LifecycleOwner lifecycleOwner = this.getViewLifecycleOwner();
                FragmentCallback callback = new FragmentCallback(this, 2);
                deleteStatus.observe(lifecycleOwner, new DualObserver(callback, 0));
                // When deviceCheck on the current session returns 2, the subscription disclaimer
                // and the warning are hidden (8 is View.GONE). Any other value builds the linked
                // warning text.
                if (UserSession.deviceCheck(UserSession.getCurrent()) == 2) {
                  disclaimerLayout.setVisibility(8);
                  warningText.setVisibility(8);
                } else {
                  String warning = this.getString(R.string.warning_delete_subscription);
                  Intrinsics.checkNotNullExpressionValue(warning, "getString(R.string.warning_delete_subscription)");
                  // Splits the warning at its first period; the rest stays whole.
                  List<String> sentences = StringsKt.split((CharSequence)warning, new String[]{"."}, false, 2);
                  SpannableStringBuilder textToPut;
                  String contactUs;
                  // The branch depends on where "%s" sits. Example: "Your plan stays active. To
                  // cancel, %s first." splits into "Your plan stays active" and " To cancel, %s
                  // first.". The second part holds "%s", so the first sentence is made bold and
                  // the placeholder is replaced.
                  if (sentences.size() > 1 && sentences.get(1).contains("%s")) {
                    // The rest after the first period contains "%s" here.
                    List<String> secondPart = StringsKt.split((CharSequence)sentences.get(1), new String[]{"%s"}, false, 0);
                    SpannableStringBuilder firstPart = new SpannableStringBuilder();
                    // StyleSpan(1) is Typeface.BOLD. Flag 17 is SPAN_INCLUSIVE_EXCLUSIVE.
                    StyleSpan firstSpan = new StyleSpan(1);
                    int firstStart = firstPart.length();
                    if (sentences.isEmpty()) {
                      throw new NoSuchElementException("List is empty.");
                    }
                    // The period removed by the split is appended back, so the bold span covers
                    // the whole first sentence.
                    firstPart.append(sentences.get(0) + ".");
                    firstPart.setSpan(firstSpan, firstStart, firstPart.length(), 17);
                    // The text between the first period and "%s" follows unstyled. The bold
                    // contact-us label goes where "%s" stood, and then the rest of the text
                    // follows.
                    SpannableStringBuilder builder = firstPart.append((CharSequence)secondPart.get(0));
                    Intrinsics.checkNotNullExpressionValue(builder, "SpannableStringBuilder()\u2026   .append(secondPart[0])");
                    StyleSpan contactSpan = new StyleSpan(1);
                    int contactStart = builder.length();
                    contactUs = this.getString(R.string.contact_us);
                    Intrinsics.checkNotNullExpressionValue(contactUs, "getString(R.string.contact_us)");
                    // Lowercased with Locale.ROOT so that exactly this text can be searched for
                    // again when the link is placed.
                    contactUs = contactUs.toLowerCase(Locale.ROOT);
                    Intrinsics.checkNotNullExpressionValue(contactUs, "this as java.lang.String).toLowerCase(Locale.ROOT)");
                    builder.append((CharSequence)contactUs);
                    builder.setSpan(contactSpan, contactStart, builder.length(), 17);
                    textToPut = builder.append((CharSequence)secondPart.get(1));
                    Intrinsics.checkNotNullExpressionValue(textToPut, "SpannableStringBuilder()\u2026   .append(secondPart[1])");
                  } else {
                    // Here the whole warning must contain "%s"; without it get(1) throws.
                    List<String> parts = StringsKt.split((CharSequence)warning, new String[]{"%s"}, false, 0);
                    // Example: "Please %s to cancel." splits into "Please " and " to cancel.",
                    // which gives "Please " + bold lowercase label + " to cancel.".
                    SpannableStringBuilder builder = (new SpannableStringBuilder()).append((CharSequence)parts.get(0));
                    Intrinsics.checkNotNullExpressionValue(builder, "SpannableStringBuilder()\u2026   .append(secondPart[0])");
                    StyleSpan contactSpan = new StyleSpan(1);
                    int contactStart = builder.length();
                    contactUs = this.getString(R.string.contact_us);
                    Intrinsics.checkNotNullExpressionValue(contactUs, "getString(R.string.contact_us)");
                    contactUs = contactUs.toLowerCase(Locale.ROOT);
                    Intrinsics.checkNotNullExpressionValue(contactUs, "this as java.lang.String).toLowerCase(Locale.ROOT)");
                    builder.append((CharSequence)contactUs);
                    builder.setSpan(contactSpan, contactStart, builder.length(), 17);
                    textToPut = builder.append((CharSequence)parts.get(1));
                    Intrinsics.checkNotNullExpressionValue(textToPut, "SpannableStringBuilder()\u2026   .append(secondPart[1])");
                  }

                  String plainText = textToPut.toString();
                  Intrinsics.checkNotNullExpressionValue(plainText, "textToPut.toString()");
                  contactUs = this.getString(R.string.contact_us);
                  Intrinsics.checkNotNullExpressionValue(contactUs, "getString(R.string.contact_us)");
                  contactUs = contactUs.toLowerCase(Locale.ROOT);
                  Intrinsics.checkNotNullExpressionValue(contactUs, "this as java.lang.String).toLowerCase(Locale.ROOT)");
                  // The link covers the first occurrence of the lowercased label in the plain
                  // text, and its end adds the label's original length. Example: label "Contact
                  // us" in "Please contact us to cancel." is found at 7, so the span runs from 7
                  // to 17.
                  int linkPosStart = StringsKt.indexOf(plainText, contactUs, 0, false);
                  int linkPosEnd = this.getString(R.string.contact_us).length() + linkPosStart;
                  // SupportLinkSpan gets code 0 here and code 1 for the privacy-policy link below.
                  // Flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE.
                  SupportLinkSpan linkSpan = new SupportLinkSpan(this, 0);
                  textToPut.setSpan(linkSpan, linkPosStart, linkPosEnd, 33);
                  // LinkMovementMethod is what lets the clickable span receive taps inside the
                  // TextView.
                  warningText.setMovementMethod(LinkMovementMethod.getInstance());
                  warningText.setText((CharSequence)textToPut);
                }

                String aboutToDelete = this.getString(R.string.about_to_delete);
                Intrinsics.checkNotNullExpressionValue(aboutToDelete, "getString(R.string.about_to_delete)");
                // about_to_delete holds a format placeholder that is filled with the current
                // session's mail.
                aboutToDelete = String.format(aboutToDelete, Arrays.copyOf(new Object[]{UserSession.getCurrent().mail}, 1));
                Intrinsics.checkNotNullExpressionValue(aboutToDelete, "format(format, *args)");
                aboutToDeleteText.setText(aboutToDelete);
                String dataErased = this.getString(R.string.data_will_be_erased);
                Intrinsics.checkNotNullExpressionValue(dataErased, "getString(R.string.data_will_be_erased)");
                // Uses the same split-on-"%s" scheme as the warning. The lowercased privacy-policy
                // label is made bold and replaces the placeholder, so the string must contain "%s"
                // or get(1) throws.
                List<String> dataErasedParts = StringsKt.split((CharSequence)dataErased, new String[]{"%s"}, false, 0);
                SpannableStringBuilder dataErasedBuilder = (new SpannableStringBuilder()).append((CharSequence)dataErasedParts.get(0));
                Intrinsics.checkNotNullExpressionValue(dataErasedBuilder, "SpannableStringBuilder()\u2026(textDataErasedParted[0])");
                StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
                int spanStart = dataErasedBuilder.length();
                String privacyPolicy = this.getString(R.string.privacy_policy);
                Intrinsics.checkNotNullExpressionValue(privacyPolicy, "getString(R.string.privacy_policy)");
                Locale locale = Locale.ROOT;
                privacyPolicy = privacyPolicy.toLowerCase(locale);
                Intrinsics.checkNotNullExpressionValue(privacyPolicy, "this as java.lang.String).toLowerCase(Locale.ROOT)");
                dataErasedBuilder.append((CharSequence)privacyPolicy);
                dataErasedBuilder.setSpan(boldSpan, spanStart, dataErasedBuilder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                SpannableStringBuilder textDataErasedToPut = dataErasedBuilder.append((CharSequence)dataErasedParts.get(1));
                // privacyPolicy now holds the plain text of the finished sentence, which is
                // searched for the link position.
                privacyPolicy = textDataErasedToPut.toString();
                Intrinsics.checkNotNullExpressionValue(privacyPolicy, "textDataErasedToPut.toString()");
                String privacyLower = this.getString(R.string.privacy_policy);
                Intrinsics.checkNotNullExpressionValue(privacyLower, "getString(R.string.privacy_policy)");
                privacyLower = privacyLower.toLowerCase(locale);
                Intrinsics.checkNotNullExpressionValue(privacyLower, "this as java.lang.String).toLowerCase(Locale.ROOT)");
                // Example: "Read our %s." with label "Privacy Policy" becomes "Read our privacy
                // policy.". The label is found at 9, so the link spans 9 to 23.
                int linkStart = StringsKt.indexOf(privacyPolicy, privacyLower, 0, false);
                int linkEnd = this.getString(R.string.privacy_policy).length() + linkStart;
                SupportLinkSpan privacySpan = new SupportLinkSpan(this, 1);
                textDataErasedToPut.setSpan(privacySpan, linkStart, linkEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                dataErasedText.setMovementMethod(LinkMovementMethod.getInstance());
                dataErasedText.setText((CharSequence)textDataErasedToPut);
                // The same listener class is used for both buttons: code 0 for delete and code 1
                // for cancel.
                DeleteAccountClickListener listener = new DeleteAccountClickListener(this, 0);
                deleteButton.setOnClickListener(listener);
                listener = new DeleteAccountClickListener(this, 1);
                cancelButton.setOnClickListener(listener);
              }
            }
          }
        }
      }
    }
  }

  public final int getTheme() {
    // A full-screen dialog style instead of the default dialog theme.
    return R.style.FullScreenDialog;
  }
}
