package app.images;

/**
 * One image of a module to stream: its slice position (index), its contrast (name) and whether
 * the file is on the device. Two entries are equal when index and name are.
 */
public final class ImageEntry {
    public final int index;
    public final String name;
    public final boolean downloaded;

    public ImageEntry(int index, String name) {
        this(name, index, false);
    }

    public ImageEntry(String contrast, int sortOrder, boolean downloaded) {
        this.index = sortOrder;
        this.name = contrast;
        this.downloaded = downloaded;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ImageEntry)) return false;
        ImageEntry other = (ImageEntry) o;
        return index == other.index && name.equals(other.name);
    }

    @Override
    public int hashCode() {
        return 31 * index + name.hashCode();
    }
}
