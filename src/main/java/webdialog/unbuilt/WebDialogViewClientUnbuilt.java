// The kind 0 role of WebDialogViewClient (Facebook's WebDialog web client), moved here unchanged:
// no file constructs kind 0 and its WebDialog host is not in the build, so this file stays out of
// the build. Its own package (webdialog.unbuilt) keeps the class name.
package webdialog.unbuilt;

import app.model.ServerError;
import core.CustomServerException;
import app.main.LoggingSettings;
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
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.fragment.app.u1_2;

import lang.Checks;
import text.StringUtils;

import java.util.HashSet;
import java.util.regex.Pattern;

import webdialog.CompleteListener;

/**
 * A WebViewClient whose callbacks switch on kind, and the constructor always sets kind 0. For any
 * other kind the page callbacks do nothing at all, and URL loading defers to the default client.
 */
final class WebDialogViewClient extends WebViewClient {
    /**
     * The owning dialog is held under a listener type and cast back to WebDialog in each callback.
     * Any host passed here must therefore be a WebDialog.
     */
    public final View.OnCreateContextMenuListener host;
    public final int kind;

    public WebDialogViewClient(WebDialog dialog) {
        super();
        this.kind = 0;
        Checks.checkParameter(dialog, "this$0");
        this.host = dialog;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        switch (this.kind) {
            case 0:
                Checks.checkParameter(view, "view");
                Checks.checkParameter(url, "url");
                super.onPageFinished(view, url);
                WebDialog webDialog = (WebDialog) this.host;
                // An inline dialog never shows the progress dialog, so only the non-inline case
                // dismisses it here.
                if (!webDialog.isInline) {
                    Dialog dialog = webDialog.progressDialog;
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
                View webView = webDialog.contentView;
                if (webView != null) {
                    // Colour 0 is fully transparent ARGB, so the content view shows through once
                    // the page is ready.
                    webView.setBackgroundColor(0);
                }
                View webView1 = webDialog.spinnerView;
                if (webView1 != null) {
                    // Visibility 0 is View.VISIBLE, for both the spinner view and the close
                    // button.
                    webView1.setVisibility(0);
                }
                ImageView webView2 = webDialog.closeButton;
                if (webView2 != null) {
                    webView2.setVisibility(0);
                }
                // The flag is set only after the views above are updated, so it marks a finished
                // page.
                webDialog.pageLoaded = true;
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
                // The progress dialog is shown only for a non-inline dialog, and only when one
                // exists.
                if (!webDialog.isInline) {
                    Dialog dialog = webDialog.progressDialog;
                    if (dialog == null) {
                        return;
                    }
                    dialog.show();
                    return;
                }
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
                // The error description, code and failing URL are passed on to the dialog's
                // listener together.
                webDialog.sendErrorToListener(new WebViewError(description, errorCode, failingUrl));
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
                // Cancelling the handler stops the load instead of continuing over the failed
                // certificate. The listener then gets code -11 with no description or URL.
                handler.cancel();
                WebDialog webDialog = (WebDialog) this.host;
                webDialog.sendErrorToListener(new WebViewError(null, -11, null));
                return;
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
                // The check is on the URL path. For example, "/v2.0/dialog/oauth" and
                // "/dialog/share" both match, while "/login" does not.
                boolean equals = parse.getPath() != null && Pattern.matches("^/(v\\d+\\.\\d+/)??dialog/.*", parse.getPath());
                WebDialog webDialog = (WebDialog) this.host;
                // A URL starting with the redirect URL carries the result, and its parameters are
                // read into a bundle.
                if (StringUtils.startsWith(url, webDialog.redirectUrl, false)) {
                    Bundle bundle = webDialog.parseResponseUrl(url);
                    // The error name comes from "error" and falls back to "error_type". The
                    // message is tried as "error_msg", then "error_message", then
                    // "error_description".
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
                    // The code stays -1 when it is absent or is not a number. For example, "abc"
                    // leaves -1, while "4201" gives 4201.
                    int i = -1;
                    if (string3 != null && !u1_2.K(string3)) {
                        try {
                            i = Integer.parseInt(string3);
                        } catch (NumberFormatException unused) {
                        }
                    }
                    // This branch is a success: u1_2.K holds for both error strings and no code
                    // was parsed.
                    if (u1_2.K(string) && u1_2.K(string2) && i == -1) {
                        CompleteListener completeListener = webDialog.completeListener;
                        // completeCalled ensures the listener is told at most once, even if the
                        // redirect is seen again; the dialog is then dismissed.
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
                        // Any other error reaches the listener as an exception holding the code,
                        // name and message.
                        ServerError serverError = new ServerError(i, string, string2);
                        webDialog.sendErrorToListener(new CustomServerException(serverError, string2));
                    }
                } else if (StringUtils.startsWith(url, "fbconnect://cancel", false)) {
                    webDialog.cancel();
                } else if (equals || StringUtils.contains(url, "touch")) {
                    return false;
                } else {
                    // All other URLs go to whichever app handles a VIEW intent, and true keeps the
                    // WebView from loading them. If no app handles it, false lets the WebView load
                    // the URL after all.
                    try {
                        Context context = webDialog.getContext();
                        context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                    } catch (ActivityNotFoundException unused2) {
                        return false;
                    }
                }
                return true;
            }
        }
        // This line is only reached for kinds other than 0.
        return super.shouldOverrideUrlLoading(view, url);
    }
}
