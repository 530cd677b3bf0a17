package slices;

/**
 * One image layer of a module: its contrast prefix in the image table ("contraste_" is the base
 * layer). The viewer keeps the module's layers in order and cross-fades between neighbours.
 */
public final class ImageData {
    public final String prefix;

    public ImageData(String prefix) {
        this.prefix = prefix;
    }
}
