package app.evlatra;

import com.selletor.dse.ebridge.acme.common.main.Constants;

import java.util.Map;
import java.util.TreeMap;

public class PaperSizeTable {
    TreeMap<Integer, String> sizes = new TreeMap<>();

    public PaperSizeTable() {
        this.sizes.put(Constants.PaperSizes.folioWidth * Constants.PaperSizes.folioHeight, "om_folio_210x330mm");
        this.sizes.put(Constants.PaperSizes.letterWidth * Constants.PaperSizes.letterHeight, "na_letter_8.5x11in");
        this.sizes.put(Constants.PaperSizes.squareSide * Constants.PaperSizes.squareSide, "custom_8.5sq_8.5x8.5in");
        this.sizes.put(Constants.PaperSizes.legalWidth * Constants.PaperSizes.legalHeight, "na_legal_8.5x14in");
        this.sizes.put(Constants.PaperSizes.legal135Width * Constants.PaperSizes.legal135Height, "custom_13.5inchlegal_8.5x13.5in");
        this.sizes.put(Constants.PaperSizes.ledgerWidth * Constants.PaperSizes.ledgerHeight, "na_ledger_11x17in");
        this.sizes.put(Constants.PaperSizes.invoiceWidth * Constants.PaperSizes.invoiceHeight, "na_invoice_5.5x8.5in");
        this.sizes.put(Constants.PaperSizes.computerWidth * Constants.PaperSizes.computerHeight, "custom_computer_10.125x14in");
        this.sizes.put(Constants.PaperSizes.roc16kWidth * Constants.PaperSizes.roc16kHeight, "roc_16k_7.75x10.75in");
        this.sizes.put(Constants.PaperSizes.roc8kWidth * Constants.PaperSizes.roc8kHeight, "roc_8k_10.75x15.5in");
        this.sizes.put(Constants.PaperSizes.a6Width * Constants.PaperSizes.a6Height, "iso_a6_105x148mm");
        this.sizes.put(Constants.PaperSizes.b5Width * Constants.PaperSizes.b5Height, "jis_b5_182x257mm");
        this.sizes.put(Constants.PaperSizes.a5Width * Constants.PaperSizes.a5Height, "iso_a5_148x210mm");
        this.sizes.put(Constants.PaperSizes.a4Width * Constants.PaperSizes.a4Height, "iso_a4_210x297mm");
        this.sizes.put(Constants.PaperSizes.b4Width * Constants.PaperSizes.b4Height, "jis_b4_257x364mm");
        this.sizes.put(Constants.PaperSizes.a3Width * Constants.PaperSizes.a3Height, "iso_a3_297x420mm");
    }

    // Returns the known paper size whose area is closest to the given one.
    public String findPaperSize(int paperWidth, int paperHeight) {
        int area= paperWidth * paperHeight;
        int lowestMatch=-1;
        for (Map.Entry<Integer, String> ie : this.sizes.entrySet()) {
           if (ie.getKey()<area)
           {
               lowestMatch=ie.getKey();
               continue;
           }
            int cc=ie.getKey();
           int lower=Math.abs(lowestMatch -area);
           int higher= Math.abs(cc-area);
           if (lowestMatch != -1 && lower<higher)
            return this.sizes.get(lowestMatch);
           else
               return this.sizes.get(cc);
        }

        return this.sizes.get(this.sizes.lastKey());
    }
}
