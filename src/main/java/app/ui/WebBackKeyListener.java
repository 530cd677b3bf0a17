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
        // Handles only Back (key code 4) on release (action 1) while the web view has history.
        // Anything else returns false so normal back handling runs.
        if (keyCode == 4 && event.getAction() == 1 && (this.host.webView.canGoBack())) {
            FragmentManager manager = this.host.getChildFragmentManager();
            manager.popBackStack();
            this.host.webView.goBack();

            // true consumes the event, so the fragment is not popped.
            return true;
        }

        return false;
    }
}
