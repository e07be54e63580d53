/*
 * Mutable page setup made of a named size, an orientation, and a width and height that stay 0
 * unless given. Each field is read and written through its own getter and setter.
 */
package hu.evbeno.plugin.confluence.contentexporter.model;

public class PageSettings {
    /**
     * A4 portrait, with width and height left at 0.
     */
    public static final PageSettings DEFAULT = new PageSettings(PageSize.A4, PageOrientation.PORTRAIT);

    private PageSize size = PageSize.A4;
    private double width;
    private double height;
    private PageOrientation orientation = PageOrientation.PORTRAIT;

    /**
     * Keeps the field initializers: A4, PORTRAIT, and 0 for width and height.
     */
    public PageSettings() {
    }

    public PageSettings(PageSize size, PageOrientation orientation) {
        this.size = size;
        this.orientation = orientation;
        this.width = 0;
        this.height = 0;
    }

    /**
     * Sets no orientation, so it keeps the PORTRAIT initializer; the width and height are stored
     * as passed, with no check.
     */
    public PageSettings(PageSize size, double width, double height) {
        this.size = size;
        this.width = width;
        this.height = height;
    }

    public PageSize getSize() {
        return size;
    }

    public PageOrientation getOrientation() {
        return orientation;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }

    public void setSize(PageSize size) {
        this.size = size;
    }

    public void setWidth(double width) {
        this.width = width;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public void setOrientation(PageOrientation orientation) {
        this.orientation = orientation;
    }
}
