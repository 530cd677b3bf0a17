package fensator.library.activities;

import androidx.appcompat.widget.Toolbar;

import app.analytics.Analytics;

import net.ixrivan.vetanatomy.R;

/**
 * Base of the screens with a toolbar: the layout's toolbar_action_bar becomes the action bar, and
 * each time the screen shows it is reported under its screen name, unless the screen reports it
 * itself.
 */
public abstract class AbstractTrackedActionBarActivity extends AbstractActivity {
    public Toolbar toolbar;
    public Integer moduleId;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        toolbar = findViewById(R.id.toolbar_action_bar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
    }

    public boolean shouldTrackScreen() {
        return true;
    }

    public String getScreenName() {
        return getClass().getSimpleName();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (shouldTrackScreen()) {
            Analytics.trackScreen(this, getScreenName());
        }
    }
}
