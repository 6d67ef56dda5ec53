/*
 * Holds a fixed paper size, width and height in microns as passed to the constructor, with no
 * checks on the values.
 */
package com.selletor.dse.ebridge.acme.common.evlatra;

/**
 * A paper's width and height in microns.
 */
public class PaperSize {
    private final int width;
    private final int height;

    public PaperSize(int width, int height) {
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
