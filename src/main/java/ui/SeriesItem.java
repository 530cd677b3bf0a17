package ui;

/**
 * One series of a module as the gallery screens show it: its id, translated title, image count,
 * the slice shown as its thumbnail (the middle one) and its background colour (hex without '#').
 */
public final class SeriesItem {
    public final int id;
    public final String title;
    public final int imageCount;
    public final int thumbnailIndex;
    public final String backgroundColor;

    public SeriesItem(int id, String title, int imageCount, int thumbnailIndex, String backgroundColor) {
        this.id = id;
        this.title = title;
        this.imageCount = imageCount;
        this.thumbnailIndex = thumbnailIndex;
        this.backgroundColor = backgroundColor;
    }
}
