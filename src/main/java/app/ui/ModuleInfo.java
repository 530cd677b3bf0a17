package app.ui;

/**
 * A module row of the quick-links result list (ModuleListAdapter mode 1): its id, title and
 * modality.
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
