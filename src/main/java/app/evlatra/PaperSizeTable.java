package app.evlatra;

import com.selletor.dse.ebridge.acme.common.main.Constants;

import java.util.Map;
import java.util.TreeMap;

public class PaperSizeTable {
    TreeMap<Integer, String> sizes = new TreeMap<>();

    public PaperSizeTable() {
        this.sizes.put(Constants.PaperSizes.paperDimN * Constants.PaperSizes.paperDimM, "om_folio_210x330mm");
        this.sizes.put(Constants.PaperSizes.paperDimY * Constants.PaperSizes.paperDimZ, "na_letter_8.5x11in");
        this.sizes.put(Constants.PaperSizes.paperSizeG * Constants.PaperSizes.paperSizeH, "custom_8.5sq_8.5x8.5in");
        this.sizes.put(Constants.PaperSizes.paperDimV * Constants.PaperSizes.paperDimU, "na_legal_8.5x14in");
        this.sizes.put(Constants.PaperSizes.paperDimX * Constants.PaperSizes.paperDimW, "custom_13.5inchlegal_8.5x13.5in");
        this.sizes.put(Constants.PaperSizes.paperDimT * Constants.PaperSizes.paperDimS, "na_ledger_11x17in");
        this.sizes.put(Constants.PaperSizes.paperSizeB * Constants.PaperSizes.paperSizeA, "na_invoice_5.5x8.5in");
        this.sizes.put(Constants.PaperSizes.paperSizeF * Constants.PaperSizes.paperSizeE, "custom_computer_10.125x14in");
        this.sizes.put(Constants.PaperSizes.paperDimQ * Constants.PaperSizes.paperDimR, "roc_16k_7.75x10.75in");
        this.sizes.put(Constants.PaperSizes.paperDimP * Constants.PaperSizes.paperDimO, "roc_8k_10.75x15.5in");
        this.sizes.put(Constants.PaperSizes.paperDimH * Constants.PaperSizes.paperDimG, "iso_a6_105x148mm");
        this.sizes.put(Constants.PaperSizes.paperDimK * Constants.PaperSizes.paperDimL, "jis_b5_182x257mm");
        this.sizes.put(Constants.PaperSizes.paperDimF * Constants.PaperSizes.paperDimE, "iso_a5_148x210mm");
        this.sizes.put(Constants.PaperSizes.paperDimC * Constants.PaperSizes.paperDimD, "iso_a4_210x297mm");
        this.sizes.put(Constants.PaperSizes.paperDimJ * Constants.PaperSizes.paperDimI, "jis_b4_257x364mm");
        this.sizes.put(Constants.PaperSizes.paperDimB * Constants.PaperSizes.paperDimA, "iso_a3_297x420mm");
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
