/*
 * A WebView that calls an optional callback each time invalidate() is called on it, so other code
 * can react to redraw requests.
 */
package fensator.library.views;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class WebViewWithInvalidateListener extends WebView {

    public interface OnInvalidate {
        public void onInvalidate();
    }

    public WebViewWithInvalidateListener(Context context) {
        super(context);
    }

    public WebViewWithInvalidateListener(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebViewWithInvalidateListener(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Holds at most one listener; setting a new one replaces the old, and null stops the
     * callbacks.
     */
    OnInvalidate mOnInvalidateListener = null;

    @Override
    public void invalidate() {
        // The callback runs after the redraw has been requested, on the thread that called
        // invalidate().
        super.invalidate();
        if (mOnInvalidateListener != null) {
            mOnInvalidateListener.onInvalidate();
        }
    }

    public void setOnInvalidateListener(OnInvalidate listener) {
        this.mOnInvalidateListener = listener;
    }

}
