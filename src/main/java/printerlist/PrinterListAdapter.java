package printerlist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Shows the hand-added printers, one row each with the name over the address. The list is the
 * caller's, which tells the adapter when it changes.
 */
public class PrinterListAdapter extends RecyclerView.Adapter<PrinterListAdapter.Holder> {

    private final List<PrinterInfo> printers;

    public PrinterListAdapter(List<PrinterInfo> printers) {
        this.printers = printers;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_2, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        PrinterInfo printer = printers.get(position);
        holder.name.setText(printer.getName());
        holder.address.setText(printer.getAddress());
    }

    @Override
    public int getItemCount() {
        return printers.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView address;

        Holder(View view) {
            super(view);
            name = view.findViewById(android.R.id.text1);
            address = view.findViewById(android.R.id.text2);
        }
    }
}
