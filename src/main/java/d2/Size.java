package d2;

/**
 * A width and height in pixels, also used as an x/y offset.
 */
public class Size {
    public final int width;
    public final int height;

    /**
     * Values are stored as given, with no range check.
     */
    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
