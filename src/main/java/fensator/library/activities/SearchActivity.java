/*
 * Handles search intents at creation and on each new intent. For a VIEW action, it parses the data
 * string as an integer and reads module_id, defaulting to −1.
 */
package fensator.library.activities;

import android.content.Intent;
import android.os.Bundle;

public class SearchActivity extends AbstractTrackedActionBarActivity {
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        handleIntent(getIntent());
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    public final void handleIntent(Intent intent) {
        if ("android.intent.action.VIEW".equals(intent.getAction())) {
            // Integer.valueOf throws NumberFormatException when the data string is null or not a
            // decimal integer.
            Integer.valueOf(intent.getDataString()).intValue();
            intent.getIntExtra("module_id", -1);
        }
    }
}
