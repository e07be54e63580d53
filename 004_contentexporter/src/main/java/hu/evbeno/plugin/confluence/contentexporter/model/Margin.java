package hu.evbeno.plugin.confluence.contentexporter.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * Page margins in the formatting's unit. A new instance has all four sides at 0.
 */
public class Margin {
    /**
     * One unit on every side: one inch with the default unit.
     */
    public static final Margin DEFAULT = new Margin(1, 1, 1, 1);

    private double top;
    private double right;
    private double bottom;
    private double left;

    public Margin() {
    }

    private Margin(double top, double right, double bottom, double left) {
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.left = left;
    }

    public double getTop() {
        return top;
    }

    public void setTop(double top) {
        this.top = top;
    }

    public double getRight() {
        return right;
    }

    public void setRight(double right) {
        this.right = right;
    }

    public double getBottom() {
        return bottom;
    }

    public void setBottom(double bottom) {
        this.bottom = bottom;
    }

    public double getLeft() {
        return left;
    }

    public void setLeft(double left) {
        this.left = left;
    }

    /**
     * Every margin applies to all pages.
     */
    @JsonIgnore
    public PageSelector getPageSelector() {
        return PageSelector.ALL;
    }
}
