package app.ui;

/**
 * One step of the structure card's breadcrumb: the structure itself or one of its parents.
 */
public final class BreadcrumbStep {
    public final int taxonId;
    public final int taId;
    public final int structureId;
    public final String title;

    public BreadcrumbStep(int taxonId, int taId, int structureId, String title) {
        this.taxonId = taxonId;
        this.taId = taId;
        this.structureId = structureId;
        this.title = title;
    }
}
