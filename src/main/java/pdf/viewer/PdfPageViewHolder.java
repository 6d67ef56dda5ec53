/*
 * Wraps a RadaeeView inside a RecyclerView item. The constructor opens the shared Document in the
 * view and registers the holder itself as the page listener. showPage then moves the view to the
 * page the adapter binds. The listener callbacks have empty bodies.
 */
package pdf.viewer;

import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.radaee.pdf.Document;
import com.radaee.pdf.Page;
import com.radaee.view.PDFVPage;
import com.selletor.dse.ebridge.acme.common.dse_pdf_wrapper.RadaeeView;

import app.res.ViewIds;

class PdfPageViewHolder extends RecyclerView.ViewHolder implements RadaeeView.PageListener {

    private RadaeeView pdfView;

    PdfPageViewHolder(Document document, View itemView, boolean isSinglePage) {
        super(itemView);
        pdfView = itemView.findViewById(ViewIds.pdfPageView);
        // The holder passes itself as the listener, so the view's page callbacks arrive at the
        // methods below.
        pdfView.openDocument(document,false, this, isSinglePage, false);

        pdfView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the event unconsumed, so the view's own touch handling
                // still runs.
                return false;
            }
        });
    }

    void showPage(int page) {
        // The adapter position is passed through unchanged as the page index.
        pdfView.goToPage(page);
    }


    @Override
    public void OnPageChanged(int pageno) {
        //   Not used

    }

    @Override
    public void onPageUpdated(int pageno) {
        //   Not used
    }

    @Override
    public void onAnnotationClicked(PDFVPage pvpage, Page.Annotation annot) {
        //   Not used


    }
    @Override
    public void onOpenUrl(String url) { }
}
