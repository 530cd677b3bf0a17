package palette;

import android.view.View;

import app.paint.tools.PaintColor;
import app.ui.ContentAdapter;

/**
 * A tap on a row of the colour list (ContentAdapter in colour mode) hands that row's colour to
 * the adapter's host.
 */
public final class ColorClickListener implements View.OnClickListener {
    public final ContentAdapter adapter;
    public final PaintColor color;

    public ColorClickListener(ContentAdapter adapter, PaintColor color) {
        this.adapter = adapter;
        this.color = color;
    }

    @Override
    public void onClick(View v) {
        ((ColorSelectionHost) adapter.inflater).onColorSelected(color);
    }
}
