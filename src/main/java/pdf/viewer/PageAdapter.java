/*
 * Supplies one RecyclerView item per page of a PDF document. Each item is a PdfPageViewHolder that
 * opens the shared Document when it is created and is moved to its page when it is bound. The
 * singlePage flag chooses the item layout and is also passed to each holder in negated form.
 */
package pdf.viewer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.radaee.pdf.Document;

import app.res.LayoutIds;

public class PageAdapter extends RecyclerView.Adapter<PdfPageViewHolder> {

    private final Document document;
    private final View.OnClickListener clickListener;
    private final boolean singlePage;

    public PageAdapter(Document doc, View.OnClickListener listener, boolean singlePage) {
        document = doc;
        clickListener = listener;
        this.singlePage = singlePage;
    }

    @Override
    public void onBindViewHolder(PdfPageViewHolder holder, int position) {
        holder.showPage(position);
    }

    @Override
    public PdfPageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Single-page mode inflates a different item layout from the scrolling page list.
        final int layoutIndex = singlePage ? LayoutIds.singlePageItem : LayoutIds.pageListItem;
        final View v = LayoutInflater.from(parent.getContext()).
                inflate(layoutIndex, parent, false);
        v.setOnClickListener(clickListener);
        // The holder receives the negation of singlePage, so an adapter in single-page mode
        // creates holders with isSinglePage false.
        return new PdfPageViewHolder(document, v, singlePage == false);
    }

    @Override
    public int getItemCount() {
        // The count is asked of the document on every call, so it follows whatever page count the
        // document reports.
        return document.GetPageCount();
    }

}
