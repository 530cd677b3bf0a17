/*
 * Drives several in-app web views on behalf of the fragment that hosts each one, with the mode
 * number fixed at construction. After a page loads, onPageFinished injects script into capping and
 * help pages that rewrites their links to custom URLs. The two shouldOverrideUrlLoading overloads
 * then catch those URLs to record capping acceptance and close the dialog, open links in an
 * outside app, or show a quick-link result panel. The static state field is shared by all
 * instances, and pageUrl is a standalone helper that needs no instance.
 */
package webdialog;

import app.ui.CappingAlertFragment;
import app.ui.HelpFragment;
import app.ui.QuickLinksFragment;
import app.ui.ResultCallback;
import app.ui.BrowserLauncher;

import app.model.ServerError;
import app.network.ServerHosts;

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

import com.google.firebase.analytics.FirebaseAnalytics;

import fensator.library.application.FensaTorApplication;
import fensator.library.web.CappingService;


import java.util.HashSet;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Objects;
import java.util.regex.Pattern;

/**
 * WebViewClient shared by several hosts; {@code kind} selects the behaviour:
 * 1 capping page, 2 help page, 3 quick links, any other the terms page.
 */
public final class WebDialogViewClient extends WebViewClient {
    /**
     * Any value other than 1, 2 or 3 selects the terms-page branch; 0 is one such value.
     */
    public static final int DEFAULT_KIND = 0;
    /**
     * The hosting fragment, stored under the listener interface that Fragment implements; each
     * callback casts it back to the concrete fragment class its kind expects.
     */
    public final View.OnCreateContextMenuListener host;
    public final int kind;
    /** Read by the pages' script callbacks (ResultCallback); nothing sets it. */
    public static int state;

    /**
     * kind must match the fragment's class: 1 CappingAlertFragment, 2 HelpFragment, 3
     * QuickLinksFragment, any other BrowserLauncher. A mismatch throws ClassCastException at
     * the first callback that casts host.
     */
    public WebDialogViewClient(Fragment fragment, int kind) {
        super();
        this.kind = kind;
        this.host = fragment;
    }


    /**
     * The address the app's web views load for url: an http(s) page goes through the host setting
     * (ServerHosts), path and query unchanged; other schemes (assets, javascript:) stay as given.
     */
    public static String pageUrl(String url) {
        if (url == null || !url.startsWith("http")) {
            return url;
        }
        try {
            return ServerHosts.resolve(new URL(url)).toString();
        } catch (MalformedURLException e) {
            // A string that starts with http but does not parse as a URL is returned as given
            // instead of throwing.
            return url;
        }
    }

    /**
     * Handles every link tapped on a quick-links page; the link's authority selects both the
     * result panel to show and the section name to log.
     */
    public final void handleQuickLink(Uri uri) {
        View.OnCreateContextMenuListener host = this.host;
        String authority = uri == null ? null : uri.getAuthority();
        // A null uri or one without an authority does nothing.
        if (authority == null) {
            return;
        }
        // Only a non-numeric authority is caught here; it skips both the panel and the analytics
        // event.
        try {
            // The authority holds the 1-based number of the quick link.
            int port = Integer.parseInt(authority);
            QuickLinksFragment fragment = (QuickLinksFragment) host;
            fragment.showResultPanel(port, true);
            String item = (String) fragment.resultFragment.sectionNames.get(port - 1);
            FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(FensaTorApplication.instance);
            Bundle bundle = new Bundle();
            bundle.putString("name", item);
            analytics.logEvent("quick_links_used", bundle);
        } catch (NumberFormatException unused) {
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Only kinds 1 and 2 inject script; the links that script rewrites come back through
        // shouldOverrideUrlLoading.
        switch (this.kind) {
            case 1:
                // Redirects the capping page's continue button to the app's own scheme.
                view.evaluateJavascript("var item = document.getElementById(\"capping-action-continue\"); item.setAttribute(\"href\", \"anat://capping-ok\"); item.addEventListener('click', function(event) {      event.stopImmediatePropagation();}, true);", new ResultCallback(0));
                // The capture-phase listener stops the page's other click listeners on the button
                // but leaves the link's default navigation, so the tap reaches
                // shouldOverrideUrlLoading as the custom URL.
                super.onPageFinished(view, url);
                return;
            case 2:
                super.onPageFinished(view, url);
                // Unlike kind 1, the platform default runs before the scripts. In the link script
                // below, the trailing null keeps the javascript: URL's value from replacing the
                // page.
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
        // Every kind gets the platform default here.
        switch (this.kind) {
            default:
                super.onPageStarted(view, url, favicon);
                return;
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        switch (this.kind) {
            default:
                super.onReceivedError(view, errorCode, description, failingUrl);
                return;
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        switch (this.kind) {
            default:
                // The platform default cancels the load on a certificate error, for every kind.
                super.onReceivedSslError(view, handler, error);
                return;
        }
    }

    /**
     * Entry point used by newer platform versions; kinds 1 to 3 always return true, so the web
     * view never follows those links by itself.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        switch (this.kind) {
            case 1: {
                // Only the exact URL planted by onPageFinished counts as acceptance; it is
                // recorded in CappingService before the dialog closes.
                if (request.getUrl().toString().equals("anat://capping-ok")) {
                    CappingService.cappingAccepted = Boolean.TRUE;
                    CappingAlertFragment fragment = (CappingAlertFragment) this.host;
                    View layout = fragment.layout;
                    if (layout != null) {
                        layout.setVisibility(View.GONE);
                    }
                    fragment.closeDialog(false, false);
                } else {
                    // Any other link also hides the layout and closes the dialog, then opens in an
                    // outside app; if no app can handle it, the link is dropped silently.
                    CappingAlertFragment fragment = (CappingAlertFragment) this.host;
                    View layout2 = fragment.layout;
                    if (layout2 != null) {
                        layout2.setVisibility(View.GONE);
                    }
                    fragment.closeDialog(false, false);
                    try {
                        fragment.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(request.getUrl().toString())));
                    } catch (ActivityNotFoundException unused) {
                    }
                }
                Objects.toString(request.getUrl());
                return true;
            }
            case 2: {
                String uri = request.getUrl().toString();
                if (uri.startsWith("newtab:")) {
                    HelpFragment pe2 = (HelpFragment) this.host;
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(uri.substring(7)));
                    try {
                        pe2.startActivity(intent);
                    } catch (ActivityNotFoundException unused) {
                    }
                    return true;
                }
                // Other links load in the same view; returning true keeps the view from starting a
                // second load of its own.
                view.loadUrl(uri);
                return true;
            }
            case 3:
                // Quick-link taps never navigate; handleQuickLink decides what, if anything, to
                // show.
                handleQuickLink(request.getUrl());
                return true;
            default:
                // The platform default passes the URL string to the String overload below, so its
                // terms-page rule applies here too.
                return super.shouldOverrideUrlLoading(view, request);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Entry point used by older platform versions; kinds 1 to 3 match the request overload,
        // while the default kind has its own rule.
        switch (this.kind) {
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
                    try {
                        fragment.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                    } catch (ActivityNotFoundException unused) {
                    }
                }
                Objects.toString(Uri.parse(url));
                return true;
            }
            case 2: {
                if (url.startsWith("newtab:")) {
                    HelpFragment pe = (HelpFragment) this.host;
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url.substring(7)));
                    try {
                        pe.startActivity(intent);
                    } catch (ActivityNotFoundException unused) {
                    }
                } else {
                    view.loadUrl(url);
                }
                return true;
            }
            case 3:
                handleQuickLink(Uri.parse(url));
                return true;
            default: {
                // Links containing /Terms-Privacy return false so the web view loads them in
                // place; every other URL opens in an outside app and returns true, whether or not
                // an app was found.
                boolean ak1 = url.contains("/Terms-Privacy");
                if (!ak1) {
                    BrowserLauncher pe = (BrowserLauncher) this.host;
                    Intent intent2 = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    try {
                        pe.startActivity(intent2);
                    } catch (ActivityNotFoundException unused) {
                    }
                }
                return !ak1;
            }
        }
    }
}
