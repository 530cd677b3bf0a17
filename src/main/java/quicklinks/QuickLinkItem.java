package quicklinks;

import android.view.View;

/**
 * One row of a ModuleListAdapter in mode 2: its stable id, its view type (the layout resource to
 * inflate) and how it fills its view.
 */
public abstract class QuickLinkItem {
    public long itemId;
    public int viewType;

    public abstract void bindView(View view);
}
