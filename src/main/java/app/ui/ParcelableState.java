package app.ui;

/**
 * One step of the structure card's breadcrumb: the structure itself or one of its parents.
 * pageNumber is the taxon id, sectionId the TA id and imageIndex the structure id (the names
 * app.viewer2.BookmarkClickListener reads them by).
 */
public final class ParcelableState {
    public final int pageNumber;
    public final int sectionId;
    public final int imageIndex;
    public final String title;

    public ParcelableState(int taxonId, int taId, int structureId, String title) {
        this.pageNumber = taxonId;
        this.sectionId = taId;
        this.imageIndex = structureId;
        this.title = title;
    }
}
