package app.ui;

/**
 * A module as the quick-links result pane lists it (ModuleListAdapter mode 1): its id, its title
 * and its modality as the subtitle.
 */
public final class ModuleInfo {
    public final int moduleId;
    public final String title;
    public final String subtitle;

    public ModuleInfo(int moduleId, String title, String subtitle) {
        this.moduleId = moduleId;
        this.title = title;
        this.subtitle = subtitle;
    }
}
