package webdialog;

import app.ui.CappingAlertFragment;
import app.ui.HelpFragment;
import app.ui.QuickLinksFragment;
import app.ui.ResultCallback;
import app.ui.WebViewDialogFragment;

import core.CustomServerException;
import app.main.LoggingSettings;
import app.model.ServerError;
import app.main.WebViewError;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.u1_2;

import com.google.firebase.analytics.FirebaseAnalytics;

import fensator.library.application.FensaTorApplication;
import fensator.library.web.CappingService;

import lang.Checks;
import text.StringUtils;

import java.util.HashSet;
import java.util.Objects;
import java.util.regex.Pattern;

/**
 * WebViewClient shared by several hosts; {@code kind} selects the behaviour:
 * 0 web dialog, 1 capping page, 2 help page, 3 quick links, any other the terms page.
 */
public final class WebDialogViewClient extends WebViewClient {
    public static final int DEFAULT_KIND = 0;
    public final View.OnCreateContextMenuListener host;
    public final int kind;

    /**
     * kind must match the fragment's class: 1 CappingAlertFragment, 2 HelpFragment, 3
     * QuickLinksFragment, any other WebViewDialogFragment. A mismatch throws ClassCastException at
     * the first callback that casts host.
     */
    public WebDialogViewClient(Fragment fragment, int kind) {
        super();
        this.kind = kind;
        this.host = fragment;
    }

    /**
     * Always kind 0, so every callback treats host as a WebDialog.
     */
    public WebDialogViewClient(WebDialog dialog) {
        super();
        this.kind = 0;
        Checks.checkParameter(dialog, "this$0");
        this.host = dialog;
    }

    /**
     * Ignores a null uri, a missing authority or a non-numeric one. The number must lie between 1
     * and the count of names: authority "3" selects link 3 and logs names.get(2).
     */
    public final void handleQuickLink(Uri uri) {
        View.OnCreateContextMenuListener host = this.host;
        String authority = uri == null ? null : uri.getAuthority();
        if (authority == null) {
            return;
        }
        try {
            // The authority holds the 1-based number of the quick link.
            int port = Integer.parseInt(authority);
            QuickLinksFragment fragment = (QuickLinksFragment) host;
            fragment.selectQuickLink(port, true);
            String item = (String) fragment.quickLinks.names.get(port - 1);
            FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(FensaTorApplication.instance);
            Bundle bundle = new Bundle();
            bundle.putString("name", item);
            analytics.a(bundle, "quick_links_used");
        } catch (NumberFormatException unused) {
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        switch (this.kind) {
            case 0:
                Checks.checkParameter(view, "view");
                Checks.checkParameter(url, "url");
                super.onPageFinished(view, url);
                WebDialog webDialog = (WebDialog) this.host;
                // Inline dialogs have no progress dialog to close; onPageStarted likewise shows it
                // only when not inline.
                if (!webDialog.isInline) {
                    Dialog dialog = webDialog.progressDialog;
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
                View webView = webDialog.contentView;
                if (webView != null) {
                    // Colour 0 is fully transparent.
                    webView.setBackgroundColor(0);
                }
                View webView1 = webDialog.spinnerView;
                if (webView1 != null) {
                    // 0 is View.VISIBLE, here and for the close button below.
                    webView1.setVisibility(0);
                }
                ImageView webView2 = webDialog.closeButton;
                if (webView2 != null) {
                    webView2.setVisibility(0);
                }
                webDialog.pageLoaded = true;
                return;
            case 1:
                // Redirects the capping page's continue button to the app's own scheme.
                view.evaluateJavascript("var item = document.getElementById(\"capping-action-continue\"); item.setAttribute(\"href\", \"anat://capping-ok\"); item.addEventListener('click', function(event) {      event.stopImmediatePropagation();}, true);", new ResultCallback(0));
                super.onPageFinished(view, url);
                return;
            case 2:
                super.onPageFinished(view, url);
                view.evaluateJavascript("{hideForMobile()}", new ResultCallback(1));
                // Marks links meant for a new tab so they open outside the web view.
                view.loadUrl("javascript: var allLinks = document.getElementsByTagName('a'); if (allLinks) {var i;for (i=0; i<allLinks.length; i++) {var link = allLinks[i];var target = link.getAttribute('target'); if (target && target == '_blank') {link.setAttribute('target','_self');link.href = 'newtab:'+link.href;}}} null");
                return;
            default:
                super.onPageFinished(view, url);
                return;
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        switch (this.kind) {
            case 0:
                Checks.checkParameter(view, "view");
                Checks.checkParameter(url, "url");
                Checks.concat(url, "Webview loading URL: ");
                HashSet set = LoggingSettings.loggingBehaviors;
                super.onPageStarted(view, url, favicon);
                WebDialog webDialog = (WebDialog) this.host;
                if (!webDialog.isInline) {
                    Dialog dialog = webDialog.progressDialog;
                    if (dialog == null) {
                        return;
                    }
                    dialog.show();
                    return;
                }
                return;
            default:
                super.onPageStarted(view, url, favicon);
                return;
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        switch (this.kind) {
            case 0:
                Checks.checkParameter(view, "view");
                Checks.checkParameter(description, "description");
                Checks.checkParameter(failingUrl, "failingUrl");
                super.onReceivedError(view, errorCode, description, failingUrl);
                WebDialog webDialog = (WebDialog) this.host;
                // Every load error reported through this overload reaches the listener as a
                // WebViewError.
                webDialog.sendErrorToListener(new WebViewError(description, errorCode, failingUrl));
                return;
            default:
                super.onReceivedError(view, errorCode, description, failingUrl);
                return;
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        switch (this.kind) {
            case 0:
                Checks.checkParameter(view, "view");
                Checks.checkParameter(handler, "handler");
                Checks.checkParameter(error, "error");
                super.onReceivedSslError(view, handler, error);
                // Cancelling stops the load instead of accepting the certificate; the failure is
                // then reported with code -11.
                handler.cancel();
                WebDialog webDialog = (WebDialog) this.host;
                webDialog.sendErrorToListener(new WebViewError(null, -11, null));
                return;
            default:
                super.onReceivedSslError(view, handler, error);
                return;
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Kind 0 and any unlisted kind fall through to super, which hands the URL to the String
        // overload below; cases 1 to 3 are repeated there and must be kept alike.
        switch (this.kind) {
            case 1: {
                // Only the continue link marks capping accepted; any other link closes the dialog
                // and opens in an external app. Both return true, so the web view never loads
                // them.
                if (request.getUrl().toString().equals("anat://capping-ok")) {
                    CappingService.cappingAccepted = Boolean.TRUE;
                    CappingAlertFragment fragment = (CappingAlertFragment) this.host;
                    View layout = fragment.layout;
                    if (layout != null) {
                        layout.setVisibility(View.GONE);
                    }
                    fragment.closeDialog(false, false);
                } else {
                    CappingAlertFragment fragment = (CappingAlertFragment) this.host;
                    View layout2 = fragment.layout;
                    if (layout2 != null) {
                        layout2.setVisibility(View.GONE);
                    }
                    fragment.closeDialog(false, false);
                    fragment.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(request.getUrl().toString())));
                }
                Objects.toString(request.getUrl());
                return true;
            }
            case 2: {
                String uri = request.getUrl().toString();
                if (uri.startsWith("newtab:")) {
                    HelpFragment pe2 = (HelpFragment) this.host;
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(uri.substring(7)));
                    pe2.startActivity(intent);
                    return true;
                }
                // Ordinary help links load in this same web view.
                view.loadUrl(uri);
                return true;
            }
            case 3:
                // Quick-link URLs are never loaded; only their authority number is used.
                handleQuickLink(request.getUrl());
                return true;
            default:
                return super.shouldOverrideUrlLoading(view, request);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        switch (this.kind) {
            case 0: {
                Checks.checkParameter(view, "view");
                Checks.checkParameter(url, "url");
                Checks.concat(url, "Redirect URL: ");
                HashSet set = LoggingSettings.loggingBehaviors;
                Uri parse = Uri.parse(url);
                // Matches dialog paths with an optional version: "/dialog/feed" and
                // "/v2.3/dialog/feed" match, "/v2/dialog/feed" does not.
                boolean equals = parse.getPath() != null && Pattern.matches("^/(v\\d+\\.\\d+/)??dialog/.*", parse.getPath());
                WebDialog webDialog = (WebDialog) this.host;
                if (StringUtils.startsWith(url, webDialog.redirectUrl, false)) {
                    Bundle bundle = webDialog.parseResponseUrl(url);
                    // Each value takes the first key present: error, then error_type; the message
                    // comes from error_msg, error_message, then error_description.
                    String string = bundle.getString("error");
                    if (string == null) {
                        string = bundle.getString("error_type");
                    }
                    String string2 = bundle.getString("error_msg");
                    if (string2 == null) {
                        string2 = bundle.getString("error_message");
                    }
                    if (string2 == null) {
                        string2 = bundle.getString("error_description");
                    }
                    String string3 = bundle.getString("error_code");
                    // -1 stands for no code; a non-numeric code also leaves -1.
                    int i = -1;
                    if (string3 != null && !u1_2.K(string3)) {
                        try {
                            i = Integer.parseInt(string3);
                        } catch (NumberFormatException unused) {
                        }
                    }
                    // Success only when there is no error, no message and no code. completeCalled
                    // makes the listener run once, and the dialog is dismissed only on that first
                    // call.
                    if (u1_2.K(string) && u1_2.K(string2) && i == -1) {
                        CompleteListener completeListener = webDialog.completeListener;
                        if (completeListener != null && !webDialog.completeCalled) {
                            webDialog.completeCalled = true;
                            completeListener.onComplete(bundle, null);
                            webDialog.dismiss();
                        }
                    } else if (string != null && (Checks.areEqual(string, "access_denied") || Checks.areEqual(string, "OAuthAccessDeniedException"))) {
                        webDialog.cancel();
                    } else if (i == 4201) {
                        webDialog.cancel();
                    } else {
                        ServerError serverError = new ServerError(i, string, string2);
                        webDialog.sendErrorToListener(new CustomServerException(serverError, string2));
                    }
                } else if (StringUtils.startsWith(url, "fbconnect://cancel", false)) {
                    webDialog.cancel();
                } else if (equals || StringUtils.contains(url, "touch")) {
                    return false;
                } else {
                    // Other URLs open in an external app; if none can handle it, the web view
                    // loads the URL itself.
                    try {
                        Context context = webDialog.getContext();
                        context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                    } catch (ActivityNotFoundException unused2) {
                        return false;
                    }
                }
                return true;
            }
            case 1: {
                if (Uri.parse(url).toString().equals("anat://capping-ok")) {
                    CappingService.cappingAccepted = Boolean.TRUE;
                    CappingAlertFragment fragment = (CappingAlertFragment) this.host;
                    View layout = fragment.layout;
                    if (layout != null) {
                        layout.setVisibility(View.GONE);
                    }
                    fragment.closeDialog(false, false);
                } else {
                    CappingAlertFragment fragment = (CappingAlertFragment) this.host;
                    View layout = fragment.layout;
                    if (layout != null) {
                        layout.setVisibility(View.GONE);
                    }
                    fragment.closeDialog(false, false);
                    fragment.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                }
                Objects.toString(Uri.parse(url));
                return true;
            }
            case 2: {
                if (url.startsWith("newtab:")) {
                    HelpFragment pe = (HelpFragment) this.host;
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url.substring(7)));
                    pe.startActivity(intent);
                } else {
                    view.loadUrl(url);
                }
                return true;
            }
            case 3:
                handleQuickLink(Uri.parse(url));
                return true;
            default: {
                // Terms and privacy pages load inside the web view; every other URL opens
                // externally and its load is blocked.
                boolean ak1 = url.contains("/Terms-Privacy");
                if (!ak1) {
                    WebViewDialogFragment pe = (WebViewDialogFragment) this.host;
                    Intent intent2 = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    pe.startActivity(intent2);
                }
                return !ak1;
            }
        }
    }
}
