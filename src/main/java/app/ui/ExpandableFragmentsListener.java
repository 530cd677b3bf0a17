package app.ui;

import android.os.Bundle;

/**
 * Told by the card's slice gallery (ImageGridAdapter) which slice the user picked.
 */
public interface ExpandableFragmentsListener {
    void onSliceSelected(Bundle viewerArgs);
}
