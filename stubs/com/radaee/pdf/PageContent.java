package com.radaee.pdf;

import org.apache.pdfbox.pdmodel.PDPageContentStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Radaee PDF SDK's com.radaee.pdf.PageContent (not served by any registry):
 * records graphics operations that Page.AddContent writes to the page through Apache PDFBox.
 */
public class PageContent {
    interface Op {
        void apply(PDPageContentStream stream) throws IOException;
    }

    final List<Op> ops = new ArrayList<>();

    public void Create() {
        ops.clear();
    }

    /**
     * Only empties the list, while the SDK frees native content.
     */
    public void Destroy() {
        ops.clear();
    }

    public void GSSave() {
        ops.add(PDPageContentStream::saveGraphicsState);
    }

    public void GSRestore() {
        ops.add(PDPageContentStream::restoreGraphicsState);
    }

    public void GSSetMatrix(Matrix matrix) {
        final org.apache.pdfbox.util.Matrix m =
                new org.apache.pdfbox.util.Matrix(matrix.sx, 0, 0, matrix.sy, matrix.dx, matrix.dy);
        ops.add(stream -> stream.transform(m));
    }

    /** Draws the image into the unit square of the current matrix. */
    public void DrawImage(Page.ResImage image) {
        ops.add(stream -> stream.drawImage(image.image, 0, 0, 1, 1));
    }
}
