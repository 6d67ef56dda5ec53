/*
 * Renders one PDF page into a bitmap scaled to fit the view and draws it centred. openDocument
 * stores the document and listener and shows page 0. goToPage sets the page, drops the cached
 * bitmap and calls OnPageChanged. onDraw renders the page the first time it is drawn after a
 * reset, calls onPageUpdated, and then reuses that bitmap until the next reset.
 */
package com.selletor.dse.ebridge.acme.common.dse_pdf_wrapper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.radaee.pdf.Document;
import com.radaee.pdf.Matrix;
import com.radaee.pdf.Page;
import com.radaee.view.PDFVPage;

/**
 * Shows one page of a PDF document, rendered whole and centred in the view.
 */
public class RadaeeView extends View {

    public interface PageListener {
        void OnPageChanged(int pageno);

        /**
         * These default to doing nothing, so a listener needs only OnPageChanged and
         * onAnnotationClicked.
         */
        default void onPageUpdated(int pageno) {
        }

        void onAnnotationClicked(PDFVPage vpage, Page.Annotation annotation);

        default void onOpenUrl(String url) {
        }
    }

    private Document document;
    private PageListener listener;
    private int pageno;
    /**
     * Cached rendering of the current page; null means onDraw must render it again.
     */
    private Bitmap pageBitmap;

    public RadaeeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The flags only matter to a scrolling, zooming page view; this one always shows the current
     * page whole.
     */
    public void openDocument(Document document, boolean readOnly, PageListener listener, boolean singlePage,
            boolean zoomable) {
        this.document = document;
        this.listener = listener;
        goToPage(0);
    }

    public void goToPage(int pageno) {
        this.pageno = pageno;
        reset();
        if (listener != null) {
            listener.OnPageChanged(pageno);
        }
    }

    /**
     * Drops the rendered page, so that it is rendered again, for example after a rotation.
     */
    public void reset() {
        pageBitmap = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until a document is open, the page number is in range and the view has
        // a non-zero size.
        if (document == null || pageno < 0 || pageno >= document.GetPageCount() || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        if (pageBitmap == null) {
            float width = document.GetPageWidth(pageno);
            float height = document.GetPageHeight(pageno);
            // This is a fit-inside scale. For example, a 612x792 page in a 1080x1920 view gives
            // min(1.76, 2.42) = 1.76, so the bitmap is about 1080x1397.
            float scale = Math.min(getWidth() / width, getHeight() / height);
            pageBitmap = Bitmap.createBitmap(Math.max(1, (int) (width * scale)), Math.max(1, (int) (height * scale)),
                    Bitmap.Config.ARGB_8888);
            pageBitmap.eraseColor(Color.WHITE);
            Page page = document.GetPage(pageno);
            // The negative y scale, offset by the scaled height, flips the page, because PDF
            // coordinates grow upward while bitmap rows grow downward.
            page.RenderToBmp(pageBitmap, new Matrix(scale, -scale, 0, height * scale));
            // The page handle is closed as soon as it is rendered; only the bitmap is kept.
            page.Close();
            if (listener != null) {
                listener.onPageUpdated(pageno);
            }
        }
        canvas.drawBitmap(pageBitmap, (getWidth() - pageBitmap.getWidth()) / 2f,
                (getHeight() - pageBitmap.getHeight()) / 2f, null);
    }
}
