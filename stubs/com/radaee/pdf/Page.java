package com.radaee.pdf;

import android.graphics.Bitmap;

import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.IOException;

/**
 * Stand-in for the Radaee PDF SDK's com.radaee.pdf.Page (not served by any registry), with only
 * the members the app calls, working through Apache PDFBox.
 */
public class Page {
    /** An image placed in the page resources, drawn by PageContent.DrawImage. */
    public static class ResImage {
        final PDImageXObject image;

        ResImage(PDImageXObject image) {
            this.image = image;
        }
    }

    /** An annotation of the page; the app only names the type. */
    public static class Annotation {
    }

    private final Document document;
    private final PDPage page;

    Page(Document document, PDPage page) {
        this.document = document;
        this.page = page;
    }

    /** {left, bottom, right, top} in points. */
    public float[] GetMediaBox() {
        PDRectangle box = page.getMediaBox();
        return new float[] {box.getLowerLeftX(), box.getLowerLeftY(), box.getUpperRightX(), box.getUpperRightY()};
    }

    public int GetRotate() {
        return page.getRotation();
    }

    float[] displaySize() {
        PDRectangle box = page.getCropBox();
        boolean turned = page.getRotation() % 180 != 0;
        return new float[] {turned ? box.getHeight() : box.getWidth(), turned ? box.getWidth() : box.getHeight()};
    }

    public ResImage AddResImage(Document.DocImage image) {
        return new ResImage(image.image);
    }

    /** Appends the content's operations to the page's content stream. */
    public boolean AddContent(PageContent content, boolean flush) {
        try (PDPageContentStream stream = new PDPageContentStream(document.doc, page,
                PDPageContentStream.AppendMode.APPEND, true, true)) {
            for (PageContent.Op op : content.ops) op.apply(stream);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Draws the page over the bitmap's pixels; the page's own background stays transparent. The
     * matrix maps displayed page points (origin bottom left, y up) to bitmap pixels, so
     * Matrix(s, -s, 0, height * s) draws the page upright at scale s.
     */
    public boolean RenderToBmp(Bitmap bitmap, Matrix matrix) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        BufferedImage layer = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = layer.createGraphics();
        g.setBackground(new Color(0, 0, 0, 0));
        g.transform(new AffineTransform(matrix.sx, 0, 0, -matrix.sy, matrix.dx,
                matrix.sy * displaySize()[1] + matrix.dy));
        try {
            new PDFRenderer(document.doc).renderPageToGraphics(document.doc.getPages().indexOf(page), g);
        } catch (IOException e) {
            return false;
        } finally {
            g.dispose();
        }
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        out.setRGB(0, 0, w, h, pixels, 0, w);
        Graphics2D og = out.createGraphics();
        og.drawImage(layer, 0, 0, null);
        og.dispose();
        out.getRGB(0, 0, w, h, pixels, 0, w);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return true;
    }

    /**
     * An empty body; the SDK's Page.Close frees the page's native object.
     */
    public void Close() {
    }
}
