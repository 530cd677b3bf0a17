package app.ui;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * Grid with one span per row, so it lays out as a single column.
 */
public final class SingleColumnLayoutManager extends GridLayoutManager {
  public SingleColumnLayoutManager() {
    // GridLayoutManager never reads the Context argument, so none is needed here.
    super(null, 1);
  }
}
