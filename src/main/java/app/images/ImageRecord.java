package app.images;

/**
 * One slice image of a module in the image database: its contrast, position in the series and
 * the image version it was downloaded at.
 */
public final class ImageRecord {
    public final String moduleCode;
    public final String contrast;
    public final int sortOrder;
    public final int version;

    public ImageRecord(String moduleCode, String contrast, int sortOrder, int version) {
        this.moduleCode = moduleCode;
        this.contrast = contrast;
        this.sortOrder = sortOrder;
        this.version = version;
    }
}
