/*
 * Full-screen dialog that shows the help centre in a WebView with JavaScript enabled, plus a
 * contact button and a back arrow. The page address contains the application's site access value
 * and passes through WebDialogViewClient.pageUrl before loading. onResume runs after onCreateView
 * has set webView, then gives the WebView focus and a WebBackKeyListener so key events reach it.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatDialogFragment;

import fensator.library.application.FensaTorApplication;

import net.ixrivan.vetanatomy.R;

import webdialog.WebDialogViewClient;

public class HelpFragment extends AppCompatDialogFragment {
  public WebView webView;

  public static final int DEFAULT_STYLE = 0;

  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The fragment object survives configuration changes. onCreateView still runs again and builds
    // a new WebView each time.
    this.setRetainInstance(true);
  }

  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    if (this.getDialog() != null) {
      // Window features must be requested before the dialog content is shown.
      this.getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
      this.getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    View view = inflater.inflate(R.layout.fragment_help, container, false);
    this.webView = (WebView)view.findViewById(R.id.help_center_webview);
    this.webView.getSettings().setJavaScriptEnabled(true);
    // The client is created with code 2 and a reference to this fragment.
    this.webView.setWebViewClient(new WebDialogViewClient(this, 2));

    String url = "https://help.atlas-support.example/hc/" + FensaTorApplication.getSiteAccess() + "/sections/help-center";

    this.webView.loadUrl(WebDialogViewClient.pageUrl(url));
    Button contactButton = (Button) view.findViewById(R.id.button_contact_us);
    // The same listener class is used for both controls: code 0 for the contact button and code 1
    // for the back arrow.
    SupportEmailClickListener contactListener = new SupportEmailClickListener(this, 0);
    contactButton.setOnClickListener(contactListener);
    ImageView backIcon = (ImageView)view.findViewById(R.id.arrow_back_icon);
    SupportEmailClickListener backListener = new SupportEmailClickListener(this, 1);
    backIcon.setOnClickListener(backListener);
    return view;
  }

  public final void onResume() {
    super.onResume();
    // The WebView must be focusable in touch mode to hold focus, and holding focus is what lets
    // the key listener receive events.
    this.webView.setFocusableInTouchMode(true);
    this.webView.requestFocus();
    this.webView.setOnKeyListener(new WebBackKeyListener(this));
  }

  public final int getTheme() {
    return R.style.FullScreenDialog;
  }
}
