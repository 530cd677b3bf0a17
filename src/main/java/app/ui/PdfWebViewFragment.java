/*
 * Dialog fragment that shows two web pages, an accept checkbox and a button. onCreateView inflates
 * the layout and keeps it in customView. onViewCreated looks up the four views, loads url1 and
 * url2 from the arguments and sets up the checkbox and button from shouldAccept. The button's
 * click goes to WebDialogClickListener with this fragment and kind 6.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.appcompat.app.AppCompatDialogFragment;

import kotlin.jvm.internal.Intrinsics;

import net.ixrivan.vetanatomy.R;

import unnamed.CheckedChangeListener;
import webdialog.WebDialogClickListener;
import webdialog.WebDialogViewClient;

public final class PdfWebViewFragment extends AppCompatDialogFragment
{
    public static final int DEFAULT_VALUE;
    public View customView;

    static {
        DEFAULT_VALUE = 0;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // The activity's inflater is used instead of the parameter, so the view inflates with the
        // activity's context and theme; the parameter is only null-checked.
        LayoutInflater layoutInflater = this.requireActivity().getLayoutInflater();
        Intrinsics.checkNotNullExpressionValue(layoutInflater, "requireActivity().layoutInflater");
        View inflated = layoutInflater.inflate(R.layout.fragment_download_pdf_web_view, container, false);
        Intrinsics.checkNotNullExpressionValue(inflated, "inflater.inflate(R.layou\u2026b_view, container, false)");
        // This is the only place customView is assigned, and onViewCreated depends on it for every
        // view lookup.
        this.customView = inflated;
        return inflated;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        View root = this.customView;
        View found;

        WebView firstWebView;
        // customView is set in onCreateView. If it is still null here,
        // throwUninitializedPropertyAccessException throws before the "throw null" is reached.
        if (root == null) {
            Intrinsics.throwUninitializedPropertyAccessException("customView");
            throw null;
        }

        found = root.findViewById(R.id.first_web_view);
        Intrinsics.checkNotNullExpressionValue(found, "customView.findViewById(R.id.first_web_view)");
        firstWebView = (WebView)found;

        // customView is read again before each lookup, and each read repeats the same
        // uninitialized check.
        root = this.customView;

        WebView secondWebView;
        if (root == null) {
            Intrinsics.throwUninitializedPropertyAccessException("customView");
            throw null;
        }

        found = root.findViewById(R.id.second_web_view);
        Intrinsics.checkNotNullExpressionValue(found, "customView.findViewById(R.id.second_web_view)");
        secondWebView = (WebView)found;

        root = this.customView;
        CheckBox checkCgaCgv;
        if (root == null) {
            Intrinsics.throwUninitializedPropertyAccessException("customView");
            throw null;
        }

        found = root.findViewById(R.id.check_cga_cgv);
        Intrinsics.checkNotNullExpressionValue(found, "customView.findViewById(R.id.check_cga_cgv)");
        checkCgaCgv = (CheckBox)found;

        root = this.customView;
        View acceptButton;
        if (root == null) {
            Intrinsics.throwUninitializedPropertyAccessException("customView");
            throw null;
        }

        found = root.findViewById(R.id.button_accept);
        Intrinsics.checkNotNullExpressionValue(found, "customView.findViewById(R.id.button_accept)");
        acceptButton = (Button)found;

        // Without an arguments bundle all three values stay null: neither page loads, and
        // shouldAccept counts as false.
        Bundle arguments = this.getArguments();
        String firstUrl;
        if (arguments != null) {
            firstUrl = arguments.getString("url1");
        } else {
            firstUrl = null;
        }

        arguments = this.getArguments();
        String secondUrl;
        if (arguments != null) {
            secondUrl = arguments.getString("url2");
        } else {
            secondUrl = null;
        }

        arguments = this.getArguments();
        Boolean shouldAccept;
        if (arguments != null) {
            // getBoolean returns false for a missing key, so shouldAccept is null only when there
            // is no bundle at all.
            shouldAccept = arguments.getBoolean("shouldAccept");
        } else {
            shouldAccept = null;
        }

        // A null or empty URL leaves that WebView blank; any other URL passes through pageUrl
        // before loading.
        if (firstUrl != null && !Intrinsics.areEqual(firstUrl, "")) {
            firstWebView.loadUrl(WebDialogViewClient.pageUrl(firstUrl));
        }

        if (secondUrl != null && !Intrinsics.areEqual(secondUrl, "")) {
            secondWebView.loadUrl(WebDialogViewClient.pageUrl(secondUrl));
        }

        if (shouldAccept != null && shouldAccept) {
            // 0 is View.VISIBLE and 8 is View.GONE. When acceptance is required, the checkbox
            // shows and the button starts disabled; otherwise the checkbox is hidden and the
            // button is enabled at once.
            checkCgaCgv.setVisibility(0);
            acceptButton.setEnabled(false);
        } else {
            checkCgaCgv.setVisibility(8);
            acceptButton.setEnabled(true);
        }

        // The listener is attached even when the checkbox is hidden. It is built with the accept
        // button and kind 2.
        checkCgaCgv.setOnCheckedChangeListener(new CheckedChangeListener(acceptButton, 2));
        acceptButton.setOnClickListener(new WebDialogClickListener(this, 6));
    }

    /**
     * Closes the PDF view (back on the modules screen).
     */
    public final void close() {
        dismiss();
    }
}
