package app.viewer;

/**
 * An analytics event descriptor: the object it concerns (may be null) and its kind (1 = image
 * streaming). Its text is what the event parameters record.
 */
public final class FensaTorEvent {
    public final Object source;
    public final int kind;

    public FensaTorEvent(Object source, int kind) {
        this.source = source;
        this.kind = kind;
    }

    @Override
    public String toString() {
        return source != null ? source + "#" + kind : String.valueOf(kind);
    }
}
