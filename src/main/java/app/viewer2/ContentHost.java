package app.viewer2;

/**
 * Marks a modules-screen page that handles back itself (QuickLinksFragment).
 */
public interface ContentHost {
}
