package app.ui;

import java.util.List;

/**
 * Ignores every result and list it receives.
 */
public final class NoOpCallback implements y1.p_2 {

    @Override
    public void a(y1.i_2 result, List list) {
        // do nothing
    }
}
