package app.model;

/**
 * The institution site that the account belongs to, as the server gives it.
 */
public final class SiteInfo {
    public final String siteId;
    public final String siteName;
    public final String access;

    public SiteInfo(String siteId, String siteName, String access) {
        this.siteId = siteId;
        this.siteName = siteName;
        this.access = access;
    }
}
