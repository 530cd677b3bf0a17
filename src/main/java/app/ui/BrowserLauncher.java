/*
 * Shows a web page in a full-screen dialog fragment with a title and a back arrow. The static show
 * reuses the fragment already registered under WEB_VIEW_FRAGMENT_TAG, or creates and shows a new
 * one. Either way, url and title go into the arguments Bundle. onCreateView copies them back into
 * the fields before building the view. The page loads through WebDialogViewClient with JavaScript
 * enabled.
 */
package app.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import net.ixrivan.vetanatomy.R;

import webdialog.WebDialogViewClient;

public class BrowserLauncher extends AppCompatDialogFragment {
    /**
     * Overwritten from the arguments in onCreateView whenever arguments exist.
     */
    public String url;
    public String title;

    /**
     * An existing instance only gets its url and title replaced. Nothing here reloads its
     * page or shows it again.
     */
    public static void show(final FragmentActivity activity, String url, String title) {
        FragmentManager fm = activity.getSupportFragmentManager();
        // Whatever is registered under this tag is cast to BrowserLauncher below.
        Fragment webViewFragment = fm.findFragmentByTag("WEB_VIEW_FRAGMENT_TAG");
        if (webViewFragment != null) {
            BrowserLauncher dialog = (BrowserLauncher) webViewFragment;
            dialog.url = url;
            dialog.title = title;
            // Updating the arguments as well keeps a later onCreateView from reading the old url
            // and title back into the fields.
            Bundle dialogArgs = dialog.getArguments();
            if (dialogArgs != null) {
                dialogArgs.putString("url", url);
                dialogArgs.putString("title", title);
            }
        } else {
            BrowserLauncher dialog = new BrowserLauncher();
            Bundle args = new Bundle();
            args.putString("url", url);
            args.putString("title", title);
            dialog.setArguments(args);
            dialog.setStyle(STYLE_NO_TITLE, R.style.LoginFragmentTheme);
            dialog.show(fm, "WEB_VIEW_FRAGMENT_TAG");
        }
    }

    @Override
    public int getTheme() {
        // The dialog is built with the theme this returns, so the style id passed to setStyle in
        // show is not the one getTheme reports.
        return R.style.FullScreenDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining keeps this instance across configuration changes, so show finds the same
        // fragment again by its tag.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        if (dialog != null) {
            // This removes the title bar and lets the window resize when the soft keyboard opens,
            // so inputs on the page stay reachable.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        if (getArguments() != null) {
            url = getArguments().getString("url");
            title = getArguments().getString("title");
        }
        View view = inflater.inflate(R.layout.fragment_web_view, container, false);
        TextView tv = view.findViewById(R.id.title);
        tv.setText(title);
        WebView webView = view.findViewById(R.id.web_view_condition);
        webView.setWebViewClient(new WebDialogViewClient(this, 4));
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true); // enable javascript
        // The address loaded is whatever WebDialogViewClient.pageUrl makes of url, not url as
        // given.
        webView.loadUrl(WebDialogViewClient.pageUrl(url));
        view.findViewById(R.id.arrow_back_icon).setOnClickListener(new ClickDispatcher(this, 8));
        return view;
    }
}
