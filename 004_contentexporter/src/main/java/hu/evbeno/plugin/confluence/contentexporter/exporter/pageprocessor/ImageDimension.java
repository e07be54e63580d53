/*
 * Holds an image's width and height as an immutable pair, set once in the constructor and read
 * through two getters.
 */
package hu.evbeno.plugin.confluence.contentexporter.exporter.pageprocessor;

/**
 * Width and height of an image in pixels.
 */
public class ImageDimension {
    private final int width;
    private final int height;

    public ImageDimension(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
