package com.radaee.pdf;

/**
 * Stand-in for the Radaee PDF SDK's com.radaee.pdf.Matrix (not served by any registry): the
 * transform x' = sx * x + dx, y' = sy * y + dy, used by PageContent and Page.RenderToBmp.
 */
public class Matrix {
    final float sx, sy, dx, dy;

    public Matrix(float sx, float sy, float dx, float dy) {
        this.sx = sx;
        this.sy = sy;
        this.dx = dx;
        this.dy = dy;
    }

    /**
     * An empty body; the SDK's Matrix frees its native object here.
     */
    public void Destroy() {
    }
}
