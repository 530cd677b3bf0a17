package app.content;

/**
 * A module whose image archive is to be downloaded: its code and the archive's version. The id
 * is the version, which is what is saved once the archive is on the device.
 */
public final class ContentItem {
    public final int version;
    public final int id;
    public final String code;

    public ContentItem(int version, String code) {
        this.version = version;
        this.id = version;
        this.code = code;
    }
}
