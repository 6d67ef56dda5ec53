/*
 * Maps a width and height to the name of a known paper size by comparing areas. The constructor
 * fills a TreeMap keyed by the product of each size's two dimension constants. findPaperSize walks
 * those keys in ascending order to choose the nearest one.
 */
package app.evlatra;

import com.selletor.dse.ebridge.acme.common.main.Constants;

import java.util.Map;
import java.util.TreeMap;

public class PaperSizeTable {
    /**
     * Keys are areas, kept in ascending order by the TreeMap. Two sizes with the same area would
     * share one key, and the later put would replace the earlier name.
     */
    TreeMap<Integer, String> sizes = new TreeMap<>();

    public PaperSizeTable() {
        this.sizes.put(Constants.PaperSizes.FOLIO_PORTRAIT * Constants.PaperSizes.FOLIO_LANDSCAPE, "om_folio_210x330mm");
        this.sizes.put(Constants.PaperSizes.LETTER_PORTRAIT * Constants.PaperSizes.LETTER_LANDSCAPE, "na_letter_8.5x11in");
        this.sizes.put(Constants.PaperSizes.SQUARE_8_5_PORTRAIT * Constants.PaperSizes.SQUARE_8_5_LANDSCAPE, "custom_8.5sq_8.5x8.5in");
        this.sizes.put(Constants.PaperSizes.LEGAL_PORTRAIT * Constants.PaperSizes.LEGAL_LANDSCAPE, "na_legal_8.5x14in");
        this.sizes.put(Constants.PaperSizes.LEGAL_13_5_PORTRAIT * Constants.PaperSizes.LEGAL_13_5_LANDSCAPE, "custom_13.5inchlegal_8.5x13.5in");
        this.sizes.put(Constants.PaperSizes.LEDGER_PORTRAIT * Constants.PaperSizes.LEDGER_LANDSCAPE, "na_ledger_11x17in");
        this.sizes.put(Constants.PaperSizes.INVOICE_PORTRAIT * Constants.PaperSizes.INVOICE_LANDSCAPE, "na_invoice_5.5x8.5in");
        this.sizes.put(Constants.PaperSizes.COMPUTER_PORTRAIT * Constants.PaperSizes.COMPUTER_LANDSCAPE, "custom_computer_10.125x14in");
        this.sizes.put(Constants.PaperSizes.ROC_16K_PORTRAIT * Constants.PaperSizes.ROC_16K_LANDSCAPE, "roc_16k_7.75x10.75in");
        this.sizes.put(Constants.PaperSizes.ROC_8K_PORTRAIT * Constants.PaperSizes.ROC_8K_LANDSCAPE, "roc_8k_10.75x15.5in");
        this.sizes.put(Constants.PaperSizes.A6_PORTRAIT * Constants.PaperSizes.A6_LANDSCAPE, "iso_a6_105x148mm");
        this.sizes.put(Constants.PaperSizes.B5_PORTRAIT * Constants.PaperSizes.B5_LANDSCAPE, "jis_b5_182x257mm");
        this.sizes.put(Constants.PaperSizes.A5_PORTRAIT * Constants.PaperSizes.A5_LANDSCAPE, "iso_a5_148x210mm");
        this.sizes.put(Constants.PaperSizes.A4_PORTRAIT * Constants.PaperSizes.A4_LANDSCAPE, "iso_a4_210x297mm");
        this.sizes.put(Constants.PaperSizes.B4_PORTRAIT * Constants.PaperSizes.B4_LANDSCAPE, "jis_b4_257x364mm");
        this.sizes.put(Constants.PaperSizes.A3_PORTRAIT * Constants.PaperSizes.A3_LANDSCAPE, "iso_a3_297x420mm");
    }

    // Returns the known paper size whose area is closest to the given one.
    public String findPaperSize(int paperWidth, int paperHeight) {
        // The area is computed in int, so a product above Integer.MAX_VALUE wraps around to a
        // wrong, possibly negative value.
        int area= paperWidth * paperHeight;
        int lowestMatch=-1;
        for (Map.Entry<Integer, String> entry : this.sizes.entrySet()) {
           // Keys below the area only update the best smaller candidate; the loop decides at the
           // first key at or above the area.
           if (entry.getKey()<area)
           {
               lowestMatch=entry.getKey();
               continue;
           }
            int entryArea=entry.getKey();
           int lower=Math.abs(lowestMatch -area);
           int higher= Math.abs(entryArea-area);
           // Ties go to the larger key because the comparison is strict. With keys 100 and 200, an
           // area of 180 gives 80 against 20 and returns 200's name, and an area of 150 gives 50
           // against 50 and also returns 200's. If there is no smaller key, lowestMatch stays -1
           // and the first key's name is returned.
           if (lowestMatch != -1 && lower<higher)
            return this.sizes.get(lowestMatch);
           else
               return this.sizes.get(entryArea);
        }

        // This line is reached only when every key is below the area, so the largest size is
        // returned.
        return this.sizes.get(this.sizes.lastKey());
    }
}
