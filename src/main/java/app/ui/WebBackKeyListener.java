package app.ui;

import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.FragmentManager;

public final class WebBackKeyListener implements View.OnKeyListener {

    public final HelpFragment host;

    public WebBackKeyListener(HelpFragment host) {
        super();
        this.host = host;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        // Handles only Back on release while the web view has history.
        // Anything else returns false so normal back handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && (this.host.webView.canGoBack())) {
            FragmentManager manager = this.host.getChildFragmentManager();
            manager.popBackStack();
            this.host.webView.goBack();

            // true consumes the event, so the fragment is not popped.
            return true;
        }

        return false;
    }
}
